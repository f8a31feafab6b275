/*
 * Holds one real-time sample and decodes it from a Nox post. byte2RealTimeBean reads a fixed run
 * of bytes from the buffer's current position and leaves the position just past them, so calling
 * it repeatedly walks through consecutive entries. The other members are plain getters and
 * setters. raw, breathRaw and heartRaw are not filled by the decoder and stay 0 unless they are
 * set.
 */
package com.renledex.xiangshui.devicemanager;

import java.nio.ByteBuffer;

/**
 * One real-time sample of a monitor device (or of the Nox's environment sensors).
 * status: 0 normal, 1 no valid values, -1 no person (set by NoxManager). deviceState: the type of
 * the device that produced the sample. eTemp is in 0.01 °C.
 */
public class RealTimeBean {
    /** Bytes one entry takes in a Nox real-time post (see byte2RealTimeBean). */
    public static final int ENTRY_LENGTH = 12;

    private byte breathRate;
    private short heartRate;
    private byte status;
    private short deviceState;
    private int sleepFlag;
    private int wakeFlag;
    private int eTemp;
    private int eWet;
    private int eLight;
    private int eNoise;
    private int raw;
    private int breathRaw;
    private int heartRaw;

    /**
     * Reads one entry of a Nox real-time post (12 bytes, big-endian):
     * [status:1][deviceState:1][breathRate:1][heartRate:1][sleepFlag:1][wakeFlag:1]
     * [temperature 0.01 °C:2 signed][humidity %:1][light lux:2][noise dB:1]
     */
    public static RealTimeBean byte2RealTimeBean(ByteBuffer bb) {
        // The reads below add up to 12 bytes, matching ENTRY_LENGTH. If fewer bytes remain,
        // ByteBuffer throws BufferUnderflowException partway through.
        RealTimeBean bean = new RealTimeBean();
        // status and breathRate are read without a mask and keep their signed value, which lets
        // status hold -1.
        bean.status = bb.get();
        // Masking with 0xFF reads the byte as unsigned, so a type byte of 0xC8 becomes 200, not
        // -56.
        bean.deviceState = (short) (bb.get() & 0xFF);
        bean.breathRate = bb.get();
        bean.heartRate = (short) (bb.get() & 0xFF);
        bean.sleepFlag = bb.get() & 0xFF;
        bean.wakeFlag = bb.get() & 0xFF;
        // Only the temperature is read signed. Bytes F8 30 give -2000, i.e. -20.00 °C, while 09 C4
        // give 2500, i.e. 25.00 °C.
        bean.eTemp = bb.getShort();
        bean.eWet = bb.get() & 0xFF;
        // Light is two unsigned bytes, from 0 to 65535; without the mask, FF FF would read as -1.
        bean.eLight = bb.getShort() & 0xFFFF;
        bean.eNoise = bb.get() & 0xFF;
        return bean;
    }

    public byte getBreathRate() {
        return breathRate;
    }

    public void setBreathRate(byte breathRate) {
        this.breathRate = breathRate;
    }

    public short getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(short heartRate) {
        this.heartRate = heartRate;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public short getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(short deviceState) {
        this.deviceState = deviceState;
    }

    public int getSleepFlag() {
        return sleepFlag;
    }

    public void setSleepFlag(int sleepFlag) {
        this.sleepFlag = sleepFlag;
    }

    public int getWakeFlag() {
        return wakeFlag;
    }

    public void setWakeFlag(int wakeFlag) {
        this.wakeFlag = wakeFlag;
    }

    public int geteTemp() {
        return eTemp;
    }

    public void seteTemp(int eTemp) {
        this.eTemp = eTemp;
    }

    public int geteWet() {
        return eWet;
    }

    public void seteWet(int eWet) {
        this.eWet = eWet;
    }

    public int geteLight() {
        return eLight;
    }

    public void seteLight(int eLight) {
        this.eLight = eLight;
    }

    public int geteNoise() {
        return eNoise;
    }

    public void seteNoise(int eNoise) {
        this.eNoise = eNoise;
    }

    public int getRaw() {
        return raw;
    }

    public void setRaw(int raw) {
        this.raw = raw;
    }

    public int getBreathRaw() {
        return breathRaw;
    }

    public void setBreathRaw(int breathRaw) {
        this.breathRaw = breathRaw;
    }

    public int getHeartRaw() {
        return heartRaw;
    }

    public void setHeartRaw(int heartRaw) {
        this.heartRaw = heartRaw;
    }

    @Override
    public String toString() {
        return "RealTimeBean{breathRate=" + breathRate + ", heartRate=" + heartRate + ", status=" + status
                + ", deviceState=" + deviceState + ", sleepFlag=" + sleepFlag + ", wakeFlag=" + wakeFlag + ", eTemp="
                + eTemp + ", eWet=" + eWet + ", eLight=" + eLight + ", eNoise=" + eNoise + "}";
    }
}
