/*
 * A radio button that, from any of its constructors, puts the clamp group selector drawable above
 * its text.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.dalvenix.xhdl.dnlowpressuree.R;

public class MyRadioButton extends AppCompatRadioButton {



    public MyRadioButton(Context context) {
        this(context, null);

    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView(){
        // Only the top slot gets a drawable, sized by its intrinsic bounds; the left, right and
        // bottom slots are cleared with null.
        setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.clamp_group_list_selector),null,null);

    }

}
