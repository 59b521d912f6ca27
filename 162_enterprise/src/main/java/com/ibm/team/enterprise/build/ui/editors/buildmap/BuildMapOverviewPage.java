/*
 * Shows the general details of one build map in a form section: the source file path, workspace,
 * language definition, load directory, build definition, promotion definition, build result,
 * snapshot and a link to a source build map. createContainerContent builds a page book with a "no
 * build map" control and the overview composite, then calls initializeContent, which picks the
 * page and calls updateContent. updateContent starts a background TeamBuildJob that fetches the
 * linked repository items into cached fields, and when the job finishes updateHyperLinks writes
 * them into the widgets on the display thread. refreshContent clears those caches so that the next
 * retrieval fetches everything again. The Browse button loads the stored states of the map, lets
 * the user pick one and rebuilds the editor on the chosen state.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.EnterpriseHyperlinkHandler;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.PageBook;

/**
 * fBuildMap, fSourceFile, fLangDef, fTeamRepository, fFormToolkit and the no-map controls are
 * inherited rather than declared here, and every method below reads them.
 */
public class BuildMapOverviewPage extends AbstractBuildMapFormPage {

	/**
	 * Root of the overview, and one of the two pages that fWholePageBook switches between.
	 */
	private Composite fTopCom = null;
	
	/**
	 * The section's scrolled client; its minimum size is recomputed by setScrolledCom whenever
	 * rows change.
	 */
	private ScrolledComposite fOverviewCom = null;
	/**
	 * A two-column grid in which each row is a label followed by its value widget.
	 */
	private Composite fOverviewContent = null;
	private Text fBFileFullPathText = null;
	private Hyperlink fBuildLink = null;
	private Hyperlink fBuildDefLink = null;
	private Hyperlink fPromotionDefLink  = null;
	private Hyperlink fLanguageDefLink = null;
	private Hyperlink fWorkspaceLink = null;
	private Hyperlink fSnapshotLink = null;
	private Label fSourceBuildMapLink = null;
	private Label fSourceBuildMapLabel = null;
	private Text fLoadDirectText = null;
	/**
	 * Shows fNoBuildMapControl when no build map is loaded, otherwise fTopCom.
	 */
	private PageBook fWholePageBook = null;
	/**
	 * This and the next five fields are filled by the retrieval job off the display thread and
	 * read by updateHyperLinks and the link listeners, which act only when the matching field is
	 * non-null.
	 */
	private IWorkspace fWorkspace = null;
	private IBaselineSet fSnapshot = null;
	private IBuildDefinition fBuildDefinition = null;
	private IBuildResult fBuildResult = null;
	private IBuildResult fPromotionResult = null;
	private IBuildDefinition fPromotionBuildDefinition = null;
	private Label fBuildLabel;
	private Button fBuildBrowseButton = null;
	private Label fPromotionDefLabel;
	private Label fSnapshotLabel;
	/**
	 * Maps a state label to the handle of that stored build map state, filled by the job in
	 * chooseBuildMapState.
	 */
	private Map<String, IAuditableHandle> fBuildMapStatesMap = null;
	/**
	 * The most states the chooser lists at once; zero disables the Browse button.
	 */
	private int fBuildmapStatesLimit;
	

	public BuildMapOverviewPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapFormPage#initializeContent()
	 */
	@Override
	public void initializeContent() {
		// Without a build map, the no-map control is shown with the URI that failed, and it is
		// laid out again because its text changed; updateContent then returns at once.
		if (fBuildMap == null) {
			fWholePageBook.showPage(fNoBuildMapControl);
			fNoBuildMapLink.setText(NLS.bind(Messages.BuildMapEditor_NOMAP_LABEL, fBuildMapURI));
			fNoBuildMapControl.layout();
		} else {
			fWholePageBook.showPage(fTopCom);
		}
		updateContent();
	}
	
	@Override
	protected void createContainerContent(Composite container){
		//This page book switches between the "no build map" control and the overview.
		fWholePageBook = new PageBook(container, SWT.NONE);
		fWholePageBook.setBackground(container.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fWholePageBook);
		createNoBuildMapControl(fWholePageBook);
		
		
		
		//This composite holds the overview which is displayed when a build map is loaded.
		fTopCom = new Composite(fWholePageBook, SWT.NONE);
		fTopCom.setBackground(container.getBackground());
		// Grabs width but not height, so the overview keeps its natural height inside the page
		// book.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fTopCom);
		GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(fTopCom);
		
		createBuildOverviewPart(fTopCom);
		
		fTopCom.layout();
		container.layout();
		
		// Called last, so every widget already exists before any content or link text is written.
		initializeContent();
		
		
	}
	
	/**
	 * Opens the team artifacts navigator view by its id in the active page of the site's window,
	 * and logs the error if the view cannot be created.
	 */
	protected SelectionListener getTeamArtifactsLinkSelectionListener(final IWorkbenchSite site) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					site.getWorkbenchWindow().getActivePage().showView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator");
				} catch (PartInitException exception) {
					Activator.getDefault().logError(exception);
				}
			}
		};
	}

	
	/**
	 * Rows appear in the order their label and value widgets are created, since the grid fills two
	 * cells per row.
	 */
	private void createBuildOverviewPart(Composite leftPartCom){
		//Create the general overview section.
		Section overviewSection = createSection(leftPartCom, Messages.BuildMapEditor_GENERAL_SECTION_TITLE,
				null, 0, true, false);

		//Create the scrolled content within the section.
		fOverviewCom = new ScrolledComposite(overviewSection, SWT.H_SCROLL | SWT.V_SCROLL);
		fOverviewCom.setBackground(fFormToolkit.getColors().getBackground());
		
		fOverviewContent = fFormToolkit.createComposite(fOverviewCom);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fOverviewContent);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fOverviewContent);
		
		// The scrolled composite becomes the section's client, so the section's expand and
		// collapse governs it.
		overviewSection.setClient(fOverviewCom);
		
		//Add 1st pair of labels and text boxes in the section .
		fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_SOURCE_LABEL);
		fBFileFullPathText = BuildUIHelper.createNonEditableText(fFormToolkit, fOverviewContent, "", SWT.NONE);
		//Add more pairs of labels and text boxes.
		
		fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_WORKSPACE_LABEL);
		fWorkspaceLink = fFormToolkit.createHyperlink(fOverviewContent, "", SWT.NONE); //$NON-NLS-1$
		fWorkspaceLink.addHyperlinkListener(getWorkspaceHyperlinkListener());
		
		fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_LANGUAGE_DEFINITION_LABEL);
		fLanguageDefLink = fFormToolkit.createHyperlink(fOverviewContent, "", SWT.NONE); //$NON-NLS-1$
		fLanguageDefLink.addHyperlinkListener(getLangDefHyperlinkListener());
		
		fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_LOAD_DIRECTORY_LABEL);
		fLoadDirectText = BuildUIHelper.createNonEditableText(fFormToolkit, fOverviewContent, "", SWT.NONE);
		
		fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_BUILD_DEFINITION_LABEL);
		fBuildDefLink = fFormToolkit.createHyperlink(fOverviewContent, "", SWT.NONE); //$NON-NLS-1$
		fBuildDefLink.addHyperlinkListener(getBuildDefHyperlinkListener());
		
		fPromotionDefLabel = fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_PROMO_DEFINE_LABEL);
		fPromotionDefLink = fFormToolkit.createHyperlink(fOverviewContent, "", SWT.NONE); //$NON-NLS-1$
		fPromotionDefLink .addHyperlinkListener(getPromDefHyperlinkListener());
		// The promotion row stays hidden until updateHyperLinks finds a promotion result.
		setPromotionDefStatus(false);
		
		fBuildLabel = fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_BUILD_LABEL);
		
		// A nested two-column composite lets the build link and the Browse button share the single
		// value cell of this row.
		Composite composite = fFormToolkit.createComposite(fOverviewContent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		// Created directly rather than through the toolkit, so the toolkit's hyperlink colours are
		// copied over by hand.
		fBuildLink = new Hyperlink(composite, Window.getDefaultOrientation());
		fBuildLink.setText(""); //$NON-NLS-1$
		fBuildLink.setForeground(fFormToolkit.getHyperlinkGroup().getForeground());
		fBuildLink.setBackground(fFormToolkit.getHyperlinkGroup().getBackground());
		fBuildLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		fBuildLink.addHyperlinkListener(getBuildResultHyperlinkListener());

		fBuildBrowseButton = new Button(composite, SWT.PUSH);
		fBuildBrowseButton.setText(Messages.EnterpriseBuildUI_BUTTON_BROWSE_FOR_VERSION);
		fBuildBrowseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		fBuildBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The button's enabled state is set by updateBrowseButton from the build label and
				// the states limit.
				chooseBuildMapState();
			}

		});

		// Snapshot

		fSnapshotLabel = fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_GENERAL_SNAPSHOT_LABEL);
		// The snapshot row can be disposed by updateHyperLinks when the map refers to a source
		// build map.
		fSnapshotLink = fFormToolkit.createHyperlink(fOverviewContent, "", SWT.NONE); //$NON-NLS-1$
		fSnapshotLink.addHyperlinkListener(getSnapshotHyperlinkListener());

		// For build maps referencing a different build map
		fSourceBuildMapLabel = fFormToolkit.createLabel(fOverviewContent, Messages.BuildMapEditor_SOURCE_BUILD_MAP_LINK);
		// A plain label with a link image that reacts to mouse down instead of hyperlink events,
		// and may be disposed by updateHyperLinks.
		fSourceBuildMapLink = fFormToolkit.createLabel(fOverviewContent, "", SWT.NONE); //$NON-NLS-1$
		fSourceBuildMapLink.setImage(Activator.getImage("icons/misc/externalLink.gif")); //$NON-NLS-1$
		fSourceBuildMapLink.addMouseListener(new MouseAdapter() {
			private static final String BUILD_MAP_NAMESPACE = "enterprise.build.buildmap";

			@Override
			public void mouseDown(MouseEvent e){
				// Builds a URI for fBuildMap with EnterpriseHyperlinkHandler and opens it in a new
				// build map editor; nothing happens if no URI is produced.
				if (fBuildMap != null) {
					EnterpriseHyperlinkHandler hyperlinkHandler = new EnterpriseHyperlinkHandler();
					URI buildMapURI = hyperlinkHandler.createHyperlink(fBuildMap, null).getURI();
					if (buildMapURI != null) {
						final IEditorInput editorInput = new BuildMapEditorInput(buildMapURI, null, null, null, null, fTeamRepository);
						// Opening the editor is deferred with asyncExec, so it runs after the
						// current mouse event has been handled.
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run(){
								try {
									IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
									page.openEditor(editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor");
								} catch (PartInitException e) {
									Activator.getDefault().logError(e);
								}
							}
						});
				}
			}
		}});

		// Called after all rows exist, so the minimum size covers every row.
		setScrolledCom(fOverviewCom, fOverviewContent);
		
		overviewSection.setExpanded(true);
	}
	
	/**
	 * Does the same as the source build map label's mouse listener, but as a hyperlink listener.
	 */
	protected IHyperlinkListener getPromotionSourceHyperlinkListener(){
		return new HyperlinkAdapter() {
			private static final String BUILD_MAP_NAMESPACE = "enterprise.build.buildmap";

			@Override
			public void linkActivated(HyperlinkEvent e){
				if (fBuildMap != null) {
					EnterpriseHyperlinkHandler hyperlinkHandler = new EnterpriseHyperlinkHandler();
					URI buildMapURI = hyperlinkHandler.createHyperlink(fBuildMap, null).getURI();
					if (buildMapURI != null) {
						final IEditorInput editorInput = new BuildMapEditorInput(buildMapURI, null, null, null, null, fTeamRepository);
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run(){
								try {
									IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
									page.openEditor(editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor");
								} catch (PartInitException e) {
									Activator.getDefault().logError(e);
								}
							}
						});
				}
			}
		}};
	}	
	
	/**
	 * Lets content fill the viewport and sets its preferred size as the minimum, so scroll bars
	 * appear only when the section is smaller than that; a null composite is ignored.
	 */
	private void setScrolledCom(ScrolledComposite com1, Composite content){
		if (com1 != null){
			com1.setContent(content);
			com1.setExpandVertical(true);
			com1.setExpandHorizontal(true);
			com1.layout(true);
			com1.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	/**
	 * Needs a loaded build map; without one nothing is fetched and no widget changes.
	 */
	public void updateContent() {
		
		if (fBuildMap == null) {
			return;
		}

		// The retrieval runs as a job, and the runnable below does not wait for it: it fills only
		// the values the build map and source file already hold locally.
		retrievelinkedItems();
		
		//Update text/hyperlink when finish retrieving properties
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (fSourceFile != null) {
					// For HFS files an empty build file is passed, so the path is formed without
					// the build file name.
					String fullPath = BuildReportUtil.generateBuildFileFullPath(fSourceFile.getBuildPath(),
							fSourceFile.isHFS() ? "" : fSourceFile.getBuildFile(), fSourceFile.getOutputType(),
							fSourceFile.getSequential(), fSourceFile.isHFS());
					if (fullPath != null) {
						fBFileFullPathText.setText(fullPath);
					}
				}
				if (fBuildMap != null) {
					String loadDirect = fBuildMap.getLoadDirectory();
					if (loadDirect != null) {
						fLoadDirectText.setText(loadDirect);
					}
					
					fOverviewContent.layout();
					// The Browse button is re-evaluated whenever the content is updated.
					updateBrowseButton();
				}
			}
		});
		
	}
	
	/**
	 * Each linked item is refetched only when it is not cached or its cached id differs from the
	 * one stored in the build map, so repeat calls reuse earlier results.
	 */
	private void retrievelinkedItems(){
		if (fBuildMap == null){
			return;
		}
		
		TeamBuildJob job = new TeamBuildJob(Messages.BuildMapEditor_RETRIEVE_LINKED_ITMES_JOB_TITLE, true) {
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					try{
						//Retrieve workspace
						String workspaceUUId = fBuildMap.getWorkspaceUUID();
						IWorkspaceHandle workspaceHandle = null;
						// A workspace that no longer exists leaves both the item and its handle
						// null, which also skips the snapshot lookup below.
						if (fWorkspace == null || ((fWorkspace != null) && !fWorkspace.getItemId().getUuidValue().equals(workspaceUUId))){
							workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUId), null);
							try {
								fWorkspace = (IWorkspace) fTeamRepository.itemManager().fetchCompleteItem(workspaceHandle, 0, monitor);
							} catch (ItemNotFoundException e) {
								fWorkspace = null;
								workspaceHandle = null;
							}
						} else if (fWorkspace != null){
							workspaceHandle = (IWorkspaceHandle) fWorkspace.getItemHandle();
						}

						//Retrieve snapshot if it isn't loaded yet or its name differs from the build map's.
						String snapshotName = fBuildMap.getSnapshot();
						// The snapshot is searched by exact name within the owning workspace, so
						// it needs a workspace handle and a non-empty name; the first match is
						// used.
						if (workspaceHandle != null
								&& snapshotName != null
								&& snapshotName.length() > 0
								&& (fSnapshot == null || (fSnapshot != null && !fSnapshot.getName().equals(snapshotName)))) {
							IBaselineSetHandle baselineSetHandle = null;
							List<IBaselineSetHandle> baselineSetHandles = SCMPlatform.getWorkspaceManager(fTeamRepository).findBaselineSets(
									IBaselineSetSearchCriteria.FACTORY.newInstance()
									.setOwnerWorkspaceOptional(workspaceHandle)
									.setExactName(snapshotName),
									Integer.MAX_VALUE, monitor);
							if (baselineSetHandles != null && baselineSetHandles.size() > 0) {
								baselineSetHandle = baselineSetHandles.get(0);
							}
							if (baselineSetHandle != null){
								fSnapshot = (IBaselineSet) fTeamRepository.itemManager().fetchCompleteItem(baselineSetHandle, 0, monitor);
							}
						}

						// No ItemNotFoundException is caught here, so a failed fetch of the
						// definition goes to the outer catch, which logs it and skips every lookup
						// after it.
						String buildDefUUID = fBuildMap.getBuildDefinitionUUID();
						if (fBuildDefinition == null || (fBuildDefinition != null && !fBuildDefinition.getItemId().getUuidValue().equals(buildDefUUID))) {
							IBuildDefinitionHandle buildDefHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefUUID), null);
							fBuildDefinition = (IBuildDefinition) fTeamRepository.itemManager().fetchCompleteItem(buildDefHandle, 0, monitor);
						}
						
						String buildResultUUID = fBuildMap.getBuildResultUUID();
						// Fetch when nothing is cached and the map has a non-empty UUID, or when
						// the cached result has a different id; a failed fetch is swallowed and
						// leaves the result null.
						if ((fBuildResult == null && buildResultUUID != null && !"".equals(buildResultUUID))
							|| (fBuildResult != null && !fBuildResult.getItemId().getUuidValue().equals(buildResultUUID))) {

							IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
							try{
								fBuildResult = (IBuildResult) fTeamRepository.itemManager().fetchCompleteItem(buildResultHandle, 0, monitor);
							} catch (Exception e){
								fBuildResult = null;
							}
						}
						
						// A promotion result is looked up only when the map has no build result
						// UUID; its build definition is fetched from the result's own definition
						// handle.
						if (buildResultUUID == null || buildResultUUID.length() == 0){
							String promotionResultUUID = fBuildMap.getPromotionResultUUID();
							if ((fPromotionResult == null && promotionResultUUID != null && promotionResultUUID.length() > 0)
								|| (fPromotionResult != null && !fPromotionResult.getItemId().getUuidValue().equals(promotionResultUUID))) {

								IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(promotionResultUUID), null);
								fPromotionResult = (IBuildResult) fTeamRepository.itemManager().fetchCompleteItem(buildResultHandle, 0, monitor);
								if (fPromotionResult != null){									
									fPromotionBuildDefinition= (IBuildDefinition) fTeamRepository.itemManager().fetchCompleteItem(
											fPromotionResult.getBuildDefinition(), 0, monitor);
								}
							} else if (promotionResultUUID == null || promotionResultUUID.length() == 0) {
								// An empty promotion UUID clears both cached promotion items, so
								// stale values are not shown.
								fPromotionResult = null;
								fPromotionBuildDefinition = null;
							}
						}
						
					} catch (Exception e) {
						Activator.getDefault().logError(e);
						return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui",
								Messages.BuildMapEditor_GENERAL_ERROR_RETRIEVE_LINKS, e);
					}
					// Returns null when every lookup completes; any exception above returns an
					// error status instead.
					return null;
				}
				
				@Override
				protected void jobFinished(IStatus status) {
					// updateHyperLinks posts its work with asyncExec, so the widgets are touched
					// only on the display thread.
					updateHyperLinks();
				}
			};

		job.schedule();
	}

	/**
	 * A link is underlined only when its item was fetched; otherwise it shows the raw UUID or name
	 * stored in the build map, and its listener ignores clicks because the cached field is null.
	 */
	protected void updateHyperLinks(){
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (fWorkspace != null){
					fWorkspaceLink .setText(fWorkspace.getName());
					fWorkspaceLink .setUnderlined(true);
				} else {
					if (fBuildMap != null) {
						fWorkspaceLink.setText(fBuildMap.getWorkspaceUUID());
					} else {
						fWorkspaceLink .setText ("");
					}
					fWorkspaceLink .setUnderlined(false);
				}
				fSnapshotLink.setVisible(true);
				fSnapshotLabel.setVisible(true);
				if (fSnapshot != null) {
					fSnapshotLink.setText(fSnapshot.getName());
					fSnapshotLink.setUnderlined(true);
				} else {
					if (fBuildMap != null) {
						// A map with a source build map slug and no fetched snapshot loses the
						// snapshot row for good, since it is disposed rather than hidden.
						if (fBuildMap.getSourceBuildMapSlug() == null) {
							fSnapshotLink.setText(fBuildMap.getSnapshot());
						} else {
							fSnapshotLink.setVisible(false);
							fSnapshotLabel.setVisible(false);
							fSnapshotLink.dispose();
							fSnapshotLabel.dispose();

						}
					} else {
						fSnapshotLink.setText("");
					}
					if(!fSnapshotLink.isDisposed()){
						fSnapshotLink.setUnderlined(false);
					}
				}
				if (fBuildDefLink != null && fBuildDefinition != null) {
					fBuildDefLink.setText(fBuildDefinition.getId());
					fBuildDefLink.setUnderlined(true);
				} else {
					if (fBuildMap != null) {
						fBuildDefLink.setText(fBuildMap.getBuildDefinitionUUID());
					} else {
						fBuildDefLink.setText ("");
					}
					fBuildDefLink.setUnderlined(false); 
				}
				
				// Three cases: a build result shows its label; a promotion result alone relabels
				// the row and hides Browse; with neither, the map's stored label is shown with the
				// link disabled, which chooseBuildMapState reads as a deleted build.
				if (fBuildResult == null) {
					if (fPromotionResult == null) {
						fBuildLabel.setText(Messages.BuildMapEditor_GENERAL_BUILD_LABEL);
				    	fBuildLink.setText(fBuildMap.getBuildLabel());
				    	fBuildLink.setEnabled(false);
				    	fBuildBrowseButton.setVisible(true);
					} else {
						fBuildLabel.setText(Messages.BuildMapEditor_GENERAL_PROMO_RESULT_LABEL);
						fBuildLink.setText(fPromotionResult.getLabel());
						fBuildLink .setUnderlined(true);
						fBuildBrowseButton.setVisible(false);
					}
			    } else {
			    	fBuildLabel.setText(Messages.BuildMapEditor_GENERAL_BUILD_LABEL);
			    	fBuildLink.setText(fBuildResult.getLabel());
			    	fBuildLink .setUnderlined(true);
			    	fBuildBrowseButton.setVisible(true);
			    }
				
				// With no promotion result the promotion row is disposed; otherwise
				// setPromotionDefStatus shows it and the link gets the definition's id.
				if (fPromotionResult == null){
					fPromotionDefLabel.dispose();
					fPromotionDefLink.dispose();
				} else {
					setPromotionDefStatus(true);
					fPromotionDefLink .setText(fPromotionBuildDefinition.getId());
				}

				// If the buildmap doesn't reference a different buildmap
				if ((fBuildMap.getSourceBuildMapSlug() == null) || (fBuildMap.getSourceBuildMapSlug().isEmpty()))   {
					fSourceBuildMapLabel.dispose();
					fSourceBuildMapLink.dispose();
				}

				// The language definition falls back to the name stored in the map's build when
				// fLangDef is not set.
				if (fLangDef != null) {
					fLanguageDefLink.setText(fLangDef.getName());
					fLanguageDefLink.setUnderlined(true);
				} else {
					if (fBuildMap != null) {
						fLanguageDefLink.setText(fBuildMap.getBuild().getLanguageDefinitionName());
					} else {
						fLanguageDefLink.setText("");
					}
					fLanguageDefLink.setUnderlined(false);
				}
						
				// Rows may have changed text or been disposed, so the grid is laid out again
				// before the scroll size is recomputed.
				fWorkspaceLink.getParent().layout(true);

				//Update scrolled composite.
				setScrolledCom(fOverviewCom, fOverviewContent);
			}
		});
	}

	/**
	 * Skips null or disposed widgets, because updateHyperLinks may already have disposed the
	 * promotion row.
	 */
	private void setPromotionDefStatus(boolean visiable) {
		if ((fPromotionDefLabel != null) && !fPromotionDefLabel.isDisposed()) {
			fPromotionDefLabel.setVisible(visiable);
		}
		if ((fPromotionDefLink != null) && !fPromotionDefLink.isDisposed()) {
			fPromotionDefLink.setVisible(visiable);
			fPromotionDefLink.setUnderlined(visiable);
		}
	}
	
	/**
	 * Opens the build result, or the promotion result when there is no build result; it needs an
	 * active window and page.
	 */
	protected IHyperlinkListener getBuildResultHyperlinkListener() {
		return new HyperlinkAdapter(){
			public void linkActivated(HyperlinkEvent e) {
				IBuildResult openedBuildResult = fBuildResult;
				if (openedBuildResult == null) {
					openedBuildResult = fPromotionResult;
				}
				if (openedBuildResult != null) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							BuildUI.getDefault().open(openedBuildResult, fTeamRepository, page);
						}
					}
				}
			}
		};
	}
	
	/**
	 * Opens the cached build definition in its editor, and does nothing when no definition was
	 * fetched.
	 */
	protected IHyperlinkListener getBuildDefHyperlinkListener() {
		return new HyperlinkAdapter(){
			public void linkActivated(HyperlinkEvent e) {
				if (fBuildDefinition != null) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							EditBuildDefinitionActionDelegate.run(fBuildDefinition, page);
						}
					}
				}
			}
		};
	}
	
	/**
	 * Opens the promotion build definition in its editor, and does nothing until a promotion
	 * result and its definition have been fetched.
	 */
	protected IHyperlinkListener getPromDefHyperlinkListener(){
		return new HyperlinkAdapter(){
			public void linkActivated(HyperlinkEvent e) {
				if (fPromotionBuildDefinition != null) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							EditBuildDefinitionActionDelegate.run(fPromotionBuildDefinition, page);
						}
					}
				}
			}
		};
	}
	
	/**
	 * Opens the fetched workspace in the team place editor, and does nothing when the workspace
	 * could not be fetched.
	 */
	protected IHyperlinkListener getWorkspaceHyperlinkListener() {
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				if (fWorkspace != null) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(fWorkspace)));
						}
					}
				}
			}
		};
	}
	
	/**
	 * Opens the fetched snapshot in the team place editor, and does nothing when no snapshot was
	 * found.
	 */
	protected IHyperlinkListener getSnapshotHyperlinkListener() {
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				if (fSnapshot != null) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(fSnapshot));
						}
					}
				}
			}
		};
	}
	
	/**
	 * Unlike the other links this one always calls the opener, passing the project area, fLangDef
	 * and the fLangDefLatest flag as they are.
	 */
	protected IHyperlinkListener getLangDefHyperlinkListener() {
		return new HyperlinkAdapter() {
			public void linkActivated(final HyperlinkEvent e) {
				BuildReportUtil.openSystemDefinitionEditor(fProjectAreaHandle, fLangDef, fLangDefLatest, null);
			}
		};
	}
	/**
	 * Enables/disables the Browse button
	 */
	private void updateBrowseButton() {
		// If the build label is not specified or the BuildMap states limit is zero then disable the Browse button
		String toTest = fBuildMap.getBuildLabel();
		// Disabled for a null or empty build label or a zero limit; the limit is asked of the
		// client library on every call.
		if ((toTest == null) || (toTest.equals("")) || (toTest.isEmpty()) || getStatesLimit() == 0)
		{
			fBuildBrowseButton.setEnabled(false);
		} else {
			fBuildBrowseButton.setEnabled(true);
		}
	}
	
	/**
	 * Reads the limit through the build map client library and caches it in fBuildmapStatesLimit,
	 * the same field that chooseBuildMapState writes.
	 */
	private int getStatesLimit() {
		IBuildMapClient buildMapClient = null;
		buildMapClient = (IBuildMapClient) fTeamRepository.getClientLibrary(IBuildMapClient.class);
		fBuildmapStatesLimit = buildMapClient.getBuildMapStatesLimit();
		return fBuildmapStatesLimit;
	}
	
	/**
	 * Clears every cached item and fBuildMap, so the next updateContent does nothing until a build
	 * map is set and then refetches every link; fLangDefLatest goes back to true.
	 */
	@Override
	public void refreshContent() {
		
		fBuildMap = null;
		
		fBuildResult = null;
		fBuildDefinition = null;
		fPromotionResult = null;
		fPromotionBuildDefinition = null;
		
		fProjectAreaHandle = null;
		fLangDef = null;
		fLangDefLatest = true;
		
		fSourceFile = null;
		
		fWorkspace = null;
		fSnapshot = null;

	}
	
	/**
	 * The states are fetched in a job, and the dialog is opened later on the display thread in
	 * jobFinished.
	 */
	public void chooseBuildMapState()
	{
		TeamBuildJob job = new TeamBuildJob(Messages.BuildMapStateDialog_RETRIEVING_STATES, true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				IBuildMapClient buildMapClient = (IBuildMapClient) fTeamRepository.getClientLibrary(IBuildMapClient.class);
				try {
					// States are looked up by the map's buildable file UUID and build definition
					// UUID and keyed by build label.
					fBuildMapStatesMap = buildMapClient.getBuildMapStates(UUID.valueOf(fBuildMap.getBuildableFile()),
							UUID.valueOf(fBuildMap.getBuildDefinitionUUID()), null);
				} catch (TeamRepositoryException e) {
					Activator.getDefault().logError(e);
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui",
							Messages.BuildMapStateDialog_ERROR_RETRIEVING_STATES, e);
				}
				// The limit is read after the states, so the dialog windows the list with a fresh
				// value.
				fBuildmapStatesLimit = buildMapClient.getBuildMapStatesLimit();
					
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				Display.getDefault().asyncExec(new Runnable() {	
					@Override
					public void run() {
						IAuditableHandle choice = null;
						ElementListSelectionDialog dialog;
						// If no states were returned the dialog is not opened.
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						if ((fBuildMapStatesMap != null) && !fBuildMapStatesMap.isEmpty()){
							// Create a map which has the UI build-result-state entries and map them to their real-build-result-states
							Set<String> set = fBuildMapStatesMap.keySet();
							Map<String, String> buildLabelMap = new LinkedHashMap<String, String>();
							for (String s : set) {
								if (s.endsWith("-")) { //$NON-NLS-1$
									buildLabelMap.put(s + Messages.BuildMapStateDialog_BUILD_DELETED_SUFFIX, s);
								} else {
									buildLabelMap.put(s, s);
								}
							}
							final String message;
							Object[] objects = buildLabelMap.keySet().toArray();
							final Object[] buildLabelContents;

							// A disabled link means no build result was found, so '-' plus the
							// suffix is appended to match a display key, for example "L" becomes
							// "L-" followed by the suffix, as shown for key "L-".
							String selection = fBuildLink.getText();
							// If the build link is disabled (no build result found) then append the deleted suffix to the build label
							if (!fBuildLink.isEnabled()) {
								selection = selection + '-' + Messages.BuildMapStateDialog_BUILD_DELETED_SUFFIX; 
							}
					    	
							// With limit 5 and 20 states: index 18 gives end 22, so the last five
							// (15 to 19); index 2 gives the first five; index 10 gives 8 to 12; an
							// unknown selection (-1) gives the first five.
							if ((fBuildmapStatesLimit > 0) && (fBuildmapStatesLimit < objects.length)) {
								int selectionIndex = Arrays.asList(objects).indexOf(selection);
								int endIndex = (selectionIndex+fBuildmapStatesLimit-1);
								Object[] subsettedList;
								if (endIndex >= objects.length) {
									subsettedList = Arrays.copyOfRange(objects, (objects.length-fBuildmapStatesLimit), objects.length);
								} else if (selectionIndex < (fBuildmapStatesLimit - 1)) {
									subsettedList = Arrays.copyOfRange(objects, 0, fBuildmapStatesLimit);
								} else {
									int mid = fBuildmapStatesLimit/2;
									subsettedList = Arrays.copyOfRange(objects, selectionIndex-mid, selectionIndex+(fBuildmapStatesLimit-mid));
								}
								// The message reports how many states are shown out of the total.
								message = NLS.bind(Messages.BuildMapStateDialog_PARTIAL_INFO, fBuildmapStatesLimit, objects.length);
								buildLabelContents = subsettedList;
							} else {
								message = NLS.bind(Messages.BuildMapStateDialog_FULL_INFO, objects.length);
								buildLabelContents = objects;
							}
							// The comparator orders entries by their position in
							// buildLabelContents, so the dialog keeps the window's order instead
							// of the list's own ordering; unknown entries get index -1.
							dialog = new ElementListSelectionDialog(shell, new LabelProvider())
							{
								@Override
								protected FilteredList createFilteredList(Composite parent)
								{
									FilteredList result = super.createFilteredList(parent);
									result.setComparator(new Comparator() {
											
										@Override
										public int compare(Object o1, Object o2) {
											int o1Index = getIndex(o1);
											int o2Index = getIndex(o2);
											if (o1Index == o2Index) {
												return 0;
											}
											return o1Index < o2Index ? -1 : 1;
										}
											
										public int getIndex(Object o1) {
											int result = -1;
											for (int i = 0; i < buildLabelContents.length; i++) {
												if (buildLabelContents[i].equals(o1.toString())) {
													result = i;
													break;
												}
											}
											return result;
										}
									});
									return result;
								}
							};
							dialog.setMessage(message);
							dialog.setElements(buildLabelContents);
							dialog.setTitle(Messages.BuildMapStateDialog_TITLE);
							// Preselects the build shown in the link, so the user starts from the
							// current state.
							dialog.setInitialSelections(new Object[]{selection}); // Preselect the build currently displayed
							if (dialog.open() == Window.OK)
							{
								// The chosen display text is mapped back to its real key and then
								// to its state handle; the item id and state id together address
								// that exact state.
								choice = fBuildMapStatesMap.get(buildLabelMap.get(dialog.getFirstResult()));
								IBuildMapHandle buildMapHandle = (IBuildMapHandle)
										IBuildMap.ITEM_TYPE.createItemHandle(choice.getItemId(), choice.getStateId());
								URI buildMapURI = URIUtilities.createItemURI(fTeamRepository, buildMapHandle);
								((BuildMapEditorInput)getEditorInput()).setfBuildMapURI(buildMapURI);
								try {
									((BuildMapEditor)getEditor()).removePages();
									((BuildMapEditor)getEditor()).addPages();
									((BuildMapEditor)getEditor()).init((IEditorSite) getSite(), getEditorInput());
								} catch (PartInitException e) {
									
									// A failed re-initialization is only printed, which leaves the
									// editor input pointing at the new URI.
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		};

		// Scheduling returns at once; the dialog appears only after the states have been fetched.
		job.schedule();
	}
}
