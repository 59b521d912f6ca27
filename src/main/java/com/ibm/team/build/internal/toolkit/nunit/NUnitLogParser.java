/*
 * Binds the generic log-file parser to the NUnit XML handler: the base constructor calls
 * createUnitParser, which returns a new NUnitParser.
 */
package com.ibm.team.build.internal.toolkit.nunit;

import com.ibm.team.build.internal.toolkit.unit.UnitLogParser;
import com.ibm.team.build.internal.toolkit.unit.UnitParser;

import java.io.File;

public class NUnitLogParser extends UnitLogParser {

    public NUnitLogParser( final File logFile ) {
        super( logFile );
    }

    @Override
	protected UnitParser createUnitParser() {
        return new NUnitParser();
    }
}
