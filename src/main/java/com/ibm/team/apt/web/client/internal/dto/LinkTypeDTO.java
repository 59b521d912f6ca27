/*
 * Link type item with one descriptor for its source end and one for its target end.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class LinkTypeDTO extends UIItemDTO {

    public EndPointDescriptorDTO sourceEndPoint;

    public EndPointDescriptorDTO targetEndPoint;

}
