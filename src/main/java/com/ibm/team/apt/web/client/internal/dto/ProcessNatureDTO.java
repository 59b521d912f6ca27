/*
 * Named process nature that carries key/value properties.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ProcessNatureDTO extends UIItemDTO {

    public String name;

    public PropertyDTO[] properties;

}
