package com.ibm.team.enterprise.build.ui.query;

/**
 * Item representing a row in our table
 */
public interface IBuildMapQueryItem
{
    /** Key for file internal UUID */
    public static final String FILE_UUID_KEY = "FileUUID"; //$NON-NLS-1$
    /** Key for file state UUID */
    public static final String FILE_STATEUUID_KEY = "FileStateUUID"; //$NON-NLS-1$
    /** Key for source file */
    public static final String SOURCE_FILE_KEY = "SourceFile"; //$NON-NLS-1$
    /** Key for SCM location */
    public static final String SCM_PATH_KEY = "scmLocation"; //$NON-NLS-1$
    /** Key for output file */
    public static final String OUTPUT_LOCATION_KEY = "outBuildPath"; //$NON-NLS-1$
    /** Key for reference type */
    public static final String REFERENCE_TYPE_KEY = "refType"; //$NON-NLS-1$
    /** Key - timestamp value. */
    public static final String TIMESTAMP_KEY = "timestamp";      //$NON-NLS-1$

    /**
     * Return the owning results for the item
     * 
     * @return owning results
     */
    public IBuildMapQueryResults getOwningResult();

    /**
     * Return the uuid of the item that the item belong to.
     * @return String uuid. The return is a string representation of the uuid. If null will return null.
     */
    public String getBuildableFileUuidValue();
    
    /**
     * Return the uuid of the item that the item belong to.
     * @return String uuid. The return is a string representation of the uuid. If null will return null.
     */
    public String getBuildDefinitionUuidValue();

    /**
     * Return a unique-identifier for this item.  This can be anything -- for example, it may be
     * an IFileItem.Handle, or it may be an IBuildDefinition.Handle, or it could be a String
     * representing a property of a work item, such as IWorkItem.SUMMARY_PROPERTY.
     * 
     * @return The unique-identifier -- could be null
     */
    public Object getIdentifier();
    
    /**
     * Return a unique-identifier key for this item.  For more details on the type of key, see
     * the javadoc on {@link #getIdentifier()}.
     * 
     * @return The unique-identifier key, or null
     */
    public String getIdentifierKey();
    
    /** 
     * Creates a new sub item.  Sub items represent the a reference, i.e. a map or inclusion.  Thus this can be used for references.
     * @return New sub item. If fails, null.
     */
    public IBuildMapQueryItem newSubItem(String identifierKey, Object identifierValue);
    
    /**
     * Add an item as a sub-item.  Sub items represent the a reference, i.e. a map or inclusion.  Thus this can be used for references.
     * Note: This should only be called once per IBuildMapQueryItem per identifier key.
     * @param subItem sub item
     */
    public void addSubItem(IBuildMapQueryItem subItem);
    
    /**
     * Add item(s) as sub-item(s).  Sub items represent the a reference, i.e. a map or inclusion.  Thus this can be used for references.
     * Note: This should only be called once per IBuildMapQueryItem per identifier key.
     * @param newSubItems sub items
     */
    public void addSubItems(IBuildMapQueryItem[] newSubItems);
   
    /**
     *  Get the data table for the current item
     *  @return table containing data stored, indexed by keys
     */
    public Object[] getItemData();
    
    /**
     *  Get specific data based specified by the key
     *  @return object data of interest, based on specified key
     */
    public Object getItemData(String key);
    
    /**
     * Sets specific data indexed by specificed key
     * @param dataKey the key
     * @param newValue useful for getting resolved values
     */
    public void setItemData(String dataKey, Object newValue);
    
    /** 
     * @return sub item.  Sub items represent the a reference, i.e. a map or inclusion. Thus this can be used for references.
     * If none, will return null
     * If only one exists, will return the value in an array of length 1.
     */
    public IBuildMapQueryItem[] getSubItems();
    
    /**
     * Gets the parent item (the item to which it was considered a dependent)
     * @return the item, or null if not a dependent of any other item
     */
    public IBuildMapQueryItem getParentItem();
    
    /**
     * Sets the parent item.  This is useful when created dependents so that the dependent "knows"
     * what it was a dependent of.
     * @param item the parent item, may be null
     */
    public void setParentItem(IBuildMapQueryItem item);
    
    /**
     * Does the item have sub-items?
     */
    public boolean hasSubItems();
        
}
