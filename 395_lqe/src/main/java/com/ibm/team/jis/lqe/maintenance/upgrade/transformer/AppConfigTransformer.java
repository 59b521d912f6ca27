/*
 * Rebuilds the legacy application configuration, stored as an RDF model, as a new AppConfig value.
 * transformValue accepts only keys of type "appconfig" and reads the flat property map through
 * AppConfigEntity. It hands each name/value pair to ConfigUtil.setValueForKey along with five
 * newly created config objects. Only the AppConfig object is serialized and returned. The dataset
 * provider, inbound auth, indexer and query transformers make the same pass over the same record,
 * and each keeps a different object.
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

public class AppConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		try {
			String type = StorageKeyFactory.getTypeFromKey(key);
			if (type != null && type.equals("appconfig")) {
				Model model = ModelUtil.deserializeModel(value);		
				Map<String, String> props = new AppConfigEntity(model).getProperties();
				
				// All five objects are created fresh on each call, so no state carries over
				// between records. setValueForKey takes the full set, but only appConfig is kept
				// after the loop.
				AppConfig appConfig = new AppConfig();
				InboundAuthConfig inboundAuthConfig = new InboundAuthConfig();
				IndexerConfig indexerConfig = new IndexerConfig();
				DatasetProviderConfig datasetProviderConfig = new DatasetProviderConfig();
				QueryConfig queryConfig = new QueryConfig();
				
				Iterator<String> it = props.keySet().iterator();
				while (it.hasNext()) {
					String k = it.next();
					ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, props.get(k));
				}

				return appConfig.toBytes();
				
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
