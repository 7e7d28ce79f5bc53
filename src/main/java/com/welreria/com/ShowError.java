/*
 * Turns a Volley failure into one long toast, choosing the text from the error's type.
 */
package com.welreria.com;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ShowError {

    private final VolleyError volleyError;
    private final Context context;

    public ShowError(VolleyError volleyError, Context context) {
        this.volleyError = volleyError;
        this.context = context;
    }

    public void Display() {
        String message;
        // Checked in this order. Any other failure type, and a null error too, since instanceof is
        // false for null, falls through to the generic message.
        if (volleyError instanceof NoConnectionError) {
            message = "No connection: check your internet and try again";
        } else if (volleyError instanceof TimeoutError) {
            message = "The server took too long to answer, try again";
        } else if (volleyError instanceof ServerError) {
            message = "Server error, try again later";
        } else {
            message = "Something went wrong, try again";
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
