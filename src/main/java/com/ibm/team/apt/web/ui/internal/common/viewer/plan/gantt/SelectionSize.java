/*
 * Position of the selection band as two fractions of the overview range's length: start offset and
 * width.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

class SelectionSize {
	public final double start;
	public final double width;
	
	public SelectionSize(double start, double width) {
		this.start= start;
		this.width= width;
	}
}
