/*
 * Caches configuration spaces and configurations in memory, each keyed by VvcUri, behind one
 * shared instance. Lookups wrap the string uri in a VvcUri and return null for a missing key,
 * logging a warning first. The collection getters return the maps' value views rather than copies.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.google.common.collect.Maps;
import com.ibm.team.vvc.shared.common.util.VvcUri;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MetadataModel {
	public enum ORDERING{LESSER, EQUAL, GREATER, UNORDERED};
	
	/**
	 * This instance is the model that MetadataModelManager hands to every accessor.
	 */
	static MetadataModel instance = new MetadataModel();
	
	Map<VvcUri, ConfSpace> spaces = new HashMap<VvcUri, ConfSpace>();
	Map<VvcUri,Conf> configurations = Maps.newHashMap();
	
	MetadataModel(){
	}
	
	public ConfSpace getConfSpace(String uri) {
		ConfSpace s = spaces.get(new VvcUri(uri));
		if(s == null){
			Logger.getLogger(getClass()).warn("Requested space is not cached: "+uri);
			
		}
		return s;
	}

	/**
	 * Changes to the map show through the returned view.
	 */
	public Collection<ConfSpace> getAllSpaces() {
		Collection<ConfSpace> buffer = spaces.values();
		return buffer;
	}

	public Collection<Conf> getAllConfs() {
		return configurations.values();
	}

	public Conf getConf(String uri) {
		Conf conf = configurations.get(new VvcUri(uri));
		if(conf == null){
			Logger.getLogger(getClass()).warn("Requested configuration is not cached: "+uri);
		}
		return conf;
	}

}
