/*
 * Tree node for a translator in the search results; it supplies the active and archived icons and
 * opens the held definition in the system definition editor.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Images;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class TranslatorTreeNode extends SystemDefinitionTreeNode {
	public TranslatorTreeNode(Object id) {
		super(id);
	}

	public Image getActiveImage() {
		return Images.getTranslatorImage();
	}
	public Image getArchivedImage(){
		return Images.getTranslatorArchivedImage();
	}

	@Override
	protected void open(IWorkbenchSite site) {
		// Needs the inherited systemDefinition to be set and its origin to be an ITeamRepository,
		// or the call fails with a null dereference or a ClassCastException.
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(),
				(ITeamRepository) systemDefinition.getOrigin(), site.getPage());
	}
}
