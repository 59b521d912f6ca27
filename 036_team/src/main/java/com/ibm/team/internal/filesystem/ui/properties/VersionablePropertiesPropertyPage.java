/*
 * Property page that shows and edits the source-control metadata properties of a file.
 * createContents adapts the page element to a shareable; when that fails it offers to disconnect
 * the project. Otherwise a background job reads the target's state, and for a file not under a
 * symbolic link it builds the table and buttons on the UI thread. It then queues a second job that
 * loads the metadata properties into the shared `properties` model. Add, edit and remove change
 * only that model. performOk checks the loaded snapshot against disk, lets the user settle
 * conflicts, and then writes the whole map.
 */
package com.ibm.team.internal.filesystem.ui.properties;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.rcp.ui.IPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.internal.properties.PropertyNamespaceManager;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyDialog;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.filesystem.ui.actions.UnShareProjectAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.properties.ScmPropertiesView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for displaying versionable resource properties
 */
public class VersionablePropertiesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private Composite composite;
	/**
	 * One runner queues every background job of this page, including the disconnect, state check
	 * and property load, and is disposed with the page.
	 */
	private JobRunner jobRunner= new JobRunner(false);
	
	private VersionablePropertiesArea propertiesArea;
	/**
	 * Edited model and table input; add, edit, remove, conflict resolution and defaults all change
	 * it, and performOk writes its map to the target.
	 */
	private VersionablePropertiesArea.SCMProperties properties = new VersionablePropertiesArea.SCMProperties();
	/**
	 * Snapshot loaded in the background; null until then, and while null performOk writes nothing.
	 * It is the baseline for detecting changes made on disk meanwhile, and is reloaded after each
	 * successful write.
	 */
	private IMetadataProperties metadataProperties;
	/**
	 * Starts true and is set false by the state job for anything that is not a file or that lies
	 * under a symbolic link; performOk then returns true without writing.
	 */
	private boolean isResourceShared = true;
	
	/**
	 * Add dialog that starts with a blank name and value and also rejects names already present in
	 * the model.
	 */
	private class AddScmPropertyDialog extends SCMPropertyDialog {

		protected AddScmPropertyDialog(Shell parentShell, String title) {
			super(parentShell, "", "", title); //$NON-NLS-1$ //$NON-NLS-2$
		}

		protected void updateEnablement() {
			super.updateEnablement();
			
			// Runs only when the base validation passed; for example, adding "a" while an entry
			// "a" exists sets the error, while an empty name passes this check.
			if(getErrorMessage() == null) {
				String name = getPropertyEntry().getName();
				// Disallow the empty name
				if (name.length() != 0) {
					// Disallow any name that is equal to an existing property name
					if (properties.get(name) != null) {
						setErrorMessage(Messages.VersionablePropertiesPropertyPage_9);
					}
				}
			}
		}
		
	}
	
	public VersionablePropertiesPropertyPage() {
		super();
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// The help context is attached after super.createControl, because getControl is only
		// available then.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.property_page_versionable_properties"); //$NON-NLS-1$
	}
	
	protected Control createContents(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		IShareable target = getTarget();
		// No shareable adapter: the page shows an error and, if a resource can be found, asks
		// whether to disconnect its project.
		if(target == null) {
			IResource resource = getElement().getAdapter(IResource.class);
			setErrorMessage(Messages.SourceControlPropertyPage_ERROR_GETTING_PROPERTIES);
			if (resource != null) {
				final IProject project = resource.getProject();
				final boolean disconnect = MessageDialog.openConfirm(
						getShell(), Messages.SourceControlPropertyPage_ERROR_GETTING_PROPERTIES,
						Messages.SourceControlPropertyPage_ERROR_GETTING_PROPERTIES_MESSAGE);
				if (disconnect) {
						// The unshare runs on the job runner, off the UI thread; the page itself
						// stays an empty composite.
						jobRunner.enqueue(Messages.SourceControlPropertyPage_DISCONNECT_PROJECT, new RepositoryOperation() {
							public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
								UnShareProjectAction.unshare(Collections.singletonList(project), monitor, problems, getShell());
							}
						});
				}
			}
			return composite;
		}
		final IShareable finTarget = target;
		final Display display= parent.getDisplay();
		final IResource resource= (IResource)finTarget.getAdapter(IResource.class);
		jobRunner.enqueue(Messages.VersionablePropertiesPropertyPage_IsSharedJobName, new Operation() {
			public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				SubMonitor monitor2= SubMonitor.convert(monitor, 105);
				int type= 0;
				try {
					// If getState fails, type stays 0, and 0 & FILE is 0, so a failed query falls
					// into the not-shared branch.
					type= finTarget.getState(monitor2.newChild(15));
				} catch (FileSystemException e) {
					problems.reportProblem(StatusUtil.newStatus(this, e));
				}
				// Example: a file whose parent folder is a symbolic link takes the else branch and
				// is treated as not shared.
				if ((type & IResource.FILE) != 0 && (resource == null || !isUnderSymbolicLink(resource.getParent()))) {
					SWTUtil.greedyExec(display, composite, new Runnable() {
						public void run() {
							Label label= new Label(composite, SWT.NONE);
							label.setText(Messages.VersionablePropertiesPropertyPage_0);
							GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
							
							Composite propertiesAreaComposite = new Composite(composite, SWT.NONE);
							GridDataFactory.fillDefaults().grab(true, true).applyTo(propertiesAreaComposite);
							GridLayoutFactory.fillDefaults().numColumns(2).applyTo(propertiesAreaComposite);
							
							Composite tableArea = new Composite(propertiesAreaComposite, SWT.NONE);
							GridDataFactory.fillDefaults().grab(true, true).applyTo(tableArea);
							GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(tableArea);
							createPropertiesTable(tableArea);
							
							Composite buttonsArea = new Composite(propertiesAreaComposite, SWT.NONE);
							GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonsArea);
							GridLayoutFactory.fillDefaults().applyTo(buttonsArea);
							createButtons(buttonsArea);
							
							// The table is bound to the still-empty model here and fills as
							// initializeProperties adds entries later.
							propertiesArea.setInput(properties);
							composite.layout();
							
							// Queued from the UI runnable only after the table exists, so
							// propertiesArea is set when populatePropertiesBG receives it.
							jobRunner.enqueue(Messages.VersionablePropertiesPropertyPage_14, new Operation() {
								public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
									try {
										// 100 ticks split 9 for loading properties, 1 for the
										// share lookup and 90 for populating display values.
										SubMonitor monitor2= SubMonitor.convert(monitor, 100);
										// One-element array so the inner runnable can read the
										// value loaded on this thread.
										final IMetadataProperties[] metadataProperties= new IMetadataProperties[1];
										metadataProperties[0] = finTarget.getMetadataProperties(monitor2.newChild(9));
										// The model and the baseline snapshot are set on the UI
										// thread before the share lookup continues here.
										SWTUtil.greedyExec(composite.getDisplay(), composite, new Runnable() {
											public void run() {
												initializeProperties(metadataProperties[0]);
											}
										});
										IShare share = finTarget.getShare(monitor2.newChild(1));
										
										// Display values are filled only when a share exists; the
										// repository comes from the descriptor's id and may be
										// null if no known repository matches.
										if (share != null) {
											ISharingDescriptor desc = share.getSharingDescriptor();
											ITeamRepository repo = getTeamRepository(desc);
											ScmPropertiesView.populatePropertiesBG(metadataProperties[0].getCurrentProperties(),
													propertiesArea, display, composite, repo, monitor2.newChild(90));
										}
											
									} catch (FileSystemException e) {
										// File system failures become a failed-operation status
										// for the job runner.
										throw new OperationFailedException(FileSystemStatusUtil.getStatusFor(e));
									}
								}
							});
						}
					});
				}else {
					// Set from the job thread, before the not-shared label is added on the UI
					// thread.
					isResourceShared = false;
					SWTUtil.greedyExec(display, composite, new Runnable() {
						public void run() {
							Label label= new Label(composite, SWT.NONE);
							label.setText(Messages.VersionablePropertiesPropertyPage_NotShared);
							GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
							composite.layout();
						}
					});
				}
			}
			/**
			 * Helper to figure out if the resource is under a sym link or not.
			 * Note that its possible to get into a loop here if there are circular sym links.
			 * @param r
			 * @return true if the resource is under a symbol link
			 */
			private boolean isUnderSymbolicLink(IResource r) {
				// The walk up the parents ends when getParent returns null; any symbolic-link
				// ancestor makes the result true.
				if (r == null) {
					return false;
				}
				ResourceAttributes attributes = r.getResourceAttributes();
				if (attributes != null && attributes.isSymbolicLink()) {
					return true;
				}
				return isUnderSymbolicLink(r.getParent());
			}
		});
		Dialog.applyDialogFont(composite);
		return composite;
	}
	
	public static ITeamRepository getTeamRepository(ISharingDescriptor desc) {
		return getTeamRepository(desc.getRepositoryId());
	}
	
	/**
	 * Linear search over the repositories known to the platform; returns null when none has this
	 * id. repositoryId must not be null, because equals is called on it.
	 */
	public static ITeamRepository getTeamRepository(UUID repositoryId) {
		ITeamRepository result= null;
		ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			if (repositoryId.equals(repository.getId())) {
				result= repository;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Records the snapshot as the baseline and adds one entry per current property to the model. A
	 * key with a display value gets the placeholder text in place of its raw value.
	 */
	void initializeProperties(IMetadataProperties metadataProperties) {
		PropertyNamespaceManager namespaceManager = PropertyNamespaceManager.getInstance();
		this.metadataProperties = metadataProperties;
		
		Map<String, String> currentProperties = metadataProperties.getCurrentProperties();
		List<SCMPropertyEntry> entries = new ArrayList<SCMPropertyEntry>(currentProperties.size());
		for(Map.Entry<String, String> entry : currentProperties.entrySet()) {
			String value;
			if(namespaceManager.hasDisplayValue(entry.getKey())) {
				value = Messages.StructuralChangesView_pendingDescription;
			} else {
				value = entry.getValue();
			}
			SCMPropertyEntry scmPropertyEntry = new SCMPropertyEntry(entry.getKey(), value);
			entries.add(scmPropertyEntry);
		}
		properties.addEntries(entries);
	}
	
	private void createPropertiesTable(Composite tableArea) {
		propertiesArea = new VersionablePropertiesArea(tableArea);
	}

	private void createButtons(Composite buttonsArea) {
		Button addButton = new Button(buttonsArea, SWT.PUSH);
		addButton.setText(Messages.VersionablePropertiesPropertyPage_3);
		addButton.setToolTipText(Messages.VersionablePropertiesPropertyPage_4);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addProperty();
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(addButton);
		
		final Button editButton = new Button(buttonsArea, SWT.PUSH);
		editButton.setText(Messages.VersionablePropertiesPropertyPage_5);
		editButton.setToolTipText(Messages.VersionablePropertiesPropertyPage_6);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editProperty();
			}
		});
		// Edit and remove start disabled; the listener below enables edit for exactly one selected
		// entry and remove for one or more.
		editButton.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(editButton);
		
		final Button removeButton = new Button(buttonsArea, SWT.PUSH);
		removeButton.setText(Messages.VersionablePropertiesPropertyPage_7);
		removeButton.setToolTipText(Messages.VersionablePropertiesPropertyPage_8);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeProperty();
			}
		});
		removeButton.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(removeButton);

		propertiesArea.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				Collection<SCMPropertyEntry> entries = getSelectedEntries(selection);
				editButton.setEnabled(entries.size() == 1);
				removeButton.setEnabled(!entries.isEmpty());
			}
		});
	}
		
	/**
	 * A selection that is not structured gives an empty list, and elements that are not property
	 * entries are skipped.
	 */
	protected Collection<SCMPropertyEntry> getSelectedEntries(ISelection selection) {
		List<SCMPropertyEntry> result = new ArrayList<SCMPropertyEntry>();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			for (Iterator iterator = ss.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (object instanceof SCMPropertyEntry) {
					SCMPropertyEntry spe = (SCMPropertyEntry) object;
					result.add(spe);
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Returns null when no entry or more than one entry is selected, so editProperty does nothing
	 * in those cases.
	 */
	protected SCMPropertyEntry getSelectedEntry(ISelection selection) {
		Collection<SCMPropertyEntry> entries = getSelectedEntries(selection);
		if (entries.size() == 1) {
			return entries.iterator().next();
		}
		return null;
	}
	
	/**
	 * Only the model changes; the target is updated when performOk runs.
	 */
	protected void removeProperty() {
		properties.removeEntries(getSelectedEntries(propertiesArea.getSelectionProvider().getSelection()));	
	}

	protected void editProperty() {
		SCMPropertyEntry entry = getSelectedEntry(propertiesArea.getSelectionProvider().getSelection());
		if (entry != null) {
			// A null result means the edit was cancelled. Otherwise the old entry is removed
			// before the result is added, so a renamed key does not leave the old one behind.
			IPropertyEntry result= PropertyNamespaceManager.getInstance().editProperty(composite.getShell(), getTarget(), entry);
			if (result != null) {
				properties.removeEntries(Collections.singleton(entry));
				properties.addEntry((SCMPropertyEntry) result);
			}
		}
	}

	protected void addProperty() {
		SCMPropertyDialog dialog = new AddScmPropertyDialog(composite.getShell(), Messages.VersionablePropertiesPropertyPage_13);
		int result = dialog.open(); 
		// The entry is added only on OK; the subclass validation already kept duplicate names out.
		if (result == Window.OK) {
			properties.addEntry(dialog.getPropertyEntry());
		}
	}

	/**
	 * The adapter is looked up again on each call and may be null.
	 */
	private IShareable getTarget() {
		return (IShareable) getElement().getAdapter(IShareable.class);
	}
	
	public void dispose() {
		super.dispose();
		// The runner is disposed after super.dispose, so jobs still queued are stopped with the
		// page.
		jobRunner.dispose();
	}

	/**
	 * Runs forked and cancellable in a progress dialog. result starts true, so a page whose
	 * properties never loaded, or a run that throws, still reports true after any error dialog.
	 */
	public boolean performOk() {
		final Shell shell= getShell();
		final ProgressMonitorDialog dialog= new ProgressMonitorDialog(getShell());
		final boolean[] result= new boolean[] { true };
		if (isResourceShared) {
			try {
				dialog.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							SubMonitor monitor2= SubMonitor.convert(monitor, 2);
							// Skips the write when the snapshot has not loaded yet, since there is
							// no baseline to check against.
							if (isResourceShared && metadataProperties != null && properties != null) {
								// A false result means the user cancelled the conflict dialog, so
								// the page stays open and nothing is written.
								if (!handlePropertiesChangedOnDisk(dialog.getShell(), monitor2.newChild(1))) {
									result[0] = false;
									return;
								}
								IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
								// The whole edited map is sent, not just the changed keys.
								operation.setProperties(getTarget(), properties.toPropertyMap());
								operation.run(monitor2.newChild(1));
								// Reloads the baseline so a later Apply compares against what was
								// just written.
								metadataProperties = getTarget().getMetadataProperties(monitor);
								result[0] = true;
							} else {
								result[0] = true;
							}
						} catch (FileSystemException e) {
							throw new InvocationTargetException(e);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				ErrorDialog.openError(shell, null, null, FileSystemStatusUtil.getStatusFor(e.getCause()));
			} catch (InterruptedException e) {
				// Cancelling the progress dialog defers to performCancel for the page's result.
				result[0] = performCancel();
			}
		}
		return result[0];
	}
	
	/**
	 * Runs on the progress dialog's worker thread, so every model change and prompt goes through
	 * syncExec. For each key it compares the disk value, the baseline and the edited value.
	 * Example: baseline a=1, disk a=2, edited a=1 means the user never touched a, so the model
	 * takes 2 silently. If the edited value were 3, a would be a conflict.
	 */
	protected boolean handlePropertiesChangedOnDisk(Shell shell, IProgressMonitor monitor) throws FileSystemException {
		// for now, just check to make sure that the properties we had when we started
		// match the ones on disk currently and the ones we want to set, to make sure that
		// someone else didn't set a property that we are subsequently resetting.
		IShareable target = getTarget();
		final IMetadataProperties currentProperties = target.getMetadataProperties(monitor);
		Set<String> keys = new HashSet<String>();
		// The union of keys covers properties added or deleted on disk since loading.
		keys.addAll(metadataProperties.getCurrentProperties().keySet());
		keys.addAll(currentProperties.getCurrentProperties().keySet());
		final Set<String> conflicts = new HashSet<String>();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String currentValue = currentProperties.getCurrentProperties().get(key);
			String originalValue = metadataProperties.getCurrentProperties().get(key);
			final SCMPropertyEntry entry = properties.get(key);
			String modifiedValue = null;
			if (entry != null) {
				modifiedValue = entry.getValue();
			}
			// Keys unchanged on disk are skipped whatever the user did to them.
			if (!sameValue(currentValue, originalValue)) {
				if (sameValue(originalValue, modifiedValue)) {
					// we haven't actually changed anything
					final String theKey = key;
					final String theValue = currentValue;
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							// The disk value is gone; the entry exists because the edited value
							// equals a non-null baseline.
							if (theValue == null) {
								properties.removeEntries(Collections.singletonList(entry));
							} else {
								properties.addEntry(new SCMPropertyEntry(theKey, theValue));
							}
						}
					});
				} else {
					// we have changed something, but we don't know if it is in conflict with
					// what is currently on disk or if it is unchanged from what is on disk.
					conflicts.add(key);
				}
			}
		}
		// Three choices, with Cancel (index 2) as the default button.
		if (!conflicts.isEmpty()) {
			final boolean[] result = new boolean[1];
			shell.getDisplay().syncExec(new Runnable() {

				public void run() {
					MessageDialog dialog = new MessageDialog(shell, 
							Messages.VersionablePropertiesPropertyPage_10, 
							null, 
							Messages.VersionablePropertiesPropertyPage_11, 
							MessageDialog.WARNING, 
							new String[] { 
								Messages.VersionablePropertiesPropertyPage_12, 
								Messages.VersionablePropertiesPropertyPage_15, 
								IDialogConstants.CANCEL_LABEL },
							2);
					int index = dialog.open();
					switch(index) {
					case 0:
						// The user chose Overwrite 
						result[0] = true;
						break;
					case 1:
						// Each conflicting key takes the disk value, or is removed when it no
						// longer exists on disk.
						for (Iterator iterator = conflicts.iterator(); iterator.hasNext();) {
							String key = (String) iterator.next();
							String currentValue = currentProperties.getCurrentProperties().get(key);
							SCMPropertyEntry entry = properties.get(key);
							if (currentValue == null && entry != null) {
								properties.removeEntries(Collections.singletonList(entry));
							} else if (currentValue != null) {
								properties.addEntry(new SCMPropertyEntry(key, currentValue));
							}
						}
						result[0] = true;
						break;
					default:
						// Cancel, or any other index, stops the write.
						result[0] = false;
						break;					
					}
				}
				
			});
			return result[0];
		}
		return true; 
	}
	
	/**
	 * Null-safe equality: two nulls are equal, and one null against a value is not.
	 */
	private boolean sameValue(String currentValue, String originalValue) {
		if (currentValue == originalValue) {
			return true;
		}
		if (currentValue == null || originalValue == null) {
			return false;
		}
		return currentValue.equals(originalValue);
	}

	protected void performDefaults() {
		// Does nothing before the snapshot loads; otherwise it replaces every model entry with the
		// snapshot's original properties.
		if (metadataProperties != null) {
			Map<String, String> originalProperties = metadataProperties.getOriginalProperties();
			properties.clear();
			properties.addProperties(originalProperties);
		}
	}
}
