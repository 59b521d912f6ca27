/*
 * Accepts ITask instances; how and when they run is left to implementations.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public interface ITaskManager
{
    public abstract void submit(ITask task);
}
