/*
 * Shows the signed-in user's name and phone, taken from static fields on Common, and turns four
 * rows into navigation. Three rows open informational screens; the logout row finishes the host
 * activity and opens the login screen. Click listeners are attached in onActivityCreated, which
 * runs after onCreateView has found the views.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.AboutusActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.MyselfContactActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.UserFeedbackActivity;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;

public class MenuSettingFragment extends Fragment {
    private Button my_signin_button;

    LinearLayout linearLayoutaboutus ;

    LinearLayout linearLayoutcontact ;

    LinearLayout linearLayoutfeedback ;

    TextView textViewDropout ;

    private ImageView my_headImageView;
    private TextView myselfUserName;
    private TextView myselfUserPhone;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_setting,container,false);
        my_headImageView = view.findViewById(R.id.my_headImageImageView);
        myselfUserName = view.findViewById(R.id.myselfUserName);
        myselfUserPhone = view.findViewById(R.id.myselfUserPhone);
        linearLayoutaboutus = view.findViewById(R.id.my_aboutus);
        linearLayoutcontact = view.findViewById(R.id.my_contact);
        linearLayoutfeedback = view.findViewById(R.id.my_feedback);
        textViewDropout = view.findViewById(R.id.my_dropout);

        // These values are read once per view creation, so later changes to Common appear only
        // when the view is rebuilt.
        myselfUserName.setText(Common.USER_NAME);
        myselfUserPhone.setText("个人账号:" + Common.USER_PHONE_NUMBER);



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each listener starts its screen with getActivity() as context, so the fragment must be
        // attached when a row is clicked.
        linearLayoutaboutus.setOnClickListener(new ClickListenerAboutus());
        linearLayoutcontact.setOnClickListener(new ClickListenerContact());
        linearLayoutfeedback.setOnClickListener(new ClickListenerFeedback());
        textViewDropout.setOnClickListener(new ClickListenerDropout());

        super.onActivityCreated(savedInstanceState);
    }
    class ClickListenerAboutus implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AboutusActivity.class);
            startActivity(intent);
        }

    }
    class ClickListenerContact implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyselfContactActivity.class);
            startActivity(intent);
        }

    }
    class ClickListenerFeedback implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UserFeedbackActivity.class);
            startActivity(intent);
        }

    }
    class ClickListenerDropout implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The host is asked to finish first and then starts the login screen. This uses the
            // same getActivity() reference, which is still returned during the call.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), LoginActivityOld.class);
            startActivity(intent);
        }

    }



}
