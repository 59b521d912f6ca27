/*
 * Builds the lock dialog's checkable tree of streams and turns the checked entries into the dialog
 * result. StreamsList seeds the roots from the input's initially shown stream connections, each
 * wrapped as a Collaboration with every flow flag false. Its side buttons let the user add a
 * picked stream, remove selected roots, and check or uncheck everything. Expanding an entry makes
 * CollaborationTreeProvider return a CollaborationQuery, which loads that connection's stream flow
 * targets and flags which are current or default in each direction. Ids from the input's initial
 * selection, and ids of added streams, drive a filter that checks matching entries; getResult then
 * wraps the checked streams with the LOCK_NOW action.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialogPart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialogViewer;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class LockDialogPart extends ScmTreeDialogPart {
	
	/**
	 * Assigned in createDialogViewer and dereferenced by getResult, so getResult only works once
	 * the viewer has been created.
	 */
	private StreamsList streamsList;

	/**
	 * Pairs a connection with four flags that describe its role as a flow target of the connection
	 * that was queried. Root entries are built with all four false, so only query results can
	 * carry flags.
	 */
	static class Collaboration {
		private final IWorkspaceConnection connection;
		private final boolean isCurrentIncoming;
		private final boolean isCurrentOutgoing;
		private final boolean isDefaultIncoming;
		private final boolean isDefaultOutgoing;

		public Collaboration(IWorkspaceConnection connection, boolean isCurrentIncoming, boolean isCurrentOutgoing, boolean isDefaultIncoming, boolean isDefaultOutgoing) {
			this.connection= connection;
			this.isCurrentIncoming= isCurrentIncoming;
			this.isCurrentOutgoing= isCurrentOutgoing;
			this.isDefaultIncoming= isDefaultIncoming;
			this.isDefaultOutgoing= isDefaultOutgoing;
		}

		public IWorkspaceConnection getWorkspaceConnection() {
			return this.connection;
		}

		public boolean isCurrentIncoming() {
			return this.isCurrentIncoming;
		}

		public boolean isCurrentOutgoing() {
			return this.isCurrentOutgoing;
		}

		public boolean isDefaultIncoming() {
			return this.isDefaultIncoming;
		}

		public boolean isDefaultOutgoing() {
			return this.isDefaultOutgoing;
		}

		@Override
		public String toString() {
			return this.connection.getName();
		}
	}

	/**
	 * Lists the stream flow targets of one connection. The connection is either given directly or
	 * resolved from a place wrapper on the first fetch.
	 */
	private static class CollaborationQuery extends RepositoryQuery<Collaboration> {

		private IWorkspaceConnection workspaceConnection;
		private AbstractPlaceWrapper abstractPlaceWrapper;

		public CollaborationQuery(IOperationRunner runner, IWorkspaceConnection workspaceConnection) {
			super(workspaceConnection.teamRepository(), runner);
			this.workspaceConnection= workspaceConnection;
		}

		public CollaborationQuery(IOperationRunner runner, AbstractPlaceWrapper abstractPlaceWrapper) {
			super(abstractPlaceWrapper.getRepository(), runner);
			this.abstractPlaceWrapper= abstractPlaceWrapper;
		}

		@Override
		protected void attachListeners() {
		}

		@Override
		protected void detachListeners() {
		}

		@Override
		protected List<Collaboration> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
				throws TeamRepositoryException {

			// Two work units are reserved, and one is spent only when the connection has to be
			// resolved from the wrapper.
			SubMonitor sub= SubMonitor.convert(monitor, 2);
			// The resolved connection is stored in the field, so later fetches skip the wrapper
			// lookup.
			if (this.workspaceConnection == null)
				this.workspaceConnection= this.abstractPlaceWrapper.getWorkspaceConnection(sub.newChild(1));
			IWorkspaceConnection[] allCollaborationConnections= FlowTableUtil.getAllAccessibleCollaborations(this.workspaceConnection, IRepositoryResolver.EXISTING_SHARED, monitor);
			// With no accessible collaborations, the four descriptor lookups below are skipped
			// entirely.
			if (allCollaborationConnections.length == 0)
				return Collections.<Collaboration>emptyList();
			// Any descriptor can be null when that flow is unset; it is then turned into a null
			// handle for sameItemId below.
			ConnectionDescriptor currentIncomingCollaboration= FlowTableUtil.getCurrentIncomingCollaborationDescriptor(this.workspaceConnection);
			ConnectionDescriptor currentOutgoingCollaboration= FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(this.workspaceConnection);
			ConnectionDescriptor defaultIncomingCollaboration= FlowTableUtil.getDefaultIncomingCollaborationDescriptor(this.workspaceConnection);
			ConnectionDescriptor defaultOutgoingCollaboration= FlowTableUtil.getDefaultOutgoingCollaborationDescriptor(this.workspaceConnection);
			List<Collaboration> nodes= new ArrayList<Collaboration>(allCollaborationConnections.length);
			for (int i= 0; i < allCollaborationConnections.length; i++) {
				IWorkspaceConnection connection= allCollaborationConnections[i];
				// Null entries and non-stream connections are dropped, so the list can be shorter
				// than the array it was sized from.
				if (connection != null && connection.isStream()) {
					IWorkspace workspaceHandle= connection.getResolvedWorkspace();
					// Each flag compares the stream's item id with one descriptor. For example, a
					// stream that is the current incoming and the default outgoing target gets
					// (true, false, false, true).
					nodes.add(new Collaboration(connection,
							workspaceHandle.sameItemId(currentIncomingCollaboration == null ? null: currentIncomingCollaboration.connectionHandle),
							workspaceHandle.sameItemId(currentOutgoingCollaboration == null ? null: currentOutgoingCollaboration.connectionHandle),
							workspaceHandle.sameItemId(defaultIncomingCollaboration == null ? null: defaultIncomingCollaboration.connectionHandle),
							workspaceHandle.sameItemId(defaultOutgoingCollaboration == null ? null: defaultOutgoingCollaboration.connectionHandle)));
				}
			}
			return nodes;
		}

		@Override
		public String getName() {
			return Messages.LockDialogPart_2;
		}
	}

	/**
	 * Labels a Collaboration as its name, wrapped first in the default-flow messages, then in the
	 * current-flow messages, then followed by the repository label. A stream that is the default
	 * in both directions and the current incoming target becomes
	 * currentIncomingFlow(defaultFlow(name)) + " [repo]".
	 */
	private static class CollaborationLabelProvider extends BaseLabelProvider {

		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof Collaboration) {
				Collaboration entry= (Collaboration)element;
				String text= entry.getWorkspaceConnection().getName();
				// When both default flags are set, the combined message replaces the two
				// single-direction messages, so the name is wrapped only once here.
				if (entry.isDefaultIncoming() && entry.isDefaultOutgoing()) {
					text= NLS.bind(Messages.TeamPlaceOverviewPage_defaultFlow, text);
				} else {
					if (entry.isDefaultIncoming()) {
						text= NLS.bind(Messages.TeamPlaceOverviewPage_defaultIncomingFlow, text);
					}
					if (entry.isDefaultOutgoing()) {
						text= NLS.bind(Messages.TeamPlaceOverviewPage_defaultOutgoingFlow, text);
					}
				}
				// The current flags follow the same rule, wrapping around whatever the default
				// step produced.
				if (entry.isCurrentIncoming() && entry.isCurrentOutgoing()) {
					text= NLS.bind(Messages.TeamPlaceOverviewPage_currentFlow, text);
				} else {
					if (entry.isCurrentIncoming()) {
						text= NLS.bind(Messages.TeamPlaceOverviewPage_currentIncomingFlow, text);
					}
					if (entry.isCurrentOutgoing()) {
						text= NLS.bind(Messages.TeamPlaceOverviewPage_currentOutgoingFlow, text);
					}
				}
				text= text +" ["+ RepositoryUtils.getLabel(entry.getWorkspaceConnection().teamRepository()) +"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				label.setText(text);
				ImageDescriptor imageDesc= entry.getWorkspaceConnection().isStream() ? ImagePool.STREAM : ImagePool.WORKSPACE;
				label.setImage(JazzResources.getImageWithDefault(getResources(), imageDesc));
			}
		}
	}
	/**
	 * Serves the root set as its own children and gives each Collaboration a new
	 * CollaborationQuery, so expanding an entry lists the streams that connection flows with. Any
	 * other element yields null.
	 */
	private static class CollaborationTreeProvider extends AbstractRepositoryTreeProvider {
		private final IOperationRunner runner;
		private final ISetWithListeners root;

		public CollaborationTreeProvider(IOperationRunner runner, ISetWithListeners root) {
			this.runner= runner;
			this.root= root;
		}

		@Override
		public ISetWithListeners getChildren(Object element) {
			if (element == root) {
				return root;
			}
			if (element instanceof Collaboration) {
                Collaboration flowTarget= (Collaboration)element;
                return new CollaborationQuery(runner, flowTarget.getWorkspaceConnection());
			}
			return null;
		}
	}

	static class StreamsList extends ScmTreeDialogViewer {

		/**
		 * Item ids still waiting to be checked automatically. The constructor seeds it from the
		 * input's initial selection and the add button appends to it. The filter removes each id
		 * on its first match.
		 */
		final Set<UUID> initialUUIDs= new HashSet<UUID>();

		/**
		 * Created lazily by getSorter, so the tree viewer and addCheckedListener share one
		 * instance.
		 */
		CollaborationComparator sorter= null;

		/**
		 * Kept as a field so the selection listener in the constructor can enable or disable it.
		 * That listener null-checks it.
		 */
		Button remove;
		@Override
		protected String getLabelText() {
			return Messages.LockDialogPart_20;
		}

		@Override
		protected void getInitialTreeRoots(Object dlgInput) {
			// Every element of getInitialShown is cast to IWorkspaceConnection, so any other
			// element type throws here.
			LockDialogInput input= (LockDialogInput) dlgInput;
			for (Object o : input.getInitialShown()) {
				IWorkspaceConnection workspaceConnection= (IWorkspaceConnection)o;
				// Null entries and workspace connections are skipped, so only streams become
				// roots.
				if (workspaceConnection != null && workspaceConnection.isStream()) {
					Collaboration c= new Collaboration(workspaceConnection, false, false, false, false);
					rootSet.add(c);
				}
			}
		}

		@Override
		protected String getStatusMessage(Object dlgInput) {
			LockDialogInput input = (LockDialogInput) dlgInput;
			// Chooses the status text by whether the input requests a lock.
			return input.isLock() ? Messages.LockDialogPart_0 : Messages.LockDialogPart_REQUIRE_UNLOCK;
		}


		@Override
		protected SimpleTreeViewer createTreeViewer(JobRunner runner) {
			// CHECK gives each item a checkbox, and MULTI lets the remove button act on several
			// selected roots at once. The provider receives rootSet, so asking for the root's
			// children returns that same set.
			treeViewer= new SimpleTreeViewer(composite, new CollaborationTreeProvider(runner, rootSet), SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			treeViewer.setLabelProvider(new CollaborationLabelProvider());
			treeViewer.setSorter(getSorter());
			treeViewer.setInput(rootSet);
			return treeViewer;
		}

		@Override
		protected boolean isCreateSideButtons() {
			return true;
		}

		@Override
		protected void createSideButtons(Composite parent, JobRunner runner, Object input) {
			createAddButton(parent, runner, input);
			createRemoveButton(parent);
			createSelectAllButton(parent);
			createDeselectAllButton(parent);
		}

		private void addSelectionListenerToAddButton(final Button add, Object dlgInput, final JobRunner runner) {
			if (add == null) {
				return;
			}
			final LockDialogInput input = (LockDialogInput) dlgInput;
			add.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) { }

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The picker is limited to streams in the input's repository. It returns null
					// when cancelled, and then nothing is queued.
					AbstractPlaceWrapper stream= WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(add.getShell(), input.getRepository(), null, null, WORKSPACES_OR_STREAMS.STREAMS, false, null, null, false);
					if (stream != null) {
						// Resolving the workspace connection can reach the repository, so it runs
						// as a queued job rather than in the button handler.
						runner.enqueue(Messages.LockDialogPart_2, new RepositoryOperation() {
							@Override
							   public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
								final Collaboration c= new Collaboration(stream.getWorkspaceConnection(monitor), false, false, false, false);
								// rootSet is changed only inside its realm, because this code runs
								// in the job.
								rootSet.getRealm().exec(new Runnable() {
									@Override
									public void run() {
										// The id is registered before the entry is added, so the
										// initial-selection filter can match and check the newly
										// added stream.
										initialUUIDs.add(c.getWorkspaceConnection().getResolvedWorkspace().getItemId());
										rootSet.add(c);
									}
								});
						   }
						});
					}
				}
			});
		}
		protected void createAddButton(Composite parent, JobRunner runner, Object input) {
			Button add = new Button(parent, SWT.PUSH);
			add.setText(Messages.LockDialogPart_18);
			addSelectionListenerToAddButton(add, input, runner);
		}
		protected void createRemoveButton(Composite parent) {
			remove = new Button(parent, SWT.PUSH);
			remove.setText(Messages.LockDialogPart_19);
			// Starts disabled; the selection listener enables it only while the selection holds a
			// root entry.
			remove.setEnabled(false);
			remove.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) { }

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only members of rootSet are meant here; children listed under an expanded
					// entry come from a query and are not roots.
					for (Object o : treeViewer.getSelection().toList()) {
						if (o instanceof Collaboration) {
							Collaboration collaboration = (Collaboration) o;
							rootSet.remove(collaboration);

						}
					}
				}
			});
		}
		protected void createSelectAllButton(Composite parent) {
			Button selectAll = new Button(parent, SWT.PUSH);
			selectAll.setText(Messages.LockDialogPart_11);
			selectAll.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only top-level tree items get a checkmark in the widget, but every element
					// the viewer knows is added to checked, including expanded children. With two
					// roots and one expanded child, two boxes are ticked and three elements are
					// checked.
					if(treeViewer.getTree().getItems().length > 0) {
						for(TreeItem t: treeViewer.getTree().getItems()) {
							t.setChecked(true);
						}
						List<Object> toggle = new ArrayList<Object>();
						for(Object o: treeViewer.getKnownElements()) {
							toggle.add(o);
						}
						checked.addAll(toggle);
					}
				}});
		}
		protected void createDeselectAllButton(Composite parent) {
			Button deselectAll = new Button(parent, SWT.PUSH);
			deselectAll.setText(Messages.LockDialogPart_12);
			deselectAll.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) { }
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Clears the widget checkmarks on top-level items, then empties the checked
					// set completely, including any children.
					for(TreeItem t: treeViewer.getTree().getItems()) {
						t.setChecked(false);
					}
					checked.clear();
				}
			});
		}

		@Override
		protected Comparator getSorter() {
			// The same comparator is returned on every call once it has been created.
			if(sorter == null) {
				sorter = new CollaborationComparator();
			}
			return sorter;
		}

		public StreamsList(Composite parent, LockDialogInput input) {
			super(parent, input);

			// This runs after super, so treeViewer must already exist when the base constructor
			// returns.
			treeViewer.getSelectionProvider().addSelectionChangedListener(
                    new ISelectionChangedListener() {

                        public void selectionChanged(SelectionChangedEvent event) {
                            if(remove != null) {
                                remove.setEnabled(setRemoveEnabled());
                            }
                        }
                    });

			for (IWorkspaceHandle workspaceHandle : input.getInitialSelection()) {
				initialUUIDs.add(workspaceHandle.getItemId());
			}

			// Accepts a Collaboration only if its resolved workspace id is still pending in
			// initialUUIDs.
			IFilter initialSelection = new IFilter() {
				@Override
				public boolean select(Object toTest) {
					if (toTest instanceof Collaboration) {
						Collaboration collaboration = (Collaboration) toTest;
						UUID itemId = collaboration.getWorkspaceConnection().getResolvedWorkspace().getItemId();
						if(initialUUIDs.contains(itemId)) {
							// Consuming the id means one stream is auto-checked only once. If it
							// shows up again, for example as a child of another entry, that second
							// entry stays unchecked.
							initialUUIDs.remove(itemId);
							return true;
						}
					}
					return false;
				}
			};
			this.addCheckedListener(initialSelection, getSorter());
		}

		/**
		 * Orders entries by resolved workspace name and treats two entries with the same item id
		 * as equal. For "Alpha" against "Beta" it returns a negative value. Any pair that involves
		 * a non-Collaboration compares as 1.
		 */
		private static class CollaborationComparator implements Comparator {

			@Override
			public int compare(Object o1, Object o2) {
				// An identity check returns 0 before any workspace is resolved.
				if( o1 == o2 ) return 0;
				if( o1 instanceof Collaboration) {
					Collaboration c1 = (Collaboration)o1;
					if(o2 instanceof Collaboration) {
						Collaboration c2 = (Collaboration) o2;
						IWorkspace workspace1 = c1.getWorkspaceConnection().getResolvedWorkspace();
						IWorkspace workspace2 = c2.getWorkspaceConnection().getResolvedWorkspace();
						if(workspace1.sameItemId(workspace2))
							return 0;
						return workspace1.getName().compareTo(workspace2.getName());
					}
				}
				return 1;
			}
		}

		@Override
		public Composite getControl() {
			return composite;
		}
		public List<AbstractPlaceWrapper> getResult() {
			// Only Collaboration entries in checked are converted, each wrapped from its resolved
			// workspace in the set's iteration order. With nothing checked the list is empty.
			List<AbstractPlaceWrapper> result = new ArrayList<AbstractPlaceWrapper>(checked.size());
			for (Object o : checked) {
				if (o instanceof Collaboration) {
					Collaboration selected = (Collaboration) o;
                    AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper(selected.getWorkspaceConnection().getResolvedWorkspace());
					result.add(wrapper);
				}
			}

			return result;
		}
		@Override
		public IObservableValue getValidationStatus() {
			return validationStatus;
		}

		/**
		 * Returns whether the current selection contains at least one collaboration
		 * that is a root of the tree and can therefore be removed.
		 */
		protected boolean setRemoveEnabled() {
			boolean enabled = false;
			for (Object o: treeViewer.getSelection().toList()) {
				if (!(o instanceof Collaboration)) {
					continue;
				}
				Collaboration collaboration = (Collaboration) o;
				if (rootSet.contains(collaboration)) {
					enabled = true;
					break;
				}
			}
			return enabled;
		}
	}

	public LockDialogPart(Composite parent, LockDialogInput input) {
		super(parent, input);
	}

	@Override
	protected StreamsList createDialogViewer(Composite composite, Object dlgInput) {
		LockDialogInput input = (LockDialogInput) dlgInput;
		this.streamsList = new StreamsList(composite, input);
		return streamsList;
	}

	@Override
	public LockDialogResult getResult() {
		// The patterns are always null and the action is always LOCK_NOW, so the result varies
		// only in its list of checked streams.
		final List<String> resultPatterns = null;
		final LockDialogResult.LockAction resultAction = LockDialogResult.LockAction.LOCK_NOW;

		LockDialogResult result = new LockDialogResult(resultAction, streamsList.getResult(), resultPatterns);
		return result;
	}




}
