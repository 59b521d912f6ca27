/*
 * Turns one page of work item tree data into a REST result set. The page's handles go through the
 * context's query result converter with the requested columns and project area, then two boolean
 * columns for children and parent are appended to every row, and the paging fields are set from
 * the page. The returned object is the ResultSetDTO cast to EObject.
 */
package com.ibm.team.qp.data.converters.internal;

import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.providers.WorkItemData;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.query.rest.dto.ColumnHeaderDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.RestFactory;
import com.ibm.team.workitem.common.internal.query.rest.dto.ResultRowDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.ResultSetDTO;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class DataConverter implements IDataConverter {

	@Override
	public EObject convertTreeDataDataToEObject(PagedData<WorkItemData> resultPage, WorkItemConverterParams params, IQPContext context) throws TeamRepositoryException {
		List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
		for (WorkItemData item : resultPage.getData()) {
			result.add(item.getElement());
		}
		// Arrays.asList throws NullPointerException on a null columns array, so params must have
		// columns set before this call.
		ResultSetDTO dto = context.getQueryResultConverter().convertToResultSetDTO(result, Arrays.asList(params.getColumns()), params.getProjectArea());
		fillAdditionalInformation(resultPage, dto);
		
		if (resultPage.hasNextPage()) {
			// Start index is the position of this page's first row: a next page starting at 50
			// with 25 items on this page gives 25.
			dto.setStartIndex(resultPage.getNextPageStartIndex() - result.size());
			dto.setToken(resultPage.getNextPageToken());	
		} else {
			// With no next page the start is reported as 0 and no token is set.
			dto.setStartIndex(0);
		}
		dto.setTotalCount(resultPage.getTotalResults());
		// Limit is set to the total count, not to the page size.
		dto.setLimit(resultPage.getTotalResults());
		
		return (EObject) dto;
	}

	
	/**
	 * Adds hasChildren and hasParent columns to the result set and fills them for every row.
	 */
	private void fillAdditionalInformation(PagedData<WorkItemData> resultPage, ResultSetDTO resultSetDTO) {
		ColumnHeaderDTO header = RestFactory.eINSTANCE.createColumnHeaderDTO();
		header.setAttributeId("hasChildren");
		resultSetDTO.getHeaders().add(header);
		header = RestFactory.eINSTANCE.createColumnHeaderDTO();
		header.setAttributeId("hasParent");
		resultSetDTO.getHeaders().add(header);
		
		Iterator<ResultRowDTO> iterator = resultSetDTO.getRows().iterator();
		for (WorkItemData gridItemInfo : resultPage.getData()) {
			// Rows are taken in step with the page's items, so the converter must return one row
			// per item in the same order; fewer rows make next() throw NoSuchElementException.
			ResultRowDTO row = iterator.next();
			// hasChildren
			row.getLabels().add(Boolean.toString(gridItemInfo.hasChildren()));
			// Each added column gets one label, an empty icon URL and an empty ListDTO, so the
			// per-row lists grow together with the two added headers.
			row.getIconUrls().add("");
			row.getInfo().add(RestFactory.eINSTANCE.createListDTO());
			
			// hasParent
			row.getLabels().add(Boolean.toString(gridItemInfo.hasParent()));
			row.getIconUrls().add("");
			row.getInfo().add(RestFactory.eINSTANCE.createListDTO());
		}
	}

}
