/*
 * Exposes the outcome of one diagnostic run as a managed item: the parent diagnostic's title, a
 * run-time string and a table of results, all fixed at construction. The registration name is
 * built from the parent title, and callers get a copy of the results table rather than the stored
 * one.
 */
package com.ibm.team.server.monitoring.diagnostics;

import com.ibm.team.server.monitoring.jmx.beans.ServerDiagnosticResultMBean;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;

import javax.management.ObjectName;
import javax.management.openmbean.TabularDataSupport;

public class DiagnosticTestResult extends AbstractManagedItem implements ServerDiagnosticResultMBean
{
    private static final long serialVersionUID = 1L;
    private final String parentDiagnostic;
    private final String executionDate;
    
    private final TabularDataSupport results;

    public DiagnosticTestResult(String parentDiagnostic, String executionTime, TabularDataSupport results)
    {
        this.parentDiagnostic = parentDiagnostic;
        // The parameter is a time string, stored here as given and returned unchanged by
        // getExecutionTime.
        this.executionDate = executionTime;
        this.results = results;
    }

    @Override
    public String computeRegistrationName(String context)
    {
        if (context.equals("default")) //$NON-NLS-1$
        {
            // quote escapes characters such as commas, equals signs and colons in the title so it
            // can serve as the name key value. Every run of the same parent diagnostic gets the
            // same name; any context other than "default" gets null.
            return String.format("type=Diagnostic,name=%s,id=TestExecution", ObjectName.quote(parentDiagnostic));  //$NON-NLS-1$
        }
        return null;
    }

    @Override
    public String getType()
    {
        return "Diagnostic"; //$NON-NLS-1$
    }

	@Override
	public TabularDataSupport getResults() 
	{
		if (results != null)
		{
			// Returns a clone so callers cannot add or remove rows in the stored table.
			return (TabularDataSupport)results.clone();
		}
		return null;
	}


	@Override
	public String getExecutionTime() 
	{
		return executionDate;
	}

}
