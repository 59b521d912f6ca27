package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.sql.Timestamp;

/**
 * A log record with an owner, ...
 * 
 */
public interface ILogRecord extends IVirtual {

    /**
     * The virtual type descriptor
     */
    public static final IVirtualType TYPE = IVirtualType.IRegistry.INSTANCE.getVirtualType(
            TestsPackage.eINSTANCE.getLogRecord().getName(), "com.ibm.team.repository.tests");

    /**
     * @return the log record id
     */
    public UUID getId();

    /**
     * @return the time of the log record
     */
    public Timestamp getTime();

    /**
     * @return a summary of the log record
     */
    public String getSummary();

    /**
     * @return contributor handle for the log record
     */
    public IContributorHandle getOwner();

}
