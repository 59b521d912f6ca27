/*
 * Streams data for one live source from a remote Health Center agent through a JMX proxy and keeps
 * it on disk. The constructor reads the source's meta data to set the polling interval and the
 * expected chunk size, opens the first temporary backing file, and starts a polling thread unless
 * the interval is zero. Each received chunk goes first to the registered listeners and then onto
 * the active backing file, with the leading header bytes split off and held in memory. Two backing
 * files take turns under fosLock, and getBackingStream returns the stored data as the header bytes
 * followed by the active file.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterClientConnectedException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataStoragePreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Concrete class for representing streaming JMX sources.
 * 
 * @see RequestableSource
 */
public class JmxSourceImpl extends SourceImpl implements RequestableSource {

	private static final String BACKING_FILE_PREFIX = "healthcenter"; 
	private static final String NEW_SLICER_FILE_SUFFIX = "copy";
	private static final String NEW_SLICER_FILE_PREFIX = "jmx";
	private static final String TWO = "2";
	private static final String ONE = "1";
	private static final String COMMA = ",";
	private static final String SLEEPING = com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceAdapter.sleeping"); //$NON-NLS-1$
	private static final String RECEIVED_DATA = com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceAdapter.received.data"); //$NON-NLS-1$
	private static final String REQUESTING_DATA = com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceAdapter.requesting.data"); //$NON-NLS-1$
	private static final String TMP_SUFFIX = ".tmp";
	private static final int SECONDS_TO_MILLIS = 1000;
	private static final Logger TRACE = LogFactory.getTrace(JmxSourceImpl.class);

	/**
	 * A value of expectedBytes that the update loop treats as no usable expectation, so it paces
	 * by the interval whatever the chunk size.
	 */
	private static final int INVALID = -1;

	/**
	 * Counts lost-connection failures in a row. Each successful fetch and internalShutdown reset
	 * it, and handleLostConnection reports only while it is below MAX_RETRIES.
	 */
	private int connectionRetriesSoFar = 0;

	private static final int MAX_RETRIES = 5;

	/**
	 * Back-off of 30 * 1000 = 30000 ms that the update thread sleeps after a fetch returns no
	 * data.
	 */
	private static final int ERROR_SLEEP_TIME = 30 * SECONDS_TO_MILLIS;
	
	private Map<String, String> sourceMetaData;
	private HealthCenterMBean proxy;
	private volatile boolean isShutdown = false;
	private int sourceIndex;
	
	/**
	 * Stream onto the active backing file. It is opened, replaced on swap and closed on shutdown,
	 * each under fosLock.
	 */
	private volatile FileOutputStream fos;
	// Used to prevent a race where internalShutdown may run while another thread is between checking if fos is not null and actually writing to fos
	private final Object fosLock = new Object();
	private int sessionId;
	/**
	 * Holds -1 until meta data is parsed, 0 for a source that sends once (no update thread),
	 * otherwise seconds times 1000, so "5" becomes 5000.
	 */
	private long updateIntervalInMilliseconds;
	/**
	 * When a chunk is at least this size, more data is taken to be waiting, and the update loop
	 * skips its interval wait.
	 */
	private int expectedBytes;
	private File file;
	private File backingFile2;
	private File backingFile1;
	/**
	 * Header bytes split from the first chunk that carries them. The array stays empty until then
	 * and starts every stream built by getBackingStream.
	 */
	private byte[] headerInformation = new byte[0];
	private boolean sourceHeaderRead = false;
	private int sizeOfHeader= 0;
	/**
	 * True while backingFile1 is the file being written, false while backingFile2 is.
	 */
	private boolean fileOneActive;
	private DataStoragePreferenceHelper preferences;
	
	private boolean isCompleteDataChunks = false;
	private Marshaller marshaller;



	/**
	 * 
	 * @param bean a link to the remote JMX agent
	 * @param sourceIndex the index of the source in the list of sources returned by getLiveSources, with which it will be identified to the agent
	 * @param sessionId
	 * 
	 */
	public JmxSourceImpl(HealthCenterMBean bean, int sourceIndex, int sessionId) {
		// Reads the live source list from the same bean, and passes no connection data and no
		// marshaller.
		this(bean, sourceIndex,sessionId, null, bean.getLiveSourceDetails(), null);
	}

	/**
	 * 
	 * @param proxy a link to the remote JMX agent
	 * @param sourceIndex the index of the source in the list of sources returned by getLiveSources, with which it will be identified to the agent
	 * @param connectionData the ConnectionDataBuilder for the connection
	 * @param sessionId 
	 * @param marshaller
	 * 
	 */
	public JmxSourceImpl(HealthCenterMBean proxy, int sourceIndex, int sessionId, ConnectionDataBuilder connectionData, List<Map<String, String>> liveSourceData, Marshaller marshaller) {
		// The name comes from the entry at sourceIndex, and an index past the end of the list
		// throws here.
		super(liveSourceData.get(sourceIndex).get("name"), connectionData); //$NON-NLS-1$
		this.marshaller = marshaller;
		this.sessionId = sessionId;
		this.proxy = proxy;
		isShutdown = false;
		this.sourceIndex = sourceIndex;
		sourceMetaData = liveSourceData.get(sourceIndex);	
		updateIntervalInMilliseconds = -1;
		try {
			// A suggested frequency equal to Integer.MAX_VALUE marks a source that sends only once
			// and gives interval 0. Any other value is seconds, so "10" becomes 10000 ms.
			if(getSourceMetaData().get("suggested_update_frequency")!= null){ //$NON-NLS-1$
				if (getSourceMetaData().get("suggested_update_frequency").equals(Integer.toString(Integer.MAX_VALUE))){ //$NON-NLS-1$
					updateIntervalInMilliseconds = 0;
				} else {
					updateIntervalInMilliseconds = Integer.valueOf(getSourceMetaData().get("suggested_update_frequency")) * SECONDS_TO_MILLIS;  //$NON-NLS-1$
				}
			}
			if(getSourceMetaData().get("max_bytes_to_send") !=null){ //$NON-NLS-1$
				expectedBytes = Integer.valueOf(getSourceMetaData().get("max_bytes_to_send")); //$NON-NLS-1$
			}else{
				// With no limit, every chunk is smaller than expectedBytes, so the loop always
				// waits out the interval.
				expectedBytes = Integer.MAX_VALUE;
			}
		} catch (NumberFormatException e) {
			String parsingMessage = MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceImpl.exception.parsing.meta.data"), getSourceMetaData()); //$NON-NLS-1$
			// Bad numbers are only logged. A field keeps its earlier value, so a bad frequency
			// leaves the interval at -1 and expectedBytes at 0.
			TRACE.log(Level.WARNING, parsingMessage, e);
		}
		String creatingMessage = MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceImpl.creating"), getName(), file); //$NON-NLS-1$
		TRACE.fine(creatingMessage);
		 
		// Opens backing file 1 before the update thread starts, so fos is ready for the first
		// chunk.
		setupFiles();
		
		
		// Supplies the backing file size limit checked on every write.
		preferences = new DataStoragePreferenceHelper();
		if(getSourceMetaData().get("complete_chunks_data") !=null){ //$NON-NLS-1$
			isCompleteDataChunks = Boolean.parseBoolean(getSourceMetaData().get("complete_chunks_data")); //$NON-NLS-1$
		}
		
		// Don't start an update job for a source that will only send one thing
		if (updateIntervalInMilliseconds == 0){
			return;
		}
		
		// Started from inside the constructor, so polling can begin before the caller has the
		// object.
		JMXSourceUpdateJob jmxSourceUpdateJob = new JMXSourceUpdateJob();
		jmxSourceUpdateJob.start();	
	}


	/**
	 * start a JMX update one-shot job to provide us with new data as soon as possible. 
	 */
	public void triggerImmediateRefresh() {
		// Runs one fetch on its own thread, alongside any running update job.
		JMXSourceImmediateUpdateJob jmxSourceImmediateUpdateJob = new JMXSourceImmediateUpdateJob();
		jmxSourceImmediateUpdateJob.start();
	}


	@Override
	public void internalShutdown() {
		// Set first, so receiveJMXData, modify and the update loop stop making new calls to the
		// agent.
		isShutdown = true;
		connectionRetriesSoFar = 0;
		
		try{
			// Don't want to try and close fos if internalShutdown is running while writeDataToFile happens
			synchronized (fosLock) {
				if (fos != null){
					fos.close();
					fos = null;
				}
			}
		}catch(IOException ioe){
			TRACE.warning(ioe.toString());
		}
		// Backing file 1 is deleted here. Both backing files were also marked deleteOnExit when
		// they were created.
		if(!backingFile1.delete()){
			TRACE.fine(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.problem.deleting.file"), backingFile1.getAbsolutePath())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Makes file 1 the active backing file and opens fos on it. If opening fails, fos stays null
	 * and writeDataToFile writes nothing.
	 */
	private void setupFiles(){
		backingFile1 = createBackingFile(ONE);
		file = backingFile1;
		try {
			synchronized (fosLock) {
				fos = new FileOutputStream(file);
			}
			fileOneActive = true;
		} catch (IOException e) {
			TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.error.creating.file"), file.getAbsolutePath(), e)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Creates a temp file named from the prefix, the source name and the id, such as
	 * "healthcenter" + name + "1" plus a generated part and ".tmp". The file is marked for
	 * deletion at JVM exit, and null is returned if creation fails.
	 */
	private File createBackingFile(String id) {
		String fileName = BACKING_FILE_PREFIX + getName() + id;
		try {
			File file = File.createTempFile(fileName, TMP_SUFFIX);
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.error.creating.file"), fileName, e)); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Empties the inactive backing file by deleting and recreating it. The active file and fos are
	 * left as they are.
	 */
	@Override
	public void deleteBackingFile() {
		if(fileOneActive){
			if(backingFile2 != null){
				if(!backingFile2.delete()){
					TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.problem.deleting.file"), backingFile2.getAbsolutePath())); //$NON-NLS-1$
				}
			}
			backingFile2 = createBackingFile(TWO);
		} else {
			if(!backingFile1.delete()){
				TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.problem.deleting.file"), backingFile1.getAbsolutePath())); //$NON-NLS-1$
			}
			backingFile1 = createBackingFile(ONE);
		}
		
	}
	
	/**
	 * Closes the active stream, recreates the other backing file empty and makes it the active
	 * file with a new fos. All of it runs under fosLock, so no write reaches a closed stream, and
	 * the old file stays until the next swap or deleteBackingFile.
	 */
	@Override
	public void swapBackingFiles(){
		try{
			synchronized (fosLock) {
				if(fos != null){
					fos.close();
				}
				fos = null;
				if(fileOneActive){
					if(backingFile2 != null){
						if(!backingFile2.delete()){
							TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.problem.deleting.file"), backingFile2.getAbsolutePath())); //$NON-NLS-1$
						}
					}
					backingFile2 = createBackingFile(TWO);
					file = backingFile2;
					fileOneActive = false;
				} else {
					if(!backingFile1.delete()){
						TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.problem.deleting.file"), backingFile1.getAbsolutePath())); //$NON-NLS-1$
					}
					backingFile1 = createBackingFile(ONE);
					file = backingFile1;
					fileOneActive = true;
				}
				fos = new FileOutputStream(file);
			}
		} catch (IOException e) {
			TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImpl.error.creating.file"), file.getAbsolutePath(), e)); //$NON-NLS-1$
		}
	}
	
	
	
	// Stores the leading header bytes of the first data chunk, as sized by the source meta data
	private boolean createHeaderData(byte[] data) {
		// A null or empty chunk sets no header and returns false, so sourceHeaderRead stays false
		// and the next chunk is tried.
		if (null != data && data.length>=1){
			// Fetches current meta data from the agent to learn the header size for this chunk.
			refreshMetaData();
			String headerString = getSourceMetaData().get("size_of_header"); //$NON-NLS-1$
			if(null != headerString){
				sizeOfHeader = Integer.parseInt(headerString);
				// When this returns false, the caller writes none of this chunk.
				if (sizeOfHeader == 0 ) return false; //Header information is contained in the following byte chunk
				headerInformation = new byte[sizeOfHeader];
				// Copies bytes 0 to sizeOfHeader-1. With a 16-byte header and a 100-byte chunk, 16
				// bytes are kept here and the caller writes the other 84.
				System.arraycopy(data, 0, headerInformation, 0, sizeOfHeader);		
			}
			if(getSourceMetaData().get("max_bytes_to_send") !=null){ //$NON-NLS-1$
				expectedBytes = Integer.valueOf(getSourceMetaData().get("max_bytes_to_send")); //$NON-NLS-1$
			}
			// Returns true even without size_of_header. sizeOfHeader then keeps its value (0 at
			// first) and the whole chunk is written.
			return true;
		}
		return false;
	}
	
	
	/** 
	 * Connect to the JMX agent and fetch up to date details for this source, updating internal data structure. 
	 */
	@SuppressWarnings("unchecked")
	public void refreshMetaData() {
		// Replaces the whole map with the agent's current entry at sourceIndex.
		sourceMetaData = proxy.getLiveSourceDetails().get(sourceIndex);
	}
	
	private byte[] receiveJMXData() {
		// After shutdown no call reaches the agent, and null is returned just as for a failed
		// fetch.
		if(isShutdown){
			return null;
		}
		try {
			byte[] data = proxy.getJMXData(sourceIndex, sessionId);
			if (data != null){
				tellConnectionAboutDataReceived(data.length);
			}
			// Any call that returns, even with null, clears the lost-connection count.
			connectionRetriesSoFar = 0;
			return data;
		} catch (HealthCenterClientConnectedException e) {
			// Another client holds the agent, so the error is reported and this source shuts down.
			handleHealthCenterConnectionException(e);
		} catch (NoSuchElementException e){
			TRACE.log(Level.FINE, e.toString(), e);
		} catch (UndeclaredThrowableException e){
			Throwable undeclaredThrowable = e.getUndeclaredThrowable();
			// Remote IOExceptions reach here wrapped by the proxy, and only those count as a lost
			// connection.
			if (undeclaredThrowable instanceof IOException){
				handleLostConnection(undeclaredThrowable);
			}else{
				TRACE.log(Level.WARNING, undeclaredThrowable.toString(), undeclaredThrowable);
			}
		} catch (Throwable t){
			TRACE.log(Level.WARNING, t.toString(), t);
		}
		// Every failure returns null, which makes the update loop back off.
		return null;
	}

	/**
	 * Reports the other-client message as both title and description, then shuts the source down.
	 */
	private void handleHealthCenterConnectionException(HealthCenterClientConnectedException e) {
		String message = com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceAdapter.another.client.connected"); //$NON-NLS-1$
		tellConnectionAboutError(message,message, e);
		shutdown();
	}
	
	/**
	 * @return data written to file 
	 */
	private int writeDataToFile(byte[] data) throws IOException {
		// Returns the full chunk length whenever fos is open. That includes chunks whose header
		// was split off and chunks left unwritten because no header was taken.
		int dataWritten = 0;
		
		// Has to be inside the synchronized on fosLock
		// because otherwise sometimes write on a null/closed fos would happen.
		synchronized(fosLock){
			if(data!=null){
				if(fos != null){
					// Holding listenerListLock as well keeps getBackingStream and
					// tellNewSlicerAboutExistingData from reading the files in the middle of a
					// write.
					synchronized(listenerListLock){
						// The marshaller saves first when this chunk would push the active file
						// past the preferred size. With 900 KB stored, a 200 KB chunk and a 1 MB
						// limit, a save is triggered.
						if(file.length()+data.length > preferences.getBackingFileSize()){
							marshaller.save();
						}
						if(!sourceHeaderRead){	
							if(createHeaderData(data)){
								sourceHeaderRead = true;
								// Only the bytes after the header go to the file, because
								// getBackingStream puts headerInformation in front on read.
								int chunkSize = data.length - sizeOfHeader;
								fos.write(data,sizeOfHeader, chunkSize);

							}
						}else{
							fos.write(data, 0, data.length);
						}
						dataWritten = data.length;
						// Flushes so that readers opening the file see the whole chunk.
						fos.flush();
					}
				}
			}
		}
		return dataWritten;
	}


	/**
	 * Reports the first four failures (counts 1 to 4), and the fifth and later ones stay silent.
	 * Listeners on the marshaller's root data are notified before the error is reported.
	 */
	private void handleLostConnection(Throwable t) {
		connectionRetriesSoFar++;
		if (connectionRetriesSoFar < MAX_RETRIES){
			String title =  com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceAdapter.connection.refused"); //$NON-NLS-1$
			String description = MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceImpl.reported.exception.was"), t.getLocalizedMessage()); //$NON-NLS-1$

			((RootDataImpl) marshaller.getData(null)).forceNotifyListeners();
			tellConnectionAboutError(title,description, t);
		}
	}

	private Map<String, String> getSourceMetaData() {
		return sourceMetaData;
	}
	
	/**
	 * Sends the command on a new thread named after it, so the caller does not wait on the remote
	 * call. Meta data is refreshed afterwards, and failures are logged or reported, never thrown
	 * to the caller.
	 */
	private void modify(final String command, final String...parameters) {
		new Thread(command){
			@Override
			public void run(){
				try{
					if(!isShutdown){
						proxy.modify(sourceIndex, sessionId, command, parameters);
						refreshMetaData();
					}
				} catch (HealthCenterClientConnectedException e) {
					handleHealthCenterConnectionException(e);
				} catch (ProviderModificationException e) {
					StringBuffer stringBuffer = new StringBuffer();
					// Joins the parameters for the log message, so "a" and "b" give "a,b,".
					for(String parameter:parameters){
						stringBuffer.append(parameter+COMMA);
					}
					TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceAdapter.modification.exception"), command, stringBuffer.toString())); //$NON-NLS-1$
				} catch (UndeclaredThrowableException e){
					Throwable t = e.getUndeclaredThrowable();
					if (t instanceof IOException){
						handleLostConnection(t);
					} else {
						TRACE.log(Level.WARNING, t.toString(), t);
					}
				} catch (Throwable t) {
					TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceAdapter.modification.exception"), t));			 //$NON-NLS-1$
				}
			}
		}.start();
	}

	/**
	 * Request more data from the JMX server
	 */
	@SuppressWarnings("hiding")
	@Override
	public void request(final String...parameters) {
		// Forwards the parameters to the agent as a "request" command on a background thread.
		this.modify("request", parameters); //$NON-NLS-1$
	}

	/**
	 * Copies the stored stream (header plus active file) into a new temp file, then gives the new
	 * listener a stream over that copy. listenerListLock is held during the copy, so no chunk is
	 * written or sent to listeners until it ends.
	 */
	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener newSlicer) {
		File tempFile;
		try {
			tempFile = File.createTempFile(
					NEW_SLICER_FILE_PREFIX, NEW_SLICER_FILE_SUFFIX);
			tempFile.deleteOnExit();
			BufferedOutputStream fos = new BufferedOutputStream(
					new FileOutputStream(tempFile));
			synchronized (listenerListLock) {
				BufferedInputStream fis = new BufferedInputStream(getBackingStream());
				// Copies one byte at a time through the buffers until read returns -1.
				int b = fis.read();

				while (b >= 0) {
					fos.write(b);
					b = fis.read();
				}
				fos.close();
				fis.close();
				
			}
			newSlicer.notifySourceChanged(new FileInputStream(tempFile));
		} catch (FileNotFoundException e) {
			TRACE.warning(e.toString());
		} catch (IOException e) {
			TRACE.warning(e.toString());
		}
	}
	
	/**
	 * Returns the header bytes followed by the active backing file. A missing, unreadable or empty
	 * active file is left out, so the stream may hold only the header, or nothing before the first
	 * chunk.
	 */
	@Override
	public InputStream getBackingStream() {
		InputStream fis3 = null;
		Vector<InputStream> streams = new Vector<InputStream>();
		synchronized (listenerListLock) {
			streams.add(new ByteArrayInputStream(headerInformation));
			try {
				boolean backingFile1Exists = backingFile1.exists();
				boolean backingFile1CanRead = backingFile1Exists && backingFile1.canRead() && backingFile1.length()>0;

				boolean backingFile2Exists = (backingFile2 != null && backingFile2.exists());
				boolean backingFile2CanRead = backingFile2Exists && backingFile2.canRead() && backingFile2.length()>0;
				if (fileOneActive){
					if(backingFile1CanRead){
						streams.add(new FileInputStream(backingFile1));
					}
				} else {
					if(backingFile2CanRead){
						streams.add(new FileInputStream(backingFile2));
					}
				}
			} catch (FileNotFoundException e) {
				TRACE.warning(MessageFormat.format(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceImp.backingfile.exception"), e)); //$NON-NLS-1$
			}
			Enumeration<InputStream> e = streams.elements();
			// SequenceInputStream reads each stream in turn and moves to the next at end of
			// stream.
			fis3 = new SequenceInputStream(e);
		}
		return fis3;
	}
	

	public Source spawnConfigurationSource() {
		// The configuration source shares the proxy, index, session and current meta data of this
		// source.
		return new JmxEnablementConfigurationSourceImpl(proxy, sourceIndex, connectionData, sessionId, this, getSourceMetaData());
	}
	
	/**
	 * Returns -1 if the frequency was not parsed, 0 for a one-shot source, otherwise milliseconds.
	 */
	public long getUpdateIntervalTime() {
		return updateIntervalInMilliseconds;
	}

	/**
	 * Runs in a thread, will request period data.
	 */
	private class JMXSourceUpdateJob extends Thread {

		/**
		 * Counts fetches in a row that returned no data. On the fifth the loop exits without
		 * sleeping, after four 30 s back-offs.
		 */
		private int retryCount = 0;
		
		/**
		 *  Create a new instance of JMXSourceUpdateJob
		 */
		public JMXSourceUpdateJob() {
			super(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceImpl.thread.name")); //$NON-NLS-1$
		}
		
		public void run() {
			boolean moreDataToReceive = true;
			while (moreDataToReceive) {
				// Stays at 10 ms when a chunk fills expectedBytes, so the next fetch follows
				// almost at once.
				long sleepTime = 10L; // By default, just to give other threads a bit of a chance
				try {
					// Get the data
					long requestStartTime = System.currentTimeMillis();
					if(TRACE.isLoggable(Level.FINE)) TRACE.fine(MessageFormat.format(REQUESTING_DATA, getName(), Long.valueOf(requestStartTime)));
					byte[] data = receiveJMXData();
					if (data == null) {
						// Error getting data, will backoff and retry
						retryCount++;
						sleepTime = ERROR_SLEEP_TIME;
					} else {
						int bytesThisRound = data.length;
						if(TRACE.isLoggable(Level.FINE)) TRACE.fine(MessageFormat.format(RECEIVED_DATA, getName(), Integer.valueOf(bytesThisRound), Integer.valueOf(expectedBytes)));
						// Reset the retry count
						retryCount = 0;
						
						// Only sleep if not expecting more data this round (or if our expectations are no use)
						if (bytesThisRound < expectedBytes || expectedBytes == INVALID) {
							// Calculate the sleep to the next update time
							long currentTimeMillis = System.currentTimeMillis();
							// The interval counts from the start of the request, so fetch time is
							// subtracted. With a 5000 ms interval and a 1200 ms fetch the sleep is
							// 3800 ms, and when the fetch overruns the interval the 10 ms default
							// stays.
							long nextUpdateTime = requestStartTime + updateIntervalInMilliseconds;
							if (currentTimeMillis < nextUpdateTime) {
								sleepTime = nextUpdateTime - currentTimeMillis;	
							}
						}
						
						if(TRACE.isLoggable(Level.FINE)) TRACE.fine(MessageFormat.format(SLEEPING, getName(), Long.valueOf(sleepTime)));

						// Write the bytes out to the backing file					
						synchronized(listenerListLock){
							// Each listener gets its own stream over the whole chunk, header
							// included, before the file write strips any header.
							for (SourceListener sl : sourceListeners) {
								if (data != null) {
									sl.notifySourceChanged(new ByteArrayInputStream(data));
								}
							}
							writeDataToFile(data);
						}
					}
				} catch (Throwable t) {

					String message = com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceAdapter.exception.in.update.thread"); //$NON-NLS-1$
					TRACE.log(Level.WARNING, message, t);
				}
				// Reached after each round, whether it succeeded, failed or threw.
				if (retryCount >= MAX_RETRIES) {
					// Too many retries: warn and exit
					TRACE.warning(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JMXSourceAdapter.stopping.trying")); //$NON-NLS-1$
					moreDataToReceive = false;
				} else {
					// Sleep until next update
					if(!isShutdown){
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException interruptedException) {
							// The interrupt is only printed, and the loop carries on.
							interruptedException.printStackTrace();
						}
					} else {
						// A shutdown stops the loop at this check instead of sleeping again.
						moreDataToReceive = false;
					}
				}
			} 
		}
	}
	/**
	 * Makes one fetch with no pacing or retries. A null result notifies no listener and writes
	 * nothing, since writeDataToFile ignores null.
	 */
	private class JMXSourceImmediateUpdateJob extends Thread {

		/**
		 *  Create a new instance of JMXSourceImmediateUpdateJob
		 */
		public JMXSourceImmediateUpdateJob() {
			super(com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceImpl.immediate.thread.name")); //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			try {
				// Get the data
				long requestStartTime = System.currentTimeMillis();
				if(TRACE.isLoggable(Level.FINE)) TRACE.fine(MessageFormat.format(REQUESTING_DATA, getName(), Long.valueOf(requestStartTime)));
				byte[] data = receiveJMXData();
				if (data != null) {
					int bytesThisRound = data.length;
					if(TRACE.isLoggable(Level.FINE)) TRACE.fine(MessageFormat.format(RECEIVED_DATA, getName(), Integer.valueOf(bytesThisRound), Integer.valueOf(expectedBytes)));
				} 
				

				// Write the bytes out to the backing file					
				synchronized(listenerListLock){
					for (SourceListener sl : sourceListeners) {
						if (data != null) {
							sl.notifySourceChanged(new ByteArrayInputStream(data));
						}
					}
					writeDataToFile(data);
				}
				
			} catch (Throwable t) {

				String message = com.ibm.java.diagnostics.healthcenter.impl.slicer.Messages.getString("JmxSourceAdapter.exception.in.update.thread"); //$NON-NLS-1$
				TRACE.log(Level.WARNING, message, t);
			}

		}
	}
}
