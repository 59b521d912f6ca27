/*
 * Splits the dataset-provider settings out of the legacy "appconfig" record into their own entry.
 * transformKey renames any appconfig key to DatasetProviderConfig.KEY. transformValue replays
 * every legacy property through ConfigUtil.setValueForKey into five new config objects, then
 * serializes only the DatasetProviderConfig. Both methods reject other key types with the
 * AppConfigTransformer error text. The class has no fields, so each call depends only on its
 * arguments.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.AppConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

public class DatasetProviderConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public String transformKey(String nodeId, String name, String key) throws TransformException{
		String type = StorageKeyFactory.getTypeFromKey(key);
		if (type != null && type.equals("appconfig")) {
			return DatasetProviderConfig.KEY;
		}else{
			throw new TransformException(MessageFormat.format(Messages.getServerString("AppConfigTransformer.error.key"), new Object[]{key})); 
		}
	}
	
	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type != null && type.equals("appconfig")) {
				Model model = ModelUtil.deserializeModel(value);		
				Map<String, String> props = new AppConfigEntity(model).getProperties();
				
				AppConfig appConfig = new AppConfig();
				InboundAuthConfig inboundAuthConfig = new InboundAuthConfig();
				IndexerConfig indexerConfig = new IndexerConfig();
				DatasetProviderConfig datasetProviderConfig = new DatasetProviderConfig();
				QueryConfig queryConfig = new QueryConfig();
				
				// Every property is passed, not a filtered subset. Which of the five objects it
				// affects is left to setValueForKey, and only datasetProviderConfig is returned.
				Iterator<String> it = props.keySet().iterator();
				while (it.hasNext()) {
					String k = it.next();
					ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, props.get(k));
				}

				return datasetProviderConfig.toBytes();
				
			}else{
				throw new TransformException(MessageFormat.format(Messages.getServerString("AppConfigTransformer.error.key"), new Object[]{key})); 
			}
		} catch (JenaException e) {
			throw new TransformException(e);
		} catch (JSONException e) {
			throw new TransformException(e);
		}
	}

}
