/*
 * Groups resource mappings, a work item count and the plan id from XML.
 */
package com.ibm.team.tpt.web.dtos;

public class XMLDataMappingDTO {

    public ResourceMappingDTO[] resources;
    public int workItemsCount;
    public String planIdInXML;
}
