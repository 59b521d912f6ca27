/*
 * Stores compare provider records, each holding a provider service URI, an explicit-locking flag
 * and a list of compare providers, and serves them sorted by each provider's ordering value.
 * Readers query every stored record's URI, load each record, and either flatten all providers into
 * one list or key each record's provider list by a URI prefix. Creation skips records whose
 * provider service URI is already stored and gives the new ones' providers ordering values above
 * every stored one. Setup creates a built-in provider record if none exists yet.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.google.common.collect.Maps;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.CompareProvider;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CompareProviderStorageService extends AbstractModelCrudService<CompareProvidersStorage> {

    /**
     * Returns a map from "prefix" to compare provider list. The prefix is the configuration for the
     * compare provider service, including the resource portion of the URI. this will be matched
     * against resources to determine which compare provider list they belong to
     */
    public Map<String, CompareProviderList> getCompareProviderLists() {
	Map<String, CompareProviderList> map = Maps.newHashMap();
	List<String> storageUris = getAllCompareProviderStorageUris();
	for (String uri : storageUris) {
	    CompareProvidersStorage storage = load(uri);
	    CompareProviderList list = convertStorageToList(storage);
	    sort(list.getProviders());
	    String prefix = getPrefix(storage.getProviderServiceUri());
	    // If two records yield the same prefix, the one loaded later replaces the earlier in the
	    // map.
	    map.put(prefix, list);
	}
	return map;
    }

    private static String getPrefix(String path) {
	int start = path.indexOf("://");
	if (start != -1) {
	    start = path.indexOf('/', start + 4);
	    if (start != -1) {
		start = path.indexOf('/', start + 1);
		if (start != -1) {
		    return UriUtil.trimSlashes(path.substring(0, start + 1));
		}
	    }
	}
	// Without "://" or the two further slashes, the whole path is the prefix.
	return path;
    }

    /**
     * Providers from all records are merged and then sorted together, so the ordering values are
     * compared across records.
     */
    public List<CompareProvider> getCompareProviders() {
	List<CompareProvider> providers = new ArrayList<CompareProvider>();
	List<String> storageUris = getAllCompareProviderStorageUris();
	for (String uri : storageUris) {
	    CompareProvidersStorage storage = load(uri);
	    providers.addAll(storage.getProviders());
	}
	sort(providers);
	return providers;
    }

    private List<String> getAllCompareProviderStorageUris() {
	return context.getQueryService().queryForValue(Query.of(Queries.getAllCompareProvidersStorage),
		"compareProvidersStorage");
    }

    public static CompareProviderList convertStorageToList(CompareProvidersStorage object) {
	CompareProviderList compareProviderList = new CompareProviderList();
	compareProviderList.setProviders(object.getProviders());
	compareProviderList.setUri(object.getProviderServiceUri());
	compareProviderList.setRequiresExplicitLocking(object.requiresExplicitLocking());
	return compareProviderList;
    }

    public static CompareProvidersStorage convertListToStorage(CompareProviderList compareProviderList) {
	CompareProvidersStorage storage = new CompareProvidersStorage();
	storage.setProviders(compareProviderList.getProviders());
	storage.setProviderServiceUri(compareProviderList.getUri());
	storage.setRequiresExplicitLocking(compareProviderList.requiresExplicitLocking());
	return storage;
    }

    /**
     * Ascending by ordering; Collections.sort is stable, so equal orderings keep their list order.
     */
    public static void sort(List<CompareProvider> providers) {
	Collections.sort(providers, new Comparator<CompareProvider>() {
	    public int compare(CompareProvider provider0, CompareProvider provider1) {
		return provider0.getOrdering() - provider1.getOrdering();
	    }
	});
    }

    @Override
    protected void doCreate(String userId, Collection<CompareProvidersStorage> objects) throws ServerRuntimeException {
	// Works on a copy, so removing records below leaves the caller's collection untouched.
	objects = new ArrayList<CompareProvidersStorage>(objects);
	for (Iterator<CompareProvidersStorage> it = objects.iterator(); it.hasNext();) {
	    CompareProvidersStorage compareProvidersStorage = it.next();
	    String providerUri = compareProvidersStorage.getProviderServiceUri();
	    String uri = getStorageUriFromProviderUri(providerUri);
	    // A record is already stored for this provider service, so it is not created again; it
	    // only gets that record's URI.
	    if (uri != null) {
		it.remove();
		compareProvidersStorage.setUri(uri);
	    }
	}
	// Skipping this when nothing is left avoids loading every stored record just to compute an
	// ordering.
	if (!objects.isEmpty()) {
	    int ordering = getNextOrderingValue();
	    for (CompareProvidersStorage storage : objects) {
		List<CompareProvider> providers = storage.getProviders();
		// Sorting first keeps the relative order of the incoming providers while they are
		// renumbered. For example, if the highest stored ordering is 4, incoming orderings 10 and
		// 2 become 5 (was 2) and 6 (was 10).
		sort(providers);
		for (CompareProvider provider : storage.getProviders()) {
		    provider.setOrdering(ordering);
		    ordering++;
		}
	    }
	}
	super.doCreate(userId, objects);
    }

    /**
     * Returns one above the highest ordering of any stored provider, or 0 when nothing is stored
     * (-1 + 1).
     */
    private int getNextOrderingValue() {
	int nextOrderingValue = -1;
	List<String> storageUris = getAllCompareProviderStorageUris();
	for (String uri : storageUris) {
	    CompareProvidersStorage storage = load(uri);
	    for (CompareProvider provider : storage.getProviders()) {
		int ordering = provider.getOrdering();
		if (ordering > nextOrderingValue) {
		    nextOrderingValue = ordering;
		}
	    }
	}
	return nextOrderingValue + 1;
    }

    /**
     * Returns null when no record has this provider service URI, which doCreate reads as "not
     * stored yet".
     */
    public String getStorageUriFromProviderUri(String providerUri) {
	return this.context.getQueryService().queryForSingleOptionalValue(Query.of(Queries.CompareProviderStorageService_getStorageUriFromProviderUri, "providerUri", providerUri), "uri");
    }

    @Override
    public void onSetup() {
	super.onSetup();
	String vvcUrl = context.getConfigService().getAppFrontSideUrl();

	String compareProviderUri = getFrontingUri("vvc");
	// Guards against creating the built-in record twice across setups.
	if (!exists(compareProviderUri)) {
	    CompareProvider vvcCompareProvider = new CompareProvider(true);
	    vvcCompareProvider.setCanProvideWebFunctionality(true);

	    String vvcCompareWebUri = UrlUtils.appendSegmentToUrl(vvcUrl, "vvc-compare");
	    vvcCompareWebUri = UrlUtils.appendParamToUrl(vvcCompareWebUri, "embed", "true", false);
	    vvcCompareProvider.setProviderCompareWebUri(vvcCompareWebUri);

	    // The title comes from the first locale that ClientMessages reports.
	    vvcCompareProvider.setTitle(Messages.getClientString("BootstrapProperties_appName", (Locale) ClientMessages.getLocales().nextElement()));
	    vvcCompareProvider.setUri("http://galbenia.net/ns/vvc#CompareProvider");

	    CompareProvidersStorage createdProviderStorage = new CompareProvidersStorage();
	    createdProviderStorage.getProviders().add(vvcCompareProvider);

	    String vvcCompareProviderServiceUri = UrlUtils.appendSegmentToUrl(vvcUrl, "compareProvider");
	    createdProviderStorage.setProviderServiceUri(vvcCompareProviderServiceUri);

	    createdProviderStorage.setUri(compareProviderUri);
	    // Goes through create, so doCreate also assigns this provider its ordering value.
	    create(null, createdProviderStorage);
	}
    }
}
