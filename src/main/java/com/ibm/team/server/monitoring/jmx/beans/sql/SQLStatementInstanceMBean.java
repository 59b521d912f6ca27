/*
 * JMX view of one SQL statement run: its identifier, URI, name, user and session, thread, RDF form
 * and whether it was prepared.
 */
package com.ibm.team.server.monitoring.jmx.beans.sql;

import com.ibm.team.server.monitoring.jmx.beans.BaseMBean;

public interface SQLStatementInstanceMBean extends BaseMBean {

    public String getIdentifier();

    public String getURI();

    public String getName();

    public String getUsername();

    public String getUserSession();

    public long getThreadID();

    public String getThreadName();

    public String getRDF();

    public boolean isPrepared();

}
