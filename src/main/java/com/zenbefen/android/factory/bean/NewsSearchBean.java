/*
 * Groups three lists of SearchType options, by type, column and time, for search filters; the
 * getters return the stored lists as they are, and each is null until set.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

public class NewsSearchBean {
	private List<SearchType> searchType;// 搜索类型
	private List<SearchType> searchColumn;// 搜索栏目
	private List<SearchType> searchTime;// 搜索时间



	public List<SearchType> getSearchType() {
		return searchType;
	}

	public void setSearchType(List<SearchType> searchType) {
		this.searchType = searchType;
	}

	public List<SearchType> getSearchColumn() {
		return searchColumn;
	}

	public void setSearchColumn(List<SearchType> searchColumn) {
		this.searchColumn = searchColumn;
	}

	public List<SearchType> getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(List<SearchType> searchTime) {
		this.searchTime = searchTime;
	}
}
