/*
 * Syncs remark records between the local database and the server on background threads. up()
 * starts an UpLoadThread that posts the whole list through uploadRemark and reports the boolean
 * result to the caller's Handler. down() starts a DownThread that pages through remarks newer than
 * the last stored start time, inserting each one through RemarkBeanDao and advancing the
 * per-member "RemarkTime" preference. The volatile stopDownLoad flag is shared between the caller
 * and the running download loop: down() clears it, and setStopDownLoad(true) ends the loop before
 * its next page. Both entry points start no thread when there is no network connection.
 */
package com.renledex.xiangshui.utils;

import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.bean.RemarkBean;
import com.renledex.xiangshui.common.db.RemarkBeanDao;
import com.renledex.xiangshui.common.db.RemarkTimePreference;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemarkUtil {
    private static final String TAG = RemarkUtil.class.getSimpleName();

    // 停止下载标志
    private volatile boolean stopDownLoad = false;

    /**
     * The flag is only checked at the top of each loop pass, so a page already being fetched is
     * still saved before the thread stops.
     */
    public void setStopDownLoad(boolean stopDownLoad) {
        this.stopDownLoad = stopDownLoad;
    }

    /**
     * 上传备注（在线数据转换过来的，或自己添加同步的界面）
     * @param list
     * @param mid
     * @param handler
     */
    public void up(List<RemarkBean> list, int mid, Handler handler) {
        // When offline no thread starts, so the handler never receives a message for this call.
        if (NetUtils.isNetworkConnected(SleepaceApplication.getInstance())) {
            UpLoadThread handThread = new UpLoadThread(list, mid, handler);

            handThread.start();
        }
    }

    /**
     * 下载备注（某些情况：切换到离线数据界面，需要再次从服务器拉取备注数据）
     * @param mid
     */
    public void down(int mid) {
        // 先判断是否有网络
        if (NetUtils.isNetworkConnected(SleepaceApplication.getInstance())) {
            // Reset before starting so that an earlier stop request does not end this new download
            // at once.
            stopDownLoad = false;
            RemarkTimePreference tp = new RemarkTimePreference(SleepaceApplication.getInstance());
            // 从最后一个备注开始时间的下一秒开始请求
            int startTime = tp.getInt("RemarkTime", mid) + 1;
            int endTime = TimeUtill.Millis2Second(TimeUtill.getCalendar(-100).getTimeInMillis());
            // Example: if the stored RemarkTime is 1000, the range starts at 1001, so the remark
            // saved last is not fetched again; both bounds are in seconds.
            DownThread handThread = new DownThread(startTime, endTime, mid);

            handThread.start();
        }
    }

    /**
     * Requests pages starting from 1 in ascending order and saves each page's records. It stops
     * when stopDownLoad is set, when the response has no data or no record list, or once the
     * target page reaches the total page count.
     */
    public class DownThread extends Thread {
        private int startTime;
        private int endTime;
        private int memberNo;

        public DownThread(int startTime,int endTime,int memberNo) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.memberNo = memberNo;
        }

        @Override
        public void run() {
            // 当前时间 (ms)
            long startms = SystemClock.elapsedRealtime();

            int page = 1;
            while (true && !stopDownLoad) {
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("memberId", String.valueOf(memberNo));
                // Time 传utc秒，毫秒去掉不传
                values.put("startTime", String.valueOf(startTime));
                values.put("endTime", String.valueOf(endTime));
                values.put("page", String.valueOf(page));
                values.put("order", String.valueOf(1));// 正序

                String result = "";
                // If the post throws, result stays empty and is handed to the parser as is.
                try {
                    result = NetUtils.post(WebUrlConfig.DOWNLOAD_Remark_URL, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Gson_downRemarks his = Gson_downRemarks.parse(result);
                // Any response that parses to null or carries no data ends the loop without saving
                // anything.
                if (his != null && his.getData() != null) {
                    List<RemarkBean> remarkList = his.getData().getRecordList();
                    if (remarkList == null) {
                        break;
                    }
                    // 保存到数据库
                    RemarkBeanDao remarkbeanDao = new RemarkBeanDao();
                    RemarkTimePreference tp = new RemarkTimePreference(SleepaceApplication.getInstance());
                    for (RemarkBean bean : remarkList) {
                        remarkbeanDao.insert(bean, memberNo);
                        // The preference moves forward after each insert, so a stopped download
                        // resumes after the last saved remark; this depends on the ascending order
                        // requested above.
                        tp.setInt("RemarkTime", bean.getStartTime(), memberNo);
                    }

                    page++;
                    // 已下载到最后一页
                    if (his.getData().getTargetPage() >= his.getData().getTotalPages()) {
                        long endms = SystemClock.elapsedRealtime();

                        // 至少让线程维持2秒后退出
                        if ((endms - startms) < 2000) {
                            try {
                                // Example: finishing after 500 ms sleeps the remaining 1500 ms.
                                Thread.sleep((2000 + startms) - endms);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 上传线程
     */
    public class UpLoadThread extends Thread {

        private List<RemarkBean> list;
        private int memberId;
        private Handler handler;

        public UpLoadThread(List<RemarkBean> list, int memberId, Handler handler) {
            this.list = list;
            this.memberId = memberId;
            this.handler = handler;
        }

        @Override
        public void run() {
            boolean ret = uploadRemark(list, memberId);
            // Sends what 0 with the Boolean result as obj, on failure as well as on success, to
            // the handler's own thread.
            handler.obtainMessage(0, ret).sendToTarget();
        }
    }

    /**
     * Posts the whole list in one request and returns true only when the server answers with
     * status 0. A null list returns false without any request. On success each bean is switched to
     * state 0 and written to the local database.
     */
    public boolean uploadRemark(List<RemarkBean> list, int memberId) {
        boolean ret = false;
        if (list != null) {
            Gson_UpRemarks postData = new Gson_UpRemarks();
            postData.setRemarkList(list);
            Gson gson = new Gson();
            // The list is serialized to a single JSON array string and sent as the remarkList form
            // field.
            String remakList = gson.toJson(list);

            Map<String, Object> values = new HashMap<String, Object>();
            values.put("memberId", String.valueOf(memberId));
            values.put("remarkList", remakList);

            String result = "";
            try {
                result = NetUtils.post(WebUrlConfig.UPLOAD_Remark_URL, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpResult httpResult = HttpResult.parse(result);
            // A failed post or a non-zero status leaves every bean unchanged and returns false.
            if (httpResult != null && httpResult.getStatus() == 0) {// 上传成功
                for (int i = 0; i < list.size(); i++) {
                    RemarkBean rb = list.get(i);
                    // 更改状态为已上传
                    rb.setState(0);
                    //记录上传成功的备注到本地
                    RemarkBeanDao dao = new RemarkBeanDao();
                    // The beans are changed in place, so the caller's list also sees state 0
                    // afterwards.
                    dao.insert(rb, memberId);
                }
                ret = true;
            }
        }
        return ret;
    }
}
