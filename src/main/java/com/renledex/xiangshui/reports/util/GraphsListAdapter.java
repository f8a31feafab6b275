/*
 * Backs a list of week or month charts: one row per GraphBean plus a final row whose button opens
 * EditGraphViewOrderActivity for result through the fragment with request code 1011. Each data row
 * gets a freshly inflated layout, chosen by the bean's icon resource and filled with name, unit
 * and range text; only the row at the selected index also builds a LineGraphView. createLineGraph
 * picks the viewport and horizontal labels from isWeek, and the y range and vertical labels from
 * the icon, using getVerLabels for evenly stepped labels listed top-down.
 */
package com.renledex.xiangshui.reports.util;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.reports.activitys.EditGraphViewOrderActivity;
import com.renledex.xiangshui.reports.bean.GraphBean;
import com.renledex.xiangshui.reports.view.graphview.GraphViewSeries;
import com.renledex.xiangshui.reports.view.graphview.GraphViewStyle;
import com.renledex.xiangshui.reports.view.graphview.LineGraphView;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphsListAdapter extends  BaseAdapter {
	/**
	 * graph,周/月报告的图表
	 */
	private byte selelctIndex = 0;
	/**
	 * Kept as given; the row count is its size plus one.
	 */
	private List<GraphBean> datas;
	private Context context;
	private LayoutInflater infter;

	private Fragment frag;

	private boolean isWeek;

	public GraphsListAdapter(List<GraphBean> datas, Context context,Fragment frag,boolean isWeek){
		this.datas = datas;
		this.context = context;
		infter = LayoutInflater.from(context);
		this.frag = frag;
		this.isWeek = isWeek;
	}
	public void setSelectIndex(byte selctIndex){
		// The index equal to datas.size() is the editor row and is ignored, so the previous
		// selection stays; as a byte the index tops out at 127.
		if(selctIndex!=datas.size()){//最后一个item是排序
			selelctIndex = selctIndex;				
		}
	}
	public byte getSelectIndex(){
		return selelctIndex;
	}
	@Override
	public int getCount() {
		// The extra row is the editor button.
		return datas.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// convertView is never reused; each call inflates a new row.
		if(position == getCount()-1){
			v = infter.inflate(R.layout.item_graph_editor, null);
			Button editor = (Button) v.findViewById(R.id.item_graph_editor);
			editor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, EditGraphViewOrderActivity.class);
					in.putExtra("isWeek", isWeek);
					frag.startActivityForResult(in, 1011);
				}
			});
		}else{
			GraphBean bean = datas.get(position);
			TextView rang1_2 = null;
			TextView nameLabel2 = null;
			TextView unit2 = null;
			TextView range2 = null;
			TextView range2_2 = null;
			ImageView	compareImg2 = null;
			// The sleep-time icon gets the two-value layout, every other icon the single-value
			// one.
			switch (bean.iconRes) {
			case R.drawable.icon_chart_sleeptime:
				v = infter.inflate(R.layout.item_graph_style4, null);
				break;
			default:
				v = infter.inflate(R.layout.item_graphview1, null);			
				break;
			}
			ImageView icon = (ImageView) v.findViewById(R.id.item_graph_img);
			TextView nameLabel = (TextView) v.findViewById(R.id.item_graph_label);
			TextView unit = (TextView) v.findViewById(R.id.item_graph_unit);
			TextView range = (TextView) v.findViewById(R.id.item_graph_range1_1);
			LinearLayout LlView = (LinearLayout) v.findViewById(R.id.item_draw);
			ImageView compareImg = (ImageView) v.findViewById(R.id.item_graph_img1);
			// The second-value views are looked up only when a second bean exists.
			if(bean.secondeBean!= null){
				nameLabel2 = (TextView) v.findViewById(R.id.item_graph_label2);
				unit2 = (TextView) v.findViewById(R.id.item_graph_unit2);
				range2 = (TextView) v.findViewById(R.id.item_graph_range2_1);
				rang1_2 = (TextView) v.findViewById(R.id.item_graph_range1_2);
				range2_2 = (TextView) v.findViewById(R.id.item_graph_range2_2);
				compareImg2 = (ImageView) v.findViewById(R.id.item_graph_img2);
			}

			icon.setImageResource(bean.iconRes);
			nameLabel.setText(context.getResources().getString(bean.nameLabelRes));
			// compareImg ends up hidden in both branches; a month row with a compare icon only has
			// its image set.
			if(bean.compareIconRes != 0 && !isWeek){
				compareImg.setImageResource(bean.compareIconRes);
				compareImg.setVisibility(View.GONE);
			}else{
				compareImg.setVisibility(View.GONE);
				if(compareImg2 != null){
					compareImg2.setVisibility(View.GONE);
				}
			}
			if(bean.unitNameRes == 0){
				unit.setVisibility(View.GONE);
			}else{
				unit.setText(context.getResources().getString(bean.unitNameRes));
				unit.setVisibility(View.VISIBLE);
			}
			range.setText(bean.rangeStr);

			// Heart and breath rows replace the unit text, though a row with unitNameRes 0 keeps
			// the unit hidden.
			switch(bean.iconRes){
			case R.drawable.heart_w2x:
				unit.setText(R.string.unit_heart);
				break;
			case R.drawable.huxi_whitebg:
				unit.setText(R.string.unit_breath);
				break;
			case R.drawable.icon_chart_sleeptime:
				// Requires a second bean and both range strings to hold a ':'; each is split in
				// two, e.g. "7:30" gives "7" and "30".
				String[] timeParts = bean.rangeStr.split(":");
				range.setText(timeParts[0]);
				rang1_2.setText(timeParts[1]);
				String[] secondTimeParts = bean.secondeBean.rangeStr.split(":");
				range2.setText(secondTimeParts[0]);
				range2_2.setText(secondTimeParts[1]);
				nameLabel2.setText(bean.secondeBean.nameLabelRes);
				compareImg2.setImageResource(bean.secondeBean.compareIconRes);
				compareImg2.setVisibility(View.GONE);
				unit2.setVisibility(View.GONE);
				break;
			}

			//默认选中第一个
			if(position == selelctIndex){
				// Only the selected row shows a graph; removeAllViews drops any earlier graph
				// before the new one is added.
				LlView.setVisibility(View.VISIBLE);
				LlView.removeAllViews();
				LineGraphView lineGraphView = createLineGraph(bean, false);
				LlView.addView(lineGraphView);
			}
		}
		return v;
	}
	private LineGraphView createLineGraph(GraphBean bean,boolean withRightLabel){

		// getView always passes false for withRightLabel.
		LineGraphView graph = new LineGraphView(context , "",withRightLabel);
		graph.HorizontalLableShowTop = true;
		GraphViewSeries  series = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color.WHITE, 2), bean.datas);
		graph.addSeries(series);
		// Month charts use viewport (1, 30), week charts (-1, 8).
		if(!isWeek){
			graph.setViewPort(1, 30);
		}else{
			graph.setViewPort(-1, 8);
		}

		graph.setDrawDataPoints(true);
		graph.setDataPointsRadius(DensityUtil.dip2px(context, 3f));

		GraphViewStyle sleepTime_gvs = graph.getGraphViewStyle();
		sleepTime_gvs.setLegendBorder(DensityUtil.dip2px(context, 12f));

		ArrayList<String> horlabels = new ArrayList<String>();
		horlabels.clear();
		if(!isWeek){
			sleepTime_gvs.setNumHorizontalLabels(7);
		}else{
			// Two blanks, then the week names inserted at index 1, leave one blank at each end; a
			// seven-name array gives 9 labels, matching setNumHorizontalLabels(9).
			horlabels.add("");
			horlabels.add("");
			horlabels.addAll(1, Arrays.asList(context.getResources().getStringArray(R.array.arr_week)));
			String[] ss = new String[horlabels.size()];
			graph.setHorizontalLabels(horlabels.toArray(ss) );//横坐标
			sleepTime_gvs.setNumHorizontalLabels(9);
		}
		sleepTime_gvs.setHorizontalLabelsColor(Color.parseColor("#4D7388"));

		sleepTime_gvs.setVerticalLabelsColor(context.getResources().getColor(R.color.white_50));
		sleepTime_gvs.setVerticalLabelsAlign(Paint.Align.CENTER);
		sleepTime_gvs.setVerticalLabelsWidth(DensityUtil.dip2px(context, 30f));
		int max;

		switch(bean.iconRes){
		// Heart rows fix the y range at 0 to 150 and pass 50 and 100 with a faint colour to
		// setRect.
		case R.drawable.icon_chart_heartbeat:
		case R.drawable.heart_w2x:
			sleepTime_gvs.setNumVerticalLabels(4);
			graph.setMinMaxY(0,150);
			graph.setRect(50, 100, context.getResources().getColor(R.color.white_15));
			break;
		case R.drawable.icon_chart_breath:
		case R.drawable.huxi_whitebg:
			sleepTime_gvs.setNumVerticalLabels(4);//纵坐标个数
			graph.setMinMaxY(0,30);
			graph.setRect(10, 20, context.getResources().getColor(R.color.white_15));
			break;
		case R.drawable.icon_chart_sleeptime:
			sleepTime_gvs.setNumVerticalLabels(6);
			// bean.max is divided by 60 with integer division and raised by one, e.g. 450 gives 8,
			// before SleepUtil.getGraphMaxValue sets the top.
			max = SleepUtil.getGraphMaxValue(0, bean.max/60+1, 5);
			graph.setMinMaxY(0,max);

			// The second bean's data is drawn as a second line in another colour.
			GraphViewSeries  series2 = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(context.getResources().getColor(R.color.graph_right_label_color), 2), bean.secondeBean.datas);
			graph.addSeries(series2);

			break;
		case R.drawable.icon_chart_bedtime:			
		case R.drawable.icon_chart_getup:
			sleepTime_gvs.setNumVerticalLabels(5);
			max = SleepUtil.getGraphMaxValue(bean.min,bean.max,4);
			graph.setMinMaxY(bean.min,max);
			// Bed and wake-up labels wrap at 24.
			String[] verLabels = getVerLabels(bean.min,max,4,true);
			graph.setVerticalLabels(verLabels);
			break;
		case R.drawable.icon_chart_fallsleep:
			sleepTime_gvs.setNumVerticalLabels(4);
			max = SleepUtil.getGraphMaxValue(bean.min,bean.max,3);
			graph.setMinMaxY(bean.min,max);
			// Fall-asleep labels are not wrapped.
			String[] verLabels1 = getVerLabels(bean.min,max,3,false);
			graph.setVerticalLabels(verLabels1);
			break;
		case R.drawable.report_icon_chart_score:
			sleepTime_gvs.setNumVerticalLabels(6);
			graph.setMinMaxY(0,100);
			break;
		default:
			sleepTime_gvs.setNumVerticalLabels(4);
			max = SleepUtil.getGraphMaxValue(bean.min,bean.max,3);
			graph.setMinMaxY(bean.min,max);
			String[] verLabels2 = getVerLabels(bean.min,max,3,true);
			graph.setVerticalLabels(verLabels2);
			break;
		}
		return graph;
	}
	/**
	 * Builds spaceNum + 1 labels from min to max with index 0 the highest. A range narrower than
	 * spaceNum is widened downward so the step is at least 1: min 5, max 6, spaceNum 3 gives min 3
	 * and labels 06, 05, 04, 03. The integer step can fall short of max: min 0, max 10, spaceNum 3
	 * gives step 3 and a top label of 09. With isTime values wrap at 24: min 22, max 30, spaceNum
	 * 4 gives 06, 04, 02, 00, 22.
	 */
	public String[] getVerLabels(int min,int max,int spaceNum,boolean isTime){
		String[] rightVerLabels = new String[spaceNum+1];
		if(max-min < spaceNum){
			min = max-spaceNum;
		}
		int step = (max-min)/spaceNum;
		for (int i = 0; i < (spaceNum+1); i++) {
			int value = (min+step*i);
			if(isTime){
				value = value%24;
			}
			// Single-digit values get a leading zero, e.g. 4 becomes "04".
			if(value<10){
				rightVerLabels[spaceNum-i] = "0"+String.valueOf(value);
			}else{
				rightVerLabels[spaceNum-i] = String.valueOf(value);
			}
		}
		return rightVerLabels;
	}
}
