/*
 * Validates and imports process definitions on the server side. createDefinition checks that the
 * given path is an existing directory and then hands the whole import to a caller-supplied
 * IDefinitionImportHelper, so all saving happens through that helper. loadComponentsFromString
 * parses XML text into a map from each component element's uri attribute to its version attribute.
 * Both assertValidComponents overloads build on that map to compare recorded versions with
 * run-time versions, either for every registered process data provider or for one named
 * application.
 */
package com.ibm.team.process.internal.service;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.util.ProcessDefinitionUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProcessDefinitionServerImportUtil {

	/**
	 * Callbacks through which createDefinition delegates its work; implementations supply
	 * repository access.
	 */
	public interface IDefinitionImportHelper {

		IProcessItem[] saveProcessItems(IProcessItem[] processItems, IProgressMonitor progressMonitor) throws TeamRepositoryException;

		IContent createTextContentFromFile(File file, String charset, IProgressMonitor monitor) throws TeamRepositoryException;

		IProcessDefinition saveProcessDefinitionImportWithParticipants(File rootFolder, String initialOwningProcessArea,
				String expectedVersion, boolean recordSteps, String owningApplicationKey) throws TeamRepositoryException;


		boolean isJTSModeEnabled() throws TeamRepositoryException;
	}

	/**
	 * Returns whatever the helper's save call returns. The existence check runs before the
	 * directory check, so a missing path and a plain file each raise a TeamRepositoryException
	 * with its own message and the path bound in.
	 */
	public static IProcessDefinition createDefinition(File directory, String charset, String initialOwningProcessArea,
			boolean recordSteps, IDefinitionImportHelper importHelper, String owningApplicationKey, IProgressMonitor monitor)
			throws TeamRepositoryException, IOException {

		// A null monitor becomes a no-op monitor, so later code can use it without null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.beginTask("", 1000); //$NON-NLS-1$

		if (!directory.exists()) {
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ProcessDefinitionServerImportUtil.1"), directory)); //$NON-NLS-1$
		}

		if (!directory.isDirectory()) {
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ProcessDefinitionServerImportUtil.2"), directory)); //$NON-NLS-1$
		}

		IProcessDefinition resultDescription = importHelper.saveProcessDefinitionImportWithParticipants(directory, initialOwningProcessArea,
				charset, recordSteps, owningApplicationKey);

		return resultDescription;
	}

	/**
	 * Every component element in the document, at any depth, adds one entry. A repeated uri keeps
	 * the version of the last such element, because HashMap.put overwrites. Parse, I/O and parser
	 * configuration failures are rethrown wrapped in TeamRepositoryException.
	 */
	public static Map /* <String, String> */loadComponentsFromString(String componentsXML) throws TeamRepositoryException {
		try {
			Map result = new HashMap();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Disabling external general and parameter entities keeps the parser from loading
				// outside resources named in the input, and secure processing applies the JAXP
				// processing limits. If the parser rejects any of these features, the method stops
				// with a RuntimeException instead of parsing without them.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			} catch (ParserConfigurationException pce) {
				throw new RuntimeException(pce);
			}

			// getBytes("UTF-8") declares UnsupportedEncodingException, an IOException, which the
			// catch below wraps.
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(componentsXML.getBytes("UTF-8"))); //$NON-NLS-1$
			NodeList componentElements = doc.getElementsByTagName("component"); //$NON-NLS-1$
			for (int i = 0; i < componentElements.getLength(); i++) {
				// getElementsByTagName returns only Element nodes, so this cast holds.
				Element componentElement = (Element) componentElements.item(i);
				String componentURI = componentElement.getAttribute("uri"); //$NON-NLS-1$
				if (componentURI == null) {
					throw new TeamRepositoryException(Messages.getClientString("ProcessDefinitionServerImportUtil.3")); //$NON-NLS-1$
				}
				String componentVersion = componentElement.getAttribute("version"); //$NON-NLS-1$
				if (componentVersion == null) {
					throw new TeamRepositoryException(Messages.getClientString("ProcessDefinitionServerImportUtil.4")); //$NON-NLS-1$
				}
				result.put(componentURI, componentVersion);
			}
			return result;
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Only components known to both sides are compared. For example, with registry versions
	 * {a=1.0, b=2.0} and definition {a=1.0, c=3.0}, only a is checked: b is skipped because the
	 * definition lacks it, and c is ignored because the registry never iterates it.
	 * assertVersionMatch decides what counts as a match.
	 */
	public static void assertValidComponents(String definitionComponentsXML) throws TeamRepositoryException {
		Map /* String, String */componentsMap = loadComponentsFromString(definitionComponentsXML);
		Map /* <String, String> */allComponentsVersions = ProcessDataProvidersRegistry.INSTANCE.getAllProcessDataProvidersVersions();
		Set currentEntries = allComponentsVersions.entrySet();
		for (Iterator iterator = currentEntries.iterator(); iterator.hasNext();) {
			Map.Entry currentEntry = (Map.Entry) iterator.next();
			Object key = currentEntry.getKey();
			String currentVersion = (String) currentEntry.getValue();
			String definitionVersion = (String) componentsMap.get(key);
			if (definitionVersion != null) {
				ProcessDefinitionUtil.assertVersionMatch(definitionVersion, currentVersion);
			}
		}
	}

	/**
	 * Unlike the other overload, this one requires the application's entry: a definition without
	 * applicationId fails before any version comparison.
	 */
	public static void assertValidComponents(String definitionComponentsXML, String applicationId, String currentApplicationVersion) throws TeamRepositoryException {
		Map /* String, String */componentsMap = loadComponentsFromString(definitionComponentsXML);
		String definitionVersion = (String) componentsMap.get(applicationId);
		if (definitionVersion == null) {
			throw new TeamRepositoryException(Messages.getClientString("ProcessDefinitionServerImportUtil.0")); //$NON-NLS-1$

		}

		ProcessDefinitionUtil.assertVersionMatch(definitionVersion, currentApplicationVersion);
	}

}
