/*
 * Activity that logs its creation and shows the caller card layout without giving it any call
 * detail.
 */
package it.seat.callmanager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import it.evrelio.callmanager.R;

public class CallPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CallPopupActivity", "onCreate");

        setContentView(R.layout.widget_caller_card);


    }

}
