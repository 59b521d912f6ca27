/*
 * Declares the data a server reports about itself: version and build details, memory figures,
 * uptime, JVM details, database availability, role usage, a public URI and a server state. Every
 * property comes as a get, set, unset and isSet quartet, so a caller can tell whether a value was
 * supplied at all, which a primitive getter such as getUptime cannot show on its own since it
 * always returns some number.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.ServerStateDTO;

public interface ServerInfoDTO {
    
    public String getVersion();
    public void setVersion(String value);
    public void unsetVersion();
    public boolean isSetVersion();
    
    /**
     * Units for this and the memory values below are not stated in this contract; check the
     * implementation before comparing them.
     */
    public long getUptime();
    public void setUptime(long value);
    public void unsetUptime();
    public boolean isSetUptime();
    
    public long getMaxMemory();
    public void setMaxMemory(long value);
    public void unsetMaxMemory();
    public boolean isSetMaxMemory();
    
    public long getTotalMemory();
    public void setTotalMemory(long value);
    public void unsetTotalMemory();
    public boolean isSetTotalMemory();
    
    public long getFreeMemory();
    public void setFreeMemory(long value);
    public void unsetFreeMemory();
    public boolean isSetFreeMemory();
    
    /**
     * For boolean properties the getter already uses the is prefix, so presence is tested with
     * isSetDatabaseAvailable, not isDatabaseAvailable.
     */
    public boolean isDatabaseAvailable();
    public void setDatabaseAvailable(boolean value);
    public void unsetDatabaseAvailable();
    public boolean isSetDatabaseAvailable();
    
    public String getVmInfo();
    public void setVmInfo(String value);
    public void unsetVmInfo();
    public boolean isSetVmInfo();
    
    public boolean isUsingRepositoryRoles();
    public void setUsingRepositoryRoles(boolean value);
    public void unsetUsingRepositoryRoles();
    public boolean isSetUsingRepositoryRoles();
    
    public String getBuildId();
    public void setBuildId(String value);
    public void unsetBuildId();
    public boolean isSetBuildId();
    
    public String getJavaVersion();
    public void setJavaVersion(String value);
    public void unsetJavaVersion();
    public boolean isSetJavaVersion();
    
    public String getVmVendor();
    public void setVmVendor(String value);
    public void unsetVmVendor();
    public boolean isSetVmVendor();
    
    public String getVmName();
    public void setVmName(String value);
    public void unsetVmName();
    public boolean isSetVmName();
    
    public String getVmErrorMessage();
    public void setVmErrorMessage(String value);
    public void unsetVmErrorMessage();
    public boolean isSetVmErrorMessage();
    
    public String getPublicURI();
    public void setPublicURI(String value);
    public void unsetPublicURI();
    public boolean isSetPublicURI();
    
    /**
     * The only property whose type comes from the common model package rather than this one.
     */
    public ServerStateDTO getServerState();
    public void setServerState(ServerStateDTO value);
    public void unsetServerState();
    public boolean isSetServerState();
    
}
