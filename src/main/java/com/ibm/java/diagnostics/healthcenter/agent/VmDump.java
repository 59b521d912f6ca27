package com.ibm.java.diagnostics.healthcenter.agent;

/**
 * Allow diagnostics to be written on request.
 */
public class VmDump {

	/**
	 * Prefix for a silent dump agent.
	 */
	private static final String ALLOCATION_EVENT_DUMP_SILENT = "silent:";

	/**
	 * Allocation event dump options. This is appended to the event dump, after allocation thresholds have been specified.
	 */
	private static final String ALLOCATION_EVENT_DUMP_OPTIONS = "events=allocation,filter=#";

	/**
	 * Filter for allocations to be dumped.
	 */
	public static final String ALLOCATION_FILTER_SIZE_SEPARATOR = "..";

	/**
	 * An empty String.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Maximum 32-bit threshold.
	 */
	private static final String MAX_32_BIT_THRESHOLD_VALUE = "4294967295";
	
	/**
	 * Maximum 64-bit threshold.
	 */
	private static final String MAX_64_BIT_THRESHOLD_VALUE = "18446744073709551615";

	/**
	 * Maximum threshold. This value is the maximum supported by the VM.
	 */
	private static String maxThreshold = MAX_32_BIT_THRESHOLD_VALUE;

	/**
	 * True if this is a 64-bit VM.
	 */
	private static boolean is64bit = false;
	
	/**
	 * Bitmode of the VM, read once from the system property.
	 */
	private static String bitmode = null;
	
	/**
	 * 64 bit mode.
	 */
	private static final String bitmode64 = "64";
	
	/**
	 * Java property for the bitmode.
	 */
	private static final String COM_IBM_VM_BITMODE = "com.ibm.vm.bitmode";
	
	/**
	 * Set trace options.
	 * 
	 * @param dumpOptions options
	 * @return return code
	 */
	private static native int setVmDump(String dumpOptions);

	/**
	 * Query trace options.
	 * 
	 * @return options
	 */
	private static native String queryVmDump();
	
	/**
	 * Reset trace options.
	 * 
	 * @return return code
	 */
	private static native int resetVmDump();	

	/**
	 * Set VM Dump options.
	 * 
	 * @param dumpOptions options
	 * @return return code
	 */
	public static int setVmDumpOptions(String dumpOptions)
	{
		// If the native library is not linked, the error is printed and 0 is returned.
		// setAllocationThresholds treats 0 as success.
		try
		{
			int rc = setVmDump(dumpOptions);
			return rc;
		}
		catch (UnsatisfiedLinkError ule)
		{
			System.err.println(ule.getLocalizedMessage());
		}
		return 0;
	}

	/**
	 * Query the VM for current Vm Dump options
	 * 
	 * @return options
	 */
	public static String queryVmDumpOptions()
	{
		try
		{
			String options = queryVmDump();
			return options;
		}
		catch (UnsatisfiedLinkError ule)
		{
			System.err.println(ule.getLocalizedMessage());
		}
		// null means the options could not be queried. Callers treat it as no thresholds being
		// set.
		return null;
	}

	/**
	 * Reset VM Dump options.
	 * 
	 * @return return code
	 */
	public static int resetVmDumpOptions()
	{
		try
		{
			int rc = resetVmDump();
			return rc;
		}
		catch (UnsatisfiedLinkError ule)
		{
			System.err.println(ule.getLocalizedMessage());
		}
		return 0;
	}

	/**
	 * Set allocation event dump thresholds. 
	 * 
	 * @param size
	 * @param force optional, if true force the setting of a new identical threshold
	 * @return return code
	 */
	private static int setAllocationThresholds(String size, boolean force) {
		// The current thresholds are read first so they can be compared with the request and
		// restored if the new setting fails.
		String thresholds = getAllocationThresholds();

		// Without force, a request identical to the current range does nothing and returns 0.
		// resetAllocationThresholdsToCurrent passes force to apply it again.
		if (!force && (thresholds != null) && thresholds.equals(size)) {
			// trigger is already set - do not set it again
			return 0;
		}

		// Use a silent dump agent.
		size = ALLOCATION_EVENT_DUMP_SILENT + ALLOCATION_EVENT_DUMP_OPTIONS + size;
						
		// Reset current dump options.
		resetVmDump();
		
		// Set allocation dump options.
		int rc = setVmDumpOptions(size);

		// If we failed to set allocation dump, restore previous settings
		if ((rc != 0) && (thresholds != null)) {
			// thresholds holds only the range, so the full option string is rebuilt. The rc of the
			// failed attempt is still what gets returned.
			size = ALLOCATION_EVENT_DUMP_SILENT + ALLOCATION_EVENT_DUMP_OPTIONS + thresholds;
			resetVmDump();
			setVmDumpOptions(size);
		}
		return rc;
	}
	
	/**
	 * Set allocthreshold trace options. 
	 * 
	 * @param minimumThreshold lower boundary 
	 * @param maximumThreshold upper boundary
	 * @return return code from setting trace
	 */
	public static int setAllocationThresholdTrigger(String minimumThreshold, String maximumThreshold) {
		// The bitmode property is read only on the first call. Any value other than "64" keeps the
		// 32-bit maximum.
		if (bitmode == null) {
			bitmode = System.getProperty(COM_IBM_VM_BITMODE);
			if (bitmode64.equals(bitmode)) {
				is64bit = true;
				maxThreshold = MAX_64_BIT_THRESHOLD_VALUE;
			}
		}
		
		// In case the strings we were supplied with have whitespace around them
		String min = minimumThreshold == null ? EMPTY_STRING : minimumThreshold.trim();
		String max = maximumThreshold == null ? EMPTY_STRING : maximumThreshold.trim();
		
		// If minimum is invalid, set to the maximum supported value
		if (min.equals(EMPTY_STRING)) {
			// A null or blank minimum becomes maxThreshold..maxThreshold, whatever maximum was
			// passed. On a 32-bit VM that is "4294967295..4294967295".
			min = maxThreshold;
			max = maxThreshold;
		}

		// For example, min "1024" and max "2048" give "1024..2048". An empty max leaves just
		// "1024".
		if (!max.equals(EMPTY_STRING)){
			min += ALLOCATION_FILTER_SIZE_SEPARATOR;
			min += max;
		}
		// The option string that is finally set is then
		// "silent:events=allocation,filter=#1024..2048".
		return setAllocationThresholds(min, false);
	}

	/**
	 * Parse and return current allocation thresholds.
	 * 
	 * @return current allocation thresholds
	 */
	public static String getAllocationThresholds() {
		String thresholds = null;

		// Get current settings and parse.
		String options = queryVmDumpOptions();
		if (options != null) {
			// using lastIndexOf because any other dumps may have allocation event filters
			// but the last one takes precedence
			int position = options.lastIndexOf(ALLOCATION_EVENT_DUMP_OPTIONS);
			if (position >= 0) {
				// The range is the text after "filter=#" up to the next comma. A comma is expected
				// to follow the range.
				String str = options.substring(position + ALLOCATION_EVENT_DUMP_OPTIONS.length());
				position = str.indexOf(",");
				thresholds = str.substring(0, position);
			}
		}
		
		return thresholds;
	}

	/**
	 * Reset allocation thresholds to those that are currently set.
	 */
	public static void resetAllocationThresholdsToCurrent() {
		String thresholds = getAllocationThresholds();
		if (thresholds != null) {
			// force the setting
			setAllocationThresholds(thresholds, true);
		}
	}
}
