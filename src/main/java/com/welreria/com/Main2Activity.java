/*
 * Hosts the logged-in screens in one frame, starting with the home screen and swapping in other
 * screens from the options menu. Each menu switch replaces the frame's content, records the step
 * on the back stack so Back returns to the previous screen, and sets the title from the chosen
 * item. hideKeyboard is a static helper that fragments call with their own context.
 */
package com.welreria.com;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Only on a first start. After recreation the fragment manager restores the current
        // screen, and this replace would swap it for a fresh home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_home: fragment = new HomeFragment(); break;
            case R.id.nav_sendsms: fragment = new SendSmsFragment(); break;
            case R.id.nav_bulksms: fragment = new BulkSmsFragment(); break;
            case R.id.nav_sent: fragment = new SentFragment(); break;
            case R.id.nav_statement: fragment = new StatementFragment(); break;
            case R.id.nav_transfer: fragment = new TransferMoneyFragment(); break;
            // Unknown items go to the superclass, and the title and back stack stay unchanged.
            default: return super.onOptionsItemSelected(item);
        }
        setTitle(item.getTitle());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.framelayout, fragment);
        ft.commit();
        return true;
    }

    public static void hideKeyboard(Context context) {
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, a throwaway view is used so that getWindowToken has an
            // object to be called on.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
