/*
 * Shows the enterprise options of a request-build dialog for dependency builds, keeps the user's
 * choices in fields and writes them as build definition properties when the request is applied.
 * The site calls initialize first, which fills the fields from preferences, definition properties,
 * the build result's snapshot and process permissions. createSectionContent then builds the SWT
 * controls seeded from those fields, and selection and modify listeners keep fields, enablement
 * and the site's personalBuild property in step before calling revalidate. validate returns the
 * first blocking message, and applyProperties writes common properties before branching to the
 * rebuild or the personal build writer. Per-definition values survive between dialogs as
 * preference strings of space-separated UUID and value pairs, kept by the fetch and store helpers.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.IResourcePrefixValidator;
import com.ibm.team.enterprise.build.ui.editors.UtilFactory;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetNode;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor;
import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetHandle;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IReadScope;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.IProgressService;

/**
 * Section for the Enterprise Extensions specific options.
 */
@SuppressWarnings("restriction")
public class EnterpriseRequestBuildSection extends RequestBuildSection {

	/**
	 * Factory for creating RequestBuildSection instances
	 */
	public static class Factory implements IRequestBuildSectionFactory {
		/**
		 * Returns a fresh section for each site, so the per-dialog state held in the fields below
		 * is never shared between two dialogs.
		 */
		public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
			return new EnterpriseRequestBuildSection(site);
		}
	}

	/**
	 * Comparator for the rebuild type descriptions. Will sort them in order of shortest to longest string.
	 */
	private class MessageComparator implements Comparator<String> {
		/**
		 * Orders only by length, so two different strings of equal length compare as 0; for
		 * example "ab" against "xyz" gives -1 and "xyz" against "ab" gives 1.
		 */
		public int compare(String o1, String o2) {
			if(o1.length() < o2.length()) {
				return -1;
			} else if(o1.length() > o2.length()) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Flag to identify if the build option is a personal build
	 */
	boolean isPersonalBuild = false;

	/**
	 * Flag to identify if a build should be performed on changed items
	 */
	boolean fIsBuildChangedItems = true;

	/**
	 * Flag to identify if a full minimum load should be performed
	 */
	private boolean fIsFullMinimumLoad = false;

	/**
	 * Flag to specify whether to build the whole workspace or just a subset
	 */
	boolean fIsBuildSubset = false; 	

	/**
	 * Flag to identify if a preview build should be performed
	 */
	private boolean fIsPreviewBuild = false;

	/**
	 * Flag to identify if this is a preview rebuild
	 */
	private boolean fIsPreviewRebuild = false;

	/**
	 * Flag to specify whether or not to append the load object library paths to the related properties
	 */
	private boolean fShouldAppendLoadObjLibs = true;

	/**
	 * The saved subset to request a build on
	 */
	String fSubsetResultSlug = null;

	/**
	 * Represents the type of rebuild
	 */
	private enum RebuildType {
		/**
		 * BASIC is the default; validate checks the subset for it and applyRebuildProperties
		 * copies the subset from the earlier requests, while FULL and BINARY need a build snapshot
		 * and get a new workspace created from it.
		 */
		BASIC,
		FULL,
		BINARY
	}

	/**
	 * Build Snapshot for this build Result
	 */
	private IBaselineSetHandle buildSnapshotHandle = null;

	/**
	 * Valid subsets for this build
	 */
	private String[] availableSubsetSlugs = null;

	/**
	 * Flag to identify if the user has permission to request a 'full' build
	 */
	boolean hasPermission2RequestFullBuild = false;

	/**
	 * Flag to identify if the user has permission to request a 'simulated' build
	 */
	private boolean hasPermission2RequestSimulationBuild = false;
	
	/**
	 * Value to indicate if the original checkbox value in the configuration was set
	 */
	boolean isBuildChangedItems_original = true;

	/**
	 * If a subset was selected from the editor
	 */
	private IBuildableSubset fInitialSubset = null;

	/**
	 * If a subset was pre selected in the Team Artifacts view
	 */
	private IBuildableSubsetHandle fInitialSubsetHandle = null;

	/**
	 * Which rebuild type is selected.
	 * Default is BASIC.
	 */
	private RebuildType fRebuildType = RebuildType.BASIC;

	/**
	 * The load directory used on the USS file system
	 */
	private String fLoadDirectory;

	/**
	 * The Personal dataset prefix used during a personal build
	 */
	private String fPersonalDatasetPrefix;

	/**
	 * Use to disable the build submit if the initial snapshot does not exist
	 */
	private String snapShotValidationMessage;

	/**
	 * Use to disable the build submit it the subset list is empty
	 */
	private String subsetValidationMessage;

	/**
	 * The build definition's id is appended to this prefix, so each definition keeps its own
	 * personal-build workspace UUID; getPersistedWorkspace reads that key and the browse-workspace
	 * listener writes it.
	 */
	public final static String PREFERENCE_WORKSPACE_PREFIX = "personalBuildWorkspace"; //$NON-NLS-1$

	/**
	 * Controls for personal build and preview build
	 */
	private Composite fEnterpriseBuildOptionsComposite;
	/**
	 * Recreated on every createSectionContent call; its minimum size is set from the options
	 * composite's computed size, so scroll bars appear when the dialog is smaller than the
	 * content.
	 */
	private ScrolledComposite fScrolledComposite;
	/**
	 * Group around the artifact location fields; createSectionContent titles it with the rebuild
	 * options text on a rebuild and with the personal build options text otherwise.
	 */
	private Group fPersonalBuildComposite;
	/**
	 * Artifact Location Composite is the Composite which contains the repository
	 * workspace, load directory and data set prefix fields
	 */
	Composite fArtifactLocationComposite;

	/**
	 * Holds only the rebuild type description label and is laid out again by the rebuild type
	 * listener after the text changes, so the wrapped label is redrawn.
	 */
	private Composite labelComposite;
	private Composite fPersonalBuildCheckboxComposite;
	private Composite fPreviewBuildCheckboxComposite;
	protected Button fPersonalBuildButton;
	protected Button fPreviewBuildButton;
	private Label fPersonalBuildLabel;
	private Label fPreviewBuildLabel;
	/**
	 * Read-only, so its text changes only when a workspace is loaded in initialize or picked with
	 * the browse button; validate treats empty text as a missing workspace.
	 */
	protected Text fPersonalBuildWorkspaceText;
	protected Button fBrowseWorkspaceButton;
	/**
	 * Written only through setPersonalBuildWorkspace and reset to null when the site reports a
	 * build definition change; setPersonalBuildProperties takes its UUID.
	 */
	private IWorkspace fPersonalBuildWorkspace;

	/**
	 * simpleButton, fullButton and binaryButton are created only when the site is a rebuild;
	 * getRebuildTypeDescription and the rebuild listener read them directly, and
	 * isEnterpriseRebuild reaches them only after checking isRebuild.
	 */
	private Button simpleButton;
	private Button fullButton;
	private Button binaryButton;
	/**
	 * Shows the description of the checked rebuild type; its height hint is computed once from the
	 * longest of the three descriptions, so switching the type does not need a new height.
	 */
	private Label rebuildTypeDescription;
	
	/**
	 * Data set prefix Text field
	 */
	private Text fPersonalDataSetPrefixText;
	/**
	 * Load Directory Text field
	 */
	private Text fUSSDirectoryText;
	/**
	 *  Build Subset button and other associated controls
	 */
	private Button fBuildAllButton;
	/**
	 * Listeners and validate test this for null because it exists only when createSectionContent
	 * has shown the option controls.
	 */
	private Button fBuildSubsetButton;
	/**
	 * Read-only text that holds the chosen subset's label; validateSubset sets an error when the
	 * subset radio is checked and this text is empty.
	 */
	Text fPersonalSubsetText;
	private Button browseSubsetButton;   

	/**
	 * Build changes only checkbox control
	 */
	Button fBuildChangesOnlyButton;

	/**
	 * Minimum load button and append load object libraries button for ibmi
	 */
	private Button fLoadChangedImpactedButton;
	/**
	 * Created only for IBMi dependency builds.
	 */
	private Button fAppendLoadObjLibs;

	private Label fRepositoryWorkspaceLabel;

	private Label fLoadDirectoryLabel;
	
	private Label fDataSetPrefixLabel;    

	/**
	 * Controls and values for IBMi personal build referenced libraries
	 */
	private IBMiPersonalBuildReferencedLibrariesControl fReferencedLibrariesControl;
	/**
	 * Updated from fReferencedLibrariesControl by the listener that
	 * getBaseLibraryListControlListener returns.
	 */
	private String fBaseLiblProperty;
	private Label fReferencedLibraries;

	/**
	 * Simulate build fields
	 */
	private Composite fSimulationBuildCheckboxComposite;
	private Button fSimulationBuildButton;
	/**
	 * Set only by the simulation checkbox listener; applyProperties writes the simulation
	 * properties only while this is true.
	 */
	private boolean fIsSimulationBuild;
	private Label fSimulationBuildLabel;

	private Button fSimulationBuildBinaryCheckButton;
	private Label fSimulationBuildBinaryCheckLabel;
	/**
	 * Written by applyProperties only when fIsSimulationBuild is also true, so a checked binary
	 * check alone adds no property.
	 */
	private boolean fIsSimulationBuildBinaryCheck;
	private Composite fSimulationBuildBinaryCheckboxComposite;

	/**
	 * Looks at the active workbench part to find a subset chosen before the dialog opened: a
	 * subset editor gives fInitialSubset, a subset node selected in the navigator gives
	 * fInitialSubsetHandle, and any other part leaves both null.
	 */
	public EnterpriseRequestBuildSection(RequestBuildSectionSite site) {
		super(site);

		IWorkbenchPage page= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// With no active page the part is null and no subset is preselected.
		IWorkbenchPart part= page != null ? page.getActivePart() : null;

		if(part != null) {
			// if we are building from the Build Subset Editor then subset should be preselected
			if(part instanceof BuildableSubsetEditor)
			{
				BuildableSubsetEditor editor = (BuildableSubsetEditor)part;
				// The cast requires that a BuildableSubsetEditor always holds a
				// BuildSubsetEditorInput.
				BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput)editor.getEditorInput();
				fInitialSubset = editorInput.getSubset();
			
			// if we are building from the Team Artifacts view then the subset could be preselected
			}else if(part instanceof TeamArtifactsNavigator)
			{
				TeamArtifactsNavigator navigator = (TeamArtifactsNavigator)part;
				ISelection selection = navigator.getOriginalSelection();
		
				if(selection instanceof TreeSelection)
				{
					// Only the first selected element is examined, so with several nodes selected
					// a subset counts only when it comes first.
					Object selectionObject = ((TreeSelection)selection).getFirstElement();
					if(selectionObject instanceof BuildSubsetNode)
					{
						fInitialSubsetHandle = ((BuildSubsetNode)selectionObject).getBuildableSubset();
					}
				}
			}
		}
	}
	
	/**
	 * Title shown on the collapsible section.
	 */
	protected String getSectionName() {
		return Messages.EnterpriseRequestBuildDialog_OPTIONS;
	}
	
	/**
	 * Excludes the entire section from the layout until
	 * createSectionContent finds options to show.
	 */
	@Override
	public void createContent(Composite parent) {
		// The cast requires that the base class gives the section GridData; createSectionContent
		// clears exclude again only when it shows options.
		super.createContent(parent);
		((GridData) getSection().getLayoutData()).exclude = true;
	}
	
	/*
	 *  Content Creation Section
	 */
	@Override
	protected void createSectionContent(Section section) {
		// Builds the controls from the fields set by initialize; the option controls appear only
		// for IBMi or z/OS dependency builds that are neither a preview rebuild nor an IBMi
		// rebuild, and on a rebuild the personal build and subset controls are kept out of the
		// layout.
		List<Control> tabList = new ArrayList<Control>();

		boolean isIBMiBuild = IBuildUtility.isIBMiDependencyBuild(getSite().getBuildDefinition());
		boolean isOldDependencyBuild = IBuildUtility.isOldDependencyBuild(getSite().getBuildDefinition());

		// Disposes the composite of an earlier call, so calling this again replaces the controls
		// rather than adding a second set.
		if (fEnterpriseBuildOptionsComposite != null && !fEnterpriseBuildOptionsComposite.isDisposed()) {
			fEnterpriseBuildOptionsComposite.dispose();
		}

		fScrolledComposite = new ScrolledComposite(section, SWT.V_SCROLL | SWT.H_SCROLL);			
		fEnterpriseBuildOptionsComposite= new Composite(fScrolledComposite, SWT.NONE);		
		fEnterpriseBuildOptionsComposite.setLayoutData(new GridData());		

		// Four columns: most rows span all four, and the subset row uses one for the radio, two
		// for the text and one for the browse button.
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 10;
		layout.verticalSpacing = 0;
		fEnterpriseBuildOptionsComposite.setLayout(layout);

		section.setClient(fScrolledComposite);

		// Non-null only for IBMi or z/OS dependency builds; otherwise only the no-options label is
		// shown.
		IBuildConfigurationElement element = getBuildConfigurationElement();

		if(element != null) {
			// Get the preview build property
			IBuildProperty previewBuildProperty= getSite().getBuildDefinition().getProperty("team.enterprise.build.dependency.previewBuild"); //$NON-NLS-1$
			// True only when the definition's preview property parses as true and the site is a
			// rebuild; for example a value of "true" on a normal build gives false, so the
			// controls are still shown.
			fIsPreviewRebuild = previewBuildProperty != null && Boolean.parseBoolean(previewBuildProperty.getValue()) && getSite().isRebuild();

			// For preview rebuilds and IBMi rebuilds no controls are created and the section stays
			// excluded from the layout.
			if(!fIsPreviewRebuild && !(isIBMiBuild && getSite().isRebuild())) {
				// make sure this section is visible
				((GridData) getSection().getLayoutData()).exclude = false;

				// build all / build subset radio buttons
				fBuildAllButton= new Button(fEnterpriseBuildOptionsComposite, SWT.RADIO);
				fBuildAllButton.setText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_WORKSPACE);
				fBuildAllButton.addSelectionListener(getBuildButtonListener());
				GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
				gridData.horizontalSpan = 4;
				fBuildAllButton.setLayoutData(gridData);
				// Build all is checked only when neither the saved setting nor a preselected
				// subset asks for a subset build; the subset radio below takes the opposite value.
				fBuildAllButton.setSelection(!fIsBuildSubset && fInitialSubset == null && fInitialSubsetHandle == null);
				tabList.add(fBuildAllButton);

				fBuildSubsetButton= new Button(fEnterpriseBuildOptionsComposite, SWT.RADIO);
				fBuildSubsetButton.setText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_SUBSET);
				fBuildSubsetButton.addSelectionListener(getBuildButtonListener());
				fBuildSubsetButton.setLayoutData(new GridData());
				fBuildSubsetButton.setSelection(fIsBuildSubset || fInitialSubset != null || fInitialSubsetHandle != null);
				tabList.add(fBuildSubsetButton);

				fPersonalSubsetText= new Text(fEnterpriseBuildOptionsComposite, SWT.READ_ONLY | SWT.BORDER);
				GridDataFactory.fillDefaults().span(2, 1).grab(true, false).indent(10, 0).applyTo(fPersonalSubsetText);
				// Disabled and read-only, so the only way to change the subset is the browse
				// dialog.
				fPersonalSubsetText.setEnabled(false);
				// Set initial value from user data
				if(fSubsetResultSlug != null) {
					fPersonalSubsetText.setText(fSubsetResultSlug);
				}
				// Set initial value from the subset, if this is the source of the build request
				if(fInitialSubset != null ) {	
					fPersonalSubsetText.setText(fInitialSubset.getLabel());
				}

				// Set initial value from the subset, if this is the source of the build request outside the EE configuration
				if(fInitialSubsetHandle != null )
				{		
					fPersonalSubsetText.setText(fInitialSubsetHandle.getLabel());

				}
				tabList.add(fPersonalSubsetText);

				browseSubsetButton = new Button(fEnterpriseBuildOptionsComposite, SWT.PUSH);
				browseSubsetButton.setText(Messages.EnterpriseBuildUI_BUTTON_BROWSE);
				browseSubsetButton.addSelectionListener(getSubsetButtonListener());
				GridDataFactory.swtDefaults().applyTo(browseSubsetButton);
				tabList.add(browseSubsetButton);
				// Must follow the creation of fBuildAllButton and browseSubsetButton, which it
				// reads; the preview and personal checkboxes are created later, so their part is
				// skipped on the first build of the controls.
				updateComboState();	

				// Build changes only button
				fBuildChangesOnlyButton= new Button(fEnterpriseBuildOptionsComposite, SWT.CHECK);
				fBuildChangesOnlyButton.setText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_CHANGED_ITEMS_ONLY);
				fBuildChangesOnlyButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_BUILDCHANGED);
				gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.horizontalSpan = 3;
				gridData.verticalIndent = 5;
				fBuildChangesOnlyButton.setLayoutData(gridData);
				fBuildChangesOnlyButton.addSelectionListener(getBuildChangesButtonListener());
				// Starts from fIsBuildChangedItems, which initialize takes from the definition's
				// buildChangesOnly property.
				fBuildChangesOnlyButton.setSelection(fIsBuildChangedItems);

				// This local shadows the field of the same name; a preselected subset forces a
				// personal build even when the site does not report one.
				boolean isPersonalBuild = getSite().isPersonalBuild() || fInitialSubset != null || fInitialSubsetHandle != null;
				if(!isPersonalBuild) {
					// For a team build the changed-items checkbox is enabled only with the
					// full-build permission, which initialize computes, so initialize must run
					// before this method.
					fBuildChangesOnlyButton.setEnabled(hasPermission2RequestFullBuild);
				}

				// update site that this is a personal build or not
				getSite().setProperty("personalBuild", isPersonalBuild); //$NON-NLS-1$

				// Set rebuild options here 
				if (getSite().isRebuild()){

					Group optionGroup = new Group(fEnterpriseBuildOptionsComposite, SWT.NONE);
					GridDataFactory.fillDefaults().span(4, 1).applyTo(optionGroup);
					GridLayoutFactory.swtDefaults().numColumns(1).applyTo(optionGroup);
					optionGroup.setText(Messages.EnterpriseRequestReBuildDialog_REBUILD_TYPE_LABEL);

					// initialize TYPE options here
					simpleButton = new Button(optionGroup, SWT.RADIO);
					simpleButton.setText(Messages.EnterpriseRequestReBuildDialog_SIMPLE_LABEL);
					// Simple starts checked, matching the BASIC default of fRebuildType.
					simpleButton.setSelection(true);
					simpleButton.addSelectionListener(getRebuildTypeButtonListener());

					PlatformUI.getWorkbench().getHelpSystem().setHelp(simpleButton, ".dialog_buildrequest"); //$NON-NLS-1$

					binaryButton = new Button(optionGroup, SWT.RADIO);
					binaryButton.setText(Messages.EnterpriseRequestReBuildDialog_BINARY_LABEL);
					binaryButton.addSelectionListener(getRebuildTypeButtonListener());
					PlatformUI.getWorkbench().getHelpSystem().setHelp(binaryButton, ".dialog_buildrequest"); //$NON-NLS-1$

					fullButton = new Button(optionGroup, SWT.RADIO);
					fullButton.setText(Messages.EnterpriseRequestReBuildDialog_HISTORY_LABEL);
					fullButton.addSelectionListener(getRebuildTypeButtonListener());
					PlatformUI.getWorkbench().getHelpSystem().setHelp(fullButton, ".dialog_buildrequest"); //$NON-NLS-1$

					// set description text here
					String rebuildDescription = getRebuildTypeDescription();
					labelComposite = new Composite(fEnterpriseBuildOptionsComposite, SWT.NONE);
					GridDataFactory.fillDefaults().span(4, 1).grab(true, true).applyTo(labelComposite);
					RowLayoutFactory.fillDefaults().wrap(true).applyTo(labelComposite);

					rebuildTypeDescription = new Label(labelComposite, SWT.WRAP);
					rebuildTypeDescription.setText(rebuildDescription != null ? rebuildDescription : ""); //$NON-NLS-1$

					// Uses the shell's full width as the wrap width, then asks
					// computeBuildTypeDescriptionHeight how tall the longest description is at
					// that width.
					int parentWidth = getSection().getShell().getBounds().width;
					int computedHeight = computeBuildTypeDescriptionHeight(parentWidth);

					RowDataFactory.swtDefaults().hint(parentWidth, computedHeight).applyTo(rebuildTypeDescription);
				}

				// Personal Build Checkbox
				fPersonalBuildCheckboxComposite= new Composite(fEnterpriseBuildOptionsComposite, SWT.NONE);
				fPersonalBuildCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).margins(0, 0).create());
				fPersonalBuildCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0).indent(-1,5).create());
				fPersonalBuildButton= new Button(fPersonalBuildCheckboxComposite, SWT.CHECK);
				fPersonalBuildButton.setText(Messages.EnterpriseRequestBuildDialog_PERSONAL_BUILD_BUTTON);
				fPersonalBuildButton.setLayoutData(new GridData());
				fPersonalBuildButton.addSelectionListener(getPersonalBuildButtonListener());
				fPersonalBuildButton.setSelection(isPersonalBuild);
				tabList.add(fPersonalBuildButton);

				// Create label with info icon for personal build checkbox
				fPersonalBuildLabel = new Label (fPersonalBuildCheckboxComposite, SWT.NONE);
				fPersonalBuildLabel.setImage(Activator.getImage("icons/obj16/info.gif"));  //$NON-NLS-1$
				fPersonalBuildLabel.setToolTipText(Messages.EnterpriseRequestBuildDialog_PERSONAL_BUILD_DESCRIPTION);	
				GridDataFactory.swtDefaults().applyTo(fPersonalBuildLabel);

				// Personal Build Composite
				fPersonalBuildComposite = new Group(fEnterpriseBuildOptionsComposite, SWT.NONE);
				GridDataFactory.fillDefaults().span(4, 1).grab(true, false).indent(-1,5).applyTo(fPersonalBuildComposite);
				GridLayoutFactory.fillDefaults().numColumns(1).applyTo(fPersonalBuildComposite);
				fArtifactLocationComposite = new Composite(fPersonalBuildComposite, SWT.NONE);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(fArtifactLocationComposite);
				GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 5).applyTo(fArtifactLocationComposite);

				// Repository workspace label
				fRepositoryWorkspaceLabel= new Label(fArtifactLocationComposite, SWT.NONE);
				fRepositoryWorkspaceLabel.setText(Messages.EnterpriseRequestBuildDialog_REPOSITORY_WORKSPACE);

				GridDataFactory.swtDefaults().grab(false,false).applyTo(fRepositoryWorkspaceLabel);
				fRepositoryWorkspaceLabel.setEnabled(isPersonalBuild);
				tabList.add(fRepositoryWorkspaceLabel);

				// Personal Workspace field
				fPersonalBuildWorkspaceText= new Text(fArtifactLocationComposite, SWT.READ_ONLY | SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(2, 1).applyTo(fPersonalBuildWorkspaceText);
				// Follows the checkbox selection, which was just set to the local personal build
				// flag.
				fPersonalBuildWorkspaceText.setEnabled(fPersonalBuildButton.getSelection());
				if(fPersonalBuildWorkspace != null) {	
					fPersonalBuildWorkspaceText.setText(fPersonalBuildWorkspace.getName());
				}
				tabList.add(fPersonalBuildWorkspaceText);

				// Browse Personal Build Workspaces Button
				fBrowseWorkspaceButton= new Button(fArtifactLocationComposite, SWT.PUSH);
				fBrowseWorkspaceButton.setText(Messages.EnterpriseBuildUI_BUTTON_BROWSE);
				fBrowseWorkspaceButton.addSelectionListener(getBrowseWorkspaceButtonListener());
				GridDataFactory.swtDefaults().applyTo(fBrowseWorkspaceButton);
				fBrowseWorkspaceButton.setEnabled(isPersonalBuild);
				tabList.add(fBrowseWorkspaceButton);

				// USS LoadDirectory Label and Text
				fLoadDirectoryLabel = new Label(fArtifactLocationComposite, SWT.NONE);
				// The trailing asterisk marks the field as required only for a normal build; for
				// example a rebuild shows the label followed by ":" alone.
				fLoadDirectoryLabel.setText(Messages.EnterpriseRequestBuildDialog_LABEL_LOAD + ":" + (getSite().isRebuild() ? "" : "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				GridDataFactory.swtDefaults().grab(false,false).applyTo(fLoadDirectoryLabel);
				fLoadDirectoryLabel.setEnabled(!getSite().isRebuild() && isPersonalBuild);

				fUSSDirectoryText = new Text(fArtifactLocationComposite, SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(2, 1).applyTo(fUSSDirectoryText);				
				// Since && binds tighter than ||, this enables the field either for a personal
				// normal build or for a rebuild whose type is Full or Binary.
				fUSSDirectoryText.setEnabled(!getSite().isRebuild() && isPersonalBuild || isEnterpriseRebuild());

				if(fLoadDirectory != null) {
					fUSSDirectoryText.setText(fLoadDirectory);
				}
				// Revalidates on every keystroke and copies the text into fLoadDirectory, which
				// the apply methods write; validate reads the widget itself, so the order of these
				// two steps does not change its result.
				fUSSDirectoryText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {						
						updateSubmitState();
						fLoadDirectory = fUSSDirectoryText.getText();
					}
				});

				// Empty filler label that occupies the fourth column so the next label starts a
				// new row.
				new Label(fArtifactLocationComposite, SWT.NONE);

				fDataSetPrefixLabel = new Label(fArtifactLocationComposite, SWT.NONE);
				fDataSetPrefixLabel.setText(Messages.EnterpriseRequestBuildDialog_LABEL_PREFIX + ":" + (getSite().isRebuild() ? "" : "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				GridDataFactory.swtDefaults().grab(false,false).applyTo(fDataSetPrefixLabel);     
				fDataSetPrefixLabel.setEnabled(!getSite().isRebuild() && isPersonalBuild);

				fPersonalDataSetPrefixText= new Text(fArtifactLocationComposite, SWT.BORDER);
				GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(2, 1).applyTo(fPersonalDataSetPrefixText);				
				fPersonalDataSetPrefixText.setEnabled(!getSite().isRebuild() && isPersonalBuild || isEnterpriseRebuild());
				if(fPersonalDatasetPrefix != null) {
					fPersonalDataSetPrefixText.setText(fPersonalDatasetPrefix);
				}
				// Same pattern as the load directory: revalidate, then keep the typed prefix in
				// fPersonalDatasetPrefix for applyProperties.
				fPersonalDataSetPrefixText.addModifyListener(
						new ModifyListener() {
							public void modifyText(ModifyEvent e) {
								String fieldText = fPersonalDataSetPrefixText.getText();
								updateSubmitState();
								fPersonalDatasetPrefix = fieldText;
							}
						});

				new Label(fArtifactLocationComposite, SWT.NONE);

				// Minimum load button
				fLoadChangedImpactedButton= new Button(fArtifactLocationComposite, SWT.CHECK);
				fLoadChangedImpactedButton.setText(Messages.EnterpriseRequestBuildDialog_BUTTON_MINIMUM_LOAD);
				// Only the tooltip differs between IBMi and z/OS builds.
				if (isIBMiBuild)
					fLoadChangedImpactedButton.setToolTipText(Messages.EnterpriseRequestBuildSection_FullMinimumLoadTooltipIBMi);
				else
					fLoadChangedImpactedButton.setToolTipText(Messages.EnterpriseRequestBuildSection_FullMinimumLoadTooltipZOS);				
				gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.horizontalSpan = 3;
				fLoadChangedImpactedButton.setLayoutData(gridData);
				fLoadChangedImpactedButton.addSelectionListener(getMinimumLoadButtonListener());
				fLoadChangedImpactedButton.setSelection(fIsFullMinimumLoad);
				// Like the other artifact options, usable only for a personal build.
				fLoadChangedImpactedButton.setEnabled(isPersonalBuild);

				// The append checkbox exists only for IBMi builds, so fAppendLoadObjLibs stays
				// null otherwise.
				if(isIBMiBuild) {
					// Append Load Object Libraries Button
					fAppendLoadObjLibs = new Button(fArtifactLocationComposite, SWT.CHECK);
					fAppendLoadObjLibs.setText(Messages.EnterpriseRequestBuildSection_APPEND_LOAD_OBJECT_LIBRARIES);
					gridData = new GridData(GridData.FILL_HORIZONTAL);
					gridData.horizontalSpan = 3;
					gridData.verticalIndent = 5;
					fAppendLoadObjLibs.setLayoutData(gridData);
					fAppendLoadObjLibs.addSelectionListener(getAppendLoadObjLibsButtonListener());
					fAppendLoadObjLibs.setSelection(fShouldAppendLoadObjLibs);
					fAppendLoadObjLibs.setEnabled(isPersonalBuild);
				}

				// Preview checkbox and description here
				if(!getSite().isRebuild()) {
					fPreviewBuildCheckboxComposite= new Composite(fEnterpriseBuildOptionsComposite, SWT.NONE);
					fPreviewBuildCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).margins(0, 0).create());
					fPreviewBuildCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0).indent(-1,5).create());

					fPreviewBuildButton= new Button(fPreviewBuildCheckboxComposite, SWT.CHECK);
					fPreviewBuildButton.setText(Messages.EnterpriseRequestBuildDialog_PREVIEW_BUILD_BUTTON);
					fPreviewBuildButton.setLayoutData(new GridData());
					fPreviewBuildButton.addSelectionListener(getPreviewBuildButtonListener());
					fPreviewBuildButton.setSelection(fIsPreviewBuild);

					// Create label with info icon for preview build checkbox
					fPreviewBuildLabel = new Label (fPreviewBuildCheckboxComposite, SWT.NONE);
					fPreviewBuildLabel.setImage(Activator.getImage("icons/obj16/info.gif"));  //$NON-NLS-1$
					fPreviewBuildLabel.setToolTipText(Messages.EnterpriseRequestBuildDialog_PREVIEW_BUILD_DESCRIPTION);	
					GridDataFactory.swtDefaults().applyTo(fPreviewBuildLabel);
				}

				// Simulation checkbox and description.  Only shown if the user may request it

				if(!getSite().isRebuild() && hasPermission2RequestSimulationBuild && !isOldDependencyBuild) {
					fSimulationBuildCheckboxComposite= new Composite(fEnterpriseBuildOptionsComposite, SWT.NONE);
					fSimulationBuildCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).margins(0, 0).create());
					fSimulationBuildCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0).indent(-1,5).create());

					// simulation build checkbox
					fSimulationBuildButton= new Button(fSimulationBuildCheckboxComposite, SWT.CHECK);
					fSimulationBuildButton.setText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BUTTON);
					fSimulationBuildButton.setLayoutData(new GridData());
					fSimulationBuildButton.addSelectionListener(getSimulationBuildButtonListener());
					fSimulationBuildButton.setSelection(fIsSimulationBuild);

					fSimulationBuildLabel = new Label (fSimulationBuildCheckboxComposite, SWT.NONE);
					fSimulationBuildLabel.setImage(Activator.getImage("icons/obj16/info.gif"));  //$NON-NLS-1$
					fSimulationBuildLabel.setToolTipText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_DESCRIPTION);	
					GridDataFactory.swtDefaults().applyTo(fSimulationBuildLabel);

					// inner checkbox for the simulation binary check
					fSimulationBuildBinaryCheckboxComposite= new Composite(fSimulationBuildCheckboxComposite, SWT.NONE);
					fSimulationBuildBinaryCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).margins(0, 0).create());
					fSimulationBuildBinaryCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0).indent(-1,5).create());
					fSimulationBuildBinaryCheckButton= new Button(fSimulationBuildBinaryCheckboxComposite, SWT.CHECK);
					fSimulationBuildBinaryCheckButton.setText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_BUTTON);
					fSimulationBuildBinaryCheckButton.setLayoutData(new GridData());
					fSimulationBuildBinaryCheckButton.addSelectionListener(getSimulationBuildBinaryCheckButtonListener());
					fSimulationBuildBinaryCheckButton.setSelection(fIsSimulationBuildBinaryCheck);
					fSimulationBuildBinaryCheckButton.setEnabled(fIsSimulationBuild);
					GridDataFactory.swtDefaults().indent(15, 0).applyTo(fSimulationBuildBinaryCheckButton);

					fSimulationBuildBinaryCheckLabel = new Label (fSimulationBuildBinaryCheckboxComposite, SWT.NONE);
					fSimulationBuildBinaryCheckLabel.setImage(Activator.getImage("icons/obj16/info.gif"));  //$NON-NLS-1$
					fSimulationBuildBinaryCheckLabel.setToolTipText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_DESCRIPTION);	
				}

				// On a rebuild the personal build, subset and changed-items controls are excluded
				// from the layout, and only the artifact location fields and the rebuild type
				// remain in use.
				if(getSite().isRebuild()) {
					fPersonalBuildComposite.setText(Messages.EnterpriseRequestBuildDialog_REBUILD_BUILD_OPTIONS);
					// excluding fields, labels and controls for REBUILD option
					((GridData) fPersonalBuildCheckboxComposite.getLayoutData()).exclude = true;
					((GridData) fPersonalBuildButton.getLayoutData()).exclude = true;
					((GridData) fPersonalBuildLabel.getLayoutData()).exclude = true;
					((GridData) fRepositoryWorkspaceLabel.getLayoutData()).exclude = true;
					((GridData) fPersonalBuildWorkspaceText.getLayoutData()).exclude = true;
					((GridData) fBrowseWorkspaceButton.getLayoutData()).exclude = true;

					((GridData) fBuildAllButton.getLayoutData()).exclude = true;
					((GridData) fBuildSubsetButton.getLayoutData()).exclude = true;
					((GridData) fPersonalSubsetText.getLayoutData()).exclude = true;
					((GridData) browseSubsetButton.getLayoutData()).exclude = true;

					((GridData) fBuildChangesOnlyButton.getLayoutData()).exclude = true;
					((GridData) fLoadChangedImpactedButton.getLayoutData()).exclude = true;

				} else {
					// On a normal build every control excluded on a rebuild is included again.
					fPersonalBuildComposite.setText(Messages.EnterpriseRequestBuildDialog_PERSONAL_BUILD_OPTIONS);
					// Make sure personal build fields, labels and controls are included for initial BUILD option
					((GridData) fPersonalBuildCheckboxComposite.getLayoutData()).exclude = false;
					((GridData) fPersonalBuildButton.getLayoutData()).exclude = false;
					((GridData) fPersonalBuildLabel.getLayoutData()).exclude = false;
					((GridData) fRepositoryWorkspaceLabel.getLayoutData()).exclude = false;
					((GridData) fPersonalBuildWorkspaceText.getLayoutData()).exclude = false;
					((GridData) fBrowseWorkspaceButton.getLayoutData()).exclude = false;

					((GridData) fBuildAllButton.getLayoutData()).exclude = false;
					((GridData) fBuildSubsetButton.getLayoutData()).exclude = false;
					((GridData) browseSubsetButton.getLayoutData()).exclude = false;
					((GridData) fPersonalSubsetText.getLayoutData()).exclude = false;

					((GridData) fBuildChangesOnlyButton.getLayoutData()).exclude = false;
					((GridData) fLoadChangedImpactedButton.getLayoutData()).exclude = false;
				}
			}
		} else {
			// Shown when the definition has no IBMi or z/OS dependency configuration element.
			Label noOptionsLabel= new Label(fEnterpriseBuildOptionsComposite, SWT.WRAP);
			noOptionsLabel.setText(Messages.EnterpriseRequestBuildDialog_NO_OPTIONS);
		}

		fScrolledComposite.setContent(fEnterpriseBuildOptionsComposite);		
		fScrolledComposite.setExpandVertical(true);
		fScrolledComposite.setExpandHorizontal(true);		
		// The minimum size is measured after all controls exist, so the scrolled composite scrolls
		// over the complete content.
		fScrolledComposite.setMinSize(fEnterpriseBuildOptionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// if we have an initial subset then we need to expand the section
		if(fInitialSubset != null || fInitialSubsetHandle != null)
		{
			// Opens the section so a subset chosen before the dialog opened is visible at once.
			getSection().setExpanded(true);
		}
	}

	/**
	 * Each call returns a new listener that copies the base library list property from
	 * fReferencedLibrariesControl into fBaseLiblProperty when the list changes.
	 */
	protected BaseLibraryListControlListener getBaseLibraryListControlListener() {
		BaseLibraryListControlListener fBaseLiblControlListener = new BaseLibraryListControlListener() {
			public void baseLibraryListModified() {
				fBaseLiblProperty = fReferencedLibrariesControl.getBaseLibraryListProperty();
			}
		};
		return fBaseLiblControlListener;
	}

	/**
	 * True only on a rebuild whose Simple radio exists and is not checked, that is when Full or
	 * Binary is chosen; any normal build gives false without touching the radios.
	 */
	private boolean isEnterpriseRebuild() {
		if (getSite().isRebuild()) {
			if(!simpleButton.isDisposed() && !simpleButton.getSelection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the description of the first checked radio in the order simple, full, binary, or
	 * null when none is checked; createSectionContent turns null into empty text.
	 */
	private String getRebuildTypeDescription() {
		if (simpleButton.getSelection()) {
			return Messages.EnterpriseRequestReBuildDialog_SIMPLE_DESCRIPTION;
		}

		if (fullButton.getSelection()) {
			return Messages.EnterpriseRequestReBuildDialog_HISTORY_DESCRIPTION;
		}

		if (binaryButton.getSelection()) {
			return Messages.EnterpriseRequestReBuildDialog_BINARY_DESCRIPTION;
		}

		return null;
	}

	// determine needed height of label based on the longest possible message
	private int computeBuildTypeDescriptionHeight(int newWidth) {
		// Sorts the three descriptions by length, measures the last and longest one at the given
		// width, then restores the label's text; for lengths 40, 120 and 80 the sorted order is
		// 40, 80, 120 and the 120 one is measured.
		String[] messages = {Messages.EnterpriseRequestReBuildDialog_SIMPLE_DESCRIPTION, 
				Messages.EnterpriseRequestReBuildDialog_HISTORY_DESCRIPTION,
				Messages.EnterpriseRequestReBuildDialog_BINARY_DESCRIPTION};
		Arrays.sort(messages, new MessageComparator());

		String oldText = rebuildTypeDescription.getText();

		rebuildTypeDescription.setText(messages[messages.length-1]);
		int newHeight =  rebuildTypeDescription.computeSize(newWidth, SWT.DEFAULT).y;
		rebuildTypeDescription.setText(oldText);

		return newHeight;
	}

	/**
	 * Fills the fields before the controls are built; for a build that is not a dependency build
	 * it returns at once and every field keeps its default.
	 */
	public void initialize(IProgressMonitor monitor) {
		IBuildDefinition buildDefinition= getSite().getBuildDefinition();
		if (!IBuildUtility.isDependencyBuild(buildDefinition)) {
			return;
		}
		String buildDefUUID = getSite().getBuildDefinition().getItemId().getUuidValue();

		// get the personal build workspace from the build request or from Preferences
		if (getSite().isRebuild()) {
			setPersonalBuildWorkspace(getWorkspace(getSite().getBuildRequest(), monitor));
		} else {
			setPersonalBuildWorkspace(getPersistedWorkspace(getSite().getBuildDefinition(), monitor));
		}

		// get the load directory
		String preferenceValue = fetchPersonalPropertyValue("team.enterprise.build.ui.loadDir", buildDefUUID); //$NON-NLS-1$
		// An empty stored value is treated like no value, so the field keeps whatever it held
		// before.
		if(preferenceValue != null && !preferenceValue.equalsIgnoreCase("")){ //$NON-NLS-1$
			fLoadDirectory = preferenceValue;
		}

		// get the Personal Dataset Prefix
		preferenceValue = fetchPersonalPropertyValue("team.enterprise.build.ui.dsPrefix", buildDefUUID); //$NON-NLS-1$
		if(preferenceValue != null && !preferenceValue.equalsIgnoreCase("")){ //$NON-NLS-1$
			fPersonalDatasetPrefix = preferenceValue;
		}

		// get the build changes only preference
		IBuildProperty changesOnlyProperty = getSite().getBuildDefinition().getProperty("team.enterprise.build.ant.buildChangesOnly"); //$NON-NLS-1$
		// Sets both the current flag and the original value from the definition; without the
		// property both stay true.
		if(changesOnlyProperty != null) {
			isBuildChangedItems_original = Boolean.parseBoolean(changesOnlyProperty.getValue());
			fIsBuildChangedItems = (isBuildChangedItems_original);
		}      

		// get full minimum load preference for a particular buildDef UUID
		String fullLoadValue = fetchPersonalPropertyValue("team.enterprise.build.ui.performFullLoadMap", buildDefUUID); //$NON-NLS-1$
		// fetchPersonalPropertyValue returns null when this definition has no entry, and the flag
		// then stays false.
		if (fullLoadValue != null) {
			fIsFullMinimumLoad = Boolean.parseBoolean(fullLoadValue);
		}

		// get from preferences a saved subset
		// not from a subset from the subset view
		// Need to check both the fInitialSubset and fInitialSubsetHandle values
		if(fInitialSubset == null && fInitialSubsetHandle == null) {
			// get the build profile build subset property
			IBuildProperty buildSubsetProperty = getSite().getBuildDefinition().getProperty("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
			if (buildSubsetProperty != null){
				fIsBuildSubset = buildSubsetProperty.getValue() != null &&  
				!buildSubsetProperty.getValue().equalsIgnoreCase("");  //$NON-NLS-1$
				if(fIsBuildSubset) {
					String subsetSlug = null;
					// While the isPersonalBuild field is false, the slug comes from the definition
					// property; otherwise it comes from the per-definition buildSubsetMap
					// preference.
					if(!isPersonalBuild){
						subsetSlug = buildSubsetProperty != null ? buildSubsetProperty.getValue() : null;
					} else {
						subsetSlug = fetchPersonalPropertyValue("team.enterprise.build.ui.buildSubsetMap", getSite().getBuildDefinition().getItemId().getUuidValue()); //$NON-NLS-1$
					}
					if(subsetSlug != null && !subsetSlug.equalsIgnoreCase("")) { //$NON-NLS-1$
						fSubsetResultSlug = subsetSlug;
					}
				}
			}
		} else {
			// not null so it was selected from the subset view
			fIsBuildSubset= true;
			// A preselected subset always means a subset build, labelled from the editor subset
			// when present and else from the navigator handle.
			fSubsetResultSlug = fInitialSubset != null ? fInitialSubset.getLabel() : fInitialSubsetHandle.getLabel();
		}
		// These calls reach the repository; the permission flags must be set here because
		// createSectionContent reads them when it decides enablement and whether to show
		// simulation.
		doValidateBuildSnapShot(monitor);
		hasPermission2RequestFullBuild = hasPermission2RequestFullBuild();
		// Simulation is allowed for JazzAdmins members even without the simulation permission.
		hasPermission2RequestSimulationBuild = isUserJazzAdmin(monitor) || hasPermission2RequestSimulationBuild();
	}

	/**
	 * Reads the UUID stored under the prefix plus definition id and resolves it against the
	 * definition's repository; an absent or empty UUID makes getWorkspace return null.
	 */
	protected IWorkspace getPersistedWorkspace(IBuildDefinition buildDefinition, IProgressMonitor monitor) {
		IPreferenceStore preferences= Activator.getDefault().getPreferenceStore();
		String workspaceUuid= preferences.getString(PREFERENCE_WORKSPACE_PREFIX + buildDefinition.getId());
		ITeamRepository teamRepository= (ITeamRepository) buildDefinition.getOrigin();
		return getWorkspace(workspaceUuid, teamRepository, monitor);
	}

	/**
	 * Returns null when the request's definition instance has no workspaceUUID property.
	 */
	protected IWorkspace getWorkspace(IBuildRequest buildRequest, IProgressMonitor monitor) {
		IWorkspace workspace= null;

		IBuildDefinitionInstance instance = buildRequest.getBuildDefinitionInstance();
		IBuildProperty property = instance.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		if (property != null) {
			ITeamRepository teamRepository= (ITeamRepository) buildRequest.getOrigin();
			String workspaceUuid = property.getValue();
			workspace= getWorkspace(workspaceUuid, teamRepository, monitor);
		}
		return workspace;
	}

	/**
	 * Builds a handle from the UUID and fetches the full item; a null or empty UUID, or a
	 * TeamRepositoryException during the fetch, gives null.
	 */
	protected IWorkspace getWorkspace(String workspaceUuid, ITeamRepository teamRepository, IProgressMonitor monitor) {
		IWorkspace workspace= null;

		try {
			if (workspaceUuid != null && workspaceUuid.length() > 0) {
				IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUuid), null);
				workspace= fetchWorkspace(workspaceHandle, teamRepository, monitor);
			}                              
		} catch (TeamRepositoryException e) {
			// consume the exception
		}
		return workspace;
	}

	/**
	 * Blocking repository call; the monitor is passed through so progress is reported.
	 */
	protected IWorkspace fetchWorkspace(IWorkspaceHandle workspaceHandle, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IWorkspace) teamRepository.itemManager().fetchCompleteItem(workspaceHandle, IItemManager.DEFAULT, monitor);
	}

	/*
	 *  Listener methods 
	 */

	private SelectionListener getBuildChangesButtonListener() {
		// Keeps fIsBuildChangedItems equal to the checkbox; applyProperties writes it as
		// buildChangesOnly.
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsBuildChangedItems = fBuildChangesOnlyButton.getSelection();
			}
		};
	}

	/**
	 * Refreshes the description, enables the prefix and load directory only for Full or Binary,
	 * records the chosen type and revalidates, since validate checks the snapshot for Full and
	 * Binary but the subset for Simple.
	 */
	private SelectionListener getRebuildTypeButtonListener(){
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rebuildTypeDescription.setText(getRebuildTypeDescription());
				// Lays the label's composite out again so the wrapped description is redrawn with
				// the new text.
				labelComposite.layout(true);
				boolean isRebuildEnabled = isEnterpriseRebuild();
				fDataSetPrefixLabel.setEnabled(isRebuildEnabled);
				fPersonalDataSetPrefixText.setEnabled(isRebuildEnabled);
				fLoadDirectoryLabel.setEnabled(isRebuildEnabled);
				fUSSDirectoryText.setEnabled(isRebuildEnabled);
				if(simpleButton.getSelection()) {
					fRebuildType = RebuildType.BASIC;
				} else if(fullButton.getSelection()){
					fRebuildType = RebuildType.FULL;
				} else if(binaryButton.getSelection()){
					fRebuildType = RebuildType.BINARY;
				}
				getSite().revalidate();
			}
		};
	}

	/**
	 * Keeps fShouldAppendLoadObjLibs in step; setPersonalBuildProperties writes it only for IBMi
	 * builds.
	 */
	private SelectionListener getAppendLoadObjLibsButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fShouldAppendLoadObjLibs = fAppendLoadObjLibs.getSelection();
			}
		};
	}

	/**
	 * Keeps fIsFullMinimumLoad in step; it is written to the definition and remembered in
	 * preferences by setPersonalBuildProperties.
	 */
	private SelectionListener getMinimumLoadButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsFullMinimumLoad = fLoadChangedImpactedButton.getSelection();
			}
		};
	}

	/**
	 * Mirrors the personal build checkbox into the site property and switches every artifact
	 * location control on or off with it; preview is disabled while personal is checked, and
	 * simulation only while personal or preview is checked.
	 */
	protected SelectionListener getPersonalBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean isPersonalBuild = fPersonalBuildButton.getSelection();
				getSite().setProperty("personalBuild", isPersonalBuild); //$NON-NLS-1$
				fRepositoryWorkspaceLabel.setEnabled(isPersonalBuild);			
				fBrowseWorkspaceButton.setEnabled(isPersonalBuild);

				fPersonalBuildWorkspaceText.setEnabled(isPersonalBuild);
				fLoadChangedImpactedButton.setEnabled(isPersonalBuild);
				fLoadDirectoryLabel.setEnabled(isPersonalBuild);
				fUSSDirectoryText.setEnabled(isPersonalBuild);				
				fDataSetPrefixLabel.setEnabled(isPersonalBuild);
				fPersonalDataSetPrefixText.setEnabled(isPersonalBuild);
				if(!fPreviewBuildButton.isDisposed()) {
					fPreviewBuildButton.setEnabled(!isPersonalBuild);
				}	

				// A checked subset radio needs its message recomputed, because the personal flag
				// changes which checks validate runs.
				if(fBuildSubsetButton != null && fBuildSubsetButton.getSelection()) {
					updateComboState();
					validateSubset();					
				}
				if(fSimulationBuildButton != null && !fSimulationBuildButton.isDisposed()) {
					fSimulationBuildButton.setEnabled(!isPersonalBuild && !fPreviewBuildButton.getSelection());
				}
				if(fSimulationBuildBinaryCheckButton!= null && !fSimulationBuildBinaryCheckButton.isDisposed()) {
					fSimulationBuildBinaryCheckButton.setEnabled(!isPersonalBuild && !fPreviewBuildButton.getSelection() && fSimulationBuildButton.getSelection());
				}

				// updateSubmitState also calls revalidate, so this listener revalidates twice.
				updateSubmitState();
				getSite().revalidate();  
			}
		};
	}

	/**
	 * Opens the workspace chooser; a cancelled dialog returns null and nothing changes, otherwise
	 * the workspace is shown, revalidated and stored in preferences so the next dialog for this
	 * definition preselects it.
	 */
	protected SelectionListener getBrowseWorkspaceButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ITeamRepository teamRepository= (ITeamRepository) getSite().getBuildDefinition().getOrigin();
				IWorkspace workspace= openWorkspaceChooserDialog(fBrowseWorkspaceButton.getShell(), teamRepository);
				if (workspace != null) {
					setPersonalBuildWorkspace(workspace);
					fPersonalBuildWorkspaceText.setText(workspace.getName());
					updateComboState();
					getSite().revalidate();

					// make this the selection for the rest of the build request
					Activator.getDefault().getPreferenceStore().setValue(PREFERENCE_WORKSPACE_PREFIX + getSite().getBuildDefinition().getId(), workspace.getItemId().getUuidValue());
					// Saves the plugin preferences at once so the choice survives even if the
					// dialog is cancelled.
					Activator.getDefault().savePluginPreferences();
				}
			}
		};
	}

	/**
	 * Records the preview choice and recomputes enablement, because preview excludes personal and
	 * simulation builds.
	 */
	private SelectionListener getPreviewBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsPreviewBuild= fPreviewBuildButton.getSelection();
				updateComboState();
			}
		};
	}

	/**
	 * Records the choice, enables the binary check only while simulation is on and adds or removes
	 * a warning keyed on this checkbox, so unchecking removes exactly the warning that checking
	 * added.
	 */
	private SelectionListener getSimulationBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsSimulationBuild= fSimulationBuildButton.getSelection();
				fSimulationBuildBinaryCheckButton.setEnabled(fIsSimulationBuild);
				updateComboState();

				if (fIsSimulationBuild) {
					getSite().addWarningMessage(fSimulationBuildButton, Messages.EnterpriseRequestBuildDialog_SIMULATION_WARNING_MESSAGE);
				} else {                                  		
					getSite().removeWarningMessage(fSimulationBuildButton);
				}
			}
		};
	}	

	/**
	 * Keeps fIsSimulationBuildBinaryCheck in step with its checkbox.
	 */
	private SelectionListener getSimulationBuildBinaryCheckButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsSimulationBuildBinaryCheck= fSimulationBuildBinaryCheckButton.getSelection();
			}
		};       
	} 

	/**
	 * Listener for Build All and Build subset buttons
	 * @return the listener
	 */
	private SelectionListener getBuildButtonListener() {
		// Shared by both radios; reading the subset radio is enough, because the two radios always
		// hold opposite values.
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				fIsBuildSubset= fBuildSubsetButton.getSelection();
				updateComboState();				
				validateSubset();
				getSite().revalidate();
			}
		};
	}

	/**
	 * Listener for Subset button which brings up the list of subsets to choose from
	 * @return the listener
	 */
	private SelectionListener getSubsetButtonListener() {
		// Lets the user pick one of their own subsets and, on OK, writes its slug to the
		// definition's buildableSubset property, the text field and fSubsetResultSlug, then
		// revalidates; any exception is printed and nothing is applied.
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == browseSubsetButton) {
					try {

						// create the dialog
						Shell parentShell = browseSubsetButton.getShell();
						final ITeamRepository fRepository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();
						final IBuildableSubsetClient client = (IBuildableSubsetClient) fRepository.getClientLibrary(IBuildableSubsetClient.class);

						// show the label only
						final BuildSubsetSelectionDialog dialog = new BuildSubsetSelectionDialog(parentShell, new LabelProvider()
						{
							public String getText(Object element) {
								// Subset handles show their label, other elements their toString,
								// and null shows as empty text.
								if(element != null && element instanceof IBuildableSubsetHandle)
								{
									return ((IBuildableSubsetHandle)element).getLabel();
								}

								return element == null ? "" : element.toString(); //$NON-NLS-1$
							}
						});

						// run the dialog
						IProgressService ps = PlatformUI.getWorkbench().getProgressService();
						// Loads the subsets with a busy cursor before the dialog opens; the list
						// holds only subsets owned by the logged-in contributor for this
						// definition.
						ps.busyCursorWhile(new IRunnableWithProgress(){
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();
									String ownerId= repository.loggedInContributor().getItemId().getUuidValue();
									// Find only the buildable subsets created by the logged in user
									List<IBuildableSubsetHandle> subsets = client.getAllBuildableSubsets(getSite().getBuildDefinition(), ownerId);
									dialog.setElements(subsets.toArray());

								} catch (TeamRepositoryException e) {
									e.printStackTrace();
								}
							}});

						// apply the chosen subset
						if (dialog.open() == Window.OK) {
							String subsetLabel = dialog.getResultSlug();
							getSite().getBuildDefinition().setProperty("team.enterprise.build.ant.buildableSubset", subsetLabel); //$NON-NLS-1$
							fPersonalSubsetText.setText(subsetLabel);
							fSubsetResultSlug = subsetLabel;
							validateSubset();
							getSite().revalidate();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
	}

	/*
	 * updates the enablement of the other controls based on what is selected
	 */

	final void updateComboState() {
		// Keeps preview, personal and simulation mutually exclusive: personal disables preview and
		// simulation, preview disables personal and simulation, and simulation disables preview
		// and personal; the binary check needs simulation both enabled and checked.
		boolean isBuildAllSelected= fBuildAllButton.getSelection();
		// Reads the personal flag from the site rather than the checkbox, so the site property
		// must already be updated when this runs.
		boolean isPersonalBuild = getSite().isPersonalBuild();
		browseSubsetButton.setEnabled(!isBuildAllSelected);
		if(fPreviewBuildButton != null && fPersonalBuildButton != null) {
			if (!fPreviewBuildButton.isDisposed() && !fPersonalBuildButton.isDisposed()) {
				boolean isPreviewBuild = fPreviewBuildButton.getSelection();
				boolean isSimulationBuild = (fSimulationBuildButton != null && !fSimulationBuildButton.isDisposed() && fSimulationBuildButton.getSelection());
				fPreviewBuildButton.setEnabled(!isPersonalBuild && !isSimulationBuild);
				fPersonalBuildButton.setEnabled(!isPreviewBuild && !isSimulationBuild);
				
				boolean simulationEnabled = !isPersonalBuild && !isPreviewBuild;
				if (fSimulationBuildButton != null && !fSimulationBuildButton.isDisposed()) {	
					fSimulationBuildButton.setEnabled(simulationEnabled);
				}
				if (fSimulationBuildBinaryCheckButton != null && !fSimulationBuildBinaryCheckButton.isDisposed()) {
					fSimulationBuildBinaryCheckButton.setEnabled(simulationEnabled && isSimulationBuild);
				}	
			}
		}
	}

	/**
	 * Delegates to the site, which runs validate again.
	 */
	private void updateSubmitState() {	
		getSite().revalidate();	
	}

	/*
	 * Create the workspace selection dialog
	 */
	protected IWorkspace openWorkspaceChooserDialog(Shell shell, ITeamRepository teamRepository) {
		// Lists only workspaces; returns null when the dialog is cancelled.
		AbstractPlaceWrapper wrapper= WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, teamRepository, null, WORKSPACES_OR_STREAMS.WORKSPACES, null);
		if (wrapper != null) {
			return wrapper.getWorkspace();
		}
		return null;
	}

	/**
	 * Parses the stored string "uuid value uuid value" into a map and returns the decoded value
	 * for the given definition, or null when it has no entry; an odd token count resets the
	 * preference key to its default and returns null.
	 */
	final String fetchPersonalPropertyValue(String propertyMapPreferenceKey, String buildDefinitionUUID) {

		IPreferenceStore eeSectionStore= Activator.getDefault().getPreferenceStore();
		String propertyMapString = eeSectionStore.getString(propertyMapPreferenceKey);

		HashMap<String, String> propertyMap = new HashMap<String, String>();
		if(propertyMapString != null && propertyMapString.length() > 0) {

			StringTokenizer mapTokenizer = new StringTokenizer(propertyMapString, " ", false); //$NON-NLS-1$
			while(mapTokenizer.hasMoreElements()) {

				String buildDefToken = mapTokenizer.nextToken();
				if(!mapTokenizer.hasMoreTokens()) {
					eeSectionStore.setToDefault(propertyMapPreferenceKey);
					return null;
				}
				String propertyToken = mapTokenizer.nextToken();
				// For a duplicate UUID the later pair wins.
				propertyMap.put(buildDefToken, propertyToken);
			}
		}

		String propertyString = propertyMap.get(buildDefinitionUUID);
		if (propertyString != null && propertyString.length() > 0) {
			// Decodes spaces before percent signs, reversing storePersonalPropertyValue; for
			// example "A%20B" becomes "A B" and "X%2520" becomes "X%20".
			propertyString = propertyString.replaceAll("%20", " "); //$NON-NLS-1$ //$NON-NLS-2$
			propertyString = propertyString.replaceAll("%25", "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return propertyString;
	}

	/*
	 * Validate that the build request has been completely entered
	 */

	public String validate() {

		// Refreshes the snapshot message first, so the checks below see the current snapshot
		// state.
		validateBuildSnapShot();
		
		// The property defaults to "false", so a definition without it never counts as a
		// simulation build.
		String isSimulationActive = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.simulationMode",false+""); //$NON-NLS-1$ //$NON-NLS-2$
		boolean doSimulationBuild = Boolean.parseBoolean(isSimulationActive);
		if(getSite().isRebuild())
		{
			// A definition in simulation mode cannot be rebuilt at all, whatever else is chosen.
			if(doSimulationBuild) {
				return Messages.EnterpriseRequestBuildDialog_SIMULATION_ERROR_MESSAGE_NO_REBUILDS;
			}
		}
		
		// if personal build button is checked
		if (fPersonalBuildButton != null && !fPersonalBuildButton.isDisposed() && fPersonalBuildButton.getSelection()) {

			// and simple rebuild is selected or disposed
			if (simpleButton != null && (simpleButton.isDisposed() || simpleButton.getSelection()) ) {
				// don't check the snapshot
				return null;
			}	// else check on previous snapshot status

			// if there is an error
			String validationMessage= getSnapShotValidationMessage();
			// Reached when the personal build checkbox is checked and the rebuild type is not
			// Simple, including a normal build where the radios do not exist; a checked Simple
			// radio returns null before this. A snapshot error blocks only rebuilds.
			if(validationMessage != null && getSite().isRebuild()) {
				return validationMessage;
			} else if(fPersonalDataSetPrefixText.getText().equalsIgnoreCase("")) { //$NON-NLS-1$    	
				// After the snapshot check, the required fields are tested in order: prefix,
				// prefix format, workspace, load directory, then the subset.
				return Messages.EnterpriseRequestBuildDialog_ERROR_NORESOURCEPREFIX;
			} else {

				// check if the PDS prefix is good
				String fieldText = fPersonalDataSetPrefixText.getText();
				IStatus status = null;
				// With no validator for this definition the prefix format is not checked.
				IResourcePrefixValidator resourcePrefixValidator =
					UtilFactory.getInstance().getResourcePrefixValidator(getSite().getBuildDefinition());
				if (resourcePrefixValidator != null) {
					status= resourcePrefixValidator.validate(fieldText);
				}
				if(status != null && !status.isOK()) {
					// The validator's message becomes the dialog's error text.
					return status.getMessage();
				} else if(fPersonalBuildWorkspaceText.getText().equalsIgnoreCase("")) { //$NON-NLS-1$    	
					return Messages.EnterpriseRequestBuildDialog_ERROR_NOWORKSPACE;
				} else if(fUSSDirectoryText.getText().equalsIgnoreCase("")) { //$NON-NLS-1$    	
					return Messages.EnterpriseRequestBuildDialog_ERROR_NOLOADDIR; 

					// check that something has been selected for subset build request
				} else if(fBuildSubsetButton != null && fBuildSubsetButton.getSelection()) {
					// if nothing is selected
					if(fPersonalSubsetText.getText().equalsIgnoreCase(Messages.EnterpriseRequestBuildDialog_COMBO_DEFAULT) ||
							fPersonalSubsetText.getText().equalsIgnoreCase("") || getSubsetValidationMessage() != null) //$NON-NLS-1$
					{
						// The subset counts as missing when its text is empty, equals the default
						// combo text, or validateSubset has left a message.
						return Messages.EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NONE;
					}
				}
			}
		} else {
			// For a team build, Full and Binary rebuilds need a snapshot, while every other case
			// needs a subset when the subset radio is checked.
			if(fRebuildType == RebuildType.FULL || fRebuildType == RebuildType.BINARY) {
				// if there is an error
				String validationMessage= getSnapShotValidationMessage();

				if(validationMessage != null) {
					return validationMessage;	
				}
			} else {
				// check that something has been selected for subset build request
				validateSubset();
				// validateSubset runs first so the returned message reflects the current controls.
				return getSubsetValidationMessage();
			}
		}

		// everything ok here
		return null;
	}

	/**
	 * Sets the subset message only when the subset radio exists, is checked and its text is empty;
	 * every other case clears it.
	 */
	final void validateSubset() {
		// subset check   	
		if(fBuildSubsetButton != null && fBuildSubsetButton.getSelection() &&
				fPersonalSubsetText.getText().equalsIgnoreCase(""))  //$NON-NLS-1$
		{
			setSubsetValidationMessage(Messages.EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NONE);
		} else
		{
			setSubsetValidationMessage(null);
		}  
	}
	// snapshot and subset validation messages
	private String getSnapShotValidationMessage() {
		// The snapshot message is set by doValidateBuildSnapShot and validateBuildSnapShot and
		// read by validate.
		return snapShotValidationMessage;
	}

	private void setSnapShotValidationMessage(String snapShotValidationMessage) {
		this.snapShotValidationMessage = snapShotValidationMessage;
	}

	private String getSubsetValidationMessage() {
		return subsetValidationMessage;
	}

	private void setSubsetValidationMessage(String subsetValidationMessage) {
		this.subsetValidationMessage = subsetValidationMessage;
	}

	/*
	 * Build configuration element of the IBMi or z/OS dependency build
	 */

	private IBuildConfigurationElement getBuildConfigurationElement() {

		// IBMi is tested before z/OS; for any other definition this returns null and the section
		// shows no options and applies nothing.
		IBuildDefinition buildDef = getSite().getBuildDefinition();
		if (IBuildUtility.isIBMiDependencyBuild(buildDef)) {
			return buildDef.getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
		} else if(IBuildUtility.isZOSDependencyBuild(getSite().getBuildDefinition()))
		{
			return buildDef.getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Writes nothing for definitions without a dependency configuration element or for preview
	 * rebuilds; otherwise writes preview, simulation, label prefix, changed-items and subset
	 * properties before the rebuild or personal build specific ones.
	 */
	public void applyProperties(IBuildDefinition buildDefinition) {

		IBuildConfigurationElement element = getBuildConfigurationElement();

		if (element != null && !fIsPreviewRebuild) {
			buildDefinition.setProperty("team.enterprise.build.dependency.previewBuild", Boolean.toString(fIsPreviewBuild)); //$NON-NLS-1$
			/*
			 * Only set the simulation properties when a simulation build was requested.
			 */
			if (fIsSimulationBuild) {
				buildDefinition.setProperty("team.enterprise.build.ant.simulationMode", Boolean.toString(fIsSimulationBuild)); //$NON-NLS-1$
				if (fIsSimulationBuildBinaryCheck) {
					buildDefinition.setProperty("team.enterprise.build.ant.simulationModeBinaryCheck", Boolean.toString(fIsSimulationBuildBinaryCheck)); //$NON-NLS-1$
				}			
			}

			// A label prefix is added only when the definition has none, choosing the combined
			// preview and simulation prefix before the single ones, with a space appended after
			// it.
			if (fIsPreviewBuild || fIsSimulationBuild) {    			
				IBuildProperty buildLabelPrefix = buildDefinition.getProperty("buildLabelPrefix"); //$NON-NLS-1$
				if (buildLabelPrefix == null) {
					String prefixLabel = null;
					if (fIsPreviewBuild && fIsSimulationBuild) {
						prefixLabel = Messages.EnterpriseRequestBuildDialog_PREVIEW_SIMULATION_BUILD_LABEL_PREFIX;	
					} else if (fIsPreviewBuild) {
						prefixLabel = Messages.EnterpriseRequestBuildDialog_PREVIEW_BUILD_LABEL_PREFIX;	
					} else if (fIsSimulationBuild) {
						prefixLabel = Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_LABEL_PREFIX;	
					} 
					if (prefixLabel != null) {
						buildDefinition.setProperty("buildLabelPrefix", prefixLabel + " "); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if (fIsPreviewBuild) {    			
				// The preview property was set above, so getProperty finds it here.
				buildDefinition.getProperty("team.enterprise.build.dependency.previewBuild").setGenericEditAllowed(true); //$NON-NLS-1$
			}

			buildDefinition.setProperty("team.enterprise.build.ant.buildChangesOnly", Boolean.toString(fIsBuildChangedItems)); //$NON-NLS-1$

			//
			// Update the Buildsubset property
			//
			buildDefinition.setProperty("team.enterprise.build.ant.buildableSubset", fIsBuildSubset ? fSubsetResultSlug == null ? "" : fSubsetResultSlug : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			//
			// rebuild or personal build specific properties
			//
			if(getSite().isRebuild()) {
				applyRebuildProperties();
			} else if(getSite().isPersonalBuild()) {
				setPersonalBuildProperties(buildDefinition);	
			}        	
		}
	} 

	/*
	 *  Rebuild Properties
	 */

	protected void applyRebuildProperties() {		

		// Full and Binary rebuilds build from a new workspace created from the original result's
		// snapshot; when creation fails the uuid is null and no rebuild property is set.
		if(fRebuildType == RebuildType.FULL || fRebuildType == RebuildType.BINARY) {
			/* get our workspace from the BaselineSet and use that as the base */
			String uuid = generateWorkspaceFromBuildResultSnapshot();    		
			if(uuid != null) {
				// if this is a full or binary then we are going to want to just set up the workspace, prefix
				IBuildDefinition buildDefinition = getSite().getBuildDefinition();

				buildDefinition.setProperty("team.enterprise.scm.workspaceUUID", uuid); //$NON-NLS-1$
				buildDefinition.setProperty("team.enterprise.build.dependency.rebuild.resultUuid",getSite().getBuildResult().getItemId().getUuidValue()); //$NON-NLS-1$
				// Turns off accept-before-fetch and build-only-if-changes so the new workspace's
				// snapshot contents are built as they are.
				buildDefinition.setProperty("team.enterprise.scm.acceptBeforeFetch",Boolean.toString(false)); //$NON-NLS-1$
				buildDefinition.setProperty("team.enterprise.scm.buildOnlyIfChanges",Boolean.toString(false)); //$NON-NLS-1$
								
				if(fPersonalDatasetPrefix != null && !fPersonalDatasetPrefix.equals("")){ //$NON-NLS-1$
					buildDefinition.setProperty("team.enterprise.scm.resourcePrefix", fPersonalDatasetPrefix); //$NON-NLS-1$
				}
				if(fLoadDirectory != null && !fLoadDirectory.equals("")){ //$NON-NLS-1$
					buildDefinition.setProperty("team.enterprise.scm.fetchDestination", fLoadDirectory); //$NON-NLS-1$
				}
				// A Full rebuild builds everything: changed-items off, fetch all and build maps
				// on.
				if(fRebuildType == RebuildType.FULL){
					buildDefinition.setProperty("team.enterprise.build.dependency.rebuild.full",Boolean.toString(true)); //$NON-NLS-1$
					buildDefinition.setProperty("team.enterprise.build.ant.buildChangesOnly",Boolean.toString(false)); //$NON-NLS-1$
					buildDefinition.setProperty("team.enterprise.build.ant.fetchAll",Boolean.toString(true)); //$NON-NLS-1$
					buildDefinition.setProperty("team.enterprise.build.ant.createBuildMaps",Boolean.toString(true)); //$NON-NLS-1$
				}
				else if(fRebuildType == RebuildType.BINARY){
					buildDefinition.setProperty("team.enterprise.build.dependency.rebuild.binary",Boolean.toString(true)); //$NON-NLS-1$
					IBuildProperty originalDatasetPrefix = buildDefinition.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
					String originalDatasetPrefixValue = originalDatasetPrefix.getValue();
				}
			}
		}else {
			// we need to set the subset so we are forcing the snapshot to the subset members
			IBuildResult buildResult= getSite().getBuildResult();
			// A Simple rebuild copies the buildableSubset property from each request of the
			// original result into the current definition; a later request overwrites an earlier
			// one, and a request that fails to load is printed and skipped.
			ITeamRepository teamRepository= (ITeamRepository) buildResult.getOrigin();
			List<IBuildRequestHandle> buildRequestList= buildResult.getBuildRequests();

			for (IBuildRequestHandle buildRequestHandle : buildRequestList) {
				try {
					IBuildRequest buildRequest= (IBuildRequest) teamRepository.itemManager().fetchCompleteItem(buildRequestHandle, IItemManager.DEFAULT, null);
					List<IBuildProperty> requestProperties = buildRequest.getBuildDefinitionInstance().getProperties();
					for (IBuildProperty requestProperty : requestProperties) {
						if (requestProperty.getName().equals("team.enterprise.build.ant.buildableSubset")) { //$NON-NLS-1$
							getSite().getBuildDefinition().setProperty("team.enterprise.build.ant.buildableSubset", requestProperty.getValue()); //$NON-NLS-1$
							break;
						}
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}			
			}
		}
	}

	/**
	 * Creates a repository workspace from the build result's snapshot, owned by the logged-in
	 * contributor and scoped to the definition's project area, and returns its UUID; a missing
	 * snapshot or any exception shows an error dialog and returns null.
	 */
	private String generateWorkspaceFromBuildResultSnapshot() {
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();                        

			//get the snapshot the build result
			ITeamBuildClient client= (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);
			IBuildResultContribution[] contributions = client.getBuildResultContributions(getSite().getBuildResult(), new String[] {"buildSnapshot"}, null); //$NON-NLS-1$
			IBaselineSetHandle buildSnapshotHandle = getSnapshot(contributions);
			if (buildSnapshotHandle == null) {
				// The dialog is queued on the display thread with asyncExec, so this method
				// returns null without waiting for it.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(null, Messages.RequestStateRebuildDialog_NO_SNAPSHOT_TITLE, Messages.RequestStateRebuildDialog_NO_SNAPSHOT_MSG);
					}
				});
				return null;
			}

			// create a date time format to get a short date string
			String workspaceName =  "rebuild " + getSite().getBuildResult().getLabel() + " - " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()); //$NON-NLS-1$ //$NON-NLS-2$

			String description  = workspaceName;
			// get the workspace manager
			IWorkspaceManager workspaceManager= SCMPlatform.getWorkspaceManager(repository);
			IWorkspaceConnection workspace = workspaceManager.createWorkspace(repository.loggedInContributor(), workspaceName, description, buildSnapshotHandle, null);														

			// now that we've created the workspace lets set who can see it
			// we need to get the project area (this is needed for the repository Visibility)
			IContributorDeferringScope scope = IReadScope.FACTORY.createContributorDeferringScope();                    
			IProcessAreaHandle processAreaHandle= getSite().getBuildDefinition().getProcessArea();
			// Fetches only the projectArea property of the process area, which is all the read
			// scope needs.
			IProcessArea processArea=(IProcessArea) repository.itemManager().fetchPartialItem(processAreaHandle, IItemManager.DEFAULT, Arrays.asList(new String[] { "projectArea" }), null); //$NON-NLS-1$
			scope.setScope(processArea.getProjectArea());
			// now set the visibility
			workspace.setOwnerAndVisibility(repository.loggedInContributor(), scope, null);

			return workspace.getResolvedWorkspace().getItemId().getUuidValue();

		} catch (Exception e) {
			e.printStackTrace();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(null, Messages.RequestStateRebuildDialog_WORKSPACE_ERROR_TITLE, Messages.RequestStateRebuildDialog_WORKSPACE_ERROR_MSG);												                
				}
			});
		}
		return null;
	}

	/**
	 * Caches the snapshot handle of the current build result; a missing result or a failed query
	 * clears the handle and sets the workspace error message, while a successful query leaves the
	 * message for validateBuildSnapShot.
	 */
	private void doValidateBuildSnapShot(IProgressMonitor monitor)
	{
		ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();
		ITeamBuildClient client= (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);

		IBuildResult BuildResult = getSite().getBuildResult();
		// only a build result can have a snapshot
		if(BuildResult != null)
		{
			try {
				IBuildResultContribution[] contributions = client.getBuildResultContributions(BuildResult, new String[] {"buildSnapshot"}, monitor); //$NON-NLS-1$
				buildSnapshotHandle = getSnapshot(contributions);
			} catch (Exception e) {
				buildSnapshotHandle = null;   				
				setSnapShotValidationMessage(Messages.RequestStateRebuildDialog_WORKSPACE_ERROR_MSG);
			}			
		} else {	
			buildSnapshotHandle = null;
			setSnapShotValidationMessage(Messages.RequestStateRebuildDialog_WORKSPACE_ERROR_MSG);
		}       
	}

	/**
	 * A known snapshot clears the message; without one, an earlier message such as a fetch failure
	 * is kept and only an empty message is replaced by the no-snapshot text.
	 */
	private void validateBuildSnapShot()
	{   	
		// if there is no snapshot, keep an earlier error message
		if(buildSnapshotHandle != null) {
			setSnapShotValidationMessage(null);
			
		} else if(getSnapShotValidationMessage() == null) {	
			setSnapShotValidationMessage(Messages.RequestStateRebuildDialog_NO_SNAPSHOT_MSG);					
		} 
	}

	/**
	 * Takes the first contribution only; an empty array gives null, and the cast requires the
	 * extended contribution to be a baseline set handle.
	 */
	private IBaselineSetHandle getSnapshot(IBuildResultContribution[] contributions)
	{
		if(contributions.length > 0){
			return (IBaselineSetHandle)contributions[0].getExtendedContribution();
		} 
		return null;
	}

	/*
	 *  Personal Build Properties 
	 */

	private void setPersonalBuildProperty(IBuildDefinition buildDefinition,String key, String value) {
		// Sets the value and then marks the same property as generically editable; the second call
		// relies on setProperty having created it.
		buildDefinition.setProperty(key, value);
		buildDefinition.getProperty(key).setGenericEditAllowed(true);
	}

	/**
	 * Writes the personal build overrides into the definition and remembers the full-load, prefix,
	 * load directory and subset values per definition in preferences.
	 */
	private void setPersonalBuildProperties(IBuildDefinition buildDefinition) {
		// get build definition uuid used for get and put operations
		String buildDefUUID = getSite().getBuildDefinition().getItemId().getUuidValue();

		// Build Definition UUID for teamWorkspace and workspace

		String workspaceUUID = fPersonalBuildWorkspace != null ? fPersonalBuildWorkspace.getItemId().getUuidValue() : null;		
		// The definition's current workspace UUID is saved as teamWorkspaceUUID before the
		// personal one replaces it; reversing the two calls would store the personal UUID twice.
		if (workspaceUUID != null) {
			IBuildProperty prop = buildDefinition.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
			setPersonalBuildProperty(buildDefinition, "team.enterprise.scm.teamWorkspaceUUID",prop.getValue()); //$NON-NLS-1$
			setPersonalBuildProperty(buildDefinition, "team.enterprise.scm.workspaceUUID", workspaceUUID); //$NON-NLS-1$
		}

		// Build changes only property
		setPersonalBuildProperty(buildDefinition, "team.enterprise.build.ant.buildChangesOnly",  Boolean.toString(fIsBuildChangedItems)); //$NON-NLS-1$

		// Full Minimum Load property
		setPersonalBuildProperty(buildDefinition, "team.enterprise.build.ant.fullMinimumLoad", Boolean.toString(fIsFullMinimumLoad)); //$NON-NLS-1$
		// Put Full Minimum Load property preference value for each buildDef UUID	
		storePersonalPropertyValue("team.enterprise.build.ui.performFullLoadMap", buildDefUUID, Boolean.toString(fIsFullMinimumLoad)); //$NON-NLS-1$

		// Append Load Object Libraries property
		if (IBuildUtility.isIBMiDependencyBuild(buildDefinition)) {
			setPersonalBuildProperty(buildDefinition, "com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries", Boolean.toString(fShouldAppendLoadObjLibs)); //$NON-NLS-1$
		}

		// clean up Dataset Prefix before saving out for personal build
		IBuildProperty originalDatasetPrefix = buildDefinition.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
		String originalDatasetPrefixValue = originalDatasetPrefix.getValue();

		// On a normal build a non-empty team prefix is saved as resourceTeamPrefix before
		// resourcePrefix is overwritten below.
		if (!getSite().isRebuild()){
			if ( originalDatasetPrefix != null && !"".equals(originalDatasetPrefixValue)) { //$NON-NLS-1$
				setPersonalBuildProperty(buildDefinition, "team.enterprise.scm.resourceTeamPrefix",originalDatasetPrefixValue); //$NON-NLS-1$
			}
		}

		// Personal Data Set Prefix property
		if(fPersonalDatasetPrefix != null && !fPersonalDatasetPrefix.equals("")){ //$NON-NLS-1$
			if(IBuildUtility.isIBMiDependencyBuild(getSite().getBuildDefinition())) {
				// only uppercase what needs to be uppercase
				if (fPersonalDatasetPrefix.indexOf('\"') < 0) {
					fPersonalDatasetPrefix = fPersonalDatasetPrefix.toUpperCase();
				}
			}

			setPersonalBuildProperty(buildDefinition, "team.enterprise.scm.resourcePrefix", fPersonalDatasetPrefix); //$NON-NLS-1$
			storePersonalPropertyValue("team.enterprise.build.ui.dsPrefix", buildDefUUID, fPersonalDatasetPrefix); //$NON-NLS-1$
		}

		// Personal Load Directory property
		if(fLoadDirectory != null && !fLoadDirectory.equals("")){ //$NON-NLS-1$
			setPersonalBuildProperty(buildDefinition, "team.enterprise.scm.fetchDestination", fLoadDirectory); //$NON-NLS-1$
			storePersonalPropertyValue("team.enterprise.build.ui.loadDir", buildDefUUID, fLoadDirectory); //$NON-NLS-1$
		}           

		// Persist the current build subset or set to empty
		setPersonalBuildProperty(buildDefinition, "team.enterprise.build.ant.buildableSubset", fIsBuildSubset ? fSubsetResultSlug == null ? "" : fSubsetResultSlug : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// storePersonalPropertyValue ignores a null slug, so the stored subset stays as it was
		// when none was chosen.
		storePersonalPropertyValue("team.enterprise.build.ui.buildSubsetMap", buildDefUUID, fSubsetResultSlug); //$NON-NLS-1$
	}

	/*
	 * method that is called to store/update property value in preference store
	 * takes the propertyMapPreferenceKey (team.enterprise.build.ui.dsPrefix) used to get the property map.
	 * takes the buildDefUUID and value to either store or modify the property value
	 * 
	 */

	private void storePersonalPropertyValue(String propertyMapPreferenceKey, String buildDefUUID, String value) {
		// Adds or replaces this definition's entry in the space-separated map stored under the
		// key; a null value changes nothing. A trailing token without a partner is dropped when
		// the existing string is read.
		IPreferenceStore eeSectionStore= Activator.getDefault().getPreferenceStore();
		if(value != null)
		{
			String finalValueString = new String();
			HashMap<String, String> valueMap = new HashMap<String, String>();
			// if it already exists
			if(eeSectionStore.contains(propertyMapPreferenceKey))
			{
				String valueString = eeSectionStore.getString(propertyMapPreferenceKey);   	        	

				StringTokenizer mapTokenizer = new StringTokenizer(valueString, " ", false); //$NON-NLS-1$
				while(mapTokenizer.hasMoreElements())
				{
					String buildDefToken = mapTokenizer.nextToken();    	        		
					// followed by the value token of that build definition
					if(mapTokenizer.hasMoreElements())
					{
						String valueToken = mapTokenizer.nextToken();		        		
						valueMap.put(buildDefToken, valueToken);
					}
				}            	        	
			}
			// replace all spaces with %20 to that a space in the prefix is not treaded as a space between buildDef and valuestrings
			value = value.replace("%", "%25");  // replace % with %25 to be able to preserve value strings with %20s //$NON-NLS-1$ //$NON-NLS-2$
			value = value.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
			// put the particular buildDefUUID with value             
			valueMap.put(buildDefUUID, value);   		

			for(String mapkey : valueMap.keySet()) {
				// Rebuilds the whole string as "key value " pairs in HashMap order, so the order
				// of entries is not kept between writes.
				finalValueString = finalValueString.concat(mapkey + " "+ valueMap.get(mapkey)+ " "); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// setValue is used when the key exists and putValue otherwise; putValue stores the
			// value without firing a property change event.
			if(eeSectionStore.contains(propertyMapPreferenceKey))
			{
				eeSectionStore.setValue(propertyMapPreferenceKey, finalValueString);
			}	       
			else
			{
				eeSectionStore.putValue(propertyMapPreferenceKey, finalValueString);
			}    
		}

	}

	/*
	 * Response methods
	 */

	public void handlePropertyChanged(String propertyName) {
		// A new build definition invalidates the personal build choice and its workspace, so both
		// are reset.
		if ("buildDefinition".equals(propertyName)) { //$NON-NLS-1$
			getSite().setProperty("personalBuild", false); //$NON-NLS-1$
			setPersonalBuildWorkspace(null);
		}
	}

	/**
	 * The only place fPersonalBuildWorkspace is written, from initialize, the browse listener and
	 * the definition change handler.
	 */
	protected synchronized void setPersonalBuildWorkspace(IWorkspace personalBuildWorkspace) {
		fPersonalBuildWorkspace= personalBuildWorkspace;
	}

	/**
	 * Overrides the base class hook with true.
	 */
	protected boolean grabVertical() {
		return true;
	}


	/**
	 * Check if the user has the permission to request a full build.
	 * @return boolean
	 */
	private boolean hasPermission2RequestFullBuild() {
		// Asks the client process of the definition's process area whether the request-full-build
		// action is permitted and returns the first flag; any exception is printed and gives
		// false.
		try {
			ITeamRepository repository= (ITeamRepository) getSite().getBuildDefinition().getOrigin();
			IProcessAreaHandle processAreaHandle= getSite().getBuildDefinition().getProcessArea();
			IProcessArea processArea= (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, null);
			IProcessClientService processService= (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess= processService.getClientProcess(processArea, null);
			boolean[] permitted= clientProcess.getPermittedActions(processArea, "com.ibm.team.enterprise.build.ui.requestFullBuildOperation", //$NON-NLS-1$
					new String[]{ "requestFullBuildAction"}, null); //$NON-NLS-1$
			return permitted[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Check if the user has the permission to request a simulation build.
	 * @return boolean
	 */
	private boolean hasPermission2RequestSimulationBuild() {
		// Same query as the full-build check but for the simulation action; any exception gives
		// false.
		try {
			ITeamRepository repository= (ITeamRepository) getSite().getBuildDefinition().getOrigin();
			IProcessAreaHandle processAreaHandle= getSite().getBuildDefinition().getProcessArea();
			IProcessArea processArea= (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, null);
			IProcessClientService processService= (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess= processService.getClientProcess(processArea, null);
			boolean[] permitted= clientProcess.getPermittedActions(processArea, "com.ibm.team.enterprise.build.ui.requestSimulationBuildOperation", //$NON-NLS-1$
					new String[]{ "requestSimulationBuildAction"}, null); //$NON-NLS-1$
			return permitted[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Asks the process service whether the logged-in user holds the JazzAdmins permission; the
	 * cast to the internal ProcessClientService class is needed for assertPermission, and any
	 * exception gives false.
	 */
	private boolean isUserJazzAdmin(IProgressMonitor monitor) {
		boolean result = false;
		
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();				

			ProcessClientService processClient = (ProcessClientService) 
			repository.getClientLibrary(IProcessItemService.class);
			
			result = processClient.assertPermission("JazzAdmins", monitor); //$NON-NLS-1$
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
}
