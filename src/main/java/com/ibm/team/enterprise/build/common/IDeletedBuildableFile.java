package com.ibm.team.enterprise.build.common;

/**
 * Interface for a deleted buildable file an item which is useful in dropping outputs as well as the scanner
 * 
 *
 */
public interface IDeletedBuildableFile {

    /**
     * Gets the UUID of the input file
     * @return UUID of the input file
     */
    public String getFileUUID();
    
    /**
     * Gets the name of the buildable file associated with the comparable
     * @return the name of the buildable file
     */
    public String getFileName();
    
    /**
     * Gets the UUID identifier of the component for this buildable name
     * @return the UUID of the source component for this name
     */
    public String getComponentUUID();
    
    /**
     * Set the name of the build file represented by this item.
     * @param bFileName build file name
     */
    public void setFileName(String bFileName);

    
}
