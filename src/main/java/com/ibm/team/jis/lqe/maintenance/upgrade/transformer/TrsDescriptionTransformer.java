/*
 * Converts a stored TRS description record from its RDF form into a TrsConfig object, and rekeys
 * it by the feed URL. transformKey accepts only keys whose type is trsdescription and that carry a
 * url parameter, and turns them into a TrsConfigKey. transformValue parses the RDF model, copies
 * each setting from the entity into the TrsConfig and returns its byte form. The two methods share
 * no state and can be called in either order.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.entities.TRSDescriptionEntity;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

public class TrsDescriptionTransformer extends AbstractKeyValueTransformer {
	@Override
	public String transformKey(String nodeId, String locationName, String key) throws TransformException {
		String type = StorageKeyFactory.getTypeFromKey(key);
		String trsUrl = StorageKeyFactory.getParamFromKey(key, "url");
		// Both a matching type and a url parameter are required; a key of another type, or one
		// missing its url, falls through to the exception below.
		if (type != null && type.equals("trsdescription") && trsUrl != null) {
			return new TrsConfigKey(trsUrl).toString();
		}
		throw new TransformException(MessageFormat.format(Messages.getServerString("TrsDescriptionTransformer.error.key"), key)); //$NON-NLS-1$
	}
	
	@Override
	public byte[] transformValue(String nodeId, String locationName, String key, ByteArrayInputStream data) throws TransformException {
		try {
			Model model = ModelUtil.deserializeModel(data);
			TRSDescriptionEntity entity = new TRSDescriptionEntity(model);
			TrsConfig trsDesc = new TrsConfig();
			trsDesc.setUrl(entity.getUrl());
			trsDesc.setLabel(entity.getLabel());
			trsDesc.setRefreshRate(entity.getRefreshRate());
			trsDesc.setMaxThreadsBase(entity.getMaxThreadsBase());
			trsDesc.setMaxThreadsChangeLog(entity.getMaxThreadsChangeLog());
			trsDesc.setContinueWithUpdate(entity.isContinueWithUpdate());
			trsDesc.setSkipAll(entity.isSkipAll());
			trsDesc.setAuthProperties(entity.getAuthProperties());
			Map<String,String> rps = entity.getRetryParams();
			// Absent or empty retry parameters leave the TrsConfig default untouched rather than
			// setting an empty map.
			if (rps != null && rps.size() > 0) {
				trsDesc.setRetryParams(entity.getRetryParams());
			}
			Integer[] retryables = entity.getRetryableErrorTypes();
			if (retryables != null && retryables.length > 0) {
				// The error codes are sorted ascending before unboxing, so for example {503, 429}
				// is stored as [429, 503]; null or empty arrays are skipped entirely.
				Arrays.sort(retryables);
				int[] r = new int[retryables.length];
				int i = 0;
				for (Integer x: retryables) {
					r[i++] = x.intValue();
				}
				trsDesc.setRetryableErrorTypes(r);
			}
			Integer[] skippables = entity.getSkippableErrorTypes();
			if (skippables != null && skippables.length > 0) {
				Arrays.sort(skippables);
				int[] s = new int[skippables.length];
				int i = 0;
				for (Integer x: skippables) {
					s[i++] = x.intValue();
				}
				trsDesc.setSkippableErrorTypes(s);
			}
			return trsDesc.toBytes();
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}
}
