/*
 * Migrates legacy resource error records. Their keys have type "resourceerror" with trsUrl and
 * errType parameters, plus resourceUrl for some kinds. transformKey maps each errType to a new
 * key. The two per-resource kinds become "membererror" keys that keep the resource URL. The other
 * four become "nonmembererror" keys carrying only the TRS URL and a renamed errorType.
 * transformValue reads the RDF model through ResourceErrorEntity and copies its fields onto a
 * ResourceError serialized as bytes.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.ResourceError;
import com.ibm.team.jis.lqe.config.entities.ResourceErrorEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;

public class ResourceErrorTransformer extends AbstractKeyValueTransformer {
	@Override
	public String transformKey(String nodeId, String locationName, String key) throws TransformException {
		String type = StorageKeyFactory.getTypeFromKey(key);
		// All three parameters are read up front; resourceUrl may be null for the non-member
		// kinds, which never use it.
		String trsUrl = StorageKeyFactory.getParamFromKey(key, "trsUrl");
		String errType = StorageKeyFactory.getParamFromKey(key, "errType");
		String resourceUrl = StorageKeyFactory.getParamFromKey(key, "resourceUrl");
		// type, trsUrl and errType are required by every branch; an errType matching none of the
		// six values below also falls through to the final exception.
		if (type != null && type.equals("resourceerror") && trsUrl != null && errType != null) {
			if (errType.equals("skipped")) {
				// The member kinds need a resourceUrl because it becomes part of the new key;
				// without one the key is rejected.
				if (resourceUrl == null) {
					throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
				}
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("trsUrl", trsUrl);
				params.put("errorType", "skipped");
				params.put("resourceUrl", resourceUrl);
				return StorageKeyFactory.createStorageKey("membererror", params);
			} else if (errType.equals("member")) {
				if (resourceUrl == null) {
					throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
				}
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("trsUrl", trsUrl);
				params.put("errorType", "error");
				params.put("resourceUrl", resourceUrl);
				return StorageKeyFactory.createStorageKey("membererror", params);
			} else if (errType.equals("basenonmember")) {
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("trsUrl", trsUrl);
				params.put("errorType", "base");
				return StorageKeyFactory.createStorageKey("nonmembererror", params);
			} else if (errType.equals("changelognonmember")) {
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("trsUrl", trsUrl);
				params.put("errorType", "changelog");
				return StorageKeyFactory.createStorageKey("nonmembererror", params);
			} else if (errType.equals("deleteprocessing")) {
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("trsUrl", trsUrl);
				params.put("errorType", "deletion");
				return StorageKeyFactory.createStorageKey("nonmembererror", params);
			} else if (errType.equals("indexing")) {
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("trsUrl", trsUrl);
				params.put("errorType", "indexing");
				return StorageKeyFactory.createStorageKey("nonmembererror", params);
			}
		}
		throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
	}
	
	@Override
	public byte[] transformValue(String nodeId, String locationName, String key, ByteArrayInputStream data) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			String trsUrl = StorageKeyFactory.getParamFromKey(key, "trsUrl");
			String errType = StorageKeyFactory.getParamFromKey(key, "errType");
			// Only the presence of type, trsUrl and errType is checked here, not which errType
			// value is given.
			if (type == null || !type.equals("resourceerror") || trsUrl == null || errType == null) {
				throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
			}
			Model model = ModelUtil.deserializeModel(data);
			ResourceErrorEntity entity = new ResourceErrorEntity(model);
			ResourceError re = new ResourceError();
			// Each field is set only when the entity has a value, so a missing field is never
			// passed to the ResourceError setter as null.
			if (entity.getAfterRetries() != null)
				re.setAfterRetries(entity.getAfterRetries());
			if (entity.getDescription() != null)
				re.setDescription(entity.getDescription());
			if (entity.getErrorID() != null)
				re.setErrorId(entity.getErrorID());
			if (entity.getStatusCode() != null)
				re.setStatusCode(entity.getStatusCode());
			if (entity.getTimestamp() != null)
				re.setTimestamp(entity.getTimestamp());
			if (entity.getUrl() != null)
				re.setUrl(entity.getUrl());
			return re.toBytes();
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
