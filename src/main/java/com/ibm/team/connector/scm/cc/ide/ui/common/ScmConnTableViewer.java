/*
 * Table viewer whose three constructors pass straight to TableViewer. It adds only
 * getSelectionProvider, which returns the viewer itself, because TableViewer already acts as the
 * selection provider for its table.
 */
package com.ibm.team.connector.scm.cc.ide.ui.common;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * JFACE table viewer with selection getter.
 */
public class ScmConnTableViewer extends TableViewer implements ISelectionProvider
{
	public ScmConnTableViewer(Composite parent)
	{
		super(parent);
	}

	public ScmConnTableViewer(Table table)
	{
		super(table);
	}

	public ScmConnTableViewer(Composite parent, int style)
	{
		super(parent, style);
	}

	public ISelectionProvider getSelectionProvider()
	{
		return this;
	}
}
