/*
 * Holds one named group of comment texts split into five string lists, and picks a text from four
 * of them by key and position through getSleepComment; the risks list is only stored and counted.
 * toString reports list sizes rather than contents, printing -1 for a list that is null, so the
 * log line stays short however long the lists are.
 */
package com.renledex.xiangshui.common.advice.bean;

import com.renledex.xiangshui.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

public class SleepCommentVo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String name;
	private List<String> wonderful;
	private List<String> good;
	private List<String> normal;
	private List<String> poor;
	private List<String> risks;
	
	@Override
	public String toString() {
		return new StringBuilder()
		.append("[name:").append(name)
		.append(",wonderful:").append(wonderful == null ? -1 : wonderful.size())
		.append(",good:").append(good == null ? -1 : good.size())
		.append(",normal:").append(normal == null ? -1 : normal.size())
		.append(",poor:").append(poor == null ? -1 : poor.size())
		.append(",risks:").append(risks == null ? -1 : risks.size()).append("]")
		.toString();
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<String> getWonderful() {
		return wonderful;
	}
	public void setWonderful(List<String> wonderful) {
		this.wonderful = wonderful;
	}
	public List<String> getGood() {
		return good;
	}
	public void setGood(List<String> good) {
		this.good = good;
	}
	public List<String> getNormal() {
		return normal;
	}
	public void setNormal(List<String> normal) {
		this.normal = normal;
	}
	public List<String> getPoor() {
		return poor;
	}
	public void setPoor(List<String> poor) {
		this.poor = poor;
	}
	public List<String> getRisks() {
		return risks;
	}
	public void setRisks(List<String> risks) {
		this.risks = risks;
	}
	
	/**
	 * Returns the entry at index from the list named by key ("poor", "normal", "good" or
	 * "wonderful"); any other key, including "risks", leaves the result as the empty string. An
	 * index past the end falls back to 0 after logging, e.g. with three poor entries, index 5
	 * yields the first entry rather than failing.
	 */
	public String getSleepComment(String key, int index) {
		String str =""; 
		try {
			if (key.equals("poor")) {
				if (index >= poor.size()) {
					// The requested index is logged before it is overwritten, so the log shows
					// what the caller asked for, followed by the list size and contents.
					LogUtil.e("wl", "-----getSleepComment------key.: "
							+ key + "   index:  " + index);
					 index = 0;
					LogUtil.e("wl",
							"-----getSleepComment------poor.size().: "
									+ poor.size());
					LogUtil.e("wl",
							"-----getSleepComment------poor: "
									+ poor);
				}
				// The check above only guards the upper end, so a negative index still reaches get
				// and throws.
				str= poor.get(index);
			} else if (key.equals("normal")) {
				if (index >= normal.size()) {
					LogUtil.e("wl", "-----getSleepComment------key.: "
							+ key + "   index:  " + index);
					 index = 0;
					LogUtil.e("wl",
							"-----getSleepComment------normal.size(): "
									+ normal.size());
					LogUtil.e("wl",
							"-----getSleepComment------normal: "
									+ normal);
				}
				str = normal.get(index);
			} else if (key.equals("good")) {
				if (index >= good.size()) {
					LogUtil.e("wl", "-----getSleepComment------key.: "
							+ key + "   index:  " + index);
					 index = 0;
					LogUtil.e("wl",
							"-----getSleepComment------good.size(): "
									+ good.size());
					LogUtil.e("wl",
							"-----getSleepComment------good: "
									+ good);
				}
				str = good.get(index);

			} else if (key.equals("wonderful")) {
				if (index >= wonderful.size()) {
					LogUtil.e("wl", "-----getSleepComment------key.: "
							+ key + "   index:  " + index);
					 index = 0;
					LogUtil.e("wl",
							"-----getSleepComment------wonderful..size(): "
									+ wonderful.size());
					LogUtil.e("wl",
							"-----getSleepComment------wonderful: "
									+ wonderful);
				}
				str = wonderful.get(index);

			}
		} catch (Exception e) {
			// A null key, a null or empty list, or a negative index throws inside the try and
			// lands here, so the method returns "" instead of propagating the exception.
			e.printStackTrace();
		}
		return str;
	}

}
