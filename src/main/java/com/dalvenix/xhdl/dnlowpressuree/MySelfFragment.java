/*
 * Fills a screen whose two wired rows check the app version and open the contact screen. A click
 * on the version row creates a Handler on the UI thread, then runs versionThread on a new thread.
 * That thread posts one form request to a remote builds endpoint and sends back the first line of
 * the reply in a Bundle, or an empty string. The handler turns that string into one of two
 * centered toasts.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.MyselfContactActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MySelfFragment extends Fragment {
	private Context mContext;
	private Handler appVersionHandler;

	LinearLayout linearLayoutversion, linearLayoutcontact,linearLayoutline,linearLayoutNot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the version and contact rows are looked up here. onActivityCreated attaches their
		// listeners and relies on these fields already being set.
		View view = inflater.inflate(R.layout.fg_myself, container, false);

		linearLayoutversion = view.findViewById(R.id.my_Version);
		linearLayoutcontact = view.findViewById(R.id.my_contact);

		return view;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		linearLayoutversion.setOnClickListener(new ClickListenerVersion());
		linearLayoutcontact.setOnClickListener(new ClickListenerContact());
		super.onActivityCreated(savedInstanceState);
	}

	public class versionThread implements Runnable {
		public void run() {
			String getappResponseStr = "";
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = null;
			// Posts three form fields: an app id, page 1 and an API key.
			HttpPost httpPOST = new HttpPost("http://www.pgyer.com/apiv1/app/builds");
			BasicNameValuePair xjiaoid = new BasicNameValuePair("aId", "YOUR_APP_ID");

			BasicNameValuePair page = new BasicNameValuePair("page", "1");
			BasicNameValuePair xjiaoapikey = new BasicNameValuePair("_api_key",
					"YOUR_API_KEY");

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(xjiaoid);
			list.add(page);
			list.add(xjiaoapikey);
			try {
				httpPOST.setEntity(new UrlEncodedFormEntity(list));
				try {
					httpResponse = httpclient.execute(httpPOST);
					// The body is read only on status 200, and only its first line is kept. Any
					// other status, or a caught exception, leaves the string empty.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
						getappResponseStr = reader.readLine();
						reader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after both the success path and the caught-exception paths, so a result
			// message is sent even when the request failed.
			httpclient.getConnectionManager().shutdown();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("appVersion", getappResponseStr);
			msg.setData(data);
			// Delivered to whichever handler the most recent click created.
			appVersionHandler.sendMessage(msg);
		}
	}

	class ClickListenerVersion implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// the handler must exist before the worker thread posts its result
			appVersionHandler = new Handler() {
				// The handler is created inside a click callback on the main thread, so it uses
				// the main looper and the toast is shown on that thread.
				@Override
				public void handleMessage(Message msg) {
					// An empty reply means the request failed. Any other reply gives the same fixed
					// toast.
					String appVersion = msg.getData().getString("appVersion");
					try {
						Toast toast = Toast.makeText(getActivity(), TextUtils.isEmpty(appVersion)
								? "版本信息获取失败 请稍后再试" : "当前版本2.0 为最新版本 ", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// Each click makes a new handler and a new thread, so repeated clicks start several
			// requests at once.
			new Thread(new versionThread()).start();
		}
	}

	class ClickListenerContact implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the contact screen with no extras.
			Intent it = new Intent(getActivity(), MyselfContactActivity.class);
			startActivity(it);
		}
	}
	class ClickListenerLine implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}
	class ClickListenerNot implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}
}
