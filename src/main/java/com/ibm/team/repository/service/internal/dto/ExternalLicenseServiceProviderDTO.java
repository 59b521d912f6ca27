/*
 * Describes an external license service provider by name, description, id, type and implementation
 * string. It also holds flags for whether the provider has properties, provides tokens or provides
 * licenses, plus an int token priority. Each feature can be unset separately.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ExternalLicenseServiceProviderDTO {

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    String getDescription();

    void setDescription(String value);

    void unsetDescription();

    boolean isSetDescription();

    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    String getType();

    void setType(String value);

    void unsetType();

    boolean isSetType();

    String getServiceImpl();

    void setServiceImpl(String value);

    void unsetServiceImpl();

    boolean isSetServiceImpl();

    boolean isHasProps();

    void setHasProps(boolean value);

    void unsetHasProps();

    boolean isSetHasProps();

    /**
     * These are primitive booleans, so a false result may simply mean unset. Check
     * isSetProvidesTokens or isSetProvidesLicenses before treating false as a stored choice.
     */
    boolean isProvidesTokens();

    void setProvidesTokens(boolean value);

    void unsetProvidesTokens();

    boolean isSetProvidesTokens();

    boolean isProvidesLicenses();

    void setProvidesLicenses(boolean value);

    void unsetProvidesLicenses();

    boolean isSetProvidesLicenses();

    int getTokenPriority();

    void setTokenPriority(int value);

    void unsetTokenPriority();

    boolean isSetTokenPriority();

}
