/*
 * Builds the tooltip content for a build result record in two forms: a short hover view and a
 * fuller focus view. Each entry point first makes sure the wrapped build result carries the
 * properties it reads, and fetches the complete item from its repository when they are missing. If
 * that fails, it renders an error label and the exception's status message in place of the
 * details. The focus view shows a pending-request section for results that have not started and a
 * status section for all others, then a general information section. State is shared through three
 * fields: the record, the possibly refetched result, and the potential handler engines, which
 * createFocusControl fetches before the pending-request section reads them.
 */
package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.helper.BuildEngineTextHelper;
import com.ibm.team.build.internal.ui.helper.BuildResultTextHelper;
import com.ibm.team.build.internal.ui.helper.BuildResultTimeHelper;
import com.ibm.team.build.internal.ui.helper.BuildStateTextHelper;
import com.ibm.team.build.internal.ui.helper.ContributorHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;

public class BuildResultRecordHTMLGenerator extends AbstractBuildHTMLGenerator {
    
    /**
     * Supplies requests, requestor, activities, definition, engine, abandoner and build count; it
     * is set once in the constructor and never replaced.
     */
    private IBuildResultRecord fBuildResultRecord;
    /**
     * Starts as the record's result and is replaced by the complete copy whenever an ensureFields
     * method refetches it. State, status, times and the delete flag are read from this field,
     * while tags are read through the record's own result.
     */
    private IBuildResult fBuildResult;
    /**
     * Stays null until createFocusControl runs, and only that path fills it. Holds an empty array
     * when there is no start request, no handlers or no repository; addPotentialHandlersInfo
     * treats null and empty alike.
     */
    private IBuildEngine[] fPotentialHandlers;
    
    /**
     * Constructor.
     * 
     * @param buildResultRecord
     *            the build result record for which to generate the HTML.
     */
    public BuildResultRecordHTMLGenerator(IBuildResultRecord buildResultRecord) {
        // Rejects a null record before the next lines dereference it.
        ValidationHelper.validateNotNull("buildResultRecord", buildResultRecord); //$NON-NLS-1$
        
        fBuildResultRecord = buildResultRecord;
        // This initial copy may lack properties; each create method checks it and may swap in a
        // fully fetched copy before any layout starts.
        fBuildResult = fBuildResultRecord.getBuildResult();
    }

    /**
     * All fetching happens before any layout, because both the pending section and the status
     * section read properties the refetch supplies. On failure the tooltip holds only the error
     * text and the method returns early.
     */
    protected void createFocusControl(Composite composite, IProgressMonitor monitor) {
        try {
            // ensure we have everything we need
            fBuildResult = ensureFieldsForFocus(fBuildResult, monitor);
            // Fetching the engines here keeps every repository call inside the try, so a failure
            // to resolve handlers also produces the error tooltip instead of a partial one.
            fPotentialHandlers = fetchPotentialHandlers(monitor);
        } catch (TeamRepositoryException e) {
            BuildUIPlugin.log(e);
            createLabel(composite, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_ERROR_MESSAGE);
            createLineBreak(composite);
            createLabel(composite, TeamBuildJobHelper.getStatusMessage(e));
            return;
        }
        
        // Title of the tool-tip
        HTMLGenerator.Section section = new HTMLGenerator.Section(composite, createLabel(BuildResultTextHelper.getLabel(fBuildResult)));
        
        // A result that has not started has no start time or duration to show, so request details
        // take the place of the status section.
        if (fBuildResult.getState() == BuildState.NOT_STARTED) {
            createPendingRequestSection(section);
        } else {
            createStatusSection(section, fBuildResult, fBuildResultRecord);
        }
        
        // The general information section follows whichever branch ran.
        createLineBreak(section); 
        createGeneralInformationSection(section, monitor);
    }

    /**
     * Fetch the build engines that are the potential handlers.
     * 
     * @param monitor the progress monitor
     * @return the potential handlers or an empty array.
     * @throws TeamRepositoryException 
     */
    private IBuildEngine[] fetchPotentialHandlers(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the request-build request carries the list of potential handlers. With no such
        // request, or an empty list, no repository call is made.
        IBuildRequest buildRequest = findStartRequest();
        if (buildRequest == null || buildRequest.getPotentialHandlers().isEmpty()) {
            return new IBuildEngine[0];
        }
        // Without a repository the handles cannot be resolved, so the result degrades to an empty
        // array rather than an error.
        ITeamRepository teamRepository = getTeamRepository(fBuildResult);
        if (teamRepository == null) {
            return new IBuildEngine[0];
        }
        
        // Resolves the handler handles into full engine items in one call with no extra flags. Any
        // null entries in the result are later shown by getEngineIds as the unknown-engine text.
        List<IBuildEngine> potentialHandlers = teamRepository.itemManager().fetchCompleteItems(
                buildRequest.getPotentialHandlers(), 0, monitor); 
        return potentialHandlers.toArray(new IBuildEngine[potentialHandlers.size()]);
    }

    /**
     * Lays out label/value pairs in two columns: the state row always, then request time,
     * requestor and target engines only when a start request exists. Without one, the section
     * shows just the not-started state.
     */
    protected void createPendingRequestSection(HTMLGenerator.Composite parent) {
        HTMLGenerator.Section section = createNonIndentedSection(parent, createLabel(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_REQUEST_SECTION_TITLE));
        CustomTable table = createLayoutTable(section, 2);

        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_BUILD_STATE_INTRO);
        createLabel(table, BuildStateTextHelper.getText(BuildState.NOT_STARTED));

        IBuildRequest request = findStartRequest();
        if (request != null) {
            createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_REQUEST_TIME_INTRO);
            // Shows how long ago the request was created, not an absolute time.
            createLabel(table, TimeFormatHelper.getReadableTimeDif(request.getCreated()));
            addRequestorInfo(table);
            addPotentialHandlersInfo(table);
        }
    }

    /**
     * Scheduled builds always show the fixed scheduled-build requestor text, without consulting
     * getRequestor. For other builds the whole row, label included, is skipped when no requestor
     * is recorded, so the two-column table stays in label/value pairs.
     */
    protected void addRequestorInfo(CustomTable table) {
        if (fBuildResultRecord.isScheduledBuild()) {
            createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_REQUESTOR_INTRO);    
            createLabel(table, BuildResultTextHelper.getScheduledBuildRequestorText());
        } else {
            IContributor requestor = fBuildResultRecord.getRequestor();
            if (requestor != null) {
                createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_REQUESTOR_INTRO);
                createLabel(table, ContributorHelper.getContributorLabelText(requestor));
            }
        }
    }

    protected void addPotentialHandlersInfo(CustomTable table) {
        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_TARGET_ENGINES);
        // An unset or empty handler list means the request names no particular engine, shown as
        // the any-supporting-engine text.
        if (fPotentialHandlers == null || fPotentialHandlers.length <= 0) {
            createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_ANY_SUPPORTING_ENGINE);    
        } else {
            createLabel(table, getEngineIds(fPotentialHandlers));
        }
    }

    /**
     * Joins engine ids, putting the separator message before every entry except the first. For
     * example, engines a, null and b give "a", separator, unknown-engine text, separator, "b". An
     * empty array gives an empty string.
     */
    protected String getEngineIds(IBuildEngine[] buildEngines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buildEngines.length; i++) {
            if (i != 0) {
                sb.append(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_ENGINES_SEPARATOR);
            }
            sb.append(buildEngines[i] == null ? 
                    TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_UNKNOWN_ENGINE : buildEngines[i].getId());
        }
        return sb.toString();
    }

    /**
     * Scans the record's requests in order and returns the first whose action id equals the
     * literal, or null if none matches. The literal is the receiver of equals, so a null action id
     * simply fails to match.
     */
    private IBuildRequest findStartRequest() {
        IBuildRequest[] allRequests = fBuildResultRecord.getBuildRequests();
        for (int i = 0; i < allRequests.length; i++) {
            if ("com.ibm.team.build.action.requestBuild".equals(allRequests[i].getBuildAction().getAction())) { //$NON-NLS-1$
                return allRequests[i];
            }
        }
        return null;
    }

    /**
     * The hover view needs only state and status, so it refetches less often than the focus view.
     * It never touches fPotentialHandlers, so the target engines are not shown here.
     */
    protected void createHoverControl(Composite composite, IProgressMonitor monitor) {
        
        try {
            // ensure we have everything we need
            fBuildResult = ensureFieldsforHover(fBuildResult, monitor);
        } catch (TeamRepositoryException e) {
            BuildUIPlugin.log(e);
            createLabel(composite, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_ERROR_MESSAGE);
            createLineBreak(composite);
            createLabel(composite, TeamBuildJobHelper.getStatusMessage(e));
            return;
        }

        HTMLGenerator.Section section = new HTMLGenerator.Section(composite, 
                createLabel(BuildResultTextHelper.getLabel(fBuildResult)));
        // The CSS class names set here and on the table are the hooks the tooltip stylesheet uses
        // for layout.
        section.setCSSClass("outermost"); //$NON-NLS-1$
        
        AbstractBuildHTMLGenerator.CustomTable table = new AbstractBuildHTMLGenerator.CustomTable(section, 2);
        table.setCSSClass("layout"); //$NON-NLS-1$
        table.setFirstRowCSSClass("first"); //$NON-NLS-1$
        table.setBorderCSSClass("borderless"); //$NON-NLS-1$

        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_BUILD_STATUS_INTRO);
        
        String headerText;
        // For an in-progress build with a non-empty percent string, the header is the in-progress
        // message bound with that percent. In every other case, including an empty percent, it is
        // the plain state text.
        BuildState buildState = fBuildResult.getState();
        if (buildState.equals(BuildState.IN_PROGRESS)) {
            String progressPercentString = BuildResultTimeHelper.getProgressPercentString(fBuildResult, fBuildResultRecord);
            if (!progressPercentString.equals("")) //$NON-NLS-1$
                headerText = NLS.bind(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_IN_PROGRESS_STRING, progressPercentString);
            else
                headerText = BuildStateTextHelper.getText(buildState);
        } else
            headerText = BuildStateTextHelper.getText(buildState);
        
        HTMLGenerator.Label buildStateLabel = createLabel(table, headerText);
        
        if (buildState.equals(BuildState.IN_PROGRESS)) {
            // Only in-progress and completed results get a status icon in the hover view;
            // not-started and incomplete results show the text alone.
            buildStateLabel.setImage(getStatusImageURL(fBuildResult));
            
            // add current activity
            String currentActivityLabel = BuildActivityHelper.getCurrentActivityText(fBuildResultRecord.getCurrentBuildActivities());
            // The activity row appears only when the helper returns non-empty text, so a build
            // with no current activity gets no empty row.
            if (currentActivityLabel != null && !currentActivityLabel.equals("") ) { //$NON-NLS-1$
                createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_CURRENT_ACTIVITY);
                createLabel(table, currentActivityLabel);
            }

            // add last update time
            String lastUpdateTime = BuildResultTimeHelper.getLastUpdateTimeString(fBuildResultRecord);
            if (lastUpdateTime != null && !lastUpdateTime.equals("")) { //$NON-NLS-1$
                createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_LAST_UPDATE);
                createLabel(table, BuildResultTimeHelper.getLastUpdateTimeString(fBuildResultRecord));
            }
            // requestor information
            addRequestorInfo(table);
        } else {
            // requestor information
            addRequestorInfo(table);
            
            // Engine, duration and tag rows appear only for finished builds, whether completed or
            // abandoned. A not-started build shows just its status and requestor.
            if (buildState.equals(BuildState.COMPLETED) || buildState.equals(BuildState.INCOMPLETE)) {
                // build engine information
                createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_BUILD_ENGINE_INTRO);
                createLabel(table, BuildEngineTextHelper.getBuildEngineText(fBuildResultRecord));
                
                // duration
                createLabel(table, BuildResultEditorMessages.StatusSection_DURATION);
                createLabel(table, BuildResultTimeHelper.getDurationString(fBuildResult));
                
                // image
                if (buildState.equals(BuildState.COMPLETED))
                    buildStateLabel.setImage(getStatusImageURL(fBuildResult));
               
                // tags
                createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_TAGS_INTRO);
                // An empty tag string is shown as the no-tags message, not as a blank cell.
                if (fBuildResultRecord.getBuildResult().getTags().length() != 0)
                    createLabel(table, fBuildResultRecord.getBuildResult().getTags());
                else
                    createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_NO_TAGS);
            }
        }    
    }

    // Ensure we have everything needed on the Build Result to display it
    private IBuildResult ensureFieldsForFocus(IBuildResult result, IProgressMonitor monitor) throws TeamRepositoryException {
        // Any one missing piece triggers a single full fetch. The caller stores the returned copy,
        // so later reads see the complete item.
        if (!hasBuildTimeInformation(result) 
                || !hasBuildStateAndStatus(result)
                || !hasModifiedTimeIfNeeded(result)) {
            ITeamRepository repository = getTeamRepository(result);
            if (repository == null) {
                // Having no repository to fetch from is raised like a fetch failure, so the
                // caller's catch shows the error tooltip.
                throw new TeamRepositoryException(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_EXCEPTION_MESSAGE);
            }
            // Fetches the complete item with no extra flags; the caller stores this copy in place
            // of the partial one.
            result = (IBuildResult)repository.itemManager().fetchCompleteItem(result, 0, monitor);
        }
        return result;
    }

    /**
     * Only in-progress results need the modified property; any other state passes this check
     * without inspecting it.
     */
    private boolean hasModifiedTimeIfNeeded(IBuildResult result) {
        if (result.getState() == BuildState.IN_PROGRESS) {
            if (!result.isPropertySet(IItem.MODIFIED_PROPERTY)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes when an in-progress result has its start time set, or when any result has its time
     * taken set. For example, a completed result without time taken fails and forces a refetch,
     * while an in-progress result with time taken but no start time still passes.
     */
    private boolean hasBuildTimeInformation(IBuildResult result) {
        if ((result.getState() == BuildState.IN_PROGRESS && result
                .isPropertySet(IBuildResult.PROPERTY_BUILD_START_TIME))
                || (result.isPropertySet(IBuildResult.PROPERTY_BUILD_TIME_TAKEN))) {
            return true;
        }
        return false;
    }
    
    // Ensure we have everything needed on the Build Result to display it
    private IBuildResult ensureFieldsforHover(IBuildResult result, IProgressMonitor monitor) throws TeamRepositoryException {
        // Checks only state and status, the two properties the hover layout reads from the result.
        if (!hasBuildStateAndStatus(result)) {
            ITeamRepository repository = getTeamRepository(result);
            if (repository == null) {
                throw new TeamRepositoryException(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_EXCEPTION_MESSAGE);
            }
            result = (IBuildResult)repository.itemManager().fetchCompleteItem(result, 0, monitor);
        }
        return result;
    }

    /**
     * Both properties must be set; either one missing fails the check.
     */
    private boolean hasBuildStateAndStatus(IBuildResult result) {
        if (result.isPropertySet(IBuildResult.PROPERTY_BUILD_STATE) && result.isPropertySet(IBuildResult.PROPERTY_BUILD_STATUS)){
            return true;
        }
        return false;
    }
    
    /**
     * The definition and engine rows become links to their items when a repository is found for
     * each, and fall back to plain text otherwise. Each link gets a sub-monitor of one unit. Build
     * count, tags and the delete flag follow.
     */
    private void createGeneralInformationSection(HTMLGenerator.Section parent, IProgressMonitor monitor) {
        
        // add general info
        HTMLGenerator.Section generalInfoSection = new HTMLGenerator.Section(parent, 
                createLabel(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_GENERAL_INFORMATION_SECTION_TITLE));
        generalInfoSection.setCSSClass("left"); //$NON-NLS-1$
        
        AbstractBuildHTMLGenerator.CustomTable table = new AbstractBuildHTMLGenerator.CustomTable(generalInfoSection, 2);
        table.setCSSClass("nowrap"); //$NON-NLS-1$
        table.setBorderCSSClass("borderless"); //$NON-NLS-1$
        table.setFirstRowCSSClass("first"); //$NON-NLS-1$
        
        // add build definition
        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_BUILD_DEFINITION_INTRO);
        // The repository is looked up from the definition item itself, and the engine is looked up
        // separately below, so one row can be a link while the other is plain text.
        ITeamRepository teamRepository = getTeamRepository(fBuildResultRecord.getBuildDefinition());
        if (teamRepository != null) {
            HTMLGenerator.Link link = createItemLink(table, fBuildResultRecord.getBuildDefinition(), 
                    teamRepository, createSubMonitor(monitor, 1));
            createLabel(link, fBuildResultRecord.getBuildDefinition().getId());
        } else {
            createLabel(table, fBuildResultRecord.getBuildDefinition().getId());
        }
        
        // add build engine
        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_BUILD_ENGINE_INTRO);

        teamRepository = getTeamRepository(fBuildResultRecord.getBuildEngine());
        if (teamRepository != null) {
            Link link = createItemLink(table, fBuildResultRecord.getBuildEngine(), 
                    teamRepository, createSubMonitor(monitor, 1));
            createLabel(link, BuildEngineTextHelper.getBuildEngineText(fBuildResultRecord));
        } else {
            createLabel(table, BuildEngineTextHelper.getBuildEngineText(fBuildResultRecord));
        }
        
        // add build count
        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_BUILD_HISTORY_INTRO);
        // The count comes directly from the record, with no fetch.
        int count = fBuildResultRecord.getBuildCount();
        createLabel(table, String.valueOf(count));
        
        // add tags
        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_TAGS_INTRO);
        if (fBuildResultRecord.getBuildResult().getTags().length() != 0)
            createLabel(table, fBuildResultRecord.getBuildResult().getTags());
        else
            createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_NO_TAGS);
        
        // add deletable boolean
        createLabel(table, TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_DELETEALLOW_STATUS_INTRO);
        // Reads the delete flag from the possibly refetched result, unlike the tags above, which
        // come through the record.
        createLabel(table, fBuildResult.isDeleteAllowed() ? 
                TooltipsGeneratorsMessages.BuildResultRecordHTLMGenerator_DELETEALLOW_STATUS_TRUE : 
                TooltipsGeneratorsMessages.BuildResultRecordHTLMGenerator_DELETEALLOW_STATUS_FALSE);
    }
   
    /**
     * The header label carries the state text and status icon, and its section's CSS class follows
     * the status. In-progress builds add activity, estimated completion and last update rows.
     * Every build then shows duration and start time. Finished builds add either an abandoned row
     * or a completed row, and the requestor comes last.
     */
    protected void createStatusSection(HTMLGenerator.Composite parent, IBuildResult result, IBuildResultRecord record) {
    	
        String headerText;
        
        BuildState buildState = result.getState();
        if (buildState.equals(BuildState.IN_PROGRESS)) {
            String progressPercentString = BuildResultTimeHelper.getProgressPercentString(result, fBuildResultRecord);
            if (!progressPercentString.equals("")) //$NON-NLS-1$
                headerText = NLS.bind(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_IN_PROGRESS_STRING, progressPercentString);
            else
                headerText = BuildStateTextHelper.getText(buildState);
        } else
            headerText = BuildStateTextHelper.getText(buildState);

        // build state
        HTMLGenerator.Label buildStateLabel = createLabel(headerText);
        buildStateLabel.setImage(getStatusImageURL(result));
        HTMLGenerator.Section statusHeaderSection = new HTMLGenerator.Section(parent, buildStateLabel);
        statusHeaderSection.setCSSClass(getStatusCSSClass(result));

        AbstractBuildHTMLGenerator.CustomTable statusSection = new AbstractBuildHTMLGenerator.CustomTable(statusHeaderSection, 2);
        statusSection.setCSSClass("results"); //$NON-NLS-1$
        statusSection.setBorderCSSClass("borderless"); //$NON-NLS-1$
        statusSection.setFirstRowCSSClass("first"); //$NON-NLS-1$ 

        if (buildState.equals(BuildState.IN_PROGRESS)) {

            // current activity message
            String currentActivityMessage = BuildActivityHelper.getCurrentActivityText(record.getCurrentBuildActivities());
            // Blank activity text leaves out the row, as does a blank estimate below, while the
            // last-update row is always shown.
            if (!currentActivityMessage.equals("")) { //$NON-NLS-1$
                createLabel(statusSection, BuildResultEditorMessages.StatusSection_ACTIVITY_MESSAGE);
                createLabel(statusSection, currentActivityMessage);
            }

            // estimated completion
            String estimatedCompletion = BuildResultTimeHelper.getEstimatedCompletionTimeString(result, fBuildResultRecord);
            if (!estimatedCompletion.equals("")) { //$NON-NLS-1$
                createLabel(statusSection, BuildResultEditorMessages.StatusSection_ESTIMATED_COMPLETION);
                createLabel(statusSection, estimatedCompletion);                               
            }

            // last update
            createLabel(statusSection, BuildResultEditorMessages.StatusSection_LAST_UPDATE);
            createLabel(statusSection, BuildResultTimeHelper.getLastUpdateTimeString(record));
        }

        // duration
        createLabel(statusSection, BuildResultEditorMessages.StatusSection_DURATION);
        createLabel(statusSection, BuildResultTimeHelper.getDurationString(result));
        
        // start time
        createLabel(statusSection, BuildResultEditorMessages.StatusSection_STARTED_AT);
        createLabel(statusSection, BuildResultTimeHelper.getStartTimeString(result));

        // Only finished builds have a completion time. An abandoned build shows who abandoned it
        // and when, and any other finished state shows the completion time.
        if (!buildState.equals(BuildState.IN_PROGRESS)) {
            if (result.getState() == BuildState.INCOMPLETE) {
                // Falls back to the unknown-abandoner text when the record names no abandoner. The
                // message is bound with the name and the completion time.
                String abandonerName = TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_UNKNOWN_ABANDONER;
                IContributor abandoner = fBuildResultRecord.getAbandoner();
                if (abandoner != null) {
                    abandonerName = abandoner.getName();
                }
                createLabel(statusSection, BuildResultEditorMessages.StatusSection_ABANDONED_BY);
                createLabel(statusSection, NLS.bind(TooltipsGeneratorsMessages.BuildResultRecordHTMLGenerator_ABANDONED_AT, abandonerName, BuildResultTimeHelper.getCompletedTime(result)));
            } else {
                createLabel(statusSection, BuildResultEditorMessages.StatusSection_COMPLETED_AT);
                createLabel(statusSection, BuildResultTimeHelper.getCompletedTime(result));
            }
        }
        addRequestorInfo(statusSection);
    }
    
    /**
     * ERROR maps to errorstatus, WARNING to warningstatus, and every other status to okstatus.
     */
    protected String getStatusCSSClass(IBuildResult buildResult) {
    	String cssClass;
        if (buildResult.getStatus() == BuildStatus.ERROR) {
            cssClass = "errorstatus"; //$NON-NLS-1$
        } else if (buildResult.getStatus() == BuildStatus.WARNING) {
            cssClass = "warningstatus"; //$NON-NLS-1$
        } else {
            cssClass = "okstatus"; //$NON-NLS-1$
        }
        return cssClass;
    }
    
    /**
     * Starts from the success icon. INCOMPLETE is tested before status, so an abandoned build with
     * ERROR status still gets the abandoned icon. Each descriptor is registered under the plugin
     * id and path before being turned into a data URL that the tooltip HTML can embed.
     */
    protected String getStatusImageURL(IBuildResult buildResult) {
    	ImageDescriptor image = BuildUIPlugin.getImageDescriptor("icons/ovr16/success_ovr.gif"); //$NON-NLS-1$
        JazzResources.registerPath(image, "com.ibm.team.build.ui", "icons/ovr16/success_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        if (buildResult.getState() == BuildState.INCOMPLETE) {
            image = BuildUIPlugin.getImageDescriptor("icons/obj16/abanblds_obj.gif"); //$NON-NLS-1$
            JazzResources.registerPath(image, "com.ibm.team.build.ui", "icons/obj16/abanblds_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (buildResult.getStatus() == BuildStatus.ERROR) {
            image = BuildUIPlugin.getImageDescriptor("icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$
            JazzResources.registerPath(image, "com.ibm.team.build.ui", "icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (buildResult.getStatus() == BuildStatus.WARNING) {
            image = BuildUIPlugin.getImageDescriptor("icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$
            JazzResources.registerPath(image, "com.ibm.team.build.ui", "icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } 
        return JazzResources.createDataURLForImageDescriptor(image);
    }
}
