/*
 * Wraps a configuration space by URI and loads its model lazily through the space client. It can
 * create a workspace inside the space or return the configuration a user last had in it.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationSpaceClient;
import com.ibm.team.vvc.sdk.core.clients.internal.EnumerationValueClient;
import com.ibm.team.vvc.sdk.core.clients.internal.PointClient;
import com.ibm.team.vvc.sdk.core.clients.internal.SettingClient;
import com.ibm.team.vvc.sdk.model.Factory;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.IConfigurationSpace;
import com.ibm.team.vvc.sdk.model.IWorkspace;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.Setting;

import java.math.BigInteger;

public class ConfigurationSpace extends Resource<com.ibm.team.vvc.shared.core.models.ConfigurationSpace> implements IConfigurationSpace {

	@Override
	protected com.ibm.team.vvc.shared.core.models.ConfigurationSpace getModel( IRequestExecutor executor ) {
		return ( (new ConfigurationSpaceClient(executor)).get(this.uri) );		
	}
	
	public ConfigurationSpace(String uri) {
		super(uri);
	}

	@Override
	public IWorkspace createWorkspace(
			IRequestExecutor executor,
			String title, 
			String description
			) 
	{
		// Creating a workspace takes three dependent server calls: an enumeration value titled
		// after the workspace, then a point in this space carrying that value on the purpose
		// dimension, then a configuration at that point. Each step needs the URI the previous one
		// returned.
		EnumerationValue enumerationValue = 
				new EnumerationValueClient(executor).create(title,
						"http://galbenia.net/ns/vvc/ootb#purpose",
						(EnumerationValue)null,
						(BigInteger)null);			
		
		Point p = new Point();
		p.addDimensionValue("http://galbenia.net/ns/vvc/ootb#purpose",  enumerationValue.getUri());
		p.setConfigurationSpace(this.uri);
		
		
		String point_url = (new PointClient(executor)).create(p);
		
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		// The description reaches only this call; the new configuration's URI is wrapped without
		// loading its model.
		ConfigurationResource cr = crclient.create(title,description,true,null,point_url);

		IWorkspace iworkspace = new Workspace(cr.getUri());
		return iworkspace;
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.IConfigurationSpace#getLastUsedConfigurationForUser(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public IConfiguration getLastUsedConfigurationForUser(IRequestExecutor executor) {
		SettingClient settingClient = new SettingClient(executor);
		Setting setting = settingClient.getConfigurationContextSetting();
		// Null is returned when there is no setting, no context for this space, or no current
		// context URI. Otherwise the URI is resolved through the root obtained from Factory.
		if (setting!=null) {
			SettingClient.ConfigurationContext context = SettingClient.getConfigurationContext(setting, this.uri);
			if ( (context!=null) && (context.currentContextUri!=null) )
				return Factory.getRoot().getConfiguration( executor, context.currentContextUri);
		}
		return null;
	}
	
}
