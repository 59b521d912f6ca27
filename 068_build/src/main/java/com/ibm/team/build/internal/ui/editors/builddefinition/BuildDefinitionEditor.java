/*
 * Runs a multi-page form editor for one build definition, editing a working copy that is created
 * in init and handed to every configuration-element page. createPages adds one page per
 * configuration element, sorted by build phase, and the header holds the ID field, the process
 * area field with its change button, and the request-build action. When the general page is added,
 * background jobs fetch engines and ancestor folders and pass the results back to the UI thread
 * with asyncExec. Saving runs preSave, proceedWithSave, performSave and then postSave, and a
 * refresh runs refreshBuildItem in the background and then handleRefreshComplete, both working on
 * the same shared fields.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.builddefinition.BuildConfigurationElementExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildConfigurationElementExtensionManager;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.impl.BuildItemNamePairImpl;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.editors.BuildItemEditor;
import com.ibm.team.build.internal.ui.editors.BuildItemEditorJob;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.build.internal.ui.wizards.builddefinition.Messages;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Keeps the definition working copy, its process area, the known engines and the folder path as
 * shared state, which the header widgets, the pages and the background jobs all read and replace.
 */
public class BuildDefinitionEditor extends BuildItemEditor {
	/**
	 * Event-broker topic posted with null data after the engine fetch results have been handed to
	 * the general page.
	 */
	public final static String TOPIC_BUILD_ENGINE_FETCH = "com/ibm/team/build/internal/ui/editors/builddefinition/BuildDefinitionEditor/AsyncBuildEngineFetchSuccessful"; //$NON-NLS-1$
	private BuildDefinitionEditorInput fEditorInput;
	protected IBuildDefinition fBuildDefinition;
	protected IProcessArea fProcessArea;
	/**
	 * Count of every build engine in the repository, not only those that support this definition;
	 * background work fills it and the general page receives it.
	 */
	private int fAllEnginesSize = 0;
	/**
	 * Folder path shown by the general page, with the nearest folder first; refreshBuildItem and
	 * performSave replace it.
	 */
	private IBuildItemNamePair[] fParentFolders;
	/**
	 * Folder that a new definition is moved into after its first successful save; null when the
	 * editor was not opened on a folder.
	 */
	private IBuildFolderHandle fParentFolderHandle;

	protected Text fIdText;
	private Text fProcessAreaText;
	private Button fChangeProcessAreaButton;
	protected boolean fIsNewDefinition;
	protected boolean fDirty;
	/**
	 * Keyed by the engine item's UUID value, not by the engine id, so an engine that arrives twice
	 * (for example the default engine also listed as supporting) is stored once.
	 */
	protected Map<String, IBuildEngine> fBuildEngineIdToItem = new HashMap<String, IBuildEngine>();
	/**
	 * Engine id to project area name; each fetch replaces the whole map instead of merging into
	 * it.
	 */
	protected Map<String, String> fBuildEngineIdToProjectAreaName = new HashMap<String, String>();
	private String fProjectAreaName;
	protected Action fRequestBuildAction;
	/**
	 * Created once and kept in a field so handleRefreshComplete can detach and reattach this same
	 * listener around programmatic text changes.
	 */
	private ModifyListener fIdModifiedListener = getIdModifiedListener();
	/**
	 * Becomes true on the first save attempt and is never reset here; pages can read it through
	 * isSaveAttempted.
	 */
	protected boolean fSaveAttempted;

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// Set border style on the header part of the form.
		getToolkit().setBorderStyle(SWT.BORDER);

		// A new definition starts with the action disabled, and postSave enables it only after a
		// save succeeds.
		fRequestBuildAction = createRequestBuildAction();
		if (fIsNewDefinition) {
			fRequestBuildAction.setEnabled(false);
		} else {
			fRequestBuildAction.setEnabled(true);
		}

		IToolBarManager toolBarManager = headerForm.getForm().getForm().getToolBarManager();
		// The action is created either way so postSave can always toggle it, but it reaches the
		// toolbar only when EnterpriseHelper allows a request from this UI.
		if (EnterpriseHelper.canRequestFromBaseBuildUI(fBuildDefinition)) {
			toolBarManager.add(fRequestBuildAction);
		}
		headerForm.getForm().getForm().updateToolBar();

		createContextMenu(headerForm.getForm().getForm());

		super.createHeaderContents(headerForm);

		// The second row reads the editor input and fProcessArea, so init must already have run
		// and the process area must be non-null.
		createHeaderSecondRow(headerForm);

	}

	protected void createContextMenu(Form form) {
		IMenuManager menuMgr = form.getMenuManager();
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
		// With remove-all-when-shown the manager is emptied before each display, so the listener
		// must add the configure action again every time, and the "additions" separator does not
		// survive the first showing.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(getMenuListener());
	}

	protected IMenuListener getMenuListener() {
		return new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// A fresh Action is built each time the menu opens, so no state carries over
				// between openings.
				manager.add(getConfigureAction());
			}
		};
	}

	protected IAction getConfigureAction() {
		return new Action(BuildDefinitionEditorMessages.BuildDefinitionEditor_EDIT_CONFIGURATION_ACTION) {
			@Override
			public void runWithEvent(Event event) {
				EditConfigurationDialog dialog = getEditConfigurationDialog();
				// Holding Ctrl tells the dialog to ignore the template; run() passes a null event,
				// so the menu path without an event never sets this.
				if (event != null && ((event.stateMask & SWT.CTRL) != 0)) {
					dialog.setIgnoreTemplate(true);
				}
				if (dialog.open() == Window.OK) {
					// Lists are passed in unspecified, pre-build, post-build order, which is the
					// order in which updateDefinitionAndPages rebuilds the element list.
					updateDefinitionAndPages(
						dialog.getOrderedSelectedElementIds(BuildPhase.UNSPECIFIED),
						dialog.getOrderedSelectedElementIds(BuildPhase.PRE_BUILD),
						dialog.getOrderedSelectedElementIds(BuildPhase.POST_BUILD));
					// The editor is marked dirty on OK even when the selection did not change.
					fDirty = true;
					fireDirtyPropertyChangeEvent();
				}
			}
			@Override
			public void run() {
				runWithEvent(null);
			}
		};
	}

	protected EditConfigurationDialog getEditConfigurationDialog() {
		return new EditConfigurationDialog(getSite().getShell(), fBuildDefinition);
	}

	protected void updateDefinitionAndPages(
		List<String> selectedUnspecifiedElementIds,
		List<String> selectedPreBuildElementIds,
		List<String> selectedPostBuildElementIds) {
		// Rebuilds the definition's element list in phase order from the dialog's selections, then
		// works out which pages to drop and which to add. Existing element objects are moved into
		// this insertion-ordered map and removed from the definition, so reselected elements keep
		// their settings. Elements in the BUILD phase are not among the dialog's lists and are
		// always put back, between the pre-build and post-build ones. Example: original A
		// (pre-build) and B (build), dialog returns empty lists: B is re-added, and A ends up in
		// removedElementIds.
		Map<String, IBuildConfigurationElement> originalElements = new LinkedHashMap<String, IBuildConfigurationElement>();
		for (Iterator iterator = fBuildDefinition.getConfigurationElements().iterator();iterator.hasNext();) {
			IBuildConfigurationElement element = (IBuildConfigurationElement) iterator.next();
			originalElements.put(element.getElementId(), element);
			iterator.remove();
		}
		// Unspecified and pre-build selections must be added before the BUILD loop below, and
		// post-build after it, so the final list runs in phase order.
		addOriginalAndNewElements(originalElements, selectedUnspecifiedElementIds);
		addOriginalAndNewElements(originalElements, selectedPreBuildElementIds);
		for(IBuildConfigurationElement element: originalElements.values()) {
			if(element.getBuildPhase() == BuildPhase.BUILD) {
				fBuildDefinition.getConfigurationElements().add(element);
			}
		}
		addOriginalAndNewElements(originalElements, selectedPostBuildElementIds);

		// An original id counts as removed when no element with that id is in the rebuilt list.
		List<String> removedElementIds = new ArrayList<String>();
		for(String originalElementId: originalElements.keySet()) {
			if (fBuildDefinition.getConfigurationElement(originalElementId) == null) {
				removedElementIds.add(originalElementId);
			}
		}
		// An id counts as added when it is in the rebuilt list but was not in the original map, so
		// it has no page yet.
		List<String> addedElementIds = new ArrayList<String>();
		for(Object object: fBuildDefinition.getConfigurationElements()) {
			IBuildConfigurationElement currentElement = (IBuildConfigurationElement) object;
			if (! originalElements.containsKey(currentElement.getElementId())) {
				addedElementIds.add(currentElement.getElementId());
			}
		}
		removeBuiltInSettings(fBuildDefinition, removedElementIds);
		removePages(removedElementIds);
		// We remove all of the pages before adding any new pages
		// so that any of the modified built-in settings do not get clobbered
		// by the pages being removed.
		// We need to add the pages through "Edit Configuration" so that
		// the 'uncategorized' warning is triggered if necessary.
		addPages(addedElementIds, true);
		// if there is only one page, display it
		if (getPages().length == 1) {
			setActivePage(0);
		}
		// Clears every form message and every page image, not only those of removed pages, because
		// markers that point at removed controls cannot be told apart here.
		if (removedElementIds.size() > 0) {
			getMessageManager().removeAllMessages();
			for (int i = 0; i < getPages().length; i++) {
				setPageImage(i, null);
			}
		}
	}

	protected IMessageManager getMessageManager() {
		return fMessageManager;
	}

	/**
	 * For each removed element, first deletes the generic properties its extension declares, then
	 * resets the built-in setting owned by the known element ids: the schedule is disabled,
	 * expected contributions are cleared, all generically editable properties are dropped, or
	 * result pruning is disabled.
	 */
	private void removeBuiltInSettings(IBuildDefinition buildDefinition, List<String> removedElementIds) {
		for(String elementId: removedElementIds) {
			removeGenericPropertiesForElement(buildDefinition, elementId);
			// Only the schedule's enabled flag is turned off; the schedule's other settings stay
			// in the definition.
			if (elementId.equals("com.ibm.team.build.schedule")) //$NON-NLS-1$
				buildDefinition.getBuildSchedule().setScheduleEnabled(false);
			else if (elementId.equals("com.ibm.team.build.expectedContributions")) { //$NON-NLS-1$
				buildDefinition.getExpectedContributions().clear();
			} else if (elementId.equals("com.ibm.team.build.properties")) { //$NON-NLS-1$
				removeEditableProperties(buildDefinition);
			} else if (elementId.equals("com.ibm.team.build.general")) { //$NON-NLS-1$
				buildDefinition.getBuildResultPruningPolicy().setEnabled(false);
			}
		}
	}

	/**
	 * Removes every property that allows generic editing, whatever element declared it, through
	 * the iterator so the live list is changed while it is walked.
	 */
	private void removeEditableProperties(IBuildDefinition buildDefinition) {
		for(Iterator iter = buildDefinition.getProperties().iterator();iter.hasNext();) {
			IBuildProperty property = (IBuildProperty) iter.next();
			if (property.isGenericEditAllowed())
			{
				iter.remove();
			}
		}
	}

	/**
	 * Properties are matched by name against the extension's generic properties; an id with no
	 * registered extension leaves the definition unchanged.
	 */
	private void removeGenericPropertiesForElement(IBuildDefinition buildDefinition, String elementId) {
		BuildConfigurationElementExtension elementExtension =
			BuildConfigurationElementExtensionManager.getInstance().getBuildConfigurationElement(elementId);
		if (elementExtension == null) return;
		for(IBuildProperty elementProperty: elementExtension.getGenericProperties()) {
			IBuildProperty definitionProperty = buildDefinition.getProperty(elementProperty.getName());
			if (definitionProperty != null) {
				buildDefinition.getProperties().remove(definitionProperty);
			}
		}
	}

	protected void addPages(List<String> addedElementIds) {
		addPages(addedElementIds, false);
	}

	/**
	 * Each failing id gets its own error dialog and log entry, and the loop goes on with the next
	 * id, so several failures open several dialogs.
	 */
	protected void addPages(List<String> addedElementIds,boolean isAddedThroughEditConfiguration) {
		for(String elementId: addedElementIds) {
			try {
				addPage(elementId, isAddedThroughEditConfiguration);
			} catch (CoreException exception) {
				MessageDialog dialog = getErrorDialog(BuildDefinitionEditorMessages.BuildDefinitionEditor_ERROR_ADDING_PAGES);
				dialog.open();
				BuildUIPlugin.log(exception);
			}
		}
	}

	/**
	 * Modal error dialog on the editor shell with a single OK button, which is also the default.
	 */
	protected MessageDialog getErrorDialog(String message) {
		return new MessageDialog(
			getSite().getShell(),
			BuildDefinitionEditorMessages.BuildDefinitionEditor_ERROR, null,
			message,
			MessageDialog.ERROR,
			new String[] { IDialogConstants.OK_LABEL },
			0);
	}

	/**
	 * The page array is read again for each id because removePage shifts the indices of later
	 * pages; ids with no matching page are skipped.
	 */
	private void removePages(List<String> removedElementIds) {
		for(String elementId: removedElementIds) {
			IFormPage[] formPages = getPages();
			int index = -1;
			for(int i = 0; i < formPages.length; i++) {
				if (formPages[i].getId().equals(elementId)) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				removePage(index);
			}
		}
	}

	/**
	 * For each selected id, puts the original element back if there was one; otherwise asks the
	 * registry for the element and passes it to initializeConfiguration. Ids that the registry
	 * does not know are silently skipped.
	 */
	private void addOriginalAndNewElements(Map<String, IBuildConfigurationElement> originalElements, List<String> selectedElementIds) {
		for(String elementId: selectedElementIds) {
			IBuildConfigurationElement element = (IBuildConfigurationElement) originalElements.get(elementId);
			if (element != null) {
				fBuildDefinition.getConfigurationElements().add(element);
			} else {
				element =
					BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(elementId);
				if (element != null) {
					fBuildDefinition.initializeConfiguration(element);
				}
			}
		}
	}

	/**
	 * The icon comes from an overridden getter instead of a set image, so the descriptor is looked
	 * up on each call.
	 */
	protected Action createRequestBuildAction() {
		// Request Build button
		Action requestBuildAction = new Action(BuildDefinitionEditorMessages.BuildDefinitionEditor_REQUEST_BUILD, Action.AS_PUSH_BUTTON) {
			@Override
			public ImageDescriptor getImageDescriptor() {
				return BuildUIPlugin.getImageDescriptor("icons/elcl16/rquebuild.gif"); //$NON-NLS-1$
			}
			@Override
			public void run() {
			    handleRequestBuild();
			}
		};
		return requestBuildAction;
	}

	/**
	 * Builds a six-column row under the form title: ID label, ID text, a 5-pixel spacer, process
	 * area label, read-only process area text and the change button, which is exactly one row of
	 * six cells.
	 */
	private void createHeaderSecondRow(IManagedForm headerForm) {
		FormToolkit toolkit = getToolkit();
		Composite head = headerForm.getForm().getForm().getHead();

		Composite headClient = new Composite(head, SWT.NONE);
		GridLayout layout = new GridLayout(6, false);
		layout.horizontalSpacing = 7;
		headClient.setLayout(layout);
		GridData gridData = new GridData();
		headClient.setLayoutData(gridData);

		// ID label
		Label label = toolkit.createLabel(headClient, BuildDefinitionEditorMessages.BuildDefinitionEditor_ID_LABEL);
		label.setBackground(null);

		BuildDefinitionEditorInput input = (BuildDefinitionEditorInput)getEditorInput();

		// The ID goes through TextProcessor for bidirectional display, and getIdValue reverses
		// this with deprocess before the value is stored.
		fIdText= toolkit.createText(headClient, TextProcessor.process(input.getBuildDefinition().getId()));
		GridData layoutData= new GridData(GridData.FILL_HORIZONTAL);
		layoutData.widthHint = 100;
		fIdText.setLayoutData(layoutData);
		// The listener is attached after the text was created with its starting value, so the
		// starting value neither marks the editor dirty nor writes back to the definition.
		fIdText.addModifyListener(fIdModifiedListener);

		// horizontal blank space
		label = toolkit.createLabel(headClient, ""); //$NON-NLS-1$
		gridData = new GridData();
		gridData.widthHint = 5;
		label.setLayoutData(gridData);
		label.setBackground(null);

		// Process Area label
		label = getToolkit().createLabel(headClient, BuildDefinitionEditorMessages.BuildDefinitionEditor_FIELD_TITLE_PROCESS_AREA);
		label.setBackground(null);
		gridData = new GridData();
		label.setLayoutData(gridData);

		// fProcessArea is dereferenced here, so the editor input must supply a process area.
		fProcessAreaText = getToolkit().createText(headClient, TextProcessor.process(fProcessArea.getName()), SWT.BORDER | SWT.SINGLE);
		fProcessAreaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fProcessAreaText.setEditable(false);
		fChangeProcessAreaButton = getToolkit().createButton(headClient, BuildDefinitionEditorMessages.BuildDefinitionEditor_BUTTON_LABEL_CHANGE_PROCESS_AREA, SWT.PUSH);
		fChangeProcessAreaButton.addSelectionListener(getProcessAreaSelectionListener());
		// The tab title starts as the stored ID, and handleIdModification keeps it in step with
		// edits.
		setPartName(input.getBuildDefinition().getId());

		headerForm.getForm().setHeadClient(headClient);
	}

	/**
	 * The dialog is only opened here; whatever it does after that is left to it.
	 */
	protected void handleRequestBuild() {
		RequestBuildDialog dialog = createRequestBuildDialog();

	    dialog.open();
	}

	protected RequestBuildDialog createRequestBuildDialog() {
		// The dialog gets the current working copy, so unsaved edits are what it sees.
		RequestBuildDialog requestBuildDialog = new RequestBuildDialog(getEditorSite().getShell(), fBuildDefinition);
		requestBuildDialog.setWorkbenchPartSite(getSite());
		return requestBuildDialog;
	}

	@Override
    protected String getHeaderTitleText() {
		// The template id picks a package, deployment or promotion title; any other template, or a
		// null definition, falls back to the build definition title.
		if ( fBuildDefinition != null ) {
			String templateId = EnterpriseHelper.getTemplateId(fBuildDefinition);
			if (EnterpriseHelper.isPackagingTemplate(templateId))
				return BuildDefinitionEditorMessages.PackageDefinitionEditor_HEADER_TITLE;
			else if (EnterpriseHelper.isDeploymentTemplate(templateId))
				return BuildDefinitionEditorMessages.DeploymentDefinitionEditor_HEADER_TITLE;
			else if (EnterpriseHelper.isPromotionTemplate(templateId))
				return BuildDefinitionEditorMessages.PromotionDefinitionEditor_HEADER_TITLE;
		}
		return BuildDefinitionEditorMessages.BuildDefinitionEditor_HEADER_TITLE;
	}

	@Override
    protected Image getHeaderTitleImage() {
		return BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public IItem getBuildItem() {
		return fBuildDefinition;
	}

	@Override
	public ITeamRepository getTeamRepository() {
		return fEditorInput.getTeamRepository();
	}

	/**
	 * True only when the input is a new definition and it came with a template.
	 */
	public boolean isBuildDefinitionCreatedUsingTemplate()
	{
		if(fEditorInput.isNewBuildDefinition() && fEditorInput.getBuildDefinitionTemplate()!=null)
			return true;
		else
			return false;
	}
	/**
	 * Adds a page for each configuration element sorted by build phase ordinal. Arrays.sort on
	 * objects is stable, so elements in the same phase keep their list order. The first exception
	 * stops the loop and is logged, so later elements get no page. addPage ignores ids that
	 * already have a page, which lets handleRefreshComplete call this again to add only new ones.
	 */
	protected void addPages() {
		try {
			Object[] configurationElements = fBuildDefinition.getConfigurationElements().toArray();
			Arrays.sort(configurationElements, getConfigurationElementComparator());
			for(Object object: configurationElements) {
				addPage(((IBuildConfigurationElement)object).getElementId());
			}
		} catch (PartInitException exception) {
			logError(exception);
		} catch (IllegalArgumentException exception) {
			logError(exception);
		} catch (CoreException exception) {
			logError(exception);
		}
	}

	/**
	 * Creates the page control right away instead of waiting for the tab to be selected, and gives
	 * it the container's menu so the context menu with the configure action also appears over page
	 * content.
	 */
	protected void initializePage(IFormPage page) {
		page.createPartControl(getContainer());
		setControl(page.getIndex(), page.getPartControl());
		page.getPartControl().setMenu(getContainer().getMenu());
	}

	protected int addPage(String elementId) throws IllegalArgumentException, CoreException {
		return addPage(elementId, false);
	}

	/**
	 * Returns -1 when a page with this id already exists, when no editor extension is registered
	 * for the id, or when the factory returns no editor. Only then is the new page's index
	 * returned.
	 */
	protected int addPage(String elementId,boolean isAddedThroughEditConfiguration)
												throws IllegalArgumentException, CoreException {
		int pageIndex = -1;
		// treat an attempt to add a page that already exists as a no-op
		if (getPage(elementId) == null) {
			BuildConfigurationElementEditorExtension editorExtension =
				BuildConfigurationElementEditorExtensionManager.getInstance().getBuildConfigurationElementEditor(elementId);
			if (editorExtension != null) {
				IConfigurationElementEditorFactory factory = editorExtension.createEditorFactory();
				AbstractConfigurationElementEditor elementEditor = factory.createElementEditor(
						editorExtension.getElementIdAttribute(),
						editorExtension.getNameAttribute());
				// The page has to be initialized and given the working copy before
				// addPage(elementEditor), so that it edits the current definition.
				if (elementEditor != null) {
					elementEditor.initialize(this);
					elementEditor.setWorkingCopy(fBuildDefinition);
					elementEditor.setIsAddedThroughEditConfiguration(isAddedThroughEditConfiguration);
					pageIndex = addPage(elementEditor);
					// The general page gets the folder path and project area name before
					// initializePage, so its controls are built with these values.
					if (elementEditor instanceof GeneralConfigurationEditor) {
						((GeneralConfigurationEditor) elementEditor).setFolderParentPairs(fParentFolders);
						((GeneralConfigurationEditor) elementEditor).setProjectAreaName(this, ConnectedProjectAreaRegistryHelper.getProjectAreaName(fProcessArea.getProjectArea()));
					}
					initializePage(getPages()[pageIndex]);
					// The background fetches start only after the general page's controls exist,
					// because their asyncExec results write into those controls; ancestor folders
					// are not fetched for enterprise definitions.
					if (elementEditor instanceof GeneralConfigurationEditor) {
						fetchBuildEngines((GeneralConfigurationEditor) elementEditor);
						if (! EnterpriseHelper.isEnterpriseDefinition(fBuildDefinition))
							fetchAncestorFolders((GeneralConfigurationEditor) elementEditor);
					}
				}
			}
		}
		return pageIndex;
	}

	/**
	 * Linear search by page id; returns null when no page matches.
	 */
	private IFormPage getPage(String elementId) {
		IFormPage[] formPages = getPages();
		for(int i = 0; i < formPages.length; i++) {
			if (formPages[i].getId().equals(elementId)) {
				return formPages[i];
			}
		}
		return null;
	}

	@Override
    protected void createPages() {

		// With no configuration elements, no pages are created at all and only an error dialog is
		// shown.
		IBuildDefinition buildDefinition = fEditorInput.getBuildDefinition();
		if (! buildDefinition.getConfigurationElements().isEmpty()) {
			super.createPages();
			String initialPageId = fEditorInput.getInitialPageId();
			// The requested initial page is activated only when a page with that id actually
			// exists; otherwise the default page stays active.
			if (initialPageId != null) {
				for(Object object:pages) {
					IFormPage page = (IFormPage) object;
					if (page.getId().equals(initialPageId)) {
						setActivePage(initialPageId);
						break;
					}
				}
			}
		} else {
			Dialog dialog = getErrorDialog(BuildDefinitionEditorMessages.BuildDefinitionEditor_NO_CONFIG_ELEMENTS);
			dialog.open();
		}
	}
	/**
	 * Warn-on-error reporting is chosen for this job before it is scheduled.
	 */
	private void fetchBuildEngines(final GeneralConfigurationEditor generalPage) {
		BuildItemEditorJob job = getFetchBuildEnginesJob(generalPage);
		job.setWarnOnError();
		job.schedule();
	}
	private void fetchAncestorFolders(final GeneralConfigurationEditor generalPage) {
		BuildItemEditorJob job = getFetchAncestorFoldersJob(generalPage);
		job.setWarnOnError();
		job.schedule();
	}

	/**
	 * In the background, collects engines that support the saved definition, the built-in default
	 * engine and, for a new definition, engines that support its template. It also counts all
	 * engines and reads the project area name. Results go into the editor's fields, and the
	 * general page is updated on the UI thread only if the editor has not been disposed by then.
	 */
	protected BuildItemEditorJob getFetchBuildEnginesJob(final GeneralConfigurationEditor generalPage) {
		String jobName = BuildDefinitionEditorMessages.BuildDefinitionEditor_FETCHING_BUILD_ENGINES;
		return new BuildItemEditorJob(jobName, true, this) {
			@Override
			protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
				List<IBuildEngine> buildEngines = new ArrayList<IBuildEngine>();
				// A new definition has not been saved yet, so there are no engines that support it
				// to query.
				if (! isNewItem()) {
					List<IBuildEngine> supportingEngines = getBuildEngines((IBuildDefinitionHandle) fBuildDefinition.getItemHandle(), new SubProgressMonitor(monitor, 1));
					if (supportingEngines != null) {
						buildEngines.addAll(supportingEngines);
					}
				}
				// use the built in engine
				ITeamBuildClient client = (ITeamBuildClient) getTeamRepository()
				.getClientLibrary(ITeamBuildClient.class);
				IBuildEngine defaultEngine = client.getBuildEngine(IBuildEngine.DEFAULT_ENGINE_ID, monitor);
				if (defaultEngine != null) {
					buildEngines.add(defaultEngine);
				}
				// Count all build engines
				fAllEnginesSize = getAllBuildEnginesSize(new SubProgressMonitor(monitor, 1));

				fProjectAreaName = fetchProjectAreaName(fProcessArea, new SubProgressMonitor(monitor, 1));

				// The template is passed as the definition handle; the returned engines' ids are
				// collected so the general page can record them as changed engines.
				List<IBuildEngine> enginesToAdd = getBuildEnginesToAdd(fEditorInput.getBuildDefinitionTemplate(), new SubProgressMonitor(monitor, 1));
				final Set<String> engineIdsToAdd = new HashSet<String>();
				for (IBuildEngine engine : enginesToAdd) {
					engineIdsToAdd.add(engine.getId());
				}

				// This local map uses the engine id as key, which is what the project-name lookup
				// needs, while fBuildEngineIdToItem uses the UUID; the two keys must not be mixed.
				Map<String, IBuildEngine> engineIdToItem = new HashMap<String, IBuildEngine>();
				buildEngines.addAll(enginesToAdd);
				for (IBuildEngine engine : buildEngines) {
					engineIdToItem.put(engine.getId(), engine);
					fBuildEngineIdToItem.put(engine.getItemId().getUuidValue(), engine);
				}

				fBuildEngineIdToProjectAreaName = getEngineIdToProjectName(generalPage, engineIdToItem, monitor);

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// asyncExec may run after the editor has closed, so disposal is checked
						// before any widget is touched.
						if (!isDisposed()) {
							handleAsyncBuildEngineFetchSuccessful(generalPage, engineIdsToAdd);
						}
					}
				});
			}
		};
	}

	/**
	 * Retrieve all the project areas for the engines
	 * @param generalPage
	 * @param engineIdToItem
	 * @param monitor
	 * @return a map from engine id to project name
	 * @throws TeamRepositoryException
	 */
	private Map<String, String> getEngineIdToProjectName(
			GeneralConfigurationEditor generalPage,
			Map<String, IBuildEngine> engineIdToItem,
			IProgressMonitor monitor) throws TeamRepositoryException {

		// Returns an empty map when there is no general page; otherwise the page's lookup result
		// is copied into a new HashMap.
		Map<String, String> engineIdToProjectNameMap = new HashMap<String, String>();
		if (generalPage != null) {
			engineIdToProjectNameMap.putAll(generalPage.fetchIdToProjectName(engineIdToItem, monitor));
		}
		return engineIdToProjectNameMap;
	}
	/**
	 * For a new definition opened on a folder, the path is that folder followed by its own
	 * ancestors, since the unsaved definition has no folder yet. Example: folder F whose ancestors
	 * are [G, Root] gives [F, G, Root]. Otherwise the definition's own ancestors are fetched. A
	 * repository error is logged, and an empty array is still delivered to the page.
	 */
	protected BuildItemEditorJob getFetchAncestorFoldersJob(final GeneralConfigurationEditor generalPage) {
		String jobName = BuildDefinitionEditorMessages.BuildDefinitionEditor_RETRIEVING_ANCESTOR_FOLDERS;
		return new BuildItemEditorJob(jobName, true, this) {
			@Override
			protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
				try {
					IBuildItemNamePair[] pairs = new IBuildItemNamePair[0];
					try {
						if (isNewItem() && fParentFolderHandle != null) {
							IBuildFolder parentFolder = (IBuildFolder) getTeamRepository().itemManager().fetchCompleteItem(fParentFolderHandle, 1, new SubProgressMonitor(monitor, 1));
							BuildItemNamePairImpl parentPair = (BuildItemNamePairImpl) DtoFactory.eINSTANCE.createBuildItemNamePair();
							parentPair.setName(parentFolder.getName());
							parentPair.setItem(parentFolder);
							IBuildItemNamePair[] folderAncestors = getBuildClient().getAncestorFolders(fParentFolderHandle, new SubProgressMonitor(monitor, 1));
							// One extra slot is kept at index 0 for the parent folder, and the
							// ancestors are copied in starting at index 1.
							pairs = new IBuildItemNamePair[folderAncestors.length + 1];
							System.arraycopy(folderAncestors, 0, pairs, 1, folderAncestors.length);
							pairs[0] = parentPair;
						} else {
							pairs = getBuildClient().getAncestorFolders(fBuildDefinition, new SubProgressMonitor(monitor, 1));
						}
					} catch (TeamRepositoryException e) {
						BuildUIPlugin.log(e);
					}
					final IBuildItemNamePair[] parentPairs = pairs;
						Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!isDisposed()) {
								handleAsyncAncestorFoldersFetchSuccessful(generalPage, parentPairs);
							}
						}
					});
				} finally {
					// The monitor is marked done even when the UI handoff throws.
					monitor.done();
				}
			}
		};
	}

	/**
	 * Returns a non-null list: empty unless this is a new item with a template handle, and also
	 * empty if the query fails, since the error is only logged.
	 */
	private List<IBuildEngine> getBuildEnginesToAdd(IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor) {
		List<IBuildEngine> enginesToAdd = new ArrayList<IBuildEngine>();
		if (isNewItem() && buildDefinitionHandle != null) {
			try {
				enginesToAdd = getBuildEngines(buildDefinitionHandle, monitor);
			} catch (TeamRepositoryException exception) {
				BuildUIPlugin.log(exception);
			}
		}
		return enginesToAdd;
	}

	/**
	 * Get the total number of build engines
	 * @param monitor
	 * @return number of build engines
	 * @throws TeamRepositoryException
	 */
	protected int getAllBuildEnginesSize(IProgressMonitor monitor) throws TeamRepositoryException {
		// Counts handles page by page, 512 at a time, without fetching the full items. Example:
		// 1030 engines are counted as 512 + 512 + 6.
		int size = 0;
		IBaseBuildEngineQueryModel.IBuildEngineQueryModel model = IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT;
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(model);

		ItemQueryIterator<IBuildEngineHandle>iter = new ItemQueryIterator<IBuildEngineHandle>(getBuildClient(),
						itemQuery, IQueryService.EMPTY_PARAMETERS);

		while (iter.hasNext(monitor)) {
			List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
			size += engineHandles.size();
		}
		return size;
	}
	/**
	 * Fetches the build engines that support the specified build definition.
	 *
	 * @param buildDefinitionHandle
	 * @return build engines
	 * @throws TeamRepositoryException
	 */
	protected List<IBuildEngine> getBuildEngines(IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemManager itemManager = fEditorInput.getTeamRepository().itemManager();
		IBaseBuildEngineQueryModel.IBuildEngineQueryModel model = IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT;
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(model);
		// retrieves only the engines that supports the build definitions
		itemQuery.filter(model.supportedBuildDefinitions()._contains(itemQuery.newItemHandleArg()));

		ItemQueryIterator<IBuildEngineHandle>iter = new ItemQueryIterator<IBuildEngineHandle>(getBuildClient(),
						itemQuery, new Object[] { buildDefinitionHandle });

		// Process the build engine result pages
		LinkedList<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();
		while (iter.hasNext(monitor)) {
			List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
			// Full items are fetched one page of handles at a time, so at most 512 items are
			// requested per call.
			buildEngines.addAll(itemManager.fetchCompleteItems(engineHandles, 1, monitor));
		}

		// Remove any build engine definitions that happens to be null.
		for(Iterator enginesIter = buildEngines.iterator();enginesIter.hasNext();) {
			Object next = enginesIter.next();
			if (next == null) {
				enginesIter.remove();
			}
		}

		return buildEngines;
	}

	/**
	 * Fetches only the project area's name property instead of the full item; a null process area
	 * gives null.
	 */
	protected String fetchProjectAreaName(IProcessArea processArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (processArea != null) {
			IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
			IProjectArea partialProjectArea = (IProjectArea) getTeamRepository().itemManager().fetchPartialItem(projectAreaHandle, 0, Collections.singletonList("name"), monitor); //$NON-NLS-1$
			return partialProjectArea.getName();
		}
		return null;
	}

	/**
	 * The 'new definition' flag passed on is true only for a new definition without a template,
	 * whereas handleRefreshComplete passes fIsNewDefinition alone. The event is posted only after
	 * the page has been updated.
	 */
	protected void handleAsyncBuildEngineFetchSuccessful(GeneralConfigurationEditor generalPage,
			Set<String> enginesToAdd) {

		// Initialize at any time
		generalPage.initializeBuildEngines(fBuildEngineIdToItem.values(), fBuildEngineIdToProjectAreaName, fProjectAreaName, fIsNewDefinition & (fEditorInput.getBuildDefinitionTemplate() == null), fAllEnginesSize);
		generalPage.updateChangedBuildEngines(enginesToAdd);
		@SuppressWarnings("restriction")
		IEventBroker service = (IEventBroker) PlatformUI.getWorkbench().getService(IEventBroker.class);
		service.post(TOPIC_BUILD_ENGINE_FETCH, null);
	}

	/**
	 * If a parent folder was given but no path came back, for example because the fetch failed,
	 * the uncategorized warning is armed; postSave shows it after the next save.
	 */
	protected void handleAsyncAncestorFoldersFetchSuccessful(GeneralConfigurationEditor generalPage, IBuildItemNamePair[] pairs) {
		if (fParentFolderHandle != null && pairs.length == 0) {
			generalPage.setUncategorizedWarningState(true);
		}
		generalPage.setFolderParentPairs(pairs);
		generalPage.refreshFolderComposite();
	}
	/**
	 * Orders elements by build phase ordinal, and subtracting ordinals cannot overflow for an
	 * enum's small range.
	 */
	protected Comparator getConfigurationElementComparator() {
		return new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				IBuildConfigurationElement element1 = (IBuildConfigurationElement) object1;
				IBuildConfigurationElement element2 = (IBuildConfigurationElement) object2;
				return element1.getBuildPhase().ordinal() - element2.getBuildPhase().ordinal();
			}
		};
	}
	protected void logError(Exception exception) {
		BuildUIPlugin.log(exception);
	}

	/**
	 * Runs off the UI thread: it reloads the definition, makes a new working copy and gives it to
	 * every page, and reloads the process area. It then rebuilds the engine map keyed by UUID from
	 * the supporting engines plus the default engine, recounts all engines and reloads the folder
	 * path. handleRefreshComplete later pushes these fields into the widgets.
	 */
	@Override
	protected void refreshBuildItem(IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository teamRepository = fEditorInput.getTeamRepository();

		// The fetch uses the current working copy as its handle; the fetched item is then replaced
		// by a fresh working copy so later edits do not touch the fetched item.
		fBuildDefinition = (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(fBuildDefinition, 1, monitor);
		fBuildDefinition = (IBuildDefinition) fBuildDefinition.getWorkingCopy();
		updatePageWorkingCopies(fBuildDefinition);
		IProcessAreaHandle processAreaHandle = fBuildDefinition.getProcessArea();
		if (processAreaHandle != null) {
			fProcessArea = (IProcessArea)teamRepository.itemManager().fetchCompleteItem(processAreaHandle, 1, monitor);
		}

		fProjectAreaName = fetchProjectAreaName(fProcessArea, monitor);

		// The engine buttons are disabled through asyncExec because this method does not run on
		// the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				handleAsyncDisableEngineButtons();
			}
		});

		// The map is cleared before refilling, so engines that no longer support the definition
		// drop out; template engines are not added back here.
		fBuildEngineIdToItem.clear();
		// retrieves the engines that supports the build definition
		List<IBuildEngine> buildEngines = getBuildEngines((IBuildDefinitionHandle) fBuildDefinition.getItemHandle(), monitor);
		// use the built in engine
		ITeamBuildClient client = (ITeamBuildClient) getTeamRepository().getClientLibrary(ITeamBuildClient.class);
		IBuildEngine defaultEngine = client.getBuildEngine(IBuildEngine.DEFAULT_ENGINE_ID, monitor);
		if (defaultEngine != null) {
			buildEngines.add(defaultEngine);
		}
		// Count all engines
		fAllEnginesSize = getAllBuildEnginesSize(new SubProgressMonitor(monitor, 1));

		for (IBuildEngine buildEngine : buildEngines) {
			fBuildEngineIdToItem.put(buildEngine.getItemId().getUuidValue(), buildEngine);
		}

		GeneralConfigurationEditor generalPage = getGeneralPage();
		// Project names are looked up only when a general page exists to do the lookup; otherwise
		// the previous map is kept.
		if (generalPage != null) {
			Map<String, IBuildEngine> engineIdToItem = new HashMap<String, IBuildEngine>();
			for (IBuildEngine engine : buildEngines) {
				engineIdToItem.put(engine.getId(), engine);
			}
			fBuildEngineIdToProjectAreaName = getEngineIdToProjectName(generalPage,
					engineIdToItem, monitor);
		}

		IBuildItemNamePair[] parentFolders = getBuildClient().getAncestorFolders(fBuildDefinition, monitor);
		fParentFolders = parentFolders;
	}

	/**
	 * Each of the three engine buttons is checked for null on its own, so a general page that
	 * lacks some of them is still handled.
	 */
	protected void handleAsyncDisableEngineButtons() {
		if (!isDisposed()) {
			Button button;
			GeneralConfigurationEditor generalPage = getGeneralPage();
			if (generalPage != null) {
				button = generalPage.getCreateBuildEngineButton();
				if (button != null) {
					button.setEnabled(false);
				}
				button = generalPage.getAddBuildEnginesButton();
				if (button != null) {
					button.setEnabled(false);
				}
				button = generalPage.getRemoveBuildEngineButton();
				if (button != null) {
					button.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Left empty: this editor has no sections of its own to dispose.
	 */
	@Override
    protected void disposeEditorSections() {
	}

	/**
	 * Pushes the refreshed state into the UI in a set order: clear markers, reset the header
	 * fields, add pages for new elements, remove pages whose element is gone, then refresh and
	 * reflow each remaining page. Finally the editor is marked clean and the general page gets the
	 * engine data.
	 */
	@Override
    protected void handleRefreshComplete() {
		getMessageManager().removeAllMessages();
		for (int index = 0; index < getPages().length; index++)
			setPageImage(index, null);
		// Remove the modify listener before updating the id text with the new id,
		// so that the listener does not set the build definition id.
		// Once it is set, add the listener back for any changes.
		fIdText.removeModifyListener(fIdModifiedListener);
		fIdText.setText(TextProcessor.process(fBuildDefinition.getId()));
		fIdText.addModifyListener(fIdModifiedListener);
		// fProcessArea must be non-null here; refreshBuildItem keeps the previous one if the
		// definition has no process area.
		fProcessAreaText.setText(TextProcessor.process(fProcessArea.getName()));

		// Only elements without a page get one here, since addPage skips ids that already have a
		// page.
		addPages();
		List<String> pageIdsToRemove = new LinkedList<String>();
		// If a page has been removed from the build definition, remove it
		IFormPage[] formPages = getPages();
		for(int i = 0; i < formPages.length; i++) {
			if (fBuildDefinition.getConfigurationElement(formPages[i].getId()) == null) {
				pageIdsToRemove.add(formPages[i].getId());
			}
		}
		removePages(pageIdsToRemove);

		// Every page is cast to AbstractConfigurationElementEditor, so only pages of that type may
		// ever be added to this editor.
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			if (editorPage instanceof GeneralConfigurationEditor) {
				((GeneralConfigurationEditor) editorPage).setFolderParentPairs(fParentFolders);
				((GeneralConfigurationEditor) editorPage).refreshFolderComposite();
			}
			editorPage.refresh();
			IManagedForm managedForm = editorPage.getManagedForm();
			if (managedForm != null) {
				managedForm.reflow(true);
			}
		}
		setPartName(fBuildDefinition.getId());
		fDirty = false;
		fireDirtyPropertyChangeEvent();

		GeneralConfigurationEditor generalPage = getGeneralPage();
		if (generalPage != null) {
			generalPage.initializeBuildEngines(fBuildEngineIdToItem.values(),
					fBuildEngineIdToProjectAreaName, fProjectAreaName, fIsNewDefinition, fAllEnginesSize);
		}
	}

	/**
	 * Every page is validated even after one fails, with no early exit, so all pages show their
	 * errors in one pass; the ID is checked first.
	 */
	@Override
    protected boolean preSave() {
		fSaveAttempted = true;
		boolean isValid = validateId();
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			if (! editorPage.validate()) {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Unlike preSave, stops at the first page that refuses, and pages after it are not asked.
	 */
	@Override
	protected boolean proceedWithSave() {
		boolean proceedWithSave = true;
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			if (! editorPage.proceedWithSave()) {
				proceedWithSave = false;
				break;
			}
		}
		return proceedWithSave;
	}

	/**
	 * Pages are told about the outcome even when the save failed; the editor's own state is reset
	 * only on success.
	 */
	@Override
    protected void postSave(boolean saveSucceeded) {
		performPagePostSave(saveSucceeded);
		if (!saveSucceeded)
			return;
		fDirty = false;
		// Reset the action enablement


		fRequestBuildAction.setEnabled(true);
		updatePageDirtyBits(false);
		fireDirtyPropertyChangeEvent();
		// After the first successful save the definition is no longer new. If no known engine
		// lists it as supported, a warning is shown later on the UI thread, provided the shell
		// still exists.
		if (fIsNewDefinition) {
			fIsNewDefinition = false;
			List<IBuildEngine> supportingEngines = new ArrayList<IBuildEngine>();
			supportingEngines = getSupportingEngines(fBuildEngineIdToItem.values(), fBuildDefinition);
			if (supportingEngines.isEmpty()) {
				// The site is captured now so the deferred runnable uses the same site.
				final IWorkbenchSite site = getEditorSite();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						handleAsyncPromptForEngine(site);
					}
				});
			}
		}

		final GeneralConfigurationEditor generalPage = getGeneralPage();
		if (generalPage != null) {
			// Deferred to the UI thread: it shows the uncategorized-folder message at most once
			// per warning and then clears the flag, and it shows the folder path that performSave
			// just reloaded.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (generalPage.isUncategorizedWarningState()) {
						handleAsyncPromptForWarningState(getEditorSite());
						generalPage.setUncategorizedWarningState(false);
					}
					generalPage.setFolderParentPairs(fParentFolders);
					generalPage.refreshFolderComposite();
				}
			});
		}
	}

	private void performPagePostSave(boolean saveSucceeded) {
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			editorPage.postSave(saveSucceeded);
		}
	}

	/**
	 * All pages get the same definition object, so each refresh or save must call this after
	 * replacing fBuildDefinition.
	 */
	protected void updatePageWorkingCopies(IBuildDefinition definition) {
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			editorPage.setWorkingCopy(definition);
		}
	}

	private void updatePageDirtyBits(boolean isDirty) {
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			editorPage.setDirty(isDirty);
		}
	}

	/**
	 * Saving the new build definition that was created through the wizard or
	 * has been changed from the editor.
	 * <p>
	 * It is possible that the save of the build definition will update the
	 * build engines that are specified as support engines for this build
	 * definition.
	 */
	@Override
	protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {
		// List of build engines to save
		final List<IBuildEngine> existingBuildEnginesToSave = new LinkedList<IBuildEngine>();
		// List of new build engines to save
		final List<IBuildEngine> newBuildEnginesToSave = new LinkedList<IBuildEngine>();

		// Collect a list of build engines to save
		GeneralConfigurationEditor generalPage = getGeneralPage();
		// Engines come only from the general page and are split by whether they are new items;
		// with no general page, only the definition is saved.
		if (generalPage != null) {
			for(IBuildEngine buildEngine:generalPage.getBuildEnginesToSave()) {
				if (buildEngine.isNewItem())
					newBuildEnginesToSave.add(buildEngine);
				else
					existingBuildEnginesToSave.add(buildEngine);
			}
		}

		// Holds one flag per existing engine at the same index as in the engine array, 1 if the
		// engine supports the definition and 0 if not. Example: existing [E1, E2] where only E1
		// supports it gives [1, 0].
		int []isSupported = new int[existingBuildEnginesToSave.size()];
		int currentEngine = 0;


		for(Iterator iter=existingBuildEnginesToSave.iterator();iter.hasNext();) {
			IBuildEngine buildEngine = (IBuildEngine) iter.next();
			isSupported[currentEngine++] = buildEngine.supportsBuildDefinition(fBuildDefinition) ? 1 : 0;
		}

		// Save the build definition and the build engines.
		try {
			ITeamBuildRecordClient recordClient = (ITeamBuildRecordClient) fEditorInput.getTeamRepository().getClientLibrary(ITeamBuildRecordClient.class);

			// Definition and engines are saved in one call; the shown code reads index 0 as the
			// definition and indexes 1 and up as the saved engines.
			IItem[] savedItems = recordClient.save(
				fBuildDefinition,
				existingBuildEnginesToSave.toArray(new IBuildEngine[existingBuildEnginesToSave.size()]),
				isSupported,
				newBuildEnginesToSave.toArray(new IBuildEngine[newBuildEnginesToSave.size()]),
				monitor);
			// Allow pages to perform extra save logic
			performPageSaves(monitor);
			performPageSaves(savedItems, monitor);

			// Move to parent folder if not null
			if (fParentFolderHandle != null && isNewItem()) {
				try {
					getBuildClient().moveItemsToFolder(new IBuildDefinitionHandle[] {fBuildDefinition}, fParentFolderHandle, monitor);
				} catch (TeamRepositoryException e) {
					BuildUIPlugin.log(e);
				}
			}
			// Update folder data
			fParentFolders = getBuildClient().getAncestorFolders(fBuildDefinition, monitor);
			// The first item is the saved build definition.
			fBuildDefinition = (IBuildDefinition) ((IBuildDefinition)savedItems[0]).getWorkingCopy();
			// Pages must get the new working copy of the saved definition, or later edits would go
			// to the copy that was just saved.
			updatePageWorkingCopies(fBuildDefinition);

			// Update the engine items that have been saved
			for (int i = 1; i < savedItems.length; i++) {
				// Each saved engine is reported to the general page and replaces its entry in the
				// UUID-keyed map.
				IBuildEngine buildEngine = (IBuildEngine) savedItems[i];
				generalPage.buildEngineSaved(buildEngine);
				fBuildEngineIdToItem.put(buildEngine.getItemId().getUuidValue(), buildEngine);
			}
		} catch (TeamOperationCanceledException exception) {
			/*
			 * If the save was canceled by an operation other than the build definition save, refresh our
			 * build definition with the current one from the server.
			 */
			IOperationReport report = exception.getReport();
			if (!report.getOperationId().equals("com.ibm.team.build.server.saveBuildDefinition")) { //$NON-NLS-1$
				fBuildDefinition = (IBuildDefinition) fEditorInput.getTeamRepository().itemManager().fetchCompleteItem(fBuildDefinition, 1, monitor);
				fBuildDefinition = (IBuildDefinition) fBuildDefinition.getWorkingCopy();
				updatePageWorkingCopies(fBuildDefinition);
			}
			// Rethrow the exception so that the caller can handle
			throw exception;
		}
	}

	private void performPageSaves(IProgressMonitor monitor) {
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			editorPage.performExtraSave(monitor);
		}
	}

	private void performPageSaves(IItem[] savedItems, IProgressMonitor monitor) {
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			editorPage.performExtraSave(savedItems, monitor);
		}
	}

	/**
	 * Logs a message naming the engine and definition ids, followed by the exception itself.
	 */
	@SuppressWarnings("restriction")
	protected void handleExceptionUpdatingBuildEngine(TeamRepositoryException exception, IBuildEngine buildEngine, IBuildDefinition buildDefinition) {
		BuildUIPlugin.log(NLS.bind(BuildDefinitionEditorMessages.BuildDefinitionEditor_ERROR_UPDATING_ENGINE, buildEngine.getId(), buildDefinition.getId()));
		BuildUIPlugin.log(exception);
	}

	/**
	 * Looks up the build client again on each call from the input's repository.
	 */
	private ITeamBuildClient getBuildClient() {
		return (ClientFactory.getTeamBuildClient(fEditorInput.getTeamRepository()));
	}

	@Override
    protected String getBuildItemTypeName() {
		return BuildDefinitionEditorMessages.BuildDefinitionEditor_BUILD_DEFINITION_ITEM_NAME;
	}

	@Override
    public void doSaveAs() {
		// Save As is not allowed
	}

	/**
	 * A new definition starts dirty so it can be saved without any edit; the editor works on a
	 * working copy of the input's definition.
	 */
	@Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		fEditorInput = (BuildDefinitionEditorInput) input;
		fDirty = fEditorInput.isNewBuildDefinition();
		fIsNewDefinition = fEditorInput.isNewBuildDefinition();
		fProcessArea = fEditorInput.getProcessArea();
		fBuildDefinition = (IBuildDefinition)fEditorInput.getBuildDefinition().getWorkingCopy();
		fParentFolderHandle = fEditorInput.getParentFolder();
	}

	@Override
	protected boolean isNewItem() {
		return fIsNewDefinition;
	}

	/**
	 * The editor is dirty if its own flag is set or any page reports dirty.
	 */
	@Override
	public boolean isDirty() {
		if (fDirty) return true;
		for(Object page: pages) {
			AbstractConfigurationElementEditor editorPage = (AbstractConfigurationElementEditor) page;
			if (editorPage.isDirty())
				return true;
		}
		return false;
	}

	public void fireDirtyPropertyChangeEvent() {
		firePropertyChange(IWorkbenchPart.PROP_DIRTY);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Marks the editor dirty even when the ID is invalid, so save stays available and preSave
	 * reports the error.
	 */
	private void handleIdModification() {
		setPartName(getIdValue());
		fDirty = true;
		fireDirtyPropertyChangeEvent();
	}

	/**
	 * Empty after trimming is the only rejected value; the message text also serves as the message
	 * key, so the same key is used to add and to remove it.
	 */
	private boolean validateId() {
		if (getIdValue().equals("")) { //$NON-NLS-1$
			addErrorMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_NON_EMPTY_ID, BuildDefinitionEditorMessages.BuildDefinitionEditor_NON_EMPTY_ID, fIdText);
			return false;
		} else {
			removeMessage(BuildDefinitionEditorMessages.BuildDefinitionEditor_NON_EMPTY_ID, fIdText);
			return true;
		}
	}

	/**
	 * pages.get uses the active index directly, so the pages list and the tab indices must stay in
	 * step.
	 */
	@Override
	public void setFocus() {
		int pageIndex = getActivePage();
		if (pageIndex != -1) {
			IFormPage page = (IFormPage) pages.get(pageIndex);
			page.setFocus();
		} else {
			super.setFocus();
		}
	}

	/**
	 * Archived process areas can also be chosen in this dialog.
	 */
	protected ProcessAreaSelectionDialog getProcessAreaSelectionDialog() {
		ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getSite().getShell(), false);
		dialog.setAllowArchivedAreas(true);
		return dialog;
	}

	/**
	 * Compares item ids, not handle objects; the break means each engine is added at most once,
	 * however often it lists the definition.
	 */
	private List<IBuildEngine> getSupportingEngines(Collection<IBuildEngine> buildEngines, IBuildDefinition buildDefinition) {
		List<IBuildEngine> supportingEngines = new ArrayList<IBuildEngine>();

		for (IBuildEngine buildEngine : buildEngines) {
			List supportedDefinitions = buildEngine.getSupportedBuildDefinitions();
			for(Object object: supportedDefinitions) {
				IBuildDefinitionHandle supportedDefinition = (IBuildDefinitionHandle) object;
				if (supportedDefinition.getItemId().equals(buildDefinition.getItemId())) {
					supportingEngines.add(buildEngine);
					// continue with the next buildEngine
					break;
				}
			}
		}
		return supportingEngines;
	}

	/**
	 * The shell may have closed before the deferred call runs, so the dialog opens only on a live
	 * shell.
	 */
	protected void handleAsyncPromptForEngine(IWorkbenchSite site) {
		if (! site.getShell().isDisposed()) {
			MessageDialog dialog = getWarningDialog(
				site.getShell(),
				BuildDefinitionEditorMessages.BuildDefinitionEditor_ENGINE_WARNING_TITLE,
				BuildDefinitionEditorMessages.BuildDefinitionEditor_ENGINE_WARNING_MESSAGE);
			dialog.open();
		}
	}

	protected void handleAsyncPromptForWarningState(IWorkbenchSite site) {
		if (!site.getShell().isDisposed()) {
			BuildUIHelper.showInfoDialog(site.getShell(),
					Messages.ProcessAreaSelectionPage_BUILD_FOLDER_NOT_FOUND_TITLE,
					Messages.ProcessAreaSelectionPage_BUILD_FOLDER_NOT_FOUND_MESSAGE);
		}
	}

	/**
	 * Modal warning with a single OK button, which is also the default.
	 */
	protected MessageDialog getWarningDialog(Shell shell, String title, String message) {
		return new MessageDialog(
			shell,
			title, null,
			message,
			MessageDialog.WARNING,
			new String[] { IDialogConstants.OK_LABEL },
			0);
	}

	/**
	 * For a new definition opened on a folder, the dialog offers only process areas in the current
	 * project area; elements that are not process areas always pass the filter. On OK with a
	 * selection, the field, the definition and the text are updated and the editor is marked
	 * dirty.
	 */
	protected SelectionListener getProcessAreaSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProcessAreaSelectionDialog dialog = getProcessAreaSelectionDialog();
				if (fEditorInput.getParentFolder() != null
						&& fEditorInput.isNewBuildDefinition()) {
					// The editor has been opened for the purpose of adding a new build definition to a folder.
					// Limit the user to selecting a process area in the project area of the current process area.
					dialog.addFilter(new ViewerFilter() {
						@Override
						public boolean select(Viewer viewer, Object parentElement,	Object element) {
							if (element instanceof IProcessArea) {
								IProcessArea processArea = (IProcessArea) element;
								return processArea.getProjectArea().sameItemId(fProcessArea.getProjectArea());
							}
							return true;
						}
					});
				}
				dialog.setInput(getTeamRepository());
				if (dialog.open() == Window.OK) {
					IProcessArea processArea = dialog.getSelectedProcessArea();
					if (processArea != null) {
						fProcessArea = processArea;
						fBuildDefinition.setProcessArea(processArea);
						fProcessAreaText.setText(processArea.getName());
						fDirty = true;
						fireDirtyPropertyChangeEvent();
					}
				}
			}
		};
	}

	/**
	 * Only a non-empty ID is written to the definition; clearing the field leaves the old ID in
	 * place but still marks the editor dirty.
	 */
	protected ModifyListener getIdModifiedListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if( validateId()) {
					fBuildDefinition.setId(getIdValue());
				}
				handleIdModification();
			}
		};
	}

	/**
	 * Returns the first general page in page order, or null when the definition has no such
	 * element.
	 */
	protected GeneralConfigurationEditor getGeneralPage() {
		GeneralConfigurationEditor generalPage = null;
		for (Iterator iterator = pages.iterator(); iterator.hasNext();) {
			IFormPage page = (IFormPage) iterator.next();
			if (page instanceof GeneralConfigurationEditor) {
				generalPage = (GeneralConfigurationEditor) page;
				break;
			}
		}
		return generalPage;
	}
	public void setFocusInHeader() {
		if (fIdText != null) {
			fIdText.setFocus();
		}
	}

	public Text getIdText() {
		return fIdText;
	}

	@Override
    protected String getHelpId() {
	    return "com.ibm.team.build.ui.editor_builddefinition"; //$NON-NLS-1$
	}

	public boolean isSaveAttempted() {
		return fSaveAttempted;
	}

	/**
	 * Trims before deprocessing, so IDs with leading or trailing spaces are saved without them.
	 */
	private String getIdValue() {
		return TextProcessor.deprocess(fIdText.getText().trim());
	}

	public String getProjectAreaName() {
		return fProjectAreaName;
	}
	public IProcessArea getProcessArea() {
		return fProcessArea;
	}
	protected void setProjectAreaName(String projectAreaName) {
		fProjectAreaName = projectAreaName;
	}

	/**
	 * Without a general page these getters return the shared empty collections, which cannot be
	 * modified.
	 */
	public List<IBuildEngine> getSupportingEngines() {
		GeneralConfigurationEditor generalPage = getGeneralPage();
		if (generalPage != null) {
			return generalPage.getSupportingEngines();
		}
		return Collections.emptyList();
	}

	public Map<String, String> getEngineIdToProject() {
		GeneralConfigurationEditor generalPage = getGeneralPage();
		if (generalPage != null) {
			return generalPage.getEngineIdToProject();
		}
		return Collections.emptyMap();
	}
	public Map<String, IBuildEngine> getBuildEngines() {
		GeneralConfigurationEditor generalPage = getGeneralPage();
		if (generalPage != null) {
			return generalPage.getBuildEngines();
		}
		return Collections.emptyMap();
	}
	public Map<String, IBuildEngine> getChangedBuildEngines() {
		GeneralConfigurationEditor generalPage = getGeneralPage();
		if (generalPage != null) {
			return generalPage.getChangedBuildEngines();
		}
		return Collections.emptyMap();
	}
}
