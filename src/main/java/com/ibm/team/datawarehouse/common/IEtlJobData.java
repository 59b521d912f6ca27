package com.ibm.team.datawarehouse.common;

/**
 * Interface representing ETL specific data privately associated with a job.
 * 
 * 
 */
public interface IEtlJobData {

    /**
     * Retrieves the data for a given job.
     * 
     * @return the data string
     */
    public String getData();

    /**
     * Sets the data for a job.
     * 
     * @param data to be set
     */
    public void setData(String data);

}
