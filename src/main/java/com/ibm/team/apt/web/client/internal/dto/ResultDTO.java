/*
 * Result base with referenced items, string arrays of items, delayed items and descoped items, an
 * int count and a long trace value.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ResultDTO {

    public UIItemDTO[] referencedItems;

    public String[] items;

    public String[] delayedItems;

    public String[] descopedItems;

    public int count;

    public long _trace;

}
