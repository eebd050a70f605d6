package com.dorvaren.violation.main.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 备注：系统Activity基类
 */
public class SystemBaseActivity extends AppCompatActivity {
}
