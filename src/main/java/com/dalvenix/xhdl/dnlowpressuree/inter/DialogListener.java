/*
 * Single callback that receives the dialog together with its text, so the listener can read the
 * input and close the dialog.
 */
package com.dalvenix.xhdl.dnlowpressuree.inter;

import android.content.DialogInterface;

/**
 * A dialog button callback; value is the dialog's input text where it has one.
 */
public interface DialogListener {
    void onClick(DialogInterface dialog, String value);
}
