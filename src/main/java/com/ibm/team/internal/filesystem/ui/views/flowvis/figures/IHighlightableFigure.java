/*
 * Lets a figure take and report a selected highlight and a pointer-over hover state.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

public interface IHighlightableFigure {
    public void setHighlight(boolean highlighted);
    public boolean isHighlighted();
	public void setHover(boolean hover);
	public boolean isHover();
}
