/*
 * Converts legacy resource-error records, stored as serialized RDF, into the new key-value format.
 * transformKey reads the trsUrl, errType and resourceUrl parameters from a resourceerror key. It
 * rebuilds the key as a membererror or nonmembererror key, with errType renamed into an errorType
 * parameter. transformValue repeats the same type and parameter check on the key. It then reads
 * the value as a Jena model through ResourceErrorEntity, copies its fields into a ResourceError
 * and serializes that with toBytes.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.ResourceError;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.ResourceErrorEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;

public class ResourceErrorTransformer extends AbstractKeyValueTransformer {

    @Override
    public String transformKey (String nodeId, String name,
        String key) throws TransformException{

        String type = StorageKeyFactory.getTypeFromKey(key);
        String trsUrl = StorageKeyFactory.getParamFromKey(key, "trsUrl");
        String errType = StorageKeyFactory.getParamFromKey(key, "errType");
        // resourceUrl may be null at this point; only the skipped and member branches below
        // require it.
        String resourceUrl = StorageKeyFactory.getParamFromKey(key, "resourceUrl");

        // A key that is not a resourceerror key, or that lacks trsUrl or errType, is rejected with
        // the key in the message.
        if(type == null || !type.equals("resourceerror") || trsUrl == null || errType == null) {
            throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
        }
        // Skipped and member errors belong to one resource and become membererror keys carrying
        // resourceUrl; for example, errType member with resourceUrl r yields a membererror key
        // with trsUrl, errorType error and resourceUrl r.
        if(errType.equals("skipped")) {
            if(resourceUrl == null) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
            }
            // LinkedHashMap keeps insertion order, so the parameters reach createStorageKey as
            // trsUrl, errorType, resourceUrl.
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("trsUrl", trsUrl);
            params.put("errorType", "skipped");
            params.put("resourceUrl", resourceUrl);
            return StorageKeyFactory.createStorageKey("membererror", params);
        }
        else if(errType.equals("member")) {
            if(resourceUrl == null) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
            }
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("trsUrl", trsUrl);
            params.put("errorType", "error");
            params.put("resourceUrl", resourceUrl);
            return StorageKeyFactory.createStorageKey("membererror", params);
        }
        else if(errType.equals("basenonmember")) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("trsUrl", trsUrl);
            params.put("errorType", "base");
            return StorageKeyFactory.createStorageKey("nonmembererror", params);
        }
        else if(errType.equals("changelognonmember")) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("trsUrl", trsUrl);
            params.put("errorType", "changelog");
            return StorageKeyFactory.createStorageKey("nonmembererror", params);
        }
        else if(errType.equals("deleteprocessing")) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("trsUrl", trsUrl);
            params.put("errorType", "deletion");
            return StorageKeyFactory.createStorageKey("nonmembererror", params);
        }
        else if(errType.equals("indexing")) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("trsUrl", trsUrl);
            params.put("errorType", "indexing");
            return StorageKeyFactory.createStorageKey("nonmembererror", params);
        }
        // Reached only by an errType that none of the six branches recognise, which is rejected
        // like a malformed key.
        throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
    }

    @Override
    public byte[] transformValue (String nodeId, String name,
        String key, ByteArrayInputStream value) throws TransformException {
        try {
            String type = StorageKeyFactory.getTypeFromKey(key);
            String trsUrl = StorageKeyFactory.getParamFromKey(key, "trsUrl");
            String errType = StorageKeyFactory.getParamFromKey(key, "errType");
            // Only type, trsUrl and errType are checked here; the value of errType and resourceUrl
            // play no part in the converted value.
            if(type == null || !type.equals("resourceerror") || trsUrl == null || errType == null) {
                throw new TransformException(MessageFormat.format(Messages.getServerString("ResourceErrorTransformer.error.key"), key)); //$NON-NLS-1$
            }
            Model model = ModelUtil.deserializeModel(value);
            ResourceErrorEntity entity = new ResourceErrorEntity(model);
            ResourceError re = new ResourceError();
            // Each field is copied only when the legacy entity has it, so absent fields keep
            // whatever the no-argument ResourceError constructor set.
            if(entity.getAfterRetries() != null) {
                re.setAfterRetries(entity.getAfterRetries());
            }
            if(entity.getDescription() != null) {
                re.setDescription(entity.getDescription());
            }
            if(entity.getErrorID() != null) {
                re.setErrorId(entity.getErrorID());
            }
            if(entity.getStatusCode() != null) {
                re.setStatusCode(entity.getStatusCode());
            }
            if(entity.getTimestamp() != null) {
                re.setTimestamp(entity.getTimestamp());
            }
            if(entity.getUrl() != null) {
                re.setUrl(entity.getUrl());
            }
            return re.toBytes();
        }
        catch(JenaException e) {
            throw new TransformException(e);
        }
        catch(JSONException e) {
            throw new TransformException(e);
        }
    }

}
