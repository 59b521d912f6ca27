/*
 * Declares what the Jena code obtains from its host: configuration lookups, a log, an index
 * location and a set of repository, cache and configuration services. It also holds configuration
 * keys and system property names and values. Every accessor is supplied by an implementation, and
 * the interface holds no state beyond its constants.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.cache.service.ICachedContentService;
import com.ibm.team.jfs.resource.service.internal.IHttpResourceServiceInternal;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IServerConfigurationService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import org.apache.commons.logging.Log;

public interface ICallbackService {
    /**
     * Configuration key for the TDB file mode; the next three constants are the values named for
     * it.
     */
    public static final String CFG_TDB_FILE_MODE = "jena.tdb.file-mode"; //$NON-NLS-1$
    public static final String CFG_TDB_FILE_MODE_DIRECT = "direct"; //$NON-NLS-1$
    public static final String CFG_TDB_FILE_MODE_MAPPED = "mapped"; //$NON-NLS-1$
    public static final String CFG_TDB_FILE_MODE_INFER = "infer"; //$NON-NLS-1$
    /**
     * Standard Java system property keys for the CPU architecture, OS name, VM name and Java
     * version, readable through System.getProperty.
     */
    public static final String SYS_PROP_OS_ARCH = "os.arch"; //$NON-NLS-1$
    public static final String SYS_PROP_OS_NAME = "os.name"; //$NON-NLS-1$
    public static final String SYS_PROP_VM_NAME = "java.vm.name"; //$NON-NLS-1$
    public static final String SYS_PROP_JAVA_VERSION = "java.version"; //$NON-NLS-1$
    /**
     * Values to match against those properties; the OS values are written in lower case.
     */
    public static final String SYS_PROP_VALUE_S390X = "s390x"; //$NON-NLS-1$
    public static final String SYS_PROP_VALUE_LINUX = "linux"; //$NON-NLS-1$
    public static final String SYS_PROP_VALUE_WINDOWS = "windows"; //$NON-NLS-1$
    public static final String SYS_PROP_VALUE_IBM_VM = "IBM J9 VM"; //$NON-NLS-1$
    public static final String SYS_PROP_VALUE_JAVA_VERSION = "1.5.0"; //$NON-NLS-1$
    public String getIndexLocation(String assetName, String type, boolean[] exists);
    public String getJtsJPIUriRoot();
    public Log getServiceLog();
    public Boolean getBooleanCfgProperty(String name);
    public Integer getIntegerCfgProperty(String name);
    public Long getLongCfgProperty(String name);
    public String getConfigProperty(String name);
    public int checkFileMode(String nodeTableName);
    /**
     * @return the resourceServiceInternal
     */
    public IHttpResourceServiceInternal getResourceServiceInternal();
    public IDistributedOperationService getDistributedOperationService();
	public IVVCConfigurationCacheService getVVCConfigurationCacheService();
	public IInternalVVCConfigurationCacheService getInternalVVCConfigurationCacheService();
	public IInternalConfigurationManagementService getInternalConfigMgmtService();
	public ITransactionService getTransactionService();
	public ITimeService getTimeService();
	public IServerConfigurationService getConfigurationService();
    public ICounterService getCounterService();
	public ICacheService getCacheService();
	public ICachedContentService getCachedContentService();
	public String getJenaTdbMode();
}
