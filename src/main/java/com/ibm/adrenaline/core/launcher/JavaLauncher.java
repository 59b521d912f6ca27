/*
 * Starts a Java class in a new JVM. VM and program arguments are kept apart, and launch merges
 * them into java, VM arguments, class name, then program arguments before handing the list to
 * AbstractLauncher.
 */
package com.ibm.adrenaline.core.launcher;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class JavaLauncher extends AbstractLauncher implements IJavaLauncher{

	private ILauncherArguments vmArgs;
	private String clazz;
	private ILauncherArguments args;

	public JavaLauncher(String javaExe, ILauncherArguments vmArguments, String clazz, ILauncherArguments arguments, File currentWorkingDirectory, IEnvironment environment){
		// A null executable falls back to java; null is passed for the base arguments because
		// launch rebuilds them.
		super(javaExe == null ? "java" : javaExe, null, currentWorkingDirectory, environment);
		setVmArguments(vmArguments);
		setClazz(clazz);
		setArguments(arguments);
		setCurrentWorkingDirectory(currentWorkingDirectory);
		setEnvironment(environment);
	}

	protected JavaLauncher(JavaLauncher javaLauncher){
		super(javaLauncher);
		vmArgs = javaLauncher.vmArgs == null ? null : javaLauncher.vmArgs.clone();
		clazz = javaLauncher.clazz;
		args = javaLauncher.args == null ? null : javaLauncher.args.clone();
	}

	public void setJavaExe(String javaExe){
		setCommand(javaExe == null ? "java" : javaExe);
	}

	public String getJavaExe(){
		return getCommand();
	}
	
	public void setVmArguments(ILauncherArguments vmArguments) {
		vmArgs = vmArguments;
	}
	
	public ILauncherArguments getVmArguments(){
		return vmArgs;
	}
	
	public void setClazz(String clazz) {
		if (clazz == null) throw new NullPointerException();
		this.clazz = clazz;
	}
	
	public String getClazz() {
		return clazz;
	}

	public void setArguments(ILauncherArguments arguments){
		args = arguments;
	}

	/**
	 * Overrides the base getter, so it returns only the program arguments, not the merged list.
	 */
	public ILauncherArguments getArguments(){
		return args;
	}

	public Process launch() throws IOException{
		LinkedList<String> javaArgsList = new LinkedList<String>();
		if (vmArgs != null) javaArgsList.addAll(vmArgs.getArguments());
		// For example vmArgs [-Xmx64m], class Main and args [a] give java -Xmx64m Main a.
		javaArgsList.add(clazz);
		if (args != null) javaArgsList.addAll(args.getArguments());
		ILauncherArguments javaArgs = new LauncherArguments(javaArgsList);
		// Replaces the base argument list on each launch, so earlier launches leave nothing
		// behind.
		super.setArguments(javaArgs);
		return super.launch();
	}

	public JavaLauncher clone(){
		return new JavaLauncher(this);
	}
}
