/*
 * Collects a short survey plus optional free text and posts them as one feedback string.
 * getFeedbackItems builds nine fixed items in three groups, which SubjectAdapter shows in the
 * list. Taps update the adapter's map of item id to checked state, and radioButtonSelectedMaps
 * keeps at most one checked item per single-choice group. On submit, checked items are sorted into
 * three answer fields by item id and joined with the text. The result is sent with the stored
 * phone number and user name before the activity closes.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.myself;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.SubjectAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.SubjectItem;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Experience Feedback
 * */
public class UserFeedbackActivity   extends Activity {

	private String titleText = "用户体验反馈";// Define the name of the interface
	/**
	 * These three are filled only by the submit loop, which assigns them but never resets them.
	 */
	private String userfeedbackStr1 = "";//实用性
	private String userfeedbackStr2 = "";//顺畅性
	private String userfeedbackStr3 = "";//不满意
	private String userfeedbackStr = "";

	private TextView  titleView;      //头布局TextView
	private EditText userfeedbackEditText;
	private Button   userfeedbackSubmitbutton;
	private Button returnButton;

	private ListView lvSubject;               //反馈题目显示列表框
	private List<SubjectItem> list;
	private SubjectAdapter subjectAdapter;    //列表框的adapter实现类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		titleView = findViewById(R.id.Titletext);
		titleView.setText(titleText);           //  set the name
		findView();
	}

	private void findView(){

		returnButton = findViewById(R.id.returnButton);
		lvSubject = findViewById(R.id.lv_userfeedback_subject);//显示列表框
		userfeedbackEditText = findViewById(R.id.UserfeedbackEditText);//体验的
		userfeedbackSubmitbutton = findViewById(R.id.UserfeedbackSubmitbutton);

		list =  getFeedbackItems();
		subjectAdapter = new SubjectAdapter(list, UserFeedbackActivity.this);
		lvSubject.setAdapter(subjectAdapter);
		// Created here, before any tap can reach the item listener that reads it.
		radioButtonSelectedMaps = new HashMap<String, String>();
		//提交
		userfeedbackSubmitbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // Walks items in list order. For each checked item, ids 01–03 fill the first
               // answer, 11–13 the second, and every other id the third. When several items of one
               // group are checked, the latest in the list wins.
               for(int i=0;i<list.size();i++){
            	   if(subjectAdapter.getSubjectItemMap().get(list.get(i).getItemId())){
            		   if(list.get(i).getItemId().equals("01") || list.get(i).getItemId().equals("02") || list.get(i).getItemId().equals("03")){
            			   userfeedbackStr1= list.get(i).getItemName();
            		   }else if(list.get(i).getItemId().equals("11") || list.get(i).getItemId().equals("12") || list.get(i).getItemId().equals("13")){
            			   userfeedbackStr2 = list.get(i).getItemName();
            		   }else {
            			   userfeedbackStr3 = list.get(i).getItemName();
            		   }
            	   }
               }
				// The network check comes first, so while offline the text is neither read nor
				// length-checked.
				if (!Utils.isNetworkConnected(UserFeedbackActivity.this)) {
					DisplayToast("网络连接异常,请检查");
				}else {
					userfeedbackStr = userfeedbackEditText.getText().toString();
					// Counts chars: 150 passes, while 151 shows a toast and keeps the screen open
					// with its input.
					if (userfeedbackStr.length() > 150) {
						Utils.makeToast(getApplicationContext(), "内容需少于150字");
						return;
					}
					// Rejects only when all three answers and the text are empty; any one of them
					// is enough to send.
					if (TextUtils.isEmpty(userfeedbackStr1) && TextUtils.isEmpty(userfeedbackStr2) && TextUtils.isEmpty(userfeedbackStr3) && TextUtils.isEmpty(userfeedbackStr)) {
						Utils.makeToast(getApplicationContext(), "请选择填入您的体验");
					} else {
						// Empty slots keep their labels: picking 非常满意 and 交互方式 with text ok gives
						// 实用性:非常满意;顺畅性:;不满意:交互方式;个人意见:ok.
						StringBuilder strbuilder = new StringBuilder();
						strbuilder  .append("实用性")
								.append(":").append(userfeedbackStr1)
								.append(";")
								.append("顺畅性")
								.append(":").append(userfeedbackStr2)
								.append(";")
								.append("不满意")
								.append(":").append(userfeedbackStr3)
								.append(";")
								.append("个人意见")
								.append(":").append(userfeedbackStr)
								.append(".");
						// A JSONException here is only printed, and the request is still posted
						// with whatever fields were added.
						JSONObject json = PublicData.reqDataJSONObj();
						try {
							json.put("phoneNumber", Common.USER_PHONE_NUMBER);
							json.put("userName", Common.USER_NAME);
							json.put("feedback",strbuilder.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// finish is called as soon as this call returns; nothing here reads a
						// reply.
						NetWorkUtils.postinsurancefeedbackRequest(json);
						finish();
					}
				}
			}
		});

     	//返回
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		//选择题目选项
		lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SubjectAdapter.ViewHolder vh = (SubjectAdapter.ViewHolder)view.getTag();
				// Rows whose type text reads true act as checkboxes and only flip their own map
				// entry.
				if(vh.tvIsMultiChoice.getText().equals("true")){
					vh.cbSubjectItem.toggle();
					subjectAdapter.getSubjectItemMap().put(vh.tvSubjectItemId.getText().toString(), vh.cbSubjectItem.isChecked());
				}else{
					// For single-choice rows, the group's previously recorded item is set to false
					// before the new one is recorded, then the list is redrawn. For example,
					// choosing 11 then 13 in group 1 leaves 11 false and 13 true.
					String subjectId = vh.tvSubjectId.getText().toString();
					String subjectItemId = vh.tvSubjectItemId.getText().toString();
					if(radioButtonSelectedMaps.containsKey(subjectId)){
						subjectAdapter.getSubjectItemMap().put(radioButtonSelectedMaps.get(subjectId), false);
					}
					radioButtonSelectedMaps.put(subjectId, subjectItemId);
					vh.rbSubjectItem.toggle();
					subjectAdapter.getSubjectItemMap().put(subjectItemId, vh.rbSubjectItem.isChecked());
					updateListView();
				}

			}
		});
	}

	private void updateListView() {
		subjectAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps subject id to the item id last chosen in that single-choice group; checkbox taps never
	 * write here.
	 */
	private HashMap<String, String> radioButtonSelectedMaps;

	/**
	 * Implement the toast
	 */
	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, the touch only hides the keyboard: the result of
		// hideSoftInputFromWindow is returned and super is skipped.
		if (this.getCurrentFocus() != null) {
			// Hide the soft keyboard when touching outside the input field.
			return ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							UserFeedbackActivity.this.getCurrentFocus()
									.getWindowToken(),
							0);
		}
		return super.onTouchEvent(event);
	}

	public List<SubjectItem> getFeedbackItems() {
    	// Nine items in three groups keyed 0, 1 and 2, and only each group's first item carries
    	// the question text. The submit loop sorts answers by ids 01–03 and 11–13 and sends the
    	// rest to the third answer, so these ids and that loop must change together.
    	List<SubjectItem> list = new ArrayList<SubjectItem>();
    	HashMap<String, String> jsonMap = new HashMap<String, String>();

		SubjectItem subjectItem = new SubjectItem("0", "1、您对ExampleApp的实用性是否满意？", "01", "非常满意", false);
		list.add(subjectItem);
		subjectItem = new SubjectItem("0", "", "02", "一般", false);
		list.add(subjectItem);
		subjectItem = new SubjectItem("0", "", "03", "不太满意", false);
		list.add(subjectItem);

		subjectItem = new SubjectItem("1", "2、您是否能够顺利的找到您想要关注的信息？", "11", "非常顺畅", false);
		list.add(subjectItem);
		subjectItem = new SubjectItem("1", "", "12", "一般般", false);
		list.add(subjectItem);
		subjectItem = new SubjectItem("1", "", "13", "不太顺利", false);
		list.add(subjectItem);

		subjectItem = new SubjectItem("2", "3、您在使用APP的过程中对那些方面最不满意？", "21", "界面设计", false);
		list.add(subjectItem);
		subjectItem = new SubjectItem("2", "", "22", "交互方式", false);
		list.add(subjectItem);
		subjectItem = new SubjectItem("2", "", "23", "实用功能", false);
		list.add(subjectItem);

		return list;
	}
}
