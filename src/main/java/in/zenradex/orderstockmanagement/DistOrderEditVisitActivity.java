/*
 * Shows an existing distributor order for one date, party and user, lets the user edit each item's
 * order and stock quantity, the remark, the outstanding amount and the tentative payment date, and
 * posts the edited order back to the server. onCreate reads the intent extras and the stored user,
 * then call_volley_dist_order_details fetches the order and hands the reply to load_details.
 * load_details builds one table row per item and records the generated field ids in ids and ids2
 * and the item names in item_list. upload_order depends on that state: it reads the fields back by
 * those ids, builds star-separated lists and, after confirmation, calls call_volley_replace. The
 * upload button is hidden when there is no connection or loading fails, and while a replace
 * request is in flight.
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

public class DistOrderEditVisitActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    Button btn_save, btn_upload;
    TextView dt_date, dt_fm, dt_party;
    String dist_id, dist_name, order_date,soc,fmc;
    EditText val1, val2, val3;
    /**
     * View ids of the order-quantity fields created in load_details, in item order; upload_order
     * reads them back in the same order, so each quantity lines up with its name in item_list.
     */
    List<Integer> ids = new ArrayList<>();
    /**
     * View ids of the stock fields; index i here belongs to the same item as index i in ids.
     */
    List<Integer> ids2 = new ArrayList<>();
    private Calendar myCalendar;
    private DatePicker datePicker;
    /**
     * item_list is filled only by load_details, so the upload sends the item names exactly as the
     * server returned them; return_val holds the last server reply text, or "prob" after a network
     * error.
     */
    String item_list = "", return_val = "nil";
    //item_list = items separated with *


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_edit_visit);
        btn_upload = findViewById(R.id.button4);

        CheckConnection check_con = new CheckConnection();

        //Check the connectivity before allowing the user to upload the order
        if (!check_con.isConnected(DistOrderEditVisitActivity.this)) {
            // Connectivity is checked only here, so the button stays hidden on this screen even if
            // the connection comes back later.
            btn_upload.setVisibility(View.GONE);
        }

        myCalendar = Calendar.getInstance();
        EditText payment_date = findViewById(R.id.editText);

        //Set the edit text box to pop the datepicker calender when clicked
        payment_date.setInputType(InputType.TYPE_NULL);
        // Copies the picked day into myCalendar before rewriting the field, so the next time the
        // picker opens it starts on the last picked date.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        // The field starts with today's date in the same dd/MM/yyyy form that upload_order later
        // splits on "/"; load_details may replace it with the stored payment date.
        payment_date.setText((new SimpleDateFormat("dd/MM/yyyy", Locale.US)).format(myCalendar.getTime()));
        payment_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar, which starts at today and changes only through
                // dateListener.
                new DatePickerDialog(DistOrderEditVisitActivity.this, dateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Get the id name and other details passed through the intent and set the text boxes appropriately
        dist_id = getIntent().getStringExtra("dist_id");
        dist_name = getIntent().getStringExtra("dist_name");
        order_date = getIntent().getStringExtra("order_date");
        fmc = getIntent().getStringExtra("fmc");


        //Initialise the database connectivity
        databaseHelper = new DatabaseHelper(this);
        // The stored user is sent as "soc" when loading and as "id" when uploading.
        soc = databaseHelper.getUser();

        dt_date = findViewById(R.id.date_text);
        // order_date must be non-null and have three dash-separated parts, which are reversed into
        // slash order for display, so parts a-b-c are shown as c/b/a; fewer than three parts
        // throws here.
        String[] spd = order_date.split("-");
        String display_date = spd[2] + "/" + spd[1] + "/" + spd[0];
        dt_date.setText("Date : " + display_date);

        dt_fm = findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : " + fmc);

        dt_party = findViewById(R.id.party_text);
        dt_party.setText("Party Name : " + dist_name);

        // The fetch starts last, after the header texts are set; the table stays empty until the
        // reply arrives.
        call_volley_dist_order_details(order_date,soc,dist_id);

    }

    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText dt = findViewById(R.id.editText);
        // Uses the same dd/MM/yyyy form as the initial text, so upload_order can always split the
        // field into three parts.
        dt.setText(sdf.format(myCalendar.getTime()));
    }


    //Volley function to get the details of the existing order from the server
    private void call_volley_dist_order_details(final String od, final String soc,final String dist_id) {
        // A new queue is made for each call and stopped in both listeners, so no queue outlives
        // its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "https://www.distributor-orders.example/dist_order_and_stock/app_get_distributor_order_details.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                System.out.println("Response is " + response);
                System.out.println("order date -> " + od + " Dist id -> " + dist_id);
                load_details(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(DistOrderEditVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                //No order loaded: re-uploading now would send empty lists over it
                btn_upload = findViewById(R.id.button4);
                btn_upload.setVisibility(View.GONE);

            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // od is the raw order date from the intent, not the reversed display form.
                params.put("od", od);
                params.put("soc", soc);
                params.put("dist_id", dist_id);
                params.put("load", "yes");
                return params;
            }
        };
        requestQueue.add(request);
    }

    //Method to load the order and stock details of an existing order into the screen.
    private void load_details(String cust_vals) {
        String[] items = cust_vals.split("#", -1);
        //cust_vals = item names#order quantities#stock quantities#remark#outstanding amount#tentative payment date
        //the first three parts are lists separated with *; -1 keeps an empty payment date at the end
        if (items.length < 6) {
            // With fewer than six parts, for example a plain error text with no #, there is
            // nothing to edit, so the upload button is hidden just as on a network error.
            Toast.makeText(DistOrderEditVisitActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
            btn_upload = findViewById(R.id.button4);
            btn_upload.setVisibility(View.GONE);
            return;
        }
        // Unlike the outer split, these splits drop trailing empty entries, so a list ending in *
        // gives no blank item, while an empty name list still gives one item with an empty name.
        // The row count comes from the names alone; the order and stock lists need at least as
        // many entries, or indexing them throws.
        String[] item_names = items[0].split("\\*");
        int no_items = item_names.length;
        String[] order_qty = items[1].split("\\*");
        String[] stock_qty = items[2].split("\\*");
        String fm_remarks = items[3];
        String bal_amount = items[4];
        String tent_date = items[5];

        //initialise the table layout in the page
        TableLayout ll = findViewById(R.id.tableLayout);

        //Define row for the table
        TableRow row = new TableRow(this);

        //Initialise the column header for the item names
        TextView txtView = new TextView(this);
        txtView.setText("Item");
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextSize(19);
        // Each of the three columns gets weight 1.0, so they share the row width equally; the item
        // rows below use the same weight to stay aligned with these headers.
        txtView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        row.addView(txtView);

        //Initialise the column header for the order cases
        TextView txtView1 = new TextView(this);
        txtView1.setText("Order");
        txtView1.setGravity(Gravity.CENTER);
        txtView1.setTextSize(19);
        txtView1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        txtView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        row.addView(txtView1);

        //Initialise the column header for the stock cases
        TextView txtView3 = new TextView(this);
        txtView3.setText("Stock");
        txtView3.setGravity(Gravity.CENTER);
        txtView3.setTextSize(19);
        txtView3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        txtView3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        row.addView(txtView3);

        ll.addView(row);

        for (int i = 0; i < no_items; i++) {
            String item_name = item_names[i];

            TableRow row2 = new TableRow(this);

            TextView txtView2 = new TextView(this);
            // item_list ends with a *, so names A and B give "A*B*"; it keeps growing if
            // load_details runs again.
            item_list += item_name + "*";
            txtView2.setGravity(Gravity.CENTER);
            txtView2.setText(item_name);
            txtView2.setTextSize(17);
            //set a Layout for this text that specifies the matchparent height and width and one share
            txtView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f));

            String order_qt = order_qty[i];
            String st_qt = stock_qty[i];
            // A stored zero is shown as an empty field; upload_order turns an empty field back
            // into "0", so untouched items are sent as zero again.
            if (order_qt.equalsIgnoreCase("0")) {
                order_qt = "";
            }

            if (st_qt.equalsIgnoreCase("0")) {
                st_qt = "";
            }

            EditText val_1 = new EditText(this);
            val_1.setText(order_qt);
            // Order fields get ids 100+i and stock fields 1000+i; the two ranges stay distinct
            // only while there are fewer than 900 items.
            val_1.setId(100 + i);
            ids.add(100 + i);
            val_1.setInputType(InputType.TYPE_CLASS_NUMBER);
            // At most nine digits, so the largest possible entry, 999999999, still fits in an int
            // when upload_order calls Integer.parseInt.
            val_1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            val_1.setGravity(Gravity.CENTER);
            val_1.setTextSize(17);
            val_1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f));

            EditText val_2 = new EditText(this);
            val_2.setText(st_qt);
            val_2.setId(1000 + i);
            ids2.add(1000 + i);
            val_2.setInputType(InputType.TYPE_CLASS_NUMBER);
            val_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});


            val_2.setGravity(Gravity.CENTER);
            val_2.setTextSize(17);
            val_2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f));

            row2.addView(txtView2);
            row2.addView(val_1);
            row2.addView(val_2);

            ll.addView(row2);

        }

        EditText remark = findViewById(R.id.editText7);
        remark.setText(fm_remarks);

        EditText outstanding_amt = findViewById(R.id.editTextOutstanding);
        outstanding_amt.setText(bal_amount);

        // A stored payment date replaces today's date in the field, reversed from dash order into
        // the dd/MM/yyyy layout; myCalendar is not changed, so the picker still opens on today.
        if (!tent_date.equalsIgnoreCase("")){
            EditText tent_date_dec = findViewById(R.id.editText);
            String[] t_arr = tent_date.split("-");
            String t_date = t_arr[2] + "/" + t_arr[1] + "/" + t_arr[0];

            tent_date_dec.setText(t_date);
        }

    }

    /**
     * Runs on an "unauthorised" reply: clears the locally stored user, then finishes this screen
     * and opens the login screen, so going back does not return to the order.
     */
    public void logout() {
        //Log out from the system and show the login page
        databaseHelper.clearDB();
        Intent i = new Intent(DistOrderEditVisitActivity.this, MainActivity.class);
        finish();
        startActivity(i);
    }

    /**
     * Click handler for the upload button; it only works after load_details has filled ids, ids2
     * and item_list, and it sends nothing until the user confirms the preview.
     */
    public void upload_order(View v) {
        soc = databaseHelper.getUser();

        String[] no_items_list = item_list.split("\\*");
        int no_items = no_items_list.length;

        String order_val, qty_list = "";
        String stock_list ="";
        int qty = 0;
        // zero_flag stays 1 unless some order field holds a non-zero number; for example, entries
        // 0, empty, 0 give 1, and entries 0, 3 give 0.
        int zero_flag = 1;

        for (int item_calc = 0; item_calc < ids.size(); item_calc++) {
            EditText qt = findViewById(ids.get(item_calc));

            order_val = qt.getText().toString();

            if (order_val.equalsIgnoreCase("")) {
                order_val = "0";

            } else {
                // Parsing and re-formatting normalises the entry, so "007" is sent as "7";
                // non-digit text would throw NumberFormatException.
                qty = Integer.parseInt(order_val);
                order_val = String.valueOf(qty);


                if (zero_flag == 1) {
                    if (!(qty == 0)) {
                        zero_flag = 0;
                    }
                }
            }


            // One entry per field, with a trailing *, giving the same layout as item_list.
            qty_list += order_val + "*";

            EditText qt2 = findViewById(ids2.get(item_calc));

            order_val = qt2.getText().toString();

            if (order_val.equalsIgnoreCase("")) {
                order_val = "0";
            } else {
                //Validates the stock value; the entered text is sent as it is
                Integer.parseInt(order_val);
            }

            stock_list += order_val + "*";

        }

        EditText remark = findViewById(R.id.editText7);
        // A space is appended, so the remark sent is never empty, even when the field is blank.
        final String item_remark = remark.getText().toString() + " ";
        no_items = item_list.split("\\*").length;
        String order_display = "";
        String[] item_arr = item_list.split("\\*");
        String[] qty_arr = qty_list.split("\\*");
        String[] stock_arr = stock_list.split("\\*");

        // Rows pair the three lists by index; for example, item_list "A*B*", qty_list "5*0*" and
        // stock_list "2*0*" give the lines "A -> 5 , 2" and "B -> 0 , 0".
        for (int i = 0; i < no_items; i++) {
            order_display += item_arr[i] + " -> " + qty_arr[i] + " , " + stock_arr[i] + "\n";

        }

        //Preparing the remarks and details to send to the DB
        EditText outstanding_amt = findViewById(R.id.editTextOutstanding);
        final String outstanding = outstanding_amt.getText().toString();

        EditText tent_pay_date = findViewById(R.id.editText);
        // Converts the dd/MM/yyyy field back into dash order, so parts d/m/y become y-m-d; the
        // field is filled only in the code's own three-part formats.
        String[] temp_d = tent_pay_date.getText().toString().split("/");
        final String tentative_date = temp_d[2] + "-" + temp_d[1] + "-" + temp_d[0];

        String disp = "Order Preview & Confirmation";
        String msg = order_display + " \nAre you sure to Re upload?";
        System.out.println("TENTATIVE PAYMENT DATE IS " + tentative_date);

        System.out.println("Zero flag is " + zero_flag);

        // The anonymous listener can capture only final or effectively final locals, and these
        // lists were reassigned in the loop, so final copies are taken.
        final String fqty_list = qty_list;
        final String fstock_list = stock_list;
        final int fzero_flag = zero_flag;


        new AlertDialog.Builder(DistOrderEditVisitActivity.this)
                .setTitle(disp)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // INVISIBLE hides the button but keeps its space; call_volley_replace
                        // shows it again whatever the outcome, which stops a second tap from
                        // sending the same order twice.
                        btn_upload = findViewById(R.id.button4);
                        btn_upload.setVisibility(View.INVISIBLE);
                        // Sends the item_list field, trailing * included, with the order date,
                        // user and distributor id the screen was opened with.
                        call_volley_replace(order_date,soc,dist_id,item_list,fqty_list,fstock_list,item_remark,outstanding,tentative_date,fzero_flag);
                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .show();

    }

    //Volley function to upload the orderid, soc, dist_id, item list, order list, remarks and visit status
    private void call_volley_upload(final String order_date, final String soc, final String dist_id, final String item_list, final String qty_list, final String stock_list, final String remark, final String outstanding, final String tp_date, final int zero_flag) {
        // Posts the edited order to the new-order endpoint and acts on the plain-text reply; an
        // "exist" reply leads, after a second confirmation, to call_volley_replace with identical
        // arguments.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final String pass = databaseHelper.getPass();
        // ap_stat is "0" for the user type FM, in any letter case, and "1" for any other type.
        final String ap_stat = databaseHelper.getUserType().equalsIgnoreCase("FM") ? "0" : "1";
        String url = "https://www.distributor-orders.example/dist_order_and_stock/app_new_distributor_order_upload.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                return_val = response;
                System.out.println(return_val);
                // Replies are compared case-insensitively; a text not matched below changes only
                // return_val.
                if (return_val.equalsIgnoreCase("prob")) {
                    Toast.makeText(DistOrderEditVisitActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("exist")) {
                    // On confirmation the same arguments go to call_volley_replace, so the stored
                    // order becomes the one the user submitted here.
                    new AlertDialog.Builder(DistOrderEditVisitActivity.this)
                            .setTitle("Warning")
                            .setMessage("Order Already Uploaded. Do you want to replace it?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("ORDER REPLACE CALLED");
                                    call_volley_replace(order_date, soc, dist_id, item_list, qty_list, stock_list, remark, outstanding, tp_date,zero_flag);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();

                } else if (return_val.equalsIgnoreCase("closed")) {
                    Toast.makeText(DistOrderEditVisitActivity.this, "Order Already processed !", Toast.LENGTH_LONG).show();
                    btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("unauthorised")) {
                    logout();
                } else if (return_val.equalsIgnoreCase("ok")) {
                    Toast.makeText(DistOrderEditVisitActivity.this, "Order Uploaded Successfully", Toast.LENGTH_LONG).show();
                    btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);

                    // Only the "ok" reply opens the home screen; this activity is not finished, so
                    // it stays in the back stack.
                    Intent i = new Intent(DistOrderEditVisitActivity.this, HomeActivity.class);
                    startActivity(i);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(DistOrderEditVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                btn_upload = findViewById(R.id.button4);
                btn_upload.setVisibility(View.VISIBLE);
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("od", order_date);
                params.put("id", soc);
                params.put("dist_id", dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", item_list);
                params.put("qty_list", qty_list);
                params.put("remark", remark);
                params.put("visit_status", "1");
                params.put("save", "yes");
                params.put("pass", pass);
                params.put("ap_stat", ap_stat);
                params.put("out_amt", outstanding);
                params.put("tp_date", tp_date);
                params.put("zero_flag", String.valueOf(zero_flag));

                return params;
            }
        };
        requestQueue.add(request);

    }

    //Volley function to replace the orderid, soc, dist_id, item list, order list, remarks and visit status
    private void call_volley_replace(final String order_date, final String soc, final String dist_id, final String item_list, final String qty_list, final String stock_list, final String remark, final String outstanding, final String tp_date,final int zero_flag) {
        // Posts the same fields as call_volley_upload to the replace endpoint; unlike the upload
        // path, it stays on this screen after success.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final String pass = databaseHelper.getPass();
        final String ap_stat = databaseHelper.getUserType().equalsIgnoreCase("FM") ? "0" : "1";
        String url = "https://www.distributor-orders.example/dist_order_and_stock/app_replace_distributor_order.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                return_val = response;
                System.out.println(return_val);
                if (return_val.equalsIgnoreCase("prob")) {
                    Toast.makeText(DistOrderEditVisitActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("closed")) {
                    // The button is shown again by the shared lines after the branches.
                    Toast.makeText(DistOrderEditVisitActivity.this, "Order Already processed !", Toast.LENGTH_LONG).show();

                } else if (return_val.equalsIgnoreCase("unauthorised")) {
                    // The shared lines below still run after logout, setting the button on the
                    // finishing screen.
                    logout();
                } else if (return_val.equalsIgnoreCase("ok")) {
                    Toast.makeText(DistOrderEditVisitActivity.this, "Order Re-Uploaded Successfully", Toast.LENGTH_LONG).show();
                }

                // Runs after every reply, including texts not matched above, so the button always
                // becomes visible again once the server answers.
                btn_upload = findViewById(R.id.button4);
                btn_upload.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(DistOrderEditVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                btn_upload = findViewById(R.id.button4);
                btn_upload.setVisibility(View.VISIBLE);
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("od", order_date);
                params.put("id", soc);
                params.put("dist_id", dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", item_list);
                params.put("qty_list", qty_list);
                params.put("remark", remark);
                params.put("visit_status", "1");
                params.put("save", "yes");
                // The stored password and approval status go with every replace, just as with the
                // upload path.
                params.put("pass", pass);
                params.put("ap_stat", ap_stat);
                params.put("out_amt", outstanding);
                params.put("tp_date", tp_date);
                params.put("zero_flag", String.valueOf(zero_flag));

                return params;
            }
        };
        requestQueue.add(request);

    }




}
