/*
 * Lists the deliveries that wait for approval for the logged-in user and opens the delivery draft
 * screen for the one tapped. onCreate posts the stored user code to the server. The reply is prob,
 * empty, or ##-separated entries that load_list turns into rows, and a tapped row is parsed into
 * the extras for the next screen.
 */
package in.zenradex.orderstockmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDistributorOrderActivity extends AppCompatActivity {
    private DatePicker datePicker;
    private TextView sub_date;
    private Calendar myCalendar;
    ListView listView;
    DatabaseHelper databaseHelper;
    List<String> order_list;
    String dist_id;
    String dist_name;
    String dit_val;
    String month_val;
    String year_val;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_distributor_order);
        databaseHelper=new DatabaseHelper(this);

        TextView tv=findViewById(R.id.textViewDetails);
        tv.setText("List of Deliveries Pending Approval : ");

        listView=findViewById(R.id.list1);
        // Cleared first, so no rows show while the request is in flight or if it fails.
        listView.setAdapter(null);
        String user=databaseHelper.getUser();
        System.out.println("SOC IS " + user );
        call_volley_delivery_list(user);


    }


    /**
     * soc is sent with load=yes. prob and an empty reply each show their own toast and leave the
     * list empty; any other reply is treated as list data.
     */
    private void call_volley_delivery_list(final String soc) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url="https://www.orderstock.example/dist_order_and_stock/app_get_distributor_order_delivery_list.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println("Response is "+response);
                        if(response.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(ListDistributorOrderActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                        }
                        else if(response.equalsIgnoreCase(""))
                        {
                            Toast.makeText(ListDistributorOrderActivity.this, "No Orders found !", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            load_list(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(ListDistributorOrderActivity.this,error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("soc", soc);
                params.put("load", "yes");
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    public void load_list(String menu_items)
    {
        // Clears the list before setting the new adapter, so a second call replaces both the rows
        // and order_list.
        ListView lv=findViewById(R.id.list1);
        lv.setAdapter(null);
        listView = findViewById(R.id.list1);
        // Entries are separated by ##: 'A || B || C || D##E || F || G || H' gives two rows. A
        // trailing ## adds no empty row, because split drops trailing empty strings.
        String entries[]=menu_items.split("##");

        // Copied into an ArrayList held in a field, so the click listener can read the tapped
        // entry by its position.
        order_list = new ArrayList<String>(Arrays.asList(entries));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, order_list);

            listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected=order_list.get(position);
                // entry format: fmc || dist_id || dist_name || order_date
                String[] fields=selected.split(" \\|\\| ");

                // Index 0 goes out as fmc, and indexes 1 to 3 as dist_id, dist_name and
                // order_date. Each entry must split into at least four parts, or the indexing
                // throws.
                Intent intent=new Intent(ListDistributorOrderActivity.this, DistOrderDeliveryDraftActivity.class);
                intent.putExtra("dist_id", fields[1]);
                intent.putExtra("dist_name",fields[2]);
                intent.putExtra("order_date",fields[3]);
                intent.putExtra("fmc",fields[0]);

                startActivity(intent);
                System.out.println("Selected is "+ selected );
            }
        });
    }
}
