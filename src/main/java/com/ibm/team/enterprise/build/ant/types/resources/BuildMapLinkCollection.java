/*
 * Holds one lazily created collection of build map link resources shared through static state.
 * getInstance makes it on first use, and staticMemoryReset drops it so the next getInstance builds
 * a new one.
 */
package com.ibm.team.enterprise.build.ant.types.resources;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.common.buildreport.AbstractResourceCollection;
import com.ibm.team.enterprise.build.common.buildreport.BuildMapLinkResource;

/**
 * A singleton collection of build map link resources.
 */
public class BuildMapLinkCollection extends AbstractResourceCollection<BuildMapLinkResource> 
	implements IStaticReset  {
	
	private static BuildMapLinkCollection singleton;
	
	public static BuildMapLinkCollection getInstance() {
		if (singleton == null) {
			singleton = new BuildMapLinkCollection();
		}
		return singleton;
	}
	
	/**
	 * Clears the singleton instance.
	 */
	public static void staticMemoryReset() {
		singleton = null;
	}
}
