/*
 * Reports the process and system memory of the running JVM as one comma-separated text line per
 * request. Sizes come from native methods and, for total physical memory, from a vendor-specific
 * operating system MXBean reached by reflection. Capability state lives in a static
 * EnablementManager shared by every instance and also read by MemoryCounterDataProvider, so the
 * level set by the latest constructor or startSession affects both providers. Each getJMXData call
 * builds a fresh snapshot and nothing is kept between calls, which is why resetData and
 * restartProvider have no work to do.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.memory;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * The MemoryDataProvider class provides access to detailed Memory analysis
 * data to HealthCenter.
 */
public class MemoryDataProvider implements DataProvider, DataProviderConstants {

	// External capability constants ------------------------------------------------------------

	public static final String CAPABILITY_MEMORY_SUBSYSTEM = "memory_subsystem";

	// Internal constants -----------------------------------------------------------------------

	private static final String VERSION = "1.0"; //$NON-NLS-1$
	private static String PARSERTIME = "5"; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$
	/**
	 * Uses the platform line separator, unlike the plain "\n" used by MemoryCounterDataProvider.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String EMPTY_REPORT = ""; //$NON-NLS-1$

	// Internal fields --------------------------------------------------------------------------
	
	protected final HealthCenterOptionHandler handler;
	private boolean dataProviderActive = false;
	/**
	 * Created without a level; the constructor and startSession set it. Being static and
	 * package-visible, the same instance is read by MemoryCounterDataProvider.
	 */
	static EnablementManager enablementManager = new EnablementManager("MemorySource", null);

	// Natives ----------------------------------------------------------------------------------

	private native long getProcessPhysicalMemorySizeImpl();
	private native long getProcessPrivateMemorySizeImpl();
	private native long getProcessVirtualMemorySizeImpl();
	private native long getFreePhysicalMemorySizeImpl();
	/**
	 * Returns total physical memory from the platform MXBean, or -1 when the reflective call fails
	 * or yields null. JVMs whose vendor string lacks "IBM" use the com.sun interface's
	 * getTotalPhysicalMemorySize; the rest use the IBM interface's getTotalPhysicalMemory.
	 */
	private long getPhysicalMemorySizeImpl() {
		  long memSize = -1;
		  Class<?>[] dummy = new Class<?>[0];
		  if (!System.getProperty("java.vm.vendor").contains("IBM")) {
		    try {
		      Class<?> OperatingSystemType = Class.forName("com.sun.management.OperatingSystemMXBean");
		      OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
		      Long l = (Long)OperatingSystemType.getDeclaredMethod("getTotalPhysicalMemorySize", dummy).invoke(operatingSystemMXBean, (Object []) null);
		      if (l != null)
		        memSize = l.longValue();
		    } catch (Exception e) {
		      // The failure message is printed and memSize keeps -1, so the report still gets a
		      // value.
		      System.out.println(e.getMessage());
		    }
		  } else if (System.getProperty("java.vm.vendor").contains("IBM")) {
          try {
              Class<?> OperatingSystemType = Class.forName("com.ibm.lang.management.OperatingSystemMXBean");
              OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
			  Long l = (Long)OperatingSystemType.getDeclaredMethod("getTotalPhysicalMemory", dummy).invoke(operatingSystemMXBean, (Object []) null);
			  if (l != null)
			    memSize = l.longValue();
			} catch (Exception e) {
              System.out.println(e.getMessage());
        }
		}
		return memSize;
	}

	// Features ---------------------------------------------------------------------------------

	
	/**
	 * Constructor
	 * 
	 * @param handler
	 */
	public MemoryDataProvider(HealthCenterOptionHandler handler) {
		this.handler = handler;
		DataCollectionLevel level = this.handler.getDataCollectionLevel();
		// Sets the level on the shared static manager, so a newer instance replaces the level seen
		// by every instance and by MemoryCounterDataProvider.
		enablementManager.setLevel(this.handler.getDataCollectionLevel());

		// Any level after OFF marks the provider active, so startSession will not later force
		// FULL.
		if (level.ordinal() > DataCollectionLevel.OFF.ordinal()) {
			providerInitialisation();
			dataProviderActive = true;
		}
	}

	@Override
	public synchronized void startSession() {
		if (!dataProviderActive) {
			enablementManager.setLevel(DataCollectionLevel.FULL);
			// Becomes active only if memory_subsystem is enabled at FULL; otherwise it stays
			// inactive and a later startSession retries.
			if (enablementManager.isEnabled(CAPABILITY_MEMORY_SUBSYSTEM)) {
				providerInitialisation();
				dataProviderActive = true;
			}
		}
	}

	@Override
	public boolean isDataSupported() {
		boolean retVal = true;
		String osName = System.getProperty("os.name");
		// Only these two OS names are reported as unsupported; every other platform returns true.
		if ("i5/OS".equals(osName) || "OS/400".equals(osName)) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Builds the memory report line: the source tag, a timestamp and the
	 * process and system memory sizes.
	 * 
	 * @return The memory report line.
	 */
	private String getMemoryInformation(){
		String memoryInfo = null;
		// When enabled the line reads like
		// "MemorySource,<millis>,physicalmemory=10,privatememory=8,virtualmemory=20,freephysicalmemory=5,totalphysicalmemory=16"
		// plus the line separator; when disabled the sizes are empty, giving
		// "MemorySource,<millis>," and the separator.
		if (enablementManager.isEnabled(CAPABILITY_MEMORY_SUBSYSTEM)) {
			try {
				memoryInfo = new StringBuilder().append("physicalmemory").append(EQUALS).append(getProcessPhysicalMemorySizeImpl())			//$NON-NLS-1$
				.append(COMMA).append("privatememory").append(EQUALS).append(getProcessPrivateMemorySizeImpl()) //$NON-NLS-1$
				.append(COMMA).append("virtualmemory").append(EQUALS).append(getProcessVirtualMemorySizeImpl()) //$NON-NLS-1$
				.append(COMMA).append("freephysicalmemory").append(EQUALS).append(getFreePhysicalMemorySizeImpl()) //$NON-NLS-1$
				.append(COMMA).append("totalphysicalmemory").append(EQUALS).append(getPhysicalMemorySizeImpl()) //$NON-NLS-1$
				.toString();
			} catch (UnsatisfiedLinkError e) {
				// memoryInfo stays null here, and StringBuilder.append writes the text "null"
				// after the timestamp in its place.
				System.err.println(e.getLocalizedMessage());
			}
		} else {
			memoryInfo = EMPTY_REPORT;
		}
		final StringBuilder memoryReport = new StringBuilder();
		memoryReport.append("MemorySource").append(COMMA).append(System.currentTimeMillis()).append(COMMA).append(memoryInfo).append(NEW_LINE);
		if (HealthCenter.isDebug)
			System.out.println("memoryReport is "+memoryReport); //$NON-NLS-1$
		return memoryReport.toString();
	}

	@Override
	public byte[] getJMXData() {
		if (HealthCenter.isDebug)
			System.out.println("returning getMemoryInformation"); //$NON-NLS-1$
		// Every call takes a new snapshot; it is encoded as UTF-8, or in the platform default
		// charset if UTF8 is unsupported.
		String in = getMemoryInformation();

		byte[] result;
		try {
			result = in.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			result = in.getBytes();
		}
		return result;
	}

	@Override
	public void resetData(){

	}

	/**
	 * Changes capabilities on the shared manager, so enabling or disabling memory_subsystem here
	 * also decides what MemoryCounterDataProvider sends. Commands other than "on" and "off", and a
	 * null option list, are ignored.
	 */
	@Override
	public void modify(String state, String... options) {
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

	/**
	 * An empty implementation as the Memory data provider have no
	 * initialisation logic that is required outside of its
	 * constructor.
	 */
	private void providerInitialisation() {
		return;
	}

	@Override
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("name", "MemorySource");
		result.put("version", VERSION);
		result.put("state", enablementManager.getEnablementString());
		result.put("suggested_update_frequency", PARSERTIME);
		result.put("max_bytes_to_send", Integer.toString(-1));
		return result;
	}

	@Override
	public void restartProvider() {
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
