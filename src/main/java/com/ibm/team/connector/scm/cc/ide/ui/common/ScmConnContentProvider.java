/*
 * Table content provider that hands getElements to a column-info object, so one ITableColumnsInfo
 * supplies both rows and cells. Its dispose and inputChanged do nothing, so it keeps no state of
 * its own.
 */
package com.ibm.team.connector.scm.cc.ide.ui.common;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Table Viewer content provider
 */
public class ScmConnContentProvider implements IStructuredContentProvider 
{
	private final ITableColumnsInfo m_columns;

	public ScmConnContentProvider(ITableColumnsInfo columns)
	{
		m_columns = columns;
	}

	public void dispose() 
	{
	}

	public Object[] getElements(Object parent) 
	{
		return m_columns.getElements(parent);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
	}
}
