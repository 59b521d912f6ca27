/*
 * Supplies tree labels and icons for repositories, project areas, version definitions or their
 * handles, pending placeholders and error nodes, choosing each by the element's runtime type.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * A label provider for version definitions
 */
public class VersionDefinitionLabelProvider extends LabelProvider {

	/**
	 * Tests run in order, so an element that is an IVersionDefinition gets its name before the
	 * handle branch is reached; a bare handle shows its item UUID instead.
	 */
	public String getText(Object element) {
		if (element instanceof ITeamRepository) {
			return ((ITeamRepository) element).getName();
		} else if (element instanceof IProjectArea) {
			return ((IProjectArea) element).getName();
		} else if (element instanceof IVersionDefinition) {
			return ((IVersionDefinition) element).getName();
		} else if (element instanceof IVersionDefinitionHandle) {
			return ((IVersionDefinitionHandle) element).getItemId()
					.getUuidValue();
		} else if (element instanceof PendingUpdateAdapter) {
			// PendingUpdateAdapter is the placeholder a deferred tree shows while children are
			// still loading.
			return Messages.VersionDefinitionLabelProvider_Pending;
		} else if (element instanceof SystemDefinitionErrorNode) {
			return ((SystemDefinitionErrorNode) element).getLabel();
		}
		// Unrecognised elements get an empty label rather than null.
		return "";//$NON-NLS-1$
	}

	/**
	 * Repositories, pending placeholders and error nodes fall through to null, so they show no
	 * icon.
	 */
	public Image getImage(Object element) {
		if (element instanceof IProjectArea) {
			return SmpeUIPlugin.getImage("icons/obj16/projectarea_obj.gif");//$NON-NLS-1$
		}

		if (element instanceof IVersionDefinition) {
			return SmpeUIPlugin.getImage("icons/obj16/version_obj.gif");//$NON-NLS-1$
		}

		// A handle uses the same icon as a resolved definition.
		if (element instanceof IVersionDefinitionHandle) {
			return SmpeUIPlugin.getImage("icons/obj16/version_obj.gif");//$NON-NLS-1$
		}
		return null;
	}
}
