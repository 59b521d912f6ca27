/*
 * Holds a command with its arguments, working directory and environment, and starts them as an
 * operating-system process. Subclasses supply clone and may rebuild the argument list before
 * delegating to launch. The copy constructor clones the arguments and environment, so editing a
 * copy leaves the source untouched.
 */
package com.ibm.adrenaline.core.launcher;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public abstract class AbstractLauncher implements ILauncher{
	private String command;
	private ILauncherArguments args;
	private File cwd;
	private IEnvironment env;

	protected AbstractLauncher(String command, ILauncherArguments arguments, File currentWorkingDirectory, IEnvironment environment){
		if (command == null) throw new NullPointerException();
		setCommand(command);
		// setArguments is virtual, so a subclass override receives these arguments and this
		// class's own list stays null until the subclass sets it.
		setArguments(arguments);
		setCurrentWorkingDirectory(currentWorkingDirectory);
		setEnvironment(environment);
	}

	protected AbstractLauncher(AbstractLauncher abstractLauncher){
		command = abstractLauncher.command;
		args = abstractLauncher.args == null ? null : abstractLauncher.args.clone();
		cwd = abstractLauncher.cwd;
		env = abstractLauncher.env == null ? null : abstractLauncher.env.clone();
	}
	
	protected String getCommand(){
		return command;
	}

	protected void setCommand(String command){
		if (command == null) throw new NullPointerException();
		this.command = command;
	}
	
	protected ILauncherArguments getArguments(){
		return args;
	}
	
	protected void setArguments(ILauncherArguments arguments) {
		args = arguments;
	}

	public File getCurrentWorkingDirectory(){
		return cwd;
	}
	
	public void setCurrentWorkingDirectory(File currentWorkingDirectory){
		cwd = currentWorkingDirectory;
	}

	public IEnvironment getEnvironment(){
		return env;
	}
	
	public void setEnvironment(IEnvironment environment){
		env = environment;
	}

	public Process launch() throws IOException{
		String[] envArray = env == null ? null : env.toStringArray();
		LinkedList<String> cmdList = args == null ? new LinkedList<String>() : new LinkedList<String>(args.getArguments());
		cmdList.addFirst(command);
		// The command comes first, then each argument as its own element. A null environment or
		// directory makes the child inherit the current process's environment or working
		// directory.
		return Runtime.getRuntime().exec(cmdList.toArray(new String[0]), envArray, cwd);
	}

	public abstract AbstractLauncher clone();
}
