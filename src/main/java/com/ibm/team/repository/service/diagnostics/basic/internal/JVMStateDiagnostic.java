/*
 * Collects a snapshot of the running JVM for a diagnostic result and then runs a few health checks
 * on it. executeTest first puts an HTML vendor and version summary into the long status
 * description and sets the status to OK. It then writes system properties, environment variables
 * and java.lang.management data as a text report to the service content stream, and attaches that
 * content to the result. It then checks the VM version, the memory sizes and the monitor
 * deadlocks, and appendString turns any failing check into ERROR or WARN text. Every report byte
 * passes through write, which converts line endings to CRLF and encodes as UTF-8; IBM-only bean
 * methods are called through reflection.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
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
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The JVM state diagnostic
 */
public class JVMStateDiagnostic extends AbstractDiagnostic {

	/**
	 * Returned by getId.
	 */
	public static final String ID = "com.ibm.team.repository.service.diagnostics.jvm.internal.jvmStateDiagnostic"; //$NON-NLS-1$

	/**
	 * Every report line ends with CRLF; write also converts bare linefeeds in values to this form.
	 */
	private static final String LINE_DELIMITER = "\r\n"; //$NON-NLS-1$

	/**
	 * Keys for config properties that hold the limits used by the version and memory checks.
	 */
	private static final String LEGAL_J9_JCL_TIMESTAMP_PROPERTY = "diagnostic.jvm.legalJ9JclTimestamp"; //$NON-NLS-1$
	private static final String RECOMMENDED_HEAP_SIZE_PROPERTY = "diagnostic.jvm.minimumHeapSize"; //$NON-NLS-1$
	private static final String RECOMMENDED_PERM_GEN_SPACE_SIZE_PROPERTY = "diagnostic.jvm.minimumPermGenSpaceSize"; //$NON-NLS-1$

	// Additional management bean interfaces provided on IBM platforms
	private static final String IBM_GARBAGE_COLLECTOR_BEAN_INTERFACE = "com.ibm.lang.management.GarbageCollectorMXBean"; //$NON-NLS-1$
	private static final String IBM_MEMORY_BEAN_INTERFACE = "com.ibm.lang.management.MemoryMXBean"; //$NON-NLS-1$
	private static final String IBM_OPERATING_SYSTEM_BEAN_INTERFACE = "com.ibm.lang.management.OperatingSystemMXBean"; //$NON-NLS-1$

	/**
	 * One tab for each indentation level in the report.
	 */
	private static final String INDENTATION_STRING = "\t"; //$NON-NLS-1$

	/**
	 * Message keys that are resolved through Messages.getClientString.
	 */
	private static final String NLS_COULD_NOT_DETERMINE_JAVA_VM_VERSION = "JVMStateDiagnostic.CouldNotDetermineJavaVMVersion"; //$NON-NLS-1$
	private static final String NLS_COULD_NOT_DETERMINE_MEMORY_USAGE = "JVMStateDiagnostic.CouldNotDetermineMemoryUsage"; //$NON-NLS-1$
	private static final String NLS_DEADLOCKED_THREADS_FOUND = "JVMStateTest.DeadlockedThreadsFound"; //$NON-NLS-1$
	private static final String NLS_NOT_ENOUGH_HEAP_SPACE = "JVMStateTest.NotEnoughHeapSpace"; //$NON-NLS-1$
	private static final String NLS_NOT_ENOUGH_PERM_GEN_SPACE = "JVMStateTest.NotEnoughPermGenSpace"; //$NON-NLS-1$
	private static final String NLS_UNSUPPORTED_VM = "JVMStateTest.UnsupportedVM"; //$NON-NLS-1$
	private static final String NLS_VM_VENDOR = "JVMStateTest.VmVendor"; //$NON-NLS-1$
	private static final String NLS_VM_VERSION = "JVMStateTest.VmVersion"; //$NON-NLS-1$

	/**
	 * Begins with a CRLF so a blank line sits in front of each section header, because the line
	 * before it already ends with CRLF.
	 */
	private static final String EYECATCHER = LINE_DELIMITER + "========== "; //$NON-NLS-1$

	protected void executeTest(IDiagnosticTestResult workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		// A cancel at this point returns before anything is written, so the result is left exactly
		// as it was received.
		if (monitor.isCanceled()) return;

		IContent detailsContent;
		// The description is set before any check runs, so appendString later adds messages after
		// this HTML block and does not replace it.
		workingCopy.setLongStatusDescription(buildVmVersionString());
		workingCopy.setStatus("OK"); //$NON-NLS-1$

		// Gather everything we can about the state of the JVM

		try {
			// The inner try and finally make sure closeStreamForServiceContent runs on every exit,
			// including the cancel returns and a failed write, and its return value becomes
			// detailsContent.
			OutputStream serviceContentOutputStream = getNewStreamForServiceContent();
			try {
				appendAllSystemProperties(serviceContentOutputStream);
				// Cancelling between sections returns after the finally block has run, so the
				// partial content is never attached to the result.
				if (monitor.isCanceled()) return;
				appendAllEnvironmentVariables(serviceContentOutputStream);
				if (monitor.isCanceled()) return;
				appendManagementInformation(serviceContentOutputStream);
				if (monitor.isCanceled()) return;
			} finally {
				detailsContent = closeStreamForServiceContent(getContentService());
			}
		} catch (IOException e ) {
			// Wraps the write failure in the method's declared exception type.
			throw new TeamRepositoryException( e );
		}


		// Reached only after all three sections have been written without a cancel.
		workingCopy.setServiceFileOutput(detailsContent);
		if (monitor.isCanceled()) return;

		String errorString = checkVMVersion();
		if (monitor.isCanceled()) return;
		// A version problem is reported as ERROR and ends the method, so the memory and deadlock
		// checks are skipped.
		if ( errorString != null ) {
			appendString(workingCopy, errorString, "ERROR"); //$NON-NLS-1$
			return;
		}

		if (monitor.isCanceled()) return;
		errorString = checkMemorySpaceSizes();
		if (monitor.isCanceled()) return;
		// Memory and deadlock problems both give WARN; when both fail, both messages are appended
		// and the status stays WARN.
		if ( errorString != null ) {
			appendString(workingCopy, errorString, "WARN"); //$NON-NLS-1$
		}

		errorString = checkForDeadlocks();
		if (monitor.isCanceled()) return;
		if ( errorString != null ) {
			appendString(workingCopy, errorString, "WARN"); //$NON-NLS-1$
		}

	}

	/**
	 * Always overwrites the status with statusError, then appends the message followed by "<br/>"
	 * to the existing description. Example: a description "<div>...</div>" plus message M becomes
	 * "<div>...</div>M<br/>". When the description is null, it is replaced by the message alone,
	 * with no break added.
	 */
	private void appendString(IDiagnosticTestResult workingCopy,
			String errorString, String statusError) {
		workingCopy.setStatus(statusError);
		String descr = workingCopy.getLongStatusDescription();
		if(descr!=null) {
			StringBuilder sb = new StringBuilder(descr);
			sb.append(errorString);
			sb.append("<br/>"); //$NON-NLS-1$
			workingCopy.setLongStatusDescription(sb.toString());
		} else {
			workingCopy.setLongStatusDescription(errorString);
		}
	}

	public String getId() {
		return ID;
	}

	/**
	 * Lists every name from propertyNames, which includes default properties, and reads each value
	 * back through System.getProperty.
	 */
	private void appendAllSystemProperties(OutputStream st) throws IOException {
		appendSectionHeader(st, "SYSTEM PROPERTIES"); //$NON-NLS-1$
		Properties properties = System.getProperties();
		for (Enumeration<?> propertyEnumeration = properties.propertyNames(); propertyEnumeration.hasMoreElements();) {
			String key = (String) propertyEnumeration.nextElement();
			appendProperty(st, key, System.getProperty(key));
		}
	}

	private void appendAllEnvironmentVariables(OutputStream st) throws IOException {
		appendSectionHeader(st, "ENVIRONMENT VARIABLES"); //$NON-NLS-1$
		// Writes one "key = value" line for each environment variable, in the map's iteration
		// order.
		Map<String, String> env = System.getenv();
		for (Iterator<Entry<String, String>> iterator = env.entrySet().iterator(); iterator.hasNext();) {
			Entry<String, String> entry = iterator.next();
			appendProperty(st, entry.getKey(), entry.getValue());
		}
	}

	/* Management information */

	private void appendManagementInformation(OutputStream st) throws IOException {
		// Sections appear in this fixed order, and each method writes its own header, so
		// reordering these calls reorders the report.
		appendClassLoadingInformation(st);
		appendCompilationInformation(st);
		appendGarbageCollectorInformation(st);
		appendMemoryManagerInformation(st);
		appendMemoryInformation(st);
		appendMemoryPoolInformation(st);
		appendOperatingSystemManagementInformation(st);
		appendRuntimeManagementInformation(st);
		appendThreadManagementInformation(st);
	}

	private void appendClassLoadingInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "CLASS LOADING INFORMATION"); //$NON-NLS-1$
		ClassLoadingMXBean bean = ManagementFactory.getClassLoadingMXBean();
		// When the bean is null, one note line takes the place of the section body, and the
		// sections after it are still written.
		if (bean == null) {
			write("No class loading, ManagementFactory.getClassLoadingMXBean() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}

		// Writes three lines: the current count, the total loaded and the total unloaded since the
		// VM started.
		appendProperty(st, "Currently loaded classes count", Integer.toString(bean.getLoadedClassCount())); //$NON-NLS-1$
		appendProperty(st, "Classes loaded since VM started", Long.toString(bean.getTotalLoadedClassCount())); //$NON-NLS-1$
		appendProperty(st, "Classes unloaded since VM started", Long.toString(bean.getUnloadedClassCount())); //$NON-NLS-1$
	}

	private void appendCompilationInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "COMPILATION INFORMATION"); //$NON-NLS-1$
		CompilationMXBean bean = ManagementFactory.getCompilationMXBean();
		if (bean == null) {
			write("No compilation information, ManagementFactory.getCompilationMXBean() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}

		appendProperty(st, "JIT compiler name", bean.getName()); //$NON-NLS-1$
		// The total time is written only when the VM reports that it supports monitoring it;
		// otherwise a note line is written instead.
		if (bean.isCompilationTimeMonitoringSupported()) {
			appendProperty(st, "Total compilation time", Long.toString(bean.getTotalCompilationTime())); //$NON-NLS-1$
		} else {
			write("Compilation time monitoring is not supported on this VM.\r\n", st); //$NON-NLS-1$
		}
	}

	private void appendGarbageCollectorInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "GARBAGE COLLECTOR INFORMATION"); //$NON-NLS-1$
		List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
		if (beans == null) {
			write("No garbage collector information, ManagementFactory.getGarbageCollectorMXBeans() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}
		// Each collector produces a name line, two lines indented by one tab, its pool list, and
		// the IBM extras when the bean has them.
		for (GarbageCollectorMXBean bean : beans) {
			appendSingleGarbageCollectorInformation(st, bean);
		}
	}

	private void appendSingleGarbageCollectorInformation(OutputStream st, GarbageCollectorMXBean bean) throws IOException {
		appendProperty(st, "GC Name", bean.getName()); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Collection count", Long.toString(bean.getCollectionCount())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Accumulated collection time", Long.toString(bean.getCollectionTime())); //$NON-NLS-1$
		appendPoolNames(st, bean);
		// The IBM extras depend on whether the bean's own class directly declares the IBM
		// interface.
		if (implementsInterface(bean, IBM_GARBAGE_COLLECTOR_BEAN_INTERFACE)) appendSingleIBMGarbageCollectorInformation(st, bean);
	}

	private void appendSingleIBMGarbageCollectorInformation(OutputStream st, GarbageCollectorMXBean bean) throws IOException {
		try {
			// Both times are read before either line is written, so a reflection failure on either
			// call writes neither line.
			long lastCollectionStartTime = invokePlatformSpecificLong(bean, "getLastCollectionStartTime"); //$NON-NLS-1$
			long lastCollectionEndTime = invokePlatformSpecificLong(bean, "getLastCollectionEndTime"); //$NON-NLS-1$
			appendIndentation(st, 1);
			appendProperty(st, "Last collection start time", Long.toString(lastCollectionStartTime)); //$NON-NLS-1$
			appendIndentation(st, 1);
			appendProperty(st, "Last collection end time", Long.toString(lastCollectionEndTime)); //$NON-NLS-1$
		} catch (IOException e) {
			throw e;	// This can only be an IOException that's caused by writing to st, which we definitely don't want to swallow.
		} catch (Exception e) {
			// Ignore this exception; the IBM platform-specific portions of IBMGarbageCollectorMXBean have not been implemented.
			getLog().debug(e);
		}
	}

	private void appendMemoryManagerInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "MEMORY MANAGER INFORMATION"); //$NON-NLS-1$
		List<MemoryManagerMXBean> beans = ManagementFactory.getMemoryManagerMXBeans();
		if (beans == null) {
			write("No memory manager information, ManagementFactory.getMemoryManagerMXBeans() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}
		// Writes each memory manager's name, its validity flag and the names of its pools.
		for (MemoryManagerMXBean bean : beans) {
			appendSingleMemoryManagerInformation(st, bean);
		}
	}

	private void appendSingleMemoryManagerInformation(OutputStream st, MemoryManagerMXBean bean) throws IOException {
		appendProperty(st, "Memory manager name", bean.getName()); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Valid", Boolean.toString(bean.isValid())); //$NON-NLS-1$
		appendPoolNames(st, bean);
	}

	private void appendMemoryInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "MEMORY INFORMATION"); //$NON-NLS-1$
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		if (bean == null) {
			write("No memory information, ManagementFactory.getMemoryMXBean() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}

		// Heap and non-heap usage are written at indentation level 0, so their labels start at the
		// left margin and their fields are indented by one tab.
		appendMemoryUsage(st, "Heap memory", bean.getHeapMemoryUsage(), 0); //$NON-NLS-1$
		appendMemoryUsage(st, "Non-heap memory", bean.getNonHeapMemoryUsage(), 0); //$NON-NLS-1$
		appendProperty(st, "Approximate number of objects for which finalization is pending", Integer.toString(bean.getObjectPendingFinalizationCount())); //$NON-NLS-1$
		if (implementsInterface(bean, IBM_MEMORY_BEAN_INTERFACE)) appendIBMMemoryInformation(st, bean);
	}

	/**
	 * All six values are read before anything is written, so any reflection failure drops the
	 * whole IBM block, and the failure is logged at debug level. Unlike the collector extras,
	 * these lines carry no indentation.
	 */
	private void appendIBMMemoryInformation(OutputStream st, MemoryMXBean bean) throws IOException {
		try {
			long maxHeapSizeLimit = invokePlatformSpecificLong(bean, "getMaxHeapSizeLimit"); //$NON-NLS-1$
			long maxHeapSize = invokePlatformSpecificLong(bean, "getMaxHeapSize"); //$NON-NLS-1$
			long minHeapSize = invokePlatformSpecificLong(bean, "getMinHeapSize"); //$NON-NLS-1$
			long sharedClassCacheSize = invokePlatformSpecificLong(bean, "getSharedClassCacheSize"); //$NON-NLS-1$
			long sharedClassCacheFreeSpace = invokePlatformSpecificLong(bean, "getSharedClassCacheFreeSpace"); //$NON-NLS-1$
			String gcMode = invokePlatformSpecificString(bean, "getGCMode"); //$NON-NLS-1$
			appendProperty(st, "Max heap size limit", Long.toString(maxHeapSizeLimit)); //$NON-NLS-1$
			appendProperty(st, "Max heap size", Long.toString(maxHeapSize)); //$NON-NLS-1$
			appendProperty(st, "Min heap size", Long.toString(minHeapSize)); //$NON-NLS-1$
			appendProperty(st, "Shared class cache size", Long.toString(sharedClassCacheSize)); //$NON-NLS-1$
			appendProperty(st, "Shared class cache free space", Long.toString(sharedClassCacheFreeSpace)); //$NON-NLS-1$
			appendProperty(st, "GC mode", gcMode); //$NON-NLS-1$
		} catch (IOException e) {
			throw e;	// This can only be an IOException that's caused by writing to st, which we definitely don't want to swallow.
		} catch (Exception e) {
			// Ignore this exception; the IBM platform-specific portions of MemoryMXBean have not been implemented.
			getLog().debug(e);
		}
	}

	/**
	 * The label is written at indentationLevel tabs and each field at one tab more. Example: level
	 * 1 gives the label after one tab and the five fields after two tabs.
	 */
	private void appendMemoryUsage(OutputStream st, String label, MemoryUsage memoryUsage, int indentationLevel) throws IOException {
		appendIndentation(st, indentationLevel);
		write(label, st);
		write(LINE_DELIMITER, st);
		appendIndentation(st, indentationLevel); appendIndentation(st, 1);
		appendProperty(st, "Description", memoryUsage.toString()); //$NON-NLS-1$
		appendIndentation(st, indentationLevel); appendIndentation(st, 1);
		appendProperty(st, "Bytes initially requested", Long.toString(memoryUsage.getInit())); //$NON-NLS-1$
		appendIndentation(st, indentationLevel); appendIndentation(st, 1);
		appendProperty(st, "Bytes used", Long.toString(memoryUsage.getUsed())); //$NON-NLS-1$
		appendIndentation(st, indentationLevel); appendIndentation(st, 1);
		appendProperty(st, "Bytes committed for JVM to use", Long.toString(memoryUsage.getCommitted())); //$NON-NLS-1$
		appendIndentation(st, indentationLevel); appendIndentation(st, 1);
		appendProperty(st, "Max bytes available", Long.toString(memoryUsage.getMax())); //$NON-NLS-1$
	}

	private void appendMemoryPoolInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "MEMORY POOL INFORMATION"); //$NON-NLS-1$
		List<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans();
		if (beans == null) {
			write("No memory pool information, ManagementFactory.getMemoryPoolMXBeans() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}
		for (MemoryPoolMXBean bean : beans) {
			appendSingleMemoryPoolInformation(st, bean);
		}
	}

	private void appendSingleMemoryPoolInformation(OutputStream st, MemoryPoolMXBean bean) throws IOException {
		// The pool name stands alone on its line, without a "key =" prefix, and the pool's details
		// follow it indented.
		write(bean.getName(), st);
		write(LINE_DELIMITER, st);
		appendIndentation(st, 1);
		appendProperty(st, "Valid", Boolean.toString(bean.isValid())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Type", bean.getType().toString()); //$NON-NLS-1$

		MemoryUsage usage = null;
		// Any exception from getUsage is swallowed and leaves usage null, which the branch below
		// reports as a localized "could not determine" line.
		try {
			usage = bean.getUsage();		// May throw exception if there's no valid MemoryUsage.
		} catch (Exception e) {}
		if (usage != null) {
			appendMemoryUsage(st, "Usage", usage, 1); //$NON-NLS-1$
		} else {
			appendIndentation(st, 1);
			write(Messages.getClientString(NLS_COULD_NOT_DETERMINE_MEMORY_USAGE), st);
			write(LINE_DELIMITER, st);
		}

		// The threshold getters are called only when the pool reports threshold support.
		if (bean.isUsageThresholdSupported()) {
			appendIndentation(st, 1);
			appendProperty(st, "Usage threshold exceeded", Boolean.toString(bean.isUsageThresholdExceeded())); //$NON-NLS-1$
			appendIndentation(st, 1);
			appendProperty(st, "Usage threshold", Long.toString(bean.getUsageThreshold())); //$NON-NLS-1$
			appendIndentation(st, 1);
			appendProperty(st, "Usage threshold count", Long.toString(bean.getUsageThresholdCount())); //$NON-NLS-1$
		}

		try {
			// Unlike the current usage, a peak or collection usage that is missing or throws is
			// left out of the report without any note.
			usage = bean.getPeakUsage();	// May throw exception if there's no valid MemoryUsage.
		} catch (Exception e) {
			usage = null;
		}
		if (usage != null) {
			appendMemoryUsage(st, "Peak usage", usage, 1); //$NON-NLS-1$
		}

		try {
			usage = bean.getCollectionUsage();	// May throw exception if there's no valid MemoryUsage.
		} catch (Exception e) {
			usage = null;
		}
		if (usage != null) {
			appendMemoryUsage(st, "Collection usage", usage, 1); //$NON-NLS-1$
		}

		// Like the usage threshold above, collection thresholds are read only when the pool
		// reports support for them.
		if (bean.isCollectionUsageThresholdSupported()) {
			appendIndentation(st, 1);
			appendProperty(st, "Collection usage threshold exceeded", Boolean.toString(bean.isCollectionUsageThresholdExceeded())); //$NON-NLS-1$
			appendIndentation(st, 1);
			appendProperty(st, "Collection usage threshold", Long.toString(bean.getCollectionUsageThreshold())); //$NON-NLS-1$
			appendIndentation(st, 1);
			appendProperty(st, "Collection usage threshold count", Long.toString(bean.getCollectionUsageThresholdCount())); //$NON-NLS-1$
		}

	}

	private void appendOperatingSystemManagementInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "OPERATING SYSTEM INFORMATION"); //$NON-NLS-1$
		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		if (bean == null) {
			write("No operating system information, ManagementFactory.getOperatingSystemMXBean() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}

		appendProperty(st, "Architecture", bean.getArch()); //$NON-NLS-1$
		appendProperty(st, "Number of processors", Integer.toString(bean.getAvailableProcessors())); //$NON-NLS-1$
		appendProperty(st, "Operating system name", bean.getName()); //$NON-NLS-1$
		appendProperty(st, "Operating system version", bean.getVersion()); //$NON-NLS-1$

		// IBM extras, such as physical memory and processing capacity, are added only when the
		// bean's class directly declares the IBM interface.
		if (implementsInterface(bean, IBM_OPERATING_SYSTEM_BEAN_INTERFACE)) appendIBMOperatingSystemManagementInformation(st, bean);
	}

	private void appendIBMOperatingSystemManagementInformation(OutputStream st, OperatingSystemMXBean bean) throws IOException {
		// Both values are read before writing; any reflection failure is swallowed here without
		// logging, and no IBM lines are written.
		try {
			long totalPhysicalMemory = invokePlatformSpecificLong(bean, "getTotalPhysicalMemory"); //$NON-NLS-1$
			int processingCapacity = invokePlatformSpecificInt(bean, "getProcessingCapacity"); //$NON-NLS-1$
			appendProperty(st, "Total physical memory", Long.toString(totalPhysicalMemory)); //$NON-NLS-1$
			appendProperty(st, "Processing capacity", Integer.toString(processingCapacity)); //$NON-NLS-1$
		} catch (IOException e) {
			throw e;	// This can only be an IOException that's caused by writing to st, which we definitely don't want to swallow.
		} catch (Exception e) {
			// Ignore this exception; the IBM platform-specific portions of OperatingSystemMXBean have not been implemented.
		}
	}

	private void appendRuntimeManagementInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "RUNTIME INFORMATION"); //$NON-NLS-1$
		RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
		if (bean == null) {
			write("No runtime information, ManagementFactory.getRuntimeMXBean() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}

		appendProperty(st, "Boot class path", bean.getBootClassPath()); //$NON-NLS-1$
		appendProperty(st, "Class path", bean.getClassPath()); //$NON-NLS-1$
		// The argument list is written in the List toString form, for example "[-Xmx1g, -Dx=y]".
		appendProperty(st, "Input arguments", bean.getInputArguments().toString()); //$NON-NLS-1$
		appendProperty(st, "Library path", bean.getLibraryPath()); //$NON-NLS-1$
		appendProperty(st, "Management spec version", bean.getManagementSpecVersion()); //$NON-NLS-1$
		appendProperty(st, "JVM name", bean.getName()); //$NON-NLS-1$
		appendProperty(st, "JVM spec name", bean.getSpecName()); //$NON-NLS-1$
		appendProperty(st, "JVM spec vendor", bean.getSpecVendor()); //$NON-NLS-1$
		appendProperty(st, "JVM spec version", bean.getSpecVersion()); //$NON-NLS-1$
		appendProperty(st, "Start time", Long.toString(bean.getStartTime())); //$NON-NLS-1$
		appendProperty(st, "Uptime", Long.toString(bean.getUptime())); //$NON-NLS-1$
		appendProperty(st, "JVM implementation name", bean.getVmName()); //$NON-NLS-1$
		appendProperty(st, "JVM implementation vendor", bean.getVmVendor()); //$NON-NLS-1$
		appendProperty(st, "JVM implementation version", bean.getVmVersion()); //$NON-NLS-1$
	}

	private void appendThreadManagementInformation(OutputStream st) throws IOException {
		appendSectionHeader(st, "THREAD INFORMATION"); //$NON-NLS-1$
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		if (bean == null) {
			write("No thread information, ManagementFactory.getThreadMXBean() returns null.\r\n", st); //$NON-NLS-1$
			return;
		}

		appendProperty(st, "Number of live threads", Integer.toString(bean.getThreadCount())); //$NON-NLS-1$
		appendProperty(st, "Peak thread count", Integer.toString(bean.getPeakThreadCount())); //$NON-NLS-1$
		appendProperty(st, "Total started thread count", Long.toString(bean.getTotalStartedThreadCount())); //$NON-NLS-1$
		appendProperty(st, "Live daemon threads", Integer.toString(bean.getDaemonThreadCount())); //$NON-NLS-1$

		// Writes a block for each live thread id; after that the deadlock list, if any, follows in
		// the same section.
		long[] threadIds = bean.getAllThreadIds();
		for (long threadId : threadIds) {
			appendSingleThreadManagementInformation(st, bean, threadId);
		}

		long[] deadlockedThreadIds = bean.findMonitorDeadlockedThreads();
		// Handles both a null result and an empty array as "none found".
		if (deadlockedThreadIds != null && deadlockedThreadIds.length > 0) {
			write("Deadlocked threads:\r\n", st); //$NON-NLS-1$
			for (long deadlockedThreadId : deadlockedThreadIds) {
				appendDeadlockedThreadManagementInformation(st, bean, deadlockedThreadId);
			}
		} else {
			write("No monitor deadlocked threads found\r\n", st); //$NON-NLS-1$
		}

	}

	private void appendSingleThreadManagementInformation(OutputStream st, ThreadMXBean bean, long threadId) throws IOException {
		// Asks for the whole stack, with a depth of Integer.MAX_VALUE; a null ThreadInfo means the
		// thread has ended since its id was read, and it is then skipped.
		ThreadInfo info = bean.getThreadInfo(threadId, Integer.MAX_VALUE);
		if (info == null ) {
			return;
		}

		write(info.getThreadName(), st);
		write(" (", st); //$NON-NLS-1$
		write(info.getThreadState().toString(), st);
		write("):\r\n", st); //$NON-NLS-1$

		appendIndentation(st, 1);
		appendProperty(st, "Blocked count", Long.toString(info.getBlockedCount())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Blocked time", Long.toString(info.getBlockedTime())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Waited count", Long.toString(info.getWaitedCount())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Waited time", Long.toString(info.getWaitedTime())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "In native", Boolean.toString(info.isInNative())); //$NON-NLS-1$
		appendIndentation(st, 1);
		appendProperty(st, "Suspended", Boolean.toString(info.isSuspended())); //$NON-NLS-1$

		appendThreadStack(st, info);
	}

	private void appendThreadStack(OutputStream st, ThreadInfo info) throws IOException {
		StackTraceElement[] frames = info.getStackTrace();
		// A thread with no frames gets no "Stack:" line; each frame is written on its own line
		// after two tabs.
		if (frames.length > 0) {
			appendIndentation(st, 1);
			write("Stack:\r\n", st); //$NON-NLS-1$
			for (StackTraceElement frame : frames) {
				appendIndentation(st, 2);
				write(frame.toString(), st);
				write(LINE_DELIMITER, st);
			}
		}
	}

	private void appendDeadlockedThreadManagementInformation(OutputStream st, ThreadMXBean bean, long threadId) throws IOException {
		// This overload is called without a depth, so only the thread name, the lock and the lock
		// owner are written here; the stack was already written in the per-thread block.
		ThreadInfo info = bean.getThreadInfo(threadId);
		if (info == null) {
			return;
		}

		appendIndentation(st, 1);
		write(info.getThreadName(), st);
		write(LINE_DELIMITER, st);
		appendIndentation(st, 2);
		appendProperty(st, "Waiting on lock", info.getLockName()); //$NON-NLS-1$
		appendIndentation(st, 2);
		appendProperty(st, "Lock owned by", info.getLockOwnerName()); //$NON-NLS-1$
	}

	/**
	 * Writes a "Memory pools:" line after one tab, then each pool name on its own line after two
	 * tabs.
	 */
	private void appendPoolNames(OutputStream st, MemoryManagerMXBean bean) throws IOException {
		appendIndentation(st, 1);
		write("Memory pools:\r\n", st); //$NON-NLS-1$
		String[] poolNames = bean.getMemoryPoolNames();
		for (String poolName : poolNames) {
			appendIndentation(st, 2);
			write(poolName, st);
			write(LINE_DELIMITER, st);
		}
	}

	/**
	 * Produces "key = value" followed by CRLF; callers that want indentation write the tabs before
	 * calling.
	 */
	private void appendProperty(OutputStream st, String key, String value) throws IOException {
		write(key, st);
		write(" = ", st); //$NON-NLS-1$
		// The line.separator value is escaped so that it does not end the report line early.
		// Example: "\r\n" is written as the four visible characters \r\n.
		if (key.equals("line.separator")) value = printableLineSeparator(value); //$NON-NLS-1$
		write(value, st);
		write(LINE_DELIMITER, st);
	}

	/**
	 * Converts linefeed and carriage-return by their symbolic equivalents, eg "\n" and "\r".
	 */
	private String printableLineSeparator(String value) {
		// Copies the string one character at a time, replacing only LF and CR; an empty value
		// gives an empty result.
		StringBuffer printableValue = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\n') {
				printableValue.append("\\n"); //$NON-NLS-1$
			} else if (ch == '\r') {
				printableValue.append("\\r"); //$NON-NLS-1$
			} else {
				printableValue.append(ch);
			}
		}
		return printableValue.toString();
	}

	private void appendIndentation(OutputStream st, int indentationLevel) throws IOException {
		// A level of zero or less writes nothing.
		for (int i = 0; i < indentationLevel; i++) {
			write(INDENTATION_STRING, st);
		}
	}

	private void appendSectionHeader(OutputStream st, String headerName) throws IOException {
		// The output is "\r\n========== NAME\r\n".
		write(EYECATCHER, st);
		write(headerName, st);
		write(LINE_DELIMITER, st);
	}

	private boolean implementsInterface(Object bean, String string) {
		// getInterfaces returns only the interfaces the bean's own class declares, not those
		// inherited from superclasses. The names are compared as exact, fully qualified strings.
		for (Class anInterface : bean.getClass().getInterfaces()) {
			if (anInterface.getName().equals(string)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks to see if the current JVM has a known problem.
	 * @return <b>null</b> in most cases, or a human readable explanation for the problem
	 */
	private String checkVMVersion() {
		// The vendor only has to contain the IBM name here, while isUsingIBMVM requires an exact
		// match.
		String vendor = System.getProperty("java.vm.vendor"); //$NON-NLS-1$
		if (vendor.contains("IBM Corporation")) { //$NON-NLS-1$
			boolean legalVersion = true;
			// Uses java.jcl.version and falls back to com.ibm.oti.jcl.build; if both are missing,
			// the "could not determine version" message is returned and reported as ERROR.
			String jclVersion = System.getProperty("java.jcl.version"); //$NON-NLS-1$
			if (jclVersion == null) {
				jclVersion = System.getProperty("com.ibm.oti.jcl.build"); //$NON-NLS-1$
			}
			if (jclVersion == null) {
				return Messages.getClientString(NLS_COULD_NOT_DETERMINE_JAVA_VM_VERSION);
			}
			// The first eight characters are parsed as a base-10 integer and must be at least the
			// configured minimum. Example: "12345678_xyz" gives 12345678.
			int timestamp = Integer.parseInt(jclVersion.substring(0, 8), 10);
			legalVersion = timestamp >= getLegalJ9JclTimestamp();

			if (legalVersion) {
				return null;
			} else {
				return Messages.getClientString(NLS_UNSUPPORTED_VM);
			}
		}

		// no check required for VM if not IBM
		return null;
	}

	/**
	 * Builds the HTML VM version information string.
	 * @return the VM version information string
	 */
	private String buildVmVersionString() {
		// The 1000 passed to StringWriter only sizes its initial buffer. The HTML is a div holding
		// the vendor line, the name and version line, then java.vm.info with its newlines turned
		// into breaks.
		StringWriter sw = new StringWriter(1000);
		sw.append("<div>"); //$NON-NLS-1$
		String vendorPattern = Messages.getClientString(NLS_VM_VENDOR);
		// NLS.bind places the vendor property into the localized pattern.
		String vendorString = NLS.bind(vendorPattern, System.getProperty("java.vm.vendor")); //$NON-NLS-1$
		sw.append(vendorString).append("<br/>");	//$NON-NLS-1$

		String namePattern = Messages.getClientString(NLS_VM_VERSION);
		String nameString = NLS.bind(namePattern, System.getProperty("java.vm.name"), System.getProperty("java.version")); //$NON-NLS-1$//$NON-NLS-2$
		sw.append(nameString).append("<br/>");//$NON-NLS-1$
		sw.append(correctNewlines(System.getProperty("java.vm.info")));//$NON-NLS-1$
		sw.append("</div>");//$NON-NLS-1$
		return sw.toString();
	}

	/**
	 * Prefixes the text and every line following a newline with non-breaking spaces, turning the newlines into HTML line breaks.
	 */
	private String correctNewlines(String in){
		// "a\nb" becomes "&nbsp;&nbsp;&nbsp;a<br/>&nbsp;&nbsp;&nbsp;b"; the first line is indented
		// too, not only the lines after a break.
		return new StringBuilder("&nbsp;&nbsp;&nbsp;").append(in.replace("\n", "<br/>&nbsp;&nbsp;&nbsp;")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private int getLegalJ9JclTimestamp() {
		// The minimum comes from getIntegerConfigProperty with the key above.
		return getIntegerConfigProperty(LEGAL_J9_JCL_TIMESTAMP_PROPERTY);
	}

	/* Helper methods used to call IBM platform-specific management bean methods through reflection. */

	private long invokePlatformSpecificLong(Object bean, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// getMethod finds only public methods, inherited ones included, and the call takes no
		// arguments. The result is cast to Long and unboxed, so a null or differently typed return
		// throws, and callers handle that by catching Exception.
		Method method = bean.getClass().getMethod(methodName);
		Long result = (Long) method.invoke(bean);
		return result;
	}

	private int invokePlatformSpecificInt(OperatingSystemMXBean bean, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// The same lookup as above, but the result is cast to Integer and unboxed.
		Method method = bean.getClass().getMethod(methodName);
		Integer result = (Integer) method.invoke(bean);
		return result;
	}

	private String invokePlatformSpecificString(MemoryMXBean bean, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// The same lookup as above; here the cast String result is returned as is.
		Method method = bean.getClass().getMethod(methodName);
		String result = (String) method.invoke(bean);
		return result;
	}

	/**
	 * Checks for deadlocked threads.
	 * @return a human readable message about deadlocked threads, or <b>null</b> if no deadlocked threads found
	 */
	private String checkForDeadlocks() {
		// Runs separately from the report section, so the count reflects a second query of the
		// thread bean.
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		if (bean == null) {
			return null;
		}

		long[] deadlockedThreadIds = bean.findMonitorDeadlockedThreads();
		if (deadlockedThreadIds != null && deadlockedThreadIds.length > 0) {
			String message = Messages.getClientString(NLS_DEADLOCKED_THREADS_FOUND);
			// The message is bound with the number of deadlocked threads. Example: three ids give
			// a message bound with 3.
			return NLS.bind(message, deadlockedThreadIds.length);
		}
		return null;
	}

	private String checkMemorySpaceSizes() {
		String errorString;
		// The heap check runs first; if it fails, the PermGen check is skipped, so at most one
		// memory warning is produced.
		errorString = checkHeapSize();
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
	 * Checks that there is sufficient heap space.
	 * @return a human readable message about insufficient heap space, or <b>null</b> if there is sufficient heap space or if the current VM is unsupported
	 */
	private String checkHeapSize() {
		long heapSize = getHeapSize();
		long recommendedHeapSize = getRecommendedHeapSize();
		// A -1 heap size means it could not be read, and the check then passes. Example: a heap of
		// 268435456 bytes against a minimum of 536870912 returns the message bound with both
		// numbers.
		if (heapSize != -1 && heapSize < recommendedHeapSize) {
			String message = Messages.getClientString(NLS_NOT_ENOUGH_HEAP_SPACE);
			return NLS.bind(message, heapSize, recommendedHeapSize);
		}
		return null;
	}

	/**
	 * @return the maximum heap size, eg from -Xmx on IBM VMs, in bytes, or -1 if the current VM is unsupported
	 */
	private long getHeapSize() {
		// Applies only when the runtime bean's vendor is exactly "IBM Corporation"; the maximum is
		// read through reflection, and any failure gives -1.
		if (!isUsingIBMVM()) return -1;
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		if (bean == null) {
			return -1;
		}
		try {
			return invokePlatformSpecificLong(bean, "getMaxHeapSize"); //$NON-NLS-1$
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return the recommended minimum heap size in bytes, configurable through a config property
	 */
	private long getRecommendedHeapSize() {
		// The minimum comes from getLongConfigProperty with the heap key.
		return getLongConfigProperty(RECOMMENDED_HEAP_SIZE_PROPERTY);
	}

	/**
	 * Checks that there is sufficient PermGen Space space.
	 * @return a human readable message about insufficient PermGen space, or <b>null</b> if there is sufficient space or if the current VM is unsupported
	 */
	private String checkSunPermGenSpaceSize() {
		long permGenSpaceSize = getPermGenSpaceSize();
		long recommendedPermGenSpaceSize = getRecommendedPermGenSpaceSize();
		// As with the heap check, -1 skips the comparison.
		if (permGenSpaceSize != -1 && permGenSpaceSize < recommendedPermGenSpaceSize) {
			String message = Messages.getClientString(NLS_NOT_ENOUGH_PERM_GEN_SPACE);
			return NLS.bind(message, permGenSpaceSize, recommendedPermGenSpaceSize);
		}
		return null;
	}

	/**
	 * Checks if PermGen space exists and what its max size is.
	 * @return the max PermGen space in bytes, or -1 if there is no PermGen space or the current VM is unsupported
	 */
	private long getPermGenSpaceSize() {
		// Applies only when the VM vendor is exactly "Sun Microsystems Inc."; any other VM gives
		// -1.
		if (!isUsingSunVM()) return -1;
		List<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans();
		if (beans == null) return -1;

		for (MemoryPoolMXBean bean : beans) {
			// Only the PermGen pool of the parallel collector is recognized.
			if ("PS Perm Gen".equals(bean.getName())) {	//$NON-NLS-1$
				MemoryUsage usage = bean.getUsage();
				// A pool whose maximum is undefined reports -1, which the caller treats the same
				// as "no PermGen".
				return usage.getMax();
			}
		}
		return -1;
	}

	/**
	 * @return the recommended minimum PermGen Space size in bytes, configurable through a config property
	 */
	private long getRecommendedPermGenSpaceSize() {
		// The minimum comes from getLongConfigProperty with the PermGen key.
		return getLongConfigProperty(RECOMMENDED_PERM_GEN_SPACE_SIZE_PROPERTY);
	}

	private boolean isUsingSunVM() {
		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
		// A null runtime bean makes the vendor test false, and so do both size lookups that depend
		// on it.
		if (runtimeBean == null) return false;
		return "Sun Microsystems Inc.".equals(runtimeBean.getVmVendor()); //$NON-NLS-1$
	}

	private boolean isUsingIBMVM() {
		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
		if (runtimeBean == null) return false;
		return "IBM Corporation".equals(runtimeBean.getVmVendor()); //$NON-NLS-1$
	}

	private IContentService getContentService() {
		// The content service is looked up through getService and passed to
		// closeStreamForServiceContent in executeTest.
		return (IContentService) getService(IContentService.class);
	}

	/**
	 * Group 1 keeps the non-CR character so that the replacement can put it back in front of
	 * "\r\n". A linefeed at the very start of the string has no character before it and is not
	 * matched.
	 */
	private static final Pattern CRLF_REGEX = Pattern.compile("([^\r])\n"); // Contains at least one character followed by a linefeed //$NON-NLS-1$
	/**
	 * Writes a String to an OutputStream as UTF-8.
	 * A linefeed that follows a character other than a carriage-return gets a carriage-return inserted before it.
	 */
	private void write(String st, OutputStream outputStream) throws IOException {
		Matcher m = CRLF_REGEX.matcher(st);
		// Example: "x\ny" becomes "x\r\ny", while "x\r\ny" does not match and is left unchanged.
		String modified = m.replaceAll("$1\r\n"); //$NON-NLS-1$
		// Each string is encoded as UTF-8 on its own and written straight to the stream, with no
		// buffering here.
		outputStream.write(modified.getBytes("UTF-8")); //$NON-NLS-1$
	}

}
