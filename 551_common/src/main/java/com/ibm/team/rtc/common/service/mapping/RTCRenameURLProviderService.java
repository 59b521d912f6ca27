/*
 * Extends the inherited list of URLs affected by a server rename with URLs stored on build engine
 * items. getAffectedUrlInfo appends build engine entries to the superclass entries. Those entries
 * come from querying every build engine, fetching each one in full, and reading a url/id map from
 * it by reflection. Engines that share a URL are grouped, so each distinct URL yields one URLInfo
 * whose description lists that URL's engine ids in sorted order. The query and item services are
 * looked up through getService on each use.
 */
package com.ibm.team.rtc.common.service.mapping;

import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.mapping.RenameURLProviderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RTCRenameURLProviderService extends RenameURLProviderService
{
    /**
     * Matches a scheme (a letter, then letters, digits, "+", "." or "-"), then "://", a host of
     * word characters, dots and hyphens, an optional ":port", and zero or more "/"-led segments of
     * listed characters or %XX escapes; matches() requires the whole string to fit.
     */
    private static final Pattern ABSOLUTE_URI_PATTERN = 
        Pattern.compile("([a-zA-Z][\\w\\+\\.\\-]*)://([\\w\\.\\-]+)(:\\d+)?(/([\\w\\-\\_\\.\\!\\~\\*\\\\'\\)\\(\\:\\@\\&\\=\\+\\$\\,\\;\\?]|(\\%[\\da-fA-F]{2}))*)*");
    private static final String INTEROP_COMPONENT = "com.ibm.team.interop";
    private static final String EXTERNAL_REPO_CONNECTION = "ExternalRepositoryConnection";
    private static final String NAME_PROPERTY = "name";
    private static final String CONNECTION_INFO_PROPERTY = "connectionInfo";
    private static final String BUILD_COMPONENT = "com.ibm.team.build";
    private static final String BUILD_ENGINE = "BuildEngine";

    /**
     * Superclass entries come first and build engine entries follow; entries are not merged or
     * deduplicated here.
     */
    protected List<URLInfo> getAffectedUrlInfo() throws TeamRepositoryException
    {
        List<URLInfo> affected = new ArrayList<URLInfo>();
        affected.addAll(super.getAffectedUrlInfo());
        affected.addAll(getExternalBuildEngineURLInfo());
        return affected;
    }

    /**
     * If the build engine item type is not registered, the result is an empty list and no query is
     * run.
     */
    private List<URLInfo> getExternalBuildEngineURLInfo() throws TeamRepositoryException {
        List<URLInfo> affectedUrlInfos = new ArrayList<URLInfo>(0);
        IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType("BuildEngine", "com.ibm.team.build");
        if (itemType == null) {
            return affectedUrlInfos;
        }
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance((IItemQueryModel)queryModel);
        // The query has no filter, so it returns handles for all build engine items visible to the
        // query service.
        IItemHandle[] handles = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS).toHandleArray();
        // Groups engine ids by URL, so engines "a" and "b" that both report the same URL end up
        // under a single key with the list [a, b].
        Map<String, ArrayList<String>> urlsToIds = new HashMap<String, ArrayList<String>>();
        for (IItemHandle itemHandle : handles) {
            try {
                // The item is fetched with all properties so that the reflective call can read the
                // engine's URL info.
                Item item = (Item)getItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);

                // The build engine type is resolved dynamically, so its external URL info is read reflectively
                Map<String, String> urlInfoMap = (Map<String, String>)item.getClass().getMethod("getExternalURLInfo", new Class[0]).invoke(item, new Object[0]);
                // An engine with no map, or with a map that lacks either "url" or "id", adds
                // nothing.
                if (urlInfoMap != null) {
                    String url = (String)urlInfoMap.get("url");
                    String id = (String)urlInfoMap.get("id");
                    if ((url != null) && (id != null)) {
                        ArrayList<String> ids = (ArrayList)urlsToIds.get(url);
                        if (ids == null) {
                            ids = new ArrayList<String>();
                            urlsToIds.put(url, ids);
                        }
                        ids.add(id);
                    }
                }
            }
            catch (ItemNotFoundException e)
            {
                // engine was deleted in the meantime; skip it
            }
            catch (Exception e) {
                // Any other failure on one engine is logged with its UUID and the loop moves on,
                // so one bad engine does not drop the others.
                getLog().error(NLS.bind(Messages.getClientString("RTCRenameURLProviderService.ERR_ENGINE_INFO"), itemHandle.getItemId().getUuidValue(), new Object[0]), e);
            }
        }

        // The map is a HashMap, so the order of the resulting URLInfo entries is not defined.
        for (Map.Entry<String, ArrayList<String>> entry : urlsToIds.entrySet()) {
            String url = (String)entry.getKey();
            ArrayList<String> ids = (ArrayList)entry.getValue();
            // Sorting makes the description independent of query order; for example, ids ["b",
            // "a"] are joined as "a, b".
            Collections.sort(ids);
            String description = NLS.bind(Messages.getClientString("RTCRenameURLProviderService.ENGINES_WITH_IDS"), join(ids, ", "), new Object[0]);
            affectedUrlInfos.add(new URLInfo(url, description));
        }
        return affectedUrlInfos;
    }

    /**
     * Puts the separator only between elements, so ["x"] gives "x" and an empty collection gives
     * "".
     */
    private String join(Collection<String> strings, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String str : strings) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Compares only the URL by exact, case-sensitive string equality and ignores the description.
     */
    protected boolean contains(List<URLInfo> urlInfos, URLInfo urlInfo)
    {
        String url = urlInfo.getUrl();
        for (URLInfo theUrlInfo : urlInfos)
            if (theUrlInfo.getUrl().equals(url)) {
                return true;
            }
        return false;
    }

    /**
     * Returns false when matching throws, for example when a null string makes matcher() fail.
     */
    protected static boolean isValidAbsoluteUri(String uriString)
    {
        try {
            return ABSOLUTE_URI_PATTERN.matcher(uriString).matches();
        } catch (Exception e) {
        }
        return false;
    }

    private IServerQueryService getServerQueryService()
    {
        return (IServerQueryService)getService(IServerQueryService.class);
    }

    private IRepositoryItemService getItemService()
    {
        return (IRepositoryItemService)getService(IRepositoryItemService.class);
    }
}
