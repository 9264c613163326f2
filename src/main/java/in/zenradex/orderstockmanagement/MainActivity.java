/*
 * Login screen. If the local database already holds a user, it goes straight to HomeActivity.
 * Otherwise the login button posts the typed user name and password once a connection is found. A
 * reply of nil or prob means not ready and wrong means bad credentials; any other text is stored
 * with the password through DatabaseHelper.addUser before moving on to SyncActivity.
 */
package in.zenradex.orderstockmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    EditText user_name,password;
    /**
     * Holds the last login reply. It starts as nil and the error callback sets it to prob, but
     * each successful reply overwrites it before it is read.
     */
    String return_val="nil";
    Button btnLogin;
    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnLogin = findViewById(R.id.btn_login);

        user_name=findViewById(R.id.user_name);
        password=findViewById(R.id.pass);
        databaseHelper=new DatabaseHelper(this);


        // finish is called before startActivity, and onCreate goes on afterwards, so the login
        // listener is still attached to a screen that is closing.
        if(databaseHelper.checkUserExist())
        {
            System.out.println("USER ALREADY LOGGED IN");
            Intent intent=new Intent(this,HomeActivity.class);
            finish();
            startActivity(intent);
        }

        btnLogin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checked on every tap, so a connection made after the screen opened is
                        // picked up.
                        final boolean check=new CheckConnection().isConnected(MainActivity.this);
                        if(!check)
                        {
                            Toast.makeText(MainActivity.this, "Please Connect to Internet !", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            String usrname=user_name.getText().toString();
                            String pass=password.getText().toString();
                            call_volley_login(usrname, pass);
                        }

                    }
                }
        );

    }

    /**
     * A new queue for each login attempt, stopped in whichever callback fires.
     */
    private void call_volley_login(final String usrname, final String pass) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url="https://www.orderstock.example/dist_order_and_stock/app_login_check.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println(response);
                        return_val=response;

                        System.out.println(return_val);

                        // nil and prob get the same not-ready message.
                        if(return_val.equalsIgnoreCase("nil")||return_val.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(MainActivity.this,"App getting ready. Please wait !", Toast.LENGTH_LONG).show();
                        }
                        else if(return_val.equalsIgnoreCase("wrong"))
                        {
                            Toast.makeText(MainActivity.this, "Wrong user name or password !", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The whole reply text, not a parsed field, is passed as the user.
                            // Only a true result moves on, and finishing first keeps the login
                            // screen out of the back stack.
                            boolean status=databaseHelper.addUser(return_val,pass);
                            if(status)
                            {
                                Intent intent=new Intent(MainActivity.this,SyncActivity.class);
                                finish();
                                startActivity(intent);
                                System.out.println("added");
                            }
                            else
                            {
                                Toast.makeText(MainActivity.this, "Some Error Occurred !", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(MainActivity.this,error.getMessage(), Toast.LENGTH_LONG).show();
                // Setting prob here does not change the screen; the toast above is the only
                // feedback.
                return_val="prob";
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The login script receives the fields user_name_val and password_val, plus
                // check=yes; the password is sent as typed.
                params.put("user_name_val", usrname);
                params.put("password_val", pass);
                params.put("check", "yes");
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }
}
