/*
 * Prints a table of configuration values: the SCM platform's maximum content thread count and the
 * repository connection timeout. getOptions lists the known keys in its help text and declares an
 * optional positional key. run logs in to the repository, reads a single selected key if one was
 * given, and keeps each value that printValue accepts. It then writes the values as sorted key,
 * "-", value rows.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.OptionKey;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.client.SCMPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConfigValueCmd extends AbstractSubcommand implements IOptionSource {
    private static final IOptionKey OPT_KEY = new OptionKey("keys");

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.setLongHelp("TOOLS: Outputs values of configurations.");
        SubcommandUtil.addRepoLocationToOptions(options);
        List<String> keys = new ArrayList<String>();
        keys.add("content.threads");
        keys.add("repository.timeout");
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(key);
        }
        // The help text joins the keys with ", ", giving "content.threads, repository.timeout".
        // These names must match the ones checked in run, so adding a key means updating both
        // places.
        options.addOption(new PositionalOptionDefinition(OPT_KEY, "keys", 0, -1), "The configuration to query, or ignore this field to print all values. Keys: " + sb.toString());
        return options;
    }

    @Override
    public void run() throws FileSystemException {
        IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);
        // The login happens before any filtering, because repository.timeout is read from the
        // logged-in repo. It runs even when only content.threads is asked for.
        ITeamRepository repo = RepoUtil.login(config, client, config.getConnectionInfo());

        // A null key means none was given, so printValue accepts every key.
        String selectedKey = null;
        ICommandLine cli = config.getSubcommandCommandLine();
        if (cli.hasOption(OPT_KEY)) {
            selectedKey = cli.getOption(OPT_KEY);
        }

        // A TreeMap orders rows alphabetically by key, whatever order the puts happen in.
        Map<String, String> values = new TreeMap<String, String>();
        if (printValue(selectedKey, "content.threads")) {
            values.put("content.threads", Integer.toString(SCMPlatform.getMaxContentThreads()));
        }
        if (printValue(selectedKey, "repository.timeout")) {
            values.put("repository.timeout", Integer.toString(repo.getConnectionTimeout()));
        }

        // Each row takes three cells, so two selected keys fill 6 cells. An unknown key matches
        // nothing and leaves the array empty.
        String[] items = new String[values.size() * 3];
        int count = 0;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            items[count++] = entry.getKey();
            items[count++] = "-";
            items[count++] = entry.getValue();
        }
        StringUtil.printTable(config.getWrappedOutputStream(), 3, true, items);
    }

    /**
     * With no key selected this returns true. Otherwise it matches ignoring case, so
     * "REPOSITORY.TIMEOUT" selects repository.timeout.
     */
    private static boolean printValue(String selectedKey, String key) {
        if (selectedKey == null) {
            return true;
        }
        return selectedKey.equalsIgnoreCase(key);
    }
}
