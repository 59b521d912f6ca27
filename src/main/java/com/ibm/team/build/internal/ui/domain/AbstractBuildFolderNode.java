package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;

/**
 * Base class for folders in the Builds domain.
 */
public abstract class AbstractBuildFolderNode extends AbstractBuildDomainNode {

	private Object fParent;

	public AbstractBuildFolderNode(Object parent) {
		fParent = parent;
	}

	/**
	 * @return The parent for this node, may be null if the parent is the root.
	 */
	public Object getParent() {
		return fParent;
	}

	/**
	 * @return The label
	 */
	public abstract String getLabel();

	/**
	 * @return The repository this node is associated with
	 */
	public ITeamRepository getTeamRepository() {
		// The parent must be a DomainSubtreeRoot. For any other parent, getProjectArea returns
		// null and this call throws.
		return (ITeamRepository)getProjectArea().getOrigin();
	}

	/**
	 * @return the project area
	 */
	public IProjectAreaHandle getProjectArea() {
		// Only a DomainSubtreeRoot parent carries a project area. Any other parent, including
		// null, gives null.
		if (fParent instanceof DomainSubtreeRoot) {
			Object category = ((DomainSubtreeRoot)fParent).getCategoryElement();
			// A team area category is resolved to its owning project area, so team-area and
			// project-area subtrees both yield a project area handle.
			if (category instanceof ITeamArea) {
				category = ((ITeamArea) category).getProjectArea();
			}

			return (IProjectAreaHandle) category;
		}
		return null;
	}

	/**
	 * @return The image to display for this node.
	 */
	public Image getImage() {
		return BuildUIPlugin.getImage("icons/obj16/mybuilds_obj.gif"); //$NON-NLS-1$
	}

}
