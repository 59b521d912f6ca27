/*
 * Declares an external user item in which each property has get, set, unset and isSet methods.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ExternalUserDTO extends RepoItem {

    String getUserId();

    void setUserId(String value);

    void unsetUserId();

    boolean isSetUserId();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    /**
     * Archived is a boxed Boolean here, not a primitive as in ContributorDTO.
     */
    Boolean getArchived();

    void setArchived(Boolean value);

    void unsetArchived();

    boolean isSetArchived();

}
