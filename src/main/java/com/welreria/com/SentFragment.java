/*
 * Screen listing the user's sent messages, fetched with one Volley POST. onCreate sets up the
 * queue, config, local database and a loading dialog the user cannot cancel; onCreateView sends
 * the stored mobile and password, parses the JSON array into SentMsg rows, reformats each
 * timestamp and hands the rows to a ListAdapter. The row count is appended to an info text view.
 * onDetach cancels all queued requests and stops the queue.
 */
package com.welreria.com;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SentFragment extends Fragment {

    ListView listView;
    LocalDatabase localDatabase;
    AppConfig appConfig;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    ListAdapter listAdapter;
    /**
     * Rows shown in the list; created anew in onCreateView and filled only by the response
     * listener.
     */
    ArrayList<SentMsg> sentMsgs;
    ArrayList<SentMsg> arrayList;
    TextView textView;
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Main2Activity.hideKeyboard(getContext());


        //admob
        AdRequest adRequest2 = new AdRequest.Builder().build();

        // On a test device only a toast is shown and interstitialAd stays null.
        if (adRequest2.isTestDevice(getContext())) {
            Toast.makeText(getContext(),
                    "Interstitial, On test device!", Toast.LENGTH_LONG).show();
        } else {
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.my_interstitial_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());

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
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable, so Back cannot dismiss it; it goes away only when a request callback
        // hides it or onDetach dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        progressDialog.hide();
        progressDialog.dismiss();
        // The filter matches every request, so the pending fetch is cancelled before the queue is
        // stopped.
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
        View v = inflater.inflate(R.layout.fragment_sent, container, false);

        listView = v.findViewById(R.id.sentlistview);
        sentMsgs = new ArrayList<>();
        textView = v.findViewById(R.id.sentmsgsinfo);
        adView = v.findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();

        if (adRequest.isTestDevice(getContext())) {
            Toast.makeText(getContext(),
                    "On test device!", Toast.LENGTH_LONG).show();

        } else {
            // The banner is loaded only on devices that are not registered for testing.
            MobileAds.initialize(getContext(), getResources().getString(R.string.my_admob_myappid));

            AdRequest adRequest1 = new AdRequest.Builder().build();
            adView.loadAd(adRequest1);
        }


        String url = appConfig.getServerurl() + "api/getsentmsgs.php";
        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.hide();
                try {
                    // If the body is not a JSON array or any element lacks one of the four keys,
                    // JSONException skips the adapter entirely, so no list is shown even for rows
                    // already parsed.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SentMsg current = new SentMsg();
                        String senderid = jsonArray.getJSONObject(i).getString("senderid");
                        String number = jsonArray.getJSONObject(i).getString("receivernumber");
                        String date = jsonArray.getJSONObject(i).getString("datetime");
                        String body = jsonArray.getJSONObject(i).getString("message");
                        // Server timestamps are read as 24-hour yyyy-MM-dd HH:mm:ss and shown as
                        // day-month-year with a 12-hour clock; e.g. a time of 14:07:00 is shown as
                        // 02:07 with the locale's PM marker.
                        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A timestamp that cannot be parsed throws ParseException and, like a JSON
                        // error, leaves the list unset and shows a toast.
                        Date date1 = parser.parse(date);
                        String outdate = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(date1);

                        current.setSenderid(senderid);
                        current.setMobileno(number);
                        current.setDate(outdate);
                        current.setMessage(body);
                        sentMsgs.add(current);
                    }

                    // Appends a space and the row count to the view's existing text; e.g. three
                    // rows add " 3".
                    textView.append(" "+sentMsgs.size());
                    listAdapter = new ListAdapter(getContext(), R.layout.list_sent, sentMsgs);
                    listView.setAdapter(listAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Could not read the sent messages", Toast.LENGTH_LONG).show();

                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Could not read the sent messages", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure is reported through ShowError and the loading dialog is hidden; the list
                // stays empty.
                new ShowError(error,getContext()).Display();
                progressDialog.hide();
            }
        }) {
            @Override

            protected Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley when building the POST body, so the credentials are read from
                // LocalDatabase at send time.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", localDatabase.GetUserData().getMobile());
                params.put("password", localDatabase.GetUserData().getPassword());
                return params;
            }
        };
        requestQueue.add(stringRequest);
        return v;
    }

}
