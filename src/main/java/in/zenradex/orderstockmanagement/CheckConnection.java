/*
 * Reports whether the device has an active network that is connected or connecting, by asking the
 * system ConnectivityManager. True also needs the mobile or Wi-Fi entry itself to be connected or
 * connecting.
 */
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
				// Only mobile and Wi-Fi count, so an active network of any other type gives false.
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) ||
					(wifiInfo != null && wifiInfo.isConnectedOrConnecting())){

					return true;
				}
			}				
		} 
		return false;    
	}
}
