/*
 * Converts a legacy user record into a UserPreferences value holding that user's ignore list. Only
 * transformValue is overridden here. It checks that the key is a userpreferences key that names a
 * user. It then reads the value as a Jena model through UserEntity, requires the entity's user id
 * to equal the key's, and copies each ignore-list URL.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.UserEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import org.apache.wink.json4j.JSONException;

public class UserPreferencesTransformer extends AbstractKeyValueTransformer {

    @Override
    public byte[] transformValue (String nodeId, String name,
        String key, ByteArrayInputStream value) throws TransformException {
        try {
            String type = StorageKeyFactory.getTypeFromKey(key);
            if(type == null || !type.equals("userpreferences")) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("UserPreferencesTransformer.error.key"), key)); //$NON-NLS-1$
            }
            UserPreferencesKey upk = UserPreferencesKey.fromKey(key);
            String userId = upk.getUserId();
            // A key whose user id cannot be read is rejected before the value is parsed.
            if(userId == null) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("UserPreferencesTransformer.error.user"), key)); //$NON-NLS-1$
            }
            Model model = ModelUtil.deserializeModel(value);
            UserEntity entity = new UserEntity(model);
            String userIdFromEntity = entity.getUserId();
            // equals is called on the key's id, so a null id from the entity counts as a mismatch,
            // and both ids go into the message.
            if(!userId.equals(userIdFromEntity)) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("UserPreferencesTransformer.error.mismatch"), userId, userIdFromEntity)); //$NON-NLS-1$
            }
            UserPreferences userPrefs = new UserPreferences();
            // URLs are added one at a time, in the order getIgnoreList returns them.
            for(String url: entity.getIgnoreList()) {
                userPrefs.addToIgnoreList(url);
            }
            return userPrefs.toBytes();
        }
        catch(JenaException e) {
            throw new TransformException(e);
        }
        catch(JSONException e) {
            throw new TransformException(e);
        }
    }
}
