/*
 * Entry screen: it installs a default uncaught-exception handler, shows its layout, then launches
 * MainActivity and finishes so it leaves the back stack.
 */
package test.mythology;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.CustomizedExceptionHandler;

public class Start extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/storage/emulated/0/"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        startActivity(new Intent(this, MainActivity.class));
        finish();

    }
}
