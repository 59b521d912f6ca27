/*
 * Rewrites each stored TRS description record into a single authProperties map. doUpgrade fetches
 * every record under the TRS key prefix from the lqe.config database configuration. It
 * deserializes each stream-valued record into a model and reads the old authType, rewritePattern
 * and oauthProperties fields. It then builds the new map, clears the old fields and writes the
 * reserialized model back under the same key. Progress text is updated for every record, and one
 * work unit is reported at the end, matching getTotalWorkUnits.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.jis.lqe.config.entities.AbstractEntity;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;
import com.ibm.team.jis.lqe.config.entities.fields.StringMapField;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AuthConfig2001Handler implements IUpgradeHandler {

	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider, final IUpgradeMonitor monitor)
		throws UpgradeException {
		monitor.setTitle(Messages.getServerString("AuthConfig2001Handler.title"));

		monitor.setMessage(Messages.getServerString("AuthConfig2001Handler.searching"));
		// Migrate the stored TRS descriptions to the new auth properties layout
		ILQEDatabaseConfiguration dbconfig = provider.findConfig("lqe.config");
		Map<String, Object> trsDescs = dbconfig.find(TRSDescription.getRecordKeyPrefix());
		
		long size = trsDescs.keySet().size();
		long count = 0;
		for (String key : trsDescs.keySet()) {
			Object value = trsDescs.get(key);
			// Values that are not streams are left as they are, but they are still counted in the
			// progress message.
			if (value instanceof InputStream) {
				// The trailing braces create an anonymous subclass that wraps the deserialized
				// model; the field objects below are bound to it, and e.getModel() is what gets
				// serialized back.
				AbstractEntity e = new AbstractEntity(AbstractEntity.TRSDescriptionEntity, ModelUtil.deserializeModel((InputStream)trsDescs.get(key))) {};
				StringField _authType = new StringField(e, AbstractEntity.TRSDescriptionEntity, "authType");
				StringField _rewritePattern = new StringField(e, AbstractEntity.TRSDescriptionEntity, "rewritePattern");
				StringMapField _oauthProperties = new StringMapField(e, AbstractEntity.TRSDescriptionEntity, "oauthProperties");
				
				String oldAuthType = _authType.get();
				String oldRewritePattern = _rewritePattern.get();
				Map<String, String> oldOAuthProperties = _oauthProperties.get();
				
				String oauthConsumerKey = oldOAuthProperties.get("key");
				String oauthConsumerSecret = oldOAuthProperties.get("secret");
				String oauthRequestTokenUrl = oldOAuthProperties.get("request-token-url");
				String oauthUserAuthorizationUrl = oldOAuthProperties.get("user-authorization-url");
				String oauthAccessTokenUrl = oldOAuthProperties.get("access-token-url");
				
				Map<String, String> newAuthProperties = new HashMap<String, String>();
				
				// Mapping: an old type of jlip gives jlip-sso whatever the other fields hold;
				// otherwise no consumer key gives noauth, a key without a rewrite pattern gives
				// oauth10a, and a key with a rewrite pattern gives jts-preconfigured.
				if (oldAuthType != null && oldAuthType.equals("jlip")) {
					newAuthProperties.put("auth-type", "jlip-sso");
				} else {
					newAuthProperties.put("auth-type", oauthConsumerKey == null ? "noauth" : 
										  				oldRewritePattern == null ? "oauth10a" :
			  												"jts-preconfigured");
				}
				// Only non-null old values are copied under their new names, so the new map holds
				// just the keys the record actually had.
				if (oauthConsumerKey != null) { newAuthProperties.put("oauth-consumer-key",oauthConsumerKey); }
				if (oauthConsumerSecret != null) { newAuthProperties.put("oauth-consumer-secret", oauthConsumerSecret); }
				if (oauthRequestTokenUrl != null) { newAuthProperties.put("oauth-request-token-url",oauthRequestTokenUrl); }
				if (oauthUserAuthorizationUrl != null) { newAuthProperties.put("oauth-user-authorization-url",oauthUserAuthorizationUrl); }
				if (oauthAccessTokenUrl != null) { newAuthProperties.put("oauth-access-token-url", oauthAccessTokenUrl); }
				if (oldRewritePattern != null) { newAuthProperties.put("rewrite-pattern", oldRewritePattern); }

				StringMapField _upgradedAuthProperties = new StringMapField(e, AbstractEntity.TRSDescriptionEntity, "authProperties");
				_upgradedAuthProperties.set(newAuthProperties);
				
				// The old fields are cleared only after the new map is set, so the reserialized
				// record carries only the new layout.
				_authType.set(null);
				_rewritePattern.set(null);
				_oauthProperties.set(null);
								
				// Overwrites the record under its original key.
				dbconfig.setProperty(key, new ByteArrayInputStream(ModelUtil.serializeModel(e.getModel())));
			}
			// count is incremented before formatting, so with 3 records the arguments run (1, 3),
			// (2, 3), (3, 3).
			monitor.setMessage(MessageFormat.format(Messages.getServerString("AuthConfig2001Handler.status"), new Object[]{count+=1, size}));
		}
		// One work unit covers the whole pass, whatever the record count.
		monitor.worked();
	}

	public int getTotalWorkUnits() {
		return 1;
	}
}
