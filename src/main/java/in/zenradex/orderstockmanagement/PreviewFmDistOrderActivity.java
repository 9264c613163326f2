/*
 * Lists the logged-in user's pending distributor orders from the server and opens an approval
 * screen for a tapped order. onCreate calls call_volley_get_pending_orders with the user from
 * DatabaseHelper, and setList splits a non-empty reply on '##' into list rows. Tapping a row
 * splits its text on ' || ' and calls call_volley_get_dist_order_visit_status with the order's
 * date and distributor. A reply of '0' opens DistOrderApproveNotVisitActivity and any other reply
 * opens DistOrderApproveVisitActivity, both with the same four extras.
 */
package in.zenradex.orderstockmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewFmDistOrderActivity extends AppCompatActivity {

    /**
     * Both fields point at R.id.list1; setList sets the adapter and click listener through
     * listView2.
     */
    ListView listView,listView2;
    /**
     * Holds the raw entry texts, so the click handler can turn a list position back into its ' ||
     * '-separated fields.
     */
    List<String> order_list;
    DatabaseHelper databaseHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_fm_dist_order);

        databaseHelper = new DatabaseHelper(this);
        listView = findViewById(R.id.list1);

        listView.setAdapter(null);
        call_volley_get_pending_orders(databaseHelper.getUser());
    }

    private void call_volley_get_pending_orders(final String soc) {
        RequestQueue queue = Volley.newRequestQueue(PreviewFmDistOrderActivity.this);

        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.orderstock.example/dist_order_and_stock/app_get_pending_orders.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                System.out.println(response);
                // An empty reply means no pending orders; any other reply is treated as entries
                // joined by '##'.
                if(response.equalsIgnoreCase("")) {
                    Toast.makeText(PreviewFmDistOrderActivity.this, "No Orders found !", Toast.LENGTH_LONG).show();
                } else {
                    setList(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(PreviewFmDistOrderActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("soc",soc);
                params.put("load","yes");
                return params;
            }
        };
        queue.add(sr);
    }

    private void setList(String o_list)
    {
        // Split the response into pending order entries
        String[] values = o_list.split("##");
        listView2 = findViewById(R.id.list1);
        listView2.setAdapter(null);
        // A reply without '##' becomes a single list entry.
        order_list = new ArrayList<String>(Arrays.asList(values));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, order_list);
        listView2.setAdapter(adapter);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String curr_order = order_list.get(position);
                System.out.println(curr_order);
                // Fields are separated by ' || ', spaces included. Index 0 is the distributor
                // name, 2 the FM code, 3 the distributor id and 4 the order date, so each entry
                // needs at least five fields.
                String curr_arr[] = curr_order.split(" \\|\\| ");
                String dist_id = curr_arr[3];
                String dst_name = curr_arr[0];
                String fmcode = curr_arr[2];
                String dt = curr_arr[4];

                System.out.println(dist_id);
                call_volley_get_dist_order_visit_status(dt,dist_id,fmcode,dst_name);

            }
        });
    }

    /**
     * Sends the date as listed in 'od', with idp and check=yes; the reversed date below is built
     * only for the next screen.
     */
    private void call_volley_get_dist_order_visit_status(final String dt,final String idp,final String fmcode,final String dst_name) {
        RequestQueue queue = Volley.newRequestQueue(PreviewFmDistOrderActivity.this);

        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.orderstock.example/dist_order_and_stock/app_get_distributor_order_visit_status.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                System.out.println(response + " is ouput");
                String arr[] = dt.split("/");
                // Reverses a slash date into dash form, so 'D/M/Y' becomes 'Y-M-D'; the date must
                // contain two slashes.
                String order_date = arr[2] + "-" + arr[1] + "-" + arr[0];
                System.out.println("date is "+order_date + " uploader code is "+ fmcode);
                // Only the reply '0' means no visit; any other text, including an empty reply,
                // opens the visit screen.
                if(response.equalsIgnoreCase("0"))
                {
                    System.out.println("no visit");
                    Intent intent = new Intent(PreviewFmDistOrderActivity.this, DistOrderApproveNotVisitActivity.class);
                    intent.putExtra("dist_id",idp);
                    intent.putExtra("dist_name",dst_name);
                    intent.putExtra("order_date",order_date);
                    intent.putExtra("fmc",fmcode);
                    PreviewFmDistOrderActivity.this.startActivity(intent);

                }
                else
                {
                    System.out.println("visit");

                    Intent intent = new Intent(PreviewFmDistOrderActivity.this, DistOrderApproveVisitActivity.class);
                    intent.putExtra("dist_id",idp);
                    intent.putExtra("dist_name",dst_name);
                    intent.putExtra("order_date",order_date);
                    intent.putExtra("fmc",fmcode);
                    PreviewFmDistOrderActivity.this.startActivity(intent);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error no screen opens, and the list stays in place so the order can be tapped
                // again.
                queue.stop();
                Toast.makeText(PreviewFmDistOrderActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();



            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("od",dt);
                params.put("idp",idp);
                params.put("check","yes");
                return params;
            }
        };
        queue.add(sr);
    }
}
