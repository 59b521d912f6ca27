/*
 * The part of the selection band a drag changes: the start edge, the end edge, or the whole band.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

enum ResizePart {
	Start,
	End,
	Move;
}
