/*
 * Names a database provider by an id and an implementation class name, which is kept as a String
 * rather than a Class.
 */
package com.ibm.team.repository.service.internal.dto;

public interface DbProviderInfoDTO {

    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    String getImplementationClass();

    void setImplementationClass(String value);

    void unsetImplementationClass();

    boolean isSetImplementationClass();

}
