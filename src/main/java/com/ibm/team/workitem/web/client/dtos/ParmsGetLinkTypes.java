/*
 * Holds a single project area item ID, set directly or through a same-named native method.
 */
package com.ibm.team.workitem.web.client.dtos;

final public class ParmsGetLinkTypes extends ParameterDTO {
    public ParmsGetLinkTypes() {
    }

    public native ParmsGetLinkTypes projectAreaItemId(String value);
    public String projectAreaItemId;
}
