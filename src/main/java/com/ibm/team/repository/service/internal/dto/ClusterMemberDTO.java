/*
 * Identifies one cluster node by a readable id and a URL, and records its status as a plain int
 * whose codes this interface does not define.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ClusterMemberDTO {

    String getHumanReadableNodeId();

    void setHumanReadableNodeId(String value);

    void unsetHumanReadableNodeId();

    boolean isSetHumanReadableNodeId();

    String getUrl();

    void setUrl(String value);

    void unsetUrl();

    boolean isSetUrl();

    int getNodeStatus();

    void setNodeStatus(int value);

    void unsetNodeStatus();

    boolean isSetNodeStatus();

}
