/*
 * Holds boolean layout flags for a presented element; each starts false, so only hints set
 * explicitly take effect.
 */
package com.ibm.team.workitem.web.ui2.internal.presentation.model;

import com.ibm.jdojo.lang.DojoObject;

public class LayoutHints extends DojoObject {

	public boolean isWide = false;
	
	public boolean mustBeWide = false;
	
	public boolean mustBeMultiline = false;
	
	public boolean isOneLine = false;
	
	public boolean isHideLabel = false;
	
}
