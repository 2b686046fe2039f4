/*
 * Shows a fixed screen under a custom title bar whose back button only closes the activity.
 * onCreate requests the title feature, sets the content and title layouts in that order, then
 * fills in the title text and wires the button.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.myself;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;

public class AboutusActivity  extends Activity {

	private String titleText = "关于我们";// Define the name of the interface

	private TextView  titleView;      //头布局TextView

	private Button returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts this request only before setContentView; the title layout is attached
		// just after the content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_aboutus);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		titleView = findViewById(R.id.Titletext);
		titleView.setText(titleText);           //  set the name
		findView();
	}

	private void findView(){

		returnButton = findViewById(R.id.returnButton);

		returnButton.setOnClickListener(new Returnlistener());
	}

	class Returnlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AboutusActivity.this.finish();
		}
	}

}
