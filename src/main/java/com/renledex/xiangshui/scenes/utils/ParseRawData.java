/*
 * Holds a static parse method that returns null, plus empty init and end methods.
 */
package com.renledex.xiangshui.scenes.utils;

public class ParseRawData {
    public ParseRawData(){

    }

    public void init(){

    }

    public static float[] parse(int [] value,int pState){
         return null;
    }

    public void end(){

    }
}
