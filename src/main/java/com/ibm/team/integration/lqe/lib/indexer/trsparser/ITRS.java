/*
 * Entry points to a TRS: base handle, change log handle, version.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

public interface ITRS {

    public IBaseHandle getBaseResourcesHandle();

    public IChangeLogHandle getChangeLogHandle();

    public TRSVersion getTrsVersion();

}
