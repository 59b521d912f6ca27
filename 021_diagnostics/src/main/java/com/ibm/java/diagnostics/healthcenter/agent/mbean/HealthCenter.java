/*
 * Serves diagnostic data from an ordered list of data providers to remote clients, with each
 * provider's position in the list used as its source id. The constructor fills the list once.
 * startSession then starts every provider, drops any that report no data support, and advances a
 * session counter. getJMXData, resetJMXData, modify and restartProvider first check that the
 * caller's session is the newest one, and each passing check refreshes a timestamp that
 * isClientsConnected compares with the client timeout. Dropping providers shifts the ids of the
 * providers after them, so ids are only stable once startSession has run.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.JLADataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.TraceFileDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.TraceSubscriberDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.classhistogram.ClassHistogramProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.cpu.CpuDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment.EnvironmentDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.memory.MemoryCounterDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.memory.MemoryDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary.MethodDictionaryDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.threads.ThreadDataProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HealthCenter implements HealthCenterMBean {

	public static native boolean isTraceSubscriberAvailable();
	/**
	 * @return The version of the native library
	 */
	public static native String getNativeLibraryVersion();
	/**
	 * Returns null instead of failing when the native library is not linked, because the
	 * UnsatisfiedLinkError is swallowed.
	 */
	public static String getLibraryVersion(){
		String version = null;
		try {
			version = HealthCenter.getNativeLibraryVersion();
		} catch (UnsatisfiedLinkError e) {
			//do nothing
		}
		return version;
	}
	

	static final String DEBUG_PROPERTY = "com.ibm.java.diagnostics.healthcenter.agent.debug";
	
	/** Debug flag **/
	public static final boolean isDebug =(System.getProperty(DEBUG_PROPERTY) != null);
	
	public static final int UNLIMITED_MAXSEND = -1;
	
	/** Variable to track sessions **/
	private int currentSession = -1;
	/**
	 * Session ids start at 0; the initial currentSession of -1 means no session has been started,
	 * so every id is rejected until startSession runs.
	 */
	private static final int MIN_SESSION_NUMBER = 0;
	
	/** List to keep track of current sources **/
	private final List<DataProvider> dataProviders;

	private final int _processId;
	private HealthCenterOptionHandler handler;
	/**
	 * 600000 ms is ten minutes without a validated call before isClientsConnected reports false.
	 */
	private static final int DEFAULT_CLIENT_TIMEOUT = 600000;
	private int clientTimeout = DEFAULT_CLIENT_TIMEOUT;
	private long lastConnectTime = 0;
	
	private AgentInfo agentInfo;


	public HealthCenter(int processId, HealthCenterOptionHandler handler) {
		this.handler = handler;
		_processId = processId;
		
		dataProviders = new ArrayList<DataProvider>();
		agentInfo = new AgentInfo();
		
		// Registration passes _processId and agentInfo to providers, so it must come after both
		// are assigned.
		registerDataProviders(handler);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#getJMXData(int, int)
	 */
	public byte[] getJMXData(int sourceId, int session) throws HealthCenterClientConnectedException {
		// The session is checked before the source id, so a stale session fails even for an
		// out-of-range id.
		checkValidSession(session);

		// Get corresponding source
		if (sourceId >= 0 && sourceId < dataProviders.size()) {
			DataProvider source = dataProviders.get(sourceId);
			try {
				return source.getJMXData();
			} catch (UnsatisfiedLinkError e) {
				// The call is made once more after an UnsatisfiedLinkError; if it fails again the
				// error reaches the caller.
				return source.getJMXData();
			} 
		} else {
			// An unknown id gets the formatted message text back as bytes in the platform default
			// charset, not an exception.
			String retStr = MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"), sourceId);
			return retStr.getBytes();
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#resetJMXData(int, int)
	 */
	public void resetJMXData(int sourceId, int session) throws HealthCenterClientConnectedException {
		checkValidSession(session);
		
		if (sourceId >= 0 && sourceId < dataProviders.size()) {
			dataProviders.get(sourceId).resetData();
		} else {
			System.out.println(MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"),
										sourceId));
		}
	}
	
	/**
	 * Unlike the other per-source calls, this one does no session check.
	 */
	public void resetForHeadless(int sourceId, int session) {
		if (sourceId >= 0 && sourceId < dataProviders.size()) {
			 dataProviders.get(sourceId).headlessFileInitialise();
		} else {
			System.out.println(MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"),
										sourceId));
		}
	}
	
	/**
	 * Registration order fixes the source ids. On an IBM VM where the subscriber registers: 0
	 * trace subscriber, 1 environment, 2 memory, 3 memory counter, 4 JLA, 5 method dictionary, 6
	 * thread, 7 class histogram, 8 cpu. On other VMs environment is 0 and cpu is 5.
	 */
	private void registerDataProviders(HealthCenterOptionHandler handler) {
		// Only register trace providers if we have an IBM VM
		if (System.getProperty("java.vm.vendor").contains("IBM")) {
			/* 
			 * Fall back to the trace file provider if the trace subscriber cannot be registered
			 */
			boolean registeredSubscriber = false;
			try {
				try {
					if (HealthCenter.isTraceSubscriberAvailable()) {
						if (isDebug) {
							System.out.println("now registering tracesubscriberDataProvider");
						}
						addDataProvider(new TraceSubscriberDataProvider(_processId,handler, agentInfo)); // subscriber first
						registeredSubscriber = true;
					}
				} catch (UnsatisfiedLinkError e) {
					System.err.println(e.getLocalizedMessage());
					// Rethrown so that the outer catch registers the trace file provider instead.
					throw e;
				}
				if (!registeredSubscriber) {
					if (isDebug) {
						System.out.println("registering traceFileDataProvider");
					}
					addDataProvider(new TraceFileDataProvider(_processId,handler, agentInfo));
				}
			} catch (Throwable e) {
				// Any failure, including a provider constructor throwing, falls back to the file
				// provider, so at most one trace provider is added.
				addDataProvider(new TraceFileDataProvider(_processId,handler, agentInfo));
			}
		}

		addDataProvider(new EnvironmentDataProvider(_processId, 
													handler));
		addDataProvider(new MemoryDataProvider(handler));
		addDataProvider(new MemoryCounterDataProvider(handler));

		if (System.getProperty("java.vm.vendor").contains("IBM")) {
			addDataProvider(new JLADataProvider(handler));
		}

		addDataProvider(new MethodDictionaryDataProvider(handler));
		addDataProvider(new ThreadDataProvider(handler));
		addDataProvider(new ClassHistogramProvider(handler));
		addDataProvider(new CpuDataProvider(handler));
	}
	private void addDataProvider(DataProvider provider) {
		dataProviders.add(provider);
		if (isDebug){
			// The logged position is the list size after adding, so it is the index plus one.
			System.out.println(
					MessageFormat.format("Added value {0} to position {1}  in _sources array", 
						provider,  Integer.valueOf(dataProviders.size())));
		}
					
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#getLiveSourceDetails()
	 */
	public List<Map<String, String>> getLiveSourceDetails() {
		// Maps are added in list order, so the index of each map matches the sourceId used by the
		// other calls.
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		for (DataProvider provider : dataProviders) {
			details.add(provider.getLiveSourceDetails());
		}
		return details;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#startSession()
	 */
	public synchronized int startSession() {
		//force a fullstart of data
		
		if (handler.getDataCollectionLevel()==DataCollectionLevel.OFF){
			// Only OFF is raised to FULL; any other level the handler already has is kept.
			handler.setDataCollectionLevel(DataCollectionLevel.FULL);
		}
		for (Iterator<DataProvider> iterator = dataProviders.iterator(); iterator.hasNext();) {
			DataProvider provider = iterator.next();
			// Each provider is started before isDataSupported is asked, so support is judged after
			// the start.
			provider.startSession();
			if (!provider.isDataSupported()) {
				if (isDebug){
					System.out.println(
							MessageFormat.format("Removing value {0} from position {1} in dataProviders list", 
							provider,  Integer.valueOf(dataProviders.indexOf(provider))));
				}
				// Removing through the iterator avoids a ConcurrentModificationException; every
				// provider after this one moves down one id.
				iterator.remove();
			} 
		}
		// At Integer.MAX_VALUE the counter stops, lastConnectTime is not refreshed, and the same
		// id is returned to every later caller.
		if (currentSession < Integer.MAX_VALUE) {
			currentSession++;
			lastConnectTime = System.currentTimeMillis();
		}
		return currentSession;
	}

	private void checkValidSession(int session) throws HealthCenterClientConnectedException {
		if (isDebug){
			String debugMessage = Messages.getString("HealthCenter.checking.session");
			System.out.println(MessageFormat.format(debugMessage, session, this.currentSession));
		}
		// With currentSession 3: session 3 passes; 0 to 2 throw
		// HealthCenterClientConnectedException because a newer session exists; 4 or -1 throw
		// IllegalArgumentException.
		if (session <= currentSession && session >= MIN_SESSION_NUMBER) {
			if (session == currentSession) {
				// Each validated call pushes back the timeout window used by isClientsConnected.
				lastConnectTime = System.currentTimeMillis();
				return;
			} else {
				String errorMessage = Messages.getString("HealthCenter.invalid.session.error.message");
				throw new HealthCenterClientConnectedException(errorMessage);
			}
		} else {
			throw new IllegalArgumentException(Messages.getString("HealthCenter.invalid.session.identifier"));
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#isClientsConnected()
	 */
	public boolean isClientsConnected() {
		boolean isConnected = false;
		if (currentSession >= 0) {
			// With the default timeout and a last validated call 700000 ms ago, 700000 < 600000 is
			// false, so no client is reported.
			isConnected = ((System.currentTimeMillis() - lastConnectTime) < clientTimeout);
		}
		return isConnected;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#setClientTimeout(int)
	 */
	public void setClientTimeout(int timeout) {
		// The value is not validated; zero or a negative timeout makes isClientsConnected always
		// false.
		clientTimeout = timeout;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#modify(int, int, java.lang.String, java.lang.String)
	 */
	public void modify(int sourceId, int session, String command, String... options) throws HealthCenterClientConnectedException, ProviderModificationException {
		checkValidSession(session);
		// An out-of-range id is ignored here with no message, unlike in resetJMXData and
		// restartProvider.
		if(sourceId >= 0 && sourceId < dataProviders.size()) {
			DataProvider source = dataProviders.get(sourceId);
			source.modify(command, options);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#restartProvider(int, int)
	 */
	public void restartProvider(int sourceId, int session) throws HealthCenterClientConnectedException {
		checkValidSession(session);
		if (sourceId >= 0 && sourceId < dataProviders.size()) {
			dataProviders.get(sourceId).restartProvider();
		} else {
			System.out.println(MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"),
										sourceId));
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#isHardRealtimeVM()
	 */
	public boolean isHardRealtimeVM() {
		String realTimePropery = "com.ibm.jvm.realtime";
		if (System.getProperty(realTimePropery) != null){
			// This is a substring test, so a value holding both "hard" and "soft" makes both
			// realtime checks true.
			return System.getProperty(realTimePropery).contains("hard");
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#isSoftRealtimeVM()
	 */
	public boolean isSoftRealtimeVM() {
		String realTimePropery = "com.ibm.jvm.realtime";
		if (System.getProperty(realTimePropery) != null){
			return System.getProperty(realTimePropery).contains("soft");
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean#getAgentInfo()
	 */
	public AgentInfo getAgentInfo() {
		// Returns the same instance the trace providers received at construction, so their updates
		// are visible through it.
		return agentInfo;
	}
}
