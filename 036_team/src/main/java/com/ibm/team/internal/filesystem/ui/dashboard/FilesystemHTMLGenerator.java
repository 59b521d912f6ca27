/*
 * Builds rich hover and preview content for source-control items by appending labels, links, line
 * breaks and bullet lists to a composite supplied by the HTMLGenerator base class. The constructor
 * stores a single input object, preferring its ChangeSetInContextWrapper adaptation when one
 * exists. createTheControl then dispatches on the input's runtime type to one renderer per kind:
 * workspace components, components, workspaces and streams, change sets, sync contexts, baselines,
 * conflicts, patch operations, local changes, folder nodes, ports and planned-for lists. Renderers
 * that fetch from a repository split the caller's progress monitor through SubMonitor and usually
 * show or log fetch errors rather than throw them. Shared CSS is contributed once per head map by
 * generateHead.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.ide.ui.internal.util.TableUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.patches.AbstractStateChangeOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ApplyHunkOp;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LabelsUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.PlannedForWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.internal.filesystem.ui.LinkUtils;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetailsFunction;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.dto.IAccessGroupScope;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Renders one input object into HTML markup; the object is fixed at construction and read by
 * createTheControl.
 */
public class FilesystemHTMLGenerator extends HTMLGenerator {
	
	/**
	 * Key under which the shared style block is stored in the head map, so generateHead can tell
	 * the block is already present.
	 */
	private static final String GENERAL_CSS = "GENERAL_QUERY_CSS";
	/**
	 * Input to render, either the adapted ChangeSetInContextWrapper or the raw constructor
	 * argument; createTheControl chooses sections by its runtime type.
	 */
	private Object object;
	/**
	 * Placeholder text shown for a workspace or stream whose description is null.
	 */
	static final String ADD_A_DESCRIPTION = Messages.FilesystemHTMLGenerator_1; 

	/**
	 * Adapters.getAdapter is queried first, so an input that adapts to a change set in context is
	 * rendered as that wrapper rather than as itself.
	 */
	public FilesystemHTMLGenerator(Object object) {
		super();
		ChangeSetInContextWrapper cs = (ChangeSetInContextWrapper) Adapters.getAdapter(object, ChangeSetInContextWrapper.class);
		if (cs!=null) {
			// prefer the change set in context when the input adapts to one
			this.object = cs;
		} else {
			this.object = object;
		}
	}
	
	/**
	 * Returns true only when the object adapts to ChangeSetInContextWrapper; no other input type
	 * is reported as supported, even though createTheControl can render many others.
	 */
	public static boolean isSupported(Object object) {
		ChangeSetInContextWrapper cs = (ChangeSetInContextWrapper) Adapters.getAdapter(object, ChangeSetInContextWrapper.class);
		if (cs!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both overloads funnel into createTheControl; this one passes the caller's monitor through
	 * for progress and cancellation.
	 */
	protected void createControl(Composite composite, IProgressMonitor monitor) {
		createTheControl(composite, monitor);
	}
	protected void createControl(Composite composite) {
		createTheControl(composite, null);
	}

	
	/**
	 * The checks are independent ifs rather than an else-if chain, so an object that is an
	 * instance of several listed types gets every matching section appended, in the order written
	 * here. An object that matches none of them produces no content. The progress monitor may be
	 * null when reached from the single-argument createControl; each renderer wraps it with
	 * SubMonitor.convert before use.
	 */
	protected void createTheControl(Composite composite, IProgressMonitor progress) {
		if (object instanceof WorkspaceComponentWrapper) {
			createControlWorkspaceComponentWrapper(composite, (WorkspaceComponentWrapper) object, progress);
		}
		if (object instanceof ComponentWrapper) {
			createControlComponentWrapper(composite, (ComponentWrapper) object, progress);
		}
		if (object instanceof AbstractPlaceWrapper) {
			createControlAbstractPlaceWrapper(composite, (AbstractPlaceWrapper) object, progress);
		}
		if (object instanceof ChangeSetWrapper) {
			createControlRemoteActivity(composite, (ChangeSetWrapper) object, progress);
		}
		if (object instanceof IWorkspaceSyncContext) {
			createControlWorkspaceSyncContext(composite, (IWorkspaceSyncContext) object, progress);
		}
		if (object instanceof IComponentSyncContext) {
			createControlComponentSyncContext(composite, (IComponentSyncContext) object, progress);
		}
		if (object instanceof IBaselineGroup) {
			createControlBaselineGroup(composite, (IBaselineGroup) object, progress);
		}
		if (object instanceof IConflictItem) {
			createControlConflictItem(composite, (IConflictItem) object, progress);
		}
		// A patch node is rendered by the kind of operation it holds: an unmatched hunk gets one
		// message and any other state-change operation gets the merge message; operations of other
		// kinds add nothing.
		if (object instanceof PatchOpHandle) {
			PatchOpHandle localOp = (PatchOpHandle)object;
			PatchOp op = localOp.getOp(); // get the op on this node
			if (op instanceof ApplyHunkOp) {
				createControlUnmatchedHunk(composite, (ApplyHunkOp) op, progress);
			} else if (op instanceof AbstractStateChangeOp) {
				createControlPatchMerge(composite, (AbstractStateChangeOp) op, progress);
			}
		}
		if (object instanceof ILocalChange) {
			createLocalChange(composite, (ILocalChange)object, progress);	
		}
		if (object instanceof IUnresolvedSource) {
			createUnresolvedSource(composite, (IUnresolvedSource)object, progress);	
		}
		if (object instanceof IChangeSetHandle) {
			createControlChangeSetHandle(composite, (IChangeSetHandle) object, progress);
		}
		if (object instanceof PatchModel) {
			createControlPatchModel(composite, (PatchModel) object, progress);
		}
		if (object instanceof IOutgoingActivitySource) {
			createControlOutgoingActivitySource(composite, (IOutgoingActivitySource) object, progress);
		}
		if (object instanceof IIncomingActivitySource) {
			createControlIncomingActivitySource(composite, (IIncomingActivitySource) object, progress);
		}
		if (object instanceof ISuspendedActivitySource) {
			createControlSuspendedActivitySource(composite, (ISuspendedActivitySource) object, progress);
		}
		if (object instanceof PortsNode) {
			createControlPortsNode(composite, (PortsNode) object, progress);
		}
		if (object instanceof PlannedForWrapper) {
			createControlPlannedForWrapper(composite, (PlannedForWrapper) object, progress);
		}
	}

	/**
	 * Adds the shared style block to the head map keyed by GENERAL_CSS. The early return makes
	 * repeated calls with the same map add it only once.
	 */
	protected void generateHead(HashMap map) {
		// Guard against a second generator on the same page overwriting or duplicating the style
		// block.
		if (map.containsKey(GENERAL_CSS)) return;
		StringBuffer css = new StringBuffer();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("body { overflow: auto; ").append(MarkupUtil.getFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
		css.append("span.photo { float: left; }"); //$NON-NLS-1$
		css.append("p.teaser { ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
		// In hover tooltips, links are styled black and not underlined so they read as plain text;
		// in other views they are blue. Both modes underline on hover.
		if (getInfo().isHoverTooltip) {
			css.append("a:link { text-decoration: none; color: black; } "); //$NON-NLS-1$
		} else {
			css.append("a:link { color: #0000FF; text-decoration: none; }");//$NON-NLS-1$
		}
		if (getInfo().isHoverTooltip) {
			css.append("a:visited { color: black; text-decoration: none; } "); //$NON-NLS-1$
		} else {
			css.append("a:visited { color: #0000FF; text-decoration: none; }\n");//$NON-NLS-1$
		}
		css.append("a:hover { color: #000080; text-decoration: underline; }");//$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$
		map.put(GENERAL_CSS, css.toString());
	}

	/**
	 * Renders name, owner, lock owner, visibility, share status and basis baseline for a component
	 * in a workspace. Progress is split 25 for details, 50 for the lock-owner fetch and 25 for
	 * visibility, then resynchronised to 50 remaining for the status and baseline steps. A
	 * TeamRepositoryException stops rendering at the failing step and appends an error label after
	 * whatever was already written.
	 */
	void createControlWorkspaceComponentWrapper(Composite composite, WorkspaceComponentWrapper wrapper, IProgressMonitor monitor) {		
		// One hundred ticks; for example, when details are fetched and the component is locked, 25
		// + 50 + 25 are used before setWorkRemaining(50) gives the last two 25-tick children their
		// share.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_14); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, sanitize(wrapper.getComponent().getName()));
			LineBreak lineBreak = new LineBreak(this, composite);
			
			// ComponentDetailsFunction works on component wrappers, so the workspace-component
			// wrapper is adapted and passed as a one-element list.
			ComponentWrapper componentWrapper = (ComponentWrapper) Adapters.getAdapter(wrapper, ComponentWrapper.class);
			java.util.Map<ComponentWrapper, ComponentDetails> detailsMap = ComponentDetailsFunction.fetchComponentDetails(Collections.singletonList(componentWrapper), progress.newChild(25));
			// Owner, lock and visibility rows are shown only when exactly one details entry comes
			// back; a null or differently sized map skips the whole block.
			if(detailsMap != null && detailsMap.size() == 1) {
				ComponentDetails componentDetails = detailsMap.values().iterator().next();
				createComponentOwnerLabels(composite, componentDetails);
				lineBreak = new LineBreak(this, composite);
				
				// The lock owner is stored only as an item ID string, so a contributor handle is
				// built from it with a null state ID and the full contributor is fetched to get a
				// name and a link target.
				if (wrapper.getWorkspaceConnection().isLocked(wrapper.getComponentHandle())) {
					IContributorHandle lockOwnerHandle = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(
							UUID.valueOf(wrapper.getWorkspaceConnection().getLockOwnerItemID(
									wrapper.getComponentHandle())),
									null);
					IItemManager itemMgr = wrapper.getRepository().itemManager();
					IContributor contributor = (IContributor) itemMgr.fetchCompleteItem(lockOwnerHandle, IItemManager.DEFAULT, progress.newChild(50));

					label = new Label(this, composite, Messages.FilesystemHTMLGenerator_LOCKED_BY);
					label.setFont(null, -1, false, true);
					Link lockOwnerlink = new Link(this, composite, Location.itemLocation(contributor, wrapper.getRepository().getRepositoryURI()).toAbsoluteUri().toString());
					new Label(this, lockOwnerlink, sanitize(contributor.getName()));
					
					new LineBreak(this, composite);					
				
				}	
				
				createVisibilityLabels(composite, componentDetails.getVisibility(), wrapper.getRepository(), progress.newChild(25));
			}
			// Resets the remaining work to 50 no matter which branches above ran, so the status
			// and baseline steps always get 25 ticks each.
			progress.setWorkRemaining(50);
			
			lineBreak = new LineBreak(this, composite);
			lineBreak = new LineBreak(this, composite);

			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_15);
			label.setFont(null, -1, false, true);
			// getStatus may block on the sharing manager; it receives its own 25-tick child.
			new Label(this, composite, getStatus(wrapper, progress.newChild(25))); 
			
			lineBreak = new LineBreak(this, composite);
			lineBreak = new LineBreak(this, composite);

			
			// Reads the component's current basis from the workspace connection and fetches the
			// full baseline item to render its label.
			IWorkspaceConnection wc = wrapper.getWorkspaceConnection();
			ICurrentComponentInfo info = wc.getComponentInfo(wrapper.getComponent());
			IBaselineHandle baselineHandle = info.basis();
			IItemManager itemMgr = wrapper.getRepository().itemManager();
			IBaseline baseline = (IBaseline) itemMgr.fetchCompleteItem(baselineHandle, IItemManager.DEFAULT, progress.newChild(25));	

			Label basisLabel = new Label(this, composite, Messages.FilesystemHTMLGenerator_16); 
			basisLabel.setFont(null, -1, false, true);
			new Label(this, composite, sanitize(BaselineLabelProvider.getText(baseline, true))); 
			new LineBreak(this, composite);
			
			// Exactly one of the two divergence messages is always shown for the component itself.
			if(!info.isDivergedFromBasis()) {
				new Label(this, composite, sanitize(Messages.FilesystemHTMLGenerator_NO_CHANGES_AFTER_BASIS)); 
			} else {
				new Label(this, composite, sanitize(Messages.FilesystemHTMLGenerator_CHANGES_AFTER_BASIS));
			}
			
			// The hierarchy message appears only when the hierarchy has diverged while the
			// component itself has not, so it never repeats the component's changes-after-basis
			// line.
			if(info.isHierarchyDivergedFromBasis()) {
				if(!info.isDivergedFromBasis()) {
					new LineBreak(this, composite);
					new Label(this, composite, sanitize(Messages.FilesystemHTMLGenerator_CHANGES_IN_HIERARCHY));
				}
			}
		} catch (TeamRepositoryException e) {
			// The exception message is appended after any rows already rendered, so the output may
			// be partial followed by this error text.
			new Label(this, composite, Messages.FilesystemHTMLGenerator_17 + e.getMessage()); 
		} finally {
			// Marks the monitor done even when an exception cut the work short.
			progress.done();
		}
	}

	/**
	 * Adds a bold owner heading followed by the owner's escaped display text, linked to the owner
	 * item. The link is built against the owner's own repository, which ComponentDetails supplies
	 * with the item.
	 */
	private void createComponentOwnerLabels(Composite composite,
			ComponentDetails componentDetails) {
		Label l = new Label(this, composite, Messages.FilesystemHTMLGenerator_25);
		l.setFont(null, -1, false, true);
		String ownerText = XMLString.createFromPlainText(componentDetails.getOwnerText()).getXMLText();
		IItem owner = componentDetails.getOwner().getItem();
		ITeamRepository ownerRepo = componentDetails.getOwner().getRepository();
		
		// Location.itemLocation gives the item's location in its repository; converting it to an
		// absolute URI string makes it usable as a link target.
		Link link = new Link(this, composite, Location.itemLocation(owner, ownerRepo.getRepositoryURI()).toAbsoluteUri().toString());
		new Label(this, link, ownerText);
	}

	/**
	 * Same header, owner and visibility rendering as the workspace-component case, without lock,
	 * share or basis information; progress is split evenly between the details fetch and the
	 * visibility lookup.
	 */
	void createControlComponentWrapper(Composite composite, ComponentWrapper wrapper, IProgressMonitor monitor) {		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_14); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, sanitize(wrapper.getComponent().getName()));
			LineBreak lineBreak = new LineBreak(this, composite);
			
			// Details are fetched for a one-element list, and the owner and visibility rows are
			// shown only when exactly one entry comes back.
			java.util.Map<ComponentWrapper, ComponentDetails> detailsMap = ComponentDetailsFunction.fetchComponentDetails(Collections.singletonList(wrapper), progress.newChild(50));
			if(detailsMap != null && detailsMap.size() == 1) {
				ComponentDetails componentDetails = detailsMap.values().iterator().next();
				createComponentOwnerLabels(composite, componentDetails);
				lineBreak = new LineBreak(this, composite);
				
				createVisibilityLabels(composite, componentDetails.getVisibility(), wrapper.getRepository(), progress.newChild(50));
			}

		} catch (TeamRepositoryException e) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_17 + e.getMessage()); 
		} finally {
			progress.done();
		}
	}

	/**
	 * Returns share-status text: for a shared component the message is bound with the number of
	 * shares, and for an unshared one a fixed message is returned. For example, 3 shares binds "3"
	 * into FilesystemHTMLGenerator_19.
	 */
	private String getStatus(WorkspaceComponentWrapper wrapper, IProgressMonitor progress) {
		if(wrapper.isShared()) {
			// -1 marks an unknown count; it stays -1 only when getNumShares throws.
			int n = -1;
			try {
				n = FileSystemCore.getSharingManager().getNumShares(wrapper.getWorkspace(), wrapper.getComponent(), progress);
			} catch (FileSystemException e) {
				StatusUtil.log(this, "Error determining number of shares in component", e);
			}
			// When the count could not be determined, the FilesystemHTMLGenerator_20 text is bound
			// in place of a number.
			return NLS.bind(Messages.FilesystemHTMLGenerator_19, n==-1 ? Messages.FilesystemHTMLGenerator_20 : Integer.toString(n));
		} 
		return Messages.FilesystemHTMLGenerator_21;
	}	

	/**
	 * Renders a workspace or stream: its name, repository, owner, optional lock owner, visibility
	 * and description. A TeamRepositoryException from a fetch ends rendering and appends an error
	 * label with the exception message.
	 */
	void createControlAbstractPlaceWrapper(Composite composite, AbstractPlaceWrapper wrapper, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		try {
			// Contributor-owned places get the FilesystemHTMLGenerator_22 heading and all other
			// place wrappers get FilesystemHTMLGenerator_23.
			Label label = new Label(this, composite, wrapper instanceof ContributorPlaceWrapper ? Messages.FilesystemHTMLGenerator_22 : Messages.FilesystemHTMLGenerator_23); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, XMLString.createFromPlainText(wrapper.getWorkspace().getName()).getXMLText());
			LineBreak lineBreak = new LineBreak(this, composite);
			lineBreak = new LineBreak(this, composite);
			
			ITeamRepository repository = wrapper.getRepository();
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_24); 
			label.setFont(null, -1, false, true);
			// RepositoryUtils.getLabel may return null; checkIsSet swaps in the not-set text.
			new Label(this, composite,  checkIsSet(RepositoryUtils.getLabel(repository)));
			lineBreak = new LineBreak(this, composite);
			
			IItemManager itemMgr = wrapper.getRepository().itemManager();
			// The owner is fetched as a full auditable item so its name and link location are
			// available.
			IAuditable auditable = (IAuditable) itemMgr.fetchCompleteItem(wrapper.getWorkspace().getOwner(), IItemManager.DEFAULT, monitor.newChild(50));
			String name;
			// A process-area owner is read through IProcessArea; any other owner is read as a
			// contributor.
			if (auditable instanceof IProcessArea) {
				name = ((IProcessArea) auditable).getName();
			} else {
				name = ((IContributor) auditable).getName();
			}
			name = sanitize(name);
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_25); 
			label.setFont(null, -1, false, true);
			Link link = new Link(this, composite, Location.itemLocation(auditable, repository.getRepositoryURI()).toAbsoluteUri().toString());
			new Label(this, link, name);
			new LineBreak(this, composite);
			// As with component locks, only the lock owner's item ID is stored, so a contributor
			// handle is rebuilt from it and fetched.
			if (wrapper.getWorkspace().isLocked()) {
				IContributorHandle lockOwnerHandle = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(
						UUID.valueOf(wrapper.getWorkspace().getLockOwnerItemID()),
						null);
				IContributor contributor = (IContributor) itemMgr.fetchCompleteItem(lockOwnerHandle, IItemManager.DEFAULT, monitor.newChild(50));

				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_LOCKED_BY);
				label.setFont(null, -1, false, true);
				Link lockOwnerlink = new Link(this, composite, Location.itemLocation(contributor, wrapper.getRepository().getRepositoryURI()).toAbsoluteUri().toString());
				new Label(this, lockOwnerlink, sanitize(contributor.getName()));
				
				new LineBreak(this, composite);					
				
			}
			
			// The place's connection provides the read scope that the visibility row describes.
			IWorkspaceConnection connection = (IWorkspaceConnection) wrapper.getConnection(monitor.newChild(50));
			createVisibilityLabels(composite, connection.getReadScope(), repository, monitor);
			
			lineBreak = new LineBreak(this, composite);
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_26); 
			label.setFont(null, -1, false, true);
			String description = wrapper.getWorkspace().getDescription();
			// A null description is replaced by the add-a-description prompt, which is then
			// escaped like any other description.
			if (description==null) {
				description = ADD_A_DESCRIPTION;
			}
			description = sanitize(description);
			new Label(this, composite, description);
			
		} catch (TeamRepositoryException e) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_27  + e.getMessage()); 
		}
	}

	/**
	 * Appends a bold visibility heading followed by text for the read scope. The first matching
	 * instanceof branch wins, so order matters if a scope implements more than one interface; a
	 * scope of none of the listed kinds leaves only the heading. In the area-based branches, a
	 * fetch that throws or returns null leaves the hyperlink null and falls back to "prefix,
	 * unknown" text through FilesystemHTMLGenerator_40.
	 */
	private void createVisibilityLabels(Composite composite, IReadScope scope,
			ITeamRepository repo, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_2);
		label.setFont(null, -1, false, true);
		// Shared fallback name for a null scope or any lookup that cannot produce a real name.
		String unknownName = Messages.FilesystemHTMLGenerator_UNKNOWN;
		// A null scope is rendered as the unknown name rather than skipped.
		if (scope == null) {
			new Label(this, composite, sanitize(unknownName));
		} else if (scope instanceof ITeamAreaPrivateScope) {
			// Team-area private scope: the team area is fetched and rendered as "prefix (" then a
			// linked name then ")". Any exception is logged, not propagated.
			ITeamAreaPrivateScope teamPrivateScope = (ITeamAreaPrivateScope) scope;
			String scopePrefix = IReadScopeDescriber.FACTORY.shortDescription(teamPrivateScope);
			// Stays null until the linked name is written; the check after the try relies on it to
			// decide whether the fallback text is needed.
			Link hyperlink = null;
			try {
				IAuditableHandle teamAreaHandle = teamPrivateScope.getTeamArea();
				IProcessArea teamArea = (IProcessArea) repo.itemManager().fetchCompleteItem(teamAreaHandle,
						IItemManager.DEFAULT, progress.newChild(100));
				if (teamArea != null) {
					new Label(this, composite, scopePrefix + " ("); //$NON-NLS-1$
					hyperlink = new Link(this, composite, Location.itemLocation(teamArea, repo.getRepositoryURI()).toAbsoluteUri().toString());
					new Label(this, hyperlink, sanitize(teamArea.getName()));
					new Label(this, composite, ")");
				}
			} catch (Exception e) {
				StatusUtil.log(this, e);
			}
			// Reached when the team area could not be fetched or was null, so only the prefix and
			// unknown name are shown.
			if (hyperlink == null) {
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_40, sanitize(scopePrefix), sanitize(unknownName)));
			}
		} else if (scope instanceof IProcessAreaScope) {
			// Ok, we have a specific project are within which collaborations are done.
			// First add the prefix.
			IProcessAreaScope processAreaScope = (IProcessAreaScope) scope;
			// Process-area scope: two fetches are made, first the process area and then its
			// project area, and the link points to the project area, not the process area itself.
			// Each fetch gets half of the progress.
			String scopePrefix = IReadScopeDescriber.FACTORY.shortDescription(processAreaScope);
			Link hyperlink = null;
			// Next we need to find the project area name. First fetch scope item for the
			// process area (usually a team area)
			try {
				IAuditableHandle processAreaHandle = processAreaScope.getProcessArea();
				// If this fetch returns null, the project-area fetch is skipped and the fallback
				// text below is shown.
				IProcessArea processArea = (IProcessArea) repo.itemManager().fetchCompleteItem(processAreaHandle,
						IItemManager.DEFAULT, progress.newChild(50));
				if (processArea != null) {
					// The project area's name and location are what the row displays.
					IProcessArea readScopeProjectArea = (IProcessArea) repo.itemManager()
							.fetchCompleteItem(processArea.getProjectArea(), IItemManager.DEFAULT, progress.newChild(50));
					if (readScopeProjectArea != null) {
						new Label(this, composite, scopePrefix + " (");
						hyperlink = new Link(this, composite,
								Location.itemLocation(readScopeProjectArea, repo.getRepositoryURI()).toAbsoluteUri()
										.toString());
						new Label(this, hyperlink, sanitize(readScopeProjectArea.getName()));
						new Label(this, composite, ")");
					}
				}
			} catch (Exception e) {
				StatusUtil.log(this, e);
			}
			if (hyperlink == null) {
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_40,
						sanitize(scopePrefix), sanitize(unknownName)));
			}
		} else if (scope instanceof IContributorDeferringScope) {
			// Contributor-deferring scope: the handle from getScope is fetched as a process area
			// and rendered with the same prefix, link and parenthesis pattern as the team-area
			// case.
			IContributorDeferringScope contributorDeferringScope = (IContributorDeferringScope) scope;
			String scopePrefix = IReadScopeDescriber.FACTORY.shortDescription((contributorDeferringScope));
			Link hyperlink = null;
			try {
				// This handle may be null or fail to fetch; both paths end in the fallback text
				// below.
				IAuditableHandle projectAreaHandle = contributorDeferringScope.getScope();
				IProcessArea projectArea = (IProcessArea) repo.itemManager().fetchCompleteItem(projectAreaHandle,
						IItemManager.DEFAULT, progress.newChild(100));
				if (projectArea != null) {
					new Label(this, composite, scopePrefix + " ("); //$NON-NLS-1$
					hyperlink = new Link(this, composite,
							Location.itemLocation(projectArea, repo.getRepositoryURI()).toAbsoluteUri().toString());
					new Label(this, hyperlink, sanitize(projectArea.getName()));
					new Label(this, composite, ")");
				}
			} catch (Exception e) {
				StatusUtil.log(this, e);
			}
			if (hyperlink == null) {
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_40, sanitize(scopePrefix), sanitize(unknownName)));
			}
		} else if (scope instanceof IPublicScope) {
			// Public and private scopes need no lookup and use fixed messages.
			new Label(this, composite, Messages.FilesystemHTMLGenerator_3);
		} else if (scope instanceof IPrivateScope) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_4);
		} else if (scope instanceof IAccessGroupScope) {
			// Access-group scope: the group name is looked up through the repository's access
			// group client service by group context ID. Cancellation is ignored silently and other
			// exceptions are logged; in both cases the unknown name is kept.
			IAccessGroupScope accessGroupScope = (IAccessGroupScope) scope;
			String shortDescription = IReadScopeDescriber.FACTORY.shortDescription(accessGroupScope);
			String accessGroupName = unknownName;
			try {
				// The service is obtained as a client library of the repository rather than
				// through the item manager.
				IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo
						.getClientLibrary(IAccessGroupClientService.class);
				IAccessGroup accessGroup = accessGroupService.getAccessGroupForGroupContextId(
						accessGroupScope.getAccessGroupId(),
						progress.newChild(100));
				if (accessGroup != null) {
					accessGroupName = accessGroup.getName();
				}
			} catch (OperationCanceledException ex) {
				// ok to ignore this
			} catch (Exception e) {
				StatusUtil.log(this, e);
			}
			// Unlike the area branches, this one always emits a single bound label, whether or not
			// the name was found.
			new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_40, sanitize(shortDescription),
					sanitize(accessGroupName)));
		}
	}
	/**
	 * Converts plain text to its XML-text form with XMLString so it can be placed in the generated
	 * markup.
	 */
	private String sanitize(String s) {
		return XMLString.createFromPlainText(s).getXMLText();
	}

	/**
	 * Fetches the full change set from the repository the handle came from, then renders it with
	 * createControlChangeSet. Twenty ticks go to the fetch and eighty to rendering. A
	 * TeamRepositoryException from either step is swallowed, so nothing or only partial content
	 * appears.
	 */
	void createControlChangeSetHandle(Composite composite, IChangeSetHandle changeSetHandle, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		if (changeSetHandle.getOrigin()==null) {
			// without an origin there is no repository to fetch from, so show nothing
			return;
		}
		try {
			// The handle's origin is treated as the repository to fetch from.
			ITeamRepository repo = (ITeamRepository) changeSetHandle.getOrigin();
			IChangeSet changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(changeSetHandle, IItemManager.DEFAULT,
					monitor.newChild(20));
			// The remaining 80 ticks go to the author, reason and link lookups inside
			// createControlChangeSet.
			createControlChangeSet(composite, repo, changeSet, monitor.newChild(80));
		} catch (TeamRepositoryException e) {
		}
	}

	/**
	 * A remote activity wrapper already holds both the repository and the change set, so no fetch
	 * is needed before rendering.
	 */
	void createControlRemoteActivity(Composite composite, ChangeSetWrapper activity, IProgressMonitor progress) {
		createControlChangeSet(composite, activity.getRepository(), activity.getChangeSet(), progress);
	}
	
	/**
	 * Renders author, last change date, comment and related items for a change set. Progress: 10
	 * for the author fetch and 35 each for work-item reasons and OSLC links. A
	 * TeamRepositoryException is swallowed, leaving whatever rows were already added.
	 */
	void createControlChangeSet(Composite composite, ITeamRepository repo, IChangeSet changeSet, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		try {
			IItemManager itemMgr = repo.itemManager();
			// The author is stored as a handle, so the full contributor is fetched to get a
			// display name.
			IContributor contributor = (IContributor) itemMgr.fetchCompleteItem(changeSet.getAuthor(), IItemManager.DEFAULT, monitor.newChild(10));
			Date modified = changeSet.getLastChangeDate();
			String creatorName;
			// A null contributor falls back to the FilesystemHTMLGenerator_28 text instead of a
			// name.
			if (contributor != null) {
				creatorName = XMLString.createFromPlainText(contributor.getName()).getXMLText();
			} else {
				creatorName = Messages.FilesystemHTMLGenerator_28;
			}

			Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_29);
			label.setFont(null, -1, false, true);
			new Label(this, composite, creatorName);
			LineBreak lineBreak = new LineBreak(this, composite);

			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_30); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, HistoryBin.formatDif(modified, true, true));
			new LineBreak(this, composite);
			
			// The full context label is HTML-escaped first, and line endings are replaced with
			// break tags afterwards, so the inserted tags are not escaped and multi-line comments
			// keep their breaks.
			String comment = LabelsUtil.html(ChangeSetLocationFactory.getFullContextLabel(changeSet));
			comment = ChangeSetLocationFactory.replaceLineEnding(comment, "<br/>"); //$NON-NLS-1$
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_32); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, comment);

			new LineBreak(this, composite);

			// Both lists are fetched before the check, so the related-items heading is shown only
			// when at least one reason or OSLC link exists.
			List<IItem> reasons = LinkUtils.fetchDisplayReasonsFor(changeSet, monitor.newChild(35));
			List<IURIReference> oslcReferences = LinkUtils.fetchDisplayOslcLinksFor(changeSet, monitor.newChild(35));
			if (reasons.size()>0 || oslcReferences.size()>0) {
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_33);
				label.setFont(null, -1, false, true);
				new LineBreak(this, composite);
				for (IItem object : reasons) {
					// A reason item with no domain adapter cannot produce a title and is skipped
					// without a line break.
					IDomainAdapter itemAdapter = DomainAdapterUtils.getDomainAdapter(object);
					if (itemAdapter!=null) {
						Link link = new Link(this, composite, Location.itemLocation(object, repo.getRepositoryURI()).toAbsoluteUri().toString());
						new Label(this, link, sanitize(itemAdapter.generateTitle(object)));
						new LineBreak(this, composite);
					}
				}
				// An OSLC reference links to its raw URI and uses its escaped comment as the
				// visible text.
				for (IURIReference oslcReference : oslcReferences) {
					Link link = new Link(this, composite, oslcReference.getURI().toString());
					new Label(this, link, sanitize(oslcReference.getComment()));
					new LineBreak(this, composite);
				}
			}

		} catch (TeamRepositoryException e) {
			
		}
	}

	/**
	 * Renders a workspace sync context: the local workspace name and repository, the owner name,
	 * then the remote incoming and outgoing places. Each remote connection is fetched with half of
	 * the progress. A failed fetch is logged and only that section is skipped; a connection that
	 * is not a workspace connection adds nothing.
	 */
	void createControlWorkspaceSyncContext(Composite composite, IWorkspaceSyncContext context, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IWorkspaceConnection wc = context.getLocal();
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_35); 
		label.setFont(null, -1, false, true);
		new Label(this, composite, sanitize(wc.getName()));
		LineBreak lineBreak = new LineBreak(this, composite);
		ITeamRepository repository = context.getLocal().teamRepository();
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_41); 
		label.setFont(null, -1, false, true);
		new Label(this, composite,  checkIsSet(RepositoryUtils.getLabel(repository)));
		lineBreak = new LineBreak(this, composite);
		
		// The owner name is read from the first component context's outgoing activity source, so
		// it appears only when the workspace has at least one component context.
		IComponentSyncContext[] contexts = context.getComponentSyncContexts();
		if (contexts.length>0) {
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_42); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, sanitize(contexts[0].getOutgoingActivitySource().getOwnerName()));
			lineBreak = new LineBreak(this, composite);
		}
		lineBreak = new LineBreak(this, composite);
		// Prefetch a little to get the name of the remote connection
		try {
			// Resolving the descriptor may contact the server; that is why it is charged to the
			// monitor.
			IConnection connection = context.getRemoteIncomingConnectionDescriptor().getConnection(monitor.newChild(50));
			// Only workspace connections carry the name, stream flag and repository needed for
			// this row.
			if (connection instanceof IWorkspaceConnection) {
				IWorkspaceConnection remote = (IWorkspaceConnection)connection;
				String type = remote.isStream() ? Messages.FilesystemHTMLGenerator_37 : Messages.FilesystemHTMLGenerator_38;
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_39_1); 
				label.setFont(null, -1, false, true);
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_40, sanitize(remote.getName()), type));
				lineBreak = new LineBreak(this, composite);
				repository = remote.teamRepository();
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_41); 
				label.setFont(null, -1, false, true);
				new Label(this, composite,  checkIsSet(RepositoryUtils.getLabel(repository)));
			}
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}
		lineBreak = new LineBreak(this, composite);
		try {
			// Same rendering as the incoming block, with the outgoing heading and descriptor; the
			// repository variable is reassigned to the remote repository in each block.
			IConnection connection = context.getRemoteOutgoingConnectionDescriptor().getConnection(monitor.newChild(50));
			if (connection instanceof IWorkspaceConnection) {
				IWorkspaceConnection remote = (IWorkspaceConnection)connection;
				String type = remote.isStream() ? Messages.FilesystemHTMLGenerator_37 : Messages.FilesystemHTMLGenerator_38;
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_39_2); 
				label.setFont(null, -1, false, true);
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_40, sanitize(remote.getName()), type));
				lineBreak = new LineBreak(this, composite);
				repository = remote.teamRepository();
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_41); 
				label.setFont(null, -1, false, true);
				new Label(this, composite,  checkIsSet(RepositoryUtils.getLabel(repository)));
			}
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}
	}

	/**
	 * Returns the string unchanged unless it is null, in which case the FilesystemHTMLGenerator_43
	 * text is returned; an empty string passes through as is.
	 */
	static String checkIsSet(String string) {
		return string != null ? string : Messages.FilesystemHTMLGenerator_43; 
	}

	/**
	 * Renders a component sync context: name, cycle warning, share status, basis and divergence,
	 * remote places, auto check-in state, last refresh, change counts and sandbox paths. Which
	 * rows appear depends on the context's isOfType flags, isLocal, and whether an outgoing team
	 * place exists. The share-status lookup takes all 100 ticks of the monitor.
	 */
	void createControlComponentSyncContext(Composite composite, IComponentSyncContext context, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IComponent component = context.getComponent();
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_44); 
		label.setFont(null, -1, false, true);
		new Label(this, composite, XMLString.createFromPlainText(component.getName()).getXMLText());
		LineBreak lineBreak = new LineBreak(this, composite);

		// When the component takes part in a cycle, a bold warning and help text naming the local
		// workspace are added, followed by a blank line.
		if(context.detectCycle()) {
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_COMPONENT_IN_CYCLE_LABEL);
			label.setFont(null, -1, false, true);
			label = new Label(this, composite, 
					NLS.bind(Messages.FilesystemHTMLGenerator_COMPONENT_IN_CYCLE_HELP, sanitize(context.getWorkspaceSyncContext().getLocal().getName())));
			label.setFont(null, -1, false, false);
			lineBreak = new LineBreak(this, composite);
			lineBreak = new LineBreak(this, composite);
		}
		
		// This next part only applies to components there are shares (which is only for the workspace)
		if (context.getOutgoingTeamPlace()!=null) {
			// A wrapper is built from the outgoing place and component so the same getStatus logic
			// used for workspace components can report share status.
			WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(context.getOutgoingTeamPlace(), component);
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_45); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, getStatus(wrapper, monitor.newChild(100))); 
			lineBreak = new LineBreak(this, composite);
		}
		
		// Basis rows appear only when a local baseline exists; divergence lines additionally need
		// an outgoing team place.
		IBaseline baseline = context.getLocalBaseline();
		if (baseline!=null) {
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_46); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, sanitize(BaselineLabelProvider.getText(baseline, true)));
			lineBreak = new LineBreak(this, composite);
			if(context.getOutgoingTeamPlace() != null) {
				IWorkspaceConnection wc = context.getOutgoingTeamPlace();
				// A ComponentNotInWorkspaceException is swallowed, so both divergence lines are
				// omitted while the baseline label stays.
				try {
					ICurrentComponentInfo componentInfo = wc.getComponentInfo(component);
					if(componentInfo.isDivergedFromBasis()) {
						new Label(this, composite, sanitize(Messages.FilesystemHTMLGenerator_CHANGES_AFTER_BASIS));
						lineBreak = new LineBreak(this, composite);
					}else{
						new Label(this, composite, sanitize(Messages.FilesystemHTMLGenerator_NO_CHANGES_AFTER_BASIS));
						new LineBreak(this, composite);
					}
					// As in the workspace-component view, the hierarchy line is added only when
					// the component itself has not diverged.
					if(componentInfo.isHierarchyDivergedFromBasis()) {
						if(!componentInfo.isDivergedFromBasis()) {
							new Label(this, composite, sanitize(Messages.FilesystemHTMLGenerator_CHANGES_IN_HIERARCHY));
							new LineBreak(this, composite);
						}
					}
				} catch (ComponentNotInWorkspaceException e) {
				}
			}
		}
		// Add the remote information line
		if (context.isOfType(1)) {
			// Add the local style information
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_51); 
			label.setFont(null, -1, false, true);
			new Label(this, composite, Messages.FilesystemHTMLGenerator_47);
		} else {
			// Prefetch a little to get the name of the remote connection
			IWorkspaceConnection wc;
			// Each remote place is optional; a null incoming or outgoing place skips its whole
			// block. The repository row under each block is labelled by
			// getRemoteIncomingTeamRepository.
			wc = context.getRemoteIncomingTeamPlace();
			if (wc!=null) {
				String type = wc.isStream() ? Messages.FilesystemHTMLGenerator_49 : Messages.FilesystemHTMLGenerator_50;
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_39_1); 
				label.setFont(null, -1, false, true);
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_52, sanitize(wc.getName()), type));
				lineBreak = new LineBreak(this, composite);
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_41); 
				label.setFont(null, -1, false, true);
				new Label(this, composite,  checkIsSet(RepositoryUtils.getLabel(context.getRemoteIncomingTeamRepository())));
			}

			// The outgoing block starts with its own line break so it is separated from the
			// incoming block when both appear.
			wc = context.getRemoteOutgoingTeamPlace();
			if (wc!=null) {
				lineBreak = new LineBreak(this, composite);
				String type = wc.isStream() ? Messages.FilesystemHTMLGenerator_49 : Messages.FilesystemHTMLGenerator_50;
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_39_2); 
				label.setFont(null, -1, false, true);
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_52, sanitize(wc.getName()), type));
				lineBreak = new LineBreak(this, composite);
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_41); 
				label.setFont(null, -1, false, true);
				new Label(this, composite,  checkIsSet(RepositoryUtils.getLabel(context.getRemoteIncomingTeamRepository())));
			}
		}
		// Auto check-in state is shown only for local contexts: auto check-in on with no last
		// error gives FilesystemHTMLGenerator_54, on with an error gives _55, and off gives _56.
		if (context.isLocal()) {
			lineBreak = new LineBreak(this, composite);
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_53);
			label.setFont(null, -1, false, true);
			ILocalChangeSource source = context.getLocalChangeSource();
			String msg;
			if (source.getAutoCheckinMode()) {
				msg = source.getAutoCheckinLastError()==null ? Messages.FilesystemHTMLGenerator_54  :  Messages.FilesystemHTMLGenerator_55;
			} else {
				msg = Messages.FilesystemHTMLGenerator_56;
			}
			new Label(this, composite, msg);
		}
		lineBreak = new LineBreak(this, composite);
		// The refresh row binds the formatted last refresh time, or the
		// FilesystemHTMLGenerator_180 text when there is none, together with a status that is _178
		// only when there was no refresh error and the user is logged in.
		Date date = context.getRefreshLastTime();
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_176);
		label.setFont(null, -1, false, true);
		String status = context.getRefreshLastError()==null && context.getLoggedIn() ?
				Messages.FilesystemHTMLGenerator_178 : Messages.FilesystemHTMLGenerator_177;
		new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_179,
				date!=null ? HistoryBin.formatDif(date, true, true) : Messages.FilesystemHTMLGenerator_180, status));
		lineBreak = new LineBreak(this, composite);
		lineBreak = new LineBreak(this, composite);
		
		// The summary row needs flag 2 together with flag 4 or flag 8. Counts come from the local
		// change source, incoming activities and outgoing activities.
		if (context.isOfType(2) &&
		    (context.isOfType(4) 
				|| context.isOfType(8))) {
			int pending = context.getLocalChangeSource().size();
			int incoming = context.getIncomingActivitySource().getActivities().size();
			int outgoing = context.getOutgoingActivitySource().getActivities().size();
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_57);
			label.setFont(null, -1, false, true);
			// Nonzero counts are joined with ", " in pending, outgoing, incoming order. For
			// example, pending 2, outgoing 0, incoming 3 gives the pending text, a comma, then the
			// incoming text; all three zero gives only FilesystemHTMLGenerator_64.
			String label2 = ""; //$NON-NLS-1$
			boolean needSep = false;
			if (pending!=0) {
				label2 += NLS.bind(Messages.FilesystemHTMLGenerator_59, pending);
				needSep = true;
			}
			if (outgoing!=0) {
				if (needSep) {
					label2 += ", ";
				}
				label2 += NLS.bind(Messages.FilesystemHTMLGenerator_61, outgoing);
				needSep = true;
			}
			if (incoming!=0) {
				if (needSep) {
					label2 += ", ";
				}
				label2 += NLS.bind(Messages.FilesystemHTMLGenerator_63, incoming);
				needSep = true;
			}
			if (pending==0 && outgoing==0 && incoming==0) {
				label2 += Messages.FilesystemHTMLGenerator_64; 
			}
			new Label(this, composite, label2);
		}
		// Each of these flags adds its own fixed message independently, so several may be appended
		// one after another.
		if (context.isOfType(16)) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_65); 
		}
		if (context.isOfType(32)) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_66); 
		}
		if (context.isOfType(64)) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_67); 
		}
		if (context.isOfType(128)) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_68); 
		}
		// For flag 1 only pending and outgoing counts are summarised, joined by ", " when both are
		// nonzero; with both zero the FilesystemHTMLGenerator_74 text is used.
		if (context.isOfType(1)) {
			int pending = context.getLocalChangeSource().size();
			int outgoing = context.getOutgoingActivitySource().getActivities().size();
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_69);
			label.setFont(null, -1, false, true);
			String label2 = ""; //$NON-NLS-1$
			if (pending!=0) {
				label2 += NLS.bind(Messages.FilesystemHTMLGenerator_71, pending);
			}
			if (outgoing!=0) {
				if (pending!=0) {
					label2 += ", ";
				}
				label2 += NLS.bind(Messages.FilesystemHTMLGenerator_73, outgoing);
			}
			if (pending==0 && outgoing==0) {
				label2 += Messages.FilesystemHTMLGenerator_74; 
			}
			new Label(this, composite, label2);
		}
		
		// Local contexts also list the sandboxes where the component is shared. A
		// FileSystemException is logged and leaves sandboxes null, which skips the section.
		if (context.isLocal()) {
			Collection<ISandbox> sandboxes = null;
			try {
				sandboxes = FileSystemCore.getSharingManager().getSandboxes(
						new ConfigurationFacade(context.getOutgoingTeamPlace(), component), monitor.newChild(1));
			} catch (FileSystemException e) {
				StatusUtil.log(this, "Error retrieving sandboxes.", e); //$NON-NLS-1$
			}
			
			// Nothing is shown for a null or empty sandbox collection.
			if (sandboxes != null && sandboxes.size() > 0) {
				int numOfSandboxes = sandboxes.size();
				List<String> sandboxPaths = new ArrayList<String>();
				// The Eclipse workspace root path is compared with each sandbox root so that a
				// sandbox at the workspace root is labelled with FilesystemHTMLGenerator_183
				// instead of its bare path.
				String eclipseWorkspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
				for (ISandbox sandbox: sandboxes) {
					String sandboxPath = sandbox.getRoot().toOSString();
					if (sandboxPath.equals(eclipseWorkspace)) {
						sandboxPath = NLS.bind(Messages.FilesystemHTMLGenerator_183, eclipseWorkspace);
					} 
					sandboxPaths.add(sandboxPath);
				}
				
				new LineBreak(this, composite);
				new LineBreak(this, composite);
				
				// A single sandbox uses the singular heading; for more than one, the count is
				// bound into the plural heading, for example 3 into FilesystemHTMLGenerator_182.
				if (numOfSandboxes == 1) {
					label = new Label(this, composite, Messages.FilesystemHTMLGenerator_181);
					label.setFont(null, -1, false, true);
				} else {
					label = new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_182, numOfSandboxes));
					label.setFont(null, -1, false, true);
				}
				
				// Paths are joined with ", " in the iteration order of the sandbox collection.
				new Label(this, composite, TableUtil.group(sandboxPaths, ", ", false));
			}
		}
	}

	/**
	 * Renders a baseline group: label, creation date, creator and comment. The creator is fetched
	 * from the baseline's origin repository using all 100 ticks; a fetch failure or a null creator
	 * simply omits the creator row.
	 */
	void createControlBaselineGroup(Composite composite, IBaselineGroup group, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_75);
		label.setFont(null, -1, false, true);
		IBaseline baseline = group.getBaseline();
		new Label(this, composite,  sanitize(BaselineWrapper.getLabel(baseline)));
		LineBreak lineBreak = new LineBreak(this, composite);
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_76);
		label.setFont(null, -1, false, true);
		new Label(this, composite, BaselineLabelProvider.getDate(baseline.getCreationDate()));
		lineBreak = new LineBreak(this, composite);
		// The baseline's origin is treated as the repository that holds its creator.
		ITeamRepository repo = (ITeamRepository) baseline.getOrigin();
		try {
			IContributor creator = (IContributor) repo.itemManager().fetchCompleteItem(baseline.getCreator(), IItemManager.DEFAULT,
					monitor.newChild(100));
			if (creator!=null) {			
				label = new Label(this, composite, Messages.FilesystemHTMLGenerator_77);
				label.setFont(null, -1, false, true);
				new Label(this, composite,  sanitize(creator.getName()));
				lineBreak = new LineBreak(this, composite);
			}
		} catch (TeamRepositoryException e) {}
		
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_78);
		label.setFont(null, -1, false, true);
		// An empty comment, after escaping, is replaced by the FilesystemHTMLGenerator_80 text.
		String comment = sanitize(baseline.getComment());
		if ("".equals(comment)) comment = Messages.FilesystemHTMLGenerator_80; 
		new Label(this, composite, comment);
		lineBreak = new LineBreak(this, composite);
		lineBreak = new LineBreak(this, composite);
	}

	/**
	 * Renders a conflict: its type, then two sections with the same LabelsUtil calls, the first
	 * with true and the second with false, each followed by a resource line, and finally an
	 * optional resolve hint. Each resource lookup gets 15 ticks.
	 */
	void createControlConflictItem(Composite composite, IConflictItem conflictItem, IProgressMonitor progress) {		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_81);
		label.setFont(null, -1, false, true);
		// The LabelsUtil output is added as markup without a sanitize call here.
		new Label(this, composite, LabelsUtil.getConflictType(conflictItem, true));
		LineBreak lineBreak = new LineBreak(this, composite);
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_82);
		label.setFont(null, -1, false, true);
		new Label(this, composite, LabelsUtil.getConflictInformation(conflictItem, true) + LabelsUtil.getDetails(conflictItem, true, true));
		
		lineBreak = new LineBreak(this, composite);
		// The local resource line sits between the first and second sections.
		new Label(this, composite, LabelsUtil.getConflictLocalResource(conflictItem, true, monitor.newChild(15)));
		lineBreak = new LineBreak(this, composite);
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_83);
		label.setFont(null, -1, false, true);
		new Label(this, composite, LabelsUtil.getConflictInformation(conflictItem, false) + LabelsUtil.getDetails(conflictItem, false, true));
		lineBreak = new LineBreak(this, composite);
		new Label(this, composite, LabelsUtil.getConflictAcceptedResource(conflictItem, true, monitor.newChild(15)));
		
		lineBreak = new LineBreak(this, composite);
		// The hint row is shown only for a non-null, non-empty hint; the hint is requested a
		// second time for the label text.
		String resolveHint = LabelsUtil.getResolveHint(conflictItem, true);
		if (resolveHint != null && resolveHint.length() > 0) {
			label = new Label(this, composite, Messages.FilesystemHTMLGenerator_84);
			label.setFont(null, -1, false, true);
			new Label(this, composite, LabelsUtil.getResolveHint(conflictItem, true));
		}
	}

	/**
	 * Fixed text for a patch hunk that could not be matched: a bold heading, a break, then a plain
	 * explanation line.
	 */
	void createControlUnmatchedHunk( Composite composite, ApplyHunkOp hunk, IProgressMonitor progress) {
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_102);
		label.setFont(null, -1, false, true);
		LineBreak lineBreak = new LineBreak(this, composite);
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_103);
		lineBreak = new LineBreak(this, composite);
	}
	
	/**
	 * Same layout as the unmatched-hunk case, with the merge messages for state-change patch
	 * operations.
	 */
	void createControlPatchMerge( Composite composite, AbstractStateChangeOp hunk, IProgressMonitor progress) {
		Label label = new Label(this, composite, Messages.FilesystemHTMLGenerator_104);
		label.setFont(null, -1, false, true);
		LineBreak lineBreak = new LineBreak(this, composite);
		label = new Label(this, composite, Messages.FilesystemHTMLGenerator_105);
		lineBreak = new LineBreak(this, composite);
	}

	/**
	 * Shows a bold heading, a blank line, then the change description produced by LabelsUtil for
	 * the local change.
	 */
	void createLocalChange(Composite composite, ILocalChange localChange, IProgressMonitor progress) {
		Label l = new Label(this, composite, Messages.FilesystemHTMLGenerator_106);
		l.setFont(null, -1, false, true);
		new LineBreak(this, composite);
		new LineBreak(this, composite);
		new Label(this, composite, LabelsUtil.getLocalChangeInformation(localChange, true));
	}

	/**
	 * Unresolved-changes folders get a single fixed message.
	 */
	void createUnresolvedSource( Composite composite, IUnresolvedSource source, IProgressMonitor progress) {
		new Label(this, composite, Messages.FilesystemHTMLGenerator_175);
	}
	
	/**
	 * Patch model nodes get the patches-folder tooltip text.
	 */
	void createControlPatchModel(Composite composite, PatchModel patch, IProgressMonitor progress) {
		new Label(this, composite, Messages.FilesystemHTMLGenerator_PATCHES_FOLDER_TOOLTIP);
	}
	
	/**
	 * Chooses stream or workspace wording for the outgoing folder by the model's outgoing team
	 * place; a missing place counts as a workspace.
	 */
	void createControlOutgoingActivitySource(Composite composite, IOutgoingActivitySource source, IProgressMonitor progress) {
		boolean isWorkspace = true;
		IWorkspaceConnection wc = source.getModel().getOutgoingTeamPlace();
		// Only a non-null place that reports isStream switches to the stream message.
		if (wc != null && wc.isStream()) {
			isWorkspace = false;
		}
		new Label(this, composite, isWorkspace ? Messages.FilesystemHTMLGenerator_OUTGOING_FOLDER_TOOLTIP : Messages.FilesystemHTMLGenerator_OUTGOING_FOLDER_FOR_STREAM_TOOLTIP);
	}

	/**
	 * The incoming folder also checks the outgoing team place, because that place decides whether
	 * the local side is a workspace or a stream.
	 */
	void createControlIncomingActivitySource(Composite composite, IIncomingActivitySource source, IProgressMonitor progress) {
		boolean isWorkspace = true;
		IWorkspaceConnection wc = source.getModel().getOutgoingTeamPlace();
		if (wc != null && wc.isStream()) {
			isWorkspace = false;
		}
		new Label(this, composite, isWorkspace ? Messages.FilesystemHTMLGenerator_INCOMING_FOLDER_TOOLTIP : Messages.FilesystemHTMLGenerator_INCOMING_FOLDER_FOR_STREAM_TOOLTIP);
	}
	
	/**
	 * Suspended folders get a single fixed tooltip message.
	 */
	void createControlSuspendedActivitySource(Composite composite, ISuspendedActivitySource source, IProgressMonitor progress) {
		new Label(this, composite, Messages.FilesystemHTMLGenerator_SUSPENDED_FOLDER_TOOLTIP);
	}

	/**
	 * Renders a ports folder: a description, whether a current merge exists, and a merge-queue
	 * summary chosen by the number of pending port nodes.
	 */
	void createControlPortsNode(Composite composite, PortsNode portNode, IProgressMonitor progress) {
		new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP);
		new LineBreak(this, composite);
		new LineBreak(this, composite);
		Label title1 = new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_CURRENT_MERGE);
		title1.setFont(null, -1, false, true);
		// A null current port node means no merge is in progress.
		CurrentPortNode currentPort = portNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
		if (currentPort == null) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_NO_CURRENT_MEREGE);
		} else {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_HAS_CURRENT_MERGE);
		}
		new LineBreak(this, composite);
		Label title2 = new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_MERGE_QUEUE);
		title2.setFont(null, -1, false, true);
		// The pending list holds the port nodes present in the model; the server-side queue may
		// hold more.
		List<PendingPortNode> pendingPorts = portNode.getChildPendingPortsContainerNode().getChildPendingPorts();
		int numPendingPorts = pendingPorts.size();
		// Zero and one pending ports use fixed messages and never query the server.
		if (numPendingPorts == 0) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_NO_MERGE_QUEUE);
		} else if (numPendingPorts == 1) {
			new Label(this, composite, Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_ONE_MERGE_QUEUE);
		} else {
			// With two or more pending ports, the server's accept-queue size is compared with the
			// number of pending port nodes.
			try {
				long totalNumPendingPorts = portNode.getWorkspaceConnection().getAcceptQueueSize(portNode.getComponent());
				// When the server reports more than are listed, both numbers are shown; for
				// example, a total of 12 with 5 listed binds 12 and 5 into the part-of-queue
				// message.
				if (totalNumPendingPorts > numPendingPorts) {
					new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_PART_OF_MERGE_QUEUE, totalNumPendingPorts, numPendingPorts));
				} else {
					new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_MANY_MERGE_QUEUE, numPendingPorts));
				}
			} catch (ComponentNotInWorkspaceException e) {
				// If the component is no longer in the workspace, the listed count alone is
				// reported.
				new Label(this, composite, NLS.bind(Messages.FilesystemHTMLGenerator_PORTS_FOLDER_TOOLTIP_MANY_MERGE_QUEUE, numPendingPorts));
			}
		}
	}
	
	/**
	 * Renders a bold planned-for heading followed by a bullet list.
	 */
	void createControlPlannedForWrapper(Composite composite, PlannedForWrapper wrapper, IProgressMonitor progress) {		
		new Label(this, composite, Messages.FilesystemHTMLGenerator_PLANNED_FOR).setFont(null, -1, false, true);
		BulletList bulletList = new BulletList(this, composite);
		// Adds one bullet per planned-for name, in the order the wrapper returns them.
		for (String plannedFor : wrapper.getPlannedForNames()) {
			new Label(this, bulletList, plannedFor);
		}
	}
}
