package com.ibm.team.workitem.web.client.dtos.query;

/**
 * Context of parameter variables.
 * 
 */
public class ParameterVariableContextDTO {

}
