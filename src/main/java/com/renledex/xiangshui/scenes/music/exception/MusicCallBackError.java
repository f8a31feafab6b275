/*
 * A checked exception whose only state is the message passed to its constructor.
 */
package com.renledex.xiangshui.scenes.music.exception;

/**
 * 音乐回调异常
 *
 */
public class MusicCallBackError extends Exception{
    private static final long serialVersionUID = 1L;

    public MusicCallBackError(String message) {
        super(message);
    }
}
