/*
 * Keeps one TCP connection to a device and moves raw bytes both ways on two background threads.
 * connect opens the socket with up to ten short attempts, then starts a writer that drains a
 * bounded send queue and a reader that hands each received chunk to every registered
 * SocketListener. When the send queue stays idle, the writer sends a heartbeat. It closes the link
 * if nothing has been read for over a minute, using the receive time the reader records.
 * disConnect clears the flags both loops test, interrupts the threads and closes the socket, so
 * the loops stop and a later connect starts fresh threads.
 */
package com.renledex.xiangshui.devicemanager.socket;

import android.text.TextUtils;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketHelper {
    private static final String TAG = SocketHelper.class.getSimpleName();
    // 最大连接数
    public static final short MAX_CONNECT_COUNT = 10;
    // 最大连接时间
    public static final short CONN_TIMEOUT = 10000;
    //每次发送消息间隔时间
    public static final long SEND_MSG_DURATION = 20;
    /**
     * Set false at the start of connect; setting it true from another thread ends the retry loop
     * before its next attempt.
     */
    public boolean connectStop = true;

    /**
     * Null after disConnect; both isSocketConnected and connect's reuse check test it.
     */
    private Socket mSocket;
    // 输入流
    private InputStream mInputStream;
    // 输出流
    private OutputStream mOutputStream;
    // 读消息线程
    private volatile Thread mReadThread;
    // 写消息线程
    private volatile Thread mWriteThread;
    // 设备类型
    int mDeviceType;
    // 是否正在读
    private boolean isReading;
    // 是否正在写
    private boolean isWriting;
    //最后心跳时间
    private long lastHeartJumpTime;
    //是否要状态回调
    private boolean mNeedCallback = true;


    /**
     * The loop ends once isWriting is cleared or a newer connect has installed another thread as
     * mWriteThread, so a writer left from an earlier connection stops sending.
     */
    private Runnable mWriteRunnable = new Runnable() {
        @Override
        public void run() {
            while (isWriting && mWriteThread == Thread.currentThread()) {
                try {
                    // Waits up to SEND_MSG_DURATION, read here as 20 seconds, for a queued
                    // message; a null result means the queue stayed idle and leads to the
                    // heartbeat path.
                    ByteBuffer msg = mSendMsgQueue.poll(SEND_MSG_DURATION, TimeUnit.SECONDS);
                    if (msg == null) {
                        if (isSocketConnected()) {
                            // Time since the reader last got data, or since connect if nothing has
                            // arrived yet; above 60000 ms the link is closed with a DISCONNECT
                            // callback.
                            long lastJumpTime = System.currentTimeMillis() - lastHeartJumpTime;
                            LogUtil.logE("发送心跳包   线程：" + Thread.currentThread().getName() + "   距离上次收包时间：" + lastJumpTime);
                            //超过1分钟没有返回
                            if (lastJumpTime > 1000 * 60) {
                                // disConnect interrupts this same thread, so the sleep below
                                // throws InterruptedException and the loop then exits because
                                // isWriting is false.
                                disConnect(true);
                            } else {
                                // NOX devices use SocketFrame's heartbeat; every other type gets a
                                // Nox2Packet with an empty body, filled with the constant 1 and
                                // the next sequence byte.
                                if (mDeviceType == DeviceType.NOX) {
                                    SocketFrame.sendHeartFrames(SocketHelper.this);
                                } else {
                                    // 发送心跳包
                                    byte bt = DataPacket.PacketHead.getSenquence();
                                    Nox2Packet socketFrame = new Nox2Packet();
                                    socketFrame.msg = new Nox2Packet.Nox2PacketBody((byte) 0, new DataPacket.BasePacket());
                                    socketFrame.fill((byte) 1, bt);

                                    // Only the bytes up to limit are sent, copied out of the
                                    // backing array.
                                    int len = socketFrame.buffer.limit();
                                    byte[] bb = new byte[len];
                                    System.arraycopy(socketFrame.buffer.array(), 0, bb, 0, bb.length);
                                    writeBytes(bb);
                                }
                            }
                            // Pauses one second after each heartbeat; when the socket is not
                            // connected the loop simply goes back to polling.
                            Thread.sleep(1000);
                        }
                        continue;
                    }
                    // Sends bytes 0 to limit of the backing array and ignores position, so queued
                    // buffers must be heap buffers whose content starts at index 0 and ends at
                    // limit.
                    byte[] bb = new byte[msg.limit()];
                    System.arraycopy(msg.array(), 0, bb, 0, msg.limit());
                    writeBytes(bb);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the current writer disconnects; if disConnect already cleared
                    // isWriting, its own socket close caused this error, and a second disconnect
                    // is skipped.
                    if (isWriting && mWriteThread == Thread.currentThread()) {
                        disConnect();
                    }
                    return;
                }
            }
        }
    };

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            // Each read returns at most 1024 bytes, and a chunk is whatever read delivers, so one
            // device message may span several callbacks or share one with another.
            byte bb[] = new byte[1024];
            while (isReading && mReadThread == Thread.currentThread()) {
                if (mInputStream != null) {
                    try {
                        // 读取超时问题 - 心跳包解决
                        int len = mInputStream.read(bb);
                        // A result of -1 means the peer closed the stream, so the connection is
                        // dropped and the reader ends.
                        if (len != -1) {
                            byte[] buf = new byte[len];
                            System.arraycopy(bb, 0, buf, 0, len);

                            //记录心跳
                            lastHeartJumpTime = System.currentTimeMillis();
                            // Listeners run on this reader thread, after the receive time has been
                            // refreshed for the writer's one-minute check.
                            onSocketCallback(buf);
                        } else {
                            LogUtil.logTemp(TAG + " 断开TCP连接");
                            LogUtil.log(TAG + " mReadRunnable-------" + "err");
                            disConnect();
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // disConnect closes the socket, which makes a blocked read throw; the flag
                        // check keeps that from triggering a second disconnect.
                        if (isReading && mReadThread == Thread.currentThread()) {
                            disConnect();
                        }
                        return;
                    }
                } else {
                    LogUtil.log(TAG + " mReadRunnable inputStream numm");
                    disConnect();
                }
            }
        }
    };
    /**
     * Bounded to 20 entries in the constructor and emptied on every disConnect, so messages still
     * waiting there are lost when the link drops.
     */
    private BlockingQueue<ByteBuffer> mSendMsgQueue;
    private BlockingQueue<ByteBuffer> mRecivedMsgQueue;
    /**
     * Plain ArrayList with no locking; a listener registered twice is called twice for each event.
     */
    private List<SocketListener> mListeners;
    /**
     * Null until the first state callback runs.
     */
    private CONNECTION_STATE mConnectionState;

    public SocketHelper(int deviceType) {
        mListeners = new ArrayList<>();
        mSendMsgQueue = new ArrayBlockingQueue<>(20);
        mRecivedMsgQueue = new ArrayBlockingQueue<>(20);
        mDeviceType = deviceType;
    }

    /**
     * 添加Socket监听
     */
    public boolean registCallback(SocketListener listener) {
        return mListeners.add(listener);
    }

    /**
     * 删除Socket监听事件
     */
    public boolean unregistCallback(SocketListener listener) {
        // Removes only the first matching registration.
        return mListeners.remove(listener);
    }

    public void sendByteBuffer2Server(ByteBuffer bean) {
        // Returns at once; the result of offer is ignored, so when 20 buffers are already queued
        // this one is dropped.
        mSendMsgQueue.offer(bean);
    }


    /**
     * 连接
     */
    public void connect(String ip, int port) {
        // 默认需要回调
        connect(ip, port, true);
    }

    /**
     * Only the no-argument disConnect reads this flag, and each connect call overwrites it.
     */
    public void setNeedCallBack(boolean needCallBack) {
        mNeedCallback = needCallBack;
    }

    /**
     * 连接
     */
    public synchronized void connect(final String ip, final int port, final boolean needCallback) {
        connect(ip, port, needCallback, CONN_TIMEOUT);
    }

    /**
     * Does nothing for an empty ip or when the current socket is already connected. Each attempt
     * closes the previous socket and makes a new one. After the loop, a connected socket gets its
     * streams and fresh threads; otherwise disConnect runs with the stored callback flag.
     */
    public synchronized void connect(final String ip, final int port, final boolean needCallback, int connectTimeOut) {
        LogUtil.logTemp("  连接地址：" + ip + "  端口：" + port + "  是否需要回调:" + needCallback
                + "deviceType:" + mDeviceType);
        connectStop = false;
        mNeedCallback = needCallback;
        try {
            if (!TextUtils.isEmpty(ip)) {
                if (mSocket == null || !mSocket.isConnected()) {
                    // With the default 10000 ms this gives 1000 ms per attempt, so ten failing
                    // attempts take at most about ten seconds.
                    int timeout = connectTimeOut / MAX_CONNECT_COUNT;
                    // Socket连接
                    for (int i = 0; i < MAX_CONNECT_COUNT && !connectStop; i++) {
                        try {
                            if (mSocket != null) {
                                mSocket.close();
                            }
                            this.mSocket = new Socket();
                            SocketAddress socketAddress = new InetSocketAddress(ip, port);
                            this.mSocket.connect(socketAddress, timeout);
                            if (mSocket.isConnected()) {
                                if (mDeviceType == DeviceType.NOX2W) {
                                    // Only NOX2W devices store the address that was reached, saved
                                    // per user.
                                    SPUtils.saveWithUserId("key_nox2w_ip", ip);
                                }
                                break;
                            }
                        } catch (Exception e) {
                            LogUtil.logTemp(TAG + " 连接超时次数:" + i + ",Exception----------" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    if (mSocket.isConnected()) {
                        mInputStream = mSocket.getInputStream();
                        mOutputStream = mSocket.getOutputStream();
                        // 启动读/写线程
                        isReading = true;
                        isWriting = true;
                        // 写线程
                        mWriteThread = new Thread(mWriteRunnable);
                        mWriteThread.start();
                        // 读线程
                        mReadThread = new Thread(mReadRunnable);
                        mReadThread.start();
                        // Reset here so the writer's one-minute check measures from this
                        // connection, not from an earlier session.
                        lastHeartJumpTime = System.currentTimeMillis();
                        // 设置连接状态
                        if (needCallback)
                            onStateChange(CONNECTION_STATE.CONNECTED);
                    } else {
                        disConnect();
                    }
                } else {
                    LogUtil.logTemp("Socket 还有缓存，不连接");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logTemp(TAG + " connect ip:" + ip + ",port:" + port + ",Exception----------" + e.getMessage());
            // When a step outside the retry loop fails, such as opening the streams, the link is
            // torn down and DISCONNECT reported only if callbacks were requested.
            if (needCallback)
                disConnect(true);
        }
    }

    /**
     * Socket.isConnected stays true after the peer closes, so this turns false only once
     * disConnect has set mSocket to null.
     */
    public boolean isSocketConnected() {
        boolean isConnected = false;
        if (mSocket != null) {
            isConnected = mSocket.isConnected();
        }
        return isConnected;
    }

    public CONNECTION_STATE getConnectState() {
        return mConnectionState;
    }

    private void onStateChange(CONNECTION_STATE state) {
        // The state is stored before listeners run, so calling getConnectState inside a callback
        // already returns the new value.
        mConnectionState = state;
        for (SocketListener listener : mListeners) {
            listener.onSocketStateChange(state);
        }
    }

    public void disConnect() {
        disConnect(mNeedCallback);
    }

    /**
     * The flags are cleared first so both loops stop at their next check. interrupt wakes the
     * writer from poll or sleep, and closing the socket unblocks the reader's read.
     */
    public synchronized void disConnect(boolean needCallback) {
        isReading = false;
        isWriting = false;
        mRecivedMsgQueue.clear();
        mSendMsgQueue.clear();
        try {
            if (mReadThread != null && mReadThread.isAlive()) {
                mReadThread.interrupt();
            }
            if (mWriteThread != null && mWriteThread.isAlive()) {
                mWriteThread.interrupt();
            }
            if (mSocket != null && mSocket.isConnected()) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket = null;
        // Also resets SocketFrame's static channel id, which all instances share.
        SocketFrame.ChannelID = 0;
        LogUtil.log(TAG + " disConnect needCallback:" + needCallback);
        if (needCallback) {
            onStateChange(CONNECTION_STATE.DISCONNECT);
        }
    }

    /**
     * Called on the reader thread with a fresh array holding exactly the received bytes; every
     * listener gets that same array.
     */
    public void onSocketCallback(byte[] bytes) {
        for (SocketListener listener : mListeners) {
            listener.handleData(bytes);
        }
    }

    /**
     * Used by the writer thread for both queued messages and heartbeats; an IOException goes back
     * to the writer loop, which then disconnects.
     */
    public void writeBytes(byte[] bb) throws IOException {
        if (mOutputStream != null) {
            mOutputStream.write(bb);
        } else {
            LogUtil.log(TAG + " writeBytes mOutputStream null-------");
            disConnect();
        }
    }
}
