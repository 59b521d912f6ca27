/*
 * Answers whether the work item behind the proxy has any links for an endpoint id by scanning the
 * proxy's link types on every call. A null id yields false.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;

public class PresentationEndpointVisibility extends DojoObject {
	
	private final WorkItemProxy _proxy;
	
	public PresentationEndpointVisibility(WorkItemProxy proxy) {
		_proxy= proxy;
	}
	
	public boolean hasReferences(String endPointId) {
		if (endPointId == null) 
			return false;
		
		// An id such as "a/b" splits into ["a", "b"], so only a link type with id a and endpoint
		// id b counts; a plain id filters on the endpoint alone.
		if (endPointId.indexOf("/") != -1) {
			String[] split= JSStrings.split(endPointId, "/");
			return _hasReferences(split[0], split[1]);
		} else {
			return _hasReferences(null, endPointId);
		}
	}
	
	private boolean _hasReferences(String linkId, String endPointId) {
		LinkTypeDTO[] dtos= _getLinkTypes();
		for (LinkTypeDTO dto : dtos) {
			// A null filter part matches any value, so a type is skipped only when a non-null part
			// differs from it.
			if ((linkId != null && !linkId.equals(dto.id)) || (endPointId != null && !endPointId.equals(dto.endpointId))) {
				continue;
			}
			if (dto.linkDTOs.length > 0) {
				return true;
			}
		}
		
		return false;
	}

	private LinkTypeDTO[] _getLinkTypes() {
		return _proxy.getLinkTypes();
	}
	
}
