/*
 * Supplies a table's columns, the text and image of each cell, and its row elements. The content
 * and label providers in this package delegate to it.
 */
package com.ibm.team.connector.scm.cc.ide.ui.common;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * Interface for handling table column info.
 */
public interface ITableColumnsInfo
{
   public void createTableColumns(Table table);

   public String getLabelForColumn(Object element, int colIndex);

   public Image getImageForColumn(Object element, int colIndex);

	public Object[] getElements(Object inputElement);
}
