/*
 * Callback that receives a task and arguments; BaseUserState keeps lists of these per handler
 * name.
 */
package com.ibm.team.performance.rpp.base.base;

public interface IBaseCallbackHandler {

	public void callback(BaseTask task, Object[] args) throws Exception;
}
