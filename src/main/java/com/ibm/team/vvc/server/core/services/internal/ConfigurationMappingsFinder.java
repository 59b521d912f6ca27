/*
 * Looks up the mapping and version that one configuration selects for each given concept. It runs
 * one of two query templates through the request's query service. The templates are static fields
 * filled by QueryTemplateLoader in the static initializer, so they are loaded before any instance
 * queries. A configuration with no base uses the flat template; one with a base uses the
 * incremental template and also passes the base. Both public find methods record a session-metrics
 * entry in a finally block, so the entry is added even when a query throws.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.collect.Maps;
import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.SessionMetricsInfo;
import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QParams;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService.MappingAndVersion;
import com.ibm.team.vvc.server.core.metadata.Conf;

import java.util.List;
import java.util.Map;

public class ConfigurationMappingsFinder {

	
	/**
	 * Not assigned in this class; QueryTemplateLoader.load sets it when the class initializes.
	 */
	@Optimized(workItems={"41125"})
        public static QTemplate findVersionInFlatConf;
        
        @Optimized(workItems={"41125"})
        public static QTemplate findVersionInIncrementalConf;
        
        static {
                QueryTemplateLoader.load(ConfigurationMappingsFinder.class);
        }
        
        /**
         * The context supplies the query service, and the configuration fixes which configuration
         * every lookup by this instance runs against.
         */
        private final RequestContext context;
        private final Conf configuration;
        
        public ConfigurationMappingsFinder(RequestContext context, Conf configuration) {
                this.context = context;
                this.configuration = configuration;
        }
        
       /**
        * find all concept mappings and version associated to each concept based on the configuration that has been used to create this instance
        */
        public Map<String, MappingAndVersion> find(List<String> concepts) {
        	SessionMetricsInfo info = new SessionMetricsInfo();
        	info.description = "Getting versions using configurations";
        	try {
	                Map<String,MappingAndVersion> res = Maps.newHashMap();
	                for (String concept : concepts) {
	                        res.put(concept, doFind(concept));
	                }
	                return res;
        	} finally {
        		SessionMetrics.instance.addInfo(info);
        	}
        }
        
        /**
        * find the mapping and associated version for a concept based on the configuration that has been used to create this instance
        */
        public MappingAndVersion find(String concept) {
        	SessionMetricsInfo info = new SessionMetricsInfo();
        	info.description = "Getting versions using configurations";
        	try {
        		return  doFind(concept);
        	} finally {
        		SessionMetrics.instance.addInfo(info);
        	}
        }
        
        private MappingAndVersion doFind(String concept) {
                MappingAndVersion res = new MappingAndVersion();
                QTemplate template = null;
                QParams params = null;
                // A configuration with no base is looked up on its own; otherwise the base URI is
                // added as a third query parameter.
                if (configuration.base==null) {
                        template = findVersionInFlatConf;
                        params = QParams.of("configuration",configuration.getUri(),"concept",concept);
                } else {
                        template = findVersionInIncrementalConf;
                        params = QParams.of("configuration",configuration.getUri(),"concept",concept,"base",configuration.base.toString());
                }
                QResults qResults = context.getQueryService().query(new Query(template,params),QOption.SYNC_INDEX);
                // With no rows, the result is returned with its fields as the MappingAndVersion
                // constructor left them.
                if (qResults.isEmpty()) {
                        return res;
                }
                String mapping=null, version=null, baseMapping=null, versionSelectedInBase=null;
                // Each row overwrites the four variables, so when several rows come back only the
                // last row's values are used.
                for (QResult qResult: qResults) {
                        mapping = qResult.get("mapping");
                        version = qResult.get("version");
                        baseMapping = qResult.get("baseMapping");
                        versionSelectedInBase = qResult.get("versionSelectedInBase");
                }
                // A mapping found directly in the configuration takes precedence over the base's
                // mapping. Example: mapping null, baseMapping "m1" and versionSelectedInBase "v3"
                // give mapping "m1" with version "v3". If both are null, the result stays
                // unfilled.
                if (mapping != null) {
                        res.mapping= mapping;
                        res.version = version;
                } else if (baseMapping != null) {
                        res.mapping= baseMapping;
                        res.version = versionSelectedInBase;
                }
                return res;
        }
	
}
