/*
 * Labels contributor-place change-set wrappers. Text and image come from a nested label provider
 * that reads the known elements through an identity conversion. Wrappers marked suspended then get
 * a decorated completed-change image instead. As elements are added, one "suspended" listener is
 * registered with the workspace manager of each distinct repository. That listener works out which
 * change sets became or stopped being suspended, updates the matching wrappers' flags through
 * SWTUtil.greedyExec, and fires a label change. dispose detaches the nested provider and every
 * registered listener.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Label provider for contributor place change set wrappers.
 */
public class ContributorPlaceChangeSetLabelProvider extends ListeningLabelProvider {
	
	/**
	 * Handed to the masking change-set label provider; it must be assigned before init runs,
	 * because init passes it on.
	 */
	private IOperationRunner operationRunner;
	private IViewerLabelProvider nestedLabelProvider;
	/**
	 * Re-fires the nested provider's change events as this provider's own, so viewers refresh the
	 * same elements.
	 */
	private ILabelProviderListener labelProviderListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			fireChangeEvent(event.getElements());
		}
	};
	/**
	 * Repositories whose workspace manager already has itemSuspendListener registered; this
	 * prevents duplicate registration and tells dispose which ones to unhook.
	 */
	private Set<ITeamRepository> hookedRepositories = new HashSet<ITeamRepository>();
	
	public ContributorPlaceChangeSetLabelProvider() {
		super();
		// The default constructor supplies its own JobRunner before init uses it.
		operationRunner = new JobRunner(false);
		init();
	}

	public ContributorPlaceChangeSetLabelProvider(ISetWithListeners<ContributorPlaceChangeSetWrapper> knownElements, IOperationRunner operationRunner) {
		super(knownElements);
		this.operationRunner = operationRunner;
		init();
	}

	private void init() {
		// The conversion returns its source unchanged, since every contributor-place wrapper is
		// already a ChangeSetWrapper; the masking provider thus sees the same elements under the
		// wider type.
		ConvertingSet<ContributorPlaceChangeSetWrapper, ChangeSetWrapper> conversion = new ConvertingSet<ContributorPlaceChangeSetWrapper, ChangeSetWrapper>(getKnownElements(), new IConversion<ContributorPlaceChangeSetWrapper, ChangeSetWrapper>() {
			public ChangeSetWrapper createAdapter(ContributorPlaceChangeSetWrapper source) {
				return source;
			}},
					true);
		
		IViewerLabelProvider decoratedLabelProvider = new MaskableChangeSetLabelProvider(Messages.ContributorPlaceChangeSetLabelProvider_verboseFormat, false, conversion.getRange(), operationRunner);
		// Elements are mapped through the conversion before the decorated provider labels them.
		nestedLabelProvider = new ConvertingLabelProvider(decoratedLabelProvider, conversion);
		nestedLabelProvider.addListener(labelProviderListener);
	}
	
	private IListener itemSuspendListener = new IListener() {
		
		@Override
		public void handleEvents(List events) {
			for (Object object : events) {
				if (object instanceof PropertyChangeEvent) {
					PropertyChangeEvent event = (PropertyChangeEvent) object;
					// Change sets in the new value count as newly suspended; change sets in the
					// old value count as no longer suspended.
					if (event.getProperty().equals("suspended")) {
						final Map<UUID, IChangeSet> added = new HashMap<UUID, IChangeSet>();
						Collection newValues = (Collection) event.getNewValue();
						for (Object obj : newValues) {
							if (obj instanceof IChangeSet) {
								IChangeSet changeSet = (IChangeSet) obj;
								added.put(changeSet.getItemId(), changeSet);
							}
						}
						final Map<UUID, IChangeSet> removed = new HashMap<UUID, IChangeSet>();
						Collection oldValues = (Collection) event.getOldValue();
						for (Object obj : oldValues) {
							if (obj instanceof IChangeSet) {
								IChangeSet changeSet = (IChangeSet) obj;
								removed.put(changeSet.getItemId(), changeSet);
							}
						}
						// Ids present in both maps are dropped from both. For example, old {A,B}
						// and new {B,C} leave added {C} and removed {A}, so B's label is not
						// touched.
						for (Iterator<UUID> iterator = removed.keySet().iterator(); iterator.hasNext();) {
							UUID uuid = iterator.next();
							IChangeSet changeSet = added.remove(uuid);
							if (changeSet != null) {
								iterator.remove();
							}
						}
						// An event with no net change schedules no UI work.
						if (added.isEmpty() && removed.isEmpty()) {
							continue;
						}
						// update labels
						SWTUtil.greedyExec(getDisplay(),
								new Runnable(){
									// Scans all known elements. A wrapper whose id is in added is
									// flagged suspended; otherwise, if it is in removed, the flag
									// is cleared. Only these wrappers are reported.
									public void run() {
										Collection<ContributorPlaceChangeSetWrapper> changed = new ArrayList<ContributorPlaceChangeSetWrapper>();
										for(Iterator iter = getKnownElements().iterator(); iter.hasNext();){
											Object elment = iter.next();
											// The cast requires every known element to be a
											// ContributorPlaceChangeSetWrapper.
											ContributorPlaceChangeSetWrapper wrapper = (ContributorPlaceChangeSetWrapper)elment;
											if(added.containsKey(wrapper.getChangeSet().getItemId())){
												wrapper.setSuspended(true);
												changed.add(wrapper);
											}else if(removed.containsKey(wrapper.getChangeSet().getItemId())){
												wrapper.setSuspended(false);
												changed.add(wrapper);
											}
										}
										fireChangeEvent(changed);
									}
							     });
					}
				}
			}
		}
		
	};

	/**
	 * The nested provider sets the text and base image first, so for suspended wrappers only the
	 * image is overridden afterwards.
	 */
	public void doUpdateLabel(ViewerLabel label, Object element) {
		nestedLabelProvider.updateLabel(label, element);
		if (element instanceof ContributorPlaceChangeSetWrapper) {
			ContributorPlaceChangeSetWrapper wrapper = (ContributorPlaceChangeSetWrapper) element;
			if (wrapper.isSuspended()) {
				ImageDescriptor imageDescriptor = ImagePool.CHANGE_COMPLETED;
				imageDescriptor = new DecorationImageDescriptor(imageDescriptor, 36, 0);
				label.setImage(getImage(imageDescriptor));
			}
		}
	}

	/**
	 * The forwarding listener is removed before the nested provider is disposed. Suspend listeners
	 * are removed only where the workspace manager is still available.
	 */
	public void dispose() {
		nestedLabelProvider.removeListener(labelProviderListener);
		nestedLabelProvider.dispose();
		for (Iterator iterator = hookedRepositories.iterator(); iterator.hasNext();) {
			ITeamRepository repo = (ITeamRepository) iterator.next();
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
			if (workspaceManager != null) {
				workspaceManager.removeGenericListener("suspended", itemSuspendListener);
			}
		}
		hookedRepositories.clear();
	}
	
	/**
	 * The repository is recorded even when it has no workspace manager, so registration is
	 * attempted at most once per repository.
	 */
	protected void elementAdded(Object element) {
		super.elementAdded(element);
		ContributorPlaceChangeSetWrapper wrapper = (ContributorPlaceChangeSetWrapper) element;
		if (!hookedRepositories.contains(wrapper.getRepository())) {
			hookedRepositories.add(wrapper.getRepository());
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
			if (workspaceManager != null) {
				workspaceManager.addGenericListener("suspended", itemSuspendListener);
			}
		}
	}
	
}
