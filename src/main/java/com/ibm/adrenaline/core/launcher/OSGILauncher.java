/*
 * Starts a launcher executable that is told which Java binary and VM arguments to use through its
 * own flags, instead of running java directly. launch assembles the program arguments, then -vm
 * with the Java binary, then -vmargs with the VM arguments, and hands the list to
 * AbstractLauncher.
 */
package com.ibm.adrenaline.core.launcher;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class OSGILauncher extends AbstractLauncher implements IJavaLauncher{

	private ILauncherArguments vmArgs;
	private ILauncherArguments args;
	private String javaExe;

	public OSGILauncher(String command, String javaExe, ILauncherArguments vmArguments, ILauncherArguments arguments, File currentWorkingDirectory, IEnvironment environment){
		// command is the launcher executable and must be non-null; null base arguments are
		// replaced by launch.
		super(command, null, currentWorkingDirectory, environment);
		setJavaExe(javaExe);
		setVmArguments(vmArguments);
		setArguments(arguments);
	}

	protected OSGILauncher(OSGILauncher osgiLauncher){
		super(osgiLauncher);
		vmArgs = osgiLauncher.vmArgs == null ? null : osgiLauncher.vmArgs.clone();
		args = osgiLauncher.args == null ? null : osgiLauncher.args.clone();
		javaExe = osgiLauncher.javaExe;
	}

	public void setArguments(ILauncherArguments arguments){
		args = arguments;
	}

	public ILauncherArguments getArguments(){
		return args;
	}

	public String getJavaExe(){
		return javaExe;
	}
	
	public void setJavaExe(String javaExe){
		this.javaExe = javaExe;
	}
	
	public ILauncherArguments getVmArguments(){
		return vmArgs;
	}

	public void setVmArguments(ILauncherArguments vmArguments) {
		vmArgs = vmArguments;
	}
	
	public Process launch() throws IOException{
		LinkedList<String> javaArgsList = new LinkedList<String>();
		if (args != null) javaArgsList.addAll(args.getArguments());
		if (javaExe != null){
			javaArgsList.add("-vm");
			javaArgsList.add(javaExe);
		}
		// -vmargs is added whenever vmArgs is set, even if it is empty; args [-console], javaExe
		// jre/bin/java and vmArgs [-Xmx1g] give command -console -vm jre/bin/java -vmargs -Xmx1g.
		if (vmArgs != null){
			javaArgsList.add("-vmargs");
			javaArgsList.addAll(vmArgs.getArguments());
		}
		ILauncherArguments javaArgs = new LauncherArguments(javaArgsList);
		super.setArguments(javaArgs);
		return super.launch();
	}

	public OSGILauncher clone(){
		return new OSGILauncher(this);
	}
}
