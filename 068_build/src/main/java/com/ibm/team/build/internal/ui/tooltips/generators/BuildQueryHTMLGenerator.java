/*
 * Builds the hover and focus tooltip content for a BuildQuery. Both views start with a teaser
 * showing a bold name and an optional description, then a conditions section; the focus view also
 * places the query results between the two. A BuildQueryForBuildQueue uses fixed name and
 * description messages and is the only kind that gets a conditions section, which lists
 * in-progress and not-started builds joined by OR. Other queries show their own name and
 * description.
 */
package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryForBuildQueue;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Generates hover and focus HTML for a {@link BuildQuery}.
 */
public class BuildQueryHTMLGenerator extends AbstractBuildHTMLGenerator {
    
    /**
     * Query being described; set once in the constructor and never null after it.
     */
    private BuildQuery fQuery;

    public BuildQueryHTMLGenerator(BuildQuery query) {
        super();
        ValidationHelper.validateNotNull("query", query); //$NON-NLS-1$
        this.fQuery= query;
    }
    
    /**
     * The call order fixes the section order: teaser first, then results, then conditions.
     */
    @Override
    protected void createFocusControl(Composite parent, IProgressMonitor monitor) {
        createTeaserHTML(parent);
        createResultsHTML(parent, monitor);
        createConditionsHTML(parent);
    }
    
    protected void createHoverControl(Composite composite, IProgressMonitor monitor) {
        createTeaserHTML(composite);
        createConditionsHTML(composite);
    }
    
    /**
     * Two-column table: the first row is a bold OR with the in-progress condition, and the second
     * row has an empty cell with the not-started condition.
     */
    protected void createConditionsHTML(Composite composite) {
        if (fQuery instanceof BuildQueryForBuildQueue) {
            Section conditions= new Section(this, composite, createLabel(TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_CONDITIONS));
            CustomTable table= createDetailsTable(conditions, 2);
            Label orLabel= createLabel(table, TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_OR);
            orLabel.setCSSClass("bold"); //$NON-NLS-1$
            createLabel(table, TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_BUILD_IN_PROGRESS);
            createEmptyCell(table);
            createLabel(table, TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_BUILD_NOT_STARTED);
        }
    }

    /**
     * Runs the query, collects all result records page by page and shows them
     * sorted by request time.
     */
    protected void createResultsHTML(Composite composite, IProgressMonitor monitor) {
        try {
            // Three units of work: running the query, fetching its records, and building the
            // results section.
            SubMonitor subMonitor= SubMonitor.convert(monitor, 3);
            IBuildResultRecordIterator resultIterator= fQuery.doIterativeQuery(subMonitor.newChild(1));
            List<IBuildResultRecord> records= new LinkedList<IBuildResultRecord>();
            SubMonitor child= subMonitor.newChild(1);
            // The fetch child's work is set from resultIterator.size(), and each call below asks
            // for at most 10 records and consumes one unit.
            child.setWorkRemaining(resultIterator.size());
            while(resultIterator.hasNext()) {
                IBuildResultRecord[] results= resultIterator.next(10, child.newChild(1));
                for (IBuildResultRecord buildResultRecord : results) {
                    records.add(buildResultRecord);
                }
            }
            sort(records);
            // The sorted array and resultIterator.size() are passed as the records to show and the
            // total count.
            createBuildsSection(composite, records.toArray(new IBuildResultRecord[records.size()]), resultIterator.size(), fQuery.getTeamRepository(), subMonitor.newChild(1));
        } catch (TeamRepositoryException exception) {
            // Query errors are not logged; they are written inline as an error label, a line break
            // and the exception's status message.
            createLabel(composite, TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_ERROR_RUNNING_QUERY);
            createLineBreak(composite);
            createLabel(composite, TeamBuildJobHelper.getStatusMessage(exception));
        }
    }

    /**
     * Sorts the list in place with DescendingRequestTimeComparator.
     */
    private void sort(List<IBuildResultRecord> records) {
        // Descending order
        Collections.sort(records, new DescendingRequestTimeComparator());
    }
    
    /**
     * Writes the bold name and a line break, adds the description and a break only when it is not
     * empty, then adds one more break before the next section.
     */
    protected void createTeaserHTML(Composite composite) {
        Label label= createLabel(composite, getName());
        label.setCSSClass("bold"); //$NON-NLS-1$
        createLineBreak(composite);
        String description= getDescription();
        if (description.length() > 0) {
            createLabel(composite, getDescription());
            createLineBreak(composite);
        }
        createLineBreak(composite);
    }
    
    /**
     * Table whose CSS classes mark it as a details table and style its first row separately.
     */
    protected CustomTable createDetailsTable(Composite parent, int columns) {
        CustomTable table = new CustomTable(parent, columns);
        table.setCSSClass("details"); //$NON-NLS-1$
        table.setFirstRowCSSClass("first"); //$NON-NLS-1$
        return table;
    }
    
    /**
     * Queue-type queries use a fixed message as their name; other queries report their own name.
     */
    private String getName() {
        if (fQuery instanceof BuildQueryForBuildQueue) {
            return TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_BUILD_QUEUE_QUERY_NAME;
        } else {
            return fQuery.getName();
        }
    }

    /**
     * Picks the description the same way as getName, by query type.
     */
    private String getDescription() {
        if (fQuery instanceof BuildQueryForBuildQueue) {
            return TooltipsGeneratorsMessages.BuildQueryHTMLGenerator_BUILD_QUEUE_QUERY_DESCRIPTION;
        } else {
            return fQuery.getDescription();
        }
    } 
}
