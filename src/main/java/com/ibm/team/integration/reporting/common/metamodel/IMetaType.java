package com.ibm.team.integration.reporting.common.metamodel;

import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

import java.util.List;

/**
 * Interface for metamodel type
 *
 */
public interface IMetaType extends IMetaData {
	
	boolean isAbstract();
	
	/**
	 * getSuperTypes and getSubTypes return the immediate neighbours. The getAll variants cover the
	 * whole hierarchy in that direction.
	 */
	List<IMetaType> getSuperTypes();
	
	List<IMetaType> getAllSuperTypes();
	
	List<IMetaType> getSubTypes();
	
	List<IMetaType> getAllSubTypes();
		
	/**
	 * Two-argument form of getProperty. The reporting flag of the three-argument overload is not
	 * given here, so the implementation picks its value.
	 */
	IMetaProperty getProperty(String pname, BaseRestService restService);
	
	/**
	 * 
	 * @param pname
	 * @param restService
	 * @param reporting
	 * @return
	 */
	IMetaProperty getProperty(String pname, BaseRestService restService, boolean reporting);
	
	/**
	 * Get property by short id
	 * @param shortId
	 * @return
	 */
	IMetaProperty getPropertyForShortId(String shortId, BaseRestService restService);
		
	/**
	 * Get basic(non-custom) properties for this metatype that can be requested 
	 */
	List<IMetaProperty> getProperties(BaseRestService restService);
	
	/** 
	 * Get the basic(non-custom properties filtered by the property names passed in
	 * @param propertyNames
	 * @return
	 */
	List<IMetaProperty> getProperties(BaseRestService restService, List<String> propertyNames);
	
	/** 
	 * Get all properties filtered by the property names passed in
	 * @param propertyNames
	 * @return
	 */
	List<IMetaProperty> getAllProperties(BaseRestService restService, List<String> propertyNames);
				
	/**
	 * Get all properties for this metatype
	 */
	List<IMetaProperty> getAllProperties(BaseRestService restService);

	/**
	 * Create a copy of the given property in this type
	 */
	IMetaProperty createProperty(IMetaProperty pp, String newName);
	
	/**
	 * Remove a property from this metatype
	 */
	void removeProperty(String pname);
	
	/**
	 * Hide a property from this metatype
	 */
	void hideProperty(String pname);
		
	/* 
	 * Get the name property for this metatype 
	 */
	IMetaProperty getNameProperty();
	
	/* Set the name property */
	void setNameProperty(IMetaProperty np);
	
	/* Get the reference ID property for this metatype */
	IMetaProperty getReferenceIDProperty();
	
	/* Set the reference ID property */
	void setReferenceIDProperty(IMetaProperty rp);
	
	/* Get the url property for this metatype */
	IMetaProperty getURLProperty();
	
	/* Set the url property */
	void setURLProperty(IMetaProperty up);
	
	/**
	 * Counterpart of getNameProperty and getURLProperty, but with no setter. The project property
	 * cannot be reassigned through this interface.
	 */
	IMetaProperty getProjectProperty();
		
	/* Does this type have any custom properties? */
	boolean hasCustomProperties();
	
	/**
	 * Flag that is writable through setPrimary.
	 */
	boolean isPrimary();
	
	void setPrimary(boolean primary);
	
}
