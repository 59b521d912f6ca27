/*
 * Supplies the icon and text for each element shown in a summary tree viewer, choosing both from
 * an INode's type and giving a null image and empty text for anything that is not an INode. Output
 * nodes are read as IOutputNode to learn whether they are deletions, their deploy type and whether
 * they match exactly. Listener, dispose and label-property methods do nothing and keep no state.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.IOutputNode;
import com.ibm.team.enterprise.automation.ui.AutomationUIPlugin;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class SummaryTreeLabelProvider implements ILabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {
		// no need to be used

	}

	@Override
	public void dispose() {
		// no need to be used

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// no need to be used
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// no need to be used

	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof INode) {
			INode node = (INode) element;
			// Types without a case fall to default and get a null image.
			switch (((INode) element).getType()) {
			case WORKITEM:
				return AutomationUIPlugin
						.getImage("icons/obj16/wi_general.gif"); //$NON-NLS-1$
			case CHANGESET:
				return AutomationUIPlugin
						.getImage("icons/obj16/assocchgset_obj.gif"); //$NON-NLS-1$
			case OUTPUT:
				// A node typed OUTPUT must implement IOutputNode, or this cast throws
				// ClassCastException.
				if (((IOutputNode)node).isDeletion()) {
					return AutomationUIPlugin.getImage("icons/obj16/deleted-output_obj.gif"); //$NON-NLS-1$
				} else {					
					return AutomationUIPlugin.getImage("icons/obj16/build-output_obj.gif"); //$NON-NLS-1$
				}
			case ADDITIONAL_OUTPUTS:
				return AutomationUIPlugin.getImage("icons/obj16/build-output_obj.gif"); //$NON-NLS-1$
			case LINKED_ARTIFACT:
				return AutomationUIPlugin.getImage("icons/obj16/related_obj.gif"); //$NON-NLS-1$
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof INode) {
			INode node = (INode) element;
			String label = node.getLabel();
			// Each check wraps the previous label, so for a deleted, typed, inexact output the
			// deletion message is innermost and the newer-than message outermost.
			if (node.getType() == INode.Type.OUTPUT) {
				if (((IOutputNode)node).isDeletion()) {
					label = NLS.bind(Messages.SummaryTreeLabelProvider_OUTPUT_DELETION, label);
				}
				String deployType = ((IOutputNode)node).deployType();
				// A null or empty deploy type leaves the label unchanged.
				if (deployType != null && !deployType.isEmpty()) {
					label = NLS.bind(
							Messages.SummaryTreeLabelProvider_OUTPUT_DEPLOY_TYPE,
							new Object[] { label, ((IOutputNode)node).deployType() });
				}
				if (!((IOutputNode)node).isExactMatch()) {
					label = NLS.bind(
							Messages.SummaryTreeLabelProvider_OUTPUT_NEWER_THAN_WORKITEM_CHANGESET,
							label);
				}
			}
			return label;
		}
		// Non-node elements get an empty label rather than null.
		return ""; //$NON-NLS-1$
	}

}
