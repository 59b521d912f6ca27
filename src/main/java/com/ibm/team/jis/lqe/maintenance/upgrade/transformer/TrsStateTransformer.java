/*
 * Converts a stored TRS state record from an RDF-serialized value with an old-style key into a
 * JSON value with a new-style key. transformKey and transformValue work independently: one
 * rewrites the key's type and parameter, the other deserializes the RDF model into a
 * TRSStateEntity and re-emits its flags, last processed change log entry and requested operation
 * as a JSON object. Jena parse failures and JSON errors are rethrown as TransformException so the
 * caller sees a single failure type.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.entities.OperationEntity;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class TrsStateTransformer extends AbstractKeyValueTransformer {

    @Override
    public String transformKey (String nodeId, String name,
        String key) throws TransformException{

        String type = StorageKeyFactory.getTypeFromKey(key);
        String trsUrl = StorageKeyFactory.getParamFromKey(key, "url");
        // Any key whose type is missing or not exactly "trsstate", or that has no url parameter,
        // is rejected with a message naming the key instead of producing a malformed new key.
        if(type == null || !type.equals("trsstate") || trsUrl == null) {
            throw new TransformException(MessageFormat.format(Messages.getServerString("TrsStateTransformer.error.key"), key)); //$NON-NLS-1$
        }
        // Only the url parameter carries over, renamed to trsUrl, so any other parameters of the
        // old key are dropped from the new "trsState" key.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("trsUrl", trsUrl);
        return StorageKeyFactory.createStorageKey("trsState", params);
    }

    @Override
    public byte[] transformValue (String nodeId, String name,
        String key, ByteArrayInputStream value) throws TransformException {
        try {
            Model model = ModelUtil.deserializeModel(value);
            TRSStateEntity entity = new TRSStateEntity(model);

            JSONObject trsState = new JSONObject();
            // All four boolean flags are written through ConfigUtil.put with false as the last
            // argument, in the same pattern.
            ConfigUtil.put(trsState, "paused", Boolean.valueOf(entity.isPaused()), Boolean.valueOf(false)); //$NON-NLS-1$
            ConfigUtil.put(trsState, "replaySkippedRequested", Boolean.valueOf(entity.isReplaySkippedRequested()), Boolean.valueOf(false)); //$NON-NLS-1$
            ConfigUtil.put(trsState, "changeLogProcessingInProgress", Boolean.valueOf(entity.isChangeLogProcessingInProgress()), Boolean.valueOf(false)); //$NON-NLS-1$
            ConfigUtil.put(trsState, "initialIndexingRequired", Boolean.valueOf(entity.isInitialIndexingRequired()), Boolean.valueOf(false)); //$NON-NLS-1$
            ChangeLogEntry lastProcessed = entity.getLastProcessed();
            // The lastProcessed object is added only when the entity has one, so consumers must
            // accept JSON without that member.
            if(lastProcessed != null) {
                JSONObject lpJson = new JSONObject();
                ConfigUtil.put(lpJson, "id", lastProcessed.getIdentifier(), null); //$NON-NLS-1$
                // The kind and order are dereferenced directly, so the entry is expected to carry
                // both; the enum name is stored as the kind string.
                ConfigUtil.put(lpJson, "kind", lastProcessed.getKind().name(), null); //$NON-NLS-1$
                ConfigUtil.put(lpJson, "resource", lastProcessed.getChangedURI(), null); //$NON-NLS-1$
                ConfigUtil.put(lpJson, "order", lastProcessed.getOrder().toString(), null); //$NON-NLS-1$
                trsState.put("lastProcessed", lpJson); //$NON-NLS-1$
            }
            OperationEntity op = entity.getRequestedOperation();
            // Likewise, requestedOperation appears in the output only when an operation was
            // requested.
            if(op != null) {
                JSONObject opJson = new JSONObject();
                ConfigUtil.put(opJson, "type", op.getType(), null); //$NON-NLS-1$
                ConfigUtil.put(opJson, "schedule", op.getScheduledTime(), null); //$NON-NLS-1$
                ConfigUtil.put(opJson, "status", op.getStatus(), null); //$NON-NLS-1$
                ConfigUtil.put(opJson, "taskInProgress", op.getTaskInProgress(), null); //$NON-NLS-1$
                trsState.put("requestedOperation", opJson); //$NON-NLS-1$
            }
            // The encoding is fixed to UTF-8, so the bytes do not depend on the platform default
            // charset.
            return trsState.toString().getBytes(Consts.UTF_8);
        }
        catch(JenaException e) {
            throw new TransformException(e);
        }
        catch(JSONException e) {
            throw new TransformException(e);
        }
    }
}
