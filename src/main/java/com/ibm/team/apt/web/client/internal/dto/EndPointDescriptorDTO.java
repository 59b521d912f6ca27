/*
 * Describes one link end by label, icon URI and referenced item type; LinkDTO and LinkTypeDTO each
 * hold two.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class EndPointDescriptorDTO {

    public String label;

    public String iconUri;

    public String referencedItemType;

}
