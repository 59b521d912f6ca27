/*
 * Declares the contributor item as an interface extending RepoItem; each property has get, set,
 * unset and isSet methods, so a property that was never set or was cleared can be told apart from
 * one holding a value.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface ContributorDTO extends RepoItem {

    boolean isArchived();

    void setArchived(boolean value);

    void unsetArchived();

    boolean isSetArchived();

    String getEmailAddress();

    void setEmailAddress(String value);

    void unsetEmailAddress();

    boolean isSetEmailAddress();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    boolean isPhotoExists();

    void setPhotoExists(boolean value);

    void unsetPhotoExists();

    boolean isSetPhotoExists();

    String getUserId();

    void setUserId(String value);

    void unsetUserId();

    boolean isSetUserId();

    /**
     * Roles has no setter; this interface offers only this raw List, unsetRoles and isSetRoles.
     */
    List getRoles();

    void unsetRoles();

    boolean isSetRoles();

    String getPhotoPath();

    void setPhotoPath(String value);

    void unsetPhotoPath();

    boolean isSetPhotoPath();

    String getUri();

    void setUri(String value);

    void unsetUri();

    boolean isSetUri();

}
