/*
 * Home screen that shows the stored user's greeting and balance and refreshes them from the server
 * every time the fragment resumes. onCreate loads the cached User from LocalDatabase and builds
 * the queue and a non-cancelable dialog, and onCreateView must run before onResume because it
 * creates appConfig and the views that onResume uses. The refresh posts the current mobile and
 * password, then either logs the user out when the reply is a credential status string, or
 * replaces the stored user with the server's copy and redraws the two labels. Three tiles swap
 * this fragment for other screens and keep it on the back stack.
 */
package com.welreria.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends Fragment {

    StringRequest stringRequest;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    AppConfig appConfig;
    LinearLayout refresh_btn,goto_send,goto_sent,goto_statement;
    LocalDatabase localDatabase;
    /**
     * Loaded from LocalDatabase in onCreate and replaced after each successful refresh, so later
     * refreshes post the updated mobile and password.
     */
    User user;
    TextView textView;
    MyTextViewBold userbalance;
    InterstitialAd interstitialAd;
    AdView adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The credentials are copied into finals before the request is built, so getParams sends
        // the values current at resume even if a response replaces user in the meantime.
        final String mobileno=user.getMobile();
        final String pass=user.getPassword();


        String url=appConfig.getServerurl()+"api/getuserupdate.php";

        // Stays unclickable until the response or error listener sets it back.
        refresh_btn.setClickable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                refresh_btn.setClickable(true);
                progressDialog.hide();

                // Either status means the stored credentials are no longer accepted, so the stored
                // user is cleared, the login activity is started and the host activity is
                // finished.
                if (s.equals("password_changed")){

                    localDatabase.LogOutUser();
                    Toast.makeText(getContext(), "We are sorry, but you have to login again", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getContext(),MainActivity.class));
                    getActivity().finish();

                }

                else if (s.equals("incorrect_username")){

                    localDatabase.LogOutUser();
                    Toast.makeText(getContext(), "We are sorry, but you have to login again", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getContext(),MainActivity.class));
                    getActivity().finish();

                }

                else {
                    try {

                        // Only the first object of the array is read, and an empty array leaves
                        // the labels and the stored user unchanged; a missing key throws
                        // JSONException, which skips the update and shows the toast instead.
                        JSONArray jsonArray=new JSONArray(s);

                        if (jsonArray.length()>0){

                            String firstname=jsonArray.getJSONObject(0).getString("firstname");
                            String lastname=jsonArray.getJSONObject(0).getString("lastname");
                            String mobile=jsonArray.getJSONObject(0).getString("mobile");
                            String password=jsonArray.getJSONObject(0).getString("password");
                            String email=jsonArray.getJSONObject(0).getString("email");
                            String city=jsonArray.getJSONObject(0).getString("city");
                            String dob=jsonArray.getJSONObject(0).getString("dob");
                            String premium=jsonArray.getJSONObject(0).getString("premium");
                            String regdate=jsonArray.getJSONObject(0).getString("regdate");
                            String ip=jsonArray.getJSONObject(0).getString("ip");
                            String token=jsonArray.getJSONObject(0).getString("token");
                            String balance=jsonArray.getJSONObject(0).getString("balance");
                            String status=jsonArray.getJSONObject(0).getString("status");

                            user=new User();
                            user.setFirstname(firstname);
                            user.setLastname(lastname);
                            user.setMobile(mobile);
                            user.setPassword(password);
                            user.setEmail(email);
                            user.setCity(city);
                            user.setDob(dob);
                            user.setPremium(premium);
                            user.setRegdate(regdate);
                            user.setIp(ip);
                            user.setToken(token);
                            user.setBalance(balance);
                            user.setStatus(status);

                            Log.i("Home Fragment",mobile);



                            // The stored user is logged out and the new one added, so
                            // LocalDatabase now holds the server's values, including the returned
                            // password, for later screens and requests.
                            localDatabase.LogOutUser();
                            localDatabase.AddUser(user);


                            // Same format as in onCreateView: with firstname A, mobile 1111111111
                            // and balance 50 the labels read "Hello, A (1111111111)" and "Balance:
                            // 50 ₹".
                            textView.setText("Hello, "+user.getFirstname()+" ("+user.getMobile()+")");
                            userbalance.setText("Balance: "+user.getBalance()+" ₹");

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Could not refresh your details", Toast.LENGTH_LONG).show();
                    }

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error the labels keep their cached values, and only the
                // button and dialog are restored.
                new ShowError(volleyError,getContext()).Display();
                refresh_btn.setClickable(true);
                progressDialog.hide();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new HashMap<String, String>();
                params.put("mobile",mobileno);
                params.put("password",pass);

                return params;
            }
        };

        // The tag lets this fragment's requests be cancelled by tag, although onDetach cancels
        // every request regardless of tag.
        stringRequest.setTag(HomeFragment.class);

        requestQueue.add(stringRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Main2Activity.hideKeyboard(getContext());
        // Same interstitial setup as the other screens: skipped on test devices, otherwise shown
        // as soon as it loads.
        AdRequest adRequest1 = new AdRequest.Builder().build();
        if(adRequest1.isTestDevice(getContext())){
            Toast.makeText(getContext(), "Interstitial, On test device!", Toast.LENGTH_LONG).show();
        }else{

            interstitialAd=new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.my_interstitial_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }
            });

        }
        localDatabase=new LocalDatabase(getContext());
        // Read before onCreateView fills the labels from it, so the cached greeting and balance
        // show while the refresh is in flight.
        user=localDatabase.GetUserData();

        requestQueue= Volley.newRequestQueue(getContext());

        progressDialog=new ProgressDialog(getContext());
        // Non-cancelable, so Back cannot dismiss it while a refresh is running; only the listeners
        // or onDetach close it.
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_home, container, false);

        // Created here rather than in onCreate, which is why onResume relies on the view having
        // been created first.
        appConfig=new AppConfig();
        getActivity().setTitle("Home");
        refresh_btn=v.findViewById(R.id.refresh_info);
        textView=v.findViewById(R.id.textView);
        userbalance=v.findViewById(R.id.userbalance);

        adView=v.findViewById(R.id.adView);

        AdRequest adRequest1 = new AdRequest.Builder().build();
        if(adRequest1.isTestDevice(getContext())){
            Toast.makeText(getContext(), "On test device!", Toast.LENGTH_LONG).show();
        }else{
            MobileAds.initialize(getContext(),getResources().getString(R.string.my_admob_myappid));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        goto_send=v.findViewById(R.id.home_sendsms);
        goto_sent=v.findViewById(R.id.home_sentsms);
        goto_statement=v.findViewById(R.id.home_statement);

        // Each tile sets the activity title, then replaces this fragment on the back stack; on
        // return onCreateView runs again, resetting the title to Home and redrawing the cached
        // values, and onResume refreshes once more.
        goto_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment=new SentFragment();
                FragmentTransaction ft=getFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                getActivity().setTitle("Sent Messages");
                ft.replace(R.id.framelayout,fragment);
                ft.commit();

            }
        });

        goto_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment=new SendSmsFragment();
                FragmentTransaction ft=getFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                getActivity().setTitle("Send SMS");
                ft.replace(R.id.framelayout,fragment);
                ft.commit();


            }
        });

        goto_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment=new StatementFragment();
                FragmentTransaction ft=getFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                getActivity().setTitle("Account Statement");
                ft.replace(R.id.framelayout,fragment);
                ft.commit();
            }
        });


        // Shows the cached values straight away, before the refresh started in onResume has
        // answered.
        textView.setText("Hello, "+user.getFirstname()+" ("+user.getMobile()+")");
        userbalance.setText("Balance: "+user.getBalance()+" ₹");

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                refresh_btn.setClickable(false);
                progressDialog.setMessage("Please wait");
                progressDialog.show();

                // Re-runs the refresh by calling onResume directly, after the superclass's
                // onResume; the "Please wait" message set above is replaced with "Please wait..."
                // inside onResume.
                HomeFragment.super.onResume();
                onResume();

            }
        });




        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hidden and then dismissed so the dialog is removed along with the fragment.
        progressDialog.hide();
        progressDialog.dismiss();
        // Cancelling every request keeps the refresh listeners, which call getContext and
        // getActivity, from running after detach; stopping ends this fragment's own queue.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();

    }



}
