/*
 * An older dialog builder whose create method produces one form: a name field capped at 20
 * characters, an optional message, optional custom content, and confirm and cancel buttons wired
 * to string listeners. The setters only store values in builder fields, which create then reads,
 * so every setter has to run before create. The button handlers pass the dialog to the listener
 * and leave dismissing to it.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;

/**
 * The outer type only forwards its constructors; create returns a MyDialog rather than this class.
 */
public class MyDialogOld extends Dialog {
    public MyDialogOld(Context context) {
        this(context, 0);
    }

    public MyDialogOld(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String positiveButtonText;     // 确定按钮内容
        private String negativeButtonText;     // 取消

        /**
         * String listeners that create wires up: the confirm listener gets the field's text, and
         * the cancel listener always gets null.
         */
        private DialogListener positiveButtonClickListener1;
        private DialogListener negativeButtonClickListener1;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        private String title;
        private String message;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Replaces only the label; a listener set earlier stays in place.
         */
        public  Builder  setPositiveText(String positiveButtonText){
            this.positiveButtonText= positiveButtonText;
            return this;
        }
        /**
         * Set the Dialog_tool_add_device button resource and listener on the Dialog_tool_add_device.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener1 = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }
        /**
         * Replaces only the label; the cancel listener set earlier stays in place.
         */
        public Builder setNegativeText(String negativeButtonText){
            this.negativeButtonText =negativeButtonText;
            return this;
        }
        /**
         * Set the Dialog_tool_add_device button resource and listener on the Dialog_tool_add_device.
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener1 = listener;
            return this;
        }
        /**
         * Set the Dialog_tool_add_device button resource and listener on the Dialog_tool_add_device.
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * A touch outside this dialog does not close it, so it is closed through the buttons or
         * the back key.
         */
        public MyDialog create() {
            // instantiate the Dialog_tool_add_device with the custom Theme
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.
                        LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(false);
            View layout = inflater.inflate(R.layout.layout_dialog_tool, null);

            final EditText editText = layout.findViewById(R.id.edit_dialog_group_name);
            // Caps the name at 20 characters while the user types.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: pasting text that makes the field 25 characters long cuts it to the
                    // first 20 and moves the cursor to position 20. The setText call runs this
                    // method again, but the length is now 20, which fails the check, so the cycle
                    // ends.
                    if(editText.getText()!=null && editText.getText().toString().length()>20){
                        MyToast.showToast(context,"名称过长，已截取前20位");
                        // s is the field's current text, so subSequence keeps its first 20
                        // characters.
                        CharSequence truncated = s.subSequence(0,20);
                        editText.setText(truncated);
                        // Puts the cursor back at the end after setText, instead of leaving it at
                        // the start of the field.
                        editText.setSelection(truncated.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.textView_confirm))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener1 != null) {
                    layout.findViewById(R.id.textView_confirm)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sends null only when getText returns null; otherwise
                                            // it sends the current text, which the watcher has
                                            // capped at 20 characters.
                                            if(editText.getText()!=null) {
                                                positiveButtonClickListener1.onClick(dialog
                                                        , editText.getText().toString());
                                            }else {
                                                positiveButtonClickListener1.onClick(dialog
                                                        , null);
                                            }
                                        }
                                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.textView_confirm).
                        setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.textView_cancel))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener1 != null) {
                    layout.findViewById(R.id.textView_cancel)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The cancel listener always gets null as the text.
                                            negativeButtonClickListener1
                                                    .onClick(dialog,null);
                                        }
                                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.textView_cancel).
                        setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
            }

            // When set, the custom view replaces all children of the content container. The view
            // must not already have a parent, or addView throws, so one contentView cannot go into
            // two created dialogs unless it is first removed from the earlier one.
            if (contentView != null) {
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();

                ((LinearLayout) layout.findViewById(R.id.content)).
                        addView(contentView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // setContentView replaces the window content with this layout, so this call decides
            // what the dialog shows.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
