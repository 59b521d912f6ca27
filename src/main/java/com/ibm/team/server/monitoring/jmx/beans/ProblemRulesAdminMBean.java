/*
 * Installs a rule set from a path, with a J2EE flag, and lists rules; both operations return
 * strings and may throw MBeanException.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import javax.management.MBeanException;

public interface ProblemRulesAdminMBean
{
    String installRuleSet(String path, boolean j2ee) throws MBeanException;

    String listRules() throws MBeanException;
}
