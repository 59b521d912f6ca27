/*
 * Generates random links between the resources of one configuration and commits a mapping for each
 * new link. call() gathers artifact, collection, module and binding URLs from ComponentInfo, takes
 * a leading fraction of each kind as link sources and skips resources already linked, then narrows
 * the target pool to the remaining resources. Each source is repeated linksPerResource times and
 * passed to createLinkRequests, which opens one mapping change set and sends create-link requests
 * in bulk batches. The returned exchanges are committed through the mapping service, and the
 * sources are recorded in ComponentInfo so later runs leave them out.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.links.internal.LinkServiceUtil;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Raw Callable whose call() returns the List of IServiceExchange produced by the bulk link
 * requests.
 */
public class GenerateLinks implements Callable{
	private static Log logger = LogFactory.getLog(GenerateLinks.class);
	private ComponentInfo compInfo;
	private String configUrl;
	IMappingService mappingService;

	public GenerateLinks(ComponentInfo compInfo) {
		// The mapping service is fetched once here and used later both to open the change set and
		// to commit each link's mapping.
		mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		this.compInfo = compInfo;
		// The configuration is fixed when the task is built, so every list lookup and request
		// below uses the same configuration URL.
		this.configUrl = compInfo.currentConfig;
	}
	
	public Object call()  throws Exception {
		logger.info("Generating links in configuration: " + configUrl);
		List<String> sourceList = Lists.newArrayList();
		List<String> targetList = Lists.newArrayList();
		
		List<String> artifactSourceList = Lists.newArrayList();
		List<String> collectionSourceList = Lists.newArrayList();
		List<String> moduleSourceList = Lists.newArrayList();
		List<String> maSourceList = Lists.newArrayList();

		
		List<String> artifactUrls = compInfo.getArtifactUrls(configUrl);
		List<String> collectionUrls = compInfo.getCollectionUrls(configUrl);
		List<String> moduleUrls = compInfo.getModuleUrls(configUrl);
		List<String> moduleArtifactUrls = compInfo.getBindingUrls(configUrl);
			
	
		// The target pool starts with every resource of all four kinds, and the chosen sources are
		// removed from it further down.
		targetList.addAll(artifactUrls);
		targetList.addAll(collectionUrls);
		targetList.addAll(moduleUrls);
		targetList.addAll(moduleArtifactUrls);
		
		
	
		long begin = System.currentTimeMillis();

		//get the list of already linked resources
		Set<String> linkedResources = compInfo.getLinkedResources();

		// Artifacts
		if(DatagenCreateTask.componentProperties.artifactLinkPercent > 0) {
			// The percent works as a fraction and is truncated, and sources are taken from the
			// front of the list, not at random. With 10 artifacts and 0.35, the size is 3, so
			// indices 0 to 2 are checked. Already-linked URLs among those still count toward the
			// size, so fewer than 3 may be added.
			int size = (int)(artifactUrls.size() * DatagenCreateTask.componentProperties.artifactLinkPercent);
			logger.info(artifactUrls.size() + " artifacts found in current config. " + size + " will get a link");
			for (int index = 0; index < size; index++) {
				String url = artifactUrls.get(index);
				if(!linkedResources.contains(url)) {
					artifactSourceList.add(url);
				}
				
			}
		}
		//Collections
		if(DatagenCreateTask.componentProperties.collectionLinkPercent > 0) {
			// Same truncated-fraction rule as for artifacts, applied to collections.
			int size = (int)(collectionUrls.size() * DatagenCreateTask.componentProperties.collectionLinkPercent);

			logger.info(collectionUrls.size() + " collections found in current config. " + size + " will get a link");

			for (int index = 0; index < size; index++) {
				String url = collectionUrls.get(index);

				if(!linkedResources.contains(url)) {
					collectionSourceList.add(url);
				}
			}
		}
		//Modules
		if(DatagenCreateTask.componentProperties.moduleLinkPercent > 0) {
			// Same rule again, applied to modules.
			int size = (int)(moduleUrls.size() * DatagenCreateTask.componentProperties.moduleLinkPercent);

			logger.info(moduleUrls.size() + " modules found in current config. " + size + " will get a link");

			for (int index = 0; index < size; index++) {
				String url = moduleUrls.get(index);

				if(!linkedResources.contains(url)) {
					moduleSourceList.add(url);
				}
			}
		}
		//Module Artifacts
		if(DatagenCreateTask.componentProperties.moduleArtifactLinkPercent > 0) {
			// Same rule for module artifacts, the URLs returned by getBindingUrls.
			int size = (int)(moduleArtifactUrls.size() * DatagenCreateTask.componentProperties.moduleArtifactLinkPercent);

			logger.info(moduleArtifactUrls.size() + " module artifacts found in current config. " + size + " will get a link");

			for (int index = 0; index < size; index++) {
				String url = moduleArtifactUrls.get(index);

				if(!linkedResources.contains(url)) {
					maSourceList.add(url);
				}
			}
		}

		//remove the ones that will be the source of the link
		targetList.removeAll(artifactSourceList);
		// removeAll drops every occurrence of each source, so a resource that is a source never
		// stays in the pool as a target unless the refill below happens.
		targetList.removeAll(collectionSourceList);
		targetList.removeAll(moduleSourceList);
		targetList.removeAll(maSourceList);
		
		//if the target list is empty, put all items back in so there is something to pick a target from
		if(targetList.isEmpty()) {
			// After this refill, sources can be their own candidate targets again, which is why
			// createLinkRequests rejects a target equal to its source.
			targetList.addAll(artifactUrls);
			targetList.addAll(collectionUrls);
			targetList.addAll(moduleUrls);
			targetList.addAll(moduleArtifactUrls);
		}
		
		// Counts the distinct sources chosen before they are repeated. It is used only in the log
		// message.
		int sourceLinkSize = artifactSourceList.size() + collectionSourceList.size() + moduleSourceList.size() + maSourceList.size();
		
		// Each source is added linksPerResource times and each copy later gets its own random
		// target. With 2 sources and linksPerResource 3, sourceList holds 6 entries. A value of 0
		// produces no links.
		for (int num = 0; num < DatagenCreateTask.componentProperties.linksPerResource; num++) {
			sourceList.addAll(artifactSourceList);
			sourceList.addAll(collectionSourceList);
			sourceList.addAll(moduleSourceList);
			sourceList.addAll(maSourceList);
		}
		
		logger.info("Number of links that will be the source of the link " + sourceLinkSize + " . Number of links available to be the target of the link " + targetList.size());

		
		List<IServiceExchange> exchanges = createLinkRequests(sourceList, targetList);
		
		//Now that the links have been created, commit their mappings
		for (IServiceExchange ex: exchanges) {
			IServiceRequest req = ex.getRequest();
			IServiceResponse response = ex.getResponse();
			// The server path of the created link becomes both the concept URI and the version URI
			// of its mapping.
			String uri = response.getServerPathURI();
			ServiceParams serviceParams = req.getParameters();
			// The request parameters carry the mapping change set that createLinkRequests stored
			// in restParams, so each commit goes into that change set.
			MappingParameters mapping = serviceParams.as(MappingParameters.class);
			mapping.setConceptUri(uri).setVersionUri(uri);
			mappingService.commit(mapping);

		}
		
		// The elapsed time counts from begin, so it covers source selection, the bulk requests and
		// all the mapping commits.
		logger.info(String.format(RRSNLS.getNLS(Messages.class).linkTimer, exchanges.size(), (System.currentTimeMillis()-begin)));

		//add what we just linked to the list of linked resources in componentInfo so we don't link them again
		compInfo.addToLinkedResources(Sets.newHashSet(sourceList));
		
		// These are the exchanges from every bulk batch in send order, with one per request that
		// was actually sent.
		return exchanges;
		
		
	}
	
	/**
	 * Creates link creation service requests based on the available source URLs and target URLs
	 * @param sourceList URLs of the link sources
	 * @param targetList URLs available as link targets
	 * @return the exchanges of the bulk link creation requests
	 */
	private List<IServiceExchange> createLinkRequests(List<String> sourceList, List<String> targetList) {
		List<IServiceRequest> requests = Lists.newArrayList();

		// All requests share this one RestParams, so the project, component, configuration and
		// change set set here apply to every batch.
		String requestUrl = RRCConstants.Service.Links.getFrontingUrl();
		RestParams restParams = new RestParams();
		restParams.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(configUrl);
		
		//create a mapping changeset
		String vvcChangeSet = mappingService.createMappingChangeSet(restParams.init(new MappingParameters()));
		
		restParams.setMappingChangeSet(vvcChangeSet);
		
		List<String> linkTypesList = compInfo.getLinkTypesList();
		
		Random random = new Random();
		
		List<IServiceExchange> exchanges = Lists.newArrayList();
		for(String source: sourceList) {
			String target = null;
			// The link type is picked uniformly at random for each link. An empty type list makes
			// nextInt throw IllegalArgumentException.
			String typeUri = linkTypesList.get(random.nextInt(linkTypesList.size()));
			
			//skip the source if no target other than itself is available
			boolean hasOtherTarget = false;
			// This scan guarantees that the retry loop below can end. Without it, a pool holding
			// only this source or empty entries would loop forever.
			for (String candidate : targetList) {
				if (!Strings.isNullOrEmpty(candidate) && !source.equals(candidate)) {
					hasOtherTarget = true;
					break;
				}
			}
			if (!hasOtherTarget) {
				continue;
			}
			
			//keep generating target links until it isn't the same as the source
			//we don't want links pointing to themselves
			while (Strings.isNullOrEmpty(target) || (source.equals(target))) {
				// The target is drawn with replacement, so one resource can receive several links.
				target = targetList.get(random.nextInt(targetList.size()));
			}
			IServiceRequest request = LinkServiceUtil.createCreateLinkRequest(source, target, typeUri, configUrl, compInfo.projectUrl, requestUrl, restParams, null, null, null,null);
			requests.add(request);
			
			//only do this when the size of the list reaches the requests bulk max
			if (requests.size() >= DatagenCreateTask.componentProperties.reqMaxBulk) {
				
				// Sends the batch once it reaches reqMaxBulk and clears it, so no single bulk call
				// carries more than that many requests.
				exchanges.addAll(CoreServices.bulk(restParams, requests));
				requests.clear();
			}
		}
		// Flushes the last partial batch. It is skipped when every source was dropped or the count
		// divided evenly.
		if (!requests.isEmpty()) {
			exchanges.addAll(CoreServices.bulk(restParams, requests));
		}
		
		logger.info("Generated " + exchanges.size() + " requests to create links");

		// The caller commits mappings for exactly these exchanges, so any dropped source gets no
		// mapping.
		return exchanges;
	}

	
}
