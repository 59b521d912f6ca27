/*
 * One work item state as an identifier plus its display name.
 */
package com.ibm.team.tpt.web.dtos;

public class DoneStatesDTO 
{
    public String identifier;
    public String name;
}
