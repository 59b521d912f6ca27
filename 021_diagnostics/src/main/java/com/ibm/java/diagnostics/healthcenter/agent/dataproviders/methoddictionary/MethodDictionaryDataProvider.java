package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * 
 * MethodDictionarySource is a live source that returns method and class name pairs for requested method ids.
 * Each pair has the form "method_id=class_name.method_name" followed by a line separator, where the method id
 * is written in hexadecimal. The data is encoded in UTF-8.
 * 
 * The first data sent in a session starts with the eye catcher "#MethodDictionarySource" followed by a line
 * separator, encoded as UTF-8.
 * 
 * The suggested update frequency is 5.
 *
 */
public class MethodDictionaryDataProvider implements DataProvider, DataProviderConstants{

	private static native boolean isSupported();
	
	/**
	 * @param ids method ids to lookup
	 * @param statuses populated with status for each lookup performed
	 * @param classNameOffsets populated with the offsets to the classname for each lookup performed
	 * @param methodNameOffsets populated with the offsets to the methodname for each lookup performed
	 * @param listSize number of methods to lookup
	 * @param classNameMethodNameArray populated with the zero terminated class and method names for each lookup performed
	 */
	private static native void getMethodAndClassNames(long[] ids, int[] statuses, int[] classNameOffsets, int[] methodNameOffsets, int listSize, byte[] classNameMethodNameArray);

	private final Logger logger = AgentLogFactory.setUpLogging(getClass());

	private static final String VERSION = "1.0"; //$NON-NLS-1$
	private static final String TAG = "MethodDictionarySource"; //$NON-NLS-1$
	private static final String PARSERTIME = "5"; //$NON-NLS-1$
	private static final String COMPLETE_BUFFERS = "true"; //$NON-NLS-1$
	private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final byte[] NEW_LINE_UTF8_BYTES = getUTF8(NEW_LINE);
	static final String EYE_CATCHER = "#" + TAG + NEW_LINE; //$NON-NLS-1$
	final static byte[] EYE_CATCHER_UTF8_BYTES = getUTF8(EYE_CATCHER);
	/**
	 * Long.toHexString prints negatives as unsigned, so both bounds give 16 hex digits; this is
	 * the widest id an entry can hold.
	 */
	private static final int MAX_BYTES_PER_LONG = Math.max(getUTF8(Long.MAX_VALUE).length, getUTF8(Long.MIN_VALUE).length);
	private static final byte[] EQUALS_UTF8_BYTES = getUTF8("="); //$NON-NLS-1$
	private static final byte[] NAME_SEPARATOR_UTF8_BYTES = getUTF8(".");
	
	/**
	 * The native lookup writes every zero-terminated name into one buffer of this size, and the
	 * same figure is given as max_bytes_to_send.
	 */
	private static final int NAME_BUFFER_SIZE = 200000; 
	private static final int MAX_SEND_BYTES = NAME_BUFFER_SIZE;
	
	// source agent error codes
	final static int JVMTI_ERROR_NONE = 0;
	final static int JVMTI_ERROR_INVALID_METHODID = 23;
	final static int JVMTI_ERROR_OUT_OF_MEMORY = 110;
	
	private final Object methodQueryLock = new Object();
	/**
	 * A set, so a repeated request for an id is queued once; insertion order fixes the order of
	 * lookup and output.
	 */
	private final Set<Long> idsToLookup = new LinkedHashSet<Long>();
	private boolean sendEyeCatcher = true;
	private HealthCenterOptionHandler handler;

	static private native String getAllRunningClassPointers();
	
	public MethodDictionaryDataProvider(HealthCenterOptionHandler handler) {
		this.handler = handler;
	}

	public boolean isDataSupported() {
		boolean isMethodOP = false;
		try{
			isMethodOP = isSupported();
		}
		catch (UnsatisfiedLinkError ule){
			logger.fine(ule.toString());
		}
		
		return isMethodOP;
	}

	public byte[] getJMXData() {
		long[] ids;
		boolean sendEyeCatcher;
		int size;
		
		// get a snapshot of what to look up
		synchronized (methodQueryLock) {
			// The flag is cleared under the lock so only one call per session sends the header,
			// even when nothing is queued.
			sendEyeCatcher = this.sendEyeCatcher;
			if(sendEyeCatcher) {
				this.sendEyeCatcher = false;
			}
			
			size = idsToLookup.size();
			if(HealthCenter.isDebug) {
				logger.info("MethodDictionary : number of methods to lookup " +size);
			}
			ids = new long[size];
			
			int i = 0;
			Iterator<Long> itr = idsToLookup.iterator();
			while(itr.hasNext()) {
				Long id = itr.next();
				ids[i] = id;
				i++;
			}
		}
		
		// Nothing queued means no native call: the first call of a session returns the header
		// alone, later calls return an empty array.
		if(size == 0) {
			if(sendEyeCatcher) {
				return EYE_CATCHER_UTF8_BYTES;
			}
			else {
				return new byte[0];
			}
		}
		
		// do the lookup
		int[] statuses = new int[size];
		int[] classNameOffsets = new int[size];
		int[] methodNameOffsets = new int[size];
		byte[] classNameMethodNameArray =  new byte[NAME_BUFFER_SIZE];
		
		getMethodAndClassNames(ids, statuses, classNameOffsets, methodNameOffsets, size, classNameMethodNameArray);
		if(HealthCenter.isDebug) {
			logger.info("MethodDictionary : returning " +statuses.length + " method and classnames");
		}
		
		// remove successful and invalid lookups
		synchronized (methodQueryLock) {
			
			// Ids that failed for other reasons, such as out of memory, stay queued and are
			// retried on the next call. Invalid ids are dropped without being sent. Ids added by
			// modify during the lookup are not in the snapshot and stay queued.
			for(int i =0; i < statuses.length; i++) {
				if(isMethodReturnedOrInvalid(statuses[i])) {
					long methodId = ids[i];
					idsToLookup.remove(methodId);
				}
			}
		}
		if(HealthCenter.isDebug) {
			logger.info("MethodDictionary : ids left to lookup after removing successful and invalids " +idsToLookup.size());
		}
		
		// tidy buffer and return
		byte[] buffer =  formatMethodDictionaryData(ids, statuses, classNameOffsets, methodNameOffsets, size, classNameMethodNameArray, sendEyeCatcher);
		return buffer;
	}

	byte[] formatMethodDictionaryData(long[] ids,int[] statuses,
			int[] classNameOffsets, int[] methodNameOffsets, int size,
			byte[] classNameMethodNameArray, boolean sendEyeCatcher) {
		// buffer length = [eye catcher length] + [entry length] * [number of ids] + [length of byte[] buffer]
		// entry length = [max bytes per hex long] + [length of EQUALS_UTF8_BYTES = 1] + [length of NAME_SEPARATOR_UTF8_BYTES = 1] + [length of NEW_LINE_UTF8_BYTES]
		int entryLength = MAX_BYTES_PER_LONG + 1 + 1 + NEW_LINE_UTF8_BYTES.length;
		int startLength = sendEyeCatcher ? EYE_CATCHER_UTF8_BYTES.length : 0;
		ByteBuffer buffer = ByteBuffer.allocate(startLength + entryLength * size + classNameMethodNameArray.length);
		
		if(sendEyeCatcher) {
			buffer.put(EYE_CATCHER_UTF8_BYTES);
		}
		
		for(int i = 0; i < size; i++) {
			// Failed ids still count in the allocation above; unused space is dropped by flip
			// below.
			if(!isMethodReturned(statuses[i])) {
				// don't send ids whose lookup failed
				continue;
			}
			
			long methodId = ids[i];
			buffer.put(getUTF8(methodId));
			buffer.put(EQUALS_UTF8_BYTES);
			writeUTF8Bytes(classNameMethodNameArray, classNameOffsets[i], buffer);
			buffer.put(NAME_SEPARATOR_UTF8_BYTES);
			writeUTF8Bytes(classNameMethodNameArray, methodNameOffsets[i], buffer);
			buffer.put(NEW_LINE_UTF8_BYTES);
		}
		
		// Flip and copy so the returned array is exactly the bytes written, not the whole
		// allocation.
		buffer.flip();
		byte[] logData = new byte[buffer.limit()];
		buffer.get(logData);
		
		return logData;
	}

	private static final boolean isMethodReturned(int status) {
		return status == JVMTI_ERROR_NONE;
	}
	
	private static final boolean isMethodReturnedOrInvalid(int status) {
		return isMethodReturned(status) || status == JVMTI_ERROR_INVALID_METHODID;
	}

	private void writeUTF8Bytes(byte[] classNameMethodNameArray, int offset,
			ByteBuffer buffer) {
		
		// A negative offset writes no name, so the entry still appears with that part empty.
		if(offset < 0 || classNameMethodNameArray == null || buffer == null) {
			return;
		}
		
		// Copies up to the zero terminator, or to the end of the array if none is found.
		for(int col = offset; col < classNameMethodNameArray.length; col++) {
			byte b = classNameMethodNameArray[col];
			if(b == 0) {
				/* termination character */
				break;
			}
			buffer.put(b);
		}
	}
	
	private static byte[] getUTF8(String string) {
		byte[] UTF8Bytes;
		try {
			// If the UTF8 charset is unavailable, the platform default encoding is used instead.
			UTF8Bytes = string.getBytes("UTF8");
		} catch (UnsupportedEncodingException uee) {
			UTF8Bytes = string.getBytes();
		}
		return UTF8Bytes;
	}
	
	private static byte[] getUTF8(long longId) {
		return getUTF8(Long.toHexString(longId));
	}

	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		
		keyValuePairs.put("name", TAG);
		keyValuePairs.put("version", VERSION);
		keyValuePairs.put("suggested_update_frequency", PARSERTIME);
		keyValuePairs.put("max_bytes_to_send", String.valueOf(MAX_SEND_BYTES));
		keyValuePairs.put("size_of_header", String.valueOf(EYE_CATCHER_UTF8_BYTES.length));
		keyValuePairs.put("complete_chunks_data", COMPLETE_BUFFERS );
		
		return keyValuePairs;
	}

	public void modify(String cmd, String... args) throws ProviderModificationException {
		if(cmd == null || !cmd.equals("request")) {
			String message = MessageFormat.format(Messages.getString("MethodDictionaryDataProvider.unexpected.command"), getClass(), cmd);
			logger.warning(message);
			throw new ProviderModificationException(message);
		}
		
		// add arguments to list of ids to lookup
		synchronized (methodQueryLock) {
			for(String arg : args) {
				if(arg != null) {
					String argInDecimal;
					// The "0x" prefix is optional; the value is always parsed as hex. Above
					// 7fffffffffffffff it does not fit in a long and fails to parse.
					if(arg.startsWith("0x")) {
						argInDecimal = arg.substring(2);
					}
					else {
						argInDecimal = arg;
					}
					
					// Empty strings and a bare "0x" are skipped without error.
					if(argInDecimal.length() > 0) {
						try {
							Long id = Long.valueOf(argInDecimal, 16);
							idsToLookup.add(id);
						} catch(NumberFormatException nfe) {
							logger.warning(nfe.toString());
							throw new ProviderModificationException(nfe);
						}
					}
				}
			}
		}
	}

	
	public void resetData() {
		// reset the data in the provider
		synchronized (methodQueryLock) {
			idsToLookup.clear();
		}
	}

	public void startSession() {
		synchronized (methodQueryLock) {
			// resetData takes the same lock again; Java monitors are reentrant, so this does not
			// block.
			resetData();
			sendEyeCatcher = true;
		}
	}
	
	/**
	 * Size of the number of requests in the lookup queue.
	 * 
	 * @return number of requests queued
	 */
	int getRequestQueueSize() {
		synchronized (methodQueryLock) {
			return idsToLookup.size();
		}
	}

	public void restartProvider() {
	}

	public void headlessFileInitialise() {
		startSession();
		
		// The id list is only gathered at the headless level on a VM with J9 method lookup.
		if(!Util.vmHasJ9MethodLookup() || handler.getDataCollectionLevel().ordinal() != DataCollectionLevel.HEADLESS.ordinal()){
			return;
		}

		String allRunningMethodIds = getAllRunningClassPointers();
		
		if (allRunningMethodIds == null){
			return;
		}

		// An empty result splits into one empty element, which modify skips.
		String[] allIds = allRunningMethodIds.split(",");
		if(allIds.length <= 0) {
			return;
		}
		if(HealthCenter.isDebug) {
			logger.info("MethodDictionary : result of native lookup is a list of size " +allIds.length);
		}
		
		try {
			// One unparsable id stops the rest of the list from being queued.
			modify("request", allIds);
		} catch (ProviderModificationException pme) {
			logger.warning(pme.toString());
		}
	}

}
