/*
 * Converts one stored access-token value from its RDF form into the byte form of an AccessToken.
 * The key is checked twice, first for its type and then for the user it names. Only then is the
 * value stream read as an RDF model, whose single access-token resource supplies the token and
 * secret. Jena and JSON failures are rethrown wrapped in TransformException, so callers see one
 * checked exception type.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.AccessToken;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.AccessTokenEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import org.apache.wink.json4j.JSONException;

public class AccessTokenTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type == null || !type.equals("accesstoken")) //$NON-NLS-1$
				throw new TransformException(MessageFormat.format(Messages.getServerString("AccessTokenTransformer.error.key"), key)); //$NON-NLS-1$
			
			// The parsed key is only checked here: a key without a user id is rejected, and
			// nothing from it is copied into the output.
			AccessTokenKey atk = AccessTokenKey.fromKey(key);
			if (atk.getUserId() == null)
				throw new TransformException(MessageFormat.format(Messages.getServerString("AccessTokenTransformer.error.user"), key)); //$NON-NLS-1$
			
			Model model = ModelUtil.deserializeModel(value);
			AccessTokenEntity entity = new AccessTokenEntity(model);
			AccessToken accessToken = new AccessToken(entity.getToken(), entity.getSecret());
			return accessToken.toBytes();
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
