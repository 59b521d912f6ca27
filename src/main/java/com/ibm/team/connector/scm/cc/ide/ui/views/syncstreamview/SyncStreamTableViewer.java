/*
 * Table viewer for synchronized streams; SyncStreamViewerContentProvider fills it from a UI-thread
 * job through getTable and add, and getSelectionProvider returns the viewer itself.
 */
package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class SyncStreamTableViewer extends TableViewer implements ISelectionProvider {

	/**
	 * The constructors only forward to TableViewer; the style overload lets callers pass SWT style
	 * bits.
	 */
	public SyncStreamTableViewer(final Composite parent) {
		super(parent);
	}

	public SyncStreamTableViewer(final Table table) {
		super(table);
	}

	public SyncStreamTableViewer(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * @return this viewer, which is its own selection provider
	 */
	public ISelectionProvider getSelectionProvider() {
		return this;
	}

}
