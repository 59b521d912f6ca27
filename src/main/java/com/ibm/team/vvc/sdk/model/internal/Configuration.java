/*
 * Adds checksum and version lookup to the lazily loaded Resource for configurations. The model is
 * fetched by URI through the configuration client, and loadFrom stores the checksum beside the
 * etag.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class Configuration extends Resource<ConfigurationResource> implements IConfiguration {
	private java.math.BigInteger checksum;
	
	protected Configuration(String uri) {
		super(uri);
	}
	
	protected Configuration( ConfigurationResource model ) {
		super(model);
	}
	
	protected void loadFrom( ConfigurationResource model ) {
		super.loadFrom(model);
		// Also runs during the Resource(model) constructor; checksum has no field initializer, so
		// the value set here is not overwritten after construction.
		this.checksum = model.getChecksum();
	}

	protected ConfigurationResource getModel( IRequestExecutor executor ) {
		return (new ConfigurationResourceClient(executor).get(this.uri));		
	}
	
	@Override
	public BigInteger getChecksum(IRequestExecutor executor) {
		load(executor);
		return this.checksum;		
	}
	
	@Override
	public Map<String, String> getVersionsFor( IRequestExecutor executor, Collection<String> concepts ) {
		
		// Null or empty input returns null, not an empty map, and makes no server call.
		if ( concepts==null || concepts.isEmpty() )
			return null;
		// A List is passed through as is; any other collection is first copied into an ArrayList.
		List<String> conceptList = (concepts instanceof List<?>) ? (List<String>)concepts : new ArrayList<String>(concepts);
		ConfigurationResourceClient client = new ConfigurationResourceClient(executor);			
		return client.getVersions(conceptList, this.uri);
	}

}
