/*
 * Unit of work given a state object; run may throw any Exception.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public interface ITask
{
    public abstract void run(Object state)
            throws Exception;
}
