/*
 * Adds a promotion options panel to the request-build dialog, shown only when the requested
 * definition is a promotion build. initialize must run first: it resolves the promotion's source
 * definition and loads that definition's flow-target components into tableList. It also finds the
 * latest non-preview, non-personal build result of that definition. createSectionContent then
 * builds a preview checkbox and a checkable component table seeded from the stored component-list
 * property. Check changes re-encode fComponentListValue and trigger revalidation through
 * validate2, and applyProperties writes the preview flag, label prefix and component list onto the
 * definition being requested.
 */
package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.promotion.build.ComponentListProperty;
import com.ibm.team.enterprise.build.common.promotion.build.ComponentListPropertyParser;
import com.ibm.team.enterprise.build.common.promotion.build.IComponentListProperty;
import com.ibm.team.enterprise.build.common.promotion.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionBuildUtil;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.BuildUtils;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Implementation class of Promotion-specific section for Request Build Dialog
 * 
 */
public class PromotionRequestBuildSection extends RequestBuildSection implements SelectionListener,
        ICheckStateListener
{
	private Composite fPromotionBuildOptionsComposite;
    private Button fPreviewBuildButton;
    private Text fPreviewBuildText;
    /**
     * Kept outside the widget so the checkbox state survives when createSectionContent rebuilds
     * the composite.
     */
    private boolean fIsPreviewBuild = false;
    /**
     * Set by initialize when the source definition is an old dependency build; validate2 then
     * always fails with an error.
     */
    private boolean fIncludesUnsupportedBuild;	
	/**
	 * Encoded form of the checked components, written to the request by applyProperties; it stays
	 * null until setCheckedComponents has run, so no component list is written when no table was
	 * built.
	 */
	private String fComponentListValue = null;

	private CheckboxTableViewer componentTableViewer;
    private Button selectAllButton;
    private Button deselectAllButton;
    
    /**
     * Warning set by the content provider when no source build result was found; validate2 reports
     * it and then skips the component check.
     */
    private String noBuildResultString;
    /**
     * Set by the content provider when the found build result has not started yet.
     */
    private String noSnapshotString = null;
    
    /**
     * Latest non-preview build result of the source definition as found by initialize, or null
     * when none exists or the lookup failed; read by the content provider.
     */
    private IBuildResult buildResult = null;
    private IBuildDefinition sourceDefinition = null;

	/**
	 * Property id resolved in initialize and used to read configuration values such as the source
	 * definition and the stored component list.
	 */
	private String promotionConfigurationElementId = null;

	/**
	 * Components loaded by initialize; the content provider copies them into the table each time
	 * it receives a build definition as input.
	 */
	private final List<ComponentListTableItem> tableList = new ArrayList<>();

	/**
	 * The factory interface used to create instance of this class
	 */
   public static class Factory implements IRequestBuildSectionFactory {
		public RequestBuildSection createRequestBuildSection(
				RequestBuildSectionSite site) {
			return new PromotionRequestBuildSection(site);
		}
	}

	/**
	 * Constructor
	 * @param site The site for this request build section
	 */
    public PromotionRequestBuildSection(RequestBuildSectionSite site) {
        super(site);
    }
    
    @Override
    protected String getSectionName() {
    	return Messages.PromotionRequestBuildDialog_OPTIONS;
    }

    @Override
    public void createContent(Composite parent) {
        // The base class presumably calls createSectionContent here; the hiding below then undoes
        // any showing that happened before a promotion definition is known.
        super.createContent(parent);

        // Initially hide the section until we know the definition being requested is a promotion build
        ((GridData)getSection().getLayoutData()).exclude = true;
        // Setting exclude as well as hiding makes the GridLayout reserve no space for the section,
        // so the dialog shows no blank gap.
        getSection().setVisible(false);
    }
    	
    @Override
    protected void createSectionContent(Section section) {
    		    	
        // The content may be rebuilt for a new definition, so any previous client composite is
        // disposed before a fresh one is attached to the section.
        if (fPromotionBuildOptionsComposite != null && !fPromotionBuildOptionsComposite.isDisposed()) {
        	fPromotionBuildOptionsComposite.dispose();
        } 
        fPromotionBuildOptionsComposite = new Composite(section, SWT.NONE);
        fPromotionBuildOptionsComposite.setLayoutData(new GridData());
        // Four columns: the table spans three and the select/deselect button column takes the
        // fourth.
        GridLayout layout = new GridLayout(4, false);
        layout.marginLeft = 10;
        fPromotionBuildOptionsComposite.setLayout(layout);
        section.setClient(fPromotionBuildOptionsComposite);
        
        // Only display the section for promotion builds
        if (PromotionBuildUtil.isPromotionBuild(getSite().getBuildDefinition())){
        	// Display the section if we have a promotion build
            ((GridData)getSection().getLayoutData()).exclude = false;
        	getSection().setVisible(true);
        	fPreviewBuildButton = new Button(fPromotionBuildOptionsComposite, SWT.CHECK);
        	fPreviewBuildButton.setText(Messages.PromotionRequestBuildDialog_PREVIEW_BUILD_BUTTON);
        	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        	gridData.horizontalSpan = 4;
        	gridData.verticalIndent = 5;
        	fPreviewBuildButton.setLayoutData(gridData);
            fPreviewBuildButton.addSelectionListener(getPreviewBuildButtonListener());
            // maintain the selection state of preview build button
            fPreviewBuildButton.setSelection(fIsPreviewBuild);

            fPreviewBuildText = new Text(fPromotionBuildOptionsComposite, SWT.WRAP | SWT.READ_ONLY);
            fPreviewBuildText.setText(Messages.PromotionRequestBuildDialog_PREVIEW_BUILD_DESCRIPTION);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalIndent = 10;
        	gridData.widthHint = 300;
        	gridData.horizontalSpan = 4;
        	fPreviewBuildText.setLayoutData(gridData);
        	
    		// The table is only built for promotion builds, which is why componentTableViewer
    		// stays null otherwise and validate2 then accepts the section.
    		createComponentSelectionComponents(fPromotionBuildOptionsComposite);
    		
            getSection().setExpanded(true);

        } else {
    		// For other definitions the section keeps only this label; no table or preview
    		// checkbox exists.
    		Label noOptionsLabel = new Label(fPromotionBuildOptionsComposite, SWT.WRAP);
    		noOptionsLabel.setText(Messages.PromotionRequestBuildDialog_NO_OPTIONS);
        }

    }
  
	/**
	 * Creates and configures the component selection components
	 */
    private void createComponentSelectionComponents(Composite parent) {
    	
		// Labels and spans use the four-column grid of the parent: the label spans all columns,
		// the table three, the buttons one.
		Label fComponentSelectionLabel = new Label(parent, SWT.NONE);
		fComponentSelectionLabel.setText(Messages.PromotionConfigurationEditor_CONFIG_COMPONENT_LABEL);
		GridDataFactory.fillDefaults().span(4, 1).indent(-1, 5).applyTo(fComponentSelectionLabel);
		    	
		Table componentTable = new Table(parent, SWT.BORDER | SWT.CHECK | SWT.MULTI | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.FULL_SELECTION);
		componentTable.setSize(200, 150);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).indent(10, -1)
				.hint(SWT.DEFAULT, 115).applyTo(componentTable);
		componentTable.pack();
		componentTableViewer = new CheckboxTableViewer(componentTable);
		ComponentSelectionTableContentProvider componentTableContentProvider = new ComponentSelectionTableContentProvider();
		ComponentSelectionTableLabelProvider componentTableLabelProvider = new ComponentSelectionTableLabelProvider();
		componentTableViewer.setContentProvider(componentTableContentProvider);
		componentTableViewer.setLabelProvider(componentTableLabelProvider);
		// The source definition is passed as input so the content provider fills the rows from
		// tableList; if it is null the provider ignores it and the table stays empty.
		componentTableViewer.setInput(sourceDefinition);
		// Must run after setInput so the table items exist to be checked, and before the listener
		// is added so seeding does not count as a user change.
		setCheckedComponents();
		componentTableViewer.addCheckStateListener(this);
		
        // add select all/none buttons for components in the table list
        final Composite buttonComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(buttonComposite);
        GridLayoutFactory.fillDefaults().equalWidth(false).applyTo(buttonComposite);
        selectAllButton = new Button(buttonComposite, SWT.PUSH);
        selectAllButton.setText(Messages.PromotionConfigurationEditor_CONFIG_BUTTON_SELECTALL);
        GridDataFactory.fillDefaults().applyTo(selectAllButton);
        selectAllButton.addSelectionListener(this);
        deselectAllButton = new Button(buttonComposite, SWT.PUSH);
        deselectAllButton.setText(Messages.PromotionConfigurationEditor_CONFIG_BUTTON_DESELECT);
        GridDataFactory.fillDefaults().applyTo(deselectAllButton);
        deselectAllButton.addSelectionListener(this);

        // initialize enable/disable state of select all/none buttons
        updateSelectionState();

	}
	
	/**
	 * Preconditions: getSite().getBuildDefinition() returns a PromotionBuild,
	 * CheckboxTableViewer componentTableViewer has been populated.
	 * Tasks: Set checked elements based on the property's value.
	 */
	private void setCheckedComponents() {
		// if the property's present, read it, then set checked elements 
		// set checked elements based on the property's value

		String promotionComponentList = PromotionBuildPropertyFactory.getInstance()
				.getConfigurationPropertyValue("team.enterprise.promotion.componentList", promotionConfigurationElementId, getSite().getBuildDefinition()); //$NON-NLS-1$
		
		// The stored property is decoded into component UUID strings, and each table row whose
		// component UUID appears in that list is checked.
		List<String> componentPropertyUUIDList = new ArrayList<>();
		List<IComponentListProperty> promotionComponentPropertyList = ComponentListPropertyParser.getInstance().decodeString(promotionComponentList);
		for (IComponentListProperty prop : promotionComponentPropertyList) {
			componentPropertyUUIDList.add(prop.getComponentUUID());
		}
		for (TableItem t : componentTableViewer.getTable().getItems()) {
			IComponent tableItemComponent = ((ComponentListTableItem)t.getData()).getComponent();
			String tableItemComponentUUIDValue = tableItemComponent.getItemId().getUuidValue();
			if (componentPropertyUUIDList.contains(tableItemComponentUUIDValue)) {
				t.setChecked(true);
			}
		}
		// Re-encoded from the rows actually checked, so stored components absent from the table
		// are dropped from the value applyProperties will write.
		fComponentListValue = getCurrentComponentListPropertyValue();

	}    
    
    /**
	 * Obtain the build definition corresponding to the supplied UUID
	 * @param uuidValue The uuid of the build definition to be obtained.
	 * @return IBuildDefinition The build definition corresponding to the specified uuidValue
	 */
	private IBuildDefinition resolveBuildDefinition(String uuidValue) {
		// A null uuidValue is not handled here; callers pass a checked non-null value or the
		// String input of the content provider.
		if (getTeamRepository() == null || uuidValue.isEmpty()) {
			return null;
		}
		IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(
				UUID.valueOf(uuidValue), null);
		// Any repository failure is swallowed and reported as a null result, which initialize
		// turns into the missing-source-definition error.
		try {
			IBuildDefinition definition = (IBuildDefinition) getTeamRepository().itemManager()
					.fetchCompleteItem(definitionHandle, IItemManager.DEFAULT, null);
			return definition;
		} catch (TeamRepositoryException e) {
		}
		return null;
	}
	
	private ITeamRepository getTeamRepository() {
		return getSite().getTeamRepository();
	}
	
	private SelectionListener getPreviewBuildButtonListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the field is updated; the value reaches the build request when
				// applyProperties runs.
				fIsPreviewBuild = fPreviewBuildButton.getSelection();
			}
		};
	}
	
	@Override
	public void applyProperties(IBuildDefinition buildDefinition) {
		 
        // Non-promotion definitions get no properties from this section.
        if (PromotionBuildUtil.isPromotionBuild(getSite().getBuildDefinition())){
        	
	        // Apply preview build properties so that the teamz.build.dependency.previewBuild property is added to the build result
	        PromotionBuildPropertyFactory.getInstance().setBuildProperty("teamz.build.dependency.previewBuild", //$NON-NLS-1$
	        		Boolean.toString(fIsPreviewBuild), buildDefinition);
	        
	        if (fIsPreviewBuild) {
	        	// Add a label prefix to identify the build as a preview build
	        	IBuildProperty buildLabelPrefix = PromotionBuildPropertyFactory.getInstance().getBuildProperty("buildLabelPrefix", buildDefinition); //$NON-NLS-1$
	        	// An existing buildLabelPrefix property on the definition is left as it is; the
	        	// preview prefix, followed by a space, is only added when none is set.
	        	if (buildLabelPrefix == null) {
		        	PromotionBuildPropertyFactory.getInstance().setBuildProperty("buildLabelPrefix", Messages.PromotionRequestBuildDialog_PREVIEW_BUILD_LABEL_PREFIX + " ", //$NON-NLS-1$ //$NON-NLS-2$
		        			buildDefinition);
	        	}
	        }

	        if (fComponentListValue != null) {
	        	PromotionBuildPropertyFactory.getInstance().setBuildProperty("team.enterprise.promotion.componentList", //$NON-NLS-1$
	        			fComponentListValue, buildDefinition);
	        }
	    }
	}
	
	@Override
	public void initialize(IProgressMonitor monitor) throws Exception {
			
			// This id must be resolved first because the following configuration lookup and
			// setCheckedComponents both read values under it.
			promotionConfigurationElementId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId(
					"com.ibm.team.enterprise.promotion.build", getSite().getBuildDefinition()); //$NON-NLS-1$
			
			String sourceDefUUID = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue("team.enterprise.promotion.sourceDefinition", promotionConfigurationElementId, getSite().getBuildDefinition()); //$NON-NLS-1$
			// Without a source definition UUID nothing is loaded: tableList stays empty and
			// buildResult stays null, so the table will carry the no-build-result warning.
			if(sourceDefUUID != null){
				// Progress budget of 120 units: 20 for the workspace connection, 20 per component
				// fetched and 20 for the build result search.
				SubMonitor subMonitor = SubMonitor.convert(monitor, 120);
				sourceDefinition = resolveBuildDefinition(sourceDefUUID);

				if(sourceDefinition == null){
		    		// Surfaces a resolution failure as an exception carrying a readable message,
		    		// aborting initialization.
		    		throw new NullPointerException(Messages.PromotionRequestBuildDialog_SOURCE_BUILD_MISSING);
		    	}
				
				if (IBuildUtility.isOldDependencyBuild(sourceDefinition)) {
								
					fIncludesUnsupportedBuild = true;
	
				}
				
		        // The workspace lookups run against the repository the source definition came
		        // from, taken from its origin.
		        TeamRepository sourceDefRepo = (TeamRepository) sourceDefinition.getOrigin();

				// The workspace to read is named by the source definition's
				// teamz.scm.workspaceUUID build property.
				String workspaceUUID = DependencyBuildPropertyFactory.getInstance()
						.getBuildPropertyValue("teamz.scm.workspaceUUID", sourceDefinition); //$NON-NLS-1$

				try{
					IWorkspace sourceDefWorkspace = BuildUtils.getWorkspaceFromUUID(workspaceUUID, sourceDefRepo);
					// Components are read from the default accept flow target of that workspace,
					// not from the workspace itself.
					IWorkspaceHandle sourceDefFlowStream = BuildUtils.getDefaultAcceptFlow(sourceDefWorkspace, sourceDefRepo);
					IWorkspaceConnection sourceDefWSConnection = BuildUtils.getWorkspaceConnection(sourceDefRepo, sourceDefFlowStream,
							subMonitor.newChild(20));
					List comps = sourceDefWSConnection.getComponents();
					if (!comps.isEmpty()) {
						List<IComponentHandle> compHandles = new ArrayList<>(comps.size());
						// Only IComponentHandle entries are kept, since the raw list is untyped.
						for (Object compObject : comps) {
							if (compObject instanceof IComponentHandle) {
								compHandles.add((IComponentHandle) compObject);
							}
						}

						// The full component items are fetched so the table can show their names
						// and check them by UUID.
						List<IComponent> components = (List<IComponent>) getTeamRepository().itemManager()
								.fetchCompleteItems(compHandles, IItemManager.DEFAULT, subMonitor.newChild(20 * compHandles.size()));
						for (IComponent component : components) {
							tableList.add(new ComponentListTableItem(component));
						}
					}
					// Runs after the component list, so a failure earlier in this block also
					// leaves buildResult null.
					buildResult = getBuildResult(sourceDefRepo, sourceDefinition, subMonitor.newChild(20));
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	
    /**
     * Walks back through the definition's builds, newest first, one per query, and returns the
     * first that is not a preview build, or null if it runs out.
     */
    private IBuildResult getBuildResult(TeamRepository repo, IBuildDefinition def, IProgressMonitor monitor)
    		throws TeamRepositoryException {
    	SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        IQueryService fQueryService = repo.getQueryService();
        IBuildResult sourceBuildResult = null;

        // Each query keeps builds of the given definition in one of four states, excludes personal
        // builds, keeps only those started strictly before buildStartTime, and returns the newest
        // one.
        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;

        boolean found = false;
		// Long.MAX_VALUE as the first bound admits every build. Example: builds started at 300
		// (preview), 200 (preview) and 100 give queries below MAX, below 300 and below 200,
		// returning 300, 200 and finally 100, which is returned.
		long buildStartTime = Long.MAX_VALUE;
		do {
			IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
			IPredicate one = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
			IPredicate two = queryModel.buildState().
					_in(new String[] { BuildState.INCOMPLETE.name(),
							BuildState.COMPLETED.name(),
							BuildState.IN_PROGRESS.name(),
							BuildState.NOT_STARTED.name() });
			IPredicate three = queryModel.personalBuild()._isFalse();
			IPredicate four = queryModel.buildStartTime()._lt(itemQuery.newLongArg());
			itemQuery.filter(one._and(two)._and(three)._and(four));
			itemQuery.orderByDsc(queryModel.buildStartTime());
			itemQuery.setResultLimit(1);
			
			IItemQueryPage queryPage = fQueryService.queryItems(
					itemQuery,
					new Object[] {
							IBuildDefinition.ITEM_TYPE.createItemHandle(def.getItemId(), null),
							buildStartTime },
					1);

			IItemHandle[] itemHandles = queryPage.handlesAsArray();
			// No older build left, including when every remaining build was a preview build.
			if (itemHandles.length == 0) {
				return null;
			}
			sourceBuildResult = (IBuildResult) repo.itemManager().fetchCompleteItem(itemHandles[0],
					IItemManager.DEFAULT, subMonitor.newChild(20));
			if (isPreviewBuildResult(repo, sourceBuildResult)) {
				// Look for another build
				buildStartTime = sourceBuildResult.getBuildStartTime();
			} else {
				found = true;
			}
		} while (!found);
        return sourceBuildResult;
    }
    
    @Override
	protected boolean grabVertical() {
		return true;
	}
    
	/**
	 * Updates selection button states to reflect the state of the table of component list table items
	 */
    private void updateSelectionState() {
        // Example: with 3 rows, 0 checked enables only select all, 3 checked enables only deselect
        // all, and 1 or 2 enable both; an empty table counts as none checked.
        int numChecked = componentTableViewer.getCheckedElements().length;
        int totalItems = componentTableViewer.getTable().getItemCount();

        if (numChecked == 0) {
            deselectAllButton.setEnabled(false);
            selectAllButton.setEnabled(true);
        } else if (numChecked == totalItems) {
            deselectAllButton.setEnabled(true);
            selectAllButton.setEnabled(false);
        } else {
            deselectAllButton.setEnabled(true);
            selectAllButton.setEnabled(true);
        }
    }
    
	@Override
    public void widgetDefaultSelected(SelectionEvent arg0) {
    }

	@Override
    public void widgetSelected(SelectionEvent event) {
    	Object eventSource = event.getSource();
        if (eventSource == selectAllButton || eventSource == deselectAllButton) {
        	// Action is a select all or clear all.
            componentTableViewer.setAllChecked(eventSource == selectAllButton);
            checkStateChanged(null);
        }
    }
    
	@Override
    public void checkStateChanged(CheckStateChangedEvent event) {
		// The event is not read, which allows the null call from the button handler.
		fComponentListValue = getCurrentComponentListPropertyValue();
 
        updateSelectionState();
		// Asks the dialog to validate again so validate2 sees the new check state.
		getSite().revalidate();
	}
    
	/**
	 * Precondition: componentTableViewer has been populated
	 * Postconditions: returns a string encoding of the checked list items.
	 */
	private String getCurrentComponentListPropertyValue() {
		List<IComponentListProperty> componentList = new ArrayList<>();
		// Only checked rows that are ComponentListTableItem wrappers are encoded; each becomes a
		// ComponentListProperty for its component.
		for (Object item : componentTableViewer.getCheckedElements()) {
			if (item instanceof ComponentListTableItem) {
				componentList.add(new ComponentListProperty(((ComponentListTableItem)item).getComponent()));
			}
		}
		String encodedString = ComponentListPropertyParser.getInstance().encodeString(componentList);
		return encodedString;
	}
	
	/**
	 * Tests whether a build result is a preview build, based on the preview build property
	 * stored in its build.properties contribution.
	 * @param repository The repository the build result belongs to.
	 * @param buildResultHandle The build result to be tested.
	 * @throws TeamRepositoryException
	 */
	 private boolean isPreviewBuildResult(ITeamRepository repository, IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
		// The preview decision comes from the properties file stored with the build result, not
		// from a field of the result item.
		ITeamBuildClient teamBuildClient = (ITeamBuildClient) repository.getClientLibrary(ITeamBuildClient.class);

		// Look for the build.properties contribution
		IBuildResultContribution[] buildResultContributions = teamBuildClient.getBuildResultContributions(
				buildResultHandle, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID }, null);

		// The first contribution whose file name is build.properties decides the answer; a result
		// without one counts as not a preview.
		for (IBuildResultContribution buildResultContribution : buildResultContributions) {
			if ("build.properties" //$NON-NLS-1$
					.equals(buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME))) {

				// Download the content
				IContent content = buildResultContribution.getExtendedContributionData();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole file is downloaded into memory before being parsed as a Properties
				// file.
				repository.contentManager().retrieveContent(content, baos, null);
				Properties properties = new Properties();
				try {
					properties.load(new ByteArrayInputStream(baos.toByteArray()));
					baos.close();
				} catch (IOException e) {
					// A parse failure is wrapped so callers handle a single exception type.
					throw new TeamRepositoryException(e.getLocalizedMessage());
				}
				// A missing or non-boolean previewBuild value parses as false.
				boolean isPreview = Boolean.parseBoolean(DependencyBuildPropertyFactory.getInstance()
						.getBuildPropertyValue("teamz.build.dependency.previewBuild", properties)); //$NON-NLS-1$
				return isPreview;
			}
		}
		return false;
	}
	
    /**
     * Validates the content of the section.
     * @return <code>True </code> if the page contains valid content <code>False </code> Otherwise
     */
    @Override
	public boolean validate2() {
    	// Checked first, so an unsupported source definition blocks the request whatever the
    	// component selection is.
    	if (fIncludesUnsupportedBuild) {
    		getSite().addErrorMessage(this, com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
    		return false;
    	}
    	// A null viewer means no table was created, because the definition is not a promotion
    	// build, and the section is then accepted.
    	if (componentTableViewer != null) {
    		// When no source build result was found, the request is allowed with a warning and no
    		// component has to be checked.
    		if (noBuildResultString != null) {
    			getSite().addWarningMessage(this, noBuildResultString);
    			return true;
    		}
	        // Validate that there is at least one component in the list that has been checked.
	        if (componentTableViewer.getCheckedElements().length == 0) {
	        	// At least one component must be checked before the request is valid.
	        	getSite().addErrorMessage(this, Messages.PromotionRequestBuildDialog_ERROR_NOCOMPONENTS);
	            return false;
	        } else if (componentTableViewer.getCheckedElements().length > 0) {
	           	// Clears an earlier no-components error once a row is checked again.
	           	getSite().removeErrorMessage(this);
	            return true;
	        } 
	        
	        if(noSnapshotString != null) {
	        	getSite().addWarningMessage(this, noSnapshotString);
	        	return true;
	        }
	        
	        String elementID;
	        if (PromotionBuildUtil.isIBMiPromotionBuild(getSite().getBuildDefinition())) {
	        	elementID = "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$ 
	        } else {
	        	elementID = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
	        }
			String buildPropertyOnlyWIPromotion = PromotionBuildPropertyFactory.getInstance().
					getConfigurationPropertyValue("com.ibm.team.enterprise.promotion.type.wi", elementID, getSite().getBuildDefinition()); //$NON-NLS-1$
		
			if (Boolean.parseBoolean(buildPropertyOnlyWIPromotion)) {
				getSite().addWarningMessage(this, Messages.PromotionWorkItemWizardPage_ERROR_INVALID_PROMOTION_DEF_COMP);
				return false;
			}
	        
	        return true;
    	}
		return true;
    }
    
	/**
	 * Table item wrapping a component shown in the component selection table.
	 */
	protected class ComponentListTableItem {

		/**
		 * The wrapped component, whose name fills the table column and whose UUID is compared with
		 * the stored component list.
		 */
		private final IComponent component;
		
		public ComponentListTableItem(IComponent comp) {
			component = comp;
		}
		
		public IComponent getComponent() {
			return component;
		}		
    }
	
	/**
	 * Content provider for the component selection table.
	 *
	 */
    protected class ComponentSelectionTableContentProvider implements IStructuredContentProvider {

    	/**
    	 * Null until the first build definition or other non-null input arrives; it is then reused
    	 * and cleared on later inputs.
    	 */
    	private List<ComponentListTableItem> contentList = null;

    	public List<ComponentListTableItem> getItemList() {
    		return contentList;
    	}

    	@Override
		public void dispose() {}

    	@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    		// A null input is ignored, leaving the previous rows unchanged; initially that means
    		// no rows at all.
    		if (newInput != null) {
    			Object input = newInput;
    			// A String input is taken as a build definition UUID and resolved; if resolution
    			// fails the input becomes null and the list is emptied below.
    			if ( input instanceof String ) {
    				IBuildDefinition buildDef = resolveBuildDefinition((String)input);
    				input = buildDef;
    			}

    			if (input != null && input instanceof IBuildDefinition) {
    				// clear the pending messages with for reuse of the content provider
    				noBuildResultString = null;
    				noSnapshotString = null;

    				if (contentList != null) {
    					contentList.clear();
    				} else {
    					contentList = new ArrayList<ComponentListTableItem>();
    				}

    				// The warnings are derived from the source build result found by initialize,
    				// not from the definition passed as input.
    				if (buildResult == null) {
    					noBuildResultString = Messages.PromotionConfigurationEditor_ERROR_NOBUILDRESULT;
    				} else if (buildResult.getState().equals(BuildState.NOT_STARTED)) {
    					noSnapshotString = Messages.PromotionConfigurationEditor_ERROR_NOBUILDRESULTCOMPONENTS;
    				}


                    // Rows always come from tableList as loaded by initialize, whatever definition
                    // is passed as input.
                    if (!tableList.isEmpty()) {
                    	contentList.addAll(tableList);
	    			}
    			}
    			else {
    				// Input that is not a build definition leaves the table empty.
    				if (contentList != null) {
    					contentList.clear();
    				} else {
    					contentList = new ArrayList<ComponentListTableItem>();
    				}

    			}
    		}
    	}
    	@Override
		public Object[] getElements(Object inputElement) {
    		// Returns null rather than an empty array when no usable input has arrived yet.
    		return (contentList == null) ? null : contentList.toArray();
    	}
    }

    /**
	 * Label provider for the component selection table.
	 *
	 */
    protected class ComponentSelectionTableLabelProvider implements ITableLabelProvider {

    	private IItemManager itemManager = null;
    
    	@Override
		public Image getColumnImage(Object element, int columnIndex) {
    		return null;
    	}
    	@Override
		public String getColumnText(Object item, int columnIndex) {

    		// Only the first column is filled, with the component's name; other elements get no
    		// text and no column gets an image.
    		String columnText = null;
    		
    		if (itemManager == null) {
    			itemManager = getTeamRepository().itemManager(); 
    		}
    		if (item instanceof ComponentListTableItem) {

    			IComponent compItem = ((ComponentListTableItem) item).getComponent();


    			columnText = compItem.getName();

    			return columnText;
    		}
    		return null;
    	}
    	@Override
		public void addListener(ILabelProviderListener listener) {
    	}

    	@Override
		public void dispose() {}

    	@Override
		public boolean isLabelProperty(Object element, String property) {
    		return false;
    	}
    	@Override
		public void removeListener(ILabelProviderListener listener) {
    	}
    }
}
