/*
 * Common abstract base, with no fields, that many of the DTOs here extend.
 */
package com.ibm.team.workitem.web.client.dtos;

public abstract class ParameterDTO {
    public ParameterDTO() {
    }
}
