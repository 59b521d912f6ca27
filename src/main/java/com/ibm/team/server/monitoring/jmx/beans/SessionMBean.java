/*
 * Exposes a user session's username, creation time, last access time and expiry date.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import java.util.Date;

public interface SessionMBean extends BaseMBean
{
    String getUsername();

    Date getCreationTime();

    Date getLastAccessedTime();

    Date getExpiry();
}
