/*
 * Asks the server for a monthly report for one distributor and hands the returned link to the
 * system download manager. onCreate fills three spinners: years and months covering the current
 * month and the two before it, and distributors read from DatabaseHelper. check_code, the button
 * handler, reads the three selections plus the user code and passes them to call_volley_download.
 * If the reply is an https link, it is queued as a download; any other reply only shows a toast.
 */
package in.zenradex.orderstockmanagement;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ViewMonthlyReportActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    private DownloadManager downloadManager;
    private Calendar myCalendar;
    private TextView sub_date;
    private DatePicker datePicker;
    String year_val,month_val,dit_val;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_monthly_report);
        databaseHelper = new DatabaseHelper(this);

        int cur_y = Calendar.getInstance().get(Calendar.YEAR);

        Spinner spinner = findViewById(R.id.year_spinner);

        // In January or February the two previous months fall partly in the prior year, so the
        // year list starts one year back. Otherwise it holds only the current year.
        int cur_m = Calendar.getInstance().get(Calendar.MONTH);
        int min_y;
        if(cur_m==0||cur_m==1){
            min_y=cur_y-1;
        }
        else{
            min_y=cur_y;
        }

        // Sized from the range, so it has two entries in January and February and one otherwise,
        // filled in ascending order. j ends as the count, so j-1 is the index of the current year.
        String[] years = new String[cur_y-min_y+1];

        int j=0;
        for(int i=min_y;i<=cur_y;i++){
            years[j] = String.valueOf(i);
            j++;
        }
        System.out.println("POSITION IS "+(j-1));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ViewMonthlyReportActivity.this,android.R.layout.simple_spinner_item,years);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);


        Spinner spinner2 = findViewById(R.id.month_spinner);

        // Month indices are zero-based. January (0) yields November (10) and December (11),
        // February (1) yields December (11) and January (0), and June (5) yields April (3) and May
        // (4). The list is ordered oldest first.
        int cur_month = Calendar.getInstance().get(Calendar.MONTH);
        int pre_month1,pre_month2;
        String[] months = new String[3];
        if(cur_month==0){
            pre_month1=10;
            pre_month2=11;
        }else if(cur_month==1){
            pre_month1=11;
            pre_month2=0;
        }else{
            pre_month1=cur_month-2;
            pre_month2=cur_month-1;

        }
        // DateFormatSymbols uses the default locale, so the month names, and therefore the
        // month_val sent to the server, follow the device language.
        months[0]=new DateFormatSymbols().getMonths()[pre_month1];
        months[1]=new DateFormatSymbols().getMonths()[pre_month2];
        months[2]=new DateFormatSymbols().getMonths()[cur_month];

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(ViewMonthlyReportActivity.this,android.R.layout.simple_spinner_item,months);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner2.setAdapter(adapter2);

        Spinner spinner3 = findViewById(R.id.dist_spinner);

        String dist = databaseHelper.getDistributor();

        // Each '#'-separated entry of the stored distributor string becomes one spinner item,
        // shown unchanged. check_code later splits the chosen item back into its fields.
        String[] dist_arr = dist.split("#");

        System.out.println("Output is"+dist);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(ViewMonthlyReportActivity.this,android.R.layout.simple_spinner_item,dist_arr);

        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner3.setAdapter(adapter3);
    }








    /**
     * Bound from the layout. The selected distributor item must carry at least four ' ||
     * '-separated fields: 0 is the name, 2 the fm code and 3 the id. Only the id at index 3 goes
     * into the request, together with the selected year, month name and the stored user code.
     */
    public void check_code(View v){


        Spinner dist_spinner = findViewById(R.id.dist_spinner);
        String dist=dist_spinner.getSelectedItem().toString();

        String [] parts = dist.split(" \\|\\| ");
        String dist_name = parts[0];
        String fmc = parts[2];
        String dist_id = parts[3];

        Spinner year_spinner = findViewById(R.id.year_spinner);
        year_val=year_spinner.getSelectedItem().toString();

        Spinner month_spinner = findViewById(R.id.month_spinner);
        month_val=month_spinner.getSelectedItem().toString();



        String cur_id = databaseHelper.getUser();

        System.out.println("year is " + year_val + " month is " + month_val + " dist is "+dist_id);

        call_volley_download(dist_id,month_val,year_val,cur_id);




    }







    /**
     * Posts the user code, month name, year, distributor id and download=yes. The reply is
     * expected to be the report link itself.
     */
    private void call_volley_download(final String dist_id, final String month_val, final String year_val, final String cur_id){
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        final StringRequest req = new StringRequest(Request.Method.POST, "https://www.orders-portal.example/dist_order_and_stock/app_download_monthly_report.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                System.out.println(response);
                // anything but the report's https URL ("prob", an empty or error reply) is a problem
                if(!response.startsWith("https://")){
                    Toast.makeText(ViewMonthlyReportActivity.this,"Some Problem Occurred ! Please try gain later",Toast.LENGTH_LONG).show();
                }else{
                    String url = response;
                    System.out.println("URL IS ->> "+url);
                    // The download manager fetches the file in the background. Its notification is
                    // shown while the download runs and stays after completion, so the user can
                    // open the report from there.
                    downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request req = new DownloadManager.Request(uri);
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(req);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(ViewMonthlyReportActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> details = new HashMap<>();
                details.put("user_code",cur_id);
                details.put("month_val",month_val);
                details.put("year_val",year_val);
                details.put("dist_id",dist_id);
                details.put("download","yes");
                return details;
            }
        };
        requestQueue.add(req);
    }

}
