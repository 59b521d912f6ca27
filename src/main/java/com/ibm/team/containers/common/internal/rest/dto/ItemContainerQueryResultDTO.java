/*
 * Declares a query result page: a next page token, a list of inaccessible item ids and a list of
 * items, each unsettable.
 */
package com.ibm.team.containers.common.internal.rest.dto;

import java.util.List;

public interface ItemContainerQueryResultDTO  {

    String getNextPageToken();

    void setNextPageToken(String value);

    void unsetNextPageToken();

    boolean isSetNextPageToken();



    List getInaccessibleItemIds();

    void unsetInaccessibleItemIds();

    boolean isSetInaccessibleItemIds();



    List getItems();

    void unsetItems();

    boolean isSetItems();



}
