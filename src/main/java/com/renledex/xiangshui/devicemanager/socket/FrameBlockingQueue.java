package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.utils.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Mailbox of replies: a sender registers the serial number of the frame it sent, replies are
 * offered as they arrive, and the sender takes the one with its serial. Replies nobody waits for
 * are kept (at most MAX_SIZE, oldest dropped first).
 */
public class FrameBlockingQueue {
    private static final int MAX_SIZE = 64;
    private final String tag;
    private final Set<Short> mWaiting = new HashSet<Short>();
    private final LinkedList<SocketFrame> mFrames = new LinkedList<SocketFrame>();

    public FrameBlockingQueue(String tag) {
        this.tag = tag;
    }

    public synchronized void addSendPack(SocketFrame frame) {
        mWaiting.add(frame.getSerailNo());
    }

    public synchronized boolean offer(SocketFrame frame) {
        if (frame == null) {
            return false;
        }
        if (!mWaiting.contains(frame.getSerailNo())) {
            // The sender registers its serial only after sending, so an early reply is kept too.
            LogUtil.log(tag + " reply before its request was registered, serial:" + frame.getSerailNo());
        }
        if (mFrames.size() >= MAX_SIZE) {
            mFrames.removeFirst();
        }
        mFrames.add(frame);
        notifyAll();
        return true;
    }

    /**
     * Takes the reply with this serial number, or returns null when it has not arrived.
     */
    public synchronized SocketFrame peek(short serialNo) {
        for (Iterator<SocketFrame> it = mFrames.iterator(); it.hasNext(); ) {
            SocketFrame frame = it.next();
            if (frame.getSerailNo() == serialNo) {
                it.remove();
                mWaiting.remove(serialNo);
                return frame;
            }
        }
        return null;
    }

    public synchronized void clear() {
        mFrames.clear();
        mWaiting.clear();
    }
}
