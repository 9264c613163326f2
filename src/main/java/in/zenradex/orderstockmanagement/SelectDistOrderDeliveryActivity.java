/*
 * Lets the user pick a date no later than today and fetches from the server the distributors that
 * have orders on that date. Once the server confirms an order exists for the chosen distributor,
 * it opens the delivery draft screen. Unlike the order screen, the spinner is filled remotely:
 * onCreate and every date pick call call_volley_load_todays_distributor, and load_list turns its
 * reply into spinner rows. check_code parses the selected row and the date, and call_check_order
 * posts the same existence check as the order screen, treating either existing-order reply as
 * deliverable. myCalendar is the shared date state behind the field, the picker and both requests.
 */
package in.zenradex.orderstockmanagement;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectDistOrderDeliveryActivity extends AppCompatActivity {
    /**
     * Supplies the user value that is sent as soc on both requests.
     */
    DatabaseHelper databaseHelper;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private TextView sub_date;
    private DatePicker datePicker;
    private int year;
    private int month;
    private int day;
    /**
     * The chosen date, initially now. Only the picker listener changes it; the label, the picker's
     * start position and the reload in updateLabel all read it.
     */
    private Calendar myCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dist_order_delivery);
        databaseHelper = new DatabaseHelper(this);
        myCalendar = Calendar.getInstance();

        final EditText sub_date = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard away, so only the picker dialog edits this field.
        sub_date.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();

            }

        };
        // Prefilled with the current date, which onCreate parses immediately to load today's
        // distributors.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formatedDate = sdf.format(myCalendar.getTime());
        sub_date.setText(formatedDate);
        sub_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the date held in myCalendar, so the last choice is shown again.
                DatePickerDialog datePickerDialog = new DatePickerDialog(SelectDistOrderDeliveryActivity.this,
                        date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Only today or earlier can be selected.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
        // The text was just written by sdf, so splitting on '/' gives [day, month, year]. These
        // parts are reordered into yyyy-MM-dd for the server.
        String[] temp = sub_date.getText().toString().split("/");
        String order_date = temp[2] + "-" + temp[1] + "-" + temp[0];
        String soc = databaseHelper.getUser();
        call_volley_load_todays_distributor(order_date, soc);

    }

    /**
     * Runs after every picker choice. It rewrites the field, then reloads the distributor list for
     * that date, so the spinner follows the date shown.
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        EditText sub_date = findViewById(R.id.editText);
        sub_date.setText(sdf.format(myCalendar.getTime()));
        System.out.println("Distributors Will be loaded");
        String[] temp = sub_date.getText().toString().split("/");
        String order_date = temp[2] + "-" + temp[1] + "-" + temp[0];
        String soc = databaseHelper.getUser();
        call_volley_load_todays_distributor(order_date, soc);
    }

    /**
     * getSelectedItem is null while the spinner has no adapter or no rows. That happens before the
     * list request returns, or when it fails or comes back empty. In that case a toast is shown
     * instead of sending a request.
     */
    public void check_code(final View v) {

        Spinner spinner = findViewById(R.id.dist_spinner);
        if (spinner.getSelectedItem() != null) {
            String selectedItem = spinner.getSelectedItem().toString();
            // Server rows use the same " || " layout as the local list: field 0 is the name, field
            // 2 is fmc and field 3 is the id.
            String[] temp = selectedItem.split(" \\|\\| ");
            final String dist_name = temp[0];
            final String fmc = temp[2];
            final String dist_id = temp[3];
            final EditText sub_date = findViewById(R.id.editText);
            String date = sub_date.getText().toString();
            String[] date_temp;
            final String order_date;
            // Empty text ends here with a toast, and nothing is posted.
            if (date.equalsIgnoreCase("")) {
                Toast.makeText(SelectDistOrderDeliveryActivity.this, "Please select a date", Toast.LENGTH_LONG).show();
            } else {
                // Reorders [day, month, year] into yyyy-MM-dd, as in onCreate.
                date_temp = date.split("/");
                order_date = date_temp[2] + "-" + date_temp[1] + "-" + date_temp[0];
                final String soc = databaseHelper.getUser();
                call_check_order(dist_id, order_date, soc, dist_name, fmc);
                System.out.println("Distribuor id " + dist_id);
            }
        } else {
            Toast.makeText(SelectDistOrderDeliveryActivity.this, "No Distributor Selected !", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Same POST and parameters as the order screen's existence check. Each call gets its own
     * queue, which is stopped in either callback.
     */
    private void call_check_order(final String dist_id, final String order_date, final String soc, final String dist_name, final String fmc) {
        RequestQueue requestQueue = Volley.newRequestQueue(SelectDistOrderDeliveryActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.orderstock.example/dist_order_and_stock/app_check_distributor_order.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                System.out.println(response);
                // "new" here means no order exists, so there is nothing to deliver.
                if (response.equalsIgnoreCase("new")) {
                    System.out.println("New");
                    Toast.makeText(SelectDistOrderDeliveryActivity.this, "No Orders found !", Toast.LENGTH_LONG).show();
                } else if (response.equalsIgnoreCase("edit*0") || response.equalsIgnoreCase("edit*1")) {
                    System.out.println("Delivery possible");
                    Intent i1 = new Intent(SelectDistOrderDeliveryActivity.this, DistOrderDeliveryDraftActivity.class);
                    i1.putExtra("dist_id", dist_id);
                    i1.putExtra("dist_name", dist_name);
                    i1.putExtra("order_date", order_date);
                    i1.putExtra("fmc", fmc);
                    SelectDistOrderDeliveryActivity.this.startActivity(i1);

                } else {
                    Toast.makeText(SelectDistOrderDeliveryActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(SelectDistOrderDeliveryActivity.this, error.getMessage() + "error", Toast.LENGTH_LONG).show();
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


    /**
     * Clears the spinner before posting, so rows from the previous date cannot be chosen while the
     * request runs, or after it fails or returns nothing. Sends load=yes, soc and od. A new queue
     * is created for each call and stopped in either callback.
     */
    private void call_volley_load_todays_distributor(final String order_date, final String soc) {
        RequestQueue requestQueue = Volley.newRequestQueue(SelectDistOrderDeliveryActivity.this);
        Spinner dist_spinner = findViewById(R.id.dist_spinner);
        dist_spinner.setAdapter(null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.orderstock.example/dist_order_and_stock/app_load_todays_distributor.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println("Loaded distributors for " + order_date + " are :" + response);

                        // An empty body means no distributor has orders on that date, and the
                        // spinner stays cleared.
                        if (response.equalsIgnoreCase("")) {
                            Toast.makeText(SelectDistOrderDeliveryActivity.this, "No Distributor wih Orders found for this date !", Toast.LENGTH_LONG).show();
                        } else {
                            load_list(response);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(SelectDistOrderDeliveryActivity.this, error.getMessage() + "error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("load", "yes");
                params.put("soc", soc);
                params.put("od", order_date);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Entries in the server reply are separated by "####", not by the single '#' of the local
     * list. Each piece becomes one spinner row in the " || " layout that check_code expects.
     */
    private void load_list(String result) {
        Spinner dist_spinner = findViewById(R.id.dist_spinner);
        // Drops any existing adapter before the new one is attached.
        dist_spinner.setAdapter(null);
        String[] temp = result.split("####");
        System.out.println("Output is" + result);
        ArrayAdapter<String> dist_spinneradapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, temp);
        dist_spinneradapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dist_spinner.setAdapter(dist_spinneradapter);
    }

}
