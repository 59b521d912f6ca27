/*
 * Implements a subcommand that prints, for each module contributing subcommands, the bundle's
 * symbolic name and version, followed by a wrapped, comma-separated list of its commands. run
 * first calls getCommands, which groups the configured subcommand definitions by module name and
 * hands each group to getVersion. getVersion reads that bundle's version header and records the
 * sorted command list in the shared commandList field. displayCommands then walks that map and
 * writes one indented block per entry to standard output.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.subcommands;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.util.SubcommandUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class VersionCmd implements ISubcommand, IOptionSource {
    
    /**
     * Keyed by a one-entry map of symbolic name to version, with the joined command list as the
     * value. The field lives as long as the instance, so entries from an earlier run stay in it
     * and are printed again.
     */
    private Map<Map<String, String>, String> commandList = new HashMap<Map<String, String>, String>();

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options options = new Options(false, true);
        options.setLongHelp(Messages.VersionCmd_0);
        return options;
    }
            
    public void initialize(IClientConfiguration config) throws CLIClientException { return; }

    @Override
    public int run(IClientConfiguration config) throws CLIClientException {
        // Order matters here: displayCommands prints only what getCommands has already put into
        // commandList.
        getCommands(config);
        displayCommands(config, commandList);
        return 0;
    }
    
    public Map<Map<String, String>, String> getCommands(IClientConfiguration config) throws CLIClientException {
		// Buckets definitions by module name so each bundle is looked up once; three definitions
		// from module A and one from B give two lists.
		Map<String, List<ISubcommandDefinition>> grouped = new HashMap<String, List<ISubcommandDefinition>>();
	    for (ISubcommandDefinition defn : config.getSubcommandDefinitions()) {
	        List<ISubcommandDefinition> list = grouped.get(defn.getModuleName());
	        if (list == null) {
	            list = new ArrayList<ISubcommandDefinition>();
	            grouped.put(defn.getModuleName(), list);
	        }
	        list.add(defn);
	    }
	
	    // Deprecated subcommands are left out of the listing unless SHOW_DEPRECATED_HELP is set to
	    // 1 or true.
	    boolean showDeprecatedHelp = SubcommandUtil.isEnvironmentVarSet("SHOW_DEPRECATED_HELP", //$NON-NLS-1$
                                                                        new String[] { "1", "true" }, //$NON-NLS-1$ //$NON-NLS-2$
                                                                        config);
	    
	    // HashMap iteration has no defined order, so the order in which modules are processed and
	    // printed is not fixed.
	    for (Iterator<Map.Entry<String, List<ISubcommandDefinition>>> i = grouped.entrySet().iterator(); i.hasNext();) {
	        Map.Entry<String, List<ISubcommandDefinition>> entry = i.next();
	
	        getVersion(entry.getKey(), entry.getValue(), showDeprecatedHelp, config);
	    }
	    return commandList;
    }

    private void getVersion(String bundleName, List<ISubcommandDefinition> defns, boolean showDeprecatedHelp, IClientConfiguration config) {	    
	    Bundle bundle = Platform.getBundle(bundleName);
	    // Fallback text kept when no manifest header name matches bundle-version.
	    String version = Messages.VersionCmd_2;
		Dictionary<String, String> headers = bundle.getHeaders();
	    String VERSION_KEY = "bundle-version"; //$NON-NLS-1$
			// The loop stops at the first matching header, so if several names differ only in
			// case, the Dictionary's enumeration order decides which one wins.
			for(Enumeration<String> i = headers.keys();i.hasMoreElements();){
				String candidate = i.nextElement();
				
				// Do a case-insensitive comparison.
				if(VERSION_KEY.equals(candidate.toLowerCase())){
					version = headers.get(candidate);
					break;
				}
			}
	    // The key uses the bundle's symbolic name, not the module name it was looked up by.
	    String namespace = bundle.getSymbolicName();
	    Map<String, String> key = new HashMap<String, String>();	//<Plug-in Namespace, Plug-in Version No>
	    key.put(namespace, version);
	    StringBuffer buf = new StringBuffer();
	    ArrayList<String> commands = new ArrayList<String>();
	    for (ISubcommandDefinition defn : defns) {
	    	// Skipped definitions leave no trace. If every definition in a group is skipped, an
	    	// empty string is still stored, so the bundle's header is still printed.
	    	if (defn.isDeprecated() && !showDeprecatedHelp)
	    		continue;
	    	StringBuffer command = new StringBuffer();
	    	// Builds the ancestors' names followed by the definition's own name, each joined by a
	    	// slash; an ancestor workspace and the name list give workspace/list.
	    	for (ISubcommandDefinition ancestor : defn.getAncestors()) {
	    		command.append(ancestor.getFullSubcommandName());
	    		command.append('/');
	    	}
	    	command.append(defn.getFullSubcommandName());
	    	commands.add(command.toString());
	    }
	    // The sort ignores case, so Zeta comes after alpha instead of before it as plain String
	    // ordering would put it.
	    Collections.sort(commands, new Comparator<String>() {
	    	public int compare(String a, String b) { return a.compareToIgnoreCase(b); }
	    });
	    Iterator<String> i = commands.iterator();
	    // A separator goes only before the second and later items, so [a, b] becomes "a, b" with
	    // no trailing comma.
	    while (i.hasNext()) {
	    	if (buf.length() > 0) {
	    		buf.append(", "); //$NON-NLS-1$
	    	}
	    	buf.append(i.next());
	    }
		// A later group that produces an equal name-and-version key replaces this entry.
		commandList.put(key, buf.toString());
    }
    
	public void displayCommands(IClientConfiguration config, Map<Map<String, String>, String> commandList) {
		for(Iterator<Map.Entry<Map<String, String>, String>> j = commandList.entrySet().iterator(); j.hasNext(); ){
			Map.Entry<Map<String, String>, String> entry = j.next();
			// Null keys or values are skipped; entries built by getVersion always carry both.
			if(entry.getKey() != null && entry.getValue() != null){
				// For maps built by getVersion, each key holds a single entry, so this prints one
				// header line per bundle.
				for(Iterator<Map.Entry<String, String>> i = entry.getKey().entrySet().iterator(); i.hasNext();){
					Map.Entry<String, String> entry1 = i.next();
					config.getContext().stdout().println(NLS.bind(Messages.VersionCmd_3, entry1.getKey(), entry1.getValue()));
				}
				config.getContext().stdout().println(Messages.VersionCmd_5);
				IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout(), 2);
				// The wrap width subtracts the indent so indented lines fit the terminal; a width
				// of 80 leaves 78 characters per line.
				Collection<String> lines = StringUtil.wrap(entry.getValue().toString(), SubcommandUtil.getTerminalWidth(config)
						- out.getIndent());
				for (Iterator<String> i = lines.iterator(); i.hasNext();) {
					out.println(i.next());
				}
				// A blank line separates one bundle's block from the next.
				config.getContext().stdout().println();
			}
		}
	}
}
