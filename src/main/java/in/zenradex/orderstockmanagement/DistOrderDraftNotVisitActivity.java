/*
 * Shows a distributor order form and uploads it to a web service. The form shows the date, FM code
 * and party passed in the Intent, with one numeric quantity field for each locally stored item.
 * onCreate builds the item table and records each quantity field's id in ids and each item name in
 * item_list, in the same order. upload_order reads both back by position, builds "*"-separated
 * lists and asks for confirmation before call_volley_upload posts them. An "exist" reply lets the
 * user resend the same values through call_volley_replace, and an "unauthorised" reply clears
 * local data and opens MainActivity.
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

public class DistOrderDraftNotVisitActivity extends AppCompatActivity {

    /**
     * View ids of the quantity fields, in the same order as the names in item_list; upload_order
     * pairs them by position.
     */
    List<Integer> ids = new ArrayList<>();
    List<Integer> ids2 = new ArrayList<>();
    EditText val1,val2,val3;
    /**
     * item_list gets every item name followed by "*" (for example "A*B*"). It is built once in
     * onCreate and posted unchanged as itm_list.
     */
    String soc,order_date,dist_id,dist_name,fmc,item_list="";
    TextView dt_fm,dt_date,dt_party;
    DatabaseHelper databaseHelper;
    /**
     * Holds the text of the last server reply, or "prob" after a network error.
     */
    String return_val="nil";
    Button btn_save,btn_upload;
    private DatePicker datePicker;
    private Calendar myCalendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_order_draft_not_visit);

        btn_upload=findViewById(R.id.button4);
        // Connectivity is checked only when the screen is created; going online later does not
        // show the button again here.
        if(!new CheckConnection().isConnected(this))
        {
            btn_upload.setVisibility(View.GONE);
        }
        myCalendar = Calendar.getInstance();
        final EditText edittext= findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard from opening, so the date is changed only through the
        // picker opened on click.
        edittext.setInputType(InputType.TYPE_NULL);
        // Copies the picked date into myCalendar, then rewrites the field text through
        // updateLabel.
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

        // Starts the payment date field at today in dd/MM/yyyy. upload_order splits this text on
        // "/" and reorders it, so the field must keep this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        edittext.setText(sdf.format(myCalendar.getTime()));

        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker at the date last stored in myCalendar, so a second click starts
                // from the earlier choice.
                new DatePickerDialog(DistOrderDraftNotVisitActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dist_id=getIntent().getStringExtra("dist_id");
        dist_name=getIntent().getStringExtra("dist_name");
        order_date=getIntent().getStringExtra("order_date");
        fmc=getIntent().getStringExtra("fmc");

        databaseHelper=new DatabaseHelper(this);
        soc=databaseHelper.getUser();

        dt_date=findViewById(R.id.date_text);
        String order_date_modified=order_date;
        // order_date must have three "-"-separated parts, which are shown in reverse order:
        // year-month-day becomes day/month/year. With fewer than three parts the index 2 lookup
        // throws and the screen fails to open.
        String[] order_date_modified_final=order_date_modified.split("-");
        order_date_modified=order_date_modified_final[2]+"/"+order_date_modified_final[1]+"/"+order_date_modified_final[0];

        dt_date.setText("Date : "+order_date_modified);
        dt_fm=findViewById(R.id.fm_text);
        dt_fm.setText("FM CODE : "+fmc);
        dt_party=findViewById(R.id.party_text);
        dt_party.setText("Party Name : "+dist_name);

        // getAllItems returns item names joined by "#"; each name gets one table row below the
        // bold header row.
        String entireItemList=databaseHelper.getAllItems();
        String[] entireItemListFinal=entireItemList.split("#");
        int total_items=entireItemListFinal.length;

        TableLayout stk = findViewById(R.id.tableLayout);
        TableRow tbrow0 = new TableRow(this);
        TextView name1 = new TextView(this);
        name1.setText("Item");
        name1.setGravity(Gravity.CENTER);
        name1.setTextSize(19f);
        name1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1.0f));
        name1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tbrow0.addView(name1);

        TextView name22 = new TextView(this);
        name22.setText("Order");
        name22.setGravity(Gravity.CENTER);
        name22.setTextSize(19f);
        name22.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1.0f));
        name22.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tbrow0.addView(name22);
        stk.addView(tbrow0);

        // For each item, the name is appended to item_list and a row with the name and a numeric
        // quantity field is added. Index i ties the field id (100 + i) to the name's position in
        // item_list.
        for(int i=0;i<total_items;i++)
        {
            String itm=entireItemListFinal[i];
            final TableRow tbrow = new TableRow(this);
            TextView name2 = new TextView(this);
            item_list+=itm+"*";
            name2.setGravity(Gravity.CENTER);
            name2.setText(itm);
            name2.setTextSize(17f);
            name2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1.0f));

            // order fields get view ids from 100 upward so they can be read back later
            EditText et_1=new EditText(this);
            et_1.setId(100+i);
            ids.add(et_1.getId());
            et_1.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            et_1.setGravity(Gravity.CENTER);
            et_1.setTextSize(17f);
            et_1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1f));

            et_1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1f));
            tbrow.addView(name2);
            tbrow.addView(et_1);
            stk.addView(tbrow);
        }
        dt_date.requestFocus();

    }

    /**
     * Called after each picker choice. It uses the same dd/MM/yyyy pattern as onCreate, so
     * upload_order parses either text the same way.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        final EditText edittext= findViewById(R.id.editText);
        edittext.setText(sdf.format(myCalendar.getTime()));

    }

    /**
     * Clears the local database, closes this screen and opens MainActivity; both request callbacks
     * call it when the server answers "unauthorised".
     */
    public void logout()
    {
        databaseHelper.clearDB();
        Intent intent = new Intent(this,MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Collects the quantities in ids order, builds the preview and the values to post, and shows a
     * confirmation dialog. Nothing is sent until the user answers yes.
     */
    public void upload_order(View v)
    {
        // Reads the user again so the post carries the value stored at the moment of upload.
        soc=databaseHelper.getUser();

        // Splitting "A*B*" gives ["A","B"] because split drops the trailing empty string, so line
        // has one entry per item.
        String[]line = item_list.split("\\*");
        String stock_list="",qty_list="",order_list="";
        // stays 1 while every entered quantity is zero or empty
        int zero_flag=1;
        // Empty fields send 0. For example, entries "", "0" and "5" give qty_list "0*0*5*" and set
        // zero_flag to 0 because of the 5. All-empty or all-zero entries keep it at 1.
        for(int j=0;j<ids.size();j++)
        {
            String qty=((EditText)findViewById(ids.get(j))).getText().toString();

            if(qty.equalsIgnoreCase(""))
            {
                qty_list+="0*";
                stock_list+="0*";
            }
            else
            {
                // The field accepts nine digits at most, so parseInt never goes past
                // Integer.MAX_VALUE.
                int qty_val=Integer.parseInt(qty);
                qty_list+=String.valueOf(qty_val)+"*";
                if(zero_flag==1)
                {
                    if(qty_val!=0)
                    {
                        zero_flag=0;
                    }
                }
                // Every item adds "0*" here whatever was typed, so stock_list is all zeros.
                stock_list+='0'+"*";
            }
        }

        final String qty_list_final=qty_list;
        final String stock_list_final=stock_list;
        final int zf=zero_flag;

        // The appended space means the remark sent is never empty, even when the field is blank.
        String remark=((EditText)findViewById(R.id.editText7)).getText().toString();
        remark+=" ";

        final String remark_final=remark;
        final int total=line.length;

        String preview="";

        String[] lineval = item_list.split("\\*");
        String[] qtyval = qty_list.split("\\*");
        String[] stockval = stock_list.split("\\*");


        // Pairs each item name with its quantity by position, for example "A -> 0\nB -> 5\n". This
        // relies on item_list and ids having the same length, which the onCreate loop ensures.
        for(int i=0;i<total;i++)
        {
            String result=lineval[i]+" -> "+qtyval[i]+"\n";
            preview+=result;
        }
        final String out_amt=((EditText)findViewById(R.id.editTextOutstanding)).getText().toString();

        // Turns the picker text dd/MM/yyyy into yyyy-MM-dd for the server.
        String temp=((EditText)findViewById(R.id.editText)).getText().toString();
        String[] split_temp=temp.split("/");
        final String tp_date = split_temp[2]+"-"+split_temp[1]+"-"+split_temp[0];

        System.out.println("TENTATIVE PAYMENT DATE IS "+tp_date);
        System.out.println("Zero flag is "+zf);
        new AlertDialog.Builder(this)
                .setTitle("Order Preview & Confirmation")
                .setMessage(preview+" \nAre you sure to upload?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    // Hides the upload button before posting, so it cannot be pressed again until
                    // a reply or an error shows it.
                    public void onClick(DialogInterface dialog, int which) {
                        Button b=findViewById(R.id.button4);
                        b.setVisibility(View.INVISIBLE);
                        call_volley_upload(order_date,soc,dist_id,item_list,qty_list_final,stock_list_final,remark_final,out_amt,tp_date,zf);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Posts the order with visit_status "0", and the reply text picks the action. "prob" and
     * "closed" show a message, "exist" offers replacement, "unauthorised" logs out, and "ok" shows
     * success and opens HomeActivity. Every handled reply except "unauthorised" makes the upload
     * button visible again.
     */
    private void call_volley_upload(final String od,final String soc,final String dist_id,final String itm_list,final String qty_list,final String stock_list,final String remark,final String outstanding_amt,final String tentative_payment_dt,final int zero_flag)
    {
        // A new request queue is created for every upload; its listeners stop it once answered.
        RequestQueue rq = Volley.newRequestQueue(this);
        // The password stored in the local database is sent with the request as the pass field.
        final String pass=databaseHelper.getPass();

        final String ap_stat;
        // ap_stat is "0" for an FM user (compared ignoring case) and "1" for any other user type.
        if(databaseHelper.getUserType().equalsIgnoreCase("FM"))
        {
            ap_stat="0";
        }
        else
        {
            ap_stat="1";
        }
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.orders.example/dist_order_and_stock/app_new_distributor_order_upload.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rq.stop();

                        return_val=response;
                        System.out.println(return_val);

                        if(return_val.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(DistOrderDraftNotVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();
                            Button b=findViewById(R.id.button4);
                            b.setVisibility(View.VISIBLE);
                        }

                        else if(return_val.equalsIgnoreCase("exist"))
                        {

                            // "exist" means an order is already stored. The user can resend the
                            // same fields through the replace endpoint, or keep it and upload again.
                            final Button b=findViewById(R.id.button4);
                            b.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(DistOrderDraftNotVisitActivity.this)
                                    .setTitle("Warning")
                                    .setMessage("Order Already Uploaded. Do you want to replace it?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            b.setVisibility(View.INVISIBLE);
                                            System.out.println("ORDER REPLACE CALLED");
                                            call_volley_replace(od,soc,dist_id,itm_list,qty_list,stock_list,remark,outstanding_amt,tentative_payment_dt,zero_flag);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                        }

                        else if(return_val.equalsIgnoreCase("closed"))
                        {
                            Toast.makeText(DistOrderDraftNotVisitActivity.this,"Order Already processed !",Toast.LENGTH_LONG).show();
                            Button b=findViewById(R.id.button4);
                            b.setVisibility(View.VISIBLE);
                        }

                        else if(return_val.equalsIgnoreCase("unauthorised"))
                        {
                            // logout finishes this activity, so no button state is restored here.
                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok"))
                        {
                            Toast.makeText(DistOrderDraftNotVisitActivity.this,"Order Uploaded Successfully",Toast.LENGTH_LONG).show();
                            Button b=findViewById(R.id.button4);
                            b.setVisibility(View.VISIBLE);
                            // HomeActivity is started without finishing this screen, so going back
                            // returns to the filled form.
                            Intent intent = new Intent(DistOrderDraftNotVisitActivity.this,HomeActivity.class);
                            startActivity(intent);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the queue, shows Volley's error message, marks the result as "prob" and
                // shows the button again so the user can retry.
                rq.stop();
                Toast.makeText(DistOrderDraftNotVisitActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                return_val="prob";
                Button b=findViewById(R.id.button4);
                b.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id",dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", itm_list);
                params.put("qty_list",qty_list);
                params.put("remark", remark);
                params.put("visit_status", "0");
                params.put("save", "yes");
                params.put("pass", pass);
                params.put("ap_stat",ap_stat);
                params.put("out_amt",outstanding_amt);
                params.put("tp_date",tentative_payment_dt);
                params.put("zero_flag",String.valueOf(zero_flag));
                return params;
            }
        };
        rq.add(sr);
    }

    /**
     * Has the same request shape as call_volley_upload, but posts to the replace endpoint with
     * visit_status "1". There is no "exist" branch, and the upload button is shown again after
     * every reply, whatever its text.
     */
    private void call_volley_replace(final String od,final String soc,final String dist_id,final String itm_list,final String qty_list,final String stock_list,final String remark,final String outstanding_amt,final String tentative_payment_dt,final int zero_flag)
    {
        RequestQueue rq = Volley.newRequestQueue(this);
        final String pass=databaseHelper.getPass();

        final String ap_stat;
        if(databaseHelper.getUserType().equalsIgnoreCase("FM"))
        {
            ap_stat="0";
        }
        else
        {
            ap_stat="1";
        }
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.orders.example/dist_order_and_stock/app_replace_distributor_order.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rq.stop();

                        return_val=response;
                        System.out.println(return_val);

                        if(return_val.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(DistOrderDraftNotVisitActivity.this,"Some problem occurred !",Toast.LENGTH_LONG).show();
                            Button b=findViewById(R.id.button4);
                            b.setVisibility(View.VISIBLE);
                        }



                        else if(return_val.equalsIgnoreCase("closed"))
                        {
                            // Unlike the upload path, this branch leaves the button alone; the
                            // lines after the chain restore it.
                            Toast.makeText(DistOrderDraftNotVisitActivity.this,"Order Already processed !",Toast.LENGTH_LONG).show();

                        }

                        else if(return_val.equalsIgnoreCase("unauthorised"))
                        {
                            logout();
                        }
                        else if(return_val.equalsIgnoreCase("ok"))
                        {
                            Toast.makeText(DistOrderDraftNotVisitActivity.this,"Order Re-Uploaded Successfully",Toast.LENGTH_LONG).show();

                        }

                        // Runs after every branch, including an unrecognised reply, so the button
                        // does not stay hidden once any reply arrives.
                        Button b=findViewById(R.id.button4);
                        b.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error handling as the upload request: the queue stops, the message shows,
                // return_val becomes "prob" and the button comes back.
                rq.stop();
                Toast.makeText(DistOrderDraftNotVisitActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                return_val="prob";
                Button b=findViewById(R.id.button4);
                b.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("od", od);
                params.put("id", soc);
                params.put("dist_id",dist_id);
                params.put("stock_list", stock_list);
                params.put("itm_list", itm_list);
                params.put("qty_list",qty_list);
                params.put("remark", remark);
                // visit_status differs from the upload request ("1" here, "0" there); all other
                // fields are sent with the same values.
                params.put("visit_status", "1");
                params.put("save", "yes");
                params.put("pass", pass);
                params.put("ap_stat",ap_stat);
                params.put("out_amt",outstanding_amt);
                params.put("tp_date",tentative_payment_dt);
                params.put("zero_flag",String.valueOf(zero_flag));
                return params;
            }
        };
        rq.add(sr);
    }

}
