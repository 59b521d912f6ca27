/*
 * Plugs CppUnit parsing into the shared unit-log publishing flow by returning a CppUnitLogParser
 * for each given log file.
 */
package com.ibm.team.build.internal.toolkit.cppunit;

import com.ibm.team.build.internal.toolkit.unit.UnitLogParser;
import com.ibm.team.build.internal.toolkit.unit.UnitLogPublisher;

import java.io.File;

public class CppUnitLogPublisher extends UnitLogPublisher {

	@Override
	protected UnitLogParser createUnitLogParser(File file) {
		return new CppUnitLogParser(file);
	}

}
