/*
 * Shows one distributor's saved order for a given date as an editable table of items and
 * quantities, then sends the edited quantities and remark back to the server. onCreate reads the
 * order keys from the launching Intent and posts them to the details endpoint. The reply is parsed
 * by load_details, which builds one row per item and records each quantity field's view id in ids
 * and each item name in item_list. upload_order later reads those fields back in the same order,
 * shows a preview, and on confirmation posts the lists through call_volley_replace. The upload
 * button is hidden while a request is pending and shown again by its callbacks.
 */
package in.zenradex.orderstockmanagement;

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
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistOrderApproveNotVisitActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    TextView dt_date, dt_fm, dt_party;
    /**
     * soc is the logged-in user from DatabaseHelper; it is sent as "soc" when loading and as "id"
     * when uploading.
     */
    String order_date, dist_id, dist_name, soc, fmc;
    /**
     * View ids of the quantity fields, 100 + row index, in row order; position i always matches
     * item i of item_list.
     */
    List<Integer> ids=new ArrayList<>();
    List<Integer> ids2=new ArrayList<>();
    /**
     * Item names, each followed by "*", appended by load_details, for example "A*B*"; it is posted
     * unchanged as itm_list.
     */
    String item_list="";
    Button btn_save;
    EditText val1,val2,val3;
    Button btn_upload;
    /**
     * Holds the last reply word or "prob" after a network error; it is only compared inside the
     * callbacks that set it.
     */
    String return_val="nil";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_approve_not_visit);
        btn_upload=findViewById(R.id.button4);
        CheckConnection cc=new CheckConnection();
        // Without a connection the upload button is hidden. A failed detail request hides it too,
        // so that no empty lists are sent over the saved order.
        if(!cc.isConnected(DistOrderApproveNotVisitActivity.this)){
            btn_upload.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        dist_id = intent.getStringExtra("dist_id");
        dist_name = intent.getStringExtra("dist_name");
        order_date = intent.getStringExtra("order_date");
        fmc=intent.getStringExtra("fmc");

        databaseHelper = new DatabaseHelper(DistOrderApproveNotVisitActivity.this);
        soc=databaseHelper.getUser();


        dt_date = findViewById(R.id.date_text);
        // The date string must have at least three "-" parts or indexing throws; the parts are
        // shown in reverse order, so "a-b-c" is displayed as "c/b/a".
        String date_parts[] = order_date.split("-");
        String new_date = date_parts[2] + "/" + date_parts[1] + "/" + date_parts[0];
        dt_date.setText("Date : " + new_date);

        dt_fm = findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : " + fmc);


        dt_party = findViewById(R.id.party_text);
        dt_party.setText("Party Name : " + dist_name);

        // The order is fetched once per creation, and its reply builds the table asynchronously.
        call_volley_dist_order_details(order_date,soc,dist_id);


    }


    private void call_volley_dist_order_details(final String od, final String soc, final String dist_id) {

        // A fresh queue is made for each call and stopped in both callbacks, so its worker threads
        // end after the single reply.
        RequestQueue requestQueue = Volley.newRequestQueue(DistOrderApproveNotVisitActivity.this);
        String url = "https://www.orders.example/dist_order_and_stock/app_get_distributor_order_details.php";


        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        System.out.println("Response is " + response);
                        System.out.println("order date -> " + od + " Dist id -> " + dist_id);
                        load_details(response);



                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();

                        Toast.makeText(DistOrderApproveNotVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        return_val = "prob";

                        Button btn=findViewById(R.id.button4);
                        btn.setVisibility(View.GONE);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("od", od);
                params.put("soc", soc);
                params.put("dist_id", dist_id);
                // Asks the details endpoint to return the saved order lists rather than perform
                // another action.
                params.put("load", "yes");

                return params;
            }
        };
        requestQueue.add(sr);


    }

    /**
     * The reply has the form "items#quantities#stock#remark", and the first three parts are
     * "*"-separated lists. A reply of fewer than four "#" parts, such as an error word, loads
     * nothing and hides the upload button. There must be at least as many quantities as items,
     * otherwise indexing throws.
     */
    private void load_details(String response) {
        // The limit of -1 keeps trailing empty parts, so "A*B#5*0#0*0#" still gives four parts
        // with an empty remark instead of three.
        String[] parts=response.split("#", -1);
        if(parts.length < 4){
            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();
            Button btn=findViewById(R.id.button4);
            btn.setVisibility(View.GONE);
            return;
        }

        String items=parts[0];
        // "*" is a regex metacharacter and must be escaped; trailing empty entries are dropped, so
        // "A*B*" gives two items, while an empty items part gives one row with a blank name.
        String item_arr[]=items.split("\\*");
        int itm_len=item_arr.length;

        String qty_ordered=parts[1];
        String qty_qsl[]=qty_ordered.split("\\*");
        String stock_str=parts[2];
        String[] stock_qsl=stock_str.split("\\*");
        String remark=parts[3];

        TableLayout table = findViewById(R.id.tableLayout);
        // Header row with two weighted columns; every item row uses the same weight of 1 so the
        // columns line up.
        TableRow tr_head=new TableRow(DistOrderApproveNotVisitActivity.this);


        TextView hd1 = new TextView(DistOrderApproveNotVisitActivity.this);
        hd1.setText("Item");
        hd1.setGravity(Gravity.CENTER);
        hd1.setTextSize(19);
        hd1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f));
        hd1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(hd1);



        TextView hd2 = new TextView(DistOrderApproveNotVisitActivity.this);
        hd2.setText("Quantity");
        hd2.setGravity(Gravity.CENTER);
        hd2.setTextSize(19);
        hd2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f));
        hd2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(hd2);



        table.addView(tr_head);


        // Generating Items & Item layout dynamically ...
        for (int i = 0; i < itm_len; i++) {

            // Row -----------------------------------------------------------------------------
            final TableRow tr = new TableRow(DistOrderApproveNotVisitActivity.this);

            // item tag -------------------------------------------------------------------------
            TextView prod_tv = new TextView(DistOrderApproveNotVisitActivity.this);

            // item_list is built in step with the rows, so its i-th entry is the name beside field
            // 100+i.
            item_list=item_list+item_arr[i]+"*";

            prod_tv.setGravity(Gravity.CENTER);
            prod_tv.setText(item_arr[i]);
            prod_tv.setTextSize(17);
            prod_tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f));


            // Quantities are matched to items by position; with items "A*B" and quantities "5*0",
            // A gets 5 and B gets "0".
            String current_item_qty= qty_qsl[i];

            // A zero quantity is shown as an empty field; upload_order turns an empty field back
            // into "0", so the value round-trips.
            if(current_item_qty.equalsIgnoreCase("0"))current_item_qty="";
            // Quantity Tag ----------------------------------------------------------------------

            EditText qty = new EditText(DistOrderApproveNotVisitActivity.this);
            qty.setText(current_item_qty);
            // The id lets upload_order find this field again with findViewById, since no other
            // reference to it is kept.
            qty.setId(100+i);
            ids.add(100+i);
            qty.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Nine digits is the most that always fits an int, which keeps the later parseInt from
            // overflowing.
            qty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            qty.setGravity(Gravity.CENTER);
            qty.setTextSize(17);
            qty.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f));


            tr.addView(prod_tv);
            tr.addView(qty);
            table.addView(tr);


        }


        EditText edt=findViewById(R.id.editText7);
        // The remark part is shown in the layout's remark box, where it can be edited before
        // upload.
        edt.setText(remark);

    }

    /**
     * Clears the locally stored login and returns to MainActivity, finishing this screen so Back
     * does not return to it.
     */
    public void logout(){
        databaseHelper.clearDB();
        Intent intent=new Intent(DistOrderApproveNotVisitActivity.this,MainActivity.class);
        finish();
        startActivity(intent);
    }


    /**
     * Builds the quantity and stock lists from the table fields, shows them in a confirmation
     * dialog, and posts them only if the user agrees.
     */
    public void upload_order(View view) {


        soc = databaseHelper.getUser();
        String itm_arr[]=item_list.split("\\*");

        String qty_list="";
        String stock_list = "";

        String preview = "";

        // Fields are read in the order of ids, which is row order, so qty_list lines up with
        // item_list.
        for (int i = 0; i < ids.size(); i++) {

            EditText qty = findViewById(ids.get(i));
            String qty_str=qty.getText().toString();


            // An empty field is sent as "0". parseInt drops leading zeros, so "007" is sent as
            // "7". The field takes nine digits at most, so the number stays in int range.
            if(qty_str.equalsIgnoreCase(""))qty_list = qty_list + "0" + "*";
            else qty_list = qty_list + Integer.parseInt(qty_str) + "*";

            // Stock is not entered on this screen, so one "0" is sent per item to keep the three
            // lists the same length.
            stock_list = stock_list + "0" + "*";




        }

        EditText rmrkeet=findViewById(R.id.editText7);
        // The trailing space means a blank remark is sent as one space rather than an empty value.
        String remark=rmrkeet.getText().toString()+" ";


        int items = item_list.split("\\*").length;
        String item_arr2[] =item_list.split("\\*");
        String qty_arr[] = qty_list.split("\\*");
        String stock_arr[] = stock_list.split("\\*");

        // With item_list "A*B*" and fields "5" and empty, this gives the lines "A -> 5 , 0" and "B
        // -> 0 , 0".
        for(int k=0;k<items;k++){
            preview=preview+item_arr2[k]+" -> "+qty_arr[k]+" , "+stock_arr[k]+"\n";
        }

        // Final copies so the dialog's anonymous listener can capture them.
        final String finalQty_list = qty_list;
        final String finalStock_list = stock_list;
        final String finalDistributor_remark = remark;
        new AlertDialog.Builder(DistOrderApproveNotVisitActivity.this)
                .setTitle("Order Preview & Confirmation")
                .setMessage(preview + " \nAre you sure to Approve & upload?")


                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Button btn=findViewById(R.id.button4);
                        // INVISIBLE keeps the button's layout space while it blocks a second tap;
                        // the replace callbacks make it visible again.
                        btn.setVisibility(View.INVISIBLE);
                        // The confirmed order goes to the replace endpoint with the item names
                        // loaded earlier and the lists just built.
                        call_volley_replace(order_date,soc,dist_id,item_list,finalQty_list,finalStock_list,finalDistributor_remark);

                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Posts a new order and acts on the server's reply word: "prob" and "closed" show a message,
     * "exist" offers a replace, "unauthorised" logs out, and "ok" opens the approval list.
     */
    private void call_volley_upload(final String od, final String soc, final String dist_id, final String itm_list, final String qty_list, final String stock_list, final String remark) {

        RequestQueue requestQueue = Volley.newRequestQueue(DistOrderApproveNotVisitActivity.this);
        String url = "https://www.orders.example/dist_order_and_stock/app_new_distributor_order_upload.php";
        final String visit_status="1";
        final String save="yes";

        // The stored password is sent with every upload alongside the user id.
        String pass=databaseHelper.getPass();
        String user_type=databaseHelper.getUserType();
        String ap_stat="1";
        // An "FM" user type, in any letter case, sends approval status "0"; every other type sends
        // "1".
        if(user_type.equalsIgnoreCase("FM")){
            ap_stat="0";
        }
        final String ap_stat_final=ap_stat;


        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        return_val=response;
                        System.out.println(return_val);
                        // Replies are compared without regard to case; a reply matching none of
                        // the five words changes nothing and leaves the button as it was.
                        if(return_val.equalsIgnoreCase("prob")){
                            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();

                            Button btn=findViewById(R.id.button4);
                            btn.setVisibility(View.VISIBLE);

                        }
                        else if(return_val.equalsIgnoreCase("exist")){

                            new AlertDialog.Builder(DistOrderApproveNotVisitActivity.this)
                                    .setTitle("Warning")
                                    .setMessage("Order Already Uploaded. Do you want to replace it?")


                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {


                                            // Choosing yes resends the same arguments to the
                                            // replace endpoint, which overwrites the stored order.
                                            System.out.println("ORDER REPLACE CALLED");
                                            //new call for overwrite
                                            call_volley_replace(od,soc,dist_id,itm_list,qty_list,stock_list,remark);


                                        }})
                                    .setNegativeButton(android.R.string.no, null).show();
                        }
                        else if(return_val.equalsIgnoreCase("closed")){
                            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Order Already processed !",Toast.LENGTH_LONG).show();
                            Button btn=findViewById(R.id.button4);
                            btn.setVisibility(View.VISIBLE);
                        }
                        else if(return_val.equalsIgnoreCase("unauthorised")){

                            // The server rejected the credentials, so the local login is cleared
                            // and the user is sent back to the start screen.
                            logout();
                        }

                        else if(return_val.equalsIgnoreCase("ok")){
                            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Order Approved Successfully",Toast.LENGTH_LONG).show();

                            Button btn=findViewById(R.id.button4);
                            btn.setVisibility(View.VISIBLE);


                            // On success this screen is finished and replaced by the approval
                            // list, so Back does not reopen the uploaded order.
                            Intent i = new Intent(DistOrderApproveNotVisitActivity.this, PreviewFmDistOrderActivity.class);

                            finish();
                            startActivity(i);

                            System.out.println("View Approval List");
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();

                        Toast.makeText(DistOrderApproveNotVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        return_val = "prob";

                        // After a network error the button is shown again so the user can retry.
                        Button btn=findViewById(R.id.button4);
                        btn.setVisibility(View.VISIBLE);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id",dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", itm_list);
                params.put("qty_list", qty_list);
                params.put("remark", remark);
                params.put("visit_status", visit_status);
                params.put("save", save);
                params.put("pass", pass);

                params.put("ap_stat", ap_stat_final);

                return params;
            }
        };
        requestQueue.add(sr);

    }

    /**
     * Posts the same fields as call_volley_upload to the replace endpoint, overwriting any order
     * already stored for that date and distributor.
     */
    private void call_volley_replace(final String od, final String soc, final String dist_id, final String itm_list, final String qty_list, final String stock_list, final String remark) {

        RequestQueue requestQueue = Volley.newRequestQueue(DistOrderApproveNotVisitActivity.this);
        String url = "https://www.orders.example/dist_order_and_stock/app_replace_distributor_order.php";
        final String visit_status="1";
        final String save="yes";
        String pass=databaseHelper.getPass();
        String user_type=databaseHelper.getUserType();
        String ap_stat="1";
        // Same approval rule as the upload: "0" for an "FM" user type, "1" for any other.
        if(user_type.equalsIgnoreCase("FM")){
            ap_stat="0";
        }
        final String ap_stat_final=ap_stat;
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        return_val=response;
                        System.out.println(return_val);
                        // Each known reply only shows a message, except "unauthorised", which logs
                        // out; this screen stays open after "ok".
                        if(return_val.equalsIgnoreCase("prob")){
                            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();

                            Button btn=findViewById(R.id.button4);
                            btn.setVisibility(View.VISIBLE);

                        }

                        else if(return_val.equalsIgnoreCase("closed")){
                            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Order Already processed !",Toast.LENGTH_LONG).show();

                        }
                        else if(return_val.equalsIgnoreCase("unauthorised")){

                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok")){
                            Toast.makeText(DistOrderApproveNotVisitActivity.this,"Order Re-Uploaded Successfully",Toast.LENGTH_LONG).show();

                        }

                        // This runs for every reply, including unknown ones, so the button hidden
                        // in upload_order always comes back once a reply arrives.
                        Button btn=findViewById(R.id.button4);
                        btn.setVisibility(View.VISIBLE);


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();

                        Toast.makeText(DistOrderApproveNotVisitActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        return_val = "prob";

                        Button btn=findViewById(R.id.button4);
                        btn.setVisibility(View.VISIBLE);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The keys match those of call_volley_upload, so either endpoint receives the
                // lists in the same "*"-separated form.
                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id",dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", itm_list);
                params.put("qty_list", qty_list);
                params.put("remark", remark);
                params.put("visit_status", visit_status);
                params.put("save", save);
                params.put("pass", pass);
                params.put("ap_stat", ap_stat_final);

                return params;
            }
        };
        requestQueue.add(sr);

    }


}
