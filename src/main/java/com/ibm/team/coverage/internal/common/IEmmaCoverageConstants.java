/*
 * Collects the string constants used to assemble coverage tool invocations: option names,
 * sub-command names, JVM directives with their value prefixes, filter prefixes, runtime location
 * names and default values. As interface fields they are implicitly public, static and final.
 */
package com.ibm.team.coverage.internal.common;

public interface IEmmaCoverageConstants 
{
    /**
     * Option names, each beginning with a hyphen.
     */
    String ARGUMENT_CLASSPATH = "-classpath";           //$NON-NLS-1$

    String ARGUMENT_FILTER = "-filter";                 //$NON-NLS-1$

    String ARGUMENT_FLAGS = "-flags";                   //$NON-NLS-1$

    String ARGUMENT_INPUT = "-input";                   //$NON-NLS-1$

    String ARGUMENT_INSTRUMENTATION_PATH = "-instrpath";//$NON-NLS-1$

    String ARGUMENT_OUTPUT_FILE = "-outfile";           //$NON-NLS-1$

    String ARGUMENT_OUTPUT_MODE = "-outmode";           //$NON-NLS-1$

    String ARGUMENT_PROJECT = "-project";               //$NON-NLS-1$

    String ARGUMENT_RAW = "-raw";                       //$NON-NLS-1$

    String ARGUMENT_REPORT = "-report";                 //$NON-NLS-1$

    String ARGUMENT_SILENT = "-silent";                 //$NON-NLS-1$

    String ARGUMENT_SOURCE_PATH = "-sourcepath";        //$NON-NLS-1$

    /**
     * Sub-command names, which carry no leading hyphen.
     */
    String COMMAND_ANALYSIS = "analysis";               //$NON-NLS-1$

    String COMMAND_EMMA_RUN = "emmarun";                //$NON-NLS-1$

    String COMMAND_INSTRUMENT = "instr";                //$NON-NLS-1$

    String COMMAND_REPORT = "report";                   //$NON-NLS-1$

    /**
     * Each directive ends in "=" or ":", so its value is appended with no separator. For example,
     * DIRECTIVE_CONTROL_HOST followed by VALUE_LOCALHOST gives "-Drt.control.host=localhost".
     */
    String DIRECTIVE_BOOTCLASS_PATH = "-Xbootclasspath/a:";                   //$NON-NLS-1$

    String DIRECTIVE_CONTROL_ENABLED = "-Drt.control=";                       //$NON-NLS-1$

    String DIRECTIVE_CONTROL_HOST = "-Drt.control.host=";                     //$NON-NLS-1$

    String DIRECTIVE_CONTROL_PORT = "-Drt.control.port=";                     //$NON-NLS-1$

    String DIRECTIVE_EMMA_COVERAGE_OUTFILE = "-Demma.coverage.out.file=";     //$NON-NLS-1$

    String DIRECTIVE_EMMA_VERBOSITY_LEVEL = "-Demma.verbosity.level=";        //$NON-NLS-1$

    String DIRECTIVE_REPORT_ANALYSIS_OUTFILE = "-Dreport.analysis.out.file="; //$NON-NLS-1$

    String DIRECTIVE_REPORT_HTML_OUTFILE = "-Dreport.html.out.file=";         //$NON-NLS-1$

    String DIRECTIVE_REPORT_TEXT_OUTFILE = "-Dreport.txt.out.file=";          //$NON-NLS-1$

    String DIRECTIVE_REPORT_XML = "-Dreport.xml.out.file=";                   //$NON-NLS-1$

    /**
     * Single-character prefixes placed in front of a filter pattern.
     */
    String FILTER_PREFIX_EXCLUSION = "-";               //$NON-NLS-1$

    String FILTER_PREFIX_INCLUSION = "+";               //$NON-NLS-1$

    String RUNTIME_BUNDLE_ENTRY = "/lib/emma.jar";      //$NON-NLS-1$

    String RUNTIME_PLUGIN_NAME = "net.sourceforge.emma";//$NON-NLS-1$

    /**
     * Plain values that are used with the options and directives above.
     */
    String VALUE_LOCALHOST = "localhost";               //$NON-NLS-1$

    String VALUE_OVERWRITE = "overwrite";               //$NON-NLS-1$

    /**
     * This is the only int constant, and every other constant is a String.
     */
    int VALUE_PORT = 47653;

    String VALUE_SILENT = "silent";                     //$NON-NLS-1$
}
