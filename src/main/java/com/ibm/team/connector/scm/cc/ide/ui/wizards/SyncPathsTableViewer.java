/*
 * A TableViewer subclass that adds no behaviour of its own: each of its three constructors passes
 * its arguments straight to the matching TableViewer constructor.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * TableViewer for the sync paths table
 *
 */
public class SyncPathsTableViewer extends TableViewer implements ISelectionProvider {
	public SyncPathsTableViewer(Composite parent) {
		super(parent);
	}

	public SyncPathsTableViewer(Table table) {
		super(table);
	}

	public SyncPathsTableViewer(Composite parent, int style) {
		super(parent, style);
	}
}
