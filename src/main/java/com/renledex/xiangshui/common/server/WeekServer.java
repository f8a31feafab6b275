/*
 * Builds one week of sleep reports for a member from the summary, detail and analysis DAOs.
 * queryWeekData loads the week's summaries and keys each by its day index, keeping only one per
 * day. It then joins details and analyses by exact start time and runs DayServer's algorithm for
 * any day that lacks a stored analysis. SleepInfo2GraphData turns the resulting beans into seven
 * per-day arrays of graph points for GraphView.
 */
package com.renledex.xiangshui.common.server;

import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.bean.SleepInfo;
import com.renledex.xiangshui.reports.view.graphview.GraphView;
import com.renledex.xiangshui.reports.view.graphview.GraphView.GraphViewData;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeekServer
{
    private SummaryDao summDao = new SummaryDao();
    
    private DetailDao detailDao = new DetailDao();
    
    private AnalysisDao analyDao = new AnalysisDao();
    
    /**
     * Returns seven slots, one per day index, or an empty list when no day produced points; a day
     * without data stays null.
     */
    public List<GraphView.GraphViewData[]> SleepInfo2GraphData(List<DataBean> datas)
    {
        List<GraphView.GraphViewData[]> list = new ArrayList<GraphViewData[]>();
        for (int i = 0; i < 7; i++)
        {
            list.add(null);
        }
        if (datas != null)
        {
            for (int ii = 0; ii < datas.size(); ii++)
            {
                Summary summ = datas.get(ii).getSumm();
                Detail detail = datas.get(ii).getDetail();
                // Same day index that queryWeekData stores in the summary id; if two beans fall on
                // one day, only the first fills the slot.
                int index = TimeUtill.getCurrentWeek(summ.getStartTime() * 1000L, summ.getTimezone(), summ.getTimeStep()) - 1;
                // 保持每个索引位置有一个元素，避免出错
                if (list.get(index) == null)
                {
                    List<SleepInfo> infos = SleepInfo.his2SleepInfos(detail, summ.getTimeStep(), summ.getStartTime());
                    GraphViewData[] data = null;
                    int size = infos == null ? -1 : infos.size();
                    // A single segment becomes two points, at its begin and end time, both with
                    // its level, so it can still be drawn as a span; null or empty segment lists
                    // leave data null.
                    if (size == 1)
                    {
                        data = new GraphViewData[2];
                        SleepInfo info = infos.get(0);
                        long time = info.getBeginTime() * 1000L;
                        data[0] = new GraphViewData(index + 1, TimeUtill.getHoursByTime(time, (index + 1), summ.getTimezone(), summ.getTimeStep()),
                                info.getLevel());
                        time = info.getEndTime() * 1000L;
                        data[1] = new GraphViewData(index + 1, TimeUtill.getHoursByTime(time, (index + 1), summ.getTimezone(), summ.getTimeStep()),
                                info.getLevel());
                    }
                    else if (size > 1)
                    {
                        // One point per segment at its begin time, except the last, whose point is
                        // moved to its end time. Example: three segments give points at begin0,
                        // begin1 and end2.
                        data = new GraphViewData[size];
                        for (int i = 0; i < size; i++)
                        {
                            SleepInfo info = infos.get(i);
                            long time = info.getBeginTime() * 1000L;
                            data[i] = new GraphViewData(index + 1, TimeUtill.getHoursByTime(time, (index + 1), summ.getTimezone(), summ.getTimeStep()),
                                    info.getLevel());
                            if ((data.length - 1) == i)
                            {
                                time = info.getEndTime() * 1000L;
                                data[i] = new GraphViewData(index + 1, TimeUtill.getHoursByTime(time, (index + 1), summ.getTimezone(), summ.getTimeStep()),
                                        info.getLevel());
                            }
                        }
                    }
                    if (data != null)
                    {
                        list.set(index, data);
                    }
                }
            }
        }
        // 如果确信全部都是null ,将 list.clear();
        boolean isHaveVal = false;
        for (GraphViewData[] data : list)
        {
            if (data != null)
            {
                isHaveVal = true;
                break;
            }
        }
        if(!isHaveVal)
        {
            list.clear();
        }
        return list;
    }
    
    /**
     * Result beans follow the order of the summaries from the DAO after per-day merging; each bean
     * has a summary and, where matched, a detail and an analysis.
     */
    public List<DataBean> queryWeekData(int year, int week, int memberId, int gender)
    {
        List<Summary> summarys = summDao.getSummarysByYearAndWeek(year, week, memberId);
        // Only week 1 with no summaries returns null; in other weeks an empty list passes through
        // and yields an empty result.
        if (week == 1 && (summarys == null || summarys.size() == 0))
        {
            return null;
        }
        
        for (int i = 0; i < summarys.size(); i++)
        {
            Summary summ = summarys.get(i);
            int index = TimeUtill.getCurrentWeek(summ.getStartTime() * 1000L, summ.getTimezone(), summ.getTimeStep()) - 1;
            LogUtil.showMsg("queryWeekData stime:" + summ.getStartTime() + ",date:"+StringUtil.SIMPLE_DATE_FORMAT.format(new Date(summ.getStartTime()*1000L))+",y:" + year + ",week:" + week + ",idx:" + index);
            // The summary id is overwritten with the day index (getCurrentWeek minus one), so
            // later steps group and merge by day rather than by database id.
            summ.setId(index);
        }
        
        // 合并索引相同的 Summary 项 保留recordCount较多的记录
        for (int i = 0; i < summarys.size(); i++)
        {
            Summary summ = summarys.get(i);
            if (summ == null)
            {
                continue;
            }
            for (int j = i + 1; j < summarys.size(); j++)
            {
                Summary summ2 = summarys.get(j);
                if (summ2 == null || summ2.getId() != summ.getId())
                {
                    continue;
                }
                
                if (summ2.getRecordCount() > summ.getRecordCount())
                {
                    summarys.set(i, null);
                }
                else
                {
                    summarys.set(j, null);
                }
            }
        }
        
        // 过滤掉summarys 为null 的项
        List<DataBean> datas = new ArrayList<DataBean>();
        for (int i = 0; i < summarys.size(); i++)
        {
            Summary summ = summarys.get(i);
            if (summ == null)
            {
                // Stepping i back compensates for the shift after remove, so the element that
                // moves into slot i is not skipped.
                summarys.remove(i);
                i--;
            }
            else
            {
                DataBean bean = new DataBean();
                bean.setSumm(summarys.get(i));
                datas.add(bean);
            }
        }
        // 查询DetailInfo
        List<Detail> details = detailDao.queryWeekData(year, week, memberId);
        // 将数据保存到DataBean中
        if (details != null)
        {
            for (int i = 0; i < datas.size(); i++)
            {
                // Details are linked by exact start time; the first match wins, and a summary with
                // no match keeps a null detail.
                int id = datas.get(i).getSumm().getStartTime();
                for (int j = 0; j < details.size(); j++)
                {
                    if (id == details.get(j).getStartTime())
                    {
                        datas.get(i).setDetail(details.get(j));
                        break;
                    }
                }
            }
        }
        // 查询analysis, 按开始时间设置到对应的DataBean中
        List<Analysis> analysis = analyDao.queryWeekData(year, week, memberId);
        if (analysis != null && analysis.size() > 0)
        {
            for (int i = 0; i < analysis.size(); i++)
            {
                LogUtil.showMsg("queryWeekData analys stime:" + analysis.get(i).getStartTime()+",score:"+analysis.get(i).getScale());
            }
            for (int i = 0; i < datas.size(); i++)
            {
                // Analyses are linked by start time the same way; unmatched beans are handled by
                // the re-analysis loop below.
                int id = datas.get(i).getSumm().getStartTime();
                for (int j = 0; j < analysis.size(); j++)
                {
                    if (id == analysis.get(j).getStartTime())
                    {
                        datas.get(i).setAnaly(analysis.get(j));
                        break;
                    }
                }
            }
        }
        
        // 若存在summary但没有分析记录，则进行重新分析
        for (int i = 0; i < datas.size(); i++)
        {
            DataBean data = datas.get(i);
            if (data.getAnaly() == null)
            {
                // When the algorithm returns a result, its sleep stages are written into the
                // bean's detail and it is converted into an Analysis attached to the bean; a null
                // result leaves the analysis null.
                RestonAlgorithmOut sleepAnaly = DayServer.anysisList(data.getSumm(), data.getDetail(), gender,data);
                if (sleepAnaly != null)
                {
                    data.getDetail().setSleepState(sleepAnaly.SleepStages);
                    data.setAnaly(DayServer.SleepAnaly2Analysis(sleepAnaly, memberId, data.getSumm().getStartTime()));
                }
            }
        }
        
        return datas;
    }
    
    /**
     * Delegates to the summary DAO with the same arguments.
     */
    public List<Integer> queryExitDataOfDate(int memberId, boolean isWeek, boolean containDemoData)
    {
        return summDao.queryExitDataOfDate(memberId, isWeek, containDemoData);
    }
}
