/*
 * Builds batches of create requests for enumerated attribute types, submits each batch in bulk,
 * and returns the created types' server URLs grouped under two localized keys. call() sizes both
 * batches from the ComponentInfo counts, and the make*Types helpers build one request per type.
 * Each request is built by generateAttributeType, which makes the type model, and
 * generateServiceRequest, which wraps that model in type-service parameters. Types in the first
 * batch get no list items, while second-batch types get getDataTypeValueCount() items each. The
 * component's current configuration is read once at construction and used for every request and
 * for both bulk calls.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.types.ListItem;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.types.ITypeService;
import com.ibm.rdm.fronting.server.services.types.TypeParams;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Callable task whose result maps a localized batch key to the URLs of the types that were created
 * in that batch.
 */
public class GenerateAttributeTypes implements Callable {
	
	private static Log logger = LogFactory.getLog(GenerateAttributeTypes.class);
	private ComponentInfo compInfo;
	
	private String configUrl;
	
	public GenerateAttributeTypes(ComponentInfo compInfo) {
		this.compInfo = compInfo;
		// Captured once, so a later change to compInfo.currentConfig does not affect a task that
		// already exists.
		this.configUrl = compInfo.currentConfig;
	}


	
	/**
	 * Counts come from the product of a type count and customAttributeCount, and quarters of it go
	 * to the int, float and makeDateTypes helpers. Example: 3 enum types times 6 custom attributes
	 * is 18, so numToCreate is 4, giving 4 requests from each of those three helpers. The
	 * remainder 2 is non-zero, so strings get 5, for 17 requests in all. With a product below 4
	 * (for example 3), the else branch makes 3 string types only. The remainder only ever adds one
	 * extra string type.
	 */
	@Override
	public Map<String, List<String>> call() throws Exception {
		List<IServiceRequest> enumTypeRequests = Lists.newArrayList();
		List<IServiceRequest> multivalueTypeRequests = Lists.newArrayList();
		Map<String, List<String>> returnMap = new HashMap<String, List<String>>();
		
		int customAttributeCount = compInfo.getCustomAttributeCount();
		int valueCount = compInfo.getDataTypeValueCount();
		//enum types count
		int enumTypeCount = compInfo.getEnumTypeCount();
		
		//multi value type count
		int multiValueTypeCount = compInfo.getMultiValueTypeCount();

		// These bulk parameters carry no folder, only the project, component and configuration.
		DatagenParams params = new DatagenParams();
		params.setProjectContext(compInfo.projectUrl).
					setComponent(compInfo.componentUrl).
					setConfigurationUri(configUrl);
		long begin = System.currentTimeMillis();
		if(compInfo.canGenerateEnumTypes()) {
			int numToCreate = (enumTypeCount * customAttributeCount)/4;
			if ((enumTypeCount * customAttributeCount) >= 4) {
				boolean addExtra = ((enumTypeCount * customAttributeCount)%4) > 0; 
				///do the rest int/float/date enums
				enumTypeRequests.addAll(makeIntTypes(numToCreate, 0));
				enumTypeRequests.addAll(makeFloatTypes(numToCreate, 0));
				enumTypeRequests.addAll(makeDateTypes(numToCreate, 0));
				if(addExtra) {
					numToCreate += 1;
				}
			} else {
				// Small products skip the numeric kinds entirely and all go to string types.
				numToCreate = (enumTypeCount * customAttributeCount);
			}
			//do the rest of string enums
			enumTypeRequests.addAll(makeStringTypes(numToCreate, 0));
		}
		
		//do mv attribute types
		if(compInfo.canGenerateMVTypes()) {
			int numToCreate2 = (multiValueTypeCount * customAttributeCount)/4;
			if ((multiValueTypeCount * customAttributeCount) >= 4) {
				boolean addExtra = ((multiValueTypeCount * customAttributeCount)%4) > 0; 
				///do the rest int/float/date mv attr types
				multivalueTypeRequests.addAll(makeIntTypes(numToCreate2, valueCount));
				multivalueTypeRequests.addAll(makeFloatTypes(numToCreate2, valueCount));
				multivalueTypeRequests.addAll(makeDateTypes(numToCreate2, valueCount));
				if(addExtra) {
					numToCreate2 += 1;
				}
			} else {
				numToCreate2 = (multiValueTypeCount * customAttributeCount);
			}
			//do the rest of string mv attribute types
			multivalueTypeRequests.addAll(makeStringTypes(numToCreate2, valueCount));
		}
		// Counts only exchanges whose URL was recorded, across both batches, for the timing log.
		int numCreated = 0;
		if(!enumTypeRequests.isEmpty()) {
			List<IServiceExchange> exchanges = CoreServices.bulk(params, enumTypeRequests);
			List<String> enumAttUrls = Lists.newArrayList();
			for(IServiceExchange ex : exchanges) {
				if(ex.getError() != null) {
					// Stops at the first failed exchange, so URLs of any later successful
					// exchanges in this batch are not collected and the key holds only the
					// successes before the failure.
					break; //save detail?
				}
				enumAttUrls.add(ex.getResponse().getServerPathURI());
				numCreated++;
			}
			// The map key is the localized enumKey message, so callers must look results up
			// through the same Messages bundle.
			returnMap.put(((Messages) RRSNLS.getNLS(Messages.class)).enumKey, enumAttUrls);
	
		}
		if(!multivalueTypeRequests.isEmpty()) {
			List<IServiceExchange> exchanges = CoreServices.bulk(params, multivalueTypeRequests);
			List<String> mvAttUrls = Lists.newArrayList();
			for(IServiceExchange ex : exchanges) {
				if(ex.getError() != null) {
					// Unlike the enum loop, this one logs the error before stopping.
					logger.warn(ex.getError());
					break; //save detail?
				}
				mvAttUrls.add(ex.getResponse().getServerPathURI());
				numCreated++;
			}
			returnMap.put(((Messages) RRSNLS.getNLS(Messages.class)).mvKey, mvAttUrls);
		}
			
		logger.info("Generating " + numCreated + " data types took " + (System.currentTimeMillis() - begin) + " ms");
		return returnMap;
	}

	/**
	 * Uses one fixed placeholder fronting URL both as the concept URI and as the URI used to pick
	 * the type resource out of the model. Validation during import is skipped and the request runs
	 * as a preauthorized user in this component's project and configuration.
	 */
	protected IServiceRequest generateServiceRequest(Model model) {
		//construct uri
		String resourceURI = RRCConstants.Service.Types.getFrontingUrl("EMPTY_TYPE_PLACEHOLDER");
		TypeParams typeParams = new TypeParams();
		typeParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		typeParams.setType(model.getResource(resourceURI));
		typeParams.setSkipValidationDuringTypeImport(true);
		typeParams.setConceptUri(resourceURI);
		typeParams.setProjectContext(compInfo.projectUrl);
		typeParams.setComponent(compInfo.componentUrl);
		typeParams.setPreauthorizedUser();
		typeParams.setConfigurationUri(configUrl);
		IServiceRequest serviceRequest = ITypeService.CREATE.create(typeParams);
		return serviceRequest;
	}
	
	private List<IServiceRequest> makeIntTypes(int numToCreate, int attValueCount) {
		List<IServiceRequest> requestList = Lists.newArrayList();
		for(int index = 0; index < numToCreate; index++ ) {
			AttributeType typeModel = generateAttributeType(XSD.xint, attValueCount);
			requestList.add(generateServiceRequest(typeModel.getModel()));
		}
		return requestList;
	}
	
	private List<IServiceRequest> makeFloatTypes(int numToCreate, int attValueCount) {
		List<IServiceRequest> requestList = Lists.newArrayList();
		for(int index = 0; index < numToCreate; index++ ) {
			AttributeType typeModel = generateAttributeType(XSD.xfloat, attValueCount);
			requestList.add(generateServiceRequest(typeModel.getModel()));
		}
		return requestList;
	}
	
	private List<IServiceRequest> makeDateTypes(int numToCreate, int attValueCount) {
		List<IServiceRequest> requestList = Lists.newArrayList();
		for(int index = 0; index < numToCreate; index++ ) {
			AttributeType typeModel = generateAttributeType(XSD.xfloat, attValueCount);
			requestList.add(generateServiceRequest(typeModel.getModel()));
		}
		return requestList;
	}
	
	private List<IServiceRequest> makeStringTypes(int numToCreate, int attValueCount) {
		List<IServiceRequest> requestList = Lists.newArrayList();
		for(int index = 0; index < numToCreate; index++ ) {
			AttributeType typeModel = generateAttributeType(XSD.xstring, attValueCount);
			requestList.add(generateServiceRequest(typeModel.getModel()));
		}
		return requestList;
	}
	
	
	/**
	 * The title encodes the value type plus a freshly generated UUID, for example "Attribute
	 * type_string_<uuid>", so repeated calls never produce identical titles. Every type is marked
	 * as an enumeration. With attributeValuesCount 3, it gets items with id and value "0", "1",
	 * "2" and titles "Value0", "Value1", "Value2". A count of 0 or less adds no items.
	 */
	private AttributeType generateAttributeType(Resource attributeType, int attributeValuesCount) {
		
		String title = "Attribute type_";
		if(attributeType.equals(XSD.xint)) title += "int_";
		if(attributeType.equals(XSD.xfloat)) title += "float_";
		if(attributeType.equals(XSD.date)) title += "date_";
		if(attributeType.equals(XSD.xstring)) title += "string_";
		title += UUID.generate().getUuidValue();
		AttributeType att = new AttributeType();
		att.setTitle(title);
		att.setEnumeration(true);
        att.setValueType(attributeType);
        
        for (int index = 0; index < attributeValuesCount; index ++) {
        	String temp = Integer.toString(index);
        	ListItem item = new ListItem();
        	item.setId(temp);
        	item.setTitle("Value" + temp);
        	item.setValue(temp);
        	att.addListItems(item);
        }
		
		return att;	
	}

}
