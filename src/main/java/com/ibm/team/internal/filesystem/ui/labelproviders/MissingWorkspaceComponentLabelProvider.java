/*
 * Labels viewer elements that stand for a component missing from a workspace or stream; wrapper
 * elements always get the unloaded-component image, while other elements are left unchanged. When
 * the wrapper holds a resolved component, the text joins its name with a stream or workspace
 * decorator, chosen by whether the workspace is a stream. Otherwise the text starts from the
 * component's UUID, and the decorator is added only when the component is not among the
 * connection's unreadable components.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.MissingWorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class MissingWorkspaceComponentLabelProvider extends BaseLabelProvider {

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof MissingWorkspaceComponentWrapper) {
			MissingWorkspaceComponentWrapper wrapper = (MissingWorkspaceComponentWrapper) element;
			// A null component means only the handle is known, so the label falls back to the raw
			// item UUID.
			if (wrapper.getComponent() != null) {
				IComponent component = wrapper.getComponent();
				String notInWorkspace = wrapper.getWorkspace().isStream() ? Messages.MissingWorkspaceComponentLabelProvider_NOT_IN_STREAM_DECORATOR
						: Messages.MissingWorkspaceComponentLabelProvider_NOT_IN_WORKSPACE_DECORATOR;
				label.setText(NLS.bind(Messages.MissingWorkspaceComponentLabelProvider_LABEL_DECORATOR_SUBSTITUTION,
						component.getName(), notInWorkspace));
			} else {
				String labelText = NLS.bind(Messages.MissingWorkspaceComponentLabelProvider_INACCESSIBLE_COMPONENT_LABEL,
						wrapper.getComponentHandle().getItemId().getUuidValue());
				IComponentHandle componentHandle = wrapper.getComponentHandle();
				Set<UUID> allInaccessibleComponentsInWorkspace = new HashSet<UUID>();
				// If fetching unreadable components fails, the set stays empty and the component
				// is then decorated as merely missing.
				try {
					for (IComponentHandle c : wrapper.getWorkspaceConnection().getUnreadableComponents())
						allInaccessibleComponentsInWorkspace.add(c.getItemId());
				} catch (TeamRepositoryException e) {
				}
				// An unreadable component keeps the plain inaccessible label; any other has that
				// label wrapped with the decorator.
				if (!allInaccessibleComponentsInWorkspace.contains(componentHandle.getItemId())) {
					String notInWorkspace = wrapper.getWorkspace().isStream() ? Messages.MissingWorkspaceComponentLabelProvider_NOT_IN_STREAM_DECORATOR
							: Messages.MissingWorkspaceComponentLabelProvider_NOT_IN_WORKSPACE_DECORATOR;
					labelText = NLS.bind(Messages.MissingWorkspaceComponentLabelProvider_LABEL_DECORATOR_SUBSTITUTION, labelText, notInWorkspace);
				}
				label.setText(labelText);
			}
			label.setImage((Image) getResources().get(ImagePool.COMPONENT_UNLOADED));
		}
	}

}
