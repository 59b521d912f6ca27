package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * A member of a user group.
 */
public interface IUser extends IRestResource {

    public String getUserId();
}
