package com.renledex.xiangshui.devicemanager.ble;

/**
 * Fixed ring buffer of bytes used to find a frame head in a byte stream. A queue of n slots holds
 * at most n - 1 bytes (one slot stays free to tell full from empty); writing to a full queue
 * drops the oldest byte.
 */
public class Queue {
    private final byte[] data;
    private int head;
    private int tail;

    public Queue(int slots) {
        data = new byte[slots];
    }

    public void write(byte b) {
        if (full()) {
            read();
        }
        data[tail] = b;
        tail = (tail + 1) % data.length;
    }

    /** Removes and returns the oldest byte (0 when empty). */
    public byte read() {
        if (isEmpty()) {
            return 0;
        }
        byte b = data[head];
        head = (head + 1) % data.length;
        return b;
    }

    /** The i-th oldest byte. */
    public byte get(int i) {
        return data[(head + i) % data.length];
    }

    public boolean full() {
        return (tail + 1) % data.length == head;
    }

    public boolean isEmpty() {
        return head == tail;
    }

    /** Number of slots (one more than the bytes a full queue holds). */
    public int size() {
        return data.length;
    }

    /** Bytes held. */
    public int count() {
        return (tail - head + data.length) % data.length;
    }

    public void clear() {
        head = 0;
        tail = 0;
    }
}
