/*
 * Sends money from the signed-in user to another mobile number, with banner and interstitial ads.
 * onCreate reads the stored user, creates the request queue and dialog and, except on test
 * devices, loads an interstitial. onCreateView wires the send button to post the user's mobile and
 * password with the target number and amount, and to show the server's reply as a toast. While a
 * request is pending the button is unclickable and the dialog is shown; both listeners undo this.
 * onDetach cancels all requests and stops the queue.
 */
package com.welreria.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class TransferMoneyFragment extends Fragment {
    EditText number;
    EditText amount;
    Button transfer;
    LocalDatabase localDatabase;
    AppConfig appConfig;
    User user;
    TextView textView;
    RequestQueue requestQueue;
    StringRequest stringRequest;
    ProgressDialog progressDialog;
    AdView adView;
    InterstitialAd interstitialAd;

    public TransferMoneyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // User data and the queue are made once per fragment creation, not per view, so they
        // survive view rebuilds until onDetach stops the queue.
        localDatabase=new LocalDatabase(getContext());
        appConfig=new AppConfig();
        user=localDatabase.GetUserData();
        requestQueue= Volley.newRequestQueue(getContext());
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        Main2Activity.hideKeyboard(getContext());

        AdRequest adRequest=new AdRequest.Builder().build();
        // On a test device only a toast appears; otherwise the interstitial is shown as soon as it
        // loads.
        if (adRequest.isTestDevice(getContext())){
            Toast.makeText(getContext(),"Interstitial, On test device!",Toast.LENGTH_LONG).show();
        }else {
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.fragment_transfer_money, container, false);
        number=v.findViewById(R.id.to_number);
        amount=v.findViewById(R.id.to_amount);
        transfer=v.findViewById(R.id.send_moneybtn);
        textView=v.findViewById(R.id.send_moneymsg);
        adView=v.findViewById(R.id.adView);

        AdRequest adRequest=new AdRequest.Builder().build();
        // The banner is loaded only off test devices, after MobileAds is initialised.
        if (adRequest.isTestDevice(getContext())){
            Toast.makeText(getContext(),"On test device!",Toast.LENGTH_LONG).show();
        }else {
            MobileAds.initialize(getContext(),getResources().getString(R.string.my_admob_myappid));
            adRequest=new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Credentials are captured when the view is built, while the number and amount fields are
        // read in getParams, when Volley builds the request body.
        final String mobileno=user.getMobile();
        final String pass=user.getPassword();
        final String url= appConfig.getServerurl()+"api/sendmoney.php";

        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.hideKeyboard(getContext());
                // The only check is that both fields are non-empty; if either is empty the tap
                // does nothing and gives no message.
                if (number.getText().length()>0&&amount.getText().length()>0){
                    // Disabling the button stops repeat taps from queuing duplicate transfers
                    // while one is pending; both listeners re-enable it.
                    transfer.setClickable(false);
                    progressDialog.show();
                    stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server's reply text is shown verbatim, whether it reports
                            // success or failure, since no status is parsed.
                            Toast.makeText(getContext(),response,Toast.LENGTH_LONG).show();
                            transfer.setClickable(true);
                            progressDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors go through ShowError, then the form is
                            // usable again.
                            new ShowError(error,getContext()).Display();
                            progressDialog.hide();
                            transfer.setClickable(true);
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> params=new HashMap<>();
                            params.put("mobile",mobileno);
                            params.put("password",pass);
                            params.put("to_num",number.getText().toString());
                            params.put("amount",amount.getText().toString());
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                }
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hide then dismiss removes the dialog. Cancelling with an always-true filter drops every
        // request so no listener touches the detached fragment, and stop halts the queue; a new
        // queue exists only once onCreate runs again.
        progressDialog.hide();
        progressDialog.dismiss();
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
    }



}
