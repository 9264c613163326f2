/*
 * Shows one distributor's order for a date as a table of item, order quantity and editable
 * delivery quantity, and sends the edited delivery quantities back to a server. onCreate reads the
 * distributor, date and FM code from the launching Intent and fetches the order with a POST.
 * load_details parses the reply into rows whose EditText ids it stores in ids and ids2.
 * upload_order reads those ids back in row order, builds '*'-joined lists to match item_list,
 * shows a preview dialog, and on confirmation call_volley_replace_delivery posts them. The upload
 * button (button4) is hidden while no order is loaded or a save is pending.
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

public class DistOrderDeliveryDraftActivity extends AppCompatActivity {
    String dist_id, dist_name, order_date, fmc, soc;
    TextView dt_party, dt_date, dt_fm;
    EditText val1, val2, val3;
    Button btn_save, btn_upload;
    /**
     * ids holds 100+i for each row's order-quantity field and ids2 holds 1000+i for its delivery
     * field; upload_order pairs ids.get(i) with ids2.get(i), so both lists must have the same
     * length and row order.
     */
    List<Integer> ids=new ArrayList<Integer>();
    List<Integer> ids2=new ArrayList<Integer>();
    /**
     * Every item name followed by '*', appended row by row in load_details; sent as itm_list and
     * split again for the preview.
     */
    String item_list = "";
    /**
     * Last outcome: "nil" at start, "prob" after a network error, otherwise the raw reply to the
     * save.
     */
    String return_val = "nil";
    private DatePicker datePicker;
    private Calendar myCalendar;
    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_delivery_draft);
        btn_upload = findViewById(R.id.button4);
        CheckConnection checkInternetConnection = new CheckConnection();
        // With no connection at start the upload button is removed, but the order fetch below is
        // still sent.
        if (!(checkInternetConnection.isConnected(DistOrderDeliveryDraftActivity.this))) {
            btn_upload.setVisibility(View.GONE);
        }
        this.dist_id = getIntent().getStringExtra("dist_id");
        this.dist_name = getIntent().getStringExtra("dist_name");
        this.order_date = getIntent().getStringExtra("order_date");
        this.fmc = getIntent().getStringExtra("fmc");
        this.databaseHelper = new DatabaseHelper(this);
        // The stored user is sent as "soc" when fetching and as "id" when saving.
        this.soc = this.databaseHelper.getUser();
        this.dt_date = findViewById(R.id.date_text);
        // order_date must have three '-' parts in year, month, day order; it is shown reversed as
        // day/month/year, and fewer parts would throw here.
        String[] dt_var = this.order_date.split("-");
        this.dt_date.setText("Date : " + (dt_var[2] + "/" + dt_var[1] + "/" + dt_var[0]));
        this.dt_fm = findViewById(R.id.fm_text);
        this.dt_fm.setText("FM CODE : " + this.fmc);
        this.dt_party = findViewById(R.id.party_text);
        this.dt_party.setText("Party Name : " + this.dist_name);
        call_volley_dist_order_details(this.order_date, this.soc, this.dist_id);
    }

    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        ((EditText) findViewById(R.id.editText)).setText(sdf.format(this.myCalendar.getTime()));
    }

    private void call_volley_dist_order_details(final String od, final String soc, final String dist_id) {
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(new StringRequest(Request.Method.POST, "https://www.distributor-portal.example/dist_order_and_stock/app_get_distributor_order_delivery_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each call builds its own queue for a single request, so both listeners stop it
                // once that request ends.
                queue.stop();
                System.out.println("Response is " + response);
                System.out.println("order date -> " + od+" Dist id -> "+dist_id);
                load_details(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(DistOrderDeliveryDraftActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                DistOrderDeliveryDraftActivity.this.return_val = "prob";
                // no order loaded: uploading now would record an empty delivery
                DistOrderDeliveryDraftActivity.this.findViewById(R.id.button4).setVisibility(View.GONE);
            }
        }) {
            // Form fields of the POST; "load"="yes" marks this as a read of the order.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                params.put("od", od);
                params.put("soc", soc);
                params.put("dist_id", dist_id);
                params.put("load","yes");
                return params;
            }
        });
    }
    // Response format: items#order quantities#delivery quantities (each '*'-separated, deliveries may be "null")
    private void load_details(String resp) {
        System.out.println("Response is " + resp);
        // For example "Rice*Oil#5*0#3*0" gives items [Rice, Oil], order quantities [5, 0] and
        // deliveries [3, 0]; a reply with fewer than three '#' parts is treated as a failure and
        // hides the upload button.
        String[] vals = resp.split("#");
        if (vals.length < 3) {
            Toast.makeText(this, "Some problem occurred !", Toast.LENGTH_LONG).show();
            findViewById(R.id.button4).setVisibility(View.GONE);
            return;
        }
        String[] items = vals[0].split("\\*");
        int len_items = items.length;
        String[] order_qty = vals[1].split("\\*");

        // Left empty when no deliveries were recorded; the row loop checks vals[2] again instead
        // of this array, so it never indexes it in that case.
        String[] deliver_qty = new String[0];
        if(!vals[2].equalsIgnoreCase("null"))
            deliver_qty = vals[2].split("\\*");

        TableLayout tlayout = findViewById(R.id.tableLayout);
        TableRow tr_head = new TableRow(this);
        TextView label_item = new TextView(this);
        label_item.setText("Item");
        label_item.setGravity(Gravity.CENTER);
        label_item.setTextSize(19.0f);
        label_item.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_item);
        TextView label_order = new TextView(this);
        label_order.setText("Order Qty");
        label_order.setGravity(Gravity.CENTER);
        label_order.setTextSize(19.0f);
        label_order.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_order.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_order);
        TextView label_deliver = new TextView(this);
        label_deliver.setText("Delivery Qty");
        label_deliver.setGravity(Gravity.CENTER);
        label_deliver.setTextSize(19.0f);
        label_deliver.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));
        label_deliver.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tr_head.addView(label_deliver);
        tlayout.addView(tr_head);
        // One row per item; order_qty[i] and deliver_qty[i] are read by the item's position, so
        // the reply's three lists must line up item for item.
        for (int i = 0; i < len_items; i++) {
            TextView tc;
            EditText edt;
            String item = items[i];
            TableRow tr = new TableRow(this);
            tc = new TextView(this);

            item_list+=(item+"*");

            tc.setGravity(Gravity.CENTER);
            tc.setText(item);
            tc.setTextSize(17.0f);
            tc.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));

            tr.addView(tc);

            String o_qty=order_qty[i];
            // A zero is shown as a blank field, so Oil in the example shows an empty order cell;
            // upload_order turns blanks back into "0".
            if(o_qty.equalsIgnoreCase("0"))
                o_qty="";
            edt = new EditText(this);
            edt.setText(o_qty);
            // Fixed ids let upload_order find each field again with findViewById after the table
            // is built.
            edt.setId(100+ i);
            this.ids.add(100+ i);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt.setGravity(Gravity.CENTER);
            edt.setTextSize(17.0f);
            // Order quantities are display-only but are still read back and sent on upload.
            edt.setEnabled(false);
            edt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));

            tr.addView(edt);

            String qty = "";

            if(vals[2].equalsIgnoreCase("null"))
            {
                qty = "";
            }
            else
            {
                qty = deliver_qty[i];
                if(qty.equalsIgnoreCase("0"))
                    qty="";
            }

            edt = new EditText(this);
            edt.setText(qty);
            edt.setId(1000+ i);
            this.ids2.add(1000+ i);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            // At most 9 digits, so any entry stays below 1,000,000,000 and fits the int that
            // upload_order parses.
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            edt.setGravity(Gravity.CENTER);
            edt.setTextSize(17.0f);
            edt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f));

            tr.addView(edt);

            tlayout.addView(tr);
        }
    }

    /**
     * Clears the local database and returns to MainActivity, closing this screen.
     */
    public void logout() {
        this.databaseHelper.clearDB();
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    public void upload_order(View v) {
        // The user is read again here because the save sends it as "id".
        this.soc = this.databaseHelper.getUser();
        String qty_list = "";
        String delivery_list = "";
        for (int i = 0; i < this.ids.size(); i++) {
            int id = this.ids.get(i);
            EditText t = findViewById(id);
            String qty = t.getText().toString();
            // A blank field becomes "0"; otherwise the value is parsed and reprinted, so "007" is
            // sent as "7".
            if (qty.equalsIgnoreCase(""))
                qty_list += "0*";
            else
                qty_list += ((Integer.parseInt(qty))+"") + "*";


            int id2 = this.ids2.get(i);
            EditText t2 = findViewById(id2);

            String del_qty = t2.getText().toString();
            if (del_qty.equalsIgnoreCase(""))
                delivery_list += "0*";
            else {
                // checks that the entry is a number; the text itself is sent
                Integer.parseInt(del_qty);
                delivery_list += del_qty + "*";
            }

        }
        String item_string = "";

        // Every row adds exactly one entry to qty_list and delivery_list, blank or not, so all
        // three splits have the same length. With the example and both Oil fields blank, the
        // preview reads "Rice -> 5 , 3" then "Oil -> 0 , 0".
        int len=item_list.split("\\*").length;

        String[] itm_list = item_list.split("\\*");
        String[] qtyList = qty_list.split("\\*");
        String[] delivery_qtyList = delivery_list.split("\\*");

        for(int w=0;w<len;w++)
        {
            item_string+=itm_list[w]+" -> "+qtyList[w]+" , "+delivery_qtyList[w]+"\n";
        }

        // Final copies so the dialog's listener can use the lists built above.
        final String fqty_list=qty_list;
        final String fdelivery_list=delivery_list;

        new AlertDialog.Builder(this).setTitle("Delivery Preview & Confirmation").setMessage(item_string+" \nAre you sure to upload?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                System.out.println("items "+item_list);
                System.out.println("del qy "+fdelivery_list);


                // The button is hidden once the user confirms and only reappears when the server
                // answers, so a second upload cannot start meanwhile; choosing no sends nothing.
                DistOrderDeliveryDraftActivity.this.findViewById(R.id.button4).setVisibility(View.INVISIBLE);
                call_volley_replace_delivery(order_date,soc,dist_id,item_list,fqty_list,fdelivery_list);
            }
        }).setNegativeButton(android.R.string.no,null).show();

    }

    private void call_volley_replace_delivery(final String od, final String soc, final String dist_id, final String itm_list, final String qty_list, final String delivery_list) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The stored password goes with the save as "pass", and the server may reply
        // "unauthorised".
        final String pass = this.databaseHelper.getPass();
        queue.add(new StringRequest(Request.Method.POST, "https://www.distributor-portal.example/dist_order_and_stock/app_replace_distributor_order_delivery.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                DistOrderDeliveryDraftActivity.this.return_val = response;
                System.out.println(DistOrderDeliveryDraftActivity.this.return_val);
                // "prob" shows an error, "unauthorised" logs the user out, and "ok" confirms the
                // save; any other reply just restores the button below.
                if (DistOrderDeliveryDraftActivity.this.return_val.equalsIgnoreCase("prob")) {
                    Toast.makeText(DistOrderDeliveryDraftActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    DistOrderDeliveryDraftActivity.this.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                } else if (DistOrderDeliveryDraftActivity.this.return_val.equalsIgnoreCase("unauthorised")) {
                    DistOrderDeliveryDraftActivity.this.logout();
                } else if (DistOrderDeliveryDraftActivity.this.return_val.equalsIgnoreCase("ok")) {
                    Toast.makeText(DistOrderDeliveryDraftActivity.this, "Delivery Updated Successfully", Toast.LENGTH_LONG).show();
                }
                // The button is restored for every reply so the user can upload again.
                DistOrderDeliveryDraftActivity.this.findViewById(R.id.button4).setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(DistOrderDeliveryDraftActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                // On a network error the button comes back so the upload can be retried.
                DistOrderDeliveryDraftActivity.this.return_val = "prob";
                DistOrderDeliveryDraftActivity.this.findViewById(R.id.button4).setVisibility(View.VISIBLE);
            }
        }) {
            // "save"="yes" marks this as a write; the item, order and delivery lists are each
            // '*'-terminated and in the same row order.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id", dist_id);
                params.put("delivery_list", delivery_list);
                params.put("itm_list", itm_list);
                params.put("qty_list", qty_list);
                params.put("save", "yes");
                params.put("pass", pass);
                return params;
            }
        });
    }
}
