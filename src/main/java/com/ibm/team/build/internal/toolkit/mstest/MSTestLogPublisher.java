/*
 * Adapts the shared unit-log publisher to MSTest: it sets the TRX log extension and parses each
 * file with an MSTestLogParser.
 */
package com.ibm.team.build.internal.toolkit.mstest;

import com.ibm.team.build.internal.toolkit.unit.LogFileExtension;
import com.ibm.team.build.internal.toolkit.unit.UnitLogParser;
import com.ibm.team.build.internal.toolkit.unit.UnitLogPublisher;

import java.io.File;

public class MSTestLogPublisher extends UnitLogPublisher {

	public MSTestLogPublisher() {
		// Done in the constructor, so the TRX extension is already set once the object exists.
		getLogFileExtension().setFileExtension(LogFileExtension.TRX_EXTENSION);
	}
	
	@Override
	protected UnitLogParser createUnitLogParser(File file) {
		return new MSTestLogParser(file);
	}

}
