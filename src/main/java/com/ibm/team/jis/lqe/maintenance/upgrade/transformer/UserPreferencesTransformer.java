/*
 * Migrates a stored user preferences record from RDF into a UserPreferences object that keeps only
 * the user's ignore list. The key must be of type userpreferences and name a user, and that user
 * must match the one recorded in the RDF data. Otherwise the value is rejected with a
 * TransformException, as are Jena and JSON4J failures.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;
import com.ibm.team.jis.lqe.config.entities.UserEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;

public class UserPreferencesTransformer extends AbstractKeyValueTransformer {
	@Override
	public byte[] transformValue(String nodeId, String locationName, String key, ByteArrayInputStream data) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type != null && type.equals("userpreferences")) {
				UserPreferencesKey upk = UserPreferencesKey.fromKey(key);
				String userId = upk.getUserId();
				// The user id is checked before deserializing, so a key without a user is rejected
				// without parsing the data.
				if (userId == null) {
					throw new TransformException(MessageFormat.format(Messages.getServerString("UserPreferencesTransformer.error.user"), key)); //$NON-NLS-1$
				}
				Model model = ModelUtil.deserializeModel(data);
				UserEntity entity = new UserEntity(model);
				String userIdFromEntity = entity.getUserId();
				// userId is known to be non-null here, so a null id in the entity simply counts as
				// a mismatch.
				if (!userId.equals(userIdFromEntity)) {
					throw new TransformException(MessageFormat.format(Messages.getServerString("UserPreferencesTransformer.error.mismatch"), userId, userIdFromEntity)); //$NON-NLS-1$
				}
				UserPreferences userPrefs = new UserPreferences();
				for (String url: entity.getIgnoreList()) {
					userPrefs.addToIgnoreList(url);
				}
				return userPrefs.toBytes();
			}
			throw new TransformException(MessageFormat.format(Messages.getServerString("UserPreferencesTransformer.error.key"), key)); //$NON-NLS-1$
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
