/*
 * Runs a two- or three-way comparison of resource mappings between a common ancestor, a
 * descendant, an optional other descendant and an optional merge target. The constructor only
 * records the inputs and options. run must be called before either result method, because it fills
 * the contributor fields that both of them read. run builds the contributors, removes matching
 * deletions, computes the differences, copies the ancestor as the merge contributor, and groups
 * all items by version. It then asks the registered compare provider services, matched by URI
 * prefix, for display names and provider URIs. The results come out either as a CompareResult or
 * as JSON that also lists providers with web compare pages.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.CompareContributor;
import com.ibm.team.vvc.shared.core.models.CompareProvider;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;
import com.ibm.team.vvc.shared.core.models.CompareResource;
import com.ibm.team.vvc.shared.core.models.CompareResourceList;
import com.ibm.team.vvc.shared.core.models.CompareResult;
import com.ibm.team.vvc.shared.core.models.Mapping;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

public class CompareService {
    /**
     * Starts as true; the constructor turns it off when there is no merge URI or the
     * detectDuplicateChanges option is given.
     */
    private boolean suppressSameChanges = true;
    private final RequestContext context;
    private final String ancestorUri;
    private final String descendantUri;
    private final String otherDescendantUri;
    private final String mergeUri;
    private final String mergeOptions;
    private ResourceMappingCompareContributor ancestor = null;
    private ResourceMappingCompareContributor descendant = null;
    private ResourceMappingCompareContributor otherDescendant = null;
    private ResourceMappingCompareContributor merge = null;
    private boolean includeDisplayName;

    private List<Mapping> ancestorMappings;
    private List<Mapping> descendantMappings;
    private List<Mapping> otherDescendantMappings;
    private String descendantName;
    private String otherDescendantName;

    private String interimResultUri;

    public CompareService(RequestContext context, List<Mapping> ancestorMappings, List<Mapping> descendantMappings, List<Mapping> otherDescendantMappings,
	    String descendantUri, String otherDescendantUri, String descendantName, String otherDescendantName, String mergeUri, String mergeOptions,
	    String interimResultUri) {
	this.context = context;
	this.mergeOptions = mergeOptions;
	if (mergeUri == null) {
	    suppressSameChanges = false;
	}
	if (mergeOptions != null) {
	    // Options are split on commas and matched ignoring case but not trimmed, so "
	    // includeDisplayName" with a leading space is not recognised; unknown options are ignored.
	    String[] options = mergeOptions.split(",");
	    for (String opt : options) {
		if ("detectDuplicateChanges".equalsIgnoreCase(opt)) {
		    suppressSameChanges = false;
		} else if ("includeDisplayName".equalsIgnoreCase(opt)) {
		    includeDisplayName = true;
		}
	    }
	}
	this.descendantUri = descendantUri;
	this.otherDescendantUri = otherDescendantUri;
	this.mergeUri = mergeUri;
	// The ancestor URI is always this literal, so the ancestor contributor always exists and a
	// merge URI of "ancestor" selects it.
	this.ancestorUri = "ancestor";

	this.ancestorMappings = ancestorMappings;
	this.descendantMappings = descendantMappings;
	this.otherDescendantMappings = otherDescendantMappings;

	this.descendantName = descendantName;
	this.otherDescendantName = otherDescendantName;

	this.interimResultUri = interimResultUri;
    }

    public void run() {
	descendant = createContributor(descendantUri, ContributorType.DECENDANT, descendantMappings, descendantName);
	otherDescendant = createContributor(otherDescendantUri, ContributorType.OTHER_DESCENDANT, otherDescendantMappings, otherDescendantName);
	ancestor = createContributor(ancestorUri, ContributorType.ANCESTOR, ancestorMappings, "Common");

	// This runs before compare so that a concept deleted on both sides is gone before differences
	// are computed.
	removeDuplicateDeleteItems(ancestor, descendant, otherDescendant);

	compare(ancestor, descendant, otherDescendant);

	if (mergeUri != null) {
	    String title = null;
	    if (descendant != null && mergeUri.equals(descendantUri)) {
		title = descendant.getConfigurationName();
	    } else if (otherDescendant != null && mergeUri.equals(otherDescendantUri)) {
		title = otherDescendant.getConfigurationName();
	    } else if (ancestor != null && mergeUri.equals(ancestorUri)) {
		title = ancestor.getConfigurationName();
	    } else {
		String frontUri = context.getConfigService().getAppFrontSideUrl();
		if (mergeUri.startsWith(frontUri)) {
		    title = getConfigurationTitle(mergeUri);
		}
	    }
	    // The merge contributor starts as a copy of the ancestor and points at the merge URI.
	    merge = ancestor.duplicate(ContributorType.MERGE, title);
	    merge.setContributorUri(mergeUri);
	}
	ResourceMappingCompareContributor[] contributors = new ResourceMappingCompareContributor[] { ancestor, descendant, otherDescendant, merge };

	// Items from every contributor, spacers included, are grouped by version, so one resource
	// query covers all items that show the same version.
	Map<String, List<CompareItem>> map = new HashMap<String, List<CompareItem>>();
	for (ResourceMappingCompareContributor contributor : contributors) {
	    if (contributor != null) {
		addCompareItemToMap(map, contributor.getItems());
		addCompareItemToMap(map, contributor.getSpacerItems());
	    }
	}

	Map<String, CompareResourceList> prefixToResourceList = new HashMap<String, CompareResourceList>();

	for (List<CompareItem> items : map.values()) {
	    // The first item of each group stands for the whole group; the others share its version.
	    CompareItem item = items.get(0);
	    String conceptUri = item.getConceptUri();
	    CompareResource resource = new CompareResource();
	    resource.setConcept(conceptUri);
	    resource.setVersion(item.getVersion());

	    // The prefix must equal a key from getCompareProviderLists to find a provider list. A
	    // version whose prefix fails to normalize is left out of every resource list, so its items
	    // get nothing from the provider step below.
	    String uriPrefix = UrlUtils.getPrefix(item.getVersion());
	    try {
		uriPrefix = UriUtil.normalize(uriPrefix, false);
		uriPrefix = UriUtil.trimSlashes(uriPrefix);

		CompareResourceList resourceList = prefixToResourceList.get(uriPrefix);
		if (resourceList == null) {
		    resourceList = new CompareResourceList();
		    prefixToResourceList.put(uriPrefix, resourceList);
		}
		resourceList.getResources().add(resource);
	    } catch (URISyntaxException e) {
	    }
	}

	Map<String, CompareProviderList> providerMap = ((CompareProviderStorageService) context.getService(CompareProviderStorageService.class)).getCompareProviderLists();
	for (Map.Entry<String, CompareResourceList> entry : prefixToResourceList.entrySet()) {
	    String prefix = entry.getKey();
	    CompareResourceList resourceList = entry.getValue();
	    CompareProviderList compareProviderList = providerMap.get(prefix);
	    if (compareProviderList != null) {
		// Null means the provider request failed; items under that prefix keep their current
		// display name and provider URI.
		resourceList = getCompareProviderResources(compareProviderList, resourceList);
		if (resourceList != null) {
		    for (CompareResource compareResource : resourceList.getResources()) {
			// Versions returned by a provider are looked up again in the version map; a version
			// not in the map is skipped.
			List<CompareItem> compareItems = map.get(compareResource.getVersion());
			if (compareItems == null || compareItems.size() == 0) {
			    continue;
			}
			String compareProvider = compareResource.getCompareProvider();
			for (CompareItem compareItem : compareItems) {
			    compareItem.setDisplayName(compareResource.getTitle());
			    compareItem.setCompareProviderUri(compareProvider);
			}
		    }
		}
	    }
	}

	// When merging into one of the descendants, merge spacers with no delta take the display name
	// of the same concept in that descendant. A spacer whose item was a suppressed delta is then
	// shown as a real item.
	if (merge != null && suppressSameChanges) {
	    ResourceMappingCompareContributor target = null;
	    if (mergeUri.equals(descendantUri)) {
		target = descendant;
	    } else if (mergeUri.equals(otherDescendantUri)) {
		target = otherDescendant;
	    }
	    if (target != null) {
		for (CompareItem ci : merge.getSpacerItems()) {
		    CompareItem spacer = merge.getCompareItem(ci.getConceptUri());
		    if (spacer.getDeltaType() == null) {
			CompareItem other = target.getCompareItem(spacer.getConceptUri());
			if (other != null) {
			    String name = other.getDisplayName();
			    if (name != null) {
				spacer.setDisplayName(name);
				if (ci.isSuppressedDelta()) {
				    spacer.setSpacer(false);
				}
			    }
			}
		    }
		}
	    }
	}
    }

    public CompareResult getCompareResult() {
	ResourceMappingCompareContributor[] contributors = new ResourceMappingCompareContributor[] { ancestor, descendant, otherDescendant, merge };
	CompareResult result = new CompareResult();
	for (ResourceMappingCompareContributor contributor : contributors) {
	    if (contributor != null) {
		CompareContributor content = contributor.createContent();
		result.addContributor(content);
	    }
	}
	if (interimResultUri != null) {
	    result.setUri(interimResultUri);
	} else {
	    // Without an interim result URI, the result is identified by the URI of the current
	    // request.
	    result.setUri(this.context.getRequest().getRequestLine().getUri());
	}
	return result;
    }

    public JSONEntity getJsonCompareResult() {
	ResourceMappingCompareContributor[] contributors = new ResourceMappingCompareContributor[] { ancestor, descendant, otherDescendant, merge };

	JSONObject result = new JSONObject();
	for (ResourceMappingCompareContributor contributor : contributors) {
	    if (contributor != null) {
		// Each contributor is stored under its type's id, so the JSON has at most four contributor
		// entries.
		result.put(contributor.getContributorType().getId(), contributor.toJson());
	    }
	}

	// Add the compare provider list
	JSONArray providersJson = new JSONArray();
	String vvcCompareWebUri = UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), "vvc-compare?embed=true");
	List<CompareProvider> providers = ((CompareProviderStorageService) context.getService(CompareProviderStorageService.class)).getCompareProviders();
	for (CompareProvider provider : providers) {
	    String providerUri = provider.getUri();
	    String providerTitle = provider.getTitle();
	    String compareWebUri = provider.getProviderCompareWebUri();
	    // Only providers with web functionality and both a title and a URI are listed.
	    if (provider.canProvideWebFunctionality() && providerTitle != null && providerUri != null) {
		JSONObject providerJson = new JSONObject();
		providerJson.put("title", providerTitle);
		providerJson.put("compareProviderUri", providerUri);
		// When merging and the provider has a separate merge page, that page is used. In every
		// case, a missing page falls back to the built-in compare page.
		if (mergeUri != null && provider.hasSeparateMergeProvider()) {
		    compareWebUri = provider.getProviderMergeWebUri();
		    if (compareWebUri == null) {
			compareWebUri = vvcCompareWebUri;
		    }
		} else {
		    if (compareWebUri == null) {
			compareWebUri = vvcCompareWebUri;
		    }
		}
		providerJson.put("compareWebUri", compareWebUri);
		providersJson.add(providerJson);
	    }
	}

	result.put("CompareProviderList", providersJson);

	JSONObject requestObject = new JSONObject();
	if (ancestorUri != null) {
	    requestObject.put("ancestorUri", ancestorUri);
	}
	if (descendantUri != null) {
	    requestObject.put("descendantUri", descendantUri);
	}
	if (otherDescendantUri != null) {
	    requestObject.put("otherDescendantUri", otherDescendantUri);
	}
	if (mergeUri != null) {
	    requestObject.put("mergeUri", mergeUri);
	}
	if (mergeOptions != null) {
	    requestObject.put("mergeOptions", mergeOptions);
	}
	result.put("request", requestObject);

	try {
	    if (interimResultUri != null) {
		result.put("compareInterimResultUri", interimResultUri);
	    }
	    return JSONEntity.createJSONEntity(result);
	} catch (IOException e) {
	    // An IOException from building the entity is rethrown unchecked, so callers see no checked
	    // exception.
	    throw new RuntimeException(e);
	}
    }

    private void addCompareItemToMap(Map<String, List<CompareItem>> map, List<CompareItem> items) {
	for (CompareItem item : items) {
	    String key = createItemId(item);
	    List<CompareItem> list = map.get(key);
	    if (list == null) {
		list = new ArrayList<CompareItem>();
		map.put(key, list);
	    }
	    list.add(item);
	}
    }

    private String createItemId(CompareItem ci) {
	// String.valueOf turns a null version into the key "null", so all items without a version
	// share one group.
	return String.valueOf(ci.getVersion());
    }

    private CompareResourceList getCompareProviderResources(CompareProviderList providerList, CompareResourceList resourceList) {
	if (providerList == null || resourceList == null) {
	    return null;
	}
	// Without includeDisplayName no request is made. The resources keep only the concept and
	// version set in run, and those are what get copied onto the items.
	if (!includeDisplayName) {
	    return resourceList;
	}
	JfsHttpService httpService = context.getHttpService();
	HttpResponse response = null;
	String resourcesUri = UrlUtils.appendSegmentToUrl(providerList.getUri(), "resources");
	HttpEntity entity = resourceList.serializeToEntity();
	try {
	    // The resources are posted as RDF/XML to the provider service's "resources" endpoint, and
	    // the provider's answer replaces the list.
	    response = httpService.postResource(resourcesUri, null, null, entity, "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION);
	    CompareResourceList returnedList = new CompareResourceList();
	    returnedList.deserializeFromResponse(response);
	    return returnedList;
	} catch (Exception e) {
	    Logger.getLogger(CompareService.class).error("Problem determining the compare provider resources", e);
	} finally {
	    // The response is released whether the request worked or not; after a failure the method
	    // returns null.
	    httpService.cleanup(response);
	}
	return null;
    }

    private static String getConfigurationTitle(String uri) {
	Conf conf = MetadataModelManager.getConf(uri);
	if (conf != null) {
	    return conf.title;
	}
	// An empty title means no configuration metadata exists for the URI.
	return "";
    }

    private ResourceMappingCompareContributor createContributor(String uri, ContributorType id, List<Mapping> mappings, String configName) {
	// Descendants without a URI get no contributor; the ancestor is always created.
	if (uri != null || id == ContributorType.ANCESTOR) {
	    return new ResourceMappingCompareContributor(uri, id, configName, mappings);
	}
	return null;
    }

    private void compare(ResourceMappingCompareContributor ancestor, ResourceMappingCompareContributor descendent, ResourceMappingCompareContributor otherDescendant) {
	descendent.computeDifferences(ancestor, otherDescendant, suppressSameChanges);
    }

    /**
     * A null version marks a concept as absent in that contributor; a deletion found on every side
     * is dropped rather than reported as a change.
     */
    private void removeDuplicateDeleteItems(ResourceMappingCompareContributor ancestor, ResourceMappingCompareContributor descendant,
	    ResourceMappingCompareContributor otherDescendant) {
	if (suppressSameChanges && ancestor != null && descendant != null) {
	    // Two-way case: a descendant deletion is dropped when the ancestor lacks the concept. When
	    // the ancestor also has it without a version, the ancestor item is dropped too. A deletion
	    // of something the ancestor still has is kept.
	    if (otherDescendant == null) {
		Map<String, CompareItem> ancestorItemMap = ancestor.getConceptToItemMap();
		for (Iterator<CompareItem> it = descendant.getItems().iterator(); it.hasNext();) {
		    CompareItem c1 = it.next();
		    if (c1.getVersion() != null) {
			continue;
		    }
		    String concept = c1.getConceptUri();
		    CompareItem c2 = ancestorItemMap.get(concept);
		    if (c2 == null) {
			it.remove();
		    } else if (c2.getVersion() == null) {
			it.remove();
			ancestor.getItems().remove(c2);
		    } else {
			continue;
		    }
		}
	    } else {
		Map<String, CompareItem> ancestorItemMap = ancestor.getConceptToItemMap();
		Map<String, CompareItem> otherItemMap = otherDescendant.getConceptToItemMap();
		for (Iterator<CompareItem> it = descendant.getItems().iterator(); it.hasNext();) {
		    CompareItem c1 = it.next();
		    if (c1.getVersion() != null) {
			continue;
		    }
		    String concept = c1.getConceptUri();
		    CompareItem c2 = otherItemMap.get(concept);
		    if (c2 == null) {
			continue;
		    }
		    if (c2.getVersion() == null) {
			CompareItem c3 = ancestorItemMap.get(concept);
			if (c3 == null || c3.getVersion() == null) {
			    it.remove();
			    otherDescendant.getItems().remove(c2);
			    if (c3 != null) {
				ancestor.getItems().remove(c3);
			    }
			}
		    }
		}
	    }
	}
    }
}
