/*
 * Writes three launcher scripts into an existing directory: a Windows batch file, a POSIX shell
 * script and a Mac shell script. Each launcher runs a native fec executable when possible and
 * otherwise starts the Java front end. main checks the arguments and picks, for each required
 * plugin prefix, one matching entry from the plugins directory. It passes that same array of names
 * to the three writers, which use it, in order, as the Java classpath. Each writer opens its own
 * file, writes a prelude that sets PRGPATH and SCM_DAEMON_PATH, then the native-or-Java selection
 * logic, then the Java command line.
 */
package com.ibm.team.filesystem.cli.minimal.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class GenerateShellScript {

    /**
     * Bundle name prefixes resolved against the plugins directory; this order becomes the
     * classpath order in every generated script.
     */
    private static String[] requiredPaths = new String[] {
        "com.ibm.team.filesystem.cli.minimal", "com.ibm.team.rtc.cli.infrastructure",
        "com.ibm.team.filesystem.cli.core", "com.ibm.team.filesystem.client.daemon",
        "org.eclipse.equinox.common", "com.ibm.team.filesystem.client", "org.eclipse.osgi",
        "com.ibm.team.repository.common"
    };

    /**
     * Relative to the script's own directory; the batch and POSIX writers use it when no java path
     * argument is given, while the Mac script always runs java from the PATH.
     */
    private static final String DEFAULT_JAVA_EXECUTABLE = "../../client/eclipse/jdk/jre/bin/java";

    /**
     * If this environment variable is set output a java fec instead of a native fec
     */
    private final static String LSCM_USE_JAVA_FEC = "LSCM_USE_JAVA_FEC";

    public static void main(String[] args) throws IOException {
        if (args.length != 4 && args.length != 5) {
            System.err.println("Require 4 or 5 arguments: path-to-plugins-dir, output-path-directory, filename, daemon-command-name, optional-java-path");
            System.exit(1);
        }
        final File pluginsDir = new File(args[0]).getCanonicalFile();
        final File outputPath = new File(args[1]);
        final String suffix = args[2];
        final String daemonCommandName = args[3];
        String javaPath = null;
        if (args.length == 5) {
            javaPath = args[4];
        }

        if (!outputPath.exists() || !outputPath.isDirectory()) {
            System.err.println("output-path-directory must be an existing directory");
            System.exit(1);
        }

        String[] pluginPaths = new String[requiredPaths.length];
        for (int i = 0; i < requiredPaths.length; i++) {
            final String prefix = requiredPaths[i];
            // Matches by prefix only, so any entry whose name begins with the prefix is a
            // candidate, whatever follows it.
            String[] matches = pluginsDir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(prefix);
                }});
            // The case-insensitive sorted set makes last() the greatest name; for example
            // "x_1.0.jar" and "x_2.0.jar" yield "x_2.0.jar". The comparison is per character, so
            // "x_10" sorts before "x_9".
            SortedSet<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            Collections.addAll(set, matches);
            pluginPaths[i] = set.last();
        }

        // Output names share the given base name: "<base>.bat", "<base>" with no extension, and
        // "<base>.sh.mac".
        File batchFile = new File(outputPath + File.separator + suffix + ".bat");
        writeBatchFile(javaPath, batchFile, pluginPaths);
        File shellFile = new File(outputPath + File.separator + suffix);
        writeScript(javaPath, shellFile, pluginPaths, daemonCommandName);
        File macShellFile = new File(outputPath + File.separator + suffix + ".sh.mac");
        writeMacScript(macShellFile, pluginPaths, daemonCommandName);
    }

    /**
     * The Windows form of the java path is built first: "/opt/jdk/bin/java" becomes
     * "\"opt\\jdk\\bin\\java\"". The default becomes
     * "\"%PRGPATH%\\..\\..\\client\\eclipse\\jdk\\jre\\bin\\java\"". A path that already starts
     * with a double quote is not wrapped again.
     */
    private static void writeBatchFile(String javaPath, File output, String[] pluginPaths) throws IOException {
        FileOutputStream out = new FileOutputStream(output);

        if (javaPath == null) {
            javaPath = "%PRGPATH%/" + DEFAULT_JAVA_EXECUTABLE;
        }
        if (javaPath.charAt(0) == '/') {
            // remove the leading /
            javaPath = javaPath.substring(1);
        }
        // Convert to windows path
        javaPath = javaPath.replace('/', '\\');
        // Quote the path
        if (javaPath.charAt(0) != '"') {
            javaPath = "\"" + javaPath + "\"";
        }
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, Charset.defaultCharset());

            writer.write("@echo off\r\n");
            // %~dp0 expands to the batch file's drive and folder with a trailing backslash, which
            // is why later lines append "fec.exe" and "scm.exe" with no separator.
            writer.write("SET PRGPATH=%~dp0\r\n");
            writer.write("SET JAVA=");
            writer.write(javaPath);
            writer.write("\r\n");
            // Unlike the shell scripts, the batch file always names scm.exe and does not use the
            // daemon command name argument.
            writer.write("SET SCM_DAEMON_PATH=\"%PRGPATH%scm.exe\"\r\n");

            // USE_NATIVE starts at 1 and is cleared if either environment variable is non-empty or
            // fec.exe is absent. The three checks are independent, so any one of them forces the
            // Java path.
            String fecSelectionLogic = "SET USE_NATIVE=1\r\n\r\n" +
            		"IF NOT \"%"+LSCM_USE_JAVA_FEC+"%\"==\"\" ( \r\n" +
            		"    SET USE_NATIVE=0\r\n" +
            		")\r\n\r\n" +
            		"IF NOT \"%SCM_DAEMON_START_DEBUG%\"==\"\" ( \r\n" +
            		"    SET USE_NATIVE=0\r\n" +
            		")\r\n\r\n" +
            		"IF NOT EXIST \"%PRGPATH%fec.exe\" (\r\n" +
            		"    SET USE_NATIVE=0\r\n" +
            		")\r\n";
            writer.write(fecSelectionLogic);
            writer.write("\r\nIF \"%USE_NATIVE%\"==\"1\" (\r\n");
            // %* forwards every argument the batch file received to the native client unchanged.
            writer.write("    \"%PRGPATH%fec.exe\" %*\r\n");
            writer.write(") ELSE (\r\n");
            // Classpath entries are joined with ';', the Windows separator; the needsSep flag puts
            // it between entries only, not before the first one.
            writer.write("    %JAVA% -Xquickstart -Xshareclasses -classpath \"");
            boolean needsSep = false;
            for (String plugin : pluginPaths) {
                if (needsSep) {
                    writer.write(";");
                }
                needsSep = true;
                writer.write("%PRGPATH%\\plugins\\" + plugin);
            }
            String appName = guessAppName(output);
            // The batch file's base name goes in as the first argument ahead of the user's
            // arguments; for "lscm.bat" that is "lscm".
            writer.write("\" com.ibm.team.filesystem.cli.minimal.client.FrontEndClient \"" + appName + "\" %*\r\n)\r\n");

            // Closing the writer flushes its buffered characters to the stream; the finally block
            // still closes the stream when the writer was never created or a write failed.
            writer.close();
        } finally {
            out.close();
        }
    }

    /**
     * Strips only the last extension: "a.b.bat" gives "a.b", and a name with no dot is returned
     * unchanged.
     */
    private static String guessAppName(File output) {
        String name = output.getName();
        int lastDot = name.lastIndexOf('.');
        if (lastDot == -1) {
            return name;
        } else {
            return name.substring(0, lastDot);
        }
    }

    private static void writeScript(String javaPath, File output, String[] pluginPaths, String daemonCommandName) throws IOException {
        FileOutputStream out = new FileOutputStream(output);
        // Here the java path keeps forward slashes and is written unquoted, so the shell splits it
        // on spaces.
        if (javaPath == null) {
            javaPath = "${PRGPATH}/" + DEFAULT_JAVA_EXECUTABLE;
        }

        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, Charset.defaultCharset());

            writer.write("#!/bin/sh\n");
            // PRGPATH is the directory part of the path the script was invoked by, so plugin and
            // fec paths resolve relative to the script, not the working directory.
            writer.write("PRGPATH=\"`dirname \"$0\"`\"\n");
            writer.write("export PRGPATH\n");
            writer.write("SCM_DAEMON_PATH=\"${PRGPATH}/" + daemonCommandName + "\"\n");
            writer.write("export SCM_DAEMON_PATH\n");
            // On SunOS the JVM gets no extra options; every other uname gets the two -X options.
            writer.write("if [ `uname` = SunOS ];\n");
            writer.write("then\n");
            writer.write("\tEXTRA_JAVA_OPTS=\"\"\n");
            writer.write("else\n");
            writer.write("\tEXTRA_JAVA_OPTS=\"-Xquickstart -Xshareclasses\"\n");
            writer.write("fi\n");
            // The elif chain stops at the first condition that holds. The last test requires fec
            // to be executable, not merely present.
            String fecSelectionLogic = "\nUSE_NATIVE=\"1\"\n\n" +
                    "if [ -n \"$LSCM_USE_JAVA_FEC\" ]; then\n" +
                    "    USE_NATIVE=\"0\"\n" +
                    "elif [ -n \"$SCM_DAEMON_START_DEBUG\" ]; then\n" +
                    "    USE_NATIVE=\"0\"\n" +
                    "elif [ ! -x \"${PRGPATH}/fec\" ]; then\n" +
                    "    USE_NATIVE=\"0\"\n" +
                    "fi\n\n";
            writer.write(fecSelectionLogic);

            writer.write("\nif [ \"$USE_NATIVE\" = \"1\" ]; then\n");
            writer.write("    \"${PRGPATH}/fec\" \"$@\"\n");
            writer.write("else\n");
            writer.write("    " + javaPath);
            writer.write(" $EXTRA_JAVA_OPTS -classpath \"");
            boolean needsSep = false;
            for (String plugin : pluginPaths) {
                if (needsSep) {
                    writer.write(":");
                }
                needsSep = true;
                writer.write("${PRGPATH}/plugins/" + plugin);
            }
            // The script passes $0, the path it was run by, as the application name, whereas the
            // batch file passes its stripped base name.
            writer.write("\" com.ibm.team.filesystem.cli.minimal.client.FrontEndClient \"$0\" \"$@\"");
            writer.write("\nfi\n");

            writer.close();
        } finally {
            out.close();
        }
    }

    /**
     * Same structure as writeScript, but it uses no java path argument and no SunOS or extra JVM
     * options; it runs whichever java is first on the PATH.
     */
    private static void writeMacScript(File output, String[] pluginPaths, String daemonCommandName) throws IOException {
        FileOutputStream out = new FileOutputStream(output);
        // use the default java in the path
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, Charset.defaultCharset());

            writer.write("#!/bin/sh\n");
            writer.write("PRGPATH=\"`dirname \"$0\"`\"\n");
            writer.write("export PRGPATH\n");
            writer.write("SCM_DAEMON_PATH=\"${PRGPATH}/" + daemonCommandName + "\"\n");
            writer.write("export SCM_DAEMON_PATH\n");
            String fecSelectionLogic = "\nUSE_NATIVE=\"1\"\n\n" +
                    "if [ -n \"$LSCM_USE_JAVA_FEC\" ]; then\n" +
                    "    USE_NATIVE=\"0\"\n" +
                    "elif [ -n \"$SCM_DAEMON_START_DEBUG\" ]; then\n" +
                    "    USE_NATIVE=\"0\"\n" +
                    "elif [ ! -x \"${PRGPATH}/fec\" ]; then\n" +
                    "    USE_NATIVE=\"0\"\n" +
                    "fi\n\n";
            writer.write(fecSelectionLogic);

            writer.write("\nif [ \"$USE_NATIVE\" = \"1\" ]; then\n");
            writer.write("    \"${PRGPATH}/fec\" \"$@\"\n");
            writer.write("else\n");
            writer.write("    java -classpath \"");
            boolean needsSep = false;
            for (String plugin : pluginPaths) {
                if (needsSep) {
                    writer.write(":");
                }
                needsSep = true;
                writer.write("${PRGPATH}/plugins/" + plugin);
            }
            writer.write("\" com.ibm.team.filesystem.cli.minimal.client.FrontEndClient \"$0\" \"$@\"");
            writer.write("\nfi\n");

            writer.close();
        } finally {
            out.close();
        }
    }
}
