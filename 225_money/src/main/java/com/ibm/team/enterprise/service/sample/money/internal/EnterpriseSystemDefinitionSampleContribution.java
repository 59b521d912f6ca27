/*
 * Reads a setup XML from the bundle with SAX and turns its elements into system definitions (data
 * set definitions, translators, language definitions), saved through the system definition
 * service, and into user properties, line delimiters and source dependency metadata on files in
 * the given stream. contributeArtifacts looks up services, builds per-component configuration
 * providers and fetches root folder states, then starts the parse. The startElement and endElement
 * callbacks build objects on a shared element stack and act when each element closes. File and
 * folder changes are gathered as working copies per component in fItemsToSave, and endDocument
 * commits, locks and delivers them as one change set per component. Definitions must appear in the
 * XML before the elements that refer to them by name, because lookups go through maps filled as
 * elements close.
 */
package com.ibm.team.enterprise.service.sample.money.internal;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseSystemDefinitionSampleContribution.FileMetaData.FileMetaDataRule;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseSystemDefinitionSampleContribution.FileMetaData.LineDelimeterRule;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseSystemDefinitionSampleContribution.ResolveMetaData.DsDefRule;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseSystemDefinitionSampleContribution.ResolveMetaData.LangDefRule;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseSystemDefinitionSampleContribution.SourceCodeData.SourceCodeDataRule;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseSystemDefinitionSampleContribution.SourceCodeData.SourceCodeDataRule.Dependency;
import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.common.parsers.SystemDefinitionParserFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.common.validation.DuplicateLanguageDefinitionNameValidator;
import com.ibm.team.enterprise.systemdefinition.common.validation.DuplicateResourceDefinitionNameValidator;
import com.ibm.team.enterprise.systemdefinition.common.validation.DuplicateTranslatorNameValidator;
import com.ibm.team.enterprise.systemdefinition.common.validation.SystemDefinitionValidationException;
import com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.ZosSystemDefinitionFactory;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.filesystem.service.internal.IServerSideFileContentService;
import com.ibm.team.internal.repository.rcp.streams.LengthCountingInputStream;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceDeliveryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Acts as its own SAX content handler, so one instance holds the parse state for one setup XML.
 * The definition maps and properties are never cleared, so a second run on the same instance still
 * sees names from an earlier one.
 */
public class EnterpriseSystemDefinitionSampleContribution implements ContentHandler, IEnterpriseSystemDefinitionSampleContributionConstants {

	/**
	 * Holds the objects under construction for the open elements. startElement pushes one per
	 * recognised tag, and endElement pops it and attaches it to whatever is then on top, so
	 * nesting in the XML decides which parent receives a child.
	 */
	private Stack elementStack = new Stack();

	/**
	 * Values collected from property elements and used by replaceAllVars to expand ${name}
	 * references in attributes of later elements. A property becomes visible only after its
	 * element has closed.
	 */
	private Properties properties = new Properties();

	/**
	 * Data set definitions keyed by the name given in the XML, not by the possibly suffixed saved
	 * name. Translators, allocations and DsDefRule look them up here.
	 */
	private HashMap<String, IDataSetDefinition> dsDefs = new HashMap<String, IDataSetDefinition>();

	/**
	 * Translators keyed by XML name, consulted when language definitions and dependency types
	 * resolve their translator lists.
	 */
	private HashMap<String, ITranslator> translators = new HashMap<String, ITranslator>();

	/**
	 * Language definitions keyed by XML name, used by LangDefRule and by default extension
	 * matching in fetchAllToDeliver.
	 */
	private HashMap<String, ILanguageDefinition> langDefs = new HashMap<String, ILanguageDefinition>();

	private IScmService fScmService = null;

	private IMetadataCollectionService fMetadataCollectionService = null;

	private ISystemDefinitionService fSystemDefinitionService = null;

	private IWorkspace fStream = null;

	private IComponent[] fComponents = null;

	private String projectUUID = null;

	private IProjectArea projectArea = null;

	private IProgressMonitor monitor = null;

	private AbstractService parentService = null;

	/**
	 * Pending working copies per component, as component item id to a map of versionable item id
	 * to working copy, committed in endDocument. Keeping one copy per item lets several rules edit
	 * the same file before it is saved.
	 */
	private HashMap<UUID, HashMap<UUID, IVersionable>> fItemsToSave = null;

	/**
	 * Configuration providers per component item id, built once in contributeArtifacts and reused
	 * for every folder listing.
	 */
	private HashMap<UUID, ServiceConfigurationProvider> fServiceConfigurationProviders = null;

	/**
	 * Full states of the root entries of each component, scanned by the create methods to find the
	 * folder named by projectRoot.
	 */
	private HashMap<UUID, IVersionable[]> fComponentRootVersionables = null;

	/**
	 * Parses the setup XML with this instance as the content handler. The DefaultHandler used for
	 * DTD, entity and error callbacks does nothing on warnings and recoverable errors and throws
	 * on fatal errors, so only malformed XML stops the parse.
	 */
	private void readSetupXML(InputStream xmlStream) throws IOException, SAXException {
		DefaultHandler handler = new DefaultHandler();
		XMLReader parser;
		parser = XMLReaderFactory.createXMLReader();

		parser.setContentHandler(this);
		parser.setDTDHandler(handler);
		parser.setEntityResolver(handler);
		parser.setErrorHandler(handler);

		parser.parse(new InputSource(xmlStream));
	}

	/**
	 * The parent service supplies every service lookup and the authenticated contributor used for
	 * locks.
	 */
	public EnterpriseSystemDefinitionSampleContribution(AbstractService parentService) {
		this.parentService = parentService;
	}

	/**
	 * Contribute the artifacts of this contribution
	 * 
	 * @param context
	 *            the context
	 * @param stream
	 *            the stream to deliver to
	 * @param comps
	 *            the components of the stream
	 * @param monitor
	 *            a progress monitor
	 * @param pxmlFilename
	 *            the bundle entry of the setup XML
	 * @throws TeamRepositoryException
	 *             if an error occurs
	 * @throws SampleException
	 *             if the setup XML cannot be read or parsed
	 */
	public void contributeArtifacts(ISampleContext context, IWorkspace stream, IComponent[] comps, IProgressMonitor monitor, String pxmlFilename) throws TeamRepositoryException, SampleException {
		this.monitor = monitor;
		monitor.worked(10);

		// Services must be looked up before parsing, because the SAX callbacks use these fields
		// directly.
		fSystemDefinitionService = (ISystemDefinitionService) parentService.getService(ISystemDefinitionService.class);
		fScmService = (IScmService) parentService.getService(IScmService.class);
		fMetadataCollectionService = (IMetadataCollectionService) parentService.getService(IMetadataCollectionService.class);

		fStream = stream;
		fComponents = comps;

		// The three per-component maps are recreated on each call, so pending items from an
		// earlier run are dropped.
		fItemsToSave = new HashMap<UUID, HashMap<UUID, IVersionable>>();
		fComponentRootVersionables = new HashMap<UUID, IVersionable[]>();
		fServiceConfigurationProviders = new HashMap<UUID, ServiceConfigurationProvider>();

		for (IComponent comp : fComponents) {
			fItemsToSave.put(comp.getItemId(), new HashMap<UUID, IVersionable>());
			// Each component gets a configuration provider that directs the SCM queries at that
			// component inside the given stream.
			ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(fStream, comp);
			fServiceConfigurationProviders.put(comp.getItemId(), scp);

			monitor.worked(10);

			// Only the direct children of the component root are fetched here. Deeper folders are
			// listed lazily during the tree walks.
			Map<String, IVersionableHandle> rootEntries = fScmService.configurationChildEntriesForRoot(scp, null, null).getEntries();
			fComponentRootVersionables.put(comp.getItemId(),
					fScmService.fetchStates(rootEntries.values().toArray(new IVersionableHandle[rootEntries.size()]), IScmService.COMPLETE, null));
		}

		// The project area is resolved twice. The first call gives the UUID string stamped on
		// every definition created during the parse, and the second gives the object passed to the
		// scanning status service.
		this.projectUUID = ((IProjectArea) context.resolveArtifact(Project.RTC_JKE_BANKING)).getItemId().getUuidValue();
		this.projectArea = (IProjectArea) context.resolveArtifact(Project.RTC_JKE_BANKING);

		Bundle bundle = FrameworkUtil.getBundle(getClass());
		try {
			// A missing bundle entry ends the call quietly, with nothing parsed and nothing
			// delivered.
			URL desc = bundle.getEntry(pxmlFilename);
			if (desc == null) {
				return;
			}
			// All further work happens inside the parse. endDocument runs the commit and delivery
			// before readSetupXML returns.
			readSetupXML(desc.openStream());
		} catch (IOException e) {
			throw new SampleException(NLS.bind(Messages.EnterpriseSystemDefinitionSampleContribution_1, "setuprtcz.xml", new Object[0])); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new SampleException(NLS.bind(Messages.EnterpriseSystemDefinitionSampleContribution_2, "setuprtcz.xml", e.getMessage())); //$NON-NLS-1$
		}

	}

	/**
	 * Saves a data set definition under a name that is free in the project area, then restores the
	 * XML name on the object so that dsDefs and later lookups keep using the name from the file.
	 * The slug and XML are produced after renaming, so the stored copy carries the suffixed name,
	 * for example "OBJ.1" when "OBJ" is taken.
	 */
	private void saveResourceDefinition(IResourceDefinition def) throws TeamRepositoryException {
		String nameInAntScript = def.getName();
		createUniqueName(def);

		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(def);

		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(def);
		String xmlContent = parser.convertToXml(def);

		fSystemDefinitionService.saveResourceDefinition(slug, xmlContent, def.getProjectAreaUuid(), true);

		def.setName(nameInAntScript);
	}

	/**
	 * Same save pattern as saveResourceDefinition, applied to a translator and stored through
	 * saveTranslator.
	 */
	private void saveTranslator(ITranslator def) throws TeamRepositoryException {
		String nameInAntScript = def.getName();
		createUniqueName(def);

		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(def);

		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(def);
		String xmlContent = parser.convertToXml(def);

		fSystemDefinitionService.saveTranslator(slug, xmlContent, def.getProjectAreaUuid(), true);

		def.setName(nameInAntScript);
	}

	/**
	 * Same save pattern as saveResourceDefinition, applied to a language definition.
	 */
	private void saveLanguageDefinition(ILanguageDefinition def) throws TeamRepositoryException {
		String nameInAntScript = def.getName();
		createUniqueName(def);

		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(def);

		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(def);
		String xmlContent = parser.convertToXml(def);

		fSystemDefinitionService.saveLanguageDefinition(slug, xmlContent, def.getProjectAreaUuid(), true);

		def.setName(nameInAntScript);
	}

	/**
	 * Finds a free name by running the duplicate-name validator for the definition's type. On each
	 * validation failure it retries with the original name plus an increasing suffix. Example: if
	 * "COBOL" and "COBOL.1" exist, the loop tries "COBOL", then "COBOL.1", and settles on
	 * "COBOL.2". The suffix is always added to the original name, never to the last try. A type
	 * other than the three listed returns at once with the name unchanged. The loop has no upper
	 * bound and ends only when a name passes.
	 */
	private void createUniqueName(ISystemDefinition def) throws TeamRepositoryException {
		String originalName = def.getName();
		int i = 0;
		while (true) {
			try {
				if (def.getType().equals("languagedefinition")) { //$NON-NLS-1$
					new DuplicateLanguageDefinitionNameValidator().validate(def, fSystemDefinitionService, null);
				} else if (def.getType().equals("translator")) { //$NON-NLS-1$
					new DuplicateTranslatorNameValidator().validate(def, fSystemDefinitionService, null);
				} else if (def.getType().equals("resourcedefinition")) {//$NON-NLS-1$
					new DuplicateResourceDefinitionNameValidator().validate(def, fSystemDefinitionService, null);
				}
				return;
			} catch (SystemDefinitionValidationException e) {
				// NLS.bind fills {0} and {1}, and ++i makes the first retry use 1.
				String computedName = NLS.bind("{0}.{1}", originalName, ++i); //$NON-NLS-1$
				def.setName(computedName);
			}
		}
	}

	/**
	 * Text inside a property element replaces the value taken from its value attribute. The text
	 * is stored as given, without ${...} expansion, and text of any other element is ignored.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!elementStack.empty() && elementStack.peek() instanceof Property) {
			((Property) elementStack.peek()).setValue(new String(ch, start, length));
		}
	}

	/**
	 * Runs after the last element. For each component it commits the pending working copies into a
	 * new change set on the stream, delivers it, and releases any locks the delivery reports.
	 * Items are locked before the change set is created. The pending map is cleared only after a
	 * successful delivery, and a failure is rethrown as SAXException, which skips the remaining
	 * components. A component with no pending items still gets a lock call and a commit.
	 */
	public void endDocument() throws SAXException {
		for (IComponent comp : fComponents) {
			try {
				WorkspaceRefreshParameter currentState = null;
				ICommitParameter instruction = ICommitParameter.FACTORY.create();
				instruction.addItemsToSave(fItemsToSave.get(comp.getItemId()).values());

				lockVersionables(comp);

				IChangeSetHandle cs = fScmService.createChangeSetForStream(fStream, comp, Messages.EnterpriseSystemDefinitionSampleContribution_6, instruction, currentState, null);
				IObjectsResponse deliverCombined = fScmService.deliverCombined(null, null, fStream, new IBaselineHandle[0], new IChangeSetHandle[] { cs }, currentState, null, null, null);

				// The first client object of the delivery response is read as the delivery result,
				// and its locks to release are handed back in a separate lock update.
				WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) deliverCombined.getClientObjects()[0];
				if (result.getLocksToRelease() != null) {
					LockParameter parm = ScmDtoFactory.eINSTANCE.createLockParameter();
					parm.getToRelease().add(result.getLocksToRelease());
					fScmService.updateLocks(parm, null);
				}
			} catch (TeamRepositoryException e) {
				throw new SAXException(e);
			}
			fItemsToSave.get(comp.getItemId()).clear();
		}
	}

	/**
	 * Linear search using equals. Returns false when either argument is null or the list is empty.
	 */
	private boolean contains(List<TransportProperty> props, TransportProperty dependencyProperty) {
		boolean b = false;
		if (props != null && dependencyProperty != null) {
			for (TransportProperty prop : props) {
				if (dependencyProperty.equals(prop)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	/**
	 * Builds one composite dependency property whose value is a list of four child properties in
	 * the same namespace: file type, logical name, reference type and path.
	 */
	private TransportProperty createDependencyProperty(Dependency dep) {
		List<TransportProperty> list = new ArrayList<TransportProperty>(4);
		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyFileType", new TransportPropertyValue(dep.getFileType()))); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyLogicalName", new TransportPropertyValue(dep.getLogicalName()))); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyReferenceType", new TransportPropertyValue(dep.getReferenceType()))); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyPath", new TransportPropertyValue(dep.getPath()))); //$NON-NLS-1$ //$NON-NLS-2$
		return new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependency", new TransportPropertyValue(list), true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Creates a new metadata record for a file that has none yet. The record is identified by the
	 * file item id and carries the file's name, item id, state id, component id and full path.
	 */
	private TransportFile createSourceFileMetadata(IFileItem fileItem, String filePath, IComponent comp) throws TeamRepositoryException {
		TransportFile sfm = new TransportFile("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/_itemId=" + fileItem.getItemId().getUuidValue()); //$NON-NLS-1$

		sfm.getProperties().add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileName", new TransportPropertyValue(fileItem.getName()))); //$NON-NLS-1$ //$NON-NLS-2$
		sfm.getProperties().add(
				new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId", new TransportPropertyValue(fileItem.getItemId().getUuidValue()))); //$NON-NLS-1$ //$NON-NLS-2$
		sfm.getProperties().add(
				new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileStateId", new TransportPropertyValue(fileItem.getStateId().getUuidValue()))); //$NON-NLS-1$ //$NON-NLS-2$
		sfm.getProperties().add(
				new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentId", new TransportPropertyValue(comp.getItemId().getUuidValue()))); //$NON-NLS-1$ //$NON-NLS-2$
		sfm.getProperties().add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath", new TransportPropertyValue(filePath))); //$NON-NLS-1$ //$NON-NLS-2$
		return sfm;
	}

	/**
	 * When scan is requested, reads the scanning status of all streams of the project area as a
	 * JSON array and sets scanFlag to "true" on every entry whose flag parses otherwise. The array
	 * is written back only if at least one entry changed. Example: entries with flags "true" and
	 * "false" give one change and one update call. With scan off, the method returns before any
	 * service call, so existing flags are left as they are.
	 */
	private void setStreamScanning(SourceCodeData fMetaData) throws TeamRepositoryException {
		if (!fMetaData.isScan()) {
			return;
		}

		try {
			String jsonString = "{}"; //$NON-NLS-1$
			jsonString = fMetadataCollectionService.getScanningStatusForStreams(projectArea);
			JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
			// The parsed JSONArray is used directly as a list of string maps, so edits to an entry
			// change the array that toString writes back.
			List<Map<String, String>> streams = jsonArray;
			boolean needToChange = false;
			if (streams != null) {
				for (int i = 0, size = streams.size(); i < size; i++) {
					Map<String, String> stream = streams.get(i);
					String streamName = stream.get("name"); //$NON-NLS-1$
					String streamUuid = stream.get("UUID"); //$NON-NLS-1$
					String scanFlag = stream.get("scanFlag"); //$NON-NLS-1$

					if (Boolean.parseBoolean(scanFlag) != fMetaData.isScan()) {
						stream.put("scanFlag", Boolean.toString(fMetaData.isScan())); //$NON-NLS-1$
						needToChange = true;
					}
				}
				if (needToChange) {
					fMetadataCollectionService.updateScanningStatusForStreams(jsonArray.toString());
				}
			}
		} catch (IOException io) {
			throw new TeamRepositoryException(io);
		}
	}

	/**
	 * Walks the folder tree below a component root and, for files under a folder named zOSsrc,
	 * applies source code rules to each file's metadata record. zOSsrcRelativePath stays null
	 * until that folder is reached, is "" for its direct children, and grows by "name/" per deeper
	 * folder, while fullPath always tracks the path from the project root. Example:
	 * /App/zOSsrc/cobol/PAY.cbl is matched as "cobol/PAY.cbl" with fullPath
	 * "/App/zOSsrc/cobol/PAY.cbl". Files outside zOSsrc are skipped.
	 */
	private void setDependencyData(IVersionable ver, String zOSsrcRelativePath, String fullPath, SourceCodeData fMetaData, IComponent comp) throws TeamRepositoryException {
		if (ver instanceof IFolder) {
			// Each folder costs two service calls: one lists the child handles and one fetches
			// their full states.
			Map<String, IVersionableHandle> children = fScmService.configurationChildEntriesMultiple(fServiceConfigurationProviders.get(comp.getItemId()),
					new IFolderHandle[] { (IFolder) ver }, null, null)[0].getEntries();
			IVersionable[] childrenVersionables = fScmService.fetchStates(children.values().toArray(new IVersionableHandle[children.size()]), IScmService.COMPLETE, null);
			if (zOSsrcRelativePath == null) {
				if (ver.getName().equals("zOSsrc")) { //$NON-NLS-1$
					zOSsrcRelativePath = ""; //$NON-NLS-1$
				}
			} else {
				zOSsrcRelativePath += ver.getName() + '/';
			}
			for (IVersionable child : childrenVersionables) {
				setDependencyData(child, zOSsrcRelativePath, fullPath + '/' + child.getName(), fMetaData, comp);
			}
			return;
		} else if (ver instanceof IFileItemHandle) {
			if (zOSsrcRelativePath == null) {
				return;
			}
			// Every matching rule is applied, not only the first, and a rule's regex must match
			// the whole relative path.
			for (SourceCodeDataRule rule : fMetaData.getRules()) {
				if (rule.getMatch().matcher(zOSsrcRelativePath + ver.getName()).matches()) {
					try {
						monitor.worked(10);
						// The file is fetched again as a complete state, and its item id keys both
						// the metadata lookup and the write.
						IFileItem wfile = (IFileItem) fScmService.fetchStates(new IVersionableHandle[] { (IVersionableHandle) ver }, IScmService.COMPLETE, null)[0];
						boolean updated = false;
						Collection<Dependency> deps = rule.getDependencies();
						TransportFile tfile = null;
						// Existing metadata is looked up by stream, component and file item ids,
						// and only the first record in the returned XML is used.
						String xml = fMetadataCollectionService.getSourceFileMetadata(fStream.getItemId().getUuidValue(), comp.getItemId().getUuidValue(), wfile.getItemId().getUuidValue());
						if (xml != null) {
							Collection<TransportFile> tFiles = TransportUtil.fromXML(xml);
							if (tFiles != null && tFiles.size() > 0) {
								tfile = (TransportFile) tFiles.toArray()[0];
							}
						}
						// A rule with dependencies adds each one not already present, creating a
						// new record if the file had none. A rule without dependencies instead
						// removes every user-added dependency property from an existing record.
						if (deps != null && !deps.isEmpty()) {
							if (tfile == null) {
								tfile = createSourceFileMetadata(wfile, fullPath, comp);
							}
							List<TransportProperty> props = tfile.getProperties();
							for (Dependency dependency : rule.getDependencies()) {
								TransportProperty dependencyProperty = createDependencyProperty(dependency);
								if (!contains(props, dependencyProperty)) {
									updated = true;
									props.add(dependencyProperty);
								}
							}
						} else {
							if (tfile != null) {
								List<TransportProperty> properties = tfile.getProperties();
								Iterator<TransportProperty> it = properties.iterator();
								while (it.hasNext()) {
									TransportProperty dependencyProperty = it.next();
									if ("dependency".equals(dependencyProperty.getLocalName()) && dependencyProperty.isUserAdded()) { //$NON-NLS-1$
										it.remove();
										updated = true;
									}
								}
							}
						}
						// The record is written back only when something was added or removed, so
						// a repeated run with the same rules makes no write calls.
						if (updated) {
							fMetadataCollectionService.setSourceFileMetadata(fStream.getItemId().getUuidValue(), comp.getItemId().getUuidValue(), wfile.getItemId().getUuidValue(),
									TransportUtil.toXML(Arrays.asList(new TransportFile[] { tfile })));
						}
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
	}

	/**
	 * Starts the file metadata walk with no zOSsrc-relative path yet.
	 */
	private void fetchAllFilesToDeliver(IVersionable dir, FileMetaData fMetaData, IComponent comp) throws TeamRepositoryException {
		fetchAllFilesToDeliver(dir, null, fMetaData, comp);
	}

	/**
	 * Rewrites a file's content with a different line delimiter and queues the file for commit. It
	 * returns at once when the content already records the requested delimiter. The stored bytes
	 * are read once into memory and converted twice. The first pass measures hash, size and
	 * delimiter count for the new content record. The second pass feeds the store call, which
	 * saves the bytes under that hash.
	 */
	private void setFileDelimiter(IFileItem wfile, FileLineDelimiter delim, IComponent comp) throws TeamRepositoryException {
		try {
			FileLineDelimiter origdelim = delim;
			FileContent oldcontent = (FileContent) wfile.getContent();
			if (oldcontent.getLineDelimiter() == delim) {
				return;
			}

			FileContent newcontent = FilesystemFactory.eINSTANCE.createFileContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IServerSideVersionedContentService serverSideContentService = ((IServerSideVersionedContentService) parentService.getService(IServerSideVersionedContentService.class));
			// fetchContentTrusted writes the current stored bytes into the buffer, and both passes
			// below read from that buffer.
			serverSideContentService.fetchContentTrusted(wfile, oldcontent.getHash(), out);
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			// PLATFORM is converted as LF, while origdelim keeps the requested value so the new
			// content record still says PLATFORM.
			if (delim == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
				delim = FileLineDelimiter.LINE_DELIMITER_LF;
			}
			LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, oldcontent.getCharacterEncoding(), delim);
			try {
				in = new ReaderToInputStream(converter);
				LengthCountingInputStream wrapper = new LengthCountingInputStream(in);
				ContentHash newHash = ContentHash.valueOf(wrapper);

				newcontent.setLineDelimiter(origdelim);
				newcontent.setLineDelimiterCount(converter.getLineDelimiterCount());
				newcontent.setCharacterEncoding(oldcontent.getCharacterEncoding());
				newcontent.setHash(newHash);
				newcontent.setSize(wrapper.bytesRead());

				wfile.setContent(newcontent);
			} finally {
				in.close();
			}

			try {
				in = new ByteArrayInputStream(out.toByteArray());
				// With NONE the second pass sends the fetched bytes as they are, without a
				// converter.
				if (delim != FileLineDelimiter.LINE_DELIMITER_NONE) {
					converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, newcontent.getCharacterEncoding(), delim);
					in = new ReaderToInputStream(converter);
				}
				IServerSideFileContentService serverContentService = (IServerSideFileContentService) parentService.getService(IServerSideFileContentService.class);
				serverContentService.storeContent(newcontent.getHash(), newcontent.getSize(), null, newcontent.getCharacterEncoding(), delim, newcontent.getLineDelimiterCount(), in);
			} finally {
				in.close();
			}

			// saveVersionable keeps the first copy queued for an item, so the later call from
			// fetchAllFilesToDeliver has no further effect.
			saveVersionable(wfile, comp);
		} catch (IOException ie) {
			throw new TeamRepositoryException(ie);
		}
	}

	/**
	 * Walks the tree below a project root folder. For each file under zOSsrc it sets a user
	 * property for every matching FileMetaDataRule and applies the first matching line delimiter
	 * rule, falling back to PLATFORM. Paths work as in setDependencyData: "" for direct children
	 * of zOSsrc, then "sub/" prefixes. Example: rules matching "cobol/.*\.cbl" and ".*" both set
	 * their properties on "cobol/PAY.cbl".
	 */
	private void fetchAllFilesToDeliver(IVersionable ver, String parentFolder, FileMetaData fMetaData, IComponent comp) throws TeamRepositoryException {
		if (ver instanceof IFolder) {
			Map<String, IVersionableHandle> children = fScmService.configurationChildEntriesMultiple(fServiceConfigurationProviders.get(comp.getItemId()),
					new IFolderHandle[] { (IFolder) ver }, null, null)[0].getEntries();
			IVersionable[] childrenVersionables = fScmService.fetchStates(children.values().toArray(new IVersionableHandle[children.size()]), IScmService.COMPLETE, null);
			if (parentFolder == null) {
				if (ver.getName().equals("zOSsrc")) { //$NON-NLS-1$
					parentFolder = ""; //$NON-NLS-1$
				}
			} else {
				parentFolder += ver.getName() + '/';
			}
			for (IVersionable child : childrenVersionables) {
				fetchAllFilesToDeliver(child, parentFolder, fMetaData, comp);
			}
			return;
		} else if (ver instanceof IFileItem) {
			if (parentFolder == null) {
				return;
			}
			// Reusing an already queued working copy keeps edits made by earlier metadata elements
			// on the same file.
			IFileItem wfile = (IFileItem) getVersionable(ver, comp);
			for (FileMetaDataRule rule : fMetaData.getRules()) {
				if (rule.getMatch().matcher(parentFolder + ver.getName()).matches()) {
					wfile.setUserProperty(rule.getName(), rule.getValue());
				}
			}
			boolean linerulesexist = false;
			for (LineDelimeterRule rule : fMetaData.getLineRules()) {
				if (rule.getMatch().matcher(parentFolder + ver.getName()).matches()) {
					linerulesexist = true;
					setFileDelimiter(wfile, rule.getFileLineDelimiter(), comp);
					break;
				}
			}
			// A file with no matching line rule is still converted to PLATFORM.
			if (!linerulesexist) {
				setFileDelimiter(wfile, FileLineDelimiter.LINE_DELIMITER_PLATFORM, comp);
			}
			saveVersionable(wfile, comp);
		}
	}

	/**
	 * Requests locks on the stream, this component and every pending versionable of the component,
	 * held by the authenticated contributor. It must run after all items for the component are
	 * queued, because the set is read from fItemsToSave at call time.
	 */
	private void lockVersionables(IComponent comp) throws TeamRepositoryException {
		LockParameter operationParameter = ScmDtoFactory.eINSTANCE.createLockParameter();
		WorkspaceLocks wl = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
		operationParameter.getToAcquire().add(wl);
		wl.setWorkspace(fStream);
		ComponentLocks cl = ScmDtoFactory.eINSTANCE.createComponentLocks();
		cl.setComponent(comp);
		wl.getComponentLocks().add(cl);
		ContributorLocks contL = ScmDtoFactory.eINSTANCE.createContributorLocks();
		contL.setContributor(parentService.getAuthenticatedContributor());
		contL.getVersionables().addAll((fItemsToSave.get(comp.getItemId())).values());
		cl.getContributorLocks().add(contL);
		fScmService.updateLocks(operationParameter, null);
	}

	/**
	 * Runs the file metadata walk from every component root folder whose name equals projectRoot.
	 * A component without such a root folder is left untouched.
	 */
	private void createFileMetadata(FileMetaData fMetaData) throws TeamRepositoryException {
		for (IComponent comp : fComponents) {

			for (IVersionable versionable : fComponentRootVersionables.get(comp.getItemId())) {
				if (versionable instanceof IFolder && versionable.getName().equals(fMetaData.getProjectRoot())) {
					fetchAllFilesToDeliver(versionable, fMetaData, comp);
				}
			}
		}
	}

	/**
	 * Pops the object pushed by startElement for the same tag. Depending on the tag, it attaches
	 * the object to the new top of the stack, saves it as a system definition, stores a property,
	 * or runs the work for a completed metadata block. Tag.valueOf throws IllegalArgumentException
	 * for an unknown upper-cased local name, and the element is skipped. Any other
	 * IllegalArgumentException raised here, such as NumberFormatException, is swallowed the same
	 * way.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			switch (Tag.valueOf(localName.toUpperCase())) {
				case DEPENDENCYTYPE:
					IDependencyType depType = (IDependencyType) elementStack.pop();
					// A dependency type is kept only when its parent is a language definition.
					// Otherwise it is dropped after the pop.
					if (elementStack.peek() instanceof ILanguageDefinition) {
						((ILanguageDefinition) elementStack.peek()).getDependencyTypes().add(depType);
					}
					depType = null;
					break;
				case ALLOCATION:
					IDDAllocation allocation = (IDDAllocation) elementStack.pop();
					// An allocation inside a translator is added as a DD allocation. Inside a
					// concatenation, only its data definition entry is added.
					if (elementStack.peek() instanceof IZosTranslator) {
						((IZosTranslator) elementStack.peek()).getDDAllocations().add(allocation);
					}
					if (elementStack.peek() instanceof IConcatenation) {
						((IConcatenation) elementStack.peek()).getDataDefinitionEntries().add(allocation.getDataDefinitionEntry());
					}
					allocation = null;
					break;
				case CONCATENATION:
					IConcatenation concat = (IConcatenation) elementStack.pop();
					if (elementStack.peek() instanceof IZosTranslator) {
						((IZosTranslator) elementStack.peek()).getConcatenations().add(concat);
					}
					break;
				case TRANSLATOR:
					// A translator is saved as soon as it closes, so it is stored and known by
					// name before any language definition that follows it in the XML.
					ITranslator translator = (ITranslator) elementStack.pop();
					try {
						saveTranslator(translator);
					} catch (TeamRepositoryException e) {
						throw new SAXException(e);
					}
					// The map key is read after saveTranslator has restored the XML name.
					translators.put(translator.getName(), translator);
					break;
				case SCANNER:
					Scanner scanner = (Scanner) elementStack.pop();
					if (elementStack.peek() instanceof ILanguageDefinition) {
						((ILanguageDefinition) elementStack.peek()).getSourceCodeDataScanners().add(scanner.getName());
					}
					break;
				case LANGDEF:
					ILanguageDefinition langDef = (ILanguageDefinition) elementStack.pop();
					try {
						saveLanguageDefinition(langDef);
					} catch (TeamRepositoryException e) {
						throw new SAXException(e);
					}
					langDefs.put(langDef.getName(), langDef);
					break;
				case DSDEF:
					IDataSetDefinition dsDef = (IDataSetDefinition) elementStack.pop();
					try {
						saveResourceDefinition(dsDef);
					} catch (TeamRepositoryException e) {
						throw new SAXException(e);
					}
					dsDefs.put(dsDef.getName(), dsDef);
					break;
				case PROPERTY:
					Property property = (Property) elementStack.pop();
					// From this point the property is visible to replaceAllVars, so it affects
					// attributes of elements that start after it closes.
					properties.put(property.getName(), property.getValue());
					break;
				case FILEMETADATA:
					// Closing a file metadata block runs its walk immediately with the rules
					// collected so far.
					createFileMetadata((FileMetaData) elementStack.pop());
					break;
				case FILEMETADATARULE:
					FileMetaDataRule fileRule = (FileMetaDataRule) elementStack.pop();
					((FileMetaData) elementStack.peek()).add(fileRule);
					break;
				case LINEDELIMETERRULE:
					LineDelimeterRule lineRule = (LineDelimeterRule) elementStack.pop();
					((FileMetaData) elementStack.peek()).add(lineRule);
					break;
				case RESOLVEMETADATA:
					// Resolve rules are applied when the block closes. LangDefRule and DsDefRule
					// already resolved their definitions when their elements started.
					createResolveMetaData((ResolveMetaData) elementStack.pop());
					break;
				case DSDEFRULE:
					DsDefRule dsRule = (DsDefRule) elementStack.pop();
					((ResolveMetaData) elementStack.peek()).add(dsRule);
					break;
				case LANGDEFRULE:
					LangDefRule langRule = (LangDefRule) elementStack.pop();
					((ResolveMetaData) elementStack.peek()).add(langRule);
					break;
				case SOURCECODEDATA:
					// Closing a source code block first updates scanning status and then applies
					// the dependency rules.
					createSourceCodeMetaData((SourceCodeData) elementStack.pop());
					break;
				case SOURCECODEDATARULE:
					SourceCodeDataRule rule = (SourceCodeDataRule) elementStack.pop();
					((SourceCodeData) elementStack.peek()).add(rule);
					break;
				case DEPENDENCY:
					Dependency dependency = (Dependency) elementStack.pop();
					((SourceCodeDataRule) elementStack.peek()).add(dependency);
					break;
			}
		} catch (TeamRepositoryException e) {
			throw new SAXException(e);
		} catch (IllegalArgumentException e) {
			// Element should be ignored
		}
	}

	/**
	 * Turns scanning on for the project area's streams when requested. It then runs the dependency
	 * walk from every component root folder named projectRoot, starting fullPath as "/" plus that
	 * name.
	 */
	private void createSourceCodeMetaData(SourceCodeData fMetaData) throws TeamRepositoryException {
		setStreamScanning(fMetaData);
		for (IComponent comp : fComponents) {
			for (IVersionable versionable : fComponentRootVersionables.get(comp.getItemId())) {
				if (versionable instanceof IFolder && versionable.getName().equals(fMetaData.getProjectRoot())) {
					setDependencyData(versionable, null, "/" + fMetaData.getProjectRoot(), fMetaData, comp); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Applies resolve rules from every component root folder whose name equals projectRoot.
	 */
	private void createResolveMetaData(ResolveMetaData fMetaData) throws TeamRepositoryException {
		for (IComponent comp : fComponents) {
			for (IVersionable versionable : fComponentRootVersionables.get(comp.getItemId())) {
				if (versionable instanceof IFolder && versionable.getName().equals(fMetaData.getProjectRoot())) {
					fetchAllToDeliver(versionable, fMetaData, comp);
				}
			}
		}
	}

	/**
	 * Starts the resolve walk with no zOSsrc-relative path.
	 */
	private void fetchAllToDeliver(IVersionable dir, ResolveMetaData fMetaData, IComponent comp) throws TeamRepositoryException {
		fetchAllToDeliver(dir, null, fMetaData, comp);
	}

	/**
	 * Walks the tree, assigning data set definitions to folders and language definitions to files
	 * below zOSsrc. A folder's DsDefRule is matched against the folder name alone, and the zOSsrc
	 * folder itself is never matched. Files try LangDefRules in order against the relative path
	 * and take the first hit. With no hit and useDefaultRules on, each language definition's
	 * comma-separated default extensions are tried. Example: default patterns "cbl,cob" compile to
	 * \.cbl$ and \.cob$ ignoring case, so "PAY.CBL" matches.
	 */
	private void fetchAllToDeliver(IVersionable ver, String parentFolder, ResolveMetaData fMetaData, IComponent comp) throws TeamRepositoryException {
		if (ver instanceof IFolder) {
			if (parentFolder != null) {
				// For a folder below zOSsrc, the path is extended with the name before matching
				// and with '/' after it, so the children see "parent/".
				parentFolder += ver.getName();
				for (DsDefRule rule : fMetaData.getRules()) {
					// Only the first matching rule sets the property on the folder.
					if (rule.getMatch().matcher(ver.getName()).matches()) {
						IFolder wfile = (IFolder) getVersionable(ver, comp);
						wfile.setUserProperty("team.enterprise.resource.definition", rule.getDataSetDefinition().getUuid()); //$NON-NLS-1$
						saveVersionable(wfile, comp);
						break;
					}
				}
				parentFolder += '/';
			} else if (ver.getName().equals("zOSsrc")) { //$NON-NLS-1$
				parentFolder = ""; //$NON-NLS-1$
			}
			Map<String, IVersionableHandle> children = fScmService.configurationChildEntriesMultiple(fServiceConfigurationProviders.get(comp.getItemId()),
					new IFolderHandle[] { (IFolder) ver }, null, null)[0].getEntries();
			IVersionable[] childrenVersionables = fScmService.fetchStates(children.values().toArray(new IVersionableHandle[children.size()]), IScmService.COMPLETE, null);
			for (IVersionable child : childrenVersionables) {
				fetchAllToDeliver(child, parentFolder, fMetaData, comp);
			}
			return;
		} else if (ver instanceof IFileItem) {
			if (parentFolder == null) {
				return;
			}
			boolean foundrule = false;
			for (LangDefRule rule : fMetaData.getLangRules()) {
				if (rule.getMatch().matcher(parentFolder + ver.getName()).matches()) {
					IFileItem wfile = (IFileItem) getVersionable(ver, comp);
					wfile.setUserProperty("team.enterprise.language.definition", rule.getLanguageDefinition().getUuid()); //$NON-NLS-1$
					saveVersionable(wfile, comp);
					foundrule = true;
					break;
				}
			}
			// Default matching uses find on the file name, not on the path. Every matching
			// language definition sets the property in turn, so when two match, the one visited
			// last in the map wins.
			if (!foundrule && fMetaData.isUseDefaultRules()) {
				for (ILanguageDefinition langDef : langDefs.values()) {
					String defaultPatterns = langDef.getDefaultPatterns();
					// The defaultExtension value is trimmed and split on commas, and each piece
					// becomes a case-insensitive suffix pattern.
					String[] patterns = defaultPatterns.trim().split(","); //$NON-NLS-1$
					for (String pattern : patterns) {
						Pattern p = Pattern.compile("\\." + pattern + "$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
						if (p.matcher(ver.getName()).find()) {
							IFileItem wfile = (IFileItem) getVersionable(ver, comp);
							wfile.setUserProperty("team.enterprise.language.definition", langDef.getUuid()); //$NON-NLS-1$
							saveVersionable(wfile, comp);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the queued working copy for the item if there is one, otherwise a new working copy
	 * of the given state, so changes from several walks land on one object.
	 */
	private IVersionable getVersionable(IVersionable ver, IComponent comp) {
		if ((fItemsToSave.get(comp.getItemId())).containsKey(ver.getItemId())) {
			return fItemsToSave.get(comp.getItemId()).get(ver.getItemId());
		}
		return (IVersionable) ver.getWorkingCopy();
	}

	/**
	 * Queues the working copy for commit unless the item is already queued. Because the first copy
	 * stays, callers must obtain their copy through getVersionable.
	 */
	private void saveVersionable(IVersionable ver, IComponent comp) {
		if (!(fItemsToSave.get(comp.getItemId())).containsKey(ver.getItemId())) {
			fItemsToSave.get(comp.getItemId()).put(ver.getItemId(), ver);
		}
	}

	public void endPrefixMapping(String arg0) throws SAXException {
	}

	public void ignorableWhitespace(char[] arg0, int arg1, int arg2) throws SAXException {
	}

	public void processingInstruction(String arg0, String arg1) throws SAXException {
	}

	public void setDocumentLocator(Locator arg0) {
	}

	public void skippedEntity(String arg0) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	/**
	 * Expands each ${name} in value from the collected properties, using a lazy match so that
	 * adjacent references stay separate. Unknown names expand to nothing, text outside references
	 * is kept, and null stays null. Example: with hlq=USER1, "${hlq}.${x}.LOAD" becomes
	 * "USER1..LOAD". "${}" is left as it is, because the name needs at least one character.
	 */
	private String replaceAllVars(String value) {
		if (value == null) {
			return null;
		}
		Matcher matcher = Pattern.compile("\\$\\{(.+?)\\}").matcher(value);
		StringBuilder newValue = new StringBuilder();
		int i = 0;
		while (matcher.find()) {
			String propertyValue = (String) properties.get(matcher.group(1));
			newValue.append(value.substring(i, matcher.start()));
			if (propertyValue == null) {
				newValue.append("");
			} else {
				newValue.append(propertyValue);
			}
			// i marks the end of the last match, so the next literal segment starts after it.
			i = matcher.end();
		}
		newValue.append(value.substring(i, value.length()));
		return newValue.toString();
	}

	/**
	 * Builds a data set definition from the element's attributes after variable expansion and
	 * pushes it on the stack. Absent or empty attributes get defaults: block size and record
	 * length "80", record format "FB", space units "blks", directory blocks "0", data set type 0,
	 * prefixDSN true, and a space as record unit. Usage type defaults to 0 when the attribute is
	 * absent.
	 */
	private void pushDataSet(Attributes atts) {
		String dsDefUsageType = replaceAllVars(atts.getValue("dsDefUsageType")); //$NON-NLS-1$
		IDataSetDefinition dsDef = ZosSystemDefinitionFactory.createDataSetDefinition(dsDefUsageType == null ? 0 : Integer.parseInt(dsDefUsageType));

		dsDef.setProjectAreaUuid(projectUUID);
		dsDef.setName(replaceAllVars(atts.getValue("name"))); //$NON-NLS-1$

		String blockSize = replaceAllVars(atts.getValue("blockSize")); //$NON-NLS-1$
		dsDef.setBlockSize(blockSize == null || blockSize.equals("") ? "80" : blockSize); //$NON-NLS-1$ //$NON-NLS-2$

		dsDef.setDescription(replaceAllVars(atts.getValue("description"))); //$NON-NLS-1$
		dsDef.setDsMember(replaceAllVars(atts.getValue("dsMember"))); //$NON-NLS-1$
		dsDef.setDsName(replaceAllVars(atts.getValue("dsName"))); //$NON-NLS-1$

		String dsType = replaceAllVars(atts.getValue("dsType")); //$NON-NLS-1$
		dsDef.setDsType(dsType == null || dsType.equals("") ? 0 : Integer.parseInt(dsType));

		dsDef.setGenericUnit(replaceAllVars(atts.getValue("genericUnit"))); //$NON-NLS-1$

		String prefixDSN = replaceAllVars(atts.getValue("prefixDSN")); //$NON-NLS-1$
		dsDef.setPrefixDSN(prefixDSN == null || prefixDSN.equals("") ? true : Boolean.parseBoolean(prefixDSN)); //$NON-NLS-1$

		dsDef.setPrimaryQuantity(replaceAllVars(atts.getValue("primaryQuantity"))); //$NON-NLS-1$
		dsDef.setSecondaryQuantity(replaceAllVars(atts.getValue("secondaryQuantity"))); //$NON-NLS-1$

		String recordFormat = replaceAllVars(atts.getValue("recordFormat")); //$NON-NLS-1$
		dsDef.setRecordFormat(recordFormat == null || recordFormat.equals("") ? "FB" : recordFormat); //$NON-NLS-1$ //$NON-NLS-2$

		String recordLength = replaceAllVars(atts.getValue("recordLength")); //$NON-NLS-1$
		dsDef.setRecordLength(recordLength == null || recordLength.equals("") ? "80" : recordLength); //$NON-NLS-1$ //$NON-NLS-2$

		String recordUnit = replaceAllVars(atts.getValue("recordUnit")); //$NON-NLS-1$
		// Only the first character of recordUnit is kept.
		dsDef.setRecordUnit(recordUnit == null || recordUnit.equals("") ? ' ' : recordUnit.charAt(0)); //$NON-NLS-1$

		String spaceUnits = replaceAllVars(atts.getValue("spaceUnits")); //$NON-NLS-1$
		dsDef.setSpaceUnits(spaceUnits == null || spaceUnits.equals("") ? "blks" : spaceUnits); //$NON-NLS-1$ //$NON-NLS-2$

		dsDef.setDataClass(replaceAllVars(atts.getValue("dataClass")));
		String directoryBlocks = replaceAllVars(atts.getValue("directoryBlocks"));
		dsDef.setDirectoryBlocks(directoryBlocks == null || directoryBlocks.equals("") ? "0" : directoryBlocks);
		dsDef.setManagementClass(replaceAllVars(atts.getValue("managementClass")));
		dsDef.setStorageClass(replaceAllVars(atts.getValue("storageClass")));
		dsDef.setVolumeSerial(replaceAllVars(atts.getValue("volumeSerial")));

		elementStack.push(dsDef);
	}

	/**
	 * Builds a translator and links its data set definition by looking up the XML name in dsDefs.
	 * A name that has not yet closed in the XML leaves the link unset. maxRC defaults to 0 when
	 * the attribute is absent.
	 */
	private void pushTranslator(Attributes atts) {
		IZosTranslator translator = ZosSystemDefinitionFactory.createTranslator();
		translator.setProjectAreaUuid(projectUUID);

		translator.setName(replaceAllVars(atts.getValue("name"))); //$NON-NLS-1$
		IDataSetDefinition dsDefUUID = dsDefs.get(replaceAllVars(atts.getValue("dataSetDefinition"))); //$NON-NLS-1$
		if (dsDefUUID != null) {
			translator.setDataDefinitionUuid(UUID.valueOf(dsDefUUID.getUuid()));
		}

		translator.setDefaultOptions(replaceAllVars(atts.getValue("defaultOptions"))); //$NON-NLS-1$

		String maxRC = replaceAllVars(atts.getValue("maxRC")); //$NON-NLS-1$
		translator.setMaxRC(maxRC == null ? 0 : Integer.parseInt(maxRC));

		elementStack.push(translator);
	}

	/**
	 * Builds a DD allocation whose data definition entry takes one of three forms, checked in
	 * order. A non-blank propertyName gives the substitution variable "${propertyName}". A true
	 * input attribute gives the input constant. Otherwise the named data set definition is
	 * required and its UUID is used. Only the last form reads keep, member, output and publish. An
	 * unknown data set definition name throws SAXException, which startElement does not catch, so
	 * it ends the parse.
	 */
	private void pushAllocation(Attributes atts) throws SAXException {
		IDDAllocation ddAllocation = ZosSystemDefinitionFactory.createDDAllocation();
		ddAllocation.setName(replaceAllVars(atts.getValue("name"))); //$NON-NLS-1$

		String propertyName = replaceAllVars(atts.getValue("propertyName"));
		IDataDefinitionEntry dsDefEntry = ZosSystemDefinitionFactory.createDataDefinitionEntry();
		if (propertyName != null && propertyName.trim().length() > 0) {
			dsDefEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable");
			dsDefEntry.setValue("${" + propertyName + "}");
		} else if (Boolean.parseBoolean(replaceAllVars(atts.getValue("input")))) {
			dsDefEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.constant"); //$NON-NLS-1$
			dsDefEntry.setValue("com.ibm.teamz.langdef.entry.constant.input"); //$NON-NLS-1$
		} else {
			IDataSetDefinition dsDefAllocUUID = dsDefs.get(replaceAllVars(atts.getValue("dataSetDefinition"))); //$NON-NLS-1$
			if (dsDefAllocUUID == null) {
				throw new SAXException(NLS.bind(Messages.EnterpriseSystemDefinitionSampleContribution_3, atts.getValue("dataSetDefinition"), new Object[0])); //$NON-NLS-1$
			}
			dsDefEntry.setKind("com.ibm.teamz.langdef.entry.data_definition"); //$NON-NLS-1$
			dsDefEntry.setValue(dsDefAllocUUID.getUuid());

			ddAllocation.setKeep(Boolean.parseBoolean(replaceAllVars(atts.getValue("keep")))); //$NON-NLS-1$
			ddAllocation.setMember(Boolean.parseBoolean(replaceAllVars(atts.getValue("member")))); //$NON-NLS-1$
			ddAllocation.setOutput(Boolean.parseBoolean(replaceAllVars(atts.getValue("output")))); //$NON-NLS-1$
			ddAllocation.setPublish(Boolean.parseBoolean(replaceAllVars(atts.getValue("publish")))); //$NON-NLS-1$
		}
		ddAllocation.setDataDefinitionEntry(dsDefEntry);

		elementStack.push(ddAllocation);
	}

	/**
	 * Builds a language definition whose translator list follows the comma-separated translators
	 * attribute in order. A name already in translators becomes a translator entry holding its
	 * UUID, and any other name becomes a substitution variable. Example: "COMPILE,LINK" with only
	 * COMPILE defined gives [UUID of COMPILE, "${LINK}"].
	 */
	private void pushLanguageDefinition(Attributes atts) throws SAXException {
		ILanguageDefinition langdef = ZosSystemDefinitionFactory.createLanguageDefinition();
		langdef.setName(replaceAllVars(atts.getValue("name"))); //$NON-NLS-1$
		langdef.setProjectAreaUuid(projectUUID);
		langdef.setDefaultPatterns(replaceAllVars(atts.getValue("defaultExtension"))); //$NON-NLS-1$
		langdef.setLanguageCode(replaceAllVars(atts.getValue("languageCode"))); //$NON-NLS-1$

		StringTokenizer tokens = new StringTokenizer(replaceAllVars(atts.getValue("translators")), ","); //$NON-NLS-1$ //$NON-NLS-2$
		while (tokens.hasMoreTokens()) {
			String transstr = tokens.nextToken();
			ITranslator langdeftrans = translators.get(transstr);
			ITranslatorEntry entry = SystemDefinitionFactory.createTranslatorEntry();
			if (langdeftrans != null) {
				entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator");//$NON-NLS-1$ 
				entry.setValue(langdeftrans.getUuid());
			} else {
				entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable");//$NON-NLS-1$
				entry.setValue("${" + transstr + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			langdef.getTranslators().add(entry);
		}

		elementStack.push(langdef);
	}

	/**
	 * Builds a dependency type whose level records how the translators attribute was given: 0 when
	 * absent, 1 when empty, 2 when it lists names. For level 2, each listed name is compared with
	 * the enclosing language definition's translator entries, by translator name for translator
	 * entries or by "${name}" for substitution entries, and the first match is copied. The
	 * language definition must be on top of the stack, and names with no match are skipped.
	 */
	private void pushDependencyType(Attributes atts) throws SAXException {
		IDependencyType t = SystemDefinitionFactory.createDependencyType();
		t.setName(replaceAllVars(atts.getValue("name"))); //$NON-NLS-1$

		String dtranslators = replaceAllVars(atts.getValue("translators")); //$NON-NLS-1$

		if (dtranslators == null) {
			t.setLevel(0);
		} else if (dtranslators.length() == 0) {
			t.setLevel(1);
		} else {
			t.setLevel(2);
			StringTokenizer ttokens = new StringTokenizer(replaceAllVars(dtranslators), ","); //$NON-NLS-1$
			while (ttokens.hasMoreTokens()) {
				String tr = ttokens.nextToken();
				List<ITranslatorEntry> parentTranslatorEntries = ((ILanguageDefinition) elementStack.peek()).getTranslators();
				for (ITranslatorEntry parentTranslatorEntry : parentTranslatorEntries) {
					String kind = parentTranslatorEntry.getKind();
					String value = parentTranslatorEntry.getValue();
					if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
						ITranslator parentTranslator = null;
						Collection<ITranslator> trs = translators.values();
						// A translator entry holds only a UUID, so the translator is found by
						// scanning translators for that UUID before its name can be compared.
						for (ITranslator tr1 : trs) {
							if (value.equals(tr1.getUuid())) {
								parentTranslator = tr1;
								break;
							}
						}
						if (parentTranslator != null && parentTranslator.getName().equals(tr)) {
							ITranslatorEntry copyEntry = SystemDefinitionFactory.createTranslatorEntry();
							copyEntry.setKind(parentTranslatorEntry.getKind());
							copyEntry.setValue(parentTranslatorEntry.getValue());
							t.getTranslators().add(copyEntry);
							break;
						}
					} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
						if (value.equals("${" + tr + "}")) { //$NON-NLS-1$ //$NON-NLS-2$
							ITranslatorEntry copyEntry = SystemDefinitionFactory.createTranslatorEntry();
							copyEntry.setKind(parentTranslatorEntry.getKind());
							copyEntry.setValue(parentTranslatorEntry.getValue());
							t.getTranslators().add(copyEntry);
							break;
						}
					}
				}
			}
		}

		elementStack.push(t);
	}

	/**
	 * Pushes one object per recognised tag for endElement to complete. Rule objects are created as
	 * inner objects of the container on top of the stack, so rule elements must be direct children
	 * of their block. LangDefRule and DsDefRule throw when their named definition is unknown, and
	 * that is rethrown as SAXException. Unknown tags, like any other IllegalArgumentException
	 * here, are skipped without pushing anything.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		try {
			switch (Tag.valueOf(localName.toUpperCase())) {
				case TRANSLATOR:
					pushTranslator(atts);
					break;
				case SCANNER:
					elementStack.push(new Scanner(replaceAllVars(atts.getValue("name")))); //$NON-NLS-1$
					break;
				case LANGDEF:
					pushLanguageDefinition(atts);
					break;
				case DSDEF:
					pushDataSet(atts);
					break;
				case ALLOCATION:
					pushAllocation(atts);
					break;
				case PROPERTY:
					// The property name is taken as written, while the value is expanded, so names
					// cannot use ${...}.
					elementStack.push(new Property(atts.getValue("name"), replaceAllVars(atts.getValue("value")))); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case CONCATENATION:
					IConcatenation concat = ZosSystemDefinitionFactory.createConcatenation();
					concat.setName(replaceAllVars(atts.getValue("name"))); //$NON-NLS-1$
					elementStack.push(concat);
					break;
				case FILEMETADATA:
					elementStack.push(new FileMetaData(replaceAllVars(atts.getValue("projectRoot")))); //$NON-NLS-1$
					break;
				case LINEDELIMETERRULE:
					LineDelimeterRule lineRule = ((FileMetaData) elementStack.peek()).new LineDelimeterRule(replaceAllVars(atts.getValue("match")), //$NON-NLS-1$
							replaceAllVars(atts.getValue("value"))); //$NON-NLS-1$
					elementStack.push(lineRule);
					break;
				case FILEMETADATARULE:
					FileMetaDataRule fileRule = ((FileMetaData) elementStack.peek()).new FileMetaDataRule(replaceAllVars(atts.getValue("match")), //$NON-NLS-1$
							replaceAllVars(atts.getValue("name")), replaceAllVars(atts.getValue("value"))); //$NON-NLS-1$ //$NON-NLS-2$
					elementStack.push(fileRule);
					break;
				case RESOLVEMETADATA:
					elementStack
							.push(new ResolveMetaData(replaceAllVars(atts.getValue("projectRoot")), replaceAllVars(atts.getValue("useDefaultRules")))); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case DSDEFRULE:
					DsDefRule dsRule = ((ResolveMetaData) elementStack.peek()).new DsDefRule(
							replaceAllVars(atts.getValue("match")), replaceAllVars(atts.getValue("dataSetDefinition"))); //$NON-NLS-1$ //$NON-NLS-2$
					elementStack.push(dsRule);
					break;
				case LANGDEFRULE:
					LangDefRule langRule = ((ResolveMetaData) elementStack.peek()).new LangDefRule(
							replaceAllVars(atts.getValue("match")), replaceAllVars(atts.getValue("languageDefinition"))); //$NON-NLS-1$ //$NON-NLS-2$
					elementStack.push(langRule);
					break;
				case DEPENDENCYTYPE:
					pushDependencyType(atts);
					break;
				case SOURCECODEDATA:
					elementStack.push(new SourceCodeData(replaceAllVars(atts.getValue("projectRoot")), replaceAllVars(atts.getValue("scan")))); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case SOURCECODEDATARULE:
					SourceCodeDataRule rule = ((SourceCodeData) elementStack.peek()).new SourceCodeDataRule(replaceAllVars(atts.getValue("match"))); //$NON-NLS-1$
					elementStack.push(rule);
					break;
				case DEPENDENCY:
					Dependency dependency = ((SourceCodeDataRule) elementStack.peek()).new Dependency(replaceAllVars(atts.getValue("logicalName")), replaceAllVars(atts.getValue("fileType")), replaceAllVars(atts.getValue("path")), replaceAllVars(atts.getValue("referenceType"))); //$NON-NLS-1$
					elementStack.push(dependency);
					break;
			}
		} catch (TeamRepositoryException e) {
			throw new SAXException(e);
		} catch (IllegalArgumentException e) {
			// Element should be ignored
		}
	}

	public void startPrefixMapping(String arg0, String arg1) throws SAXException {
	}

	/**
	 * Returns the data set definitions collected so far, one per XML name. A later definition with
	 * the same name replaces the earlier entry.
	 */
	public IDataSetDefinition[] getDataSetDefinitions() {
		IDataSetDefinition[] array = new IDataSetDefinition[dsDefs.size()];
		return dsDefs.values().toArray(array);
	}

	/**
	 * Collects the rules of one file metadata element, together with the root folder name whose
	 * tree they apply to.
	 */
	protected class FileMetaData {
		/**
		 * Sets the user property name to value on every file whose zOSsrc-relative path fully
		 * matches the regex.
		 */
		protected class FileMetaDataRule {
			private Pattern match;
			private String name;
			private String value;

			public FileMetaDataRule(String match, String name, String value) {
				this.match = Pattern.compile(match);
				this.value = value;
				this.name = name;
			}

			public Pattern getMatch() {
				return match;
			}

			public String getName() {
				return name;
			}

			public String getValue() {
				return value;
			}
		}

		/**
		 * Chooses a line delimiter for files whose relative path fully matches the regex.
		 */
		protected class LineDelimeterRule {
			private Pattern match = null;
			private String value = ""; //$NON-NLS-1$

			public LineDelimeterRule(String match, String value) {
				this.match = Pattern.compile(match);
				this.value = value;
			}

			public Pattern getMatch() {
				return match;
			}

			@SuppressWarnings("synthetic-access")
			public FileLineDelimiter getFileLineDelimiter() {
				if ("none".equalsIgnoreCase(value)) { //$NON-NLS-1$
					return FileLineDelimiter.LINE_DELIMITER_NONE;
				}
				if ("LF".equalsIgnoreCase(value)) { //$NON-NLS-1$
					return FileLineDelimiter.LINE_DELIMITER_LF;
				}
				if ("CR".equalsIgnoreCase(value)) { //$NON-NLS-1$
					return FileLineDelimiter.LINE_DELIMITER_CR;
				}
				if ("CRLF".equalsIgnoreCase(value)) { //$NON-NLS-1$
					return FileLineDelimiter.LINE_DELIMITER_CRLF;
				}
				return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
			}
		}

		private ArrayList<FileMetaDataRule> rules = new ArrayList<FileMetaDataRule>();
		private ArrayList<LineDelimeterRule> lrules = new ArrayList<LineDelimeterRule>();

		private String projectRoot;

		public FileMetaData(String projectRoot) {
			this.projectRoot = projectRoot;
		}

		public String getProjectRoot() {
			return projectRoot;
		}

		public void add(FileMetaDataRule rule) {
			rules.add(rule);
		}

		public void add(LineDelimeterRule rule) {
			lrules.add(rule);
		}

		public FileMetaDataRule[] getRules() {
			return rules.toArray(new FileMetaDataRule[rules.size()]);
		}

		public LineDelimeterRule[] getLineRules() {
			return lrules.toArray(new LineDelimeterRule[lrules.size()]);
		}
	}

	/**
	 * Holds one name/value pair while its element is open, and character data may replace the
	 * value.
	 */
	protected class Property {
		private String name;
		private String value;

		public Property(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Collects the folder and file rules of one resolve element. useDefaultRules is true unless
	 * the attribute is absent or exactly "false", so "False" keeps it on.
	 */
	protected class ResolveMetaData {
		/**
		 * Binds a path regex to a language definition, which must already be in langDefs when the
		 * rule element starts.
		 */
		protected class LangDefRule {
			private ILanguageDefinition languageDefintion;
			private Pattern match = null;

			public LangDefRule(String match, String languageDefinition) throws TeamRepositoryException {
				this.match = Pattern.compile(match);
				this.languageDefintion = (ILanguageDefinition) langDefs.get(languageDefinition);
				if (languageDefintion == null) {
					throw new TeamRepositoryException(NLS.bind(
							Messages.EnterpriseSystemDefinitionSampleContribution_4, languageDefinition, new Object[0]));
				}
			}

			public Pattern getMatch() {
				return match;
			}

			public ILanguageDefinition getLanguageDefinition() {
				return languageDefintion;
			}
		}

		/**
		 * Binds a folder name regex to a data set definition, which must already be in dsDefs when
		 * the rule element starts.
		 */
		protected class DsDefRule {
			private IDataSetDefinition dataSetDefinition;
			private Pattern match = null;

			public DsDefRule(String match, String dataSetDefinition) throws TeamRepositoryException {
				this.match = Pattern.compile(match);
				this.dataSetDefinition = (IDataSetDefinition) dsDefs.get(dataSetDefinition);
				if (this.dataSetDefinition == null) {
					throw new TeamRepositoryException(NLS.bind(
							Messages.EnterpriseSystemDefinitionSampleContribution_3, dataSetDefinition, new Object[0]));
				}
			}

			public Pattern getMatch() {
				return match;
			}

			public IDataSetDefinition getDataSetDefinition() {
				return dataSetDefinition;
			}
		}

		private ArrayList<DsDefRule> rules = new ArrayList<DsDefRule>();
		private ArrayList<LangDefRule> lrules = new ArrayList<LangDefRule>();

		private String projectRoot;

		private boolean useDefaultRules = true;

		public ResolveMetaData(String projectRoot, String useDefaultRules) {
			this.projectRoot = projectRoot;
			if (useDefaultRules == null || useDefaultRules.equals("false")) { //$NON-NLS-1$
				this.useDefaultRules = false;
			}
		}

		public boolean isUseDefaultRules() {
			return useDefaultRules;
		}

		public String getProjectRoot() {
			return projectRoot;
		}

		public void add(DsDefRule rule) {
			rules.add(rule);
		}

		public void add(LangDefRule rule) {
			lrules.add(rule);
		}

		public DsDefRule[] getRules() {
			return rules.toArray(new DsDefRule[rules.size()]);
		}

		public LangDefRule[] getLangRules() {
			return lrules.toArray(new LangDefRule[lrules.size()]);
		}
	}

	/**
	 * Carries a scanner name from its element to the enclosing language definition's scanner list.
	 */
	protected class Scanner {
		private String name;

		public Scanner(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Holds one source code element: its root folder name, whether scanning should be turned on,
	 * and its rules. scan is true unless the attribute is absent or exactly "false".
	 */
	protected class SourceCodeData {
		/**
		 * Adds its dependencies to files whose relative path fully matches, or, when it has none,
		 * clears user-added dependencies from them.
		 */
		protected class SourceCodeDataRule {
			/**
			 * The four values of one dependency, copied into a composite property by
			 * createDependencyProperty.
			 */
			protected class Dependency {
				private String logicalName;
				private String fileType;
				private String referenceType;
				private String path;

				public Dependency(String logicalName, String fileType, String path, String referenceType) {
					this.logicalName = logicalName;
					this.fileType = fileType;
					this.path = path;
					this.referenceType = referenceType;
				}

				public String getFileType() {
					return fileType;
				}

				public String getLogicalName() {
					return logicalName;
				}

				public String getReferenceType() {
					return referenceType;
				}

				public String getPath() {
					return path;
				}
			}

			private ArrayList<Dependency> dependencies = new ArrayList<Dependency>();
			private Pattern match = null;

			public SourceCodeDataRule(String match) {
				this.match = Pattern.compile(match);
			}

			public Pattern getMatch() {
				return match;
			}

			/**
			 * Returns the live list, not a copy.
			 */
			public Collection<Dependency> getDependencies() {
				return dependencies;
			}

			public void add(Dependency b) {
				dependencies.add(b);
			}
		}

		private boolean scan = true;

		private String projectRoot = null;

		private ArrayList<SourceCodeDataRule> rules = new ArrayList<SourceCodeDataRule>();

		public SourceCodeData(String projectRoot, String scan) {
			this.projectRoot = projectRoot;
			if (scan == null || scan.equals("false")) { //$NON-NLS-1$
				this.scan = false;
			}
		}

		public boolean isScan() {
			return scan;
		}

		public Collection<SourceCodeDataRule> getRules() {
			return rules;
		}

		/**
		 * Returned as Object; callers compare it with equals against a folder name and concatenate
		 * it into the start path.
		 */
		public Object getProjectRoot() {
			return projectRoot;
		}

		public void add(SourceCodeDataRule a) {
			rules.add(a);
		}
	}

}
