/*
 * Loads the signed-in user's account statement and draws it as a table, with banner and
 * interstitial ads around it. onCreate shows a progress dialog and, except on a test device, loads
 * an interstitial. onCreateView then builds the view and posts the stored mobile number and
 * password to the statement endpoint. The response listener either logs the user out on a "0"
 * reply, or parses a JSON array into StatementObject items, reverses them and hands them to
 * PopulateStatement to add table rows. onDetach cancels pending requests and onDestroyView stops
 * the queue, so replies do not arrive for a view that is gone.
 */
package com.welreria.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class StatementFragment extends Fragment {
    LocalDatabase localDatabase;
    AppConfig appConfig;
    User user;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    StringRequest stringRequest;
    /**
     * Filled only by the response listener and created fresh in each onCreateView, so a rebuilt
     * view starts with an empty list.
     */
    ArrayList<StatementObject> arrayList;
    AdView adView;
    InterstitialAd interstitialAd;

    public StatementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide keyboard
        Main2Activity.hideKeyboard(getContext());

        // The dialog is shown here, before the request exists; only the two listeners in
        // onCreateView hide it.
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        AdRequest adRequest=new AdRequest.Builder().build();
        // On a device registered for test ads only a toast appears; otherwise the interstitial is
        // requested and shown by its listener as soon as it finishes loading.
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
    public void onDetach() {
        super.onDetach();
        // Dismissing releases the dialog's window; the filter returns true for every request, so
        // all queued or in-flight requests are cancelled and their listeners are not called after
        // detachment.
        progressDialog.dismiss();
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatch threads; onCreateView builds a new queue, so a recreated view
        // does not reuse this one.
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v= inflater.inflate(R.layout.fragment_statement, container, false);
        arrayList=new ArrayList<>();
        // A new queue per view, which onDestroyView stops again.
        requestQueue= Volley.newRequestQueue(getContext());

        localDatabase=new LocalDatabase(getContext());
        appConfig=new AppConfig();

        adView=v.findViewById(R.id.adView);

        AdRequest adRequest=new AdRequest.Builder().build();
        // The banner is loaded only off test devices, and MobileAds is initialised just before it.
        if (adRequest.isTestDevice(getContext())){
            Toast.makeText(getContext(),"On test device!",Toast.LENGTH_LONG).show();
        }else {
            MobileAds.initialize(getContext(),getResources().getString(R.string.my_admob_myappid));
            adRequest=new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        String url=appConfig.getServerurl()+"api/getstatement.php";
        user=localDatabase.GetUserData();

        // Final copies so the anonymous request can read them in getParams after this method
        // returns.
        final String mobileno=user.getMobile();
        final String pass=user.getPassword();
        stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.hide();
                // A body of exactly "0" clears the stored user, opens MainActivity and finishes
                // the host activity instead of showing a statement.
                if (response.equals("0")){
                    localDatabase.LogOutUser();
                    startActivity(new Intent(getContext(), MainActivity.class));
                    getActivity().finish();
                }else {
                    try {
                        // Any other body must be a JSON array whose objects each carry
                        // transaction_id, narration, credit, debit and date. A missing key or
                        // non-array body throws JSONException and shows the toast; items added
                        // before the failure stay in the list but no rows are drawn.
                        JSONArray jsonArray=new JSONArray(response);
                        for (int i=0;i<jsonArray.length();i++){
                            StatementObject statementObject=new StatementObject();
                            statementObject.setTransactionId(jsonArray.getJSONObject(i).getString("transaction_id"));
                            statementObject.setNarration(jsonArray.getJSONObject(i).getString("narration"));
                            statementObject.setCredit(jsonArray.getJSONObject(i).getString("credit"));
                            statementObject.setDebit(jsonArray.getJSONObject(i).getString("debit"));
                            statementObject.setDate(jsonArray.getJSONObject(i).getString("date"));
                            arrayList.add(statementObject);

                        }
                        // Shows the server's order backwards: a reply of [A, B, C] becomes rows C,
                        // B, A.
                        Collections.reverse(arrayList);
                        PopulateStatement(v,arrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(),"Could not read the statement",Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are reported through ShowError; the table stays empty.
                new ShowError(error,getContext()).Display();
                progressDialog.hide();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("mobile",mobileno);
                params.put("password",pass);
                return params;
            }
        };
        requestQueue.add(stringRequest);

        return v;
    }

    /**
     * Appends one TableRow per item to R.id.mytable without clearing existing rows. Columns are
     * transaction id, narration, debit, credit and date, each with width 0 so space is split by
     * weights 1.4, 2, 0.8, 0.8 and 1.4. Out of a total of 6.4, narration gets 2/6.4, about 31
     * percent, and each amount column 12.5 percent.
     */
    private void PopulateStatement(View v, ArrayList<StatementObject> arrayList) {
        TableLayout tableLayout=v.findViewById(R.id.mytable);

        for (int i=0;i<arrayList.size();i++){
            TableRow tr=new TableRow(getActivity());

            TableLayout.LayoutParams trparams=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(trparams);

            TextView detailstv=new TextView(getActivity());
            detailstv.setText(arrayList.get(i).getTransactionId());

            // Zero width with a weight lets the row divide its width by weight rather than by text
            // length.
            TableRow.LayoutParams params1=new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,1.4f);
            params1.setMargins(2,10,2,15);
            detailstv.setLayoutParams(params1);
            detailstv.setTextColor(Color.WHITE);
            tr.addView(detailstv);

            TextView narrationtv=new TextView(getActivity());
            narrationtv.setText(arrayList.get(i).getNarration());

            TableRow.LayoutParams params2=new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,2f);
            params2.setMargins(2,10,2,15);
            narrationtv.setLayoutParams(params2);
            narrationtv.setTextColor(Color.WHITE);
            tr.addView(narrationtv);

            TextView debittv=new TextView(getActivity());
            debittv.setText(arrayList.get(i).getDebit());

            TableRow.LayoutParams params=new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,0.8f);
            // Only the debit and credit columns are centred; the others keep default gravity.
            debittv.setGravity(Gravity.CENTER);
            params.setMargins(2,10,2,15);
            debittv.setLayoutParams(params);
            debittv.setTextColor(Color.WHITE);
            tr.addView(debittv);

            TextView credittv=new TextView(getActivity());

            TableRow.LayoutParams params3=new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,0.8f);
            params3.setMargins(2,10,2,15);
            credittv.setLayoutParams(params3);
            credittv.setGravity(Gravity.CENTER);
            credittv.setText(arrayList.get(i).getCredit());
            credittv.setTextColor(Color.WHITE);
            tr.addView(credittv);

            TextView datetv=new TextView(getActivity());
            datetv.setText(arrayList.get(i).getDate());

            TableRow.LayoutParams params4=new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT,1.4f);
            params4.setMargins(2,10,2,15);
            datetv.setLayoutParams(params4);
            datetv.setTextColor(Color.WHITE);
            tr.addView(datetv);

            // The params passed here are the ones the table uses for the row, replacing those set
            // on it earlier.
            tableLayout.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

}
