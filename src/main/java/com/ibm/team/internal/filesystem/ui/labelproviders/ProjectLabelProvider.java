/*
 * Labels Eclipse projects with their name and a project icon fetched once per provider; an element
 * that is not an IProject fails the cast.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class ProjectLabelProvider extends BaseLabelProvider {

	private Image projectImage = getImage(ImagePool.PROJECT);

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		IProject project = (IProject) element;
		label.setImage(projectImage);
		label.setText(project.getName());
	}

}
