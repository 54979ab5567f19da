package com.melbeza.SaiYorDance;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;

import java.io.IOException;

/**
 * The launcher: puts the database in place, then opens MainActivity. The player notification opens
 * it with the extra "isnoti".
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            new DBHelper(this).createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Constant.isFromNoti = getIntent().getBooleanExtra("isnoti", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
