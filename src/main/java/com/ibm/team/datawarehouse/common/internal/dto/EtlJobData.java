package com.ibm.team.datawarehouse.common.internal.dto;

import com.ibm.team.datawarehouse.common.IEtlJobData;

/**
 * The data an application keeps for one of its ETL jobs; unset and isSet tell a value left at its
 * default from one that was set.
 */
public interface EtlJobData extends IEtlJobData {

    public void unsetData();

    public boolean isSetData();
}
