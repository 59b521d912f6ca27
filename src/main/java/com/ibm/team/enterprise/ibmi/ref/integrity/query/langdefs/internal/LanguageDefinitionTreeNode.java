/*
 * Shows a language definition as a search tree node with active and archived icons, and opens the
 * definition in its editor.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.ref.integrity.Images;
import com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class LanguageDefinitionTreeNode extends SystemDefinitionTreeNode {

	public LanguageDefinitionTreeNode(Object value) {
		super(value);
	}

	
	public Image getActiveImage() {
		return Images.getLanguageDefinitionImage();
	}

	
	public Image getArchivedImage() {
		return Images.getLanguageDefinitionArchivedImage();
	}
	
	
	protected void open(IWorkbenchSite site) {
		// Uses the inherited systemDefinition; its origin must be an ITeamRepository, or the cast
		// throws.
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(), (ITeamRepository) systemDefinition.getOrigin(), site.getPage());
	}
}
