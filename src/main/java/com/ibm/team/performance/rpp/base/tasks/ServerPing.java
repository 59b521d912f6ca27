/*
 * Sends one HTTP GET to the server's ping-time service with fixed query parameters, ignoring the
 * response and returning null.
 */
package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;

public class ServerPing extends BaseTask {

	@Override
	protected String run(String[] args) throws Exception {
		httpGet("service/com.ibm.team.repository.service.internal.IServerConnectionStatusRestService/pingTime",
				"testId=1378321608578&prerunId=1");
		return null;
	}
}
