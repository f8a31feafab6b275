package com.renledex.xiangshui.utils;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of beans, so that a setting can be snapshotted before it is edited.
 */
public class BeanUtil {

    /**
     * A deep copy of the bean: a serialization round trip for Serializable beans, a Gson round
     * trip of the bean's own class otherwise. Null when the copy fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cloneTo(T src) {
        if (src == null) {
            return null;
        }
        try {
            if (src instanceof Serializable) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(src);
                oos.close();
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
                T copy = (T) ois.readObject();
                ois.close();
                return copy;
            }
            Gson gson = new Gson();
            return (T) gson.fromJson(gson.toJson(src), src.getClass());
        } catch (Exception e) {
            LogUtil.e("BeanUtil", "cloneTo " + src.getClass().getName() + " failed: " + e);
            return null;
        }
    }
}
