package com.ibm.team.apt.api.client;

/**
 *  "Hints" about how to render the schedule item.
 */
public interface IScheduleRenderingHint {
	/**
	 * Fixed set of shapes; any code switching on Shape must handle every value.
	 */
	public enum Shape {
		Diamond,Regular,Summary
	};
	public Shape getShape();
	public String getBorderColor(); // e.g. #FF00FF

	/**
	 * Abbreviated html, suitable for use within a popup html.
	 * @return The html to display for this item, or null.
	 */
	public String getHtmlTitle(); 
}
