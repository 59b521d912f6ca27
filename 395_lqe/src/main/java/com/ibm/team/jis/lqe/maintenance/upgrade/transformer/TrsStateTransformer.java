/*
 * Converts a legacy TRS state record, stored as an RDF model, into a JSON object and renames its
 * key. transformKey accepts only keys of type "trsstate" with a "url" parameter. It rebuilds them
 * as type "trsState" with that URL under "trsUrl". transformValue reads the four flags, the last
 * processed change log entry and any requested operation from TRSStateEntity. It writes them as
 * nested JSON and returns the text as UTF-8 bytes.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.OperationEntity;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class TrsStateTransformer extends AbstractKeyValueTransformer {
	@Override
	public String transformKey(String nodeId, String locationName, String key) throws TransformException {
		String type = StorageKeyFactory.getTypeFromKey(key);
		String trsUrl = StorageKeyFactory.getParamFromKey(key, "url");
		if (type != null && type.equals("trsstate") && trsUrl != null) {
			// A LinkedHashMap keeps parameters in insertion order, so the new key is built from a
			// fixed parameter sequence rather than hash order.
			LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
			params.put("trsUrl", trsUrl);
			return StorageKeyFactory.createStorageKey("trsState", params);
		}
		throw new TransformException(MessageFormat.format(Messages.getServerString("TrsStateTransformer.error.key"), key)); //$NON-NLS-1$
	}
	
	@Override
	public byte[] transformValue(String nodeId, String locationName, String key, ByteArrayInputStream data) throws TransformException {
		try {
			Model model = ModelUtil.deserializeModel(data);
			TRSStateEntity entity = new TRSStateEntity(model);
			JSONObject trsState = new JSONObject();
			ConfigUtil.put(trsState, "paused", entity.isPaused(), false);
			ConfigUtil.put(trsState, "replaySkippedRequested", entity.isReplaySkippedRequested(), false);
			ConfigUtil.put(trsState, "changeLogProcessingInProgress", entity.isChangeLogProcessingInProgress(), false);
			ConfigUtil.put(trsState, "initialIndexingRequired", entity.isInitialIndexingRequired(), false);
			ChangeLogEntry lastProcessed = entity.getLastProcessed();
			// lastProcessed is added only when the entity has one, so a record with no change log
			// entry yields JSON without that key. The kind is stored as the enum constant's name
			// and the order as its string form.
			if (lastProcessed != null) {
				JSONObject lpJson = new JSONObject();
				ConfigUtil.put(lpJson, "id", lastProcessed.getIdentifier(), null);
				ConfigUtil.put(lpJson, "kind", lastProcessed.getKind().name(), null);
				ConfigUtil.put(lpJson, "resource", lastProcessed.getChangedURI(), null);
				ConfigUtil.put(lpJson, "order", lastProcessed.getOrder().toString(), null);
				trsState.put("lastProcessed", lpJson);
			}
			OperationEntity op = entity.getRequestedOperation();
			// Likewise requestedOperation appears only when an operation is recorded, holding its
			// type, schedule, status and task in progress.
			if (op != null) {
				JSONObject opJson = new JSONObject();
				ConfigUtil.put(opJson, "type", op.getType(), null);
				ConfigUtil.put(opJson, "schedule", op.getScheduledTime(), null);
				ConfigUtil.put(opJson, "status", op.getStatus(), null);
				ConfigUtil.put(opJson, "taskInProgress", op.getTaskInProgress(), null);
				trsState.put("requestedOperation", opJson);
			}
			// Encoding is fixed to UTF-8, so the stored bytes do not depend on the platform
			// default charset.
			return trsState.toString().getBytes(Consts.UTF_8);
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
