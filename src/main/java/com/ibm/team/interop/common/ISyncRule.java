package com.ibm.team.interop.common;

import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Maintains the configuration for property mappings between external item types and team
 * project artifact item types for a specific scope of conversion
 */
public interface ISyncRule extends ISyncRuleHandle, IAuditable {
   /**
    * ItemType
    */
   public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(InteropPackage.eINSTANCE.getSyncRule().getName(), "com.ibm.team.interop");

   /**
    * Property name constants
    */
   public final static String NAME_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_Name().getName();
   /**
    * Stores the external type as a string id, as setExternalTypeName documents.
    */
   public final static String EXTERNAL_TYPE_NAME_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_ExternalTypeName().getName();
   /**
    * The modelled feature holds a type name; getSyncItemType, getQualifiedSyncItemTypeName, both
    * setSyncItemType overloads and setQualifiedSyncItemTypeName all read or write this one item
    * type.
    */
   public final static String SYNC_ITEM_TYPE_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_SyncItemTypeName().getName();
   /**
    * The qualifier is kept apart from the item type name and applies to this external type within
    * this rule only.
    */
   public final static String SYNC_ITEM_TYPE_QUALIFIER_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_SyncItemTypeQualifier().getName();
   /**
    * Backs getPropertyMappings. setPropertyMappings replaces the whole collection while
    * addPropertyMappings adds to it. The identifier and modifier lookups pick mappings by the
    * flags each IPropertyMapping carries.
    */
   public final static String PROPERTY_MAPPINGS_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_PropertyMappings().getName();
   /**
    * Holds the extension name of the item-side handler as a string, not a handler object.
    */
   public final static String ITEM_MANAGER_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_ItemManager().getName();
   /**
    * Holds the extension name of the external-side handler as a string, not a handler object.
    */
   public final static String EXTERNAL_MANAGER_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_ExternalManager().getName();
   /**
    * IExternalRepositoryConnection also has a project area property; each is set through its own
    * setter.
    */
   public final static String PROJECT_AREA_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_ProjectArea().getName();
   /**
    * Caps the cycle count that each IExternalProxy records under its own cycle count property; the
    * getter documents this cap as the guard against looping infinitely.
    */
   public final static String MAX_CYCLE_COUNT_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_MaxCycleCount().getName();
   /**
    * No getter or setter on this interface names the sync info feature; it is reached only through
    * this property name.
    */
   public final static String SYNC_INFO_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_SyncInfo().getName();
   /**
    * Backs isSyncAllItemStates; the setter's parameter is named syncAllTransitions but writes this
    * same flag.
    */
   public final static String SYNC_ALL_ITEM_STATES_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_SyncAllItemStates().getName();
   /**
    * Returned by getEnabledTeamAreas as a typed List of ITeamAreaHandle, unlike the raw List of
    * property mappings.
    */
   public final static String ENABLED_TEAM_AREAS_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_EnabledTeamAreas().getName();
   /**
    * Holds a handle to the connection, not the connection item itself, so reading its fields means
    * resolving the handle.
    */
   public final static String EXTERNAL_REPOSITORY_PROPERTY = InteropPackage.eINSTANCE.getSyncRule_ExternalRepository().getName();
   
   /**
    * Name accessors read and write the value stored under NAME_PROPERTY.
    */
   public String getName();
   public void setName(String name);
   
   /**
    * Returns the externalType type-name as a string.
    *
    * @return String external type identifier
    */
   public String getExternalTypeName();
   /**
    * Sets the external type identifier, this is usually represented by an string id
    *
    * @param externalTypeName : external type identifier
    */
   public void setExternalTypeName(String externalTypeName);
   

   /**
   * Returns the item-type
   * 
   * @return IItemType : team project artifact item type
   */
   public IItemType getSyncItemType();

   /**
    * Returns the item-type fully qualified type name
    * 
    * @return String : fully qualified type name
    */
   public String getQualifiedSyncItemTypeName();

   /**
    * Sets the item type
    * 
    * @param syncItemType : team project artifact item type
    */
   public void setSyncItemType(IItemType syncItemType);

   /**
    * Sets the item-type using fully qualified IItemType name set
    * @param syncItemType : fully qualified IItemType name
    */
   public void setQualifiedSyncItemTypeName(String syncItemType);

   /**
    * Sets the item-type using namespace and name
    * @param namespace : namespace for ItemType
    * @param name : name for ItemType
    */
   public void setSyncItemType(String namespace, String name);

   /**
    * Returns the item-type qualifier for this external type within the sync rule
    * 
    * @return String : the item type qualifier
    */
   public String getSyncItemTypeQualifier();
   
   /**
    * Sets the item type qualifier for this external type within the sync rule
    * 
    * @param typeQualifier : the item types qualifier string
    */
   public void setSyncItemTypeQualifier(String typeQualifier);

   /**
    * Returns whether all item states with the pre-state are to be synced
    * @return boolean : whether all item states with the pre-state are to be synced
    */
   public boolean isSyncAllItemStates();

   /**
    * Indicate whether all item states with the pre-state are to be synced
    * @param syncAllTransitions : whether all item states with the pre-state are to be synced
    */
   public void setSyncAllItemStates(boolean syncAllTransitions);

   /**
    * Returns a list of PropertyMappings
    *
    * @return List<PropertyMapping> List of Property Mappings
    */
   public List getPropertyMappings();

   /**
    * Returns the mapping for an item property
    * 
    * @param itemPropertyIdentifier item property id
    * @return PropertyMapping mapping for the item property id
    */
   public IPropertyMapping getItemPropertyMapping(String itemPropertyIdentifier);

   /**
    * Returns the mapping for an external property
    * 
    * @param externalPropertyIdentifier external property id
    * @return PropertyMapping mapping for the external property id
    */
   public IPropertyMapping getExternalPropertyMapping(String externalPropertyIdentifier);

   /**
    * Returns the mapping for the primary identifier
    * 
    * @return PropertyMapping mapping for the item primary id
    */
   public IPropertyMapping getItemIdentifierPropertyMapping();
   
   /**
    * Returns the mapping for the primary identifier
    * 
    * @return PropertyMapping mapping for the external primary id
    */
   public IPropertyMapping getExternalIdentifierPropertyMapping();
   
   /**
    * Returns the mapping for the last modifier
    * 
    * @return PropertyMapping mapping for the external last modifier
    */
   public IPropertyMapping getExternalModifierPropertyMapping();

   /**
    * Set an entire collection of PropertyMappings (all previous PropertyMappings are replaced)
    * 
    * @param propertyMappings list of property mappings
    */
   public void setPropertyMappings(IPropertyMapping[] propertyMappings);

   /**
    * Add PropertyMappings to the collection
    * 
    * @param propertyMappings list of property mappings
    */
   public void addPropertyMappings(IPropertyMapping[] propertyMappings);

   /**
    * Builds candidate property mappings for a specified external type and item type.
    * 
    * @param external : the external type
    * @param item : the item type
    * @param includeValueMapping : indicator whether to perform value heuristics
    * @return list of candidate property mappings
    */
   public IPropertyMapping[] addCandidatePropertyMappings(ITypeInfoDTO external, ITypeInfoDTO item, boolean includeValueMapping);

   /**
    * Builds candidate property value mappings for a specified external property and item property.
    * 
    * @param mapping : mapping between the external type and item type
    * @param external : the external property
    * @param item : the item property
    * @param includeValueMapping : indicator whether to perform value heuristics
    * @return list of candidate property value mappings
    */
   public IValueMapping[] addCandidateValueMappings(IPropertyMapping mapping, IPropertyInfoDTO external, IPropertyInfoDTO item, boolean includeValueMapping);
   
   /**
    * Returns the (extension) name of the handler for the item component
    *
    * @return string iteminfo provider name
    */
   public String getItemManager();

   /**
    * Sets the name of the handler for the item component
    *
    * @param itemManager iteminfo provider name
    */
   public void setItemManager(String itemManager);

   /**
    * Returns the (extension) name of the handler for the external component
    *
    * @return string external provider name
    */
   public String getExternalManager();

   /**
    * Sets the name of the handler for the external component
    *
    * @param externalManager external provider name
    */
   public void setExternalManager(String externalManager);

   /**
    * Returns the max cycle count (to avoid looping infinitely)
    * 
    * @return int count
    */
   public int getMaxCycleCount();
   
   /**
    * Sets the max cycle count (to avoid looping infinitely)
    * 
    * @param maxCycleCount
    */
   public void setMaxCycleCount(int maxCycleCount);
   
   /**
    * Returns the project area handle associated with this sync rule
    */
   public IProjectAreaHandle getProjectArea();

   /**
    * Sets the project area handle associated with this sync rule
    */
   public void setProjectArea(IProjectAreaHandle projectArea);

   /**
    * Returns the handles of the team areas enabled for this rule
    */
   public List<ITeamAreaHandle>  getEnabledTeamAreas();

   /**
    * Returns the handle to the external repository connection this rule references
    */
   public IExternalRepositoryConnectionHandle getExternalRepository();
   
   /**
    * Sets the handle to the external repository connection this rule references
    */
   public void setExternalRepository(IExternalRepositoryConnectionHandle erc);

   /**
    * Performs import of the sync rule definition from the provided reader
    * @param src : source reader
    * @throws TeamRepositoryException
    */
   public void importDefinition(Reader src) throws TeamRepositoryException;
   /**
    * Performs export of the sync rule definition to the provided writer
    * @param out : output writer
    * @throws TeamRepositoryException
    */
   public void exportDefinition(Writer out) throws TeamRepositoryException;

}
