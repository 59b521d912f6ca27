/*
 * Streams JVM trace data through native methods. init reads an optional maximum circular buffer
 * size from the option handler and fetches trace metadata to build the file header. It then starts
 * the native subscriber and marks the provider available only if that start succeeds. getJMXData
 * pulls up to maxSendBytes of trace buffers and, while needTraceHeader is set, prefixes the eye
 * catcher, an 8-byte header length and the header. restartProvider and headlessFileInitialise set
 * that flag again, and getLiveSourceDetails advertises the same prefix size.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class TraceSubscriberDataProvider extends TraceDataProvider {

	// Version added to the source metadata to indicate version of this JVMTI implementation (used by consumers).
	private static String TRACESOURCE_JVMTI_VERSION = "2.0";

	/**
	 * Used when the option is absent, negative or not a valid long, and when no handler is given.
	 */
	private static final int DEFAULT_MAX_CIRCULAR_BUFFER_SIZE = 4000000;

	private static final String TAG = "TRACESubscriberSource";
	/**
	 * Written first in every header-bearing payload and followed by an 8-byte big-endian header
	 * length, which is ByteBuffer's default order.
	 */
	static final byte METADATA_EYE_CATCHER[] = new byte[] {'H','C','T','H'};

	// Set once the native trace subscriber has been started successfully
	private boolean isSubscriberServiceAvailable;
	
	public TraceSubscriberDataProvider(int id, HealthCenterOptionHandler handler, AgentInfo info) {
		super(id, handler, info);
	}

	@Override
	public boolean isDataSupported() {
		return isSubscriberServiceAvailable;
	}

	@Override
	protected void init() {
		boolean result = false;
		long maxBufferSize = DEFAULT_MAX_CIRCULAR_BUFFER_SIZE;
		
		if (handler != null) {
			String circBufferSizeAsString = handler.getMaxCircularBufferSize();
			
			if (circBufferSizeAsString != null) {
				try {
					maxBufferSize = Long.valueOf(circBufferSizeAsString);
					// A negative size falls back to the default with a warning, while zero is
					// accepted unchanged and passed to the native start.
					if (maxBufferSize < 0){
						String message = MessageFormat.format(Messages.getString("TraceDataProvider.negativeBufferSize"), DEFAULT_MAX_CIRCULAR_BUFFER_SIZE);
						logger.warning(message);
						maxBufferSize = DEFAULT_MAX_CIRCULAR_BUFFER_SIZE;
					}
				} catch (NumberFormatException e){
					String string = Messages.getString("TraceDataProvider.invalidBufferSize");
					logger.warning(MessageFormat.format(string, circBufferSizeAsString, DEFAULT_MAX_CIRCULAR_BUFFER_SIZE));
					
					maxBufferSize = DEFAULT_MAX_CIRCULAR_BUFFER_SIZE;
				}
			}
		}
		
		try {
			byte[] metadata = getTraceMetadata();
			
			// The header is built only from non-empty metadata; otherwise traceFileHeader keeps
			// whatever value it already had.
			if (metadata != null && metadata.length > 0){
				initialiseTraceFileHeader(metadata);
			}
		} catch (UnsatisfiedLinkError e){
			// Unlike the start failure below, a missing native method here is reported even when
			// debug output is off.
			System.out.println(e.getLocalizedMessage());
		}
		
		// Without a header the subscriber is never started, so isDataSupported stays false.
		if (traceFileHeader != null){
			try {
				result = startTraceSubscriber(maxBufferSize, traceBufferSize);
			} catch (UnsatisfiedLinkError e){
				if (HealthCenter.isDebug)
					System.out.println(e.getLocalizedMessage());
			}
			
			if (result){
				this.isSubscriberServiceAvailable = true;
				if (HealthCenter.isDebug)
					System.out.println("add jvmti trace to source");
			}
		}
	}
	
	@Override
	public byte[] getJMXData() {
		if (HealthCenter.isDebug)
			System.out.println("returning TraceData");
	
		byte[] traceArray = getTraceBuffers(maxSendBytes);

		int traceContentLength = traceArray.length;
		// A read shorter than maxSendBytes triggers flushTraceBuffers, while a read that fills the
		// limit does not.
		if (traceContentLength < maxSendBytes) {
			if (HealthCenter.isDebug)
				System.out.println("flushing trace buffers");

			flushTraceBuffers();
		}
		
		if (needTraceHeader){
			// For example, a 1000-byte header and 5000 bytes of trace give 4 + 8 + 1000 + 5000 =
			// 6012 bytes.
			int totalReturnLength = METADATA_EYE_CATCHER.length + 8 + sizeOfHeader + traceContentLength;

			byte[] returnArray = new byte[totalReturnLength];
			ByteBuffer buffer = ByteBuffer.wrap(returnArray);
			buffer.put(METADATA_EYE_CATCHER);
			buffer.putLong(sizeOfHeader);
			buffer.put(traceFileHeader);
			buffer.put(traceArray);
			
			if (HealthCenter.isDebug) {
				String message = MessageFormat.format("Sending {0} bytes including {1} bytes for trace metadata", totalReturnLength, sizeOfHeader);
				System.err.println(message);
			}
			
			// Cleared after one header-bearing send, so later payloads carry only raw trace until
			// restartProvider or headlessFileInitialise sets it again.
			needTraceHeader = false;
			return returnArray;
		} else {
			if (HealthCenter.isDebug) {
				String message = MessageFormat.format("Sending {0} bytes", traceContentLength);
				System.err.println(message);
			}
			
			return traceArray;
		}
	}

	@Override
	protected void enableGCTracePoint(String tracePointSpec) throws ProviderModificationException {
		// GC trace points are switched from their normal form to their exception form, and
		// disabling turns off both forms.
		disableNormalTracePoint(tracePointSpec);
		enableExceptionTracePoint(tracePointSpec);
	}
	
	@Override
	protected void disableGCTracePoint(String tracePointSpec) throws ProviderModificationException {
		disableNormalTracePoint(tracePointSpec);
		disableExceptionTracePoint(tracePointSpec);
	}
	
	/*
	 * Returns details about this data source.
	 */
	@Override
	public Map<String, String> getLiveSourceDetails(){
		
		// Create return object
		Map<String, String> details = new HashMap<String, String>();

		// add in required properties
		details.put("name", getSourceName());

		// add version

		details.put("version", TRACESOURCE_JVMTI_VERSION);

		// Required - update frequency
		details.put("suggested_update_frequency", "5");

		// Required - state
		details.put("state", getEnabledTracePointsString());
		
		// Optional arguments
		details.put("max_bytes_to_send", Integer.toString(maxSendBytes - (maxSendBytes % traceBufferSize)));
		// Matches the prefix getJMXData writes: the 4 eye-catcher bytes, 8 length bytes and the
		// header itself.
		details.put("size_of_header", Integer.toString(sizeOfHeader + METADATA_EYE_CATCHER.length + 8));
		details.put("complete_chunks_data", Boolean.TRUE.toString());
		
		
		return details;
	}

	@Override
	protected String getSourceName() {
		return "TRACESubscriberSource";
	}

	@Override
	protected boolean setNoDynamicProperties(HealthCenterOptionHandler options) {
		boolean succeeded = false;
		
		// only when dynamic buffers are not overridden
		if (!options.isDynamicOverride()){
			Object trace = null;
			int rc = 0;
			
			// call com.ibm.jvm.Trace.set("buffers=nodynamic") reflectively
			try {
				Class<?>[] cdArg = new Class[1];
				cdArg[0] = String.class;
				// Looked up reflectively, so when the class is absent the ClassNotFoundException
				// reaches the catch and the method returns false.
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");
				// The first declared constructor is forced accessible and called with no
				// arguments; any mismatch throws into the catch below.
				Constructor<?> ctor = traceClass.getDeclaredConstructors()[0];
				ctor.setAccessible(true);
				trace = ctor.newInstance();
				
				Method m = traceClass.getDeclaredMethod("set", cdArg);	
				rc = ((Integer)m.invoke(trace, "buffers=nodynamic")).intValue();
				// Only a return code of zero from set counts as success.
				if (rc != 0){
					if (HealthCenter.isDebug){
						System.out.println(MessageFormat.format("failed to set buffers=nodynamic (rc={0})", rc));
					}
				} else {
					succeeded = true;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		return succeeded;
	}

	@Override
	protected void disableProviderSpecificTracePoints() {
		// Nothing specific needed
	}
	
	@Override
	public void restartProvider() {
		
		// Makes the next getJMXData payload carry the metadata prefix again.
		this.needTraceHeader = true;
		
		if (HealthCenter.isDebug){
			System.out.println("restarting trace provider");
		}
	}
	
	@Override
	public void headlessFileInitialise(){
		needTraceHeader = true;
	}
	
	// JNI methods
	private native byte[] getTraceMetadata();
	/**
	 * The second argument receives the inherited traceBufferSize as a size hint, and the return
	 * value decides whether the provider becomes available.
	 */
	private native boolean startTraceSubscriber(long maxCircularBufferSize, int circBufferSizeHint);
	
	// flush outstanding trace buffers
	private native void flushTraceBuffers();

	/**
	 * getJMXData reads the length of the result directly and compares it against the same limit to
	 * decide whether to flush.
	 */
	private native byte[] getTraceBuffers(int maxBytesToReturn);			
}
