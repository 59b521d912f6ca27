/*
 * Builds, for a project area, one mapping per OSLC type from that type to the work item type bound
 * to it in the work item configuration, passing one shared do-nothing progress monitor to every
 * lookup.
 */
package com.ibm.team.reports.workitem.service.rest.internal.util;

import com.ibm.team.calm.foundation.common.oslc.OSLCTypes;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.workitem.service.rest.internal.WorkItemTypeMappingResourceSet.WorkItemTypeMapping;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class Util {

	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	public static List<WorkItemTypeMapping> getWorkItemTypeMappings(IWorkItemServer service, IProjectArea projectArea)
			throws TeamRepositoryException {
		List<WorkItemTypeMapping> workItemTypeMappings = new LinkedList<WorkItemTypeMapping>();
		// The list keeps the order of OSLCTypes.getOSLCTypes(); if any lookup throws, the
		// exception propagates and no partial list is returned.
		for (final String oslcType : OSLCTypes.getOSLCTypes()) {
			String workItemType = service.getWorkItemConfiguration().getOSLCTypeBinding(projectArea, oslcType, MONITOR);
			workItemTypeMappings.add(new WorkItemTypeMapping(oslcType, workItemType));
		}
		return workItemTypeMappings;
	}
}
