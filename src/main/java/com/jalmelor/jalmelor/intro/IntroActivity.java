package com.jalmelor.jalmelor.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmelor.jalmelor.registration.RegistrationActivity;
import com.jalmelor.pwf.hybrid.R;

/**
 * First-run screen for flavours whose AccountState asks for an intro: a short text and a button
 * that goes on to registration.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, RegistrationActivity.class));
                finish();
            }
        });
    }
}
