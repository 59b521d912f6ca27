package com.ibm.team.datawarehouse.common.internal.dto;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;

import java.util.Map;

/**
 * An application's ETL data: its type, its location and the data of its jobs by job name. Each
 * attribute has unset and isSet, so a value left at its default can be told apart from one set.
 */
public interface EtlApplicationData extends IEtlApplicationData {

    public String getApplicationType();

    public void setApplicationType(String applicationType);

    public void unsetApplicationType();

    public boolean isSetApplicationType();

    public void unsetLocation();

    public boolean isSetLocation();

    /**
     * The data of the application's jobs, by job name.
     */
    public Map getEtlJobDataMap();

    public void unsetEtlJobDataMap();

    public boolean isSetEtlJobDataMap();
}
