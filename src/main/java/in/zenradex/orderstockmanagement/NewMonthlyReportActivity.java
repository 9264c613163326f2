/*
 * Builds a monthly stock report form for one distributor and month, loads last month's closing
 * stock into it and uploads the finished report. onCreate reads the distributor, month, year and
 * FM code from the launching Intent and draws one table row per product from
 * DatabaseHelper.getAllItems. Each row has four numeric EditTexts, whose view ids are kept in ids,
 * ids2, ids3 and ids4. It then asks the server for the previous month's closing stock, which
 * load_details copies into the opening-stock column. upload_order calls calculate_secondary_sales
 * to fill the disabled third column, joins each column into a '*'-separated string in row order,
 * and shows a preview; once confirmed, call_volley_upload sends it and the reply decides between a
 * toast, logout or going home.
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

/**
 * Row index i means the same product in item_list and in all four id lists, so methods that read
 * or fill the table walk those lists in step by index.
 */
public class NewMonthlyReportActivity extends AppCompatActivity {

    /**
     * dist_id, dist_name, month_val, year_val and fmc come from Intent extras in onCreate; soc is
     * the logged-in user from DatabaseHelper.getUser and is read again before each upload.
     */
    String dist_id,dist_name,month_val,year_val,soc,fmc;

    TextView dt_date,dt_fm,dt_party;
    EditText val1,val2,val3;
    Button btn_save,btn_upload;
    DatabaseHelper databaseHelper;
    /**
     * Row i's opening-stock cell gets id 100+i, order-received 1000+i, secondary-sales 2000+i and
     * closing-stock 3000+i; for example the third product (i = 2) uses 102, 1002, 2002 and 3002.
     * findViewById on these stored ids is the only way other methods reach the cells.
     */
    List<Integer> ids = new ArrayList<>();
    List<Integer> ids2 = new ArrayList<>();
    List<Integer> ids3 = new ArrayList<>();
    List<Integer> ids4 = new ArrayList<>();
    /**
     * Product names, each followed by '*', in table order; for products A and B it becomes 'A*B*'.
     * upload_order splits it for the preview, and it is sent as itm_list.
     */
    String item_list = "";
    /**
     * Set to the upload reply text, or to 'prob' after a network error in either request.
     */
    String return_val = "nil";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_monthly_report);

        // The upload button is hidden when there is no connection at creation; the error handlers
        // of both requests make it visible again.
        btn_upload = findViewById(R.id.button4);
        CheckConnection check = new CheckConnection();
        if (!check.isConnected(NewMonthlyReportActivity.this)) {
            btn_upload.setVisibility(View.GONE);
        }


        dist_id = getIntent().getStringExtra("dist_id");
        dist_name = getIntent().getStringExtra("dist_name");
        month_val = getIntent().getStringExtra("month_val");
        year_val = getIntent().getStringExtra("year_val");
        fmc = getIntent().getStringExtra("fmc");

        databaseHelper = new DatabaseHelper(this);
        // Read here for the upload's id parameter; upload_order reads it again before sending.
        soc = databaseHelper.getUser();

        dt_date = NewMonthlyReportActivity.this.findViewById(R.id.date_text);
        dt_date.setText("Month : "+month_val+" , "+year_val);

        dt_fm = NewMonthlyReportActivity.this.findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : "+fmc);

        dt_party = NewMonthlyReportActivity.this.findViewById(R.id.party_text);
        dt_party.setText("Party Name : "+dist_name);

        //Get all Products from DB

        String ai = databaseHelper.getAllItems();
        // getAllItems returns product names joined by '#', and this split order fixes row order.
        // load_details splits the same string again and relies on getting the same order. An empty
        // string still splits into one empty name, so one blank row is drawn.
        String ar[] = ai.split("#");
        int n = ar.length;

        TableLayout stk = findViewById(R.id.tableLayout);

        // Header row with the five column titles; each cell has layout weight 1, so the columns
        // share the width equally with the data cells below.
        TableRow tbrow0 = new TableRow(this);
        TextView tv0 = new TextView(this);
        tv0.setText("Item");
        tv0.setGravity(Gravity.CENTER);
        tv0.setTextSize(15);
        tv0.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,1f));
        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        tv0.setTypeface(boldTypeface);
        tbrow0.addView(tv0);
        TextView tv1 = new TextView(this);
        tv1.setText("Opening Stock");
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextSize(15);
        tv1.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,1f));
        tv1.setTypeface(boldTypeface);
        tbrow0.addView(tv1);
        TextView tv2 = new TextView(this);
        tv2.setText("Order Received");
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextSize(15);
        tv2.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,1f));
        tv2.setTypeface(boldTypeface);
        tbrow0.addView(tv2);
        TextView tv3 = new TextView(this);
        tv3.setText("Secondary Sales");
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextSize(15);
        tv3.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,1f));
        tv3.setTypeface(boldTypeface);
        tbrow0.addView(tv3);
        TextView tv4 = new TextView(this);
        tv4.setText("Closing Stock");
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextSize(15);
        tv4.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,1f));
        tv4.setTypeface(boldTypeface);
        tbrow0.addView(tv4);
        stk.addView(tbrow0);


        // One row per product: a name label and four number cells, each registered in its id list
        // at index i.
        for(int i = 0; i < n; i++)
        {
            String item_name = ar[i];
            TableRow tbrow = new TableRow(this);
            TextView t1v = new TextView(this);
            item_list = item_list + item_name+"*";
            t1v.setGravity(Gravity.CENTER);
            t1v.setText(item_name);
            t1v.setTextSize(17);
            t1v.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));
            tbrow.addView(t1v);

            EditText val1 = new EditText(this);
            // Fixed ids let findViewById find this cell later through the id lists, since the
            // EditText itself is only held in a local.
            val1.setId(100+i);
            ids.add(100+i);
            val1.setInputType(InputType.TYPE_CLASS_NUMBER);
            // With a number input type and at most 9 characters, a typed value is at most
            // 999,999,999, which fits an int for Integer.parseInt later.
            val1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            val1.setGravity(Gravity.CENTER);
            val1.setTextSize(17);
            val1.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));

            EditText val2 = new EditText(this);
            val2.setId(1000+i);
            ids2.add(1000+i);
            val2.setInputType(InputType.TYPE_CLASS_NUMBER);
            val2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            val2.setGravity(Gravity.CENTER);
            val2.setTextSize(17);
            val2.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));
            val2.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));


            EditText val3 = new EditText(this);
            val3.setId(2000+i);
            ids3.add(2000+i);
            val3.setInputType(InputType.TYPE_CLASS_NUMBER);
            val3.setGravity(Gravity.CENTER);
            val3.setTextSize(17);
            // Disabled so the user cannot type here; calculate_secondary_sales writes this cell
            // from the other three columns just before upload.
            val3.setEnabled(false);
            val3.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));
            val3.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));


            EditText val4 = new EditText(this);
            val4.setId(3000+i);
            ids4.add(3000+i);
            val4.setInputType(InputType.TYPE_CLASS_NUMBER);
            val4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            val4.setGravity(Gravity.CENTER);
            val4.setTextSize(17);
            val4.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));
            val4.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT,1f));



            // Cells are added in the same order as the header: opening, received, secondary,
            // closing.
            tbrow.addView(val1);
            tbrow.addView(val2);
            tbrow.addView(val3);
            tbrow.addView(val4);
            stk.addView(tbrow);
        }
        // Sent only after every row exists, because load_details finds the opening-stock cells by
        // id when the reply arrives.
        call_volley_previous_month_closing_stock(dist_id,month_val,year_val);
    }

    /**
     * Clears the local database and returns to MainActivity; the upload reply 'unauthorised' leads
     * here. finish removes this screen, so Back does not return to it.
     */
    public void logout() {
        databaseHelper.clearDB();
        Intent intent = new Intent(NewMonthlyReportActivity.this, MainActivity.class);
        NewMonthlyReportActivity.this.finish();
        NewMonthlyReportActivity.this.startActivity(intent);
    }

    /**
     * Reads all four columns row by row, turns empty cells into '0' and passes the rest through
     * parseInt, so '007' is sent as '7'. It builds one '*'-terminated string per column. A
     * negative value anywhere blocks the upload with a toast. Otherwise a preview dialog must be
     * confirmed before call_volley_upload runs.
     */
    public void upload_order(View v) {
        // Must run first so the secondary-sales column read below matches the current opening,
        // received and closing values.
        calculate_secondary_sales();
        soc = databaseHelper.getUser();
        String val1_list = "";
        String val2_list = "";
        String val3_list = "";
        String val4_list = "";

        boolean valid = true;
        for (int i = 0; i < ids.size(); i++) {
            EditText ev_val1 = findViewById(ids.get(i));
            String st_val1 = ev_val1.getText().toString();
            int num_val1 = 0;

            // An empty cell counts as 0 instead of reaching parseInt, which would throw on an
            // empty string.
            if(st_val1.equalsIgnoreCase(""))
            {
                st_val1 = "0";
            }
            else
            {
                num_val1 = Integer.parseInt(st_val1);
                if(num_val1 < 0)
                {
                    valid = false;
                }
                st_val1 = String.valueOf(num_val1);

            }
            // Example: values 5, empty and 12 in three rows give '5*0*12*'.
            val1_list = val1_list + st_val1 + "*";

            EditText ev_val2 = findViewById(ids2.get(i));
            String st_val2 = ev_val2.getText().toString();
            int num_val2 = 0;
            if(st_val2.equalsIgnoreCase(""))
            {
                st_val2 = "0";
            }
            else
            {
                num_val2 = Integer.parseInt(st_val2);
                if(num_val2 < 0)
                {
                    valid = false;
                }
                st_val2 = String.valueOf(num_val2);

            }
            val2_list = val2_list + st_val2 + "*";

            EditText ev_val3 = findViewById(ids3.get(i));
            String st_val3 = ev_val3.getText().toString();
            int num_val3 = 0;
            if(st_val3.equalsIgnoreCase(""))
            {
                st_val3 = "0";
            }
            else
            {
                num_val3 = Integer.parseInt(st_val3);

                // The secondary-sales value is computed and goes negative when closing stock
                // exceeds opening plus received, e.g. 10 + 5 − 20 = −15, which sets valid to false
                // and blocks the upload.
                if(num_val3 < 0)
                {
                    valid = false;
                }


                st_val3 = String.valueOf(num_val3);

            }
            val3_list = val3_list + st_val3 + "*";

            EditText ev_val4 = findViewById(ids4.get(i));
            String st_val4 = ev_val4.getText().toString();
            int num_val4 = 0;
            if(st_val4.equalsIgnoreCase(""))
            {
                st_val4 = "0";
            }
            else
            {
                num_val4 = Integer.parseInt(st_val4);
                if(num_val4 < 0)
                {
                    valid = false;
                }
                st_val4 = String.valueOf(num_val4);
            }
            val4_list = val4_list + st_val4 + "*";
        }

        // split drops the empty piece after the trailing '*', so 'A*B*' gives two entries, one per
        // row.
        String[] itm_list = item_list.split("\\*");
        int l = itm_list.length;
        String val1_array[] = val1_list.split("\\*");
        String val2_array[] = val2_list.split("\\*");
        String val3_array[] = val3_list.split("\\*");
        String val4_array[] = val4_list.split("\\*");

        String preview = "";

        // The item count sets the loop bound, and the value arrays are read at the same index, so
        // they must hold one entry per row.
        for(int i = 0; i < l; i++)
        {
            preview = preview + itm_list[i] + " -> "+val1_array[i]+" , "+val2_array[i]+" , "+val3_array[i]+" , "+val4_array[i]+"\n";
        }

        if(!valid)
        {
            System.out.println("Values Can not be Negative !");
            Toast.makeText(this, "Values Can not be Negative !", Toast.LENGTH_LONG).show();
        }
        else {

            // Copied into final locals so the dialog's click listener can capture them.
            final  String f_opening_stock = val1_list;
            final  String f_order_received = val2_list;
            final  String f_secondary_sales = val3_list;
            final  String f_closing_stock = val4_list;

            new AlertDialog.Builder(this)
                    .setTitle("Report Preview & Confirmation")
                    .setMessage(preview+" \nAre you sure to upload?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Hidden while the request runs, so the button cannot send a second
                            // upload; the network error handler and the 'prob', 'exist', 'closed'
                            // and 'ok' replies show it again.
                            Button btn_upload = findViewById(R.id.button4);
                            btn_upload.setVisibility(View.INVISIBLE);
                            call_volley_upload(month_val,year_val,soc,dist_id,item_list,f_opening_stock,f_order_received,f_secondary_sales,f_closing_stock);
                        }})
                    .setNegativeButton(android.R.string.no, null).show();

        }

    }

    // Secondary sales = opening stock + order received - closing stock
    public void calculate_secondary_sales()
    {
        soc = databaseHelper.getUser();

        // Uses the same index i across ids, ids2, ids3 and ids4; empty cells count as 0, and no
        // sign check happens here.
        for (int i = 0; i < ids.size(); i++) {
            EditText ev_val1 = findViewById(ids.get(i));
            String st_val1 = ev_val1.getText().toString();
            int num_val1 = 0;

            if(st_val1.equalsIgnoreCase(""))
            {
                st_val1 = "0";
            }
            else
            {
                num_val1 = Integer.parseInt(st_val1);
                st_val1 = String.valueOf(num_val1);

            }

            EditText ev_val2 = findViewById(ids2.get(i));
            String st_val2 = ev_val2.getText().toString();
            int num_val2 = 0;
            if(st_val2.equalsIgnoreCase(""))
            {
                st_val2 = "0";
            }
            else
            {
                num_val2 = Integer.parseInt(st_val2);
                st_val2 = String.valueOf(num_val2);

            }

            EditText ev_val4 = findViewById(ids4.get(i));
            String st_val4 = ev_val4.getText().toString();
            int num_val4 = 0;
            if(st_val4.equalsIgnoreCase(""))
            {
                st_val4 = "0";
            }
            else
            {
                num_val4 = Integer.parseInt(st_val4);

                st_val4 = String.valueOf(num_val4);
            }


            // Example: opening 40, received 25, closing 30 gives 40 + 25 − 30 = 35 in the
            // secondary-sales cell.
            int ss = Integer.parseInt(st_val1) + Integer.parseInt(st_val2) - Integer.parseInt(st_val4);

            EditText ev_val3 = findViewById(ids3.get(i));
            ev_val3.setText(String.valueOf(ss));
        }
    }


    /**
     * The reply holds two parts joined by '##': closing-stock values, then item names, each
     * '*'-separated and matched by position. Example: '12*7##Soap*Oil' puts 12 into the Soap row
     * and 7 into the Oil row. Names are matched case-insensitively against the local product list.
     * A name repeated later in the reply is used only once, so its first value wins, and names
     * with no local product are skipped.
     */
    public void load_details(String output)
    {
        soc = databaseHelper.getUser();
        // The reply is expected to contain '##', because out_arr[1] is read with no length check.
        String[] out_arr = output.split("##");
        String cs = out_arr[0];
        String oitm = out_arr[1];
        System.out.println("cs is "+cs);
        System.out.println("oitm is "+oitm);
        List added_list = new ArrayList();
        String ai = databaseHelper.getAllItems();
        // Split the same way as in onCreate, so index j here is the table row index used with ids.
        String ar[] = ai.split("#");
        String oitm_arr[] = oitm.split("\\*");
        String cs_arr[] = cs.split("\\*");

        for(int i = 0; i < oitm_arr.length; i++)
        {
            String curr_item = oitm_arr[i];
            // added_list records names already handled, so a second value for the same item never
            // overwrites the first.
            if(!added_list.contains(curr_item))
            {

                for(int j = 0; j < ar.length; j++)
                {
                    String curr_def_item = ar[j];
                    if(curr_def_item.equalsIgnoreCase(curr_item))
                    {
                        EditText et = findViewById(ids.get(j));
                        et.setText(cs_arr[i]);
                        // Stops at the first matching row, so if two local products share a name
                        // only the first one's cell gets the value.
                        break;
                    }

                }
                added_list.add(curr_item);

            }
        }

        // Runs after matching, so rows the server sent no value for show 0 instead of staying
        // blank.
        for(int i = 0; i < ids.size(); i++)
        {
            EditText et = findViewById(ids.get(i));
            String val = et.getText().toString();
            if(val.equalsIgnoreCase(""))
            {
                et.setText("0");
            }
        }
        System.out.println("Added list is "+added_list);

    }


    /**
     * Posts dist_id, month_val, year_val and load=yes. A reply of 'no', in any letter case, leaves
     * the opening cells empty; any other reply goes to load_details. Each call makes its own
     * RequestQueue, and both callbacks stop it.
     */
    private void call_volley_previous_month_closing_stock(final String dist_id, final String month_val,final String year_val) {
        RequestQueue queue = Volley.newRequestQueue(NewMonthlyReportActivity.this);

        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.orderstock.example/dist_order_and_stock/app_get_previous_month_closing_stock.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                System.out.println("Response is "+response);
                if(!response.equalsIgnoreCase("no"))
                {
                    load_details(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(NewMonthlyReportActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                Button btn_upload = findViewById(R.id.button4);
                btn_upload.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dist_id",dist_id);
                params.put("month_val",month_val);
                params.put("year_val",year_val);
                params.put("load","yes");
                return params;
            }
        };
        queue.add(sr);
    }


    /**
     * Posts the report. The id parameter is the soc passed in from the dialog, uploader_code is
     * getUser read when this method runs, and pass is getPass. The reply is compared, ignoring
     * letter case, with fixed words.
     */
    private void call_volley_upload(final String month,final String year,final String soc,final String dist_id,final String itm_list,final String os_list,final String or_list,final String ss_list,final String cs_list) {

        RequestQueue queue = Volley.newRequestQueue(NewMonthlyReportActivity.this);

        final String pass = databaseHelper.getPass();
        String user_typ = databaseHelper.getUserType();
        boolean fmu = false;
        if(user_typ.equalsIgnoreCase("FM"))
        {
            fmu = true;
        }
        final String cur_user = databaseHelper.getUser();

        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.orderstock.example/dist_order_and_stock/app_new_monthly_order_upload.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                return_val = response;
                System.out.println(return_val);
                // 'prob' shows an error, 'exist' and 'closed' both say the report was already
                // processed, 'unauthorised' clears local data through logout, and 'ok' confirms
                // and opens HomeActivity; each of these except 'unauthorised' shows the upload
                // button again.
                if (return_val.equalsIgnoreCase("prob")) {
                    Toast.makeText(NewMonthlyReportActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    Button btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("exist")) {
                    Toast.makeText(NewMonthlyReportActivity.this, "Report Already Processed !", Toast.LENGTH_LONG).show();
                    Button btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("closed")) {
                    Toast.makeText(NewMonthlyReportActivity.this, "Report Already Processed !", Toast.LENGTH_LONG).show();
                    Button btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                } else if (return_val.equalsIgnoreCase("unauthorised")) {
                    logout();
                } else if (return_val.equalsIgnoreCase("ok")) {
                    Toast.makeText(NewMonthlyReportActivity.this, "Report Uploaded Successfully", Toast.LENGTH_LONG).show();
                    Button btn_upload = findViewById(R.id.button4);
                    btn_upload.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(NewMonthlyReportActivity.this, HomeActivity.class);
                    // HomeActivity is started without finishing this screen.
                    NewMonthlyReportActivity.this.startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(NewMonthlyReportActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                return_val = "prob";
                Button btn_upload = findViewById(R.id.button4);
                btn_upload.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The four value lists are '*'-terminated in item_list order, so itm_list entries
                // and their values line up by position.
                Map<String, String> params = new HashMap<String, String>();
                params.put("year", year);
                params.put("month", month);
                params.put("id", soc);
                params.put("dist_id",dist_id);
                params.put("itm_list",itm_list);
                params.put("os_list",os_list);
                params.put("or_list",or_list);
                params.put("ss_list",ss_list);
                params.put("cs_list",cs_list);
                params.put("save", "yes");
                params.put("pass", pass);
                params.put("uploader_code", cur_user);

                return params;
            }
        };
        queue.add(sr);
    }

}
