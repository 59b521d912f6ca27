/*
 * Labels port nodes. A current or pending node that has a source change set is converted to a
 * ChangeSetWrapper and labelled by a DecoratedChangeSetLabelProvider wrapped in a
 * ConvertingLabelProvider. A node without a change set is labelled here with the patch icon and
 * either the current-port folder text or a count of patch changes. Change events from the nested
 * provider are fired again with the same elements so viewers refresh. init needs the known
 * elements and the operation runner set first, since it builds the conversion and the nested
 * provider from them.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetSource;
import com.ibm.team.scm.common.ICurrentPatchInput;
import com.ibm.team.scm.common.IPatchChangeSetSource;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;

public final class PortLabelProvider extends ListeningLabelProvider {

	private IViewerLabelProvider fNestedLabelProvider;
	private IOperationRunner fOperationRunner;
	private ILabelProviderListener fLabelProviderListener = new ILabelProviderListener() {	
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			fireChangeEvent(event.getElements());
		}
	};
	
	public PortLabelProvider() {
		super();
		fOperationRunner = new JobRunner(false);
		init();
	}
	
	public PortLabelProvider(ISetWithListeners knownElements, IOperationRunner operationRunner) {
		super(knownElements);
		fOperationRunner = operationRunner;
		init();
	}
	
	@SuppressWarnings("unchecked")
	private void init() {
		// Converts each known port node to a change set wrapper; a node of another type, or one
		// with no change set, maps to null.
		ConvertingSet<AbstractPortNode,ChangeSetWrapper> conversion = new ConvertingSet<AbstractPortNode,ChangeSetWrapper>(getKnownElements(), new IConversion<AbstractPortNode,ChangeSetWrapper>() {
			public ChangeSetWrapper createAdapter(AbstractPortNode portNode) {
				ITeamRepository repo = portNode.getRepository();
				IChangeSet changeSet = null;
				if (portNode instanceof CurrentPortNode) {
					changeSet = ((CurrentPortNode)portNode).getPortSourceChangeSet();
				}
				if (portNode instanceof PendingPortNode) {
					changeSet = ((PendingPortNode)portNode).getSourceChangeSet();
				}
				if (changeSet != null) {
					return new ChangeSetWrapper(repo, changeSet);
				}
				return null;
			}
		}, true);
		
		// The four templates go in the order author with work item and comment, author with work
		// item, author with comment, author only; the nested provider also gets the converted
		// set's range and the operation runner.
		IViewerLabelProvider decoratedLabelProvider = new DecoratedChangeSetLabelProvider(
				Messages.DecoratedChangeSetLabelProvider_authorWorkItemComment, 
				Messages.DecoratedChangeSetLabelProvider_authorWorkItem,
				Messages.DecoratedChangeSetLabelProvider_authorComment,
				Messages.DecoratedChangeSetLabelProvider_authorNone,
				false, conversion.getRange(), fOperationRunner);
		fNestedLabelProvider = new ConvertingLabelProvider(decoratedLabelProvider, conversion);
		
		fNestedLabelProvider.addListener(fLabelProviderListener);
	}

	@Override
	public void doUpdateLabel(ViewerLabel label, Object element) {
		// These two cases match exactly the nodes that createAdapter maps to null, so those never
		// reach the nested provider.
		if(element instanceof CurrentPortNode && ((CurrentPortNode)element).getPortSourceChangeSet() == null) {
			label.setText(Messages.LocalWorkspaceChangesViewLabelProvider_CURRENT_PORT_FOLDER_NODE_LABEL);
			label.setImage(getImage(ImagePool.PATCH_ICON));
		} else if(element instanceof PendingPortNode && ((PendingPortNode)element).getSourceChangeSet() == null) {
			label.setText(getDescription((PendingPortNode)element));
			label.setImage(getImage(ImagePool.PATCH_ICON));
		} else {
			fNestedLabelProvider.updateLabel(label, element);
		}
	}

	/**
	 * Falls back to the folder text unless the source is a patch source that has an input.
	 */
	private String getDescription(PendingPortNode element) {
		IChangeSetSource portSource = element.getPortSource();
		if (portSource instanceof IPatchChangeSetSource) {
			ICurrentPatchInput input = ((IPatchChangeSetSource)portSource).getInput();
			if(input != null) {
				return getDescription(input);
			}
		}
		return Messages.LocalWorkspaceChangesViewLabelProvider_CURRENT_PORT_FOLDER_NODE_LABEL;
	}

	private String getDescription(ICurrentPatchInput input) {
		// Exactly one change uses the singular message; any other count is bound in, so 3 changes
		// give PortLabelProvider_1 with 3, and 0 changes take this path too.
		if(input.getChanges().size() == 1) {
			return Messages.PortLabelProvider_0; 
		}
		return NLS.bind(Messages.PortLabelProvider_1, Integer.valueOf(input.getChanges().size()));
	}



	@Override
	public void dispose() {
		// The listener is removed before the nested provider is disposed.
		fNestedLabelProvider.removeListener(fLabelProviderListener);
		fNestedLabelProvider.dispose();
	}
	
}
