/*
 * Labels tree elements: nodes use their own label, and anything else uses its toString form.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildableFilesNode;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider for the buildable subset file selection dialog.
 * 
 *
 */
public class BuildableSubsetLabelProvider extends LabelProvider {

	public BuildableSubsetLabelProvider() {
		super();
	}

	public String getText(Object element) {
		if(element instanceof BuildableFilesNode)
		{
			return (((BuildableFilesNode)element).getLabel());
		}
		else
			return element.toString();
	}
}
