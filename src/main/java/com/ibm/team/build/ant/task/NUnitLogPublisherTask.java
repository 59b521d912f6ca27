/*
 * Ant task that publishes NUnit test logs by supplying an NUnitLogPublisher to the unit log
 * publishing base task.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.toolkit.nunit.NUnitLogPublisher;
import com.ibm.team.build.internal.toolkit.unit.UnitLogPublisher;

/**
 * Publishes NUnit test logs
 */
public final class NUnitLogPublisherTask extends UnitLogPublisherTask {

    protected UnitLogPublisher createLogPublisher() {
        return new NUnitLogPublisher();
    }

}
