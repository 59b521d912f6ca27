/*
 * Validates every registered subcommand scope: for each scope name it prints a progress line,
 * loads that scope's SubcommandLoader with stderr for reporting, and calls validate on it. It
 * defines no options of its own, and its initialize override has an empty body.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.core.SubcommandLoader;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;

public class SubcommandValidationCmd extends AbstractSubcommand implements IOptionSource {

    @Override
    public Options getOptions() throws ConflictingOptionException {
        return new Options(false);
    }

    @Override
    public void initialize(IClientConfiguration config) {
    }


    @Override
    public void run() throws FileSystemException {
        IndentingPrintStream out = config.getWrappedOutputStream();
        // Scopes are validated one after another in the order getAllScopeNames returns them. Each
        // one is announced on the output stream before its validation runs.
        for (String scope : SubcommandLoader.getAllScopeNames()) {
            out.println("Validating " + scope);
            SubcommandLoader loader = SubcommandLoader.getScope(scope, config.getContext().stderr());
            loader.validate();
        }
    }

}
