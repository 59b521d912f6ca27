/*
 * One contributor's ids, name, state id, email and archived flag.
 */
package com.ibm.team.tpt.web.dtos;

public class ContributorDTO 
{
    public String itemId;
    public String name;
    public String stateId;
    public String userId;
    public String emailAddress;
    public boolean archived;
}
