/*
 * Data holder for a mode with a title and content text. For example, setMode(5) followed by
 * getMode() returns 0.
 */
package com.calrenor.hexin.android.weituo.component;

/**
 * 委托实体。
 * 
 */
public final class WeituoEntry extends BaseEntity {
	private int mode;
	private String title;
	private String content;

	public int getMode() {
		return mode;
	}

	// 只接受1和2，其余值一律置为0
	public void setMode(int mode) {
		if (mode >= 1 && mode <= 2) {
			this.mode = mode;
		} else {
			this.mode = 0;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
