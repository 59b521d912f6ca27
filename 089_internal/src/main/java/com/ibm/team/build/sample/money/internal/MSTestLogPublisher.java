/*
 * Supplies the MSTest specifics to UnitLogPublisher: the .trx extension, the green or red bundled
 * result file, and an MSTestLogParser for the chosen file.
 */
package com.ibm.team.build.sample.money.internal;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.sample.money.internal.parser.MSTestLogParser;
import com.ibm.team.build.sample.money.internal.parser.UnitLogParser;

import java.io.File;

public class MSTestLogPublisher extends UnitLogPublisher {
    private static final String FILE_TEST_GREEN = "JKESolution_2008_GREEN.trx"; //$NON-NLS-1$
    private static final String FILE_TEST_RED = "JKESolution_2008_RED.trx"; //$NON-NLS-1$

    public MSTestLogPublisher() {
        // Switches the inherited extension holder to .trx for MSTest results.
        getLogFileExtension().setFileExtension(LogFileExtension.TRX_EXTENSION);
    }

    @Override
    protected String getTestFile(BuildStatus status) {
        // Only OK selects the green file; any other status selects red.
        return status == BuildStatus.OK ? FILE_TEST_GREEN : FILE_TEST_RED;
    }

    @Override
    protected UnitLogParser createUnitLogParser(File file) {
        return new MSTestLogParser(file);
    }
}
