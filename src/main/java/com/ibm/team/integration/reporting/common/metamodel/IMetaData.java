/*
 * Contract shared by metamodel elements (models, types, properties): a name, a locale-specific
 * display name, an owner link, URI, prefix and short id, description and hidden flag.
 */
package com.ibm.team.integration.reporting.common.metamodel;

import java.util.Locale;

/**
 * Interface for metamodel data objects
 *
 */
public interface IMetaData {
	
	String getName();
	
	String getDisplayName(Locale locale);
		
	IMetaData getOwner();
		
	void setOwner(IMetaData owner);
		
	boolean isPublic();
	
	IMetaModel getMetaModel();
	
	String getURI();
		
	String getPrefix();

	String getShortID();
	
	String getDescription();	
		
	void setDescription(String description);
	
	boolean isHidden();

	void setHidden(boolean hidden);
		
}
