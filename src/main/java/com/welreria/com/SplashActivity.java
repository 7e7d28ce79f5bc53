/*
 * Splash screen that waits about two seconds on a background thread, then opens Main2Activity when
 * LocalDatabase reports a logged-in user and MainActivity otherwise. The finally block finishes
 * the activity in every case, even if the check or the launch throws.
 */
package com.welreria.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    LocalDatabase localDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsplash);
        localDatabase = new LocalDatabase(this);
        init();

    }

    public void init(){

        Thread logoTimer=new Thread(){
            @Override
            public void run() {
                int waited=0;
                // Sleeps in 100 ms steps until 2000 ms are counted; an interrupt is only logged
                // and still counts as a step, so the loop always ends after 20 passes.
                while (waited<2000){
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    waited+=100;
                }

                    try {
                        // If the activity is already finishing, for example because the user left
                        // during the wait, no screen is launched.
                        if (SplashActivity.this.isFinishing()) {
                            return;
                        }
                        if (localDatabase.userisloggedin()) {
                            startActivity(new Intent(SplashActivity.this, Main2Activity.class));
                            SplashActivity.this.finish();
                        }

                        else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            SplashActivity.this.finish();
                        }
                    }finally {
                        SplashActivity.this.finish();
                    }

            }
        };
        logoTimer.start();
    }
}
