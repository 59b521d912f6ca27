/*
 * Declares how the registered data sources are listed as a map from each description to its state,
 * and how one is removed; both calls can throw IOException.
 */
package com.ibm.team.jis.lqe.config;

import java.io.IOException;
import java.util.Map;

public interface IDataSources {

	public final static String TYPE = "datasources";
	
	public Map<ITRSDescription, ITRSState> getDataSources() throws IOException;
	
	public void remove(ITRSDescription dataSourceDescription) throws IOException;

}
