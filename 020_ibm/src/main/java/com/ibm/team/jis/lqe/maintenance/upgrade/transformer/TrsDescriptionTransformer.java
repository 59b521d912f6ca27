/*
 * Converts legacy TRS description records into TrsConfig entries. transformKey accepts only a
 * trsdescription key with a url parameter and replaces it with the string form of a TrsConfigKey
 * for that url. transformValue reads the value as a Jena model through TRSDescriptionEntity,
 * copies its settings into a TrsConfig and returns TrsConfig.toBytes(). It does not look at the
 * key.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.TRSDescriptionEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

public class TrsDescriptionTransformer extends AbstractKeyValueTransformer {

    @Override
    public String transformKey (String nodeId, String name,
        String key) throws TransformException{

        String type = StorageKeyFactory.getTypeFromKey(key);
        String trsUrl = StorageKeyFactory.getParamFromKey(key, "url");
        // A missing url, or any other key type, is rejected with the key in the message.
        if(type == null || !type.equals("trsdescription") || trsUrl == null) {
            throw new TransformException(MessageFormat.format(Messages.getServerString("TrsDescriptionTransformer.error.key"), key)); //$NON-NLS-1$
        }
        return new TrsConfigKey(trsUrl).toString();
    }

    @Override
    public byte[] transformValue (String nodeId, String name, String key,
        ByteArrayInputStream value) throws TransformException {
        try {
            Model model = ModelUtil.deserializeModel(value);
            TRSDescriptionEntity entity = new TRSDescriptionEntity(model);

            TrsConfig trsDesc = new TrsConfig();
            // These settings are copied whether or not the entity has a value for them.
            trsDesc.setUrl(entity.getUrl());
            trsDesc.setLabel(entity.getLabel());
            trsDesc.setRefreshRate(entity.getRefreshRate());
            trsDesc.setMaxThreadsBase(entity.getMaxThreadsBase());
            trsDesc.setMaxThreadsChangeLog(entity.getMaxThreadsChangeLog());
            trsDesc.setContinueWithUpdate(entity.isContinueWithUpdate());
            trsDesc.setSkipAll(entity.isSkipAll());
            trsDesc.setAuthProperties(entity.getAuthProperties());
            Map<String, String> retryParams = entity.getRetryParams();
            // Retry parameters are set only when non-empty, so a null or empty map leaves
            // TrsConfig's own value in place.
            if(retryParams != null && retryParams.size()>0) {
                trsDesc.setRetryParams(entity.getRetryParams());
            }
            Integer[] retryables = entity.getRetryableErrorTypes();
            if(retryables != null && retryables.length > 0) {
                // Sorted ascending before unboxing, so {5, 2, 3} becomes [2, 3, 5]; the sort
                // reorders the array the entity returned.
                Arrays.sort(retryables);
                int[] retryableErrorTypes = new int[retryables.length];
                int index = 0;
                for(Integer retryable: retryables) {
                    retryableErrorTypes[index++] = retryable;
                }
                trsDesc.setRetryableErrorTypes(retryableErrorTypes);
            }
            // Uses the same sort-and-unbox conversion as the retryable types; a null or empty
            // array leaves the setter uncalled.
            Integer[] skippables = entity.getSkippableErrorTypes();
            if(skippables != null && skippables.length > 0) {
                Arrays.sort(skippables);
                int[] skippableErrorTypes = new int[skippables.length];
                int index = 0;
                for(Integer skippable: skippables) {
                    skippableErrorTypes[index++] = skippable;
                }
                trsDesc.setSkippableErrorTypes(skippableErrorTypes);
            }
            return trsDesc.toBytes();
        }
        catch(JenaException e) {
            throw new TransformException(e);
        }
        catch(JSONException e) {
            throw new TransformException(e);
        }
    }
}
