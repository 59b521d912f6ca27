package com.ibm.team.enterprise.build.common.dependencyset;

/**
 * Represents a logical dependency defined by type, file type code, and path.
 * 
 *
 */
public interface ILogicalDependency {

    /**
     * Returns the logical dependency name.
     * 
     * @return the name string
     */
    public String getName();
    
    /**
     * Returns the type of dependency.
     * 
     * @return the type string
     */
    public String getType();
    
    /**
     * Returns the file type code.
     * 
     * @return the file type code string
     */
    public String getFileTypeCD();
    
    /**
     * Returns the path of the dependency.
     * 
     * @return the path string
     */
    public String getPath();
}
