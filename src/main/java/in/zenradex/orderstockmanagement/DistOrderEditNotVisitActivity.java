/*
 * Loads one distributor's saved order for a given date, lets the user edit it, and posts it back
 * as a replacement. onCreate reads the distributor id, name, order date and code from the
 * launching Intent and shows them. It then asks the server for the order, and load_details turns
 * the '#'-separated reply into a table of items with one numeric quantity field each, whose view
 * ids are kept in ids. load_details also fills the remark, outstanding amount and payment date.
 * upload_order reads those fields back in the same order, shows a preview and, once confirmed,
 * sends the lists to the replace endpoint. Button button4 is hidden while no order is loaded or a
 * request is pending, and the response handlers show it again.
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

public class DistOrderEditNotVisitActivity extends AppCompatActivity {
    /**
     * Holds the tentative payment date chosen in the picker; it starts at the current time and
     * changes only through the picker's listener.
     */
    private Calendar myCalendar;
    private DatePicker datePicker;
    DatabaseHelper databaseHelper;
    TextView dt_date,dt_fm,dt_party;
    String dist_id,order_date,soc,dist_name,fmc;
    Button btn_save,btn_upload;
    EditText val1,val2,val3;

    /**
     * View ids of the quantity fields, one per item in reply order, starting at 100; upload_order
     * walks this list to read the quantities back.
     */
    List<Integer> ids=new ArrayList<>();
    List<Integer> ids2=new ArrayList<>();
    /**
     * item_list gets each item name followed by '*' and is sent unchanged on upload; return_val
     * keeps the last server reply word, or "prob" after a network error.
     */
    String item_list="",return_val="nil";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_edit_not_visit);
        btn_upload=findViewById(R.id.button4);
        // Connectivity is checked only once, when the screen is created; if the device is offline
        // the upload button stays hidden for the life of this screen.
        if(!(new CheckConnection().isConnected(this)))
        {
            btn_upload.setVisibility(View.GONE);
        }


        myCalendar = Calendar.getInstance();

        final EditText edittext = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard closed, so the date can only be changed through the
        // picker opened on click.
        edittext.setInputType(InputType.TYPE_NULL);

        // Copies the picked day into myCalendar first, because updateLabel formats myCalendar and
        // not the picker's arguments.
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
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // The field starts with today's date in dd/MM/yyyy; load_details replaces it when the
        // server sends a payment date.
        edittext.setText(sdf.format(myCalendar .getTime()));
        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at myCalendar's date, which is the last date picked or today; a
                // date loaded from the server does not move it.
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day=myCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(DistOrderEditNotVisitActivity.this, date, year, month, day);
                dpd.show();
            }
        });



        // order_date must have three '-' separated parts, year first, or the reordering below
        // throws ArrayIndexOutOfBoundsException.
        dist_id=getIntent().getStringExtra("dist_id");
        dist_name=getIntent().getStringExtra("dist_name");
        order_date=getIntent().getStringExtra("order_date");
        fmc=getIntent().getStringExtra("fmc");
        databaseHelper=new DatabaseHelper(this);
        // soc is the logged-in user read from the local database; it is sent as "soc" here and as
        // "id" on upload.
        soc=databaseHelper.getUser();
        dt_date=findViewById(R.id.date_text);
        String[] parts1=order_date.split("-");
        // Reorders the parts for display, so parts Y, M, D become "D/M/Y".
        String order_date_part=parts1[2]+"/"+parts1[1]+"/"+parts1[0];
        dt_date.setText("Date : "+order_date_part);
        dt_fm=findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : "+fmc);
        dt_party=findViewById(R.id.party_text);
        dt_party.setText("Party Name : "+dist_name);
        // The request goes out last, after the header views are set; its reply fills the table
        // asynchronously.
        call_volley_dist_order_details(order_date,soc,dist_id);
    }

    /**
     * Uses the same dd/MM/yyyy form that upload_order splits on '/' to rebuild the date it sends.
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        EditText edittext= findViewById(R.id.editText);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Each call makes its own request queue, and both callbacks stop it once the single request
     * has finished. The request is a POST carrying the order date, user, distributor and load=yes.
     */
    private void call_volley_dist_order_details(final String od, final String soc, final String dist_id) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.distributor-portal.example/dist_order_and_stock/app_get_distributor_order_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        System.out.println("Response is "+response);
                        System.out.println("order date -> "+od+" Dist id -> "+dist_id);
                        // All parsing and table building for the reply happens in load_details.
                        load_details(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(DistOrderEditNotVisitActivity.this, error.getMessage(),Toast.LENGTH_LONG).show();
                        // Marks the failure in return_val the same way the upload handlers do.
                        return_val="prob";
                        // no order loaded: re-uploading now would send empty lists over it
                        Button btn_save=findViewById(R.id.button4);
                        btn_save.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("od", od);
                params.put("soc", soc);
                params.put("dist_id", dist_id);
                params.put("load", "yes");


                return params;
            }

        };
        queue.add(stringRequest);
    }
    // Response fields are separated by '#': items, order quantities, stocks, remark,
    // outstanding amount, tentative payment date; lists inside a field by '*'. An empty last
    // field is kept; a shorter reply, such as an error word, loads nothing.
    private void load_details(String response) {

        String[] part = response.split("#", -1);
        if(part.length < 6)
        {
            Toast.makeText(DistOrderEditNotVisitActivity.this, "Some problem occurred !",Toast.LENGTH_LONG).show();
            Button btn_save=findViewById(R.id.button4);
            btn_save.setVisibility(View.GONE);
            return;
        }
        // String.split drops trailing empty strings, so "A*B*" gives two items. part2 is read with
        // the same index, so the order field must list at least as many entries as there are
        // items.
        String[] part1 = part[0].split("\\*");
        int item_count=part1.length;

        String[] part2 = part[1].split("\\*");

        String fm_remarks=part[3];
        String outstanding_amt=part[4];
        String tentative_payment_dt=part[5];

        // The header row has two cells, Item and Order, each with weight 1, so the two columns
        // share the table width equally.
        TableLayout tableLayout = findViewById(R.id.tableLayout);
        TableRow tableRow = new TableRow(this);
        TextView textView = new TextView(this);
        textView.setText("Item");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(19);
        textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1f));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tableRow.addView(textView);

        TextView textView2 = new TextView(this);
        textView2.setText("Order");
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextSize(19);
        textView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1f));
        textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tableRow.addView(textView2);
        tableLayout.addView(tableRow);
        for(int i=0;i<item_count;i++) {
            String item_name=part1[i];
            tableRow = new TableRow(this);
            textView=new TextView(this);
            // item_list grows on every pass and is never reset, so it holds exactly the loaded
            // items only because load_details runs once per onCreate.
            item_list=item_list+item_name+"*";
            textView.setGravity(Gravity.CENTER);
            textView.setText(item_name);
            textView.setTextSize(17);
            textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1f));

            String order_value=part2[i];
            // A stored quantity of 0 is shown as a blank field; upload_order turns a blank field
            // back into "0", so untouched zero rows are sent unchanged.
            if(order_value.equalsIgnoreCase("0"))
            {
                order_value="";
            }
            EditText editText1 = new EditText(this);
            editText1.setText(order_value);
            // Ids run 100, 101, and so on, so the first item's field is 100; upload_order finds
            // each field with findViewById in this same order.
            editText1.setId(i + 100);
            ids.add(i + 100);
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Nine digits allow at most 999,999,999, which is within int range, so
            // Integer.parseInt in upload_order cannot overflow. TYPE_CLASS_NUMBER keeps signs and
            // decimal points out.
            editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            editText1.setGravity(Gravity.CENTER);
            editText1.setTextSize(17);
            editText1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1f));

            tableRow.addView(textView);
            tableRow.addView(editText1);
            tableLayout.addView(tableRow);
        }

        EditText val5=findViewById(R.id.editText7);
        val5.setText(fm_remarks);

        EditText val6=findViewById(R.id.editTextOutstanding);
        val6.setText(outstanding_amt);

        // The server date is year-first with '-' separators and is reordered to dd/MM/yyyy. An
        // empty field leaves today's date in place.
        if(!(tentative_payment_dt.equalsIgnoreCase(""))) {
            EditText val7 = findViewById(R.id.editText);
            String parts[] = tentative_payment_dt.split("-");
            String correct_str = parts[2] + "/" + parts[1] + "/" + parts[0];
            val7.setText(correct_str);
        }
    }

    /**
     * Wipes the local database, finishes this screen, then opens MainActivity; upload and replace
     * call this on an "unauthorised" reply.
     */
    public void logout()
    {
        databaseHelper.clearDB();
        Intent i1=new Intent(this,MainActivity.class);
        finish();
        startActivity(i1);
    }
    /**
     * Rebuilds the quantity and stock lists from the table, previews them, and on confirmation
     * sends a replacement with the order date from the Intent.
     */
    public void upload_order(View v)
    {
        // The user is read again here, so the value sent is whatever the local database holds at
        // the moment of upload.
        soc=databaseHelper.getUser();

        String stock_list="",qty_list="";
        // Stays 1 only if every quantity is blank or zero. For example, fields "", "0" and "00"
        // leave it at 1, and any field holding "5" sets it to 0.
        int zero_flag=1;
        for(int i=0;i<ids.size();i++) {
            EditText text1 = findViewById(ids.get(i));
            String val = text1.getText().toString();
            if(val.equalsIgnoreCase("")){
                val="0";
            }
            else
            {
                // Parsing also normalises the text, so "007" is sent as "7".
                int check_val=Integer.parseInt(val);
                val=String.valueOf(check_val);
                if(zero_flag==1 && check_val!=0){
                    zero_flag=0;
                }
            }
            qty_list = qty_list + val + "*";
            // Stock is always sent as 0, one entry per item, keeping the stock list the same
            // length as the quantity list.
            stock_list = stock_list + "0" + "*";
        }
        EditText comment=findViewById(R.id.editText7);
        // The trailing space means the remark sent is never empty, even when the field is blank.
        final String remark=comment.getText().toString()+" ";
        // item_list, qty_list and stock_list each end in '*' and hold one entry per loaded item,
        // so splitting gives the same count. Each preview line then reads like "Item -> 5 , 0".
        int count_item=item_list.split("\\*").length;
        String[] part_itm1=item_list.split("\\*");
        String[] part_qty=qty_list.split("\\*");
        String[] part_stock=stock_list.split("\\*");
        String preview="";
        for(int i=0;i<count_item;i++)
        {
            preview=preview+part_itm1[i]+" -> "+part_qty[i]+" , "+part_stock[i]+"\n";
        }
        EditText out_amount= findViewById(R.id.editTextOutstanding);
        final String outstanding_amt=out_amount.getText().toString();
        EditText text2=findViewById(R.id.editText);
        String date_str = text2.getText().toString();
        String[] date_part;
        date_part=date_str.split("/");
        // Splits dd/MM/yyyy on '/' and reorders it year first with '-' separators, so parts D, M,
        // Y become "Y-M-D". This matches the form load_details accepts from the server.
        final String tpd=date_part[2] + "-" + date_part[1] + "-" + date_part[0];
        System.out.println("TENTATIVE PAYMENT DATE IS "+tpd);
        System.out.println("Zero flag is "+zero_flag);

        // Copies into final locals so the dialog's anonymous listener can capture them.
        final String fqty_list=qty_list;

        final String fstock_list=stock_list;
        final int zf=zero_flag;
        new AlertDialog.Builder(this)
                .setTitle("Order Preview & Confirmation")
                .setMessage(preview+" \nAre you sure to Re upload?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Button btn_save=findViewById(R.id.button4);
                        // INVISIBLE keeps the button's space in the layout while it blocks a
                        // second tap until the reply handler shows it again.
                        btn_save.setVisibility(View.INVISIBLE);
                        call_volley_replace(order_date,soc,dist_id,item_list,fqty_list,fstock_list,remark,outstanding_amt,tpd,zf);
                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Posts a new order; a reply of "exist" offers to replace the stored order with the same data.
     */
    private void call_volley_upload(final String od, final String soc, final String dist_id, final String itm_list,
                                    final String qty_list, final String stock_list, final String remark,final String outstanding_amt,final String tentative_payment_dt,final int zero_flag) {

        RequestQueue queue = Volley.newRequestQueue(this);
        final String pass=databaseHelper.getPass();
        String user_type=databaseHelper.getUserType();
        // Users of type "FM", compared case-insensitively, send ap_stat "0", and every other type
        // sends "1".
        final String ap_stat=user_type.equalsIgnoreCase("FM") ? "0" : "1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.distributor-portal.example/dist_order_and_stock/app_new_distributor_order_upload.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        return_val=response;
                        System.out.println(return_val);
                        // "prob" and "closed" show the button again, "exist" asks before
                        // replacing, "unauthorised" logs out, and "ok" opens HomeActivity. Any
                        // other reply changes nothing.
                        if(return_val.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(DistOrderEditNotVisitActivity.this, "Some problem occurred !",Toast.LENGTH_LONG).show();
                            Button btn_save=findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                        else if(return_val.equalsIgnoreCase("exist"))
                        {

                            new AlertDialog.Builder(DistOrderEditNotVisitActivity.this)
                                    .setTitle("Warning")
                                    .setMessage("Order Already Uploaded. Do you want to replace it?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            System.out.println("ORDER REPLACE CALLED");
                                            // Reuses the exact arguments of this upload, so the
                                            // replacement carries the same lists and dates.
                                            call_volley_replace(od,soc,dist_id,itm_list,qty_list,stock_list,remark,outstanding_amt,tentative_payment_dt,zero_flag);
                                        }})
                                    .setNegativeButton(android.R.string.no, null).show();

                        }
                        else if(return_val.equalsIgnoreCase("closed"))
                        {
                            Toast.makeText(DistOrderEditNotVisitActivity.this, "Order Already processed !",Toast.LENGTH_LONG).show();
                            Button btn_save=findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);

                        }
                        else if(return_val.equalsIgnoreCase("unauthorised"))
                        {
                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok"))
                        {
                            Toast.makeText(DistOrderEditNotVisitActivity.this, "Order Uploaded Successfully",Toast.LENGTH_LONG).show();
                            Button btn_save=findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                            // HomeActivity is started without finishing this screen, so going back
                            // returns here.
                            Intent home=new Intent(DistOrderEditNotVisitActivity.this,HomeActivity.class);
                            startActivity(home);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(DistOrderEditNotVisitActivity.this, error.getMessage(),Toast.LENGTH_LONG).show();
                        return_val="prob";
                        Button btn_save=findViewById(R.id.button4);
                        btn_save.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                // The same keys are sent by the replace request; "id" carries the user from soc,
                // and visit_status is fixed at "1".
                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id", dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", itm_list);
                params.put("qty_list", qty_list);
                params.put("remark", remark);
                params.put("visit_status", "1");
                params.put("save", "yes");
                params.put("pass", pass);
                params.put("ap_stat", ap_stat);
                params.put("out_amt", outstanding_amt);
                params.put("tp_date", tentative_payment_dt);
                params.put("zero_flag", String.valueOf(zero_flag));
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Posts the same fields as call_volley_upload, but to the replace endpoint; upload_order's
     * confirmation dialog and the upload's "exist" dialog both lead here.
     */
    private void call_volley_replace(final String od, final String soc, final String dist_id, final String itm_list,
                                     final String qty_list, final String stock_list, final String remark,final String outstanding_amt,final String tentative_payment_dt,final int zero_flag) {
        RequestQueue queue = Volley.newRequestQueue(this);
        final String pass=databaseHelper.getPass();
        String user_type=databaseHelper.getUserType();
        final String ap_stat=user_type.equalsIgnoreCase("FM") ? "0" : "1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.distributor-portal.example/dist_order_and_stock/app_replace_distributor_order.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        return_val=response;
                        System.out.println(return_val);
                        if(return_val.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(DistOrderEditNotVisitActivity.this, "Some problem occurred !",Toast.LENGTH_LONG).show();
                            Button btn_save=findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                        else if(return_val.equalsIgnoreCase("closed"))
                        {
                            // Unlike the upload handler, this branch does not show the button
                            // itself; the step after the checks does it.
                            Toast.makeText(DistOrderEditNotVisitActivity.this, "Order Already processed !",Toast.LENGTH_LONG).show();

                        }
                        else if(return_val.equalsIgnoreCase("unauthorised"))
                        {
                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok"))
                        {
                            Toast.makeText(DistOrderEditNotVisitActivity.this, "Order Re-Uploaded Successfully",Toast.LENGTH_LONG).show();

                        }

                        // Runs after every reply, including "closed", "ok" and unknown words, so
                        // the button always comes back once the server answers.
                        Button btn_save=findViewById(R.id.button4);
                        btn_save.setVisibility(View.VISIBLE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(DistOrderEditNotVisitActivity.this, error.getMessage(),Toast.LENGTH_LONG).show();
                        return_val="prob";
                        Button btn_save=findViewById(R.id.button4);
                        btn_save.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            // Volley sends these as form fields of the POST body; pass is read from the local
            // database when the request is built.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id", dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", itm_list);
                params.put("qty_list", qty_list);
                params.put("remark", remark);
                params.put("visit_status", "1");
                params.put("save", "yes");
                params.put("pass", pass);
                params.put("ap_stat", ap_stat);
                params.put("out_amt", outstanding_amt);
                params.put("tp_date", tentative_payment_dt);
                params.put("zero_flag", String.valueOf(zero_flag));
                return params;
            }
        };
        queue.add(stringRequest);
    }

}
