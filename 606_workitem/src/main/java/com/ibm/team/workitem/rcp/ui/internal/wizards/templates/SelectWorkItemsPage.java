/*
 * Lets the user name and describe a work item template and pick its work items by checking them in
 * a tree, and keeps the wizard's template descriptor in step with those choices. The tree shows
 * the roots of the wizard's resolved work breakdown structure, which several handlers read and
 * replace: Select All may first load the whole structure, and Add Items fetches picked work items
 * and appends them as new roots. Both slow steps run through the wizard container, and a failure
 * ends up as the page's error message. The page is complete only while the trimmed name is
 * non-empty and at least one element is checked. The widgets exist only once createControl has
 * run, which updatePageControls and the handlers rely on.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IRelation;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.WorkBreakDownStructure.Element;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.WorkBreakDownStructureContentProvider.ElementLoader;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.WorkBreakDownStructureContentProvider.IElementLoader;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 *
 * The page of the work item template creation wizard, which is used to
 * select the work items to be included in the work item template.
 *
 */
public class SelectWorkItemsPage extends AbstractWorkItemTemplatePage {
	/**
	 * Its trimmed text is copied into the template's name and must be non-empty for the page to be
	 * complete.
	 */
	private Text fNameText;
	private Text fDescriptionText;

	/**
	 * Its input is the roots list of the wizard's resolved structure, and its checked elements
	 * decide which work items go into the template.
	 */
	private CheckboxTreeViewer fItemViewer;
	private Button fSelectAllButton;
	private Button fDeselectAllButton;
	private Button fAddItemsButton;

	/**
	 * Initializes the page with the given name, title and image.
	 *
	 * @param pageName the name of the wizard page
	 * @param title the title of the wizard page
	 * @param titleImage the image associated with the title
	 */
	protected SelectWorkItemsPage(final String pageName, final String title, final ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.CreateWorkItemTemplateWizard_SELECT_WORKITEMS_PAGE_DESCRIPTION);
		// The page starts incomplete because no name has been typed and nothing is checked yet.
		setPageComplete(false);
	}

	public void createControl(final Composite parent) {
		final Composite composite = createComposite(parent, 1, true, false);
		initializeDialogUnits(composite);

		final Composite nameComp = createComposite(composite, 1, true, false);

		final Label nameLabel = new Label(nameComp, SWT.LEFT | SWT.HORIZONTAL);
		nameLabel.setText(Messages.SelectWorkItemsPage_TEMPLATE_NAME_LABEL);

		fNameText = new Text(nameComp, SWT.SINGLE | SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Each keystroke only recomputes completeness; the name reaches the template through
		// updateTemplate.
		fNameText.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent evt) {
				updatePageComplete();
			}
		});

		// The sash stacks the description above the item list and gets the weights 1:3 at the end
		// of this method.
		final SashForm sashForm = new SashForm(composite, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite descComp = createComposite(sashForm, 1, true, true);
		final Label descriptionLabel = new Label(descComp, SWT.LEFT | SWT.HORIZONTAL);
		descriptionLabel.setText(Messages.DefineTemplateAttributesPage_DESCRIPTION_LABEL);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		fDescriptionText = new Text(descComp, 2576);
		// The layout data must be set first so that the next statement can cast it and give the
		// box a height of five text lines.
		fDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData)fDescriptionText.getLayoutData()).heightHint = 5 * fDescriptionText.getLineHeight();

		final Composite itemComp = createComposite(sashForm, 4, true, true);

		final Label listLabel = new Label(itemComp, SWT.LEFT | SWT.HORIZONTAL);
		listLabel.setText(Messages.SelectWorkItemsPage_WORK_ITEMS_LIST_LABEL);
		listLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		((GridData)listLabel.getLayoutData()).horizontalSpan = 4;

		final Composite viewerComp = new Composite(itemComp, SWT.NONE);
		viewerComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData)viewerComp.getLayoutData()).horizontalSpan = 4;

		final Tree itemTree = new Tree(viewerComp, 68148);
		// Supplies the list label as the accessible name of the tree itself; names of individual
		// items are left unchanged.
		itemTree.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(final AccessibleEvent evt) {
				if (evt.childID == ACC.CHILDID_SELF) {
					evt.result = Messages.SelectWorkItemsPage_WORK_ITEMS_LIST_LABEL;
				}
			}
		});

		// The height hint on the enclosing composite asks for room for about ten rows.
		itemTree.setLinesVisible(true);
		((GridData)viewerComp.getLayoutData()).heightHint = 10 * itemTree.getItemHeight();

		final TreeColumn itemCol = new TreeColumn(itemTree, SWT.LEFT);
		itemCol.setMoveable(false);
		itemCol.setResizable(false);
		itemCol.pack();

		// With one column of weight 100, the column always fills the viewer's width, and the user
		// cannot move or resize it.
		final TreeColumnLayout tableLayout = new TreeColumnLayout();
		tableLayout.setColumnData(itemCol, new ColumnWeightData(100, true));
		viewerComp.setLayout(tableLayout);

		fItemViewer = new WorkBreakDownStructureTreeViewer(itemTree);
		// Hash lookup maps elements to tree items by equals and hashCode, which setChecked and
		// getCheckedElements rely on.
		fItemViewer.setUseHashlookup(true);
		final IElementLoader loader = new ElementLoader(getParentWizard());
		fItemViewer.setContentProvider(new WorkBreakDownStructureContentProvider(loader));
		fItemViewer.setLabelProvider(new WorkBreakDownStructureLabelProvider());
		// The default comparator sorts siblings by the text the label provider returns.
		fItemViewer.setComparator(new ViewerComparator());
		fItemViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(final CheckStateChangedEvent evt) {
				// Events are ignored while the tree is empty; otherwise the new check state is
				// applied to the element and completeness is recomputed.
				if (fItemViewer.getTree().getItemCount() > 0) {
					final Object elem = evt.getElement();
					fItemViewer.setChecked(elem, evt.getChecked());
					updatePageComplete();
				}
			}
		});

		new TooltipSupport(fItemViewer.getControl(), true, false);

		fSelectAllButton = new Button(itemComp, SWT.PUSH);
		fSelectAllButton.setText(Messages.SelectWorkItemsPage_SELECT_ALL_ACTION);
		fSelectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent evt) {
				// Loads the complete structure first, so the later check-all covers a fully loaded
				// tree.
				loadAndSelectAll();
			}
		});
		setButtonLayoutData(fSelectAllButton);

		fDeselectAllButton = new Button(itemComp, SWT.PUSH);
		fDeselectAllButton.setText(Messages.SelectWorkItemsPage_DESELECT_ALL_ACTION);
		fDeselectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent evt) {
				// Only completeness is recomputed here; the template's work items are not changed.
				fItemViewer.setAllChecked(false);
				updatePageComplete();
			}
		});
		setButtonLayoutData(fDeselectAllButton);

		fAddItemsButton = new Button(itemComp, SWT.PUSH);
		fAddItemsButton.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false, 1, 1));
		fAddItemsButton.setText(Messages.SelectWorkItemsPage_ADD_WORKITEMS_ACTION);
		fAddItemsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent evt) {
				final CreateWorkItemTemplateWizard wizard = getParentWizard();
				// When the wizard has no template yet, the dialog gets a null project area.
				final IProjectAreaHandle project = wizard.getTemplate() != null ? wizard.getTemplate().getProjectArea() : null;
				final WorkItemSelectionDialog dialog = new WorkItemSelectionDialog(getShell(), project, true);
				dialog.setShowCreateLink(false);
				// Filled by the background runnable and read on the UI thread after the
				// container's run returns.
				final List<Element<IWorkItem, IRelation>> newElems = new ArrayList<Element<IWorkItem, IRelation>>();

				final IWorkItemHandle[] newHandles = dialog.getMultipleWorkItems();
				// A null result from the dialog skips the whole fetch-and-add step.
				if (newHandles != null) {
					try {
						// Forked and cancelable; the container blocks its own controls until the
						// runnable finishes.
						getContainer().run(true, true, new IRunnableWithProgress() {

							public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									// Three units are set up, but only one is consumed by the
									// fetch; done() in the finally block closes the rest.
									final SubMonitor progress = SubMonitor.convert(monitor, Messages.SelectWorkItemsPage_TASK_ADD_WORKITEMS, 3);

									final IAuditableClient client = (IAuditableClient) wizard.getRepository().getClientLibrary(IAuditableClient.class);
									// Resolves all picked handles in a single call, with the full
									// profile, so the new elements carry complete work items.
									final List<IWorkItem> newItems = client.fetchCurrentAuditables(Arrays.asList(newHandles),
																	IWorkItem.FULL_PROFILE, progress.newChild(1));

									if (!newItems.isEmpty()) {
										newElems.addAll(getParentWizard().getResolvedInput().createElements(
																		newItems.toArray(new IWorkItem[newItems.size()])));
									}
								} catch (final TeamRepositoryException ex) {
									// Wrapping lets the repository failure pass through
									// IRunnableWithProgress's signature; it is caught below and
									// shown by handleFailedWorkItemLoad.
									throw new InvocationTargetException(ex, ex.getLocalizedMessage());
								} finally {
									monitor.done();
								}
							}
						});
					} catch (InterruptedException ex) {
						// Cancelling the run is turned into an unchecked
						// OperationCanceledException that leaves this listener.
						throw new OperationCanceledException();
					} catch (final InvocationTargetException ex) {
						handleFailedWorkItemLoad(ex);
					}
					if (!newElems.isEmpty()) {
						// The new elements become extra roots of the shared structure.
						getParentWizard().getResolvedInput().addRoots(newElems);
						updateWorkItemViewerInputIfDirty(wizard.getResolvedInput());
						// setInput is called unconditionally, so the viewer reloads even when the
						// dirty check found the roots equal to its current input.
						fItemViewer.setInput(getParentWizard().getResolvedInput().getRoots());

						// Checks are set last, because refreshing the input replaces the checked
						// set with the wizard's initial selection.
						for (final Element<IWorkItem, IRelation> cur : newElems) {
							fItemViewer.setChecked(cur, true);
						}
						updateTemplate();
						updatePageComplete();
					}
				}
			}
		});
		setButtonLayoutData(fDeselectAllButton);

		// Gives the description one quarter of the sash height and the item list three quarters.
		sashForm.setWeights(new int[] { 1, 3 });

		fNameText.setFocus();
		// Registers the composite as this page's control.
		setControl(composite);
		Dialog.applyDialogFont(composite);
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.new_work_item_template_wizard_main_page"); //$NON-NLS-1$
	}

	/**
	 * Builds the page error message from the exception's message, for example a non-empty reason
	 * is bound into the "reason" message text, while a null or empty one falls back to the plain
	 * resolve-failure message.
	 */
	private void handleFailedWorkItemLoad(final InvocationTargetException ex) {
		final String reason = ex.getLocalizedMessage();
		if (reason != null && reason.length() > 0) {
			setErrorMessage(NLS.bind(Messages.SelectWorkItemsPage_ERROR_RESOLVE_WORKITEMS_REASON,
					Messages.SelectWorkItemsPage_ERROR_RESOLVE_WORKITEMS, new Object[] { reason }));
		} else {
			setErrorMessage(Messages.SelectWorkItemsPage_ERROR_RESOLVE_WORKITEMS);
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		// Controls are refreshed only when the page becomes visible, so changes that earlier pages
		// made to the resolved input are picked up.
		super.setVisible(visible);
		if (visible == true) {
			updatePageControls();
		}
	}

	void updatePageControls() {
		// Pushes the current text and checks into the template before the viewer input may change.
		updateTemplate();

		final WorkBreakDownStructure inputItems = getParentWizard().getResolvedInput();
		// With no structure or an empty one, name, description and select/deselect are disabled;
		// the Add Items button is left enabled in both branches.
		if (inputItems == null || inputItems.isEmpty()) {
			fNameText.setEnabled(false);
			fDescriptionText.setEnabled(false);
			fSelectAllButton.setEnabled(false);
			fDeselectAllButton.setEnabled(false);
		} else {
			fNameText.setEnabled(true);
			fDescriptionText.setEnabled(true);
			updateWorkItemViewerInputIfDirty(inputItems);
			fSelectAllButton.setEnabled(true);
			fDeselectAllButton.setEnabled(true);
		}
	}

	private void updateWorkItemViewerInputIfDirty(final WorkBreakDownStructure inputItems) {
		final Object oldInput = fItemViewer.getInput();
		final List<Element<IWorkItem, IRelation>> newInput = inputItems.getRoots();
		// List.equals compares element by element, so a different list holding the same roots does
		// not trigger a reload.
		if (!newInput.equals(oldInput)) {
			updateWorkItemViewerInput(inputItems);
		}
	}

	private void updateWorkItemViewerInput(final WorkBreakDownStructure inputItems) {
		// setInput collapses the tree, so the expanded elements are captured before it and
		// restored afterwards.
		final Object[] expandedElements = fItemViewer.getExpandedElements();
		// Auto expand level 1 shows only the top level for elements that have no saved expansion.
		fItemViewer.setAutoExpandLevel(1);
		fItemViewer.setInput(inputItems.getRoots());
		if (expandedElements.length != 0) {
			fItemViewer.setExpandedElements(expandedElements);
			fItemViewer.refresh();
		}

		// Checks every element, at any depth, whose identifier is in the wizard's initial
		// selection. For example, with the selection {12, 40} and items 12, 15 and 40, items 12
		// and 40 are checked.
		final Set<Integer> initSelection = getParentWizard().getInitialSelection();
		final Set<Element<IWorkItem, IRelation>> checked = new HashSet<Element<IWorkItem, IRelation>>(initSelection.size());
		for (final Element<IWorkItem, IRelation> cur : inputItems.getWorkItems()) {
			if (initSelection.contains(cur.getIdentifier())) {
				checked.add(cur);
			}
		}
		fItemViewer.setCheckedElements(checked.toArray());
		updateTemplate();
	}

	private void updatePageComplete() {
		// Completeness uses the same rule as the end of updateTemplate. For example, a name of "
		// " trims to empty and keeps the page incomplete even when items are checked.
		final Object[] checkedItems = fItemViewer.getCheckedElements();
		final String templateName = fNameText.getText().trim();

		setPageComplete(templateName.length() > 0 && checkedItems != null && checkedItems.length > 0);
	}

	/**
	 * Copies the page state into the template when one exists. A blank name leaves the previous
	 * name in place, and the trimmed description is always written. Work items are replaced only
	 * when something is checked.
	 */
	void updateTemplate() {
		final Object[] checkedItems = fItemViewer.getCheckedElements();
		final String templateName = fNameText.getText().trim();
		final WorkItemTemplateDescriptor template = getParentWizard().getTemplate();
		if (template != null) {
			if (templateName.length() > 0) {
				template.setName(templateName);
			}
			template.setDescription(fDescriptionText.getText().trim());

			if (checkedItems != null && checkedItems.length > 0) {
				final Set<Integer> containedIDs = new HashSet<Integer>();
				final List<IWorkItem> workItems = new ArrayList<IWorkItem>();
				// Relation elements are skipped and identifiers are de-duplicated. For example,
				// checking item 7 under two parents plus item 9 gives the list [7, 9], in
				// checked-element order.
				for (final Object cur : checkedItems) {
					if (cur instanceof Element) {
						final Element curElem = (Element)cur;
						if (!curElem.isRelation() && !containedIDs.contains(curElem.getIdentifier())) {
							workItems.add((IWorkItem)curElem.getData());
							containedIDs.add(curElem.getIdentifier());
						}
					}
				}
				template.setWorkItems(workItems);
			}
		}
		setPageComplete(templateName.length() > 0 && checkedItems != null && checkedItems.length > 0);
	}

	private CreateWorkItemTemplateWizard getParentWizard() {
		// The cast assumes this page was added to a CreateWorkItemTemplateWizard.
		return (CreateWorkItemTemplateWizard)getWizard();
	}

	protected void loadAndSelectAll() {
		// A load failure only sets the error message; the checking below still runs on whatever
		// input is available.
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {

				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					loadIfRequired(monitor);
				}
			});
		} catch (InterruptedException ex) {
			throw new OperationCanceledException();
		} catch (final InvocationTargetException ex) {
			handleFailedWorkItemLoad(ex);
		}
		// The roots may have been replaced by loadIfRequired, so the input is refreshed and then
		// reset before everything is checked.
		updateWorkItemViewerInputIfDirty(getParentWizard().getResolvedInput());
		fItemViewer.setInput(getParentWizard().getResolvedInput().getRoots());
		fItemViewer.setAllChecked(true);
		updatePageComplete();
	}

	private void loadIfRequired(final IProgressMonitor monitor) throws InvocationTargetException {
		// Returns at once when the structure is already fully loaded, so repeated Select All
		// clicks do not fetch again.
		if (getParentWizard().getResolvedInput().isFullyLoaded()) {
			return;
		}

		final List<IWorkItem> roots = getParentWizard().getResolvedInput().getRootItems();
		final SubMonitor progress = SubMonitor.convert(monitor, Messages.SelectWorkItemsPage_TASK_SELECT_ALL, 3);
		WorkBreakDownStructure fullWbs = null;
		try {
			// Rebuilds the structure from its root work items with the flag set to true, and
			// replaces the wizard's resolved input with the result; repository failures are
			// wrapped for the container.
			fullWbs = getParentWizard().createWorkBreakDownStructure(roots, true, progress);
			getParentWizard().setResolvedInput(fullWbs);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e, e.getLocalizedMessage());
		}
	}

	public void setTemplateName(final String name) {
		// Does nothing before createControl has run; setText also fires the modify listener.
		if (fNameText != null) {
			fNameText.setText(name);
			updatePageComplete();
			updateTemplate();
		}
	}
}
