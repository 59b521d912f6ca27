/*
 * Declares two unsettable lists, item containers and inaccessible item ids, with no setters;
 * callers change them in place.
 */
package com.ibm.team.containers.common.internal.rest.dto;

import java.util.List;

public interface ItemContainerListDTO  {

    List getItemContainers();

    void unsetItemContainers();

    boolean isSetItemContainers();



    List getInaccessibleItemIds();

    void unsetInaccessibleItemIds();

    boolean isSetInaccessibleItemIds();



}
