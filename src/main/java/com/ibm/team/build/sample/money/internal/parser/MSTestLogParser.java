package com.ibm.team.build.sample.money.internal.parser;

import java.io.File;

/**
 * Parses the log files from a MSTest invocation.
 *
 */
public class MSTestLogParser extends UnitLogParser {

	/**
	 * Create a {@code MSTestLogParser} for the specified file.
	 * 
	 * @param result Test log
	 */
	public MSTestLogParser(File result) {
		super(result);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.sample.money.internal.parser.UnitLogParser#createUnitParser()
	 */
	@Override
	protected UnitParser createUnitParser() {
		// A new MSTestParser is returned on every call.
		return new MSTestParser();
	}

}
