package com.ibm.team.datawarehouse.common.internal.dto;

import java.util.List;

/**
 * The ETL data of all applications (IEtlApplicationData entries).
 */
public interface EtlApplications {

    public List getApplicationData();

    public void unsetApplicationData();

    public boolean isSetApplicationData();
}
