package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.toolkit.mstest.MSTestLogPublisher;
import com.ibm.team.build.internal.toolkit.unit.UnitLogPublisher;

/**
 * 
 * Ant task to publish unit test results from MSTest.
 *
 */
public final class MSTestLogPublisherTask extends UnitLogPublisherTask {
	
	/**
	 * Only the publisher differs; attribute handling and publishing come from
	 * UnitLogPublisherTask.
	 */
	protected UnitLogPublisher createLogPublisher() {
		return new MSTestLogPublisher();
	}

}
