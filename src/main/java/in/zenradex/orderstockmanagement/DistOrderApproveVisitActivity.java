/*
 * Shows one distributor's order for a given date so it can be approved. On creation it posts the
 * date, the stored user value and the distributor id to the server, and load_details turns the
 * '#'-separated reply into a table of item names with editable quantity and stock fields.
 * load_details records each field's view id in ids and ids2 and appends each item name to
 * item_list, and upload_order later reads all three in the same row order, so a load must finish
 * before an upload can be built. upload_order builds star-joined quantity and stock lists, shows a
 * preview dialog and, once it is confirmed, sends them with call_volley_replace, whose reply leads
 * to a message, a logout or PreviewFmDistOrderActivity. The button with id button4 is hidden while
 * offline or after a failed load, made invisible while a save is in flight, and shown again when
 * the save's reply or error arrives.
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistOrderApproveVisitActivity extends AppCompatActivity {

    /**
     * Local store that supplies the user value, the value sent as pass and the user type; logout
     * clears it.
     */
    DatabaseHelper databaseHelper;

    /**
     * View ids of the quantity fields, one per table row in item order; index i here matches index
     * i in ids2 and the i-th name in item_list.
     */
    List<Integer> ids = new ArrayList<>();
    /**
     * View ids of the stock fields, filled in step with ids so both lists always have the same
     * size.
     */
    List<Integer> ids2 = new ArrayList<>();

    String soc;
    String dist_id;
    String dist_name;
    String order_date;
    /**
     * Set to 'prob' on a transport error, otherwise to the raw reply of a save request; it starts
     * as 'nil'.
     */
    String return_val = "nil";
    String fmc;
    /**
     * Item names joined with '*', each followed by one, e.g. 'A*B*'; it is sent as itm_list and
     * split again in upload_order, where String.split drops the trailing empty piece.
     */
    String item_list = "";

    TextView dt_date;
    TextView dt_fm;
    TextView dt_party;

    Button btn_save;
    Button btn_upload;

    /**
     * Hold the quantity and stock fields of the last row built; earlier rows are reached again
     * through ids and ids2.
     */
    EditText val1;
    EditText val2;

    EditText val3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_approve_visit);
        // button4 is the button whose visibility all the network callbacks toggle; hiding it when
        // there is no connection means no upload can start offline.
        btn_upload = findViewById(R.id.button4);

        CheckConnection checkConnection = new CheckConnection();
        if(!checkConnection.isConnected(this)){
            btn_upload.setVisibility(View.GONE);
        }
        // The calling screen passes the distributor id, name, order date and FM code as string
        // extras.
        dist_id = getIntent().getStringExtra("dist_id");
        dist_name = getIntent().getStringExtra("dist_name");
        order_date = getIntent().getStringExtra("order_date");
        fmc = getIntent().getStringExtra("fmc");
        databaseHelper = new DatabaseHelper(DistOrderApproveVisitActivity.this);
        soc = databaseHelper.getUser();


        dt_date = findViewById(R.id.date_text);
        // order_date must have three '-'-separated parts in year, month, day order; they are shown
        // reversed as day/month/year, and fewer than three parts would throw here.
        String[] dates = order_date.split("-");
        String dateToDisplay = dates[2]+"/"+dates[1]+"/"+dates[0];
        dt_date.setText("Date : "+dateToDisplay);

        dt_fm = findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : "+fmc);

        dt_party = findViewById(R.id.party_text);
        dt_party.setText("Party Name : "+dist_name);
        // Starts the asynchronous load; the table is only built once the reply arrives.
        call_volley_dist_order_details(order_date, soc,dist_id);
    }


    /**
     * Posts the order date, user value, distributor id and load=yes, then hands the raw reply to
     * load_details on the main thread.
     */
    private void call_volley_dist_order_details(final String od, final String soc, final String dist_id) {
        // Each call makes its own queue and stops it inside whichever callback runs, so the queue
        // lives for this one request only.
        RequestQueue requestQueue = Volley.newRequestQueue(DistOrderApproveVisitActivity.this);
        String url ="https://www.distributor-orders.example/dist_order_and_stock/app_get_distributor_order_details.php";
        final String load = "yes";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println("Response is "+response);
                        System.out.println("order date -> "+od+" Dist id -> "+dist_id);
                        load_details(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(DistOrderApproveVisitActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        return_val = "prob";
                        // no order loaded: approving now would send empty lists over it
                        Button btn_save = findViewById(R.id.button4);
                        btn_save.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String ,String>  params = new HashMap<String, String>();
                params.put("od",od);
                params.put("soc",soc);
                params.put("dist_id",dist_id);
                params.put("load",load);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Expects at least four '#'-separated groups: item names, quantities and stocks (each
     * '*'-separated), then the remark; a shorter reply hides button4 and builds nothing. Example:
     * 'A*B#5*0#12*0#ok' gives row A with quantity 5 and stock 12, and row B with both fields blank
     * because '0' is shown as empty, and the remark field gets 'ok'. The quantity and stock lists
     * must have at least as many entries as the item list, or indexing them throws.
     */
    private void load_details(String response) {

        // -1 keeps an empty remark, outstanding amount or payment date at the end
        String[] groups = response.split("#", -1);
        if(groups.length < 4){
            Toast.makeText(DistOrderApproveVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();
            Button btn_save = findViewById(R.id.button4);
            btn_save.setVisibility(View.GONE);
            return;
        }
        String retItems = groups[0];
        String retItemVal = groups[1];
        String retStockVal = groups[2];
        String retRemark = groups[3];

        String[] items = retItems.split("\\*");
        int item_len = items.length;
        String[] qty_values = retItemVal.split("\\*");
        String[] stock_values = retStockVal.split("\\*");


        // Rows are appended to the table already in the layout: the header first, then one row per
        // item.
        TableLayout tl = findViewById(R.id.tableLayout);

        // Header row with three equally weighted bold columns, matching the three cells of every
        // item row below.
        TableRow tr_head = new TableRow(DistOrderApproveVisitActivity.this);


        TextView label_item = new TextView(DistOrderApproveVisitActivity.this);
        label_item.setText("Item");
        label_item.setGravity(Gravity.CENTER);
        label_item.setTextSize(19);
        label_item.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_item);// add the column to the table row here


        TextView label_qty = new TextView(DistOrderApproveVisitActivity.this);
        label_qty.setText("Quantity");
        label_qty.setGravity(Gravity.CENTER);
        label_qty.setTextSize(19);
        label_qty.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_qty.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_qty); // add the column to the table row here


        TextView label_stock = new TextView(DistOrderApproveVisitActivity.this);
        label_stock.setText("Stock");
        label_stock.setGravity(Gravity.CENTER);
        label_stock.setTextSize(19);
        label_stock.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_stock.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_stock); // add the column to the table row here


        tl.addView(tr_head);
        // Each row holds a plain item name and two numeric fields limited to 9 digits, so any
        // entered value fits in an int (at most 999,999,999).
        for(int i =0; i < item_len;i++){
            String item = items[i];

            TableRow tr = new TableRow(DistOrderApproveVisitActivity.this);

            TextView item_name = new TextView(DistOrderApproveVisitActivity.this);
            // Appended in the same loop that assigns the field ids, so the name order in item_list
            // matches the id order in ids and ids2.
            item_list =  item_list + item +"*";

            item_name.setGravity(Gravity.CENTER);
            item_name.setText(item);
            item_name.setTextSize(17);
            item_name.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f));
            tr.addView(item_name);// add the column to the table row here

            String txt_qty = qty_values[i];
            // A zero quantity is left blank so the user types into an empty field; upload_order
            // turns a blank back into 0.
            if(txt_qty.equalsIgnoreCase("0")){
                txt_qty = "";
            }
            val1 = new EditText(DistOrderApproveVisitActivity.this);
            val1.setText(txt_qty);
            // Quantity fields get ids counting up from 100 by row index, so the third row's field
            // is 102; upload_order finds them again through ids.
            val1.setId(100+i);
            ids.add(100+i);
            val1.setInputType(InputType.TYPE_CLASS_NUMBER);
            val1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            val1.setGravity(Gravity.CENTER);
            val1.setTextSize(17);
            val1.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f));
            tr.addView(val1);// add the column to the table row here


            String stock_value = stock_values[i];
            if(stock_value.equalsIgnoreCase("0")){
                stock_value = "";
            }
            val2 = new EditText(DistOrderApproveVisitActivity.this);
            val2.setText(stock_value);
            // Stock fields get ids counting up from 1000 by row index, found again through ids2.
            val2.setId(1000+i);
            ids2.add(1000+i);
            val2.setInputType(InputType.TYPE_CLASS_NUMBER);
            val2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            val2.setGravity(Gravity.CENTER);
            val2.setTextSize(17);
            val2.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f));
            tr.addView(val2);// add the column to the table row here

            tl.addView(tr);
        }
        // The fourth group is placed in the remark field as is, and upload_order reads it back
        // from the same field.
        EditText edt = findViewById(R.id.editText7);
        edt.setText(retRemark);
    }

    /**
     * Clears the local store and restarts at MainActivity; finishing first keeps this screen from
     * staying in the back stack.
     */
    public void logout(){
        databaseHelper.clearDB();
        Intent restart = new Intent(DistOrderApproveVisitActivity.this,MainActivity.class);
        finish();
        startActivity(restart);
    }

    /**
     * Called with a View, as a click handler, and reads the fields row by row through ids and
     * ids2, so it relies on load_details having run. Blank fields become '0', and quantities are
     * reparsed, so '007' is sent as '7'.
     */
    public void upload_order(View v){
        // The user value is read again from the local store rather than taken from the one loaded
        // in onCreate.
        soc = databaseHelper.getUser();
        String fqty_list = "";
        String fstock_list = "";
        String[] itm_split = item_list.split("\\*");
        for(int i=0; i < ids.size(); i++){
            EditText e1 = findViewById(ids.get(i));
            String txt_value = e1.getText().toString();
            if(txt_value.equalsIgnoreCase("")){
                txt_value = "0";
            }
            else{
                txt_value=String.valueOf(Integer.parseInt(txt_value));
            }
            fqty_list = fqty_list + txt_value+"*";

            EditText e2 = findViewById(ids2.get(i));
            String txt_value_stock = e2.getText().toString();

            if(txt_value_stock.equalsIgnoreCase("")){
                txt_value_stock = "0";
            }
            else{
                // validates the stock value; the entered text is sent as is
                Integer.parseInt(txt_value_stock);
            }

            // Each entry keeps its '*' terminator, giving the same shape as item_list, e.g.
            // '12*0*'.
            fstock_list = fstock_list + txt_value_stock+"*";

        }
        String show_alert = "";
        EditText editText = findViewById(R.id.editText7);
        // A space is always appended, so an empty remark is sent as a single space.
        final String remark = editText.getText().toString()+" ";
        // The preview loops over the item count; with items A and B, quantities '5*0*' and stocks
        // '12*0*', the lines are 'A -> 5 , 12' and 'B -> 0 , 0'.
        int len = itm_split.length;

        String[] itm_arr = item_list.split("\\*");
        String[] qty_arr = fqty_list.split("\\*");
        String[] stock_arr = fstock_list.split("\\*");

        for(int i =0; i < len; i++){
            show_alert = show_alert + itm_arr[i]+" -> "+qty_arr[i]+" , "+stock_arr[i]+"\n";
        }
        // Final copies so the dialog's click listener can capture the built lists.
        final String qty_list_final = fqty_list;
        final String stock_list_final = fstock_list;
        // Call Confirmation alert at first
        new AlertDialog.Builder(this)
                .setTitle("Order Preview & Confirmation")
                .setMessage(show_alert+" \nAre you sure to Approve & upload?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Button btn_save = findViewById(R.id.button4);
                        // INVISIBLE rather than GONE keeps the layout in place while the request
                        // runs; the replace callbacks make it visible again.
                        btn_save.setVisibility(View.INVISIBLE);
                        // Confirmation sends the order straight to the replace request, with the
                        // order date and distributor id taken from the intent.
                        call_volley_replace(order_date,soc,dist_id,item_list,qty_list_final,stock_list_final,remark);
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void call_volley_upload(final String od, final String soc, final String dist_id, final String itm_list, final String qty_list, final String stock_list, final String remark){

        RequestQueue requestQueue = Volley.newRequestQueue(DistOrderApproveVisitActivity.this);
        String url ="https://www.distributor-orders.example/dist_order_and_stock/app_new_distributor_order_upload.php";
        final String save = "yes";
        final String visit_status = "1";

        final String pass= databaseHelper.getPass();
        final String position = databaseHelper.getUserType();
        String approval_status = "1";
        if(position.equalsIgnoreCase("FM")){
            approval_status = "0";
        }
        final String ap_stat = approval_status;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        return_val = response;
                        System.out.println(return_val);
                        if(return_val.equalsIgnoreCase("prob")){
                            Toast.makeText(DistOrderApproveVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();
                            Button btn_save = findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                        else if(return_val.equalsIgnoreCase("exist")){

                            // Replace called

                            new AlertDialog.Builder(DistOrderApproveVisitActivity.this)
                                    .setTitle("Warning")
                                    .setMessage("Order Already Uploaded. Do you want to replace it?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            System.out.println("ORDER REPLACE CALLED");
                                            call_volley_replace(od,soc,dist_id,itm_list,qty_list,stock_list,remark);
                                        }})
                                    .setNegativeButton(android.R.string.no, null).show();
                        }

                        else if(return_val.equalsIgnoreCase("closed")){
                            Toast.makeText(DistOrderApproveVisitActivity.this,"Order Already processed !",Toast.LENGTH_LONG).show();
                            Button btn_save = findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                        else if(return_val.equalsIgnoreCase("unauthorised")){
                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok")){

                            Toast.makeText(DistOrderApproveVisitActivity.this,"Order Uploaded Successfully",Toast.LENGTH_LONG).show();
                            Button btn_save = findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                            Intent intent = new Intent(DistOrderApproveVisitActivity.this,HomeActivity.class);
                            startActivity(intent);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(DistOrderApproveVisitActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        return_val = "prob";
                        Button btn_save = findViewById(R.id.button4);
                        btn_save.setVisibility(View.VISIBLE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String ,String>  params = new HashMap<String, String>();
                params.put("od",od);
                params.put("id",soc);
                params.put("dist_id",dist_id);
                params.put("stock_list",stock_list);
                params.put("itm_list",itm_list);
                params.put("qty_list",qty_list);
                params.put("remark",remark);
                params.put("visit_status",visit_status);
                params.put("save",save);
                params.put("pass",pass);
                params.put("ap_stat",ap_stat);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Posts the full order with visit_status 1 and save yes, plus the stored pass value and an
     * approval flag; the reply is a single word that picks the outcome.
     */
    private void call_volley_replace(final String od,final String soc,final String dist_id,final String itm_list,final  String qty_list, final String stock_list, final String remark){

        RequestQueue requestQueue = Volley.newRequestQueue(DistOrderApproveVisitActivity.this);
        String url ="https://www.distributor-orders.example/dist_order_and_stock/app_replace_distributor_order.php";
        final String save = "yes";
        final String visit_status = "1";

        final String pass= databaseHelper.getPass();
        final String position = databaseHelper.getUserType();
        String approval_status = "1";
        // ap_stat is '0' when the stored user type is FM in any letter case, and '1' for every
        // other type.
        if(position.equalsIgnoreCase("FM")){
            approval_status = "0";
        }
        final String ap_stat = approval_status;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        return_val = response;
                        System.out.println(response);
                        // 'prob' and 'closed' only show a message, 'unauthorised' logs out, 'ok'
                        // moves on to PreviewFmDistOrderActivity, and any other reply shows
                        // nothing.
                        if(return_val.equalsIgnoreCase("prob")){
                            Toast.makeText(DistOrderApproveVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();
                            Button btn_save = findViewById(R.id.button4);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                        else if(return_val.equalsIgnoreCase("closed")) {
                            Toast.makeText(DistOrderApproveVisitActivity.this,"Order Already processed !",Toast.LENGTH_LONG).show();

                        }
                        else if(return_val.equalsIgnoreCase("unauthorised")){
                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok")){

                             Toast.makeText(DistOrderApproveVisitActivity.this,"Order Approved Successfully",Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(DistOrderApproveVisitActivity.this,PreviewFmDistOrderActivity.class);
                            // Finishing before starting the next screen keeps this approved order
                            // from staying in the back stack.
                            finish();
                            startActivity(intent);
                            System.out.println("View Approval List");

                        }
                        // Runs after every reply, 'ok' included, so the button comes back whatever
                        // the outcome.
                        Button btn_save = findViewById(R.id.button4);
                        btn_save.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error records 'prob' and restores the button so the user can
                        // try again.
                        requestQueue.stop();
                        Toast.makeText(DistOrderApproveVisitActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        return_val = "prob";
                        Button btn_save = findViewById(R.id.button4);
                        btn_save.setVisibility(View.VISIBLE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The user value goes under 'id' here, while the load request sends it as 'soc'.
                Map<String ,String>  params = new HashMap<String, String>();
                params.put("od",od);
                params.put("id",soc);
                params.put("dist_id",dist_id);
                params.put("stock_list",stock_list);
                params.put("itm_list",itm_list);
                params.put("qty_list",qty_list);
                params.put("remark",remark);
                params.put("visit_status",visit_status);
                params.put("save",save);
                params.put("pass",pass);
                params.put("ap_stat",ap_stat);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
