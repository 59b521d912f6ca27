package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import com.ibm.java.diagnostics.healthcenter.agent.VmDump;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.methoddictionary.MethodDictionaryDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts and controls the Java tracing/profiling.<br>
 */
@SuppressWarnings("restriction")
public abstract class TraceDataProvider implements DataProvider {

	public static final String LOW_ALLOCATION_THRESHOLD = "lowallocationthreshold"; //$NON-NLS-1$
	public static final String HIGH_ALLOCATION_THRESHOLD = "highallocationthreshold"; //$NON-NLS-1$

	public static final String STACKTRACEDEPTH = "stacktracedepth"; //$NON-NLS-1$
	public static final String TRIGGER_STACK_TRACE_ON = "stacktrace.on"; //$NON-NLS-1$
	public static final String TRIGGER_STACK_TRACE_OFF = "stacktrace.off"; //$NON-NLS-1$
	public static final String STACK_TRACE_TRIGGER_SUFFIX = "_stacktrace.trigger"; //$NON-NLS-1$

	public static final String VERBOSE_GC = "verbose.gc"; //$NON-NLS-1$

	public static final String VERBOSE_GC_FILE_NAME = "verbosegc_"; //$NON-NLS-1$
	public static final String VERBOSE_GC_FILE_SUFFIX = ".log"; //$NON-NLS-1$

	public static final String VERBOSE_GC_FILE_NAME_INFO = "verbosegcfilename"; //$NON-NLS-1$

	public static final String VERBOSE_GC_AVAILABLE = "verbose.gc.available"; //$NON-NLS-1$
	public static final String ALLOCATION_SAMPLING_AVAILABLE = "allocation.sampling.available"; //$NON-NLS-1$
	public static final String ALLOCATION_THRESHOLD_AVAILABLE = "allocation.threshold.available"; //$NON-NLS-1$

	protected static final String CAPABILITY_CLASSES_SUBSYSTEM = "classes_subsystem"; //$NON-NLS-1$
	protected static final String CAPABILITY_GC_SUBSYSTEM = "gc_subsystem"; //$NON-NLS-1$
	protected static final String CAPABILITY_PROFILING_SUBSYSTEM = "profiling_subsystem"; //$NON-NLS-1$
	protected static final String CAPABILITY_IO_SUBSYSTEM = "io_subsystem"; //$NON-NLS-1$
	protected static final String CAPABILITY_JIT_SUBSYSTEM = "jit_subsystem"; //$NON-NLS-1$

	private static final String[] DUMP_POINTS = new String[] { "j9dmp.4", //$NON-NLS-1$
			"j9dmp.7", "j9dmp.9", "j9dmp.10" }; // Various dump related trace //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final String DATA_PROVIDER_PARENT_NAME = "TRACESource"; //$NON-NLS-1$

	private static final String J9JIT_18 = "j9jit.18"; //$NON-NLS-1$
	private static final String J9JIT_17 = "j9jit.17"; //$NON-NLS-1$
	private static final String J9JIT_16 = "j9jit.16"; //$NON-NLS-1$
	private static final String J9JIT_15 = "j9jit.15"; //$NON-NLS-1$

	protected static final String J9MM_DOT = "j9mm."; //$NON-NLS-1$
	protected static final String J9DMP_DOT = "j9dmp."; //$NON-NLS-1$

	private static final String MAXIMAL = "maximal"; //$NON-NLS-1$
	private static final String EXCEPTION = "exception"; //$NON-NLS-1$

	protected static final String PARSERTIME = "5"; //$NON-NLS-1$

	protected final Logger logger;

	/**
	 * Raised by initialiseTraceFileHeader so it is never smaller than one trace buffer.
	 */
	protected int maxSendBytes = 100000; // 100K

	protected static final int BYTES_PER_LONG = 8;

	private static final int BIG_ENDIAN_SIG = 0x12345678; // Big endian sig

	private static final int LITTLE_ENDIAN_SIG = 0x78563412; // Little endian
																// sig

	private static final Pattern ENTRYEXIT_PATTERN = Pattern
			.compile("(j9.*)\\.entryexit"); // Group 1 matches toggled tracepoint //$NON-NLS-1$

	protected final HealthCenterOptionHandler handler;

	private boolean dataProviderActive = false;

	protected byte[] traceFileHeader = null;

	/**
	 * Stays 1 until a trace file header has been parsed.
	 */
	protected int traceBufferSize = 1;

	protected boolean needTraceHeader = true;

	protected int sizeOfHeader = 0;

	protected int _processID = 0;;

	protected EnablementManager enablementManager;

	private boolean allocationThresholdInitialized = false;

	private boolean stackDepthSet = false;

	private AgentInfo agentInfo;

	protected static final String SET_ALLOCATION_THRESHOLD_TRACEPOINT = "j9mm.231"; //$NON-NLS-1$
	protected static final String ALLOCATION_THRESHOLD_TRACEPOINT = "j9mm.234"; //$NON-NLS-1$
	protected static final String OOL_ALLOCATION_TRACEPOINT = "j9mm.395"; //$NON-NLS-1$

	private enum Subsystem {

		CLASSES(CAPABILITY_CLASSES_SUBSYSTEM, new String[] {
				"j9bcu.1", "j9shr.51", "j9bcverify.14", "j9bcverify.18" // Class //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
																		// load,
																		// hot
																		// swap,
																		// compile
				}), GC(
				CAPABILITY_GC_SUBSYSTEM,
				new String[] { "j9mm.1", "j9mm.2", "j9mm.50", "j9mm.51", "j9mm.52", "j9mm.53", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						"j9mm.54", "j9mm.55", "j9mm.56", "j9mm.57", "j9mm.58", "j9mm.59", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						"j9mm.60", "j9mm.64", "j9mm.65", "j9mm.68", "j9mm.69", "j9mm.71", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						"j9mm.72", "j9mm.73", "j9mm.74", "j9mm.75", "j9mm.85", "j9mm.86", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						"j9mm.90", "j9mm.91", "j9mm.94", "j9mm.131", "j9mm.132", "j9mm.133", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						"j9mm.134", "j9mm.135", "j9mm.136", "j9mm.137", "j9mm.138", "j9mm.139", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						SET_ALLOCATION_THRESHOLD_TRACEPOINT, ALLOCATION_THRESHOLD_TRACEPOINT,
						"j9mm.279", "j9mm.280", "j9mm.281", "j9mm.282", // Arraylet/IDCT  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
						"j9jit.2", "j9jit.4", "j9jit.5", "j9jit.6", "j9jit.9", // Old //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
																				// AOT
																				// trace
						"j9jit.11", "j9jit.12", "j9jit.18", // Old AOT trace  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
																			// points
						"j9mm.383", "j9mm.384", "j9mm.345", "j9mm.346", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
						"j9mm.347", "j9mm.348", "j9mm.463", "j9mm.464", "j9mm.467", "j9mm.468", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
						"j9mm.469", "j9mm.470", "j9mm.560", "j9mm.474", "j9mm.475", OOL_ALLOCATION_TRACEPOINT, //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
						"j9mm.285", "j9mm.286" //$NON-NLS-1$ //$NON-NLS-2$
		}), PROFILING(
				CAPABILITY_PROFILING_SUBSYSTEM,
				new String[] {
						"j9vm.333", //$NON-NLS-1$
						J9JIT_15, J9JIT_16, J9JIT_17, J9JIT_18, }), JIT(
				CAPABILITY_JIT_SUBSYSTEM,
				new String[] { "j9jit.1", "j9jit.20", "j9jit.21", "j9jit.22", "j9jit.23", "j9jit.24", "j9jit.28", "j9jit.29" }), IO( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				CAPABILITY_IO_SUBSYSTEM,
				new String[] {
						"IO.100", "IO.101", "IO.102", "IO.103", "IO.104", "IO.105", "IO.106", "IO.107","IO.108", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
						"JAVA.315", "JAVA.316", "JAVA.317", "JAVA.318", "JAVA.319", "JAVA.320", "JAVA.321", "JAVA.322", "JAVA.323",//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
						// SCAR
						"j9scar.35", "j9scar.36", "j9scar.37", "j9scar.38", "j9scar.136", "j9scar.137", "j9scar.138", "j9scar.139", "j9scar.140" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				}); //$NON-NLS-1$

		private final String name;

		private final String[] tracepoints;

		Subsystem(String name, String[] tracepoints) {
			this.name = name;
			this.tracepoints = tracepoints;
		}

		public String getSubsystemName() {
			return name;
		}

		/**
		 * Returns the enum's own array, so any change a caller makes to it affects every later
		 * enable or disable of this subsystem.
		 */
		public String[] getTracepoints() {
			return tracepoints;
		}

	}

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String STACKDEPTH_COMMAND = "stackdepth="; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$

	public static final Object AGENT_INFO_UPDATE = "agent.info.update"; //$NON-NLS-1$

	private static native boolean isVerboseGCSubscribtionAvailable();

	private static native boolean registerVerboseGCSubscriber(String filename);

	private static native boolean deregisterVerboseGCSubscriber();

	/**
	 * Constructor - setup traces and control the start and stop mechanics.<br>
	 * @param processID 
	 * 
	 * @param agentInfo
	 */
	public TraceDataProvider(int processID,
			HealthCenterOptionHandler handler, AgentInfo agentInfo) {
		this.handler = handler;
		this._processID = processID;
		this.agentInfo = agentInfo;
		this.logger = AgentLogFactory.setUpLogging(getClass());

		DataCollectionLevel level = handler.getDataCollectionLevel();
		// The manager must exist before providerInitialisation, because init and
		// initializeTracePoints read and update it.
		this.enablementManager = constructEnablementManager(level);

		// Depends on OFF having the lowest ordinal of the collection levels. Any other level
		// activates the provider now, and OFF waits for startSession.
		if (level.ordinal() > DataCollectionLevel.OFF.ordinal()) {
			providerInitialisation(enablementManager);
			this.dataProviderActive = true;
		}
		// Capabilities are recorded even when collection is OFF, so they can be reported before a
		// session starts.
		setCapabilities();
	}

	private void setCapabilities() {
		// UnsatisfiedLinkError is caught here because the native check may not be present. The
		// other two capabilities rely only on Java-side version checks.
		try {// Verbose GC
			if (TraceDataProvider.isVerboseGCSubscribtionAvailable()) {
				enablementManager.enable("capability." //$NON-NLS-1$
						+ VERBOSE_GC_AVAILABLE);
			}
		} catch (UnsatisfiedLinkError error) {
			// Method is not available (capability not exposed)
		}

		if (gcTracepointAvailableInThisVM(395)) {
			enablementManager.enable("capability." //$NON-NLS-1$
					+ ALLOCATION_SAMPLING_AVAILABLE);
		}
		if (tracePointExistsInThisVM(ALLOCATION_THRESHOLD_TRACEPOINT)) {
			enablementManager.enable("capability." //$NON-NLS-1$
					+ ALLOCATION_THRESHOLD_AVAILABLE);
		}
	}

	/**
	 * Initialises the data provider, to enable the data collection.
	 */
	protected abstract void init();

	/**
	 * Disables some trace points required only by the specific provider. To be
	 * called by TraceDataProvider.
	 */
	protected abstract void disableProviderSpecificTracePoints();

	/**
	 * Initialises all of the trace points.
	 * 
	 * <p>
	 * Should only be called once, when the provider is activated.
	 */
	private void initializeTracePoints(EnablementManager enablementManager) {

		// Sets dynamic properties specific to subclass
		setNoDynamicProperties(handler);

		// Each entry maps an id to its mode, and modify is called with the mode first. One failing
		// id is printed and the loop moves on.
		@SuppressWarnings("unchecked")
		Set<Map.Entry<String, String>> overrideEntrySet = enablementManager
				.getAllEntries();

		for (Map.Entry<String, String> entry : overrideEntrySet) {
			String value = entry.getValue();
			String key = entry.getKey();

			// Stack trace triggers are not replayed from the overrides. They are set when their
			// tracepoint is enabled, as for j9mm.234 in enableTracePoint.
			if (!key.endsWith(STACK_TRACE_TRIGGER_SUFFIX)
					&& !key.startsWith("capability.")) { // not //$NON-NLS-1$
																				// a
																				// trigger
																				// or
																				// capability

				try {
					modify(value, key);
				} catch (ProviderModificationException e) {
					System.out.println(MessageFormat.format(
							Messages.getString("TraceDataProvider.could.not.disable"),  //$NON-NLS-1$
							key, e.toString()));
				}
			}
		}

		// Runs after the overrides, so provider-specific disables win over them. The dump points
		// are then turned on whatever the overrides say.
		disableProviderSpecificTracePoints();
		enableDumpTracePoints();
	}

	private void enableDumpTracePoints() {
		for (String id : DUMP_POINTS) {
			try {
				// Each dump point still goes through tracePointExistsInThisVM. isDumpTPavailable
				// decides whether it exists, and a point missing from the VM is recorded as
				// disabled.
				modify("on", id); //$NON-NLS-1$
			} catch (ProviderModificationException e) {
				e.printStackTrace();
			}
		}
	}

	private EnablementManager constructEnablementManager(
			DataCollectionLevel level) {
		EnablementManager em = new EnablementManager(DATA_PROVIDER_PARENT_NAME, level);
		em.addOverrides(getSourceName());
		return em;
	}

	/**
	 * Sets dynamic properties for the subclass.
	 */
	protected abstract boolean setNoDynamicProperties(HealthCenterOptionHandler handler);

	private boolean jitTracepointAvailableInThisVM() {

		// Applies to j9jit.1, 20-24, 28 and 29, which need VM 2.7 or later.
		if (Util.is27VMOrLater()) {
			return true;
		}

		return false;
	}

	private boolean j9ShrTracePointAvailableInThisVM() {
		// Only applies to j9shr.1326. It is never available on Java 5 and needs service refresh 8
		// on Java 6.
		if (Util.getJavaLevel() == 5) {
			return false; // Java 5 does not have this
		}
		if (Util.getJavaLevel() == 6 && Util.getServiceRefreshNumber() < 8) {
			return false;

		}
		return true;
	}

	private boolean profilingTracepointAvailableInThisVM() {
		// Only Java 5 below service refresh 8 lacks j9jit.15-18.
		if (Util.getJavaLevel() == 5 && Util.getServiceRefreshNumber() < 8) {
			return false;

		}
		return true;
	}

	private boolean isDumpTPavailable(String tpid) {
		// j9dmp.4 is always available. j9dmp.7 depends on the service refresh, and j9dmp.9 and
		// j9dmp.10 on Util.j9DmpTrcAvailable. Any other "j9dmp." id counts as unavailable.
		if ("j9dmp.4".equals(tpid)) { //$NON-NLS-1$
			return true;
		} else if ("j9dmp.7".equals(tpid)) { //$NON-NLS-1$
			return isDumpStartedTPAvailabledInVM();
		} else if ("j9dmp.9".equals(tpid) || "j9dmp.10".equals(tpid)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return Util.j9DmpTrcAvailable();
		}
		return false;
	}

	private boolean isDumpStartedTPAvailabledInVM() {
		// j9dmp.7 needs Java 5 service refresh 10 or Java 6 service refresh 5. Other Java levels
		// always have it.
		if (Util.getJavaLevel() == 5 && Util.getServiceRefreshNumber() < 10) {
			return false;

		} else if (Util.getJavaLevel() == 6 && Util.getServiceRefreshNumber() < 5) {
			return false;
		}
		return true;
	}

	private boolean JavaTracePointsAvailableInVM() {
		// Only Java 5 below service refresh 10 lacks these tracepoints.
		if (Util.getJavaLevel() == 5 && Util.getServiceRefreshNumber() < 10)
		{
			return false; //tp's not available
		}
		return true;
	}

	/**
	 * Checks whether the GC tracepoint with the given number is available in
	 * this VM.
	 * 
	 * @param tracepointId
	 *            the number following "j9mm."
	 * @return Whether the GC tracepoint is available in this VM or not
	 */
	private boolean gcTracepointAvailableInThisVM(int tracepointId) {
		// Java 5 below service refresh 9 lacks 131-139. Tracepoints 383, 384, 395, 345-348 and
		// 463-475 need VM version 2.6 or later. For example, "j9mm.470" on a 2.5 VM is
		// unavailable.
		if (tracepointId <= 139 && tracepointId >= 131) {
			if (Util.getJavaLevel() == 5 && Util.getServiceRefreshNumber() < 9) {
				return false;
			}
		} else if ((tracepointId == 383 || tracepointId == 384 || tracepointId == 395
				|| (tracepointId >= 345 && tracepointId <= 348)
				|| (tracepointId >= 463 && tracepointId <= 475))
				&& Util.getVMVersion() < 2.6F) {
			return false;
		}
		// This check runs separately from the ranges above. 560 needs Java 7 service refresh 4 or
		// later, or any later Java level.
		if (tracepointId == 560
				&& (Util.getJavaLevel() < 7 || (Util.getJavaLevel() == 7 && Util.getServiceRefreshNumber() < 4))) {
			return false;
		}
		return true;
	}

	/**
	 * This method checks if the tracepoint is supported by the specific VM
	 * version. All tracepoints should be run through here to check if they
	 * exist.
	 * 
	 * @param tracepoint
	 *            ID of the tracepoint "j9mm.299" etc.
	 * @return Whether the tracepoint is available in this VM or not
	 */
	private boolean tracePointExistsInThisVM(String tracepoint) {
		
		boolean jitTP = false;
		if ("j9jit.1".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.20".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.21".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.22".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.23".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.24".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.28".equals(tracepoint) ||  //$NON-NLS-1$
			"j9jit.29".equals(tracepoint)) {jitTP = true;} //$NON-NLS-1$
		
		boolean available_jitTP = (!jitTP || jitTracepointAvailableInThisVM());
		
		boolean available_j9shr = (!"j9shr.1326".equals(tracepoint) ||  //$NON-NLS-1$
		j9ShrTracePointAvailableInThisVM());

		boolean profilingTP = false;
		if (J9JIT_15.equals(tracepoint) || 
		    J9JIT_16.equals(tracepoint) || 
		    J9JIT_17.equals(tracepoint) || 
		    J9JIT_18.equals(tracepoint)) {
				profilingTP = true;
			}

		boolean allocateTP = false;
		if (SET_ALLOCATION_THRESHOLD_TRACEPOINT.equals(tracepoint)
				|| ALLOCATION_THRESHOLD_TRACEPOINT.equals(tracepoint)) {
			allocateTP = true;
		}

		boolean available_profilingTP = (!profilingTP || profilingTracepointAvailableInThisVM());
		boolean available_allocateTP = (!allocateTP || Util
				.vmHasLOATracePoints());

		boolean available_dumpTP = !tracepoint.startsWith(J9DMP_DOT)
				|| isDumpTPavailable(tracepoint);

		boolean javaTP = false;
		if ("java.315".equals(tracepoint) ||  //$NON-NLS-1$
			"java.316".equals(tracepoint) ||  //$NON-NLS-1$
			"java.317".equals(tracepoint) ||  //$NON-NLS-1$
			"java.318".equals(tracepoint) ||  //$NON-NLS-1$
			"java.319".equals(tracepoint) ||  //$NON-NLS-1$
			"java.320".equals(tracepoint) ||  //$NON-NLS-1$
			"java.321".equals(tracepoint) ||  //$NON-NLS-1$
			"java.322".equals(tracepoint) ||  //$NON-NLS-1$
			"java.323".equals(tracepoint))  //$NON-NLS-1$
		{
			javaTP = true;
		}
		boolean available_javaTP = (!javaTP || JavaTracePointsAvailableInVM()); 

		// j9vm.333 is excluded when not headless and the method dictionary
		// provider supplies the data.
		boolean condition_333 = false;
		// A new MethodDictionaryDataProvider is built on each check of j9vm.333. That happens
		// every time the id is enabled, disabled or has its trigger set.
		if ("j9vm.333".equals(tracepoint) //$NON-NLS-1$
				&& handler.getDataCollectionLevel().ordinal() != DataCollectionLevel.HEADLESS
						.ordinal()) {
			MethodDictionaryDataProvider methodDictionaryDataProvider = new MethodDictionaryDataProvider(
					handler);
			if (methodDictionaryDataProvider.isDataSupported()) {
				condition_333 = true;
			}
		}

		boolean condition_gc_tracepoint = true;
		boolean condition_realtime = true;
		// Also check for the definition of j9mm. included tps, and
		// conditionally remove them
		if (tracepoint.startsWith(J9MM_DOT)) {
			// Remove "j9mm." and parse remaining string as a number, check if
			// it's within the
			// acceptable range.
			String wildCard = tracepoint.substring(J9MM_DOT.length());
			int wildCardInt = Integer.parseInt(wildCard);

			condition_realtime = Util.isOkConsideringRealtime(wildCardInt);
			condition_gc_tracepoint = gcTracepointAvailableInThisVM(wildCardInt);

		}

		// Return true iff the tracepoint exists in this VM.
		boolean exists = condition_realtime && available_profilingTP
				&& available_allocateTP && !condition_333
				&& condition_gc_tracepoint && available_dumpTP
				&& available_javaTP && available_jitTP && available_j9shr;
		return exists;
	}

	/**
	 * Disables a tracepoint in the VM if it exists in this VM.
	 */
	private void disableTracePoint(String id) throws ProviderModificationException {
		if (!tracePointExistsInThisVM(id)) {
			return; // Nothing to disable
		}

		// "j9mm." ids are handled by the subclass GC methods. All other ids go through the maximal
		// level.
		if (id.startsWith(J9MM_DOT)) {
			disableGCTracePoint(id);
		} else {
			disableNormalTracePoint(id);
		}
	}

	/**
	 * @return A String representation of the enabled tracepoints
	 */
	protected String getEnabledTracePointsString() {
		return enablementManager.getEnablementString();
	}

	/**
	 * 
	 * @param id
	 * @throws ProviderModificationException
	 */
	protected void disableExceptionTracePoint(String id) throws ProviderModificationException {
		sendDisableCommandToVM(id, EXCEPTION);
	}

	/**
	 * 
	 * @param id
	 * @throws ProviderModificationException
	 */
	protected void enableExceptionTracePoint(String id) throws ProviderModificationException {
		sendEnableCommandToVM(id, EXCEPTION);
	}

	/**
	 * 
	 * @param id
	 * @throws ProviderModificationException
	 */
	protected void disableNormalTracePoint(String id) throws ProviderModificationException {
		sendDisableCommandToVM(id, MAXIMAL);
	}

	/**
	 * Enables a GC tracepoint; implemented by the subclass.
	 * 
	 * @param id
	 * @throws ProviderModificationException
	 */
	protected abstract void enableGCTracePoint(String id) throws ProviderModificationException;

	/**
	 * Disables a GC tracepoint; implemented by the subclass.
	 * 
	 * @param id
	 * @throws ProviderModificationException
	 */
	protected abstract void disableGCTracePoint(String id) throws ProviderModificationException;

	/**
	 * 
	 * 
	 * @param className
	 * @throws ProviderModificationException
	 */
	private void disableEntryAndExitTrace(String className)
			throws ProviderModificationException {
		synchronized (this) {
			int setBack = 0;
			try {
				// Each com.ibm.jvm.Trace call uses reflection: the first declared constructor is
				// made accessible and set(String) is called. An Integer 0 means success.
				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Object traceInst = c.newInstance();

				// Disable for entry
				Method traceSetter = traceClass.getDeclaredMethod("set",  //$NON-NLS-1$
						cArg);
				// The quoted braces in MessageFormat become literal braces. For className "j9vm"
				// this sends "maximal=!j9vm{entry}".
				Integer result = (Integer) traceSetter
						.invoke(traceInst, MessageFormat.format(
								"{0}=!{1}'{'entry'}'", MAXIMAL, className)); //$NON-NLS-1$
				setBack = result.intValue();

				// The exception thrown here is caught by the catch below and rethrown with its own
				// message appended.
				if (setBack != 0) { // Could not disable entry
					throw new ProviderModificationException(
							MessageFormat
									.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
											className));
				}
			} catch (Exception e) {
				throw new ProviderModificationException(
						MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
										className) + e.getMessage());
			}

			// Exit is disabled in a second call. If the entry call threw, this call is never
			// reached.
			try {
				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace"); //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Object traceInst = c.newInstance();

				// Disable for exit
				Method traceSetter = traceClass.getDeclaredMethod("set",  //$NON-NLS-1$
						cArg);
				Integer result = (Integer) traceSetter
						.invoke(traceInst, MessageFormat.format(
								"{0}=!{1}'{'exit'}'", MAXIMAL, className)); //$NON-NLS-1$
				setBack = result.intValue();

				if (setBack != 0) { // Could not disable exit
					throw new ProviderModificationException(
							MessageFormat
									.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
											className));
				}
			} catch (Exception e) {
				throw new ProviderModificationException(
						MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
										className) + e.getMessage());
			}
		}
	}

	/**
	 * Set the Stack Trace Depth. Must be called before calling
	 * enableStackTraceTrigger().
	 * 
	 * @param depth
	 *            Stack trace depth
	 * @throws ProviderModificationException
	 *             Thrown if the depth cannot be set.
	 */
	private void setStackTraceDepth(String depth) throws ProviderModificationException {
		try {
			// Called only to validate the depth. The original string is what is sent, e.g.
			// "stackdepth=12". A null or non-numeric depth throws NumberFormatException, which is
			// rethrown as ProviderModificationException.
			Integer.parseInt(depth);
			int result = 0;
			try {
				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Method traceSetter = null;
				Object traceInst = c.newInstance();
				traceSetter = traceClass.getDeclaredMethod("set", cArg);  //$NON-NLS-1$
				Integer integerResult = (Integer) traceSetter.invoke(traceInst,
						(STACKDEPTH_COMMAND + depth));
				result = integerResult.intValue();

				if (result != 0) {
					throw new ProviderModificationException(
							Messages.getString("TraceDataProvider.exception.setting.trigger.stackdepth"));  //$NON-NLS-1$
				}

				// Set only when the VM returns 0. A failed attempt is retried the next time a
				// trigger is enabled.
				stackDepthSet = true;
			} catch (Exception e) {
				throw new ProviderModificationException(
						Messages.getString("TraceDataProvider.exception.setting.trigger.stackdepth") //$NON-NLS-1$
								+ e.getMessage());
			}
		} catch (NumberFormatException nfe) {
			throw new ProviderModificationException(
					Messages.getString("TraceDataProvider.exception.setting.trigger.stackdepth") //$NON-NLS-1$
							+ nfe.getMessage());
		}
	}

	/**
	 * Sets a stackTrace trigger on the specified tracePoint.
	 * 
	 * @param id
	 *            A normal trace name "j9mm.298"
	 * @throws ProviderModificationException
	 */
	private void enableStackTraceTrigger(String id) throws ProviderModificationException {
		if (!tracePointExistsInThisVM(id)) { // Tracepoint not supported on this
												// VM version
			return; // Nothing to enable
		}

		// see if the stack trace depth is set - if not, set it to the value set
		// in options
		if (!stackDepthSet && handler != null) {
			String stackDepth = handler.getStackTraceDepth();
			setStackTraceDepth(stackDepth);
		}

		// Convert to lower case, which is what the trace setter is expecting
		id = id.trim().toLowerCase();

		int result = 0;
		try {
			Class[] cArg = new Class[1];
			cArg[0] = String.class;
			Class<?> traceClass = Class.forName("com.ibm.jvm.Trace"); //$NON-NLS-1$
			Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get the
																		// first,
																		// and
																		// hopefully
																		// only,
																		// constructor
			c.setAccessible(true);
			Method traceSetter = null;
			Object traceInst = c.newInstance();
			traceSetter = traceClass.getDeclaredMethod("set", //$NON-NLS-1$
					cArg);
			// For id "j9mm.234" this sends "trigger=tpnid{j9mm.234,jstacktrace}". The enablement
			// key uses the lower-cased id.
			Integer integerResult = (Integer) traceSetter
							.invoke(traceInst, MessageFormat.format(
											"trigger=tpnid'{'{0},jstacktrace'}'", //$NON-NLS-1$
											id));

			result = integerResult.intValue();

			// A non-zero result is reported and recorded as disabled instead of being thrown,
			// unlike the tracepoint enable and disable calls.
			if (result != 0) { // Could not set the trigger
				System.out
						.println(MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.enabling.trigger"),  //$NON-NLS-1$
										id));
				enablementManager.disable(id
						+ STACK_TRACE_TRIGGER_SUFFIX);
			} else {// Trigger set
				enablementManager
						.enable(id + STACK_TRACE_TRIGGER_SUFFIX);
			}
		} catch (Exception e) {
			throw new ProviderModificationException(
					MessageFormat
							.format(Messages.getString("TraceDataProvider.exception.enabling.trigger"),  //$NON-NLS-1$
									id) + e.getMessage());
		}
	}

	/**
	 * Removes the trigger on the specified tracepoint
	 * 
	 * @param id
	 *            A normal trace name "j9mm.298"
	 * @throws ProviderModificationException
	 */
	private void disableStackTraceTrigger(String id) throws ProviderModificationException {
		if (!tracePointExistsInThisVM(id)) {
			return; // Nothing to disable
		}

		// Convert to lower case, which is what the trace setter is expecting
		id = id.trim().toLowerCase();

		int result = 0;
		try {

			Class[] cArg = new Class[1];
			cArg[0] = String.class;
			Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
			Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get the
																		// first,
																		// and
																		// hopefully
																		// only,
																		// constructor
			c.setAccessible(true);
			Method traceSetter = null;
			Object traceInst = c.newInstance();
			traceSetter = traceClass.getDeclaredMethod("set", cArg);  //$NON-NLS-1$
			Integer integerResult = (Integer) traceSetter.invoke(traceInst,
					MessageFormat.format("trigger=!tpnid'{'{0},jstacktrace'}'", //$NON-NLS-1$
							id));
			result = integerResult.intValue();

			if (result != 0) { // Could not disable tracepoint
				System.out
						.println(MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.disabling.trigger"),  //$NON-NLS-1$
										id));
			}

			// Recorded as disabled even when the VM returns non-zero.
			enablementManager.disable(id + STACK_TRACE_TRIGGER_SUFFIX);

		} catch (Exception e) {
			throw new ProviderModificationException(
					MessageFormat
							.format(Messages.getString("TraceDataProvider.exception.disabling.trigger"),  //$NON-NLS-1$
									id) + e.getMessage());
		}

	}

	/**
	 * Enables a TP in the VM
	 * 
	 * @param id
	 *            A normal trace name "j9mm.28"
	 * @throws ProviderModificationException
	 */
	private boolean enableTracePoint(String id) throws ProviderModificationException {
		boolean tracePointEnabled = false;

		if (tracePointExistsInThisVM(id)) { // Tracepoint supported on this VM
											// version
			if (id.startsWith(J9MM_DOT)) {
				enableGCTracePoint(id);
			} else {
				enableNormalTracePoint(id);
			}

			// Enabling j9mm.234 also sets its stack trace trigger. Enabling j9mm.231 applies the
			// allocation thresholds, which happens at most once per instance.
			if (id.equals(ALLOCATION_THRESHOLD_TRACEPOINT)) {
				// Tracepoint is Allocation Threshold
				enableStackTraceTrigger(id);
			} else if (id.equals(SET_ALLOCATION_THRESHOLD_TRACEPOINT)) {
				// Tracepoint is Show Allocation Threshold
				enableAllocationThreshold();
			}
			tracePointEnabled = true;
		}

		return tracePointEnabled;
	}

	/**
	 * 
	 * @param id
	 * @throws ProviderModificationException
	 */
	protected void enableNormalTracePoint(String id) throws ProviderModificationException {
		sendEnableCommandToVM(id, MAXIMAL);
	}

	/**
	 * 
	 * @param id
	 * @param level
	 * @throws ProviderModificationException
	 */
	private void sendDisableCommandToVM(String id, String level)
			throws ProviderModificationException {
		// Convert to lower case, which is what the trace setter is expecting
		id = id.trim().toLowerCase();

		synchronized (this) {
			int setBack = 0;
			try {

				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Method traceSetter = null;
				Object traceInst = c.newInstance();
				traceSetter = traceClass.getDeclaredMethod("set", cArg);  //$NON-NLS-1$
				// For id "j9mm.231" at level maximal this sends "maximal=!tpnid{j9mm.231}". The id
				// is lower-cased and trimmed first.
				Integer result = (Integer) traceSetter.invoke(traceInst,
						MessageFormat.format("{0}=!tpnid'{'{1}'}'", level, id)); //$NON-NLS-1$

				setBack = result.intValue();

				if (setBack != 0) { // Could not disable tracepoint
					throw new ProviderModificationException(
							MessageFormat
									.format(Messages.getString("TraceDataProvider.exception.disabling"),  //$NON-NLS-1$
											id));
				}
			} catch (Exception e) {
				throw new ProviderModificationException(
						MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.disabling"),  //$NON-NLS-1$
										id) + e.getMessage());
			}
		}
	}

	/**
	 * 
	 * @param id
	 * @param level
	 * @throws ProviderModificationException
	 */
	private void sendEnableCommandToVM(String id, String level)
			throws ProviderModificationException {
		// Convert to lower case, which is what the trace setter is expecting
		id = id.trim().toLowerCase();

		synchronized (this) {
			int setBack = 0;
			try {
				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace"); //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Method traceSetter = null;
				Object traceInst = c.newInstance();
				traceSetter = traceClass.getDeclaredMethod("set", cArg); //$NON-NLS-1$
				// For id "j9mm.231" at level maximal this sends "maximal=tpnid{j9mm.231}".
				Integer result = (Integer) traceSetter.invoke(traceInst,
						(MessageFormat.format("{0}=tpnid'{'{1}'}'", level, id))); //$NON-NLS-1$
				setBack = result.intValue();
				if (setBack != 0) { // Could not enable tracepoint
					throw new ProviderModificationException(
							MessageFormat
									.format(Messages.getString("TraceDataProvider.exception.enabling"),  //$NON-NLS-1$
											id));
				}
			} catch (Exception e) {
				throw new ProviderModificationException(
						MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.enabling"),  //$NON-NLS-1$
										id) + e.getMessage());
			}
		}
	}

	/**
	 * Sets up the allocation thresholds in the VM once.
	 */
	private void enableAllocationThreshold() {
		// Don't re-set the allocation threshold if already set up.
		if (allocationThresholdInitialized) {
			return;
		}

		String lowThreshold = null;
		String highThreshold = null;

		// Attempt to set allocation threshold in VM using stored values
		if (handler != null) {
			lowThreshold = handler.getLowAllocationThreshold();
			highThreshold = handler.getHighAllocationThreshold();

			if (lowThreshold != null && !lowThreshold.equals(EMPTY_STRING)) {
				setAllocationThresholds(lowThreshold, highThreshold);
			} else {
				VmDump.resetAllocationThresholdsToCurrent();
			}
		}

		// Set even when handler is null, so the thresholds from options are never tried again. A
		// null or empty low threshold resets the VM thresholds to their current values instead.
		allocationThresholdInitialized = true;
	}

	/**
	 * Initialises the provider and configures the VM trace.
	 * 
	 * @param enablementManager
	 */
	private void providerInitialisation(EnablementManager enablementManager) {
		init();

		if (isDataSupported()) {

			// This option string is sent before any single tracepoint is set, so the
			// per-tracepoint settings in initializeTracePoints are applied on top of it. Its
			// return value is not checked.
			String allocationOptions = "none=all,maximal=mt";  //$NON-NLS-1$

			Class[] cArg = new Class[1];
			cArg[0] = String.class;
			try {
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Method traceSetter = null;
				Object traceInst = c.newInstance();
				traceSetter = traceClass.getDeclaredMethod("set", cArg);  //$NON-NLS-1$
				traceSetter.invoke(traceInst, allocationOptions);

				initializeTracePoints(enablementManager);

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	protected abstract String getSourceName();

	/**
	 * Sets the allocation thresholds in the VM.
	 * 
	 * @param mallocThreshold
	 * @param freeThreshold
	 */
	private void setAllocationThresholds(String mallocThreshold,
			String freeThreshold) {
		VmDump.setAllocationThresholdTrigger(mallocThreshold, freeThreshold);

	}

	/**
	 * Starts a session, activating the provider if it is not yet active.
	 */
	@Override
	public synchronized void startSession() {
		if (!dataProviderActive) {
			// Either we were off at agent startup OR headless, but still toggle
			// to full collections
			enablementManager.setLevel(DataCollectionLevel.FULL);
			providerInitialisation(enablementManager);
			this.dataProviderActive = true;
		}
		// Set on every session start, not only the first, so each new session is sent the trace
		// header again.
		needTraceHeader = true;
	}

	/**
	 * 
	 * Initialise the trace file header.
	 * 
	 * @param buffer
	 */
	protected void initialiseTraceFileHeader(byte[] buffer) {
		int maxRead = 0;

		try {
			ByteBuffer _buffer = ByteBuffer.wrap(buffer);

			// The header is read as six 4-byte ints, so the buffer must hold at least 24 bytes. A
			// shorter buffer throws BufferUnderflowException, which is printed, and any fields not
			// yet read keep their previous values.
			_buffer.getInt(); // skip id tag (4)
			// Bytes 4-7 give the header length. It is read in the buffer's default big-endian
			// order and corrected below if the signature shows the other byte order.
			maxRead = _buffer.getInt(); // max trace entry read (returned from
										// vm trace string)
			_buffer.getInt(); // major version num (4)
			_buffer.getInt(); // release version num (4)
			traceBufferSize = _buffer.getInt(); // Get maximum size of the trace
												// buffers

			int endian = _buffer.getInt(); // Get endianess and set accordingly
			// A header written little-endian reads its signature as 0x78563412, because big-endian
			// reading reverses the bytes of 0x12345678. The two values read before the signature
			// were also byte-reversed and are swapped back here. For example, a length of 512
			// (0x00000200) reads as 0x00020000 and convertEndian restores 512. An unknown
			// signature leaves both values exactly as read.
			switch (endian) {
			case BIG_ENDIAN_SIG:
				_buffer.order(ByteOrder.BIG_ENDIAN);
				break;
			case LITTLE_ENDIAN_SIG:
				_buffer.order(ByteOrder.LITTLE_ENDIAN);
				maxRead = convertEndian(maxRead);
				traceBufferSize = convertEndian(traceBufferSize);
				break;
			default:
				System.out
						.println(Messages.getString("TraceDataProvider.invalid.endian.signature")); //$NON-NLS-1$
				break;
			}

		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}

		// make sure maxSendBytes is at least as large as a trace buffer
		if (traceBufferSize > maxSendBytes) {
			maxSendBytes = traceBufferSize;
		}

		// When maxRead is not positive, the header from an earlier call is kept. The buffer must
		// hold at least maxRead bytes, or arraycopy throws IndexOutOfBoundsException.
		if (maxRead > 0) {
			traceFileHeader = new byte[maxRead];
			// Copy only the part of the buffer which contains the header.
			// We need to keep the header separate from any trailing trace data
			System.arraycopy(buffer, 0, traceFileHeader, 0, maxRead);
		}

		sizeOfHeader = traceFileHeader.length;
	}

	/**
	 * 
	 * @param in
	 * @return The endian converted value
	 */
	protected static final int convertEndian(int in) {
		int out;
		// Reverses the byte order of a 32-bit value, e.g. 0x12345678 becomes 0x78563412. The masks
		// on the two middle terms drop the bits shifted in from the neighbouring bytes, including
		// the sign bits that the arithmetic >> copies in.
		out = (in >>> 24) | // move byte 3 to byte 0
				(in << 24) | // byte 0 to byte 3
				((in << 8) & 0x00ff0000) | // byte 1 to byte 2
				((in >> 8) & 0x0000ff00); // byte 2 to byte 1

		return (out);
	}

	@Override
	public void resetData() {

	}

	@Override
	public void modify(String mode, String... ids) throws ProviderModificationException {
		// The mode is matched case-insensitively. "set" is handed to handleSet, and any other mode
		// is ignored without error.
		if (mode.toLowerCase().equals("on")) { //$NON-NLS-1$
			if (ids != null) {
				for (String name : ids) {

					// A name ending in "subsystem" that matches no Subsystem does nothing. It is
					// not recorded in the enablement manager either.
					if (name.endsWith("subsystem")) { //$NON-NLS-1$
						for (Subsystem subsystem : Subsystem.values()) {
							if (name.equals(subsystem.getSubsystemName())) {
								enableSubsystem(subsystem);
							}
						}
					} else if (name.endsWith(STACK_TRACE_TRIGGER_SUFFIX)) {
						// The suffix is cut at its last occurrence. For example,
						// "j9mm.234_stacktrace.trigger" sets the trigger on "j9mm.234".
						enableStackTraceTrigger(name
								.substring(0, name.lastIndexOf(STACK_TRACE_TRIGGER_SUFFIX)));
					} else if (!name.startsWith("capability.")) { //$NON-NLS-1$
						if (name.equals(TraceDataProvider.VERBOSE_GC)) {
							handleVerboseGCSetting("on"); //$NON-NLS-1$
						} else {
							boolean enable = true;
							Matcher matcher = ENTRYEXIT_PATTERN.matcher(name);
							// matches() needs the whole name to fit the pattern. For example,
							// "j9vm.entryexit" turns on entry and exit trace for component "j9vm".
							if (matcher.matches()) {
								enable = enableEntryAndExitTrace(matcher
										.group(1));
							} else {
								// Returns false when the tracepoint does not exist in this VM. The
								// name is then recorded as disabled rather than enabled.
								enable = enableTracePoint(name);
							}

							if (enable) {
								enablementManager.enable(name);
							} else {
								enablementManager.disable(name);
							}
						}
					}

				}
			}
		} else if (mode.toLowerCase().equals("off")) { //$NON-NLS-1$
			if (ids != null) {
				for (String name : ids) {

					if (name.endsWith("subsystem")) { //$NON-NLS-1$
						for (Subsystem subsystem : Subsystem.values()) {
							if (name.equals(subsystem.getSubsystemName())) {
								disableSubsystem(subsystem);
							}
						}
					} else if (name.endsWith(STACK_TRACE_TRIGGER_SUFFIX)) {
						disableStackTraceTrigger(name
								.substring(0, name.lastIndexOf(STACK_TRACE_TRIGGER_SUFFIX)));
					} else if (!name.startsWith("capability.")) { //$NON-NLS-1$
						if (name.equals(TraceDataProvider.VERBOSE_GC)) {
							handleVerboseGCSetting("off"); //$NON-NLS-1$
						} else {
							Matcher matcher = ENTRYEXIT_PATTERN.matcher(name);
							if (matcher.matches()) {
								disableEntryAndExitTrace(matcher.group(1));
							} else {
								disableTracePoint(name);
							}
							// Reached only if the disable call did not throw. Ids absent from this
							// VM return early from disableTracePoint and are still recorded as
							// disabled.
							enablementManager.disable(name);
						}
					}

				}
			}
		} else if (mode.toLowerCase().equals("set")) { //$NON-NLS-1$
			handleSet(mode, ids);

		}
	}

	/**
	 * 
	 * @param ids
	 * @throws ProviderModificationException
	 */
	private void handleSet(String mode, String... ids)
			throws ProviderModificationException {
		String lowThreshold = null;
		String highThreshold = null;

		if (ids != null) {
			for (String option : ids) {
				// Splits at the first "=" only. For example, "stacktracedepth=12" gives
				// ["stacktracedepth", "12"]. Options without "=" and unknown keys are skipped.
				String[] split = option.split(EQUALS, 2);
				if (split.length == 2) {
					if (split[0].equals(STACKTRACEDEPTH)) {
						setStackTraceDepth(split[1]);
					} else if (split[0].equals(TRIGGER_STACK_TRACE_ON)) {
						enableStackTraceTrigger(split[1]);
					} else if (split[0].equals(TRIGGER_STACK_TRACE_OFF)) {
						disableStackTraceTrigger(split[1]);
					} else if (split[0].equals(LOW_ALLOCATION_THRESHOLD)) {
						lowThreshold = split[1];
					} else if (split[0].equals(HIGH_ALLOCATION_THRESHOLD)) {
						highThreshold = split[1];
					} else if (split[0].equals(VERBOSE_GC)) {
						handleVerboseGCSetting(split[1]);
					}
				}
			}
			// Both thresholds are applied together after all options are read, and only when a low
			// threshold was given. The high threshold may still be null.
			if (lowThreshold != null) {
				setAllocationThresholds(lowThreshold, highThreshold);
			}
		}
	}

	/**
	 * 
	 * @param value
	 */
	private void handleVerboseGCSetting(String value) {
		// The comparison is case-sensitive. Every value other than "on" turns verbose GC off.
		if (value.equals("on")) { //$NON-NLS-1$

			// Open a file in a write-able directory, to enable the Verbose GC
			// data to be written to disk

			String writeableDirectory = getWriteableDirectory();

			if (writeableDirectory == null) {
				System.out
						.println(Messages.getString("TraceDataProvider.no.writeable.directory.for.vgc")); //$NON-NLS-1$
				return;
			}

			String baseName = VERBOSE_GC_FILE_NAME + _processID + "_"; //$NON-NLS-1$
			String filename = baseName;
			int counter = 0;
			boolean found = false;
			File newFile = null;
			// Picks the first name that does not exist yet. For process 4321 it tries
			// verbosegc_4321_0.log, then verbosegc_4321_1.log, and so on.
			while (!found) {
				filename = baseName + counter++ + VERBOSE_GC_FILE_SUFFIX;
				newFile = new File(writeableDirectory,
						filename);
				if (!newFile.exists()) {
					found = true;
				}
			}

			boolean success = false;
			// Throwable is caught because the native method may be missing (UnsatisfiedLinkError).
			// On any failure VERBOSE_GC stays in its previous state.
			try {
				success = registerVerboseGCSubscriber(newFile
						.getCanonicalPath());
			} catch (Throwable t) {
				System.err
						.println(t.getLocalizedMessage());
			}

			if (success) {
				enablementManager.enable(VERBOSE_GC);
				if (agentInfo != null) {
					agentInfo.addInfo(VERBOSE_GC_FILE_NAME_INFO,
							newFile.getAbsolutePath());
				}
			}

		} else {
			// The off path always clears the file name and records the setting as disabled, even
			// if deregistering fails.
			try {
				deregisterVerboseGCSubscriber();
			} catch (Throwable t) {
				System.err
						.println(t.getLocalizedMessage());
			}
			if (agentInfo != null) {
				agentInfo.addInfo(VERBOSE_GC_FILE_NAME_INFO, null);
			}
			enablementManager
					.disable(TraceDataProvider.VERBOSE_GC);
		}

	}

	private String getWriteableDirectory() {
		String writeableDirectory = handler.getOutputDirectory();

		// An empty output directory is turned into null before Util.findWriteableDirectory is
		// asked.
		if (writeableDirectory != null && writeableDirectory.length() == 0) {
			writeableDirectory = null; // empty paths are not allowed
		}

		// Find a writeable directory to save the Verbose GC data to.
		return Util.findWriteableDirectory(writeableDirectory);
	}

	/**
	 * 
	 * @param subsystem
	 * @throws ProviderModificationException
	 */
	private void enableSubsystem(Subsystem subsystem)
			throws ProviderModificationException {
		assert (subsystem != null);

		// Recurses into modify for each tracepoint of the subsystem. If one throws, the rest are
		// skipped and the subsystem name is not recorded.
		modify("on", subsystem.getTracepoints()); //$NON-NLS-1$

		enablementManager.enable(subsystem.getSubsystemName());
	}

	/**
	 * 
	 * @param subsystem
	 * @throws ProviderModificationException
	 */
	private void disableSubsystem(Subsystem subsystem)
			throws ProviderModificationException {
		assert (subsystem != null);

		modify("off", subsystem.getTracepoints()); //$NON-NLS-1$

		enablementManager.disable(subsystem.getSubsystemName());
	}

	/**
	 * 
	 * @param className
	 * @throws ProviderModificationException
	 */
	private boolean enableEntryAndExitTrace(String className)
			throws ProviderModificationException {
		boolean entryEnabled = false;
		synchronized (this) {
			int setBack = 0;
			try {
				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
				// only,
				// constructor
				c.setAccessible(true);
				Object traceInst = c.newInstance();

				// Enable for entry
				Method traceSetter = traceClass.getDeclaredMethod("set", cArg);  //$NON-NLS-1$
				// For className "j9vm" this sends "maximal=j9vm{entry}".
				Integer result = (Integer) traceSetter.invoke(traceInst,
						MessageFormat.format("{0}={1}'{'entry'}'", MAXIMAL, className)); //$NON-NLS-1$
				setBack = result.intValue();
				if (setBack != 0) { // Could not enable entry
					throw new ProviderModificationException(
							MessageFormat
									.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
											className));
				} else {
					entryEnabled = true;
				}
			} catch (Exception e) {
				throw new ProviderModificationException(
						MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
										className) + e.getMessage());
			}

			// If the exit call fails after entry succeeded, entry trace stays enabled and an
			// exception is thrown. The method returns true only when both calls return 0.
			try {
				Class[] cArg = new Class[1];
				cArg[0] = String.class;
				Class<?> traceClass = Class.forName("com.ibm.jvm.Trace");  //$NON-NLS-1$
				Constructor<?> c = traceClass.getDeclaredConstructors()[0];// Get
																			// the
																			// first,
																			// and
																			// hopefully
																			// only,
																			// constructor
				c.setAccessible(true);
				Object traceInst = c.newInstance();

				// Enable for exit
				Method traceSetter = traceClass.getDeclaredMethod("set", cArg);  //$NON-NLS-1$
				Integer result = (Integer) traceSetter.invoke(traceInst,
						MessageFormat.format("{0}={1}'{'exit'}'", MAXIMAL, className)); //$NON-NLS-1$
				setBack = result.intValue();
				if (setBack != 0) { // Could not enable exit
					throw new ProviderModificationException(
							MessageFormat
									.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
											className));
				} else {
					entryEnabled = true;
				}
			} catch (Exception e) {
				throw new ProviderModificationException(
						MessageFormat
								.format(Messages.getString("TraceDataProvider.exception.disabling.component"),  //$NON-NLS-1$
										className) + e.getMessage());
			}

		}
		return entryEnabled;
	}

}
