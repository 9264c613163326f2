/*
 * Lets the user pick a distributor from a locally stored list and an order date no later than
 * today, then asks the server whether an order already exists for that distributor, user and date.
 * The chosen date is held in myCalendar, shown in the editText field as dd/MM/yyyy and sent to the
 * server as yyyy-MM-dd. check_code parses the selected spinner row and the date, then hands them
 * to call_check_order. The server's plain-text reply, together with the checked visit-status radio
 * button, decides which of four draft or edit screens opens or which warning toast appears. Every
 * screen opened receives the same four extras: dist_id, dist_name, order_date and fmc.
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

public class SelectDistOrderActivity extends AppCompatActivity {
    /**
     * Created in onCreate. It supplies the '#'-joined distributor list and the user value that is
     * sent as soc.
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
     * Holds the currently chosen date. It starts at the current moment and changes only through
     * the picker listener. updateLabel and the picker's starting position both read it back.
     */
    private Calendar myCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dist_order);
        radioGroup = findViewById(R.id.radioGroup);
        databaseHelper = new DatabaseHelper(this);
        myCalendar = Calendar.getInstance();

        final EditText sub_date = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard closed, so the field's text changes only through the
        // picker dialog below.
        sub_date.setInputType(InputType.TYPE_NULL);
        // The dialog reports a zero-based month, which is also what Calendar.MONTH expects, so it
        // is stored unchanged. updateLabel then rewrites the field from myCalendar.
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
        // Prefills the field with the current date, so check_code finds text even if the picker is
        // never opened.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formatedDate = sdf.format(myCalendar.getTime());
        sub_date.setText(formatedDate);
        sub_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date already held in myCalendar, so reopening it shows
                // the last choice rather than today.
                DatePickerDialog datePickerDialog = new DatePickerDialog(SelectDistOrderActivity.this,
                        date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Caps selectable dates at the current moment, so only today or earlier can be
                // chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
        Spinner dist_spinner = findViewById(R.id.dist_spinner);
        // getDistributor returns all entries as one string joined by '#'. Each piece becomes one
        // spinner row, and check_code later splits a row again on " || ".
        String output_of_distributor = databaseHelper.getDistributor();
        String[] temp = output_of_distributor.split("#");
        System.out.println("Output is" + output_of_distributor);
        ArrayAdapter<String> dist_spinneradapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, temp);
        dist_spinneradapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dist_spinner.setAdapter(dist_spinneradapter);

    }

    /**
     * Uses the same pattern as onCreate, so check_code can split the text on '/' the same way
     * whichever path set it.
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        EditText sub_date = findViewById(R.id.editText);
        sub_date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * The row is split on the literal " || "; the pipes are escaped because split takes a regex.
     * Field 0 is the name, field 2 is passed on as fmc and field 3 as the distributor id, while
     * field 1 is not read. A row with fewer than four fields throws ArrayIndexOutOfBoundsException
     * at these lines.
     */
    public void check_code(final View v) {

        Spinner spinner = findViewById(R.id.dist_spinner);
        String selectedItem = spinner.getSelectedItem().toString();
        String[] temp = selectedItem.split(" \\|\\| ");
        final String dist_name = temp[0];
        final String fmc = temp[2];
        final String dist_id = temp[3];


        final EditText sub_date = findViewById(R.id.editText);
        String date = sub_date.getText().toString();
        String[] date_temp;
        final String order_date;
        // Empty text ends here with a toast, and no request is sent.
        if (date.equalsIgnoreCase("")) {
            Toast.makeText(SelectDistOrderActivity.this, "Please select a date", Toast.LENGTH_LONG).show();
        } else {
            // Splitting dd/MM/yyyy on '/' gives [day, month, year]. Joining them in reverse order
            // with '-' produces yyyy-MM-dd, keeping the two-digit day and month from the
            // formatter.
            date_temp = date.split("/");
            order_date = date_temp[2] + "-" + date_temp[1] + "-" + date_temp[0];
            final String soc = databaseHelper.getUser();
            call_check_order(dist_id, order_date, soc, dist_name,fmc);
            System.out.println("Distribuor id " + dist_id);
        }
    }


    /**
     * Posts check=yes with soc, od (the yyyy-MM-dd date) and did, then routes on the plain-text
     * reply. A new RequestQueue is created for each call and stopped in both the success and error
     * callbacks, so each queue carries one request.
     */
    private void call_check_order(final String dist_id, final String order_date, final String soc, final String dist_name,final String fmc) {
        RequestQueue requestQueue = Volley.newRequestQueue(SelectDistOrderActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.orderstock.example/dist_order_and_stock/app_check_distributor_order.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            requestQueue.stop();

            System.out.println(response);
                // "new" means no order exists yet, so the draft screen matching the checked visit
                // status opens.
                if (response.equalsIgnoreCase("new")) {
                    System.out.println("New");
                    // The radio group is read when the reply arrives, not when the button is
                    // clicked, so a change made while the request is in flight is the one that
                    // counts.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    radioButton = findViewById(selectedId);
                    String visitStatus = radioButton.getText().toString();

                    if(visitStatus.equalsIgnoreCase("VISITED")) {
                        System.out.println("visited");
                        Intent i1 = new Intent(SelectDistOrderActivity.this, DistOrderDraftVisitActivity.class);
                        i1.putExtra("dist_id", dist_id);
                        i1.putExtra("dist_name", dist_name);
                        i1.putExtra("order_date", order_date);
                        i1.putExtra("fmc", fmc);
                        SelectDistOrderActivity.this.startActivity(i1);
                    }
                    else {
                        System.out.println("not visited");
                        Intent i1 = new Intent(SelectDistOrderActivity.this, DistOrderDraftNotVisitActivity.class);
                        i1.putExtra("dist_id", dist_id);
                        i1.putExtra("dist_name", dist_name);
                        i1.putExtra("order_date", order_date);
                        i1.putExtra("fmc", fmc);
                        SelectDistOrderActivity.this.startActivity(i1);
                    }
                } else if (response.equalsIgnoreCase("edit*0")) {
                    System.out.println("Edit");
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    radioButton = findViewById(selectedId);
                    String visitStatus = radioButton.getText().toString();
                    if(visitStatus.equalsIgnoreCase("VISITED")) {
                        Toast.makeText(SelectDistOrderActivity.this, "Order Already Saved as Not Visited !!", Toast.LENGTH_LONG).show();
                    } else {
                        System.out.println("not visited");
                        Intent i1 = new Intent(SelectDistOrderActivity.this, DistOrderEditNotVisitActivity.class);
                        i1.putExtra("dist_id", dist_id);
                        i1.putExtra("dist_name", dist_name);
                        i1.putExtra("order_date", order_date);
                        i1.putExtra("fmc", fmc);
                        SelectDistOrderActivity.this.startActivity(i1);
                    }
                } else if (response.equalsIgnoreCase("edit*1")) {
                    System.out.println("Edit");
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    radioButton = findViewById(selectedId);
                    String visitStatus = radioButton.getText().toString();
                    if(visitStatus.equalsIgnoreCase("VISITED")) {
                        System.out.println("visited");
                        Intent i1 = new Intent(SelectDistOrderActivity.this, DistOrderEditVisitActivity.class);
                        i1.putExtra("dist_id", dist_id);
                        i1.putExtra("dist_name", dist_name);
                        i1.putExtra("order_date", order_date);
                        i1.putExtra("fmc", fmc);
                        SelectDistOrderActivity.this.startActivity(i1);
                    }
                    else {
                        Toast.makeText(SelectDistOrderActivity.this, "Order Already Saved as Visited !!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SelectDistOrderActivity.this, "Some Problem Occurred !!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast shows Volley's error message followed by "error". A null message is
                // printed as "null" by string concatenation.
                requestQueue.stop();
                Toast.makeText(SelectDistOrderActivity.this, error.getMessage() + "error", Toast.LENGTH_LONG).show();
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
