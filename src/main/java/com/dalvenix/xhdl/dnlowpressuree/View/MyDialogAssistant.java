/*
 * Builds several styled dialogs from one reusable builder: setters store a title, message, button
 * labels and listeners in fields, and each create method inflates its own layout into a new
 * MyDialog and wires those stored values onto it. Because the fields persist, one Builder can
 * produce several dialogs, and each later create sees whatever was set before it. Click handlers
 * hand the dialog to the listener without dismissing it, so closing is left to the listener,
 * except in the radar dialog, whose close image dismisses it. createRadar and createListView also
 * keep the view or adapter they build so that callers can reach it afterwards.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.assistant.adapter.BlueListAdapterNew;
import com.dalvenix.xhdl.dnlowpressuree.assistant.bluetooth.XBleUtil;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListener;
import com.dalvenix.xhdl.dnlowpressuree.inter.DialogListenerDNLow;

/**
 * The outer type only forwards its constructors; the Builder hands out MyDialog instances, not
 * this class.
 */
public class MyDialogAssistant extends Dialog {

    private static String TAG = "MyDialog";

    public MyDialogAssistant(Context context) {
        // A theme of 0 makes Dialog fall back to the default dialog theme of the context.
        this(context, 0);
    }

    public MyDialogAssistant(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View contentView;

        private Context context;
        private String positiveButtonText;     // 确定按钮内容
        private String negativeButtonText;     // 取消
        /**
         * Positive listener with the single-string callback; createTemp, create and create2 read
         * it.
         */
        private DialogListener positiveButtonClickListener1;

        /**
         * Positive listener with the two-string callback; only createDNLow reads it, passing the
         * user and password field texts.
         */
        private DialogListenerDNLow positiveButtonClickListener2;


        /**
         * Cancel listener used by createTemp, create2 and createDNLow, each of which passes "" as
         * the text; create does not wire a cancel button.
         */
        private DialogListener negativeButtonClickListener1;

        private String title;
        private String message;

        /**
         * Holds the last dialog built by createDNLow, which is the only method that sets it.
         */
        private MyDialog dialog;

        /**
         * Set by createRadar so that getRadarView can return the running radar; it stays null
         * until then.
         */
        private RadarView radarView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(int title) {
            // The resource id is resolved to a string at once, so title always holds plain text.
            this.title = context.getString(title);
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
         * Changes only the label; any listener set earlier by setPositiveButton stays in place.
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

        /**
         * Overload for the two-field dialog: it writes the same label field as the other overload,
         * but its listener goes into a separate field that only createDNLow uses.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogListenerDNLow listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener2 = listener;
            return this;
        }

        /**
         * Changes only the label; the cancel listener stays as it was set before.
         */
        public  Builder  setNegativeText(String negativeButtonText){
            this.negativeButtonText= negativeButtonText;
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
         * Builds a dialog with one text field whose content goes to the positive listener on
         * confirm; a touch outside the dialog cancels it.
         */
        public MyDialog createTemp() {
            // instantiate the Dialog_tool_add_device with the custom Theme
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.layout_dialog_get_temp, null);
            TextView tvTitle = layout.findViewById(R.id.tip);
            tvTitle.setText(title);
            TextView confirm = layout.findViewById(R.id.textView_confirm);
            confirm.setText("确定");

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText editText = layout.findViewById(R.id.edit_dialog_group_device);
            // Clears any hint the layout defines so the field starts blank.
            editText.setHint("");

            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.textView_confirm))
                        .setText(positiveButtonText);
                // With a label but no listener, the button is shown but nothing happens when it is
                // tapped.
                if (positiveButtonClickListener1 != null) {
                    layout.findViewById(R.id.textView_confirm)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Passes the field's current text, which may be empty
                                            // but is never null, because toString on the Editable
                                            // always yields a string.
                                            positiveButtonClickListener1.onClick(dialog
                                                    , editText.getText().toString());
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
                                            negativeButtonClickListener1
                                                    .onClick(dialog,"");
                                        }
                                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.textView_cancel).
                        setVisibility(View.GONE);
            }
            // setContentView replaces the window content with this layout, so this call decides
            // what the dialog shows.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Message dialog with a single confirm button; no cancel button is wired here, and a touch
         * outside the dialog cancels it.
         */
        public MyDialog create() {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.layout_dialog_my, null);
            TextView tvTitle = layout.findViewById(R.id.tip);
            tvTitle.setText(title);
            TextView tvMessage = layout.findViewById(R.id.tv_dialog_msg);
            // A null message leaves the text view empty, because TextView shows null as empty
            // text.
            tvMessage.setText(message);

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
                                            // Passes null as the text because this layout has no
                                            // input field, so a listener shared with createTemp
                                            // must handle both a string and null.
                                            positiveButtonClickListener1.onClick(dialog
                                                    , null);
                                        }
                                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.textView_confirm).
                        setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Defaults to letting a touch outside the dialog cancel it.
         */
        public MyDialog create2() {
            return create2(true);
        }

        /**
         * Like create, but with a second layout that also has a cancel button, and the caller
         * decides whether a touch outside the dialog cancels it.
         */
        public MyDialog create2(boolean canceledOnTouchOutside) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            View layout = inflater.inflate(R.layout.layout_dialog2_my, null);
            TextView tvTitle = layout.findViewById(R.id.tip);
            tvTitle.setText(title);
            TextView tvMessage = layout.findViewById(R.id.tv_dialog_msg);
            tvMessage.setText(message);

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
                                            // Both buttons here pass "", unlike create, which
                                            // passes null.
                                            positiveButtonClickListener1.onClick(dialog
                                                    , "");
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
                                            negativeButtonClickListener1
                                                    .onClick(dialog,"");
                                        }
                                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.textView_cancel).
                        setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Returns null until createRadar has run; after several runs it returns the most recent
         * radar.
         */
        public RadarView getRadarView() {
            return radarView;
        }

        /**
         * Builds a non-cancelable dialog around a radar animation that is started while the dialog
         * is built; its close image stops the animation and dismisses the dialog.
         */
        public MyDialog createRadar() {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme2);
            dialog.setCanceledOnTouchOutside(false);
            // Together with the line above, this stops the back key and outside touches from
            // closing the dialog, so an ordinary cancel cannot leave the radar running.
            dialog.setCancelable(false);

            View layout = inflater.inflate(R.layout.layout_dialog2_radar, null);

            final RadarView radarView = layout.findViewById(R.id.radar_dialog);
            // The radar is kept on the builder as well as in the local final variable that the
            // close handler captures.
            this.radarView = radarView;
            (layout.findViewById(R.id.img_close_dialog)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The animation is stopped before the dismiss so that it does not keep
                            // running on a hidden view.
                            radarView.stop();
                            dialog.dismiss();
                        }
                    });

            // Started here, before show is called, so the radar is already running when the dialog
            // appears.
            radarView.start();
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Progress dialog that shows only the message text and has no buttons; unlike the others
         * it sets its layout with setContentView alone, and a touch outside the dialog cancels it.
         */
        public MyDialog createWait() {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.layout_dialog_progressbar_tool, null);
            TextView tvMessage = layout.findViewById(R.id.tv_progressbar);
            tvMessage.setText(message);

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Adapter of the most recent list dialog; it is package-private and null until
         * createListView runs.
         */
        BlueListAdapterNew adapterNew;

        public BlueListAdapterNew getAdapterList() {
            return adapterNew;
        }

        /**
         * Builds a list dialog backed by BlueListAdapterNew, which receives the BLE helper, the
         * type, the dialog and the handler; how the rows behave is decided inside that adapter.
         */
        public MyDialog createListView(XBleUtil xBleUtil,int type,Handler handler) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.layout_dialog2_listview, null);
            TextView tvTitle = layout.findViewById(R.id.tip);
            tvTitle.setText(title);

            ListView mAvailableListView = layout.findViewById(R.id.list_view_blue);
            // A new adapter is made on every call, so getAdapterList refers only to the newest
            // list dialog.
            adapterNew = new BlueListAdapterNew(xBleUtil,type,context,dialog,handler);

            mAvailableListView.setAdapter(adapterNew);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Builds the two-field dialog whose confirm button sends the user and password texts to
         * the two-string listener; a touch outside the dialog does not close it, and the window is
         * shifted up from the center.
         */
        public MyDialog createDNLow(Handler handler,int type) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
            final MyDialog dialog = new MyDialog(context
                    , R.style.DialogTheme);
            this.dialog = dialog;
            dialog.setCanceledOnTouchOutside(false);

            View layout = inflater.inflate(R.layout.layout_dialog_dnlow, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText operator_phone = layout.findViewById(R.id.edit_dialog_user);

            final EditText operator_passwd = layout.findViewById(R.id.edit_dialog_passwd);
            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.textView_confirm))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener2 != null) {
                    layout.findViewById(R.id.textView_confirm)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Both fields are read when the button is clicked, so
                                            // the listener gets whatever is typed at that moment;
                                            // neither text is checked for emptiness here.
                                            positiveButtonClickListener2.onClick(dialog
                                                    , operator_phone.getText().toString()
                                            ,operator_passwd.getText().toString());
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
                // The cancel side still uses the single-string listener and passes "" as the text.
                if (negativeButtonClickListener1 != null) {
                    layout.findViewById(R.id.textView_cancel)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            negativeButtonClickListener1
                                                    .onClick(dialog,"");
                                        }
                                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.textView_cancel).
                        setVisibility(View.GONE);
            }
            dialog.setContentView(layout);

            // The window attributes are changed only after setContentView has set the layout.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity( Gravity.CENTER );
            // With center gravity, y is an offset in pixels from the center, so -200 places the
            // dialog 200 pixels above the middle of the screen.
            lp.y = -200;//将Dialog从居中位置向上偏移
//       将属性设置给窗体
            dialog.getWindow().setAttributes(lp);

            return dialog;
        }
    }


}
