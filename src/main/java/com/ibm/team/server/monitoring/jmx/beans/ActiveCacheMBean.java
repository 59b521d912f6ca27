/*
 * Management interface that combines cache counters with the attributes of a live resource
 * instance.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import com.ibm.team.server.monitoring.jmx.beans.cache.CacheMBean;

public interface ActiveCacheMBean extends CacheMBean, ResourceInstanceMBean
{    
}
