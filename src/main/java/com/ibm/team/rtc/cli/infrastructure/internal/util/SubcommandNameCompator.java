/*
 * Orders subcommand definitions by their full subcommand names, using String.compareTo, so the
 * order is case-sensitive and lexicographic.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.util;

import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition;

import java.util.Comparator;

public final class SubcommandNameCompator implements Comparator<ISubcommandDefinition> {
    @Override
    public int compare(ISubcommandDefinition o1, ISubcommandDefinition o2) {
        return o1.getFullSubcommandName().compareTo(o2.getFullSubcommandName());
    }
}
