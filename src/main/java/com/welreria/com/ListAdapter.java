/*
 * Binds a list of SentMsg items into rows of a given layout, each showing sender ID, mobile
 * number, date and message body.
 */
package com.welreria.com;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<SentMsg> {

    private final Context context;
    private final ArrayList<SentMsg> data;
    private final int layoutResourceId;

    ListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<SentMsg> objects) {
        super(context, resource, objects);
        this.context=context;
        this.data=objects;
        this.layoutResourceId=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and a new row is inflated only
        // otherwise; the layout must contain the four ids looked up below, or findViewById returns
        // null and setText throws.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutResourceId, null);

        }
        TextView senderid=v.findViewById(R.id.senderid);
        TextView number=v.findViewById(R.id.mobileno);
        TextView date=v.findViewById(R.id.msgdate);
        TextView body=v.findViewById(R.id.messagebody);

        // Each value is read from the list passed to the constructor at the row's position, so the
        // row always reflects that list's current item.
        senderid.setText(data.get(position).getSenderid());
        number.setText(data.get(position).getMobileno());
        date.setText(data.get(position).getDate());
        body.setText(data.get(position).getMessage());
        return v;

    }
}
