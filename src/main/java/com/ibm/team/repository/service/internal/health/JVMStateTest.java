package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A health test that collects Java VM configuration information, memory usage information, and thread state.
 * All collected data is dumped in the details of the health test status. In addition, the test checks the
 * JVM level, the maximum heap size and the PermGen space size, and looks for deadlocked threads.
 * <p>
 * This code needs to live in the JVM in order to be able to examine the PermGen space and therefore
 * can detect PermGen space problems.
 */
public class JVMStateTest extends AbstractHealthTest {
    /**
     * The unique ID for the health test.
     */
    public static final String ID = "com.ibm.team.repository.service.internal.health.JVMStateTest"; //$NON-NLS-1$
    
    /**
     * The minimum JCL timestamp of an IBM JVM that is accepted.
     */
    private static final int LEGAL_J9_JCL_TIMESTAMP = 20090505;
    
    /**
     * The recommended minimum size of the permanent generation space (256MB).
     */
    private static final long RECOMMENDED_PERM_SPACE_SIZE = 256*1024*1024;
    
    /**
     * The recommended minimum heap size that is needed for normal use (700MB).
     */
    private static final long RECOMMENDED_HEAP_SIZE = 700 * 1024 * 1024;
    
    /**
     * The name of the IBM Garbage Collector MX Bean interface.
     */
    private static final String IBM_GARBAGE_COLLECTOR_BEAN_INTERFACE = "com.ibm.lang.management.GarbageCollectorMXBean";
    
    /**
     * The name of the IBM Memory Bean interface.
     */
    private static final String IBM_MEMORY_BEAN_INTERFACE = "com.ibm.lang.management.MemoryMXBean";
    
    /**
     * The name of the IBM Operating System Bean interface.
     */
    private static final String IBM_OPERATING_SYSTEM_BEAN_INTERFACE = "com.ibm.lang.management.OperatingSystemMXBean";
    
    /**
     * The constant string containing tab as the indentation string.
     */
    private static final String INDENTATION_STRING = "\t";
    
    private static final String NLS_DEADLOCKED_THREADS_FOUND = "JVMStateTest.DeadlockedThreadsFound";
    private static final String NLS_DETECTED_DEADLOCKS = "JVMStateTest.DetectedDeadlocks";
    private static final String NLS_DETECTED_MEMORY_SPACE_SIZE_PROBLEM = "JVMStateTest.DetectedMemorySpaceSizeProblem";
    private static final String NLS_DETECTED_UNSUPPORTED_VM = "JVMStateTest.DetectedUnsupportedJVM";
    private static final String NLS_NO_PROBLEMS_DETECTED = "JVMStateTest.NoProblemsDetected";
    private static final String NLS_NOT_ENOUGH_HEAP_SPACE = "JVMStateTest.NotEnoughHeapSpace";
    private static final String NLS_NOT_ENOUGH_PERM_GEN_SPACE = "JVMStateTest.NotEnoughPermGenSpace";
    
    /**
     * The eyecatcher that is displayed at the beginning of each section of information collected.
     */
    private static final String EYECATCHER = "\n========== ";

    /**
     * Builds the full dump first, then runs the checks in a fixed order: unsupported VM (ERROR),
     * memory sizing (WARN), deadlocks (WARN). Only the first problem found is reported; later
     * checks are not run once one returns a result.
     */
    @Override
    public HealthTestResult runTest() {
    	/*
    	 * Collect VM properties. Gather up information that's returned from various
    	 * VM management bean calls, which will inform us on what's happening and
    	 * hopefully help determine what's causing the problem.
    	 */
        StringBuffer detailedResult = new StringBuffer(150000);
        // Section order in the dump follows the call order here: system properties, environment,
        // then the management beans.
        appendAllSystemProperties(detailedResult);
        appendAllEnvironmentVariables(detailedResult);
        appendManagementInformation(detailedResult);
        // The dump is taken once, before any check, so every result, including OK, carries the
        // same details snapshot.
        String details = detailedResult.toString();
        
        /*
         * Check if Java VM is supported.
         */
        String vmErrorString = checkVMVersion();
        // A non-null message means an unsupported VM. This returns ERROR before the memory and
        // deadlock checks, so their findings never appear alongside it.
        if (vmErrorString != null) {
        	return new HealthTestResult(
        			"ERROR", //$NON-NLS-1$
        			Messages.getClientString(NLS_DETECTED_UNSUPPORTED_VM),
        			vmErrorString,
        			details);
        }
        
        /*
         * Check if memory spaces are too small.
         */
        String spaceSizeWarningString = checkMemorySpaceSizes();
        // A memory sizing warning hides any deadlock, because the deadlock check only runs when
        // this returns null.
        if (spaceSizeWarningString != null) {
        	return new HealthTestResult(
        			"WARN", //$NON-NLS-1$
        			Messages.getClientString(NLS_DETECTED_MEMORY_SPACE_SIZE_PROBLEM),
        			spaceSizeWarningString,
        			details);
        }
        
    	/*
    	 * Check for thread deadlocks.
    	 */
        String deadlockWarningString = checkForDeadlocks();
        // The deadlock check makes its own call to findMonitorDeadlockedThreads, separate from the
        // one in the thread dump. Threads can change between the two calls, so the summary and the
        // dump may disagree.
        if (deadlockWarningString != null) {
        	return new HealthTestResult(
        			"WARN", //$NON-NLS-1$
        			Messages.getClientString(NLS_DETECTED_DEADLOCKS),
        			deadlockWarningString,
        			details);
        }
        
        /*
         * Congratulations, the VM is not reporting any errors.
         */
        return new HealthTestResult(
        		"OK", //$NON-NLS-1$
        		Messages.getClientString(NLS_NO_PROBLEMS_DETECTED),
        		"", //$NON-NLS-1$
        		details);
    }
    
    /**
     * Dumps all system properties to the string buffer.
     * 
     * @param buffer The string buffer into which the properties are inserted.
     */
    private void appendAllSystemProperties(final StringBuffer buffer) {
    	appendSectionHeader(buffer, "SYSTEM PROPERTIES");  //$NON-NLS-1$
    	// The names include keys that exist only in the default properties. Each value is read
    	// back through System.getProperty for that reason.
    	Enumeration<?> propertyNames = System.getProperties().propertyNames();
    	while (propertyNames.hasMoreElements()) {
    		String key = (String)propertyNames.nextElement();
    		appendProperty(buffer, key, System.getProperty(key));
    	}
    }

    /**
     * Dumps all environment variables for the JVM to the string buffer.
     * 
     * @param buffer The string buffer into which the environment variables are inserted.
     */
	private void appendAllEnvironmentVariables(final StringBuffer buffer) {
		appendSectionHeader(buffer, "ENVIRONMENT VARIABLES"); //$NON-NLS-1$
		// The iteration order of the environment map is unspecified, so the dump order can differ
		// between runs.
		Map<String, String> env = System.getenv();
		for (Iterator<Map.Entry<String, String>> it = env.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			appendProperty(buffer, entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Dumps all management beans for the JVM to the string buffer.
	 * 
	 * @param buffer The string buffer into which the management beans are inserted.
	 */
	private void appendManagementInformation(final StringBuffer buffer) {
		// This order decides the order of the sections in the dump. Each callee writes its own
		// section header.
		appendClassLoadingInformation(buffer);
		appendCompilationInformation(buffer);
		appendGarbageCollectorInformation(buffer);
		appendMemoryManagerInformation(buffer);
		appendMemoryInformation(buffer);
		appendMemoryPoolInformation(buffer);
		appendOperatingSystemManagementInformation(buffer);
		appendRuntimeManagementInformation(buffer);
		appendThreadManagementInformation(buffer);
	}
	
	/**
	 * Dumps all class loading MX beans and values to the string buffer.
	 * 
	 * @param buffer The string buffer into which the class loading information is inserted.
	 */
	private void appendClassLoadingInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "CLASS LOADING INFORMATION"); //$NON-NLS-1$
		ClassLoadingMXBean bean = ManagementFactory.getClassLoadingMXBean();
		appendProperty(buffer, "Currently loaded classes count", Integer.toString(bean.getLoadedClassCount())); //$NON-NLS-1$
		appendProperty(buffer, "Classes loaded since VM started", Long.toString(bean.getTotalLoadedClassCount())); //$NON-NLS-1$
		appendProperty(buffer, "Classes unloaded since VM started", Long.toString(bean.getUnloadedClassCount())); //$NON-NLS-1$
	}
	
	/**
	 * Dumps all compilation beans and values to the string buffer.
	 * 
	 * @param buffer The string buffer into which the bytecode compilation information is inserted.
	 */
	private void appendCompilationInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "COMPILATION INFORMATION"); //$NON-NLS-1$
		CompilationMXBean bean = ManagementFactory.getCompilationMXBean();
		appendProperty(buffer, "JIT compiler name", bean.getName()); //$NON-NLS-1$
		// getTotalCompilationTime throws UnsupportedOperationException when monitoring is
		// unsupported, so it must stay behind this guard.
		if (bean.isCompilationTimeMonitoringSupported()) {
			appendProperty(buffer, "Total compilation time", Long.toString(bean.getTotalCompilationTime())); //$NON-NLS-1$ 
		} else {
			buffer.append("Compilation time monitoring is not supported on this VM.\n"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Dumps all garbage collector beans and values to the string buffer.
	 * 
	 * @param buffer The string buffer into which the garbage collector management beans
	 *        property information is inserted.
	 */
	private void appendGarbageCollectorInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "GARBAGE COLLECTOR INFORMATION"); //$NON-NLS-1$
		List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean bean : beans) {
			appendSingleGarbageCollectorInformation(buffer, bean);
		}
	}
	
	/**
	 * Dumps all properties of the supplied garbage collector MX beans to the string buffer.
	 * 
	 * @param buffer The string buffer into which the garbage collector management beans
	 *        property information is inserted.
	 * @param bean The bean that contains the values to be inserted.
	 */
	private void appendSingleGarbageCollectorInformation(
			final StringBuffer buffer,
			final GarbageCollectorMXBean bean) {
		appendProperty(buffer, "GC Name", bean.getName()); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Collection count", Long.toString(bean.getCollectionCount())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Accumulated collection time", Long.toString(bean.getCollectionTime())); //$NON-NLS-1$
		appendPoolNames(buffer, bean);
		// The IBM interface is matched by name so this class has no compile-time link to IBM-only
		// types and still loads on other VMs.
		if (implementsInterface(bean, IBM_GARBAGE_COLLECTOR_BEAN_INTERFACE)) {
			appendSingleIBMGarbageCollectorInformation(buffer, bean);
		}
	}
	
	/**
	 * Dumps additional information from the IBM implementation of the garbage collector MX bean to the buffer.
	 *
	 * @param buffer The string buffer into which the garbage collector management beans
	 *        property information is inserted.
	 * @param bean The bean that contains the values to be inserted.
	 */
	private void appendSingleIBMGarbageCollectorInformation(
			final StringBuffer buffer,
			final GarbageCollectorMXBean bean) {
		// Both values are read before anything is appended. If either call fails, neither line is
		// written and the section stays consistent.
		try {
			long lastCollectionStartTime = invokePlatformSpecificLong(bean, "getLastCollectionStartTime"); //$NON-NLS-1$
			long lastCollectionEndTime = invokePlatformSpecificLong(bean, "getLastCollectionEndTime"); //$NON-NLS-1$
			appendIndentation(buffer, 1);
			appendProperty(buffer, "Last collection start time", Long.toString(lastCollectionStartTime)); //$NON-NLS-1$
			appendIndentation(buffer, 1);
			appendProperty(buffer, "Last collection end time", Long.toString(lastCollectionEndTime)); //$NON-NLS-1$
		} catch (Exception ex) {
			// Not available.
		}
	}
	
	/**
	 * Dumps information on the MX beans for the JVM's memory managers to the string buffer.
	 * 
	 * @param buffer The string buffer into which the memory management beans
	 *        property information is inserted.
	 */
	private void appendMemoryManagerInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "MEMORY MANAGER INFORMATION"); //$NON-NLS-1$
		List<MemoryManagerMXBean> beans = ManagementFactory.getMemoryManagerMXBeans();
		for (MemoryManagerMXBean bean : beans) {
			appendSingleMemoryManagerInformation(buffer, bean);
		}
	}
	
	/**
	 * Dumps information from the supplied memory manager bean to the buffer.
	 *
	 * @param buffer The string buffer into which the memory management beans
	 *        property information is inserted.
	 * @param bean The memory manager bean.
	 */
	private void appendSingleMemoryManagerInformation(final StringBuffer buffer, final MemoryManagerMXBean bean) {
		appendProperty(buffer, "Memory manager name", bean.getName()); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Valid", Boolean.toString(bean.isValid())); //$NON-NLS-1$
		appendPoolNames(buffer, bean);
	}
	
	/**
	 * Inserts general JVM memory information from the supplied memory MX bean to the buffer.
	 * 
	 * @param buffer The string buffer into which the memory management beans
	 *        property information is inserted.
	 */
	private void appendMemoryInformation(StringBuffer buffer) {
		appendSectionHeader(buffer, "MEMORY INFORMATION"); //$NON-NLS-1$
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		appendMemoryUsage(buffer, "Heap memory", bean.getHeapMemoryUsage(), 0); //$NON-NLS-1$
		appendMemoryUsage(buffer, "Non-heap memory", bean.getNonHeapMemoryUsage(), 0); //$NON-NLS-1$
		appendProperty(
				buffer,
				"Approximate number of objects for which finalization is pending", //$NON-NLS-1$
				Integer.toString(bean.getObjectPendingFinalizationCount()));
		if (implementsInterface(bean, IBM_MEMORY_BEAN_INTERFACE)) {
			appendIBMMemoryInformation(buffer, bean);
		}
	}
	
	/**
	 * Inserts extra memory usage properties from the IBM implementation of the MemoryMXBean.
	 * 
	 * @param buffer The string buffer into which the memory usage information is inserted.
	 * @param bean The memory bean to extract values from.
	 */
	private void appendIBMMemoryInformation(StringBuffer buffer, MemoryMXBean bean) {
		// All six values are read before the first append, so a failure on any one leaves no
		// partial IBM memory block in the dump.
		try {
			long maxHeapSizeLimit = invokePlatformSpecificLong(bean, "getMaxHeapSizeLimit"); //$NON-NLS-1$
			long maxHeapSize = invokePlatformSpecificLong(bean, "getMaxHeapSize"); //$NON-NLS-1$
			long minHeapSize = invokePlatformSpecificLong(bean, "getMinHeapSize"); //$NON-NLS-1$
			long sharedClassCacheSize = invokePlatformSpecificLong(bean, "getSharedClassCacheSize"); //$NON-NLS-1$
			long sharedClassCacheFreeSpace = invokePlatformSpecificLong(bean, "getSharedClassCacheFreeSpace"); //$NON-NLS-1$
			String gcMode = invokePlatformSpecificString(bean, "getGCMode"); //$NON-NLS-1$
			appendProperty(buffer, "Max heap size limit", Long.toString(maxHeapSizeLimit)); //$NON-NLS-1$
			appendProperty(buffer, "Max heap size", Long.toString(maxHeapSize)); //$NON-NLS-1$
			appendProperty(buffer, "Min heap size", Long.toString(minHeapSize)); //$NON-NLS-1$
			appendProperty(buffer, "Shared class cache size", Long.toString(sharedClassCacheSize)); //$NON-NLS-1$
			appendProperty(buffer, "Shared class cache free space", Long.toString(sharedClassCacheFreeSpace)); //$NON-NLS-1$
			appendProperty(buffer, "GC mode", gcMode); //$NON-NLS-1$
		} catch (Exception e) {
			// Not implemented
		}
	}
	
	/**
	 * Inserts properties for a memory usage bean into the buffer.
	 * 
	 * @param buffer The string buffer into which the memory usage information is inserted.
	 * @param label The label to put on the memory usage region.
	 * @param memoryUsage The memory usage bean.
	 * @param indentationLevel The indentation level to use.
	 */
	private void appendMemoryUsage(
			final StringBuffer buffer,
			final String label,
			final MemoryUsage memoryUsage,
			final int indentationLevel) {
		// The label goes at indentationLevel and each value line one level deeper. For example,
		// level 1 gives the label one tab and the values two tabs.
		appendIndentation(buffer, indentationLevel);
		buffer.append(label);
		buffer.append("\n"); //$NON-NLS-1$
		appendIndentation(buffer, indentationLevel);
		appendIndentation(buffer, 1);
		// MemoryUsage.toString already contains all four figures; the separate lines below repeat
		// them so each can be read individually.
		appendProperty(buffer, "Description", memoryUsage.toString()); //$NON-NLS-1$
		appendIndentation(buffer, indentationLevel);
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Bytes initially requested", Long.toString(memoryUsage.getInit())); //$NON-NLS-1$
		appendIndentation(buffer, indentationLevel);
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Bytes used", Long.toString(memoryUsage.getUsed())); //$NON-NLS-1$
		appendIndentation(buffer, indentationLevel);
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Bytes committed for JVM to use", Long.toString(memoryUsage.getCommitted())); //$NON-NLS-1$
		appendIndentation(buffer, indentationLevel);
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Max bytes available", Long.toString(memoryUsage.getMax())); //$NON-NLS-1$
	}
	
	/**
	 * Inserts memory pool information into the buffer.
	 * 
	 * @param buffer The string buffer into which the memory pool information is inserted.
	 */
	private void appendMemoryPoolInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "MEMORY POOL INFORMATION"); //$NON-NLS-1$
		List<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans();
		for (MemoryPoolMXBean bean : beans) {
			appendSingleMemoryPoolInformation(buffer, bean);
		}
	}
	
	/**
	 * Inserts a single memory pool bean's information into the buffer.
	 * 
	 * @param buffer The string buffer into which the memory pool information is inserted.
	 * @param bean The memory pool bean to extract information from.
	 */
	private void appendSingleMemoryPoolInformation(
			final StringBuffer buffer,
			final MemoryPoolMXBean bean) {
		buffer.append(bean.getName());
		buffer.append("\n"); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Valid", Boolean.toString(bean.isValid())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Type", bean.getType().toString()); //$NON-NLS-1$
		MemoryUsage usage = bean.getUsage();
		// getUsage and getPeakUsage return null once the pool is no longer valid, and
		// getCollectionUsage returns null when the pool does not support it. Hence the null
		// checks.
		if (usage != null) {
			appendMemoryUsage(buffer, "Usage", usage, 1); //$NON-NLS-1$
		}
		// The usage threshold getters throw UnsupportedOperationException on pools without
		// threshold support.
		if (bean.isUsageThresholdSupported()) {
			appendIndentation(buffer, 1);
			appendProperty(buffer, "Usage threshold exceeded", Boolean.toString(bean.isUsageThresholdExceeded())); //$NON-NLS-1$
			appendIndentation(buffer, 1);
			appendProperty(buffer, "Usage threshold", Long.toString(bean.getUsageThreshold())); //$NON-NLS-1$
			appendIndentation(buffer, 1);
			appendProperty(buffer, "Usage threshold count", Long.toString(bean.getUsageThresholdCount())); //$NON-NLS-1$
		}
		usage = bean.getPeakUsage();
		if (usage != null) {
			appendMemoryUsage(buffer, "Peak usage", usage, 1); //$NON-NLS-1$
		}
		usage = bean.getCollectionUsage();
		if (usage != null) {
			appendMemoryUsage(buffer, "Collection usage", usage, 1); //$NON-NLS-1$
		}
		// Same rule as above for collection usage thresholds: reading them without this guard
		// throws UnsupportedOperationException.
		if (bean.isCollectionUsageThresholdSupported()) {
			appendIndentation(buffer, 1);
			appendProperty(
					buffer,
					"Collection usage threshold exceeded", //$NON-NLS-1$
					Boolean.toString(bean.isCollectionUsageThresholdExceeded()));
			appendIndentation(buffer, 1);
			appendProperty(
					buffer,
					"Collection usage threshold", //$NON-NLS-1$
					Long.toString(bean.getCollectionUsageThreshold()));
			appendIndentation(buffer, 1);
			appendProperty(
					buffer,
					"Collection usage threshold count", //$NON-NLS-1$
					Long.toString(bean.getCollectionUsageThresholdCount()));
		}
	}
	
	/**
	 * Inserts operating system statistics into the buffer.
	 * 
	 * @param buffer The string buffer into which the operating system information is inserted.
	 */
	private void appendOperatingSystemManagementInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "OPERATING SYSTEM INFORMATION"); //$NON-NLS-1$
		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		appendProperty(buffer, "Architecture", bean.getArch()); //$NON-NLS-1$
		appendProperty(buffer, "Number of processors", Integer.toString(bean.getAvailableProcessors())); //$NON-NLS-1$
		appendProperty(buffer, "Operating system name", bean.getName()); //$NON-NLS-1$
		appendProperty(buffer, "Operating system version", bean.getVersion()); //$NON-NLS-1$
		if (implementsInterface(bean, IBM_OPERATING_SYSTEM_BEAN_INTERFACE)) {
			appendIBMOperatingSystemManagementInformation(buffer, bean);
		}
	}
	
	/**
	 * Inserts extra operating system information from the IBM implementation of the operating system bean
	 * implementation.
	 * 
	 * @param buffer The string buffer into which the operating system information is inserted.
	 * @param bean The operating system bean to extract information from.
	 */
	private void appendIBMOperatingSystemManagementInformation(
			StringBuffer buffer,
			OperatingSystemMXBean bean) {
		// Both values are read before appending, so a failure on either one writes nothing.
		try {
			long totalPhysicalMemory = invokePlatformSpecificLong(bean, "getTotalPhysicalMemory"); //$NON-NLS-1$
			int processingCapacity = invokePlatformSpecificInt(bean, "getProcessingCapacity"); //$NON-NLS-1$
			appendProperty(buffer, "Total physical memory", Long.toString(totalPhysicalMemory)); //$NON-NLS-1$
			appendProperty(buffer, "Processing capacity", Integer.toString(processingCapacity)); //$NON-NLS-1$
		} catch (Exception e) {
			// Not implemented
		}
	}
	
	/**
	 * Inserts some Java runtime information into the buffer.
	 * 
	 * @param buffer The string buffer into which the runtime information is inserted.
	 */
	private void appendRuntimeManagementInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "RUNTIME INFORMATION"); //$NON-NLS-1$
		RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
		appendProperty(buffer, "Boot class path", bean.getBootClassPath()); //$NON-NLS-1$
		appendProperty(buffer, "Class path", bean.getClassPath()); //$NON-NLS-1$
		// The input argument list is written in List.toString form, for example "[-Xmx1g,
		// -Dfoo=bar]".
		appendProperty(
				buffer,
				"Input arguments", //$NON-NLS-1$
				bean.getInputArguments().toString());
		appendProperty(buffer, "Library path", bean.getLibraryPath()); //$NON-NLS-1$
		appendProperty(buffer, "Management spec version", bean.getManagementSpecVersion()); //$NON-NLS-1$
		appendProperty(buffer, "JVM name", bean.getName()); //$NON-NLS-1$
		appendProperty(buffer, "JVM spec name", bean.getSpecName()); //$NON-NLS-1$
		appendProperty(buffer, "JVM spec vendor", bean.getSpecVendor()); //$NON-NLS-1$
		appendProperty(buffer, "JVM spec version", bean.getSpecVersion()); //$NON-NLS-1$
		appendProperty(buffer, "Start time", Long.toString(bean.getStartTime())); //$NON-NLS-1$
		appendProperty(buffer, "Uptime", Long.toString(bean.getUptime())); //$NON-NLS-1$
		appendProperty(buffer, "JVM implementation name", bean.getVmName()); //$NON-NLS-1$
		appendProperty(buffer, "JVM implementation vendor", bean.getVmVendor()); //$NON-NLS-1$
		appendProperty(buffer, "JVM implementation version", bean.getVmVersion()); //$NON-NLS-1$
	}
	
	/**
	 * Inserts properties for all managed threads into the buffer.
	 * 
	 * @param buffer The string buffer into which the thread information is inserted.
	 */
	private void appendThreadManagementInformation(final StringBuffer buffer) {
		appendSectionHeader(buffer, "THREAD INFORMATION"); //$NON-NLS-1$
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// These counts and the per-thread listing below are separate reads. Threads may start or
		// end in between, so the counts need not match the threads listed.
		appendProperty(buffer, "Number of live threads", Integer.toString(bean.getThreadCount())); //$NON-NLS-1$
		appendProperty(buffer, "Peak thread count", Integer.toString(bean.getPeakThreadCount())); //$NON-NLS-1$
		appendProperty(buffer, "Total started thread count", Long.toString(bean.getTotalStartedThreadCount())); //$NON-NLS-1$
		appendProperty(buffer, "Live daemon threads", Integer.toString(bean.getDaemonThreadCount())); //$NON-NLS-1$
		for (long threadId : bean.getAllThreadIds()) {
			appendSingleThreadManagementInformation(buffer, bean, threadId);
		}
		long[] deadlockedThreadIds = bean.findMonitorDeadlockedThreads();
		// findMonitorDeadlockedThreads returns null when there are none. Null and an empty array
		// are both treated as "no deadlock".
		if (deadlockedThreadIds != null && deadlockedThreadIds.length > 0) {
			buffer.append("Deadlocked threads:\n"); //$NON-NLS-1$
			for (long deadlockedThreadId : deadlockedThreadIds) {
				appendDeadlockedThreadManagementInformation(buffer, bean, deadlockedThreadId);
			}
		} else {
			buffer.append("No monitor deadlocked threads found\n"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Appends a single thread's information to the buffer.
	 * 
	 * @param buffer The string buffer into which the thread information is inserted.
	 * @param bean The bean from which to obtain the information.
	 * @param threadId The ID of the thread whose information is retrieved.
	 */
	private void appendSingleThreadManagementInformation(
			StringBuffer buffer,
			ThreadMXBean bean,
			long threadId) {
		// A max depth of Integer.MAX_VALUE requests the full stack. The result is null if the
		// thread ended after getAllThreadIds was taken.
		ThreadInfo info = bean.getThreadInfo(threadId, Integer.MAX_VALUE);
		if (info == null) {
			// The thread is no longer alive.
			return;
		}
		buffer.append(info.getThreadName());
		buffer.append(" ("); //$NON-NLS-1$
		buffer.append(info.getThreadState());
		buffer.append("):\n"); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Blocked count", Long.toString(info.getBlockedCount())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Blocked time", Long.toString(info.getBlockedTime())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Waited count", Long.toString(info.getWaitedCount())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Waited time", Long.toString(info.getWaitedTime())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "In native", Boolean.toString(info.isInNative())); //$NON-NLS-1$
		appendIndentation(buffer, 1);
		appendProperty(buffer, "Suspended", Boolean.toString(info.isSuspended())); //$NON-NLS-1$
		appendThreadStack(buffer, info);
	}
	
	/**
	 * Appends details about a thread's current execution stack to the buffer.
	 * 
	 * @param buffer The string buffer into which the thread information is inserted.
	 * @param info The thread information needed.
	 */
	private void appendThreadStack(StringBuffer buffer, ThreadInfo info) {
		StackTraceElement[] frames = info.getStackTrace();
		// Threads with no frames get no "Stack:" header at all.
		if (frames.length > 0) {
			appendIndentation(buffer, 1);
			buffer.append("Stack:\n"); //$NON-NLS-1$
			for (StackTraceElement frame : frames) {
				appendIndentation(buffer, 2);
				buffer.append(frame.toString());
				buffer.append("\n"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Appends information about a deadlocked thread's situation with respect to any object it is trying
	 * to get a lock on, and who currently owns the lock.
	 * 
	 * @param buffer The string buffer into which the monitor deadlocked thread information is inserted.
	 * @param bean the ThreadMXBean obtained from the JVM.
	 * @param deadlockedThreadId The thread ID of the deadlocked thread, which is used to extract information
	 *  from the MX bean.
	 */
	private void appendDeadlockedThreadManagementInformation(
			final StringBuffer buffer,
			final ThreadMXBean bean,
			final long deadlockedThreadId) {
		// This overload returns no stack trace; the stack was already written in the thread
		// listing, so only the lock details are added here.
		ThreadInfo info = bean.getThreadInfo(deadlockedThreadId);
		appendIndentation(buffer, 1);
		buffer.append(info.getThreadName());
		buffer.append("\n"); //$NON-NLS-1$
		appendIndentation(buffer, 2);
		// getLockName and getLockOwnerName return null when there is no lock or owner.
		// appendProperty then writes the text "null".
		appendProperty(buffer, "Waiting on lock", info.getLockName()); //$NON-NLS-1$
		appendIndentation(buffer, 2);
		appendProperty(buffer, "Lock owned by", info.getLockOwnerName()); //$NON-NLS-1$
	}

	/**
	 * Appends the names of memory pools managed by the supplied bean to the buffer.
	 * 
	 * @param buffer The string buffer into which the memory manager memory pool information is inserted.
	 * @param bean The bean whose information is to be inserted.
	 */
	private void appendPoolNames(StringBuffer buffer, MemoryManagerMXBean bean) {
		appendIndentation(buffer, 1);
		buffer.append("Memory pools:\n"); //$NON-NLS-1$
		for (String poolName : bean.getMemoryPoolNames()) {
			appendIndentation(buffer, 2);
			buffer.append(poolName);
			buffer.append("\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Appends a property name and value to a buffer.
	 * 
	 * @param buffer The buffer to append to.
	 * @param key The property name.
	 * @param value The property's value.
	 */
	private void appendProperty(StringBuffer buffer, String key, String value) {
		// StringBuffer.append writes "null" for a null value, so a missing property value shows up
		// as "key = null" rather than failing.
		buffer.append(key);
		buffer.append(" = "); //$NON-NLS-1$
		buffer.append(value);
		buffer.append("\n"); //$NON-NLS-1$
	}
	
	/**
	 * Appends a specified number of iterations of the indentation string to a buffer.
	 * 
	 * @param buffer The buffer to append to.
	 * @param indentationLevel The number of indentation levels needed.
	 */
	private void appendIndentation(StringBuffer buffer, int indentationLevel) {
		// A level of zero or less appends nothing.
		for (int i = 0; i < indentationLevel; i++) {
			buffer.append(INDENTATION_STRING);
		}
	}
	
	/**
	 * Appends a section header for a conceptual block of properties to a buffer.
	 * 
	 * @param buffer The buffer to append to.
	 * @param headerName The name of the header.
	 */
	private void appendSectionHeader(StringBuffer buffer, String headerName) {
		// EYECATCHER starts with a newline. Since the previous line already ends in one, each
		// section is preceded by a blank line.
		buffer.append(EYECATCHER);
		buffer.append(headerName);
		buffer.append('\n');
	}
	
    /**
     * Checks if the supplied bean's class implements the supplied interface name.
     * 
     * @param bean The bean whose class is to be checked.
     * @param interfaceName The name of the interface to check.
     * @return Whether the interface is implemented.
     */
    private boolean implementsInterface(Object bean, String interfaceName) {
		// getInterfaces lists only the interfaces declared directly by the runtime class.
		// Interfaces inherited from superclasses or superinterfaces do not match here.
		Class[] interfaces = bean.getClass().getInterfaces();
		for (Class anInterface : interfaces) {
			if (anInterface.getName().equals(interfaceName)) {
				return true;
			}
		}
		return false;
    }
	
	/**
	 * Checks the VM level. If the VM is from IBM, its JCL timestamp must not be older
	 * than {@link #LEGAL_J9_JCL_TIMESTAMP}.
	 * 
	 * @return An error message string if the VM is not supported, otherwise NULL if the check is OK.
	 */
	private String checkVMVersion() {
		String vendor = System.getProperty("java.vm.vendor");
		// The vendor is matched by substring here, whereas isUsingIBMVM requires an exact match.
		// The two tests can give different answers for the same VM.
		if (vendor.contains("IBM Corporation")) {
		    String jclVersion = System.getProperty("java.jcl.version");
		    // The first eight characters are parsed as a decimal number and compared with the
		    // minimum. For example, "20081231..." gives 20081231 < 20090505 and is rejected, while
		    // 20090505 itself is accepted.
		    if (Integer.parseInt(jclVersion.substring(0, 8), 10) < LEGAL_J9_JCL_TIMESTAMP) {
		        return Messages.getClientString("ServerStatusRestService.UnsupportedVM");
		    }
		}
	    return null;
	}
	
    private long invokePlatformSpecificLong(
            Object bean,
            String methodName)
            throws SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        // Reflection avoids compile-time references to vendor-specific bean methods. A method that
        // returns a primitive long comes back boxed from invoke, which is why the result is cast
        // to Long. Any failure propagates to callers, which catch Exception.
        Method method = bean.getClass().getMethod(methodName);
        Long result = (Long) method.invoke(bean);
        return result.longValue();
    }
    
    /**
     * Same reflective pattern as invokePlatformSpecificLong, but for int results.
     */
    private int invokePlatformSpecificInt(
            OperatingSystemMXBean bean,
            String methodName)
            throws SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Method method = bean.getClass().getMethod(methodName);
        Integer result = (Integer) method.invoke(bean);
        return result.intValue();
    }
    
    /**
     * Same reflective pattern, for String results. Unlike the numeric variants, a null return is
     * passed through unchanged.
     */
    private String invokePlatformSpecificString(
    		MemoryMXBean bean,
            String methodName)
            throws SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Method method = bean.getClass().getMethod(methodName);
        String result = (String) method.invoke(bean);
        return result;
    }
    
    /**
     * Checks for threads that are deadlocked waiting for object monitors.
     * 
     * @return A status message if there are problems, otherwise NULL if all OK.
     */
	private String checkForDeadlocks() {
		// The message is formatted with the number of deadlocked threads. Null means none were
		// found.
		String retval = null;
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		long[] deadlockedThreadIds = bean.findMonitorDeadlockedThreads();
		// Null from findMonitorDeadlockedThreads also means "no deadlock".
		if (deadlockedThreadIds != null && deadlockedThreadIds.length > 0) {
			retval = NLS.bind(
			        Messages.getClientString(NLS_DEADLOCKED_THREADS_FOUND),
			        Integer.valueOf(deadlockedThreadIds.length));
		}
		return retval;
	}

    /**
     * Checks available memory space sizing.
     * 
     * @return A status message if there are problems, otherwise NULL if all OK.
     */
	private String checkMemorySpaceSizes() {
	    // The heap is checked before PermGen, and only the first failing message is returned.
	    String errorString = checkHeapSize();
	    if (errorString != null) {
	        return errorString;
	    }
	    errorString = checkSunPermGenSpaceSize();
        if (errorString != null) {
            return errorString;
        }
	    return null;
	}
	
	/**
	 * Checks that the maximum heap size is not below the recommended heap size.
	 * 
	 * @return A status string if there are problems, otherwise NULL if all OK.
	 */
    private String checkHeapSize() {
        long heapSize = getHeapSize();
        // -1 means the size could not be measured, so the check is skipped. RECOMMENDED_HEAP_SIZE
        // is 700 * 1024 * 1024 = 734,003,200 bytes. That product is computed in int arithmetic and
        // fits only while the megabyte count stays below 2048.
        if (heapSize != -1L && heapSize < RECOMMENDED_HEAP_SIZE) {
            return NLS.bind(
                    Messages.getClientString(NLS_NOT_ENOUGH_HEAP_SPACE),
                    Long.valueOf(heapSize),
                    Long.valueOf(RECOMMENDED_HEAP_SIZE));
        }
        return null;
    }
    
    /**
     * Obtains the max heap size of an IBM JVM.
     * 
     * @return The max size in bytes of the heap, or -1 if the JVM is not IBM's or there is an error obtaining it.
     */
    private long getHeapSize() {
        // The heap check applies only when the vendor is exactly "IBM Corporation". Any other VM
        // gets -1, and the check is skipped.
        if (!isUsingIBMVM()) {
            return -1L;
        }
        MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
        try {
            // Any reflection failure is turned into -1, so an unreadable heap size never produces
            // a warning.
            return invokePlatformSpecificLong(bean, "getMaxHeapSize");
        } catch (Exception e) {
            return -1L;
        }
    }
	
	/**
	 * Checks the Sun PermGen space size, which is used to detect PermGen size that is set too low and
	 * which can cause problems with application loads/reloads.
	 * 
	 * @return A status message if there are problems, otherwise NULL if all OK.
	 */
	private String checkSunPermGenSpaceSize() {
		long permGenSpaceSize = getPermGenSpaceSize();
		// MemoryUsage.getMax returns -1 when the maximum is undefined, which coincides with the
		// sentinel, so that case is skipped as well. The threshold is 256 * 1024 * 1024 =
		// 268,435,456 bytes.
		if (permGenSpaceSize != -1L && permGenSpaceSize < RECOMMENDED_PERM_SPACE_SIZE) {
			return NLS.bind(
					Messages.getClientString(NLS_NOT_ENOUGH_PERM_GEN_SPACE),
			        Long.valueOf(permGenSpaceSize),
			        Long.valueOf(RECOMMENDED_PERM_SPACE_SIZE));
		}
		return null;
	}
	
	/**
	 * Obtains the maximum Sun PermGen space size.
	 * 
	 * @return The maximum PermGen space size in bytes, or -1 if the JVM is not Sun's
	 *  or no PermGen pool is found.
	 */
	private long getPermGenSpaceSize() {
		// The PermGen check applies only when the vendor is exactly "Sun Microsystems Inc.".
		if (!isUsingSunVM()) {
			return -1L; // Don't know what to do.
		}
		List<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans();
		for (MemoryPoolMXBean bean : beans) {
			// Only a pool with exactly this name is examined. If no pool has that name, the result
			// is -1 and no warning is produced.
			if ("PS Perm Gen".equals(bean.getName())) {
				MemoryUsage usage = bean.getUsage();
				return usage.getMax();
			}
		}
		return -1L; // Didn't find what we're looking for - must be the wrong JVM.
	}
	
	/**
	 * Tells if the VM being used is from Sun Microsystems.
	 * 
	 * @return Whether the current JVM is Sun's VM.
	 */
	private boolean isUsingSunVM() {
		// An exact string comparison: any other vendor text, including variants of this one,
		// returns false.
		return "Sun Microsystems Inc.".equals(ManagementFactory.getRuntimeMXBean().getVmVendor());
	}
	
	/**
	 * Tells if the VM being used is from IBM.
	 * 
	 * @return Whether the current JVM is IBM's VM.
	 */
	private boolean isUsingIBMVM() {
		// An exact match, unlike the substring test in checkVMVersion.
		return "IBM Corporation".equals(ManagementFactory.getRuntimeMXBean().getVmVendor());
	}
}
