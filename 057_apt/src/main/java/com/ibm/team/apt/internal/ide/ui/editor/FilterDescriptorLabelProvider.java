/*
 * Labels OutlineFilterDescriptor elements with their own label text and leaves labels for any
 * other element untouched.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.ide.ui.editor.outliner.OutlineFilterDescriptor;
import com.ibm.team.apt.internal.ide.ui.util.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class FilterDescriptorLabelProvider extends BaseLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if(element instanceof OutlineFilterDescriptor)
			label.setText(((OutlineFilterDescriptor)element).getLabel());
	}

}
