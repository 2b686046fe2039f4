/*
 * Receives both entered fields at once, along with the dialog to close.
 */
package com.dalvenix.xhdl.dnlowpressuree.inter;

import android.content.DialogInterface;

/**
 * The button callback of the user and password dialog.
 */
public interface DialogListenerDNLow {
    void onClick(DialogInterface dialog, String user, String password);
}
