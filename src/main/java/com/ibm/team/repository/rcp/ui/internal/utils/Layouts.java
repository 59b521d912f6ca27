package com.ibm.team.repository.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Control;

/**
 * Extra layout helper methods that can be invoked by controls to save their own
 * LayoutInfo data at computeSize() time, as well as updating their control's
 * size and position when their controls are invalidated due to events.
 */
public final class Layouts {

	/**
	 * Only static helpers, so no instances.
	 */
	private Layouts() {
		// do nothing
	}
	
	/**
	 * Notifies the layout information manager for this control that its
	 * size or stuff has changed and everything up the tree must be relayed out.
	 * 
	 * @param controlThatChanged
	 */
	public static void changed(Control controlThatChanged) {
		// Attaches a LayoutInfo first if the control has none, so this works on controls never
		// queried before.
		LayoutInfo info = LayoutInfo.getInfo(controlThatChanged);
		info.controlChanged();
	}
	
	/**
	 * Runs the layouts that have been deferred.
	 */
	public static void runDeferredLayouts() {
		// Deferred layout work is held by ShellLayoutInfo; this only forwards to it.
		ShellLayoutInfo.runDeferredLayouts();
	}
	
	public static void addSizeListener(Control control, ISizeListener listener) {
		LayoutInfo info = LayoutInfo.getInfo(control);
		info.addSizeListener(listener);
	}
	
	public static void removeSizeListener(Control control, ISizeListener listener) {
		LayoutInfo info = LayoutInfo.getInfo(control);
		info.removeSizeListener(listener);
	}
	
	public static int computePreferredSize(Control toCompute, int constrainedDimension, boolean resultIsWidth) {
		// Each query goes through the control's cached LayoutInfo, creating it on first use.
		LayoutInfo info = LayoutInfo.getInfo(toCompute);
		return info.computePreferredSize(constrainedDimension, resultIsWidth);
	}
	
	public static int computeMaxSize(Control toCompute,int constrainedDimension, boolean resultIsWidth) {
		LayoutInfo info = LayoutInfo.getInfo(toCompute);
		return info.computeMaxSize(constrainedDimension, resultIsWidth);
	}
	
	public static int computeMinSize(Control toCompute, int constrainedDimension, boolean resultIsWidth) {
		LayoutInfo info = LayoutInfo.getInfo(toCompute);	
		return info.computeMinSize(constrainedDimension, resultIsWidth);
	}
	
}
