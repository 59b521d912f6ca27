/*
 * Static helpers for pending links. They clear a working copy's references on every endpoint named
 * in report data, and parse "#"-prefixed id lists. They also gather references from both ends of
 * symmetric link types and test whether an id parses as an int.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;
import com.ibm.team.workitem.rcp.core.internal.csv.UnresolvedLinks.UnresolvedLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnresolvedReferenceUtil {
	
	/**
	 * Grouping by descriptor collapses duplicates, so each endpoint is cleared once. For symmetric
	 * types getReferences covers both ends.
	 */
	public static void removeExistingLinks(WorkItemWorkingCopy workingCopy, ReportData data, IAuditableClient auditableClient, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemReferences references = workingCopy.getReferences();
		Map<IEndPointDescriptor, List<UnresolvedLink>> map = mapEndpointToUnresolvedLink(data);
		for (Entry<IEndPointDescriptor, List<UnresolvedLink>> entry : map.entrySet()) {
			IEndPointDescriptor descriptor = entry.getKey();
			List<IReference> existingLinks = getReferences(descriptor, references);
			for (IReference referenceToDelete : existingLinks) {
				references.remove(referenceToDelete);
			}
		}
	}

	
	private static Map<IEndPointDescriptor, List<UnresolvedLink>> mapEndpointToUnresolvedLink(ReportData data) {
		// Grouping relies on the descriptors' equals and hashCode as HashMap keys.
		Map<IEndPointDescriptor, List<UnresolvedLink>> map = new HashMap<IEndPointDescriptor, List<UnresolvedLink>>();
		List<UnresolvedLink> links = data.links;
		for (UnresolvedLink link : links) {
			List<UnresolvedLink> linksForDescriptor = map.get(link.getDescriptor());
			if (linksForDescriptor == null) {
				linksForDescriptor = new ArrayList<UnresolvedLink>();
				map.put(link.getDescriptor(), linksForDescriptor);
			}
			linksForDescriptor.add(link);
		}
		return map;
	}


	public static List<String> splitWorkingItemList(String concatenatedWorkingItemList){
		List<String> returnedList = new ArrayList<String>();
		// Splits on the tokenizer's default whitespace delimiters; e.g. "#12 #34 x" yields ["12",
		// "34"].
		StringTokenizer tokenizer = new StringTokenizer(concatenatedWorkingItemList);
		while (tokenizer.hasMoreElements()){
			String itemId = getItemId(tokenizer.nextToken());
			if (itemId != null)
				returnedList.add(itemId);
		}
		
		return returnedList;
	}
	
	private static String getItemId(String value) {
		// Returns the text after the leading "#", so a lone "#" yields an empty id; tokens without
		// "#" give null and are skipped.
		if (value != null && value.startsWith("#")){
			value = value.substring(1);
			return value;
		}
		return null;
	}

	
	public static List<IReference> getReferences(IEndPointDescriptor descriptor, IWorkItemReferences sourceReferences) {
		List<IReference> references = new ArrayList<IReference>();
		// Symmetric types gather both ends into a fresh list; otherwise the list from
		// getReferences is returned as is.
		if (WorkItemLinkTypes.isSymmetric(descriptor)) {
			references.addAll(sourceReferences.getReferences(descriptor.getLinkType().getSourceEndPointDescriptor()));
			references.addAll(sourceReferences.getReferences(descriptor.getLinkType().getTargetEndPointDescriptor()));
		} else {
			references = sourceReferences.getReferences(descriptor);
		}
		return references;
	}
	
	public static boolean isNumeric(String id){
		try{
			// Integer.valueOf accepts a sign, so "-5" is true. "12a", out-of-range values and null
			// all raise NumberFormatException and give false.
			Integer.valueOf(id);
			return true;
		}
		catch(NumberFormatException nfe){
			return false;
		}
	}
}
