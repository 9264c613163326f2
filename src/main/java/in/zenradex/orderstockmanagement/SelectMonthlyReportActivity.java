/*
 * Collects a distributor, a month name and a year, and passes them with the distributor's name, id
 * and fmc field to NewMonthlyReportActivity. The year spinner runs from 2018 to the current year
 * with the current year preselected. The month spinner shows the default locale's full month
 * names. The distributor spinner is filled from the local '#'-joined list, as on the order screen.
 * check_code reads all three spinners when clicked and starts the report screen directly, without
 * any server call. call_check_order posts the same existence check as the other screens but only
 * logs the known replies or shows a toast otherwise.
 */
package in.zenradex.orderstockmanagement;

import android.content.Intent;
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

public class SelectMonthlyReportActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    private TextView sub_date;
    private DatePicker datePicker;
    private Calendar myCalendar;
    /**
     * check_code sets month_val and year_val from the spinner selections just before sending them
     * as extras.
     */
    String month_val,year_val,dit_val;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_monthly_report);
        databaseHelper = new DatabaseHelper(this);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        Spinner year_spinner = findViewById(R.id.year_spinner);
        // One entry per year from 2018 through the current year inclusive. For example, if the
        // current year is 2020, k is 3 and years holds "2018", "2019" and "2020".
        int k = (year - 2018)+1;
        String[] years = new String[k];
        int j = 0,h=0;
        // j is incremented before the check, so at i = year − 1 it already equals the index of the
        // current year. For 2020, i = 2019 sets h = 2. In 2018 the check never matches, and h
        // stays 0, which is that year's index.
        for (int i = 2018; i <= year; i++) {
            years[j] = i + "";
            j++;
            // h ends up as the index of the current year
            if(i + 1 == year){
                h=j;
            }
        }
        ArrayAdapter<String> year_spinneradapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, years);
        year_spinneradapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year_spinner.setAdapter(year_spinneradapter);
        // Preselects the current year, the last entry.
        year_spinner.setSelection(h);

        Spinner month_spinner = findViewById(R.id.month_spinner);
        String months[];
        months = new String[12];
        j=0;
        // Names come from DateFormatSymbols for the default locale, January first. The value sent
        // later is that localized full name, not a month number.
        for(int i=0;i<12;i++){
            months[j] = new DateFormatSymbols().getMonths()[i];
            j++;
        }
        ArrayAdapter<String> mon_spinneradapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, months);
        mon_spinneradapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month_spinner.setAdapter(mon_spinneradapter);


        Spinner dist_spinner = findViewById(R.id.dist_spinner);
        // The local list is split on '#' into rows, each in the " || " layout that check_code
        // parses.
        String output_of_distributor = databaseHelper.getDistributor();
        String[] temp = output_of_distributor.split("#");
        System.out.println("Output is" + output_of_distributor);
        ArrayAdapter<String> dist_spinneradapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, temp);
        dist_spinneradapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dist_spinner.setAdapter(dist_spinneradapter);

    }


    /**
     * Splits the selected row on " || ": field 0 is the name, field 2 is fmc and field 3 is the
     * id. Year and month are passed as their displayed text, and no date picker or server check is
     * involved.
     */
    public void check_code(final View view) {
        Spinner spinner = findViewById(R.id.dist_spinner);
        String selectedItem = spinner.getSelectedItem().toString();
        String[] temp = selectedItem.split(" \\|\\| ");
        final String dist_name = temp[0];
        final String fmc = temp[2];
        final String dist_id = temp[3];
        Spinner spinner1 = findViewById(R.id.year_spinner);
        // Read when the button is clicked, so the screen opened uses whatever the spinners show at
        // that moment.
        year_val = spinner1.getSelectedItem().toString();
        spinner1 = findViewById(R.id.month_spinner);
        month_val = spinner1.getSelectedItem().toString();
        System.out.println("year is "+year_val+" month is "+month_val+" dist is "+dist_id);

        Intent i1 = new Intent(SelectMonthlyReportActivity.this, NewMonthlyReportActivity.class);
        i1.putExtra("dist_id", dist_id);
        i1.putExtra("dist_name", dist_name);
        i1.putExtra("month_val",month_val);
        i1.putExtra("year_val",year_val);
        i1.putExtra("fmc", fmc);
        SelectMonthlyReportActivity.this.startActivity(i1);
    }


    /**
     * Posts check=yes with soc, od and did. The replies "new", "edit*0" and "edit*1" are only
     * logged; any other reply shows a toast. A queue is created for each call and stopped in both
     * callbacks.
     */
    private void call_check_order(final String dist_id, final String order_date, final String soc, final String dist_name, final String fmc) {
        RequestQueue requestQueue = Volley.newRequestQueue(SelectMonthlyReportActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.orderstock.example/dist_order_and_stock/app_check_distributor_order.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                System.out.println(response);
                if (response.equalsIgnoreCase("new")) {
                    System.out.println("New");
                } else if (response.equalsIgnoreCase("edit*0")) {
                    System.out.println("Edit");
                } else if (response.equalsIgnoreCase("edit*1")) {
                    System.out.println("Edit");
                } else {
                    Toast.makeText(SelectMonthlyReportActivity.this, "Some Problem Occurred !!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // The toast shows Volley's error message with "error" appended. A null message
                // appears as "null".
                Toast.makeText(SelectMonthlyReportActivity.this, error.getMessage() + "error", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("check", "yes");
                params.put("soc", soc);
                params.put("od", order_date);
                params.put("did", dist_id);
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }
}
