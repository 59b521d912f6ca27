/*
 * Request-build dialog section that collects a ship list filter path and a "package binaries newer
 * than" timestamp. It applies to definitions whose template is the IBM i or LUW packaging
 * template. initialize fills two string fields, either from the definition and up to five recent
 * non-error completed results, or, on a rebuild, from the request being rebuilt.
 * createSectionContent binds a text box and a combo to those fields. validate rejects a blank
 * filter path, and applyProperties writes both fields back into the definition.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class TimestampPackageRequestBuildSection extends RequestBuildSection {

    /**
     * Template ids for IBM i and LUW; isPackageDefinition accepts either one, but isVisible shows
     * the section only for LUW.
     */
    private static final String ibmiDef = "com.ibm.team.enterprise.packaging.ibmi"; //$NON-NLS-1$
    private static final String luwDef = "com.ibm.team.enterprise.packaging.luw"; //$NON-NLS-1$

    private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$
    /**
     * Caps how many result records are read; with eight completed results only the first five are
     * examined, and any with ERROR status among them are dropped, so the list can hold fewer than
     * five entries.
     */
    private static final int MAX_NUM_BUILD_RESULTS = 5;

    /**
     * Kept so that a later call to createSectionContent can dispose the old controls before
     * building new ones.
     */
    private Composite fTimestampPackageOptionsComposite = null;

    // UI controls.

    private Text fShipListFilterText;
    private Combo fLastPackageTimestampCombo;

    /**
     * These fields, not the widgets, hold the values that applyProperties writes; the modify
     * listeners keep them in step with the controls.
     */
    private String shipListFilter = ""; //$NON-NLS-1$
    private String packageTimestamp = ""; //$NON-NLS-1$
    /**
     * Set only on a first request; on a rebuild it stays null and the combo shows the single
     * request timestamp instead of a list.
     */
    private String[] previousPackageTimestamps = null;

    public TimestampPackageRequestBuildSection(RequestBuildSectionSite site) {
        super(site);
    }

    protected String getSectionName() {
        return Messages.TIMESTAMP_PACKAGE_OPTIONS_SECTION_TITLE;
    }

    @Override
    public void createContent(Composite parent) {
        super.createContent(parent);
        ((GridData)getSection().getLayoutData()).exclude = true;
        // The section starts hidden and excluded from layout; createSectionContent lifts the
        // exclusion only for packaging definitions.
        getSection().setVisible(false);
    }

    protected void createSectionContent(Section section) {
        // Disposing any earlier composite stops repeated calls from stacking duplicate controls
        // inside the section.
        if (fTimestampPackageOptionsComposite != null && !fTimestampPackageOptionsComposite.isDisposed())
            fTimestampPackageOptionsComposite.dispose();
        fTimestampPackageOptionsComposite = new Composite(section, SWT.NONE);
        fTimestampPackageOptionsComposite.setLayoutData(new GridData());
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 10;
        fTimestampPackageOptionsComposite.setLayout(layout);
        section.setClient(fTimestampPackageOptionsComposite);

        // For other definitions the composite is left empty and the section is not made visible
        // here.
        if (isPackageDefinition()) {
            ((GridData)getSection().getLayoutData()).exclude = false;
            // An IBM i definition takes part in layout here but stays invisible, because isVisible
            // is true only for the LUW template.
            getSection().setVisible(isVisible());

            Label label = new Label(fTimestampPackageOptionsComposite, SWT.WRAP);
            label.setText(Messages.SHIP_LIST_FILE_LABEL);
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            label.setLayoutData(gridData);

            fShipListFilterText = new Text(fTimestampPackageOptionsComposite, SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).applyTo(fShipListFilterText);
            fShipListFilterText.setText(shipListFilter);
            fShipListFilterText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Each edit updates the stored filter and asks the site to revalidate, so
                    // validate sees the new text.
                    shipListFilter = fShipListFilterText.getText();
                    getSite().revalidate();
                }
            });

            label = new Label(fTimestampPackageOptionsComposite, SWT.WRAP);
            label.setText(Messages.PACKAGE_BINARIES_NEWER_THAN_TIMESTAMP_LABEL);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            label.setLayoutData(gridData);

            // DROP_DOWN keeps the combo editable, so a timestamp not in the list can be typed.
            fLastPackageTimestampCombo = new Combo(fTimestampPackageOptionsComposite, SWT.DROP_DOWN | SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).applyTo(fLastPackageTimestampCombo);
            // On a rebuild no previous timestamps are loaded; show the timestamp from the request instead.
            if (previousPackageTimestamps != null)
                fLastPackageTimestampCombo.setItems(previousPackageTimestamps);
            else
                fLastPackageTimestampCombo.setText(packageTimestamp);
            fLastPackageTimestampCombo.pack();
            // Selects the first entry, which is the same result label that initialize stored as
            // packageTimestamp.
            fLastPackageTimestampCombo.select(0);
            fLastPackageTimestampCombo.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Typing in the combo or choosing an item both replace packageTimestamp and
                    // trigger revalidation.
                    packageTimestamp = fLastPackageTimestampCombo.getText();
                    getSite().revalidate();
                }
            });

            getSection().setExpanded(true);
        }
    }

    /**
     * True only when the definition's template id property exists and equals the LUW template id.
     */
    private boolean isVisible() {
        boolean isVisible = false;

        IBuildDefinition buildDef = getSite().getBuildDefinition();
        IBuildProperty property = buildDef.getProperty(templateDefPropertyId);
        if (property != null) {
            String templateId = property.getValue();
            if (templateId != null && (templateId.equals(luwDef))) {
                isVisible = true;
            }
        }

        return isVisible;
    }


    /**
     * On an initial request, initialize the items from the build definition and latest build result. On a rebuild
     * request, initialize the items from the build request.
     *
     * @see com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSection#initialize(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void initialize(IProgressMonitor monitor) throws Exception {
        // attempt to initialize the items.

        if (isPackageDefinition()) {
            // A rebuild restores both values from the request being rebuilt and loads no list of
            // earlier timestamps.
            if (getSite().isRebuild()) {

                // re-initialize the ship list filter path and the last package timestamp.

                shipListFilter = getShipListFilterPathFromPreviousPackageDefinitionResult(getSite().getBuildRequest());
                packageTimestamp = getPackageBinariesSinceTimestampFrompreviousPackageDefinitionResult(getSite()
                        .getBuildRequest());

            } else {

                // initialize package options from build definition and most recent build result.

                shipListFilter = getShipListFilterPathFromPackageDefinition(getSite().getBuildDefinition());
                // Personal builds are excluded; the first returned label becomes the default
                // timestamp, or "" when no result qualifies.
                previousPackageTimestamps = getPackageTimestampsFromPreviousPackageDefinitionResult(getSite()
                        .getBuildRequest(), false, monitor);

                // initialize the last package timestamp from latest successful build result.

                if (previousPackageTimestamps.length > 0)
                    packageTimestamp = previousPackageTimestamps[0];
                else
                    packageTimestamp = ""; //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns "" when the definition has no ship list path property.
     */
    protected String getShipListFilterPathFromPackageDefinition(IBuildDefinition buildDefinition) {
        String packageDefShipListFilterPath = ""; //$NON-NLS-1$
        IBuildProperty property = buildDefinition
                .getProperty("team.package.common.shiplistFilePath"); //$NON-NLS-1$
        if (property != null)
            packageDefShipListFilterPath = property.getValue();
        return packageDefShipListFilterPath;
    }

    /**
     * Reads the path from the definition instance stored with the request, so a rebuild reuses the
     * value of that earlier run.
     */
    protected String getShipListFilterPathFromPreviousPackageDefinitionResult(IBuildRequest buildRequest) {
        String packageDefShipListFilterPath = ""; //$NON-NLS-1$

        // If this is a rebuild request, set the value of the ship list filter path to be the value used for that
        // request.

        IBuildDefinitionInstance instance = buildRequest.getBuildDefinitionInstance();
        IBuildProperty property = instance.getProperty("team.package.common.shiplistFilePath"); //$NON-NLS-1$
        if (property != null)
            packageDefShipListFilterPath = property.getValue();

        return packageDefShipListFilterPath;
    }

    /**
     * Same as the ship list lookup, but for the timestamp property; returns "" when the property
     * is absent.
     */
    protected String getPackageBinariesSinceTimestampFrompreviousPackageDefinitionResult(IBuildRequest buildRequest) {
        String packageBinariesSinceTimestamp = ""; //$NON-NLS-1$

        // If this is a rebuild request, set the value of the last package timestamp to be the value used for that
        // request.

        IBuildDefinitionInstance instance = buildRequest.getBuildDefinitionInstance();
        IBuildProperty property = instance.getProperty("team.package.common.packageBinariesSinceTimestamp"); //$NON-NLS-1$
        if (property != null)
            packageBinariesSinceTimestamp = property.getValue();

        return packageBinariesSinceTimestamp;
    }

    /**
     * Collects the labels of completed results for this site's definition, in the order the record
     * iterator returns them, skipping results with ERROR status.
     */
    protected String[] getPackageTimestampsFromPreviousPackageDefinitionResult(IBuildRequest buildRequest,
            boolean includePersonalBuilds, IProgressMonitor monitor) throws TeamRepositoryException {

        ArrayList<String> timestamps = new ArrayList<String>();

        IBuildDefinition buildDefinition = getSite().getBuildDefinition();
        ITeamRepository teamRepository = getSite().getTeamRepository();

        // Only COMPLETED results are requested; queued or in-progress builds are never listed.
        BuildState[] buildStates = new BuildState[] { BuildState.COMPLETED };

        // Get completed build result records for this package build; results with an error status are skipped.

        ITeamBuildRecordClient teamRecordBuildClient = (ITeamBuildRecordClient)teamRepository
                .getClientLibrary(ITeamBuildRecordClient.class);
        // PROPERTIES_VIEW_ITEM requests a partial result item, which is enough to read status and
        // label.
        IBuildResultRecordIterator buildResultRecords = teamRecordBuildClient.getBuildResultRecords(
                new IBuildDefinitionHandle[] { buildDefinition }, buildStates, IBuildResult.PROPERTIES_VIEW_ITEM,
                monitor);

        // for performance only walk through the last MAX_NUM_BUILD_RESULTS build result records.

        for (int i = 0; buildResultRecords.hasNext() && i < MAX_NUM_BUILD_RESULTS; i++) {
            // The counter counts every record read, including skipped ones, so at most five
            // records are examined in total.
            IBuildResultRecord buildResultRecord = buildResultRecords.next(monitor);
            // A record is used only if it and its result and status are present and the status is
            // not ERROR; warnings still count.
            if (buildResultRecord != null && buildResultRecord.getBuildResult() != null
                    && buildResultRecord.getBuildResult().getStatus() != null
                    && buildResultRecord.getBuildResult().getStatus() != BuildStatus.ERROR) {
                IBuildResult buildResult = buildResultRecord.getBuildResult();
                // The result's label is what the combo offers as the timestamp.
                timestamps.add(buildResult.getLabel());
            }
        }

        return timestamps.toArray(new String[timestamps.size()]);
    }

    /**
     * Requires a definition with an IBM i or LUW template id and a packaging configuration
     * element; if any of these is missing, it returns false.
     */
    protected boolean isPackageDefinition() {
        IBuildDefinition buildDef = getSite().getBuildDefinition();
        if (buildDef != null) {
            IBuildProperty property = buildDef.getProperty(templateDefPropertyId);
            if (property != null) {
                String templateId = property.getValue();
                if (templateId != null
                        && (templateId.equals(ibmiDef) || templateId.equals(luwDef))
                        && buildDef.getConfigurationElement("com.ibm.team.enterprise.packaging") != null) //$NON-NLS-1$
                    return true;
            }
        }
        return false;
    }

    /**
     * Validates the state of the user selections.
     *
     * @see com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection#validate()
     */
    public String validate() {
        // test that the shiplist filter path value is valid.

        if (fShipListFilterText != null)
            if (fShipListFilterText.getText().trim().length() == 0)
                return Messages.SHIPLIST_FILTER_PATH_ERROR_MESSAGE;

        // A filter made of spaces only counts as blank; when the text box was never built, as for
        // non-packaging definitions, this passes.
        return null;
    }

    /**
     * Applies the UI values to the given build definition.
     *
     * @param buildDefinition the build definition to apply.
     */
    public void applyProperties(IBuildDefinition buildDefinition) {
        // Writes the stored fields rather than reading the widgets, and only for packaging
        // definitions, so other definitions keep their properties untouched.
        if (isPackageDefinition()) {
            buildDefinition.setProperty("team.package.common.shiplistFilePath", shipListFilter); //$NON-NLS-1$
            buildDefinition.setProperty("team.package.common.packageBinariesSinceTimestamp", //$NON-NLS-1$
                    packageTimestamp);
        }
    }

}
