/*
 * Carries runtime details for one cluster member: host name and IP, online state, active service
 * count, uptime and memory figures. The node is keyed by the same kind of readable node id that
 * ClusterMemberDTO uses.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ClusterMemberInfoDTO {

    String getHostName();

    void setHostName(String value);

    void unsetHostName();

    boolean isSetHostName();

    String getIp();

    void setIp(String value);

    void unsetIp();

    boolean isSetIp();

    boolean isOnlineState();

    void setOnlineState(boolean value);

    void unsetOnlineState();

    boolean isSetOnlineState();

    int getActiveServicesCount();

    void setActiveServicesCount(int value);

    void unsetActiveServicesCount();

    boolean isSetActiveServicesCount();

    long getNodeUptime();

    void setNodeUptime(long value);

    void unsetNodeUptime();

    boolean isSetNodeUptime();

    /**
     * memoryUsage is an int set on its own; nothing here derives it from the free, max or total
     * values, so whoever fills this object sets each one separately.
     */
    int getMemoryUsage();

    void setMemoryUsage(int value);

    void unsetMemoryUsage();

    boolean isSetMemoryUsage();

    String getHumanReadableNodeId();

    void setHumanReadableNodeId(String value);

    void unsetHumanReadableNodeId();

    boolean isSetHumanReadableNodeId();

    long getFreeMemory();

    void setFreeMemory(long value);

    void unsetFreeMemory();

    boolean isSetFreeMemory();

    long getMaxMemory();

    void setMaxMemory(long value);

    void unsetMaxMemory();

    boolean isSetMaxMemory();

    long getTotalMemory();

    void setTotalMemory(long value);

    void unsetTotalMemory();

    boolean isSetTotalMemory();

}
