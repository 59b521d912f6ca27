/*
 * Creates GenericConnection instances and carries a settable integer priority.
 */
package com.ibm.team.reports.common.oda.generic;

public interface IConnectionFactory {

    public GenericConnection createConnection();

    public void setPriority(int priority);

    public int getPriority();

}
