/*
 * Handles a query descriptor's unbound parameter values with a shell, returning a boolean outcome.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.workitem.common.query.IQueryDescriptor;

import org.eclipse.swt.widgets.Shell;

public interface IQueryExecutionHandler {
    boolean handleUnboundQueryParameterValues(IQueryDescriptor queryDescriptor, Shell shell);
}
