/*
 * Downloads catalogue data into the local database as soon as the screen opens, then moves on to
 * the home screen. onCreate shows the progress bar and starts the item request. The distributor
 * request starts only after the item reply has been stored, and it uses the user name read back
 * from DatabaseHelper, so the two calls always run one after the other. The distributor reply is
 * stored the same way, after which the bar is hidden and HomeActivity replaces this screen. A
 * failure in either request only shows a toast, which leaves the bar spinning and this screen
 * open.
 */
package in.zenradex.orderstockmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class SyncActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    /**
     * Holds the raw item reply once it arrives; the rows are parsed from it inside the listener.
     */
    String Items = "";
    String Beats = "";
    String Retails = "";
    ProgressBar pg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        databaseHelper = new DatabaseHelper(this);
        pg= findViewById(R.id.progressBar);
        pg.setVisibility(View.VISIBLE);
        call_items_load();
    }

    /**
     * Posts load=yes and expects rows joined by '#', each holding beat, item and product id joined
     * by '*'. For example, the row 'B1*Soap*17' becomes addItem("B1","Soap","17"). Every row must
     * have at least three fields.
     */
    private void call_items_load(){
        // Each call builds its own queue and stops it in both callbacks, so the queue serves just
        // this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest req=new StringRequest(Request.Method.POST, "https://www.orders-portal.example/dist_order_and_stock/app_load_retail_items.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                Items = response;
                System.out.println(Items);
                // an empty reply has no items; -1 keeps an empty status at the end of a row
                String[] rows = Items.equalsIgnoreCase("") ? new String[0] : Items.split("#");
                for(String row:rows){
                    String[] cols = row.split("\\*", -1);
                    String beat = cols[0];
                    String item = cols[1];
                    String product_id = cols[2];
                    databaseHelper.addItem(beat, item, product_id);
                }
                // The distributor request is started here rather than from onCreate, so it runs
                // only after every item row has been saved.
                final String soc=databaseHelper.getUserName();
                call_distributor_load(soc);
                System.out.println("USER NAME IS " + soc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(SyncActivity.this,error.getMessage()+"error",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> details = new HashMap<>();
                details.put("load","yes");
                return details;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts load=yes and the user name. The reply is distributor rows joined by '####', each with
     * six fields joined by '||': id, party name, party code, fm code, so code and city.
     */
    private void call_distributor_load(final String uname){
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest req=new StringRequest(Request.Method.POST, "https://www.orders-portal.example/dist_order_and_stock/app_load_distributor.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                System.out.println("Returned value is "+response);
                // an empty reply has no distributors; -1 keeps empty codes or city at the end
                String[] arr =response.equalsIgnoreCase("") ? new String[0] : response.split("####");
                for(int i=0;i<arr.length;i++){
                    System.out.println("*****"+arr[i]);
                    String[] row = arr[i].split("\\|\\|", -1);
                    String dist_id=row[0];
                    String party_name=row[1];
                    String party_code=row[2];
                    String fmcode=row[3];
                    String socode=row[4];
                    String city=row[5];
                    databaseHelper.addDistributor(dist_id,party_name,party_code,fmcode,socode,city);
                }
                // Reached only on success, so the bar hides and navigation happens only once both
                // loads have finished. finish() removes this screen from the back stack, so
                // pressing Back from home does not rerun the sync.
                pg.setVisibility(View.GONE);
                System.out.println("USER LOGIN SUCCESSFUL");
                Intent i = new Intent(SyncActivity.this,HomeActivity.class);
                finish();
                startActivity(i);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(SyncActivity.this,error.getMessage()+"error",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> details=new HashMap<>();
                details.put("load","yes");
                details.put("uname",uname);
                return details;
            }
        };
        requestQueue.add(req);
    }

}
