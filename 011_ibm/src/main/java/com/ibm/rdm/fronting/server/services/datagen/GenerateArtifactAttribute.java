/*
 * Creates artifact attribute definitions for a component as a Callable. The constructor takes the
 * component info and picks two lists of data type URLs out of a map. call() then turns each URL in
 * the first list into a single-valued definition and each URL in the second into a multi-valued
 * one, each titled with a fresh UUID, and wraps them in type-create requests. It sends each group
 * as one bulk call scoped to the component's project, component and configuration. It returns a
 * map from the localized enum and mv keys to the server URIs created, and a group with no requests
 * gets no entry.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.types.ITypeService;
import com.ibm.rdm.fronting.server.services.types.TypeParams;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateArtifactAttribute implements Callable {

	private static Log logger = LogFactory.getLog(GenerateArtifactAttribute.class);
	private String configUrl;
	private ComponentInfo compInfo;
	/**
	 * Both lists start empty, so a map without a matching key leaves call() with nothing to create
	 * for that group.
	 */
	private List<String> enumAttList = Lists.newArrayList();
	private List<String> mvAttList = Lists.newArrayList();
	
	/**
	 * Copies the configuration URL at construction; later changes to compInfo.currentConfig do not
	 * affect this instance.
	 */
	public GenerateArtifactAttribute(ComponentInfo compInfo, Map<String, List<String>> attributeTypes) {
		this.compInfo = compInfo;
		this.configUrl = compInfo.currentConfig;
		
		if (attributeTypes.containsKey("enum")) {
			this.enumAttList = attributeTypes.get(RRSNLS.getNLS(Messages.class).enumKey);
		}
		
		if (attributeTypes.containsKey("mv")) {
			this.mvAttList = attributeTypes.get(RRSNLS.getNLS(Messages.class).mvKey);
		}
	}
	
	@Override
	public Map<String, List<String>> call() throws Exception {
		List<IServiceRequest> enumRequests = Lists.newArrayList();
		List<IServiceRequest> mvRequests = Lists.newArrayList();
		List<String> enumReturnUrls = Lists.newArrayList();
		List<String> mvReturnUrls = Lists.newArrayList();
		// The concurrent map rejects null values, which the lists put here never are.
		Map<String, List<String>> returnMap = Maps.newConcurrentMap();
		
		DatagenParams params = new DatagenParams();
		params.setProjectContext(this.compInfo.projectUrl)
			.setComponent(this.compInfo.componentUrl)
			.setConfigurationUri(this.configUrl);
		
		long begin = System.currentTimeMillis();
		if (enumAttList != null && !enumAttList.isEmpty()) {
			for (String enumAttributeUrl : enumAttList) {
				// The URL becomes the attribute's range, and the enum group is created
				// single-valued.
				AttributeDefinition def = generateArtifactAttribute(enumAttributeUrl, false);
				enumRequests.add(generateServiceRequest(def.getModel()));
			}
		}
		
		if (mvAttList != null && !mvAttList.isEmpty()) {
			for (String mvAttributeUrl : mvAttList) {
				// Same as the enum loop, but each attribute is marked multi-valued.
				AttributeDefinition def = generateArtifactAttribute(mvAttributeUrl, true);
				mvRequests.add(generateServiceRequest(def.getModel()));
			}
		}
		
		int numCreated = 0;
		
		if (!enumRequests.isEmpty()) {
			List<IServiceExchange> enumExchanges = CoreServices.bulk(params, enumRequests);

			// Stops at the first exchange with an error, so later exchanges are ignored even if
			// they succeeded; with results ok, ok, error, ok, two URLs are kept and numCreated
			// rises by 2.
			for (IServiceExchange ex : enumExchanges) {
				
                if (ex.getError() != null) {
                    break;
                }
                
                enumReturnUrls.add(ex.getResponse().getServerPathURI());
                numCreated++;
			}
			
			// Put even when the list is empty, which happens when the first exchange fails.
			returnMap.put(RRSNLS.getNLS(Messages.class).enumKey, enumReturnUrls);
		}
		
		if (!mvRequests.isEmpty()) {
			List<IServiceExchange> mvExchanges = CoreServices.bulk(params, mvRequests);

			for (IServiceExchange ex : mvExchanges) {
				
                if (ex.getError() != null) {
                    break;
                }
                
                mvReturnUrls.add(ex.getResponse().getServerPathURI());
                numCreated++;
			}
			
			returnMap.put(RRSNLS.getNLS(Messages.class).mvKey, mvReturnUrls);
		}
		
		logger.info(new StringBuilder("Generating ").append(numCreated).append(" artifact attributes took ").append(System.currentTimeMillis() - begin).append(" ms").toString());
		
		return returnMap;
	}
	
	protected IServiceRequest generateServiceRequest(Model model) {
		// The same placeholder-based URI both picks the type resource out of the definition's
		// model and is sent as the concept URI.
		String resourceURI = RRCConstants.Service.Types.getFrontingUrl("EMPTY_TYPE_PLACEHOLDER");
		TypeParams typeParams = new TypeParams();
		
		typeParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		typeParams.setType(model.getResource(resourceURI));
		typeParams.setSkipValidationDuringTypeImport(true);
		typeParams.setConceptUri(resourceURI);
		typeParams.setProjectContext(this.compInfo.projectUrl);
		typeParams.setComponent(this.compInfo.componentUrl);
		// The request runs with preauthorization and without validation, within the same
		// configuration as the bulk call.
		typeParams.setPreauthorizedUser();
		typeParams.setConfigurationUri(configUrl);
		
		IServiceRequest serviceRequest = ITypeService.CREATE.create(typeParams);
		return serviceRequest;
	}
	
	/**
	 * The datatype argument receives an attribute type URL from the lists and is used as the
	 * range; the attribute is never mandatory.
	 */
	private AttributeDefinition generateArtifactAttribute(String datatype, boolean isMultiValued) {
		// The UUID suffix keeps each title unique, e.g. "Artifact attribute_" followed by a new
		// UUID value on every call.
		String title = new StringBuilder("Artifact attribute_").append(UUID.generate().getUuidValue()).toString();
		AttributeDefinition attDef = new AttributeDefinition();
		attDef.setTitle(title);
		attDef.setMultiValued(isMultiValued);
		attDef.setMandatory(false);
		attDef.setRange(datatype);
		return attDef;
	}
}
