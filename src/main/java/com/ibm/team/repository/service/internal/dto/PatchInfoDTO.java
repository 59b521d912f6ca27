/*
 * A ProductInfoDTO that also records a parent version string.
 */
package com.ibm.team.repository.service.internal.dto;

public interface PatchInfoDTO extends ProductInfoDTO {

    String getParentVersion();

    void setParentVersion(String value);

    void unsetParentVersion();

    boolean isSetParentVersion();

}
