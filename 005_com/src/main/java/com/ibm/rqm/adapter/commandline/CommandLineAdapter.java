package com.ibm.rqm.adapter.commandline;

import com.ibm.rqm.adapter.library.connector.AbstractTestToolAdapter;
import com.ibm.rqm.adapter.library.data.AbstractLogEvent;
import com.ibm.rqm.adapter.library.data.CustomProperty;
import com.ibm.rqm.adapter.library.data.ElementTypeEnum;
import com.ibm.rqm.adapter.library.data.ILogEvent;
import com.ibm.rqm.adapter.library.data.ILogResult;
import com.ibm.rqm.adapter.library.data.ResultStateEnum;
import com.ibm.rqm.integration.client.clientlib.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLineAdapter extends AbstractTestToolAdapter {

	private File stdOutFile = null;
	private File stdErrFile = null;
	private File execVariablesFile = null;
	private File custPropertiesFile = null;
	private File execPropertiesFile = null;

	private String errorMessage = "";

	private Process process = null;
	private TrackProgress trackProgress = null;
	
	private LogProgress logProgress = null;
	
	public static final int STATUS_NOTSTARTED = 0;
	public static final int STATUS_INITIALIZED = 1;
	public static final int STATUS_EXECUTING = 2;
	public static final int STATUS_EXECUTION_DONE = 3;
	public static final int STATUS_DONE = 4;
	public static final int STATUS_STOPPED = 5;
	
	int status = STATUS_NOTSTARTED;
	
	private static final String CREATE_EXEC_PROPERTIES = "CREATE";
	
	private final CountDownLatch execPropertiesAreSet = new CountDownLatch(1);
	
	public static boolean winOS = isWinOs();
	
	public static final HashSet<String> commands = initAllowedExecutablesSet();
	
	/*
	 * Not used; always returns null.
	 * 
	 * @see com.ibm.rqm.adapter.library.connector.AbstractTestToolAdapter#getResources(java.lang.String)
	 */
	public String[] getResources(String relatedXML) {
		return null;
	}
	
	/**
	 * Copies an input stream into a file on a separate thread.
	 */
	public static class MyFd extends Thread
	{
		private InputStream fd;
		private File f;
		
		public MyFd(InputStream fd, File f)
		{
			this.fd = fd;
			this.f = f;
		}

		public void run()
		{
			byte[] bytes = new byte[4096];
			try {
				BufferedInputStream bis = new BufferedInputStream(fd);
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
				int amount=0;
				
				while((amount = bis.read(bytes)) >= 0)
					out.write(bytes, 0, amount);

				bis.close();
				out.close();
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 *   The Command Line Connector accepts an error message from the runTest
	 */
	public void setErrorMessage(String mesg)
	{
		errorMessage = mesg;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
    
	public void runTest(String[] args) {
		runTest(args,null,false);
	}
	
	/**
	 * Execute a test against the commandline.  
	 * @param args - Parameters to executes the tests
	 * @param executionVariables - Execution variables for the test.  This could be null
	 * 
	 */
	public void runTest(String[] args, Properties executionVariables, boolean runningJUnit) {
		
		setStatus(STATUS_NOTSTARTED);
		
		StringBuffer commandLine = new StringBuffer();
		
		if (File.separatorChar=='\\')
		{
			commandLine.append("\"");
			commandLine.append(args[0]);
			commandLine.append("\"");
		}
		else
			commandLine.append(args[0]);
		
		if (args[1] != null) {
			commandLine.append(" ");
			commandLine.append(args[1]);
			
		}
		
		try
		{
			if(!runningJUnit)
				validateExe(new File(args[0]).getName());
			List<AbstractLogEvent> logEvents = new ArrayList<AbstractLogEvent>();
			
			trackProgress = new TrackProgress();
			CLALogEvent CLAevent = new CLALogEvent();
			
			setStatus(STATUS_INITIALIZED);
			
			ResultStateEnum result = ResultStateEnum.ERROR;
			
			try{
				trackProgress.start();
				
				createOutFiles();
				
			
				CLAevent.starttime = System.currentTimeMillis();
				
	            process = startProcess(commandLine.toString(), executionVariables);
				
				trackProgress.setProcess(process);
				
				MyFd outFd = new MyFd(process.getInputStream(), stdOutFile);
				outFd.start();
				
				MyFd errFd = new MyFd(process.getErrorStream(), stdErrFile);
				errFd.start();
				
				setStatus(STATUS_EXECUTING);
				
				int exitValue = process.waitFor();
				
				setStatus(STATUS_EXECUTION_DONE);
				
				outFd.join(3000);
				errFd.join(3000);
				
				// Make sure threads that are monitoring execution is stopped.
				trackProgress.stop();
				
				// Get result from exit code
				result = CommandLinePreferences.prefs().getExitCode(exitValue);
				
				if(!runningJUnit)
				{
					String message = MessageFormat.format(Messages.getString("CLA_Adapter.21"), exitValue); //$NON-NLS-1$
					System.out.println(message);
					message = MessageFormat.format(Messages.getString("CLA_Adapter.13"), (result!=null)?result:ResultStateEnum.UNKNOWN); //$NON-NLS-1$
					System.out.println(message);
				}
				((CommandLineLogResult)logResult).setStatus((result!=null)?result:ResultStateEnum.UNKNOWN);
				((CommandLineLogResult)logResult).setCustomProperties(getCustomProperties());
				((CommandLineLogResult)logResult).setExecutionVariables(executionVariables);
			} catch (Exception e)
			{
				if(status == STATUS_STOPPED)
					throw e;
					
				Logger.Log.error(e.getMessage(), e);
				
				((CommandLineLogResult)logResult).setStatus(result);
				((CommandLineLogResult)logResult).setNotes(e.getMessage());
				
				// Write the error message to the stderr file
				MyFd errFd = new MyFd(new ByteArrayInputStream((e.getMessage()+getErrorMessage()).getBytes("UTF-8")), stdErrFile);
				errFd.start();
				errFd.join();
			
			} finally{
				// Make sure threads that are monitoring execution is stopped.
				trackProgress.stop();				
			}
			
			//Create a log event
			CLAevent.resultState = result;
			CLAevent.type = ElementTypeEnum.REPORTING;
			CLAevent.endtime = System.currentTimeMillis();
			
			logEvents.add(CLAevent);
			
			((CommandLineLogResult)logResult).setLogEvents(logEvents.toArray(new ILogEvent[0]));
			
		} catch (Exception e)
		{
			Logger.Log.error(e.getMessage(), e);
			
			((CommandLineLogResult)logResult).setNotes(e.getMessage());
			((CommandLineLogResult)logResult).setStatus(ResultStateEnum.ERROR);
			
		} 
	}
	
	/**
	 * Create a stdout and stderr for a a process. 
	 * @throws IOException
	 */
	public void createOutFiles() throws IOException
	{
		stdOutFile = File.createTempFile("QMAdapter", ".out");
		stdErrFile = File.createTempFile("QMAdapter", ".err");
	}
	
	/**
	 * Clean up standard out and standard error files.
	 */
	public void cleanupOutFiles()
	{
	    if (stdOutFile != null)
	        stdOutFile.delete();
	    
	    if (stdErrFile != null)
	        stdErrFile.delete();
	}
	
	/**
	 * Set the LogResult on a CommandLineAdapter to allow matching of the log result to the test result. 
	 * @param logResult
	 */
	public void setLogResult(ILogResult logResult)
	{
		this.logResult = logResult;
	}
	
	/**
	 * Set the logProgress on a CommandLineAdapter. Allow async reporting progress on a test. 
	 * 
	 * logProgress must used to log progress regardless the test has a result or not.
	 * @see LogProgress
	 * @param logProgress
	 */
	public void setLogProgress(LogProgress logProgress)
	{
		this.logProgress = logProgress;
	}
	
	/**
	 * Return the standard out file for an adapter
	 * @return The standard out file for an adapter
	 */
	public File getStdOutFile()
	{
		return stdOutFile;
	}
	
	/**
	 * Return the standard error from an adapter
	 * @return The standard error for an adapter
	 */
	public File getStdErrFile()
	{
		return stdErrFile;
	}
	
	/** Test cases may call this to include error info from the Test Case in the stderr for the adapter.
	 * 
	 * @return false if the update failed, otherwise true
	 */
	public boolean uploadError(String errorMessage, ILogResult result)
	{
		ByteArrayInputStream bais = null;
		try
		{
			byte[] messageBytes;
			try
			{
				messageBytes = errorMessage.toString().getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				messageBytes = errorMessage.toString().getBytes();
			}
			bais = new ByteArrayInputStream(messageBytes);
			
			File stdErrFile = getStdErrFile();
			if (stdErrFile == null)
			{
				//Not yet created
				createOutFiles();
				stdErrFile = getStdErrFile();
			}
			
			MyFd stdErrorThread = new MyFd(bais, stdErrFile);
			stdErrorThread.start();
			stdErrorThread.join();
			
			//Add to attachments.
		    try
		    {
                if (stdErrFile != null && stdErrFile.getCanonicalFile().length() != 0)
                    result.addAttachment(stdErrFile.getCanonicalFile(), "text/plain");
            } catch (IOException e)
            {
                Logger.Log.error(e.getMessage(), e);
            }
		    
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private Process startProcess(String commandline, Properties vars) throws IOException {
        ArrayList<String> cmd = new ArrayList<String>();

		Pattern p = Pattern.compile("\"[^\"]+\"|\\S+");
		Matcher m = p.matcher(commandline);
		while (m.find() ) {
			cmd.add( Util.strip(m.group(), "\"'"));
		}
		
		ProcessBuilder pb = new ProcessBuilder(cmd);
		Map<String, String> env = pb.environment();

		setExecVariablesFile(File.createTempFile("QMAdapter", ".vars"));
		final String execVarsPath = this.getExecVariablesFile().getPath();
		env.put("qm_ExecutionVariablesFile", execVarsPath);
		
		if (vars != null) {
			OutputStream varsOut = new FileOutputStream(execVarsPath);
			vars.store(varsOut, "Execution Variables");
			varsOut.close();
	
			Enumeration<Object> keys = vars.keys();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String value = vars.getProperty(key);
	
				env.put("qm_"+cleanPropertyName(key), value);
			}
		}
		
		setCustPropertiesFile(File.createTempFile("QMAdapter", ".props"));
		final String custPropertiesPath = this.getCustPropertiesFile().getPath();
		env.put("qm_CustomPropertiesFile", custPropertiesPath);
		File execPropFile = this.getExecPropertiesFile();
        if (execPropFile != null) {
            env.put("qm_ExecutionPropertiesFile", execPropFile.getPath());
        } else {
        	Logger.Log.debug("qm_ExecutionPropertiesFile not found, continuing without support for Execution variables transfer"); //$NON-NLS-1$
        }
		
		
		//Check the configuration parameter and then create existing temporary resultAttachmentsFile filename for script to use.		
		
		String attachmentsPath = CommandLinePreferences.prefs().getProperty("com.ibm.rqm.adapter.resultAttachmentsFile", "");					 //$NON-NLS-1$ //$NON-NLS-2$
		File f = null;
		if(attachmentsPath != null && attachmentsPath.length() > 0)
		{
			f = new File(attachmentsPath);
			if (f.exists())
			{
				if (f.isDirectory())
				{
					f = File.createTempFile("QMAdapter", ".attach"); //$NON-NLS-1$ //$NON-NLS-2$
					String message = MessageFormat.format(Messages.getString("CLA_Adapter.14"), attachmentsPath, f.getCanonicalPath()); //$NON-NLS-1$
					Logger.Log.error(message);
				}
				else
				{
					f.delete();
					f.createNewFile();
				}
			}
			else
			{
				f.createNewFile();
			}
		}
		else
		{
			f = File.createTempFile("QMAdapter", ".attach"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		attachmentsPath = f.getCanonicalPath();
		
		String comment = "# Be sure to escape any backslash characters in pathnames.  For example, MyAttachedFile=c:\\\\tmp\\\\log.txt\n"; //$NON-NLS-1$
		
		FileOutputStream fos = new FileOutputStream(attachmentsPath);
    	fos.write(comment.getBytes("UTF-8")); //$NON-NLS-1$
    	fos.close();
    	
		env.put("qm_AttachmentsFile", attachmentsPath); //$NON-NLS-1$
		
		//If a Selenium classpath is configured, pass the attachments file on the command line
		
		String seleniumClasspath = CommandLinePreferences.prefs().getProperty("com.ibm.rqm.selenium.seleniumClasspath", null); //$NON-NLS-1$
		if(seleniumClasspath != null && seleniumClasspath.length() > 0)
		{
			List<String> commands = pb.command();
			commands.add("com.ibm.rqm.adapter.resultAttachmentsFile=" + attachmentsPath); //$NON-NLS-1$
		}
		
		System.setProperty("com.ibm.rqm.adapter.resultAttachmentsFile", attachmentsPath); //$NON-NLS-1$

		return pb.start();
	}

	private String cleanPropertyName(String name) {
		char[] chars = name.toCharArray();
		int length = chars != null ? chars.length : 0;
		for (int i=0 ; i<length ; ++i) {
			if (!Character.isJavaIdentifierPart(chars[i])) {
				chars[i] = '_';
			}
		}
		return new String(chars);
	}
	
	
	private CustomProperty[] getCustomProperties()
	{
		Map<String, String> props = CommandLinePreferences.prefs().getNonRqmProperties();
		
		//Should we add the system properties
		if (CommandLinePreferences.prefs().getBooleanProperty("com.ibm.rqm.commandline.systemproperties", false))
		{
			Properties systemProps = System.getProperties();
	
			Enumeration<Object> keys = systemProps.keys();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				
				if(key.startsWith("os.")||key.startsWith("user.")) //$NON-NLS-1$ //$NON-NLS-2$
					props.put(key, systemProps.getProperty(key));
			}
		}
		
		// add script properties written to the custom properties file
		
		try
		{
			FileInputStream scriptCustPropertyFile = new FileInputStream(this.getCustPropertiesFile());
			Properties scriptProperties = new Properties();
			scriptProperties.load(scriptCustPropertyFile);
			scriptCustPropertyFile.close();
			getCustPropertiesFile().delete();
			Enumeration<Object> keys = scriptProperties.keys();
			while (keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				
				props.put(key, scriptProperties.getProperty(key));
			}
		}
		catch (IOException e1)
		{
			//If this does not work then that's okay; the custom attribute file does not have to exist
		}
		
		
		//Convert the properties to an array of CustomProperty's
		CustomProperty[] result = new CustomProperty[props.size()];
		
		Set<String> keys = props.keySet();
		Iterator<String> iter = keys.iterator();
		int index = 0;
		while(iter.hasNext())
		{
			String key = iter.next();
			CustomProperty prop = new CustomProperty();
			
			prop.setPropertyName(key);
			String value = props.get(key);
			value.replaceAll("<","&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
			value.replaceAll(">","&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
			
			prop.setPropertyValue(value);
			prop.setNameSpaceWithPrefix("rqmprop", "http://galbenia.net/xmlns/alm/rqm/common"); //$NON-NLS-1$ //$NON-NLS-2$
			result[index++] = prop;
		}
		
		return result;
	}
	
	/**
	 * Stop the test execution normally.
	 */
	public void stopExecution()
	{		
		setStatus(STATUS_STOPPED);
		
		if (process != null)
		{
			process.destroy();
		}
		if (trackProgress != null)
		{
			 trackProgress.stop();
		}
	}
	
	public synchronized int setStatus(int setStatus)
	{
	    // Must be within the context of a synchronized method context.
	    if (status == STATUS_EXECUTION_DONE)
	        return status;
	    
	    if (setStatus == STATUS_STOPPED)
	    {
	        status = setStatus;
	        return status;
	    }
	    
		if(status == STATUS_STOPPED)
			throw new ExecutionStoppedException();

		this.status = setStatus;
		return status;
	}
	
    private class TrackProgress
    {
        Thread    thread  = null;
        boolean   running = false;
        Process   process = null;

        public TrackProgress(){}
        
        public synchronized Thread start()
        {
            if (!running)
            {
                running = true;
                thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                    	monitorExecution();
                        running = false;
                    }
                });
                
                thread.setDaemon(true);
                thread.setName("CommandLineAdapter.TrackProgress"); //$NON-NLS-1$
                thread.start();
            }
            return thread;
        }

        public synchronized void stop()
        {
            if (running)
            {
                running = false;
                thread.interrupt();
            }
        }

        public void setProcess(Process process)
        {
        	this.process = process;
        }
    

    	private void monitorExecution()
    	{
    		String monitorProperties = CommandLinePreferences.prefs().getProperty("com.ibm.rqm.commandline.executionproperties", ""); //$NON-NLS-1$ //$NON-NLS-2$
    		File monitor = null;
    		if (monitorProperties != null && monitorProperties.length() > 0)
    		{
    			// We have a request to store the execution properties in some file. If
    			// the value is CREATE, then we use a temporary file in TEMP dir
    			try {
    				if (CREATE_EXEC_PROPERTIES.equals(monitorProperties))
    				{
    					monitor = File.createTempFile("QMAdapter", ".execprop"); //$NON-NLS-1$ //$NON-NLS-2$
    				}
    				else
    				{
    					monitor = new File(monitorProperties);
    					// Remove existing file. We want to create a clean props file each time.
       					if (monitor.exists())
    						monitor.delete();
       					monitor.createNewFile();
    				}
    			} catch (IOException e) { 
    				String message = MessageFormat.format(Messages.getString("CLA_Adapter.15"), monitor != null ? monitor.getPath() : monitorProperties, e.getLocalizedMessage()); //$NON-NLS-1$
    				System.out.println(message);
    				monitor = null;
    			}
    		}       
    		setExecPropertiesFile(monitor);
    		
      		if (logProgress!=null && monitor != null)
      		{
      			System.out.println("Monitor Progress: ["+monitor.getPath()+"]"); //$NON-NLS-1$ //$NON-NLS-2$
      			
      			long since = -1;
    			while(running)
    			{
    				try
    				{
    					Thread.sleep(5000);
    					if(process != null && monitor.exists() && since != monitor.lastModified())
    					{
    						Properties props = new Properties();
    						try {
								FileInputStream stream = new FileInputStream(monitor);
								props.load(stream);
								stream.close();
    							String comment = "<progress must be in 0..99>"; //$NON-NLS-1$
    							int progress = parseInt(props.getProperty("progress","0")); //$NON-NLS-1$ //$NON-NLS-2$
    							// Progress must be in the range 0..99
    							if (progress >= 0 && progress <= 99)
    							{
        							comment = props.getProperty("comment", ""); //$NON-NLS-1$ //$NON-NLS-2$
        							logProgress.logProgress(progress, comment, null);
    							}
								System.out.println("Progress: "+progress+": "+comment); //$NON-NLS-1$ //$NON-NLS-2$
								
    						} catch (IOException ioexc) {
    							// Report the error and keep going
    							System.out.println(ioexc.toString());
    						}
							since = monitor.lastModified();
    					}
    				}
    				catch (InterruptedException e)
    				{
    					if(running) {
    						String message = Messages.getString("CLA_Adapter.16"); //$NON-NLS-1$
    						System.out.println(message);
    					}
    				}
    			}
      		}
    		else 
    		{
    			return;
    		}
    	}
    
    	/**
    	 * Check the state of a process
    	 * @param process A valid actual process
    	 * @return false if the process is still running, true if it has terminated or was not created yet.
    	 */
    	private boolean isProcessAlive(Process process)
    	{
    		// No process means that we haven't created one yet. Return true !!
    		if (process == null)
    			return true;
    		
    		boolean result = true;
    	    try {
    	        // if this throws an exception, then process is still running
    	        process.exitValue();
    	    }
    	    catch (IllegalThreadStateException e) {
    	        result = false;
    	    }
    	    return result;
    	}
    	
    	private int parseInt(String number)
    	{
    		int result = 0;
    		try
    		{
    			result = (number != null) ? Integer.parseInt(number.trim()) : 0;
    		} catch (NumberFormatException nfe) {/* Ignore */}
    		return result;
    	}
    	
    }
    
    public static HashSet<String> initAllowedExecutablesSet(){
    	String allowedExecutables = CommandLinePreferences.prefs().getProperty("com.ibm.rqm.commandline.allowed_executables", ""); //$NON-NLS-1$ //$NON-NLS-2$
    	if(allowedExecutables==null || allowedExecutables.length()==0)
    		return null;
    	
    	StringTokenizer st = new StringTokenizer(allowedExecutables, ","); //$NON-NLS-1$
    	HashSet<String> hs = new HashSet<String>();
    	while(st.hasMoreTokens()){
    		if(winOS)
    			hs.add(st.nextToken().trim().toLowerCase(Locale.ENGLISH));
    		else
    			hs.add(st.nextToken().trim());
    	}
    	return hs;
    }
    
    public static boolean isWinOs(){
    	if (File.separatorChar=='/')
    		return false;
    	else
    		return true;
    }  
    
    private void validateExe(String command) throws Exception{
		if(winOS)
			command = command.toLowerCase(Locale.ENGLISH);
		if(commands==null || commands.contains(command))
			return;
		throw new Exception(command+" is not an allowed program specified in "+"commandline.properties"); //$NON-NLS-1$
	}
    
    public File getExecVariablesFile()
    {
    	return execVariablesFile;
    }
    public void setExecVariablesFile(File execVariablesFile)
    {
    	this.execVariablesFile = execVariablesFile;
    }

    public File getCustPropertiesFile()
    {
    	return custPropertiesFile;
    }
    public void setCustPropertiesFile(File custPropertiesFile)
    {
    	this.custPropertiesFile = custPropertiesFile;
    }
    
    public File getExecPropertiesFile()
    {
    	try {
			execPropertiesAreSet.await();
		} catch (InterruptedException e) {
			// Interrupted before the count reached zero; ignore.
		}
    	return execPropertiesFile;
    }
	/**
	 * Sets the execution properties file and releases callers waiting in getExecPropertiesFile.
	 * @param execPropertiesFile
	 */
    public void setExecPropertiesFile(File execPropertiesFile)
    {
    	this.execPropertiesFile = execPropertiesFile;
    	execPropertiesAreSet.countDown();
    }
}
