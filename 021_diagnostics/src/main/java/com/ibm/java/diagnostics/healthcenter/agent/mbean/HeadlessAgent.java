/*
 * Runs a headless recording session. After an optional start delay, a starter thread opens a
 * HealthCenter session, and a timing thread starts one source thread per live source; each source
 * thread polls its source and appends the bytes to its own file in an output directory. When a
 * run's time ends, a source file reaches the size limit, or the JVM shuts down, the source threads
 * are stopped and their files are zipped into a numbered .hcd file and then deleted, and older
 * .hcd files are pruned by count. The fields directory, currentRun, sessionID, liveSourceData and
 * maxFileSize are set by the starter and timing threads and read by the source threads and the
 * packaging code.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The headless agent itself which will control all of the logging and reporting operations.
 * 
 */

public class HeadlessAgent {
	private static final String UNDERSCORE = "_";
	private static final String VERSION_PROPERTIES = "version.properties";
	/**
	 * Not static, because the constructor may prefix it with the user's headless file name and an
	 * underscore; for example, "app" gives "app_healthcenter".
	 */
	private String HEALTHCENTER_FILENAME ="healthcenter";
	static final String HEALTHCENTER_FILE_EXTENSION = ".hcd";
	static final String SOURCE_MAX_SEND = "max_bytes_to_send";
	private static final int SECONDS_TO_MILLIS = 1000;
	private static final int ERROR_SLEEP_TIME = 30 * SECONDS_TO_MILLIS;
	private static final long MINUTES_TO_MILLIS = 60 * SECONDS_TO_MILLIS;
	private static final int INVALID = -1;
	/**
	 * A source whose max_bytes_to_send equals this value has no per-read cap, so its thread always
	 * waits the full interval after a read.
	 */
	public static final int UNLIMITED_MAXSEND = -1;
	/**
	 * Lower bound that the starter thread applies to maxFileSize.
	 */
	private static final int FIVE_MB = 5 * 1024 * 1024;
	private HealthCenterOptionHandler handler;
	private String startDateTime;
	private final int processId;
	private int sessionID;
	private List<Map<String,String>> liveSourceData;
	private Logger logger;
	private String directory = null;
	private String outFilename;
	/**
	 * One-based number of the current file series, used in both the per-source file names and the
	 * .hcd names; it is incremented after each series is closed.
	 */
	int currentRun = 1;
	/**
	 * Set by the timing thread; when it is positive, building the .hcd for run n deletes the one
	 * for run n minus this value.
	 */
	int hcdFilesToKeep;
	// maximum size of a source file before a new file series is started
	private int maxFileSize = 0;
	
	/**
	 * Assigned only after the session has started successfully, which is why the shutdown hook
	 * checks it for null.
	 */
	TimingControlThread tCT = null;
	
	public HeadlessAgent(HealthCenterOptionHandler handler) {
		this.handler = handler;
		processId = handler.getPid();
		// Fixed once per agent, so every .hcd this agent writes shares the stamp; "hh" is the
		// 12-hour clock field.
		startDateTime = new SimpleDateFormat("yyyyMMdd_hhmmss").format(Calendar.getInstance().getTime());
		if (logger == null) {
			AgentLogFactory.setPid(processId);
			logger = AgentLogFactory.setUpLogging(this.getClass());
		}
		if (handler.getHeadlessFileName() != null && handler.getHeadlessFileName().length() != 0) {
			HEALTHCENTER_FILENAME = handler.getHeadlessFileName()+UNDERSCORE+HEALTHCENTER_FILENAME;
		}
	}
	
	public void run() {
		// The hook's stopRunning interrupts and joins the timing thread, so JVM exit waits until
		// the sources are stopped and the final .hcd is written.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run(){
				// Stop the timing thread so the current recording is written out
				if (tCT != null) {
					tCT.stopRunning();
				}
			}
		});
		// Daemon thread, so the startup work cannot keep the JVM alive, and run returns at once.
		HeadlessStarterThread hST = new HeadlessStarterThread(Messages .getString("HCLaunchMBean.jmx.starter.thread.name"),processId);
		hST.setDaemon(true);
		hST.start();
	}
	
	/**
	 * Builds the thread for source i and registers its output stream at fos[i], so the packaging
	 * code can close it later.
	 */
	private SourceControlThread createSourceControlThread(HealthCenter sObject, int i, TimingControlThread pareant, FileOutputStream[] fos){
		SourceControlThread sCT = new SourceControlThread(sObject, i, pareant);
		sCT.setDaemon(true);
		if (sCT.keepRunning){
			sCT.createSourceOutputFile(fos);
			sCT.setPriority(Thread.MAX_PRIORITY);
			sCT.start();
		} 
		return sCT;
	}
	
	/*
	 * Only called when all sessions have completed.
	 */
	private void createHCDFile(int pCount, FileOutputStream[] fos) {
		if (fos == null) {
			return;
		}
		FileOutputStream hcdOutputStream = null;
		ZipOutputStream targetHCDFile = null;
		int length = 0;
		boolean dataWritten = false;
		byte[] buffer = new byte[1024];
		// For example, with run 3 and pid 1234 the name is the prefix, then startDateTime, then
		// "_1234_3.hcd".
		outFilename= HEALTHCENTER_FILENAME+startDateTime +UNDERSCORE+ processId +UNDERSCORE+pCount+ HEALTHCENTER_FILE_EXTENSION;	
		try {
			File out = new File(directory, outFilename);
			hcdOutputStream = new FileOutputStream(out);
			targetHCDFile = new ZipOutputStream(hcdOutputStream);
			
			// Every source stream is closed first, so its bytes reach disk before the files are
			// read back; a failure on one stream is logged and the remaining streams are still
			// closed.
			for (FileOutputStream f:fos){
				try {
					if (f != null){
						f.close();
					}
				} catch (Exception ex){
					String error = Messages.getString("Headless.agent.error.closing.file");
					logger.log(Level.WARNING, error, ex);
				}
			}
			
			if (liveSourceData != null){
				for (int i = 0; i < liveSourceData.size(); i++){
					String sourceName = liveSourceData.get(i).get("name");
					// Must match the name built in createSourceOutputFile: source name, pid,
					// underscore, run number.
					String filePath = sourceName+processId+UNDERSCORE+pCount;
					File inputFile = new File (directory, filePath);
					
					if (inputFile.exists()){
						String fileNameMarker = liveSourceData.get(i).get("name")+processId+UNDERSCORE+pCount;
						FileInputStream in = null;
						try {
							// An empty file gets no zip entry, but it is still deleted below.
							if (inputFile.length() > 0){
								in = new FileInputStream(inputFile);
								targetHCDFile.putNextEntry(new ZipEntry(fileNameMarker));
								while ((length = in.read(buffer)) > 0) {
									targetHCDFile.write(buffer, 0, length);
								}
								targetHCDFile.closeEntry();
								in.close();
								dataWritten = true;
							}
						} catch (IOException e){
							String error = Messages.getString("Headless.agent.write.file.error");
							logger.log(Level.WARNING, error, e);
						} finally {
							 if (in != null){
								try {
									in.close();
									targetHCDFile.closeEntry();
								} catch (IOException e) {
									String error = Messages.getString("Headless.agent.write.file.error");
									logger.log(Level.WARNING, error, e);
								}
							}
						}
						
	
						// The source file is deleted once it has been copied, even if the copy
						// failed.
						boolean deleted = inputFile.delete();
						if (!deleted) {
							String message = Messages.getString("Headless.agent.delete.file.error");
							String backupMessage = MessageFormat.format(message, inputFile.getName());
							logger.log(Level.WARNING, backupMessage);
						}
					}
					/*
					 * Clean up any hcd files that are over a certain age.
					 */
					if (hcdFilesToKeep > 0 && pCount - hcdFilesToKeep > 0) {
						// For example, with 2 files to keep and pCount 5, this removes run 3's
						// .hcd and leaves runs 4 and 5. The name is the same on each pass of the
						// source loop, so only the first pass finds the file.
						String hcdToDeleteFilePath = HEALTHCENTER_FILENAME+startDateTime +UNDERSCORE+ processId +UNDERSCORE+(pCount-hcdFilesToKeep)+ HEALTHCENTER_FILE_EXTENSION;
						File hcdToDelete = new File(directory, hcdToDeleteFilePath);
						if (hcdToDelete.exists()){
							if (!hcdToDelete.delete()) {
								String message = Messages.getString("Headless.agent.delete.file.error");
								String backupMessage = MessageFormat.format(message, hcdToDelete.getName());
								logger.log(Level.WARNING, backupMessage);
							}
						}
					}
				}
				// Closing the zip is what writes its central directory; this happens only when at
				// least one entry was added.
				if (dataWritten){
					targetHCDFile.close();
					String message = Messages.getString("Headless.agent.hcd.file.created");
					String formattedMessage = MessageFormat.format(message, outFilename);
					logger.info(formattedMessage);
				}
			}
		} catch (IOException e) {
			String error = Messages.getString("Headless.agent.write.file.error");
			logger.log(Level.WARNING, error, e);
		} finally {
			if (hcdOutputStream != null){
				try {
					hcdOutputStream.close();
				} catch (IOException e) {
					String error = Messages.getString("Headless.agent.write.file.error");
					logger.log(Level.WARNING, error, e);
				}
			}
			if (targetHCDFile != null && dataWritten){
				try {
					targetHCDFile.close();
				} catch (IOException e) {
					String error = Messages.getString("Headless.agent.write.file.error");
					logger.log(Level.WARNING, error, e);
				}
			}
		}
	}
	
	/**
	 * The interrupt cuts short a source's sleep, and join waits until its loop has ended, so no
	 * further writes reach a stream that is about to be closed and zipped.
	 */
	private void stopSourcesRunning(SourceControlThread[] sCTArray){
		if (sCTArray != null){
			for (SourceControlThread sCTItem: sCTArray){
				sCTItem.stopRunning();
				try {
					sCTItem.interrupt();
					sCTItem.join();
				} catch (InterruptedException e) {
					// not going to do anything with this
				}				
			}
		}
	}
	
	/**
	 * Reuses the same array for every series, replacing the threads in it, then resets each source
	 * on the mbean for the current session.
	 */
	private void initialiseSourceThreadArray(SourceControlThread[] sCTArray, HealthCenter sObject, TimingControlThread pareant, FileOutputStream[] fos){
		for (int i=0; i < liveSourceData.size(); i++){
			sCTArray[i] = createSourceControlThread(sObject, i, pareant, fos);
			sObject.resetForHeadless(i, sessionID);
		}
	}	
	
	/**
	 * Runs createHCDFile on its own thread so the timing thread can start the next series at once.
	 * It captures the run number at construction because the outer currentRun is incremented
	 * straight after.
	 */
	private class sourceCleanUp extends Thread{
		private SourceControlThread[] sCTArray;
		private int currentRun;
		private FileOutputStream[] fos;
		
		public sourceCleanUp(SourceControlThread[] sCTArray, int currentRun, FileOutputStream[] fos){
			setSourceThreadArray(sCTArray);
			setCurrentRun(currentRun);
			this.fos = fos;
		}
		
		public void run(){
			createHCDFile(getCurrentRun(), fos);
		}

		private int getCurrentRun() {
			return currentRun;
		}

		private void setCurrentRun(int currentRun) {
			this.currentRun = currentRun;
		}

		private SourceControlThread[] getSourceThreadArray() {
			return sCTArray;
		}

		private void setSourceThreadArray(SourceControlThread[] sCTArray) {
			this.sCTArray = sCTArray;
		}
	}
	
	/**
	 * One thread per live source per series; it polls getJMXData and appends the bytes to its
	 * file, and it signals the timing thread when the file reaches maxFileSize.
	 */
	private class SourceControlThread extends Thread{
		String sourceName;
		HealthCenter sourceObject;
		int sourceIndex;
		File file;
		FileOutputStream fos; 
		long updateIntervalInMilliseconds;
		int expectedBytes;
		/**
		 * Cleared from other threads by stopRunning; the interrupt sent alongside it wakes a
		 * sleeping loop.
		 */
		private boolean keepRunning = true;
		private TimingControlThread parent;
		int totalBytesRead;
		
		public void stopRunning(){
			keepRunning = false;
		}
		
		public SourceControlThread(HealthCenter sourceObject, int sourceIndex, TimingControlThread pareant){
			this.parent = pareant;
			this.sourceIndex = sourceIndex;
			this.sourceObject = sourceObject;
			// The source's detail map supplies its name, its max_bytes_to_send (parsed with
			// Integer.valueOf, so it must be numeric text) and its update frequency in seconds.
			this.sourceName = (String)((Map)sourceObject.getLiveSourceDetails().get(this.sourceIndex)).get("name");
			expectedBytes = Integer.valueOf((String)((Map)sourceObject.getLiveSourceDetails().get(this.sourceIndex)).get(SOURCE_MAX_SEND));
			// A missing frequency leaves the interval at 0, and so does Integer.MAX_VALUE; either
			// way run returns at once. Otherwise, for example, "5" becomes 5000 ms.
			if (((Map)sourceObject.getLiveSourceDetails().get(this.sourceIndex)).get("suggested_update_frequency") != null){
				if (((Map)sourceObject.getLiveSourceDetails().get(this.sourceIndex)).get("suggested_update_frequency").equals(Integer.toString(Integer.MAX_VALUE))){
					updateIntervalInMilliseconds = 0;
				} else {
					updateIntervalInMilliseconds = Integer.valueOf((String)((Map)sourceObject.getLiveSourceDetails().get(this.sourceIndex)).get("suggested_update_frequency"))*SECONDS_TO_MILLIS;
				}
			}
		}
		
		private void createSourceOutputFile(FileOutputStream[] fos){
			try {
				// For example, source "gc" with pid 1234 in run 2 writes to "gc1234_2".
				file = new File (directory, sourceName +processId+UNDERSCORE+currentRun );
				this.fos = new FileOutputStream(file);
				// If opening fails, both this slot and this.fos stay null, and run then only
				// sleeps without reading.
				fos[sourceIndex] = this.fos;
			} catch (FileNotFoundException e) {
				String error = Messages.getString("Headless.agent.create.file.error");
				logger.log(Level.WARNING, error, e);
			}
		}
		
		@Override
		public void run(){
			// nothing to do in this case, as this is not generating data
			if (updateIntervalInMilliseconds == 0){
				return;
			} 
			totalBytesRead = 0;
			keepRunning = true;
			while (keepRunning){
				// A read that returns exactly expectedBytes may have more data behind it, so it
				// keeps this short wait and polls again. For example, with a cap of 1000, a
				// 1000-byte read waits 10 ms, while a 400-byte read waits the full interval.
				long waitTime = 10;
				try {
					try {
						if (fos != null){
							byte[] dataFromJMXSource = sourceObject.getJMXData(sourceIndex, sessionID);
							if (dataFromJMXSource == null){
								if (HealthCenter.isDebug){
									logger.info("HeadlessAgent : dataFromJMXSource is null " + sourceName);
								}
								waitTime = updateIntervalInMilliseconds;
							} else {
								int length = dataFromJMXSource.length;
								fos.write(dataFromJMXSource);
								totalBytesRead += length;
								if (length < expectedBytes || expectedBytes == UNLIMITED_MAXSEND){
									waitTime = updateIntervalInMilliseconds;
								}
								// computed as double so the sum cannot overflow
								if ((double) totalBytesRead + length >= maxFileSize && keepRunning){
									synchronized (parent){
										// Inform timing control thread.
										parent.sourceTooBig = true;
										parent.notify();
									}
									stopRunning();
								}
							}
						}
					} catch (IOException e) {
						String error = Messages.getString("Headless.agent.write.file.error");
						// A write failure is logged and the loop carries on with the next poll.
						String backupMessage = MessageFormat.format(error, file);
						try {
							logger.log(Level.WARNING, backupMessage, e);						
						} catch (Exception ex) {
						}
					}
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
						// Nothing to do here for the moment
					}
				} catch (HealthCenterClientConnectedException e) {
					// Thrown by the data call before the sleep, so the loop polls again at once
					// without waiting.
					logger.log(Level.WARNING, e.getLocalizedMessage());
				}
			}
		}
	}
	
	/**
	 * Drives the runs and file series; it is also the monitor that source threads notify when a
	 * file grows too big.
	 */
	private class TimingControlThread extends Thread{
		private HealthCenter mbean;
		/**
		 * Read and written only while holding this thread's monitor.
		 */
		private boolean sourceTooBig = false;
		private boolean keepRunning = true;
		
		public TimingControlThread(HealthCenter mbean){
			this.mbean = mbean;
		}
		
		/**
		 * An empty directory setting is treated as unset before findWriteableDirectory chooses
		 * one. A null result means there is nowhere to write; otherwise it returns an empty stream
		 * array sized to the live sources, which the source threads fill in.
		 */
		private FileOutputStream[] initialiseFiles(){
			
			directory = handler.getHeadlessOutputDirectory();
			if (directory != null) {
				if (directory.length() == 0) {
					directory = null;
				}
			}
			directory = Util.findWriteableDirectory(directory);
			if (directory == null) {
				return null;
			}
			String message = Messages.getString("Headless.agent.writing.to");
			String formattedMessage = MessageFormat.format(message, directory);
			logger.log(Level.INFO, formattedMessage);
			return new FileOutputStream[liveSourceData.size()];
		}
		
		/**
		 * Called by the shutdown hook; the interrupt wakes any wait or sleep, and join blocks the
		 * caller until run has finished its final packaging.
		 */
		public void stopRunning(){
			keepRunning = false;
			this.interrupt();
			try {
				this.join();
			} catch (InterruptedException e) {
				//Nothing to do here
			}
		}
		
		public void run(){
			int pLength = 0;
			int pDelay = 0;
			/*
			 * Get Healthcenter runLength if specified by user.  Specified in minutes.
			 */
			pLength = handler.getHeadlessRunDuration();
			if (pLength > 0){
				String message = Messages.getString("Headless.agent.run.length");
				String backupMessage = MessageFormat.format(message, pLength);
				logger.info(backupMessage);
			}
			/*
			 * Get time to pause between healthcenter runs if specified by user.  Specified in minutes.
			 */
			pDelay = handler.getHeadlessRunPauseDuration();
			if (pDelay > 0){
				String message = Messages.getString("Headless.agent.pause.duration");
				String backupMessage = MessageFormat.format(message, pDelay);
				logger.info(backupMessage);
			}
			/*
			 * Get the number of healthcenter runs required if specified by user.  
			 * 0 means run indefinitely.
			 */
			int pCount = handler.getHeadlessRunCount();
			if (pCount > 0){
				String message = Messages.getString("Headless.agent.run.count");
				String backupMessage = MessageFormat.format(message, pCount);
				logger.info(backupMessage);
			}
			/*
			 * Get the number of hcd files to keep.
			 */
			hcdFilesToKeep = handler.getFilesToKeep();
			if (hcdFilesToKeep > 0){
				String message = Messages.getString("Headless.agent.file.count");
				String backupMessage = MessageFormat.format(message, hcdFilesToKeep);
				logger.info(backupMessage);
			}
			SourceControlThread[] sCTArray;
			FileOutputStream[] fos = null;
			if (liveSourceData != null){
				sCTArray = new SourceControlThread[liveSourceData.size()];
				// Each pass is one run, timed by pLength; within it, a file that grows too big
				// starts a new series.
				while (keepRunning){
					fos = initialiseFiles();
					if (fos == null){
						String message = Messages.getString("Headless.agent.create.file.error");
						logger.log(Level.SEVERE, message);
						//Just exit and hope for the best as can't write to anywhere.
						return;
					}
					initialiseSourceThreadArray(sCTArray, mbean, this, fos);
					if (pLength > 0){
						synchronized (this){
							try {
								// For example, pLength 10 gives 600000 ms. A notify caused by
								// sourceTooBig subtracts the elapsed time and rotates the file
								// series within the same run, so a notify after 4 minutes leaves 6
								// more to wait.
								long waitTime = (pLength * MINUTES_TO_MILLIS);
								while (waitTime > 0){
									long startWait = System.currentTimeMillis();
									this.wait(waitTime);
							        if (sourceTooBig){
							        	/*
							        	 * One of the source threads hit maximum filesize.
							        	 * Stop all of them and create a new file series for the rest of the run.
							        	 */
							        	waitTime -= (System.currentTimeMillis() - startWait);
							        	stopSourcesRunning(sCTArray);
										sourceCleanUp sCT = new sourceCleanUp (sCTArray, currentRun, fos);
										sCT.setDaemon(true);
										sCT.start();
										currentRun++;
										// reset flag
										sourceTooBig = false;
										// start new output directories
										fos = initialiseFiles();
										if (fos == null){
											String message = Messages.getString("Headless.agent.create.file.error");
											logger.log(Level.SEVERE, message);
											//Just exit and hope for the best as can't write to anywhere.
											return;
										}
										initialiseSourceThreadArray(sCTArray, mbean, this, fos);
							        }
							        else {
								        // The wait ended without sourceTooBig, by timeout or by
								        // any other wake-up, so the timed run ends here.
								        waitTime = 0;
								        /*
								         * Can continue to the stopSourcesRunning below
								         */
							        }
								}
							} catch (InterruptedException iE){
								//Have we been told to stop by a SHUTDOWN from JVM?
								if (!keepRunning){
									break;
								} else {
									String error = Messages.getString("Headless.agent.delay.start.failure");
									logger.log(Level.WARNING, error, iE);
								}
							}
						}
						// Ends the timed run: sources are stopped and packaging runs in the
						// background, and currentRun is advanced below.
						stopSourcesRunning(sCTArray);
						sourceCleanUp sCT = new sourceCleanUp (sCTArray, currentRun, fos);
						sCT.setDaemon(true);
						sCT.start();
					}
					else {
						synchronized (this) {
							// A zero wait lasts until a notify (a source grew too big) or an
							// interrupt (shutdown). The continue below skips the run-count and
							// pause logic, so without a run length, series simply rotate until
							// shutdown.
							long waitTime = 0;
							try {
							   //Go until a SHUTDOWN from JVM or a source is too big (hits the max_filesize)
							   wait(waitTime);
							   stopSourcesRunning(sCTArray);
							   sourceCleanUp sCT = new sourceCleanUp (sCTArray, currentRun, fos);
							   sCT.setDaemon(true);
							   sCT.start();
							   currentRun++;
							} catch (InterruptedException iE){
								//Have we been told to stop by a SHUTDOWN from JVM?
								if (!keepRunning){
									break;
								} else {
									String error = Messages.getString("Headless.agent.delay.start.failure");
									logger.log(Level.WARNING, error, iE);
								}
							}
						}
						continue;
					}
					/*
					 * Stop once the requested run count is reached, otherwise pause and run again.
					 */
					if (pCount > 0 && currentRun == pCount){
						currentRun++;
						break;
					} else {
						currentRun++;
						if (pDelay > 0){
							try {
								// Nothing is recorded during the pause between runs.
								Thread.sleep(pDelay * MINUTES_TO_MILLIS);
							} catch (InterruptedException iE){
								//Have we been told to stop by a SHUTDOWN from JVM?
								if (!keepRunning){
									break;
								} else {
									String error = Messages.getString("Headless.agent.pause.failure");
									logger.log(Level.WARNING, error, iE);
								}
							}
						}
					}
				}
				/*
				 * Final tidy up.
				 */
				stopSourcesRunning(sCTArray);
				// Runs synchronously on this thread, so the shutdown hook's join waits for the
				// final .hcd to be written.
				createHCDFile(currentRun, fos);
				// Clears the running flag that the starter thread set when it began.
				System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "false"); //$NON-NLS-1$
			}
		}
	}
	
	private class HeadlessStarterThread extends Thread{

		protected int pid = 0;
		
	    public HeadlessStarterThread(String name, int pid){
	    	super(name);
	    	this.pid = pid;
	    }

	    public void run() {
	    	System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "true"); //$NON-NLS-1$
	    	// 0 means unlimited and becomes Integer.MAX_VALUE; anything below 5 MB, including
	    	// negatives, is raised to 5242880 bytes, so 1 MB becomes 5 MB.
	    	maxFileSize = handler.getMaxHeadlessFileSize();
	    	if (maxFileSize == 0){
	    		maxFileSize = Integer.MAX_VALUE;
	    	}
	    	// 5MB is the minimum max_filesize.
	    	if (maxFileSize < FIVE_MB){
	    		maxFileSize = FIVE_MB;
	    	}
	    	/*
	    	 * Get Healthcenter start delay if specified by user.  Specified in minutes.
	    	 */
	    	int sLength = 0;	    	 
	    	sLength = handler.getHeadlessStartDelay();
	    	if (sLength > 0){
	    		try {
	    			String message = Messages.getString("Headless.agent.delay.start");
	    			String backupMessage = MessageFormat.format(message, sLength);
	    			logger.info(backupMessage);
	    			// The delay is given in minutes; if the sleep is interrupted, the interrupt is
	    			// logged and startup goes ahead.
	    			Thread.sleep(sLength * MINUTES_TO_MILLIS);
	    		} catch (InterruptedException e){
	    			String error = Messages.getString("Headless.agent.delay.start.failure");
	    			logger.log(Level.WARNING, error, e);
	    		}
	    	}
	    	
	    	try {
	    		HealthCenter healthCenter = new HealthCenter(pid, handler);
	    		
	    		// sessionID and liveSourceData are set before the timing thread starts, because it
	    		// and the source threads read them.
	    		sessionID = healthCenter.startSession();
	    		liveSourceData = healthCenter.getLiveSourceDetails();
	    		// Any session id of 0 or above counts as a successful start.
	    		if (sessionID > INVALID){
	    			String message = Messages .getString("Headless.agent.started");
	    			logger.info(message);
	    			//start the timing of reporting for each source.
	    			tCT = new TimingControlThread(healthCenter);
	    			tCT.setPriority(Thread.MAX_PRIORITY);
	    			tCT.start();
	    		} else {
	    			logger.log(Level.SEVERE,Messages.getString("HCLaunchMBean.agent.did.not.start"));
	    		}
	  	   } catch (Exception e) {
	            // Any exception during startup is logged only at fine level, and no recording
	            // begins.
	            logger.fine(MessageFormat.format(Messages.getString("HCLaunchMBean.thread.interrupted"), getName())); //$NON-NLS-1$
	        }
	    }
	}
}
