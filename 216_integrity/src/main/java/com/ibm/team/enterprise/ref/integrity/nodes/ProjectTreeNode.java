/*
 * Represents a workspace project in the reference tree, labelled by its name and shown with a
 * component icon when it has ZComponentNature, otherwise the generic project icon. It offers no
 * actions: double-click and performAction do nothing.
 */
package com.ibm.team.enterprise.ref.integrity.nodes;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.Images;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class ProjectTreeNode extends ReferenceTreeNode {

	public ProjectTreeNode(Object value) {
		super(value);
	}

	@Override
	public Image getImage() {
		
		// If the value is not an IProject, or hasNature throws as it does for a closed or missing
		// project, the generic icon is used.
		try {
			IProject project = (IProject) value;
			if (project.hasNature(ZComponentNature.ID))
				return Activator.getImage("icons/obj16/zcomp_nav.gif");
		} catch (Exception e) {
			// return default image
		}
		return Images.getSpecifiedImage("etool16/prj_obj");
	}

	@Override
	public String getLabel() {
		return ((IProject) getValue()).getName();
	}

	@Override
	public void handleDoubleClick(IWorkbenchSite site, IProjectArea projectArea) {
	}

	@Override
	public void performAction(String actionKey, IWorkbenchSite site) {
	}

	/**
	 * Both state images return null, so only getImage supplies an icon.
	 */
	@Override
	public Image getActiveImage() {
		return null;
	}

	@Override
	public Image getArchivedImage() {
		return null;
	}

}
