/*
 * Callback that receives the HoverEvent BarViewer fires for a hovered element.
 */
package com.ibm.team.jface.charts;

public interface IHoverListener {

	public void hover(HoverEvent event);
}
