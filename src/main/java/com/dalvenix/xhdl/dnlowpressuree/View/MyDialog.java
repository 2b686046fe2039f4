/*
 * Thin Dialog subclass; the one-argument form passes theme 0, which leaves Dialog to take the
 * default dialog theme from the context.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.app.Dialog;
import android.content.Context;

/**
 * 应用的自定义对话框；MyDialogAssistant.Builder 创建它。
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        this(context, 0);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }
}
