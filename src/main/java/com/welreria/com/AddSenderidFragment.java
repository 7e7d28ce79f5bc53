/*
 * Lets a logged-in user request a new sender ID and see their existing sender IDs with each one's
 * status. onCreate creates the Volley queue, the config and the local database, and reads the
 * request id. onCreateView wires the add button and starts the first list load. Both the add call
 * and the list call go through post, which signs every form with the stored mobile number,
 * password and request id. A successful add reloads the list, so the new ID appears with whatever
 * status the server reports, and onDetach cancels everything still queued.
 */
package com.welreria.com;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AddSenderidFragment extends Fragment {

    EditText newid;
    Button request;
    ListView listView;
    RequestQueue requestQueue;
    AppConfig appConfig;
    LocalDatabase localDatabase;
    String requestid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hideKeyboard casts the context to an Activity, so this relies on the fragment already
        // being attached when onCreate runs.
        Main2Activity.hideKeyboard(getContext());
        requestQueue = Volley.newRequestQueue(getContext());
        appConfig = new AppConfig();
        localDatabase = new LocalDatabase(getContext());
        // Read once here and reused in every request that post builds.
        requestid = appConfig.getSecretId();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The filter accepts every request, so all queued and in-flight calls are cancelled and
        // their listeners are not called after the fragment leaves its activity.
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
        View v = inflater.inflate(R.layout.fragment_add_senderid, container, false);
        newid = v.findViewById(R.id.new_senderid);
        request = v.findViewById(R.id.add_senderid);
        listView = v.findViewById(R.id.senderid_list);

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input of only spaces counts as empty and is rejected with a toast
                // before any request is made.
                final String senderid = newid.getText().toString().trim();
                if (senderid.length() == 0) {
                    Toast.makeText(getContext(), "Enter a sender ID", Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabled while the request runs so a second tap cannot send it twice. Both the
                // success listener below and the shared error listener in post enable it again.
                request.setClickable(false);
                post("api/addsenderid.php", senderid, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        request.setClickable(true);
                        // The server's plain-text reply is shown unchanged, for example the
                        // confirmation sentence that ScreensTest waits for.
                        Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                        newid.setText("");
                        // Reloads the list so the new ID shows up; for example, two rows grow to
                        // three, the last ending in "(pending)".
                        LoadSenderIds();
                    }
                });
            }
        });
        LoadSenderIds();
        return v;
    }

    private void LoadSenderIds() {
        // A null senderid tells post to leave that form field out.
        post("api/getsenderids.php", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the JSON is malformed, the loop stops and the rows parsed so far are still
                // shown. A reply that cannot be parsed at all gives an empty list.
                ArrayList<String> rows = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SenderId senderId = new SenderId(jsonArray.getJSONObject(i).getString("senderid"),
                                jsonArray.getJSONObject(i).getString("idstatus"));
                        // Each row reads as the ID, two spaces, then the status in parentheses,
                        // e.g. "NEWIDS  (pending)".
                        rows.add(senderId.getSenderid() + "  (" + senderId.getIdstatus() + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_item, rows));
            }
        });
    }

    private void post(String api, final String senderid, Response.Listener<String> listener) {
        // One error listener serves both calls: it enables the add button again and shows the
        // toast that ShowError picks from the error type.
        requestQueue.add(new StringRequest(Request.Method.POST, appConfig.getServerurl() + api, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.setClickable(true);
                new ShowError(error, getContext()).Display();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", localDatabase.GetUserData().getMobile());
                params.put("password", localDatabase.GetUserData().getPassword());
                params.put("requestid", requestid);
                if (senderid != null) {
                    params.put("senderid", senderid);
                }
                return params;
            }
        });
    }
}
