/*
 * Shows a resizable dialog whose checkbox table lists the given remote activities, checks the
 * associated ones and shows the selected activity's contents in a tree below it. Each check change
 * updates a count label and the OK button. On OK the checked elements are copied into a list that
 * getSelectedActivities returns. When isAccept is false, the dialog also disables OK while a
 * checked activity is in the conflicted collection and adds rename, discard and move-to menus. In
 * that mode it also listens to the component sync model and reloads refreshed remote data through
 * a delayed UI job; close removes the listener and cancels the job.
 */
package com.ibm.team.filesystem.ui.changes.dialogs;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.RenameRemoteActivityComment;
import com.ibm.team.filesystem.ui.changes.actions.MoveToActivityContributionItem;
import com.ibm.team.filesystem.ui.changes.configuration.ChangesSorter;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewContentProvider;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDiscardUser;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

public class ChangesDialog extends TitleAreaDialog implements IListener {

	/**
	 * Prefix of the status label; the checked count is appended directly, so a prefix followed by
	 * 3 reads as that text plus "3".
	 */
	private static final String statusStr = Messages.ChangesDialog_0;

	private CheckboxTableViewer changesViewer;
	private Label flowLabel;
	private TreeViewer detailsViewer;
	private Label statusLabel;
	private IWorkbenchPage targetPage;
	
	/**
	 * Holds the collection given to the constructor until handleEvents swaps in a freshly computed
	 * one; the refresh job compares by identity to choose between setInput and refresh.
	 */
	private Object remoteActivities;
	/**
	 * Elements checked once when the dialog area is built; later refreshes do not re-check them.
	 */
	private Collection associatedRemoteActivities;
	/**
	 * Read by isValidSelection and replaced by the third result array entry on each remote
	 * refresh.
	 */
	private Collection conflictedRemoteActivities;
	/**
	 * Kept only so handleEvents can recompute the activities for the same resources.
	 */
	private List selectedResources;

	private boolean isAccept;
	private String title;
	private String message;
	/**
	 * Set only when isAccept is false; in accept mode it stays null.
	 */
	private String errorMessage;

	/**
	 * Null until OK is pressed, so callers see null after cancel or the Show button.
	 */
	private List<IRemoteActivity> selectedActivities;
	/**
	 * First element of the table selection; it drives the details tree, the flow label, the Show
	 * button, rename and discard.
	 */
	private Object selectedActivity;

	private int checkedChanges;

	/**
	 * Created only when isAccept is false and nulled by close, so events that arrive after closing
	 * schedule nothing.
	 */
	private UIJob refreshUIJob;

	/**
	 * Last table selection acted on, compared with equals to skip repeated selection events.
	 */
	private StructuredSelection currentSelection;
	private MoveToActivityContributionItem moveToActivityContributionItem;
	/**
	 * Latest details-tree selection, handed to the move-to item each time its menu opens.
	 */
	private IStructuredSelection selectedChanges;

	/**
	 * The shell and page of the target part are captured here; the page is used later to show the
	 * pending changes view.
	 */
	public ChangesDialog(IWorkbenchPart targetPart, Collection remoteActivities, Collection associatedRemoteActivities, Collection conflictedRemoteActivities, List selectedResources, boolean isAccept) {
		super(targetPart.getSite().getShell());
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.targetPage = targetPart.getSite().getPage();
		this.remoteActivities = remoteActivities;
		this.associatedRemoteActivities = associatedRemoteActivities;
		this.conflictedRemoteActivities = conflictedRemoteActivities;
		this.selectedResources = selectedResources;
		this.isAccept = isAccept;
		if (isAccept) {
			this.title = Messages.ChangesDialog_1;
			this.message = Messages.ChangesDialog_2;
		} else {
			this.title = Messages.ChangesDialog_3;
			this.message = Messages.ChangesDialog_4;
			this.errorMessage = Messages.ChangesDialog_5;
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The title area widgets exist only after super.createContents, so the title and message
		// are set afterwards.
		Control control = super.createContents(parent);
		setTitle(title);
		setMessage(message);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite)super.createDialogArea(parent);

		// changes section composite
		Composite composite = new Composite(dialogArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		// changes table
		final Table table = new Table(composite, SWT.BORDER | SWT.CHECK);
		changesViewer = new CheckboxTableViewer(table);
		changesViewer.setContentProvider(new ArrayContentProvider());
		if (isAccept) {
			changesViewer.setLabelProvider(new DecoratingLabelProvider(new LocalWorkspaceChangesViewLabelProvider(), new LocalSynchronizeDecorator()));
		} else {
			// Keeps the decorator's image decorations but returns the label text unchanged; the
			// same provider and decorator instances are shared with the move-to item.
			LocalSynchronizeDecorator labelDecorator = new LocalSynchronizeDecorator() {
				public String decorateText(String text, Object element) {
					return text;
				};
			};
			LocalWorkspaceChangesViewLabelProvider labelProvider = new LocalWorkspaceChangesViewLabelProvider();
			changesViewer.setLabelProvider(new DecoratingLabelProvider(labelProvider, labelDecorator));
			
			moveToActivityContributionItem = new MoveToActivityContributionItem(labelProvider, labelDecorator);
		}
		changesViewer.setSorter(new ChangesSorter());
		changesViewer.setInput(remoteActivities);
		changesViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The count is read back from the viewer rather than from the event, so bulk
				// changes are counted too.
				checkedChanges = changesViewer.getCheckedElements().length;
				statusLabel.setText(statusStr + checkedChanges);

				if (isAccept) {
					getButton(IDialogConstants.OK_ID).setEnabled(checkedChanges > 0);
				} else {					
					// isValidSelection also shows or clears the error message as a side effect, so
					// it runs on every check change.
					getButton(IDialogConstants.OK_ID).setEnabled(isValidSelection() && checkedChanges > 0);
				}

			}
		});
		changesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// An equal selection is ignored, so a refresh that reselects the same activity
				// does not reset the details input or its expansion.
				if(currentSelection==null || !currentSelection.equals(selection)){
					selectedActivity = selection.getFirstElement();
					// detailsViewer and flowLabel are created further down; the first programmatic
					// selection near the end of this method happens after both exist.
					detailsViewer.setInput(selectedActivity);
					detailsViewer.expandAll();
					
					currentSelection = selection;
					
					//set the label accordingly
					if(!isAccept){
						if(selectedActivity!=null){
							IComponentSyncContext componentSyncContext = ((IRemoteActivity)selectedActivity).getActivitySource().getModel();
							
							String componentName = componentSyncContext.getComponent().getName();
							String local = componentSyncContext.getWorkspaceSyncContext().getLocal().getName();
							String remote = componentSyncContext.getComponentSyncInfo().getRemoteOutgoing().getName();
							
							// The component name is bound twice, once for the local side and once
							// for the remote side of the flow text.
							flowLabel.setText(NLS.bind(Messages.ChangesDialog_6, new Object[]{local, componentName, remote, componentName}));
						}	
					}		
					
					// The button bar is built after the dialog area, so the Show button is still
					// null during the initial selection.
					if (!isAccept && getButton(IDialogConstants.CLIENT_ID)!=null) {
						getButton(IDialogConstants.CLIENT_ID).setEnabled(selectedActivity != null);
					}
				}				
			}
		});

		if(!isAccept){
			//set up rename change set operation on selected change set
			IWorkbenchPartSite site = targetPage.getActivePart().getSite();
			final IAction renameAction = new Action(Messages.ChangesDialog_7) {
				public void run() {
					// The table's selected items are passed as Item[]; a null result means there
					// is nothing to rename.
					final RenameRemoteActivityComment rename = RenameRemoteActivityComment.create((Item[])changesViewer.getTable().getSelection(), changesViewer, site);
					if (rename == null) {
						return;
					}
					String comment = rename.getFirstComment();
					// Saving happens only through saveOnOk, so cancelling the comment dialog
					// changes nothing.
					EditCommentDialog dialog = new EditCommentDialog(getShell(), comment){
						@Override
						protected void saveOnOk(String value) {
							rename.saveTask(value);
						}				
					};
					dialog.open();
				}
			};
	
			//Set up discard Change Set action on selected change set
			final IAction discardAction = new Action(Messages.ChangesDialog_8) {
				public void run() {
					// Acts on whichever activity is selected when the action runs.
					discardChange(selectedActivity);
				}
			};
			
			//Add right click context menu
			final MenuManager changesViewerMenuMgr = new MenuManager();
			changesViewer.getTable().setMenu(changesViewerMenuMgr.createContextMenu(changesViewer.getTable()));
			// The menu is emptied before each showing, so the listener re-adds both actions and
			// re-evaluates discard every time.
			changesViewerMenuMgr.setRemoveAllWhenShown(true);
			changesViewerMenuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					manager.add(discardAction);
					manager.add(renameAction);
					// Discard is enabled only for a selected activity with no changes, as
					// canDiscard shows.
					discardAction.setEnabled(canDiscard(selectedActivity));
				}
			});
		}

		// label for the change set details
		Label detailLabel = new Label(composite, SWT.NONE);
		detailLabel.setText(Messages.ChangesDialog_9);
		
		if(!isAccept){
			// Created only when isAccept is false, matching the only branch of the selection
			// listener that writes to it.
			flowLabel = new Label(composite, SWT.WRAP);
		}

		// change details composite
		Tree tree = new Tree(composite, SWT.MULTI | SWT.BORDER);
		detailsViewer = new TreeViewer(tree);
		detailsViewer.setContentProvider(new LocalWorkspaceChangesViewContentProvider());
		detailsViewer.setLabelProvider(new DecoratingLabelProvider(new LocalWorkspaceChangesViewLabelProvider(), new LocalSynchronizeDecorator()));
		detailsViewer.setSorter(new ChangesSorter());
		
		if(!isAccept){
			detailsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					selectedChanges = (IStructuredSelection) detailsViewer.getSelection();
				}
			});

			final MenuManager detailsViewMenuMgr = new MenuManager();
			detailsViewer.getTree().setMenu(detailsViewMenuMgr.createContextMenu(detailsViewer.getTree()));
			detailsViewMenuMgr.setRemoveAllWhenShown(true);
			detailsViewMenuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					// The item is rebuilt from the current details selection and added only when
					// it reports that it applies.
					moveToActivityContributionItem.setSelection(selectedChanges);
					if (moveToActivityContributionItem.isNeeded()) {
						manager.add(moveToActivityContributionItem);
					}
				}
			});
		}

		statusLabel = new Label(composite, SWT.NONE);

		// The layout is generated from the children in creation order: table, detail label,
		// optional flow label, tree, status label.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);

		if (!isAccept) {
			refreshUIJob = new UIJob(Messages.ChangesDialog_10) {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// The job runs later on the UI thread, possibly after the widgets are gone, so
					// disposal is checked first.
					if (changesViewer != null && !changesViewer.getTable().isDisposed() && detailsViewer != null && !detailsViewer.getTree().isDisposed()) {
						// A new collection from handleEvents needs setInput; the same object, for
						// example after discard removed an element, only needs a refresh.
						if (changesViewer.getInput() != remoteActivities) {
							changesViewer.setInput(remoteActivities);
						} else {
							changesViewer.refresh();
						}
						detailsViewer.refresh();
						// If the refresh dropped the selected activity, the first row is selected
						// again so the details tree is not left stale.
						if (changesViewer.getSelection().isEmpty()) {
							Object obj = changesViewer.getElementAt(0);
							if (obj != null) {
								changesViewer.setSelection(new StructuredSelection(obj));
							}
						}
						checkedChanges = changesViewer.getCheckedElements().length;
						statusLabel.setText(statusStr + checkedChanges);
						// The OK button may not exist yet or may already be disposed when the job
						// fires.
						Button okButton = getButton(IDialogConstants.OK_ID);
						if (okButton != null && !okButton.isDisposed()) {
							okButton.setEnabled(isValidSelection() && checkedChanges > 0);
						}
					}
					return Status.OK_STATUS;
				}
			};
			// The listener is registered only after the job exists, so early events can schedule
			// it.
			hookInput();
		}

		// select the first change set and check all the associated ones
		Object obj = changesViewer.getElementAt(0);
		if (obj != null) {
			changesViewer.setSelection(new StructuredSelection(obj));
		}
		// Programmatic checking does not notify check-state listeners, so the count and label are
		// set by hand just below.
		changesViewer.setCheckedElements(associatedRemoteActivities.toArray());

		checkedChanges = changesViewer.getCheckedElements().length;
		statusLabel.setText(statusStr + checkedChanges);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The extra button is created before super's OK and Cancel buttons, so it comes first in
		// the bar.
		createButton(parent, IDialogConstants.CLIENT_ID, Messages.ChangesDialog_11, false);
		getButton(IDialogConstants.CLIENT_ID).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					targetPage.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
					// The dialog is closed as cancelled before the view is asked to show the
					// activity; selectedActivity remains readable after closing.
					cancelPressed();
					IViewPart viewPart = targetPage.findView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
					if (viewPart != null && selectedActivity != null) {
						LocalWorkspaceChangesView pendingChangesView = (LocalWorkspaceChangesView)viewPart;
						pendingChangesView.getActiveChangesViewPage().show((IRemoteActivity)selectedActivity);
					}
				} catch (PartInitException e1) {
					StatusUtil.log(this.getClass(), e1);
				}
			}
		});
		super.createButtonsForButtonBar(parent);
		// Initial OK state uses the count computed in createDialogArea, which runs before the
		// button bar is built.
		if (isAccept) {
			getButton(IDialogConstants.OK_ID).setEnabled(checkedChanges > 0);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(isValidSelection() && checkedChanges > 0);
		}
	}

	@Override
	protected void okPressed() {
		// A fresh list is built on each OK from the checked elements, each cast to
		// IRemoteActivity.
		selectedActivities = new ArrayList<IRemoteActivity>();
		Object[] checked = changesViewer.getCheckedElements();
		for (int i = 0; i < checked.length; i++) {
			Object element = checked[i];
			IRemoteActivity activity = (IRemoteActivity)element;
			selectedActivities.add(activity);
		}
		super.okPressed();
	}

	public boolean close() {
		if (!isAccept) {
			unhookInput();
			// Nulling the job makes any later handleEvents call return before scheduling.
			refreshUIJob.cancel();
			refreshUIJob = null;
		}
		return super.close();
	}

	@Override
	protected Point getInitialSize() {
		// 450 by 300 dialog units, converted with the dialog font so the size follows font
		// metrics.
		return new Point(convertHorizontalDLUsToPixels(450), convertVerticalDLUsToPixels(300));
	}

	public List<IRemoteActivity> getSelectedActivities() {
		return selectedActivities;
	}

	private void hookInput() {
		FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener(this);
	}

	private void unhookInput() {
		FileSystemResourcesPlugin.getComponentSyncModel().removeGenericListener(this);
	}

	public void handleEvents(List events) {

		// For each matching event the activities are recomputed synchronously on the caller's
		// thread for the same resources; the first and third results replace the shown and
		// conflicted collections.
		for (IEvent event : (List<IEvent>)events) {
			if (event.getEventType() == "refreshedRemoteCompleted") { //$NON-NLS-1$
				Collection[] results = ComponentSyncUtil.getRemoteActivities(this.selectedResources, false, new NullProgressMonitor());
				this.remoteActivities = results[0];
				this.conflictedRemoteActivities = results[2];
			}
		}

		if (refreshUIJob == null) {
			return;
		}
		// The refresh job is scheduled with a 1000 ms delay whether or not a matching event was
		// seen.
		refreshUIJob.schedule(1000);
	}

	private boolean canDiscard(Object element) {
		IRemoteActivity activity = (IRemoteActivity)element;
		// A null element and an activity that still holds changes both give false.
		return activity != null && activity.getChanges().isEmpty();
	}

	private void discardChange(Object element) {
		final IRemoteActivity activity = (IRemoteActivity)element;
		final String name = Messages.ChangesDialog_12;
		final Shell shell = getShell();
		// The discard runs as a user-visible background job; WarnDiscardUser is given the dialog
		// shell and the job name.
		Job job = new Job(name) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(name, 100);
					IComponentSyncContext context = activity.getActivitySource().getModel();
					Set<IRemoteActivity>activities = new HashSet<IRemoteActivity>();
					activities.add(activity);
					// Progress is split 50/50 between discarding and refreshing the component
					// context.
					context.discardChangeSets(activities, new WarnDiscardUser(shell, getName()), new SubProgressMonitor(monitor, 50));
					((Collection) remoteActivities).remove(selectedActivity);
					context.refresh(false, new SubProgressMonitor(monitor, 50));
				} catch (FileSystemException e) {
					// Each failure is returned as an error status with its own message rather than
					// thrown; monitor.done still runs in finally.
					return StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", Messages.ChangesDialog_13, e); //$NON-NLS-1$
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", Messages.ChangesDialog_14, e); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Returns false at the first checked activity found in the conflicted collection and shows
	 * errorMessage; otherwise clears the error. With nothing checked it returns true, so callers
	 * also test the count.
	 */
	private boolean isValidSelection() {
		Object[] checked = changesViewer.getCheckedElements();
		for (int i = 0; i < checked.length; i++) {
			Object element = checked[i];
			IRemoteActivity activity = (IRemoteActivity)element;
			if (conflictedRemoteActivities.contains(activity)) {
				setErrorMessage(errorMessage);
				return false;
			}
		}
		setErrorMessage(null);
		return true;
	}
}
