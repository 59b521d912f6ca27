/*
 * Binds a log file to an MSTestParser, which the base log parser obtains by calling
 * createUnitParser.
 */
package com.ibm.team.build.internal.toolkit.mstest;

import com.ibm.team.build.internal.toolkit.unit.UnitLogParser;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.File;

public class MSTestLogParser extends UnitLogParser {

	public MSTestLogParser(File logFile) {
		super(logFile);
	}

	@Override
	protected UnitParser createUnitParser() {
		return new MSTestParser();
	}
	
}
