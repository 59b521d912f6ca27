/*
 * Implements the build map client by forwarding each call to the IBuildMapService that getService
 * looks up from the client library context on every call, and rewrapping any exception as a
 * TeamRepositoryException whose cause is the original. The three-argument getBuildMap builds on
 * the two-argument one: it fetches the XML, rejects a missing map, and for HTML runs an XSLT
 * transform using a stylesheet from BuildMapCssNlsHelper.
 */
package com.ibm.team.enterprise.buildmap.client.impl;

import com.ibm.team.enterprise.buildmap.client.IBuildMapClient;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapCssNlsHelper;
import com.ibm.team.enterprise.internal.buildmap.client.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.osgi.util.NLS;

public class BuildMapClient implements IBuildMapClient {
	/**
	 * Set once by the constructor and never changed; it is the only state, and it is used to reach
	 * both the repository and the service.
	 */
	private IClientLibraryContext context;

	public BuildMapClient(IClientLibraryContext context) {
		this.context = context;
	}

	@Override
    public void deleteBuildMap(String bldresUUID, String engineUUID) throws TeamRepositoryException {
    	try {
        	getService().deleteBuildMap(bldresUUID, engineUUID);
    	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    }
	
    public String getBuildMap(String bldresUUID, String engineUUID) throws TeamRepositoryException {
    	// Returns the service result as is, which may be null or empty; the display-format
    	// overload checks for that.
    	String buildMap = null;
    	try {
			buildMap = getService().getBuildMap(bldresUUID, engineUUID);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
        return buildMap;
    }

	@Override
    public String getBuildMap(String slug) throws TeamRepositoryException {
    	String buildMap = null;
    	try {
			buildMap = getService().getBuildMapForSlug(slug);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
        return buildMap;
    }

	@Override
    public String saveBuildMap(String bldResultContents) throws TeamRepositoryException {
    	String msg = null;
		try {
			msg = getService().saveBuildMap(bldResultContents);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return msg;
    }

	@Override
	public String runSelectQuery(String query) throws TeamRepositoryException {
    	String xmlDoc = null;
    	try {
			// The service takes a second argument that this method passes as null.
			xmlDoc = getService().runSelectQuery(query, null);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return xmlDoc;
	}

	@Override
	public String runSelectQuery2(String query, int pageSize) throws TeamRepositoryException {
    	String xmlDoc = null;
    	try {
			// pageSize is forwarded without a check; any paging-link element in the returned XML
			// is what runPagingQuery needs for the next page.
			xmlDoc = getService().runSelectQuery2(query, null, pageSize);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return xmlDoc;
    }
	
	@Override
	public String runPagingQuery(String xmlBlobPagingLink) throws TeamRepositoryException {
    	String xmlDoc = null;
    	try {
			// The paging-link blob is passed through unchanged, so it must come from an earlier
			// query result.
			xmlDoc = getService().runPagingQuery(xmlBlobPagingLink);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return xmlDoc;
	}

	protected ITeamRepository getRepository() {
        return context.teamRepository();
    }

    /**
     * Get IBuildMapService
     * @return IBuildMapService
     * @throws TeamRepositoryException
     */
    protected IBuildMapService getService() throws TeamRepositoryException {
        // The first lookup only checks the type, so a wrong object yields a message naming its
        // class instead of a ClassCastException on the cast below; a null result passes this check
        // and is rejected after the second lookup.
        Object obj = context.getServiceInterface(IBuildMapService.class);
        if (obj != null && !(obj instanceof IBuildMapService))
            throw new TeamRepositoryException("Unable to get IBuildMapService2 " + obj.toString() + " " + obj.getClass());
        IBuildMapService buildmapService = (IBuildMapService)context.getServiceInterface(IBuildMapService.class);
        if (buildmapService == null)
            throw new TeamRepositoryException("Unable to get IBuildMapService2");
        return buildmapService;
    }
    
    @Override
	public String getBuildMap(String buildResultUUID, String buildEngineUUID, IBuildMapClient.DISPLAY_FORMAT displayAs) throws TeamRepositoryException {
		// Uses the two-argument overload, so service failures already arrive here as
		// TeamRepositoryException.
		String buildMapDoc = getBuildMap(buildResultUUID, buildEngineUUID);
		String docxml = null;

		// Null or empty content is rejected for every format; for example, a missing map requested
		// as XML still throws the not-found message with both UUIDs bound in.
		if (buildMapDoc == null || buildMapDoc.length() == 0)
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildMapClient_BUILD_MAP_NOT_FOUND,
					buildResultUUID, buildEngineUUID));
		else if (displayAs != null && displayAs == IBuildMapClient.DISPLAY_FORMAT.HTML) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				InputStream xsltInput = null;
				try {
					Source xmlDoc = new StreamSource(new ByteArrayInputStream(
							buildMapDoc.getBytes("UTF-8"))); //$NON-NLS-1$

					// The stylesheet stream comes from the helper and is closed in the finally
					// block below, together with the output buffer.
					xsltInput =new BuildMapCssNlsHelper().getTranslatedContent(); 
					Source xsltDoc = new StreamSource(xsltInput);
					// create the transformer from the translated stylesheet
					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					try {
						// keep the build map document from loading external DTDs
						transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
					} catch (IllegalArgumentException ignored) {
						// attribute not supported by this transformer implementation
					}
					Transformer transformer = transformerFactory
							.newTransformer(xsltDoc);

					Result res = new StreamResult(os);
					// process the xml document
					transformer.transform(xmlDoc, res);
					docxml = os.toString("UTF-8"); //$NON-NLS-1$
				} finally {
					xsltInput.close();
					os.close();
				}

			} catch (Exception e) {
				// Any failure in the HTML path, whether parsing, transforming or closing, becomes
				// a TeamRepositoryException that carries only the original message text.
				throw new TeamRepositoryException(NLS.bind(
						Messages.BuildMapClient_ERROR_PROCESS_BUILD_MAP_CONTENT, e.getMessage()));
			}
		} else {
			// Reached for XML and for a null format, and returns the document exactly as the
			// service gave it.
			docxml = buildMapDoc; // default is the original XML
		}

		return docxml;
	}

}
