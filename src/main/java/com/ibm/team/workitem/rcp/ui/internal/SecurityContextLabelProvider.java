/*
 * Builds viewer labels for security-context values. Null shows an unassigned text, and a project
 * area handle shows the cached project area's name, marked as default when its id matches
 * getDefaultContextId. The public context shows a public text, and a bare UUID shows an
 * unknown-context text holding its UUID value. The superclass label is always set first for
 * non-null elements and stays whenever no case replaces its text.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Label provider for a security context
 */
public class SecurityContextLabelProvider extends StandardLabelProvider {

	/**
	 * Construct a {@link SecurityContextLabelProvider}
	 */
	public SecurityContextLabelProvider() {
		// Each instance gets its own removal notifier, handed to the superclass.
		super(new ElementRemovedNotifierImpl());
	}
	
	/*
	 * @see com.ibm.team.jface.labelProviders.StandardLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, java.lang.Object)
	 */
	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element == null) {
			label.setText(Messages.SecurityContextLabelProvider_UNASSIGNED);
		} else {
			// The standard label is applied first, so the branches below only overwrite its text.
			super.updateLabel(label, element);
			if (element instanceof IProjectAreaHandle) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
				IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectAreaHandle,IAuditableClient.class);
				// Only the client's cache is consulted; when the area isn't cached this yields
				// null and the standard label stays as set above.
				IProjectArea projectArea = (IProjectArea) auditableClient.findCachedAuditable(projectAreaHandle, ItemProfile.PROJECT_AREA_DEFAULT);
				if (projectArea != null) {
					if (projectArea.getItemId().equals(getDefaultContextId())) {
						label.setText(NLS.bind(Messages.SecurityContextLabelProvider_DEFAULT_PATTERN, projectArea.getName()));
					} else {
						label.setText(projectArea.getName());
					}
				}
			} else {
				if (IContext.PUBLIC.equals(element)) {
					label.setText(Messages.SecurityContextLabelProvider_PUBLIC);
				} else if (element instanceof UUID) {
					UUID uuid = (UUID) element;
					// The text is built from the unknown-context pattern with the UUID's string
					// value.
					label.setText(NLS.bind(Messages.SecurityContextLabelProvider_UNKNOWN, uuid.getUuidValue()));
				}
			}
		}
	}
	
	/**
	 * Returns the UUID of the default security context
	 * @return the UUID of the default security context
	 */
	protected UUID getDefaultContextId() {
		// Returns null in this class; subclasses override it to name the default context whose
		// project area gets the default pattern.
		return null;
	}

}
