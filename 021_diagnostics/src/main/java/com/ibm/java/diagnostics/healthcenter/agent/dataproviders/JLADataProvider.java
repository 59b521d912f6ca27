/*
 * Drives native Java lock analysis. The native side starts in the constructor when the data
 * collection level is above OFF; otherwise it starts from startSession or from a modify "on"
 * request. Each getJMXData call returns a timestamped locking report. The report text comes from
 * the native side while the locking_subsystem capability is enabled, and is a fixed completion
 * marker otherwise. The dataProviderActive flag and the EnablementManager together decide whether
 * a start is still needed, and modify "off" stops the native side and disables the capability.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * JLA.
 */

public class JLADataProvider implements DataProvider, DataProviderConstants
{
    /**
     * The name of the capability related to this data provider.
     */
    public static final String CAPABILITY_LOCKING_SUBSYSTEM = "locking_subsystem";
    
    private static final String COMMA = ",";

    private static final String REPORT_TIME_EYECATCHER = "reportTime,";
    
    private static final String REPORT_COMPLETE = "reportcomplete";
    
	private static String VERSION = "1.0";

	public static final String TAG = "JLASource";
	
	/**
	 * Sent as suggested_update_frequency by getLiveSourceDetails.
	 */
	private static String PARSERTIME = "120";
	
    /**
     * Characteristics of this tracepoint collection.
     */
    protected final HealthCenterOptionHandler handler;

    /**
     * Set once native analysis has been started. Modify "off" does not clear it, so turning the
     * capability back on relies on the enablement check in modify.
     */
    private boolean dataProviderActive = false; 

    /**
     * This instance captures the current enablement status of the data provider.
     */
    private EnablementManager enablementManager;

    public JLADataProvider(HealthCenterOptionHandler optionHandler) {
        handler = optionHandler;
        DataCollectionLevel dataCollectionLevel = handler.getDataCollectionLevel();
        enablementManager = new EnablementManager(TAG, handler.getDataCollectionLevel());
        // Compares ordinals, so any level declared after OFF starts native analysis at
        // construction time.
        if (dataCollectionLevel.ordinal() > DataCollectionLevel.OFF.ordinal()) {
        	// if data collection is not off then start the native lock analysis now,
        	// otherwise the initialisation of the provider is done via startSession
        	providerInitialisation();
        	dataProviderActive = true;
        }
    }
    
    @Override
    public synchronized void startSession() {
        if (!dataProviderActive) {
            // Raises the level to FULL before the capability check below, so a provider built at
            // OFF can still start here. Nothing starts if the manager still reports the capability
            // disabled.
            enablementManager.setLevel(DataCollectionLevel.FULL);
            if (enablementManager.isEnabled(CAPABILITY_LOCKING_SUBSYSTEM)) {
            	providerInitialisation();
            	dataProviderActive = true;
            }
        }
    }

    /**
     * Calls the native interface to startJLA.
     */
    public void startNativeJLA()
    {
        try
        {
            startJLA();
        }
        catch (UnsatisfiedLinkError ule)
        {
            System.err.println(ule.getLocalizedMessage());
        }
    }

    /**
     * Calls the native interface to stopJLA.
     */
    public void stopNativeJLA()
    {
        try
        {
            stopJLA();
        }
        catch (UnsatisfiedLinkError ule)
        {
            System.err.println(ule.getLocalizedMessage());
        }
    }
    
    @Override
    public boolean isDataSupported() {
    	boolean dataSupported = false;
    	// A null report counts as unsupported. So does any Throwable, including the
    	// UnsatisfiedLinkError thrown when the native method is not bound.
    	try {
    		String reportString = reportJLA();
    		if (reportString != null) {
    			dataSupported = true;
    		}
    	} catch (Throwable t) {
    		System.err.println("Lock Analysis is not available: " + t);
    		dataSupported = false;
    	}
		return dataSupported;
	}

    @Override
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> source = new HashMap<String, String>();
		source.put("name", TAG);
		source.put("version", VERSION);
		source.put("state", enablementManager.getEnablementString());
		source.put("suggested_update_frequency", PARSERTIME);
		source.put("max_bytes_to_send", Integer.toString(-1));
		return source;
	}
    
    private native void startJLA();

    private native void stopJLA();

    private native String reportJLA();
    
    private String getLockingReport() {
    	String report = null;
    	if (enablementManager.isEnabled(CAPABILITY_LOCKING_SUBSYSTEM)) {
    		report = reportJLA();
    	} else {
    		report = REPORT_COMPLETE;
    	}
    	// Produces "reportTime,<millis>,<report>". For example, with the capability disabled at
    	// time 5000 this gives "reportTime,5000,reportcomplete".
    	return REPORT_TIME_EYECATCHER + System.currentTimeMillis() + COMMA + report;
    }
    
    /**
     * @see DataProvider#getJMXData()
     */
    @Override
    public byte[] getJMXData()
    {
    	String lockingReport;
        if (HealthCenter.isDebug) {
        	System.out.println("returning reportNativeJLA");
        }
        try
        {
        	lockingReport = getLockingReport();
            return lockingReport.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException uee)
        {
        	// The fallback builds a new report, so a second native report is taken, and encodes it
        	// with the platform default charset.
        	lockingReport = getLockingReport();
            return lockingReport.getBytes();
        }
    }


    /**
     * Restarts the native lock analysis.
     */
    @Override
    public void resetData() {
    	// Unlike startNativeJLA, this calls the native method directly, so an UnsatisfiedLinkError
    	// reaches the caller.
    	startJLA();
    }

    @Override
    public void restartProvider() {
    }
    
    @Override
	public void modify(String action, String... ids) {
        // Actions are matched ignoring case. Ids other than locking_subsystem are ignored, a null
        // ids array does nothing, and actions other than on and off do nothing.
        if (action.toLowerCase().equals("on")) {
            if (ids != null) {
                for (String id : ids) {
                	if (CAPABILITY_LOCKING_SUBSYSTEM.equals(id)) {
                		// Starts native analysis if it never ran or the capability was switched
                		// off, for example by an earlier "off". A repeated "on" while both are set
                		// does nothing.
                		if (!dataProviderActive || !enablementManager.isEnabled(id)) {
		                    providerInitialisation();
		                    dataProviderActive = true;
		                    enablementManager.enable(id);
                		}
                	}
                }
            }
        } else if (action.toLowerCase().equals("off")) {
            if (ids != null) {
                for (String id : ids) {
                	if (CAPABILITY_LOCKING_SUBSYSTEM.equals(id)) {
		                    // Stops native analysis on every "off" for this id, even if it is
		                    // already stopped.
		                    stopNativeJLA();
		                    enablementManager.disable(id);
                	}
                }
            }
        } 
	}
    
    @Override
    public void headlessFileInitialise() { 
    }

    private void providerInitialisation() {
    	startNativeJLA();
    }
    

}
