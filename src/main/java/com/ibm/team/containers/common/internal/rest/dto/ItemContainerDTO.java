/*
 * Declares an item handle extended with a name and an owner, each with unset and is-set tracking.
 */
package com.ibm.team.containers.common.internal.rest.dto;

public interface ItemContainerDTO extends ItemHandleDTO {

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();



    ItemHandleDTO getOwner();

    void setOwner(ItemHandleDTO value);

    void unsetOwner();

    boolean isSetOwner();



}
