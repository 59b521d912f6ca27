/*
 * Describes one column of an Outline. The constructor registers the column with its parent under
 * the given id, and the column then holds header text and a width. The width stays -1 until
 * setWidth is called.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public class OutlineColumn {

	/**
	 * These three constants are ids that can be passed to the constructor.
	 */
	public static final String MARKER = "xxx.internal.problem.marker"; // column with problem marker in it
	public static final String SUMMARY = "xxx.internal.problem.summary"; // column with problem summary
	public static final String ID = "xxx.internal.problem.id"; // column with problem IDs
	
	private String fText;
	private int fWidth;
	private Outline fParent;
	
	public OutlineColumn(Outline parent, String id) {
		fParent = parent;
		fParent.addColumn(id, this);
		fWidth = -1;
	}
	
	public String getText() {
		return fText;
	}
	
	public void setText(String text) {
		fText = text;
	}
	
	public int getWidth() {
		return fWidth;
	}
	
	public void setWidth(int width) {
		fWidth = width;
	}
	
	public Outline getParent() {
		return fParent;
	}
}
