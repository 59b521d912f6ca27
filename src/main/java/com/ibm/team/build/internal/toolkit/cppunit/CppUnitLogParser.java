package com.ibm.team.build.internal.toolkit.cppunit;

import com.ibm.team.build.internal.toolkit.unit.UnitLogParser;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.File;

/**
 * Constructs a log parser that reads CppUnit log files and creates test data objects.
 */
public class CppUnitLogParser extends UnitLogParser {

	/**
	 * Create a CppUnit log parser on the supplied log file.
	 * @param logFile
	 */
	public CppUnitLogParser(File logFile) {
		// The suite is named after the log file. The cast holds only while createUnitParser below
		// returns a CppUnitParser.
		super(logFile);
		((CppUnitParser) getUnitParser()).setTestSuiteName(logFile.getName());
	}

	@Override
	protected UnitParser createUnitParser() {
		return new CppUnitParser();
	}
}
