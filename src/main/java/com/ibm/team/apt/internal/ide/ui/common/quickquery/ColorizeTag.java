/*
 * Entry tag that carries a color and an integer priority alongside the uniqueness marker passed to
 * EntryTag. Both values are fixed at construction.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;

import org.eclipse.swt.graphics.RGB;

public class ColorizeTag extends EntryTag<Object> {

	private final int fPriority;
	private final RGB fColor;
	
	public ColorizeTag(Object tagUniqenessMarker, RGB color, int priority) {
		super(tagUniqenessMarker);
		fColor = color;
		fPriority = priority;
	}
	
	public RGB getColor() {
		return fColor;
	}

	public int getPriority() {
		return fPriority;
	}
}
