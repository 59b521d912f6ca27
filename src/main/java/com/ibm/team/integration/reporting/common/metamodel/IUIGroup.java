/*
 * Named, hideable UI group with a localized display name, holding metamodel URIs that can be
 * replaced wholesale or appended singly.
 */
package com.ibm.team.integration.reporting.common.metamodel;

import java.util.List;
import java.util.Locale;

public interface IUIGroup {
	
	String getName();
	
	void setName(String name);
	
	String getDisplayName(Locale locale);
		
	boolean isHidden();
		
	void setHidden(boolean hidden);
	
	List<String> getMetaModelURIs();
	
	void setMetaModelURIs(List<String> uris);
	
	void addMetaModelURI(String uri);
	
}
