/*
 * Declares a PopupWindow subclass and the callback type that reports a picked item's position.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.widget.PopupWindow;

/**
 * 弹出的文字列表，点击一项后回调其位置。
 */
public class CustomWin extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
