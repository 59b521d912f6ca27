package com.ibm.team.repository.service.internal.oauth.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.InMemoryDataService;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.distributed.RepoCacheService;

/**
 * The remote OAuth consumer service keeps the consumer key of each realm, the first one
 * registered, and finds a realm with or without its trailing slash.
 */
public class RemoteOAuthConsumerServiceTest {

	private static OAuthServiceProviderInfo provider(final String realm, final String consumerKey) {
		return new OAuthServiceProviderInfo() {
			public String getRealm() {
				return realm;
			}

			public String getConsumerKey() {
				return consumerKey;
			}
		};
	}

	@Test
	public void keepsTheFirstConsumerKeyOfARealm() throws Exception {
		RepoCacheService distributed = new RepoCacheService();
		distributed.bindRequiredServices(Collections.<String, Object> singletonMap(IDistributedDataService.class.getName(), new InMemoryDataService()));
		RemoteOAuthConsumerService service = new RemoteOAuthConsumerService();
		service.bindRequiredServices(Collections.<String, Object> singletonMap(IDistributedOperationService.class.getName(), distributed));

		service.register(provider("https://example.org/jts", "first")); //$NON-NLS-1$ //$NON-NLS-2$
		service.register(provider("https://example.org/jts/", "second")); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals("first", service.getConsumerKey("https://example.org/jts/")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(service.getConsumerKey("https://example.org/ccm")); //$NON-NLS-1$
	}
}
