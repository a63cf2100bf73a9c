/*
 * Holds an array of page labels plus current and next indices, and computes the neighbouring index
 * for stepping forward or back. Only next reads the array; before works on the index alone.
 */
package com.quanotix.adapter.mhyr;

public class ViewPagerFragmentManager{

	
	private String[] CONTENT;
	
	private int currentItem;
	private int nextItem;
	
	

	public ViewPagerFragmentManager() {
		super();
	}

	public ViewPagerFragmentManager(String[] cONTENT) {
		super();
		CONTENT = cONTENT;
	}

	public String[] getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String[] cONTENT) {
		CONTENT = cONTENT;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public int getNextItem() {
		return nextItem;
	}

	public void setNextItem(int nextItem) {
		this.nextItem = nextItem;
	}

	/**
	 * Only an index at or past the array length wraps to 0; with three labels next(2) gives 3 and
	 * next(3) gives 0. A null array throws NullPointerException.
	 */
	public int next(int currentItem) {
		if(currentItem >= CONTENT.length){
			return 0 ;
		}
		
		return currentItem + 1;
	}
	
	/**
	 * Clamps instead of wrapping: before(0) and any negative index give 0.
	 */
	public int before(int currentItem) {
		if(currentItem <= 0){
			return 0 ;
		}
		
		return currentItem - 1;
	}
}
