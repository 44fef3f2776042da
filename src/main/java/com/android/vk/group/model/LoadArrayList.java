/*
 * List that also tracks a paging offset and page size, advancing the offset while full pages keep
 * arriving.
 */
package com.android.vk.group.model;

import java.util.ArrayList;

public class LoadArrayList<E> extends ArrayList<E> {

	private int offset = 0;
	private int limit = COMMON_LIMIT;
	
	/**
	 * Not final and zero until set; each new list, clear and refresh copies its current value into
	 * limit.
	 */
	public static int COMMON_LIMIT;
	
	public int getLimit() {
		return limit;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	/**
	 * Example: limit 20, offset 0 and 20 items give false and offset 20; then 35 items is below
	 * 40, so true.
	 */
	public boolean checkIsAllElementsLoaded() {
		boolean allLoaded;
		
		if (this.size() < limit + offset) {
			allLoaded = true;
		}
		else {
			allLoaded = false;
			offset += limit;
		}
		return allLoaded;
	}
	
	public boolean checkIsAllElementsLoaded(int countOfRemovedItems) {
		boolean allLoaded;
		
		if (this.size() < limit + offset - countOfRemovedItems) {
			allLoaded = true;
		}
		else {
			allLoaded = false;
			offset += limit;
		}
		
		return allLoaded;
	}
	
	@Override
	public void clear() {
		super.clear();
		offset = 0;
		limit = COMMON_LIMIT;
	}
	
	/**
	 * clear parameters, except list's items
	 */
	public void refresh() {
		offset = 0;
		limit = COMMON_LIMIT;
	}
}
