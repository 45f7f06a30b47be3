/*
 * Computes paging values for rowCount records split into pages of size rows: the page count, the
 * clamped current page, its zero-based start row, the neighbouring page numbers and a window of up
 * to numCount page numbers for numbered navigation. All derived values come from init, which every
 * setter calls again after storing its argument, so the values follow from size, num and rowCount.
 */
package com.telrifen.android.db;

/**
 * <pre>
 * <b>功能:</b>
 *  
 *    分页操作
 * </pre>
 */

public class Page {
	private int num;			// 当前页号
	private int size;			// 页面大小
	private int rowCount;		// 数据总数
	private int count;			// 页面总数
	private int startRow;		// 当前页面开始行, 第一行是0行.
	private int first = 1;		// 第一页 页号
	private int last;			// 最后页 页号
	private int next;			// 下一页 页号
	private int prev;			// 前一页 页号
	private int start;			// 页号式导航, 起始页号
	private int end;			// 页号式导航, 结束页号
	private int numCount = 10;	// 页号式导航, 显示页号数量

	
	
	/**
	 * 构造函数.
	 * 
	 * @param size		页面大小,每页显示记录数量
	 * @param num		当前页号
	 * @param rowCount	全部数据记录总数
	 */
	public Page(int size,int num,int rowCount){
		init(size, num, rowCount);
	}
	
	//初始化
	private void init(int size,int num,int rowCount){
		this.size = size;
		this.num = num;
		this.rowCount = rowCount;
 
		// 数据总数 / 每页显示记录数量 = 页面总数
		count = (int) Math.ceil((double) rowCount / size);
		// Clamps the requested page into 1..count; the max runs last, so with zero rows count is 0
		// but num still becomes 1 and startRow is 0.
		this.num = Math.min(this.num, count);
		this.num = Math.max(1, this.num);
		startRow = (this.num - 1) * size;
		
		last = count;
		// Keeps the neighbours inside the page range: on the last page next equals num, on page 1
		// prev is 1, and with zero rows next is 0.
		next = Math.min(count, this.num+1);
		prev = Math.max(1, this.num-1);
		
		// 页号式导航, 起始页号
		start = Math.max(this.num - numCount / 2, first);
		// 页号式导航, 结束页号
		end = Math.min(start + numCount - 1, last);
		
		if ((end - start) < numCount) {
			// Slides the window back so it ends at end and spans numCount pages where possible;
			// for page 9 of 10, start is first 4 and end is 10, then start becomes 1, showing
			// pages 1 to 10.
			start = Math.max(end - numCount + 1, 1);
		}
	}
	
	
//******************************************************************************************
//
//					get/set方法
//	
//******************************************************************************************
	
	/**
	 * 获取 总页数
	 * 
	 * @return 总页数
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * 设置 总页数, 设置总页数之后，会自动重新计算所有相关参数。 
	 * 
	 * @param count 总页数
	 */
	public void setCount(int count) {
		// init recomputes count from size and rowCount, so the value stored here is replaced; the
		// same holds for the setters of last, next, prev, startRow, end and start.
		this.count = count;
		init(this.size, this.num, this.rowCount);
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		// init never reassigns first, so this value persists and becomes the lower bound for the
		// navigation start.
		this.first = first;
		init(this.size, this.num, this.rowCount);
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
		init(this.size, this.num, this.rowCount);
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
		init(this.size, this.num, this.rowCount);
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
		init(this.size, this.num, this.rowCount);
	}

	public int getPrev() {
		return prev;
	}

	public void setPrev(int prev) {
		this.prev = prev;
		init(this.size, this.num, this.rowCount);
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * 设置 总记录数, 设置总记录数之后，会自动重新计算所有相关参数。
	 * 
	 * @param rowCount 总记录数
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		init(this.size, this.num, this.rowCount);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		init(this.size, this.num, this.rowCount);
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
		init(this.size, this.num, this.rowCount);
	}
	
	/**
	 * 
	 * 获取: 结束页号, 仅用于: 页号式导航 
	 * 
	 * @return 结束页号, 仅用于: 页号式导航 
	 */
	public int getEnd() {
		return end;
	}

	/**
	 * 
	 * 设置: 结束页号, 仅用于: 页号式导航
	 * 
	 * @param end 结束页号, 仅用于: 页号式导航
	 */
	public void setEnd(int end) {
		this.end = end;
		init(this.size, this.num, this.rowCount);
	}

	/**
     * 
     * 
     * 获取: 一共显示页号数量
     * 
     * @return 一共显示页号数量
     */
    public int getNumCount() {
        return numCount;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
        init(this.size, this.num, this.rowCount);
    }

    public int getEndRow() {
		// Exclusive end row that is not limited to rowCount: page 10 of 95 rows at size 10 gives
		// rows 90 up to 100.
		return startRow + size;
	}
	
	
//******************************************************************************************
//
//					其他	
//	
//******************************************************************************************
	
	@Override
	public String toString() {
		StringBuffer dest = new StringBuffer();
		
		dest.append("当前页号:" + num + "\n");
		dest.append("页面大小:" + size + "\n");
		dest.append("数据总数:" + rowCount + "\n");
		dest.append("页面总数:" + count + "\n");
		dest.append("当前页面开始行, 第一行是0行:" + startRow + "\n");
		dest.append("第一页 页号:" + first + "\n");
		dest.append("最后页 页号:" + last  + "\n");
		dest.append("下一页 页号:" + next  + "\n");
		dest.append("前一页 页号:" + prev  + "\n");
		dest.append("页号式导航, 起始页号:" + start  + "\n");
		dest.append("页号式导航, 结束页号:" + end  + "\n");
		dest.append("页号式导航, 显示页号数量:" + numCount  + "\n");
		
		return dest.toString();
	}

}
