/*
 * Supplies class histogram reports to clients as UTF-8 bytes. Each report is a header naming the
 * report and the current time, followed by either the native histogram text (when the subsystem is
 * enabled) or a completion marker. Enablement comes from an EnablementManager loaded for this
 * provider's tag at the handler's level. If the provider was not activated at construction,
 * startSession reloads the configuration at FULL. Native calls are serialized by a lock shared
 * across instances.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.classhistogram;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ClassHistogramProvider implements DataProvider, DataProviderConstants{
	
	public static final String CAPABILITY_CLASSHISTOGRAM_SUBSYSTEM = "classhistogram_subsystem";  //$NON-NLS-1$
	private final static String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private final static String REPORT_TIME_EYECATCHER = "reportTime,"; //$NON-NLS-1$
	private final static String HISTOGRAM_REPORT = "classhistogramreport,"; //$NON-NLS-1$
	private final static String REPORT_COMPLETE = "reportcomplete";//$NON-NLS-1$
	private static String VERSION = "1.0";//$NON-NLS-1$
	public static final String TAG = "ClassHistogramSource";
	
	/**
	 * Integer.MAX_VALUE as text, "2147483647", is sent as the suggested update frequency, so
	 * clients are not prompted to poll this source periodically.
	 */
	private static String PARSERTIME = Integer.toString(Integer.MAX_VALUE); // no periodic update suggested
		
	protected final HealthCenterOptionHandler handler;
	private boolean dataProviderActive = false;
	
	private EnablementManager enablementManager;
	/**
	 * Static, so any threads calling getJMXData on any instances enter the native histogram call
	 * one at a time.
	 */
	private static Object nativeCallLock = new Object();	
	
	@Override
	public synchronized void startSession() {
		// Skipped once the provider is active, whether from the constructor or an earlier session,
		// so the configuration is not reloaded twice.
		if(!dataProviderActive) {
			
			// setLevel clears every loaded property and reloads only the base configuration, since
			// FULL is not LOW. Any earlier enable or disable is lost here.
			enablementManager.setLevel(DataCollectionLevel.FULL);
			if(enablementManager.isEnabled(CAPABILITY_CLASSHISTOGRAM_SUBSYSTEM)) {
				providerInitialisation();
				dataProviderActive = true;
			}
		}
		
	}
	
	@Override
	public boolean isDataSupported() {
		return true;
	}

	@Override
	public Map<String, String> getLiveSourceDetails() {
		Map<String,String> liveSourceData = new HashMap<String,String>();
		liveSourceData.put("name", TAG);
		liveSourceData.put("version", VERSION);
		liveSourceData.put("state", enablementManager.getEnablementString());
		liveSourceData.put("suggested_update_frequency", PARSERTIME);
		liveSourceData.put("max_bytes_to_send", Integer.toString(-1));
		return liveSourceData;
	}
	
	private native String getClassHistogram();
	
	private String getClassHistogramReport() {		
		String data = "";
		//Run code only if class histogram collection is ON
		if(enablementManager.isEnabled(CAPABILITY_CLASSHISTOGRAM_SUBSYSTEM)) {
			synchronized(nativeCallLock){
			 	data = getClassHistogram();
			}
		} else {
			data = REPORT_COMPLETE;
		}
		
		// The report is e.g. "classhistogramreport,reportTime,12345", then the platform line
		// separator, then the native text or "reportcomplete".
		return HISTOGRAM_REPORT + REPORT_TIME_EYECATCHER + System.currentTimeMillis() + NEWLINE + data;
		
	}

	@Override
	public byte[] getJMXData() {
		if(HealthCenter.isDebug){
			System.out.println("returning getClassHistogram");
		}
		try {
			// If the UTF8 charset name is rejected, the report is rebuilt and encoded with the
			// platform default charset, so it carries a fresh timestamp.
			return getClassHistogramReport().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
		}
		//will this ever happen?
		return getClassHistogramReport().getBytes();
	}

	@Override
	public void resetData() {
		
	}

	@Override
	public void modify(String action, String... subsystems) {		
		
		
	}

	@Override
	public void restartProvider() {
		
	}
	 
	@Override
	public void headlessFileInitialise() {
		
	}
	
	public ClassHistogramProvider(HealthCenterOptionHandler handler) {
		this.handler = handler;
		DataCollectionLevel level = handler.getDataCollectionLevel();
		this.enablementManager = new EnablementManager(TAG, handler.getDataCollectionLevel());
		// Any level whose ordinal is above OFF activates the provider immediately; at OFF,
		// activation waits for startSession.
		if(level.ordinal() > DataCollectionLevel.OFF.ordinal()) {
			//initialise the provider if dataCollection level is ON / FULL /LOW
			providerInitialisation();
			dataProviderActive = true;
		}
	}
	
	private void providerInitialisation(){
		
	}

}
