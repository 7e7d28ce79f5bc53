/*
 * Lets a logged-in user send one message body to several numbers at once, from a sender ID chosen
 * in a spinner. onCreate builds the Volley queue, config, local database and a progress dialog
 * that stays up until the sender-ID fetch in onCreateView returns. The send button gathers the
 * dynamically added number rows plus the main number into one comma-joined string and posts it
 * with the chosen sender ID and the text. Both requests read the stored mobile and password from
 * LocalDatabase when Volley builds the body, and both carry requestid. onDetach cancels everything
 * in the queue and stops it, so no callback reaches the views after the fragment leaves its
 * activity.
 */
package com.welreria.com;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class BulkSmsFragment extends Fragment {
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    /**
     * Taken from AppConfig.getSecretId() in onCreate and sent as the requestid parameter on both
     * the sender-ID fetch and the send request.
     */
    String requestid;
    AppConfig appConfig;
    AdView adView;
    Button addnewid,send,clear;
    InterstitialAd interstitialAd;
    LinearLayout to_numslayout;
    /**
     * Rebuilt on every send tap: cleared, filled with the exactly-10-character extra numbers in
     * row order, then the main number is appended last.
     */
    ArrayList<String> numbers;
    /**
     * stringRequest fetches sender IDs each time the view is created; sendmessage is replaced by a
     * new request on every accepted send tap.
     */
    StringRequest stringRequest,sendmessage;


    EditText to_number;
    ImageView addnum;
    EditText message_body;
    int othernums;
    Spinner dropdown;
    /**
     * Spinner data, recreated in onCreateView so that coming back from the back stack does not add
     * the fetched IDs a second time.
     */
    ArrayList<String> arrayList;


    LocalDatabase localDatabase;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Main2Activity.hideKeyboard(getContext());
        // The interstitial is set up only off test devices, and its listener shows it as soon as
        // loading finishes, so it can appear over this screen at any moment after creation.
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

        requestQueue= Volley.newRequestQueue(getContext());
        appConfig=new AppConfig();
        localDatabase=new LocalDatabase(getContext());
        requestid=appConfig.getSecretId();

        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait");
        // Shown here but hidden only by the sender-ID listeners in onCreateView, so it covers the
        // screen until the spinner is filled or the error is shown; hide rather than dismiss lets
        // the same dialog be shown again for a send.
        progressDialog.show();




        othernums=0;



    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissed here because, once the queue is cancelled below, no listener will run to hide
        // it.
        progressDialog.dismiss();
        // A filter that accepts every request cancels both the sender-ID fetch and any pending
        // send, so their listeners, which call getContext and touch views, are not delivered after
        // detach.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // The queue belongs to this fragment instance, created in onCreate, so stopping it ends
        // its dispatchers; a new instance of the fragment makes its own queue.
        requestQueue.stop();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v=inflater.inflate(R.layout.fragment_bulk_sms, container, false);



        dropdown = v.findViewById(R.id.myspinner);
        to_number=v.findViewById(R.id.to_number);
        message_body=v.findViewById(R.id.message_body);
        addnewid=v.findViewById(R.id.gotonewid);
        send=v.findViewById(R.id.send_msgbtn);
        clear=v.findViewById(R.id.clear_msgbtn);
        addnum=v.findViewById(R.id.addnum);
        to_numslayout=v.findViewById(R.id.to_numlayout);
        numbers=new ArrayList<String>();

        send.setClickable(false);


        adView=v.findViewById(R.id.adView);

        AdRequest adRequest1 = new AdRequest.Builder().build();
        if(adRequest1.isTestDevice(getContext())){
            Toast.makeText(getContext(), "On test device!", Toast.LENGTH_LONG).show();
        }else{
            MobileAds.initialize(getContext(),getResources().getString(R.string.my_admob_myappid));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Puts the cursor after any text already in the main number field.
        to_number.setSelection(to_number.getText().length());


        // Each tap appends an independent row, so the same number can be entered in two rows and
        // will then appear twice in tonum.
        addnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params1.setMargins(10, 10, 10, 10);


                // Row container; every child of to_numslayout must be a LinearLayout like this
                // one, because the send handler casts each child to LinearLayout and scans it for
                // an EditText.
                final LinearLayout linearLayout=new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(params1);

                final EditText editText = new EditText(getContext());
                editText.setHint("Another number");
                editText.setPadding(15, 15, 15,15);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setBackgroundColor(Color.WHITE);
                // The filter stops typing past 10 characters, and the send handler rejects any
                // extra row whose text is not exactly 10 characters, so a shorter or empty row
                // blocks sending until it is filled or deleted.
                int maxLengthofEditText = 10;
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLengthofEditText)});


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(10, 10, 10, 10);
                editText.setLayoutParams(params);


                final Button remove = new Button(getContext());
                remove.setText("DEL");
                remove.setBackgroundColor( getResources().getColor( R.color.colorAccent ) );
                remove.setTextColor(Color.WHITE);



                // Removes only the row this button was built with, captured through the final
                // linearLayout, so its number is no longer collected on send.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        to_numslayout.removeView(linearLayout);

                    }
                });

                linearLayout.addView(editText);
                linearLayout.addView(remove);

                to_numslayout.addView(linearLayout);



            }
        });


        // Replaces this screen with the add-sender-ID screen on the back stack; when Back pops it,
        // onCreateView runs again and fetches the sender IDs afresh.
        addnewid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment=new AddSenderidFragment();
                FragmentTransaction ft=getFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.framelayout,fragment);
                ft.commit();

            }
        });

        arrayList=new ArrayList<>();

        String url= appConfig.getServerurl()+ "api/getsenderids.php";
        stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                send.setClickable(true);

                progressDialog.hide();

                // Expects a JSON array of objects that each have a senderid string; a parse
                // failure is only logged, and any IDs added before the failure stay in the list.
                try {
                    JSONArray jsonArray=new JSONArray(s);

                    if (jsonArray.length()>0){

                        for (int i=0;i<jsonArray.length();i++){
                            arrayList.add(jsonArray.getJSONObject(i).getString("senderid"));
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The fixed entry goes after the server's IDs and the list is then reversed, so it
                // always ends up first and is the default selection; a response [A, B] becomes [A,
                // B, MSGRVL] and then [MSGRVL, B, A]. An empty or unparseable response still
                // leaves this one entry.
                arrayList.add("MSGRVL");
                Collections.reverse(arrayList);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_item,arrayList);
                dropdown.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On failure no adapter is set, so the spinner has no selected item and the send
                // handler stops with the "No sender ID" toast.
                send.setClickable(true);
                progressDialog.hide();
                new ShowError(volleyError,getContext()).Display();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the credentials are read
                // from LocalDatabase at send time rather than when the request was created.
                Map<String, String> params=new HashMap<String, String>();
                params.put("mobile",localDatabase.GetUserData().getMobile());
                params.put("password",localDatabase.GetUserData().getPassword());
                params.put("requestid",requestid);
                return params;
            }
        };
        requestQueue.add(stringRequest);


        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                message_body.setText("");

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers a failed or still-running sender-ID fetch, since without an adapter the
                // spinner has no selection.
                if (dropdown.getSelectedItem()==null) {
                    Toast.makeText(getContext(), "No sender ID to send from", Toast.LENGTH_LONG).show();
                    return;
                }
                final String senderid=dropdown.getSelectedItem().toString();
                final String message=message_body.getText().toString();
                Main2Activity.hideKeyboard(getContext());
                boolean numbersok=true;
                // Cleared so numbers collected on an earlier tap are not sent again.
                numbers.clear();

                // A row with the wrong length sets numbersok to false, but the loop keeps going
                // and still collects the valid rows; the check below then discards the whole list.
                for (int p = 0; p < to_numslayout.getChildCount(); p++) {

                    LinearLayout linearLayout = (LinearLayout) to_numslayout.getChildAt(p);

                    for (int j = 0; j < linearLayout.getChildCount(); j++) {

                        if (linearLayout.getChildAt(j) instanceof EditText) {

                            EditText editText = (EditText) linearLayout.getChildAt(j);
                            String currentnumber=editText.getText().toString();
                            if (currentnumber.length()!=10){
                                numbersok=false;
                            }else{
                                numbers.add(currentnumber);


                            }

                        }

                    }

                }

                // The main number only has to be non-blank after trimming; unlike the extra rows
                // it is not length-checked, and it is appended after them without trimming.
                if (numbersok && to_number.getText().toString().trim().length()>0 && message_body.getText().toString().trim().length()>0){
                    numbers.add(to_number.getText().toString());

                    // Joins with commas and no spaces: extra rows 1111111111 and 2222222222 with
                    // main number 3333333333 give "1111111111,2222222222,3333333333"; with no
                    // extra rows the string is just the main number.
                    String finalstring_nums="";
                    for (int i=0;i<numbers.size();i++){
                        if (i==0){
                            finalstring_nums=finalstring_nums+numbers.get(i);
                        }else{
                            finalstring_nums=finalstring_nums+","+numbers.get(i);
                        }

                        Log.i("nArray",numbers.get(i));

                    }

                    // Blocks further taps until one of the listeners below re-enables the button,
                    // so a second send cannot be queued while one is in flight.
                    send.setClickable(false);
                    progressDialog.setMessage("Working");
                    progressDialog.show();
                    String url= appConfig.getServerurl()+ "api/sendbulkmsg.php";


                    // A final copy is needed because the anonymous request's getParams captures
                    // it.
                    final String finalString_nums = finalstring_nums;
                    sendmessage=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            send.setClickable(true);
                            progressDialog.hide();
                            // The server answers with plain status strings, and only
                            // "message_submitted" clears the body, so after a rejection the same
                            // text can be edited and sent again; any other reply is shown and
                            // logged as is.
                            if (s.equals("dirty_msg")){
                                Toast.makeText(getContext(),"Your message contains unallowed words",Toast.LENGTH_LONG).show();
                            }

                            else if (s.equals("invalid_sender_id")){
                                Toast.makeText(getContext(),"INVALID SENDERID",Toast.LENGTH_LONG).show();
                            }

                            else if (s.equals("message_submitted")){
                                Toast.makeText(getContext(),"Message submitted!",Toast.LENGTH_LONG).show();
                                message_body.setText("");
                                message_body.setHint("Type your message");
                            }
                            else {
                                Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
                                Log.i("SendSms",s);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            new ShowError(volleyError,getContext()).Display();
                            send.setClickable(true);
                            progressDialog.hide();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Sender ID, numbers and message are fixed at tap time, while the
                            // credentials are read from LocalDatabase when Volley builds the body.
                            Map<String, String> params=new HashMap<String, String>();
                            params.put("mobile",localDatabase.GetUserData().getMobile());
                            params.put("password",localDatabase.GetUserData().getPassword());
                            params.put("senderid",senderid);
                            params.put("tonum", finalString_nums);
                            params.put("message",message);
                            params.put("requestid",requestid);
                            return params;
                        }
                    };
                    requestQueue.add(sendmessage);
                }else{
                    // Reached when an extra row is not 10 characters, the main number is blank or
                    // the message is blank; nothing is sent.
                    Toast.makeText(getContext(), "Some fields are incomplete", Toast.LENGTH_LONG).show();
                }



            }
        });








        return v;
    }

}
