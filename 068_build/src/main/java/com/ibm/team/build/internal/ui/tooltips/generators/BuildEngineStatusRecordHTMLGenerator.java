package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IInProgressBuild;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByEngine;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.tooltips.BuildQueryHyperlinkHandler;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Render build engine status record information as HTML.
 * 
 */
public class BuildEngineStatusRecordHTMLGenerator extends AbstractBuildHTMLGenerator {

    /**
     * The build engine status record to render as the focus.
     */
    private IBuildEngineStatusRecord fBuildEngineStatusRecord;

    /**
     * A handle to the engine being rendered.
     */
    private IBuildEngineHandle fBuildEngineHandle;
    
    /**
     * The project the build engine being rendered is associated with, optional field.
     */
    private IProjectAreaHandle fProjectAreaHandle;

    /**
     * Create a build engine status record HTML generator.
     * 
     * This attempts to make use of the build engine status record, but one is fetched in the
     * createFocusControl/createHoverControl routine if needed.
     * 
     * @param buildEngineStatusRecord The status record to render. Must not be null.
     * @param projectAreaHandle the project the engine is associated with. May be null.
     */
    public BuildEngineStatusRecordHTMLGenerator(IBuildEngineStatusRecord buildEngineStatusRecord, IProjectAreaHandle projectAreaHandle) {
        ValidationHelper.validateNotNull("record", buildEngineStatusRecord); //$NON-NLS-1$
        fBuildEngineStatusRecord = buildEngineStatusRecord;
        // The handle is taken from the record so fetchBuildEngineStatusRecord can reload it later,
        // the same way as with the handle-only constructor.
        fBuildEngineHandle = buildEngineStatusRecord.getBuildEngine();
        fProjectAreaHandle = projectAreaHandle;
    }

    /**
     * Create a build engine status record HTML generator.
     * 
     * This is an ID-based constructor that doesn't require the build engine status record.
     * 
     * @param buildEngineHandle The build engine to render the status for. Must not be null.
     * @param projectAreaHandle the project the engine is associated with. May be null.
     */
    public BuildEngineStatusRecordHTMLGenerator(IBuildEngineHandle buildEngineHandle, IProjectAreaHandle projectAreaHandle) {
        ValidationHelper.validateNotNull("engineHandle", buildEngineHandle); //$NON-NLS-1$
        fBuildEngineHandle = buildEngineHandle;
        // The record stays null here until createFocusControl or createHoverControl fetches it.
        // Every helper that reads fBuildEngineStatusRecord depends on that fetch having succeeded
        // first.
        fProjectAreaHandle = projectAreaHandle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.tooltips.generators.AbstractBuildHTMLGenerator#createFocusControl(com.ibm.team.jface.preview.HTMLGenerator.Composite,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void createFocusControl(Composite parentComposite, final IProgressMonitor progressMonitor) {
        try {
            // The record is always fetched again here, even when the constructor was given one, so
            // the tooltip shows current state. A supplied record only provides the engine handle.
            // Every later step reads this field, so on failure the method returns after the error
            // labels and renders nothing else.
            fBuildEngineStatusRecord = fetchBuildEngineStatusRecord(progressMonitor);

        } catch (TeamRepositoryException e) {
            BuildUIPlugin.log(e);
            // This is a failure so say we couldn't render this.
            createLabel(parentComposite, TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_ERROR_MESSAGE);
            createLabel(parentComposite, TeamBuildJobHelper.getStatusMessage(e));
            return;
        }

        IBuildEngine buildEngine = fBuildEngineStatusRecord.getBuildEngine();

        // Wrap everything in a big section.
        Section section = new Section(this, parentComposite, getFocusTitleControl(buildEngine, progressMonitor));
        section.setCSSClass("outermost"); //$NON-NLS-1$
        // From here on, everything is added inside the outer section rather than directly to the
        // original parent.
        parentComposite = section;

        // Check to see if this engine is running (e.g. contacted in time).
        // If not, show a warning including advice.
        displayLastContactWarning(parentComposite, true);

        // Always draw everything. It is possible that the engine will be
        // irrelevant for the context.
        // Teaser
        createTeaser(parentComposite);

        // Show the in progress builds for this engine
        // Show the full information for each build (status, friendly label,
        // current activity label)
        createLineBreak(parentComposite);
        createRunningBuildsSection(parentComposite, progressMonitor);

        // List out the build definitions for the engine
        createLineBreak(parentComposite);
        createSupportedDefinitionList(parentComposite, progressMonitor);
    }

    /**
     * Gets the control to display as the title of the focus tool tip.
     * 
     * @param buildEngine the build engine for which to get the focus title control
     * @return The focus tooltip control.
     */
    private Control getFocusTitleControl(IBuildEngine buildEngine, IProgressMonitor progressMonitor) {
        // One row, three columns
        // 1) Build engine ID
        // 2) Show builds for this engine
        // 3) Link to open the build engine editor

        CustomTable table = createLayoutTable(null, 3);
        table.setBorderCSSClass("padded-right"); //$NON-NLS-1$

        // Build engine ID in bold
        Label idLabel = createLabel(table, buildEngine.getId());
        idLabel.setCSSClass("bold"); //$NON-NLS-1$

        ITeamRepository repository = getTeamRepository(buildEngine);
        // Both links need a repository. Without one, the ID is followed by a single empty cell.
        if (repository != null) {
            createShowBuildsLink(table, repository);
            Link editorLink = createItemLink(table, buildEngine, repository, progressMonitor);
            createLabel(editorLink, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_OPEN_ENGINE_LINK);
        } else {
            createEmptyCell(table);
        }

        return table;
    }

    /**
     * Create a link to the results associated with that engine.
     * 
     * @param parentControl Composite to create the link in.
     * @param teamRepository The team repository for which to create a link
     */
    private void createShowBuildsLink(Composite parentControl, ITeamRepository teamRepository) {
        IBuildEngine buildEngine = fBuildEngineStatusRecord.getBuildEngine();
        if (fProjectAreaHandle != null) {
            BuildQuery query = new BuildQueryByEngine(buildEngine.getId(), null,
                    new BuildQueryRow.Factory(), buildEngine, fProjectAreaHandle, teamRepository);
            BuildQueryHyperlinkHandler handler = new BuildQueryHyperlinkHandler();
            URI linkURI = handler.createHyperlink(query, null).getURI();
            Link link = new Link(this, parentControl, linkURI.toString());
            createLabel(link, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_SHOW_BUILDS);
        } else {
            // With no project area no query link can be built. An empty label still takes this
            // cell, so the editor link stays in the third column.
            createLabel(parentControl, ""); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.ui.tooltips.generators.AbstractBuildHTMLGenerator#createHoverControl(com.ibm.team.jface.preview.HTMLGenerator.Composite,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void createHoverControl(Composite parent, IProgressMonitor progressMonitor) {
        try {
            // This reloads the record as createFocusControl does. On failure the error text and
            // the status message are split by a line break, and nothing else is drawn.
            fBuildEngineStatusRecord = fetchBuildEngineStatusRecord(progressMonitor);

        } catch (TeamRepositoryException e) {
            BuildUIPlugin.log(e);
            // This is a failure so say we couldn't render this.
            createLabel(parent, TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_ERROR_MESSAGE);
            createLineBreak(parent);
            createLabel(parent, TeamBuildJobHelper.getStatusMessage(e));
            return;
        }

        // No status messages if showing a warning about the engine being inactive (any more).
        if (displayLastContactWarning(parent, false)) {
            return;
        }

        IBuildEngine buildEngine = fBuildEngineStatusRecord.getBuildEngine();

        // Title - build engine ID
        Label idLabel = createLabel(parent, buildEngine.getId());
        idLabel.setCSSClass("bold"); //$NON-NLS-1$

        CustomTable table = new CustomTable(parent, 2);
        table.setCSSClass("layout"); //$NON-NLS-1$
        table.setFirstRowCSSClass("first"); //$NON-NLS-1$
        table.setBorderCSSClass("borderless"); //$NON-NLS-1$
        createLabel(table, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_ACTIVATION_INTRO);
        createIsActiveLabel(table);

        createLabel(table, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_LAST_CONTACT_INTRO);
        createLastContactTimeLabel(table);
    }

    /**
     * Displays a big warning if the build engine hasn't talked to us lately.
     * 
     * @param parentControl Parent control to sit in.
     * @param showAdvice <code>true</code> to show generic advice.
     * @return True if the warning was shown, false otherwise.
     */
    private boolean displayLastContactWarning(Composite parentControl, boolean showAdvice) {
        // A warning is drawn only in the warning state. A null last contact time is checked first
        // and reported as never contacted. Otherwise the message depends on the exceeded
        // monitoring threshold. If the record is in the warning state and neither case applies,
        // nothing is drawn and false is returned.
        if (fBuildEngineStatusRecord.isEngineInWarningState()) {
            if (fBuildEngineStatusRecord.getLastContactTime() == null) {
                createLastContactWarning(parentControl,
                        TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_NEVER_CONTACTED,
                        showAdvice);
                return true;
            } else if (fBuildEngineStatusRecord.isMonitoringThresholdExceeded()){
                createLastContactWarning(
                        parentControl,
                        NLS.bind(TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_THRESHOLD_EXCEEDED,
                                Integer.valueOf(fBuildEngineStatusRecord.getBuildEngine().getMonitoringThreshold())), showAdvice);
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an warning area
     * 
     * @param parentControl Parent control to sit in.
     * @param errorDescription Error description to display in the warning area.
     * @param showAdvice <code>true</code> to show generic advice.
     */
    private void createLastContactWarning(Composite parentControl, String errorDescription, boolean showAdvice) {
        String engineNotRunningLabel = TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_ENGINE_NOT_RUNNING;
        Label engineNotRunning = createLabel(engineNotRunningLabel);
        // The heading uses the WARNING build status image so it matches the status icons elsewhere
        // in the tooltip.
        engineNotRunning.setImage(getStatusImageURL(BuildStatus.WARNING));
        Section engineNotRunningSection = createNonIndentedSection(parentControl, engineNotRunning);
        createLineBreak(engineNotRunningSection);
        createLabel(engineNotRunningSection, errorDescription);
        if (showAdvice) {
            createLineBreak(engineNotRunningSection);
            createLineBreak(engineNotRunningSection);
            String engineNotRunningAdvice = TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_ENGINE_NOT_RUNNING_ADVICE;
            createLabel(engineNotRunningSection, engineNotRunningAdvice);
        }
        // This break goes on the parent, not the warning section, so following content starts
        // below the warning.
        createLineBreak(parentControl);
    }

    /**
     * Creates the engine general information teaser area.
     * 
     * @param parentComposite the area in which the teaser will be drawn
     */
    private void createTeaser(Composite parentComposite) {
        Section section = createNonIndentedSection(parentComposite,
                createLabel(TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_GENERAL_INFORMATION_SECTION_TITLE));

        CustomTable table = createLayoutTable(section, 2);

        // Row 1 - Description
        createLabel(table, TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_DESCRIPTION_INTRO);
        createLabel(table, getEngineDescription());

        // Row 2 - Active
        createLabel(table, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_ACTIVATION_INTRO);
        createIsActiveLabel(table);

        // Row 3 - Last Contact
        createLabel(table, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_LAST_CONTACT_INTRO);
        createLastContactTimeLabel(table);
    }

    /**
     * Gets the description, if one has been supplied, else returns a message indicating the engine lacks a description
     * 
     * @return The description
     */
    private String getEngineDescription() {
        String description = fBuildEngineStatusRecord.getBuildEngine().getDescription();
        // An empty description is replaced by a placeholder message so the row is never blank.
        if (description.length() == 0) {
            description = TooltipsGeneratorsMessages.BuildEngineStatusRecordHTMLGenerator_NO_DESCRIPTION;
        }
        return description;
    }

    /**
     * Creates the section that houses the pretty print results of the in progress builds.
     * At most 10 builds are shown.
     * 
     * @param parentControl The composite to create the in progress build section into.
     */
    protected void createRunningBuildsSection(Composite parentControl, IProgressMonitor progressMonitor) {
        IInProgressBuild[] builds = fBuildEngineStatusRecord.getInProgressBuilds();
        // Only the first 10 in-progress builds are rendered. With 14 builds the title is bound to
        // 10 and 14; with 7 builds the count matches and the plain title is used.
        int numberOfBuildsToDisplay = Math.min(builds.length, 10);
        String buildsTitle;

        if (numberOfBuildsToDisplay != builds.length) {
            buildsTitle = NLS.bind(TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_IN_PROGRESS_PARTIAL_LIST_BUILD_TITLE, Integer.valueOf(numberOfBuildsToDisplay), Integer.valueOf(builds.length));
        } else {
            buildsTitle = TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_IN_PROGRESS_BUILD_TITLE;
        }
        Label titleLabel = createLabel(buildsTitle);
        Section buildsSection = createNonIndentedSection(parentControl, titleLabel);

        CustomTable table = createLayoutTable(buildsSection, 3);
        ITeamRepository repository = getTeamRepository(fBuildEngineHandle);

        // With no builds the loop would draw nothing, so an explicit message fills the table
        // instead.
        if (builds.length != 0) {
            for (int row = 0; row < numberOfBuildsToDisplay; row++) {
                createResultTableRowHTML(table, builds[row], repository, progressMonitor);
            }
        } else {
            createLabel(table, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_NO_BUILDS_IN_PROGRESS);
        }
    }

    /**
     * Create a single row for the results perview table.
     * 
     * @param table The table to create in.
     * @param inProgressBuild The in progress build to render.
     * @param teamRepository The team repository from which the build originates
     */
    private void createResultTableRowHTML(CustomTable table, IInProgressBuild inProgressBuild, ITeamRepository teamRepository, IProgressMonitor progressMonitor) {

        // Column 1 - The build result image
        createLabel(table, ""). //$NON-NLS-1$
                setImage(getStatusImageURL(inProgressBuild.getStatus()));

        Link buildResultLink = createItemLink(table, inProgressBuild.getBuildResult(), teamRepository, progressMonitor);

        // Column 2 - The identifier label
        createLabel(buildResultLink, inProgressBuild.getLabel());

        // Column 3 - The build activity, if present.
        String activityLabel = inProgressBuild.getCurrentBuildActivityLabel();
        // An empty activity label means there is no current activity. An empty cell still fills
        // the third column so each row keeps three cells.
        if (!activityLabel.equals("")) { //$NON-NLS-1$
            createLabel(table, NLS.bind(TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_CURRENT_ACTIVITY_INTRO, activityLabel));
        } else {
            createEmptyCell(table);
        }
    }

    /**
     * Display all supported definitions for the engine status.
     * 
     * @param parentComposite The composite to create the in list of supported definitions
     */
    protected void createSupportedDefinitionList(Composite parentComposite, IProgressMonitor progressMonitor) {

        Label titleLabel = createLabel(TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_BUILD_DEFINITION_TITLE);

        Section buildDefinitionsSection = createNonIndentedSection(parentComposite,
                titleLabel);

        ITeamRepository teamRepo = getTeamRepository(fBuildEngineHandle);
        // Without a repository, definitions cannot be fetched. The section then shows only its
        // title, with no message.
        if (teamRepo != null) {
            // Track if the section is empty.
            boolean bldDefIsEmpty = true;
            List<IBuildDefinition> buildDefinitions = null;
            try {

                buildDefinitions = fetchBuildDefinitions(teamRepo, fBuildEngineStatusRecord.getBuildEngine()
                        .getSupportedBuildDefinitions(), progressMonitor);

            } catch (TeamRepositoryException e) {
                BuildUIPlugin.log(e);

                // This is a failure so say we couldn't render the build definitions
                // supported by this engine.
                createLabel(buildDefinitionsSection, TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_ERROR_GETTING_DEFINITION);
                createLineBreak(buildDefinitionsSection);
                createLabel(buildDefinitionsSection, TeamBuildJobHelper.getStatusMessage(e));
                return;
            }

            // Sort list of build definitions
            Collections.sort(buildDefinitions, new Comparator<IBuildDefinition>() {
                // Collator.getInstance() uses the default locale, so definition IDs are ordered by
                // locale-sensitive rules rather than by raw character order.
                private Collator collator = Collator.getInstance();

                @Override
                public int compare(IBuildDefinition buildDefinition1, IBuildDefinition buildDefinition2) {
                    return collator.compare(buildDefinition1.getId(), buildDefinition2.getId());
                }
            });

			for (Iterator<IBuildDefinition> iter = buildDefinitions.iterator(); iter.hasNext();) {
				IBuildDefinition definition = iter.next();
	
				Link definitionLink = createItemLink(buildDefinitionsSection, definition, teamRepo, progressMonitor);
	
				createLabel(definitionLink, definition.getId());
				bldDefIsEmpty = false;
				// Line breaks are added only between definitions, so none trails the last entry.
				if (iter.hasNext()) {
					createLineBreak(buildDefinitionsSection);
				}
	
			}

            // This stays true when the engine lists no definitions or when every fetched
            // definition was null. In both cases the engine ID is bound into a message.
            if (bldDefIsEmpty) {
                createLabel(buildDefinitionsSection, NLS.bind(TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_NO_SUPPORTED_BUILD_DEFINITIONS,
                        fBuildEngineStatusRecord.getBuildEngine().getId()));
            }

        }

    }

    /**
     * Fetch the build definitions supported by the build engine of the status record.
     * 
     * @param teamRepository The team repository where the build definitions reside.
     * @param buildDefinitionHandle The build definition handles.
     * @param progressMonitor A progress monitor to use.
     * @return The non-null build definitions supported by the engine.
     * @throws TeamRepositoryException if a failure occurs getting the build definitions.
     */
    protected List<IBuildDefinition> fetchBuildDefinitions(ITeamRepository teamRepository,
            List<IBuildDefinitionHandle> buildDefinitionHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // The supported definitions are read from the record's engine. The flag value 0 is passed
        // as it stands.
        List<IBuildDefinition> buildDefinitions = teamRepository.itemManager()
                .fetchCompleteItems(fBuildEngineStatusRecord.getBuildEngine().getSupportedBuildDefinitions(), 0, progressMonitor);

        ArrayList<IBuildDefinition> modifiableList = new ArrayList<IBuildDefinition>();

        // Null entries from the fetch are dropped, so callers receive only non-null definitions.
        // Copying into a new list also gives the caller a list it can sort.
        for (Iterator<IBuildDefinition> iter = buildDefinitions.iterator(); iter.hasNext();) {
            IBuildDefinition current = iter.next();
            if (current != null) {
                modifiableList.add(current);
            }
        }

        return modifiableList;
    }

    private void createIsActiveLabel(Composite parentComposite) {
        boolean isActive = fBuildEngineStatusRecord.getBuildEngine().isActive();
        String activeStatus = null;

        if (isActive) {
            activeStatus = TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_ACTIVE;
        } else {
            activeStatus = TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_NOT_ACTIVE;

        }
        createLabel(parentComposite, activeStatus);
    }

    /**
     * Create a label to contain a human readable last contact time.
     * 
     * @param parentComposite The parent composite.
     */
    protected void createLastContactTimeLabel(Composite parentComposite) {
        String lastContactTime = null;
        Timestamp timeStamp = fBuildEngineStatusRecord.getLastContactTime();

        // If we have not contacted with this engine, say so.
        if (timeStamp == null) {
            lastContactTime = TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_NO_CONTACT_TIME;
        } else {
            // The last contact time is shown as a readable difference from the time of rendering.
            String readableLastContact = TimeFormatHelper.getReadableTimeDif(timeStamp);
            lastContactTime = readableLastContact;
        }
        createLabel(parentComposite, lastContactTime);
    }

    /**
     * Gets the in sync build engine status record for the build engine handle provided.
     * 
     * @param progressMonitor The progress monitor
     * 
     * @return The in sync build engine status record.
     * @throws TeamRepositoryException if a failure occurs getting the build engine status record.
     */
    protected IBuildEngineStatusRecord fetchBuildEngineStatusRecord(IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // The record client comes from the repository of the engine handle, so this works for both
        // constructors. Callers catch TeamRepositoryException and show an error instead of the
        // content.
        ITeamBuildRecordClient client = (ITeamBuildRecordClient) getTeamRepository(fBuildEngineHandle).getClientLibrary(
                ITeamBuildRecordClient.class);

        IBuildEngineStatusRecord buildEngineStatusRecord = client.getBuildEngineStatusRecord(fBuildEngineHandle,
                progressMonitor);

        return buildEngineStatusRecord;
    }
}
