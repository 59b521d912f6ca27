/*
 * Copies the CLI context's standard input to its standard output, byte by byte, until end of
 * stream, then returns 0; it defines no options and needs no initialization.
 */
package com.ibm.team.filesystem.cli.tools;

import com.ibm.team.rtc.cli.infrastructure.internal.core.AbstractSubcommand;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StatusHelper;

import java.io.IOException;
import java.io.InputStream;

public class EchoStdinCmd extends AbstractSubcommand implements IOptionSource {

    public EchoStdinCmd() {
    }

    public Options getOptions() throws ConflictingOptionException {
        return new Options(false);
    }

    public void initialize(IClientConfiguration config) {
    }
    
    /**
     * An IOException from either stream ends the copy and is turned into a CLI failure status.
     */
    public int run(IClientConfiguration config) throws CLIClientException {
        final InputStream in = config.getContext().stdin();
        try {
            int read;
            // read returns -1 only at end of stream; any other value is one byte, which is written
            // on at once.
            while (-1 != (read = in.read())) {
                config.getContext().stdout().write((byte)read);
            }
        } catch (IOException e) {
            throw StatusHelper.failure("IOException while writing", e);            
        }
        return 0;
    }

}
