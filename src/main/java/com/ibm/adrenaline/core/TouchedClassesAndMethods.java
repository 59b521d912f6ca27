package com.ibm.adrenaline.core;

import com.ibm.adrenaline.core.launcher.IJavaLauncher;
import com.ibm.adrenaline.core.launcher.ILauncherArguments;
import com.ibm.adrenaline.core.launcher.LauncherArguments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each launcher once with method tracing on and maps each traced class name to the method
 * names seen for it. The run happens on the first query and its result is reused afterwards.
 */
public class TouchedClassesAndMethods {

	private Map<String, Set<String>> touchMap;
	private List<IJavaLauncher> javaLaunchers;

	public TouchedClassesAndMethods(Collection<IJavaLauncher> javaLaunchers) {
		this.javaLaunchers = new LinkedList<IJavaLauncher>(javaLaunchers);
	}

	public TouchedClassesAndMethods(IJavaLauncher javaLauncher){
		javaLaunchers = new LinkedList<IJavaLauncher>();
		javaLaunchers.add(javaLauncher);
	}
	
	/**
	 * Returns a Set of all the identified class names that are referenced
	 * by the application.
	 *
	 * @return a Set of all identified class names. 
	 */
	public Set<String> getTouchedClasses(){
		// Null here means the trace run failed.
		if (!initialize()) return null;
		return touchMap.keySet();
	}

	/**
	 * Returns a Set of all the known method names for the identified referenced class.
	 * If the class name is not referenced in the application, this method returns null.
	 *
	 * @param  clazz the class to get known methods for
	 * @return a Set of all known methods or null if there is no such class
	 */
	public Set<String> getTouchedMethods(String clazz){
		if (!initialize()) return null;
		return touchMap.get(clazz);
	}

	/**
	 * Performs initialization of listing of touched classes and methods.
	 * Returns false if the initialization failed (and an error was reported)
	 *
	 * @return false if initialization failed
	 */
	private boolean initialize(){
		// A non-null touchMap marks a finished run. It is reset to null on failure, so the next
		// query tries again.
		if (touchMap != null){
			return true;
		} else {
			touchMap = new HashMap<String, Set<String>>();
		}
		for (IJavaLauncher jLauncher: javaLaunchers){
			// Launch a copy of the application with method tracing enabled
			IJavaLauncher javaLauncher = jLauncher.clone();
			ILauncherArguments vmArgs = javaLauncher.getVmArguments();
			if (vmArgs == null) vmArgs = new LauncherArguments();
			// Trace output is read from the process's standard error below.
			vmArgs.add("-Xtrace:methods=*.*,print={mt.0,mt.3}");
			javaLauncher.setVmArguments(vmArgs);
			try{
				Process proc = javaLauncher.launch();
				BufferedReader errorReader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
				String line = null;
				// Matches a timestamp hh:mm:ss.mmm, a hex value, tracepoint mt.0 or mt.3, then '>'
				// and class.method. For "java/lang/String.length", group 1 is "java/lang/String"
				// and group 2 is "length".
				Pattern tracePattern = Pattern.compile("^\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d\\s+0x[0-9A-Fa-f]+\\s+mt\\.[03]\\s+>\\s+([^\\.]+)\\.(\\S+)\\s+\\S+\\s+\\S+.*$");
				while ((line = errorReader.readLine()) != null){
					Matcher traceMatcher = tracePattern.matcher(line);
					if (traceMatcher.matches()){
						// Slashed class names become dotted, e.g. java.lang.String.
						String clazz = traceMatcher.group(1).replace('/', '.');
						String method = traceMatcher.group(2);
						Set<String> methodSet = touchMap.get(clazz); 
						if (methodSet == null){
							methodSet = new HashSet<String>();
							touchMap.put(clazz, methodSet);
						}
						methodSet.add(method);
					}
				}
			} catch (IOException e){
				// An I/O failure on any launcher discards the results gathered from all earlier
				// launchers.
				touchMap = null;
				System.err.println(e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
