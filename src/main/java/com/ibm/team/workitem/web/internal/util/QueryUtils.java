/*
 * Turns a query ResultSetDTO into a list of ILabel entries, one per result row. It first finds the
 * column positions of the work item type, id and summary attributes in the headers. It then reads
 * each row's type icon URL, id and summary text at those positions and builds a Label linked to
 * the row's location URI. A null rows array yields an empty list.
 */
package com.ibm.team.workitem.web.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.query.ColumnHeaderDTO;
import com.ibm.team.workitem.web.client.dtos.query.ResultRowDTO;
import com.ibm.team.workitem.web.client.dtos.query.ResultSetDTO;

public class QueryUtils extends DojoObject {
	
	public static IList<ILabel> parseResult (ResultSetDTO resultSet) {
		IList<ILabel> result = new ArrayList<ILabel>();
		
		final String TYPE_ATTRIBUTE = "workItemType";
		final String ID_ATTRIBUTE = "id";
		final String SUMMARY_ATTRIBUTE = "summary";
		
		int typeIndex = _getIndex(TYPE_ATTRIBUTE, resultSet.headers);
		int idIndex = _getIndex(ID_ATTRIBUTE, resultSet.headers);
		int summaryIndex = _getIndex(SUMMARY_ATTRIBUTE, resultSet.headers);

		if(resultSet.rows != null) {
			for(ResultRowDTO resultRow:resultSet.rows) {
				String typeUrl = resultRow.iconUrls[typeIndex];
				String id = resultRow.labels[idIndex];
				String summary = resultRow.labels[summaryIndex];
				// With id 42 and summary Fix login, the label text is "42: Fix login".
				result.add(new Label(id +": " +summary).iconUrl(typeUrl).url(resultRow.locationUri));
			}
		} 
		
		return result;
	} 
	
	/**
	 * Returns the position of the first header whose attributeId matches, or -1 when none does.
	 */
	private static int _getIndex(String attributeId, ColumnHeaderDTO[] headers) {
		for(int i=0; i<headers.length; i++) {
			if(headers[i].attributeId == attributeId) {
				return i;
			}
		}
		
		return -1;
	}
	
}
