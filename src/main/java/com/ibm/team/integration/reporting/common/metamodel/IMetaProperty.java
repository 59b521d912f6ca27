package com.ibm.team.integration.reporting.common.metamodel;

import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

import java.util.List;

/**
 * Interface for metamodel properties
 *
 */
public interface IMetaProperty extends IMetaData{
	
	/*
	 *  Get the type of this property
	 */
	IMetaType getType();

	/*
	 * Get the possible types for this (derived) Property
	 */
	List<String> getPossibleTypes();
	
	/**
	 * Replaces the list that getPossibleTypes returns.
	 */
	void setPossibleTypes(List<String> possibleTypes);
	
	/*
	 * Get the lower bound multiplicity
	 */
	int getLowerBound();
	
	/*
	 * Get the upper bound multiplicity
	 */
	int getUpperBound();
	
	/*
	 * Is this property an attribute?
	 */
	boolean isAttribute();
	
	/*
	 * Is this property abstract?
	 */
	boolean isAbstract();
	
	/*
	 * Get the default value
	 */
	String getDefaultValue();	
	
	/*
	 * Get the list of enumeration values for this property
	 * @param types - Specific types to get or null for all
	 * @param extraURL - Optional parameter to add to server URL
	 * @param longCaption
	 * @param restService
	 */
	List<EnumerationValue> getListOfPossibleValues(List<String> types, String extraURL, boolean longCaption, BaseRestService restService);
	
	/*
	 * Is this property an enumeration?
	 */
	boolean isEnumerationProperty();
	
	/**
	 * Sets the flag that isEnumerationProperty reports.
	 */
	void setIsEnumerationProperty(boolean ep);
	
	/**
	 * Does this property have a hierarchical scale?
	 * @return true if hierarchical
	 */
	boolean isHierarchicalProperty();
	
	/**
	 * Sets the flag that isHierarchicalProperty reports.
	 */
	void setIsHierarchicalProperty(boolean pred);
	
	/**
	 * Set the id equivalent property for this enumeration
	 *
	 */
	void setIdEquivalentProperty(IMetaProperty sp);
	
	/*
	 * Get the id equivalent property for this enumeration
	 */
	IMetaProperty getIdEquivalentProperty();
	
	/*
	 * Set filter by FQN flag(e.g. for combo listitems)
	 */
	void setFilterByFQN(boolean fq);
	
	/*
	 * Get the filter by FQN flag(e.g. for combo listitems)
	 */
	boolean getIsFilterByFQN();
	
	/**
	 * Flag written through setMultiDomains. Properties with no domain type at all are listed by
	 * IMetaModel.getPropertiesWithNoDomain instead.
	 */
	boolean hasMultiDomains();
	
	void setMultiDomains(boolean md);
	/**
	 * Set the type of this property
	 * @param uri
	 */
	void setType(String uri);
	
	/*
	 * Get the type of this property
	 */
	String getTypeURI();
	
	/*
	 * Get info for includes properties
	 */
	List<String[]> getJoins();
	
	/*
	 * Is this a user type?
	 */
	boolean isOfUserType();
			
	/*
	 * Get the database column
	 */
	String getColumn();
	
	/*
	 * Get the query expression associated with this property
	 */
	String getQueryExpression();
	
	/*
	 * Set flag that this is custom
	 */
	void setIsCustomProperty(boolean cp);
	
	/*
	 * Is this a custom property(not available via OSLC)
	 */
	boolean isCustomProperty();
	
	/*
	 * Is this property a link type property(e.g. enumeration as a link)?
	 */
	public boolean isLinkTypeProperty();
	
	/**
	 * Is this REST API relationship property posing as an attribute?
	 */
	public boolean isRelationshipAsAttribute();
	
	/**
	 * Project list held on the property as plain strings. This call replaces any earlier list.
	 */
	void setProjects(List<String> projects);
	
	/**
	 * Returns the list last passed to setProjects.
	 */
	List<String> getProjects();
	
	/**
	 * Reads the flag written by setIsInverseProperty.
	 */
	boolean isInverseProperty();
	
	void setIsInverseProperty(boolean property);
	
}
