package com.ibm.team.enterprise.scd.common.model;

/**
 * Model object to hold information about a scan
 * 
 */
public interface IScanSummary {

    /**
     * Retrieves the number of files processed in source scan management.
     * 
     * This really indicates the number of files that were in the stream
     * regardless of errors in the processing of the files.
     * 
     * @return the number of files processed in the scan
     */
    public long getNumberFilesProcessed();

    /**
     * Sets the number of files processed in SCM
     * 
     * @param numberFilesProcessed the number of files processed in SCM (currently in the stream)
     */
    public void setNumberFilesProcessed(long numberFilesProcessed);

    /**
     * Retrieves the number of files scanned
     * 
     * @return the number of files actually scanned (so excluding skipped files)
     */
    public long getNumberFilesScanned();

    /**
     * Sets the number of files scanned
     * 
     * @param numberFilesScanned the number of files scanned (so excluding skipped files)
     */
    public void setNumberFilesScanned(long numberFilesScanned);

    /**
     * Retrieves the number of files skipped
     * 
     * @return the number of files that actually skipped in the scan
     */
    public long getNumberFilesSkipped();

    /**
     * Sets the number of files skipped
     * 
     * @param numberFilesSkipped the number of files that skipped
     */
    public void setNumberFilesSkipped(long numberFilesSkipped);
    
    /**
     * Retrieves the number of files deleted
     * 
     * @return the number of files actually deleted
     */
    public long getNumberFilesDeleted();

    /**
     * Sets the number of files deleted
     * 
     * @param numberFilesDeleted the number of files deleted
     */
    public void setNumberFilesDeleted(long numberFilesDeleted);
    
    /**
     * Retrieves the number of components processed
     * 
     * @return the number of components processed
     */
    public int getNumberComponentsProcessed();

    /**
     * Sets the number of components processed
     * 
     * @param numberComponentsProcessed the number of components processed
     */
    public void setNumberComponentsProcessed(int numberComponentsProcessed);
}
