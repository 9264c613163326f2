/*
 * Collects one distributor's order and stock counts for a visit and sends them to the server.
 * onCreate reads the distributor, order date and code from the launching intent. It then builds
 * one table row per locally stored item, each with an order field and a stock field, and records
 * the item names and field ids in fields that upload_order reads. upload_order turns the fields
 * into star-separated lists, shows a preview and, once confirmed, hands them to
 * call_volley_upload, which POSTs them and reacts to the server's one-word reply. A reply of exist
 * leads through a second confirmation to call_volley_replace, which sends the same data to a
 * replace endpoint.
 */
package in.zenradex.orderstockmanagement;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DistOrderDraftVisitActivity extends AppCompatActivity {
    /**
     * Local store for the items, user value, password and user type; it is created in onCreate, so
     * every other method depends on onCreate having run.
     */
    DatabaseHelper databaseHelper;
    TextView dt_date, dt_fm, dt_party;
    EditText val1, val2, val3;
    /**
     * View ids of the order fields in row order: row i gets i + 100, so ids.get(k) belongs to the
     * item at position k in item_list.
     */
    List<Integer> ids = new ArrayList<Integer>();
    /**
     * View ids of the stock fields, row i getting i + 1000; its indexes match ids one for one, and
     * upload_order walks both with the same counter.
     */
    List<Integer> ids2 = new ArrayList<Integer>();
    String fmc;
    Button btn_save, btn_upload;
    /**
     * Order date from the intent, shown reversed in the header but sent unchanged as od.
     */
    String order_date;
    /**
     * dist_id is sent to the server; dist_name is only displayed.
     */
    String dist_id,dist_name;
    /**
     * User value from the local database, sent under the key id; upload_order reads it again
     * before every upload.
     */
    String soc;
    /**
     * Item names in table order, each followed by a star, e.g. items A and B give "A*B*"; onCreate
     * fills it and it is sent as itm_list.
     */
    String item_list = "";
    /**
     * Last raw server reply; the error listeners set it to "prob", and only the response listeners
     * read it.
     */
    String return_val = "nil";
    private DatePicker datePicker;
    /**
     * Holds the chosen payment date; it starts at the current time and only the date picker
     * changes it.
     */
    private Calendar myCalendar;

    /**
     * Builds the screen from the intent extras and the local item list. The order_date extra must
     * hold at least three dash-separated parts, or the index access below throws; a null extra
     * also throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_draft_visit);

        btn_upload = findViewById(R.id.button4);
        CheckConnection checkConnection = new CheckConnection();
        // The connection is checked only here, so the upload button starts hidden when the device
        // is offline at creation and nothing on this screen rechecks it.
        if (!checkConnection.isConnected(DistOrderDraftVisitActivity.this)) {
            btn_upload.setVisibility(View.GONE);
        }

        myCalendar = Calendar.getInstance();
        EditText date = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard away, so the date can only be changed through the
        // picker opened on click.
        date.setInputType(InputType.TYPE_NULL);

        // Writes the picked day into myCalendar and redraws the field; the month arrives
        // zero-based, which matches Calendar.MONTH.
        final DatePickerDialog.OnDateSetListener datePickerMine = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // The field starts at today's date in dd/MM/yyyy, the pattern updateLabel also writes and
        // upload_order later splits on slashes.
        date.setText(sdf.format(myCalendar.getTime()));

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date held in myCalendar, so reopening it shows the last
                // pick.
                new DatePickerDialog(DistOrderDraftVisitActivity.this, datePickerMine, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dist_id = getIntent().getStringExtra("dist_id");
        dist_name = getIntent().getStringExtra("dist_name");
        order_date = getIntent().getStringExtra("order_date");
        fmc = getIntent().getStringExtra("fmc");
        databaseHelper = new DatabaseHelper(DistOrderDraftVisitActivity.this);
        soc = databaseHelper.getUser();
        dt_date = findViewById(R.id.date_text);
        String od = order_date;
        String od_arr[] = od.split("-");
        // Reverses the three dash-separated parts for display, e.g. "a-b-c" becomes "c/b/a".
        od = od_arr[2] + "/" + od_arr[1] + "/" + od_arr[0];
        dt_date.setText("Date : " + od);

        dt_fm = findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : " + fmc);

        dt_party = findViewById(R.id.party_text);
        dt_party.setText("Party Name : " + dist_name);

        // Item names come back as one '#'-separated string; String.split drops trailing empty
        // parts, so "A#B#" gives two rows.
        String act_data[] = databaseHelper.getAllItems().split("#");

        int cnt = act_data.length;
        TableLayout tl = findViewById(R.id.tableLayout);
        // Header row of three columns; each cell gets weight 1.0, as do the cells of the rows
        // below, so the columns line up at equal width.
        TableRow tr_head = new TableRow(this);

        TextView label_item = new TextView(this);
        label_item.setText("Item");
        label_item.setGravity(Gravity.CENTER);
        label_item.setTextSize(19);
        label_item.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_item);


        TextView label_order = new TextView(this);
        label_order.setText("Order");
        label_order.setGravity(Gravity.CENTER);
        label_order.setTextSize(19);
        label_order.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_order.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_order);


        TextView label_stock = new TextView(this);
        label_stock.setText("Stock");
        label_stock.setGravity(Gravity.CENTER);
        label_stock.setTextSize(19);
        label_stock.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_stock.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_stock);


        tl.addView(tr_head);
        // One row per item: name, order field and stock field. The item is appended to item_list
        // in the same pass, so list positions match the field ids.
        for (int i = 0; i < cnt; i++) {
            String item = act_data[i];
            TableRow tr = new TableRow(this);
            TextView t1 = new TextView(this);
            item_list += item + "*";
            t1.setGravity(Gravity.CENTER);
            t1.setText(item);
            t1.setTextSize(17);
            t1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
            EditText et = new EditText(this);
            // Ids are set by hand so that upload_order can find each field again with
            // findViewById.
            et.setId(i + 100);
            ids.add(i + 100);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            et.setGravity(Gravity.CENTER);
            et.setTextSize(17);


            EditText et2 = new EditText(this);
            et2.setId(i + 1000);
            ids2.add(i + 1000);
            et2.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The stock field gets the same nine-digit cap, so its parseInt call in upload_order
            // stays within int range too.
            et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            et2.setGravity(Gravity.CENTER);
            et2.setTextSize(17);


            et.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
            et2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
            tr.addView(t1);
            tr.addView(et);
            tr.addView(et2);

            tl.addView(tr);
        }


        dt_date.requestFocus();

    }

    /**
     * Shows myCalendar in the date field in dd/MM/yyyy; the picker listener calls it after each
     * pick.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText date = findViewById(R.id.editText);
        date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Clears the local database, closes this screen and opens MainActivity; the server's
     * unauthorised reply leads here.
     */
    public void logout() {
        databaseHelper.clearDB();
        Intent intent = new Intent(DistOrderDraftVisitActivity.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Builds the upload payload from the table and asks for confirmation before sending. Every row
     * adds one star-terminated entry to each list, with empty fields as "0", so the lists keep the
     * same length and order as item_list.
     */
    public void upload_order(View view) {
        soc = databaseHelper.getUser();
        String qty_listp = "", qty_listq = "";

        // fc stays 1 while every order quantity is empty or zero
        int fc=1;
        for (int k = 0; k < ids.size(); k++) {
            EditText txt_q = findViewById(ids.get(k));
            String temp_txt_q = txt_q.getText().toString();
            String fin_txt_q = "0";
            if (!temp_txt_q.equalsIgnoreCase("")) {
                // Parsing normalises the order text, e.g. "007" becomes "7". The field takes nine
                // digits at most, so the value never passes 2147483647.
                int y = Integer.parseInt(temp_txt_q);
                fin_txt_q = String.valueOf(y);
                if(fc==1 && y!=0){
                    fc=0;
                }
            }
            // Example: order fields "" and "05" give "0*5*", and fc becomes 0 at the second row.
            qty_listq += fin_txt_q + "*";


            EditText txt_q2 = findViewById(ids2.get(k));
            String temp_txt_q2 = txt_q2.getText().toString();
            String fin_txt_q2 = "0";
            if (!temp_txt_q2.equalsIgnoreCase("")) {
                // The parsed value is discarded and the raw text is sent, so "007" stays "007"
                // while the order column would send "7".
                Integer.parseInt(temp_txt_q2);
                fin_txt_q2 = temp_txt_q2;
            }
            // Example: stock fields "3" and "" give "3*0*".
            qty_listp += fin_txt_q2 + "*";
        }

        String rem="";
        EditText remark=findViewById(R.id.editText7);
        String temp_ip=remark.getText().toString();
        // A space is appended to the remark, so an empty remark is sent as a single space.
        rem=temp_ip+" ";

        // split removes trailing empty strings, so "A*B*" yields two entries; the order and stock
        // lists split the same way and, with one entry per row, line up with it.
        String pref[]=item_list.split("\\*");
        int item_count=pref.length;

        String ii[]=item_list.split("\\*");
        String qq[]=qty_listq.split("\\*");
        String ss[]=qty_listp.split("\\*");


        String preview="";

        // Each preview line reads item -> order , stock, e.g. "A -> 0 , 3".
        for(int kk=0;kk<item_count;kk++)
        {
            preview+=ii[kk];
            preview+=" -> ";
            preview+=qq[kk];
            preview+=" , ";
            preview+=ss[kk];
            preview+="\n";
        }

        String out_amt="0";
        EditText out=findViewById(R.id.editTextOutstanding);
        // The outstanding amount is sent exactly as typed; the "0" default is overwritten even
        // when the field is empty.
        out_amt=out.getText().toString();

        EditText tp_date=findViewById(R.id.editText);
        String tentative_date=tp_date.getText().toString();

        // The field holds dd/MM/yyyy, so swapping the slash parts gives year-month-day, e.g.
        // "d/m/y" becomes "y-m-d".
        String tp_dt_arr[]=tentative_date.split("/");

        tentative_date=tp_dt_arr[2]+"-"+tp_dt_arr[1]+"-"+tp_dt_arr[0];

        System.out.println("TENTATIVE PAYMENT DATE IS "+tentative_date);
        System.out.println("Zero flag is "+fc);

        // The dialog's anonymous listener can only capture effectively final locals, and each of
        // these was reassigned above, hence the single-assignment copies.
        String qty_listq_final=qty_listq,qty_listp_final=qty_listp;
        String out_amt_final=out_amt;
        String rem_final=rem;
        int fc_final = fc;
        String tp_dt_final=tentative_date;
        new AlertDialog.Builder(this)
                .setTitle("Order Preview & Confirmation")
                .setMessage(preview+ " \nAre you sure to upload?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        btn_upload = findViewById(R.id.button4);
                        // Hiding the button keeps the same order from being sent twice while the
                        // request is in flight; the error handler and the prob, exist, closed and
                        // ok replies show it again. Choosing no leaves the button as it was.
                        btn_upload.setVisibility(View.INVISIBLE);
                        call_volley_upload(order_date, soc, dist_id, item_list, qty_listq_final, qty_listp_final, rem_final,out_amt_final,tp_dt_final,fc_final);
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }


    /**
     * POSTs the order to the upload endpoint and acts on the reply. aps_stat is "0" when the
     * stored user type is FM, ignoring case, and "1" for any other type.
     */
    private void call_volley_upload(String o_date, String soc, String dist_id, String itm_list, String qty_list, String stock_list, String remark,String outstanding_amt,String tentative_payment_dt,int zero_flag) {

        // A new request queue is created for every call; its listeners stop it once answered.
        RequestQueue Rq = Volley.newRequestQueue(DistOrderDraftVisitActivity.this);

        String url = "https://www.orders.example/dist_order_and_stock/app_new_distributor_order_upload.php";

        final String pass = databaseHelper.getPass();
        String aps = "1";
        String target = databaseHelper.getUserType();
        if (target.equalsIgnoreCase("FM")) {
            aps = "0";
        } else {
            aps = "1";
        }

        // aps is reassigned above, so the listener and getParams capture this copy.
        final String aps_stat = aps;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Rq.stop();
                return_val = response;
                System.out.println(return_val);
                // The server replies with a bare keyword, compared case-insensitively.
                // "unauthorised" and any unrecognised reply leave the upload button hidden.
                if (return_val.equalsIgnoreCase("prob")) {
                    Toast.makeText(DistOrderDraftVisitActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    Button btn_up = findViewById(R.id.button4);
                    btn_up.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("exist")) {

                    // shown while the user decides, so that he can still upload if he keeps the old order
                    final Button btn_up = findViewById(R.id.button4);
                    btn_up.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(DistOrderDraftVisitActivity.this)
                            .setTitle("Warning")
                            .setMessage("Order Already Uploaded. Do you want to replace it?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    btn_up.setVisibility(View.INVISIBLE);

                                    System.out.println("ORDER REPLACE CALLED");
                                    // The replace call reuses exactly the arguments of this
                                    // upload, so the replacement carries the same lists, remark,
                                    // amount and date.
                                    call_volley_replace(o_date, soc, dist_id, itm_list, qty_list, stock_list, remark,outstanding_amt,tentative_payment_dt,zero_flag);
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                } else if(return_val.equalsIgnoreCase("closed")){
                    Toast.makeText(DistOrderDraftVisitActivity.this, "Order Already processed !", Toast.LENGTH_LONG).show();
                    Button btn_up = findViewById(R.id.button4);
                    btn_up.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("unauthorised")) {
                    logout();
                } else if (return_val.equalsIgnoreCase("ok")) {
                    // On success HomeActivity is started on top; this screen is not finished.
                    Toast.makeText(DistOrderDraftVisitActivity.this, "Order Uploaded Successfully", Toast.LENGTH_LONG).show();
                    Button btn_up = findViewById(R.id.button4);
                    btn_up.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(DistOrderDraftVisitActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
            }
        };


        // On any network or HTTP error the message is shown and the button restored, so the user
        // can try again.
        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Rq.stop();
                Toast.makeText(DistOrderDraftVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                Button btn_up = findViewById(R.id.button4);
                btn_up.setVisibility(View.VISIBLE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> MyData = new HashMap<String, String>();

                MyData.put("od", o_date);
                MyData.put("id", soc);
                MyData.put("dist_id", dist_id);
                MyData.put("stock_list", stock_list);
                MyData.put("itm_list", itm_list);
                MyData.put("qty_list", qty_list);
                MyData.put("remark", remark);
                MyData.put("visit_status", "1");
                MyData.put("save", "yes");
                MyData.put("pass", pass);
                MyData.put("ap_stat", aps_stat);
                MyData.put("out_amt",outstanding_amt);
                MyData.put("tp_date",tentative_payment_dt);
                MyData.put("zero_flag",String.valueOf(zero_flag));



                return MyData;
            }
        };

        // Adding the request starts it on the new queue; Volley delivers the reply on the main
        // thread, where the listeners update views.
        Rq.add(request);
    }

    /**
     * Sends the same fields as call_volley_upload to the replace endpoint. Unlike the upload
     * handler, its listener has no exist branch and stays on this screen after success.
     */
    private void call_volley_replace(String o_date, String soc, String dist_id, String itm_list, String qty_list, String stock_list, String remark,String outstanding_amt,String tentative_payment_dt,int zero_flag) {

        RequestQueue Rq = Volley.newRequestQueue(DistOrderDraftVisitActivity.this);

        String url = "https://www.orders.example/dist_order_and_stock/app_replace_distributor_order.php";

        final String pass = databaseHelper.getPass();
        String aps = "1";
        String target = databaseHelper.getUserType();
        if (target.equalsIgnoreCase("FM")) {
            aps = "0";
        } else {
            aps = "1";
        }

        final String aps_stat = aps;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Rq.stop();
                return_val = response;
                System.out.println(response);
                if (return_val.equalsIgnoreCase("prob")) {
                    Toast.makeText(DistOrderDraftVisitActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    Button btn_up = findViewById(R.id.button4);
                    btn_up.setVisibility(View.VISIBLE);
                } else if(return_val.equalsIgnoreCase("closed")){
                    Toast.makeText(DistOrderDraftVisitActivity.this, "Order Already processed !", Toast.LENGTH_LONG).show();
                } else if (return_val.equalsIgnoreCase("unauthorised")) {
                    logout();
                } else if (return_val.equalsIgnoreCase("ok")) {
                    Toast.makeText(DistOrderDraftVisitActivity.this, "Order Re-Uploaded Successfully", Toast.LENGTH_LONG).show();
                }
                // Runs after whichever branch matched, so every reply, recognised or not, brings
                // the upload button back.
                Button btn_up = findViewById(R.id.button4);
                btn_up.setVisibility(View.VISIBLE);
            }
        };


        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Rq.stop();
                // Error handling matches the upload request: the message is shown, return_val
                // becomes "prob" and the button is restored.
                Toast.makeText(DistOrderDraftVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                Button btn_up = findViewById(R.id.button4);
                btn_up.setVisibility(View.VISIBLE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> MyData = new HashMap<String, String>();

                MyData.put("od", o_date);
                MyData.put("id", soc);
                MyData.put("dist_id", dist_id);
                MyData.put("stock_list", stock_list);
                MyData.put("itm_list", itm_list);
                MyData.put("qty_list", qty_list);
                MyData.put("remark", remark);
                MyData.put("visit_status", "1");
                MyData.put("save", "yes");
                MyData.put("pass", pass);
                MyData.put("ap_stat", aps_stat);
                MyData.put("out_amt",outstanding_amt);
                MyData.put("tp_date",tentative_payment_dt);
                MyData.put("zero_flag",String.valueOf(zero_flag));


                return MyData;
            }
        };

        // As with the upload, the queue created above serves only this request, and whichever
        // listener runs stops it.
        Rq.add(request);
    }
}
