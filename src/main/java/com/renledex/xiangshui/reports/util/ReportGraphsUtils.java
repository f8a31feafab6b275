/*
 * Builds the chart models for a sleep report. getGraphs walks a list of style codes and, through
 * createGraphBean, turns each code into a GraphBean that summarises the current period's DataBean
 * records, sometimes compared with a previous period. Each builder plots one GraphViewData per
 * record, keyed by the summary id, tracks the minimum and maximum, and writes an average or label
 * string. When previous-period data is present, SleepUtil.compareReault picks the compare icon.
 * Clock-time charts turn record times into hour and minute pairs through TimeUtill.int2HMInt and
 * format them with getTimeInfoByHM. An empty current list yields no chart.
 */
package com.renledex.xiangshui.reports.util;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.bean.GraphBean;
import com.renledex.xiangshui.reports.view.graphview.GraphView.GraphViewData;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.List;

public class ReportGraphsUtils {
	
	/**
	 * Source mix reported by getDataType; createGoAsleepTime passes it to SleepUtil to pick the
	 * out-of-bed label.
	 */
	public enum DataType {
		DATA_PILLOW,
		DATA_NO_PILLOW,
		DATA_PILLOW_AND_OTHER
	}
	/**
	 * Returns the charts in the order of params and skips codes that produce null; a null or empty
	 * params gives an empty list. A null lastSource is replaced with an empty list, so builders
	 * see no previous period instead of null.
	 */
	public List<GraphBean> getGraphs(List<DataBean> source, List<DataBean> lastSource, byte[] params) {
		
		List<GraphBean> datas = new ArrayList<GraphBean>();
		if(lastSource ==null){
			lastSource= new ArrayList<DataBean>();
		}
		if (params != null && params.length > 0) {
			GraphBean bean = null;
			for (int i = 0; i < params.length; i++) {
				bean = createGraphBean(source, lastSource, params[i]);
				if (bean != null) {
					datas.add(bean);
				}
			}
		}
		return datas;
		
	}

	/**
	 * Maps a style code to a builder: 1 sleep and deep-sleep duration, 2 go-to-bed clock time
	 * (null is passed as its previous period, so it has no comparison), 3 time to fall asleep, 4
	 * wake-up clock time, 5 heart rate, 6 breath rate, 7 the wake-times count via
	 * createTurnOverGraph, 8 out-of-bed count, 16 sleep score. Any other code returns null.
	 */
	private GraphBean createGraphBean(List<DataBean> source, List<DataBean> lastSource, byte style) {
		GraphBean bean = null;
		switch (style) {
		case 1:
			bean = createWeekAvgSleepTime(source, lastSource);
			break;
		case 2:
			bean = createUpAndGoBedTime(source,null);
			break;
		case 3:
			bean = createGoAsleepTime(source,lastSource,(byte)0);
			break;
		case 4:
			bean = createWeekWakeUpGraph(source);
			break;
		case 5:
			bean = createHeartOrBreathGraph(source, lastSource,  true);
			break;
		case 6:
			bean = createHeartOrBreathGraph(source, lastSource,  false);
			break;
		case 7:
			bean = createTurnOverGraph(source, lastSource);
			break;
		case 8:
			bean = createGoAsleepTime(source,lastSource,(byte)5);
			break;
		case 16:
			bean = createSleepScoreGraph(source, lastSource);
			break;
		default:
			break;
		}
		return bean;
	}

	

	/**
	 * True if any code in the list equals 3; getDataType calls it only when more than one distinct
	 * code remains.
	 */
	private boolean hasPillow(List<Integer> sourceList) {
		for(int i =0 ;i<sourceList.size();i++){
			if(sourceList.get(i)== 3){
				return true;
			}
		}
		return false;
	}

	

	/**
	 * Plots each record's wake-up clock time as fractional hours. The time is the start time plus
	 * the duration and asleep time multiplied by the time step, converted in the record's
	 * timezone, so 06:45 plots as 6.75. Unlike createUpOrGoTimeGraph, times past midnight are not
	 * shifted.
	 */
	private GraphBean createWeekWakeUpGraph(List<DataBean> source) {
		GraphBean graphUpBed = null;
		if (source.size() == 0) {
			graphUpBed = null;
		} else {
			graphUpBed = new GraphBean();
			graphUpBed.iconRes = R.drawable.icon_chart_getup;
			graphUpBed.avgLabelRes = R.string.Avg;
			graphUpBed.nameLabelRes = R.string.label_wakeUpTime;
			graphUpBed.datas = new GraphViewData[source.size()];
			double minGoBed = 0;
			double maxGoBed = 0;
			int[] minGoBedArray = null;
			int[] maxGoBedArray = null;
			int[] avgGoBedArray = { 0, 0 };
			for (int i = 0; i < source.size(); i++) {
				Summary summ = source.get(i).getSumm();
				int startTime = summ.getStartTime();
				int duration = source.get(i).getAnaly().getDuration();
				int[] time = TimeUtill.int2HMInt(startTime + (duration + source.get(i).getAnaly().getAsleepTime()) * summ.getTimeStep(),
						summ.getTimezone(), 0);
				avgGoBedArray[0] += time[0];
				avgGoBedArray[1] += time[1];
				// Fractional hours feed the plot and the min and max tracking; 30 minutes adds
				// 0.5.
				double GoBedT = time[0] + time[1] / 60.0f;
				if (i == 0) {
					minGoBed = GoBedT;
					maxGoBed = GoBedT;
					minGoBedArray = time;
					maxGoBedArray = time;
				}
				if (minGoBed > GoBedT) {
					minGoBed = GoBedT;
					minGoBedArray = time;
				}
				if (maxGoBed < GoBedT) {
					maxGoBed = GoBedT;
					maxGoBedArray = time;
				}
				graphUpBed.datas[i] = new GraphViewData(summ.getId(), GoBedT);
			}
			// Hours and minutes are combined into total minutes before averaging, with no midnight
			// shift here.
			int avgUpBedMinutes = (avgGoBedArray[0] * 60 + avgGoBedArray[1]) / source.size();
			avgGoBedArray[0] = avgUpBedMinutes / 60;
			avgGoBedArray[1] = avgUpBedMinutes % 60;
			StringBuffer rangTimeSB = new StringBuffer();
			rangTimeSB.append(getTimeInfoByHM(minGoBedArray));
			rangTimeSB.append("~");
			rangTimeSB.append(getTimeInfoByHM(maxGoBedArray));
			graphUpBed.rangeStr = "";
			graphUpBed.avgValue = getTimeInfoByHM(avgGoBedArray);
			// Axis bounds are whole hours around the extremes; for example, 6.75 and 7.2 give 6
			// and 8.
			graphUpBed.min = (int) Math.floor(minGoBed);
			graphUpBed.max = (int) Math.ceil(maxGoBed);
		} 
		return graphUpBed;
	}
	

	/**
	 * Builds the sleep-duration chart and attaches a deep-sleep chart as its secondeBean. Plotted
	 * values are each duration divided by 60, while min and max keep the undivided values.
	 * rangeStr shows the integer average split by 60 around a colon, so an average of 450 reads
	 * 7:30.
	 */
	private GraphBean createWeekAvgSleepTime(List<DataBean> source, List<DataBean> secondSource){
		if (source.size() == 0) {
			return null;
		}
		GraphBean avgSleepTime = new GraphBean();//平均睡眠时长
		avgSleepTime.datas = new GraphViewData[source.size()];
		GraphBean  deepSleepGraph = new GraphBean();//平均深睡时长
		deepSleepGraph.datas = new GraphViewData[source.size()];
		int allSleepTime = 0,deepAllSleepTime=0;
		int minSleep =0,maxSleep=0,minDeep=0,maxDeep=0;
		for (int i = 0; i < source.size(); i++) {
			int sleepTime = source.get(i).getAnaly().getDuration();
			int deepSleep = source.get(i).getAnaly().getDeepSleepDuration();
			if(i==0){
				maxSleep = sleepTime;
				minSleep = sleepTime;
				maxDeep = deepSleep;
				minDeep = deepSleep;
			}
			avgSleepTime.datas[i] = new GraphViewData(source.get(i).getSumm().getId(), sleepTime / 60f);
			allSleepTime += sleepTime;
			
			deepSleepGraph.datas[i] = new GraphViewData(source.get(i).getSumm().getId(), deepSleep / 60f);
			deepAllSleepTime += deepSleep;
			
			if(minSleep>sleepTime){minSleep = sleepTime;}
			if(maxSleep<sleepTime){maxSleep = sleepTime;}
			if(minDeep>deepSleep){minDeep = deepSleep;}
			if(maxDeep<deepSleep){maxDeep = deepSleep;}
		}
		
		// Previous-period totals are summed only from records whose analysis is non-null.
		int secondSourceSize = 0,secondSleepTime = 0,lastDeepAllSleepTime = 0;
		if(secondSource==null){secondSourceSize=0;}else{secondSourceSize = secondSource.size();}
		if (secondSourceSize > 0) {
			for (int i = 0; i < secondSourceSize; i++) {
				
				Analysis analysis = secondSource.get(i).getAnaly();
				if(analysis!=null){
					secondSleepTime += analysis.getDuration();
					lastDeepAllSleepTime += analysis.getDeepSleepDuration();
				}
				
			}
			// Compares the integer averages of both periods. A result of -1 selects the worse
			// icon, 0 the same icon and any other value the better icon; every comparison in this
			// class maps results this way.
			byte result  =  SleepUtil.compareReault(allSleepTime / source.size(), (secondSleepTime/secondSourceSize), 0.1f);
			switch (result) {
			case -1:
				avgSleepTime.compareIconRes = R.drawable.icon_worse;
				break;
			case 0:
				avgSleepTime.compareIconRes = R.drawable.icon_same;
				break;
			default:
				avgSleepTime.compareIconRes = R.drawable.icon_better;
				break;
			}
		}
		
		avgSleepTime.iconRes = R.drawable.icon_chart_sleeptime;
		avgSleepTime.nameLabelRes = R.string.Label_Avg_SleepTime;
		int avg_SleepTime = allSleepTime / source.size();
		avgSleepTime.rangeStr = avg_SleepTime/60+":"+avg_SleepTime%60;
		
		deepSleepGraph.nameLabelRes = R.string.AvgDeepSleepTime;
		deepSleepGraph.unitNameRes = R.string.unit_hout_min;
		int avg_deepSleepTime = (deepAllSleepTime / source.size());
		deepSleepGraph.rangeStr = avg_deepSleepTime/60+":"+avg_deepSleepTime%60;
		
		// The deep-sleep comparison runs only when the previous period has records, and it divides
		// by that period's list size.
		if(secondSourceSize>0){
			byte deepSleepResult  =  SleepUtil.compareReault( avg_deepSleepTime , (lastDeepAllSleepTime / secondSourceSize), 0.1f);
			switch (deepSleepResult) {
			case -1:
				deepSleepGraph.compareIconRes = R.drawable.icon_worse;
				break;
			case 0:
				deepSleepGraph.compareIconRes = R.drawable.icon_same;
				break;
			default:
				deepSleepGraph.compareIconRes = R.drawable.icon_better;
				break;
			}
			
		}
		avgSleepTime.min = minSleep;
		avgSleepTime.max = maxSleep;
		deepSleepGraph.min = minDeep;
		deepSleepGraph.max = maxDeep;
		
		// The deep-sleep chart travels nested inside this bean, not as its own entry in the list
		// from getGraphs.
		avgSleepTime.secondeBean = deepSleepGraph;
		return avgSleepTime;
		
	}
	/**
	 * Passes false, so the chart uses each record's start time.
	 */
	private GraphBean createUpAndGoBedTime(List<DataBean> source, List<DataBean> secondSource) {
		return createUpOrGoTimeGraph(source, secondSource, false);
	}

	/**
	 * Builds a clock-time chart from the start time or, when isUpBed is true, from the start time
	 * plus record count times time step. Both variants use the same icon and the GoBedTime label.
	 * An empty source returns null after datas has been sized.
	 */
	private GraphBean createUpOrGoTimeGraph(List<DataBean> source, List<DataBean> secondSource, boolean isUpBed) {
		GraphBean graphUpBed = new GraphBean();
		if (isUpBed) {
			graphUpBed.iconRes = R.drawable.icon_chart_bedtime;
		} else {
			graphUpBed.iconRes = R.drawable.icon_chart_bedtime;
		}
		graphUpBed.avgLabelRes = R.string.Avg;
		graphUpBed.nameLabelRes = R.string.GoBedTime;
		graphUpBed.datas = new GraphViewData[source.size()];
		if (source.size() == 0) {
			graphUpBed = null;
		} else {
			double minGoBed = 0;
			double maxGoBed = 0;
			int[] minGoBedArray = null;
			int[] maxGoBedArray = null;
			int[] avgGoBedArray = { 0, 0 };
			for (int i = 0; i < source.size(); i++) {
				Summary summ = source.get(i).getSumm();
				int[] time = null;
				if (isUpBed) {
					time = TimeUtill.int2HMInt(summ.getStartTime() + summ.getRecordCount() * summ.getTimeStep(),
							summ.getTimezone(), 0);
				} else {
					time = TimeUtill.int2HMInt(summ.getStartTime(), summ.getTimezone(), 0);
				}
				avgGoBedArray[0] += time[0];
				avgGoBedArray[1] += time[1];
				double GoBedT = time[0] + time[1] / 60.0f;
				if (i == 0) {
					minGoBed = GoBedT;
					maxGoBed = GoBedT;
					minGoBedArray = time;
					maxGoBedArray = time;
				}
				if (minGoBed > GoBedT) {
					minGoBed = GoBedT;
					minGoBedArray = time;
				}
				if (maxGoBed < GoBedT) {
					maxGoBed = GoBedT;
					maxGoBedArray = time;
				}
				graphUpBed.datas[i] = new GraphViewData(summ.getId(), GoBedT);
			}
			StringBuffer rangTimeSB = new StringBuffer();
			// 跨越午夜时，把凌晨的时间加24小时后重新统计
			if (minGoBedArray[0] < 10 && maxGoBedArray[0] > 20) {
				// Example: times 23:30 and 00:30 first give min 0.5 and max 23.5, which meets the
				// test. The rerun lifts 00:30 to 24:30, so the values become 23.5 and 24.5, and
				// the bounds become 23 and 25. The average of 1410 and 1470 minutes is 1440,
				// printed as 00:00.
				avgGoBedArray[0] = 0;
				avgGoBedArray[1] = 0;
				for (int i = 0; i < source.size(); i++) {
					Summary summ = source.get(i).getSumm();
					int[] time = null;
					if (isUpBed) {
						time = TimeUtill.int2HMInt(summ.getStartTime() + summ.getRecordCount() * summ.getTimeStep(),
								summ.getTimezone(), 0);
					} else {
						time = TimeUtill.int2HMInt(summ.getStartTime(), summ.getTimezone(), 0);
					}
					// Hours 0 to 9 become 24 to 33, so early-morning times sort after the evening
					// ones.
					if (time[0] < 10) {
						time[0] = time[0] + 24;
					}
					avgGoBedArray[0] += time[0];
					avgGoBedArray[1] += time[1];
					double GoBedT = time[0] + time[1] / 60.0f;
					if (i == 0) {
						minGoBed = GoBedT;
						maxGoBed = GoBedT;
						minGoBedArray = time;
						maxGoBedArray = time;
					}
					if (minGoBed > GoBedT) {
						minGoBed = GoBedT;
						minGoBedArray = time;
					}
					if (maxGoBed < GoBedT) {
						maxGoBed = GoBedT;
						maxGoBedArray = time;
					}
					graphUpBed.datas[i] = new GraphViewData(summ.getId(), GoBedT);
				}
			}

			// Hours and minutes are combined into total minutes before averaging. For example,
			// 22:50 and 23:10 give 23:00. The minute average stays within 0..59.
			int avgGoBedMinutes = (avgGoBedArray[0] * 60 + avgGoBedArray[1]) / source.size();
			avgGoBedArray[0] = avgGoBedMinutes / 60;
			avgGoBedArray[1] = avgGoBedMinutes % 60;
			rangTimeSB.append(getTimeInfoByHM(minGoBedArray));
			rangTimeSB.append("~");
			rangTimeSB.append(getTimeInfoByHM(maxGoBedArray));
			graphUpBed.rangeStr = "";
			graphUpBed.avgValue = getTimeInfoByHM(avgGoBedArray);
			
			
			// Runs only when secondSource is non-null, and createGraphBean passes null. Hours and
			// minutes are averaged separately with integer division and no midnight shift, and the
			// two averages are then compared in total minutes.
			int[] lastAvgSleepArray = { 0, 0 };
			int secondSourceSize =0;
			if(secondSource==null){secondSourceSize=0;}else{secondSourceSize = secondSource.size();}
			if (secondSourceSize > 0) {
				for (int i = 0; i < secondSourceSize; i++) {
					Summary summ = secondSource.get(i).getSumm();
					int[] time = null;
					if (isUpBed) {
						time = TimeUtill.int2HMInt(summ.getStartTime() + summ.getRecordCount() * summ.getTimeStep(),
								summ.getTimezone(), 0);
					} else {
						time = TimeUtill.int2HMInt(summ.getStartTime(), summ.getTimezone(), 0);
					}
					lastAvgSleepArray[0] += time[0];
					lastAvgSleepArray[1] += time[1];
				}
				lastAvgSleepArray[0] /= secondSourceSize;
				lastAvgSleepArray[1] /= secondSourceSize;
				byte result  =  SleepUtil.compareReault(avgGoBedArray[0] * 60 + avgGoBedArray[1], lastAvgSleepArray[0] * 60 + lastAvgSleepArray[1], 0.1f);
				switch (result) {
				case -1:
					graphUpBed.compareIconRes = R.drawable.icon_worse;
					break;
				case 0:
					graphUpBed.compareIconRes = R.drawable.icon_same;
					break;
				default:
					graphUpBed.compareIconRes = R.drawable.icon_better;
					break;
				}
			}
			// Bounds come after any midnight shift, so max can exceed 24.
			graphUpBed.min = (int) Math.floor(minGoBed);
			graphUpBed.max = (int) Math.ceil(maxGoBed);
		}
		return graphUpBed;
	}

	
	/**
	 * 
	 * @param style
	 *            ：根据参数确定获取的什么参数。 0-平均入睡时长 1-平均呼吸暂停 2-平均心跳暂停 3-平均起夜次数 4-平均翻身次数 5-平均离床次数
	 * @return
	 */
	private GraphBean createGoAsleepTime(List<DataBean> source, List<DataBean> secondSource, byte style) {
		GraphBean bean = null;
		if (source.size() == 0) {
			bean = null;
		} else {
			bean = new GraphBean();
			// The device mix of both periods matters only to the label for style 5.
			DataType dataType = getDataType(source, secondSource);
			switch (style) {
			case 0:
				bean.iconRes = R.drawable.icon_chart_fallsleep;
				bean.unitNameRes = R.string.minute;
				bean.nameLabelRes = R.string.AvgASleepTime;
				break;
			case 1:
				bean.iconRes = R.drawable.icon_chart_stop;
				bean.nameLabelRes = R.string.BreathStopTimes;
				break;
			case 2:
				bean.nameLabelRes = R.string.HeartStopTimes;
				break;
			case 3:
				bean.iconRes = R.drawable.icon_chart_wake;
				bean.nameLabelRes = R.string.AvgWakeUpTimes;
				break;
			case 4:
				bean.nameLabelRes = R.string.AvgTurnOverTimes;
				break;
			case 5:
				bean.iconRes = R.drawable.icon_chart_leave;
				bean.nameLabelRes = SleepUtil.getLeaveDeviceCountLabelRes(dataType);
				break;
			}
			// Values are gathered in a list first because style 5 leaves records out, so the array
			// length is known only after the loop.
			List<GraphViewData> list_data = new ArrayList<GraphViewData>();
			int allSleepTime = 0;
			int max = 0;
			int min = 0;
			int appCount = 0; // APP数据条数
			for (int i = 0; i < source.size(); i++) {
				int currentValue = 0;
				switch (style) {
				case 0:
					currentValue = source.get(i).getAnaly().getAsleepTime();
					break;
				case 1:
					currentValue = source.get(i).getAnaly().getApneaCount();
					break;
				case 2:
					currentValue = source.get(i).getAnaly().getHeartbeatPauseCount();
					break;
				case 3:
					currentValue = source.get(i).getAnaly().getWakeTimes();
					break;
				case 4:
					currentValue = source.get(i).getAnaly().getTurningOverCount();
					break;
				case 5:
					currentValue = source.get(i).getAnaly().getOutOfBedCount();
					// 来源为APP的数据不计入
					if (source.get(i).getSumm().getSource() == -1) {
						appCount++;
						continue;
					}
					break;
				}
				// i equals appCount only when every earlier record was skipped as app data, so min
				// and max are seeded from the first counted record.
				if (i == appCount) {
					max = currentValue;
					min = currentValue;
				}
				if (min > currentValue) {
					min = currentValue;
				}
				if (max < currentValue) {
					max = currentValue;
				}
				// Out-of-bed values are plotted only for device types where needLeaveBedTime
				// holds, but every counted record still enters min, max and the total.
				if (style == 5) {
					short device = (short) source.get(i).getSumm().getSource();
					if (needLeaveBedTime(device)) {
						GraphViewData da = new GraphViewData(source.get(i).getSumm().getId(), currentValue);
						list_data.add(da);
					}
				} else {
					GraphViewData da = new GraphViewData(source.get(i).getSumm().getId(), currentValue);
					list_data.add(da);
				}
				allSleepTime += currentValue;
			}
			bean.datas = new GraphViewData[list_data.size()];
			for (int j = 0; j < list_data.size(); j++) {
				bean.datas[j] = list_data.get(j);
			}
			// Styles 3 and 5 show no average. The other styles show the integer mean over all
			// records; for example, asleep times 10, 15 and 20 give "15".
			if (style==5||style==3) {
				bean.rangeStr ="";
			} else {
				bean.rangeStr = String.valueOf(allSleepTime / source.size());// 计算平均值
			}
			
			// 获取上一周期的数据与本周期的做比较。
			int lastASleepTime = 0;
			if (secondSource != null && secondSource.size() > 0) {
				// The threshold passed to compareReault is 0.1 for style 0 and stays 0 for the
				// other styles.
				float precent = 0.0f;
				for (int i = 0; i < secondSource.size(); i++) {
					int currentValue = 0;
					switch (style) {
					case 0:
						currentValue = secondSource.get(i).getAnaly().getAsleepTime();
						precent = 0.1f;
						break;
					case 1:
						currentValue = secondSource.get(i).getAnaly().getApneaCount();
						break;
					case 2:
						currentValue = secondSource.get(i).getAnaly().getHeartbeatPauseCount();
						break;
					case 3:
						currentValue = secondSource.get(i).getAnaly().getWakeTimes();
						break;
					case 4:
						currentValue = secondSource.get(i).getAnaly().getTurningOverCount();
						break;
					case 5:
						currentValue = secondSource.get(i).getAnaly().getOutOfBedCount();
						if (secondSource.get(i).getSumm().getSource() == -1) {
							continue;
						}
						break;
					}
					lastASleepTime += currentValue;
				}
				byte result;
				// Styles 3 and 5 compare period totals instead of averages, so the number of
				// records in each period affects the result.
				if (style==5||style==3) {
					result  =  SleepUtil.compareReault(allSleepTime, lastASleepTime, precent);
				} else {
					result  = SleepUtil.compareReault(allSleepTime/source.size(), lastASleepTime/secondSource.size(), precent);
				}
				switch (result) {
				case -1:
					bean.compareIconRes = R.drawable.icon_worse;
					break;
				case 0:
					bean.compareIconRes = R.drawable.icon_same;
					break;
				default:
					bean.compareIconRes = R.drawable.icon_better;
					break;
				}
			}
			// For style 5 with only app records, min and max stay 0.
			bean.min = min;
			bean.max = max;
		}
		return bean;
	}
	
	/**
	 * 判断传入的数据是否需要绘制离床次数
	 * 
	 * @param deviceType 设备类型
	 */
	public static boolean needLeaveBedTime(short deviceType) {

		// Returns false for the phone and the two sleep-dot device types, and true for every other
		// code, including unrecognised ones.
		switch (deviceType) {
		case DeviceType.PHONE:
		case DeviceType.SLEEPDOT:
		case DeviceType.SLEEPDOT2:
			return false;
		default:
			return true;
		}

	}
	
	
	/**
	 * Classifies the device sources of both periods, and either list may be null. One distinct
	 * source gives DATA_PILLOW if it equals DeviceType.PILLOW and DATA_NO_PILLOW otherwise.
	 * Several sources give DATA_PILLOW_AND_OTHER if hasPillow finds code 3 and DATA_NO_PILLOW
	 * otherwise, and no records give DATA_NO_PILLOW.
	 */
	private DataType getDataType(List<DataBean> source, List<DataBean> secondSource) {
		List<Integer> sourceList = new ArrayList<Integer>();
		if (source != null) {
			for (int i = 0; i < source.size(); i++) {
				DataBean dataBean = source.get(i);
				Summary summ = dataBean.getSumm();
				int deviceType = summ.getSource();
				sourceList.add(deviceType);
			}
		}
		if (secondSource != null) {
			for (int i = 0; i < secondSource.size(); i++) {
				DataBean dataBean = secondSource.get(i);
				Summary summ = dataBean.getSumm();
				int deviceType = summ.getSource();
				sourceList.add(deviceType);
			}
		}
		// Removes later entries that match an earlier one by ==. The inner loop runs from the end,
		// so a removal does not shift indexes it has yet to visit.
		for(int i = 0;i<sourceList.size();i++){
			for(int j=sourceList.size()-1;j>i;j--){
				if(sourceList.get(i)==sourceList.get(j)){
					sourceList.remove(j);
				}
			}
		}
		
		DataType type ;
		
		if (sourceList != null && sourceList.size() > 0) {
			if (sourceList.size() == 1) {
				Integer deviceType = sourceList.get(0);
				if(deviceType==DeviceType.PILLOW){
					type = DataType.DATA_PILLOW;
				}else{
					type =  DataType.DATA_NO_PILLOW;
				}
			} else {
				boolean hasPillow = hasPillow(sourceList);
				if(hasPillow ){
					type = DataType.DATA_PILLOW_AND_OTHER;
				}else{
					type = DataType.DATA_NO_PILLOW;
				}
			}
		} else {
			type = DataType.DATA_NO_PILLOW;
		}
		
		return type ;

	}
	

	/**
	 * Pairs the breath-pause chart (style 1) with the heart-pause chart (style 2) as its
	 * secondeBean; both read the same records.
	 */
	private GraphBean createStopGraph(List<DataBean> source, List<DataBean> secondSource) {
		GraphBean breathStop = createGoAsleepTime(source, secondSource, (byte) 1);
		GraphBean HeartStop = createGoAsleepTime(source, secondSource, (byte) 2);
		breathStop.secondeBean = HeartStop;
		return breathStop;
	}

	/**
	 * Plots the average heart or breath rate per record. The input is copied first, so the
	 * removals below leave the caller's list intact.
	 */
	private GraphBean createHeartOrBreathGraph(List<DataBean> source1, List<DataBean> secondSource, boolean isHeartRate) {

		List<DataBean> source = new ArrayList<DataBean>();
		for(DataBean bean : source1){
			source.add(bean);
		}
		GraphBean bean = null;
		if (source.size() == 0) {
			bean = null;
		} else {
			bean = new GraphBean();
			// Records with a non-positive average breath rate are dropped for both the heart and
			// the breath chart. i is stepped back so that the element shifted into slot i is still
			// checked.
			for (int i = 0; i < source.size(); i++) {
				if(source.get(i).getAnaly().getAvgBreathRate()<=0){
					source.remove(i);
					i--;
				}
			}
			if (isHeartRate) {
				bean.iconRes = R.drawable.heart_w2x;
				bean.nameLabelRes = R.string.avg_heart;
				bean.avgLabelRes = R.string.avg_heart;
			} else {
				bean.iconRes = R.drawable.huxi_whitebg;
				bean.nameLabelRes = R.string.avg_breath;
				bean.avgLabelRes = R.string.avg_breath;
			}
			bean.unitNameRes = R.string.unit_heart;
			bean.datas = new GraphViewData[source.size()];
			int min = 0;
			int max = 0;
			int allAvg = 0;
			for (int i = 0; i < source.size(); i++) {
				Summary summ = source.get(i).getSumm();
				int currentValue;
				if(isHeartRate){
					currentValue	= source.get(i).getAnaly().getAvgHeartRate();
				}else{
					currentValue	= source.get(i).getAnaly().getAvgBreathRate();
				}
				if (i == 0) {
					max = currentValue;
					min = currentValue;
				}
				allAvg += currentValue;
				bean.datas[i] = new GraphViewData(summ.getId(), currentValue);
				if (min > currentValue) {
					min = currentValue;
				}
				if (max < currentValue) {
					max = currentValue;
				}
			}
			
			if(secondSource!=null && secondSource.size()>0){
				int lastAllAvg = 0;
				int hasDataDays =0;
				for(int i =0;i<secondSource.size();i++){
					// Previous-period days count only when both the average heart rate and the
					// average breath rate are positive. The result is divided by that count, and zero
					// days gives an average of 0.
					if(secondSource.get(i).getAnaly().getAvgHeartRate()>0 && secondSource.get(i).getAnaly().getAvgBreathRate()>0){
						hasDataDays++;
						if(isHeartRate){
							lastAllAvg += secondSource.get(i).getAnaly().getAvgHeartRate();
						}else{
							lastAllAvg += secondSource.get(i).getAnaly().getAvgBreathRate();
						}
					}
				}
				// If filtering emptied the list, the current average is taken as 0 so the
				// comparison can still run; the icon is cleared further down in that case.
				byte result  =  SleepUtil.compareReault(source.size()==0?0:allAvg/source.size(), hasDataDays==0?0:lastAllAvg/hasDataDays, 0.1f);
				switch (result) {
				case -1:
					bean.compareIconRes = R.drawable.icon_worse;
					
					break;
				case 0:
					bean.compareIconRes = R.drawable.icon_same;
					break;
				default:
					bean.compareIconRes = R.drawable.icon_better;
					break;
				}
			}
			
			
			// Rates of 60, 64 and 65 give "63". If every record was filtered out, the chart keeps
			// empty data, shows "--" and has min and max of 0.
			bean.avgValue = source.size()==0?"--":String.valueOf(allAvg/source.size());
			bean.rangeStr = bean.avgValue;
			bean.min = min;
			bean.max = max;
			if(source.size()==0){
				bean.compareIconRes=0;
			}
		}
		return bean;

	}
	
	/**
	 * Plots each record's summary score with no previous-period comparison. avgValue and rangeStr
	 * both hold the integer mean, so scores 80, 85 and 91 give "85", with min 80 and max 91.
	 */
	private GraphBean createSleepScoreGraph(List<DataBean> source1, List<DataBean> secondSource) {

		GraphBean bean = null;
		if (source1 == null ||source1.size() == 0) {
			bean = null;
		} else {
			List<DataBean> source = new ArrayList<DataBean>();
			for(DataBean bean1 : source1){
				source.add(bean1);
			}
			bean = new GraphBean();
			bean.iconRes = R.drawable.report_icon_chart_score;
			bean.nameLabelRes = R.string.sleep_score;
			bean.datas = new GraphViewData[source.size()];
			int min = 0;
			int max = 0;
			int allAvg = 0;
			for (int i = 0; i < source.size(); i++) {
				Summary summ = source.get(i).getSumm();
				int currentValue = summ.getScore();
				if (i == 0) {
					max = currentValue;
					min = currentValue;
				}
				allAvg += currentValue;
				bean.datas[i] = new GraphViewData(summ.getId(), currentValue);
				if (min > currentValue) {
					min = currentValue;
				}
				if (max < currentValue) {
					max = currentValue;
				}
			}
			bean.avgValue = String.valueOf(allAvg/source.size());
			bean.rangeStr = bean.avgValue;
			bean.min = min;
			bean.max = max;
		}
		
		return bean;

	}

	

	/**
	 * Delegates to style 3 of createGoAsleepTime, which reads each record's wake-times count and
	 * compares totals instead of averages.
	 */
	private GraphBean createTurnOverGraph(List<DataBean> source, List<DataBean> lastSource) {
		return createGoAsleepTime(source, lastSource, (byte) 3);
	}

	
	/**
	 * Formats an hour and minute pair as zero-padded HH:MM. The hour is reduced modulo 24 inside
	 * the passed array, so {25, 5} prints "01:05" and the caller's array becomes {1, 5}.
	 */
	private String getTimeInfoByHM(int[] time) {
		StringBuffer avgSleepTimeSB = new StringBuffer();
		time[0] = time[0] % 24;
		if (time[0] < 10) {
			avgSleepTimeSB.append("0");
		}
		avgSleepTimeSB.append(time[0]);
		avgSleepTimeSB.append(":");
		if (time[1] < 10) {
			avgSleepTimeSB.append("0");
		}
		avgSleepTimeSB.append(time[1]);
		return avgSleepTimeSB.toString();
	}

}
