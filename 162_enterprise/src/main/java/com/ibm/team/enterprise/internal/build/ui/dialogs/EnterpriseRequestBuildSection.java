package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.EnterpriseRequestDialogOption;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.IResourcePrefixValidator;
import com.ibm.team.enterprise.build.ui.editors.UtilFactory;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetNode;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetTextTooltipSupport;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.EESharedImages;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.IProgressService;

/*
 * RequestBuild section with the enterprise dependency build options:
 * build scope, personal build, preview and simulation builds, rebuild
 * options and advanced properties.
 */
@SuppressWarnings("restriction")
public class EnterpriseRequestBuildSection extends RequestBuildSection {
    /**
     * Factory registered with the request-build dialog; each call builds a fresh section bound to
     * the given site, so no state is shared between dialogs.
     */
    public static class Factory implements IRequestBuildSectionFactory {
        public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
            return new EnterpriseRequestBuildSection(site);
        }

    }

    /**
     * Id of the configuration element whose properties drive the options. createSectionContent
     * sets it to the IBMi or zos element id, and updateWidgetValues reads configuration properties
     * through it, so createSectionContent must run before updateWidgetValues.
     */
    private String configElementId;

    /**
     * True when the site says personal or usePersonalBuildForSubset decides so, and toggled by the
     * personal build checkbox. It selects personal or team visibility, decides whether defaults
     * come from stored preferences, and decides whether applyProperties persists values.
     */
    private boolean isPersonalBuild;
    
    /**
     * Mirrors the "changed items only" checkbox. It also gates the mandatory subset controls,
     * together with fIsBuildSubset.
     */
    private boolean fIsBuildChangedItems;
    /**
     * Mirrors the full minimum load checkbox and is written only for personal builds, by
     * applyPersonalBuildProperties.
     */
    private boolean fIsFullMinimumLoad;

    /**
     * True when the subset radio is chosen. It also stays true when a stored subset no longer
     * exists, so that validateSubset can report the missing subset.
     */
    private boolean fIsBuildSubset;
    private boolean fIsMandatorySubset;
    private boolean fIsPreviewBuild;

    /**
     * Mirrors the append-load-object-libraries checkbox. That checkbox exists only when
     * isIBMiBuild is true.
     */
    private boolean fShouldAppendLoadObjLibs;
    /**
     * Label shown in the subset text and written as the buildableSubset property. An empty string
     * means no subset.
     */
    private String fSubsetResultLabel;
    /**
     * Slug written as the buildableSubsetSlug property. It is compared against a newly derived
     * slug to skip a server existence check when nothing changed.
     */
    private String fSubsetResultSlug;

    /**
     * Slug written as the mandatorySubset property. An empty string means no mandatory subset.
     */
    private String fMandatorySubsetResultSlug;
    
    /**
     * Trimmed pre- and post-build script paths of the build definition, read with empty defaults.
     * An empty value hides the matching checkbox in updateControlVisibility.
     */
    private String prebuildScript;
    private String postbuildScript;
    /**
     * True when the definition uses a generated build file. updateControlVisibility then hides the
     * customBuildFile and customBuildTargets options.
     */
    private boolean isGeneratingBuildFile;
    /**
     * Permission flags set by initialize. They stay false for non-dependency builds because
     * initialize returns early for those.
     */
    private boolean hasPermission2RequestFullBuild;
    private boolean hasPermission2RequestSimulationBuild;
    private boolean hasPermission2UseAdvancedPropertiesTeam;
    private boolean hasPermission2UseAdvancedPropertiesPersonal;
    /**
     * Subset picked up from the active editor or navigator when the dialog opens. A non-null value
     * forces subset mode, may force personal mode, and expands the section.
     */
    private ISubset fInitialSubset;
    private ISubsetHandle fInitialSubsetHandle;
    /**
     * Rebuild choices written by applyRebuildProperties. fFailIfNotSkip can only be true while
     * fSkipPreprocessing is true.
     */
    private boolean fSkipPreprocessing;
    private boolean fFailIfNotSkip;
    
    /**
     * Read from the hfsEnabled property. It picks the HFS label text and makes validate require a
     * non-blank HFS directory for personal builds.
     */
    private boolean fHFSRequired;

    /**
     * Text of the personal build fields as last typed or restored. The load directory is trimmed;
     * the prefix and HFS directory are kept as typed.
     */
    private String fLoadDirectory, fResourcePrefix, fHFSDir;
    /**
     * Result of the last validateSubset call. It is null when the subset choices are acceptable.
     */
    private String subsetValidationMessage;
    private Composite fEnterpriseBuildOptionsComposite;
    private ScrolledComposite fScrolledComposite;
    private Group fPersonalBuildComposite;
    private Composite fArtifactLocationComposite;
    private Composite fPersonalBuildCheckboxComposite;
    private Composite fPreviewBuildCheckboxComposite;
    protected Button fPersonalBuildButton;
    private Button fPreviewBuildButton;
    private Label fPersonalBuildLabel;
    private Label fPreviewBuildLabel;
    protected Text fRepositoryWorkspaceText;
    private Label fRepositoryWorkspaceLabel;
    protected Button fBrowseWorkspaceButton;

    /**
     * Repository workspace used for a personal build. It is filled by the background preference
     * load or by the browse dialog, and its UUID replaces the definition's workspace in
     * applyPersonalBuildProperties.
     */
    private IWorkspace fPersonalBuildWorkspace;
    
    private Button fSkipPreprocessingButton;
    private Button fFailIfSkipPreprocessingButton;
    
    private Text fResourcePrefixText;
    private Label fResourcePrefixLabel;
    
    private Text fLoadDirectoryText;
    private Label fLoadDirectoryLabel;
    
    private Text fHFSDirText;
    private Label fHFSDirLabel;

    private Button fBuildAllButton;
    private Button fBuildSubsetButton;
    private Text fSubsetText;
    private Button browseSubsetButton;
    private Composite fMandatorySubsetComposite;
    private Button fMandatorySubsetButton;
    private Text fMandatorySubsetText;
    private Button browseMandatorySubsetButton;
    private Button fBuildChangesOnlyButton;
    private Button fFullMinimumLoadButton;
    private Button fAppendLoadObjLibs;
    
    private Composite fSimulationBuildCheckboxComposite;
    private Button fSimulationBuildButton;
    private boolean fIsSimulationBuild;
    private Label fSimulationBuildLabel;
    private Button fSimulationBuildBinaryCheckButton;
    private Label fSimulationBuildBinaryCheckLabel;
    private boolean fIsSimulationBuildBinaryCheck;
    private Composite fSimulationBuildBinaryCheckboxComposite;
    
    private Section fAdvancedSection;
    private ScrolledComposite fScrolledAdvancedComposite;
    private Composite fAdvancedComposite;
    private Button prebuildScriptButton;
    private Button postbuildScriptButton;
    private Button alwaysRunPostbuildScriptButton;
    /**
     * Options parsed from the definition's visibility string, keyed by option id in parse order. A
     * missing id yields null, and the create helpers then build no control for it.
     */
    private Map<String, EnterpriseRequestDialogOption> fDialogOptions;
    /**
     * Controls whose data is an EnterpriseRequestDialogOption. updateControlVisibility shows or
     * hides these by the option's personal or team visibility.
     */
    private List<Control> hideableControls;
    /**
     * Refilled by each updateControlVisibility call. updateWidgetValues and applyProperties
     * consult it, so hidden options are neither loaded nor written.
     */
    private List<Control> hiddenControls;
    /**
     * Controls the user has touched. When switching between personal and team modes,
     * updateWidgetValues leaves these alone instead of reloading defaults into them.
     */
    private Set<Control> userModifiedControls;
    /**
     * Advanced controls mapped to their options, in creation order. A text or spinner option is
     * keyed by its wrapping composite, not by the input widget.
     */
    private Map<Control, EnterpriseRequestDialogOption> advancedPropertyControls;
    /**
     * Checkboxes whose checked state stands for the value false. For example, checking
     * impactsInRepo stores "false".
     */
    private List<Button> negatedCheckboxes;
    /**
     * Option id to the string value applyProperties writes. It holds defaults loaded by
     * updateWidgetValues as well as user edits.
     */
    private Map<String, String> advancedPropertyValues;

    /**
     * Preference key prefix; the build definition id is appended to form the key holding the saved
     * workspace UUID.
     */
    private static final String PREFERENCE_WORKSPACE_PREFIX = "personalBuildWorkspace";  //$NON-NLS-1$
    
    /**
     * Preference keys whose values hold space-separated build-definition-UUID and value pairs.
     * They are read by fetchPersonalPropertyValue and written by storePersonalPropertyValue.
     */
    private static final String PERSONAL_BUILD_SUBSET_LABEL_KEY = "team.enterprise.build.ui.buildSubsetMap"; //$NON-NLS-1$
    private static final String PERSONAL_BUILD_SUBSET_SLUG_KEY = "team.enterprise.build.ui.buildSubsetSlugMap"; //$NON-NLS-1$
    private static final String PERSONAL_BUILD_MANDATORY_SUBSET_SLUG_KEY = "team.enterprise.build.ui.mandatorySubsetSlugMap"; //$NON-NLS-1$
    private static final String PERSONAL_BUILD_FULL_MINIMUM_LOAD_KEY = "team.enterprise.build.ui.performFullLoadMap"; //$NON-NLS-1$
	private static final String PERSONAL_BUILD_LOAD_DIR_KEY = "team.enterprise.build.ui.loadDir"; //$NON-NLS-1$
    private static final String PERSONAL_BUILD_RESOURCE_PREFIX_KEY = "team.enterprise.build.ui.dsPrefix"; //$NON-NLS-1$
    private static final String PERSONAL_BUILD_APPEND_OBJECTS_KEY = "team.enterprise.build.ui.appendObjectsMap"; //$NON-NLS-1$
	private static final String PERSONAL_BUILD_HFS_DIR_KEY ="team.enterprise.build.ui.hfsDir"; //$NON-NLS-1$
	
	public EnterpriseRequestBuildSection(RequestBuildSectionSite site) {
		super(site);

		// The part active at construction time decides the initial subset. A null page leaves part
		// null, so no subset is preselected.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Right click on an editor gives Editor; right click on Team Artifacts
		// Explorer gives TeamArtifactsExplorer;
		// Return null if performed outside of editor or Team Artifacts
		// Explorer.
		IWorkbenchPart part = page != null ? page.getActivePart() : null;
		if (part != null) {
			if (part instanceof BuildableSubsetEditor) {
				// Gets the selected subset from the Editor
				BuildableSubsetEditor editor = (BuildableSubsetEditor) part;
				// Inside a BuildableSubsetEditor the input is taken to be a
				// BuildSubsetEditorInput, and the edited subset becomes the initial one.
				BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) editor.getEditorInput();
				this.fInitialSubset = editorInput.getSubset();
			} else if (part instanceof TeamArtifactsNavigator) {
				// Gets the selected subset from the team artifacts explorer
				TeamArtifactsNavigator navigator = (TeamArtifactsNavigator) part;
				ISelection selection = navigator.getOriginalSelection();
				if (selection instanceof TreeSelection) {
					Object selectionObject = ((TreeSelection) selection).getFirstElement();
					if (selectionObject instanceof BuildSubsetNode) {
						this.fInitialSubset = ((BuildSubsetNode) selectionObject).getBuildableSubset();
					} else if (selectionObject instanceof URIFavorite) {
						URI uri = ((URIFavorite) selectionObject).uri();
						ISubsetHandle subsetHandle = (ISubsetHandle) URIUtilities.getItemHandle(uri);
						ITeamRepository repository = URIUtilities.findTeamRepository(uri);
						IBuildableSubsetClient client = (IBuildableSubsetClient) repository.getClientLibrary(IBuildableSubsetClient.class);
						try {
							this.fInitialSubset = client.getSubsetItem(subsetHandle, repository);
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

    /**
     * Title of the section in the dialog.
     */
    protected String getSectionName() {
        return Messages.EnterpriseRequestBuildDialog_OPTIONS;
    }

    @Override
    public void createContent(Composite parent) {
    	// The section starts hidden and excluded from the grid layout so it takes no space.
    	// createSectionContent reverses both only when a dependency configuration element exists.
    	super.createContent(parent);
    	getSection().setVisible(false);
    	((GridData)getSection().getLayoutData()).exclude=true;
    }
   
	/**
	 * Each call resets the tracking collections, so earlier user modifications are forgotten.
	 * After creating the controls it runs updateComboState, then updateControlVisibility, then
	 * updateWidgetValues(true); visibility must come before values because hidden controls are
	 * skipped when loading values.
	 */
	protected void createSectionContent(Section section) {
    	List<Control> tabList = new ArrayList<Control>();
    	hideableControls = new ArrayList<Control>();
    	hiddenControls = new ArrayList<Control>();
    	advancedPropertyControls = new LinkedHashMap<Control, EnterpriseRequestDialogOption>();
    	negatedCheckboxes = new ArrayList<Button>();
    	advancedPropertyValues = new HashMap<String, String>();
    	userModifiedControls = new HashSet<Control>();
		
        // The IBMi check decides the configuration element id, the option parsing mode and which
        // personal fields exist. The old-build check suppresses the simulation controls.
        boolean isIBMiBuild = IBuildUtility.isIBMiDependencyBuild(getSite().getBuildDefinition());
        boolean isOldDependencyBuild = IBuildUtility.isOldDependencyBuild(getSite().getBuildDefinition());
        configElementId = isIBMiBuild
                ? "com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement" //$NON-NLS-1$
                : "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"; //$NON-NLS-1$
        
        fDialogOptions = new LinkedHashMap<String, EnterpriseRequestDialogOption>();
        // The visibility string comes from the chosen configuration element, and null is passed on
        // when it is unset. The second argument is true for every non-IBMi definition.
        List<EnterpriseRequestDialogOption> options = EnterpriseRequestDialogOption.parseOptions(getSite().getBuildDefinition().getConfigurationPropertyValue(configElementId, "team.enterprise.build.ui.requestOptionVisibility", null), !isIBMiBuild); //$NON-NLS-1$
        for (EnterpriseRequestDialogOption option : options) {
        	fDialogOptions.put(option.getId(), option);
        }

    	// A previous options composite is disposed so that a repeated call does not stack
    	// duplicate content in the section.
    	if (fEnterpriseBuildOptionsComposite != null && !fEnterpriseBuildOptionsComposite.isDisposed()) fEnterpriseBuildOptionsComposite.dispose();
            fScrolledComposite  = new ScrolledComposite(section, SWT.H_SCROLL | SWT.V_SCROLL);

            fEnterpriseBuildOptionsComposite = new Composite(fScrolledComposite, SWT.NULL);
            fEnterpriseBuildOptionsComposite.setLayoutData(new GridData());
            // Four columns. Most rows span all four, while the subset row splits into radio,
            // two-column text and browse button.
            GridLayout layout = new GridLayout(4, false);
            layout.marginLeft = 10;
            layout.verticalSpacing = 0;
            fEnterpriseBuildOptionsComposite.setLayout(layout);
            section.setClient(fScrolledComposite);

        IBuildConfigurationElement element = getBuildConfigurationElement();
        // Must be decided before any widget is created, because the personal checkbox, the rebuild
        // branch and section expansion all read it.
        isPersonalBuild = getSite().isPersonalBuild() || usePersonalBuildForSubset();
        
        if (element != null) {

            ((GridData)getSection().getLayoutData()).exclude=false;
            getSection().setVisible(true);
            // A rebuild shows only the preprocessing choices and the description label; none of
            // the build-scope fields used by applyProperties are created.
            if (getSite().isRebuild()) {   // Rebuild options
                ((GridLayout)fEnterpriseBuildOptionsComposite.getLayout()).verticalSpacing=15;

                // The preprocessing group exists only for team rebuilds. In a personal rebuild
                // both buttons stay null, and the reuse fields keep their false defaults.
                if(!isPersonalBuild){
					Group preprocessingGroup = new Group(fEnterpriseBuildOptionsComposite, SWT.NONE);
					preprocessingGroup.setText(Messages.EnterpriseRequestBuildSection_PREPROCESSING_GROUP_LABEL);
					GridDataFactory.fillDefaults().grab(true, false).indent(-1, 5).applyTo(preprocessingGroup);
					GridLayoutFactory.fillDefaults().numColumns(1).applyTo(preprocessingGroup);

					Composite groupComposite = new Composite(preprocessingGroup, SWT.NONE);
					GridDataFactory.fillDefaults().grab(true, false).applyTo(groupComposite);
					GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 5).applyTo(groupComposite);

					fSkipPreprocessingButton = new Button(groupComposite, SWT.CHECK);
					fSkipPreprocessingButton.setText(Messages.EnterpriseRequestBuildSection_PREPROCESSING_REUSE_LABEL);
					fSkipPreprocessingButton.addSelectionListener(getRebuildPreprocessingButtonListener());
					GridDataFactory.swtDefaults().applyTo(fSkipPreprocessingButton);
					fSkipPreprocessingButton.setEnabled(true);
					// The checkbox starts checked and the field is set to match, so
					// applyRebuildProperties writes reuse=true even if the user never clicks it.
					fSkipPreprocessingButton.setSelection(true);
					fSkipPreprocessing=true;
					fSkipPreprocessingButton.setToolTipText(Messages.EnterpriseRequestBuildSection_PREPROCESSING_REUSE_TOOLTIP);

					fFailIfSkipPreprocessingButton = new Button(groupComposite, SWT.CHECK);
					fFailIfSkipPreprocessingButton.setText(Messages.EnterpriseRequestBuildSection_PREPROCESSING_FAIL_BUILD_LABEL);
					fFailIfSkipPreprocessingButton.addSelectionListener(getRebuildPreprocessingButtonListener());
					GridDataFactory.swtDefaults().indent(15, 0).applyTo(fFailIfSkipPreprocessingButton);
					fFailIfSkipPreprocessingButton.setEnabled(true);
					// The fail option starts unchecked, matching fFailIfNotSkip's false default.
					fFailIfSkipPreprocessingButton.setToolTipText(Messages.EnterpriseRequestBuildSection_PREPROCESSING_FAIL_BUILD_TOOLTIP);
				}
                
                Label rebuildDescriptionLabel = new Label(fEnterpriseBuildOptionsComposite, SWT.LEFT | SWT.WRAP);
                rebuildDescriptionLabel.setText(Messages.EnterpriseRequestReBuildDialog_SIMPLE_DESCRIPTION);
                GridDataFactory.fillDefaults().span(4, 1).grab(true, false).applyTo(rebuildDescriptionLabel);
                PlatformUI.getWorkbench().getHelpSystem().setHelp(rebuildDescriptionLabel,".dialog_buildrequest");  //$NON-NLS-1$ 
                
                // Team rebuilds open expanded to show the preprocessing group; personal rebuilds,
                // which have only the description, open collapsed.
                section.setExpanded(!isPersonalBuild);
                
            }  else { // build options
            	// Publishes the personal flag on the site before the controls are built, so other
            	// dialog sections see the same mode.
            	getSite().setProperty("personalBuild", isPersonalBuild); //$NON-NLS-1$
            	
            	createBuildScopeOptions(fEnterpriseBuildOptionsComposite, tabList);
            	
            	createPersonalBuildOptions(fEnterpriseBuildOptionsComposite, tabList, isIBMiBuild);
            	
				fPreviewBuildCheckboxComposite = new Composite(fEnterpriseBuildOptionsComposite, SWT.NONE);
				fPreviewBuildCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
						.equalWidth(false).spacing(0, 0).margins(0, 0).create());
				fPreviewBuildCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0).indent(-1, 5)
						.create());
				// The option stored as data links the composite to its visibility rules. If the id
				// is missing from fDialogOptions the data is null, and the composite is never
				// hidden.
				fPreviewBuildCheckboxComposite.setData(fDialogOptions.get("previewBuild")); //$NON-NLS-1$
				hideableControls.add(fPreviewBuildCheckboxComposite);

				fPreviewBuildButton = new Button(fPreviewBuildCheckboxComposite, SWT.CHECK);
				fPreviewBuildButton.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_PREVIEW_BUILD);
				fPreviewBuildButton.setLayoutData(new GridData());
				fPreviewBuildButton.addSelectionListener(getPreviewBuildButtonListener());

				fPreviewBuildLabel = new Label(fPreviewBuildCheckboxComposite, SWT.NONE);
				fPreviewBuildLabel.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
				fPreviewBuildLabel.setToolTipText(Messages.EnterpriseRequestBuildDialog_PREVIEW_BUILD_DESCRIPTION);
				GridDataFactory.swtDefaults().applyTo(fPreviewBuildLabel);

				// Simulation controls are built only with permission and for non-old dependency
				// builds. Otherwise the fields stay null, and updateComboState and applyProperties
				// guard against that.
				if (hasPermission2RequestSimulationBuild && !isOldDependencyBuild) {
					fSimulationBuildCheckboxComposite = new Composite(fEnterpriseBuildOptionsComposite, SWT.NONE);
					fSimulationBuildCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
							.equalWidth(false).spacing(0, 0).margins(0, 0).create());
					fSimulationBuildCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0)
							.indent(-1, 5).create());
					fSimulationBuildCheckboxComposite.setData(fDialogOptions
							.get("simulationBuild")); //$NON-NLS-1$
					hideableControls.add(fSimulationBuildCheckboxComposite);

					fSimulationBuildButton = new Button(fSimulationBuildCheckboxComposite, SWT.CHECK);
					fSimulationBuildButton
							.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_SIMULATION_BUILD);
					fSimulationBuildButton.setLayoutData(new GridData());
					fSimulationBuildButton.addSelectionListener(getSimulationBuildButtonListener());

					fSimulationBuildLabel = new Label(fSimulationBuildCheckboxComposite, SWT.NONE);
					fSimulationBuildLabel.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
					fSimulationBuildLabel
							.setToolTipText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_DESCRIPTION);
					GridDataFactory.swtDefaults().applyTo(fSimulationBuildLabel);

					// Nested inside the simulation composite, so hiding that composite also hides
					// the binary-check option.
					fSimulationBuildBinaryCheckboxComposite = new Composite(fSimulationBuildCheckboxComposite, SWT.NONE);
					fSimulationBuildBinaryCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
							.equalWidth(false).spacing(0, 0).margins(0, 0).create());
					fSimulationBuildBinaryCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0)
							.indent(-1, 5).create());
					fSimulationBuildBinaryCheckboxComposite.setData(fDialogOptions
							.get("verifyBuildOutputs")); //$NON-NLS-1$
					hideableControls.add(fSimulationBuildBinaryCheckboxComposite);

					fSimulationBuildBinaryCheckButton = new Button(fSimulationBuildBinaryCheckboxComposite, SWT.CHECK);
					fSimulationBuildBinaryCheckButton
							.setText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_BUTTON);
					fSimulationBuildBinaryCheckButton.setLayoutData(new GridData());
					fSimulationBuildBinaryCheckButton.addSelectionListener(getSimulationBuildBinaryCheckButtonListener());
					// Disabled until the simulation checkbox is checked; the simulation listener
					// and updateComboState turn it on.
					fSimulationBuildBinaryCheckButton.setEnabled(false);
					GridDataFactory.swtDefaults().indent(15, 0).applyTo(fSimulationBuildBinaryCheckButton);

					fSimulationBuildBinaryCheckLabel = new Label(fSimulationBuildBinaryCheckboxComposite, SWT.NONE);
					fSimulationBuildBinaryCheckLabel.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
					fSimulationBuildBinaryCheckLabel
							.setToolTipText(Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_DESCRIPTION);
				}
            	
				// Also reads the script paths and isGeneratingBuildFile that
				// updateControlVisibility needs next.
				createAdvancedPropertiesSection(fEnterpriseBuildOptionsComposite, configElementId);
				
				updateComboState();
	            updateControlVisibility();
            	updateWidgetValues(true);
            }  
            
        } else {
            // Without a dependency configuration element only this label is added, and the section
            // stays hidden and excluded as set by createContent.
            Label noOptionsLabel = new Label(fEnterpriseBuildOptionsComposite, SWT.WRAP);
            noOptionsLabel.setText(Messages.EnterpriseRequestBuildDialog_NO_OPTIONS);
        }
        
        fScrolledComposite.setContent(fEnterpriseBuildOptionsComposite);
        fScrolledComposite.setExpandVertical(true);
        fScrolledComposite.setExpandHorizontal(true);
        // The minimum size is the content's preferred size, so scrollbars appear whenever the
        // dialog is smaller than the options.
        fScrolledComposite.setMinSize(fEnterpriseBuildOptionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        // A subset handed in from an editor or navigator expands the section, so the preselected
        // subset is visible.
        if (fInitialSubset != null || fInitialSubsetHandle != null ) {
        	// If subset was passed in, expand the section
        	getSection().setExpanded(true);
        }
    }
	
	/**
	 * Row one is the build-all radio spanning four columns. Row two is the subset radio, the
	 * read-only subset text spanning two columns, and a browse button. Then come the mandatory
	 * subset row and the changed-items checkbox.
	 */
	private void createBuildScopeOptions(Composite parent, List tabList) {
		fBuildAllButton = new Button(parent, SWT.RADIO);
		fBuildAllButton.setText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_WORKSPACE); 
		fBuildAllButton.addSelectionListener(getBuildButtonListener());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		fBuildAllButton.setLayoutData(gridData);
		tabList.add(fBuildAllButton);

		fBuildSubsetButton = new Button(parent, SWT.RADIO);
		fBuildSubsetButton.setText(Messages.EnterpriseConfigurationEditorDependency_BUTTON_BUILD_SUBSET);
		fBuildSubsetButton.addSelectionListener(getBuildButtonListener());
		fBuildSubsetButton.setLayoutData(new GridData());
		tabList.add(fBuildSubsetButton);

		// Read-only: only the browse dialog or the defaults loaded in updateWidgetValues change
		// its text.
		fSubsetText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).indent(10, 0).applyTo(fSubsetText);
		tabList.add(fSubsetText);
		new BuildSubsetTextTooltipSupport(fSubsetText);

		browseSubsetButton = new Button(parent, SWT.PUSH);
		browseSubsetButton.setText(Messages.EnterpriseBuildUI_BUTTON_BROWSE);
		browseSubsetButton.addSelectionListener(getSubsetButtonListener());
		GridDataFactory.swtDefaults().applyTo(browseSubsetButton);
		tabList.add(browseSubsetButton);

		// The mandatory subset row is its own three-column composite spanning the full width, so
		// it can be hidden as one unit.
		fMandatorySubsetComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().span(4, 1).grab(true, false).applyTo(fMandatorySubsetComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(fMandatorySubsetComposite);
		fMandatorySubsetComposite.setData(fDialogOptions.get("mandatorySubset")); //$NON-NLS-1$
		hideableControls.add(fMandatorySubsetComposite);

		fMandatorySubsetButton = new Button(fMandatorySubsetComposite, SWT.CHECK);
		fMandatorySubsetButton.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_MANDATORY_SUBSET);
		fMandatorySubsetButton.setLayoutData(new GridData());
		// Records the choice and marks the button user-modified. It then recomputes browse
		// enablement and revalidates, since checking it without a subset makes validateSubset
		// fail.
		fMandatorySubsetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIsMandatorySubset = fMandatorySubsetButton.getSelection();
				userModifiedControls.add(fMandatorySubsetButton);
				updateComboState();
	            getSite().revalidate();
	        }
	    });
	    tabList.add(fMandatorySubsetButton);

		fMandatorySubsetText = new Text(fMandatorySubsetComposite, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fMandatorySubsetText);
		tabList.add(fMandatorySubsetText);
		new BuildSubsetTextTooltipSupport(fMandatorySubsetText);

		browseMandatorySubsetButton = new Button(fMandatorySubsetComposite, SWT.PUSH);
		browseMandatorySubsetButton.setText(Messages.EnterpriseBuildUI_BUTTON_BROWSE);
		// Shares its listener with the main browse button; the listener tells them apart by event
		// source.
		browseMandatorySubsetButton.addSelectionListener(getSubsetButtonListener());
		GridDataFactory.swtDefaults().applyTo(browseMandatorySubsetButton);
		tabList.add(browseMandatorySubsetButton);

		fBuildChangesOnlyButton = new Button(parent, SWT.CHECK);
		fBuildChangesOnlyButton.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_BUILD_CHANGED_ITEMS_ONLY);
		fBuildChangesOnlyButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_BUILDCHANGED);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans three of the four columns, leaving the last cell of the row empty.
		gridData.horizontalSpan = 3;
		gridData.verticalIndent = 5;
		fBuildChangesOnlyButton.setLayoutData(gridData);
		fBuildChangesOnlyButton.addSelectionListener(getBuildChangesButtonListener());
		fBuildChangesOnlyButton.setData(fDialogOptions.get("changedItemsOnly")); //$NON-NLS-1$
		hideableControls.add(fBuildChangesOnlyButton);
	}
	
	/**
	 * Builds the personal build checkbox and the personal options group. The group holds
	 * workspace, load directory, resource prefix, an HFS directory unless isIBMiBuild is true,
	 * full minimum load, and append-load-object-libraries only when isIBMiBuild is true.
	 */
	private void createPersonalBuildOptions(Composite parent, List tabList, boolean isIBMiBuild) {
		fPersonalBuildCheckboxComposite = new Composite(parent, SWT.NONE);
		fPersonalBuildCheckboxComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false)
				.spacing(0, 0).margins(0, 0).create());
		fPersonalBuildCheckboxComposite.setLayoutData(GridDataFactory.fillDefaults().span(4, 0).indent(-1, 5).create());

		fPersonalBuildButton = new Button(fPersonalBuildCheckboxComposite, SWT.CHECK);
		fPersonalBuildButton.setText(Messages.EnterpriseRequestBuildDialog_PERSONAL_BUILD_BUTTON);
		fPersonalBuildButton.setLayoutData(new GridData());
		fPersonalBuildButton.addSelectionListener(getPersonalBuildButtonListener());
		// Starts in the state decided by createSectionContent, which includes the subset-driven
		// personal default.
		fPersonalBuildButton.setSelection(isPersonalBuild);
		tabList.add(fPersonalBuildButton);

		fPersonalBuildLabel = new Label(fPersonalBuildCheckboxComposite, SWT.NONE);
		fPersonalBuildLabel.setImage(EESharedImages.getInstance().getImage("IMG_INFO")); //$NON-NLS-1$
		fPersonalBuildLabel.setToolTipText(Messages.EnterpriseRequestBuildDialog_PERSONAL_BUILD_DESCRIPTION);
		GridDataFactory.swtDefaults().applyTo(fPersonalBuildLabel);

		fPersonalBuildComposite = new Group(parent, SWT.NONE);
		fPersonalBuildComposite.setText(Messages.EnterpriseRequestBuildDialog_PERSONAL_BUILD_OPTIONS);
		GridDataFactory.fillDefaults().span(4, 1).grab(true, false).indent(-1, 5).applyTo(fPersonalBuildComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(fPersonalBuildComposite);
		// Carries an option built here rather than one from fDialogOptions, so the group's
		// visibility does not depend on the configured option string.
		fPersonalBuildComposite.setData(new EnterpriseRequestDialogOption("","","","",null,false,false,true,false,false)); //$NON-NLS-1$ //$NON-NLS-2$
		hideableControls.add(fPersonalBuildComposite);

		fArtifactLocationComposite = new Composite(fPersonalBuildComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fArtifactLocationComposite);
		GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 5).applyTo(fArtifactLocationComposite);

		fRepositoryWorkspaceLabel = new Label(fArtifactLocationComposite, SWT.NONE);
		fRepositoryWorkspaceLabel.setText(Messages.EnterpriseRequestBuildDialog_REPOSITORY_WORKSPACE);
		GridDataFactory.swtDefaults().grab(false, false).applyTo(fRepositoryWorkspaceLabel);
		tabList.add(fRepositoryWorkspaceLabel);

		fRepositoryWorkspaceText = new Text(fArtifactLocationComposite, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(2, 1).applyTo(fRepositoryWorkspaceText);
		tabList.add(fRepositoryWorkspaceText);

		fBrowseWorkspaceButton = new Button(fArtifactLocationComposite, SWT.PUSH);
		fBrowseWorkspaceButton.setText(Messages.EnterpriseBuildUI_BUTTON_BROWSE);
		fBrowseWorkspaceButton.addSelectionListener(getBrowseWorkspaceButtonListener());
		GridDataFactory.swtDefaults().applyTo(fBrowseWorkspaceButton);
		tabList.add(fBrowseWorkspaceButton);

		fLoadDirectoryLabel = new Label(fArtifactLocationComposite, SWT.NONE);
		// The asterisk marks a required field, and validate rejects an empty load directory for
		// personal builds.
		fLoadDirectoryLabel.setText(Messages.EnterpriseRequestBuildDialog_LABEL_LOAD + ":*"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(false, false).applyTo(fLoadDirectoryLabel);

		fLoadDirectoryText = new Text(fArtifactLocationComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(3, 1).applyTo(fLoadDirectoryText);
		// Revalidation runs before the field is updated, which is harmless because validate reads
		// the widget text rather than fLoadDirectory.
		fLoadDirectoryText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateSubmitState();
				fLoadDirectory = fLoadDirectoryText.getText().trim();
				userModifiedControls.add(fLoadDirectoryText);
			}
		});

		fResourcePrefixLabel = new Label(fArtifactLocationComposite, SWT.NONE);
		fResourcePrefixLabel.setText(Messages.EnterpriseRequestBuildDialog_LABEL_PREFIX + ":*"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().grab(false, false).applyTo(fResourcePrefixLabel);

		fResourcePrefixText = new Text(fArtifactLocationComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(3, 1).applyTo(fResourcePrefixText);
		// The prefix is kept untrimmed here. validate checks the raw widget text for emptiness and
		// passes it to the prefix validator.
		fResourcePrefixText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateSubmitState();
				fResourcePrefix = fResourcePrefixText.getText();
				userModifiedControls.add(fResourcePrefixText);
			}
		});

		if (!isIBMiBuild) {
			fHFSDirLabel = new Label(fArtifactLocationComposite, SWT.NONE);
			// The label is chosen from fHFSRequired as set by initialize when the widget is
			// created.
			if (fHFSRequired) {
				fHFSDirLabel.setText(Messages.EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_LABEL); 
			} else {
				fHFSDirLabel.setText(Messages.EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_LABEL_NOT_REQUIRED); 
			}
			GridDataFactory.swtDefaults().grab(false, false).applyTo(fHFSDirLabel);

			fHFSDirText = new Text(fArtifactLocationComposite, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).span(3, 1).applyTo(fHFSDirText);
			fHFSDirText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateSubmitState();
					fHFSDir = fHFSDirText.getText();
					userModifiedControls.add(fHFSDirText);
				}
			});

			fHFSDirText.setToolTipText(Messages.EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_TOOLTIP);
			fHFSDirLabel.setToolTipText(Messages.EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_TOOLTIP);
		}

		fFullMinimumLoadButton = new Button(fArtifactLocationComposite, SWT.CHECK);
		fFullMinimumLoadButton.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_MINIMUM_LOAD);
		// Same checkbox for both platforms; only the tooltip differs.
		if(isIBMiBuild){
			fFullMinimumLoadButton.setToolTipText(Messages.EnterpriseRequestBuildSection_FullMinimumLoadTooltipIBMi);
		}else{
			fFullMinimumLoadButton.setToolTipText(Messages.EnterpriseRequestBuildSection_FullMinimumLoadTooltipZOS);
		}
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		fFullMinimumLoadButton.setLayoutData(gridData);
		fFullMinimumLoadButton.addSelectionListener(getMinimumLoadButtonListener());
		fFullMinimumLoadButton.setData(fDialogOptions.get("fullMinLoad")); //$NON-NLS-1$
		hideableControls.add(fFullMinimumLoadButton);

		// IBM i only: lets the user choose whether to append the load object libraries
		if (isIBMiBuild) {
			// Its data is not set, so updateControlVisibility leaves it visible even though it is
			// listed in hideableControls.
			fAppendLoadObjLibs = new Button(fArtifactLocationComposite, SWT.CHECK);
			fAppendLoadObjLibs.setText(com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_APPEND_LOAD_OBJECT_LIBRARIES);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 4;
			gridData.verticalIndent = 5;
			fAppendLoadObjLibs.setLayoutData(gridData);
			fAppendLoadObjLibs.addSelectionListener(getAppendLoadObjLibsButtonListener());
			hideableControls.add(fAppendLoadObjLibs);
		}
	}
	
	/**
	 * Adds a twistie header plus a bordered scrolled list of advanced options below it. The list
	 * starts collapsed and excluded from layout. Each option id present in fDialogOptions gets one
	 * control.
	 */
	private void createAdvancedPropertiesSection(Composite parent, final String configElementId) {
		fAdvancedSection = new Section(parent, Section.TWISTIE | Section.COMPACT);
		fAdvancedSection.setExpanded(false);
		fAdvancedSection.setText(Messages.EnterpriseRequestBuildSection_ADVANCED_PROPERTIES);
		GridDataFactory.fillDefaults().grab(true, false).indent(-1, 5).span(4, 1).applyTo(fAdvancedSection);

		// Expanding or collapsing toggles the list's exclusion and visibility. The outer scroll
		// minimum is then recomputed and the shell packed, so the dialog grows or shrinks to fit.
		fAdvancedSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				((GridData)fScrolledAdvancedComposite.getLayoutData()).exclude = !e.getState();
				fScrolledAdvancedComposite.setVisible(e.getState());
				fScrolledComposite.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				fScrolledComposite.getShell().pack();
			}
    	});

		fScrolledAdvancedComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER);
		fScrolledAdvancedComposite.setExpandVertical(false);
		fScrolledAdvancedComposite.setExpandHorizontal(true);
		fScrolledAdvancedComposite.setAlwaysShowScrollBars(false);
		GridDataFactory.fillDefaults().grab(true, false).indent(5, 0).span(4, 1).exclude(true).applyTo(fScrolledAdvancedComposite);
		
		fAdvancedComposite = new Composite(fScrolledAdvancedComposite, SWT.NONE);
		fAdvancedComposite.setLayout(new GridLayout(1, false));
		fScrolledAdvancedComposite.setContent(fAdvancedComposite);

		createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("trustOutputs"), false); //$NON-NLS-1$
		createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("conditionalBuild"), false); //$NON-NLS-1$

		// These three are created negated: checked means the stored value is "false".
		createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("impactsInRepo"), true); //$NON-NLS-1$
		createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("impactsNotRepo"), true); //$NON-NLS-1$
		createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("impactsAlwaysBuild"), true); //$NON-NLS-1$

		createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("deleteDirectory"), false); //$NON-NLS-1$
		// The script checkboxes are kept in fields because visibility, defaults and
		// applyProperties treat them differently from other advanced options.
		prebuildScriptButton = createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("prebuildScript"), false); //$NON-NLS-1$
		postbuildScriptButton = createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("postbuildScript"), false); //$NON-NLS-1$
		alwaysRunPostbuildScriptButton = createAdvancedPropertyCheckbox(fAdvancedComposite, fDialogOptions.get("alwaysRunPostbuild"), false); //$NON-NLS-1$

		createAdvancedTextField(fAdvancedComposite, fDialogOptions.get("antArgs")); //$NON-NLS-1$
		createAdvancedTextField(fAdvancedComposite, fDialogOptions.get("customBuildFile")); //$NON-NLS-1$
		createAdvancedTextField(fAdvancedComposite, fDialogOptions.get("customBuildTargets")); //$NON-NLS-1$
		// The spinner is limited to 1 through 50.
		createAdvancedSpinnerField(fAdvancedComposite, fDialogOptions.get("processCount"), 1, 50); //$NON-NLS-1$
		
		// Read after the controls are built; only updateControlVisibility uses them, to hide the
		// script checkboxes and custom build file fields.
		prebuildScript = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.preBuildFile", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		postbuildScript = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.postBuildFile", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		isGeneratingBuildFile = Boolean.valueOf(getSite().getBuildDefinition().getConfigurationPropertyValue(configElementId, "team.enterprise.build.ant.useGeneratedBuildFile", null)); //$NON-NLS-1$
	}
	
	/**
	 * Returns null, without creating anything, when the option is absent. On click it stores
	 * "true" or "false" under the option id, inverted for negated boxes; for example a checked
	 * impactsNotRepo stores "false". The post-build box also enables or disables the always-run
	 * box.
	 */
	private Button createAdvancedPropertyCheckbox(Composite parent, final EnterpriseRequestDialogOption option, final boolean isNegatedValue) {
		if (option != null) {
			final Button button = new Button(parent, SWT.CHECK);
			button.setText(option.getLabel());
			button.setData(option);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean value = isNegatedValue ? !button.getSelection() : button.getSelection();
					advancedPropertyValues.put(option.getId(), Boolean.toString(value));
					userModifiedControls.add(button);
					if (e.widget == postbuildScriptButton) {
						if (alwaysRunPostbuildScriptButton != null)
							alwaysRunPostbuildScriptButton.setEnabled(postbuildScriptButton.getSelection());
					}
				}
			});
			if (isNegatedValue)
				negatedCheckboxes.add(button);
			hideableControls.add(button);
			advancedPropertyControls.put(button, option);
			return button;
		}
		return null;
	}
	
	/**
	 * Returns null when the option is absent. The wrapping composite, not the Text, is tracked as
	 * the option's control, so updateWidgetValues finds the Text among the composite's children.
	 */
	private Text createAdvancedTextField(Composite parent, final EnterpriseRequestDialogOption option) {
		if (option != null) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setData(option);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
			Label label = new Label(composite, SWT.NONE);
			label.setText(NLS.bind(Messages.EnterpriseRequestBuildSection_TEXT_FIELD_LABEL, option.getLabel()));
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
			final Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Every keystroke stores the full current text, unmodified, as the option's
					// value.
					advancedPropertyValues.put(option.getId(), text.getText());
					userModifiedControls.add(composite);
				}
			});
			hideableControls.add(composite);
			advancedPropertyControls.put(composite, option);
			return text;
		}
		return null;
	}
	
	/**
	 * Same shape as the text field, but with a Spinner limited to mini through max; its text, a
	 * decimal number, is stored as the value.
	 */
	private Spinner createAdvancedSpinnerField(Composite parent, final EnterpriseRequestDialogOption option, int mini, int max) {
		if (option != null) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setData(option);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
			Label label = new Label(composite, SWT.NONE);
			label.setText(NLS.bind(Messages.EnterpriseRequestBuildSection_TEXT_FIELD_LABEL, option.getLabel()));
			GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
			final Spinner spin = new Spinner (composite, SWT.BORDER);
			spin.setMinimum(mini);
			spin.setMaximum(max);
			GridDataFactory.fillDefaults().grab(false, false).applyTo(spin);
			spin.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					advancedPropertyValues.put(option.getId(), spin.getText());
					userModifiedControls.add(composite);
				}
			});
			hideableControls.add(composite);
			advancedPropertyControls.put(composite, option);
			return spin;
		}
		return null;
	}

	/**
	 * For each hideable control carrying an option, visibility follows the option's personal or
	 * team flag for the current mode. Script checkboxes are forced hidden when the definition has
	 * no such script, and custom build file and target fields are hidden when a generated build
	 * file is used. Hidden controls are excluded from layout and recorded in hiddenControls.
	 */
	private void updateControlVisibility() {
		hiddenControls.clear();

		for (Control control : hideableControls) {
			Object data = control.getData();
			if (data instanceof EnterpriseRequestDialogOption) {
				EnterpriseRequestDialogOption option = (EnterpriseRequestDialogOption)data;
				boolean visible = isPersonalBuild ? option.getPersonalVisibility() : option.getTeamVisibility();
				
				// Hide the pre/postbuild script buttons if the build definition defines no such script
				if (control == prebuildScriptButton && (prebuildScript == null || prebuildScript.isEmpty())) {
					visible = false;
				} else if ((control == postbuildScriptButton || control == alwaysRunPostbuildScriptButton) 
						&& (postbuildScript == null || postbuildScript.isEmpty())) {
						visible = false;
				} else if (isGeneratingBuildFile 
						&& ("customBuildFile".equals(option.getId()) || "customBuildTargets".equals(option.getId()))) { /* Do not show these build options if build definition is using generated build script instead of a custom build script */ //$NON-NLS-1$ //$NON-NLS-2$
					visible = false;
				}
				
				((GridData)control.getLayoutData()).exclude = !visible;
				control.setVisible(visible);
				if (!visible) hiddenControls.add(control); 
			}
		}
		
		// numShown counts visible advanced controls only when the user may use advanced properties
		// in the current mode. Without that permission the count stays zero and the whole advanced
		// section is hidden.
		int numShown = 0;
		if ((isPersonalBuild && hasPermission2UseAdvancedPropertiesPersonal) || (!isPersonalBuild && hasPermission2UseAdvancedPropertiesTeam)) {
			for (Control control : advancedPropertyControls.keySet()) {
				if (!hiddenControls.contains(control)) numShown++;
			}
		}
		if (fAdvancedSection != null && !fAdvancedSection.isDisposed()) {
			fAdvancedSection.setVisible(numShown > 0);
			((GridData)fAdvancedSection.getLayoutData()).exclude = (numShown == 0);
			// The list is shown only when there is something to show and the twistie is expanded.
			fScrolledAdvancedComposite.setVisible(numShown > 0 && fAdvancedSection.isExpanded());
			((GridData)fScrolledAdvancedComposite.getLayoutData()).exclude = (numShown == 0 || !fAdvancedSection.isExpanded());
			((GridData)fScrolledAdvancedComposite.getLayoutData()).heightHint = Math.min(140, 10 + 30 * numShown);
			fAdvancedComposite.setSize(fAdvancedComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}
	
	/**
	 * Used only when a subset was handed in. It reads the project's build-subset process
	 * configuration and returns the inverse of the teamBuild attribute of its requestBuildType
	 * element. For example teamBuild="true" gives false, while a missing attribute, a missing
	 * element, a failed load or any repository error gives true, meaning personal.
	 */
	private boolean usePersonalBuildForSubset() {
		if (this.fInitialSubset == null && this.fInitialSubsetHandle == null) {
			return false;
		} else {
			try {
				final ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();

				IProcessAreaHandle processAreaHandle = getSite().getBuildDefinition().getProcessArea();
				IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, 0, null);
				IProcessClientService processService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
				final IClientProcess clientProcess = processService.getClientProcess(processArea, null);
				// A one-element array lets the job's inner class hand its result back to this
				// method.
				final IProcessConfigurationData[] data = new IProcessConfigurationData[] { null };
				
				Job job = new Job("") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							data[0] = clientProcess.getProjectConfigurationData("com.ibm.team.enterprise.process.configuration.build.subsets", null); //$NON-NLS-1$
						} catch (TeamRepositoryException e) {
							Activator.getDefault().logError(e);
						}
						return Status.OK_STATUS;
					}
				};
				
				// Scheduling and then joining makes the caller wait for the job, so data[0] is
				// set, or left null after a logged error, before it is read.
				job.schedule();
				try {
					job.join();
				} catch (InterruptedException e) {
					Activator.getDefault().logError(e);
				}

				if (data[0] != null) {
					IProcessConfigurationElement[] elements = data[0].getElements();

					for (int i = 0; i < elements.length; i++) {
						IProcessConfigurationElement element = elements[i];
						if ("requestBuildType".equals(element.getName())) { //$NON-NLS-1$
							return !Boolean.parseBoolean(element.getAttribute("teamBuild")); // teamBuild="false" is the same as personal build //$NON-NLS-1$
						}
					}
					return true; // no requestBuildType element, default to personal build
				} else {
					return true; // load did not succeed, default to personal build
				}
				
			} catch (TeamRepositoryException e) {
				Activator.getDefault().logError(e);
				return true; // exception results in default to personal build
			}
		}
	}


    /*
     * Reads the user's permissions and the HFS setting of the build definition.
     */
	public void initialize(IProgressMonitor monitor) {
		// Non-dependency definitions return at once, leaving every permission flag and
		// fHFSRequired false.
		IBuildDefinition buildDefinition = getSite().getBuildDefinition();
		if (!IBuildUtility.isDependencyBuild(buildDefinition)) return;

        // Admin status grants simulation and both advanced-property permissions, but not the
        // full-build permission.
        boolean isJazzAdmin = isUserJazzAdmin(monitor);
        hasPermission2RequestFullBuild = hasPermission2RequestFullBuild();
        hasPermission2RequestSimulationBuild = isJazzAdmin || hasPermission2RequestSimulationBuild();
        hasPermission2UseAdvancedPropertiesTeam = isJazzAdmin || hasPermission2UseAdvancedPropertiesInTeamBuild();
        hasPermission2UseAdvancedPropertiesPersonal = isJazzAdmin || hasPermission2UseAdvancedPropertiesInPersonalBuild();
        
		fHFSRequired = Boolean.parseBoolean(buildDefinition.getPropertyValue("team.enterprise.build.hfsEnabled", null)); //$NON-NLS-1$
	}


	/*
     * Processes the defaults and selections of user properties.
     * Personal defaults are preferred over the values of the build definition.
     */
	private void updateWidgetValues(boolean isInitialization) {
		// Loads values in a fixed order: changed-items flag, stored workspace, personal text
		// fields, load checkboxes, subset, mandatory subset, advanced options. With
		// isInitialization false (a personal/team switch) only the changed-items flag, subsets and
		// advanced options are reconsidered, and controls in userModifiedControls keep their
		// values.
		String buildDefUUID = getSite().getBuildDefinition().getItemId().getUuidValue();
		boolean isIBMiBuild = IBuildUtility.isIBMiDependencyBuild(getSite().getBuildDefinition());

		//Build Changed Items Only
		if (isInitialization || !(isPersonalBuild || hasPermission2RequestFullBuild) || (isPersonalBuild ? false : !userModifiedControls.contains(fBuildChangesOnlyButton))) {
			IBuildProperty changesOnlyProperty = getSite().getBuildDefinition().getProperty("team.enterprise.build.ant.buildChangesOnly"); //$NON-NLS-1$
			if (changesOnlyProperty != null)
				fIsBuildChangedItems = Boolean.parseBoolean(changesOnlyProperty.getValue());
		}
		if (!hiddenControls.contains(fBuildChangesOnlyButton)) {
			// Editable only in personal builds or with full-build permission. Otherwise it shows
			// the definition's value disabled.
			fBuildChangesOnlyButton.setEnabled((isPersonalBuild || hasPermission2RequestFullBuild));
			fBuildChangesOnlyButton.setSelection(fIsBuildChangedItems);
		}
        
        if (isInitialization) {
        	// The stored workspace is fetched off the UI thread; its name appears in the workspace
        	// text when the fetch finishes.
        	getPersistedWorkspaceInBackground(getSite().getBuildDefinition());
        }
        
        if (isInitialization) {
    	    // Stored personal values prefill the load directory, prefix and HFS fields on
    	    // initialization in either mode. They reach the definition only through
    	    // applyPersonalBuildProperties.
    	    String preferenceValue = fetchPersonalPropertyValue(PERSONAL_BUILD_LOAD_DIR_KEY, buildDefUUID);
    		if (preferenceValue != null && !preferenceValue.isEmpty()) {
    			fLoadDirectory = preferenceValue.trim();
    			fLoadDirectoryText.setText(fLoadDirectory);
    		}
        }
        
        if (isInitialization) {
    	    String preferenceValue = fetchPersonalPropertyValue(PERSONAL_BUILD_RESOURCE_PREFIX_KEY, buildDefUUID);
    		if (preferenceValue != null && !preferenceValue.isEmpty()) {
    	    	fResourcePrefix = preferenceValue;
    			fResourcePrefixText.setText(fResourcePrefix);
    		}
        }
        
        if (isInitialization && !isIBMiBuild) {
    	    String preferenceValue = fetchPersonalPropertyValue(PERSONAL_BUILD_HFS_DIR_KEY, buildDefUUID);
    		if (preferenceValue != null && !preferenceValue.isEmpty()) {
    			fHFSDir = preferenceValue;
    			fHFSDirText.setText(fHFSDir);
    		}
        }
        
        if (isInitialization) {
            // The stored preference wins over the definition's fullMinimumLoad property. If
            // neither is set, parseBoolean(null) leaves the box unchecked.
            String fullLoadValue = fetchPersonalPropertyValue(PERSONAL_BUILD_FULL_MINIMUM_LOAD_KEY, buildDefUUID);
            if (fullLoadValue == null) {
            	fullLoadValue = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.fullMinimumLoad", null); //$NON-NLS-1$
            }
            fIsFullMinimumLoad = Boolean.parseBoolean(fullLoadValue);
        	fFullMinimumLoadButton.setSelection(fIsFullMinimumLoad);
        }

        if (isInitialization && isIBMiBuild) {
            String appendValue = fetchPersonalPropertyValue(PERSONAL_BUILD_APPEND_OBJECTS_KEY, buildDefUUID);
            if (appendValue == null) {
                // Without a stored value the definition's property is used, and it defaults to
                // "true" when absent.
                appendValue = getSite().getBuildDefinition().getPropertyValue("com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries", Boolean.TRUE.toString()); //$NON-NLS-1$
            }
            fShouldAppendLoadObjLibs = Boolean.parseBoolean(appendValue);
            fAppendLoadObjLibs.setSelection(fShouldAppendLoadObjLibs);
        }
        
    	if (isInitialization && fSimulationBuildBinaryCheckButton != null) {
    		fIsSimulationBuildBinaryCheck = Boolean.parseBoolean(getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.simulationModeBinaryCheck", null)); //$NON-NLS-1$
    		fSimulationBuildBinaryCheckButton.setSelection(fIsSimulationBuildBinaryCheck);
		}

        // Skipped once the user has chosen the subset radio or picked a subset, so a mode switch
        // does not overwrite that choice.
        if (!userModifiedControls.contains(fBuildSubsetButton) && !userModifiedControls.contains(fSubsetText)) {
        	String textLabel = null;
	        if (this.fInitialSubset == null && this.fInitialSubsetHandle == null) {
		        String label = null;
		        String slug = null;
		        // Stored personal values come first. A stored single space trims to an empty
		        // string rather than null, so an explicitly cleared subset does not fall back to
		        // the team default.
		        if (isPersonalBuild) {
		        	// Check personal defaults 
			        label = fetchPersonalPropertyValue(PERSONAL_BUILD_SUBSET_LABEL_KEY, buildDefUUID);
			        slug = fetchPersonalPropertyValue(PERSONAL_BUILD_SUBSET_SLUG_KEY, buildDefUUID);
			        if (label != null) label = label.trim();
			        if (slug != null) slug = slug.trim();
		        }
		        if (label == null) {
		        	// As a last resort start with any team defaults
			        label = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.buildableSubset", null); //$NON-NLS-1$
	    		}
	    		// A label without a slug gets one derived from the label and this definition's
	    		// UUID.
	    		if (label != null && !label.isEmpty() && (slug == null || slug.isEmpty())) {
	                slug = BuildableSubsetUtil.getSlug(label, buildDefUUID);
	        		}
	    		// A slug equal to the current fSubsetResultSlug skips the blocking server check.
	    		// Otherwise a slug the server does not confirm is dropped, and the text shows the
	    		// deleted-subset message.
	    		if (slug != null && !slug.isEmpty() && !slug.equals(fSubsetResultSlug) && !subsetExists(slug)) {
	    			slug = null;
	    			textLabel = Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED;
	    		}
		        if (slug != null && !slug.isEmpty()) {
		        	fIsBuildSubset = true;
		        	fSubsetResultLabel = label;
		            fSubsetResultSlug = slug;
		        } else {
		        	// Without a usable slug, subset mode stays on only when the deleted message is
		        	// shown, so validateSubset then reports the missing subset instead of silently
		        	// building everything.
		        	fIsBuildSubset = Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED.equals(textLabel);
	            	fSubsetResultLabel = ""; //$NON-NLS-1$
	            	fSubsetResultSlug = ""; //$NON-NLS-1$
		        }
			} else { // Initialize the subset being built from editor or artifacts explorer
				fIsBuildSubset = true;
				fSubsetResultLabel = (this.fInitialSubset != null) ? this.fInitialSubset.getLabel() : null;
	            fSubsetResultSlug = (this.fInitialSubset != null) ? BuildableSubsetUtil.getSlug(this.fInitialSubset.getLabel(), this.fInitialSubset.getBuildDefinition().getItemId().getUuidValue()) : null;
		        }
	        
	        if (textLabel == null) {
	        	textLabel = fSubsetResultLabel;
	        }
	
	        fBuildAllButton.setSelection(!fIsBuildSubset);
	        fBuildSubsetButton.setSelection(fIsBuildSubset);
	        fSubsetText.setText(textLabel);
	        // The handle built from the shown label is attached under the subset_handle key,
	        // alongside the tooltip support added to this text.
	        fSubsetText.setData("subset_handle", new BuildableSubsetHandle(textLabel, getSite().getBuildDefinition().getItemId(), getSite().getBuildDefinition().getOrigin()));  //$NON-NLS-1$
	        browseSubsetButton.setEnabled(fIsBuildSubset);
        }
        
        // Only handled while the mandatory row is visible, so a hidden mandatory option keeps its
        // field defaults and is never written.
        if (!hiddenControls.contains(fMandatorySubsetComposite)) {
            if (!userModifiedControls.contains(fMandatorySubsetButton) && !userModifiedControls.contains(fMandatorySubsetText)) {
            	String textLabel = null;
	        	String slug = null;
	        	if (isPersonalBuild) {
            		// Check personal defaults
            		slug = fetchPersonalPropertyValue(PERSONAL_BUILD_MANDATORY_SUBSET_SLUG_KEY, buildDefUUID);
            		if (slug != null) slug = slug.trim();
            		// In personal mode with nothing stored, the team mandatory subset is forced in
            		// only when the definition's useInPersonal flag is true.
            		if (slug == null && Boolean.parseBoolean(getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.mandatorySubset.useInPersonal", null))) { //$NON-NLS-1$
	        			// Revert to team defaults in case mandatory subset is supposed to be forced on user in personal builds
	        			slug = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.mandatorySubset", null); //$NON-NLS-1$
	            }
	        	} else {
        			// Revert to team defaults if in team build
        			slug = getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.mandatorySubset", null); //$NON-NLS-1$
	        	}
	        	// Same rule as the main subset: an unknown slug that differs from the current one
	        	// is replaced by the deleted message, and the checkbox stays checked so validation
	        	// fails.
	        	if (slug != null && !slug.isEmpty() && !slug.equals(fMandatorySubsetResultSlug) && !subsetExists(slug)) {
	        		slug = null;
        			textLabel = Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED;
	        	}
	        	if (slug != null && !slug.isEmpty()) {
	        		fIsMandatorySubset = true;
	        		fMandatorySubsetResultSlug = slug;
	        	} else {
	        		fIsMandatorySubset = Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED.equals(textLabel);
	        		fMandatorySubsetResultSlug = ""; //$NON-NLS-1$
	        	}
	        	if (textLabel == null) {
	        		textLabel = BuildableSubsetUtil.getLabelFromSlug(fMandatorySubsetResultSlug);
	        	}
		
	            fMandatorySubsetButton.setSelection(fIsMandatorySubset);
		        fMandatorySubsetText.setText(textLabel);
		        fMandatorySubsetText.setData("subset_handle", new BuildableSubsetHandle(textLabel, getSite().getBuildDefinition().getItemId(), getSite().getBuildDefinition().getOrigin()));  //$NON-NLS-1$
            }
	        // Mandatory subset choices apply only when building changed items or a subset. The
	        // browse button also needs the checkbox checked.
	        fMandatorySubsetButton.setEnabled(fIsBuildChangedItems || fIsBuildSubset);
	        browseMandatorySubsetButton.setEnabled(fIsMandatorySubset && (fIsBuildChangedItems || fIsBuildSubset));
        }
        
        
        // Each visible, untouched advanced control gets a value: in personal mode the option's
        // stored PersonalBuildMap preference, else a default. The value is always put into
        // advancedPropertyValues, so applyProperties writes defaults even when the user never
        // touches the control.
        for (Map.Entry<Control, EnterpriseRequestDialogOption> entry : advancedPropertyControls.entrySet()) {
        	if (!hiddenControls.contains(entry.getKey()) && !userModifiedControls.contains(entry.getKey())) {
        		String setting = null;
        		if (isPersonalBuild) 
        			setting = fetchPersonalPropertyValue(entry.getValue().getId()+"PersonalBuildMap", buildDefUUID); //$NON-NLS-1$
        		
        		// Script checkboxes default to checked without a stored value, since they are only
        		// visible when the definition has a script.
        		if (entry.getKey() == prebuildScriptButton) {
        			boolean selection;
        			if (setting == null) {
        				// If there is no previous setting for this user, selection defaults to true because there is a prebuild script
        				selection = true;
        				setting = Boolean.toString(selection);
        			} else {
        				selection = Boolean.parseBoolean(setting);
        			}
        			advancedPropertyValues.put(entry.getValue().getId(), setting);
        			prebuildScriptButton.setSelection(selection);
        		} else if (entry.getKey() == postbuildScriptButton) {
        			boolean selection;
        			if(setting == null) {
        				// If there is no previous setting for this user, selection defaults to true because there is a postbuild script
        				selection = true;
        				setting = Boolean.toString(selection);
        			} else {
        				selection = Boolean.parseBoolean(setting);
        			}
        			advancedPropertyValues.put(entry.getValue().getId(), setting);
        			postbuildScriptButton.setSelection(selection);
        			// The always-run option follows the post-build checkbox's state.
        			if (alwaysRunPostbuildScriptButton != null)
    					alwaysRunPostbuildScriptButton.setEnabled(selection);
        		} else {
        			if (setting == null) {
        				// Configuration-property options read the chosen configuration element. An
        				// unset or empty value yields "true" for conditionalBuild and an empty
        				// string for others. Plain options read the build property with an empty
        				// default.
        				if (entry.getValue().isConfigurationProperty()) {
	        				IConfigurationProperty property = getSite().getBuildDefinition().getConfigurationElement(configElementId).getConfigurationProperty(entry.getValue().getBuildPropertyName());
							if (property != null && !property.getValue().isEmpty()) {
								setting = property.getValue();
							} else {
								// Initialize conditionalBuild option to true by default
				                setting = "conditionalBuild".equals(entry.getValue().getId()) ? "true" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        					}
        				} else {
        					setting = getSite().getBuildDefinition().getPropertyValue(entry.getValue().getBuildPropertyName(), ""); //$NON-NLS-1$
        				}
        			}
		            
	        		advancedPropertyValues.put(entry.getValue().getId(), setting);
		            
	        		if (entry.getKey() instanceof Button) {
	        			boolean value = Boolean.parseBoolean(setting);
	        			// Negated boxes show the opposite of the stored value; for example a
	        			// definition value of "true" leaves the box unchecked.
	        			if (negatedCheckboxes.contains(entry.getKey()))
	        				value = !value;
	        			((Button)entry.getKey()).setSelection(value);
	        		} else if (entry.getKey() instanceof Composite) {
	        			// Only the first Text or Spinner child receives the value. An empty
	        			// setting gives the spinner 0.
	        			for (Control child : ((Composite)entry.getKey()).getChildren()) {
	        				if (child instanceof Text) {
	        					((Text)child).setText(setting);
	        					break;
	        				} else if (child instanceof Spinner) {
	        					int value = 0;
	        					if (setting != null && setting.length() > 0)
	        						value = Integer.valueOf(setting);
	        					((Spinner)child).setSelection(value);
	        					break;
	        				}
	        			}
	        		}
        		}
        	}
        }
	}
	
    /**
     * Asks the server, behind a busy cursor on the UI thread, whether a subset with this slug
     * exists. A null or empty slug, a repository error or any other failure counts as not
     * existing, which callers show as a deleted subset.
     */
    private boolean subsetExists(final String slug) {
		if (slug != null && !slug.isEmpty()) {
			IProgressService ps = PlatformUI.getWorkbench().getProgressService();
			final IBuildDefinition buildDef = getSite().getBuildDefinition();
			final ITeamRepository fRepository = (ITeamRepository) buildDef.getOrigin();
			final IBuildableSubsetClient client = (IBuildableSubsetClient) fRepository.getClientLibrary(IBuildableSubsetClient.class);
			
			final boolean[] result = new boolean[] { false };
			try {
				ps.busyCursorWhile(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							result[0] = client.exists(slug);
						} catch (TeamRepositoryException e) {
							Activator.getDefault().logError(e);
						}
					}
				});
			} catch (Exception e) {
				Activator.getDefault().logError(e);				
			}
			return result[0];
		}
		return false;
    }
    
	
	protected void getPersistedWorkspaceInBackground(final IBuildDefinition buildDefinition) {
		// The preference lookup and workspace fetch run in the background. The UI half sets the
		// text and revalidates only if a workspace was found and the text widget still exists.
		UIUpdaterJob uiJob = new UIUpdaterJob(""){ //$NON-NLS-1$
			@Override
			public IStatus runInBackground(final IProgressMonitor monitor) {
				// Keyed by the definition's id, which is the same key the browse listener writes.
				String workspaceUuid = Activator.getDefault().getPreferenceStore().getString(PREFERENCE_WORKSPACE_PREFIX+buildDefinition.getId());
				ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();
				fPersonalBuildWorkspace = getWorkspace(workspaceUuid, teamRepository, monitor);
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (fPersonalBuildWorkspace != null && fRepositoryWorkspaceText != null && !fRepositoryWorkspaceText.isDisposed()) {
					fRepositoryWorkspaceText.setText(fPersonalBuildWorkspace.getName());
					getSite().revalidate();
				}
				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();
	}
	

	/**
	 * Returns null for an empty UUID or when the repository fetch fails.
	 */
	protected IWorkspace getWorkspace(String workspaceUuid, ITeamRepository teamRepository, IProgressMonitor monitor) {
		try {
			if (workspaceUuid != null && workspaceUuid.length() > 0) {
	            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUuid), null);
				return (IWorkspace)teamRepository.itemManager().fetchCompleteItem(workspaceHandle,	0, monitor);
			}
		}
		catch (TeamRepositoryException e) {
		}
		return null;
	}
	
	/**
	 * Updating the flag also changes mandatory subset enablement, so updateComboState runs after
	 * it.
	 */
	private SelectionListener getBuildChangesButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsBuildChangedItems = fBuildChangesOnlyButton.getSelection();
				userModifiedControls.add(fBuildChangesOnlyButton);
				updateComboState();
			}
		};
	}
	
	/**
	 * Unchecking reuse also clears, unchecks and disables the fail option, so a fail-if-not-reused
	 * request is never sent without reuse.
	 */
	private SelectionListener getRebuildPreprocessingButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(fSkipPreprocessingButton.getSelection()){
					fSkipPreprocessing=true;
					fFailIfSkipPreprocessingButton.setEnabled(true);
					fFailIfNotSkip=fFailIfSkipPreprocessingButton.getSelection();
				}else{
					fSkipPreprocessing=false;
					fFailIfNotSkip=false;
					fFailIfSkipPreprocessingButton.setEnabled(false);
					fFailIfSkipPreprocessingButton.setSelection(false);
				}
			}
		};
	}
	
	private SelectionListener getAppendLoadObjLibsButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fShouldAppendLoadObjLibs = fAppendLoadObjLibs.getSelection();
				userModifiedControls.add(fAppendLoadObjLibs);
            }
		};
	}
	
	private SelectionListener getMinimumLoadButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsFullMinimumLoad = fFullMinimumLoadButton.getSelection();
				userModifiedControls.add(fFullMinimumLoadButton);
            }
		};
	}

	/**
	 * Switching modes republishes the flag to the site, reapplies enablement and visibility, and
	 * reloads defaults into untouched controls with isInitialization false. It then revalidates
	 * and packs the shell, since the visible option set may have changed.
	 */
	protected SelectionListener getPersonalBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isPersonalBuild = fPersonalBuildButton.getSelection();
				getSite().setProperty("personalBuild", isPersonalBuild); //$NON-NLS-1$
				updateComboState();
				updateControlVisibility();
				updateWidgetValues(false);
				getSite().revalidate();
				fScrolledComposite.setMinSize(fEnterpriseBuildOptionsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				fPersonalBuildCheckboxComposite.getShell().pack();
			}
		};
	}
	/**
	 * A chosen workspace is saved to the preferences at once, before any build is requested.
	 * Cancelling the dialog changes nothing.
	 */
	protected SelectionListener getBrowseWorkspaceButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ITeamRepository teamRepository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();

				IWorkspace workspace = openWorkspaceChooserDialog(fBrowseWorkspaceButton.getShell(), teamRepository);
				if (workspace != null) {
					fPersonalBuildWorkspace = workspace;
					fRepositoryWorkspaceText.setText(workspace.getName());
					userModifiedControls.add(fRepositoryWorkspaceText);
					updateComboState();
					getSite().revalidate();

					Activator.getDefault().getPreferenceStore().setValue(PREFERENCE_WORKSPACE_PREFIX+getSite().getBuildDefinition().getId(), workspace.getItemId().getUuidValue());
					Activator.getDefault().savePluginPreferences();
				}
            }
		};
	}
 	
	/**
	 * The preview choice is not added to userModifiedControls; only enablement of the competing
	 * options changes.
	 */
	private SelectionListener getPreviewBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsPreviewBuild = fPreviewBuildButton.getSelection();
				updateComboState();
            }
		};
	}
	
	/**
	 * Checking simulation enables the binary check and adds a site warning keyed by this button;
	 * unchecking removes it.
	 */
	private SelectionListener getSimulationBuildButtonListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIsSimulationBuild = fSimulationBuildButton.getSelection();
				fSimulationBuildBinaryCheckButton.setEnabled(fIsSimulationBuild);
				userModifiedControls.add(fSimulationBuildButton);
				updateComboState();
				if (fIsSimulationBuild) {
					getSite().addWarningMessage(fSimulationBuildButton, Messages.EnterpriseRequestBuildDialog_SIMULATION_WARNING_MESSAGE);
				} else {
					getSite().removeWarningMessage(fSimulationBuildButton);
				}
			}
		};
	}
	
	private SelectionListener getSimulationBuildBinaryCheckButtonListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIsSimulationBuildBinaryCheck = fSimulationBuildBinaryCheckButton.getSelection();
				userModifiedControls.add(fSimulationBuildBinaryCheckButton);
			}
		};
	}

	/**
	 * Either radio lands here, and the subset choice is read from the subset radio. The subset is
	 * validated immediately, so choosing subset mode with no subset shows an error.
	 */
	private SelectionListener getBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fIsBuildSubset = fBuildSubsetButton.getSelection();
				if (e.widget instanceof Control) {
					userModifiedControls.add((Control)e.widget);
				}
				updateComboState();
				validateSubset();
				getSite().revalidate();
            }
		};
	}
	
	/**
	 * Serves both browse buttons and uses the first button's shell as dialog parent. The selected
	 * subset's label and derived slug go to the main or mandatory subset, the target text is
	 * marked user-modified, and validation reruns. Cancelling does nothing, and any exception is
	 * only printed.
	 */
	private SelectionListener getSubsetButtonListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if ((e.getSource() == browseSubsetButton || e.getSource() == browseMandatorySubsetButton)) {
					try {
						Shell parentShell = browseSubsetButton.getShell();
						final ITeamRepository fRepository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();
						BuildSubsetSelectionDialog dialog = new BuildSubsetSelectionDialog(
								parentShell, fRepository, getSite().getBuildDefinition(), true, false);
						if (dialog.open() == Window.OK) {
							ISubset subset = dialog.getSelectedSubset();
							// The slug is derived from the subset's own build definition UUID, not
							// necessarily this definition's.
							String newSlug = BuildableSubsetUtil.getSlug(subset.getLabel(), subset.getBuildDefinition().getItemId().getUuidValue());
							if (e.getSource() == browseSubsetButton) {
								fSubsetResultLabel = subset.getLabel();
								fSubsetResultSlug = newSlug;
								fSubsetText.setText(fSubsetResultLabel); 
								fSubsetText.setData("subset_handle", new BuildableSubsetHandle(fSubsetResultLabel, getSite().getBuildDefinition().getItemId(), getSite().getBuildDefinition().getOrigin())); //$NON-NLS-1$
								userModifiedControls.add(fSubsetText);
							} else {
								fMandatorySubsetResultSlug = newSlug;
								fMandatorySubsetText.setText(subset.getLabel());
								fMandatorySubsetText.setData("subset_handle", new BuildableSubsetHandle(subset.getLabel(), getSite().getBuildDefinition().getItemId(), getSite().getBuildDefinition().getOrigin())); //$NON-NLS-1$
								userModifiedControls.add(fMandatorySubsetText);
							}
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
	
	/**
	 * Keeps preview, personal and simulation mutually exclusive: each is enabled only when the
	 * others are unchecked. For example, checking preview disables both the personal and
	 * simulation boxes.
	 */
	private void updateComboState() {
		boolean isBuildAllSelected = fBuildAllButton.getSelection();	
		// The personal state comes from the site rather than from the isPersonalBuild field.
		boolean isPersonalBuild = getSite().isPersonalBuild();
		
		browseSubsetButton.setEnabled(!isBuildAllSelected);
		fMandatorySubsetButton.setEnabled(fIsBuildChangedItems || fIsBuildSubset);
		browseMandatorySubsetButton.setEnabled(fIsMandatorySubset && (fIsBuildChangedItems || fIsBuildSubset));
		
		// The rebuild layout does not create these buttons, hence the null and disposal checks.
		if (fPreviewBuildButton != null && fPersonalBuildButton != null && !fPreviewBuildButton.isDisposed() && !fPersonalBuildButton.isDisposed()) {
			boolean isPreviewBuild = fPreviewBuildButton.getSelection();
			boolean isSimulationBuild = (fSimulationBuildButton != null && !fSimulationBuildButton.isDisposed() && fSimulationBuildButton.getSelection());

			fPreviewBuildButton.setEnabled(!isPersonalBuild && !isSimulationBuild); 
			fPersonalBuildButton.setEnabled(!isPreviewBuild && !isSimulationBuild);
			
			boolean simulationEnabled = (!isPersonalBuild && !isPreviewBuild);
			if (fSimulationBuildButton != null && !fSimulationBuildButton.isDisposed()) {
				fSimulationBuildButton.setEnabled(simulationEnabled);
			}
			if (fSimulationBuildBinaryCheckButton != null && !fSimulationBuildBinaryCheckButton.isDisposed()) {
				fSimulationBuildBinaryCheckButton.setEnabled(simulationEnabled && isSimulationBuild);
			}
		}
	}
	
	/**
	 * Field edits only trigger revalidation; validate reads the widgets itself.
	 */
	private void updateSubmitState() {
		getSite().revalidate();
}
	
	/**
	 * Returns null when the chooser is cancelled or returns no workspace.
	 */
	protected IWorkspace openWorkspaceChooserDialog(Shell shell, ITeamRepository teamRepository) {
	        AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, teamRepository, null, WORKSPACES_OR_STREAMS.WORKSPACES, null);
	        if (wrapper != null) {
	            return wrapper.getWorkspace();
	        }
	        return null;
	}
	
	/**
	 * This will fetch the stored persistence value based on the key and the 
	 * build definition ID.
	 * 
	 * @param propertyMapPreferenceKey
	 * @param buildDefinitionUUID
	 * @return the stored value, or null if none is stored
	 */
	private String fetchPersonalPropertyValue(String propertyMapPreferenceKey, String buildDefinitionUUID) {
    	 // The stored string holds alternating build-definition-UUID and value tokens separated by
    	 // spaces. An odd token count resets the preference to its default and returns null for
    	 // every definition.
    	 IPreferenceStore eeSectionStore = Activator.getDefault().getPreferenceStore();
    	 
    	 // check if we already recorded a value
    	 String propertyMapString = eeSectionStore.getString(propertyMapPreferenceKey);
    	
    	 // get the String for the build definition
    	 HashMap<String, String> propertyMap = new HashMap<String, String>();
    	 String propertyString;
    	 if (propertyMapString != null && (propertyMapString.length() > 0)) {
    		 StringTokenizer mapTokenizer = new StringTokenizer(propertyMapString, " ", false);
    		 String buildDefToken, propertyToken;
    		 while (mapTokenizer.hasMoreElements()) {
    			 buildDefToken = mapTokenizer.nextToken();
    			 if (mapTokenizer.hasMoreTokens()) {
    				 propertyToken = mapTokenizer.nextToken();
    				 propertyMap.put(buildDefToken, propertyToken);
    			 }
    			 // an imbalanced record resets the stored value
    			 else {
    				 eeSectionStore.setToDefault(propertyMapPreferenceKey);
    				 return null;
    			 }
    		 }
    	 }
    	 // Null when this definition has no record.
    	 propertyString = propertyMap.get(buildDefinitionUUID);
    	 if (propertyString != null && propertyString.length() > 0) {
             // Undoes the encoding of storePersonalPropertyValue. For example "/u/my%20dir"
             // becomes "/u/my dir", and a stored "%2520" becomes "%20", because %20 is decoded
             // before %25.
             propertyString = propertyString.replaceAll("%20", " ").replaceAll("%25", "%"); //$NON-NLS-1$ //$NON-NLS-2$
    	 }
    	 return propertyString;
    }
	
	/**
	 * Returns the first problem found, or null. A rebuild of a definition in simulation mode is
	 * rejected outright. A personal build needs, in order, a resource prefix accepted by the
	 * definition's validator, a workspace, a load directory and, when HFS is required, a non-blank
	 * HFS directory. All builds then pass the subset check.
	 */
	public String validate() {
		if (getSite().isRebuild() && Boolean.parseBoolean(getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.ant.simulationMode", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return Messages.EnterpriseRequestBuildDialog_SIMULATION_ERROR_MESSAGE_NO_REBUILDS;
		}
		
		if (fPersonalBuildButton != null && !fPersonalBuildButton.isDisposed() && fPersonalBuildButton.getSelection()) {
			 if (fResourcePrefixText.getText().isEmpty()) {
				 return Messages.EnterpriseRequestBuildDialog_ERROR_NORESOURCEPREFIX;
			    }
			    
		        // Verify the resource prefix setting
		        String resourcePrefixValue = fResourcePrefixText.getText();
		        // With no validator for this definition, any non-empty prefix passes.
		        IResourcePrefixValidator resourcePrefixValidator = UtilFactory.getInstance().getResourcePrefixValidator(getSite().getBuildDefinition());
		        if (resourcePrefixValidator != null) {
		            IStatus status = resourcePrefixValidator.validate(resourcePrefixValue);
		            if (status != null && !status.isOK()) {
		            	return status.getMessage();
		            }
		        }
		
			    if (fRepositoryWorkspaceText.getText().isEmpty()) {
			    	return Messages.EnterpriseRequestBuildDialog_ERROR_NOWORKSPACE;
			    }
		        
			    if (fLoadDirectoryText.getText().isEmpty()) {
			    	return Messages.EnterpriseRequestBuildDialog_ERROR_NOLOADDIR;
			    }

			    if (fHFSRequired && fHFSDirText.getText().trim().isEmpty()) {
			    	return Messages.EnterpriseConfigurationEditorDependency_ERROR_HFS_OUTPUTS;
				}
			    
			    validateSubset();
			    return getSubsetValidationMessage();
			} else {
				validateSubset();
			    return getSubsetValidationMessage();
			}
	}

    /**
     * The main subset is checked first: subset mode with an empty or deleted-subset text gives the
     * subset error. Otherwise the same test applies to a checked mandatory subset. The message is
     * stored rather than returned, and validate reads it back.
     */
    private void validateSubset() {
		if (fBuildSubsetButton != null && !fBuildSubsetButton.isDisposed() && fBuildSubsetButton.getSelection() && 
				(fSubsetText.getText().isEmpty() || fSubsetText.getText().equals(Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED))) {
			setSubsetValidationMessage(Messages.EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NONE);
		} else if (fMandatorySubsetButton != null && !fMandatorySubsetButton.isDisposed() && fMandatorySubsetButton.getSelection() && 
				(fMandatorySubsetText.getText().isEmpty() || fMandatorySubsetText.getText().equals(Messages.FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED))) {
			setSubsetValidationMessage(Messages.EnterpriseConfigurationEditorDependency_ERROR_MANDATORY_SUBSET_NONE);
		} else {
			setSubsetValidationMessage(null);
		}
	}
	
	private String getSubsetValidationMessage() {
		return subsetValidationMessage;
	}

	private void setSubsetValidationMessage(String subsetValidationMessage) {
		this.subsetValidationMessage = subsetValidationMessage;
	}
	
    /**
     * Returns the IBMi or zos dependency configuration element, or null for any other definition.
     * A null result hides the options and makes applyProperties do nothing.
     */
    private IBuildConfigurationElement getBuildConfigurationElement() {
        IBuildDefinition buildDefinition = getSite().getBuildDefinition();
        if (IBuildUtility.isIBMiDependencyBuild(buildDefinition)) {
            return buildDefinition.getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
        } else if(IBuildUtility.isZOSDependencyBuild(getSite().getBuildDefinition())){
            return buildDefinition.getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
        }
        return null;
    }

    /*
     * Set BuildDefinition property value directly before
     * performing the actual build.
     * 
     */
	public void applyProperties(IBuildDefinition buildDefinition) {
	    // Rebuilds write only the rebuild properties. Other requests write preview, simulation,
	    // label prefix, changed-items, subset, mandatory subset and advanced properties, then the
	    // personal build properties, persisting personal values as they go.
	    IBuildConfigurationElement element = getBuildConfigurationElement();
        if (element != null) {
            if (!getSite().isRebuild()) {
            	String buildDefUUID = getSite().getBuildDefinition().getItemId().getUuidValue();
	        	
            	// Written for every non-rebuild request. Generic edit is enabled only for a
            	// preview build and otherwise left as it is.
            	setBuildProperty(buildDefinition, "team.enterprise.build.dependency.previewBuild", Boolean.toString(fIsPreviewBuild), fIsPreviewBuild? true : null); //$NON-NLS-1$
            	
            	// Simulation properties are written only when checked and visible; unchecked
            	// simulation leaves the definition's own setting untouched.
            	if (fIsSimulationBuild && !hiddenControls.contains(fSimulationBuildCheckboxComposite)) {
            		setBuildProperty(buildDefinition, "team.enterprise.build.ant.simulationMode", Boolean.toString(fIsSimulationBuild), null); //$NON-NLS-1$
            		
            		if (fIsSimulationBuildBinaryCheck && !hiddenControls.contains(fSimulationBuildBinaryCheckboxComposite)) {
            			setBuildProperty(buildDefinition, "team.enterprise.build.ant.simulationModeBinaryCheck", Boolean.toString(fIsSimulationBuildBinaryCheck), null); //$NON-NLS-1$
                	}
            	}
            	// A prefix is added only when the definition has no buildLabelPrefix property, and
            	// preview wins over simulation.
            	if (fIsPreviewBuild || fIsSimulationBuild) {
            		IBuildProperty buildLabelPrefix = buildDefinition.getProperty("buildLabelPrefix"); //$NON-NLS-1$
            		if (buildLabelPrefix == null) {
            			String prefixLabel = (fIsPreviewBuild) ? 
            					Messages.EnterpriseRequestBuildDialog_PREVIEW_BUILD_LABEL_PREFIX :
            					Messages.EnterpriseRequestBuildDialog_SIMULATION_BUILD_LABEL_PREFIX;
            			setBuildProperty(buildDefinition, "buildLabelPrefix", prefixLabel, null); //$NON-NLS-1$
            		}
            	}
	        	
            	if (!hiddenControls.contains(fBuildChangesOnlyButton)) {
            		setBuildProperty(buildDefinition, "team.enterprise.build.ant.buildChangesOnly", Boolean.toString(fIsBuildChangedItems), isPersonalBuild); //$NON-NLS-1$
            	}
            	
        		// Building everything writes empty label and slug, replacing the definition's
        		// subset for this request.
        		String subsetLabel = fIsBuildSubset ? (fSubsetResultLabel == null ? "" : fSubsetResultLabel) : ""; //$NON-NLS-1$ //$NON-NLS-2$
        		String subsetSlug = fIsBuildSubset ? (fSubsetResultSlug == null ? "" : fSubsetResultSlug) : ""; //$NON-NLS-1$ //$NON-NLS-2$
        		setBuildProperty(buildDefinition, "team.enterprise.build.ant.buildableSubset", subsetLabel, isPersonalBuild); //$NON-NLS-1$
        		setBuildProperty(buildDefinition, "team.enterprise.build.ant.buildableSubsetSlug", subsetSlug, isPersonalBuild); //$NON-NLS-1$
            	if (isPersonalBuild) {
        			// A single space stands in for "none": an empty value would leave a UUID
        			// without a value token, which fetchPersonalPropertyValue treats as an
        			// imbalanced record and clears.
        			storePersonalPropertyValue(PERSONAL_BUILD_SUBSET_LABEL_KEY, buildDefUUID, subsetLabel.isEmpty() ? " " : subsetLabel); //$NON-NLS-1$
        			storePersonalPropertyValue(PERSONAL_BUILD_SUBSET_SLUG_KEY, buildDefUUID, subsetSlug.isEmpty() ? " " : subsetSlug); //$NON-NLS-1$
            	}
            	
            	// Mandatory subset is written only when it can apply and is visible; otherwise the
            	// definition's value stays.
            	if (fIsBuildChangedItems || fIsBuildSubset) {
	            	if (!hiddenControls.contains(fMandatorySubsetComposite)) {
	            		String mandatorySlug = fIsMandatorySubset ? (fMandatorySubsetResultSlug == null ? "" : fMandatorySubsetResultSlug) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	            		setBuildProperty(buildDefinition, "team.enterprise.build.ant.mandatorySubset", mandatorySlug, isPersonalBuild); //$NON-NLS-1$
	            		if (isPersonalBuild) {
		        			storePersonalPropertyValue(PERSONAL_BUILD_MANDATORY_SUBSET_SLUG_KEY, buildDefUUID, mandatorySlug.isEmpty() ? " " : mandatorySlug); //$NON-NLS-1$
		        			setBuildProperty(buildDefinition, "team.enterprise.build.ant.mandatorySubset.useInPersonal", Boolean.toString(true), isPersonalBuild); //$NON-NLS-1$
		            	}
	            	}
            	}
            	
            	// Visible advanced options are written from advancedPropertyValues. A script
            	// checkbox only clears its script property when unchecked and leaves the
            	// definition's script when checked. In personal builds each value is also stored
            	// under the option's PersonalBuildMap key.
            	for (Map.Entry<Control, EnterpriseRequestDialogOption> entry : advancedPropertyControls.entrySet()) {
    	        	if (!hiddenControls.contains(entry.getKey())) {
    	        		String value = advancedPropertyValues.get(entry.getValue().getId());
    	        		if (value != null) {
		        			// Script properties keep the build definition's value unless the user turned them off,
			        		// in which case they are cleared.
			        		if (entry.getKey() == prebuildScriptButton || entry.getKey() == postbuildScriptButton) {
			        			if (!Boolean.parseBoolean(value)) {
			        				setBuildProperty(buildDefinition, entry.getValue().getBuildPropertyName(), "", isPersonalBuild); //$NON-NLS-1$
			        			}
			        		} else {
    	        				setBuildProperty(buildDefinition, entry.getValue().getBuildPropertyName(), value, isPersonalBuild);
			        		}
			            	if (isPersonalBuild) {
	        					storePersonalPropertyValue(entry.getValue().getId()+"PersonalBuildMap", buildDefUUID, value); //$NON-NLS-1$
	    					}
    	        		}
    	        	}
            	}
            	
                if (isPersonalBuild) {
	            	applyPersonalBuildProperties();
            	}			
			} else {
				applyRebuildProperties();
			}
        }
	}

	/*
     * Set BuildDefinition property value related to rebuilds.
     * 
     */
	protected void applyRebuildProperties() {
		// Records the build result being rebuilt and the reuse choices on the site's build
		// definition.
		getSite().getBuildDefinition().setProperty("team.enterprise.build.dependency.rebuild.resultUuid", getSite().getBuildResult().getItemId().getUuidValue()); //$NON-NLS-1$
		getSite().getBuildDefinition().setProperty("team.enterprise.build.dependency.rebuild.reuse", Boolean.toString(fSkipPreprocessing)); //$NON-NLS-1$
		getSite().getBuildDefinition().setProperty("team.enterprise.build.dependency.rebuild.reuse.fail", Boolean.toString(fFailIfNotSkip)); //$NON-NLS-1$
	}
	
	/**
	 * A null setting leaves the property's generic-edit flag untouched.
	 */
	private void setBuildProperty(IBuildDefinition buildDefinition, String key, String value, Boolean newGenericEditSetting) {
		buildDefinition.setProperty(key, value);
		if (newGenericEditSetting != null)
			buildDefinition.getProperty(key).setGenericEditAllowed(newGenericEditSetting);
	}
	
	/**
	 * Swaps in the personal workspace, load options, resource prefix, load directory and HFS
	 * directory, storing each personal value for the next dialog. The team values of the workspace
	 * and resource prefix are copied to team-specific properties before being overwritten.
	 */
	private void applyPersonalBuildProperties() {
		IBuildDefinition buildDefinition = getSite().getBuildDefinition();
		String buildDefUUID = buildDefinition.getItemId().getUuidValue();
		boolean isIBMiBuild = IBuildUtility.isIBMiDependencyBuild(buildDefinition);
		
	    String workspaceUUID = (fPersonalBuildWorkspace != null) ? fPersonalBuildWorkspace.getItemId().getUuidValue() : null;  
        if (workspaceUUID != null) {
			IBuildProperty prop = buildDefinition.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
			// The definition's current workspace is copied to teamWorkspaceUUID first; reversing
			// the two calls would save the personal workspace instead.
			setBuildProperty(buildDefinition, "team.enterprise.scm.teamWorkspaceUUID", prop.getValue(), true); //$NON-NLS-1$
            setBuildProperty(buildDefinition, "team.enterprise.scm.workspaceUUID", workspaceUUID, true); //$NON-NLS-1$
        }
        
        if (!hiddenControls.contains(fFullMinimumLoadButton)) {
        	setBuildProperty(buildDefinition, "team.enterprise.build.ant.fullMinimumLoad", Boolean.toString(fIsFullMinimumLoad), true); //$NON-NLS-1$
        	storePersonalPropertyValue(PERSONAL_BUILD_FULL_MINIMUM_LOAD_KEY, buildDefUUID, Boolean.toString(fIsFullMinimumLoad));
        }
        if (isIBMiBuild && !hiddenControls.contains(fAppendLoadObjLibs)) {
            setBuildProperty(buildDefinition, "com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries", Boolean.toString(fShouldAppendLoadObjLibs), true); //$NON-NLS-1$
            storePersonalPropertyValue(PERSONAL_BUILD_APPEND_OBJECTS_KEY, buildDefUUID, Boolean.toString(fShouldAppendLoadObjLibs));
        }
        
        //resource prefix : team prefix
        IBuildProperty originalResourcePrefix = buildDefinition.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
        // The team prefix must be captured here, before the personal prefix overwrites
        // resourcePrefix.
        String originalResourcePrefixValue = originalResourcePrefix.getValue();
        if(originalResourcePrefixValue != null && !originalResourcePrefixValue.isEmpty()){
        	setBuildProperty(buildDefinition, "team.enterprise.scm.resourceTeamPrefix", //$NON-NLS-1$
        			originalResourcePrefixValue, true);     
        }
        
	    // resource prefix: (ResourcePrefix from personal build configuration)
	    if(fResourcePrefix != null && !fResourcePrefix.isEmpty()){
		    // For IBMi builds an unquoted prefix is uppercased, and the field itself changes, so
		    // the stored preference is uppercase too. For example "mylib" becomes "MYLIB", while a
		    // prefix containing a double quote is kept as typed.
		    if (IBuildUtility.isIBMiDependencyBuild(getSite().getBuildDefinition()) && fResourcePrefix.indexOf('"') < 0)
		    	fResourcePrefix = fResourcePrefix.toUpperCase();
	        setBuildProperty(buildDefinition, "team.enterprise.scm.resourcePrefix", fResourcePrefix, true); //$NON-NLS-1$
        	storePersonalPropertyValue(PERSONAL_BUILD_RESOURCE_PREFIX_KEY, buildDefUUID, fResourcePrefix);
	    }
	    
        // Load Directory
	    if(fLoadDirectory != null && !fLoadDirectory.isEmpty()){
	    	setBuildProperty(buildDefinition, "team.enterprise.scm.fetchDestination", fLoadDirectory, true); //$NON-NLS-1$
	    	storePersonalPropertyValue(PERSONAL_BUILD_LOAD_DIR_KEY, buildDefUUID, fLoadDirectory);
	    }
    	
        if (!isIBMiBuild) {
		    // HFS Directory
		    if(fHFSDir == null) fHFSDir = ""; //$NON-NLS-1$
	        setBuildProperty(buildDefinition, "team.enterprise.build.personal.hfs.outputdir", fHFSDir, true); //$NON-NLS-1$
	    	storePersonalPropertyValue(PERSONAL_BUILD_HFS_DIR_KEY, buildDefUUID, fHFSDir);
        }
	}
	
	/**
	 * Persists user's settings for this particular build, which are then used to populate the dialog when building again.
	 * 
	 * This will use the propMap Preference by Key which is a String consisting of multiple space 
	 * delimited Tuples of UUID for the Build Definition id and the persisted value ie: 
	 * "40EB7556 /tmp/vfs/zos/<userId> 12A52BCD /TeamPersonalBuild/loadDir 		..etc 	.."
	 * 
	 * Once it detects an already existing string of this pattern to which it must add a record,
	 * it will tokenize the whole string and rebuild it in a map shaped form and then dump all of that 
	 * back into the preference.
	 * 
	 * @param propertyMapPreferenceKey - the preference key holding the records
	 * @param buildDefUUID - this is the map's record's key field
	 * @param value - this is the map's record's value field
	 */
	private void storePersonalPropertyValue(String propertyMapPreferenceKey, String buildDefUUID, String value) {
		// A null value stores nothing. Existing records are reparsed into a HashMap, so record
		// order can change on each write. Percent signs are encoded before spaces; for example
		// "/u/a b" becomes "/u/a%20b", and a literal "%20" becomes "%2520", which decodes back
		// correctly.
		if (value != null) {
	    	 IPreferenceStore eeSectionStore = Activator.getDefault().getPreferenceStore();
	    	 String valueString = new String();
	    	 String finalValueString = new String();
	    	 HashMap<String, String> valueMap = new HashMap<String, String>();
	    	 
	    	 // check if we already recorded any values
	    	 if (eeSectionStore.contains(propertyMapPreferenceKey)) {
	    		 // read the stored records into the value map
	    		 valueString = eeSectionStore.getString(propertyMapPreferenceKey);
	    		 
	    		 StringTokenizer mapTokenizer = new StringTokenizer(valueString, " ", false);
	    		 String buildDefToken, valueToken;
	    		 while (mapTokenizer.hasMoreElements()) {
	    			 buildDefToken = mapTokenizer.nextToken();
	    			 if (mapTokenizer.hasMoreElements()) {
	    				 valueToken = mapTokenizer.nextToken();
	    				 valueMap.put(buildDefToken, valueToken);
	    			 }
	    			 // should do error checking here to detect an imbalance
	    		 }
	    	 }
	    	// made using character sequences as % and space must be used in the saved path
	    	 value = value.replace("%", "%25"); //$NON-NLS-1$ //$NON-NLS-2$ 
	    	 value = value.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ 
	    	 
	    	 valueMap.put(buildDefUUID, value);
                
	    	 // for each entry in the map, process it and add it to add a new string value to preference
	    	 for (String mapkey : valueMap.keySet()) {
	    		 finalValueString = finalValueString.concat(mapkey + " " + valueMap.get(mapkey) + " ");      //$NON-NLS-1$ //$NON-NLS-2$
	    	 }
	    	 
	    	 // store our value string or make a new record with the value string
	    	 if (eeSectionStore.contains(propertyMapPreferenceKey)) {
	    		 // An existing key is overwritten with setValue, a new one is created with
	    		 // putValue.
	    		 eeSectionStore.setValue(propertyMapPreferenceKey, finalValueString);
	    	 }
	    	 else {
		    	 eeSectionStore.putValue(propertyMapPreferenceKey, finalValueString);
	    	 }
		}
	}

	/**
	 * Switching to another definition also turns personal mode off on the site, drops the chosen
	 * workspace, and rereads the HFS requirement from the new definition.
	 */
	public void handlePropertyChanged(String propertyName) {
		 // User has either chosen a different Team Build or Personal Build Definition.
		// In either case the personalBuild flag needs to be reset.  The
        // workspace also needs to be reset.
        if ("buildDefinition".equals(propertyName)) { //$NON-NLS-1$
            getSite().setProperty("personalBuild", false); //$NON-NLS-1$
            fPersonalBuildWorkspace = null;
            fHFSRequired = Boolean.parseBoolean(getSite().getBuildDefinition().getPropertyValue("team.enterprise.build.hfsEnabled", null)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Lets the section take extra vertical space in the dialog.
	 */
	protected boolean grabVertical() {
		return true;
	}
	
	/**
	 * Asks the definition's process area whether the full-build action is permitted and returns
	 * the first result. Any exception, including a failed fetch, counts as not permitted.
	 */
	private boolean hasPermission2RequestFullBuild() {
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();

			IProcessAreaHandle processAreaHandle = getSite().getBuildDefinition().getProcessArea();
			IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, 0, null);
			IProcessClientService processService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);

			boolean permitted[] = clientProcess.getPermittedActions(processArea,
					"com.ibm.team.enterprise.build.ui.requestFullBuildOperation", new String[] { "requestFullBuildAction" }, null); //$NON-NLS-1$ //$NON-NLS-2$

			return permitted[0];
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same check as the full-build permission, for the simulation build operation and action.
	 */
	private boolean hasPermission2RequestSimulationBuild() {
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();

			IProcessAreaHandle processAreaHandle = getSite().getBuildDefinition().getProcessArea();
			IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, 0, null);
			IProcessClientService processService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);

			boolean permitted[] = clientProcess.getPermittedActions(processArea,
					"com.ibm.team.enterprise.build.ui.requestSimulationBuildOperation", new String[] { "requestSimulationBuildAction" }, null); //$NON-NLS-1$ //$NON-NLS-2$

			return permitted[0];
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same check, for overriding advanced properties in team builds.
	 */
	private boolean hasPermission2UseAdvancedPropertiesInTeamBuild() {
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();

			IProcessAreaHandle processAreaHandle = getSite().getBuildDefinition().getProcessArea();
			IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, 0, null);
			IProcessClientService processService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);

			boolean permitted[] = clientProcess.getPermittedActions(processArea,
					"com.ibm.team.enterprise.build.ui.overrideAdvancedPropertiesOperation", new String[] { "overrideAdvancedPropertiesTeamAction" }, null); //$NON-NLS-1$ //$NON-NLS-2$

			return permitted[0];
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same operation as the team check, with the personal-build action.
	 */
	private boolean hasPermission2UseAdvancedPropertiesInPersonalBuild() {
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();

			IProcessAreaHandle processAreaHandle = getSite().getBuildDefinition().getProcessArea();
			IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, 0, null);
			IProcessClientService processService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
			IClientProcess clientProcess = processService.getClientProcess(processArea, null);

			boolean permitted[] = clientProcess.getPermittedActions(processArea,
					"com.ibm.team.enterprise.build.ui.overrideAdvancedPropertiesOperation", new String[] { "overrideAdvancedPropertiesPersonalAction" }, null); //$NON-NLS-1$ //$NON-NLS-2$

			return permitted[0];
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reports whether the current user passes the JazzAdmins permission check through the process
	 * client service. Any exception yields false.
	 */
	private boolean isUserJazzAdmin(IProgressMonitor monitor) {
		boolean result = false;
		try {
			ITeamRepository repository = (ITeamRepository) getSite().getBuildDefinition().getOrigin();
			ProcessClientService processClient = (ProcessClientService) repository.getClientLibrary(IProcessItemService.class);
			result = processClient.assertPermission("JazzAdmins", monitor); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
