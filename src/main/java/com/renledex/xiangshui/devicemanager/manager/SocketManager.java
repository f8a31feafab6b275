/*
 * Keeps a TCP session with a remote server for a device and turns it into request and response
 * calls. Connecting happens in two stages. First a dispatch server at the configured address is
 * asked (message 1028) for the real server's IPv4 address and port. Then the helper reconnects
 * there, and the helper's CONNECTED report triggers login before CONNECTED is passed upward.
 * Outgoing calls build frames, send them, and poll the shared receive queue for a reply carrying
 * the first frame's serial number, while handleData checks CRCs, joins multi-part frames, and
 * either queues replies, answers heartbeats or hands server pushes to parsePost.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.socket.FrameBlockingQueue;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public abstract class SocketManager extends DeviceManager implements SocketListener {
    /**
     * Upper bound in milliseconds that putMsg2Server waits for a matching reply before marking the
     * result with status 1.
     */
    static final int sTimeoutMilsecond = 30000;
    /**
     * Message being assembled by handleData; it is kept between calls so that parts arriving in
     * separate reads can be joined.
     */
    SocketFrame mFrame = null;
    /**
     * Terminator bytes that handleData looks for to decide where one frame ends.
     */
    private byte[] mEndValues = SocketFrame.FRAME_END.getBytes();
    //发送socket的辅助类
    protected SocketHelper mHelper = new SocketHelper(2);
    //用来接收socket回调数据的阻塞队列
    private FrameBlockingQueue mReceiveQueue;
    /**
     * Real server address, filled by getSocketAddress and used by connectDevice for the second
     * connection.
     */
    private String mRealIP;
    private int mRealPort;

    protected SocketManager(Context context) {
        // Registers this object as the helper's callback target; release undoes this registration.
        mHelper.registCallback(this);
        mReceiveQueue = new FrameBlockingQueue(TAG);
    }

    @Override
    public void release() {
        // Closes the socket first and only then detaches this object as the helper's callback.
        mHelper.disConnect(false);
        mHelper.unregistCallback(this);
    }

    /**
     * 断开连接
     */
    @Override
    public void disconnect() {
        mHelper.disConnect();
    }

    /**
     * 链接服务器
     */
    @Override
    public synchronized void connectDevice() {
        //若外部需要设置的ip,端口的话,需重写该方法
        mConnectType = ConnectType.TCP;
        // Without a network the attempt is dropped at once and DISCONNECT is reported, whatever
        // the current state is.
        if (!NetUtils.isNetworkConnected(mContext)) {
            LogUtil.logTemp(TAG + "  TCP连接出错，网络未连接");
            onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            return;
        }

        // A new attempt starts only from DISCONNECT, so calls made while CONNECTING or CONNECTED
        // change nothing; the method is synchronized so two callers do not run this check at the
        // same time.
        if (mConnectionState == CONNECTION_STATE.DISCONNECT) {
            onStateChangeCallBack(CONNECTION_STATE.CONNECTING);
            // The blocking connect and address lookup run on the shared executor, so the caller
            // returns right after CONNECTING is reported.
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    //1 连接服务器列表服务器
                    mHelper.connect(WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT, false);
                    LogUtil.logTemp(TAG + "    连接服务器列表服务器状态：" + mHelper.isSocketConnected());
                    //2 获得真实服务的ip，端口地址
                    if (mHelper.isSocketConnected() && getSocketAddress()) {
                        LogUtil.log(TAG + " connectDevice 1----------:" + mRealIP + ",mRealPort:" + mRealPort);
                        //3 重新连接真实服务器
                        mHelper.disConnect(false);
                        SystemClock.sleep(1000);
                        mHelper.connect(mRealIP, mRealPort);
                    } else {
                        onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
                    }
                }
            });
        }
    }

    /**
     * 获得真实服务的ip，端口地址，进行重连
     */
    public boolean getSocketAddress() {
        boolean result;
        // The request body is one byte 1 followed by the device id bytes; the 1024-byte buffer
        // caps its size.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) 1);
        if (device == null) {
            LogUtil.logE(TAG + "   getSocketAddress  Nox1为空");
            return false;
        }
        buffer.put(ByteUtils.str2Byte(device.deviceId));
        //向服务器发送数据(消息类型)
        CallbackData data = requestServer(toArray(buffer), (short) 1028);
        //分析数据
        if (data.isSuccess()) {
            byte[] bytes = (byte[]) data.getResult();
            buffer = ByteBuffer.wrap(bytes);
            short rspCode = buffer.getShort();
            if (rspCode == 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(buffer.get() & 0xff);
                sb.append(".");
                sb.append(buffer.get() & 0xff);
                sb.append(".");
                sb.append(buffer.get() & 0xff);
                sb.append(".");
                sb.append(buffer.get() & 0xff);
                mRealIP = sb.toString();
                mRealPort = buffer.getShort() & 0xffff;
                LogUtil.logTemp(TAG + "  获得服务IP地址：" + mRealIP + "   真实端口：" + mRealPort);
                result = true;
            } else {
                // A nonzero response code fails without logging and leaves mRealIP and mRealPort
                // unchanged.
                result = false;
            }
        } else {
            result = false;
            LogUtil.logTemp(TAG + "  获得服务地址失败");
        }
        return result;
    }

    /**
     * 登录用户
     *
     * @return
     */
    public boolean loginByUser() {
        byte[] pwdData;
        String pwd = GlobalInfo.user.password;
        LogUtil.logTemp(TAG + "  login 用户信息：" + GlobalInfo.user.getUserId());
        LogUtil.log(TAG + " login userInfo:" + GlobalInfo.user.getUserId());
        try {
            // Pauses two seconds before sending; when reached through onSocketStateChange, this
            // delays the CONNECTED report by the same time.
            Thread.sleep(2000);
            if (pwd == null) pwd = "";
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pwdData = pwd.getBytes();
        // The body is a zero byte, the user id as a 4-byte big-endian int, then the password bytes
        // in the platform default charset. It is sent as message 512, and success means the reply
        // status was 0.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) 0);
        buffer.putInt(GlobalInfo.user.getUserId());
        buffer.put(pwdData);
        CallbackData data = requestServer(toArray(buffer), (short) 512);

        return data.isSuccess();
    }

    @Override
    public boolean login() {
        boolean success;
        LogUtil.logTemp(TAG + "  login SID：" + NetUtils.SID);
        // With no session id the account login (512) is used. Otherwise the stored session id is
        // sent as message 517 after a one-second pause, behind the same leading zero byte.
        if (TextUtils.isEmpty(NetUtils.SID)) {
            success = loginByUser();
        } else {
            SystemClock.sleep(1000);
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.put((byte) 0);
            buffer.put(NetUtils.SID.getBytes());
            CallbackData data = requestServer(toArray(buffer), (short) 517);
            success = data.isSuccess();
        }

        return success;
    }

    /**
     * Copies the bytes written so far into an array of exactly that size; it also sets the
     * buffer's limit, so the buffer should not be written to afterwards. Example: after putting 1
     * byte and a 10-byte id, the position is 11 and an 11-byte array is returned.
     */
    byte[] toArray(ByteBuffer buffer) {
        buffer.limit(buffer.position());
        byte[] tem = new byte[buffer.limit()];
        System.arraycopy(buffer.array(), 0, tem, 0, tem.length);
        return tem;
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        // Syncs the cached state with the live socket. A connected socket always reads as
        // CONNECTED, a dropped socket turns CONNECTED into DISCONNECT, and CONNECTING is kept
        // while the socket is down.
        if (!mHelper.isSocketConnected()) {
            if (mConnectionState == CONNECTION_STATE.CONNECTED)//读取状态已经断开,则更新
                mConnectionState = CONNECTION_STATE.DISCONNECT;
        } else
            mConnectionState = CONNECTION_STATE.CONNECTED;
        return mConnectionState;
    }

    @Override
    public void onSocketStateChange(CONNECTION_STATE state) {

        // An open TCP connection is reported upward as CONNECTED only after login succeeds. A
        // failed login is reported as DISCONNECT without closing the socket here.
        if (state == CONNECTION_STATE.CONNECTED) {
            if (login()) {
                LogUtil.logTemp(TAG + "  TCP登录成功");
                onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
            } else {
                LogUtil.logTemp(TAG + "  TCP登录失败");
                onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            }
        } else {
            if (state == CONNECTION_STATE.DISCONNECT) {
                // Every disconnect resets the shared SocketFrame.ChannelID to 0.
                SocketFrame.ChannelID = 0;
            }
            onStateChangeCallBack(state);
        }
    }

    /**
     * 发送数据帧
     *
     * @param frames
     */
    private void sendFrameList(List<SocketFrame> frames) {
        // Each frame is serialized and written on its own, in list order.
        for (SocketFrame frame : frames) {
            LogUtil.logE(TAG + "  发送包：" + frame);
            mHelper.sendByteBuffer2Server(ByteBuffer.wrap(SocketFrame.frame2Byte(frame)));
        }
    }

    /**
     * The asynchronous variants return nothing; their result arrives through dataCallback once
     * putMsg2Server finishes on the executor.
     */
    public void requestServerAync(byte[] msg, short msgType) {
        requestServerAync(msg, msgType, (short) 0);
    }

    public void requestServerAync(short msgType) {
        requestServerAync(new byte[0], msgType, (short) 0);
    }

    /**
     * 请求服务器(异步)
     *
     * @param msg       请求的内容
     * @param msgType   请求的类型(登录,对时等等)
     * @param notice_id
     */
    public void requestServerAync(byte[] msg, short msgType, short notice_id) {
        // Requests use frame type 2 with the caller's message type and a zero notify type.
        putMsg2ServerSync(msg, (byte) 2, msgType, (short) 0, notice_id);
    }

    public CallbackData requestServer(byte[] msg, short msgType) {
        return requestServer(msg, msgType, (short) 0);
    }

    public CallbackData requestServer(short msgType) {
        return requestServer(new byte[0], msgType, (short) 0);
    }

    public CallbackData requestServer(short msgType, short notice_id) {
        return requestServer(new byte[0], msgType, notice_id);
    }

    /**
     * 请求服务器(同步)
     *
     * @param msg       请求的内容
     * @param msgType   请求的类型(登录,对时,开关灯等等)
     * @param notice_id
     */
    public CallbackData requestServer(byte[] msg, short msgType, short notice_id) {
        // Can block the caller for about 30 seconds of reconnect attempts plus up to 30 seconds of
        // waiting for a reply, so it should not run on a thread that must stay responsive.
        return putMsg2Server(msg, (byte) 2, msgType, (short) 0, notice_id);
    }

    public void postServerAync(byte[] msg, short noticeType) {
        postServerAync(msg, noticeType, (short) 0);
    }

    public void postServerAync(byte[] msg, short noticeType, short notice_id) {
        // Notifications use frame type 1 with the fixed message type 256, and the notice type goes
        // into the notify-type slot.
        putMsg2ServerSync(msg, (byte) 1, (short) 256, noticeType, notice_id);
    }

    public CallbackData postServer(byte[] msg, short noticeType) {
        return postServer(msg, noticeType, (short) 0);
    }

    /**
     * 通知服务器
     *
     * @param msg       内容
     * @param noticeType
     * @param notice_id
     */
    public CallbackData postServer(byte[] msg, short noticeType, short notice_id) {
        return putMsg2Server(msg, (byte) 1, (short) 256, noticeType, notice_id);
    }

    /**
     * 异步发送数据包
     *
     * @param msg       内容
     * @param type
     * @param msgType
     * @param noticeIid
     * @param notice_id
     */
    public void putMsg2ServerSync(final byte[] msg, final byte type, final short msgType,
                                  final short noticeIid, final short notice_id) {
        // Despite its name, this runs putMsg2Server on the shared executor and hands the resulting
        // CallbackData to dataCallback instead of returning it.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = putMsg2Server(msg, type, msgType, noticeIid, notice_id);
                dataCallback(data);
            }
        });
    }

    private boolean isLoginCmd(short msgType) {
        // The address lookup (1028), account login (512) and session login (517) are sent while a
        // connection is being set up, so putMsg2Server sends them without waiting for or
        // triggering a reconnect.
        return msgType == 1028
                || msgType == 512
                || msgType == 517;
    }

    @Override
    public boolean isConnected() {
        return mHelper.isSocketConnected();
    }

    /**
     * 发送数据包
     *
     * @param body      包体内容
     * @param frameType 包类型
     * @param msgType   业务操作类型
     * @param deType    操作分类
     * @param deNetId   身份标识
     * @return
     */
    public CallbackData putMsg2Server(byte[] body, byte frameType, short msgType, short deType, short deNetId) {
        CallbackData data = new CallbackData();
        // The result echoes the message type, sender and notify type. Its status ends up as 0 for
        // success, 1 for timeout, 2 for not connected, or any other value copied from the reply.
        data.setType(msgType);
        data.setSender(sender);
        data.setNotifyType(deType);

        int reConnectCount = 0;
        //重连请求30次
        while (!isLoginCmd(msgType) && !isConnected()) {
            if (reConnectCount >= 30) {
                break;
            }
            connectDevice();
            reConnectCount++;
            LogUtil.logTemp(TAG + "   TCP尝试重连：" + reConnectCount);
            SystemClock.sleep(1000);
        }
        try {
            if (!isLoginCmd(msgType) && !isConnected()) {
                data.setStatus(2);
            } else {
                //1 组装数据包
                List<SocketFrame> list = SocketFrame.createFrames(body, frameType, msgType, deNetId);
                //2 发送数据包
                sendFrameList(list);
                //3 等待返回的数据
                short serailNo = 0;
                // Only the first frame is registered with the queue, and its serial number is the
                // one the reply must carry. With an empty list the serial stays 0.
                if (list.size() > 0) {
                    SocketFrame frame = list.get(0);
                    mReceiveQueue.addSendPack(frame);
                    serailNo = frame.getSerailNo();
                }
                long startTime = System.currentTimeMillis();
                SocketFrame frame;
                do {
                    // Polls every 10 ms until peek returns a frame for this serial number or the
                    // timeout passes.
                    frame = mReceiveQueue.peek(serailNo);
                    //超时
                    if (frame == null && System.currentTimeMillis() - startTime >= sTimeoutMilsecond) {
                        data.setStatus(1);
                        break;
                    }
                    //应答
                    if (frame != null) {
                        LogUtil.logE(TAG + "  分析包：" + frame);
                        // The first two bytes of the reply content are its status. For status 0,
                        // type 0 replies go to parseAck and type 3 replies go to parseRespone; any
                        // other type leaves status 0 with nothing parsed.
                        short status = ByteUtils.byte2short(frame.getMsgContent(), 0);
                        if (status == 0) {
                            data.setStatus(0);
                            switch (frame.getType()) {
                                case 0://请求应答
                                    parseAck(data, frame);
                                    break;
                                case 3://通知应答
                                    parseRespone(data, frame);
                                    break;
                            }
                        } else {
                            data.setStatus(status);
                        }
                        break;
                    }
                    SystemClock.sleep(10);
                } while (true);
            }
        } catch (Exception e) {
            // An exception, including one thrown by a parse method, is only printed; the result is
            // returned with whatever status had been set by then.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void handleData(byte[] values) {
        byte value;
        boolean end;
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // Copies bytes into buffer one at a time; a frame ends where the last bytes read equal
        // mEndValues.
        for (int i = 0; i < values.length; i++) {
            value = values[i];
            buffer.put(value);
            end = true;
            if (value == mEndValues[mEndValues.length - 1]) {
                if (i >= mEndValues.length - 1) {
                    for (int j = 1; j < mEndValues.length; j++) {
                        if (values[i - j] != mEndValues[mEndValues.length - 1 - j]) {
                            end = false;
                            break;
                        }
                    }
                }
            } else {
                end = false;
            }
            if (end) {
                byte[] tem = new byte[buffer.position()];
                System.arraycopy(buffer.array(), 0, tem, 0, tem.length);
                CRC32 crc32 = new CRC32();

                // A frame of 8 bytes or fewer cannot hold the trailer. It is logged and the method
                // returns, so any bytes after it in this array are not processed.
                if (tem.length <= 8) {
                    LogUtil.logE("无效的包，包长度：" + tem.length + "   包内容：" + Arrays.toString(tem));
                    return;
                }

                // CRC32 covers everything except the last 8 bytes and must equal the 4-byte int
                // stored at length minus 8, read as unsigned. Example: a 40-byte frame checks
                // bytes 0–31 against the int in bytes 32–35.
                crc32.update(tem, 0, tem.length - 8);
                long c = crc32.getValue();
                if (c == (((long) ByteUtils.byte2Int(tem, tem.length - 8)) & 0xffffffffL)) {
                    SocketFrame bean = SocketFrame.byte2Frame(tem);
                    buffer = ByteBuffer.allocate(1024);
                    // Frame number 0, or no earlier frame, starts a new message. A later part is
                    // appended to mFrame's content only while mFrame is unfinished; otherwise it
                    // replaces mFrame. Example: with a frame count of 3, parts 0, 1 and 2 are
                    // joined and mFrame's number advances to 2.
                    if (mFrame == null || bean.getFrameNum() == 0) {
                        mFrame = bean;
                    } else {
                        if (mFrame != null && mFrame.getFrameNum() < mFrame.getFrameCount() - 1) {
                            byte[] contents = new byte[mFrame.getMsgContent().length
                                    + bean.getMsgContent().length];
                            System.arraycopy(mFrame.getMsgContent(), 0, contents, 0,
                                    mFrame.getMsgContent().length);
                            System.arraycopy(bean.getMsgContent(), 0, contents,
                                    mFrame.getMsgContent().length,
                                    bean.getMsgContent().length);
                            mFrame.setFrameNum(bean.getFrameNum());
                            mFrame.setMsgContent(contents);
                        } else {
                            mFrame = bean;
                        }
                    }
                    // A message is complete when number + 1 equals count (2 + 1 == 3 above, or 0 +
                    // 1 == 1 for a single frame). Type 1 frames come from the server: message type
                    // 0 is a heartbeat answered at once with the same serial number, and other
                    // types go to parsePost. Every other frame type is a reply queued for the
                    // waiting putMsg2Server.
                    if (mFrame.getFrameNum() + 1 == mFrame.getFrameCount()) {
                        if (mFrame.getType() == 1) {
                            if (mFrame.getMsgType() == 0) {//接收到心跳包
                                LogUtil.logE("服务器端发送心跳包,回应心跳包");
                                sendFrameList(SocketFrame.getResponeHeartFrames(mFrame.getSerailNo()));
                            } else {
                                parsePost(mFrame);
                            }
                        } else {
                            mReceiveQueue.offer(mFrame);
                        }
                    }
                }
            }
        }
    }

    /**
     * Socket没有链接,则提交异步失败消息
     *
     * @return
     */
    public boolean checkSocketIsNotLive(int what, int type, Object result) {
        // Lets a caller stop early: when the socket is down it reports status 2 through
        // dataCallback with the given type, notify type and result, then returns true.
        if (!mHelper.isSocketConnected()) {
            CallbackData data = new CallbackData();
            data.setSender(sender);
            data.setType(what);
            data.setNotifyType(type);
            data.setResult(result);
            data.setStatus(2);
            dataCallback(data);
            return true;
        }
        return false;
    }

    public boolean checkSocketIsNotLive(int what, int type) {
        if (!mHelper.isSocketConnected()) {
            CallbackData data = new CallbackData();
            data.setSender(sender);
            data.setType(what);
            data.setNotifyType(type);
            data.setStatus(2);//未连接
            dataCallback(data);
            String log = TAG + " checkSocketIsNotLive not connect---------msgType:" + what + ",notifyType:" + type;
            LogUtil.log(log);
            LogUtil.logTemp(log);
            return true;
        }
        return false;
    }

    /**
     * Runs the same check with notify type 0 and no result.
     */
    public boolean checkSocketIsNotLive(int what) {
        return checkSocketIsNotLive(what, 0);
    }

    /**
     * 分析请求应答
     *
     * @param data
     * @param frame
     */
    protected abstract void parseAck(CallbackData data, SocketFrame frame);

    /**
     * 分析通知应答
     *
     * @param data
     * @param frame
     */
    protected abstract void parseRespone(CallbackData data, SocketFrame frame);

    /**
     * 分析服务器端发送的请求
     *
     * @param frame
     */
    protected abstract void parsePost(SocketFrame frame);

}
