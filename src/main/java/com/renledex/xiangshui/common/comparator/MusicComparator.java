/*
 * Orders SleepMusic objects by ascending numeric id, returning -1, 0 or 1 as the Comparator
 * contract expects.
 */
package com.renledex.xiangshui.common.comparator;

import com.renledex.xiangshui.common.bean.SleepMusic;

import java.util.Comparator;

public class MusicComparator implements Comparator<SleepMusic> {  
	  
    @Override  
    public int compare(SleepMusic lmg, SleepMusic rmg) {  
        return lmg.id > rmg.id ?1:(lmg.id < rmg.id?-1:0);  
    }  
  
}
