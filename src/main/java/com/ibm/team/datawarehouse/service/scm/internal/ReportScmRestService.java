/*
 * Serves a reporting view of SCM streams: one call lists the streams found by a kind-1 workspace
 * query, with id, name and whether their com.ibm.team.reports.collect.data property is "true", and
 * another writes that property for a batch of streams. Both methods fetch repository services
 * through AbstractService.getService on each call and keep no state between calls. Listing pages
 * through the query service and fetches each item in full; saving reports back only the streams
 * whose update failed.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.scm.IReportScmRestService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReportScmRestService extends AbstractService implements IReportScmRestService {

	@Override
	public StreamDTO[] getStreams() throws TeamRepositoryException {
		IScmQueryService scmService= getScmQueryService();
		IRepositoryItemService itemService= getItemService();
		IWorkspaceSearchCriteria criteria= IWorkspaceSearchCriteria.FACTORY.newInstance();
		// kind 1: streams only
		criteria.setKind(1);
		List<StreamDTO> result= new LinkedList<StreamDTO>();
		for (ItemQueryResult r= scmService.findWorkspaces(criteria, Integer.MAX_VALUE, null/*default properties*/); r != null; r= scmService.findWorkspaces(criteria, Integer.MAX_VALUE, null/*default properties*/)) {
			List items= r.getItemHandles();

			if (items.isEmpty()) {
				break; // no more
			}
			for (Iterator iter= items.iterator(); iter.hasNext();) {
				Workspace stream= (Workspace)itemService.fetchItem((IItemHandle)iter.next(), IRepositoryItemService.COMPLETE);

				StreamDTO dto= DatawarehouseFactory.eINSTANCE.createStreamDTO();
				dto.setId(stream.getItemId().getUuidValue());
				dto.setName(stream.getName());
				String prop= (String)stream.getProperties().get("com.ibm.team.reports.collect.data");
				// Only the exact string "true" gives true; a missing property or "TRUE" gives
				// false because equals is case-sensitive and null never matches.
				dto.setEnabled(Boolean.TRUE.toString().equals(prop));

				result.add(dto);
			}
			Timestamp lastTimestamp= r.getLastTimestamp();
			if (lastTimestamp == null) {
				break; // no more
			}
			criteria.setModifiedBeforeOptional(lastTimestamp);
		}

		Collections.sort(result, new Comparator<StreamDTO>() {
			public int compare(StreamDTO o1, StreamDTO o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		return (StreamDTO[])result.toArray(new StreamDTO[result.size()]);
	}

	@Override
	public StreamDTO[] postSaveStreams(ParamsPostSaveStreams params) throws TeamRepositoryException {
		if (params.streamItemId == null) {
			throw new IllegalArgumentException();
		}
		if (params.streamName == null) {
			throw new IllegalArgumentException();
		}
		if (params.streamEnabled == null) {
			throw new IllegalArgumentException();
		}
		if (params.streamItemId.length != params.streamName.length) {
			throw new IllegalArgumentException();
		}
		if (params.streamName.length != params.streamEnabled.length) {
			throw new IllegalArgumentException();
		}

		List<StreamDTO> failures= new LinkedList<StreamDTO>();
		IScmService service= getScmService();
		int index= 0;
		for (String id : params.streamItemId) {
			try {
				service.setWorkspaceProperty((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(id), null), "com.ibm.team.reports.collect.data", params.streamEnabled[index] ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), null, null);
			} catch (TeamRepositoryException e) {
				StreamDTO stream= DatawarehouseFactory.eINSTANCE.createStreamDTO();
				stream.setId(id);
				stream.setName(params.streamName[index]);
				stream.setErrorMessage(e.getMessage());
				failures.add(stream);
			}
			// index must advance on success and on failure alike to keep the name and flag arrays
			// aligned with the current id.
			index++;
		}

		return (StreamDTO[])failures.toArray(new StreamDTO[failures.size()]);
	}

	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}

	private IScmService getScmService() {
		return (IScmService)getService(IScmService.class);
	}

	private IScmQueryService getScmQueryService() {
		return (IScmQueryService)getService(IScmQueryService.class);
	}

}
