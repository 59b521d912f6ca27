/*
 * Process-wide entry point, created lazily as a singleton. It creates and lists configuration
 * spaces and resolves configuration URIs into Workspace or Snapshot objects or checksum records,
 * with each call going through a client built on the given executor.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationSpaceClient;
import com.ibm.team.vvc.sdk.core.models.internal.JsonUtils;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.IConfigurationChecksum;
import com.ibm.team.vvc.sdk.model.IConfigurationSpace;
import com.ibm.team.vvc.sdk.model.IRoot;
import com.ibm.team.vvc.shared.core.models.ConfigurationInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class Root implements IRoot {
	private static IRoot Instance;
	
	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static IRoot getRoot() {
		if (Instance==null)
			Instance = new Root();
		return Instance;
	}
	
	private Root() {}

	@Override
	public IConfigurationSpace createConfigurationSpace( IRequestExecutor executor, String title, String description ) {
		ConfigurationSpaceClient csclient = new ConfigurationSpaceClient(executor);
		// A new space is created with three fixed dimension URIs. Only its URI is kept, and the
		// returned object fetches the model only when needed.
		com.ibm.team.vvc.shared.core.models.ConfigurationSpace space = csclient.create(
				title, description,
				Arrays.asList(
						"http://galbenia.net/ns/vvc/ootb#purpose",
						"http://galbenia.net/ns/vvc#timeOrder",
						"http://galbenia.net/ns/vvc/ootb#changeSet"
						)
					);
		
		IConfigurationSpace ics = new com.ibm.team.vvc.sdk.model.internal.ConfigurationSpace(space.getUri());
		return ics;
	}
	
	@Override
	public List<IConfigurationSpace> getConfigurationSpaces(IRequestExecutor executor) {
		ConfigurationSpaceClient client = new ConfigurationSpaceClient(executor);	
		List<IConfigurationSpace> spaces = new ArrayList<IConfigurationSpace>();
		try {
			// The response is a JSON object whose field names are the space URIs. Values are
			// ignored, so an empty object gives an empty list; parse failures surface as a wrapped
			// runtime exception.
			JsonNode json = JsonUtils.parseJson(client.getAllSpaces());		
			Iterator<String> iterator = json.getFieldNames();
			while (iterator.hasNext()) {
				String spaceUri = iterator.next();
				IConfigurationSpace space = new com.ibm.team.vvc.sdk.model.internal.ConfigurationSpace(spaceUri);
				spaces.add(space);
			}
			return spaces;
		} catch (IOException e) {
			throw VvcRuntimeException.wrap(e);
		}				
	}

	@Override
	public IConfiguration getConfiguration(IRequestExecutor executor, String configurationUri) {
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		ConfigurationResource config = crclient.get(configurationUri);
		
		if (config!=null) {
			// Mutability picks the type: a mutable configuration becomes a Workspace and any other
			// a Snapshot, both built from the model already fetched. An unknown URI gives null.
			return (config.isMutable())?new Workspace(config):new Snapshot(config);
		}
		return null;
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.IRoot#getConfigurationChecksum(com.ibm.team.vvc.sdk.IRequestExecutor, java.lang.String)
	 */
	@Override
	public IConfigurationChecksum getConfigurationChecksum(IRequestExecutor executor, String configurationUri) {
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		// info must be non-null, since the checksum constructor reads its fields.
		ConfigurationInfo info = crclient.getInfo(configurationUri);
		
		return new ConfigurationChecksum(configurationUri,info);
	}

}
