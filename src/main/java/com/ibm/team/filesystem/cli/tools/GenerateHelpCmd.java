/*
 * Writes an HTML help set for the command-line tool: an index page that lists the top-level
 * subcommands and their children, plus one page per runnable subcommand giving its usage, aliases
 * and options. run resolves the target directory against the working directory, creates a
 * fixed-name subfolder inside it, and passes it to generateHelp. generateHelp sorts the subcommand
 * definitions by full name and, for each visible one, writes index entries and calls the
 * per-command page writer. Each page uses one of two usage layouts, chosen by whether the options
 * support the newer help format, and both layouts end in showUsageCommon, which tables the
 * options. The fields config and lang are set by run and read by the later writers, so run must
 * come first.
 */
package com.ibm.team.filesystem.cli.tools;

import com.ibm.team.filesystem.cli.core.util.CLIFileSystemClientException;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.INamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IPositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.OptionGroupUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * A subcommand that generates the html for the subcommand help.
 */
public class GenerateHelpCmd implements ISubcommand, IOptionSource {
	
	/**
	 * Orders definitions by case-sensitive lexicographic comparison of their full names, so "list"
	 * sorts before "load" and any capitalised name sorts before all lower-case ones.
	 */
	public static class SubcommandNameCompator implements Comparator<ISubcommandDefinition> {
	    @Override
	    public int compare(ISubcommandDefinition o1, ISubcommandDefinition o2) {
	        return o1.getFullSubcommandName().compareTo(o2.getFullSubcommandName());
	    }
	}
	
	/**
	 * Sorts by short option name, ignoring case, and uses long names only when neither option has
	 * a short name. If only one option has a name at the compared level, the option without one
	 * sorts first. If neither has any name, the one with fewer arguments sorts first.
	 */
	private static final class NamedOptionComparator implements Comparator<INamedOptionDefinition> {
	    public int compare(INamedOptionDefinition o1, INamedOptionDefinition o2) {
	        String s1 = o1.getShortOpt();
	        String s2 = o2.getShortOpt();
	        if (s1 == null && s2 == null) {
	            s1 = o1.getLongOpt();
	            s2 = o2.getLongOpt();
	        }
	        if (s1 != null && s2 != null) {
	            return s1.compareToIgnoreCase(s2);
	        }
	        if (s1 != null) {
	            return 1;
	        }
	        if (s2 != null) {
	            return -1;
	        }
	        // Both options have no short or long name here, so the difference in argument counts
	        // decides the order.
	        return o1.getArgCount() - o2.getArgCount();
	    }
	}

	/**
	 * Null until run stores the configuration. generateHelp, the usage writers and
	 * hasVisibleChildren read it afterwards.
	 */
	IClientConfiguration config = null;
	/**
	 * Stays null unless the lang option is given, in which case writeHTMLTopPart adds it as the
	 * html tag's lang attribute.
	 */
	String lang = null;
	
	public static final String NO_HELP_STRING = Messages.HelpCmd_0;
	public static final String HELP_FOLDERNAME = "scmclihelp";
	public static final String HELP_FILENAME = "scm_cli.html";
    /**
     * A positional option with a minimum and maximum count of one, so exactly one directory
     * argument is expected.
     */
    public static PositionalOptionDefinition OPT_DIRECTORY = new PositionalOptionDefinition("directory", 1, 1);
    
    /**
     * Short name "l", long name "lang", taking one argument.
     */
    public static final NamedOptionDefinition OPT_LANG = new NamedOptionDefinition("l", "lang", 1);

	public Options getOptions() throws ConflictingOptionException {
		Options options = new Options(false);
		options.setLongHelp("Generate html help for all the subcommands.");
		options.addOption(OPT_DIRECTORY, "The directory where the help files are written.");
		options.addOption(OPT_LANG, "The language to be set in the HTML tag.");
		return options;
	}

	/**
	 * Nothing is prepared here, because run stores all the state the writers need.
	 */
	public void initialize(IClientConfiguration config) {}

	public int run(IClientConfiguration config) throws CLIClientException {
		this.config = config;
		ICommandLine subargs = config.getSubcommandCommandLine();
		if (subargs.hasOption(OPT_LANG)) {
			lang = subargs.getOption(OPT_LANG);
		}
		// The directory positional requires one value, so this is read without a presence check.
		String helpFolderPath = subargs.getOption(OPT_DIRECTORY);
		
		ILocation helpFolderLoc;
        try {
            // A relative path is resolved against the current working directory. Resolution
            // failures are rethrown as client exceptions.
            helpFolderLoc = SubcommandUtil.makeAbsolutePath(
            		config.getContext().getCurrentWorkingDirectory(), helpFolderPath);
            
        } catch (FileSystemException e) {
            throw new CLIClientException(e);
        }		
		// Output always goes into a scmclihelp subfolder. For example, an argument "out" gives
		// <cwd>/out/scmclihelp.
		File helpFolder = new File(helpFolderLoc.toOSString(),HELP_FOLDERNAME);
		
		// The result of mkdirs is not checked. If the folder cannot be created, opening the index
		// file's stream fails later.
		helpFolder.mkdirs();
		
		try {
			generateHelp(helpFolder);
			// An IOException while writing the index is only printed inside generateHelp, so this
			// path still returns 0.
			return 0;
		}
		catch(FileSystemException e) {
			throw new CLIClientException(e);
		}
	}
	
	private void generateHelp(File helpFolder) throws FileSystemException {
		File helpFilePath = new File(helpFolder, HELP_FILENAME);
		BufferedWriter writer = null;
	    try {
            // The index file is written as UTF-8, which matches the charset declared in the meta
            // tag of the top part.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(helpFilePath), "UTF-8" )); //$NON-NLS-1$
            
            // write the top part of the html
            writeHTMLTopPart(writer,null);
            writer.write("<body>"); //$NON-NLS-1$
            writer.newLine();
            
            // The definitions are copied into a new list so that sorting does not reorder the
            // configuration's collection.
            List<ISubcommandDefinition> subcommands = new ArrayList<ISubcommandDefinition>(config.getSubcommandDefinitions());
            Collections.sort(subcommands, new SubcommandNameCompator());
            List<FileSystemException> exceptions = new LinkedList<FileSystemException>();
            StringBuffer erroringNames = new StringBuffer();
            
            for (ISubcommandDefinition defn : subcommands) {
                if (defn.showInHelpListing(config)) {
                    // A parent is listed when it is not deprecated or when it still has a shown,
                    // non-deprecated child. A leaf is listed only when it is not deprecated.
                    if (defn.isParent() ? !defn.isDeprecated() || hasVisibleChildren(defn) : !defn.isDeprecated()) {
                        try {
                            generateSubcommandHelp(config, defn, helpFolder, writer);
                        } catch (FileSystemException e) {
                            // A failure for one subcommand does not stop the loop. The name is
                            // printed, the exception is kept, and the names are joined with the
                            // HelpCmd_10 separator for the final report.
                            config.getContext().stderr().println(NLS.bind(Messages.HelpCmd_9, defn.getFullSubcommandName()));
                            exceptions.add(e);
                            if (erroringNames.length() > 0) {
                                erroringNames.append(Messages.HelpCmd_10);
                            }
                            erroringNames.append(defn.getFullSubcommandName());
                        }
                    }
                }
            }
            
            if (exceptions.size() > 0) {
                // The failures are raised only after every subcommand has been tried. This
                // FileSystemException is not caught by the IOException handler below, so it
                // reaches run, and the finally block still closes the index.
                throw StatusHelper.internalError(NLS.bind(Messages.HelpCmd_11, erroringNames.toString()), exceptions);
            }
        } catch (IOException e) {
        	// Write failures on the index are reported on stderr and are not rethrown.
        	config.getContext().stderr().println("IOException when creating a writer for " + helpFilePath.getAbsolutePath()); //$NON-NLS-1$
        }
        finally {
        	try {
        		if (writer != null) {
        			// The closing tags are written in finally, so even a partly written index ends
        			// with them.
        			writer.write("</body></html>"); //$NON-NLS-1$
		            writer.flush();
		            writer.close();
	            }
	        } catch (IOException e1) {
	        }
        }
	}
	
	/**
	 * A null commandName makes the page title fall back to the generic help title, which is how
	 * the index page is titled.
	 */
	private void writeHTMLTopPart(BufferedWriter writer,String commandName) throws IOException {
		// define the top part of html
        if (lang != null) {
        	// The lang value is inserted into the attribute exactly as it was given on the command
        	// line.
        	writer.write("<html lang=\"" + lang + "\">"); //$NON-NLS-1$  //$NON-NLS-2$  
        } else {
        	writer.write("<html>"); //$NON-NLS-1$
        }
        writer.newLine();
        writer.write("<head>"); //$NON-NLS-1$
        writer.newLine();
        String title = commandName != null ? commandName : Messages.HelpCmd_title;
        writer.write("<title>" + title + "</title>"); //$NON-NLS-1$  //$NON-NLS-2$
        writer.newLine();
        writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"); //$NON-NLS-1$
        writer.newLine();
        writer.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"PLUGINS_ROOT/com.ibm.help.common.resources.doc/css/help.css\" />"); //$NON-NLS-1$
        writer.newLine();
        writer.write("</head>"); //$NON-NLS-1$
        writer.newLine();
	}

    /**
     * Converts both kinds of option-loading error into a failure whose message names the
     * subcommand.
     */
    private Options getOptions(ISubcommandDefinition defn) throws CLIFileSystemClientException {
        String commandName = defn.getFullSubcommandName();
        Options options;
        try {
            options = defn.getOptions();
        } catch (ISubcommandDefinition.LoadOptionsException e) {
            // The message is taken from the cause wrapped inside the load exception, not from the
            // exception itself.
            throw StatusHelper.failure(
                    NLS.bind(Messages.HelpCmd_16, commandName, e.getCause().getMessage()), e);
        } catch (ConflictingOptionException e) {
            throw StatusHelper.failure(
                    NLS.bind(Messages.HelpCmd_17, commandName, e.getMessage()), e);
        }
        return options;
    }
	
	private void generateSubcommandHelp(IClientConfiguration config, ISubcommandDefinition defn, File helpFolder, BufferedWriter writer) 
			throws FileSystemException, IOException {
		// The ancestors' names, each followed by a space, come before this command's own name. For
		// example, ancestor "workspace" and name "create" give "workspace create".
		List<ISubcommandDefinition> ancestors = defn.getAncestors();
		StringBuffer commandNameHierarchy = new StringBuffer();
		for (ISubcommandDefinition ancestor : ancestors) {
        	commandNameHierarchy.append(ancestor.getFullSubcommandName());
        	commandNameHierarchy.append(" "); //$NON-NLS-1$
        }
		commandNameHierarchy.append(defn.getFullSubcommandName());
		String commandName = commandNameHierarchy.toString();
    	
		// Only commands with no ancestors get a heading and description on the index page.
		if (ancestors == null || ancestors.size() == 0) {
			// top-level command
			boolean isLink = true;
			// A top-level leaf is always linked. A top-level parent is linked only when it is
			// runnable and not deprecated, because only then is its own page written.
			if (defn.isParent()) {
				// parent, linked only when runnable and not deprecated
				isLink = false;
				if (defn.isRunnable()) {
					if (defn.isDeprecated()) {
						isLink = false;
					} else {
						isLink = true;
					}
				}
			}
			
			// write command name in the body.  Only first level commands are in the body.
			writeSubcommandName(writer, commandName, null, isLink);
	        // write  command help
	        String help = defn.getShortHelp();
	        if (help != null && help.length() > 0) {
	        	writeDescription(writer, help);
	        }
	        writeNewLine(writer);
	        
		}
		
		// Parents list their children in an indented table on the index writer, whether or not the
		// parent itself had a heading written.
		if (defn.isParent()) {
			// a parent level command
			List<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(defn.getChildren());
			Collections.sort(children, new SubcommandNameCompator());
			writer.write("<table border=\"0\">"); //$NON-NLS-1$
			writer.newLine();
			for (ISubcommandDefinition child : children) {
				// each child, write command, short help in their own style, plus link
				writer.write("<tr>");
				writer.newLine();
				// The empty 50-pixel cell indents the child rows under the parent.
				writer.write("<td style=\"width: 50px\">");
				writer.write("</td>");
				writer.newLine();
				writer.write("<td>");
				writer.write("<p>");
				// Only leaf children are linked. The link joins this command's name and the
				// child's name, which matches the page file name built from the child's own
				// ancestor chain when that chain ends with this command.
				writeSubcommandName(writer, child.getFullSubcommandName(), commandName, !child.isParent());
		        String help = child.getShortHelp();
		        if (help != null && help.length() > 0) {
		        	writer.write(help);
		        }
		    	writer.write("</p>");
				writer.write("</td>");
				writer.newLine();
				writer.write("</tr>");
				writer.newLine();
			}
			writer.write("</table>");
		    writer.newLine();
		    
		    // A parent gets its own page only when it is runnable and not deprecated, so all its
		    // other cases stop here after the child table.
		    if (!defn.isRunnable()) {
		    	// parent & not runable, no need for the html for this command
		    	return;
		    }
		    if (defn.isDeprecated()) {
		    	return;
		    }
		}
		
		// Spaces become underscores, so "workspace create" gets the page workspace_create.html in
		// the help folder.
		String subcommandHelpFileName = commandName.replace(' ', '_') + ".html";
		File subcommandHelpFile = new File(helpFolder, subcommandHelpFileName);
		generateSubcommandHelp(defn, commandName, subcommandHelpFile);
	}

	
	private void generateSubcommandHelp(ISubcommandDefinition defn, String commandName, File subcommandHelpFile) 
			throws IOException, FileSystemException {
		// The options are loaded before the file is opened, so a loading failure throws before any
		// page file is created.
		Options options = getOptions(defn);
		String commandHelp = options.getLongHelp();
		// An empty or missing long help falls back to the short help.
		if (commandHelp == null || commandHelp.length() == 0) {
			commandHelp = defn.getShortHelp();
		}
		
		BufferedWriter subCmdWriter = null;
		try {
			subCmdWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(subcommandHelpFile), "UTF-8" )); //$NON-NLS-1$
			
			writeHTMLTopPart(subCmdWriter, commandName);	
	        subCmdWriter.write("<body>"); //$NON-NLS-1$
	        subCmdWriter.newLine();
			// write  command
			writeSubcommandName(subCmdWriter, commandName, null, false);
	        // write  command help
	        if (commandHelp != null && commandHelp.length() > 0) {
	        	writeDescription(subCmdWriter, commandHelp);
	        }
	        
	        // The ancestor names are joined with the HelpCmd_13 separator so they can prefix each
	        // alias.
	        List<ISubcommandDefinition> ancestors = defn.getAncestors();
	        StringBuffer parentCommands = new StringBuffer();
            if (ancestors != null) {
    		    boolean trailing = false;
                for (ISubcommandDefinition ancestor : ancestors) {
                	if (trailing) {
                		parentCommands.append(Messages.HelpCmd_13);
                	}
        		    trailing = true;
                	parentCommands.append(ancestor.getFullSubcommandName());
                }
            }
            
            // The aliases line is written only when the command has at least one alias.
            String[] aliases = defn.getAliases();
            if (aliases.length > 0) {
            	// write aliases
            	writeText(subCmdWriter, Messages.HelpCmd_21, true);
            	// write alias value
    		    boolean trailing = false;
    		    StringBuffer aliasesStr = new StringBuffer();
                for (String alias : aliases) {
                	if (trailing) {
                		aliasesStr.append(Messages.HelpCmd_10);
                	}
        		    trailing = true;
        		    // A top-level command's alias appears bare. A nested command's alias is
        		    // prefixed by the joined ancestor names and the HelpCmd_13 separator.
        		    aliasesStr.append(parentCommands.toString().isEmpty() ? alias : parentCommands.toString() + Messages.HelpCmd_13 + alias);
                }
                writeText(subCmdWriter, aliasesStr.toString(),false);
            }
	        
            // show usage
	        if (options.getSupportsNewHelp()) {
    			showNewUsage(subCmdWriter, options, commandName);
            } else {
            	showUsage(subCmdWriter, options, commandName);
            }
            
            writeNewLine(subCmdWriter);
	        subCmdWriter.write("<a href=\""); //$NON-NLS-1$
	        // Derives the examples page from this page's file name. For example,
	        // workspace_create.html becomes workspace_create_ex.html.
	        String exampleLink = subcommandHelpFile.getName().replaceAll(".html", "_ex.html"); //$NON-NLS-1$ //$NON-NLS-2$
	        subCmdWriter.write(exampleLink);
	        subCmdWriter.write("\">"); //$NON-NLS-1$
	        writeText(subCmdWriter, Messages.HelpCmd_Example, true);
	        subCmdWriter.write("</a>"); //$NON-NLS-1$
	        
		} catch(IOException e) {}
		finally {
			// The closing tags are written and the writer is closed in finally, after any
			// IOException from the body has been swallowed by the empty catch.
			if (subCmdWriter != null) {
				subCmdWriter.write("</body></html>"); //$NON-NLS-1$
				subCmdWriter.flush();
				subCmdWriter.close();
			}
		}
	}
	
    private void showNewUsage(BufferedWriter subCmdWriter, Options options, String fullSubcommandName) throws IOException {
        // Each returned buffer becomes one usage row, so an options object with several usage
        // forms produces several rows.
        List<StringBuffer> resultOptStrings = OptionGroupUtil.getShortUsageHelpForHtml(options);
        StringBuffer usageString = new StringBuffer();
        // With several rows, a bold heading is written once with an empty argument, and each row's
        // left cell holds only the command name. With a single row, the app name and the command
        // name prefix that one row.
        if (resultOptStrings.size() > 1) {
            subCmdWriter.write("<b>"); //$NON-NLS-1$
	        subCmdWriter.write(NLS.bind(Messages.HelpCmd_23, "")); //$NON-NLS-1$
	        subCmdWriter.write("</b>"); //$NON-NLS-1$
	        subCmdWriter.newLine();
        } else {
            usageString = new StringBuffer(NLS.bind(Messages.HelpCmd_23, config.getContext().getAppName()));
            usageString.append(" "); //$NON-NLS-1$
        }
        
        usageString.append(fullSubcommandName);
        
        for(StringBuffer resultOptString : resultOptStrings) {
	        subCmdWriter.write("<p>"); //$NON-NLS-1$
	        subCmdWriter.write("<table border=\"0\">"); //$NON-NLS-1$
			subCmdWriter.newLine();
			subCmdWriter.write("<tr>"); //$NON-NLS-1$
			subCmdWriter.newLine();
			subCmdWriter.write("<td nowrap valign=\"top\">"); //$NON-NLS-1$
			subCmdWriter.write("<b>"); //$NON-NLS-1$
			subCmdWriter.write(usageString.toString());
			subCmdWriter.write("</b>"); //$NON-NLS-1$
			subCmdWriter.write("</td>"); //$NON-NLS-1$
			subCmdWriter.newLine();

			subCmdWriter.write("<td valign=\"top\">"); //$NON-NLS-1$
			subCmdWriter.write("<b>"); //$NON-NLS-1$
			subCmdWriter.write(resultOptString.toString());
			subCmdWriter.write("</b>"); //$NON-NLS-1$
			subCmdWriter.write("</td>"); //$NON-NLS-1$
			subCmdWriter.newLine();
			subCmdWriter.write("</tr>"); //$NON-NLS-1$
			subCmdWriter.newLine();
			subCmdWriter.write("</table>"); //$NON-NLS-1$
			subCmdWriter.write("</p>"); //$NON-NLS-1$
        }
        showUsageCommon(subCmdWriter, options, true);
    }
	
	private void showUsage(BufferedWriter subCmdWriter, Options options, String fullSubcommandName) throws IOException {
		// The classic usage line is built from the app name, the command name, the HelpCmd_29
		// placeholder when named options exist, and then each positional option.
		StringBuffer usageLine = new StringBuffer(NLS.bind(Messages.HelpCmd_23, config.getContext().getAppName()));
        usageLine.append(" "); //$NON-NLS-1$
        usageLine.append(fullSubcommandName);
        
        if (options.getNamedOptions().size() > 0) {
            usageLine.append(" ").append(Messages.HelpCmd_29); //$NON-NLS-1$
        }
        
        for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
            // A positional with a minimum count above zero is shown as &lt;name&gt; and an
            // optional one as [name]. A maximum count of -1 adds "..." for repeats, for example
            // &lt;directory...&gt;.
            boolean isRequired = opt.getMinCount()>0;
            if (isRequired) {
            	usageLine.append("&lt;"); //$NON-NLS-1$
            } else {
            	usageLine.append("["); //$NON-NLS-1$
            }
            usageLine.append(opt.getName());
            if (opt.getMaxCount() == -1) {
                usageLine.append("..."); //$NON-NLS-1$
            }
            if (isRequired) {
            	usageLine.append("&gt;"); //$NON-NLS-1$
            } else {
            	usageLine.append("]"); //$NON-NLS-1$
            }
        }
        
        writeText(subCmdWriter, usageLine.toString(), true);
        
        showUsageCommon(subCmdWriter, options, false);
	}
	
	/**
	 * Writes a table of positional options and then a table of named options. Hidden named options
	 * are skipped. Named options are sorted only in the classic style, while the newer style keeps
	 * the order in which Options returns them.
	 */
	private void showUsageCommon(BufferedWriter subCmdWriter, Options options, boolean isNewStyle) throws IOException {
       subCmdWriter.write("<table border=\"0\">"); //$NON-NLS-1$
       subCmdWriter.newLine();
       for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
           subCmdWriter.write("<tr>"); //$NON-NLS-1$
           subCmdWriter.newLine();
           subCmdWriter.write("<td valign=\"top\">"); //$NON-NLS-1$
           subCmdWriter.write(opt.getName());
           subCmdWriter.write("</td>"); //$NON-NLS-1$
           subCmdWriter.newLine();
           subCmdWriter.write("<td valign=\"top\">"); //$NON-NLS-1$
           // The help text for each option is looked up in the options by the option's id.
           subCmdWriter.write(options.getHelpFor(opt.getId()));
           subCmdWriter.write("</td>"); //$NON-NLS-1$
           subCmdWriter.newLine();
           subCmdWriter.write("</tr>"); //$NON-NLS-1$
           subCmdWriter.newLine();
       }
       subCmdWriter.write("</table>"); //$NON-NLS-1$
       subCmdWriter.newLine();
       
       if (options.getNamedOptions().size() > 0) {
           writeText(subCmdWriter, Messages.HelpCmd_31, true);
       }
       
       // The named options are copied so that sorting does not reorder the list held by the
       // options.
       List<INamedOptionDefinition> namedOptions = new ArrayList<INamedOptionDefinition>(options.getNamedOptions());
       
       if (!isNewStyle) {
    	   Collections.sort(namedOptions, new NamedOptionComparator());
       }
       
       subCmdWriter.write("<table border=\"0\">"); //$NON-NLS-1$
       subCmdWriter.newLine();
       for (INamedOptionDefinition opt : namedOptions) {
           if (opt.isHidden()) {
               continue;
           }
           StringBuffer buf = new StringBuffer();
           getFormattedNamedOption(opt, buf, isNewStyle);
           subCmdWriter.write("<tr>"); //$NON-NLS-1$
           subCmdWriter.newLine();
           subCmdWriter.write("<td valign=\"top\">"); //$NON-NLS-1$
           subCmdWriter.write(buf.toString());
           subCmdWriter.write("</td>"); //$NON-NLS-1$
           subCmdWriter.newLine();
           subCmdWriter.write("<td valign=\"top\">"); //$NON-NLS-1$
           subCmdWriter.write(options.getHelpFor(opt.getId()));
           subCmdWriter.write("</td>"); //$NON-NLS-1$
           subCmdWriter.newLine();
           subCmdWriter.write("</tr>"); //$NON-NLS-1$
           subCmdWriter.newLine();
       }
       subCmdWriter.write("</table>"); //$NON-NLS-1$
       
       writeNewLine(subCmdWriter);
    }
	
    /**
     * In the classic style the names are formatted as "-l [--lang]", or as "--lang" when there is
     * no short name. The newer style produces "-l, --lang" followed by argument placeholders.
     */
    private void getFormattedNamedOption(INamedOptionDefinition opt, StringBuffer buf, boolean isNewStyle) {
        if (!isNewStyle) {
            boolean hasShortOpt = false;
            if (opt.getShortOpt() != null) {  
                buf.append("-" + opt.getShortOpt()); //$NON-NLS-1$
                hasShortOpt = true;
            }
            if (opt.getLongOpt() != null) {
                if (hasShortOpt) {
                	buf.append(" "); //$NON-NLS-1$
                }
               if (hasShortOpt) {
                   buf.append("["); //$NON-NLS-1$
               }
               buf.append("--" + opt.getLongOpt()); //$NON-NLS-1$
               if (hasShortOpt) {
                   buf.append("]"); //$NON-NLS-1$
               }
            }
        } else {
        	boolean hasShortOpt = false;
        	if (opt.getShortOpt() != null) {  
        		buf.append("-" + opt.getShortOpt()); //$NON-NLS-1$
        		hasShortOpt = true;
        	}
        	if (opt.getLongOpt() != null) {
                String commaSequence = ", "; //$NON-NLS-1$
                if (!hasShortOpt) {
                /*
                    Format this as
                    
                    "     --quiet
                         -v, --verbose
                    */
                    int whiteSpaceLength = "-".length()+1+commaSequence.length(); //$NON-NLS-1$
                    for (int i = 0; i<whiteSpaceLength; i++) {
                        buf.append("&nbsp;"); //$NON-NLS-1$
                    }
               } else {
            	   buf.append(commaSequence);
               }
               buf.append("--" + opt.getLongOpt()); //$NON-NLS-1$
        	}
        	
        	// For each argument slot, the slots below the minimum count show as " &lt;arg&gt;" and
        	// the rest use HelpCmd_38. For example, argCount 2 and min 1 give one of each. An
        	// argCount of -1 shows " &lt;arg ...&gt;" instead.
        	if (opt.getArgCount() != -1) {
                int minArgCount = opt.getMinArgCount();
                int argCount = opt.getArgCount();
                for (int i = 0; i < argCount; i++) {
                    if (i < minArgCount) {
                        buf.append(" &lt;arg&gt;"); //$NON-NLS-1$
                    } else {
                        buf.append(Messages.HelpCmd_38);
                    }
                }
            } else {
                buf.append(" &lt;arg ...&gt;"); //$NON-NLS-1$
            }
        }
    }
    
	/**
	 * Returns true as soon as one child is both shown in the help listing and not deprecated. A
	 * parent with no children returns false.
	 */
	private boolean hasVisibleChildren(ISubcommandDefinition defn) {
        List<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(defn.getChildren());
        for (ISubcommandDefinition child : children) {
            if (!child.showInHelpListing(config) || child.isDeprecated()) {
                continue;
            }
            return true;
        }
        return false;
	}
	
    /**
     * Writes the name as an h3 heading. When linked, the target is the ancestor name and the name
     * joined by a space, with spaces turned into underscores and ".html" added.
     */
    private void writeSubcommandName(BufferedWriter writer, String name, String ancestorName, boolean asLink) throws IOException {
    	writer.write("<h3>"); //$NON-NLS-1$
    	if (asLink) {
    		String subcommandLink = name;
    		if (ancestorName != null) {
    			subcommandLink = ancestorName + " " +  name; //$NON-NLS-1$
    		}
    		subcommandLink = subcommandLink.replace(' ', '_') + ".html"; //$NON-NLS-1$
    		writer.write("<a href=\""); //$NON-NLS-1$
    		writer.write(subcommandLink);
    		writer.write("\">"); //$NON-NLS-1$
    	}
    	writer.write(name);
    	if (asLink) {
    		writer.write("</a>"); //$NON-NLS-1$
    	}
    	writer.write("</h3>"); //$NON-NLS-1$
    	writer.newLine();
    }
   
    private void writeDescription(BufferedWriter writer, String help) throws IOException {
    	writer.write("<p>"); //$NON-NLS-1$
        writer.write(help);
        writer.write("</p>"); //$NON-NLS-1$
        writer.newLine();
    }
    
    /**
     * Wraps the text in a paragraph, bolded when isBold is set.
     */
    private void writeText(BufferedWriter writer, String text, boolean isBold) throws IOException {
    	writer.write("<p>"); //$NON-NLS-1$
    	 if (isBold) writer.write("<b>"); //$NON-NLS-1$
        writer.write(text);
        if (isBold) writer.write("</b>"); //$NON-NLS-1$
        writer.write("</p>"); //$NON-NLS-1$
        writer.newLine();
    }
	  
    /**
     * Writes a line break and ends the output line.
     */
    private void writeNewLine(BufferedWriter writer) throws IOException {
    	writer.write("<br/>"); //$NON-NLS-1$
        writer.newLine();
    }

}
