package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultPruningPolicy;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.build.internal.ui.helper.BuildResultTextHelper;
import com.ibm.team.build.internal.ui.helper.BuildScheduleTextHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.tooltips.BuildQueryHyperlinkHandler;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Build definition HTML generator with builds, schedule, pruning and properties sections
 */
public class BuildDefinitionHTMLGenerator extends AbstractBuildHTMLGenerator {

    /**
     * Internal helper holding the retrieved build result records together with the total number
     * of records, instead of having to pass the information around as separate method arguments.
     */
    protected static class BuildResultRecordsResult {
        private IBuildResultRecord[] fRecords;
        
        /**
         * The number of matching records, which can be larger than fRecords when only the first
         * batches were fetched.
         */
        private int fTotalNumRecords = 0;
        
        public BuildResultRecordsResult(IBuildResultRecord[] buildResultRecords, int totalNumRecords) {
            fRecords = buildResultRecords;
            fTotalNumRecords = totalNumRecords;
        }
        
        public int getSize() {
            return fTotalNumRecords;
        }
        
        public IBuildResultRecord[] getRecords() {
            return fRecords;
        }
    }
    
    private IBuildDefinition fBuildDefinition;
    
    public BuildDefinitionHTMLGenerator(IBuildDefinition definition) {
        fBuildDefinition = definition;
    }
    
    @Override
    protected void createFocusControl(HTMLGenerator.Composite parent, IProgressMonitor monitor) {
        HTMLGenerator.Section outermostSection = new HTMLGenerator.Section(this, parent, getFocusTitleControl(monitor));
        outermostSection.setCSSClass("outermost"); //$NON-NLS-1$
        // Later sections are created inside the outermost section, so they nest under the focus
        // title.
        parent = outermostSection;
        // The builds section is always attempted. The other sections appear only when the
        // definition has the matching configuration element.
        createBuildsSection(parent, monitor);
        
        IBuildConfigurationElement element = fBuildDefinition.getConfigurationElement("com.ibm.team.build.schedule"); //$NON-NLS-1$
        if (element != null) { 
            createScheduleSection(parent, monitor);
        }
        
        element = fBuildDefinition.getConfigurationElement("com.ibm.team.build.general"); //$NON-NLS-1$
        if (element != null) {
            createPruningSection(parent);
        }
        
        element = fBuildDefinition.getConfigurationElement("com.ibm.team.build.properties"); //$NON-NLS-1$
        if (element != null) {
            createPropertiesSection(parent);
        }
    }

    protected HTMLGenerator.Control getFocusTitleControl(IProgressMonitor monitor) {
        // Three columns: the id, the Show Builds link and the Open Definition link.
        AbstractBuildHTMLGenerator.CustomTable titleTable = createLayoutTable(null, 3);
        titleTable.setBorderCSSClass("padded-right"); //$NON-NLS-1$
        createLabel(titleTable, fBuildDefinition.getId()).setCSSClass("bold"); //$NON-NLS-1$
        ITeamRepository repository= getTeamRepository(fBuildDefinition);
        if(repository != null) {
            createShowBuildsLink(titleTable, repository, monitor);
            HTMLGenerator.Link link = createItemLink(titleTable, fBuildDefinition, repository, monitor);
            createLabel(link, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_OPEN_DEFINITION_LINK_LABEL);
        } else {
            createEmptyCell(titleTable);
            createEmptyCell(titleTable);
        }
        return titleTable;
    }
    
    /**
     * Create the "Show Builds" link from the focus title
     * 
     * @param composite the composite to create the contents in
     * @param repository the team repository
     * @param monitor the progress monitor
     */
    private void createShowBuildsLink(HTMLGenerator.Composite composite, ITeamRepository repository, IProgressMonitor monitor) {
        BuildQuery query = new BuildQueryByDefinition(fBuildDefinition.getId(), null, new BuildQueryRow.Factory(), fBuildDefinition, repository);
        URI uri = new BuildQueryHyperlinkHandler().createHyperlink(query, createSubMonitor(monitor, 1)).getURI();
        HTMLGenerator.Link link = new HTMLGenerator.Link(this, composite, uri.toString());
        createLabel(link, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_SHOW_BUILD_LINK_LABEL);
    }

    @Override
    protected void createHoverControl(HTMLGenerator.Composite composite, IProgressMonitor monitor) {
	createLabel(composite, fBuildDefinition.getId()).setCSSClass("bold"); //$NON-NLS-1$
	createLineBreak(composite);
	createLabel(composite, fBuildDefinition.getDescription());
	ITeamRepository repository = getTeamRepository(fBuildDefinition);
	if (repository != null) {
	    try {
		BuildResultRecordsResult builds = getResultRecords(BuildState.IN_PROGRESS, repository, monitor);
		createLineBreak(composite);
		String message;
		// The count is the total number of in-progress builds, so the message can name more builds
		// than the list below shows.
		if (builds.getSize() == 1) {
		    message = TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_1_IN_PROGRESS_BUILD;
		} else {
		    message = NLS.bind(TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_IN_PROGRESS_BUILD,
			    Integer.valueOf(builds.getSize()));
		}
		createLabel(composite, message);
		// add a list of builds
		if (builds.getSize() > 0) {
		    createInProgressBuildsList(composite, builds.getRecords());
		}		
	    } catch (TeamRepositoryException exception) {
		createLabel(composite, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_ERROR_MESSAGE);
		createLineBreak(composite);
		createLabel(composite, TeamBuildJobHelper.getStatusMessage(exception));
	    }
	}
    }

    /**
     * Creates a bullet list of the given builds, newest first
     * 
     * @param composite the composite to create the list in
     * @param records the in progress build result records
     */
    private void createInProgressBuildsList(HTMLGenerator.Composite composite, IBuildResultRecord[] records) {
	// Sorts the caller's array in place, so the caller sees the new order too.
	Arrays.sort(records, new DescendingBuildResultRecordComparator());
	HTMLGenerator.BulletList list = new HTMLGenerator.BulletList(this, composite);
	for (int i = 0; i < records.length; i++) {
	    createLabel(list, BuildResultTextHelper.getLabel(records[i].getBuildResult()));
	}
    }

	/**
	 * Creates the pruning section of the generator
	 * 
	 * @param composite the composite containing the section
	 */
    protected void createPruningSection(HTMLGenerator.Composite composite) {
		HTMLGenerator.Section section = new HTMLGenerator.Section(this, composite, createLabel(TooltipsGeneratorsMessages.BuildDefinitionEditor_PRUNING_POLICY_TITLE));
        IBuildResultPruningPolicy policy = fBuildDefinition.getBuildResultPruningPolicy();
        // When pruning is disabled, the keep counts are not shown.
        if (!policy.isEnabled()) {
        	createLabel(section, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_PRUNING_DISABLED);
        } else {
            createLabel(section, NLS.bind(TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_PRUNING_SUCCESSFUL_BUILDS, String.valueOf(policy.getSuccessfulResultsToKeep())));
            createLineBreak(section);
            createLabel(section, NLS.bind(TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_PRUNING_FAILED_BUILDS, String.valueOf(policy.getFailedResultsToKeep())));
            createLineBreak(section);
        }
    }
    
    /**
     * Creates the schedule section of the generator
     * 
     * @param composite the composite containing the section
     */
    protected void createScheduleSection(HTMLGenerator.Composite composite, IProgressMonitor monitor) {
		HTMLGenerator.Section section = new HTMLGenerator.Section(this, composite, createLabel(TooltipsGeneratorsMessages.BuildDefinitionEditor_SECTION_TITLE_SCHEDULE));
		ITeamRepository teamRepository = getTeamRepository(fBuildDefinition);
		if (teamRepository != null) {
		    try {
		        IBuildScheduleRecord scheduleRecord = getScheduleRecord(teamRepository, monitor);
		        createScheduleEntries(section, scheduleRecord);            
		    } catch (TeamRepositoryException exception) {
		    	createLabel(composite, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_ERROR_MESSAGE);
		        createLineBreak(composite);
		    	createLabel(composite, TeamBuildJobHelper.getStatusMessage(exception));
		    }
		}
    }
    
    /**
     * Retrieves the schedule record for the build definition
     * 
     * @param teamRepository
     * @param monitor
     * @return the schedule record of the build definition corresponding to this generator
     * @throws TeamRepositoryException
     */
    private IBuildScheduleRecord getScheduleRecord(ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamBuildRecordClient client = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
        // Only this definition is passed, so the first element of the returned array is its
        // record.
        IBuildScheduleRecord scheduleRecord = client.getBuildScheduleRecords(fBuildDefinition, new String[1], null, monitor)[0];
        return scheduleRecord;
    }
    
    /**
     * Creates the individual schedule entries for this build definition
     * 
     * @param section section of the HTML report for the schedule
     * @param scheduleRecord the schedule record of the build definition
     */
    private void createScheduleEntries(HTMLGenerator.Section section, IBuildScheduleRecord scheduleRecord) {
        // A null record and a disabled schedule both show the same disabled message.
        if (scheduleRecord != null && scheduleRecord.isScheduleEnabled()) { 
            // Entry times are formatted in the time zone stored with the schedule record, not the
            // client's zone.
            TimeZone serverTimeZone = TimeZone.getTimeZone(scheduleRecord.getTimeZoneID());
            for (IBuildScheduleEntry entry : scheduleRecord.getEntries()) {
                createLabel(section, BuildScheduleTextHelper.getScheduleEntryText(entry, serverTimeZone));
                createLineBreak(section);
            }
        } else {
            createLabel(section, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_SCHEDULIING_DISABLED);
        }
    }
    
    /**
     * Creates the builds section of the HTML report
     * @param composite container for the section contents
     * @param monitor progress monitor
     */
    protected void createBuildsSection(HTMLGenerator.Composite composite, IProgressMonitor monitor) {
        ITeamRepository teamRepository = getTeamRepository(fBuildDefinition);
        if (teamRepository != null) {
            try {
                BuildResultRecordsResult resultRecords = getResultRecords(null, teamRepository, monitor);
                // Sorted in place before handing the array to the shared builds section, so the
                // rows come newest first.
                Arrays.sort(resultRecords.getRecords(), new DescendingBuildResultRecordComparator());
                super.createBuildsSection(composite, resultRecords.getRecords(), resultRecords.getSize(), teamRepository, monitor);
            } catch (TeamRepositoryException exception) {
                createLabel(composite, TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_ERROR_MESSAGE);
                createLineBreak(composite);
                createLabel(composite, TeamBuildJobHelper.getStatusMessage(exception));
            }
        }
    }
    
    /**
     * 
     * @param buildState Build state to filter the records by, if <code>null</code> all records for the build definition will be returned
     * @param teamRepository teamRepository to resolve
     * @param monitor progress monitor
     * @return the retrieved build result records of the build definition together with the total number of matching records
     * @throws TeamRepositoryException 
     */
    protected BuildResultRecordsResult getResultRecords(BuildState buildState, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
    	// get build records
        LinkedList<IBuildResultRecord> resultRecords = new LinkedList<IBuildResultRecord>();
        ITeamBuildRecordClient client = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
        // A null array places no state filter on the query, so every result of this definition is
        // counted and fetched.
        BuildState[] buildStates = null;
        if (buildState != null) {
            buildStates = new BuildState[] { buildState };
        }
        IBuildResultRecordIterator resultIter = client.getBuildResultRecords(
                new IBuildDefinitionHandle[] { fBuildDefinition },
                buildStates, IBuildResult.PROPERTIES_VIEW_ITEM,
                createSubMonitor(monitor, 1));
        // Get a max of the 10 latest
        while (resultIter.hasNext() && resultRecords.size() < 10) {
            IBuildResultRecord records[] = resultIter.next(10, createSubMonitor(monitor, 1));
            for (IBuildResultRecord buildResultRecord : records) {
                resultRecords.add(buildResultRecord);
            }
        }
 
        // The second argument is the iterator's total count of matching records, not the array
        // length, so getSize() can exceed getRecords().length.
        return new BuildResultRecordsResult(resultRecords.toArray(new IBuildResultRecord[resultRecords.size()]), resultIter.size());
    }
    
    /**
     * Creates the properties section of the HTML report
     * @param composite container for the section contents
     */
    protected void createPropertiesSection(HTMLGenerator.Composite composite) {
        HTMLGenerator.Section section = new HTMLGenerator.Section(this, composite, createLabel(TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_PROPERTIES_SECTION_HEADER));
        AbstractBuildHTMLGenerator.CustomTable table = new AbstractBuildHTMLGenerator.CustomTable(section, 3);
        table.setCSSClass("properties"); //$NON-NLS-1$
        table.setBorderCSSClass("all"); //$NON-NLS-1$

        // Only properties that allow generic editing are listed. Each adds three cells (name,
        // value, description), which fill exactly one row of the three-column table.
        for (Iterator<IBuildProperty> propertiesIterator = fBuildDefinition.getProperties().iterator(); propertiesIterator.hasNext();) {
            IBuildProperty currentProperty = propertiesIterator.next();
            if (currentProperty.isGenericEditAllowed()) {
                createLabel(table, currentProperty.getName());
                createLabel(table, currentProperty.getValue());
                createLabel(table, currentProperty.getDescription());
            }
        }
    } 
}
