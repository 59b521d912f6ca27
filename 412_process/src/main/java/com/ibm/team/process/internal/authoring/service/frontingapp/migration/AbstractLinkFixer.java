/*
 * Rewrites resource links in migrated process XML so that addresses under an old JTS root point to
 * a new JTS root or to a new application root. Two factories build anonymous subclasses. One fix
 * method rewrites RDF links in the raw XML directly. The other parses text content and passes it
 * to the exporter's text-content step with a converter bound to the old root. Both share one
 * Exporter, whose overridden prepareModelForExport reads the three roots stored by the constructor
 * each time it runs.
 */
package com.ibm.team.process.internal.authoring.service.frontingapp.migration;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ResourceHelper;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.Exporter;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;

/* package */ abstract class AbstractLinkFixer implements ILinkFixer {

    protected static final String STORAGE_URL_PART = "/storage/"; //$NON-NLS-1$
    /**
     * Identity mapping: URLs and JPIs pass through unchanged and no mappings are reported, so the
     * converter adds no translation of its own.
     */
    private static final IJPIMappingService mappingService = new IJPIMappingService() {
        
        @Override
        public String urlToJpi(String url) throws TeamRepositoryException {
            return url;
        }
        
        public boolean hasMappings() throws TeamRepositoryException {
            return false;
        }
        
        public String jpiToUrl(String jpi) throws TeamRepositoryException {
            return jpi;
        }
        
        public String getMappingsLastModified() throws TeamRepositoryException {
            return null;
        }
        
        public String getMappingsEtag() throws TeamRepositoryException {
            return null;
        }
    };
    protected Exporter exporter = new Exporter(null) {
        
        // Every URI counts as part of the export.
        @SuppressWarnings("unused")
        public boolean isPartOfExport(String uri) {
            return true;
        }
        
        
        @Override
        public String prepareModelForExport(String xml) {
            final Matcher matcher = ResourceHelper.PATTERN_RDF_LINK.matcher(xml);
            // Each old prefix is paired with its length so the remainder after it can be cut off
            // and appended to the new prefix.
            final String oldStorageRoot = fOldJtsUriRoot + STORAGE_URL_PART;
            final int oldStorageRootIndex = oldStorageRoot.length();
            final String newStorageRoot = fNewJtsUriRoot + STORAGE_URL_PART;
            // Project-area and template links come from the old JTS root but move to the new
            // application root, not the new JTS root.
            final String processAreaRoot = fOldJtsUriRoot + "/process/project-areas/"; //$NON-NLS-1$
            final int processAreaRootIndex = processAreaRoot.length();
            final String newProcessAreaRoot = fNewAppUriRoot + "/process/project-areas/"; //$NON-NLS-1$
            final String processTemplateRoot = fOldJtsUriRoot + "/process/templates/"; //$NON-NLS-1$
            final int processTemplateRootIndex = processTemplateRoot.length();
            final String newProcessTemplateRoot = fNewAppUriRoot + "/process/templates/"; //$NON-NLS-1$
            StringBuffer sb = new StringBuffer();
            // Group 2 of each RDF link match is the URI; a match whose URI fits no prefix is not
            // passed to appendReplacement, so its text is copied unchanged by the next append or
            // by appendTail.
            while (matcher.find()) {
                String uri = matcher.group(2);
                String replacedUri = null;
                // The first fitting prefix wins: with old root O and new JTS root N, O/storage/p/q
                // becomes N/storage/p/q.
                if (uri.startsWith(oldStorageRoot)) {
                    replacedUri = newStorageRoot + uri.substring(oldStorageRootIndex);
                } else if (uri.startsWith(processAreaRoot)) {
                    replacedUri = newProcessAreaRoot + uri.substring(processAreaRootIndex);
                } else if (uri.startsWith(processTemplateRoot)) {
                    replacedUri = newProcessTemplateRoot + uri.substring(processTemplateRootIndex);
                }
                if (replacedUri != null) {
                    // Rebuilds the whole match, keeping the text before and after group 2, so only
                    // the URI inside the link changes.
                    StringBuilder replacement = new StringBuilder(xml.substring(matcher.start(), matcher.start(2)))
                            .append(replacedUri)
                            .append(xml.substring(matcher.end(2), matcher.end()));
                    matcher.appendReplacement(sb, replacement.toString());
                }
            }
            matcher.appendTail(sb);
            return sb.toString();
        }
    };
	protected IURIConverter uriConverter;
	private String fOldJtsUriRoot;
	private String fNewJtsUriRoot;
    private String fNewAppUriRoot;
    

    
    
	/**
	 * Supplies only the base URLs, the front-side base path and the identity mapping service;
	 * every conversion or resource-type method throws UnsupportedOperationException.
	 */
	private static class OldJtsURIConverter implements IURIConverter {
		
		private String storageBaseUrl;
		private String frontSideBaseUrl;
		private String frontSideBasePath;

		public OldJtsURIConverter(String oldJtsUriRoot)
		{
			storageBaseUrl = oldJtsUriRoot + STORAGE_URL_PART; 
			frontSideBaseUrl = oldJtsUriRoot + '/' + "process-authoring" + '/'; 
			try {
				// A root that URL cannot parse, such as one without a protocol, fails construction
				// with an unchecked exception, so both factories fail too.
				frontSideBasePath = new URL(frontSideBaseUrl).getPath();
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
		
		public String toStorageURI(String frontSideURI) {
			throw new UnsupportedOperationException();
		}

		public String toFrontSideURI(String storageURI) {
			throw new UnsupportedOperationException();
		}

		public String getStorageBaseURL() {
			return storageBaseUrl;
		}

		public int getResourceTypeFromStorageURL(String url) {
			throw new UnsupportedOperationException();
		}

		public int getResourceTypeFromFrontSideURL(String url) {
			throw new UnsupportedOperationException();
		}

		@Override
		public IJPIMappingService getMappingService() {
			return mappingService;
		}

		public String getFrontSideBaseURL() {
			return frontSideBaseUrl;
		}

		public String getFrontSideBasePath() {
			return frontSideBasePath;
		}
		
	}

	/**
	 * Private, so instances come only from the two factory methods below.
	 */
	private AbstractLinkFixer(String oldJtsUriRoot, String newJtsUriRoot, String newAppUriRoot)
	{
		fOldJtsUriRoot = oldJtsUriRoot;
		fNewJtsUriRoot = newJtsUriRoot;
        fNewAppUriRoot = newAppUriRoot;
		uriConverter = new OldJtsURIConverter(oldJtsUriRoot);
	}
	
	/**
	 * Parses the XML into a text content representation, runs the exporter's text-content step
	 * with the old-root converter, and serializes the result back to XML.
	 */
	static ILinkFixer createTextContentLinkFixer(String oldJtsUriRoot, final String newJtsUriRoot, String newAppUriRoot)
	{
		return new AbstractLinkFixer(oldJtsUriRoot, newJtsUriRoot, newAppUriRoot)
		{
      @Override
      public String fix(String xml) throws TeamRepositoryException {
        TextContentRepresentation textContent = new TextContentRepresentation();
        textContent.fromXml(xml);
        try {
          exporter.prepareTextContentForExport(textContent, uriConverter, null);
        } catch (ProcessAuthoringException e) {
          // Wrapped so the failure fits the TeamRepositoryException that ILinkFixer declares.
          throw new TeamRepositoryException(e);
        }
        return textContent.toXmlString();
      }
		};
	}
	
    /**
     * Applies the prefix rewriting directly to the raw XML string.
     */
    static ILinkFixer createModelLinkFixer(String oldJtsUriRoot, String newJtsUriRoot, String newAppUriRoot)
	{
		return new AbstractLinkFixer(oldJtsUriRoot, newJtsUriRoot, newAppUriRoot) {

      @Override
      public String fix(String xml) throws TeamRepositoryException {
        return exporter.prepareModelForExport(xml);
      }
		};
	}

}
