package com.ibm.team.interop.common;

import java.util.List;

/**
 * Defines a mapping between a source property and a target property for values from either direction
 *
 */
public interface IPropertyMapping {

	/**
   * Returns the external property identifier for this mapping
   * 
   * @return String
   */
   public String getExternalPropertyName();

   /**
    * Sets the external property identifier for this mapping
    *
    * @param externalPropertyName
    */
   public void setExternalPropertyName(String externalPropertyName);
	
   /**
    * Returns the jazz property identifier for this mapping
    * 
    * @return String
    */
   public String getItemPropertyName();

   /**
    * Sets the jazz item property identifier for this mapping
    *
    * @param itemPropertyName
    */
   public void setItemPropertyName(String itemPropertyName);

	/**
	 * Returns true if this mapping is an incoming mapping, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isIncoming();
	
	/**
	 * Sets the value for the incoming flag for this mapping
	 *
	 * @param incoming
	 */
	public void setIncoming(boolean incoming);
	
	/**
	 * Returns true if this mapping is an outgoing mapping, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isOutgoing();
	
	/**
	 * Sets the value for the outgoing flag for this mapping
	 *
	 * @param outgoing
	 */
	public void setOutgoing(boolean outgoing);

	/**
	 * Returns true if this mapping is an itemIdentifier mapping, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isItemIdentifier();
	
	/**
	 * Sets the value for the itemIdentifier flag for this mapping
	 *
	 * @param itemIdentifier
	 */
	public void setItemIdentifier(boolean itemIdentifier);

	/**
	 * Returns true if this mapping is an externalIdentifier mapping, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isExternalIdentifier();
	
	/**
	 * Sets the value for the externalIdentifier flag for this mapping
	 *
	 * @param externalIdentifier
	 */
	public void setExternalIdentifier(boolean externalIdentifier);

	/**
	 * Returns true if this mapping is an externalModifier mapping, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isExternalModifier();
	
	/**
	 * Sets the value for the externalModifier flag for this mapping
	 *
	 * @param externalModifier
	 */
	public void setExternalModifier(boolean externalModifier);
	
	/**
	 * Returns the list of RequiredItemProperty definitions associated with this propertyMapping
	 *  this list must be complete in order for transform to be run
	 * 
	 * @return List <String> the list of requiredFields
	 */
	public List getRequiredItemPropertiesList();

	/**
	 * Replaces the list that getRequiredItemPropertiesList returns; by that getter's contract
	 * every listed item property must be present before the transform runs. The list is raw-typed
	 * but documented as holding Strings.
	 */
	public void setRequiredItemPropertiesList(List requiredItemProperties);
	
	/**
	 * Returns the list of RequiredExternalProperty definitions associated with this propertyMapping
	 *  this list must be complete in order for transform to be run
	 * 
	 * @return List <String> the list of requiredFields
	 */
	public List getRequiredExternalPropertiesList();

	/**
	 * Replaces the list that getRequiredExternalPropertiesList returns; every listed external
	 * property must be present before the transform runs, and entries are documented as Strings.
	 */
	public void setRequiredExternalPropertiesList(List requiredExternalProperties);

	/**
	 * Returns the transform extension -- a fully qualified class name
	 * 
	 * @return String the extension string
	 */
	public String getTransformExtension();

	/**
	 * Takes the same form getTransformExtension documents: a fully qualified class name.
	 */
	public void setTransformExtension(String extension);
		
	/**
	 * 
	 * @return list of IValueMappings 
	 */
	public List getValueMappings();

	/**
	 * 
	 * @param sourceValue
	 * @return IValueMapping for the ItemValue requested
	 */
	public IValueMapping getItemValueMapping(String sourceValue);

	/**
	 * 
	 * @param targetValue
	 * @return IValueMapping containing the externalValue requested
	 */
	public IValueMapping getExternalValueMapping(String targetValue);
	
	/**
	 * Another sync rule is referenced here by a plain string id, not by an ISyncRuleHandle as
	 * ISyncRule uses for its own references.
	 */
	public String getReferenceSyncRule();
	
	/**
	 * The parameter is a rule id string; the interface gives it no typed item reference.
	 */
	public void setReferenceSyncRule(String referencedRuleId);
}
