package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * <code>UpdateRunnable</code> provides the ability to <code>StructuredViewer.update()</code>
 * a number of objects.  It is useful when you have a large number elements you wish to update
 * and you need it to be done in the UI Thread.
 */
public class UpdateRunnable extends ViewerRunnable {

	private Object fElement;
	private String[] fProperties;
	
	public UpdateRunnable(StructuredViewer viewer, Object element, String properties[]) {
		super(viewer);
		fElement = element;
		fProperties = properties;
	}

	public UpdateRunnable(StructuredViewer viewer, Object[] element, String properties[]) {
		super(viewer);
		fElement = element;
		fProperties = properties;
	}

	/**
	 * Both constructors store into the same Object field, and this test picks the update overload
	 * again. An element whose runtime type is Object[] is always updated as an array.
	 */
	protected void execute() {
        if( fElement instanceof Object[] )
            getViewer().update((Object[])fElement, fProperties);
        else
            getViewer().update(fElement, fProperties);
	}
}
