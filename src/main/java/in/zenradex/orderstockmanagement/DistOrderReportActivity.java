/*
 * Lets the user pick a From and a To date and asks the server for a distributor order report over
 * that range, then hands the returned link to the system DownloadManager. onCreate fills both date
 * fields with today's date. It wires each field to a DatePickerDialog limited to the span from two
 * months back up to now. A picked date is written into the shared myCalendar, and the matching
 * updateLabel method writes it back to its field as dd/MM/yyyy. Both button handlers call
 * set_download_args, which reads the fields, reorders them to yyyy-MM-dd and passes them, with the
 * stored user code and type, to call_volley_download.
 */
package in.zenradex.orderstockmanagement;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class DistOrderReportActivity extends AppCompatActivity {

    private DatePicker datePicker1;
    private DatePicker datePicker2;
    private TextView sub_date;
    private int year, month, day;
    /**
     * Shared by both date fields. Each dialog opens at the value held here, onDateSet writes the
     * pick into it, and the updateLabel methods format it, so the last field touched decides where
     * the next dialog starts.
     */
    private Calendar myCalendar;
    DatabaseHelper databaseHelper;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_report);
        databaseHelper=new DatabaseHelper(this);

        myCalendar = Calendar.getInstance();
        int y = myCalendar.get(Calendar.YEAR);
        int m = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH) ;
        // earliest selectable date lies two months back
        if(m==0)
        {
            // January (0) minus two months is November (10) of the previous year, and February (1)
            // maps to December (11) in the next branch.
            m=10;
            y = y -1;
        }
        else if(m==1)
        {
            m=11;
            y = y -1;
        }
        else
        {
            m = m -2;
        }
        // Final copies so the click listeners can capture the bound; day is captured the same way,
        // as an effectively final local.
        final int c_y = y;
        final int c_m = m;

        EditText editText = findViewById(R.id.editText_from_date);
        // TYPE_NULL stops the soft keyboard from editing the text, which leaves the date dialog
        // opened by the click listener as the way to change it.
        editText.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel_1();
            }

        };
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        editText.setText(sdf.format(myCalendar.getTime()));
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from myCalendar before the field is overwritten below. It
                // therefore opens on the last date held there: today at first, then the last pick,
                // or the earliest allowed date if the previous dialog was dismissed without a
                // choice.
                DatePickerDialog dialog = new DatePickerDialog(DistOrderReportActivity.this, date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Reuses myCalendar to compute the minimum: today's day of month, in the month two
                // back. Calendar is lenient by default, so a day missing from that month rolls
                // forward; for example, day 30 in a 28-day February lands on the 2nd of March.
                myCalendar.set(Calendar.YEAR,c_y);
                myCalendar.set(Calendar.MONTH,c_m);
                myCalendar.set(Calendar.DAY_OF_MONTH,day);
                dialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());

                System.out.println("YEAR : "+c_y+" MONTH : "+c_m+" day : "+day);

                // The upper bound is the current moment, so future dates cannot be picked.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();

            }
        });
        // A fresh instance resets the shared field to today before the To field is filled. The
        // listeners read the field, not this instance, so they keep sharing whatever it holds
        // later.
        myCalendar = Calendar.getInstance();
        editText = findViewById(R.id.editText_to_date);
        editText.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener date_1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel_2();
            }

        };

        editText.setText(sdf.format(myCalendar.getTime()));
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same construction as the From dialog: it opens at myCalendar's current value,
                // then myCalendar is reset to the earliest date for setMinDate.
                DatePickerDialog dialog = new DatePickerDialog(DistOrderReportActivity.this, date_1,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                myCalendar.set(Calendar.YEAR,c_y);
                myCalendar.set(Calendar.MONTH,c_m);
                myCalendar.set(Calendar.DAY_OF_MONTH,day);
                dialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());


                System.out.println("YEAR : "+c_y+" MONTH : "+c_m+" day : "+day);

                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });
    }


    /**
     * Formats myCalendar, just set by the From dialog's listener, into the From field with the
     * same pattern onCreate used; set_download_args depends on that dd/MM/yyyy shape.
     */
    private void updateLabel_1() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText editText = findViewById(R.id.editText_from_date);
        editText.setText(sdf.format(myCalendar.getTime()));

    }
    /**
     * Same as updateLabel_1, but for the To field and the To dialog's pick.
     */
    private void updateLabel_2() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText editText = findViewById(R.id.editText_to_date);
        editText.setText(sdf.format(myCalendar.getTime()));

    }
    /**
     * Both handlers do the same thing. The View parameter is the signature that the framework's
     * XML onClick binding requires.
     */
    public void new_report_button_click(View view)
    {
        set_download_args();
    }

    public void call_new_monthly_report(View view)
    {
        set_download_args();

    }
    /**
     * Shows a toast and stops if either field is empty. Otherwise it rebuilds each date as
     * yyyy-MM-dd and starts the download request with the stored user code and type.
     */
    public void set_download_args()
    {
        EditText et_from_date=findViewById(R.id.editText_from_date);
        String fdate=et_from_date.getText().toString();

        EditText et_to_date=findViewById(R.id.editText_to_date);
        String tdate=et_to_date.getText().toString();

        if(fdate.equalsIgnoreCase(""))
        {
            Toast.makeText(this, "Please select From date", Toast.LENGTH_LONG).show();
        }
        else if(tdate.equalsIgnoreCase(""))
        {
            Toast.makeText(this, "Please select To date", Toast.LENGTH_LONG).show();
        }
        else
        {

            // Splitting on / gives day, month and year; joining them in reverse turns 07/04/yyyy
            // into yyyy-04-07. The text must contain two slashes, or indexing raw[2] throws.
            String[] raw=fdate.split("/");
            String dt_1=raw[2]+"-"+raw[1]+"-"+raw[0];

            raw=tdate.split("/");
            String dt_2=raw[2]+"-"+raw[1]+"-"+raw[0];

            String user=databaseHelper.getUser();
            String utype=databaseHelper.getUserType();

            System.out.println("Download report for user - > "+ user +" dt ->"+dt_1+" dt 2 ->"+dt_2);

            call_volley_download(dt_1,dt_2,user,utype);

        }

    }
    /**
     * Posts the range and the user to one of two endpoints and, when the reply is a URL, queues
     * that file with the DownloadManager. A new RequestQueue is created for each call and stopped
     * in whichever callback runs.
     */
    private void call_volley_download(final String d1, final String d2, final String ucode, final String utype) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url="";
        // Type FM, compared without regard to case, uses the _fm script; every other type,
        // including an empty one, goes to the _so script.
        if(utype.equalsIgnoreCase("FM"))
            url="https://www.orderstock.example/dist_order_and_stock/app_download_dist_order_report_fm.php";
        else
            url="https://www.orderstock.example/dist_order_and_stock/app_download_dist_order_report_so.php";



        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println(response);
                        // anything but the report's https URL ("prob", an empty or error reply) is a problem
                        if(!response.startsWith("https://"))
                        {
                            Toast.makeText(DistOrderReportActivity.this, "Some Problem Occurred ! Please try gain later", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            System.out.println("URL IS ->> "+response);

                            // The download runs in the system service, outside this activity, and
                            // its notification stays visible after it completes.
                            downloadManager= (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                            Uri uri= Uri.parse(response);
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            downloadManager.enqueue(request);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // On a network or HTTP error the user only sees a toast; the request is not
                // retried.
                Toast.makeText(DistOrderReportActivity.this,error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Dates are sent as yyyy-MM-dd strings under fd and td, and download=yes is sent
                // on every call.
                Map<String, String> params = new HashMap<String, String>();

                params.put("fd", d1);
                params.put("td",d2);
                params.put("ucode", ucode);
                params.put("utype", utype);
                params.put("download", "yes");

                return params;
            }

        };


        requestQueue.add(stringRequest);
    }
}
