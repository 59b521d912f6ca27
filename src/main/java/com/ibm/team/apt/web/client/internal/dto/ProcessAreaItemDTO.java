/*
 * Process area item with parent and children strings, a development line, member strings and an
 * archived flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ProcessAreaItemDTO extends UIItemDTO {

    public String parent;

    public String[] children;

    public String devLine;

    public String[] members;

    public boolean archived;

}
