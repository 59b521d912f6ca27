/*
 * Adds method entry and exit tracing, optionally with an argument, to the commons-logging Log
 * contract.
 */
package com.ibm.rational.rrdi.common.logging;

import org.apache.commons.logging.Log;

public interface ILogger extends Log{
    public void enter(String method);
    public void enter(String method, Object arg);
    public void exit(String page);
    public void exit(String page, Object arg);
}
