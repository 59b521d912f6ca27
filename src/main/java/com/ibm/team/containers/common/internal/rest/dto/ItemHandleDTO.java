/*
 * Declares an item reference made of id, type and namespace strings, each with a getter, setter,
 * unsetter and is-set test.
 */
package com.ibm.team.containers.common.internal.rest.dto;

public interface ItemHandleDTO  {

    String getItemId();

    void setItemId(String value);

    void unsetItemId();

    boolean isSetItemId();



    String getItemType();

    void setItemType(String value);

    void unsetItemType();

    boolean isSetItemType();



    String getItemNamespace();

    void setItemNamespace(String value);

    void unsetItemNamespace();

    boolean isSetItemNamespace();



}
