package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * A group of users.
 */
public interface IUserGroup extends IRestResource {
}
