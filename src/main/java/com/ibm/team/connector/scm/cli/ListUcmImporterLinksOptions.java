/*
 * Returns the shared connector options unchanged, with no long help, no stream requirement and no
 * options specific to this command.
 */
package com.ibm.team.connector.scm.cli;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

public class ListUcmImporterLinksOptions extends CcConnectorCmdOptions{

    @Override
    public Options getOptions() throws ConflictingOptionException {
    	Options options = ccConnectorCmdOptions();
    	return options;
    }
}
