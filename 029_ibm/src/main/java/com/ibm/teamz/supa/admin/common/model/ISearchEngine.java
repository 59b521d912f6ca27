package com.ibm.teamz.supa.admin.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;

import java.util.List;

/**
 * A search engine item, identified by its engine id, belonging to a project area
 * and holding its properties and supported search configurations.
 *
 * @supplements com.ibm.teamz.supa.admin.internal.common.model.SearchEngine
 */
public interface ISearchEngine extends ISearchEngineHandle, ISimpleItem, ISearchAdminItem {
	/**
	 * Registers the item type under the model's SearchEngine class name in the
	 * "com.ibm.teamz.supa.admin" namespace. It is resolved once, when the interface is first
	 * initialized.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			AdminPackage.eINSTANCE.getSearchEngine().getName(), "com.ibm.teamz.supa.admin");

	/**
	 * The property names below are read from the model features rather than hard-coded, so
	 * renaming a feature in AdminPackage changes them too.
	 */
	public static final String PROPERTY_AVAILABILITY = AdminPackage.eINSTANCE
			.getSearchEngine_Availability().getName();

	public static final String PROPERTY_SUPPORTED_SEARCH_CONFIGURATIONS = AdminPackage.eINSTANCE
			.getSearchEngine_SupportedSearchConfigurations().getName();

	public static final String PROPERTY_ID = AdminPackage.eINSTANCE
			.getSearchEngine_Id().getName();

	public static final String PROPERTY_PROJECT_AREA = AdminPackage.eINSTANCE
			.getSearchEngine_ProjectArea().getName();

	public static final String PROPERTY_PROPERTIES = AdminPackage.eINSTANCE
			.getSearchEngine_Properties().getName();

	/**
	 * Default search engine id.
	 */
	public static final String DEFAULT_ENGINE_ID = "default";

	/**
	 * getAvailability and setAvailability use a String, not this enum. Converting between them
	 * goes by the constant names; for example, Availability.Low.name() is "Low".
	 */
	public enum Availability {
	    Normal, Low;
	}
	
	
	/**
	 * @return The search engine availability.
	 */
	public String getAvailability();

	//Setters

	/**
	 * Sets the search engine availability.
	 * 
	 * @param availability The search engine availability.
	 */
	public void setAvailability(String availability);

	/**
	 * @return The ID of the engine.
	 */
	public String getId();

	/**
	 * @param id
	 *            The ID of the engine.
	 */
	public void setId(String id);

	// N:1

	/**
	 * @return The project area that manages the search engine.
	 */
	public IProjectAreaHandle getProjectArea();

	/**
	 * @param projectArea
	 *            The project area that manages the search engine.
	 */
	public void setProjectArea(IProjectAreaHandle projectArea);

	//1:M

	/**
	 * @return The properties of the search engine. The list is ordered.
	 * @return {@link List} of {@link ISearchAdminProperty}s
	 */
	public List getProperties();

	/**
	 * @param name The name of the property.
	 * @return The property with the given name.
	 */
	public ISearchAdminProperty getProperty(String name);
	
	//M:N

	/**
	 * @return The search configurations supported by this engine.
	 * @return {@link List} of {@link ISearchConfigurationHandle}s
	 */
	public List getSupportedSearchConfigurations();
	
	/**
	 * @param searchConfiguration
	 * @return true if the search configuration is supported by current engine.
	 */
	public boolean supportsSearchConfiguration(ISearchConfigurationHandle searchConfiguration);

}
