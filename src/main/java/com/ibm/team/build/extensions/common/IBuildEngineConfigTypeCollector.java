package com.ibm.team.build.extensions.common;

import java.util.List;

/*
 * Interface used to provide generic reference from Data Collector
 */
public interface IBuildEngineConfigTypeCollector<T> {
	
	/**
	 * Accepts the generic type while getTypeInstances returns the collector's own type T.
	 */
	public void addTypeInstance(IBuildEngineConfigType configType);
	
	public abstract List<T> getTypeInstances();

}
