package com.ibm.team.integration.reporting.common.metamodel;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interface for metamodel
 *
 */
public interface IMetaModel extends IMetaData {
	
	/*
	 * Cache path for this metamodel
	 */
	String getReportingPath();
	
	/*
	 * Get a Metatype by its name
	 */
	IMetaType getTypeByName(String name);
		
	/*
	 * Get a type by its uri
	 */
	IMetaType getTypeByURI(String uri);
		
	/*
	 * Get all the types in this model
	 */
	List<IMetaType> getTypes();
		
	/*
	 * Get types in this model
	 */
	List<IMetaType> getTypes(boolean custom, Locale locale);
				
	/*
	 * Get all properties without a domain type(i.e. metamodel level properties)
	 */
	Map<String, IMetaProperty> getPropertiesWithNoDomain();	
				
	/*
	 * Remove type from metamodel
	 */
	void removeType(String typeURI);
	
}
