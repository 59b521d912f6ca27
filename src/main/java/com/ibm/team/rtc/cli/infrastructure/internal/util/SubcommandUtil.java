package com.ibm.team.rtc.cli.infrastructure.internal.util;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

public abstract class SubcommandUtil {

    /**
     * Prints debug timing information to the given stream
     * 
     * @param ctx
     * @param label
     * @param ps
     */
    public static void printDebugTiming(IExecutionContext ctx, String label, PrintStream ps) {
        // Prints the milliseconds elapsed since the context's start time.
        ps.println(label + ": " + (System.currentTimeMillis() - ctx.getStartTime())); //$NON-NLS-1$
    }

    /**
     * Walks up through a subcommand definition tree and returns all previous subcommand names
     * concatenated together followed by the current subcommand name
     * 
     * @param defn
     * @return
     */
    public static CharSequence getExecutionString(ISubcommandDefinition defn) {
        // Ancestor names come in the order getAncestors() returns them, each followed by a space,
        // and this definition's own name comes last.
        List<ISubcommandDefinition> ancestors = defn.getAncestors();
        StringBuffer buf = new StringBuffer();
        for (ISubcommandDefinition ancestor : ancestors) {
            buf.append(ancestor.getFullSubcommandName()).append(" "); //$NON-NLS-1$
        }
        buf.append(defn.getFullSubcommandName());
        return buf;
    }

    public static int getTerminalWidth(IClientConfiguration config) {
        return getTerminalWidth(config.getContext());
    }

    public static int getTerminalWidth(IExecutionContext ctx) {
        // Defaults to 80 when COLUMNS is unset or not an integer. Zero or negative values are
        // passed through as given.
        int columns = 80;
        String columnsString = (String) ctx.environment().get("COLUMNS"); //$NON-NLS-1$
        if (columnsString != null) {
            try {
                columns = Integer.parseInt(columnsString);
            } catch (NumberFormatException e) {
            }
        }
        return columns;
    }

    /**
     * Produces a string used to indicate the 'path' you took through the subcommands to get to the
     * current subcommand
     * 
     * @param defn
     * @param appName
     * @return
     */
    public static String getUsagePrefix(ISubcommandDefinition defn, String appName) {

        StringBuffer prefixString = new StringBuffer();
        prefixString.append(Messages.HelpCmd_41);
        prefixString.append(appName).append(Messages.HelpCmd_24);

        List<ISubcommandDefinition> ancestors = defn.getAncestors();
        // defn is added last so the prefix ends with this subcommand's own name.
        ancestors.add(defn);
        for (ISubcommandDefinition ancestor : ancestors) {
            prefixString.append(ancestor.getFullSubcommandName() + Messages.HelpCmd_24);
        }
        return prefixString.toString();
    }

    public static String getFormattedShortUsageHelp(IExecutionContext ctx,
            ISubcommandDefinition defn)
            throws ISubcommandDefinition.LoadOptionsException, ConflictingOptionException {
        StringBuffer outputString = new StringBuffer();

        String prefixString = getUsagePrefix(defn, ctx.getAppName());

        List<StringBuffer> usageTextList =
                OptionGroupUtil.getShortUsageHelp(defn.getOptions());
        int termWidth = getTerminalWidth(ctx);
        boolean trailing = false;
        for (StringBuffer usageText : usageTextList) {
            // HelpCmd_39 goes between usage blocks, never before the first one.
            if (trailing) {
                outputString.append(Messages.HelpCmd_39);
            }
            trailing = true;
            // Each usage text begins with the prefix, which is also the alignment text, so wrapped
            // lines line up just after the prefix.
            usageText.insert(0, prefixString);
            Collection<String> lines =
                    StringUtil.wrapAndIndent(
                            usageText.toString(),
                            prefixString.toString(),
                            termWidth);
            addLinesToBuffer(lines, outputString);
        }

        return outputString.toString();
    }

    private static void addLinesToBuffer(Collection<String> lines, StringBuffer outputString) {
        // The separator goes between lines only, never after the last one.
        boolean lineTrailing = false;
        for (String line : lines) {
            if (lineTrailing) {
                outputString.append(Messages.HelpCmd_39);
            }
            lineTrailing = true;
            outputString.append(line);
        }
    }

    /**
     * Takes the name of an environment variable and returns whether it's set to one of the values
     * provided
     * 
     * @param envVar The name of the environment variable to check
     * @param envVarValues The list of values to compare the env var's value to
     * @return <code>true</code> if the environment variable is set to one of the values provided
     *         <code>false</code> if not
     */
    public static boolean isEnvironmentVarSet(String envVar, String[] envVarValues,
            IClientConfiguration config) {
        // The comparison ignores case. An unset variable or an empty value list gives false.
        String strEnvVarValue = (String) config.getContext().environment().get(envVar);
        if (strEnvVarValue != null) {
            for (String envVarValue : envVarValues) {
                if (strEnvVarValue.equalsIgnoreCase(envVarValue)) {
                    return true;
                }
            }
        } else {
            // We failed to get the value of the environment variable
            return false;
        }
        return false;
    }
}
