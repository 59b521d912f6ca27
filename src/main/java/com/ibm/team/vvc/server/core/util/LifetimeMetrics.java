/*
 * Counts resources by simple class name and mapping totals by configuration in one process-wide
 * instance. The first getInstance call creates the instance and starts a daemon thread that saves
 * both maps as binary resources every minute. It then restores any previously saved maps and logs
 * a report. Create, delete and update hooks adjust the per-type counters, and report renders both
 * tables, largest first, followed by the metrics cost line.
 */
package com.ibm.team.vvc.server.core.util;

import com.ibm.team.vvc.server.common.metrics.VvcMetrics;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.internal.BinaryResourceService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps track of the number of resources and saves the counts periodically.
 */
public class LifetimeMetrics {
	private static final String RESOURCE_METRICS = "RESOURCE_METRICS";
	private static final String CONF_RESOURCE_METRICS = "CONF_RESOURCE_METRICS";
	
	/**
	 * Per-configuration metric, ordered by mappingNumber so that reports list the largest first.
	 */
	public static class ConfigurationResourceMetrics extends VvcMetrics implements Serializable, Comparable<ConfigurationResourceMetrics> {
		private static final long serialVersionUID = 93925676000893796L;
		@Counter("Number of associated Mappings")
		public long mappingNumber;

		public int compareTo(ConfigurationResourceMetrics o) {
			return new Long(this.mappingNumber).compareTo(new Long(o.mappingNumber));
		}
	}
	
	/**
	 * Per-type metric ordered by resourceNumber alone; updateNumber plays no part in the order.
	 */
	public static class ResourceMetrics extends VvcMetrics implements Serializable, Comparable<ResourceMetrics> {
		private static final long serialVersionUID = -8495158179457046188L;
		@Counter("Number of existing resources")
		public long resourceNumber;
		@Counter("Number of resource updates")
		public long updateNumber;

		public int compareTo(ResourceMetrics o) {
			return new Long(this.resourceNumber).compareTo(new Long(o.resourceNumber));
		}
	}
	
	private static final Logger logger = org.apache.log4j.Logger.getLogger(LifetimeMetrics.class);
	private static LifetimeMetrics instance;
	/**
	 * Synchronized, so only one instance and one saving thread are ever started.
	 */
	public static synchronized LifetimeMetrics getInstance() {
		if (instance == null) { 
		  instance = new LifetimeMetrics();
			// Loops forever: it sleeps 60 seconds, then writes each map while holding that map's
			// lock, which the synchronized maps also use for put and get. A failed save is logged
			// and the loop continues.
			Thread savingThread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(60000L);
							BinaryResourceService brs = (BinaryResourceService)RequestContext.SYSTEM_CONTEXT.getService(BinaryResourceService.class);
							synchronized(instance.infos) {
								brs.saveBinaryResource(RESOURCE_METRICS, instance.infos);
							}
							synchronized(instance.confs) {
								brs.saveBinaryResource(CONF_RESOURCE_METRICS, instance.confs);
							}
						} catch (Exception e) {
							logger.error("Can't save persistent metrics", e);
						}
					}
				}
			});
			// Daemon, so this thread does not keep the JVM running.
			savingThread.setDaemon(true);
			savingThread.start();
			
			// Previously saved maps replace the empty ones; if loading fails, counting starts from
			// zero. The saving thread sleeps first, so this load normally finishes before the
			// first save.
			try {
				BinaryResourceService brs = (BinaryResourceService)RequestContext.SYSTEM_CONTEXT.getService(BinaryResourceService.class);
				if (brs.exists(RESOURCE_METRICS))
					instance.infos = (Map<String, ResourceMetrics>)brs.loadBinaryResource(RESOURCE_METRICS);
				if (brs.exists(CONF_RESOURCE_METRICS))
					instance.confs = (Map<String, ConfigurationResourceMetrics>)brs.loadBinaryResource(CONF_RESOURCE_METRICS);
			} catch (Exception e) {
				logger.error("Can't load persistent metrics", e);
			}
			
			for (String s : instance.report())
				logger.info(s);
		}
    
    return instance;
  }
  private LifetimeMetrics() {
  }
  
  private Map<String, ResourceMetrics> infos = 
  	Collections.synchronizedMap(new HashMap<String, ResourceMetrics>());
  private Map<String, ConfigurationResourceMetrics> confs = 
    Collections.synchronizedMap(new HashMap<String, ConfigurationResourceMetrics>());
  
  /**
   * Each hook adds or subtracts the collection size on the counter of the first element's class.
   * For example, three Points add 3 to 'Point'. An empty collection changes nothing.
   */
  public void onCreate(Collection<?> objects) {
  	ResourceMetrics info = get(objects);
  	if (info != null)
  		info.resourceNumber += objects.size();
  }
  
  public void onDelete(Collection<?> objects) {
  	ResourceMetrics info = get(objects);
  	if (info != null)
  		info.resourceNumber -= objects.size();
  }
  
  public void onUpdate(Collection<?> objects) {
  	ResourceMetrics info = get(objects);
  	if (info != null)
  		info.updateNumber += objects.size();
  }
  
  private ResourceMetrics get(Collection<?> objects) {
  	if (!objects.iterator().hasNext())
  		return null;
  	// Keyed by getSimpleName, so classes with the same simple name in different packages share one
  	// counter.
  	String type = objects.iterator().next().getClass().getSimpleName();
  	ResourceMetrics info = infos.get(type);
  	if (info == null) {
  		info = new ResourceMetrics();
  		info.description = type;
  		infos.put(type, info);
  	}
  	return info;
  }
  
  /**
   * Adds the given number, which may be negative, to the configuration's mapping total, creating
   * the entry on first use.
   */
  public void updateLinkedMappings(String configuration, int numberOfLinkedMappings) {
    ConfigurationResourceMetrics info = confs.get(configuration);
    if (info == null) {
      info = new ConfigurationResourceMetrics();
      info.description = configuration;
      confs.put(configuration, info);
    }
    info.mappingNumber += numberOfLinkedMappings;
  }
  
  public List<String> report() {
    List<String> res = new LinkedList<String>();
    
    res.add("");
    // Each table is sorted in reverse natural order, largest count first. The timestamp uses 'k',
    // an hour from 1 to 24.
    res.add(String.format("Life-time Metrics, Resources [%s]:", new SimpleDateFormat("yyyy.MM.dd-k.mm.ss").format(System.currentTimeMillis())));
    res.add("");
    List<ResourceMetrics> sortedInfos = new ArrayList<ResourceMetrics>(infos.values());
    Collections.sort(sortedInfos, Collections.reverseOrder());
    for (ResourceMetrics info : sortedInfos)
    	res.addAll(info.report());

    res.add("");
    res.add(String.format("Life-time Metrics, Configurations [%s]:", new SimpleDateFormat("yyyy.MM.dd-k.mm.ss").format(System.currentTimeMillis())));
    res.add("");
    List<ConfigurationResourceMetrics> sortedInfos1 = new ArrayList<ConfigurationResourceMetrics>(confs.values());
    Collections.sort(sortedInfos1, Collections.reverseOrder());
    for (ConfigurationResourceMetrics info : sortedInfos1)
      res.addAll(info.report());
    
    res.add("");
    res.add(VvcMetrics.repostMetricsCost());
    
    res.add("");
    
    return res;
  }
}
