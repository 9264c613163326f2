package in.zenradex.orderstockmanagement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection 
{
	private Context context;
	public boolean isConnected(Context context)
	{
		this.context=context;
		ConnectivityManager cm = (ConnectivityManager) 
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    
		if (activeNetwork != null)  // connected to the internet
		{	
			if((activeNetwork.isConnectedOrConnecting()))
			{
				NetworkInfo networkInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo networkInfo3 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// True needs an active network plus a Wi-Fi or mobile network that is connected or
				// connecting. A null active network means offline.
				if ((networkInfo3 != null && networkInfo3.isConnectedOrConnecting()) ||
					(networkInfo2 != null && networkInfo2.isConnectedOrConnecting())){

					return true;
				}
			}				
		} 
		return false;    
	}
}
