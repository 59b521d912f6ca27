/*
 * Yields one row per component with summed compile error and warning counts for one build result.
 * next() loads all compile contributions on its first call, groups them by component in a map, and
 * then walks that map. getFieldValue reads the entry next() last moved to, so it is valid only
 * after next() has returned true.
 */
package com.ibm.team.reports.build.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompilationResultResourceSet extends AbstractRepositoryResourceSet<IBuildResource> {

    /**
     * Running totals for one component, summed over all of its compile contributions.
     */
    private static class CompilationResult {
        public int compileErrors = 0;
        public int compileWarnings = 0;
    }

    private final IBuildResult buildResult;

    /**
     * Null means the rows are not loaded yet or were used up. In either case the next call to
     * next() queries the build service again.
     */
    private Iterator<Map.Entry<String, CompilationResult>> iterator = null;
    private Map.Entry<String, CompilationResult> entry = null;

    public CompilationResultResourceSet(IBuildResource resource, IBuildResult buildResult) {
        super(resource);
        this.buildResult = buildResult;
    }

    public Object getFieldValue(IFieldDefinition field) {
        String fieldName = field.getSimpleName();
        if (fieldName.equals("component"))
            return entry.getKey();
        if (fieldName.equals("errors"))
            return entry.getValue().compileErrors;
        if (fieldName.equals("warnings"))
            return entry.getValue().compileWarnings;
        return null;
    }

    public IResourceSet getNestedResources(
        IRequestInfo reqInfo, 
        IFieldDefinition field, 
        IFilter filter, 
        List<IFieldDefinition> nestedFields
    )
    throws ResourceErrorMessageException 
    {
        // Compile rows have no relationship fields, so there is never a nested set.
        return null;
    }

    public boolean next() throws ResourceErrorMessageException {
        try {
            if (iterator == null) {
                IBuildResultContribution[] contributions =
                    ((IBuildResource) getResource()).getBuildService().getBuildResultContributions(
                        buildResult, 
                        new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID }
                    );
                // With no contribution array, no rows are reported and iterator stays null, so a
                // later call queries again.
                if (contributions == null)
                    return false;
                Map<String, CompilationResult> compilationResults = new HashMap<String, CompilationResult>();
                for (IBuildResultContribution contribution: contributions) {
                    String component = contribution.getComponentName();
                    // Contributions with a null or empty component name are summed together under
                    // "Unassigned".
                    if ((component == null) || (component.length() == 0))
                        component = "Unassigned";
                    IItemHandle h = contribution.getExtendedContribution();
                    if (h != null) {
                        IItem extendedContribution = fetchItem(h, IRepositoryItemService.COMPLETE, false);
                        // Only extended contributions that fetch to a compile contribution are
                        // counted; the others are skipped.
                        if ((extendedContribution != null) && (extendedContribution instanceof ICompileContribution)) {
                            ICompileContribution compileContribution = (ICompileContribution) extendedContribution;
                            updateCompilationResults(component, compileContribution, compilationResults);
                        }
                    }
                }
                // HashMap order, so the order of component rows is not fixed between calls.
                iterator = compilationResults.entrySet().iterator();
            }
            if (iterator.hasNext()) {
                entry = iterator.next();
                return true;
            }
            // Resetting lets a later pass rebuild the rows from fresh data instead of ending at
            // once.
            iterator = null;
            return false;
        }
        catch (TeamRepositoryException ex) {
            // Repository errors are rethrown as InternalRepositoryException, which carries the
            // build result.
            throw new InternalRepositoryException(ex, buildResult);
        }
    }

    private void updateCompilationResults(
        String component,
        ICompileContribution compileContribution,
        Map<String, CompilationResult> compilationResults
    ) throws TeamRepositoryException {
        // Example: two contributions for component "core" with 2 and 3 errors end as one row,
        // "core", with 5 errors.
        CompilationResult cr = getCompilationResult(component, compilationResults);
        cr.compileErrors += compileContribution.getErrorCount();
        cr.compileWarnings += compileContribution.getWarningCount();
    }

    private CompilationResult getCompilationResult(
        String component,
        Map<String, CompilationResult> compilationResults
    ) {
        CompilationResult ret = compilationResults.get(component);
        if (ret == null) {
            ret = new CompilationResult();
            compilationResults.put(component, ret);
        }
        return ret;
    }
}
