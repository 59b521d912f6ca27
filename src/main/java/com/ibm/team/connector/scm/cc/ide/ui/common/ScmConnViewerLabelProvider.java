/*
 * Table label provider that forwards every cell's image and text request, given by element and
 * column index, to an ITableColumnsInfo. The content provider can share that object, which keeps
 * all column-specific rendering in one place.
 */
package com.ibm.team.connector.scm.cc.ide.ui.common;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Base Label Provider for viewer, looks for column data
 */
public class ScmConnViewerLabelProvider extends LabelProvider implements ITableLabelProvider
{
  private final ITableColumnsInfo m_columns;

  public ScmConnViewerLabelProvider(ITableColumnsInfo columns)
  {
    super();
    m_columns = columns;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    return m_columns.getImageForColumn(element, columnIndex);
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
	{
    return m_columns.getLabelForColumn(element, columnIndex);
	}
}
