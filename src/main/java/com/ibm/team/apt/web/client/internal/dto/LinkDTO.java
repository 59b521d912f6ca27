/*
 * Link item with its type and, for each of its source and target ends, a descriptor, a comment, an
 * icon URL, a URI and an item string.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class LinkDTO extends UIItemDTO {

    /**
     * LinkTypeDTO carries the same pair of endpoint descriptors for the type itself.
     */
    public String linkType;

    public EndPointDescriptorDTO sourceEndPoint;

    public EndPointDescriptorDTO targetEndPoint;

    public String sourceComment;

    public String targetComment;

    public String sourceIconUrl;

    public String targetIconUrl;

    public String sourceUri;

    public String targetUri;

    public String sourceItem;

    public String targetItem;

}
