/*
 * Turns one Detail record into data for a sleep-quality chart and its marker lists.
 * getSleepGraphData is the entry point. When Sleep_Curve is present it hands off to
 * getNewSleepGraphData, which plots each curve value and reads Sleep_Event as bit flags. Otherwise
 * it builds control points from SleepState and Status, smooths them with Bazier, and snaps the
 * leave-bed, sleep-in and wake-up markers onto the curve. Results are kept in instance lists that
 * each call clears and refills, and the getters return those same lists, so read them after
 * getSleepGraphData.
 */
package com.renledex.xiangshui.common.server;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.reports.bean.CvPoint;
import com.renledex.xiangshui.reports.util.Bazier;
import com.renledex.xiangshui.reports.view.graphview.GraphView;
import com.renledex.xiangshui.reports.view.graphview.LineGraphView;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据处理服务类
 */
public class DetailServer {
    private final short SleepInPoint = 1;
    private final short WakeUpPoint = 3;
    private final short HeartPause = 4;
    private final short BreathPause = 5;
    private final short LeaveBed = 6;
    // 新结构事件位
    private final short NewSleepInPoint = 1;
    /**
     * Bit masks tested against each Sleep_Event entry on the curve path. One entry can carry
     * several flags: for example, 6 (= 2 | 4) marks both a wake point and a leave-bed entry.
     */
    private final short NewWakeUpPoint = 2;
    private final short NewHeartPause = 16;
    private final short NewBreathPause = 8;
    private final short NewLeaveBed = 4;
    /**
     * Control points fed to the Bezier on the legacy path, in x order. They are bracketed by two
     * anchor points at y -500 on each end. Only the legacy path rebuilds this list.
     */
    private List<CvPoint> points = new ArrayList<>();
    /**
     * Leave-bed markers. A bean with wake true opens a run; a bean with wake false closes it and
     * carries the run length in statusValue.
     */
    private List<LineGraphView.BedBean> bedBeans = new ArrayList<>();
    /**
     * Sleep-in (status -101) and wake-up (status -102) markers for the chart's baseline.
     */
    private List<LineGraphView.BedBean> SleepInUP = new ArrayList<>();
    /**
     * Index where the current leave-bed run began. It is kept across loop iterations so that the
     * closing marker can compute the run length.
     */
    private int leaveBedStart = 0;

    /**
     * Breathing-pause (status 2) and heart-pause (status 3) markers placed on the curve.
     */
    private List<GraphView.GraphViewData> apneaPauseList = new ArrayList<>();
    private List<GraphView.GraphViewData> heartPauseList = new ArrayList<>();

    public DetailServer() {
    }

    /***
     * 获取状态点
     *
     * @return
     */
    public List<CvPoint> getPoints() {
        return points;
    }

    public List<LineGraphView.BedBean> getBedBeans() {
        return bedBeans;
    }

    public List<LineGraphView.BedBean> getSleepInUp() {
        return SleepInUP;
    }

    /***
     * 获取呼吸暂停
     *
     * @return
     */
    public List<GraphView.GraphViewData> getBreathPauseList() {
        return apneaPauseList;
    }

    /***
     * 获取心跳暂停
     *
     * @return
     */
    public List<GraphView.GraphViewData> getHeartPauseList() {
        return heartPauseList;
    }

    public void getHeartRateGraphData() {

    }

    /***
     * 新结构获取Sleep
     *
     * @param timeStep
     * @param source
     */
    private GraphView.GraphViewData[] getNewSleepGraphData(Detail detail, int timeStep, int source) {
        // One slot more than the curve so that a closing point at y 1 can be added. For example,
        // 480 curve values with timeStep 60 end at x 28800.
        GraphView.GraphViewData[] mainData = new GraphView.GraphViewData[detail.getSleep_Curve().length + 1];
        // 填充统一包络线上的点
        for (int i = 0; i < detail.getSleep_Curve().length; i++) {
            // Plots 1 minus each value, so a curve value of 0.3 is drawn at 0.7.
            mainData[i] = new GraphView.GraphViewData(i * timeStep, 1 - detail.getSleep_Curve()[i]);
        }
        // 添加结尾坐标点
        mainData[detail.getSleep_Curve().length] = new GraphView.GraphViewData(detail.getSleep_Curve().length * timeStep, 1);
        // Clears the marker lists before refilling them. points is left untouched on this path.
        SleepInUP.clear();
        heartPauseList.clear();
        apneaPauseList.clear();
        bedBeans.clear();
        // 处理事件,上床/离床/清醒/心率异常/呼吸异常/起夜
        if (detail.getSleep_Event() != null && detail.getSleep_Event().length > 0) {
            // Each event index i is used directly on mainData. The events must therefore not
            // outnumber the curve values plus the closing point.
            for (int i = 0; i < detail.getSleep_Event().length; i++) {
                // 上床
                if ((detail.getSleep_Event()[i] & NewSleepInPoint) == 1) {
                    LineGraphView.BedBean sleepIn = new LineGraphView.BedBean();
                    sleepIn.setData(new GraphView.GraphViewData(i * timeStep, 0));
                    sleepIn.setX(i * timeStep);
                    sleepIn.setStatus(-101);
                    sleepIn.setY(0);
                    SleepInUP.add(sleepIn);
                }
                // 清醒
                if ((detail.getSleep_Event()[i] & NewWakeUpPoint) == 2) {
                    LineGraphView.BedBean waleUp = new LineGraphView.BedBean();
                    waleUp.setData(new GraphView.GraphViewData(i * timeStep, 0));
                    waleUp.setX(i * timeStep);
                    waleUp.setStatus(-102);
                    waleUp.setY(0);
                    SleepInUP.add(waleUp);
                }
                // 优享睡不用设置呼吸心率异常
                if (!DeviceType.isSleepDot(source)) {
                    // 心率异常
                    if ((detail.getSleep_Event()[i] & NewHeartPause) == 16) {
                        GraphView.GraphViewData heartPause = new GraphView.GraphViewData(i * timeStep,
                                mainData[i].valueY);
                        heartPause.setApneaRate(detail.getBreathRate()[i]);
                        heartPause.setHeartRate(detail.getHeartRate()[i]);
                        heartPause.setStatus(3);
                        heartPause.setStatusValue(detail.getStatusValue()[i]);
                        heartPauseList.add(heartPause);
                    }
                    // 呼吸异常
                    if ((detail.getSleep_Event()[i] & NewBreathPause) == 8) {
                        GraphView.GraphViewData breathPause = new GraphView.GraphViewData(i * timeStep,
                                mainData[i].valueY);
                        breathPause.setApneaRate(detail.getBreathRate()[i]);
                        breathPause.setHeartRate(detail.getHeartRate()[i]);
                        breathPause.setStatus(2);
                        breathPause.setStatusValue(detail.getStatusValue()[i]);
                        apneaPauseList.add(breathPause);
                    }
                }
                // 起夜,筛选离床连  转  非离床连 ； 离床连  转  结尾点  两种情况
                if ((detail.getSleep_Event()[i] & NewLeaveBed) == 4) {
                    // 非离床  转  离床连
                    // Start of a leave-bed run: the first entry, or the previous entry lacks the
                    // leave flag.
                    if (i == 0 || (detail.getSleep_Event()[i - 1] & NewLeaveBed) != 4) {
                        {
                            LineGraphView.BedBean wakeUp = new LineGraphView.BedBean();
                            wakeUp.setX(i * timeStep);
                            wakeUp.setY((float) mainData[i].getY());
                            wakeUp.setData(new GraphView.GraphViewData(i * timeStep, (float) mainData[i].getY()));
                            wakeUp.setWake(true);
                            bedBeans.add(wakeUp);
                            leaveBedStart = i;
                        }
                    }
                    // 离床连  转  非离床
                    if (i + 1 < detail.getSleep_Event().length) {
                        if ((detail.getSleep_Event()[i + 1] & NewLeaveBed) != 4) {
                            LineGraphView.BedBean wakeIn = new LineGraphView.BedBean();
                            wakeIn.setX(i * timeStep);
                            wakeIn.setY((float) mainData[i].getY());
                            wakeIn.setData(new GraphView.GraphViewData(i * timeStep, (float) mainData[i].getY()));
                            wakeIn.setWake(false);
                            wakeIn.setStatusValue((i - leaveBedStart) * 60);
                            bedBeans.add(wakeIn);
                        }
                    }
                    // 离床连  转  结尾点
                    if (i + 1 == detail.getSleep_Event().length) {
                        if (i > 0 && (detail.getSleep_Event()[i - 1] & NewLeaveBed) == 4) {
                            LineGraphView.BedBean wakeIn = new LineGraphView.BedBean();
                            wakeIn.setX(i * timeStep);
                            wakeIn.setY((float) mainData[i].getY());
                            wakeIn.setData(new GraphView.GraphViewData(i * timeStep, (float) mainData[i].getY()));
                            wakeIn.setWake(false);
                            wakeIn.setStatusValue((i - leaveBedStart) * 60);
                            bedBeans.add(wakeIn);
                        }
                    }
                }
            }
        }
        return mainData;
    }

    /***
     * 获取质量曲线和状态点图
     * 将后台数据转换为贝塞尔曲线点
     *
     * @param detail
     */
    public GraphView.GraphViewData[] getSleepGraphData(Detail detail, int timeStep, int source) {
        // Returns null unless BreathRate and SleepState both hold data. The check runs before the
        // curve branch, so data in the new structure needs these arrays too.
        if (detail == null || detail.getBreathRate() == null || detail.getBreathRate().length == 0 || detail.getSleepState() == null || detail.getSleepState().length == 0)
            return null;
        GraphView.GraphViewData[] mainData;
        // 新版结构，有包络线
        if (detail != null && detail.getSleep_Curve() != null && detail.getSleep_Curve().length > 0) {
            return getNewSleepGraphData(detail, timeStep, source);
        }
        points.clear();
        int tempY = 0;
        int tempX = 0;
        // Two anchor points at x 0 and y -500 start the control polygon. They are matched by the
        // pair added after the loop.
        points.add(new CvPoint(tempX, -500));
        points.add(new CvPoint(tempX, -500));
        int tempStatus = 0;
        List<CvPoint> leaveBed = new ArrayList<>();
        if (bedBeans != null) {
            bedBeans.clear();
            SleepInUP.clear();
        }
        int sleepTimePoint = 0;
        int tempIndex = 0;
        // By default the wake-up index is the last entry. The searches below narrow it down.
        int moningWakeup = detail.getBreathRate().length - 1;
        if (DeviceType.isSleepDot(source)) {
            moningWakeup = detail.getSleep_Event().length - 1;
        }
        // Sleep-dot devices compare whole Sleep_Event values, not bits. Wake-up is the last event
        // equal to 2, and sleep-in is one index after the first event equal to 1. Other devices
        // use SleepState: sleep-in is the first nonzero state, and wake-up is one past the last
        // nonzero state.
        if (DeviceType.isSleepDot(source)) {
            for (int j = detail.getSleep_Event().length - 1; j >= 0; j--) {
                if (detail.getSleep_Event()[j] == 2) {
                    moningWakeup = j;
                    break;
                }
            }
            for (int n = 0; n < detail.getSleep_Event().length; n++) {
                if (detail.getSleep_Event()[n] == 1) {
                    sleepTimePoint = n + 1;
                    break;
                }
            }
        } else {
            for (int j = detail.getSleepState().length - 1; j >= 0; j--) {
                if (!(detail.getSleepState()[j] == 0)) {
                    moningWakeup = j + 1;
                    break;
                }
            }
            for (int n = 0; n < detail.getSleepState().length; n++) {
                if (!(detail.getSleepState()[n] == 0)) {
                    sleepTimePoint = n;
                    break;
                }
            }
        }
        // Index 0 is skipped, so a sleep-in index of 0 never produces a marker.
        for (int i = 0; i < detail.getSleepState().length; i++) {
            if (i != 0) {
                byte sleepState = detail.getSleepState()[i];
                int leaveBedX = i * timeStep;
                // Entering a status-5 run closes the current plateau with a midpoint control point
                // at tempY * 1000 when the level is nonzero. It then adds a -103 start marker and
                // remembers the run's first index.
                if ((detail.getStatus()[i] == 5) && (tempStatus != 5)) {
                    tempIndex = i;
                    if (tempY != 0) {
                        points.add(new CvPoint(((leaveBedX + tempX) / 2), tempY * 1000));
                    }
                    leaveBed.add(new CvPoint(leaveBedX, 0, -103, 0));
                    points.add(new CvPoint(leaveBedX, 0, -103, 0));
                    tempStatus = 5;
                    tempX = leaveBedX;
                    tempY = sleepState;
                } else if (detail.getStatus()[i] != 5 && tempStatus == 5) {
                    int leaveBedTimes = 0;
                    for (int j = tempIndex; j < i; j++) {
                        leaveBedTimes += 60;
                    }
                    byte des = 0;
                    if (i - tempIndex == 1) {
                        des = 60;
                    }
                    leaveBed.add(new CvPoint((leaveBedX + des), 0, -104, leaveBedTimes));
                    tempStatus = detail.getStatus()[i];
                    points.add(new CvPoint((leaveBedX + des), 0, -104, leaveBedTimes));
                    tempX = leaveBedX;
                    tempY = sleepState;
                } else {
                    tempStatus = detail.getStatus()[i];
                }
                // 入睡点
                if (sleepTimePoint == i) {
                    points.add(new CvPoint(leaveBedX, 0, -101, 0));
                    LineGraphView.BedBean b = new LineGraphView.BedBean();
                    b.setData(new GraphView.GraphViewData(leaveBedX, 0));
                    b.setX(leaveBedX);
                    b.setStatus(-101);
                    b.setY(0);
                    SleepInUP.add(b);
                    tempX = leaveBedX;
                    tempY = sleepState;
                } else if (!(sleepState == tempY)) {
                    if (leaveBedX - tempX > 60) {
                        points.add(new CvPoint(((leaveBedX + tempX) / 2), tempY * 1000));
                    }
                    tempX = leaveBedX;
                    tempY = sleepState;
                }
                // 起床点不早于最后一个状态点
                if (moningWakeup == i) {
                    if (points.size() > 0) {
                        if (points.get(points.size() - 1).x > leaveBedX) {
                            leaveBedX = (int) points.get(points.size() - 1).x;
                        }
                    }
                    LineGraphView.BedBean b = new LineGraphView.BedBean();
                    b.setData(new GraphView.GraphViewData(leaveBedX, 0));
                    b.setX(leaveBedX);
                    b.setStatus(-102);
                    b.setY(0);
                    SleepInUP.add(b);
                    points.add(new CvPoint(leaveBedX, 0, -102, 0));
                    tempX = leaveBedX;
                    tempY = sleepState;
                }
            }
        }
        // 离床
        int leaveBedX = (detail.getBreathRate().length - 1) * timeStep;
        if (DeviceType.isSleepDot(source)) {
            leaveBedX = (detail.getSleep_Event().length - 1) * timeStep;
        }
        // A run still open at the end is closed here. Its length sums StatusValue over the run
        // instead of adding 60 per entry, and a single-entry run is shifted right by 30.
        if (detail.getStatus()[detail.getStatus().length - 1] == 5) {
            int i = detail.getStatus().length;
            int leaveBedTimes = 0;
            for (int j = tempIndex; j < i; j++) {
                leaveBedTimes += detail.getStatusValue()[j];
            }
            byte des = 0;
            if (i - tempIndex == 1) {
                des = 30;
            }
            leaveBed.add(new CvPoint((leaveBedX + des), 0, -104, leaveBedTimes));
            points.add(new CvPoint((leaveBedX + des), 0, -104, leaveBedTimes));
        }
        // Closing anchors sit 60 past the end x, mirroring the two starting anchors.
        points.add(new CvPoint(leaveBedX + 60, -500));
        points.add(new CvPoint(leaveBedX + 60, -500));
        Bazier bazier = new Bazier();
        CvPoint[] cp = new CvPoint[points.size()];
        List<CvPoint> bazierPoints = bazier.createCurve1(points.toArray(cp));
        float x = bazierPoints.get(0).x;
        List<GraphView.GraphViewData> gvData = new ArrayList<>();
        // Maps the curve back to chart units as y / 1000 flipped around 1. Control y 2000 becomes
        // -1, marker y 0 becomes 1, and the -500 anchors become 1.5. Samples past the last control
        // x are clamped to it.
        if (bazierPoints != null && bazierPoints.size() > 0) {
            for (CvPoint point : bazierPoints) {
                if (point.x > points.get(points.size() - 1).x) {
                    gvData.add(new GraphView.GraphViewData(points.get(points.size() - 1).x,
                            -point.y / 1000 + 1));
                } else {
                    gvData.add(new GraphView.GraphViewData(point.x, -point.y / 1000 + 1));
                }
            }
        }
        // Merges the sleep-in and wake-up markers into leaveBed in x order. Each marker goes
        // before the first entry, after the last entry, or between the pair whose range holds it.
        // A marker at exactly an existing entry's x is not inserted. With fewer than two leave-bed
        // entries, only the first and last SleepInUP markers are appended.
        if (leaveBed.size() > 1) {
            for (int n = 0; n < SleepInUP.size(); n++) {
                for (int i = 0; i < leaveBed.size(); i++) {
                    double x1 = leaveBed.get(i).x;
                    if (i == 0) {
                        if (SleepInUP.get(n).getX() < x1) {
                            leaveBed.add(0, new CvPoint(SleepInUP.get(n).getX(), SleepInUP.get(n).getY(), SleepInUP.get(n).getStatus(), 0));
                            break;
                        }
                    } else if (i == leaveBed.size() - 1) {
                        if (SleepInUP.get(n).getX() > x1) {
                            leaveBed.add(new CvPoint(SleepInUP.get(n).getX(), SleepInUP.get(n).getY(), SleepInUP.get(n).getStatus(), 0));
                        }
                        break;
                    }
                    double x2 = leaveBed.get(i + 1).x;
                    if (SleepInUP.get(n).getX() >= x1 && SleepInUP.get(n).getX() < x2) {
                        if (SleepInUP.get(n).getX() != x1) {
                            leaveBed.add(i + 1, new CvPoint(SleepInUP.get(n).getX(), SleepInUP.get(n).getY(), SleepInUP.get(n).getStatus(), 0));
                            break;
                        }
                    }
                }
            }
        } else {
            if (SleepInUP != null && SleepInUP.size() >= 1) {
                leaveBed.add(new CvPoint(SleepInUP.get(0).getX(), SleepInUP.get(0).getY(), SleepInUP.get(0).getStatus(), 0));
                leaveBed.add(new CvPoint(SleepInUP.get(SleepInUP.size() - 1).getX(), SleepInUP.get(SleepInUP.size() - 1).getY(), SleepInUP.get(SleepInUP.size() - 1).getStatus(), 0));
            }
        }
        // Snaps each marker, in list order, to a nearby curve sample. The marker is moved to
        // whichever neighbouring sample has y equal to 1. Otherwise it goes to the first sample 2
        // to 4 steps ahead with y of at least 1, or failing that to the nearer of the two
        // neighbours. m only advances on a match, so leaveBed must be sorted by x.
        int m = 0;
        for (int i = 0; i < gvData.size() - 1; i++) {
            double x1 = gvData.get(i).valueX;
            double x2 = gvData.get(i + 1).valueX;
            if (m < leaveBed.size()) {
                if (leaveBed.get(m).x >= x1 && leaveBed.get(m).x < x2) {
                    double x3 = 0;
                    if (leaveBed.get(m).x == x1) {
                        x3 = x1;
                    } else {
                        if (gvData.get(i + 1).valueY == 1) {
                            x3 = x2;
                        } else if (gvData.get(i).valueY == 1) {
                            x3 = x1;
                        } else {
                            int z = i;
                            for (int j = 2; j < 5; j++) {
                                if (i + j < gvData.size() - 1) {
                                    if (gvData.get(i + j).valueY >= 1) {
                                        z = i + j;
                                        x3 = gvData.get(z).valueX;
                                        break;
                                    }
                                }
                            }
                            if (z != i) {
                                // Jumps the scan to the sample the marker snapped to, so the
                                // samples in between are not tested against the next marker.
                                i = z;
                            } else {
                                if (Math.abs(leaveBed.get(m).x - x1) < Math.abs(x2 - leaveBed.get(m).x)) {
                                    x3 = x1;
                                } else {
                                    x3 = x2;
                                }
                            }
                        }
                    }
                    leaveBed.get(m).x = (float) x3;
                    m++;
                }
            }
        }
        // Rebuilds the beans from the snapped points. Status -104 closes a leave-bed run and -103
        // opens one. A snapped -101 replaces the first SleepInUP entry and a snapped -102 replaces
        // the last.
        for (CvPoint p : leaveBed) {
            LineGraphView.BedBean b = new LineGraphView.BedBean();
            b.setX(p.x);
            b.setY(p.y);
            b.setData(new GraphView.GraphViewData(p.x, p.y));
            if (p.status == -104) {
                b.setWake(false);
                b.setStatusValue(p.statusValues);
                bedBeans.add(b);
            } else if (p.status == -103) {
                b.setWake(true);
                bedBeans.add(b);
            } else if (p.status == -101) {
                SleepInUP.set(0, b);
            } else if (p.status == -102) {
                SleepInUP.set(SleepInUP.size() - 1, b);
            }
        }
        GraphView.GraphViewData[] mainData1 = new GraphView.GraphViewData[gvData.size()];
        mainData = gvData.toArray(mainData1);
        /**
         * 收集呼吸暂停和心跳暂停的数据
         */
        boolean isLast = false;
        apneaPauseList.clear();
        heartPauseList.clear();
        //存储呼吸暂停和心跳暂停的状态
        if (!DeviceType.isSleepDot(source)) {
            // Status 2 is a breathing pause and status 3 a heart pause. The loop runs to the
            // shorter of Status and StatusValue, and it reads BreathRate and HeartRate at the same
            // index.
            int length = detail.getStatus().length;
            if (detail.getStatusValue().length < length) {
                length = detail.getStatusValue().length;
            }
            for (int i = 0; i < length; i++) {
                int status = detail.getStatus()[i];
                if (status == 2 && !isLast) {
                    //呼吸暂停的状态
                    int x3 = i * timeStep;
                    // Passes the curve, the event's x and the markers collected so far. A null
                    // result drops the event; otherwise the returned point gets the rates, status
                    // and value before being stored.
                    GraphView.GraphViewData data = SleepUtil.findNear(mainData, x3, apneaPauseList);
                    if (data != null) {
                        data.setApneaRate(detail.getBreathRate()[i]);
                        data.setHeartRate(detail.getHeartRate()[i]);
                        data.setStatus(2);
                        data.setStatusValue(detail.getStatusValue()[i]);
                        apneaPauseList.add(data);
                    }
                } else if (status == 3 && !isLast) {
                    //心跳暂停的状态
                    int x3 = i * timeStep;
                    GraphView.GraphViewData data = SleepUtil.findNear(mainData, x3, heartPauseList);
                    if (data != null) {
                        data.setApneaRate(detail.getBreathRate()[i]);
                        data.setHeartRate(detail.getHeartRate()[i]);
                        data.setStatus(3);
                        data.setStatusValue(detail.getStatusValue()[i]);
                        heartPauseList.add(data);
                    }
                } else
                    isLast = false;
            }
        }
        return mainData;
    }
}
