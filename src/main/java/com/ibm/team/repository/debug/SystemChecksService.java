/*
 * Runs a fixed set of JVM health checks each time the endpoint is read and reports each one as a
 * short string. Each getter on Checks performs one check against system properties or the platform
 * management beans, using the thresholds held in its fields. It answers OK, a warning text, or N/A
 * when the check does not apply to the running VM.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Service for viewing JVM environment information.
 */
@RestResource(
	path="/systemChecks",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="propertyName")
	},
	converters=Traversable.class
)
public class SystemChecksService extends DebugRestServlet {

	@RestMethod(name="GET", path="/*")
	public Checks getChecks() {
		return new Checks();
	}

	/** POJO for serializing system check results. */
	public static class Checks {

		// The minimum JCL build date required for IBM JVMs.
		private int legalJ9JclTimestamp = 20090505;

		/**
		 * 1200 MiB (1,258,291,200 bytes) and 384 MiB (402,653,184 bytes).
		 */
		private long
			minHeapSize = 1200L * 1024L * 1024L,
			minPermGenSpaceSize = 384L * 1024L * 1024L;

		public String getVm() {
			final String vendor = System.getProperty("java.vm.vendor");
			if (vendor.contains("IBM Corporation")) {
				String jclVersion = System.getProperty("java.jcl.version");
				if (jclVersion == null)
					jclVersion = System.getProperty("com.ibm.oti.jcl.build");
				if (jclVersion == null)
					return "OK";
				// The first eight characters of the build string are read as a decimal number: a
				// build starting 20080101 is below 20090505 and is reported unsupported. A missing
				// build value gives OK, and every other path ends at N/A.
				if (Integer.parseInt(jclVersion.substring(0, 8), 10) < legalJ9JclTimestamp) {
					return "Unsupported VM detected";
				}
			}
			return "N/A";
		}

		public String getHeapSize() {
			if (isUsingIBMVM()) {
				MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
				if (bean != null) {
					try {
						// The standard MemoryMXBean interface declares no getMaxHeapSize, so it is
						// looked up on the runtime class. Any failure returns the exception's
						// message, and a negative maximum passes as OK.
						Method getMaxHeapSize = bean.getClass().getMethod("getMaxHeapSize");
						long maxHeapSize = (Long) getMaxHeapSize.invoke(bean);
						if (maxHeapSize > -1 && maxHeapSize < minHeapSize)
							return "Not enough heap space.  Recommended = " + minHeapSize + ", actual = " + maxHeapSize;
						return "OK";
					} catch (final Exception e) {
						return e.getLocalizedMessage();
					}
				}
			}
			return "N/A";
		}

		public String getPermGenSpaceSize() {
			if (isUsingSunVM()) {
				List<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans();
				if (beans != null) {
					for (MemoryPoolMXBean bean: beans) {
						// Only a pool named PS Perm Gen is checked; without one the result is N/A.
						if ("PS Perm Gen".equals(bean.getName())) {
							MemoryUsage usage = bean.getUsage();
							if (usage.getMax() < minPermGenSpaceSize) {
								return "Not enough perm gen space.  Recommended = " + minPermGenSpaceSize + ", actual = " + usage.getMax();
							}
							return "OK";
						}
					}
				}
			}
			return "N/A";
		}

		public String getDeadlocks() {
			final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			if (bean == null) {
				return null;
			}
			// The call returns null when no thread is deadlocked on monitors.
			final long[] ids = bean.findMonitorDeadlockedThreads();
			if (ids == null || ids.length <= 0) {
				return "OK";
			}
			return ids.length + " deadlocked threads";
		}

		private boolean vendorIs(final String vendor) {
			final RuntimeMXBean b = ManagementFactory.getRuntimeMXBean();
			if (b != null) {
				// Matches the vendor exactly, unlike getVm, which matches a substring of the
				// java.vm.vendor property.
				return vendor.equals(b.getVmVendor());
			}
			return false;
		}

		private boolean isUsingSunVM() {
			return vendorIs("Sun Microsystems Inc.");
		}

		private boolean isUsingIBMVM() {
			return vendorIs("IBM Corporation");
		}

	}

}
