package com.ibm.team.jis.lqe.oauth;

/**
 * Credentials interface.
 * This is a marker interface with no methods.
 */
public interface ICredentials
{
  // Marker interface
}
