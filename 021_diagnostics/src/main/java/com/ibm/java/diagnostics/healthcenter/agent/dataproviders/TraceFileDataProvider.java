/*
 * Streams the JVM trace output file to the client in increments. Each getJMXData call reads from
 * the saved offset bytesRead, up to maxSendBytes bytes, cuts the data down to whole trace buffers
 * of traceBufferSize bytes and advances the offset by the file bytes it returns. The first
 * non-empty read supplies the trace header through initialiseTraceFileHeader. When needTraceHeader
 * is set while a header is already saved, that header is put in front of the data. The file
 * location is resolved once from the VM arguments and process id and then cached, and trace
 * configuration changes go through reflective calls to com.ibm.jvm.Trace.set.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.TraceCommandParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class TraceFileDataProvider extends TraceDataProvider
{
	private static String TRACESOURCE_SCOOPING_VERSION = "1.0";

	private static final String TAG = "TRACEFileSource";

	/**
	 * The output file handle
	 */
    private File traceFileToRead;
    
    /**
     * Number of bytes of the trace file already sent
     */
    private long bytesRead = 0;

    public TraceFileDataProvider(int capability, HealthCenterOptionHandler optionHandler, AgentInfo agentInfo) {
    	super(capability, optionHandler, agentInfo);
	}

	/**
	 * @return true if the data provider is supported
	 */
	@Override
	public boolean isDataSupported() {
		// Support only requires that a trace file path can be resolved; the file itself is not
		// opened here.
		boolean supported = false;
		File f = getTraceFileToRead();
		if (f != null) {
			supported = true;
		} else {
			if (HealthCenter.isDebug) {
		        System.out.println(Messages.getString("TraceDataProvider.trace.file.not.available"));
		    }
		}
		return supported;
	}
	
	protected File getTraceFileToRead() {
    	// Cached once non-null. Null VM arguments or a null parser result leave it null, so the
    	// lookup is retried on the next call.
    	if (traceFileToRead == null) {
	    	String[] args = handler.getVMArgs();
	    	if (args != null) {
	    		traceFileToRead = TraceCommandParser.getTraceOutputFile(args, _processID);
	    	}
    	}
    	return traceFileToRead;
    }

    /**
	 * Reads the next complete trace buffers from the trace file, prefixed with
	 * the file header while one still has to be sent.
	 */
    @Override
    public synchronized byte[] getJMXData() {
    	int headerLengthIfSent = 0;
    	byte[] newBuffer = null;
    	File file = getTraceFileToRead();
    	if (file != null) {
	    	byte[] buffer = new byte[0];
	    	try {
				long currentFileSize = file.length();
				if (HealthCenter.isDebug) {
					System.out.println(MessageFormat.format("File size of trace file is {0}", currentFileSize));
				}
				// The cap at maxSendBytes keeps the cast to int in range. If the file is now
				// shorter than bytesRead, the count is negative, the array allocation below
				// throws, and the catch leaves buffer empty.
				int numBytesToTransmit = (int) Math.min(currentFileSize - bytesRead, maxSendBytes);
				if (HealthCenter.isDebug) {
					System.out.println(MessageFormat.format("Max bytes to send: {0} , sending back: {1} bytes", maxSendBytes, numBytesToTransmit));
				}
	
				buffer = new byte[numBytesToTransmit];
	
				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				try {
	
					// Skips to the first byte not yet sent. A short skip or read is only reported
					// in debug mode, and the local bytesRead below holds the read count, not the
					// offset field.
					long bytesSkipped = bis.skip(bytesRead);
	
					if (HealthCenter.isDebug) {
						System.out.println(MessageFormat.format("_numBytesToTransmit is {0}", numBytesToTransmit));
	
						if (bytesSkipped != bytesRead) {
							System.out.println("Expected to skip " + bytesRead
											+ " bytes but actually skipped " + bytesSkipped
											+ " bytes in "
											+ file.getAbsolutePath());
						}
					}
					
					int bytesRead = bis.read(buffer, 0, numBytesToTransmit);
	
					if (HealthCenter.isDebug) {						
						if (bytesRead != numBytesToTransmit) {
							System.out.println("Expected to read " + numBytesToTransmit
											+ " but actually read " + bytesRead
											+ " bytes in "
											+ file.getAbsolutePath());
						}
					}
	
				} finally {
					bis.close();
					fis.close();
				}
				
				// The header is parsed from the first non-empty read, which begins at the start of
				// the file. Rounding maxSendBytes down to a buffer multiple afterwards makes later
				// capped reads hold whole buffers; for example, 1000 with 256-byte buffers becomes
				// 768.
				if (traceFileHeader == null) {
					if (buffer.length > 0) {
						initialiseTraceFileHeader(buffer);
						maxSendBytes = (maxSendBytes / traceBufferSize) * traceBufferSize;
					}
				} else {
					if (needTraceHeader) {
						// A header is already saved but must be sent again, so it is prepended and
						// later left out of the offset advance.
						headerLengthIfSent = sizeOfHeader;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
	    	
	    	if (needTraceHeader) {
	    		if (traceFileHeader != null) {
	    			needTraceHeader = false;
	    			// For a 100-byte read with sizeOfHeader 20 and traceBufferSize 32, this gives
	    			// 2 full chunks and a buffSize of 84. On the first read those 84 bytes are
	    			// copied straight from the file data, which already starts with the header.
	    			int numberOfFullChunks = (buffer != null) ? ((buffer.length - sizeOfHeader) / traceBufferSize) : 0;
	    			int buffSize = sizeOfHeader + (numberOfFullChunks * traceBufferSize);
	    			newBuffer = new byte[buffSize];
	    			if (headerLengthIfSent > 0) {
		    			System.arraycopy(traceFileHeader, 0, newBuffer, 0, sizeOfHeader);
		    			System.arraycopy(buffer, 0, newBuffer, sizeOfHeader, numberOfFullChunks * traceBufferSize);
	    			} else {
		    			System.arraycopy(buffer, 0, newBuffer, 0, buffSize);
	    			}
	    		} else {
	    			// Nothing is returned and needTraceHeader stays set, so the next call tries
	    			// again to obtain a header.
	    			newBuffer = new byte[0];
	    		}
	    	} else {
				// Drops a trailing partial buffer so it is read again on the next call; a 100-byte
				// read with 32-byte buffers returns 96 bytes.
				int numberOfFullChunks = buffer.length / traceBufferSize;
				int bytesToSkip = numberOfFullChunks * traceBufferSize;
				if (bytesToSkip != buffer.length) {
					 newBuffer = new byte[bytesToSkip];
					 System.arraycopy(buffer, 0, newBuffer, 0, bytesToSkip);
				} else {
					newBuffer = buffer;
				}
			}
    	} else {
    		newBuffer = new byte[0];
    	}
		// Counts only file bytes. A prepended header is subtracted because it did not come from
		// the current offset, while on the first read the header did come from the file and is
		// counted.
		bytesRead += (newBuffer.length - headerLengthIfSent);
    	return newBuffer;
    }

    @Override
    protected void enableGCTracePoint(String tp) throws ProviderModificationException {
    	// GC tracepoints are handled like any other tracepoint for this source.
    	enableNormalTracePoint(tp);
    }
    
    @Override
    protected void disableGCTracePoint(String tp) throws ProviderModificationException {
    	disableNormalTracePoint(tp);
    }

    @Override
    protected boolean setNoDynamicProperties(HealthCenterOptionHandler handler) {
		boolean nodynamic = false;
		// Acts only on a real-time VM without a dynamic override. The result is true only when set
		// returns 0; any reflection failure prints its message and yields false.
		if (Util.isRealTimeVM()){
			if (!handler.isDynamicOverride()){
				try {
					Class[] args = new Class[1];
					args[0] = String.class;
					Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");
					Constructor<?>[] ctors = traceClass.getDeclaredConstructors();
					// Uses the first declared constructor, made accessible, and invokes it with no
					// arguments.
					Constructor<?> ctor = ctors[0];
					ctor.setAccessible(true);
					Object traceObject = ctor.newInstance();
					Method setMethod = traceClass.getDeclaredMethod("set", args);
					int rc = (Integer) setMethod.invoke(traceObject, "buffers=nodynamic");
					if (rc != 0) {
						if (HealthCenter.isDebug) {
							System.out.println(MessageFormat.format("failed to set buffers=nodynamic (rc={0})",rc));
						}						
					}else{
						nodynamic = true;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
			
		}
		return nodynamic;
	}

	@Override
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> liveSource = new HashMap<String, String>();
		liveSource.put("name", getSourceName());
		liveSource.put("version", TRACESOURCE_SCOOPING_VERSION);
		liveSource.put("suggested_update_frequency", "5");
		liveSource.put("state", getEnabledTracePointsString());
		// Until a header has been parsed, the advertised limit is 10 bytes instead of
		// maxSendBytes.
		if (traceFileHeader != null) {
			liveSource.put("max_bytes_to_send", Integer.toString(maxSendBytes));
		} else {
			liveSource.put("max_bytes_to_send", Integer.toString(10));
		}
		liveSource.put("size_of_header", Integer.toString(sizeOfHeader));
		// Consistent with getJMXData, which returns only whole trace buffers.
		liveSource.put("complete_chunks_data", Boolean.TRUE.toString());
		
		return liveSource;
	}

	@Override
	protected String getSourceName() {
		return TAG;
	}

	@Override
	protected void init() {
		// nop		
	}

	@Override
	protected void disableProviderSpecificTracePoints() {
		// Runs only when collection is OFF and the handler asks for default trace to be disabled.
		// A non-zero return from set or any reflection failure becomes a
		// ProviderModificationException, which is only printed in debug mode.
		if (handler.getDataCollectionLevel().ordinal() == DataCollectionLevel.OFF.ordinal()) {
			if (handler.shouldDisableDefaultTrace()) {
				try {
					// Synchronising on this serialises the trace change with the synchronized
					// getJMXData.
					synchronized (this) {
						try {
							Class[] args = new Class[1];
							args[0] = String.class;
							Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");
							Constructor<?>[] ctors = traceClass.getDeclaredConstructors();
							Constructor<?> ctor = ctors[0];
							ctor.setAccessible(true);
							Object traceObject = ctor.newInstance();
							Method setMethod = traceClass.getDeclaredMethod("set", args);
							int result = (Integer) setMethod.invoke(traceObject, "maximal=none");
							if (result != 0) {
								throw new ProviderModificationException(Messages.getString("TraceDataProvider.exception.disabling.default.trace"));
							}
						} catch (Exception e) {
							throw new ProviderModificationException(e);
						}
					}
				} catch (ProviderModificationException e) {
					if (HealthCenter.isDebug) {
						System.out.println(e);
					}
				}					
			}
		}
	}

	@Override
	public void restartProvider() {
	}
	
	@Override
	public void headlessFileInitialise() {
	}
}
