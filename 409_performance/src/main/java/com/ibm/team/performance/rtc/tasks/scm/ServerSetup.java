/*
 * Setup task that skips project setup and enables server-monitoring setup.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;

public class ServerSetup extends RTCBaseSetupTask  {

	{
		suppressProjectSetup = true;
		serverMonSetup=true;
	}

}
