/*
 * Type-safe enumeration with two shared instances, CONTENT and ITEM. The private constructor
 * allows no others, so identity comparison works, and toString returns the kind name.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public class ResizeMode {

	public static final ResizeMode CONTENT= new ResizeMode("Content");
	public static final ResizeMode ITEM= new ResizeMode("Item");

	private String fKind;

	private ResizeMode(String kind) {
		fKind= kind;
	}
	
	public String toString() {
		return fKind;
	}
}
