/*
 * Connects to a daemon already running on a given port and prints its metronome statistics as a
 * table. run rejects use inside a lightweight client and parses the port. It then finds the daemon
 * through the registry in the config directory and asks the debug REST client for statistics. The
 * result is written to standard output.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.MetronomeEventModel;
import com.ibm.team.filesystem.client.internal.utils.IFSDaemon;
import com.ibm.team.filesystem.client.rest.IDebugRestClient;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.common.internal.rest.debug.core.MetronomeRootDTO;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Prints the metronome statistics of a running daemon.
 */
public class MetronomeCmd extends AbstractSubcommand implements IOptionSource {
    private static final PositionalOptionDefinition OPT_PORT = new PositionalOptionDefinition("port", 1, 1);

    public MetronomeCmd() {}

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false);
        opts.addOption(OPT_PORT, "Port of the daemon to query");
        return opts;
    }

    @Override
    public void run() throws FileSystemException {
        // A non-null remote object means the command is running inside a daemon context, where it
        // is refused.
        IFSDaemon daemon = (IFSDaemon)config.getContext().getRemoteObject();
        if (daemon != null)
            throw StatusHelper.internalError("You shouldn't be able to run this in a lightweight client.");
        ICommandLine subcli = config.getSubcommandCommandLine();

        // Trimming lets " 8080 " parse. Non-numeric text makes parseInt throw
        // NumberFormatException.
        String portString = subcli.getOption(OPT_PORT).trim();
        int port = Integer.parseInt(portString);
        // Zero and negative values such as "0" or "-5" are rejected here.
        if (port < 1)
            throw StatusHelper.argSyntax("Port must be a positive integer");

        DaemonRegistry registry = new DaemonRegistry(config.getConfigDirectory());

        // With starting and in-process running both turned off, discovery can only reach a daemon
        // already listening on this port.
        Discovery2.DiscoveryParams discoverParams = new Discovery2.DiscoveryParams()
            .setDaemonRegistry(registry)
            .setInterface(IDebugRestClient.class)
            .setRunInProcess(false)
            .setAllowStart(false)
            .setPort(port);

        IDebugRestClient client = (IDebugRestClient) Discovery2.RESOLVER.resolve(discoverParams,  null);

        final MetronomeRootDTO stats;
        try {
            stats = client.getMetronomeStatistics();
        } catch (IllegalStateException e) {
            throw StatusHelper.disallowed("Target daemon must be running with " + MetronomeEventModel.ENV_VAR + " set");
        }
        // The writer is flushed after tabulating so no output stays buffered. It is not closed, so
        // stdout stays open.
        OutputStreamWriter writer = new OutputStreamWriter(config.getContext().stdout());
        try {
            stats.tabulate(writer);
            writer.flush();
        } catch (IOException e) {
            throw StatusHelper.internalError("Couldn't tabulate result", e);
        }
    }
}
