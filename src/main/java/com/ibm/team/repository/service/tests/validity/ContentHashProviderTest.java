package com.ibm.team.repository.service.tests.validity;

import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IValidityClientService;

@Service(requiredServices = {IValidityClientService.class},
         startPolicy = IServiceProviderElementDescriptor.StartPolicy.EARLY)
public class ContentHashProviderTest extends AbstractService implements IContentHashProvider {

	public ContentHashProviderTest() {
		
	}

	public HashAndVersions getContentHashAndVersion(String conceptId,
			String configurationUrl) {
		
		// hack to cause a null string to be returned
		if (configurationUrl.equals("returnNull"))
		{
			// The marker lets tests check how callers handle a missing hash; a null
			// configurationUrl is not allowed, since equals on it throws NullPointerException.
			return null;
		}
		else 
		{
			// For concept id "c1" and URL "u", the hash is "c1#hash", the one version is
			// "c1#version", and "c1" and "u" are passed back unchanged.
			return new HashAndVersions(conceptId + "#hash", 
					                   new String[] {conceptId + "#version"},
					                   conceptId,
					                   configurationUrl);
		}
	}

}
