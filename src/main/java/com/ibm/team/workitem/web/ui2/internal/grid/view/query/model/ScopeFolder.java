/*
 * Wraps one ScopedQueriesDTO as a folder element whose queries are appended by addQuery and
 * returned in insertion order by getQueries.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query.model;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.query.ScopedQueriesDTO;

public class ScopeFolder extends Element{
	private Query[] fQueries = new Query[0];
	private final ScopedQueriesDTO fScopeDTO;

	public ScopeFolder(ScopedQueriesDTO scopeDTO) {
		// The element id joins item id and scope code with a dash, e.g. item "abc" with scope 3
		// gives "abc-3".
		super(scopeDTO.scopeItemId+"-"+scopeDTO.scope);
		fScopeDTO = scopeDTO;
	}
	
	public String getLabel(){
		String groupName = fScopeDTO.scopeName;
		// Scope codes 3 and 1 get fixed labels; any other code keeps the DTO's scopeName.
		switch (fScopeDTO.scope) {
		case 3: 
			groupName = "Predefined";
			break;
		case 1:
			groupName = "Individually Shared";
			break;
		default:
			break;
		}
		return groupName;
	}
	
	public void addQuery(Query element) {
		JSArrays.push(fQueries, element, new Query[0]);
	}
	
	public Query[] getQueries(){
		return fQueries;
	}

}
