package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.common.bean.RemarkBean;

import java.util.List;

/**
 * The sleep remarks of one upload ("remarkList"), and in Remarks the data of a remark download
 * page: {"recordList":[..],"targetPage":n,"totalPages":n}.
 */
public class Gson_UpRemarks {

	private List<RemarkBean> remarkList;

	public List<RemarkBean> getRemarkList() {
		return remarkList;
	}

	public void setRemarkList(List<RemarkBean> remarkList) {
		this.remarkList = remarkList;
	}

	/**
	 * One page of downloaded remarks.
	 */
	public static class Remarks {
		private List<RemarkBean> recordList;
		private int targetPage;
		private int totalPages;

		public List<RemarkBean> getRecordList() {
			return recordList;
		}

		public void setRecordList(List<RemarkBean> recordList) {
			this.recordList = recordList;
		}

		public int getTargetPage() {
			return targetPage;
		}

		public void setTargetPage(int targetPage) {
			this.targetPage = targetPage;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}
	}
}
