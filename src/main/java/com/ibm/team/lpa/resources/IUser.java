package com.ibm.team.lpa.resources;

/**
 * Full user agent combining agent content with the user handle.
 */
public interface IUser extends IAgent, IUserHandle {
}
