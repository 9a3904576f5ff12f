/*
 * Template base for screens: onCreate sets the subclass's layout, then calls initView, initData
 * and initListener in that order, and subclasses can show or dismiss one shared progress dialog.
 */
package com.telbenix.yunwulian;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context = this;
    private ProgressDialog progressDialog;

    public abstract int getLayoutResId();
    public abstract void initView();
    public abstract void initData();
    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created before the init hooks run, so any of them may call
        // showProgressDialog.
        progressDialog = new ProgressDialog(this);
        setContentView(getLayoutResId());
        initView();
        initData();
        initListener();
    }

    public void logI(String msg) {
        Log.i(getClass().getSimpleName(), msg);
    }

    public void showProgressDialog() {
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }
}
