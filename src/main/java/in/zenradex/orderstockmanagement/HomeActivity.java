/*
 * Home menu that shows the online status and the user code, hides approval and delivery buttons
 * for users of type FM, and opens the other screens from its button handlers. When a connection is
 * found, in onCreate and again in onRestart, it posts app_version and the user code to the server.
 * Any reply other than yes makes it click the btn_logout button. logout clears the local database
 * and returns to the login screen.
 */
package in.zenradex.orderstockmanagement;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    /**
     * Version number this build reports to the server; it is set in onCreate and read again in
     * onRestart.
     */
    int app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        databaseHelper=new DatabaseHelper(this);

        app_version=5;
        boolean check=new CheckConnection().isConnected(this);

        if(check)
        {
            TextView tv=findViewById(R.id.internet_status);
            tv.setTextColor(Color.GREEN);
            tv.setText("ONLINE");
            // The version check runs only when a connection is found; offline, the screen stays
            // usable without it.
            call_volley_app_version(String.valueOf(app_version),databaseHelper.getUser());
        }
        else
        {
            TextView tv=findViewById(R.id.internet_status);
            tv.setTextColor(Color.RED);
            tv.setText("OFFLINE");
        }

        TextView textView=findViewById(R.id.fm_code);
        textView.setText("USER CODE : "+databaseHelper.getUser());


        // FM users lose three buttons through GONE, which also frees the layout space they took.
        if(databaseHelper.getUserType().equalsIgnoreCase("FM"))
        {
            Button btn_approve=findViewById(R.id.btn_approve_fm_order);
            btn_approve.setVisibility(View.GONE);

            Button btn_delivery=findViewById(R.id.btn_delivery);
            btn_delivery.setVisibility(View.GONE);

            Button btn_delivery_view=findViewById(R.id.btn_delivery_view);
            btn_delivery_view.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();

        boolean check=new CheckConnection().isConnected(this);

        if(check)
        {
            TextView tv=findViewById(R.id.internet_status);
            tv.setTextColor(Color.GREEN);
            tv.setText("ONLINE");
            call_volley_app_version(String.valueOf(app_version),databaseHelper.getUser());
        }
        else
        {
            TextView tv=findViewById(R.id.internet_status);
            tv.setTextColor(Color.RED);
            tv.setText("OFFLINE");
        }


        // Only the approve button is changed here, and to INVISIBLE, which keeps its space. The
        // two delivery buttons keep the GONE state from onCreate, since the same views persist
        // across a restart.
        if(databaseHelper.getUserType().equalsIgnoreCase("FM"))
        {
            Button btn_approve=findViewById(R.id.btn_approve_fm_order);
            btn_approve.setVisibility(View.INVISIBLE);
        }

    }

    public void call_view_distributor_order(View view)
    {
        Intent intent=new Intent(this,ViewDistOrderActivity.class);
        startActivity(intent);
        System.out.println("View Report");
    }
    public void call_new_dist_order(View view)
    {
        Intent intent=new Intent(this,SelectDistOrderActivity.class);
        startActivity(intent);
        System.out.println("New Report");
    }
    public void call_select_delivery_order(View view)
    {
        Intent intent=new Intent(this,SelectDistOrderDeliveryActivity.class);
        startActivity(intent);
        System.out.println("Select delivery");
    }
    /**
     * Opens the same screen as call_new_dist_order.
     */
    public void call_order_and_stock_report(View view)
    {
        Intent intent=new Intent(this,SelectDistOrderActivity.class);
        startActivity(intent);
        System.out.println("New Report");
    }
    public void call_dist_order_report(View view)
    {
        Intent intent=new Intent(this,DistOrderReportActivity.class);
        startActivity(intent);
        System.out.println("New DIST Report");
    }
    public void call_approval(View view)
    {
        Intent intent=new Intent(this,PreviewFmDistOrderActivity.class);
        startActivity(intent);
        System.out.println("View Approval List");
    }
    public void call_new_monthly_report(View view)
    {
        Intent intent=new Intent(this,SelectMonthlyReportActivity.class);
        startActivity(intent);
        System.out.println("New Monthly Report");
    }
    public void call_view_delivery(View view)
    {
        Intent intent=new Intent(this,ListDistributorOrderActivity.class);
        startActivity(intent);
        System.out.println("View delivery");
    }
    /**
     * The month read here is zero-based (January is 0) and is only printed.
     */
    public void call_view_monthly_report(View view)
    {
        Intent intent=new Intent(this,ViewMonthlyReportActivity.class);
        startActivity(intent);
        int cur_month = (Calendar.getInstance()).get(Calendar.MONTH);
        System.out.println("cur month is "+cur_month);
        System.out.println("View Monthly Report");
    }

    /**
     * Clearing the database makes MainActivity's stored-user check fail, so the login form is
     * shown; this screen is then replaced by the login screen.
     */
    public void logout(View view)
    {
        databaseHelper.clearDB();
        Intent intent=new Intent(this,MainActivity.class);
        finish();
        startActivity(intent);
    }
    /**
     * Posts the user code and the version with check=yes. A yes reply means the app is current.
     * nana and any other reply, including an empty one, show a toast and click btn_logout. Only a
     * transport error leaves the user logged in, with a toast.
     */
    private void call_volley_app_version(final String version, final String user_code) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url="https://www.orderstock.example/dist_order_and_stock/app_version_check.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println(response);
                        if(response.equalsIgnoreCase("yes"))
                        {
                            System.out.println("App Versio Updated !");
                        }
                        else if(response.equalsIgnoreCase("nana"))
                        {
                            Toast.makeText(HomeActivity.this,"App NOT Updated !" +"\n PLease Update yor App", Toast.LENGTH_LONG).show();
                            System.out.println("App not updated");
                            Button btn=findViewById(R.id.btn_logout);
                            btn.performClick();
                        }
                        else
                        {
                            System.out.println(response);
                            Toast.makeText(HomeActivity.this,"Some Problem Occurred !", Toast.LENGTH_LONG).show();
                            Button btn=findViewById(R.id.btn_logout);
                            btn.performClick();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(HomeActivity.this,error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_code", user_code);
                params.put("version",version);
                params.put("check", "yes");
                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

}
