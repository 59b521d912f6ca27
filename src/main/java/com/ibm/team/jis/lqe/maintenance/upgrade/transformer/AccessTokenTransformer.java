/*
 * Rewrites stored access-token values during an upgrade: the RDF model held in the value is read
 * into an entity, and its token and secret are re-encoded as AccessToken bytes, while unsuitable
 * keys and parse failures surface as TransformException.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.AccessToken;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;
import com.ibm.team.jis.lqe.config.entities.AccessTokenEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;

public class AccessTokenTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			// The null check guards keys whose type cannot be read; every type other than access
			// token falls to the else branch and fails rather than passing through.
			if (type != null && type.equals("accesstoken")) {
				AccessTokenKey atk = AccessTokenKey.fromKey(key);
				
				// Checked before deserializing, so a key without a user id fails without reading
				// the value stream.
				if (atk.getUserId() == null) 
					throw new TransformException(MessageFormat.format(Messages.getServerString("AccessTokenTransformer.error.user"), new Object[]{key})); 
				
				Model model = ModelUtil.deserializeModel(value);		
				AccessTokenEntity entity = new AccessTokenEntity(model);
				
				AccessToken accessToken = new AccessToken(entity.getToken(), entity.getSecret());
				return accessToken.toBytes();
				
			}else{
				throw new TransformException(MessageFormat.format(Messages.getServerString("AccessTokenTransformer.error.key"), new Object[]{key})); 
			}
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}

}
