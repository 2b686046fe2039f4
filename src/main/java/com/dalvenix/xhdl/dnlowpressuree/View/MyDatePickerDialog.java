/*
 * Passes every argument straight to DatePickerDialog, so month is zero-based: 0 is January and 11
 * is December.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框，month从0开始。
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }
}
