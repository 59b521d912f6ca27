package com.ibm.team.datawarehouse.common;

import org.eclipse.emf.ecore.EObject;

/**
 * Interface representing ETL specific data.
 * 
 * 
 */
public interface IEtlApplicationData extends EObject {

    /**
     * Known application type names. setType and isAppType take a plain String, so their signatures
     * accept any value. Using these constants instead of retyping the literals keeps stored types
     * and later type tests spelled the same way.
     */
    public static final String CCM = "CCM";
    public static final String JTS = "JTS";
    public static final String QM = "QM";

    /**
     * Retrieves the job data for a given job.
     * 
     * @param job requested job
     * @return job data
     */
    public IEtlJobData getJob(String job);

    /**
     * Stores the job data for a given job.
     * 
     * @param job requested job
     * @param data job data to be added
     */
    public void putJob(String job, IEtlJobData data);

    /**
     * Tests if the application data applies to a given type.
     * 
     * @param type tested type
     * @return 'true' if it does otherwise 'false'
     */
    public boolean isAppType(String type);

    /**
     * Sets the type of the application.
     * 
     * @param type application type
     */
    public void setType(String type);

    /**
     * Retrieves the location Connection string of the application.
     * 
     * @return location string
     */
    public String getLocation();

    /**
     * Sets the location Connection string of the application.
     * 
     * @param location string
     */
    public void setLocation(String location);

}
