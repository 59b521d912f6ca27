/*
 * Samples process and system CPU load and returns each sample over JMX as one delimited line.
 * getCpuReport finds getProcessCpuLoad and getSystemCpuLoad by name on the runtime class of the
 * platform OperatingSystemMXBean and invokes them reflectively. hasMethods is cleared once the
 * system-load method is missing or native code fails to link; after that, every report is empty.
 * modify switches the cpu subsystem in the EnablementManager, and getCpuReport checks it on each
 * call.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.cpu;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CpuDataProvider implements DataProvider, DataProviderConstants {
	
	public static final String CAPABILITY_CPU_SUBSYSTEM = "cpu_subsystem"; //$NON-NLS-1$
	private final static String EMPTY_STRING = ""; //$NON-NLS-1$
	private final static String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static String VERSION = "1.0";//$NON-NLS-1$
	public static final String TAG = "CpuSource"; //$NON-NLS-1$
	private final static String DELIMITER = "@#"; //$NON-NLS-1$
	private final static String EYECATCHER = "startCPU"; //$NON-NLS-1$
	/**
	 * Sent to clients as the suggested update frequency in getLiveSourceDetails.
	 */
	private String parsertime = "2";
    /**
     * Only ever set to false in this class, so once reflection has failed, CPU sampling stays off
     * for the life of the instance.
     */
    private boolean hasMethods = true;
    private Object osBean = null;
		
	protected final HealthCenterOptionHandler handler;
	private boolean dataProviderActive = false;
	private EnablementManager enablementManager;
	
	@Override
	public synchronized void startSession() {
		if(!dataProviderActive) {
			
			enablementManager.setLevel(DataCollectionLevel.FULL);
			if(enablementManager.isEnabled(CAPABILITY_CPU_SUBSYSTEM)) {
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
		liveSourceData.put("suggested_update_frequency", parsertime);
		liveSourceData.put("max_bytes_to_send", Integer.toString(-1));
		return liveSourceData;
	}
	
	private String getCpuReport() {
		
		String result = EMPTY_STRING;
        // Sampling needs three things: the subsystem is on, the platform is not z/OS as reported
        // by Util.isZOS, and no earlier attempt has cleared hasMethods. Otherwise the report is
        // the empty string.
        if(enablementManager.isEnabled(CAPABILITY_CPU_SUBSYSTEM) && !Util.isZOS() && hasMethods) {
            // -1 marks a value that was not obtained. If both values stay at -1, no line is
            // produced.
            Double ipfsCPUPercentage = new Double(-1);
            Double totalCPUPercentage = new Double(-1);
            osBean = ManagementFactory.getOperatingSystemMXBean();

            try {
                Class<?> osBeanClz = osBean.getClass();
                Method method = null;
                Object returnVal = null;
                try {
                    // getMethod looks up public methods of the bean's runtime class. setAccessible
                    // lets invoke succeed even when that implementation class is not itself
                    // public.
                    method = osBeanClz.getMethod("getProcessCpuLoad");
                    method.setAccessible(true);
                    if (method != null) {
                        // Reflection boxes the primitive double result, so the cast to Double
                        // matches.
                        ipfsCPUPercentage = (Double)method.invoke(osBean);
                    }
                } catch (NoSuchMethodException e) {
                }
                // A missing process-load method only leaves that value at -1, but a missing
                // system-load method also disables all later attempts.
                try {
                    method = osBeanClz.getMethod("getSystemCpuLoad");
                    method.setAccessible(true);
                    if (method != null) {
                        totalCPUPercentage = (Double)method.invoke(osBean);
                    }
                } catch (NoSuchMethodException e) {
                    //the system load is not available, so stop trying on later reports
                    hasMethods = false;
                }
                // With a process load of 0.25 and no system load, the line is
                // "startCPU@#<millis>@#0.25@#-1.0" followed by the line separator.
                if (ipfsCPUPercentage.doubleValue() != -1 || totalCPUPercentage.doubleValue() != -1)
                {
                    result = new StringBuilder(EYECATCHER)
                        .append(DELIMITER).append(System.currentTimeMillis())
                        .append(DELIMITER).append(ipfsCPUPercentage.toString())
                        .append(DELIMITER).append(totalCPUPercentage.toString())
                        .append(NEWLINE).toString();
                }
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                // An UnsatisfiedLinkError raised inside the bean method disables later sampling.
                // Other causes are printed, and the report stays empty.
                if (e1.getCause() instanceof UnsatisfiedLinkError)
                {
                    hasMethods = false;
                }
                else
                {
                    e1.printStackTrace();
                }
            }
            catch (UnsatisfiedLinkError ule)
            {
            }
        }
		
        return result;
	}

	@Override
	public byte[] getJMXData() {		
		try {
			// Encoded as UTF-8. The fallback takes a fresh sample and encodes it with the platform
			// default charset.
			return getCpuReport().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
		}
		//will this ever happen?
		return getCpuReport().getBytes();
	}

	@Override
	public void resetData() {
		
	}

	@Override
	public void modify(String action, String... subsystems) {		
		// Actions are matched case-insensitively. Actions other than on and off are ignored.
		if(action.toLowerCase().equals("on")) {
			if(subsystems!=null){ 
				for (String subsystem : subsystems) {
			 		// Only the cpu subsystem name is acted on. The provider is reinitialised only
			 		// when it is inactive or the subsystem is currently off.
			 		if(CAPABILITY_CPU_SUBSYSTEM.equals(subsystem) && (!dataProviderActive || !enablementManager.isEnabled(subsystem))) {
			 			providerInitialisation();
						dataProviderActive = true;
						enablementManager.enable(subsystem);
			 		}
				}
			}
		} else if(action.toLowerCase().equals("off")) {
			if(subsystems!=null){ 
				for (String subsystem : subsystems) {
			 		if(CAPABILITY_CPU_SUBSYSTEM.equals(subsystem)) {
			 			// Turning off only updates the enablement map. The provider stays active,
			 			// and getCpuReport then returns empty reports.
			 			enablementManager.disable(subsystem);
			 		}
				}
			}
		}
		
	}

	public CpuDataProvider(HealthCenterOptionHandler handler) {
		this.handler = handler;
		this.enablementManager = new EnablementManager(TAG, handler.getDataCollectionLevel());
		// Levels above OFF start the provider at once; at OFF it waits for startSession or a
		// modify "on".
		if(handler.getDataCollectionLevel().ordinal() > DataCollectionLevel.OFF.ordinal()) {
			//initialise the provider if dataCollection level is ON / FULL /LOW
			providerInitialisation();
			dataProviderActive = true;
		}
	}
	
    private void providerInitialisation() {
        // Chooses which vendor bean interface to check by looking for "IBM" in java.vm.vendor. If
        // the matching interface class cannot be loaded, osBean is left unchanged.
        if (!System.getProperty("java.vm.vendor").contains("IBM"))
        {
            try
            {
                Class.forName("com.sun.management.OperatingSystemMXBean");
                osBean = ManagementFactory.getOperatingSystemMXBean();
            }
            catch (ClassNotFoundException e)
            {
            }
        }
        else
        if (System.getProperty("java.vm.vendor").contains("IBM"))
        {
            try
            {
                Class.forName("com.ibm.lang.management.OperatingSystemMXBean");
                osBean = ManagementFactory.getOperatingSystemMXBean();
            }
            catch (ClassNotFoundException e)
            {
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
