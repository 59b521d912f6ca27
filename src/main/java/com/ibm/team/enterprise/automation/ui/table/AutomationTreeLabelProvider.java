package com.ibm.team.enterprise.automation.ui.table;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the automation trees. A category node shows its name in the first column;
 * the platform subclasses fill the columns of their object nodes and hand everything else here.
 */
public class AutomationTreeLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * The automation trees show no icons.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The name of a category node in column 0; nothing for other columns and other elements.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof AutomationCategoryNode && columnIndex == 0) {
			return ((AutomationCategoryNode) element).getName();
		}
		return null;
	}
}
