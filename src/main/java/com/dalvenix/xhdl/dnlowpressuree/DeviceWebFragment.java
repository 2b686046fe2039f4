/*
 * Shows one web page in a WebView with JavaScript, DOM storage and zoom enabled; the URL is passed
 * to the constructor. Link navigation stays inside the view. The back key steps back through the
 * page history by way of a Handler message, and once there is no history the host handles it.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;

public class DeviceWebFragment  extends Fragment {

	WebView mWeb;
	private View mContentView;
	private String url;
	private static final String APP_CACHE_DIRNAME = "/webcache";  
	
	public DeviceWebFragment() {
	}

	public DeviceWebFragment(String urlString) {
		url = urlString;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 mContentView = inflater.inflate(R.layout.fragment_device_web, null);
	     
	     mWeb = mContentView.findViewById(R.id.webView); 
	     WebSettings webSettings = mWeb.getSettings();  
	     webSettings.setDomStorageEnabled(true);
	     webSettings.setJavaScriptEnabled(true);  
	     mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);   //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
	     mWeb.getSettings().setSupportZoom(true);
	     mWeb.getSettings().setBuiltInZoomControls(true);
	     mWeb.loadUrl(url);
	     LogUtils.v("url", url);	      
	     webSettings.setUseWideViewPort(true);  
	     webSettings.setLoadWithOverviewMode(true);
	     // A plain WebViewClient makes clicked links load inside this WebView instead of an
	     // external browser.
	     mWeb.setWebViewClient(new WebViewClient());
	     mWeb.setOnKeyListener(new View.OnKeyListener() {
	    	  
	             @Override
	             public boolean onKey(View v, int keyCode,KeyEvent event) {
	                 // While the page has history, both the down and up events of the back key are
	                 // consumed, but only the down event sends message 1, so one press goes back
	                 // one page. With no history, returning false lets the activity handle back.
	                 if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {  //表示按返回键  时的操作
	                     if(event.getAction() == KeyEvent.ACTION_DOWN){
	                     	//后退  
	                         handler.sendEmptyMessage(1);
	                     }
	                     return true;    //已处理
	                 }
	                 return false;
	             }

	     });
		
		return mContentView;
	}
	
	private Handler handler = new Handler(){                       
        @Override            
        public void handleMessage(Message msg) {                   
            // Only what == 1 is acted on, and goBack runs when the handler processes the message.
            if(msg.what ==1){                              
            	mWeb.goBack();
            } 
        }; 
    };
	
   
	
}
