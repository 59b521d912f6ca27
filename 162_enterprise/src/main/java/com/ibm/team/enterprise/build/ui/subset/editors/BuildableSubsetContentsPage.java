/*
 * Shows and edits the list of buildable files of the subset held by a BuildSubsetEditorInput,
 * inside a BuildableSubsetEditor. Files arrive through four add actions on the Add button's popup
 * menu, through drag and drop, through appended input or through criteria results. The rule, work
 * item, subset and manual paths and drop all end in finishAdd(subset), which hands the subset to
 * the editor's processAdditions; this page's processAdditions then refreshes the table, counts and
 * buttons. Removal updates the input's working subset, the viewer's list and the criteria page
 * together. On save or preview the viewer's list is reconciled into the working subset by file
 * item UUID.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.dialogs.AddFileToSubsetSummaryDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetFileSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetRuleSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetWorkItemSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.dnd.BuildSubsetFilesDropTargetAdapter;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule2;
import com.ibm.team.enterprise.buildablesubset.common.impl.SubsetBuildSubsetRule2;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.Folder;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The FormPage for Buildable Subset Contents.
 *
 */
public class BuildableSubsetContentsPage extends TeamFormPage implements IBuildableSubsetEditorPage,
		BuildableFilesViewer.IBuildableFilesListener, BuildSubsetFilesDropTargetAdapter.IBuildSubsetDropTargetContext {

	/**
	 * Page-local dirty flag set through setDirty; when it is false, isDirty() falls back to the
	 * inherited dirty state.
	 */
	private boolean isDirty = false;

	private Composite pageComposite;
	private ScrolledForm mainForm;
	private Section contentsSection;
	/**
	 * Holds the page's working list of buildable files; getBuildableFiles() returns a list that
	 * this page clears, fills and trims directly, and that list is what save and preview write
	 * back into the subset.
	 */
	private final BuildableFilesViewer buildFileListViewer;
	private Composite buildableActionComposite;
	private Button addFileButton;
	private Button removeFileButton;
	private Button removeAllFilesButton;
	private Label buildableFilesLabel;
	/**
	 * Holds the dialog most recently opened by an add action; finishAdd() and the background jobs
	 * of the rule and work item actions read their results from this field after the dialog
	 * closes.
	 */
	private SelectionStatusDialog dialog;
	/**
	 * Criteria count link; its text gets an anchor only when the count is above zero, and clicking
	 * it opens the criteria page's work item viewer.
	 */
	private Link totalCountLabel;
	/**
	 * Created by populateOverview on another page's composite, so it stays null until that runs;
	 * updateCounts checks for null and disposal before writing to it.
	 */
	private Link overviewFilesSummary;
	private Label overviewFilesLabel;

	/* Set once the file list has been loaded from the subset during editor init;
	 * until then the file count is taken from the subset itself.
	 */
	private boolean isInitialized;

	/**
	 * Opens a file selection dialog for the build definition and, on OK, merges the chosen file
	 * descs into the subset through finishAdd().
	 */
	private class AddFilesManuallyAction extends Action {
		public AddFilesManuallyAction() {
			super(Messages.BuildableSubsetOverviewPage_ACTION_MANUAL);
		}

		@Override
		public void run() {
			BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput)getEditorInput();
			ITeamRepository fRepository = editorInput.getTeamRepository();
			IBuildDefinitionHandle fBuildDefHandle = editorInput.getBuildDefinitionHandle();
			// When the editor input carries no build definition handle, the handle is taken from
			// the editor's loaded build definition instead.
			if(fBuildDefHandle == null) {
				fBuildDefHandle = (IBuildDefinitionHandle) ((BuildableSubsetEditor)getEditor()).getBuildDefinition().getItemHandle();
			}
			dialog = new BuildSubsetFileSelectionDialog(getSite().getShell(), fRepository, fBuildDefHandle);
			((BuildSubsetFileSelectionDialog)dialog).setComparator(new ViewerComparator() {

				// Names are compared only when both elements are of the same kind (component,
				// folder or file item); any other pair returns 1.
				public int compare(Viewer viewer, Object e1,
						Object e2) {
					if(e1 instanceof Component && e2 instanceof Component) {
						return super.getComparator().compare(((Component)e1).getName(),((Component)e2).getName());
					} else if(e1 instanceof Folder && e2 instanceof Folder) {
						return super.getComparator().compare(((Folder)e1).getName(),((Folder)e2).getName());
					} else if(e1 instanceof FileItem && e2 instanceof FileItem) {
						return super.getComparator().compare(((FileItem)e1).getName(),((FileItem)e2).getName());
					} else {
						return 1;
					}
				}

			});
			// A cancelled dialog leaves the subset untouched.
			if(dialog.open() == Window.OK) {
				finishAdd();
			}
		}
	}

	/**
	 * Opens a rule selection dialog; on OK a UIUpdaterJob computes the resulting subset in the
	 * background, then on the UI thread optionally shows a summary of the newly added files and
	 * hands the subset to finishAdd.
	 */
	private class AddFilesWithRulesAction extends Action {
		public AddFilesWithRulesAction() {
			super(Messages.BuildableSubsetOverviewPage_ACTION_RULES);
		}

		@Override
		public void run() {
			BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput)getEditorInput();
			ITeamRepository repository = editorInput.getTeamRepository();
			IBuildDefinition buildDefinition = ((BuildableSubsetEditor)getEditor()).getBuildDefinition();
			// The dialog needs the workspace named in the build definition's properties; the
			// handle passed is null when that property is missing or the fetch fails.
			dialog = new BuildSubsetRuleSelectionDialog(getSite().getShell(), repository, getWorkspaceHandleFromBuildDefinition(buildDefinition), buildDefinition);
			if(dialog.open() == Window.OK) {
				new UIUpdaterJob("") { //$NON-NLS-1$
					ISubset subset;
					List<UUID> beforeAdd;
					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {
						subset = editorInput.getSubset();
						// UUIDs are captured before the rule runs so the summary can list only new
						// files. Example: the subset holds A and B and the result holds A, B and
						// C, so the summary shows only C.
						beforeAdd = BuildableSubsetUtil.collectSubsetFileDescUUIDs(subset.getFileDescs());
						subset = ((BuildSubsetRuleSelectionDialog)dialog).getResultSubset(subset);
						return Status.OK_STATUS;
					}
					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						// A null result means the rule produced nothing to apply, so no summary is
						// shown and the editor is not told of any addition.
						if (subset != null) {
							if(((BuildSubsetRuleSelectionDialog)dialog).isShowingSummary()) {
								List<ISubsetFileDesc> added = subset.getFileDescs();
								added = added.stream().filter(file -> !BuildableSubsetUtil.containsFile(file, beforeAdd)).collect(Collectors.toList());
								ISubsetFileDesc[] buildableFileDescriptors = added.toArray(new ISubsetFileDesc[added.size()]);
								IBuildSubsetRule subsetRule = ((BuildSubsetRuleSelectionDialog)dialog).getSubsetRule();
								AddFileToSubsetSummaryDialog summaryDialog = new AddFileToSubsetSummaryDialog(subsetRule, buildableFileDescriptors, getSite().getShell(),repository,buildDefinition, subset.getCriteria().getReferences());
								summaryDialog.open();
							}
							finishAdd(subset);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}

		}

	}

	/**
	 * Opens a work item selection dialog and, on OK, applies the resulting subset in the same
	 * background-then-UI pattern as the rule action, but also stores the result into the editor
	 * input before the summary.
	 */
	private class AddFilesWithWorkItemsAction extends Action {
		public AddFilesWithWorkItemsAction() {
			super(Messages.BuildableSubsetOverviewPage_ACTION_WORKITEMS);
		}

		@Override
		public void run() {
			BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput)getEditorInput();
			IProjectAreaHandle projectAreaHandle = editorInput.getProjectAreaHandle();
			ITeamRepository repository = editorInput.getTeamRepository();
			IBuildDefinitionHandle buildDefHandle = ((BuildableSubsetEditor)getEditor()).getBuildDefinition();
			if (buildDefHandle == null) {
				buildDefHandle = (IBuildDefinitionHandle) ((BuildableSubsetEditor) getEditor()).getBuildDefinition().getItemHandle();
			}

			// With a project area the dialog is scoped to it; otherwise it is scoped to the whole
			// repository.
			if(projectAreaHandle != null) {
				dialog = new BuildSubsetWorkItemSelectionDialog(getSite().getShell(), projectAreaHandle, buildDefHandle, true);
			} else {
				dialog = new BuildSubsetWorkItemSelectionDialog(getSite().getShell(), repository, buildDefHandle, true);
			}
			((BuildSubsetWorkItemSelectionDialog)dialog).setShowCreateLink(false);
			if(dialog.open() == Window.OK) {
				new UIUpdaterJob("") { //$NON-NLS-1$
					ISubset subset;
					List<ISubsetFileDesc> beforeAdd;
					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {
						// The prior file descs themselves are kept, not their UUIDs, because the
						// summary filter here uses containsFileWithRef rather than containsFile.
						beforeAdd = editorInput.getSubset().getFileDescs();
						subset = ((BuildSubsetWorkItemSelectionDialog)dialog).getResultSubset(editorInput.getSubset());
						return Status.OK_STATUS;
					}
					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						if (subset != null) {
							// Stores the new subset into the editor input before finishAdd, which
							// the rule action does not do.
							editorInput.setSubset(subset);
							if(((BuildSubsetWorkItemSelectionDialog)dialog).isShowingSummary()) {
								List<ISubsetFileDesc> added = subset.getFileDescs();
								added = added.stream().filter(file -> !BuildableSubsetUtil.containsFileWithRef(file, beforeAdd)).collect(Collectors.toList());
								ISubsetFileDesc[] buildableFileDescriptors = added.toArray(new ISubsetFileDesc[added.size()]);
								IBuildSubsetRule subsetRule = ((BuildSubsetWorkItemSelectionDialog)dialog).getSubsetRule();
								AddFileToSubsetSummaryDialog summaryDialog = new AddFileToSubsetSummaryDialog(subsetRule, buildableFileDescriptors, getSite().getShell(),repository,((BuildableSubsetEditor)getEditor()).getBuildDefinition(), subset.getCriteria().getReferences());
								summaryDialog.open();
							}
							finishAdd(subset);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	}

	/**
	 * Adds the files of other subsets of the same build definition by running a
	 * SubsetBuildSubsetRule2 against the edited subset; nothing happens when the editor input has
	 * no project area.
	 */
	private class AddFilesWithSubsetAction extends Action {
		public AddFilesWithSubsetAction() {
			super(Messages.BuildableSubsetOverviewPage_ACTION_SUBSETS);
		}

		@Override
		public void run() {
			BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput)getEditorInput();
			IProjectAreaHandle projectAreaHandle = editorInput.getProjectAreaHandle();
			ITeamRepository repository = editorInput.getTeamRepository();
			IBuildDefinitionHandle fBuildDefHandle = ((BuildableSubsetEditor)getEditor()).getBuildDefinition();

			ISubset thisSubset = ((BuildSubsetEditorInput)getEditorInput()).getSubset();
			ViewerFilter filter = null;

			// The filter exists only when the edited subset exists; it hides any listed subset
			// whose trimmed label and build definition both match the edited one, so the edited
			// subset is not offered as a source.
			if(thisSubset != null || (thisSubset != null  &&  thisSubset.getBuildDefinition() != null)) {
				filter = new ViewerFilter() {
					@Override
					public boolean select(Viewer viewer, Object parentElement,
							Object element) {
						if(element instanceof ISubset) {
							ISubset otherHandle = (ISubset)element;
							if(thisSubset != null) {
								if(thisSubset.getLabel().trim().equals(otherHandle.getLabel().trim()) && thisSubset.getBuildDefinition().equals(otherHandle.getBuildDefinition())) {
									return false;
								} else {
									return true;
								}
							}
						}
						return true;
					}
				};
			}

			if(projectAreaHandle != null) {
				// One-element array so the anonymous dialog subclass can hand the checkbox state
				// out to the job below, which can only capture effectively final locals.
				final boolean[] displaySummary = new boolean[1];
				BuildSubsetSelectionDialog sDialog = new BuildSubsetSelectionDialog(getSite().getShell(), repository, ((BuildableSubsetEditor)getEditor()).getBuildDefinition(), true, true, filter) {
					// The setting stores the inverse of the checkbox; a key never written reads as
					// false, so the summary is shown by default.
					private static final String DO_NOT_SHOW_SUMMARY_SETTING = "doNotShowSummarySetting_AddSubset"; //$NON-NLS-1$
					Button showSummary;

					@Override
					protected void createAdditionalDialogContents(
							Composite composite) {
						super.createAdditionalDialogContents(composite);

						showSummary = new Button(composite, SWT.CHECK);
						showSummary.setText(Messages.BuildSubsetRuleSelectionDialog_SHOW_SUMMARY);
						showSummary.setSelection(! Activator.getDefault()
								.getDialogSettings().getBoolean(
										DO_NOT_SHOW_SUMMARY_SETTING));
						GridDataFactory.fillDefaults().indent(-1, 4).applyTo(showSummary);
					}

					@Override
					protected void computeResult() {
						// Read while the dialog's widgets still exist, and the choice is persisted
						// so the checkbox starts the same way next time.
						displaySummary[0] = showSummary.getSelection();
						Activator.getDefault()
						.getDialogSettings().put(DO_NOT_SHOW_SUMMARY_SETTING, ! displaySummary[0]);
						super.computeResult();
					}
				};

				if(sDialog.open() == Window.OK) {
					final ISubset[] subsets = sDialog.getSelectedSubsets();
					// An empty selection schedules no job.
					if(subsets.length > 0) {
						new UIUpdaterJob("") { //$NON-NLS-1$
							ISubset subset;
							ISubsetBuildSubsetRule2 rule;
							List<UUID> beforeAdd;
							@Override
							public IStatus runInBackground(IProgressMonitor monitor) {
								// The rule carries the edited subset as its target and one entry
								// per selected subset keyed by its label; processRule on the
								// buildable subset client returns the combined subset.
								rule = new SubsetBuildSubsetRule2();
								beforeAdd = BuildableSubsetUtil.collectSubsetFileDescUUIDs(getTargetSubset().getFileDescs());
								if(thisSubset != null) {
									rule.setTargetSubset(thisSubset);
								}
								for (ISubset subset : subsets) {
									rule.addEntry(subset.getLabel(), subset);
								}
								try {
									subset = ClientFactory.getBuildableSubsetClient(repository).processRule(rule, fBuildDefHandle, thisSubset);
								} catch (TeamRepositoryException e) {
									e.printStackTrace();
								}
								return Status.OK_STATUS;
							}

							@Override
							public IStatus runInUI(IProgressMonitor monitor) {
								if (subset != null) {
									if (displaySummary[0]) {
										List<ISubsetFileDesc> added = subset.getFileDescs();
										added = added.stream().filter(file -> !BuildableSubsetUtil.containsFile(file, beforeAdd)).collect(Collectors.toList());
										ISubsetFileDesc[] buildableFileDescriptors = added.toArray(new ISubsetFileDesc[added.size()]);
										AddFileToSubsetSummaryDialog summaryDialog = new AddFileToSubsetSummaryDialog(
												rule,
												buildableFileDescriptors,
												getSite().getShell(),
												repository,
												((BuildableSubsetEditor)getEditor()).getBuildDefinition(),
												subset.getCriteria().getReferences());
										summaryDialog.open();
									}
									finishAdd(subset);
								}

								return Status.OK_STATUS;
							}
						}.schedule();
					}
				}

			}
		}
	}

	/**
	 * Completes the manual add: each dialog result is cast to ISubsetFileDesc, results that
	 * containsFile finds among the UUIDs already in the subset are dropped, and the rest are
	 * appended to a working copy of the input's subset before it goes to the editor.
	 */
	private void finishAdd() {
		Object[] result = dialog.getResult();
		if(dialog != null && result.length > 0) {
			BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
			ISubset subset = editorInput.getSubset();
			List<UUID> beforeAdd = BuildableSubsetUtil.collectSubsetFileDescUUIDs(subset.getFileDescs());
			List<ISubsetFileDesc> added = Arrays.asList(dialog.getResult()).stream().map(ISubsetFileDesc.class::cast).collect(Collectors.toList());
			added = added.stream().filter(file -> !BuildableSubsetUtil.containsFile(file, beforeAdd)).collect(Collectors.toList());
			// Additions must go to a working copy, so one is obtained when the input's subset is
			// not already one.
			subset = subset.isWorkingCopy() ? subset : (ISubset)subset.getWorkingCopy();
			subset.getFileDescs().addAll(added);
			finishAdd(subset);
		}
	}

	/**
	 * Removes from the input's subset every file desc whose file item UUID matches one of files,
	 * then stores the working copy back into the input. Matching by UUID removes a desc even when
	 * it is a different object from the one selected in the table.
	 */
	private void finishRemove(List<ISubsetFileDesc> files) {
		BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
		ISubset subset = editorInput.getSubset();
		subset = subset.isWorkingCopy() ? subset : (ISubset) subset.getWorkingCopy();
		List<UUID> fileUUIDs = files.stream().map(file -> file.getFileItem().getItemId()).collect(Collectors.toList());
		List<ISubsetFileDesc> toRemove = new ArrayList<ISubsetFileDesc>();
		// The file desc list is iterated as plain objects; entries that are not ISubsetFileDesc
		// are skipped.
		for(Object obj : subset.getFileDescs()) {
			if(obj instanceof ISubsetFileDesc) {
				ISubsetFileDesc file = (ISubsetFileDesc)obj;
				if(fileUUIDs.contains(file.getFileItem().getItemId())) {
					toRemove.add(file);
				}
			}
		}
		subset.getFileDescs().removeAll(toRemove);
		editorInput.setSubset(subset);
	}

	/**
	 * Single hand-off point for subsets produced by the add actions and drop; the editor's
	 * processAdditions takes it from there.
	 */
	private void finishAdd(ISubset subset) {
		((BuildableSubsetEditor)getEditor()).processAdditions(subset);
	}

	// Use this method from the editor returned criteria jobs to reset information and reflect the criteria selections in the buildable files viewer
	public void processAdditions(final List<ISubsetFileDesc> addedFiles, final boolean isRefresh) {
		// The runnable does the UI update. For new files (isRefresh false) they are flagged as
		// added in the viewer, their paths resolved and the page marked dirty; for a refresh the
		// table is emptied first and dirtiness is left alone.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
				if (addedFiles != null && !addedFiles.isEmpty()) {
					if (!isRefresh) {
						// only want to append added files if this is a new set of files (not a refresh of a save)
						buildFileListViewer.setAddedBuildableFiles(addedFiles);
					}
					buildFileListViewer.resolvePaths(addedFiles);
					ISubset workingSubset = (ISubset) editorInput.getSubset().getWorkingCopy();
					buildFileListViewer.getBuildableFiles();
					if (!isRefresh) {
						// not dirty if we are reloading the same files after a save or refresh
						setDirty(true);
					}
				}
				// The table may not exist yet when the page has never been shown, or may already
				// be disposed when the editor is closing.
				if ((buildFileListViewer.getTableViewer() != null) && !buildFileListViewer.getTableViewer().getControl().isDisposed()) {
					if (isRefresh) {
						// don't try and keep old items in the list...the list should be accurrate at this point
						buildFileListViewer.getTableViewer().getTable().removeAll();
					}
					buildFileListViewer.getTableViewer().setInput(buildFileListViewer.getBuildableFiles());
					buildFileListViewer.getTableViewer().refresh(true);
				}
				updateEnablement();
				updateCounts();

			}
		};
		// release the ui handling to another job to avoid having addition
		// handling block other GUI requests

		final Job jobToWaitFor = addedFiles == null || addedFiles.isEmpty()
				? null
						: ((BuildableSubsetEditor) getEditor()).criteriaPage.getCurrentCriteriaJob();
				// When files were added and the criteria page has a criteria job, a separate job
				// waits for it off the UI thread and then posts the runnable with asyncExec, so
				// the table shows that job's outcome; otherwise the runnable runs at once on the
				// calling thread. An interrupted wait still posts the runnable.
				if (jobToWaitFor != null) {
					new Job(jobToWaitFor.getName()) {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								jobToWaitFor.join();
							} catch (InterruptedException e) {
							}
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									runnable.run();
								}
							});
							return Status.OK_STATUS;
						}
					}.schedule();
				} else {
					runnable.run();
				}
	}

	/**
	 * Fetches the complete build definition, resolves the property id for the workspace UUID
	 * through DependencyBuildPropertyFactory, and builds a workspace handle from the property's
	 * value. Returns null when the property is absent or when fetching throws, in which case the
	 * exception is printed.
	 */
	private IWorkspaceHandle getWorkspaceHandleFromBuildDefinition(IBuildDefinitionHandle bdHandle) {
		ITeamRepository fRepository = ((BuildSubsetEditorInput)getEditorInput()).getTeamRepository();
		IWorkspaceHandle wsHandle = null;
		try {
			IBuildDefinition buildDef = (IBuildDefinition) fRepository
					.itemManager()
					.fetchCompleteItem(bdHandle, 0, null);
			String wsPropertyId = DependencyBuildPropertyFactory
					.getInstance()
					.resolvePropertyId(
							"teamz.scm.workspaceUUID", //$NON-NLS-1$
							buildDef);
			IBuildProperty buildProperty = buildDef
					.getProperty(wsPropertyId);
			if (buildProperty == null) {
				return null;
			}
			wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
					.createItemHandle(
							UUID.valueOf(buildProperty.getValue()), null);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return wsHandle;
	}

	/**
	 * Because the viewer is built here rather than in createFormContent, its file list exists
	 * before any controls do; editorInitFinished, getFileCount and the save path rely on that.
	 */
	public BuildableSubsetContentsPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		BuildSubsetEditorInput input = (BuildSubsetEditorInput) editor.getEditorInput();
		// The filter text override adds an empty label after the filter field, filling the next
		// cell of the parent's grid.
		buildFileListViewer = new BuildableFilesViewer(input.getTeamRepository(), input.getBuildDefinition(), getEditor().getSite(), true, false) {
			@Override
			protected Text createFilterText(Composite parent) {
				Text filterText = super.createFilterText(parent);
				Label label = new Label(parent, SWT.NONE);
				GridDataFactory.fillDefaults().applyTo(label);
				return filterText;
			}
		};
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
	}

	/**
	 * Lays out the page body with 10-pixel margins and one column holding the contents section.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();

		mainForm = managedForm.getForm();
		Composite body = mainForm.getBody();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(body);

		pageComposite = toolkit.createComposite(body);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(pageComposite);

		// contents section
		createContentsSection(pageComposite, toolkit);

		// Passes the editor input on to the managed form's parts.
		managedForm.setInput(getEditorInput());

	}

	/**
	 * Builds a titled section with a description whose client is a two-column composite holding
	 * the count link, label, file table and buttons.
	 */
	private void createContentsSection(Composite parent, FormToolkit toolkit) {
		contentsSection = toolkit.createSection(parent, Section.DESCRIPTION
				| Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsSection);
		GridLayoutFactory.fillDefaults().applyTo(contentsSection);

		contentsSection.setText(Messages.BuildableSubsetContentsPage_SECTION_CONTENTS);
		contentsSection.setDescription(Messages.BuildableSubsetContentsPage_SECTION_CONTENTS_EXPLANATION);

		Composite contentsComposite = toolkit.createComposite(contentsSection);
		contentsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		contentsComposite.setLayout(new GridLayout(2, false));

		createContentsComponents(contentsComposite, toolkit);

		contentsSection.setClient(contentsComposite);
	}

	private void createContentsComponents(Composite parent, FormToolkit toolkit) {
		// criteria count; when there are criteria it links to the work item viewer of the criteria page
		totalCountLabel = new Link(parent, SWT.LEFT);
		// SWT Link only fires selection when the anchor is clicked, and updateCounts adds the
		// anchor only when criteria exist.
		totalCountLabel.setEnabled(true);
		totalCountLabel.setBackground(parent.getBackground());
		totalCountLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((BuildableSubsetEditor) getEditor()).criteriaPage.displayWorkItemViewer(false);
			}
		});
		GridDataFactory.fillDefaults().span(2, 1).applyTo(totalCountLabel);

		// have the list of buildable files for the currently defined critria
		buildableFilesLabel = toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_BUILDABLE_FILES);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(buildableFilesLabel);

		Composite buildableFilesComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(buildableFilesComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buildableFilesComposite);
		buildFileListViewer.createContents(buildableFilesComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(buildFileListViewer.getMainComposite());

		// The page listens to the viewer, which calls back inputChanged, filePathsChanged and
		// filesModified.
		buildFileListViewer.addBuildableFilesListener(this);
		buildFileListViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});
		// Drop support uses this page as its context: getTargetSubset supplies the subset to add
		// to, drop receives the result, and getBuildDefinitionHandle scopes it.
		BuildSubsetFilesDropTargetAdapter.installDropSupport(buildFileListViewer.getTableViewer(),
				((BuildSubsetEditorInput)getEditorInput()).getTeamRepository(),
				this);
		// let the user add and remove files to the list using buttons
		// and a context menu
		buildableActionComposite = toolkit.createComposite(buildableFilesComposite);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).applyTo(buildableActionComposite);
		GridLayoutFactory.fillDefaults().applyTo(buildableActionComposite);

		MenuManager addFileMenu = new MenuManager("#Popup"); //$NON-NLS-1$
		addFileMenu.add(new AddFilesManuallyAction());
		addFileMenu.add(new AddFilesWithRulesAction());
		addFileMenu.add(new AddFilesWithWorkItemsAction());
		addFileMenu.add(new AddFilesWithSubsetAction());

		addFileButton = toolkit.createButton(buildableActionComposite, Messages.BuildableSubsetOverviewPage_POPUP_ADD, SWT.RIGHT_TO_LEFT | SWT.MENU);
		GridDataFactory.fillDefaults().applyTo(addFileButton);
		ButtonUtils.installMenu(addFileButton, addFileMenu);
		// Set for new subsets only, but updateEnablement at the end of this method recomputes it
		// from running jobs and the build definition.
		addFileButton.setEnabled(((BuildableSubsetEditor)getEditor()).isNewSubset());

		removeFileButton = toolkit.createButton(buildableActionComposite, Messages.BuildableSubsetOverviewPage_BUTTON_REMOVE, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(removeFileButton);
		removeFileButton.setEnabled(false);
		removeFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection listSelection = (IStructuredSelection) buildFileListViewer.getTableViewer().getSelection();
				removeFiles(listSelection.toList());
			}
		});

		buildFileListViewer.getTableViewer().getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Key code 127 is the Delete key; it removes the selected rows just like the
				// Remove button.
				if(e.keyCode == 127) {
					IStructuredSelection listSelection = (IStructuredSelection) buildFileListViewer.getTableViewer().getSelection();
					removeFiles(listSelection.toList());
				}
			}
		});

		removeAllFilesButton = toolkit.createButton(buildableActionComposite, Messages.BuildableSubsetOverviewPage_BUTTON_REMOVEALL, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(removeAllFilesButton);
		removeAllFilesButton.setEnabled(false);
		removeAllFilesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every file from the subset and the viewer, then calls handleRemovedFiles
				// with the now empty list, so its referenced-criteria check is skipped and every
				// non-dynamic criterion is sent to the criteria page for removal.
				if(MessageDialog.openConfirm(getSite().getShell(), Messages.BuildableSubsetOverviewPage_DIALOG_REMOVE_TITLE, Messages.BuildableSubsetOverviewPage_DIALOG_REMOVE_MESSAGE)) {
					finishRemove(buildFileListViewer.getBuildableFiles());
					buildFileListViewer.getBuildableFiles().clear();
					handleRemovedFiles(buildFileListViewer.getBuildableFiles());
					buildFileListViewer.getTableViewer().setInput(buildFileListViewer.getBuildableFiles());
					removeFileButton.setEnabled(false);
					removeAllFilesButton.setEnabled(false);
					setDirty(true);
				}
			}
		});

		updateEnablement();
		updateCounts();
	}

	/**
	 * Candidates for removal are the current criteria that BuildableSubsetUtil does not report as
	 * dynamic. When files remain, removeUnreferencedCriteria is run on a copy of the candidates,
	 * and whatever is left in that copy is kept; the rest go to the criteria page's
	 * processRemovals.
	 */
	private void handleRemovedFiles(List removedFiles) {
		List<ISubsetCriteria> criteria = ((BuildableSubsetEditor)getEditor()).criteriaPage.getCurrentCriteria();
		List<ISubsetCriteria> toRemove = new ArrayList<ISubsetCriteria>(criteria.size());
		for(ISubsetCriteria criterion : criteria) {
			if(!BuildableSubsetUtil.isDynamic(criterion))
				toRemove.add(criterion);
		}
		if(!buildFileListViewer.getBuildableFiles().isEmpty()){
			List<ISubsetCriteria> criteriaStillReferenced = new ArrayList(toRemove);
			removeUnreferencedCriteria(buildFileListViewer.getBuildableFiles(), criteriaStillReferenced);
			toRemove.removeAll(criteriaStillReferenced);
		}
		if(!toRemove.isEmpty()) {
			((BuildableSubsetEditor)getEditor()).criteriaPage.processRemovals(toRemove);
		}
	}

	/**
	 * Walks files and criteria: subset criteria recurse into their child criteria, and work item
	 * criteria have their additional work items pruned to those some file still references. Ends
	 * by removing from criteria every entry left in unreferenced.
	 */
	private void removeUnreferencedCriteria(List<ISubsetFileDesc> list, List<ISubsetCriteria> criteria) {
		List<ISubsetCriteria> unreferenced= new ArrayList<ISubsetCriteria>(criteria);

		for(ISubsetFileDesc fileDesc : list) {
			for(ISubsetCriteria criterion : unreferenced) {
				if(criterion instanceof ICriteriaSubset) {
					removeUnreferencedCriteria(list, ((ICriteriaSubset)criterion).getChildCriteria().getReferences());
					continue;
				}
				if(criterion instanceof ICriteriaWorkItem) {
					ICriteriaWorkItem wiCriterion = (ICriteriaWorkItem)criterion;
					// Work item numbers are fetched for the criterion's additional work items. For
					// number 42 the search strings are "/42" and "/42/"; a file's criteria
					// reference ending with "/42" or containing "/42/" keeps that work item, and
					// work items no file references are removed from the criterion.
					if(!wiCriterion.getAdditionalWorkItems().isEmpty()) {
						BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
						ITeamRepository repository = editorInput.getTeamRepository();

						// If the number lookup throws, the map stays empty, the loop below runs
						// over nothing and no work items are pruned.
						Map<UUID, Integer> workItemsToIDMap = Collections.EMPTY_MAP;
						try {
							workItemsToIDMap = ClientFactory.getBuildableSubsetClient(repository)
									.getWorkItemNumbers(wiCriterion.getAdditionalWorkItems(), repository);
						} catch (IllegalArgumentException e3) {
						} catch (TeamRepositoryException e3) {
						}
						List<UUID> toRemove = new ArrayList<UUID>();
						for(Map.Entry<UUID, Integer> wiEntry : workItemsToIDMap.entrySet()) {
							boolean keepIt = false;
							String searchPath = new StringBuilder().append("/").append(wiEntry.getValue().toString()).toString(); //$NON-NLS-1$
							String containedPath = new StringBuilder().append(searchPath).append("/").toString(); //$NON-NLS-1$
							for(ISubsetFileDesc fileDesc2 : list) {
								List<String> references = new ArrayList<String>();
								for(Object o : fileDesc2.getCriteriaRefs()) {
									// Only StringHelper references contribute values; other
									// reference objects are ignored.
									if(o instanceof StringHelper)
										references.add(((StringHelper)o).getValue());
								}
								for(String reference : references) {
									if(reference.endsWith(searchPath) || reference.contains(containedPath)) {
										keepIt = true;
										break;
									}
								}
								if(keepIt)
									break;
							}
							if(!keepIt)
								toRemove.add(wiEntry.getKey());
						}
						// The raw additional work item list is copied to an array and cast, so the
						// removal does not modify the list while streaming over it.
						List<IWorkItemHandle> wisToRemove = Stream.of(wiCriterion.getAdditionalWorkItems().toArray()).map(IWorkItemHandle.class::cast).filter(wi -> toRemove.contains(wi.getItemId())).collect(Collectors.toList());
						wiCriterion.getAdditionalWorkItems().removeAll(wisToRemove);
					}

				}
			}
			if(unreferenced.isEmpty())
				break;
		}
		if(!unreferenced.isEmpty()) {
			criteria.removeAll(unreferenced);
		}
	}

	/**
	 * Before editorInitFinished has run, the viewer's list is not loaded yet, so the count is
	 * taken from the input's subset; a null subset or null file list counts as 0.
	 */
	public int getFileCount() {
		int result = 0;
		if (isInitialized) {
			result = buildFileListViewer.getBuildableFiles().size();
		} else {
			BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
			BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
			ISubset subset = owningInput.getSubset();
			result = subset != null && subset.getFileDescs() != null ? subset.getFileDescs().size() : 0;
		}
		return result;
	}

	/**
	 * Refreshes the criteria count link, the buildable files label and the overview summary link;
	 * each is skipped when not created yet or disposed, since the overview link lives on another
	 * page.
	 */
	private void updateCounts() {
		int fileCounts = getFileCount();

		if (totalCountLabel != null && !totalCountLabel.isDisposed()) {
			int count = ((BuildableSubsetEditor)getEditor()).criteriaPage.getCriteriaCount(false);
			String label = NLS.bind(Messages.BuildableSubsetCriteriaPage_TOTAL_COUNT_LABEL, Integer.valueOf(count));
			if (count > 0) {
				label = new StringBuilder().append("<a>").append(label).append("</a>").toString();
			}
			totalCountLabel.setText(label);
		}

		if (buildableFilesLabel != null && !buildableFilesLabel.isDisposed()) {
			buildableFilesLabel.setText(NLS.bind(Messages.BuildableSubsetOverviewPage_LABEL_BUILDABLE_FILES, Integer.valueOf(fileCounts)));
		}

		if (overviewFilesSummary != null && !overviewFilesSummary.isDisposed()) {
			overviewFilesSummary.setText(new StringBuilder().append("<a>").append(NLS.bind(Messages.BuildableSubsetOverviewPage_CONTENTS_FILE_SUMMARY, Integer.valueOf(fileCounts))).append("</a>").toString());
		}
	}

	/**
	 * Loads the working copy's file descs into the viewer's list and marks the page initialized.
	 * Additional file descs passed in with the input are merged with merge3; any that come back as
	 * new are flagged as added and make the page dirty. Paths are then resolved for the whole
	 * list.
	 */
	@Override
	public void editorInitFinished() {
		BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
		BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
		ISubset subset = (ISubset) owningInput.getSubset().getWorkingCopy();
		isInitialized = true;
		buildFileListViewer.getBuildableFiles().clear();
		if(subset != null && subset.getFileDescs() != null) {
			buildFileListViewer.getBuildableFiles().addAll(subset.getFileDescs());
		}
		if (owningInput.getAdditionalFileDescs() != null && !owningInput.getAdditionalFileDescs().isEmpty()) {
			// we want to make sure we keep track of the files that were passed in.  Although some individual
			// files may already be in the set, we know merge handles this properly. Using merge3 will end
			// up de-duping the updates from any other files brought in from other criteria
			List<ISubsetFileDesc> newFiles = BuildableSubsetUtil.merge3(buildFileListViewer.getBuildableFiles(), new ArrayList(owningInput.getAdditionalFileDescs()));
			if (!newFiles.isEmpty()) {
				buildFileListViewer.setAddedBuildableFiles(newFiles);
				setDirty(true);
			}
		}
		if (!buildFileListViewer.getBuildableFiles().isEmpty()) {
			buildFileListViewer.resolvePaths(buildFileListViewer.getBuildableFiles());
		}
		updateCounts();


	}

	// Keeps the buildFileListViewer in sync with the current criteria
	public void updateCurrentCriteria(List<ISubsetCriteria> list) {
		buildFileListViewer.setCriteria(list);
	}

	@Override
	public void updateEnablement() {
		updateContentsEnablement();
	}
	/**
	 * The table and Add/Remove buttons are disabled while the editor's init subset jobs run; Add
	 * also needs a build definition, Remove needs a selection and a nonempty list, and Remove All
	 * depends only on the list being nonempty.
	 */
	private void updateContentsEnablement() {
		if(buildFileListViewer.getTableViewer() != null && !buildFileListViewer.getTableViewer().getTable().isDisposed()){
			boolean jobBasedEnableState = !((BuildableSubsetEditor)getEditor()).isInitBuildSubsetJobsRunning();
			boolean selectionBasedEnableState = !buildFileListViewer.getTableViewer().getSelection().isEmpty();
			buildFileListViewer.getTableViewer().getControl().setEnabled(jobBasedEnableState);
			addFileButton.setEnabled(jobBasedEnableState && ((BuildableSubsetEditor)getEditor()).getBuildDefinition() != null);
			removeFileButton.setEnabled(jobBasedEnableState && selectionBasedEnableState && buildFileListViewer.getBuildableFiles().size() > 0);
			removeAllFilesButton.setEnabled(buildFileListViewer.getBuildableFiles().size() > 0);
		}
	}

	public List<ISubsetFileDesc> getBuildableFileList() {
		return buildFileListViewer.getBuildableFiles();
	}

	/**
	 * An explicit true set through setDirty wins; otherwise the inherited TeamFormPage state
	 * decides.
	 */
	@Override
	public boolean isDirty() {
		return !isDirty ? super.isDirty() : this.isDirty;
	}

	/**
	 * Notifies the editor so its dirty indicator and save state follow this page.
	 */
	@Override
	public void setDirty(boolean state) {
		this.isDirty = state;
		((BuildableSubsetEditor)getEditor()).fireDirtyPropertyChangeEvent();
	}

	/**
	 * Saves the inherited page state, then writes the viewer's file list into a working copy of
	 * the given subset.
	 */
	@Override
	public void doSave(ISubset subset, IProgressMonitor monitor) {
		super.doSave(monitor);
		ISubset workingSubset = subset.isWorkingCopy() ? subset : (ISubset)subset.getWorkingCopy();
		addFilesToWorkingSubset(workingSubset);
	}

	/**
	 * Reconciles the working subset with the viewer's list by file item UUID. Example: the subset
	 * holds A (not always-build) and B, the viewer holds A (always-build) and C; B and the old A
	 * are removed, then the new A and C are added. Removals are applied before additions so a
	 * replaced desc is not removed after its successor is added.
	 */
	private void addFilesToWorkingSubset(ISubset workingSubset) {
		List<ISubsetFileDesc> buildableFilesList = buildFileListViewer.getBuildableFiles();
		List<UUID> buildableFilesUUIDList = buildableFilesList.stream().map(file -> file.getFileItem().getItemId()).collect(Collectors.toList());
		List<ISubsetFileDesc> toRemove = new ArrayList<ISubsetFileDesc>();
		for(Object o : workingSubset.getFileDescs()) {
			if(o instanceof ISubsetFileDesc) {
				ISubsetFileDesc buildableFile = (ISubsetFileDesc)o;
				if(!buildableFilesUUIDList.contains(buildableFile.getFileItem().getItemId())) {
					toRemove.add(buildableFile);
				}
			}
		}
		List<UUID> workingSubsetBuildableFilesUUIDList = new ArrayList<UUID>();
		List<ISubsetFileDesc> toAdd = new ArrayList<ISubsetFileDesc>();
		for(Object o : workingSubset.getFileDescs()) {
			if(o instanceof ISubsetFileDesc) {
				ISubsetFileDesc file = (ISubsetFileDesc)o;
				workingSubsetBuildableFilesUUIDList.add(file.getFileItem().getItemId());
			}
		}
		for(ISubsetFileDesc buildableFile : buildableFilesList) {
			if(!workingSubsetBuildableFilesUUIDList.contains(buildableFile.getFileItem().getItemId())) {
				toAdd.add(buildableFile);
			} else {
				//check if the file has a difference in alwaysbuild or criteria scopes
				ISubsetFileDesc currBuildableFile = null;
				// If several descs share the UUID, the last one found is compared.
				for(Object o : workingSubset.getFileDescs()) {
					if(o instanceof ISubsetFileDesc) {
						ISubsetFileDesc file = (ISubsetFileDesc)o;
						if(file.getFileItem().getItemId().equals(buildableFile.getFileItem().getItemId())) {
							currBuildableFile = file;
						}
					}
				}
				if(currBuildableFile != null && (currBuildableFile.isAlwaysBuild() != buildableFile.isAlwaysBuild() || criteriaRefsChanged(currBuildableFile, buildableFile))) {
					toRemove.add(currBuildableFile);
					toAdd.add(buildableFile);
				}
			}
		}
		workingSubset.getFileDescs().removeAll(toRemove);
		workingSubset.getFileDescs().addAll(toAdd);
	}

	/**
	 * Compares the two descs' criteria reference strings by count and membership, ignoring order.
	 * Example: refs x,y against y,x are unchanged; x against x,y are changed because the counts
	 * differ.
	 */
	private boolean criteriaRefsChanged(ISubsetFileDesc currBuildableFile, ISubsetFileDesc newBuildableFile) {
		List<String> currRefs = new ArrayList<IStringHelper>(currBuildableFile.getCriteriaRefs()).stream().map(helper -> helper.getValue()).collect(Collectors.toList());
		List<String> newRefs = new ArrayList<IStringHelper>(newBuildableFile.getCriteriaRefs()).stream().map(helper -> helper.getValue()).collect(Collectors.toList());
		if(currRefs.size() != newRefs.size())
			return true;
		for(String ref : currRefs) {
			if(!newRefs.contains(ref))
				return true;
		}
		return false;
	}


	/**
	 * Applies the same reconciliation as saving so a preview reflects unsaved edits to the file
	 * list.
	 */
	@Override
	public void populateForPreview(ISubset subset) {
		ISubset workingSubset = subset.isWorkingCopy() ? subset : (ISubset)subset.getWorkingCopy();
		addFilesToWorkingSubset(workingSubset);
	}

	/**
	 * This page imposes no validation rule on the working subset.
	 */
	@Override
	public boolean validate(ISubset workingSubset) {
		boolean isWorking = true;
		return isWorking;
	}

	/**
	 * Fetches the complete build definition for the handle; returns null when fetching throws,
	 * after printing the exception.
	 */
	public IBuildDefinition getDefinitionFromHandle(IBuildDefinitionHandle handle) {
		IBuildDefinition buildDefinition = null;
		try {
			buildDefinition = (IBuildDefinition) ((BuildSubsetEditorInput)getEditorInput()).getTeamRepository().itemManager().fetchCompleteItem(handle, 0, null);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return buildDefinition;
	}

	/**
	 * Reloads the viewer's list from the input's working copy and runs processAdditions as a
	 * refresh, so the table is cleared and rebuilt without marking the page dirty; the dirty flag
	 * is then cleared explicitly.
	 */
	@Override
	public void refresh() {
		BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
		BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
		ISubset subset = (ISubset) owningInput.getSubset().getWorkingCopy();
		buildFileListViewer.getBuildableFiles().clear();
		buildFileListViewer.getBuildableFiles().addAll(subset.getFileDescs());
		processAdditions(buildFileListViewer.getBuildableFiles(), true);
		setDirty(false);
	}

	/**
	 * Adds a files label and a summary link to the overview page's composite; clicking the link
	 * switches the editor to the page with the given id, and updateCounts fills in the link text.
	 */
	@Override
	public void populateOverview(Composite parent, FormToolkit toolkit) {
		overviewFilesLabel = toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_CONTENTS_FILES);
		GridDataFactory.fillDefaults().span(1, 1).applyTo(overviewFilesLabel);

		overviewFilesSummary = new Link(parent, SWT.LEFT);
		overviewFilesSummary.setEnabled(true);
		overviewFilesSummary.setBackground(parent.getBackground());
		overviewFilesSummary.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getEditor().setActivePage("com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor.CONTENTS"); //$NON-NLS-1$
			}
		});
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
		.applyTo(overviewFilesSummary);

		updateCounts();
	}

	/**
	 * Files carried by an appended input are added like any other batch through addFiles.
	 */
	@Override
	public void appendInput(BuildSubsetEditorInput input) {
		addFiles(input.getAdditionalFileDescs());
	}

	/**
	 * Null or empty input does nothing. Only files that merge3 reports as new against the working
	 * copy are flagged as added, and only then is the editor asked to process the working subset.
	 */
	@Override
	public void addFiles(Collection<ISubsetFileDesc> files) {

		if (files != null && !files.isEmpty()) {
			ISubset workingSubset = (ISubset) getSubsetInput().getSubset().getWorkingCopy();
			// we merge so we don't allow duplicates to cause a perceived change where none exists
			List<ISubsetFileDesc> newFiles = BuildableSubsetUtil.merge3(workingSubset.getFileDescs(), new ArrayList(files));
			if (!newFiles.isEmpty()) {
				buildFileListViewer.setAddedBuildableFiles(newFiles);
				((BuildableSubsetEditor)getEditor()).processAdditions(workingSubset);
			}
		}
	}

	/**
	 * Dropped files arrive as a subset built by the drop adapter and follow the same path as the
	 * add actions.
	 */
	@Override
	public void drop(ISubset subset) {
		finishAdd(subset);
	}

	/**
	 * Dropped files are merged into a working copy of the input's subset.
	 */
	@Override
	public ISubset getTargetSubset() {
		return (ISubset)((BuildSubsetEditorInput)getEditorInput()).getSubset().getWorkingCopy();
	}

	private BuildSubsetEditorInput getSubsetInput() {
		return ((BuildSubsetEditorInput) getEditorInput());
	}

	/**
	 * Tries the input's build definition, then the input's handle, then a handle built from the
	 * UUID of the subset's build definition; returns null when none is available.
	 */
	@Override
	public IBuildDefinitionHandle getBuildDefinitionHandle() {
		BuildSubsetEditorInput input = (BuildSubsetEditorInput) getEditorInput();
		if (input.getBuildDefinition() != null) {
			return input.getBuildDefinition();
		}
		if (input.getBuildDefinitionHandle() != null) {
			return input.getBuildDefinitionHandle();
		}
		UUID buildUUID = null;
		if (input.getSubset() != null && input.getSubset().getBuildDefinition() != null) {
			buildUUID = input.getSubset().getBuildDefinition().getItemId();
		}
		if (buildUUID != null) {
			return (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(buildUUID, null);
		}
		return null;
	}

	/**
	 * The viewer's input changed, so the counts are recomputed.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		updateCounts();
	}

	@Override
	public void filePathsChanged() {
		updateEnablement();
		updateCounts();
	}

	@Override
	public void filesModified() {
		setDirty(true);
	}

	/**
	 * An empty list does nothing. The input's subset is updated first, then the viewer's list,
	 * then criteria no longer referenced are pruned, and finally the table, button states and
	 * dirty flag are refreshed.
	 */
	@Override
	public void removeFiles(List<ISubsetFileDesc> files) {
		if(!files.isEmpty()) {
			finishRemove(files);
			buildFileListViewer.getBuildableFiles().removeAll(files);
			handleRemovedFiles(files);
			buildFileListViewer.getTableViewer().setInput(buildFileListViewer.getBuildableFiles());
			removeFileButton.setEnabled(buildFileListViewer.getBuildableFiles().size() > 0);
			removeAllFilesButton.setEnabled(buildFileListViewer.getBuildableFiles().size() > 0);
			setDirty(true);
		}
	}

	@Override
	public void buildDefinitionChanged(IBuildDefinition buildDef) {
		buildFileListViewer.setBuildDefinition(buildDef);
	}

	/**
	 * Assumes the table has been created by createFormContent.
	 */
	@Override
	public void setFocus() {
		buildFileListViewer.getTableViewer().getTable().setFocus();
	}

	/**
	 * Exposes the file viewer to callers asking for a BuildableFilesViewer adapter; other types go
	 * to the inherited lookup.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if(BuildableFilesViewer.class.equals(adapter))
			return buildFileListViewer;
		return super.getAdapter(adapter);
	}

}
