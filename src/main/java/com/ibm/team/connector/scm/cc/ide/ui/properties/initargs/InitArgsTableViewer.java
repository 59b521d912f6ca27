/*
 * Table viewer for init arguments; it adds to TableViewer only a getSelectionProvider accessor
 * that returns the viewer itself, so callers asking for a selection provider get the viewer
 * directly.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties.initargs;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class InitArgsTableViewer extends TableViewer implements ISelectionProvider {

	/**
	 * Each constructor hands its arguments unchanged to the matching TableViewer constructor.
	 */
	public InitArgsTableViewer(final Composite parent) {
		super(parent);
	}

	public InitArgsTableViewer(final Table table) {
		super(table);
	}

	public InitArgsTableViewer(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * @return this viewer, which is its own selection provider
	 */
	public ISelectionProvider getSelectionProvider() {
		return this;
	}

}
