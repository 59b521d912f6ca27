/*
 * Prepares content for copying by giving resources new ids and rewriting every link that points at
 * them. A map from old resource id to new id is filled in one of two ways. The URL-list
 * constructor always assigns fresh UUIDs. Otherwise, storage URLs are queued and
 * initializeResourceUUIDs decides through the JFS client whether to assign fresh ids.
 * prepareModelXml and the prepareTextContent overloads then rewrite links through getPreparedUri,
 * so the map must be filled before they run. dispose empties both the map and the queue.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ResourceHelper;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.Document;

public class CopyHelper {

    /**
     * Maps an old resource id, the last path segment of a URL, to the id it gets in the copy. A
     * lookup for an unknown id returns null.
     */
    private HashMap<String, String> resourceIdMap = new HashMap<String, String>();
    /**
     * Largest number of URLs sent in one existence check.
     */
    private final static int URLMaxNumberInBulk = 200;
    /**
     * URLs queued by addResourceURL and addResourceURLs for initializeResourceUUIDs; the queue is
     * only emptied by dispose.
     */
    private List<String> resourceURLs = new ArrayList<String>();
    private AbstractProcessAuthoringJfsClient jfsClient = null;

    /**
     * Gives each URL's resource id a new UUID. When two URLs share an id, only the last UUID
     * generated is kept.
     */
    public CopyHelper(List<String> urls) {
        for (String url : urls) {
            this.resourceIdMap.put(HttpHelper.getResourceId(url), EcoreUtil.generateUUID());
        }
    }

    public void dispose() {
        this.resourceIdMap.clear();
        this.resourceURLs.clear();
    }

    /**
     * Used together with addResourceURL(s) and initializeResourceUUIDs, which checks existence
     * through this client.
     */
    public CopyHelper(AbstractProcessAuthoringJfsClient jfsClient) {
        this.jfsClient = jfsClient;
    }

    public String getPreparedResourceId(String resourceId) {
        return resourceIdMap.get(resourceId);
    }

    /**
     * Drops the last extension, then takes what follows the remaining last dot, so a.b.xyz.xml
     * gives xyz and b.xml gives b. The name must contain at least one dot, or substring throws.
     */
    public static String getResourceIdFromFileName(String filename) {
        filename = filename.substring(0, filename.lastIndexOf('.'));

        String resourceId = filename.substring(filename.lastIndexOf('.') + 1);
        return resourceId;

    }

    public String getPreparedUri(String uri) {
        String resourceId = null;
        String prefix = null;
        int index = uri.lastIndexOf('/');
        if (index != -1) {
            index++;
            if (index < uri.length()) {
                resourceId = uri.substring(index);
                prefix = uri.substring(0, index);
            }
        }
        if (resourceId == null) {
            return null;
        }

        resourceId = resourceIdMap.get(resourceId);
        if (resourceId != null) {
            return new StringBuilder(String.valueOf(prefix)).append(resourceId).toString();
        }

        return null;
    }

    /**
     * Rewrites the second group of each RDF link match that starts with the storage base URL and
     * keeps the rest of the match as it was. Matches outside storage are skipped, and
     * appendReplacement or appendTail later copies them unchanged. An unmapped storage URL is
     * written back as it was.
     */
    public String prepareModelXml(String xml, IURIConverter converter) {
        Matcher matcher = ResourceHelper.PATTERN_RDF_LINK.matcher(xml);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String uri = matcher.group(2);
            if (uri.startsWith(converter.getStorageBaseURL())) {
                String preparedUri = getPreparedUri(uri);
                if (preparedUri != null) {
                    uri = preparedUri;
                }
                StringBuilder replacement = new StringBuilder(xml.substring(matcher.start(), matcher.start(2)))
                        .append(uri)
                        .append(xml.substring(matcher.end(2), matcher.end()));

                matcher.appendReplacement(sb, replacement.toString());

            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Text content processor that rewrites authoring links and storage URIs using the enclosing
     * helper's id map.
     */
    private class CopyTextContentProcessor extends AbstractTextContentProcessor {

        public CopyTextContentProcessor(IURIConverter converter, Properties externalizedStrings) {
            super(converter, externalizedStrings);
        }

        /**
         * Uses the translated string for the key when externalized strings are given, falling back
         * to the inline text, and then rewrites the links in it. Empty text is returned as is,
         * before the mapping service is called.
         */
        @Override
        protected String prepareText(String stringKey, String text) throws ProcessAuthoringException {

            if (externalizedStrings != null && stringKey != null) {
                text = externalizedStrings.getProperty(stringKey, text);
            }

            if (StringUtils.isEmpty(text)) {
                return text;
            }
            String frontSideBaseJpi;
            try {
                // Converts the front-side base URL to its JPI form once per text, so that each
                // link can be compared against it.
                frontSideBaseJpi = converter.getMappingService().urlToJpi(converter.getFrontSideBaseURL());
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
            return TextHelper.replaceLinks(text, new TextHelper.ILinkConverter() {
                public String convert(String href) throws ProcessAuthoringException {
                    String preparedUri = null;
                    String fullQualifiedUrl = href;
                    boolean isAuthoringURL = false;
                    // Three link forms count as authoring links: already qualified with the JPI
                    // base, relative to the front-side base path, or starting with the
                    // ${process-authoring-context}/ placeholder. The last two are first made into
                    // full JPI URLs, so with base path /p/ the link /p/res/abc becomes the JPI
                    // base plus res/abc before lookup.
                    if (href.startsWith(frontSideBaseJpi)) {
                        isAuthoringURL = true;
                    } else if (href.startsWith(converter.getFrontSideBasePath())) {
                        isAuthoringURL = true;
                        fullQualifiedUrl = frontSideBaseJpi + href.substring(converter.getFrontSideBasePath().length());
                    } else if (href.startsWith("${process-authoring-context}/")) { //$NON-NLS-1$
                        isAuthoringURL = true;
                        fullQualifiedUrl = frontSideBaseJpi + href.substring("${process-authoring-context}/".length()); //$NON-NLS-1$
                    }

                    if (isAuthoringURL) {
                        preparedUri = getPreparedUri(fullQualifiedUrl);
                    }
                    // A mapped link comes back fully qualified, even when the source link was
                    // relative or used the placeholder. Any other link, and any unmapped one, is
                    // kept exactly as written.
                    if (preparedUri != null) {
                        return preparedUri;
                    } else {
                        return href;
                    }
                }
            });
        }

        /**
         * Only storage URIs are looked up. For one whose id is not mapped, getPreparedUri gives
         * null and that null is returned. Other URIs pass through unchanged.
         */
        @Override
        protected String prepareURI(String uri) throws ProcessAuthoringException {
            if (uri != null && uri.startsWith(converter.getStorageBaseURL())) {
                return getPreparedUri(uri);
            }
            return uri;
        }

    }

    /**
     * Same as the three-argument form with no externalized strings.
     */
    public String prepareTextContent(String xml, IURIConverter converter) throws ProcessAuthoringException {
        return prepareTextContent(xml, converter, null);
    }

    /**
     * Parses the XML into a DOM, runs the copy processor over it and serializes the result back to
     * a string.
     */
    public String prepareTextContent(String xml, IURIConverter converter, Properties externalizedStrings) throws ProcessAuthoringException {
        Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
        doc = new CopyTextContentProcessor(converter, externalizedStrings).prepareTextContent(doc);
        return com.ibm.team.process.internal.authoring.common.utils.XMLHelper.toXML(doc);
    }

    /**
     * Rewrites the representation in place instead of going through XML text.
     */
    public void prepareTextContent(TextContentRepresentation textContent, IURIConverter converter,
            Properties externalizedStrings) throws ProcessAuthoringException {
        new CopyTextContentProcessor(converter, externalizedStrings).prepareTextContent(textContent);
    }

    /**
     * Returns a processor with no externalized strings, so text is used as stored.
     */
    public AbstractTextContentProcessor createTextContentProcessor(IURIConverter converter) {
        return new CopyTextContentProcessor(converter, null);
    }

    public void addResourceURL(String storageURL) {
        resourceURLs.add(storageURL);
    }

    public void addResourceURLs(List<String> storageURLs) {
        this.resourceURLs.addAll(storageURLs);
    }

    /**
     * Checks the queued URLs in batches of 200 and stops at the first batch for which
     * checkResourcesExist returns true. For 450 URLs, bulkCount is 2 plus 1 for the remainder of
     * 50, giving ranges 0-200, 200-400 and 400-450. An empty queue gives no batches, so nothing is
     * added. The queue is kept, so a second call checks every URL again and overwrites its entry.
     */
    public void initializeResourceUUIDs()
            throws ProcessAuthoringException {
        boolean exist = false;
        int bulkCount = resourceURLs.size() / URLMaxNumberInBulk;
        if ((resourceURLs.size() % URLMaxNumberInBulk) > 0) {
            bulkCount++;
        }

        for (int i = 0; i < bulkCount; i++) {
            int start = i * URLMaxNumberInBulk;
            // Clamps the last batch to the queue size.
            int end = ((i + 1) * URLMaxNumberInBulk) < resourceURLs.size() ? ((i + 1) * URLMaxNumberInBulk) : resourceURLs.size();
            List<String> subList = resourceURLs.subList(start, end);
            try {
                exist = ResourceUtil.checkResourcesExist(subList, null, this.jfsClient);
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
            if (exist) {
                break;
            }
        }

        // If any batch returned true, every queued id gets a new UUID, including ids in batches
        // that were never checked.
        if (exist) {
            for (String url : resourceURLs) {
                this.resourceIdMap.put(HttpHelper.getResourceId(url), EcoreUtil.generateUUID());
            }
        } else {
            // Resources were not found on the server, so the existing resource ids are reused
            for (String url : resourceURLs) {
                String resourceId = HttpHelper.getResourceId(url);
                this.resourceIdMap.put(resourceId, resourceId);
            }
        }

    }

    public AbstractProcessAuthoringJfsClient getJfsClient() {
        return jfsClient;
    }

    public void setJfsClient(AbstractProcessAuthoringJfsClient jfsClient) {
        this.jfsClient = jfsClient;
    }
}
