/*
 * Serves a framed block of native memory counter text to Health Center and reports this provider's
 * details and state. Whether counters are sent is decided by the static enablement manager shared
 * with MemoryDataProvider, not by this provider's own manager, which feeds only the reported state
 * and the on/off commands. The constructor reads the handler's collection level, and startSession
 * forces full collection when the provider is still inactive.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.memory;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 
 * MemoryCounterDataProvider data provider
 *
 */
public class MemoryCounterDataProvider implements DataProvider, DataProviderConstants {

	// Internal ---------------------------------------------------------------------------------

	protected final HealthCenterOptionHandler handler;
	/**
	 * This provider's own capability state; its enablement string is what getLiveSourceDetails
	 * reports as "state".
	 */
	private EnablementManager enablementManager;
	private boolean dataProviderActive = false;
	private static final String VERSION = "1.0"; //$NON-NLS-1$

	private static String PARSERTIME = "5"; //$NON-NLS-1$
	private Logger logger = null;

	// Constants --------------------------------------------------------------------------------
	public static final String CAPABILITY_MEMORY_SUBSYSTEM = "memory_subsystem";
	private static final String NEW_LINE = "\n"; //$NON-NLS-1$

	// Natives -----------------------------------------------------------------------------------

	private native String getMemoryCounters();
	/**
	 * Static native probe used by isDataSupported; it throws UnsatisfiedLinkError when the native
	 * library is not loaded.
	 */
	private static native boolean isSupported();
	// Features ---------------------------------------------------------------------------------




	/**
	 * Constructor
	 * 
	 * @param handler
	 */
	public MemoryCounterDataProvider(HealthCenterOptionHandler handler) {
		logger = AgentLogFactory.setUpLogging(this.getClass());
		this.handler = handler;
		DataCollectionLevel level = this.handler.getDataCollectionLevel();
		enablementManager = new EnablementManager("MemoryCountersSource", handler.getDataCollectionLevel());

		// Any level after OFF in the enum order marks the provider active, so startSession will
		// not later force FULL.
		if (level.ordinal() > DataCollectionLevel.OFF.ordinal()) {
			// force data enablement
			dataProviderActive = true;
		}
	}


	/**
	 * Builds "smc", a "time stamp=<millis>" line, the native counter text and a closing "emc"
	 * line. The native text is appended as it is, so any line break before "emc" must come from
	 * it. With the shared memory subsystem disabled, the empty string is encoded and a zero-length
	 * array is returned.
	 */
	@SuppressWarnings("deprecation")
  @Override
	public byte[] getJMXData() {
		String in = ""; //$NON-NLS-1$
		if (HealthCenter.isDebug)
			System.out.println("returning getMemoryCounters"); //$NON-NLS-1$
		if (MemoryDataProvider.enablementManager.isEnabled(CAPABILITY_MEMORY_SUBSYSTEM)) {
			final StringBuilder memoryReport = new StringBuilder();
			memoryReport.append("smc" + NEW_LINE); //$NON-NLS-1$
			Calendar cal = Calendar.getInstance();
			String json = "time stamp=" + Long.toString(cal.getTimeInMillis()) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			memoryReport.append(json);
			String memoryInfo = getMemoryCounters();
			memoryReport.append(memoryInfo).append("emc"); //$NON-NLS-1$
			memoryReport.append(NEW_LINE);

			in = memoryReport.toString();
		}

		byte[] result;
		try {
			// Falls back to the platform default charset if UTF8 is not available.
			result = in.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			result = in.getBytes();
		}
		return result;
	}

	@Override
	public boolean isDataSupported() {
		// A missing native library is logged at fine level and reported as unsupported instead of
		// being thrown.
		try {
		  return isSupported();
		} catch (UnsatisfiedLinkError e) {
		  logger.fine(e.toString());
		}
    return false;
  }

	@Override
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("name", "MemoryCountersSource"); //$NON-NLS-1$
		result.put("version", VERSION); //$NON-NLS-1$
		result.put("state", enablementManager.getEnablementString()); //$NON-NLS-1$
		result.put("suggested_update_frequency", PARSERTIME); //$NON-NLS-1$
		result.put("max_bytes_to_send", Integer.toString(-1)); //$NON-NLS-1$
		return result;
	}

	/**
	 * "on" and "off" enable or disable each named capability on this provider's manager; any other
	 * command, and a null option list, are ignored.
	 */
	@Override
	public void modify(String state, String... options) throws ProviderModificationException {
		if (options != null) {
			if (state.toLowerCase().equals("on")) { //$NON-NLS-1$
				for (String cap : options) {
					enablementManager.enable(cap);
				}
			} else	if (state.toLowerCase().equals("off")) { //$NON-NLS-1$
				for (String cap : options) {
					enablementManager.disable(cap);
				}
			}
		}
	}

	@Override
	public void resetData(){

	}

	@Override
	public void restartProvider() {
	}


	@Override
	public void startSession() {
		if (!dataProviderActive) {
			enablementManager.setLevel(DataCollectionLevel.FULL);
			// Activation waits on the shared memory manager, so if the subsystem is disabled there
			// the provider stays inactive and a later call tries again.
			if (MemoryDataProvider.enablementManager.isEnabled(CAPABILITY_MEMORY_SUBSYSTEM)) {
				dataProviderActive = true;
			}
		}
	}

	/**
	 * An empty implementation as the memory data provider doesn't require any
	 * initialisation in headless mode.
	 */
	@Override
	public void headlessFileInitialise() {
		return;
	}
}
