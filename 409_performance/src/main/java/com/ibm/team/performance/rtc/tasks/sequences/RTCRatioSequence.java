/*
 * Builds, once per JVM, a shared map from sequence class to a ratio read from the SEQ_RTC_RATIO_*
 * settings, and registers it through setRatioManager. The first instance constructed does this
 * work while holding a lock; later instances find the map already set and skip it.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;

import java.util.HashMap;

public class RTCRatioSequence extends RTCSequence {
	
	/**
	 * Shared lock for the one-time setup of ratios, which stays null until the first constructor
	 * runs.
	 */
	static Integer initRatiosSync = 0;
	static HashMap<Class<? extends TaskSequence>, Integer> ratios = null;

	public RTCRatioSequence() {
		
		synchronized (initRatiosSync) {
		
			if (ratios == null) {
				
				ratios = new HashMap<Class<? extends TaskSequence>, Integer>();
				Integer builds = 1;
				Integer contribs = 1;
				Integer developers = 1;
				Integer feeds = 1;
				Integer downloads = 0;
				Integer buildupFiles = 0;
				Integer buildupWorkitems = 0;
				Boolean enableServerMonitor = false;
		
				// Configuration values replace the defaults above. Any lookup failure is rethrown
				// as a RuntimeException from the constructor.
				try {
					builds = RTCConfiguration.getInteger("SEQ_RTC_RATIO_BUILDS");
					contribs = RTCConfiguration.getInteger("SEQ_RTC_RATIO_CONTRIBUTORS");
					developers = RTCConfiguration.getInteger("SEQ_RTC_RATIO_DEVELOPERS");
					feeds = RTCConfiguration.getInteger("SEQ_RTC_RATIO_FEEDS");
					downloads = RTCConfiguration.getInteger("SEQ_RTC_RATIO_DOWNLOADS");
					buildupFiles = RTCConfiguration.getInteger("SEQ_RTC_RATIO_BUILDUP_FILES");
					buildupWorkitems = RTCConfiguration.getInteger("SEQ_RTC_RATIO_BUILDUP_WORKITEMS");
					enableServerMonitor = RTCConfiguration.getBoolean("SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR");
				} catch (Exception e) { throw new RuntimeException(e); }
				
				ratios.put(BuildJavaSequence.class, builds);
				ratios.put(ContributorSequence.class, contribs);
				ratios.put(DeveloperSequence.class, developers);
				ratios.put(FeedsSequence.class, feeds);
				ratios.put(RepoBuildupFilesSequence.class, buildupFiles);
				ratios.put(RepoBuildupWorkItemsSequence.class, buildupWorkitems);
				ratios.put(DownloadSequence.class, downloads);
				
				// The second argument is CounterServiceSequence.class only when
				// SEQ_RTC_RATIO_ENABLE_SERVER_MONITOR is true; otherwise it is null.
				setRatioManager( ratios, (enableServerMonitor ? CounterServiceSequence.class : null)  );
			}
		}
	}
	
	public static void main(String[] args) {
		driver(RTCRatioSequence.class,args);
	}

}
