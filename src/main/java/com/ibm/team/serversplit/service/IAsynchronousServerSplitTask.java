/*
 * Joins the scheduled-task and asynchronous-task contracts into one type without adding members.
 */
package com.ibm.team.serversplit.service;

import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IScheduledTask;

public interface IAsynchronousServerSplitTask extends IScheduledTask, IAsynchronousTask
{

}
