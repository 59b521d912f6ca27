/*
 * Wraps one plugin-registry configuration element that describes a CLI subcommand, and reads that
 * element's attributes on demand. Name and short help are cached once they come back non-null,
 * while every other attribute is read afresh on each call. Parent, ancestor and child lookups all
 * go through the shared SubcommandLoader, which supplies every definition and each definition's
 * children. Option sources and runnable subcommands are created as executable extensions from
 * class-valued attributes, and CoreException is wrapped in the matching load exception.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

class SubcommandDefinition implements ISubcommandDefinition {

    IConfigurationElement ext;

    private final SubcommandLoader loader;

    // looked up lazily; while a required attribute is missing, every call
    // looks it up again and reports the missing attribute again

    private String name = null;

    private String shortHelp = null;

    private PrintStream printStream;

    /**
     * The print stream is where missing required attributes are reported; nothing here closes it.
     */
    public SubcommandDefinition(SubcommandLoader loader, IConfigurationElement config,
            PrintStream printStream) {
        this.loader = loader;
        ext = config;
        this.printStream = printStream;
    }

    @Override
    public IConfigurationElement getConfigurationElement() {
        return ext;
    }

    @Override
    public String getAttr(String attrName) {
        return getAttr(attrName, false);
    }

    /**
     * A required attribute that is absent is only reported, not rejected: null is still returned,
     * so callers must handle null themselves.
     */
    private String getAttr(String attrName, boolean required) {
        String attr = ext.getAttribute(attrName);
        if (required && attr == null) {
            printStream.println(NLS.bind(Messages.SubcommandDefinition_0, attrName));
        }
        return attr;
    }

    @Override
    public String getFullSubcommandName() {
        if (name == null) {
            name = getAttr(Constants.PT_ATTR_NAME, true);
        }
        return name;
    }

    @Override
    public String getShortHelp() {
        if (shortHelp == null) {
            shortHelp = getAttr(Constants.PT_ATTR_SHORT_HELP, true);
        }
        return shortHelp;
    }

    public String getLongHelp() {
        return ext.getAttribute(Constants.PT_ATTR_LONG_HELP);
    }

    public String getOptionsClass() {
        return ext.getAttribute(Constants.PT_ATTR_OPTIONS);
    }

    /**
     * Without an options class an empty Options(false) is built, and the attribute's long help is
     * then the only help, as the assertion expects. With a class, the IOptionSource it names
     * supplies the options and long help becomes optional.
     */
    @Override
    public Options getOptions() throws LoadOptionsException, ConflictingOptionException {
        Options opts = null;
        boolean mustSet = true;
        if (getOptionsClass() == null) {
            opts = new Options(false);
        } else {
            IOptionSource src;
            try {
                src = (IOptionSource) ext
                        .createExecutableExtension(Constants.PT_ATTR_OPTIONS);
            } catch (CoreException e) {
                throw new LoadOptionsException(name, e);
            }
            opts = src.getOptions();
            mustSet = false;
        }
        String longHelp = getLongHelp();
        assert (!mustSet || longHelp != null) : "Extension point for subcommand \"" //$NON-NLS-1$
                + getId() + "\" does not set options class or long help."; //$NON-NLS-1$
        // When the long-help attribute is absent, the Options are returned without any setLongHelp
        // call.
        if (longHelp != null)
            opts.setLongHelp(longHelp);
        return opts;
    }

    @Override
    public ISubcommand loadSubcommand() throws LoadSubcommandException {
        try {
            if (getSubcommandName() == null)
                return null;
            return (ISubcommand) ext.createExecutableExtension(Constants.PT_ATTR_CLASS);
        } catch (CoreException e) {
            throw new LoadSubcommandException(name, e);
        }
    }

    public String getSubcommandName() {
        return ext.getAttribute(Constants.PT_ATTR_CLASS);
    }

    @Override
    public String[] getAliases() {
        String aliasString = getAttr(Constants.PT_ATTR_ALIASES, false);
        if (aliasString == null)
            return new String[0];
        // The split is on runs of whitespace, so "list  ls" gives ["list", "ls"]; a leading space
        // yields an empty first alias.
        return aliasString.split("\\s+"); //$NON-NLS-1$
    }

    @Override
    public String getModuleName() {
        return ext.getContributor().getName();
    }

    @Override
    public String getId() {
        return getAttr(Constants.PT_ATTR_ID, false);
    }

    @Override
    public String getParentId() {
        return getAttr(Constants.PT_ATTR_PARENT, false);
    }

    /**
     * A linear scan over every loaded definition returns the first one whose id equals the parent
     * attribute, and a parent id that names no definition throws instead of returning null.
     */
    @Override
    public ISubcommandDefinition getParent() {
        String parentId = getParentId();
        if (parentId == null)
            return null;
        Collection<ISubcommandDefinition> all = loader.getAllDefinitions();
        if (parentId != null) {
            for (ISubcommandDefinition defn : all) {
                if (parentId.equals(defn.getId()))
                    return defn;
            }
        }
        throw new IllegalArgumentException(NLS.bind(Messages.SubcommandDefinition_11, parentId));
    }

    @Override
    public List<ISubcommandDefinition> getAncestors() {
        // Each parent is pushed to the front, so for c whose parent is b whose parent is a, the
        // result is [a, b], root first and without this definition itself.
        LinkedList<ISubcommandDefinition> ancestors = new LinkedList<ISubcommandDefinition>();
        ISubcommandDefinition parent = getParent();
        while (parent != null) {
            ancestors.addFirst(parent);
            parent = parent.getParent();
        }
        return ancestors;
    }

    @Override
    public boolean isParent() {
        // Children come from the loader, so the answer reflects whatever definitions it has
        // loaded.
        Collection<ISubcommandDefinition> children = loader.getChildSubcommands(this);
        if (children.size() > 0)
            return true;
        return false;
    }

    @Override
    public boolean isRunnable() {
        if (ext.getAttribute(Constants.PT_ATTR_CLASS) != null)
            return true;
        return false;
    }

    /**
     * Exact names are checked across all children before any alias, so a child named "x" wins over
     * a sibling that lists "x" as an alias. A name matching neither throws
     * IllegalArgumentException.
     */
    @Override
    public ISubcommandDefinition getChild(String childName) {
        Collection<ISubcommandDefinition> children = loader.getChildSubcommands(this);
        for (ISubcommandDefinition child : children) {
            if (childName.equals(child.getFullSubcommandName()))
                return child;
        }
        for (ISubcommandDefinition sibling : children) {
            for (String alias : sibling.getAliases()) {
                if (childName.equals(alias))
                    return sibling;
            }
        }
        throw new IllegalArgumentException(NLS.bind(Messages.SubcommandDefinition_12, childName));
    }

    @Override
    public Collection<ISubcommandDefinition> getChildren() {
        return loader.getChildSubcommands(this);
    }

    @Override
    public boolean showInHelpListing(final IClientConfiguration config) {
        // Only the presence of the hide attribute matters, so any value, even "false", hides the
        // entry.
        if (ext.getAttribute(Constants.PT_ATTR_HIDE) == null)
            return true;
        return false;
    }

    /**
     * One compiled pattern is shared by all instances. Pattern is immutable, so if two threads
     * race to set it, the only cost is compiling it twice.
     */
    private static volatile Pattern SCOPE_SPLITTER = null;

    /**
     * Matching is exact and case-sensitive against the scopes from getScopes.
     */
    public static boolean inGroup(IConfigurationElement config, String requestedGroup) {
        Collection<String> scopes = getScopes(config);
        if (scopes.contains(requestedGroup))
            return true;
        return false;
    }

    public static Collection<String> getScopes(IConfigurationElement config) {
        String actual = config.getAttribute(Constants.PT_ATTR_SCOPE);
        // A missing or blank scope attribute places the element in the default scope alone.
        if (actual == null || actual.trim().length() == 0) {
            return Collections.singleton(Constants.PT_ATTR_SCOPE_DEFAULT);
        }
        Pattern splitter = SCOPE_SPLITTER;
        if (SCOPE_SPLITTER == null)
            splitter = SCOPE_SPLITTER = Pattern.compile("\\s+"); //$NON-NLS-1$
        ArrayList<String> scopes = new ArrayList<String>(5);
        // For example, "admin  beta" splits into ["admin", "beta"].
        for (String group : splitter.split(actual)) {
            scopes.add(group);
        }
        return scopes;
    }

    @Override
    public SubcommandLoader getLoader() {
        return loader;
    }

    /**
     * Missing or non-integer values fall back to 1, so "5" yields 5 and "high" yields 1.
     */
    public int getOverrideValue() {
        int overrideValue = 1;
        String override = getAttr(Constants.PT_ATTR_OVERRIDE, false);
        if (override != null) {
            try {
                overrideValue = Integer.parseInt(override);
            } catch (NumberFormatException e) {
                // not a number: keep the default
            }
        }
        return overrideValue;
    }

    @Override
    public boolean isDeprecated() {
        // Like hide, deprecation is signalled by the attribute's presence, whatever its value.
        if (ext.getAttribute(Constants.PT_ATTR_DEPRECATED) != null)
            return true;        
        return false;
    }
}
