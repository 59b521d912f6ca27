/*
 * Bundle activator that, on start, stores the bundle's manifest version, the bundle context and
 * any registered provision service in static fields, then starts the commands registry reader;
 * static getters hand these to the rest of the plug-in. A manifest version ending in ".qualifier"
 * gets that suffix replaced by a timestamp from the current local time. Stop halts the registry
 * reader and clears only the context, so code needing the context must run between start and stop.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.Calendar;
import java.util.Dictionary;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {

	private static String BUNDLE_VERSION;
	private static IProvisionService PROVISION_SERVICE;

	private static BundleContext BUNDLE_CONTEXT = null;

	/**
	 * Builds a 12-digit timestamp: four-digit year, then two-digit month, day, hour (0-23) and
	 * minute, each zero-padded. Calendar months are zero-based, hence the +1.
	 */
	private static String createNowQualifier() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		StringBuffer buffer = new StringBuffer(12);
		printNowQualifierNumberOn(buffer, year, 4);
		printNowQualifierNumberOn(buffer, month, 2);
		printNowQualifierNumberOn(buffer, day, 2);
		printNowQualifierNumberOn(buffer, hour, 2);
		printNowQualifierNumberOn(buffer, minute, 2);

		String qualifier = buffer.toString();
		return qualifier;
	}

	public static BundleContext getBundleContext() {
		return BUNDLE_CONTEXT;
	}

	public static String getVersionLabel() {
		String version = RepoServiceBundleActivator.getProductVersion();
		String buildId = RepoServiceBundleActivator.getBuildId();
		// String.valueOf lets a null product version print as "null" instead of failing in the
		// StringBuilder constructor.
		return new StringBuilder(String.valueOf(version)).append(" - ").append(buildId).toString();
	}

	public static String getBundleVersion() {
		return BUNDLE_VERSION;
	}

	public static IProvisionService getProvisionService() {
		return PROVISION_SERVICE;
	}

	/**
	 * Left-pads with zeros to the given width, so 7 at width 2 becomes "07"; a number already
	 * longer than the width gets no padding and is never truncated.
	 */
	private static void printNowQualifierNumberOn(
			StringBuffer buffer,
			int number,
			int width) {
		String value = Integer.toString(number);
		int length = value.length();

		int padding = width - length;
		char pad = '0';
		for (int i = 0; i < padding; i++) {
			buffer.append(pad);
		}

		buffer.append(value);
	}

	/**
	 * For example "1.0.0.qualifier" becomes "1.0.0." followed by the 12-digit timestamp; any other
	 * version is stored unchanged. The version must not be null, since endsWith is called on it.
	 */
	private static void setBundleVersion(String version) {
		String qualifierSuffix = ".qualifier";
		boolean trim = version.endsWith(qualifierSuffix);
		if (trim) {
			int length = version.length();
			int end = length - qualifierSuffix.length();
			version = version.substring(0, end);
			String now = createNowQualifier();
			version = NLS.bind("{0}.{1}", new Object[] { version, now });
		}

		BUNDLE_VERSION = version;
	}

	private String getBundleVersionFromManifest(BundleContext context) {
		return getHeaderFromManifest(context, "Bundle-Version");
	}

	private String getHeaderFromManifest(BundleContext context, String key) {
		Bundle bundle = context.getBundle();
		Dictionary<?, ?> headers = bundle.getHeaders();
		// Dictionary.get returns null when the header is absent, so the result can be null.
		String value = (String) headers.get(key);
		return value;
	}

	/**
	 * Returns null when no provision service is registered, so the static getProvisionService()
	 * may return null.
	 */
	private IProvisionService getProvisionService(BundleContext context) {
		IProvisionService provisionService = null;

		String serviceName = IProvisionService.class.getName();
		ServiceReference reference = context.getServiceReference(serviceName);
		if (reference != null) {
			provisionService = (IProvisionService) context.getService(reference);
		}

		return provisionService;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		String version = getBundleVersionFromManifest(context);
		setBundleVersion(version);
		BUNDLE_CONTEXT = context;
		PROVISION_SERVICE = getProvisionService(context);
		CommandsRegistryReader.INSTANCE.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		CommandsRegistryReader.INSTANCE.stop();
		BUNDLE_CONTEXT = null;
	}
}
