/*
 * Holds the value conversion shared by the per-entity transformers. The legacy record is read as
 * an RDF model, and its properties are copied into five fresh config pojos. The subclass hook then
 * picks the one pojo whose storage bytes become the new value. Subclasses supply only transformKey
 * and that hook, while transformValue is final, so each of them parses and distributes properties
 * the same way.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.AppConfigEntity;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

/**
 * Transforms previous AppConfig data saved in RDF to the new AppConfig pojo data stored
 * as multiple json entities in the key-value store
 *
 */
abstract class PropertiesConfigTransformer extends AbstractKeyValueTransformer {

	@Override
	public final byte[] transformValue(String nodeId, String capacityName, String oldKey, ByteArrayInputStream inputStream) throws TransformException {
    	try {
        	String type = StorageKeyFactory.getTypeFromKey(oldKey);
        	if (type != null && type.equals("appconfig")) {
        		Model model = ModelUtil.deserializeModel(inputStream);
        		
        		AppConfigEntity config = new AppConfigEntity(model);
        		Map<String, String> props = config.getProperties();
        		
        		// All five pojos are rebuilt from the full property map on every call, even though
        		// only one is returned.
        		AppConfig appConfig = new AppConfig();
            	InboundAuthConfig inboundAuthConfig = new InboundAuthConfig();
            	IndexerConfig indexerConfig = new IndexerConfig();
            	DatasetProviderConfig datasetProviderConfig = new DatasetProviderConfig();
            	QueryConfig queryConfig = new QueryConfig();

            	for (String key : props.keySet()) {
            		// A legacy key mapped to null is still passed on, with a null value.
            		Object value = props.get(key);
            		
            		// the legacy quad filter key maps to the query config's ignore-access-control key
            		if (key.equals("lqe.quadFilter.ignoreAccessControl")) {
            			// Reassigning the loop variable changes only the key handed to ConfigUtil;
            			// props keeps the legacy name.
            			key = IQueryConfig.LQE_IGNORE_ACCESS_CONTROL.toString();
            		}
            		
            		// set the values for the key property in the correct config pojo
            		ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, key, value);
            	}
            	
            	// The raw props go along too, so a subclass can act on legacy keys, as the inbound
            	// auth JTS rule does.
            	IPropertiesConfig pojo = getPropertiesConfigToSave(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, props);
	    			        	
            	return pojo.toStorageBytes();
            	
        	} else {
        		throw new TransformException(MessageFormat.format(Messages.getServerString("AppConfigTransformer.error.key"), oldKey));
        	}
    	} catch (JenaException e) {
    		throw new TransformException(e);
    	} catch (JSONException e) {
    		throw new TransformException(e);
		}
	}
	
	/**
	 * Called after all properties are copied in; the result's toStorageBytes becomes the new
	 * value, so a null return fails there.
	 */
	protected abstract IPropertiesConfig getPropertiesConfigToSave(IAppConfig appConfig, IInboundAuthConfig inboundAuthConfig, IIndexerConfig indexerConfig, IDatasetProviderConfig datasetProviderConfig, IQueryConfig queryConfig, Map<String, String> props);

}
