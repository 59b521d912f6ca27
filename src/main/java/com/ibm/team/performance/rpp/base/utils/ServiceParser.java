/*
 * Reads Java JUnit use-case sources line by line, cuts each test body into one static method per
 * proxy call, and writes generated Java: one "API" class per test class, a JUnit wrapper and a
 * task wrapper per method, sorted entries in sequence files, a rewritten copy of each use-case
 * JUnit, and a tab-separated call summary. main builds the parser from name=value arguments,
 * processDir walks the .java files, processFile runs a line-driven state machine, and
 * processMethod turns the gathered per-call fields into output. The static maps (classMap,
 * importMap, idealMethods, knownClassMethods) accumulate across every file, while instance fields
 * hold the current file and call. resetService must follow each processMethod, and printClasses
 * runs only after all files are read.
 */
package com.ibm.team.performance.rpp.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Mixes run configuration (paths, package names) with mutable parse state, so one instance serves
 * one run and its methods rely on the order processDir calls them in.
 */
public class ServiceParser {

	/**
	 * Read only by debugPrint.
	 */
	private static Boolean debug = true;
	/**
	 * Shared matcher; its match results are read with the first capture group at index 1.
	 */
	private static StringUtils su = StringUtils.factory();
	/**
	 * Keyed by the full name of the generated API class (test class name plus "API"); being a
	 * TreeMap, printClasses writes the classes in sorted order.
	 */
	private static TreeMap<String, ClassObject> classMap = new TreeMap<String, ClassObject>();

	/**
	 * Simple class name to fully qualified name, filled from every import line of every parsed
	 * file; a later import with the same simple name replaces the earlier one.
	 */
	private static TreeMap<String, String> importMap = new TreeMap<String, String>();;
	/**
	 * Holds "class.method" keys already handled by generateMethodRQMTask, so each JUnit wrapper is
	 * attempted once per run.
	 */
	private static TreeMap<String, String> idealMethods = new TreeMap<String, String>();;
	/**
	 * "class.method" to its comma-separated argument list; filled from the signatures file and
	 * extended at runtime with GET/POST defaults.
	 */
	private static TreeMap<String, String> knownClassMethods = new TreeMap<String, String>();

	// Parameterization
	public static String sourcePath = "../com.ibm.rqm.server.proxy.test.performance/src/com/ibm/rqm/server/proxy/test/performance/inDev";
	/**
	 * Receives the log ServiceParser.otl and CallSummaries.txt, and is also the default workspace.
	 */
	public String outputDir = "c:/temp/ServiceParser/output";
	/**
	 * Null means "use outputDir"; generated sources go under
	 * workspaceDir/project/src/package-as-path.
	 */
	public String workspaceDir = null;

	/**
	 * Project directories and packages below form the destination paths of each kind of generated
	 * file.
	 */
	public String dirServerProxyProject = "com.ibm.rqm.server.proxy.test.performance";
	public String pkgServiceJunit = "com.ibm.rqm.server.proxy.test.performance.services";
	public String pkgUseCaseJunit = "com.ibm.rqm.server.proxy.test.performance.inDevJunit";

	public String dirRPPtasksProject = "com.ibm.team.performance.rqm.tasks";
	public String sequenceServices = "WebServiceSequence";
	public String sequenceUseCases = "UseCaseSequence";
	public String pkgServiceRPP = "com.ibm.team.performance.rqm.tasks.services";
	public String pkgSequencesRPP = "com.ibm.team.performance.rqm.tasks.sequences";
	public String pkgUseCaseRPP = "com.ibm.team.performance.rqm.tasks.useCases";
	
	/**
	 * Budget used by addArgumentLineWrap for one line of a generated call.
	 */
	public static final int MAX_LINE_LENGTH = 170;
	public static final boolean LINE_WRAP_ARGS = true;
	
	/**
	 * Each non-empty line has the form "pkg.Class.method(type name,name,...)".
	 */
	public String knownMethodsFile = "../com.ibm.team.performance.rqm.tasks/notes/apiDesign/RQMknownMethods.txt";

	// Runtime variables
	public String outFile = "";
	/**
	 * Path of the file being parsed; only its bare name is written into generated comments.
	 */
	public String sourceFilename = "";
	/**
	 * Incremented per .java file in directory mode, so method names carry "_F1", "_F2" and so on;
	 * stays 0 when a single file is given.
	 */
	private int fileNumber = 0;
	/**
	 * Start offset of the current line of argument text; processMethod sets it negative so the
	 * first line also counts the call prefix.
	 */
	private int argValuesNewline = -1;

	// Method variables
	private Boolean started = false;
	/**
	 * Test class of the current "//Test com" block; empty means no test is active, which turns
	 * processMethod into a no-op.
	 */
	private String className = "";

	/**
	 * The fields down to methodName describe the one proxy call being collected, and resetService
	 * clears them all.
	 */
	private String methodType = "";
	private String proxyName = "";
	private String proxyVar = "";
	private String parmVar = "";
	private String parmVarType = "";
	private String methodResultVar = "";
	private String methodName = "";
	/**
	 * Body lines of the current call, later wrapped into the generated static method.
	 */
	private StringBuffer methodBody = new StringBuffer();

	/**
	 * Summary row key to how many times that row occurred.
	 */
	private TreeMap<String, Integer> callSummaries = new TreeMap<String, Integer>();

	/**
	 * Simple type names met in the current call, reset per call and resolved through importMap
	 * when printed.
	 */
	private TreeMap<String, String> localImports = new TreeMap<String, String>();;
	/**
	 * Return types of proxy calls in the current file, reset per file;
	 * generateModifiedUseCaseJunit keeps a "com" import only when its class is listed here.
	 */
	private TreeMap<String, String> returnClasses = new TreeMap<String, String>();;

	/**
	 * callList holds the rewritten use-case body, callImports the API classes it calls, imports
	 * the source header, and preamble the lines up to the first test; all are rebuilt per file.
	 */
	private StringBuffer callList;
	private TreeMap<String, String> callImports;
	private StringBuffer imports;
	private StringBuffer preamble;

	private static final String BANNER = "/*****************************************/";

	/**
	 * Header text placed at the top of every generated source file.
	 */
	private static final String copyright = "/*******************************************************************************\n * Licensed Materials - Property of Example Co\n * (c) Copyright Example Co 2013. All Rights Reserved.\n *\n * U.S. Government Users Restricted Rights:\n * Use, duplication or disclosure restricted by GSA ADP Schedule\n * Contract with Example Co.\n ******************************************************************************/\n";

	// ====================================================================================================================
	public ServiceParser(String[] args) throws Exception {

		// Each argument is split at its first "=" only, so values may contain "="; for example
		// "output=c:/x" gives name OUTPUT (upper-cased, so names are case-insensitive) and value
		// "c:/x".
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				String[] tokens = arg.split("=", 2);
				// An argument without "=" yields one token and stops the process with exit code 1
				// after printing help.
				if ((tokens == null) || (tokens.length != 2)) {
					System.out.println("ERROR: Argument parsing error: expecting arguments in form of name=value ["
							+ arg + "]\n");
					System.out.println(printHelp());
					System.exit(1);
				}
				String name = tokens[0].toUpperCase();
				String value = tokens[1];
				if (name.equals("OUTPUT")) {
					this.outputDir = value;

				} else if (name.equals("WORKSPACE")) {
					this.workspaceDir = value;

				} else if (name.equals("SIGNATURES")) {
					this.knownMethodsFile = value;

				} else if (name.equals("SOURCE")) {
					// SOURCE changes the static sourcePath that main reads after construction.
					sourcePath = value;

				} else {
					System.out.println(printHelp());
					System.exit(1);
				}
			}
		}

		if (this.workspaceDir == null)
			this.workspaceDir = outputDir;
		this.outFile = this.outputDir + "/ServiceParser.otl";

		// Runs before the log file is initialized and before the first logOutput call, which
		// appends to outFile inside this directory.
		FileSystemUtils.deleteDir(new File(this.outputDir));
		FileSystemUtils.initializeFile(this.outFile);

		// Add UUID to default imports
		importMap.put("UUID", "com.ibm.team.repository.common.UUID");

		// Must come before any file is processed because processMethod reads knownClassMethods.
		loadKnownClassMethods(this.knownMethodsFile);
		logOutput("Status", printHelp());
	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * Shows the values in effect; WORKSPACE falls back to outputDir when unset.
	 */
	public String printHelp() {
		String result = "";

		result += "ServiceParser command line options (all use name=value format)\n";
		result += "\tSOURCE=<path-To-JavaJunitFiles-or-File> (value: " + sourcePath + ")\n";
		result += "\tOUTPUT=<runtimeOutput>                (value: " + outputDir + ")\n";
		result += "\tSIGNATURES=<pathToKnownMethodsList>   (value: " + knownMethodsFile + ")\n";
		result += "\tWORKSPACE=<outputWorkspaceDirectory>  (value: "
				+ (this.workspaceDir == null ? outputDir : workspaceDir) + ")\n";

		return result;
	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * Replaces the map on each call. "com.a.Foo.getBar(String id,int n)" gives key
	 * "com.a.Foo.getBar" and value "String id,int n"; "()" stores an empty list, which
	 * processMethod reads as a signature with no arguments. A line without "(" makes substring
	 * throw, and a repeated key throws an Exception.
	 */
	public static void loadKnownClassMethods(String filename) throws Exception {

		knownClassMethods = new TreeMap<String, String>();
		ArrayList<String> lines = FileSystemUtils.readFile(filename);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.equals(""))
				continue;
			int c = line.indexOf("(");
			int e = line.lastIndexOf(")");
			String name = line.substring(0, c);
			String args = line.substring(c + 1, e);
			if (knownClassMethods.get(name) != null) {
				throw new Exception("Multiple lines with same class-method: " + name);
			}
			knownClassMethods.put(name, args);
		}
	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * Clears only per-call state; className and the per-file buffers carry over to the next call
	 * of the same test.
	 */
	private void resetService() {
		this.methodBody = new StringBuffer();
		this.methodType = "";
		this.parmVar = "";
		this.parmVarType = "";
		this.proxyName = "";
		this.proxyVar = "";
		this.methodResultVar = "";
		this.methodName = "";
		this.localImports = new TreeMap<String, String>();
	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * Collects generated static methods and import keys for one API class; being an inner class,
	 * printClass reads the outer workspaceDir and dirServerProxyProject.
	 */
	public class ClassObject {
		public String className = "";
		public TreeMap<String, String> importKeys = new TreeMap<String, String>();
		public TreeMap<String, String> methods = new TreeMap<String, String>();

		public ClassObject(String className) {
			this.className = className;
		}

		/**
		 * A second method with the same name replaces the first body, so only the last stored
		 * version is printed.
		 */
		public void addMethod(String methodName, String body) {
			this.methods.put(methodName, body);
		}

		public void addImport(String importName) {
			this.importKeys.put(importName, importName);
		}

		/**
		 * Only the keys are copied; the fully qualified names are looked up later in importMap.
		 */
		public void addImports(TreeMap<String, String> imports) {
			Iterator<String> keys = imports.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				this.importKeys.put(key, key);
			}
		}

		/**
		 * When the target file exists, each method is merged in by insertMethod; if the line count
		 * is unchanged, every method was already present, so an empty string is returned.
		 */
		public String printClass() throws Exception {
			String destDirectory = workspaceDir + "/" + dirServerProxyProject + "/src";
			// For example "com.a.FooTestAPI" becomes "com/a/FooTestAPI.java".
			String filename = this.className.replace(".", "/") + ".java";
			String fullPath = destDirectory + "/" + filename;

			File file = new File(fullPath);
			if (file.exists()) { // The class already exists
				ArrayList<String> lines = FileSystemUtils.readFile(fullPath);
				int originalSize = lines.size();

				Iterator<String> methodIterator = this.methods.keySet().iterator();
				while (methodIterator.hasNext()) {
					String key = (String) methodIterator.next();

					// Todo: worry about positional name matching
					lines = insertMethod(lines, key, methods.get(key));
				}

				if (lines.size() == originalSize) // No changes
					return "";

				// Add imports
				lines = insertImports(lines, importKeys);

				// Write the file
				FileSystemUtils.writeFile(fullPath, lines);
			}

			StringBuffer outputBody = new StringBuffer();
			outputBody.append("//***************************************\n");
			outputBody.append("//::FILE " + filename + "\n\n");

			// The last dot splits package from simple name, e.g. "com.a.FooTestAPI" gives package
			// "com.a" and class "FooTestAPI".
			int c = className.lastIndexOf(".");
			outputBody.append(copyright + "\n");
			outputBody.append("package " + this.className.substring(0, c) + ";\n\n");

			Iterator<String> importIterator = this.importKeys.keySet().iterator();
			while (importIterator.hasNext()) {
				String key = (String) importIterator.next();
				// Keys with no importMap entry produce no import line.
				String importPkg = importMap.get(key);
				if (importPkg != null)
					outputBody.append("import " + importPkg + ";\n");
			}
			// Every generated method takes an IProxyTask parameter, so this import is always
			// written.
			outputBody.append("import com.ibm.rqm.server.proxy.test.performance.base.IProxyTask;\n");

			outputBody.append("\n@SuppressWarnings({ \"restriction\", \"deprecation\" })\n");
			outputBody.append("public class " + this.className.substring(c + 1) + " {\n");

			// TreeMap order puts the methods in alphabetical order by name.
			Iterator<String> methodIterator = this.methods.keySet().iterator();
			while (methodIterator.hasNext()) {
				String key = (String) methodIterator.next();
				outputBody.append(this.methods.get(key));
			}

			outputBody.append("}\n");

			String output = outputBody.toString();

			FileSystemUtils.initializeFile(fullPath);
			FileSystemUtils.writeFile(fullPath, output);

			return output;
		}

	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * A directory is scanned for names ending in ".java"; any other path is parsed as a single
	 * file.
	 */
	public void processDir(String name) throws Exception {
		File target = new File(name);
		if (target.isDirectory()) {
			String children[] = target.list();
			logOutput("processDir", ":Processing " + name + "\n");
			for (int i = 0; i < children.length; i++) {
				String child = children[i];
				if (child.endsWith(".java")) {
					String file = name + "/" + children[i];
					// Incremented before parsing, so the first file's methods get the "_F1"
					// suffix.
					fileNumber++;
					processFile(file);

					// Generate the modified version of the junit file
					generateModifiedUseCaseJunit(children[i]);
				}
			}

		} else { // read lines and process into classMap
			// Single-file mode leaves fileNumber at 0, so method names carry only the
			// result-variable suffix.
			logOutput("processDir", ":Processing " + name + "\n");
			processFile(name);

			// Generate the modified version of the junit file
			generateModifiedUseCaseJunit(target.getName());
		}

		// Runs once after all files because classMap gathers methods from every file.
		printClasses();

		// Write the method summaries
		StringBuffer outBuf = new StringBuffer();
		outBuf.append("Source\tClassName\tMethod\tArgs\tReturns\tCount\n");
		// Keys are already tab-separated rows, so each output line is the key, a tab and its
		// count, in sorted key order.
		Iterator<String> iterator = this.callSummaries.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Integer count = this.callSummaries.get(key);
			outBuf.append(key + "\t" + count + "\n");
		}

		FileSystemUtils.writeFile(this.outputDir + "/CallSummaries.txt", outBuf.toString());

	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * Each line is checked for imports, header, preamble, conditional-call markers, test markers,
	 * inserted snippets, and finally body content; a pending call is flushed through processMethod
	 * at every boundary marker and at end of file.
	 */
	public void processFile(String name) throws Exception {
		this.sourceFilename = name;
		BufferedReader inReader = new BufferedReader(new FileReader(this.sourceFilename));

		// Per-file buffers are rebuilt here because generateModifiedUseCaseJunit reads them right
		// after this method returns.
		this.callImports = new TreeMap<String, String>();
		this.returnClasses = new TreeMap<String, String>();
		this.callList = new StringBuffer();

		ArrayList<String> tokens = new ArrayList<String>();
		String line;

		// Initialize file-level variables
		this.imports = new StringBuffer();
		boolean importing = true, importedSome = false;
		this.preamble = new StringBuffer();
		boolean preambling = false;
		boolean inserting = false;
		StringBuffer insertText = new StringBuffer();

		int lineNum = 0;
		int lineNumStop = 0;

		// Process the file.
		while ((line = inReader.readLine()) != null) {
			lineNum++;
			// lineNum starts at 1, so with lineNumStop at 0 this never prints; setting it to a
			// line number echoes that line.
			if (lineNum == lineNumStop)
				System.out.println("DEBUG: (" + lineNum + ") " + line + "\n");

			// process imports and normalize the imports list
			if (line.startsWith("import ")) {
				if ((tokens = su.match(line, "import\\s*(\\S*);", "import")) != null) {
					String pkg = tokens.get(1);
					int c = pkg.lastIndexOf(".");
					String className = pkg.substring(c + 1);
					importMap.put(className, pkg);
				}
			}

			// Handle the file imports
			if (importing) {
				// Any line containing the word counts, not only lines that start with it.
				if (line.contains("import"))
					importedSome = true;
				if (line.contains("/**") && importedSome) {
					importing = false;
					preambling = true;
				} else
					imports.append(line + "\n");
			}

			// Handle the file preamble
			if (preambling) {
				// The first test marker ends the preamble and starts body collection; the marker
				// itself is handled again below.
				if (line.contains("//Test com")) { // Start new test
					preambling = false;
					started = true;

				} else {
					// Adds a SuppressWarnings("unused") line once, just before the first @Test
					// line, unless the preamble already has one.
					if (line.contains("@Test") && preamble.indexOf("@SuppressWarnings") < 0)
						preamble.append("\t@SuppressWarnings(\"unused\")\n");
					preamble.append(line + "\n");
				}
			}

			// Capture conditional calls (e.g. requestImages, runFeeds)
			if (line.contains("if (runFeeds)") || line.contains("if (requestImages)") || line.contains("if (runFeeds)")) {
				// With no call pending, the line goes straight to callList and is skipped; with a
				// call pending in an active test, the call is flushed first, the line copied, and
				// processing continues below.
				if (this.methodName.equals("")) {
					this.callList.append(line + "\n");
					continue;

				} else if (!this.className.equals("")) {
					processMethod();
					resetService();
					this.callList.append(line + "\n");
				}
			}

			if (line.contains("//Test com")) { // Start new test
				if (!this.className.equals("")) { // Process previous test
					processMethod();
					started = true;
					resetService();
				}

				// Extract the test class name
				int c = line.indexOf("com.");
				int e = line.lastIndexOf(":");
				this.className = line.substring(c, e);
				continue;

			} // End if line with //Test com
			else if (!inserting && line.contains(" //EndIf")) { // End of method body
				// The closing marker ends the current call's body and is kept in callList so the
				// rewritten file keeps the block end.
				if (!this.className.equals("")) {
					processMethod();
					resetService();
					this.callList.append(line + "\n");
				}

				continue;
			} else if (!inserting && line.contains("//***********")) { // Look for inserted snippets

				// An opening banner line (only inside an active test) flushes the pending call and
				// starts copying a snippet verbatim; outside a test the line is dropped.
				if (!this.className.equals("")) {
					processMethod();
					resetService();
					inserting = true;
					insertText = new StringBuffer();
					insertText.append(line + "\n");
				}
				continue;
			} else if (inserting) {
				// Lines up to and including the closing banner are copied to callList as one
				// block, never to methodBody.
				insertText.append(line + "\n");
				if (line.contains("//***********")) {
					inserting = false;
					this.callList.append("\n" + insertText + "\n");
				}
				continue;
			}
			if (started) { // Insert service method

				// Strip trailing comments from line
				int n = line.indexOf("//$NON-NLS-1$");
				if (n >= 0)
					line = line.substring(0, n);

				// Extract local variable declarations
				if (line.contains("= new ")) {
					// A commented-out line here ends the test: with className empty, later
					// processMethod calls do nothing until the next test marker.
					if (line.startsWith("//")) { // end of method body
						started = false;
						this.className = "";
						resetService();
					}
					if ((tokens = su.match(line, "(\\S+)\\s+(\\S+)\\s*\\=\\s*new\\s+(\\S+)", "new")) != null) {
						this.parmVarType = tokens.get(1);
						localImports.put(this.parmVarType, this.parmVarType);
						this.parmVar = tokens.get(2);
					}

				} else if (line.contains("serverProxy") && line.contains(".proxy")) { // create proxy
					if (line.startsWith("//")) { // end of method body
						started = false;
						this.className = "";
						resetService();
					}
					// proxyVar is the declared variable and proxyName the text before the last dot
					// of the call target; every occurrence of proxyName on this line is then
					// rewritten to proxyTask.getProxy().
					if ((tokens = su.match(line, "(\\S+)\\s+(\\S+)\\s*\\=\\s*(\\S+)\\.(\\S+)\\(")) != null) {
						String type = tokens.get(1);
						localImports.put(type, type);
						this.proxyVar = tokens.get(2);

						this.proxyName = tokens.get(3);
					}
					line = line.replace(this.proxyName, "proxyTask.getProxy()");

				} else if (!this.proxyVar.equals("") && line.contains(this.proxyVar + ".")) { // call proxy method
					if (line.startsWith("//")) { // end of method body
						started = false;
						this.className = "";
					}
					if ((tokens = su.match(line, "(\\S+)\\s+(\\S+)\\s*\\=\\s*" + this.proxyVar + "\\.(\\S+)\\(",
							this.proxyVar)) != null) {
						// "Foo[] res_4 = proxy_3.getFoos(" gives methodType "Foo[]", import key
						// "Foo" (brackets cut), methodResultVar "res_4" and methodName "getFoos".
						this.methodType = tokens.get(1);
						int c = this.methodType.indexOf("[");
						String typeName = (c == -1 ? this.methodType : this.methodType.substring(0, c));
						localImports.put(typeName, typeName);
						returnClasses.put(typeName, typeName);
						this.methodResultVar = tokens.get(2);
						this.methodName = tokens.get(3);
					}

				} else if (line.toLowerCase().contains("assert")) { // Comment-out Assert calls
					// Any line containing "assert" in any case is commented out rather than
					// dropped.
					line = "// " + line;
				}
				// Every body line, captured ones included, becomes part of the generated method
				// body.
				methodBody.append(line + "\n");
			}

		} // End of file

		// Flushes a call still open at end of file; harmless when no call or test is pending.
		processMethod(); // File ended before completing current method

		return;
	} // ----------------------------------------------------------------------------------------------------------------

	private void processMethod() throws Exception {

		// Both a test class and a captured proxy call are required; otherwise nothing is
		// generated.
		if (this.className.equals("") || this.methodName.equals(""))
			return;

		// "com.a.FooTest" gives apiName "com.a.FooTestAPI" and shortName "FooTestAPI".
		String apiName = this.className + "API";
		ClassObject classObject = classMap.get(apiName);
		int c = apiName.lastIndexOf(".");
		String shortName = apiName.substring(c + 1);
		// The proxy name's "_" suffix picks the task variable used in the call line:
		// "serverProxy_3" gives "proxyTask_3", and a name without "_" gives "proxyTask".
		c = this.proxyName.lastIndexOf("_");
		String proxySuffix = (c < 0 ? "" : this.proxyName.substring(c));
		String proxyTask = "proxyTask" + proxySuffix;

		if (classObject == null) {
			classObject = new ClassObject(apiName);
			classMap.put(apiName, classObject);
		}

		// The unsuffixed name is kept for signature lookup, wrapper file names and summaries.
		String idealMethodName = this.methodName;

		// Modify the name of the method
		c = this.methodResultVar.lastIndexOf("_");
		if (fileNumber > 0)
			this.methodName += "_F" + fileNumber + this.methodResultVar.substring(c);
		else
			this.methodName += this.methodResultVar.substring(c);

		// See if we have calling signature for this method
		String knownArgs = knownClassMethods.get(this.className + "." + idealMethodName);
		String argValues = "";
		String parmsList = "";
		int parmsListNewline = 0;

		// Tweak to support REST API
		if (this.parmVarType.equals("RestServiceParameter") && idealMethodName.equals("service")) {
			if (this.methodBody.toString().contains("HttpMethod.GET")) {
				this.methodName = "GET";
				idealMethodName = "GET";
				if (knownArgs == null) {
					knownArgs = "String servicePath,String[] serviceParameters";
					knownClassMethods.put(this.className + "." + idealMethodName, knownArgs);
				}
			}
		}
		// Tweak to support HTTP API
		if (this.parmVarType.equals("HttpRequestParameter") && idealMethodName.equals("request")) {
			if (this.methodBody.toString().contains("HttpMethod.GET")) {
				this.methodName = "GET";
				idealMethodName = "GET";
				if (knownArgs == null) {
					knownArgs = "String path,String[] parameters";
					knownClassMethods.put(this.className + "." + idealMethodName, knownArgs);
				}

				// Look for post
			} else if (this.methodBody.toString().contains("HttpMethod.POST")) {
				this.methodName = "POST";
				idealMethodName = "POST";
				if (knownArgs == null) {
					knownArgs = "String path,String[] parameters";
					knownClassMethods.put(this.className + "." + idealMethodName, knownArgs);
				}
			}
		}

		// Comply with signature specs if necessary
		StringBuffer addedParmLines = new StringBuffer();
		String callLine = "";
		// Built only to measure the call prefix; its negative length makes the first wrap check
		// count the prefix too.
		String roughCallLine = "		" + this.methodType + " " + this.methodResultVar + " = " + shortName + "."
				+ this.methodName + "(" + proxyTask;
		this.argValuesNewline = -1 * roughCallLine.length();

		if (knownArgs != null) { // method signature specified

			if (!knownArgs.equals("")) { // arguments specified for this method

				// Each entry is "name" (typed as String) or "type name", e.g. "int count".
				String[] argNames = knownArgs.split(",");
				String[] methodBodyLines = methodBody.toString().split("\n");

				for (int i = 0; i < argNames.length; i++) { // loop through and add args
					boolean found = false;
					String typeName = "String";
					String argName = argNames[i];

					if (argName.contains(" ")) { // typed value requested
						String[] bits = argName.split(" ");
						typeName = bits[0];
						argName = bits[1];
					}

					for (int j = 0; j < methodBodyLines.length; j++) {
						String line = methodBodyLines[j];

						// Keep track of the arguments
						if (line.contains(this.parmVar + "." + argName + " ")) {
							try {
								found = true;
								int eqSign = line.indexOf("=");
								int semicolon = line.lastIndexOf(";");

								// A value spread over several lines is joined until a ";" appears,
								// advancing j past the joined lines.
								while (semicolon < 0) {
									line += "\n" + methodBodyLines[++j];
									semicolon = line.lastIndexOf(";");
								}
								// For "parm_3.id = someId;" the text after "=" is " someId",
								// appended as ",  someId" and collapsed to ", someId" after the
								// loop; the body line becomes "parm_3.id = id;" and ", String id"
								// joins the parameter list.
								argValues = addArgumentLineWrap(argValues,
										line.substring(eqSign + 1, semicolon));

								// replace the assigned value with the argument name
								methodBodyLines[j] = line.substring(0, eqSign + 1) + " " + argName + ";";
								parmsList += ", " + typeName + " " + argName;
								break;

							} catch (Exception e) {
								// The message is printed and the scan continues with the next body
								// line.
								System.out.println(e.getMessage());
							}
						}
					}
					// A missing "int count" argument is passed as 0, noted in callList as a guess,
					// gets an assignment line queued, and still becomes a parameter; booleans
					// default to false and other types to null.
					if (!found) {
						// add a null value
						String nullValue = "null";
						if (typeName.equals("int"))
							nullValue = "0";
						else if (typeName.equals("boolean"))
							nullValue = "false";
						argValues = addArgumentLineWrap(argValues, nullValue);
						this.callList.append("\t\t//NOTE: guessing " + argName + " with " + nullValue + "\n");

						// add assignment statement
						addedParmLines.append("		" + this.parmVar + "." + argName + " = " + argName
								+ ";//ADDED BASED ON SIGNATURE\n");

						// add parm list entry
						parmsList += ", " + typeName + " " + argName;
					}
				}

				// revise the methodBody
				argValues = argValues.replaceAll(",  ", ", ");
				// The body is rebuilt from the edited lines so the assignments now read the method
				// parameters.
				this.methodBody = new StringBuffer();
				for (int i = 0; i < methodBodyLines.length; i++)
					this.methodBody.append(methodBodyLines[i] + "\n");

			} else { // No signature arguments specified
				int i = 1;
			}

			// With a signature, the generated method keeps the unsuffixed name, so calls from
			// different files or results store under one name and the last one wins.
			this.methodName = idealMethodName;
		}

		// The queued assignments go just before the first line, at or after the first use of
		// parmVar, that does not mention proxyVar; if parmVar is never used with a dot, they are
		// not inserted.
		if (addedParmLines.length() > 0) {
			// insert the added lines where parmVar is first used

			String[] methodBodyLines = methodBody.toString().split("\n");
			StringBuffer newBuffer = new StringBuffer();
			boolean started = false;
			boolean appended = false;
			for (int j = 0; j < methodBodyLines.length; j++) {
				String line = methodBodyLines[j];
				if (!started && line.contains(this.parmVar + "."))
					started = true;
				if (started && !appended && !line.contains(this.proxyVar)) {
					newBuffer.append(addedParmLines.toString());
					appended = true;
				}
				newBuffer.append(line + "\n");
			}

			this.methodBody = new StringBuffer(newBuffer);
		}

		// Initialize the method object
		StringBuffer outBuf = new StringBuffer();
		// Output looks like "public static Foo getFoo_F2_4(IProxyTask proxyTask, String id)", with
		// the body between proxyTask.start and finish calls labelled "apiName.method" and the
		// result variable returned.
		outBuf.append("	public static " + this.methodType + " " + this.methodName + "(IProxyTask proxyTask" + parmsList
				+ ") throws Exception {\n\n");
		outBuf.append("		proxyTask.start(\"" + apiName + "." + this.methodName + "\");\n");
		outBuf.append(this.methodBody);
		outBuf.append("		proxyTask.finish(\"" + apiName + "." + this.methodName + "\");\n");
		outBuf.append("		return " + this.methodResultVar + ";\n");
		outBuf.append("	}\n\n");

		String outBufStr = outBuf.toString();

		// Normalize names
		outBufStr = replaceSuffix(outBufStr, this.proxyVar, "");
		outBufStr = replaceSuffix(outBufStr, this.parmVar, "");
		outBufStr = replaceSuffix(outBufStr, this.methodResultVar, "result");

		// Scans the finished text for type usage so the API class gets imports it needs but the
		// call never declared.
		if (outBufStr.indexOf("UUID.") > 0 || parmsList.contains("UUID ") || parmsList.contains("UUID[] "))
			localImports.put("UUID", "UUID");
		if (outBufStr.indexOf("HttpMethod.") > 0)
			localImports.put("HttpMethod", "HttpMethod");
		if (outBufStr.indexOf("StringEscapeUtils.") > 0)
			localImports.put("StringEscapeUtils", "StringEscapeUtils");

		classObject.addImports(localImports);
		classObject.addMethod(this.methodName, outBufStr);

		// The call line uses the final method name and the suffixed result variable, e.g. "Foo
		// res_4 = FooTestAPI.getFoo_F2_4(proxyTask_3, someId);".
		callLine = "		" + this.methodType + " " + this.methodResultVar + " = " + shortName + "." + this.methodName
				+ "(" + proxyTask + argValues + ");\n";

		String idealCallLine = "		" + this.methodType + " " + this.methodResultVar + " = " + shortName + "."
				+ idealMethodName + "(" + proxyTask + argValues + ");\n";

		// Apply any revisions to the calls
		if (callLine.contains(".gif") || callLine.contains("web/_style/")
				|| callLine.contains("web/_js/")) {
			callLine = "";
			idealCallLine = "		//TODO: FILTER OUT FROM USE\n" + idealCallLine;
			return;
		}

		this.callList.append(callLine);
		// Records the API class so the rewritten use-case file imports it.
		this.callImports.put(apiName, apiName);

		// Write the method junit
		c = className.lastIndexOf(".");
		String shortClassName = className.substring(c + 1);
		// "com.a.FooTest" with "getFoo" gives "FooTest_getFoo", the base name of both wrapper
		// classes.
		String rqmClassName = shortClassName + "_" + idealMethodName;
		generateMethodRQMTask(idealMethodName, rqmClassName, idealCallLine);

		// Write the method task
		generateMethodRPPTask(idealMethodName, this.pkgServiceJunit + "." + rqmClassName);

		// Add the class to the sequence
		updateSequenceFile(this.sequenceServices, this.pkgServiceRPP + "." + rqmClassName + "_Task");

		// Class method calls
		generateMethodSummary(idealMethodName);
		return;
	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * "getFooBar" becomes postGet "get" and name "fooBar"; replace removes every occurrence, so
	 * "getTarget" becomes "Tar".
	 */
	private void generateMethodSummary(String idealMethodName) {

		String postGet = "";
		if (idealMethodName.startsWith("post")) {
			postGet = "post";
			idealMethodName = idealMethodName.replace("post", "");

		} else if (idealMethodName.startsWith("get")) {
			postGet = "get";
			idealMethodName = idealMethodName.replace("get", "");
		}
		if (postGet != "") {
			String firstLetter = idealMethodName.substring(0, 1);
			String restLetters = idealMethodName.substring(1);
			idealMethodName = firstLetter.toLowerCase() + restLetters;
		}

		// RQMold, class, post/get, method, args, returnType
		String key = "RQMold	" + this.className + "	" + postGet + "	" + idealMethodName + "	(?)	"
				+ this.methodType + "	";
		// Identical rows are counted instead of repeated.
		Integer count = this.callSummaries.get(key);
		if (count == null)
			this.callSummaries.put(key, 1);
		else
			this.callSummaries.put(key, ++count);

	} // ----------------------------------------------------------------------------------------------------------------

	/**
	 * Writes at most once per class and method per run, and never overwrites an existing file.
	 */
	private void generateMethodRQMTask(String idealMethodName, String rqmClassName, String callLine) throws Exception {

		if (this.className.equals("") || idealMethodName.equals(""))
			return;

		// Track saved files
		String k = this.className + "." + idealMethodName;
		String doneYet = idealMethods.get(k);
		if (doneYet != null)
			return;
		idealMethods.put(k, k);

		// Write the method junit
		String destDirectory = workspaceDir + "/" + this.dirServerProxyProject + "/src/"
				+ pkgServiceJunit.replace(".", "/");
		String fileName = destDirectory + "/" + rqmClassName + ".java";

		// Check if already exists
		File file = new File(fileName);
		if (file.exists()) {
			return;
		}

		StringBuffer outBuf = new StringBuffer();
		outBuf.append(copyright + "\n");
		outBuf.append("package " + pkgServiceJunit + ";\n\n");
		outBuf.append("import org.junit.Test;\n");

		outBuf.append("import com.ibm.rqm.server.proxy.test.performance.base.RQMLogLevel;\n");
		outBuf.append("import com.ibm.rqm.server.proxy.test.performance.base.RQM_PerformanceBase;\n");

		// Of the call's local types, only the one equal to the return type (brackets removed) is
		// imported.
		Iterator<String> importIterator = this.localImports.keySet().iterator();
		boolean importedAPI = false;
		String returnType = this.methodType.replace("[]", "");
		while (importIterator.hasNext()) {
			String key = (String) importIterator.next();
			String importPkg = importMap.get(key);
			if (importPkg != null) {
				if (key.equals(returnType)) {
					outBuf.append("import " + importPkg + ";\n");
				}
			}
		}
		if (!importedAPI) {
			// The API class import is built from className plus "API", matching apiName in
			// processMethod.
			outBuf.append("import " + className + "API;\n");
		}
		File f = new File(this.sourceFilename);
		String shortName = f.getName();

		outBuf.append("\npublic class " + rqmClassName + " extends RQM_PerformanceBase {\n");
		outBuf.append("	protected void initializeLocal() throws Exception {\n");
		outBuf.append("		//Make initialization calls here - called once after main initialization completed\n");
		outBuf.append("		//Save values using setValue(\"name\",\"value\");\n");
		outBuf.append("		//Access values in run() using (<cast>) getValue(\"name\");\n");
		outBuf.append("	}\n\n");
		outBuf.append("	@Test\n");
		outBuf.append("	public void run() throws Exception {\n");
		outBuf.append("		/*****************************************/\n");
		outBuf.append("		initialize();\n");
		outBuf.append("		log(RQMLogLevel.FINER,\"Starting " + rqmClassName + "\");\n");
		outBuf.append("		/*****************************************/\n\n");
		outBuf.append("		//From use case file: " + shortName + "\n");
		outBuf.append(callLine + "\n");
		outBuf.append("		/*****************************************/\n");
		outBuf.append("		log(RQMLogLevel.FINER,\"Finished\");\n");
		outBuf.append("		/*****************************************/\n\n");
		outBuf.append("	}\n");
		outBuf.append("}\n");

		FileSystemUtils.initializeFile(fileName);
		FileSystemUtils.writeFile(fileName, outBuf.toString());
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * "pkg.FooTest_getFoo" gives class "FooTest_getFoo_Task"; an existing file is left untouched.
	 */
	private void generateMethodRPPTask(String idealMethodName, String testClass) throws Exception {

		if (this.className.equals("") || idealMethodName.equals(""))
			return;

		int c = testClass.lastIndexOf(".");
		String shortTestName = testClass.substring(c + 1);

		String rqmClassName = shortTestName + "_Task";

		// Write the method task
		String destDirectory = workspaceDir + "/" + this.dirRPPtasksProject + "/src/"
				+ pkgServiceRPP.replace(".", "/");
		String fileName = destDirectory + "/" + rqmClassName + ".java";

		// Check if already exists
		File file = new File(fileName);
		if (file.exists()) {
			return;
		}

		StringBuffer outBuf = new StringBuffer();
		outBuf.append(copyright + "\n");
		outBuf.append("package " + this.pkgServiceRPP + ";\n\n");

		outBuf.append("import com.ibm.team.performance.rqm.tasks.base.RQMBaseTask;\n");
		outBuf.append("import " + testClass + ";\n\n");

		outBuf.append("public class " + rqmClassName + " extends RQMBaseTask {\n");
		outBuf.append("	protected String run(String[] args) throws Exception {\n");
		// The generated task creates the JUnit class, hands it the proxy user state and calls its
		// run method.
		outBuf.append("		" + shortTestName + " b = new " + shortTestName + "();\n");
		outBuf.append("		b.setUserState(userState.getProxyUserState());\n");
		outBuf.append("		b.run();\n");
		outBuf.append("		return null;\n");
		outBuf.append("	}\n");
		outBuf.append("}\n");

		FileSystemUtils.initializeFile(fileName);
		FileSystemUtils.writeFile(fileName, outBuf.toString());
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * Logs what each class wrote; a class whose existing file needed no change logs an empty
	 * string.
	 */
	private void printClasses() throws Exception {
		// Iterate classes
		Iterator<String> classKeys = classMap.keySet().iterator();
		while (classKeys.hasNext()) {

			String className = (String) classKeys.next();
			ClassObject classObject = classMap.get(className);
			logOutput("Classes", classObject.printClass());
		}
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * The output keeps the source file's bare name but moves it to pkgUseCaseJunit, built from the
	 * header, call imports, preamble and callList that processFile filled.
	 */
	private void generateModifiedUseCaseJunit(String fileName) throws Exception {

		// Writing the useCase junit
		String destDirectory = workspaceDir + "/" + this.dirServerProxyProject + "/src/"
				+ pkgUseCaseJunit.replace(".", "/");
		String fullPath = destDirectory + "/" + fileName;

		File file = new File(fullPath);
		StringBuffer outBuf = new StringBuffer();
		File f = new File(this.sourceFilename);
		String shortName = f.getName();

		String[] importLines = imports.toString().split("\n");
		for (int i = 0; i < importLines.length; i++) {
			String line = importLines[i];

			// Figure out the class name
			String className = "";
			// "import com.a.FooDTO;" gives "FooDTO", the text between the last dot and the last
			// semicolon.
			int c = line.lastIndexOf(".");
			int e = line.lastIndexOf(";");
			if ((c > -1) && (e > -1))
				className = line.substring(c + 1, e);
			if (line.startsWith("package")) {
				outBuf.append("package " + this.pkgUseCaseJunit + ";\n");
				continue;

			} else if (line.contains("com.ibm.rqm.server.proxy.test.performance.base")
					|| line.contains("ExecutionResultSummaryDTO") || line.contains(".UUID")) {

				outBuf.append(line + "\n");

			} else if (!className.startsWith("Pa") && className.endsWith("DTO")) {
				outBuf.append(line + "\n");

			} else if (line.contains("junit.framework.Assert;"))
				continue;

			else if (line.startsWith("import com")) {
				// Other "com" imports survive only when their class is a proxy return type in this
				// file; a line with no class name is kept.
				if (!className.equals("")) {
					if (returnClasses.get(className) != null) { // The class is being used as a return
						outBuf.append(line + "\n");

					} else
						continue;

				} else
					outBuf.append(line + "\n");

			} else
				outBuf.append(line + "\n");
		}

		outBuf.append("//Call imports\n");
		Iterator<String> callImportsKeys = this.callImports.keySet().iterator();
		while (callImportsKeys.hasNext()) {
			String key = callImportsKeys.next();

			// Todo normalize the api name
			outBuf.append("import " + key + ";\n");
		}

		outBuf.append(this.preamble + "\n");
		outBuf.append(this.callList);
		// Closes the test method opened in the preamble and then the class.
		outBuf.append("	}\n}\n");

		logOutput("FileCalls", ":://(" + fileNumber + ")PROCESSING FILE: " + shortName + "\n" + outBuf.toString());

		// Any earlier copy is deleted so the file is written fresh.
		if (file.exists())
			file.delete();
		FileSystemUtils.initializeFile(fullPath);
		FileSystemUtils.writeFile(fullPath, outBuf.toString());
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * Pass 0 adds an import and pass 1 a task call, each between its "//TAG START" and "//TAG END"
	 * markers created by createSequenceFile.
	 */
	private void updateSequenceFile(String sequenceName, String taskClass) throws Exception {

		// Writing the sequence
		String destDirectory = workspaceDir + "/" + this.dirRPPtasksProject + "/src/" + pkgSequencesRPP.replace(".", "/");
		String fullPath = destDirectory + "/" + sequenceName + ".java";
		File file = new File(fullPath);
		if (!file.exists()) {
			createSequenceFile(fullPath, sequenceName);
		}
		// Open the existing sequence
		ArrayList<String> sequenceLines = FileSystemUtils.readFile(fullPath);
		for (int pass = 0; pass < 2; pass++) {
			boolean started = false;
			String indent = "";
			String newLine;
			String tag;
			if (pass == 0) {
				// IMPORT
				newLine = "import " + taskClass + ";";
				tag = "IMPORTS";
			} else {
				// TASK
				int c = taskClass.lastIndexOf(".");
				String taskClassName = taskClass.substring(c + 1);
				// "a.b.FooTest_getFoo_Task" gives "task(FooTest_getFoo_Task.class);".
				newLine = "task(" + taskClassName + ".class);";
				tag = "TASKS";
			}
			for (int i = 0; i < sequenceLines.size(); i++) {
				String line = sequenceLines.get(i);
				int c;

				if (!started && (c = line.indexOf("//" + tag + " START")) > -1) {

					started = true;
					// The marker's leading whitespace is reused so the new line lines up, and
					// comparisons include that indent.
					indent = line.substring(0, c);
					newLine = indent + newLine;

				} else if (started) {

					if (line.contains("//" + tag + " END")) { // add new line before markers
						// Nothing in the block sorts after the new line, so it goes just above the
						// end marker.
						sequenceLines.add(i, newLine);
						break;

					} else { // place in alphabetical order

						int compare = line.compareTo(newLine);
						// An existing identical line ends the whole method without writing, so a
						// present import also skips the task pass.
						if (compare == 0) // Already present
							return;
						else if (compare > 0) {
							// Inserted before the first line that sorts after it, keeping the
							// block alphabetical.
							sequenceLines.add(i, newLine);
							break;
						}
					}
				}
			}
		}
		FileSystemUtils.writeFile(fullPath, sequenceLines);

	} // ---------------------------------------------------------------------------------------------------------------------

	private void createSequenceFile(String fileName, String sequenceName) throws Exception {

		// Contains the IMPORTS and TASKS markers that updateSequenceFile searches for; without
		// them nothing is inserted.
		String outBuf = copyright + "package " + this.pkgSequencesRPP + ";\n\n"
				+ "import org.junit.Test;\n\n"
				+ "import com.ibm.team.performance.rpp.base.tasks.Shutdown;\n"
				+ "import com.ibm.team.performance.rqm.tasks.base.RQMSequence;\n"
				+ "import com.ibm.team.performance.rqm.tasks.tasks.RQMSetupTask;\n" + "//IMPORTS START\n"
				+ "//IMPORTS END\n\n" + "public class " + sequenceName + " extends RQMSequence {\n"
				+ "	@Override\n" + "	public void runSequence() throws Exception {\n"
				+ "		//Enable transaction limits\n"
				+ "		//taskRate(RQMConfiguration.getInteger(RQMConfiguration.SEQ_RATE_FEED), 60, 2);\n"
				+ "		task(RQMSetupTask.class, new String[] { \n"
				+ "			dataPool.get(\"RepoUrl\"),dataPool.get(\"UserName\"),dataPool.get(\"Pwd\")});\n\n"
				+ "		while(!runLength.loopCompleted()){\n"
				+ "			//TASKS START\n"
				+ "			//TASKS END\n"
				+ "		}\n"
				+ "		task(Shutdown.class);\n"
				+ "	}\n\n"
				+ "	@Test\n" + "	public void Run" + sequenceName + "() {\n" + "		driverJunit("
				+ sequenceName + ".class, null);\n" + "	}\n" + "	\n" + "	public static void main(String[] args) {\n"
				+ "		driver(" + sequenceName + ".class, args);\n" + "	}\n" + "}\n";

		FileSystemUtils.initializeFile(fileName);
		FileSystemUtils.writeFile(fileName, outBuf);
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * Only the first contiguous run of "import" lines is used; lastImport is the first non-import
	 * line after it.
	 */
	private ArrayList<String> insertImports(ArrayList<String> lines, TreeMap<String, String> importKeys) {
		int firstImport = -1;
		int lastImport = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("import") && firstImport < 0)
				firstImport = i;
			else if (firstImport >= 0 && !lines.get(i).startsWith("import")) {
				lastImport = i;
				break;
			}
		}

		Iterator<String> importIterator = importKeys.keySet().iterator();
		while (importIterator.hasNext()) {
			String key = (String) importIterator.next();
			String importPkg = importMap.get(key);
			if (importPkg == null)
				continue;

			// Todo normalize the import base name
			String newLine = "import " + importPkg + ';';
			int comp;
			// When no existing line sorts after the new one, it goes at lastImport, the end of the
			// group; without an import group or a line after it, both indices stay -1 and nothing
			// is added.
			int insertPoint = lastImport;
			for (int i = firstImport; i < lastImport; i++) {
				comp = lines.get(i).compareTo(newLine);
				if (comp == 0) {
					insertPoint = -1;
					break;
				} else if (comp > 0) { // Add to list
					insertPoint = i;
					break;
				}
			}
			if (insertPoint != -1) {
				lines.add(insertPoint, newLine);
				// Growing lastImport keeps the next search range covering the line just added.
				lastImport++;
			}
		}
		return lines;
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * Finds "public static type name(" lines; an equal name returns the list unchanged, and the
	 * first greater name marks the insertion point, e.g. getB goes before getC.
	 */
	private ArrayList<String> insertMethod(ArrayList<String> lines, String methodName, String methodBody)
			throws Exception {
		ArrayList<String> tokens = new ArrayList<String>();
		int insertPoint = -1;

		// Iterate between public static methods
		for (int i = 0; i < lines.size(); i++) {
			if ((tokens = su.match(lines.get(i), "public\\s*static\\s*(\\S*)\\s*(\\S*)\\(", "public static")) != null) {

				// Found the insertion point in alphabetical order
				String existingMethodName = tokens.get(2);
				if (existingMethodName.equals(methodName))
					return lines; // Identical method already exists

				if (existingMethodName.compareTo(methodName) > 0) { // Insert before this one
					insertPoint = i;
					break;
				}
			}
		}

		if (insertPoint < 0)
			insertPoint = lines.size() - 1; // insert before last line

		// Create the new contents
		ArrayList<String> newContents = new ArrayList<String>();
		for (int i = 0; i < insertPoint; i++) { // Add lines up to insertPoint
			newContents.add(lines.get(i));
		}
		String[] newlines = methodBody.split("\n");
		for (int i = 0; i < newlines.length; i++) { // Add new lines
			newContents.add(newlines[i]);
		}
		for (int i = insertPoint; i < lines.size(); i++) { // Add lines from insertPoint forward
			newContents.add(lines.get(i));
		}

		return newContents;
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * Each message goes to standard output and is appended to outFile.
	 */
	private void logOutput(String header, String message) throws Exception {

		System.out.println(message);
		FileSystemUtils.appendFile(outFile, message);
	} // ---------------------------------------------------------------------------------------------------------------------

	private void debugPrint(String msg) throws Exception {
		if (debug)
			logOutput("Debug", msg);
	} // ---------------------------------------------------------------------------------------------------------------------

	/**
	 * The suffix runs from the last "_" on, e.g. "parm_3" gives "_3", and replaceAll reads it as a
	 * regular expression; a name without "_" leaves the text unchanged.
	 */
	private String replaceSuffix(String original, String suffixedVar, String replacement) {
		int c = suffixedVar.lastIndexOf("_");
		if (c >= 0) {
			String suffix = suffixedVar.substring(c);
			return original.replaceAll(suffix, replacement);
		} else
			return original;
	} // ---------------------------------------------------------------------------------------------------------------------

	// Placeholder for line wrapping comma-separated lists; returns the list unchanged
	private String xprintCommaList(String list, int maxLength) {
		return list;
	} // ---------------------------------------------------------------------------------------------------------------------

	// Append an argument value, line wrapping when the call line would get too long
	private String addArgumentLineWrap(String argValues, String newValue) {

		// Check if need to line wrap
		int newLen = newValue.length();
		argValues += ", ";
		// With argValuesNewline at -60, current text ", a" and a 120-character value: after ", "
		// the length is 5, and 5+120+60=185 exceeds 170, so a newline and three tabs are added and
		// the offset becomes 9.
		if ((argValues.length() + newLen - this.argValuesNewline) > MAX_LINE_LENGTH) {
			argValues += "\n			"; // Line wrap with 3 extra tabs
			this.argValuesNewline = argValues.length();
		}
		argValues += newValue;
		return argValues;
	} // ---------------------------------------------------------------------------------------------------------------------

	
	// STATIC method called from command line
	
	public static void main(String[] args) {
	
		try {
			ServiceParser parser = new ServiceParser(args);
			// sourcePath may have been changed by a SOURCE argument in the constructor.
			parser.processDir(sourcePath);
			
		} catch (Exception e) {
			// Any failure during setup or processing is printed with its stack trace instead of
			// being rethrown.
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	} // ---------------------------------------------------------------------------------------------------------------------

	
	
} // ============= TOP LEVEL
