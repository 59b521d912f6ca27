/*
 * Labels viewer elements that are process extensions with their own name, and leaves the text of
 * every other element to the default label provider.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.extension.IProcessExtension;

import org.eclipse.jface.viewers.LabelProvider;

public class ProcessExtensionLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof IProcessExtension) {
			IProcessExtension extension = (IProcessExtension) element;
			return extension.getName();
		}
		
		return super.getText(element);
	}

}
