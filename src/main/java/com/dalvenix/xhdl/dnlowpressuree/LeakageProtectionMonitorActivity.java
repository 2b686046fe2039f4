/*
 * Loads a station → line → trans → device tree from the server and lets the user open a device's
 * monitoring screen. onCreate reads the project, station, aor, line and device-type ID strings
 * from the intent. If the network is up, it asks NetWorkUtils.getLPMDeviceRequest to fetch
 * devices, passing mHandler and MSG_REQUEST_RESULT so the reply comes back as a message.
 * LPMHandler parses that reply and passes the LPMonitor array to setLPMonitorDeviceTree, which
 * builds a Node tree and binds it to code_list through a TreeAdapter. onItemClick then expands
 * branches or starts MonitorDeviceActivity for a deep leaf.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Device;
import com.dalvenix.xhdl.dnlowpressuree.model.Node;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeakageProtectionMonitorActivity extends Activity implements AdapterView.OnItemClickListener{
	private static final String TAG= "MonitorActivity";
    private ListView code_list;
    private Button returnbackButton;
    private LPMHandler mHandler;
    /**
     * Kept as a field because LPMHandler checks it again when the reply arrives, long after
     * onCreate has returned.
     */
    private String devTypeIDArray = "";
    /**
     * Passed into the request so the reply message carries this what value; the handler switches
     * on it.
     */
    private static final int MSG_REQUEST_RESULT = 180;
    private static final int MSG_REQUEST_TIMEOUT = 1000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, and setFeatureInt after it,
		// or the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_leakage_protection_monitor);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
	    returnbackButton = findViewById(R.id.returnButton);
	    Intent devIntent = getIntent();
	    String projectIDArray = devIntent.getStringExtra("PROJECTIDARRAY");        //项目ID串
	    String stationIDArray = devIntent.getStringExtra("STATIONIDARRAY");
	    String aorIDArray = devIntent.getStringExtra("AORIDARRAY");
	    String lineIDArray = devIntent.getStringExtra("LINEIDARRAY");
	    devTypeIDArray = devIntent.getStringExtra("DEVICETYPEIDARRAY");
		TextView titletext = findViewById(R.id.Titletext);
		titletext.setText("漏保监测");
		code_list = findViewById(R.id.code_list1);
		code_list.setOnItemClickListener(this);
		returnbackButton.setOnClickListener(new Returnlistener());
		// The handler is created before the request is sent, because the request needs it to
		// deliver the reply.
		mHandler = new LPMHandler(LeakageProtectionMonitorActivity.this);
		// When offline, no request is made, so no adapter is ever set and the list stays empty.
		if(Utils.isNetworkConnected(LeakageProtectionMonitorActivity.this))
		{
			NetWorkUtils.getLPMDeviceRequest(mHandler, devTypeIDArray, projectIDArray, stationIDArray, aorIDArray, lineIDArray, MSG_REQUEST_RESULT);
		}
		else
		{
			Utils.makeToast(LeakageProtectionMonitorActivity.this, "网络连接断开，请检查网络");
		}
	}
    @Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        // The cast relies on code_list holding the TreeAdapter set in setLPMonitorDeviceTree.
        TreeAdapter adapter = (TreeAdapter) parent.getAdapter();  
        // Tapping a node that has children only toggles it; other nodes fall through to the level
        // check.
        if(adapter.isExpandable(position)) {  
            adapter.ExpandOrCollapse(position);  
        } else {
        	Node onClickNode = (Node)parent.getAdapter().getItem(position);
        	 // Only nodes whose getLevel() exceeds 3 open the detail screen; shallower leaves do
        	 // nothing.
        	 if(onClickNode.getLevel() > 3)
        	 {
             	Intent intent = new Intent(LeakageProtectionMonitorActivity.this, MonitorDeviceActivity.class); 
             	// The node value holds the deviceCode and the text holds the display label built
             	// in setLPMonitorDeviceTree.
             	intent.putExtra("DEVICEID", onClickNode.getValue());                    //设备ID 
                intent.putExtra("POLEMSG", onClickNode.getText());
              	LeakageProtectionMonitorActivity.this.startActivity(intent);
        	 }
        }  
    }
    
    /**
     * description：设置漏保监测设备树控件
     * @param lpmJsonArray
     */
    private void setLPMonitorDeviceTree(JSONArray lpmJsonArray) {
    	Node root = new Node("所有设备", "000000", 20); 
    	root.setCheckBox(false);
    	try {
    		// An empty array skips the loop, so no adapter is set.
    		int stationNum = lpmJsonArray.length();
    		if(stationNum > 0 ){
        		for(int i=0;i<stationNum;i++)
        		{
        			JSONObject stationJsonObject = lpmJsonArray.getJSONObject(i);
        			String STATION_ID = stationJsonObject.getString("stationID");               //站点ID
					String STATION_NAME = stationJsonObject.getString("stationName");        //站点名
					
					Node sNode = new Node(STATION_NAME, STATION_ID, 18);
					sNode.setParent(root);   
					sNode.setCheckBox(false);
					
					// getString returns a nested array as its text too, so re-parsing accepts
					// subLines sent either as a real array or as a JSON string.
					String subLinesArray =  stationJsonObject.getString("subLines");
					JSONArray lineSequence = new JSONArray(subLinesArray);
					for(int j=0;j<lineSequence.length();j++)
					{
						JSONObject linesJsonObject = lineSequence.getJSONObject(j);   
						String LINE_ID=linesJsonObject.getString("lineID");               //线路ID
			            String LINE_NAME=linesJsonObject.getString("lineName");           //线路名
			            
			            Node lNode = new Node(LINE_NAME, LINE_ID, 16); 
			            lNode.setParent(sNode);                                    
			            lNode.setCheckBox(false);
			            
			            String subtransString =  linesJsonObject.getString("subTrans");
						JSONArray subTransSequence = new JSONArray(subtransString);
						for(int k=0;k<subTransSequence.length();k++)
						{
							JSONObject transJsonObject = subTransSequence.getJSONObject(k);   
					        String TRANS_ID=transJsonObject.getString("transID");             //台区ID
					        String TRANS_NAME=transJsonObject.getString("transName");        //台区名
					        
					        Node tNode = new Node(TRANS_NAME, TRANS_ID, 16);        
					        tNode.setParent(lNode);                                        
					        tNode.setCheckBox(false);
					        
					        String subDevString = transJsonObject.getString("subDevices");
							JSONArray devSequence = new JSONArray(subDevString);
							for(int l=0;l<devSequence.length();l++)
							{
								JSONObject devJsonObject = devSequence.getJSONObject(l);
						        Device device = new Device();
						        String POLE = devJsonObject.getString("pole");
						        String DEV_ID = devJsonObject.getString("deviceCode");
						        
						        device.setInstallType(devJsonObject.getInt("installType"));
						        String installDesc = "";
						        // installType 1 gives the first label and every other value gives
						        // the second; for example, type 1 with pole "P3" yields the text
						        // "用户侧漏保P3".
						        if(devJsonObject.getInt("installType") == 1 )
						        {
						        	installDesc = "用户侧";
						        }
						        else
						        {
						        	installDesc = "变压器出口";
						        }
						        Node dNode = new Node(installDesc + "漏保" + POLE, DEV_ID, 14);                                      
						        dNode.setParent(tNode);
						        dNode.setCheckBox(false);
						        // Each child is added only after its own subtree is filled, so a
						        // parent never holds a half-built branch.
						        tNode.add(dNode);
							}
							lNode.add(tNode);
						}
						sNode.add(lNode);
					}
					root.add(sNode);
					// A new adapter is built and set at the end of every station iteration, so
					// after the last station the list shows the whole tree. If a later station
					// throws, the stations already added stay visible.
					TreeAdapter adapter = new TreeAdapter(LeakageProtectionMonitorActivity.this, root);
					adapter.setCheckBox(true);  
					adapter.setExpandedCollapsedIcon(R.drawable.tree_ex, R.drawable.tree_ec);  
					// Sets the expand level of the initial tree to 2 via
					// TreeAdapter.setExpandLevel.
					adapter.setExpandLevel(2); 
			        code_list.setAdapter(adapter);
        		}
        	}
		} catch (JSONException e) {
			// Any missing key or malformed nested array ends the whole build at that point; the
			// error is only logged.
			LogUtils.e(TAG, "setLPMonitorDeviceTree() JSONException : " + e.toString());
		}
	}  
	class Returnlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LeakageProtectionMonitorActivity.this.finish();
		}
	}
	/**
	 * Static nested class; it reaches the activity through the activity field set in its
	 * constructor.
	 */
	private static class LPMHandler extends Handler {
		private LeakageProtectionMonitorActivity activity;  
		
		private LPMHandler(LeakageProtectionMonitorActivity activity){  
	        WeakReference<LeakageProtectionMonitorActivity> weakReference = new WeakReference<LeakageProtectionMonitorActivity>(activity);  
	        this.activity = weakReference.get();
	    }
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
            {
                case MSG_REQUEST_RESULT:
                	String respMsg = (String)msg.obj;
            		// A null or empty reply is ignored and no tree is built.
            		if(!TextUtils.isEmpty(respMsg))
            		{
            			try {
            				JSONObject lpmJsonObject = new JSONObject(respMsg);
            				JSONObject dataJsonObject = lpmJsonObject.getJSONObject("data");
            				// The tree is built only when the device-type string from the intent
            				// equals "18"; any other value leaves the list empty.
            				if(activity.devTypeIDArray.equals("18"))         
            				{
      		          	        activity.setLPMonitorDeviceTree(dataJsonObject.getJSONArray("LPMonitor"));
            				}
            			} catch (JSONException e) {
            				LogUtils.e(TAG, "handleMessage() MSG_REQUEST_RESULT JSONException : " + e.toString());
            			}
            		}
                    break;
                // Matched here, but nothing in this class posts this code itself.
                case MSG_REQUEST_TIMEOUT:
                	Utils.makeToast(activity.getApplicationContext(), "网络请求超时");
                	break;
                default:
                    break;
            }
		}
	}
}
