/*
 * Loads the subcommand definitions contributed to the registry's "subcommand" extension point and
 * keeps one cached loader per scope (group) name. getScope hands out the cached loader, and every
 * public query first calls loadSubcommands, which builds the definition list once. Definitions
 * that share a full name and a parent compete by override value, and children of losing top-level
 * definitions are dropped. The static printStream is shared by all loaders; each definition gets
 * the stream that was current when its loader first loaded.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

public class SubcommandLoader {
    /**
     * Factory and cache for SubcommandLoader instances
     */
    private static HashMap<String, SubcommandLoader> loaders = null;

    /**
     * A null group is treated as the empty string, which is the default scope. The method is
     * synchronized, so concurrent callers share one lazily created map and get a single loader per
     * scope.
     */
    public static synchronized SubcommandLoader getScope(final String groupName, final PrintStream ps) {
        String group = groupName == null ? "" : groupName;//$NON-NLS-1$
        // The shared stream is replaced on every call, even when a cached loader is returned. A
        // loader that has already loaded keeps definitions built with the earlier stream.
        SubcommandLoader.printStream = ps;
        if (loaders == null) {
            loaders = new HashMap<String, SubcommandLoader>();
        }

        SubcommandLoader loader = loaders.get(group);

        if (loader == null) {
            loader = new SubcommandLoader(group);
            loaders.put(group, loader);
        }

        return loader;
    }

    /**
     * @return A collection of all the scopes that are defined in the environment. Note that the
     *         default scope is represented as the empty string.
     */
    public static Collection<String> getAllScopeNames() {
        // The TreeSet removes scope names declared by several extensions and returns them in
        // sorted order.
        SortedSet<String> allScopes = new TreeSet<String>();
        for (IConfigurationElement config : RegistryFactory.getRegistry().getConfigurationElementsFor(
                "com.ibm.team.rtc.cli.infrastructure", "subcommand")) {
            Collection<String> scopes = SubcommandDefinition.getScopes(config);
            allScopes.addAll(scopes);
        }
        return allScopes;
    }

    private static PrintStream printStream;

    // instance variables

    private final String group;
    /**
     * Stays null until the first load and is then the resolved list; the null check in
     * loadSubcommands depends on this.
     */
    List<ISubcommandDefinition> subcommands;

    public SubcommandLoader(String group) {
        this.group = group;
    }

    private void loadSubcommands() {
        // Loading runs at most once per loader, so registry changes made after the first query are
        // not picked up.
        if (subcommands != null)
            return;

        IConfigurationElement[] configs = RegistryFactory.getRegistry().getConfigurationElementsFor(
                "com.ibm.team.rtc.cli.infrastructure", "subcommand");

        // idToDefn holds the definitions that are winning so far. nameToId maps each full name to
        // the ids of its winners, one per distinct parent. defnsToIgnore collects top-level losers
        // whose children must be removed.
        Map<String, SubcommandDefinition> idToDefn = new HashMap<String, SubcommandDefinition>();
        Map<String, List<String>> nameToId = new HashMap<String, List<String>>();
        List<String> defnsToIgnore = new ArrayList<String>();
        for (IConfigurationElement config : configs) {
            if (SubcommandDefinition.inGroup(config, group)) {
                SubcommandDefinition defn = new SubcommandDefinition(this, config, printStream);
                List<String> defnIds = nameToId.get(defn.getFullSubcommandName());
                SubcommandDefinition matchedDefn = null;

                // A definition is simply kept when no earlier winner has the same full name and
                // the same parent, or when both have no parent.
                if ((defnIds == null) || ((matchedDefn = matchCommonParentDefinition(defn, defnIds, idToDefn)) == null)) {
                    idToDefn.put(defn.getId(), defn);
                    if (defnIds == null) {
                        defnIds = new ArrayList<String>();
                        nameToId.put(defn.getFullSubcommandName(), defnIds);

                    }
                    defnIds.add(defn.getId());
                } else {
                    // The higher override value replaces the earlier winner in both maps. For
                    // example, two top-level "load" definitions with values 0 and 5 leave the 5 in
                    // place and send the 0's id to defnsToIgnore.
                    if (defn.getOverrideValue() > matchedDefn.getOverrideValue()) {
                        idToDefn.remove(matchedDefn.getId());
                        idToDefn.put(defn.getId(), defn);
                        defnIds.remove(matchedDefn.getId());
                        defnIds.add(defn.getId());
                        // Only top-level losers are recorded, because only their children are
                        // filtered out below.
                        if (matchedDefn.getParentId() == null) {
                            defnsToIgnore.add(matchedDefn.getId());
                        }
                    } else if (defn.getOverrideValue() == matchedDefn.getOverrideValue()) {
                        // Two same-named definitions under the same parent with equal override
                        // values cannot be ordered, so loading fails.
                        throw new IllegalArgumentException(NLS.bind(Messages.SubcommandLoader_MultipleExtensions,
                                new String[] { defn.getFullSubcommandName(), defn.getId(), matchedDefn.getId() }));
                    } else {
                        if (defn.getParentId() == null) {
                            defnsToIgnore.add(defn.getId());
                        }
                    }
                }
            }
        }

        // The list is copied from the HashMap's values, so its order does not follow the registry
        // order.
        subcommands = new ArrayList<ISubcommandDefinition>(idToDefn.values().size());
        subcommands.addAll(idToDefn.values());

        // Each kept definition is removed when its direct parent id belongs to a losing top-level
        // definition. Definitions without a parent are skipped.
        for (Iterator<ISubcommandDefinition> it = subcommands.iterator(); it.hasNext();) {
            ISubcommandDefinition defn = it.next();
            String parentId = defn.getParentId();
            if (parentId == null) {
                continue;
            }
            for (String defnToIgnoreId : defnsToIgnore) {
                if (defn.getParentId().equals(defnToIgnoreId)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Finds an already registered definition among defnIds that shares defnB's parent
     * (or that, like defnB, has no parent).
     */
    private SubcommandDefinition matchCommonParentDefinition(SubcommandDefinition defnB, List<String> defnIds,
            Map<String, SubcommandDefinition> idToDefn) {
        // Ids are scanned in insertion order, and the first one with a matching parent is
        // returned.
        for (String defnId : defnIds) {
            SubcommandDefinition defnA = idToDefn.get(defnId);

            // done if there is no parent defined for A or B
            if (defnB.getParentId() == null && defnA.getParentId() == null) {
                return defnA;
            }

            // done if there is an A & B with a common parent
            if (defnB.getParentId() != null && defnA.getParentId() != null && defnB.getParentId().equals(defnA.getParentId())) {
                return defnA;
            }
        }
        return null;
    }

    /**
     * @return true if successful, throws an AssertionError if there are any problems
     */
    public boolean validate() {
        loadSubcommands();
        Set<String> ids = new HashSet<String>();
        for (ISubcommandDefinition d : subcommands) {
            SubcommandDefinition defn = (SubcommandDefinition) d;

            // if there is no name throw an assertion
            String fullName = defn.getFullSubcommandName();
            if (fullName == null) {
                throw new AssertionError(NLS.bind(Messages.SubcommandLoader_0, defn
                        .getId()));
            }

            // if there is no id throw an assertion
            String id = defn.getId();
            if (id == null) {
                throw new AssertionError(NLS.bind(Messages.SubcommandLoader_1, fullName));
            }

            // same id multiple times throw an assertion
            if (ids.contains(id)) {
                throw new AssertionError(NLS.bind(Messages.SubcommandLoader_2, id));
            }
            ids.add(id);

            // assert there is either an @optionsClass or @longHelp
            if (defn.getOptionsClass() == null && defn.getLongHelp() == null) {
                throw new AssertionError(NLS.bind(Messages.SubcommandLoader_3, fullName, id));
            }

            // assert each definition has no ancestor with the same id
            if (defn.getParentId() != null) {
                // The walk follows parent links and fails as soon as an id repeats. For example,
                // with B's parent A and A's parent B, the walk from B adds B, then A, then meets B
                // again and throws.
                Set<String> ancestors = new HashSet<String>();
                ISubcommandDefinition parent = defn.getParent();
                do {
                    if (ancestors.contains(parent.getId())) {
                        throw new AssertionError(NLS.bind(Messages.SubcommandLoader_4, defn.getId(), parent.getId()));
                    }
                    ancestors.add(parent.getId());
                    parent = parent.getParent();
                } while (parent != null);
            }
        }

        return true;
    }

    public ISubcommandDefinition loadToplevel(String name) {
        loadSubcommands();

        // Exact full names are checked across every definition before aliases, so a name always
        // wins over another definition's alias. Only definitions without a parent are considered.
        for (ISubcommandDefinition subcommand : subcommands) {
            if (name.equals(subcommand.getFullSubcommandName())
                    && subcommand.getParent() == null) {
                return subcommand;
            }
        }

        for (ISubcommandDefinition candidate : subcommands) {
            for (String alias : candidate.getAliases())
                if (name.equals(alias) && candidate.getParent() == null)
                    return candidate;
        }

        return null;
    }

    public Collection<ISubcommandDefinition> getAllDefinitions() {
        loadSubcommands();
        // Returns the loader's own list rather than a copy, so changes a caller makes are seen by
        // every later query.
        return subcommands;
    }

    /**
     * @param defn
     * @return a collection of SubcommandDefinition that are the immediate children of defn
     */
    public Collection<ISubcommandDefinition> getChildSubcommands(ISubcommandDefinition defn) {
        String id = defn.getId();
        // The id is checked before loading, so a definition without an id fails even when nothing
        // has been loaded yet.
        if (id == null) {
            throw new IllegalArgumentException(Messages.SubcommandLoader_5);
        }

        loadSubcommands();
        ArrayList<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(subcommands.size());

        for (ISubcommandDefinition child : subcommands) {
            String parentId = child.getParentId();
            // Only direct children match; grandchildren must be fetched by calling this again on
            // each child.
            if (parentId == null || !id.equals(parentId)) {
                continue;
            }
            children.add(child);
        }
        return children;
    }
}
