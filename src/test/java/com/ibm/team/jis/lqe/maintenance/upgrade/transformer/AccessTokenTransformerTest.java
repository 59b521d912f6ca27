package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.security.Principal;

import org.junit.Test;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.entities.AccessTokenEntity;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;
import com.ibm.team.jis.lqe.http.DataSourceOAuthAccessTokenProvider;

public class AccessTokenTransformerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void anUpgradedTokenIsTheOneTheDataSourceUsesForItsUser() throws Exception {
		String dataSource = "https://jts.example.com/trs";
		String key = new AccessTokenKey("alice", dataSource).toString();
		AccessTokenEntity entity = new AccessTokenEntity();
		entity.setToken("token-1");
		entity.setSecret("secret-1");

		byte[] stored = new AccessTokenTransformer().transformValue("node1", "userprefs", key,
				new ByteArrayInputStream(ModelUtil.serializeModel(entity.getModel())));

		IKVStoreReader<UserPrefsStoreId> store = mock(IKVStoreReader.class);
		when(store.get(key)).thenReturn(new KeyValuePair(key, 1L, stored, null));
		Principal alice = mock(Principal.class);
		when(alice.getName()).thenReturn("alice");
		IAccessToken token = new DataSourceOAuthAccessTokenProvider(dataSource, store).getToken(alice);
		assertEquals("token-1", token.getToken());
		assertEquals("secret-1", token.getSecret());
	}
}
