/*
 * Lets the user pick an order date no older than two months back, fetch that day's distributor
 * orders and open the matching edit screen for one of them. The date field takes no typing.
 * Tapping it opens a date picker, and updateLabel writes the chosen date back as dd/MM/yyyy.
 * myCalendar is shared by the picker, the minimum-date setup and the label. load_list sends that
 * text together with the user code from DatabaseHelper, and setList shows the '##'-separated
 * reply. Tapping a row asks the server for that order's visit status, and the answer picks
 * DistOrderEditNotVisitActivity or DistOrderEditVisitActivity.
 */
package in.zenradex.orderstockmanagement;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewDistOrderActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    private Calendar myCalendar;
    private DatePicker datePicker;
    ListView listView,listView2;
    /**
     * Backing list of the adapter; the click listener reads the tapped row from it by position.
     */
    List<String> order_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dist_order);
        databaseHelper = new DatabaseHelper(this);
        myCalendar = Calendar.getInstance();
        int y = myCalendar.get(Calendar.YEAR);
        int m = myCalendar.get(Calendar.MONTH);
        final int d = myCalendar.get(Calendar.DAY_OF_MONTH);
        // earliest selectable order date is two months back
        int c_m;
        if(m==0){
            y=y-1;
            c_m=10;
        }
        else if(m==1){
            y=y-1;
            c_m=11;
        }
        else{
            c_m=m-2;

        }

        final int c_y = y;
        final EditText editText =findViewById(R.id.editText5);
        // TYPE_NULL keeps the soft keyboard away, so the date can only come from the picker.
        editText.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener date_from = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on whatever myCalendar holds at this moment, which is the last
                // picked date or today, so it must be built before myCalendar is moved below.
                DatePickerDialog datePick = new DatePickerDialog(ViewDistOrderActivity.this, date_from, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // myCalendar is then moved to c_y/c_m with today's day to compute the minimum
                // date. onDateSet later overwrites all three fields, so the label shows this
                // minimum only if the user picks it.
                myCalendar.set(Calendar.YEAR, c_y);
                myCalendar.set(Calendar.MONTH, c_m);
                myCalendar.set(Calendar.DAY_OF_MONTH, d);
                datePick.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                System.out.println("YEAR : "+c_y+" MONTH : "+c_m+" day : "+d);
                datePick.show();
            }
        });



    }
    /**
     * Renders myCalendar as dd/MM/yyyy with Locale.US so the digits stay ASCII whatever the device
     * language. call_volley_get_dist_order_visit_status relies on this slash-separated layout.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText edittext = findViewById(R.id.editText5);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Bound from the layout. An empty field means no date was ever picked, so no request is sent.
     * The list is cleared first so a previous date's orders do not remain while the new request is
     * pending.
     */
    public void load_list(View v){
        EditText editText =findViewById(R.id.editText5);
        final String order_date=editText.getText().toString();
        if(order_date.equalsIgnoreCase("")){
            Toast.makeText(ViewDistOrderActivity.this,"Please Select Order Date",Toast.LENGTH_LONG).show();
        }else{
            listView=findViewById(R.id.list1);
            listView.setAdapter(null);
            call_volley_get_orders(order_date,databaseHelper.getUser());
        }
    }


    /**
     * Posts the date as od, the user code as soc and load=yes. An empty reply means there are no
     * orders for that day and only shows a toast.
     */
    private void call_volley_get_orders(final String dt, final String soc){
        final RequestQueue requestQueue  = Volley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.POST ,"https://www.orders-portal.example/dist_order_and_stock/app_get_distributor_orders_by_date.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                System.out.println(response);
                if(response.equalsIgnoreCase("")){
                    Toast.makeText(ViewDistOrderActivity.this,"No Orders found !",Toast.LENGTH_LONG).show();
                }else{
                    setList(response,dt);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(ViewDistOrderActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> details = new HashMap<>();
                details.put("od",dt);
                details.put("soc",soc);
                details.put("load","yes");
                return details;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Each '##'-separated chunk becomes one list line shown as it is. crt_date is captured so a
     * tap reuses the date the list was loaded for, even if the field has been changed since.
     */
    private void setList(String Order,final String crt_date){

        String[] arr = Order.split("##");
        listView2=findViewById(R.id.list1);
        listView2.setAdapter(null);
        order_list = new ArrayList<String>(Arrays.asList(arr));
        ArrayAdapter arrayAdapter = new ArrayAdapter(ViewDistOrderActivity.this,android.R.layout.simple_list_item_1,order_list);
        listView2.setAdapter(arrayAdapter);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = order_list.get(position);
                System.out.println(selected);
                // A row must carry at least four ' || '-separated fields: field 0 is the
                // distributor name, field 2 the fm code and field 3 the id sent as idp. Field 1 is
                // not read here.
                String[] parts = selected.split(" \\|\\| ");
                final String idp = parts[3];
                final String dst_name = parts[0];
                final String fmcode = parts[2];
                System.out.println(idp);
                call_volley_get_dist_order_visit_status(crt_date,idp,fmcode,dst_name);
            }
        });
    }



    /**
     * Posts the date and distributor id with check=yes. The reply '0' opens
     * DistOrderEditNotVisitActivity, and any other reply opens DistOrderEditVisitActivity; both
     * get the same four extras.
     */
    private void call_volley_get_dist_order_visit_status(final String dt, final String idp, final String fmcode, final String dst_name){
        final RequestQueue requestQueue  = Volley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.POST ,"https://www.orders-portal.example/dist_order_and_stock/app_get_distributor_order_visit_status.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                System.out.println(response+" is ouput");
                // Reorders the date for the next screen: the parts [dd, MM, yyyy] are joined as
                // yyyy-MM-dd. The request itself still sends the slash form.
                String[] dat= dt.split("/");
                final String date= dat[2]+"-"+dat[1]+"-"+dat[0];
                System.out.println("date is " + date);
                if(response.equalsIgnoreCase("0")){
                    System.out.println("no visit");
                    Intent i = new Intent(ViewDistOrderActivity.this,DistOrderEditNotVisitActivity.class);
                    i.putExtra("dist_id",idp);
                    i.putExtra("dist_name",dst_name);
                    i.putExtra("order_date",date);
                    i.putExtra("fmc",fmcode);
                    startActivity(i);
                }else{
                    System.out.println("visit");
                    Intent i = new Intent(ViewDistOrderActivity.this,DistOrderEditVisitActivity.class);
                    i.putExtra("dist_id",idp);
                    i.putExtra("dist_name",dst_name);
                    i.putExtra("order_date",date);
                    i.putExtra("fmc",fmcode);
                    startActivity(i);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(ViewDistOrderActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> details = new HashMap<>();
                details.put("od",dt);
                details.put("idp",idp);
                details.put("check","yes");
                return details;
            }
        };
        requestQueue.add(req);
    }

}
