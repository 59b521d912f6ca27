/*
 * Looks up report entries by id and by name, with a release call to free them. FACTORY builds the
 * bundle-backed registry. Each entry is an immutable record of id, name, contributing bundle and
 * path.
 */
package com.ibm.team.reports.common.internal;

import java.util.Map;

public interface IReportBundleRegistry {

	public Map<String,ReportInfo> getIdToInfoMap();

	public Map<String,ReportInfo> getNameToInfoMap();

	public void dispose();

	public static interface IFactory {
		public IReportBundleRegistry createInstance();
	}

	/**
	 * Builds a new registry on each call, so callers do not share one instance.
	 */
	public static final IFactory FACTORY = new IFactory() {
		@Override
		public IReportBundleRegistry createInstance() {
			return new ReportBundleRegistry();
		}
	};

	public static class ReportInfo {

		public final String id;

		public final String name;

		public final String bundle;

		public final String path;

		public ReportInfo(String id, String name, String bundle, String path) {
			this.id = id;
			this.name = name;
			this.bundle = bundle;
			this.path = path;
		}

	}

}
