/*
 * Runs an Ant build from a whitespace-separated argument string, possibly many times in the same
 * JVM. The first call goes through Ant's Launcher with AntBuildMain as the main class. The context
 * class loader left after that call is kept in a static field, and later calls load AntBuildMain
 * from it and call startAnt directly, after dropping launcher-only options. A -using_pjvm token
 * reroutes standard error onto standard out for that call, and when the stream is reset one status
 * line reports whether any error output appeared.
 */
package com.ibm.team.enterprise.build.ant.process;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.tools.ant.launch.AntMain;
import org.apache.tools.ant.launch.Launcher;

public class AntBuildProcess extends AbstractBuildProcess {

	/**
	 * Null until the first runProcess call ends; from then on it selects the direct startAnt path
	 * for every later call in this JVM.
	 */
	private static ClassLoader antClassLoader = null;
	private static final String ANT_MAIN = "com.ibm.team.enterprise.build.ant.process.AntBuildMain";
	
	private static final String PERSISTENT_JVM_LOG_TAG = "-using_pjvm";
	
	/**
	 * Captured at class load so resetErr can tell whether standard error was replaced and can
	 * restore it.
	 */
	private static final PrintStream defaultErr = System.err;
	private static final String PJVM_ERR = "PJVM_ERR";
	private static final String PJVM_GOOD = "PJVM_GOOD";
	
	
	@Override
	public void runProcess(String message) throws Exception {
		debug("+AntBuildProcess.runProcess(" + message + ")");
		
		StringTokenizer t = new StringTokenizer(message);
		List<String> commandArgList = new ArrayList<String>();
		String[] ignore = {"--nouserlib", "-nouserlib", "--launchdiag", "--noclasspath", "-noclasspath"};
		// Options only the Launcher understands; on reuse, -lib, -cp and -main are dropped
		// together with the token after them, so "-lib x.jar -f build.xml" becomes ["-f",
		// "build.xml"].
		String[] ignoreNext = {"-lib", "-cp", "-main"};
		
		while (t.hasMoreTokens()) {
			String arg = t.nextToken();
			
			// The tag is consumed here and never passed on to Ant.
			if (arg.equals(PERSISTENT_JVM_LOG_TAG)){
				setupErr();
			} else if (antClassLoader != null) {

				if (Arrays.asList(ignoreNext).contains(arg)){
					t.nextToken();
				} else if (Arrays.asList(ignore).contains(arg) == false){
					commandArgList.add(arg);
				}
			} else {
				commandArgList.add(arg);
			}
		}

		// First call only: the Launcher is told to start AntBuildMain, so "-f build.xml" becomes
		// ["-f", "build.xml", "-main", ANT_MAIN].
		if (antClassLoader == null){
			commandArgList.add("-main");
			commandArgList.add(ANT_MAIN);
		}
		
		String[] commandArgs = new String[commandArgList.size()];
		commandArgList.toArray(commandArgs);
		
		debug("Args = " + Arrays.toString(commandArgs));
		
		debug("Executing script with env var. . ");
		Map<String,String> env = System.getenv();
		for (String envName : env.keySet()){
			debug(envName + "=" + env.get(envName));
		}
			
		try {
			
			if (antClassLoader == null){
				Launcher.main(commandArgs);
			} else {
				Class<?> antClass = antClassLoader.loadClass(ANT_MAIN);
				AntMain antMain = (AntMain)antClass.newInstance();
				
				antMain.startAnt(commandArgs, null, null);
			}
		} catch (SecurityException se){
			// Ignore, this is probably from ant doing the exiting for us in the main case above
		} catch (Exception e){
			throw e;
		} finally {
			resetErr();
			// Runs even when the build fails, so a failed first call still switches later calls to
			// the direct path; the loader saved is whatever the context loader is once Ant has
			// returned.
			antClassLoader = Thread.currentThread().getContextClassLoader();
		}
	}
	
	public static void main(String[] args) throws IOException{
		AntBuildProcess process = new AntBuildProcess();
		
		if ((args.length > 0) && (args[0].equals("-debug"))){
			process.debug = true;
		}
		
		process.run();
	}

	private static void setupErr(){
		System.setErr(new MyPrintStream(new MyErrorStream(System.out)));
	}
	
	private static void resetErr(){
		// Only a replaced stream is flushed and closed; closing it goes through MyPrintStream to
		// MyErrorStream.close, which writes PJVM_ERR or PJVM_GOOD to standard out.
		if (System.err.equals(defaultErr) == false){
			System.err.flush();
			System.err.close();
		}
		
		System.setErr(defaultErr);
	}
	
	

	// use to allow all outputs to merge in the same log
	private static class MyPrintStream extends PrintStream {

		OutputStream outStream;
		
		public MyPrintStream(OutputStream out) {
			super(out);
			outStream = out;
		}
		
		@Override
		public void close(){
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}
		
	}
	
	// use to allow us to write to stdout to notify of error condition for persistent jvm
	private static class MyErrorStream extends OutputStream {

		private final PrintStream toPrint;
		/**
		 * Set by any write, even one of zero bytes, and decides which status line close prints.
		 */
		private boolean flag;
		
		public MyErrorStream(PrintStream set){
			toPrint = set;
			flag = false;
		}
		
		@Override
		public void write(int b){
			toPrint.write(b);
			flag = true;
		}
		
		@Override
		public void write(byte[] b){
			try {
				toPrint.write(b);
				flag = true;
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}
		
		@Override
		public void write(byte[] b, int off, int len){
			toPrint.write(b, off, len);
			flag = true;
		}
		
		@Override
		public void flush(){
			toPrint.flush();
		}
		
		@Override
		public void close(){
			// Prints the status without closing standard out, so output after the reset still
			// appears.
			if (flag){
				System.out.println(PJVM_ERR);
			} else {
				System.out.println(PJVM_GOOD);
			}
		}
		
	}
	
}
