/*
 * Shows a details dialog listing the locks that block a delivery, grouped by the person who holds
 * them. The constructor only stores a map from stream lock reports to workspace connections. When
 * the details area is built, createEntries turns each report into lock entries and
 * LockEntryToLockOwner groups them by contributor. LockTreeProvider then hangs a
 * LockEntryToLockEntryDetailQuery under each owner to resolve file and workspace-component
 * details. A mixed-type label provider and a comparator draw and order both levels of the tree.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.IDynamicFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.UnionSet;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.IVersionableLock;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LockPreventsDeliverDialog extends DetailsDialog {
	/**
	 * Each report is keyed to the connection whose repository is used to search its locks in
	 * createEntries.
	 */
	private Map<IStreamLockReport, IWorkspaceConnection> input;
	private String detailsTitleMsg;
	/**
	 * Top-level tree node: one contributor and every lock entry held by that contributor.
	 */
	private static class LockOwner {
		private ContributorWrapper contributorWrapper;
		private List<LockEntry> locks;

		public LockOwner(ContributorWrapper contributorWrapper) {
			this.contributorWrapper = contributorWrapper;
			// Starts empty and is filled only by LockEntryToLockOwner.fetchResult.
			this.locks = new ArrayList<LockEntry>();
		}
		
		public ContributorWrapper getContributor() {
			return contributorWrapper;
		}
		public List<LockEntry> getLocks() {
			return locks;
		}
	}
	
    private static class LockEntryToLockOwner extends RepositoryQuery<LockOwner> {
    	private Collection<LockEntry> lockEntries;

    	public LockEntryToLockOwner(ITeamRepository repository, IOperationRunner operationRunner,
    			Collection<LockEntry> lockEntries) {
    		super(repository, operationRunner);
    		this.lockEntries = lockEntries;
    	}

    	@Override
    	protected void attachListeners() {
    		// No listeners
    	}

    	@Override
    	protected void detachListeners() {
    		// No listeners
    	}

    	@Override
    	protected List<LockOwner> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
    		// Keyed by contributor id, so entries held by the same person produce one locator. For
    		// example, three entries held by A, A and B give two locators and two fetches.
    		Map<UUID, ItemLocator<IContributor>> locatorMap = new HashMap<UUID, ItemLocator<IContributor>>();
    		for (LockEntry entry : lockEntries) {
    			IContributorHandle handle = entry.getContributor();
    			UUID id = handle.getItemId();
				locatorMap.put(id, new ItemLocator<IContributor>(entry.getRepository(), handle));
    		}
    		Map<ItemLocator<IContributor>, IContributor> current = ItemFetcher.fetchCurrents(locatorMap.values(), false, monitor);
    		Map<UUID, IContributor> contributorMap = new HashMap<UUID, IContributor>();
    		// A contributor whose fetched item is null is logged with its item id and left out of
    		// contributorMap, rather than failing the whole query.
    		for (Entry<ItemLocator<IContributor>, IContributor> entry : current.entrySet()) {
    			IContributor contributor = entry.getValue();
    			if (contributor == null) {
    				// log the error
    				StatusUtil.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR,
    						NLS.bind(Messages.LockPreventsDeliverDialog_1, entry.getKey().getItemId())));
    				continue;
    			}
    			// Keyed by the fetched item's own id, which is what the handle ids in the second
    			// pass are matched against.
    			contributorMap.put(contributor.getItemId(), contributor);
    		}

    		// Second pass: an owner is created the first time a contributor id is seen and every
    		// entry is appended to it, giving one owner per distinct contributor. An id skipped
    		// above makes contributorMap.get return null, so that owner wraps null.
    		Map<UUID, LockOwner> owners = new HashMap<UUID, LockOwner>();
    		for (LockEntry entry : lockEntries) {
    			IContributorHandle handle = entry.getContributor();
    			UUID id = handle.getItemId();
    			LockOwner owner = owners.get(id);

    			if (owner == null) {
    				IContributor contributor = contributorMap.get(id);
    				owner = new LockOwner(new ContributorWrapper(contributor));
        			owners.put(id, owner);
    			}
    			owner.getLocks().add(entry);
    		}

    		// Order follows HashMap iteration, not input order; the viewer's comparator sorts
    		// owners by name.
    		return new ArrayList<LockOwner>(owners.values());
    	}

    	public String getName() {
    		return Messages.LockPreventsDeliverDialog_0;
    	}
    }

	/**
	 * Supplies children by node type: the List given to setInput yields the owner set, and a
	 * LockOwner yields a new detail query over its own locks. Any other element, such as a
	 * LockEntryDetail, returns null and so stays a leaf.
	 */
	private static class LockTreeProvider implements ITreeProvider {
		private IOperationRunner operationRunner;
		private ISetWithListeners owners;

		public LockTreeProvider(IOperationRunner operationRunner, ISetWithListeners owners) {
			this.operationRunner = operationRunner;
			this.owners = owners;
		}
		
		@Override
		public ISetWithListeners getChildren(Object element) {
			if (element instanceof List) {
				return owners;
			}
			else if (element instanceof LockOwner) {
				LockOwner lockOwner = (LockOwner)element;
				// A new query is built on every call, bound to the repository of the owner's
				// contributor wrapper.
				return new LockEntryToLockEntryDetailQuery(lockOwner.getContributor().getRepository(), operationRunner, lockOwner.getLocks());
			}
			return null;
		}
		
	}
	
	/**
	 * Cancel is made the default button and help is switched off. The report map is only read
	 * later, when the drop-down details area is built.
	 */
	public LockPreventsDeliverDialog(Shell parentShell, String dialogTitle, String message, String detailsTitleMsg, int style, Map<IStreamLockReport, IWorkspaceConnection> input, ButtonBar buttonBar) {
		super(parentShell, dialogTitle, message, style, buttonBar);
		setDefaultButtonId(IDialogConstants.CANCEL_ID);
		setHelpAvailable(false);
		this.input = input;
		this.detailsTitleMsg = detailsTitleMsg;
	}


	/**
	 * Picks an icon from the file name for files, a generic folder icon for folders, and none
	 * otherwise. The text binds item, workspace and component names, so the detail's item and
	 * workspace-component parts must be non-null here.
	 */
	private static class LockEntryLabelProvider extends BaseLabelProvider {
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			LockEntryDetail entry = (LockEntryDetail)element;
			AbstractFileSystemItemWrapper fileItemWrapper = entry.getFileSystemItem();
			if (fileItemWrapper instanceof FileItemWrapper) {
				FileItemWrapper wrapper = (FileItemWrapper)fileItemWrapper;
				label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(wrapper.getName())));
			} else if (fileItemWrapper instanceof FolderItemWrapper) {
				label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor((String)null)));
		    }
			label.setText(NLS.bind(Messages.LockPreventsDeliverDialog_2,
					new String[] {
						fileItemWrapper.getName(),
						entry.getWorkspaceComponent().getWorkspace().getName(),
						entry.getWorkspaceComponent().getComponent().getName()
					}));
		}
	}
	
	@Override
	protected Composite createDropDownDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		Label label = new Label(composite, SWT.NONE);
		label.setText(detailsTitleMsg);
		
		// Lock entries from all reports, flattened into one list that also serves as the tree's
		// root input.
		List<LockEntry> locks = createEntries(input);
		
		IOperationRunner operationRunner = new JobRunner(true);

		// Entries are grouped by repository because each owner query is bound to a single
		// repository.
		Map<ITeamRepository, List<LockEntry>> locksBatchedByRepo = LockEntry.getLockEntriesBatchedByRepo(locks);
		
		ISetWithListeners lockOwners;
		
		// With one repository, a single owner query covers the whole list.
		if (locksBatchedByRepo.size() == 1) {
			lockOwners = new LockEntryToLockOwner(locksBatchedByRepo.keySet().iterator().next(), operationRunner, locks);
		}
		else {
			UnionSet lockOwnerSet = new UnionSet();
			
			for (Entry<ITeamRepository, List<LockEntry>> entry : locksBatchedByRepo.entrySet()) {
    			new LockEntryToLockOwner(entry.getKey(), operationRunner, entry.getValue());
			}

			lockOwners = lockOwnerSet;
		}
		
		// The provider shares the owner set, so the root's children and the owner labels come from
		// the same query.
		SimpleTreeViewer treeViewer = new SimpleTreeViewer(composite, new LockTreeProvider(operationRunner, lockOwners), SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		MixedTypeLabelProvider labelProvider = new MixedTypeLabelProvider();
		// Owner rows are drawn by mapping each LockOwner to its ContributorWrapper and labelling
		// that with the provider built for the owner set. Only computeResult carries data; the
		// listener methods do nothing, and getRange and getKeysFor return null.
		labelProvider.put(LockOwner.class, new ConvertingLabelProvider(LabelProviders.create(lockOwners), new IDynamicFunction<LockOwner, ContributorWrapper>() {

			@Override
			public void addListener(IChangeListener l) {
				// No change listeners
			}

			@Override
			public ContributorWrapper computeResult(LockOwner input) {
				return input.getContributor();
			}

			@Override
			public ISetWithListeners<ContributorWrapper> getRange() {
				return null;
			}

			@Override
			public void removeListener(IChangeListener l) {
				// No change listeners
			}

			@Override
			public Collection<LockOwner> getKeysFor(ContributorWrapper value) {
				return null;
			}

		}));
		labelProvider.put(LockEntryDetail.class, new LockEntryLabelProvider());
		treeViewer.setLabelProvider(labelProvider);
		// Owners compare by contributor name. Details compare by workspace name, then component
		// name, then the item's full name. For example, two rows in the same stream and component
		// order by full path. Mixed or other pairs compare as 0.
		treeViewer.setSorter(new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof LockOwner) {
					LockOwner owner1 = (LockOwner)o1;
					if (o2 instanceof LockOwner) {
						LockOwner owner2 = (LockOwner)o2;
						String name1 = owner1.getContributor().getContributor().getName();
						String name2 = owner2.getContributor().getContributor().getName();
						// Both contributor names must be non-null, so an owner wrapping a null
						// contributor cannot be ordered here.
						return name1.compareTo(name2);
					}
				}
				else if (o1 instanceof LockEntryDetail) {
					LockEntryDetail l1 = (LockEntryDetail)o1;
					if (o2 instanceof LockEntryDetail) {
						LockEntryDetail l2 = (LockEntryDetail)o2;
						// Compare by location, then by file name
						String streamName1 = l1.getWorkspaceComponent().getWorkspace().getName();
						String streamName2 = l2.getWorkspaceComponent().getWorkspace().getName();
						int compare = streamName1.compareTo(streamName2);
						if (compare != 0) {
							return compare;
						}
						
						String componentName1 = l1.getWorkspaceComponent().getComponent().getName();
						String componentName2 = l2.getWorkspaceComponent().getComponent().getName();
						compare = componentName1.compareTo(componentName2);
						if (compare != 0) {
							return compare;
						}
						
						String fileName1 = l1.getFileSystemItem().getFQName();
						String fileName2 = l2.getFileSystemItem().getFQName();
						return fileName1.compareTo(fileName2);
					}
				}
				return 0;
			}
			
		});
		// Passing the entry list as input makes the provider's List branch return the owners as
		// the top level. expandAll then opens every owner's locks.
		treeViewer.setInput(locks);
		treeViewer.expandAll();

		applyDialogFont(composite);
		
		// Fills the composite with a grid layout sized to the label above the tree.
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		return composite;
	}


	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.filesystem.ide.ui.dialog_lockpreventsdelivery"; //$NON-NLS-1$
	}

	/**
	 * @param locks
	 * @return entries matching the search criteria
	 */
	private static List<LockEntry> createEntries(Map<IStreamLockReport, IWorkspaceConnection> locks) {
	    List<LockEntry> lockEntries = new ArrayList<LockEntry>();
	    
	    for (Entry<IStreamLockReport, IWorkspaceConnection> entry : locks.entrySet()) {
	    	IStreamLockReport report = entry.getKey();
	    	IWorkspaceConnection workspaceConnecion = entry.getValue();
	    	ITeamRepository repository = workspaceConnecion.teamRepository();
	    	
	    	Collection<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>();
	    	Collection<SiloedItemId<IVersionable>> versionableHandles = new ArrayList<SiloedItemId<IVersionable>>();
	    	
	    	// Each report names exactly one stream, so the search covers only that stream.
	    	workspaceHandles.add(report.getStream());
	    	
	    	for (IComponentLockReport componentLockReport : report.getComponentLocks()) {
	    		IComponentHandle componentHandle = componentLockReport.getComponent();
	    		for (IVersionableLock versionableLock : componentLockReport.getLocks()) {
	    			// Each versionable is paired with the component that reported its lock, so
	    			// items are identified within their component.
	    			versionableHandles.add(SiloedItemId.create(versionableLock.getVersionable(), componentHandle));
	    		}
	    	}

	    	LockSearchCriteria lockSearchCriteria = new LockSearchCriteria(repository, workspaceHandles, 
	    			null, null, versionableHandles, LockSearchCriteriaPart.getLockSearchMaxResults());
	    	// Realm.getDefault() supplies the data-binding realm of the calling thread. The report
	    	// is passed along with the criteria.
	    	List<LockEntry> entries = LockEntry.createEntries(Realm.getDefault(), lockSearchCriteria, repository, report);
	    	lockEntries.addAll(entries);
	    }
		return lockEntries;

    }

}
