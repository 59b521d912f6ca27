/*
 * Describes a product by id, build id, name and version, with a raw list of patches. PatchInfoDTO
 * extends this type and adds a parent version.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface ProductInfoDTO extends Helper {

    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    String getBuildId();

    void setBuildId(String value);

    void unsetBuildId();

    boolean isSetBuildId();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    String getVersion();

    void setVersion(String value);

    void unsetVersion();

    boolean isSetVersion();

    /**
     * There is no setter, so the patches list is read through getPatches and cleared through
     * unsetPatches.
     */
    List getPatches();

    void unsetPatches();

    boolean isSetPatches();

}
