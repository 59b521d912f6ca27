/*
 * Fetches the project area's deliverables in the small profile from the work item server and
 * leaves the archived filter to the server. If a contains filter is set, it then keeps only
 * deliverables whose names pass it. Null options mean archived deliverables are included and the
 * server's list is returned unchanged.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.internal.valueset.ContainsFilter;
import com.ibm.team.qp.workitem.services.types.DeliverableTypeService;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Provides value sets for deliverables by fetching them from the respective repository.
 */
public class DeliverableValueSetProvider extends DeliverableTypeService implements IQueryableValueSetProvider<IDeliverable> {

	@Override
	public List<IDeliverable> fetchValueSet(String attributeId, FilterOptions filterOptions, IProjectAreaHandle projectArea,
					ISessionContext sessionContext) throws TeamRepositoryException {

		IWorkItemServer workItemServer = (IWorkItemServer)sessionContext.getServiceProvider().getService(IWorkItemServer.class);
		// The server applies the archived filter. Null options pass true, so archived deliverables
		// are included.
		List<IDeliverable> deliverables = workItemServer.findDeliverablesByProjectArea(projectArea,
						filterOptions != null ? filterOptions.includeArchived : true, IDeliverable.SMALL_PROFILE, null);

		if(filterOptions == null) {
			return deliverables;
		}

		// A copy is made whenever options are given, even without a contains filter. Callers with
		// options therefore always get a read-only copy.
		List<IDeliverable> result = new ArrayList<IDeliverable>(deliverables);

		if(filterOptions.containsFilter != null) {
			// A single filter instance checks every deliverable's name against the same filter
			// text.
			ContainsFilter filter = new ContainsFilter();
			for (Iterator<IDeliverable> iterator = result.iterator(); iterator.hasNext();) {
				IDeliverable deliverable = (IDeliverable) iterator.next();
				if(!filter.apply(deliverable.getName(), filterOptions.containsFilter)) {
					iterator.remove();
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

}
