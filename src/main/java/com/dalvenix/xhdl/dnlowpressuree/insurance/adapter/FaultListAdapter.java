/*
 * Fills a ListView from a list of Fault objects. Each row is numbered from 1 and shows the line
 * name and fault type, the description and the date. Tapping the description parses longitude and
 * latitude out of the fault's GPS string and shows them in a map dialog through MapUtil. Tapping
 * the assessment button opens MainConnectActivity with a flag marking entry from a fault.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.map.MapUtil;
import com.dalvenix.xhdl.dnlowpressuree.model.Fault;
import com.dalvenix.xhdl.dnlowpressuree.util.Common;

import java.util.ArrayList;
import java.util.List;

public class FaultListAdapter<F> extends BaseAdapter {

	private Context context;

	/**
	 * getCount dereferences this list, so it must be non-null; it is held by reference, not
	 * copied.
	 */
	private List<Fault> objects = null;

	public FaultListAdapter(Context context, ArrayList<Fault> objects) {
		this.objects = objects;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Views are looked up only when a row is first inflated, and recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.fault_listviewitem, null);

			viewHolder.faultTitle = convertView
					.findViewById(R.id.faultTitle);
			viewHolder.faultDesc = convertView
					.findViewById(R.id.faultDes);
			viewHolder.faultDate = convertView
					.findViewById(R.id.faultDate);
			viewHolder.faultAssessment = convertView
					.findViewById(R.id.faultAssessment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Fault fault = getItem(position);

		// Example: position 0, line "L1" and type "T" give "1、L1  T".
		String faultTitle = (position+1)+"、"+fault.getLineName()+ "  " + fault.getFaultType();

		viewHolder.faultTitle.setText(faultTitle);
		viewHolder.faultDesc.setText(fault.getFaultDescribe());
		viewHolder.faultDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapUtil mapUtil = new MapUtil(context);
				String faultGps = fault.getFaultGps();

				// The GPS string is expected to hold "&x=", "&y=" and "&z=" in that order, with
				// longitude between the x and y markers and latitude between y and z. For example
				// "...&x=120.5&y=30.2&z=0" gives lon 120.5 and lat 30.2.
				int xIndex = faultGps.indexOf("&x=");
				int yIndex = faultGps.indexOf("&y=");
				int zIndex = faultGps.indexOf("&z=");

				double lon = Double.parseDouble(faultGps.substring(xIndex + 3, yIndex));
				double lat = Double.parseDouble(faultGps.substring(yIndex + 3, zIndex));

				// Latitude goes first and longitude second, the reverse of the parse order above.
				mapUtil.showMapToastDialog(lat, lon);
			}
		});
		viewHolder.faultDate.setText(fault.getFaultData());
		// 故障判断：进入巡查助手
		viewHolder.faultAssessment.setVisibility(View.VISIBLE);
		viewHolder.faultAssessment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainConnectActivity.class);
				// Tells MainConnectActivity that it was opened from a fault row.
				intent.putExtra(Common.IS_ENTER_ASSISTANT_FROM_FAULT, true);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public Fault getItem(int position) {
		return objects.get(position);
	}

	private static class ViewHolder {

		TextView faultTitle;
		TextView faultDesc;
		TextView faultType;
		TextView faultDate;
		ImageButton faultAssessment;
	}

}
