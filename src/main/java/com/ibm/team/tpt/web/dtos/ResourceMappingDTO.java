/*
 * Pairs a resource's UID with a user ID for mapping.
 */
package com.ibm.team.tpt.web.dtos;

public class ResourceMappingDTO {

    public String userUID;
    public String userID;
}
