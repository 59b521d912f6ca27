/*
 * Supplies a username and a password for a given URL, one call each.
 */
package com.ibm.team.feed.core.internal.dao;

import java.net.URL;

public interface ICredentialsProvider {
    String getUsername(URL url);

    String getPassword(URL url);
}
