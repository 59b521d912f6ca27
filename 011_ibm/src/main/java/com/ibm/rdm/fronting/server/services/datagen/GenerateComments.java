/*
 * Generates test comment data for one component configuration. call picks a share of the
 * artifacts, collections, modules and module artifacts, and posts numCommentsPerResource top-level
 * comments on each picked resource. It records those comments on the ComponentInfo, then posts one
 * reply to a share of them. findResourceUris chooses the resources and prefers ones that have no
 * comment yet. Each post goes through generateCommentParams, which builds the comment XML and
 * opens a fresh mapping change set; createComments or createCommentReplies then sends it through
 * CommentsService and commits that change set against the new comment URI.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.ibm.rdm.client.api.comments.Comment;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.comments.CommentsService;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateComments implements Callable<Object> {

	private Log logger = LogFactory.getLog(GenerateComments.class);
	IMappingService mappingService;
	private ComponentInfo compInfo;
	private DatagenParams params;
	/**
	 * Copied from compInfo.currentConfig at construction. Every list lookup and request in this
	 * object uses this value, even if the component's current configuration changes later.
	 */
	String configUrl;
	/**
	 * Replaces the empty text element of the serialized comment, so each generated comment carries
	 * an empty XHTML div as its body.
	 */
	private final String commentText = "<text><div xmlns=\"http://www.w3.org/1999/xhtml\"></div></text>";
	
	/**
	 * Builds the shared params once; generateCommentParams takes the project, component and
	 * mapping settings for every request from them.
	 */
	public GenerateComments(ComponentInfo compInfo) {
		this.mappingService = ServiceManager.getService(this, IMappingService.class);
		this.compInfo=compInfo;
		configUrl=compInfo.currentConfig;
		params=new DatagenParams();
		params.setProjectContext(compInfo.projectUrl);
		params.setComponent(compInfo.componentUrl);
		params.setConfigurationUri(configUrl);
	}

	@Override
	public Object call() throws Exception {
		logger.info("Generating comments....");
		// Each picked resource is queued this many times below, so it gets this many separate
		// top-level comments.
		int numCommentsPerRes = DatagenCreateTask.componentProperties.numCommentsPerResource;
		List<String> artifactUrls = compInfo.getArtifactUrls(configUrl);
		List<String> moduleUrls = compInfo.getModuleUrls(configUrl);
		List<String> moduleArtifactUrls = compInfo.getBindingUrls(configUrl);
		List<String> collectionUrls = compInfo.getCollectionUrls(configUrl);
		// These counts are truncated. For example, 7 artifacts at 0.5 gives 3, and any share below
		// one whole resource gives 0, which skips that kind of resource entirely.
		int artifactNumToCreate = (int) (artifactUrls.size() * DatagenCreateTask.componentProperties.artifactCommentPercent);
		int collectionNumToCreate = (int) (collectionUrls.size() * DatagenCreateTask.componentProperties.collectionCommentPercent);
		int moduleNumToCreate = (int) (moduleUrls.size() * DatagenCreateTask.componentProperties.moduleCommentPercent);
		int maNumToCreate = (int)(moduleArtifactUrls.size()*DatagenCreateTask.componentProperties.moduleArtifactCommentPercent);
		List<String> artifactsublist=Lists.newArrayList();//List of URLs of the artifact that we actually need to comment on
		List<String> collectionsublist=Lists.newArrayList();
		List<String> modulesublist=Lists.newArrayList();
		List<String> modArtsublist=Lists.newArrayList();
		// Maps existing comment URIs to the resource each comment is on; findResourceUris reads
		// the values to favour resources that have no comment yet.
		Map<String, String> rootComments = compInfo.getCommentUrls();
		
		//Pick the resources that get a comment
		if (artifactNumToCreate > 0) {
			// When the share covers the whole list, every resource is taken directly without the
			// search.
			if(artifactNumToCreate==artifactUrls.size()){artifactsublist.addAll(artifactUrls);}
			else{artifactsublist.addAll(findResourceUris(rootComments,artifactUrls,artifactNumToCreate));}}
		if (collectionNumToCreate > 0) {
			if(collectionNumToCreate==collectionUrls.size()){collectionsublist.addAll(collectionUrls);}
			else{collectionsublist.addAll(findResourceUris(rootComments, collectionUrls, collectionNumToCreate));}}
		if (moduleNumToCreate > 0) {
			if(moduleNumToCreate==moduleUrls.size()){modulesublist.addAll(moduleUrls);}
			else{modulesublist.addAll(findResourceUris(rootComments, moduleUrls, moduleNumToCreate));}}
		if (maNumToCreate > 0) {
			if(maNumToCreate==moduleArtifactUrls.size()){modArtsublist.addAll(moduleArtifactUrls);}
			else{modArtsublist.addAll(findResourceUris(rootComments,moduleArtifactUrls,maNumToCreate));}}
		logger.info(artifactUrls.size()+" artifacts found in current config. "+artifactsublist.size()+" artifacts to get a comment");
		logger.info(moduleUrls.size()+" modules found in current config. "+modulesublist.size()+" modules to get a comment");
		logger.info(moduleArtifactUrls.size()+" module artifacts found in current config. "+modArtsublist.size()+" module artifacts to get a comment");
		logger.info(collectionUrls.size()+" collections found in current config. "+collectionsublist.size()+" collections to get a comment");
		
		List<String> artifactList=Lists.newArrayList();
		List<String> moduleList=Lists.newArrayList();
		List<String> collectionList=Lists.newArrayList();
		List<String> moduleArtifactList=Lists.newArrayList();
		// Appends each sublist once per iteration, so with 2 comments per resource and sublist
		// [A,B] the list becomes [A,B,A,B].
		for(int numComments=0;numComments<numCommentsPerRes;numComments++)
		{
			if(artifactsublist!=null && artifactsublist.size()>0)artifactList.addAll(artifactsublist);
			if(collectionsublist!=null && collectionsublist.size()>0)collectionList.addAll(collectionsublist);
			if(modulesublist!=null && modulesublist.size()>0)moduleList.addAll(modulesublist);
			if(modArtsublist!=null && modArtsublist.size()>0)moduleArtifactList.addAll(modArtsublist);

		}
		
		// The map is emptied and then refilled with only the comments created in this call, keyed
		// by new comment URI with the commented resource as value. The record and reply steps
		// below therefore see new comments only.
		rootComments.clear();
		if(artifactList.size()>0){
			long begin=System.currentTimeMillis();
			rootComments.putAll(createComments(artifactList));
			// The map was empty before this putAll, so its size here is the number of artifact
			// comments.
			logger.info(String.format(RRSNLS.getNLS(Messages.class).artifactCommentTimer,rootComments.size(),System.currentTimeMillis()-begin));
		}
		if(collectionList.size()>0){
			long begin=System.currentTimeMillis();
			Map<String,String> tempMap=createComments(collectionList);
			rootComments.putAll(tempMap);
			logger.info(String.format(RRSNLS.getNLS(Messages.class).collectionCommentTimer,tempMap.size(),System.currentTimeMillis()-begin));
		}
		if(moduleList.size()>0){
			long begin=System.currentTimeMillis();
			Map<String,String> tempMap=createComments(moduleList);
			rootComments.putAll(tempMap);
			logger.info(String.format(RRSNLS.getNLS(Messages.class).moduleCommentTimer,tempMap.size(),System.currentTimeMillis()-begin));
		}
		if(moduleArtifactList.size()>0){
			long begin=System.currentTimeMillis();
			Map<String,String> tempMap=createComments(moduleArtifactList);
			rootComments.putAll(tempMap);
			logger.info(String.format(RRSNLS.getNLS(Messages.class).moduleArtifactCommentTimer,tempMap.size(),System.currentTimeMillis()-begin));
		}
		
		//Record the new root comments
		compInfo.addToCommentUrls(rootComments);
		//Create replies to a share of the root comments.
		int repliesToCreate=(int)(rootComments.size()*DatagenCreateTask.componentProperties.commentReplyPercent);
		if(repliesToCreate> 0){
			logger.info("Generating comment replies...");
			long begin = System.currentTimeMillis();
			//Map of root comment URLs to the URLs of the commented resources
			Map<String,String> tempmap=new HashMap<String,String>();
			// The chosen keys are the first repliesToCreate in the map's iteration order, not a
			// random sample.
			List<String> templist=Lists.newArrayList(rootComments.keySet());
			templist=templist.subList(0,repliesToCreate);
			//only apply to #repliesToCreate root comments
			for(String tempUrl:templist)
			{
				String temp = rootComments.get(tempUrl);
				tempmap.put(tempUrl, temp);
			}
		
			// Each chosen root comment gets exactly one reply; the same map is passed for both
			// parameters.
			Map<String, String> tempComments = createCommentReplies(tempmap,tempmap);
			logger.info(String.format(RRSNLS.getNLS(Messages.class).totalCommentsTimer,
					tempComments.size(), System.currentTimeMillis()-begin));
		}
		// The Callable result carries nothing; the generated comments are stored on compInfo
		// instead.
		return null;
	}

	
	/**
	 * Generate a list of unique resource URIs to apply comments to
	 * @param rootComments
	 * @param resourceList
	 * @param num
	 * @return the chosen resource URIs
	 */
	private List<String> findResourceUris(Map<String, String> rootComments,
			List<String> resourceList, int num) {
		List<String> returnList = Lists.newArrayList();
		int index = 0;
		int listSize=resourceList.size();
		boolean firstPass=false;
		// Walks the list at most twice. On the first walk, while firstPass is false, it skips
		// resources that already appear as a value in rootComments; on the second walk it takes
		// any resource not yet chosen. For example, with [A,B,C], A already commented and num 3,
		// the first walk picks B and C, wraps, and the second walk picks A. If the second walk
		// also ends short of num, the partial list is returned with a warning.
		while (returnList.size() < num) {
			if (index >= listSize) {
				index = 0;
				if (firstPass) {
					logger.warn("Problem with the comment logic when resources to comment on.");
					return returnList;
				} else {
					firstPass = true;
				}
			}
			String temp = resourceList.get(index);
			// The returnList.contains check keeps the result free of duplicates in both passes.
			if ((rootComments.containsValue(temp) && firstPass == false)||(returnList.contains(temp))) {
				// Don't try to create more than one comment per resource on
				// the first pass
				index++;
			} else {
				// on first pass, create a comment if not already created.
				returnList.add(temp);
				index++;
			}
		}
		return returnList;
	}

	/**
	 * Posts one top-level comment per entry, so duplicate URLs in the list get separate comments.
	 * Returns a map from new comment URI to resource URL.
	 */
	private Map<String, String> createComments(List<String> resourceUrls) {
		Map<String, String> commentedResources = new HashMap<String, String>();
		for (String resourceUrl : resourceUrls) {
			RestParams restParams = generateCommentParams(resourceUrl,
					String.format(RRSNLS.getNLS(Messages.class).comment), "", "");
			// The change set is read before the post so that the mapping commit below uses the one
			// opened for this comment.
			String cs = restParams.getMappingChangeSet();
			IServiceResponse commentResponse = new CommentsService().doPost(restParams);
			String commentUri = commentResponse.getServerPathURI();
			commentedResources.put(commentUri, resourceUrl);
			MappingParameters mp = restParams.init(new MappingParameters());
			mp.setConceptUri(commentUri).setMappingChangeSet(cs);

			// A failed commit is only logged; the comment stays in the returned map and the loop
			// goes on.
			try{
				mappingService.commit(mp);}
			catch(Exception e){logger.warn("Failed to commit mapping for "+commentUri);logger.warn(e);}
		}
		return commentedResources;
	}

	private Map<String, String> createCommentReplies(Map<String, String> parentComments, Map<String,String> rootComments) { //Needs the root comments so that we know which resource is being commented on.
		Set<String> commentUrls=rootComments.keySet();
		Map<String, String> commentedResources = new HashMap<String, String>();
		for (String commentUrl : commentUrls) {
			String resourceUrl=rootComments.get(commentUrl);
			// Each reply names the root comment as both its parent and its root, so replies are
			// one level deep. The map value supplies the resource the reply is attached to.
			RestParams restParams = generateCommentParams(resourceUrl,
					String.format(RRSNLS.getNLS(Messages.class).comment),
							commentUrl, commentUrl);
			String cs = restParams.getMappingChangeSet();
			IServiceResponse commentResponse = new CommentsService().doPost(restParams);
			String commentUri = commentResponse.getServerPathURI();
			// Keys are reply URIs, but the values are still the resource URL, not the parent
			// comment.
			commentedResources.put(commentUri, resourceUrl);
			MappingParameters mp = restParams.init(new MappingParameters());
			mp.setConceptUri(commentUri).setMappingChangeSet(cs);

			try{mappingService.commit(mp);}
			catch(Exception e){logger.warn("Failed to commit mapping for "+commentUri);logger.warn(e);}
		}
		return commentedResources;
	}

	/**
	 * Sets up the RestParams object for generating the create comment request
	 * @param resourceUrl Resource being commented on
	 * @param title Title of the comment
	 * @param parentComment The immediate parent comment URL for replies
	 * @param rootComment The root comment URL that begins the comment thread (empty for top-level comments)
	 * @return the request parameters
	 */
	private RestParams generateCommentParams(String resourceUrl, String title, String parentComment, String rootComment)
	{
		RestParams restparams = new RestParams();
		
		List<String> directedList = Lists.newArrayList();
		// The comment targets a single resource and has no directed users; empty parent and root
		// strings mark a top-level comment.
		Comment comment = new Comment(title, Lists.newArrayList(resourceUrl), directedList, "", "", "", "", parentComment, rootComment, "");
		try {
			String commentXml = comment.getCommentXML();
			// This only matches if the serialized comment has an empty text element; otherwise the
			// XML is sent unchanged.
			commentXml = commentXml.replace("<text></text>", commentText);
			byte[] contents = commentXml.getBytes("UTF-8");
			InputStream inputStream = StreamUtil.toStream(contents);
			restparams.setStream(inputStream);
		} catch (UnsupportedEncodingException e) {
			logger.warn(e);
		}
		restparams.setMethod("POST");
		restparams.setContentType(HttpContentTypes.Comment.getMimeType());
		restparams.setProjectContext(params.getProjectContext());
		restparams.setComponent(params.getComponent());
		restparams.setConfigurationUri(configUrl);
		// The target resource is passed as the resourceURI query parameter of the comments service
		// URL.
		String requestUrl = RRCConstants.Service.Comments.getFrontingUrl() + "?resourceURI=" + resourceUrl;
		restparams.setURI(requestUrl);
		MappingParameters p = params.init(new MappingParameters());
		p.setPreauthorizedUser();
		p.setMappingChangeSetDescription("DATAGEN_CS");
		p.setConfigurationUri(configUrl);
		// A new change set is opened for every comment request. Callers read it back with
		// getMappingChangeSet and commit it after the post.
		String vvcChangeSet = mappingService.createMappingChangeSet(p);
		restparams.setMappingChangeSet(vvcChangeSet);
		return restparams;
	}
}
