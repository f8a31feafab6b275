/*
 * Gson model of a response carrying a status and a Gson_UpRemarks.Remarks payload, built from JSON
 * by parse.
 */
package com.renledex.xiangshui.utils;

import com.google.gson.Gson;

public class Gson_downRemarks {

	/**返回的状态：0成功，否则失败*/
	private int status;
	/**
	 * data中的数据：用户id "userId":"checktarget/mobile"，返回状态: "smpPlanStatus"
	 */
	private Gson_UpRemarks.Remarks data;

	public Gson_UpRemarks.Remarks getData() {
		return data;
	}
	
	public void setData(Gson_UpRemarks.Remarks data) {
		this.data = data;
	}

	/**
	 * 解析json，失败时返回null
	 */
	public  static Gson_downRemarks parse(String string) {
		Gson_downRemarks downRemarks = null;
		try {
			Gson gson = new Gson();
			// Any exception from Gson, such as on malformed JSON, is swallowed and null is
			// returned.
			downRemarks = gson.fromJson(string,
					Gson_downRemarks.class);
		} catch (Exception e) {
		}
		return downRemarks;
	}
	
	
	
}
