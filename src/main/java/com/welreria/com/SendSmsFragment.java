/*
 * Screen for sending an SMS through a remote HTTP API with Volley. onCreate builds the request
 * queue, config, local database, request id and a progress dialog that stays up until the
 * sender-ID POST started in onCreateView answers; that answer fills the spinner. The send button
 * then posts the chosen sender ID, number and message together with the stored mobile and
 * password, and turns the server's plain-text reply into toasts. Both requests use the fields set
 * in onCreate, so onCreate must run before onCreateView. onDetach cancels every queued request and
 * stops the queue, so no callback arrives after the fragment leaves.
 */
package com.welreria.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SendSmsFragment extends Fragment {

    Spinner dropdown;
    EditText to_number, message_body;
    RequestQueue requestQueue;
    AppConfig appConfig;
    LocalDatabase localDatabase;
    ProgressDialog progressDialog;
    StringRequest stringRequest;
    /**
     * Replaced on each valid send click; only the latest request is kept here, but every queued
     * one stays in requestQueue until it is answered or cancelled in onDetach.
     */
    StringRequest sendmessage;
    ArrayList<String> arrayList;
    /**
     * Read once from AppConfig in onCreate and sent with both the sender-ID lookup and every send
     * request.
     */
    String requestid;
    Button send, clear, addnewid;
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses the keyboard as soon as the fragment is created, before any of its views
        // exist.
        Main2Activity.hideKeyboard(getContext());
        //admob
        AdRequest adRequest2 = new AdRequest.Builder().build();

        // On a registered test device only a toast appears and no interstitial is created, so
        // interstitialAd stays null on such devices.
        if (adRequest2.isTestDevice(getContext())) {

            Toast.makeText(getContext(),
                    "Interstitial, On test device!", Toast.LENGTH_LONG).show();
        } else {

            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.my_interstitial_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());

            // The listener shows the ad the moment it finishes loading, so it appears over this
            // screen without any user action.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();

                }
            });
        }
//admob end

        requestQueue = Volley.newRequestQueue(getContext());
        appConfig = new AppConfig();
        localDatabase = new LocalDatabase(getContext());
        requestid = appConfig.getSecretId();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait");
        // The dialog shown here is hidden only by a callback of the sender-ID request started in
        // onCreateView, on success or on error, or dismissed in onDetach.
        progressDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        progressDialog.dismiss();
        // The filter accepts every request, so this cancels the sender-ID lookup and any send
        // still in flight; stop() then halts the queue.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_send_sms, container, false);

        dropdown = v.findViewById(R.id.myspinner);
        to_number = v.findViewById(R.id.to_number);
        message_body = v.findViewById(R.id.message_body);
        addnewid = v.findViewById(R.id.gotonewid);
        send = v.findViewById(R.id.send_msgbtn);
        clear = v.findViewById(R.id.clear_msgbtn);
        adView = v.findViewById(R.id.adView);

//ADMOB


        AdRequest adRequest = new AdRequest.Builder().build();

        // MobileAds is initialized and the banner loaded only off test devices; on a test device
        // the banner is left without an ad.
        if (adRequest.isTestDevice(getContext())) {
            Toast.makeText(getContext(),
                    "On test device!", Toast.LENGTH_LONG).show();

        } else {
            MobileAds.initialize(getContext(), getResources().getString(R.string.my_admob_myappid));

            AdRequest adRequest1 = new AdRequest.Builder().build();
            adView.loadAd(adRequest1);
        }

//ADMOB END

        send.setClickable(false);

        // Places the cursor after any text already in the number field.
        to_number.setSelection(to_number.getText().length());
        to_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens AddSenderidFragment in the shared frame layout and keeps this screen on the back
        // stack, so Back returns here.
        addnewid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new AddSenderidFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.framelayout, fragment);
                ft.commit();

            }
        });

        // Created fresh each time the view is built; only the sender-ID response listener adds to
        // it.
        arrayList = new ArrayList<>();
        String url = appConfig.getServerurl() + "api/getsenderids.php";

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                send.setClickable(true);
                progressDialog.hide();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // Each element must carry a senderid string; a body that is not a JSON array
                    // or an element without that key throws JSONException, which is only logged,
                    // keeping whatever ids were added before it.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.getJSONObject(i).getString("senderid"));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The fixed entry is added after the server ids, even when parsing failed, and the
                // list is then reversed, so it always becomes the first, default choice and the
                // server ids follow in reverse of the received order; e.g. [A, B] becomes [fixed,
                // B, A].
                arrayList.add("MSGRVL");
                Collections.reverse(arrayList);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, arrayList);
                dropdown.setAdapter(arrayAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner gets no adapter, so its selected item stays null and a
                // send click only shows the no-sender toast.
                send.setClickable(true);
                progressDialog.hide();
                new ShowError(error,getContext()).Display();
            }
        }) {
            @Override

            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the POST body, so the credentials are read from
                // LocalDatabase when the request is sent, not when it is created.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", localDatabase.GetUserData().getMobile());
                params.put("password", localDatabase.GetUserData().getPassword());
                params.put("requestid", requestid);

                return params;
            }
        };
        requestQueue.add(stringRequest);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_body.setText("");
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the case where no adapter was ever set on the spinner, e.g. after the
                // sender-ID request failed.
                if (dropdown.getSelectedItem() == null) {
                    Toast.makeText(getContext(), "No sender ID to send from", Toast.LENGTH_LONG).show();
                    return;
                }
                // Values are captured in finals here, so edits made after the click do not change
                // a request already queued.
                final String senderid = dropdown.getSelectedItem().toString();
                final String to_num = to_number.getText().toString();
                final String message = message_body.getText().toString();
                Main2Activity.hideKeyboard(getContext());
                // Emptiness is judged on trimmed text, but the untrimmed strings are what get
                // sent; e.g. " 123 " passes and goes out with its spaces.
                if (to_number.getText().toString().trim().length() > 0 && message_body.getText().toString().trim().length() > 0) {
                    // Blocks further taps until this send's response or error callback re-enables
                    // the button, so one click queues one request.
                    send.setClickable(false);
                    progressDialog.setMessage("Working");
                    progressDialog.show();
                    String url = appConfig.getServerurl() + "api/sendmsg.php";

                    sendmessage = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            send.setClickable(true);
                            progressDialog.hide();
                            // Replies are compared exactly against fixed status strings; only
                            // message_submitted clears the body, and every other reply, including
                            // the two handled codes, is also logged under SendSms.
                            if (response.equals("dirty_msg")) {
                                Toast.makeText(getContext(), "Your message contains unallowed words", Toast.LENGTH_LONG).show();
                            }
                            if (response.equals("invalid_sender_id")) {
                                Toast.makeText(getContext(), "INVALID SENDERID", Toast.LENGTH_LONG).show();

                            }
                            if (response.equals("message_submitted")) {
                                Toast.makeText(getContext(), "Message submitted!", Toast.LENGTH_LONG).show();
                                message_body.setText("");
                                message_body.setHint("Type your message");
                            } else {
                                Log.i("SendSms", response);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP failure is reported through ShowError, then the
                            // button and dialog are reset as on success.
                            new ShowError(error,getContext()).Display();
                            send.setClickable(true);
                            progressDialog.hide();
                        }
                    }) {
                        @Override

                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Built at send time from the captured finals plus the stored
                            // credentials and the request id from onCreate.
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile", localDatabase.GetUserData().getMobile());
                            params.put("password", localDatabase.GetUserData().getPassword());
                            params.put("senderid", senderid);
                            params.put("tonum", to_num);
                            params.put("message", message);
                            params.put("requestid", requestid);
                            return params;
                        }
                    };
                    requestQueue.add(sendmessage);

                } else {
                    Toast.makeText(getContext(), "Some fields are empty!", Toast.LENGTH_LONG).show();
                }

            }
        });


        return v;
    }
}
