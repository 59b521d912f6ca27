package com.ibm.team.enterprise.build.ui.browser;

import com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditorInput;
import com.ibm.team.enterprise.buildmap.client.IBuildMapClient;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapCssNlsHelper;
import com.ibm.team.enterprise.internal.build.ui.browser.AbstractOpenEditorAction;
import com.ibm.team.enterprise.internal.build.ui.browser.IBrowserAction;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;

/**
 * Opens a build map referenced by a file path, rendered to a local HTML file
 * through the translated build map stylesheet.
 */
public class OpenLocalBuildMapAction extends AbstractOpenEditorAction implements IBrowserAction {

    /**
     * Paths containing this marker are handled. The text after it, minus one separator character,
     * is the build map id.
     */
    private static final String BUILD_MAP_NAMESPACE = "enterprise_buildmap"; //$NON-NLS-1$

	@Override
	protected boolean canSupportFile(String path) {
		
		return path.contains(BUILD_MAP_NAMESPACE);
	}

	@Override
	protected IEditorInput getEditorInput(String editorId, String path, ITeamRepository repository) throws Exception {
		
		int i = path.indexOf(BUILD_MAP_NAMESPACE);
		if (i == -1) {
			return null;
		}
		// Skips the marker and one separator, so "x/enterprise_buildmap/abc" gives "abc". If
		// nothing follows the marker, substring throws StringIndexOutOfBoundsException.
		String buildMapUUIDStr = path.substring( i + BUILD_MAP_NAMESPACE.length() + 1);
		
		// The name depends only on the id, so a later request for the same id reuses the rendered
		// file.
		File buildMapFile = new File(getTempDirPath(), "buildMap_" +  generateUniqueName(buildMapUUIDStr) + ".htm"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// if a file of the same name already exists we will just reuse it.
		if (!buildMapFile.exists()) {
			// make the directory if needed.
			buildMapFile.getParentFile().mkdirs();
			
			IBuildMapClient buildMapClient = (IBuildMapClient) repository.getClientLibrary(IBuildMapClient.class);
			String buildMapXmlString = buildMapClient.getBuildMap(buildMapUUIDStr);
			if (buildMapXmlString == null) {
				throw new NullPointerException(NLS.bind(Messages.OpenBuildMapInBrowserHandler_NO_BUILD_MAP, buildMapUUIDStr));
			}

			// We want to pass this through the xslt transform
			Source localSource = new StreamSource(new ByteArrayInputStream(buildMapXmlString.getBytes("UTF-8"))); //$NON-NLS-1$ 
			
			// get the localized transform from the helper
			Source xslSource = new StreamSource(new BuildMapCssNlsHelper().getTranslatedContent()); 
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// Best effort: an implementation without this attribute throws, and the transform
			// still proceeds.
			try {
				tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				// attribute not supported by this transformer implementation
			}
			
			Transformer transformer = tFactory.newTransformer(xslSource);
			transformer.transform(localSource, new StreamResult(buildMapFile));
		}
		
		buildMapFile.deleteOnExit(); // delete this when the JVM exits.
		return new EnterpriseBrowserEditorInput(buildMapFile.toURI());

	}

	public String generateUniqueName(String buildMapUUIDStr) {
		
		// Strips query markers so the rest can serve as a file name:
		// "_buildableFileUUID=abc?revision=5" becomes "abc5".
		String s = buildMapUUIDStr.replace("_buildableFileUUID=", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("_buildDefinitionUUID=_", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("?revision=", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("&revision_inputs=", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("&revision_outputs=", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("&revision_parserOutputs=", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}

}
