/*
 * Gives each node of a tree of workspace changes an icon and a text label, choosing by type
 * through long instanceof chains in getRegularImageDescriptor and getText; anything not matched
 * goes to a StandardLabelProvider. The nodes include workspaces, components, activity folders,
 * change sets, conflicts, port nodes and change-detail nodes. A listener on that standard provider
 * passes its change events on as events of this provider. It drops repeats that arrive within a
 * second and adds the activity of any work item in the event. beginEditChangeSet, editChangeSet
 * and endEditChangeSet hold a temporary text for chosen activities while they are being edited.
 * The static getLabel methods build change-set labels from the comment, the first linked work item
 * or OSLC link, and whether the logged-in user last modified the set.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISyncFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentTypeChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.EncodingChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ExecutableBitChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.LineDelimiterChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortsContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortChangesContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortNodesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PropertyChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.SymbolicLinkChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeParentNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ConflictItemNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.ImageUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.utils.ImageDataImageDescriptor;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IMoveChangeDetail;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class LocalWorkspaceChangesViewLabelProvider extends LabelProvider {

	/**
	 * Turns image descriptors into the Image objects that getImage and getRegularImage return;
	 * dispose releases it along with the standard provider.
	 */
	private ImageUtil imageUtil = new ImageUtil();

	/**
	 * Passed to the CustomTreeViewer helpers whenever getText marks a label as busy or
	 * inaccessible.
	 */
	private boolean customMarkup;

	/**
	 * Fallback for every element the chains do not match, and also the source of text and icons
	 * for work items, OSLC targets and port nodes; its change events arrive through
	 * standardLabelProviderListener.
	 */
	private StandardLabelProvider defaultLabels;

	/**
	 * Activities whose change set is being edited; while non-null, getText returns editText for
	 * any element that is one of these exact objects.
	 */
	private IRemoteActivity[] activites;

	/**
	 * Text shown in place of the normal label for the activities in activites during an edit; null
	 * outside an edit.
	 */
	private String editText;

	/**
	 * Passes change events of defaultLabels on as events of this provider, so viewers registered
	 * here are told when work item or link labels change.
	 */
	private ILabelProviderListener standardLabelProviderListener = new ILabelProviderListener() {

		// The last event passed on, kept to spot repeats; null until the first event.
		LabelProviderChangedEvent lastEvent = null;

		// Time in milliseconds of the last event received, forwarded or skipped; it sets the
		// one-second window for repeats.
		long lastEventTime = 0L;

		// Compares only the element arrays, position by position with equals, and ignores the
		// event source; for example [a, b] against [a, b] is the same, but [a, b] against [b, a]
		// is not.
		private boolean sameEvent(LabelProviderChangedEvent newEvent, LabelProviderChangedEvent lastEvent) {
			if (lastEvent == null)
				return false;

			// The LabelProviderChangeEvents could be the same even though all the
			// parameters weren't the same.
			// Compare the Event Elements in both events. If they are the same there is
			// no need to update the model.
			Object[] newElements = newEvent.getElements();
			Object[] lastElements = lastEvent.getElements();
			// A missing element array matches only another missing array; a null array against a
			// non-null one counts as different.
			if (newElements == null || lastElements == null) {
				if (newElements == lastElements)
					return true;
				else
					return false;
			} else {
				if (newElements.length != lastElements.length)
					return false;

				boolean allElementsTheSame = true;
				for (int i = 0; i < newElements.length; i++) {
					// A null entry matches only a null entry in the same position, which avoids
					// calling equals on null.
					if ((newElements[i] == null && lastElements[i] != null)
							|| (newElements[i] != null && !newElements[i].equals(lastElements[i]))) {
						allElementsTheSame = false;
						break;
					}
				}
				return allElementsTheSame;
			}
		}

		// Order per event: trace, skip repeats, then forward either a refresh-all event or an
		// event with the widened element list.
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.log(String.format("%nLocalWorkspaceChangesViewLabelProvider:standardLabelProviderListener.labelProviderChanged()"));
				ModelUtil.log(String.format("Source: %s", event.getSource().getClass().getName()));
				ModelUtil.log(String.format("Event: %s", event));
			}
			// Skip an event that repeats the previous one within a second.
			if ((System.currentTimeMillis() - lastEventTime < 1000) && sameEvent(event, lastEvent)) {
				if (ModelUtil.TRACE_REFRESH)
					ModelUtil.log("Duplicate LabelProviderChangedEvent detected. Skipping update.");
				// The time is refreshed even when an event is skipped, so identical events at 0,
				// 800 and 1600 ms are all dropped after the first: each gap is under 1000 ms,
				// though 1600 ms have passed in total.
				lastEventTime = System.currentTimeMillis();
				return;
			} else {
				// A different event, or the same one after a gap of a second or more, becomes the
				// new reference and is forwarded.
				lastEvent = event;
				lastEventTime = System.currentTimeMillis();
			}

			// if the elements are null pass up the null
			if (event.getElements() == null) {
				// An event without elements asks for every label to be refreshed, so it is passed
				// on with no elements and this provider as its source.
				fireLabelProviderChanged(new LabelProviderChangedEvent(LocalWorkspaceChangesViewLabelProvider.this));
				return;
			} else {
				if (ModelUtil.TRACE_REFRESH) {
					ModelUtil.log(String.format("Event has %d elements", event.getElements().length));
				}

				// if not fire an event having all the elements in this event plus the
				// activity of any work item among them.
				List<Object> elements = new ArrayList<Object>();
				// For elements [w, x], where w is a work item, the forwarded list is
				// [w.getActivity(), w, x]; the activity is added so its row is relabeled too,
				// since activity labels can be built from the linked work item's text.
				for (int i = 0; i < event.getElements().length; i++) {
					Object element = event.getElements()[i];
					if (element instanceof IFileSystemWorkItem) {
						elements.add(((IFileSystemWorkItem) element).getActivity());
					}
					// and the element itself
					elements.add(element);
				}
				// The event is rebuilt with this provider as source because viewers listen to this
				// provider and not to defaultLabels.
				fireLabelProviderChanged(new LabelProviderChangedEvent(LocalWorkspaceChangesViewLabelProvider.this, elements
						.toArray(new Object[elements.size()])));
			}
		}

	};

	/**
	 * Same as passing false: no custom markup for busy or inaccessible labels.
	 */
	public LocalWorkspaceChangesViewLabelProvider() {
		this(false);
	}

	/**
	 * Creates the fallback provider and subscribes to it at once; dispose undoes both, so every
	 * instance needs a matching dispose.
	 */
	public LocalWorkspaceChangesViewLabelProvider(boolean customMarkup) {
		this.customMarkup = customMarkup;
		this.defaultLabels = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		this.defaultLabels.addListener(standardLabelProviderListener);
	}

	/**
	 * The listener is removed before defaultLabels is disposed, then the images made by imageUtil
	 * are released.
	 */
	@Override
	public void dispose() {
		defaultLabels.removeListener(standardLabelProviderListener);
		defaultLabels.dispose();
		imageUtil.dispose();
	}

	/**
	 * Wide version of the icon for the tree; returns null when no descriptor can be found.
	 */
	public Image getImage(Object element) {
		ImageDescriptor descriptor = getRegularImageDescriptor(element);
		return descriptor != null ? imageUtil.getWideImage(descriptor) : null;
	}

	/**
	 * Same descriptor as getImage, but made at normal size.
	 */
	public Image getRegularImage(Object element) {
		ImageDescriptor descriptor = getRegularImageDescriptor(element);
		return descriptor != null ? imageUtil.getImage(descriptor) : null;
	}

	/**
	 * The first matching branch wins, so the order matters for elements that implement several
	 * interfaces; for example, an ILocalChangeSource that is also an IActivitySource gets the
	 * pending-folder icon. Elements matched by no branch, and branches that return nothing, fall
	 * through to the image from defaultLabels, wrapped as a descriptor, or null.
	 */
	public ImageDescriptor getRegularImageDescriptor(Object element) {
		if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) element;
			return wsc.getLocal().isStream() ? ImagePool.STREAM : ImagePool.WORKSPACE;
		} else if (element instanceof OfflineManager.UnreachableWorkspace) {
			return ImagePool.WORKSPACE;
		} else if (element instanceof LoadedConfigurationDescriptor) {
			return ImagePool.COMPONENT;
		}

		else if (element instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			// Components that PendingChangesUtil reports as loaded get the normal icon; all others
			// get the unloaded variant.
			if (PendingChangesUtil.isLoaded(context)) {
				return ImagePool.COMPONENT;
			} else {
				return ImagePool.COMPONENT_UNLOADED;
			}
		} else if (element instanceof IIncomingActivitySource) {
			return ImagePool.INCOMING_FOLDER_ICON;
		} else if (element instanceof IOutgoingActivitySource) {
			// The outgoing folder is greyed out when the repository that outgoing changes go to is
			// not logged in.
			if (!RepositoryUtils.isRepositoryLoggedIn(((IOutgoingActivitySource) element).getModel()
					.getRemoteOutgoingTeamRepository())) {
				return ImagePool.OUTGOING_FOLDER_DISABLED_ICON;
			}
			return ImagePool.OUTGOING_FOLDER_ICON;
		} else if (element instanceof ISuspendedActivitySource) {
			return ImagePool.SUSPEND_FOLDER_ICON;
		} else if (element instanceof ILocalChangeSource) {
			return ImagePool.PENDING_FOLDER_ICON;
		} else if (element instanceof IActivitySource) {
			// cater here for future activity folder types
			return UiPlugin.getFileSystemImageDescriptor(null);

		} else if (element instanceof ILocalChangeSource) {
			return UiPlugin.getFileSystemImageDescriptor(null);
		} else if (element instanceof ISyncFolder) {
			return UiPlugin.getFileSystemImageDescriptor(null);
		} else if (element instanceof IRemoteActivity) {
			IRemoteActivity activity = (IRemoteActivity) element;
			// The owning component context decides whether the activity counts as active, which
			// picks the open or completed change-set icon.
			IComponentSyncContext context = activity.getActivitySource().getModel();
			return context.isActive(activity) ? ImagePool.CHANGE : ImagePool.CHANGE_COMPLETED;
		} else if (element instanceof IBaselineGroup) {
			return ImagePool.BASELINE;
		} else if (element instanceof IRemoteChangeSummary) {
			IRemoteChangeSummary summary = (IRemoteChangeSummary) element;
			return getImageDescriptor(summary.getChangeSummary().item(), summary.getResourceName());
		} else if (element instanceof ISubcomponentChange) {
			ISubcomponentChange change = (ISubcomponentChange) element;
			// A subcomponent shows as loaded only when it has a workspace connection and the
			// synchronization manager reports the component as shared in that workspace; a missing
			// connection gives the unloaded icon.
			ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel()
					.getLocalSynchronizationManager();
			IWorkspaceConnection wc = change.getContainingWorkspaceConnection();
			if (wc != null && mgr.isShared(wc.getResolvedWorkspace(), change.getComponentHandle())) {
				return ImagePool.COMPONENT;
			}
			return ImagePool.COMPONENT_UNLOADED;
		} else if (element instanceof IShareable) {
			IShareable shareable = (IShareable) element;
			// Folders get the generic descriptor (null name), while files are looked up by their
			// resource name.
			IResource resource = (IResource) shareable.getAdapter(IResource.class);
			boolean isFolderChange = resource instanceof IFolder;
			return UiPlugin.getFileSystemImageDescriptor(isFolderChange ? null : resource.getName());
		} else if (element instanceof ILocalChange) {
			ILocalChange change = (ILocalChange) element;
			return getImageDescriptor(change.getTarget(), change.getPath().toString());
		} else if (element instanceof IUnresolvedSource) {
			return ImagePool.PENDING_FOLDER_ICON;
		} else if (element instanceof IFileSystemWorkItem) {
			// Only work items without a resolved work item get the task icon here; otherwise this
			// branch returns nothing and the icon comes from defaultLabels at the end of the
			// method.
			IFileSystemWorkItem wi = ((IFileSystemWorkItem) element);
			if (wi.getWorkItem() == null) {
				return ImagePool.TASK;
			}
		} else if (element instanceof IConflictItem) {
			IConflictItem conflict = (IConflictItem) element;
			return getImageDescriptor(conflict.getItem(), conflict.getName(false));
		} else if (element instanceof ILocalConflictItem) {
			ILocalConflictItem conflict = (ILocalConflictItem) element;
			return getImageDescriptor(conflict.getItem(), conflict.getLocalPath().getName());
		} else if (element instanceof ILogicalChange) {
			// Folders pass a null name for the generic folder icon. Files use the last path
			// segment, so ["src", "Main.java"] becomes "Main.java", and an empty hint uses
			// UNKNOWN_PATH.
			ILogicalChange change = (ILogicalChange) element;
			String simpleName = null;
			if (!(change.item() instanceof IFolderHandle)) {
				String[] path = change.getPathHint();
				if (path.length > 0) {
					simpleName = path[path.length - 1];
				} else {
					simpleName = IChangeSummary.UNKNOWN_PATH;
				}
			}
			return UiPlugin.getFileSystemImageDescriptor(simpleName);
		} else if (element instanceof OslcLinkWrapper) {
			// A resolved OSLC target takes its icon from defaultLabels; an unresolved link, or a
			// target with no image, shows the task icon.
			OslcLinkWrapper wrapper = (OslcLinkWrapper) element;
			Object value = adaptOslcLinkWrapper(wrapper);
			Image theImage = null;
			if (value != null) {
				theImage = defaultLabels.getImage(value);
			}
			return theImage != null ? ImageDataImageDescriptor.createFromImage(theImage) : ImagePool.TASK;
		} else if (element instanceof PortsNode) {
			return ImagePool.PORTS_FOLDER_ICON;
		} else if (element instanceof CurrentPortContainerNode) {
			return UiPlugin.getFileSystemImageDescriptor(null);
		} else if (element instanceof PortChangesContainerNode) {
			return UiPlugin.getFileSystemImageDescriptor(null);
		} else if (element instanceof VersionableChangeParentNode) {
			return UiPlugin.getFileSystemImageDescriptor(null);
		} else if (element instanceof VersionableChangeNode) {
			VersionableChangeNode node = (VersionableChangeNode) element;
			return getImageDescriptor(node.getVersionable(), node.getName());
		} else if (element instanceof MoveChangeDetailNode) {
			// The base icon depends on the kind of item; symbolic link is tested before folder,
			// and a node without a parent counts as a file. A pure rename then swaps in the rename
			// variant. A folder that is only renamed gets FOLDER_RENAME, while one that is moved
			// and renamed keeps FOLDER_MOVE.
			ImageDescriptor image = null;
			MoveChangeDetailNode node = ((MoveChangeDetailNode) element);
			boolean isFolder = false;
			boolean isSymbolicLink = false;
			if (node.getParentNode() != null) {
				VersionableChangeNode parentNode = node.getParentNode();
				IVersionableHandle versionableHandle = parentNode.getVersionable();
				if (versionableHandle instanceof ISymbolicLinkHandle) {
					isSymbolicLink = true;
				}
				if (versionableHandle instanceof IFolderHandle) {
					isFolder = true;
				}
			}
			IMoveChangeDetail change = node.getMoveChangeDetail();
			if (isSymbolicLink) {
				image = ImagePool.SYM_LINK_MOVE_CHANGE_DETAIL_ICON;
			} else if (isFolder) {
				image = ImagePool.FOLDER_MOVE_CHANGE_DETAIL_ICON;
			} else {
				image = ImagePool.FILE_MOVE_CHANGE_DETAIL_ICON;
			}
			// The rename icon applies only when the item did not also move; a move that also
			// renames keeps the move icon.
			if (change.isRename() && !change.isMove()) {
				if (isSymbolicLink) {
					image = ImagePool.SYM_LINK_RENAME_CHANGE_DETAIL_ICON;
				} else if (isFolder) {
					image = ImagePool.FOLDER_RENAME_CHANGE_DETAIL_ICON;
				} else {
					image = ImagePool.FILE_RENAME_CHANGE_DETAIL_ICON;

				}
			}
			return image;
		} else if (element instanceof PropertyChangeDetailNode) {
			// Starts from the modify icon, so a node that reports none of modified, added or
			// deleted still shows it; modified is checked before added and deleted.
			ImageDescriptor image = ImagePool.PROPERTY_MOD_CHANGE_DETAIL_ICON;
			PropertyChangeDetailNode node = (PropertyChangeDetailNode) element;
			if (node.isModified()) {
				image = ImagePool.PROPERTY_MOD_CHANGE_DETAIL_ICON;
			} else if (node.isAdded()) {
				image = ImagePool.PROPERTY_ADD_CHANGE_DETAIL_ICON;
			} else if (node.isDeleted()) {
				image = ImagePool.PROPERTY_REMOVAL_CHANGE_DETAIL_ICON;
			}
			return image;
		} else if (element instanceof ContentChangeDetailNode) {
			return ImagePool.CONTENT_CHANGE_DETAIL_ICON;

		} else if (element instanceof SymbolicLinkChangeDetailNode) {
			return ImagePool.SYMBOLIC_LINK_CHANGE_DETAIL_ICON;

		} else if (element instanceof EncodingChangeDetailNode) {
			return ImagePool.ENCODING_CHANGE_DETAIL_ICON;

		} else if (element instanceof LineDelimiterChangeDetailNode) {
			return ImagePool.LINE_DELIMITER_CHANGE_DETAIL_ICON;

		} else if (element instanceof ContentTypeChangeDetailNode) {
			return ImagePool.CONTENT_TYPE_CHANGE_DETAIL_ICON;

		} else if (element instanceof ExecutableBitChangeDetailNode) {
			return ImagePool.EXECUTABLE_BIT_CHANGE_DETAIL_ICON;

		} else if (element instanceof PendingPortsContainerNode) {
			return UiPlugin.getFileSystemImageDescriptor(null);
		}

		// Every element that reaches this point, matched or not, gets the fallback provider's
		// image converted back into a descriptor.
		Image theImage = defaultLabels.getImage(element);
		if (theImage != null) {
			return ImageDataImageDescriptor.createFromImage(theImage);
		}
		return null;
	}

	/**
	 * Shared by change summaries, local changes, conflicts and port nodes: folders get the generic
	 * folder descriptor, symbolic links a fixed icon, and other items a descriptor chosen from
	 * their name.
	 */
	private ImageDescriptor getImageDescriptor(IVersionableHandle item, String name) {
		ImageDescriptor imageDescriptor = null;
		if (item instanceof IFolderHandle) {
			imageDescriptor = UiPlugin.getFileSystemImageDescriptor(null);
		} else if (item instanceof ISymbolicLinkHandle) {
			imageDescriptor = ImagePool.SYMBOLIC_LINK;
		} else {
			imageDescriptor = UiPlugin.getFileSystemImageDescriptor(name);
		}
		return imageDescriptor;
	}

	/**
	 * Keeps the array object itself, not a copy. From now on getText returns editText for those
	 * activities until endEditChangeSet clears them.
	 */
	public void beginEditChangeSet(IRemoteActivity[] activites, String editText) {
		this.activites = activites;
		this.editText = editText;
	}

	/**
	 * Changes only the text shown; the set of activities being edited stays as it was.
	 */
	public void editChangeSet(String editText) {
		this.editText = editText;
	}

	/**
	 * Clearing both fields brings back the normal labels for the edited activities.
	 */
	public void endEditChangeSet() {
		activites = null;
		editText = null;
	}

	/**
	 * Made of two chains in a row: the first covers workspace, component and activity-folder
	 * nodes. An activity folder of another kind, or a work item that has a resolved work item,
	 * passes on to the second chain and then to defaultLabels.
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
			return context.getLocal().getName();
		} else if (element instanceof OfflineManager.UnreachableWorkspace) {
			OfflineManager.UnreachableWorkspace workspace = (OfflineManager.UnreachableWorkspace) element;
			return workspace.getName();
		} else if (element instanceof LoadedConfigurationDescriptor) {
			LoadedConfigurationDescriptor cd = ((LoadedConfigurationDescriptor) element);
			return cd.componentName;
		} else if (element instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			String text = context.getComponent().getName();
			// A component whose context is refreshing gets its name marked busy, in the style set
			// by customMarkup.
			if (context.isRefreshing()) {
				text = CustomTreeViewer.markupBusy(text, customMarkup);
			}
			return text;
		} else if (element instanceof IActivitySource) {
			// allow for other types
			if (element instanceof IOutgoingActivitySource) {
				return Messages.LocalWorkspaceChangesViewLabelProvider_2;
			} else if (element instanceof IIncomingActivitySource) {
				return Messages.LocalWorkspaceChangesViewLabelProvider_3;
			} else if (element instanceof ISuspendedActivitySource) {
				return Messages.LocalWorkspaceChangesViewLabelProvider_4;
			}
			// for the others we let the checks below handle it.. for now
		}
		if (element instanceof IRemoteActivity) {
			// The match is by object identity, not equals, so only the exact activity objects
			// passed to beginEditChangeSet show the edit text.
			if (activites != null) {
				for (IRemoteActivity activity : activites) {
					if (element == activity) {
						return editText;
					}
				}
			}
			IRemoteActivity activity = (IRemoteActivity) element;
			// The two-argument getLabel treats outgoing and suspended activities as modifiable,
			// which can shorten the label to the bare comment for the owner.
			return getLabel(defaultLabels, activity);
		} else if (element instanceof ISourceChangeSet) {
			return getLabel(defaultLabels, (ISourceChangeSet) element);
		} else if (element instanceof IBaselineGroup) {
			IBaselineGroup group = (IBaselineGroup) element;
			return BaselineWrapper.getLabel(group.getBaseline());
		} else if (element instanceof IRemoteChangeSummary) {
			IRemoteChangeSummary rcs = (IRemoteChangeSummary) element;
			IChangeSummary changeSummary = rcs.getChangeSummary();
			String text = rcs.getResourceName();
			// A null change summary leaves the resource name plain; only a summary of the tested
			// change type is marked inaccessible.
			boolean ghost = (changeSummary != null && changeSummary.isChangeType(16));
			if (ghost) {
				text = CustomTreeViewer.markupInaccessible(text, customMarkup);
			}
			return text;
		} else if (element instanceof IShareable) {
			IShareable shareable = (IShareable) element;
			return shareable.getLocalPath().getName();
		} else if (element instanceof ILocalChange) {
			ILocalChange change = (ILocalChange) element;
			return change.getPath().getName();
		} else if (element instanceof IFileSystemWorkItem) {
			IFileSystemWorkItem change = (IFileSystemWorkItem) element;
			// Without a resolved work item the summary is shown; with one, the label comes from
			// defaultLabels at the end.
			if (change.getWorkItem() == null) {
				return change.getSummary();
			}
		}
		if (element instanceof ISyncFolder) {
			ISyncFolder folder = (ISyncFolder) element;
			return folder.getPath();
		} else if (element instanceof ConflictItemNode) {
			ConflictItemNode conflict = (ConflictItemNode) element;
			return conflict.getResourceName(false);
		} else if (element instanceof ILocalConflictItem) {
			ILocalConflictItem conflict = (ILocalConflictItem) element;
			return conflict.getLocalPath().getName();
		} else if (element instanceof ILogicalChange) {
			// Uses the same last-segment rule as the icon; for example, a hint of ["a", "b.txt"]
			// gives "b.txt".
			ILogicalChange change = (ILogicalChange) element;
			String[] path = change.getPathHint();
			if (path.length > 0) {
				return path[path.length - 1];
			} else {
				return ILogicalChange.UNKNOWN_PATH;
			}
		} else if (element instanceof IUnresolvedSource) {
			return Messages.LocalWorkspaceChangesViewLabelProvider_5;
		} else if (element instanceof IUnresolvedFolder) {
			IUnresolvedFolder folder = (IUnresolvedFolder) element;
			return folder.getPath();
		} else if (element instanceof OslcLinkWrapper) {
			// Fallback order: the resolved target's text from defaultLabels, then the link's local
			// description, then the target URI, then a fixed message. Resolved text equal to the
			// target's toString is treated as not yet available.
			String text = null;
			OslcLinkWrapper wrapper = (OslcLinkWrapper) element;
			Object value = adaptOslcLinkWrapper(wrapper);
			if (value != null) {
				text = defaultLabels.getText(value);
			}
			if (text == null || text.equals(value.toString())) {
				text = wrapper.getLocalDescription();
			}
			if (text == null) {
				IURIReference ref = wrapper.getTargetRef();
				if (ref != null) {
					URI uri = ref.getURI();
					text = uri.toString();
				}
			}
			return (text != null) ? text : Messages.LocalWorkspaceChangesViewLabelProvider_7;
		} else if (element instanceof PortsNode) {
			// The ports folders and the pending-ports container are marked busy while
			// PortsCacheManager is updating its cache.
			String text = Messages.LocalWorkspaceChangesViewLabelProvider_PORTS_FOLDER_NODE_LABEL;
			if (PortsCacheManager.getInstance().isUpdatingCache()) {
				text = CustomTreeViewer.markupBusy(text, customMarkup);
			}
			return text;
		} else if (element instanceof CurrentPortContainerNode) {
			String text = Messages.LocalWorkspaceChangesViewLabelProvider_CURRENT_PORT_FOLDER_NODE_LABEL;
			if (PortsCacheManager.getInstance().isUpdatingCache()) {
				text = CustomTreeViewer.markupBusy(text, customMarkup);
			}
			return text;
		} else if (element instanceof CurrentPortNode) {
			return defaultLabels.getText(element);
		} else if (element instanceof PortChangesContainerNode) {
			String text = Messages.LocalWorkspaceChangesViewLabelProvider_PORT_CHANGES_FOLDER_NODE_LABEL;
			if (PortsCacheManager.getInstance().isUpdatingCache()) {
				text = CustomTreeViewer.markupBusy(text, customMarkup);
			}
			return text;
		} else if (element instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode node = (VersionableChangeParentNode) element;
			String[] pathHint = node.getPathHint();
			// A missing path hint gives the missing-folder label; otherwise PortNodesUtil turns
			// the segments into a path string.
			return (pathHint == null) ? PortNodesUtil.MISSING_FOLDER_LABEL : PortNodesUtil.getPathString(pathHint, true);
		} else if (element instanceof VersionableChangeNode) {
			VersionableChangeNode node = (VersionableChangeNode) element;
			return node.getName();
		} else if (element instanceof AbstractChangeDetailNode) {
			return ((AbstractChangeDetailNode) element).getChangeDetailSummary();
		} else if (element instanceof PendingPortsContainerNode) {
			String text = Messages.LocalWorkspaceChangesViewLabelProvider_PENDING_PORTS_CONTAINER_NODE_LABEL;
			if (PortsCacheManager.getInstance().isUpdatingCache()) {
				text = CustomTreeViewer.markupBusy(text, customMarkup);
			}
			return text;
		} else if (element instanceof PendingPortNode) {
			return defaultLabels.getText(element);
		} else if (element instanceof ISubcomponentChange) {
			// Builds the name, adds a decorator when the component is missing from the workspace
			// (stream or workspace wording), then adds an added or removed decorator. An
			// unreadable component shows its UUID in the inaccessible message instead, and still
			// gets the change decorator.
			ISubcomponentChange componentNode = (ISubcomponentChange) element;
			IComponent component = componentNode.getComponent();
			String text;
			if (component != null) {
				text = component.getName();
				if (componentNode.isComponentMissingFromWorkspace()) {
					if (componentNode.isInStream()) {
						text += Messages.LocalWorkspaceChangesViewLabelProvider_NotInStreamDecorator;
					} else {
						text += Messages.LocalWorkspaceChangesViewLabelProvider_NotInWorkspaceDecorator;
					}
				}
			} else {
				text = NLS.bind(Messages.LocalWorkspaceChangesViewLabelProvider_InaccessibleSubcomponent, componentNode
						.getComponentHandle().getItemId().getUuidValue());
			}

			// add some decorations for change info

			if (componentNode.getChangeType() == ISubcomponentChange.ChangeType.Addition) {
				text += Messages.LocalWorkspaceChangesViewLabelProvider_SubcomponentAddedDecorator;
			} else if (componentNode.getChangeType() == ISubcomponentChange.ChangeType.Removal) {
				text += Messages.LocalWorkspaceChangesViewLabelProvider_SubcomponentRemovedDecorator;
			}

			return text;
		}

		// Elements not handled above, including work items that have a resolved work item and the
		// port nodes, are labeled by the standard provider.
		return defaultLabels.getText(element);
	}

	/**
	 * Label for use without an instance: linked items are named through domainLabels, and the
	 * activity is never treated as modifiable, so the full context label is kept.
	 */
	public static String getLabel(IRemoteActivity activity) {
		return getLabel(domainLabels, activity.getChangeSet(), activity.getWorkItems(), activity.getOslcLinks(), ownerOf(activity),
				false);
	}

	/**
	 * Outgoing and suspended activities count as modifiable; together with ownership this can
	 * reduce the label to the comment alone.
	 */
	public static String getLabel(StandardLabelProvider defaultLabels, IRemoteActivity activity) {
		boolean modifiable = (activity instanceof IOutgoingRemoteActivity || activity instanceof ISuspendedRemoteActivity);
		return getLabel(defaultLabels, activity.getChangeSet(), activity.getWorkItems(), activity.getOslcLinks(), ownerOf(activity),
				modifiable);
	}

	/**
	 * Linked items are named by domainLabels, not by the provider passed in; ownership comes from
	 * the change set's modifier, and the set is never treated as modifiable.
	 */
	public static String getLabel(ILabelProvider defaultLabels, ISourceChangeSet sourceChangeSet) {
		return getLabel(domainLabels, sourceChangeSet.getChangeSet(), sourceChangeSet.getWorkItems(),
				sourceChangeSet.getOslcLinks(), ownerOf(sourceChangeSet), false);
	}

	/**
	 * Returns the resolved target reference only when the link has a resolved target; otherwise
	 * null, so callers fall back to the local description.
	 */
	static Object adaptOslcLinkWrapper(OslcLinkWrapper wrapper) {
		if (wrapper.getResolvedTarget() == null) {
			return null;
		}
		return wrapper.getResolvedTargetRef();
	}

	/**
	 * Returns a fixed message for a null change set. Otherwise it prefers a linked item's text
	 * joined to the comment with " - ", for example work item text "W" and comment " C " gives "W
	 * - C". With no links it gives the comment or a prompt for the owner's modifiable sets, and
	 * the full context label for all others.
	 */
	public static String getLabel(ILabelProvider defaultLabels, IChangeSet changeSet, List<IFileSystemWorkItem> links,
			List<OslcLinkWrapper> wrappers, boolean ownerOf, boolean modifiable) {
		if (changeSet == null)
			return Messages.LocalWorkspaceChangesViewLabelProvider_6;
		String comment = changeSet.getComment();
		boolean commentIsEmpty = comment.length() == 0;
		// Emptiness is tested before trimming, so only a truly empty comment is replaced by the
		// enter-a-comment prompt.
		comment = comment.trim();
		String enterACommentString = commentIsEmpty ? Messages.LocalWorkspaceChangesViewLabelProvider_8 : comment;
		if (!UiPlugin.getBooleanPreference("ACTIVITY_LINK_DECORATION")) { //$NON-NLS-1$
			// Without link decoration only the comment is shown for the owner's modifiable change sets.
			if (modifiable && ownerOf) {
				return enterACommentString;
			}
		}
		// Work item links take priority over OSLC links, and only the first link of the chosen
		// kind is used.
		if (defaultLabels != null && (links.size() > 0 || wrappers.size() > 0)) {
			Object resolved = null;
			String defaultLabel = null;
			if (links.size() > 0) {
				resolved = links.get(0).getWorkItem();
			} else if (wrappers.size() > 0) {
				OslcLinkWrapper wrapper = wrappers.get(0);
				resolved = adaptOslcLinkWrapper(wrapper); // Resolved link or null
				defaultLabel = wrapper.getLocalDescription(); // For unresolved link
			}

			StringBuffer label = new StringBuffer();
			// Nothing to show for the link, so the label is the comment, or the prompt when the
			// comment is empty.
			if (resolved == null && defaultLabel == null) {
				if (commentIsEmpty) {
					return enterACommentString;
				} else {
					label.append(comment);
				}
			} else {
				String text = defaultLabel;
				if (resolved != null) {
					String resolvedText = defaultLabels.getText(resolved);
					// When the provider gives back only toString, the text stays the local
					// description; for work items that is null, which leaves the comment alone.
					if (resolvedText != null && !resolvedText.equals(resolved.toString())) {
						text = resolvedText; // Label provider is ready for this resolved item
					}
				}
				if (text != null) {
					label.append(text);
				}
				if (!commentIsEmpty) {
					if (text != null) {
						label.append(" - "); //$NON-NLS-1$
					}
					label.append(comment);
				}
			}
			return label.toString();
		}
		// Without any links, the owner's outgoing or suspended sets show the comment or prompt,
		// and all others get ChangeSetLocationFactory's full context label.
		if (modifiable && ownerOf) {
			return enterACommentString;
		}
		return ChangeSetLocationFactory.getFullContextLabel(changeSet);
	}

	/**
	 * Full context label, prefixed by the domain title of the first link and " - " when that label
	 * is not empty; a null change set gives a fixed message.
	 */
	public static String getLabel(IChangeSet changeSet, List<IAuditable> links) {
		if (changeSet == null)
			return Messages.LocalWorkspaceChangesViewLabelProvider_9;
		String comment = ChangeSetLocationFactory.getFullContextLabel(changeSet);
		if (domainLabels != null && links.size() > 0) {
			// Note: Only the first link is displayed
			return domainLabels.getText(links.get(0)) + (comment.equals("") ? "" : " - " + comment); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return comment;
	}

	/**
	 * True only when the activity has a modifier whose item id matches the contributor logged in
	 * to the local team repository of the activity's model.
	 */
	private static boolean ownerOf(IRemoteActivity activity) {
		IContributor loggedInContributor = activity.getActivitySource().getModel().localTeamRepository().loggedInContributor();
		IContributor contributor = activity.getModifiedBy();
		if (contributor != null && contributor.sameItemId(loggedInContributor)) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as for activities, but the logged-in contributor is taken through the change set's
	 * remote activity.
	 */
	private static boolean ownerOf(ISourceChangeSet sourceChangeSet) {
		IContributor loggedInContributor = sourceChangeSet.getRemoteActivity().getActivitySource().getModel()
				.localTeamRepository().loggedInContributor();
		IContributor contributor = sourceChangeSet.getModifiedBy();
		if (contributor != null && contributor.sameItemId(loggedInContributor)) {
			return true;
		}
		return false;
	}

	/**
	 * Shared by all instances and the static getLabel methods: it unwraps model accessors, asks
	 * the domain adapter for a title, and returns a fixed message when no adapter exists.
	 */
	private static ILabelProvider domainLabels = new LabelProvider() {
		@Override
		public String getText(Object element) {
			// Accessors are unwrapped first so the domain adapter is looked up for the model
			// object itself.
			if (element instanceof IModelAccessor) {
				element = ((IModelAccessor) element).getModelInstance();
			}
			IDomainAdapter itemAdapter = DomainAdapterUtils.getDomainAdapter(element);
			if (itemAdapter != null) {
				return itemAdapter.generateTitle(element);
			}
			return Messages.LocalWorkspaceChangesViewLabelProvider_0;
		}
	};
}
