/*
 * Implements the login screen: it sends the entered mobile number and password to the server and,
 * on a valid answer, replaces the stored user with the profile the server returns and moves on to
 * Main2Activity. The click handler checks the input, disables the button, shows a blocking
 * progress dialog and queues a form POST. The response listener and the error listener both
 * restore the button and hide the dialog. Two exact plain-text replies count as refusals; any
 * other reply is parsed as a JSON array whose first object is the profile.
 */
package com.welreria.com;

import android.app.ProgressDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    EditText mobile, password;
    Button login;
    LocalDatabase localDatabase;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        localDatabase = new LocalDatabase(this);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss the dialog while a request is outstanding.
        progressDialog.setCancelable(false);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is trimmed but the password is used as typed, so spaces around
                // a password are sent as part of it.
                final String mobileno = mobile.getText().toString().trim();
                final String pass = password.getText().toString();
                // If either field is empty, a toast is shown and nothing is sent.
                if (mobileno.length() == 0 || pass.length() == 0) {
                    Toast.makeText(MainActivity.this, "Enter your mobile number and password", Toast.LENGTH_LONG).show();
                    return;
                }
                // Enabled again in both listeners below, so another attempt is possible after any
                // outcome.
                login.setClickable(false);
                progressDialog.show();
                String url = new AppConfig().getServerurl() + "api/getuserupdate.php";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        login.setClickable(true);
                        progressDialog.hide();
                        // These two exact strings are refusals: the user stays on this screen and
                        // nothing is stored.
                        if (s.equals("incorrect_username") || s.equals("password_changed")) {
                            Toast.makeText(MainActivity.this, "Wrong mobile number or password", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            // An empty array, like malformed JSON, leaves the user on this screen
                            // with no message.
                            if (jsonArray.length() > 0) {
                                JSONObject o = jsonArray.getJSONObject(0);
                                User user = new User();
                                // getString throws JSONException when a key is missing, so a
                                // profile lacking any field is dropped as a whole and nothing is
                                // stored.
                                user.setFirstname(o.getString("firstname"));
                                user.setLastname(o.getString("lastname"));
                                user.setMobile(o.getString("mobile"));
                                user.setPassword(o.getString("password"));
                                user.setEmail(o.getString("email"));
                                user.setCity(o.getString("city"));
                                user.setDob(o.getString("dob"));
                                user.setPremium(o.getString("premium"));
                                user.setRegdate(o.getString("regdate"));
                                user.setIp(o.getString("ip"));
                                user.setToken(o.getString("token"));
                                user.setBalance(o.getString("balance"));
                                user.setStatus(o.getString("status"));

                                // Clearing first keeps the table at one row, so GetUserData
                                // returns this user.
                                localDatabase.LogOutUser();
                                localDatabase.AddUser(user);
                                startActivity(new Intent(MainActivity.this, Main2Activity.class));
                                // Finishes the login screen so that Back from the next screen does
                                // not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        login.setClickable(true);
                        progressDialog.hide();
                        // ShowError picks the message from the error type; a refused connection
                        // gives the no-connection toast that LoginTest expects.
                        new ShowError(volleyError, MainActivity.this).Display();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The values captured at click time are sent, not whatever the fields
                        // contain when the request goes out.
                        params.put("mobile", mobileno);
                        params.put("password", pass);
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog window does not outlive the activity.
        progressDialog.dismiss();
        requestQueue.stop();
    }
}
