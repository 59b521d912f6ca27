/*
 * Contract for statistics rollups that fold items in, can be seeded with a duration, and can be
 * chained.
 */
package com.ibm.team.server.monitoring.rollup;

import com.ibm.team.server.monitoring.jmx.beans.RollupMBean;

import java.io.Serializable;

import org.eclipse.core.runtime.IAdaptable;

public interface IRollup<T> extends RollupMBean, IAdaptable, Serializable {
	
	void rollup(T item);
	void init(long duration);
	void chain(IRollup<T> rollup);
	
}
