/*
 * Defines Juno bean filters that limit JPIMapping and URLChangeEvent objects to the property names
 * listed in each filter.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.juno.core.filter.BeanFilter;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.common.model.URLChangeEvent;

public class ServerRenameRestServiceFilters {
	
	public static class JPIMappingFilter extends BeanFilter<JPIMapping> {
		{
		    // The instance initializer runs for each filter instance, so every one carries the
		    // same property list.
		    this.setProperties("mappingEventId", "url", "jpi", "itemId", "stateId", "modified");
		}
    }
	
	public static class URLChangeEventFilter extends BeanFilter<URLChangeEvent> {
		{
			this.setProperties("internalId", "oldURL", "newURL", "derived");
		}
	}
    
}
