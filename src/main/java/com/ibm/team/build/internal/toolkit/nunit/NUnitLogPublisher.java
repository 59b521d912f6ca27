/*
 * Supplies the parser that the inherited publish flow uses for each log file, turning its test
 * suites into build result contributions.
 */
package com.ibm.team.build.internal.toolkit.nunit;

import com.ibm.team.build.internal.toolkit.unit.UnitLogParser;
import com.ibm.team.build.internal.toolkit.unit.UnitLogPublisher;

import java.io.File;

public class NUnitLogPublisher extends UnitLogPublisher {
 
	@Override
	protected UnitLogParser createUnitLogParser( File logFile ) {
		// Called once per log file, so a fresh parser holds only that file's suites and parse
		// errors.
		return new NUnitLogParser( logFile );
	}

}
