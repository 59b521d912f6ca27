/*
 * Declares an item pairing a content hash string with a version string, where unset and isSet let
 * a cleared value be told apart from an assigned one.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.SimpleItem;

public interface ContentHashToVersionMapping extends SimpleItem, ContentHashToVersionMappingHandle, IContentHashToVersionMapping {

    String getContentHash();

    void setContentHash(String newContentHash);

    void unsetContentHash();

    boolean isSetContentHash();

    String getVersion();

    void setVersion(String newVersion);

    void unsetVersion();

    boolean isSetVersion();
}
