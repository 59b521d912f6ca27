/*
 * Declares the service that stores application credentials, keyed by consumer, friend and
 * application ids, and lets callers create, query, update and clear them. createNewAppCreds
 * returns the string that callers hand back as an authentication URL, and updateAccessToken
 * returns the credentials to use from then on.
 */
package com.ibm.team.repository.service.internal.auth.proxy;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.auth.model.AppCreds;

import java.io.IOException;

public abstract interface IInternalAuthProxy
{
  public abstract String createNewAppCreds(IFriend consumer, String friendId, String appId, String appUrl)
    throws IOException, TeamRepositoryException;

  public abstract AppCreds updateAccessToken(IFriend consumer, AppCreds appCreds)
    throws IOException, TeamRepositoryException;

  public abstract AppCreds queryAppCreds(String consumerId, String friendId, String appId)
    throws TeamRepositoryException;

  public abstract boolean clearAppCreds(String friendId)
    throws TeamRepositoryException;
}
