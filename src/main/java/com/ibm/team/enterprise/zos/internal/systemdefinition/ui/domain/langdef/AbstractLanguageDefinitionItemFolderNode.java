package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;

/**
 * Abstract Language Definition folder node in Enterprise View
 *
 */
public abstract class AbstractLanguageDefinitionItemFolderNode {

	private DomainSubtreeRoot fParent;

	/**
	 * Constructor
	 *
	 * @param parent
	 *            Domain subtree root node which will become parent of this new
	 *            node
	 */
	public AbstractLanguageDefinitionItemFolderNode(DomainSubtreeRoot parent) {
		fParent = parent;
	}

	public abstract String getLabel();

	public ITeamRepository getTeamRepository() {
		// The repository is taken from the origin of the resolved project area handle.
		return (ITeamRepository) getProjectArea().getOrigin();
	}

	public IProjectAreaHandle getProjectArea() {
		// A team area category is mapped to its owning project area. Any other category must
		// already be a project area handle, or the cast fails.
		Object category = fParent.getCategoryElement();
		if (category instanceof ITeamArea) {
			category = ((ITeamArea) category).getProjectArea();
		}
		return (IProjectAreaHandle) category;
	}

	public abstract Image getImage();
}
