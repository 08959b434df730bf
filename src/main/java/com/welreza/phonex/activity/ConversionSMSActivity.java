package com.welreza.phonex.activity;

import android.support.v7.app.AppCompatActivity;

public class ConversionSMSActivity extends AppCompatActivity {
}
