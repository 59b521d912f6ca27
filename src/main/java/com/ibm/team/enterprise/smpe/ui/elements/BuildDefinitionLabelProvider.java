/*
 * Labels build definitions in a table with one populated column: column 0 shows the build icon and
 * the definition's id, and any other column or element type gets null.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class BuildDefinitionLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		
		if (element instanceof IBuildDefinition) {
			switch(columnIndex) {
			case 0: /* Column: Build Definition Indentifier */
				return SmpeUIPlugin.getImage("icons/obj16/build.gif"); //$NON-NLS-1$
			}
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		
		if (element instanceof IBuildDefinition) {
			IBuildDefinition build = (IBuildDefinition)element;
			switch(columnIndex) {
			case 0: /* Column: Build Definition Identifier */
				// The text shown is the build definition's id, not its name.
				return build.getId();
			}
		}
		return null;
	}
}
