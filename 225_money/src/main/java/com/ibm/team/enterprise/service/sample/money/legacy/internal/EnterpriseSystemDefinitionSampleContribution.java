/*
 * Reads a setup XML file bundled with the plug-in and acts on it as a SAX content handler. It
 * builds data set definitions, translators and language definitions, and saves each one to the
 * system definition service when its element closes. It also walks the folders of each stream
 * component and applies the XML's metadata rules to the files under them. Working copies it
 * changes are gathered per component, then committed into a change set, delivered and unlocked at
 * end of document. contributeArtifacts must run first, since it fills the services and
 * per-component maps. Definitions must appear in the XML before elements that refer to them by
 * name.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal;

import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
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
 * Contribute enterprise system definitions and metadata to a stream
 *
 */
public class EnterpriseSystemDefinitionSampleContribution implements ContentHandler, IEnterpriseSystemDefinitionSampleContributionConstants {

	/**
	 * Holds the objects for the elements still open. The type of the object on top tells a closing
	 * child which parent to attach itself to.
	 */
	private Stack elementStack = new Stack();

	/**
	 * Values from closed property elements, used by replaceAllVars for ${name} substitution. An
	 * attribute sees only the properties whose end tag has already been parsed.
	 */
	private Properties properties = new Properties();
	/**
	 * Keyed by the name written in the XML. The save methods put that name back after any
	 * uniquifying suffix, so a later lookup by the script's name still finds the definition.
	 */
	private HashMap<String, IDataSetDefinition> dsDefs = new HashMap<String, IDataSetDefinition>();
	private HashMap<String, ITranslator> translators = new HashMap<String, ITranslator>();
	private HashMap<String, ILanguageDefinition> langDefs = new HashMap<String, ILanguageDefinition>();

	/**
	 * Looked up from parentService in contributeArtifacts; null until that method runs.
	 */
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
	 * Maps a component item id to the working copies queued for commit in that component, keyed by
	 * versionable item id. getVersionable and saveVersionable share it, and endDocument empties it
	 * per component.
	 */
	private HashMap<UUID, HashMap<UUID, IVersionable>> fItemsToSave = null;
	/**
	 * One configuration provider per component, used to list folder children while walking the
	 * stream.
	 */
	private HashMap<UUID, ServiceConfigurationProvider> fServiceConfigurationProviders = null;

	/**
	 * Complete states of each component's top-level entries, fetched once up front; the metadata
	 * passes look for the project root folder among these only.
	 */
	private HashMap<UUID, IVersionable[]> fComponentRootVersionables = null;

	/**
	 * Makes this object the receiver of element and text events. A plain DefaultHandler handles
	 * DTD, entity and error callbacks, so recoverable errors are ignored and fatal ones throw
	 * SAXException.
	 */
	private void readSetupXML(InputStream xmlStream) throws IOException, SAXException {
        DefaultHandler handler = new DefaultHandler();
        XMLReader parser = XMLReaderFactory.createXMLReader();
        parser.setContentHandler(this);
        parser.setDTDHandler(handler);
        parser.setEntityResolver(handler);
        parser.setErrorHandler(handler);
		parser.parse(new InputSource(xmlStream));
	}

	/**
	 * Construct a sample contribution
	 *
	 * @param parentService
	 */
	public EnterpriseSystemDefinitionSampleContribution(AbstractService parentService) {
		// Kept for service lookups, the authenticated contributor used in locks, and content
		// services used when rewriting file content.
		this.parentService = parentService;
	}

	/**
	 * Create language definitions, translators and other system definitions for stream
	 *
	 * @param stream
	 * @param monitor
	 * @param pxmlFilename
	 *
	 * @throws TeamRepositoryException
	 * @throws SampleException
	 */
	public void contributeArtifacts(ISampleContext context, IWorkspace stream, IComponent[] comps, IProgressMonitor monitor, String pxmlFilename) throws TeamRepositoryException, SampleException {
		// The monitor is kept in a field because the recursive dependency walk reports progress on
		// it too.
		this.monitor = monitor;
		this.monitor.worked(10);

		fSystemDefinitionService = (ISystemDefinitionService) parentService.getService(ISystemDefinitionService.class);
		fScmService = (IScmService) parentService.getService(IScmService.class);
		fMetadataCollectionService = (IMetadataCollectionService) parentService.getService(IMetadataCollectionService.class);
		fStream = stream;
		fComponents = comps;
		// These maps are rebuilt on each call, so state from an earlier contribution does not
		// carry over.
		fItemsToSave = new HashMap<UUID, HashMap<UUID, IVersionable>>();
		fComponentRootVersionables = new HashMap<UUID, IVersionable[]>();
		fServiceConfigurationProviders = new HashMap<UUID, ServiceConfigurationProvider>();

		// For every component: reserve an empty save map, create the configuration provider, and
		// fetch the complete states of the root entries. Later passes need all three to be present
		// for each component.
		for (IComponent comp : fComponents)
		{
			fItemsToSave.put(comp.getItemId(), new HashMap<UUID, IVersionable>());
			ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(fStream, comp);
			fServiceConfigurationProviders.put(comp.getItemId(), scp);

			monitor.worked(10);

			Map<String, IVersionableHandle> rootEntries = fScmService.configurationChildEntriesForRoot(scp, null, null).getEntries();

			fComponentRootVersionables.put(comp.getItemId(), fScmService.fetchStates(rootEntries.values().toArray(new IVersionableHandle[rootEntries.size()]), IScmService.COMPLETE, null));
		}

		// Definitions are stamped with this UUID string as they are built during parsing, so it
		// must be set before readSetupXML runs.
		projectUUID = ((IProjectArea) context.resolveArtifact((IArtifactIdentifier) Project.RTC_JKE_BANKING)).getItemId().getUuidValue();
		projectArea = (IProjectArea) context.resolveArtifact((IArtifactIdentifier) Project.RTC_JKE_BANKING);

		Bundle bundle = FrameworkUtil.getBundle(getClass());
		try {
			// The file name is resolved against the root of the bundle that contains this class.
			URL desc = bundle.getEntry(pxmlFilename);
			// A missing entry ends the call quietly: nothing is parsed, saved or delivered.
			if (desc == null) {
				return;
			}
			// Parsing drives all the work. Definitions are saved as elements close, and
			// endDocument delivers the collected file changes.
			readSetupXML(desc.openStream());

		} catch (IOException e) {

			// The message names setuprtcz.xml for both an I/O failure and a parse failure.
			throw new SampleException(NLS.bind(
					Messages.EnterpriseSystemDefinitionSampleContribution_1,
					"setuprtcz.xml")); //$NON-NLS-1$
		} catch (SAXException e) {

			// A TeamRepositoryException raised inside a handler method arrives here wrapped in a
			// SAXException, so repository failures also surface as SampleException.
			throw new SampleException(NLS.bind(
					Messages.EnterpriseSystemDefinitionSampleContribution_2,
					"setuprtcz.xml", //$NON-NLS-1$
					e.getMessage()));
		}

	}

	/**
	 * Uniquifies the name, derives the slug from the possibly renamed definition, converts it to
	 * XML, then saves it. For example, if "COBOL" already exists it is stored as "COBOL.1".
	 */
	private void saveResourceDefinition(IResourceDefinition def) throws TeamRepositoryException  {
		String nameInAntScript = def.getName();

		createUniqueName(def);
		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(def);
		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(def);
		String xmlContent = parser.convertToXml(def);

		fSystemDefinitionService.saveResourceDefinition(slug, xmlContent, def.getProjectAreaUuid(), true);
		// Puts back the name from the XML so that dsDefs is keyed by it and later attributes that
		// refer to "COBOL" still resolve, even though the stored copy is "COBOL.1".
		def.setName(nameInAntScript);
	}

	/**
	 * Same save steps as saveResourceDefinition, using the translator service call; the script
	 * name is restored afterwards for the translators map.
	 */
	private void saveTranslator(ITranslator def) throws TeamRepositoryException  {
		String nameInAntScript = def.getName();

		createUniqueName(def);
		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(def);
		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(def);
		String xmlContent = parser.convertToXml(def);

		fSystemDefinitionService.saveTranslator(slug, xmlContent, def.getProjectAreaUuid(), true);
		def.setName(nameInAntScript);
	}

	/**
	 * Same save steps as for translators; the restored name keys langDefs, which LANGDEFRULE
	 * lookups and default-rule matching depend on.
	 */
	private void saveLanguageDefinition(ILanguageDefinition def) throws TeamRepositoryException  {
		String nameInAntScript = def.getName();

		createUniqueName(def);
		String slug = SystemDefinitionUtil.createSystemDefinitionSlug(def);
		ISystemDefinitionParser parser = new SystemDefinitionParserFactory().getSystemDefinitionParser(def);
		String xmlContent = parser.convertToXml(def);

		fSystemDefinitionService.saveLanguageDefinition(slug, xmlContent, def.getProjectAreaUuid(),true);
		def.setName(nameInAntScript);
	}

	/**
	 * Ensures uniqueness of the definition name.
	 * @param def definition whose name we should ensure is unique
	 * @throws TeamRepositoryException
	 */
	private void createUniqueName(ISystemDefinition def) throws TeamRepositoryException {
		// Each candidate is built from the original name and never from the previous candidate.
		// Two clashes give "X.1" and then "X.2", not "X.1.2". The loop ends only when the
		// validator for the definition's type stops throwing. A type outside the three strings
		// breaks out at once with the name unchanged.
		String originalName = def.getName();
		for (int i = 0;; i++) {
			try {
				if (def.getType().equals("languagedefinition")) { //$NON-NLS-1$
					new DuplicateLanguageDefinitionNameValidator().validate(def, fSystemDefinitionService, null);
				} else if (def.getType().equals("translator")) {  //$NON-NLS-1$
					new DuplicateTranslatorNameValidator().validate(def, fSystemDefinitionService, null);
				} else if (def.getType().equals("resourcedefinition")) { //$NON-NLS-1$
					new DuplicateResourceDefinitionNameValidator().validate(def, fSystemDefinitionService, null);
				}
				break;
			} catch (SystemDefinitionValidationException e) {
				String computedName = NLS.bind("{0}.{1}", originalName, i+1);
				def.setName(computedName);
			}
		}
	}

	/**
	 * Text inside a property element replaces the value taken from its value attribute. This text
	 * does not pass through replaceAllVars, and text inside any other element is ignored.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!elementStack.empty()) {
			if (elementStack.peek() instanceof Property) {
				((Property)elementStack.peek()).setValue(new String(ch,start,length));
			}
		}
	}

	/**
	 * For each component, the queued working copies go into one commit. Locks are taken first,
	 * then a change set is created on the stream and delivered on its own without baselines. Any
	 * locks the delivery reports as releasable are then released. A repository failure aborts the
	 * parse as a SAXException.
	 */
	public void endDocument() throws SAXException {
		for (IComponent comp : fComponents)
		{
			try {

				WorkspaceRefreshParameter currentState = null;
				ICommitParameter instruction = ICommitParameter.FACTORY.create();
				instruction.addItemsToSave(fItemsToSave.get(comp.getItemId()).values());

				// Acquire locks on the items to save
				lockVersionables(comp);

				IChangeSetHandle cs = fScmService.createChangeSetForStream(fStream, comp, Messages.EnterpriseSystemDefinitionSampleContribution_6, instruction, currentState, null);
				IObjectsResponse deliverCombined = fScmService.deliverCombined(null, null, fStream, new IBaselineHandle[] {}, new IChangeSetHandle[] { (IChangeSetHandle) cs }, currentState, null, null, null);
				// The delivery result is read from the first client object of the response.
				WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) deliverCombined.getClientObjects()[0];
				if (result.getLocksToRelease() != null) {
					LockParameter parm = ScmDtoFactory.eINSTANCE.createLockParameter();
					parm.getToRelease().add(result.getLocksToRelease());
					fScmService.updateLocks(parm, null);
				}
			} catch (TeamRepositoryException e) {
				throw new SAXException(e);
			}

			// Reached only after a successful delivery, since an exception leaves the loop; the
			// component's queue is then emptied.
			fItemsToSave.get(comp.getItemId()).clear();
		}
	}

	/**
	 * Linear scan using TransportProperty.equals. A null list or a null property gives false.
	 */
	private boolean contains(final List<TransportProperty> props, final TransportProperty dependencyProperty) {
		boolean b = false;
		if ((props != null) && (dependencyProperty != null)) {
			for (final TransportProperty prop : props) {
				if (dependencyProperty.equals(prop)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	/**
	 * Builds a dependency entry with four child properties in a fixed order: file type, logical
	 * name, reference type, path. They are wrapped in a property named "dependency" whose last
	 * constructor argument is true. contains relies on equality of these wrappers to skip
	 * duplicates.
	 */
	private TransportProperty createDependencyProperty(final SourceCodeData.SourceCodeDataRule.Dependency dep) {

		// nested in a TransportProperty with the local name
		final List<TransportProperty> list = new ArrayList<TransportProperty>(4);
		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyFileType", //$NON-NLS-1$ //$NON-NLS-2$
				new TransportPropertyValue(dep.getFileType())));

		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyLogicalName", //$NON-NLS-1$ //$NON-NLS-2$
				new TransportPropertyValue(dep.getLogicalName())));

		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyReferenceType", //$NON-NLS-1$ //$NON-NLS-2$
				new TransportPropertyValue(dep.getReferenceType())));

		list.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyPath", //$NON-NLS-1$ //$NON-NLS-2$
				new TransportPropertyValue(dep.getPath())));

		// marked as user added
		final TransportProperty dependencyProperty = new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependency", //$NON-NLS-1$ //$NON-NLS-2$
				new TransportPropertyValue(list), true);
		return dependencyProperty;
	}

	/**
	 * The metadata record's URI ends with the file's item id. It gets five SCM properties: file
	 * name, item id, state id, component id and the full path passed in.
	 */
	private TransportFile createSourceFileMetadata(IFileItem fileItem, String filePath, IComponent comp) throws TeamRepositoryException {
		// file metadata keyed by the file item id
		final TransportFile sfm = new TransportFile("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/_itemId=" + fileItem.getItemId().getUuidValue()); //$NON-NLS-1$

		// populate the SCM fields of the file metadata
		sfm.getProperties().add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileName", new TransportPropertyValue(fileItem //$NON-NLS-1$ //$NON-NLS-2$
				.getName())));
		sfm.getProperties().add(
				new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId", new TransportPropertyValue(fileItem.getItemId() //$NON-NLS-1$ //$NON-NLS-2$
						.getUuidValue())));
		sfm.getProperties().add(
				new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileStateId", new TransportPropertyValue(fileItem.getStateId() //$NON-NLS-1$ //$NON-NLS-2$
						.getUuidValue())));
		sfm.getProperties().add(
				new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentId", new TransportPropertyValue(comp.getItemId() //$NON-NLS-1$ //$NON-NLS-2$
						.getUuidValue())));
		sfm.getProperties().add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath", new TransportPropertyValue(filePath))); //$NON-NLS-1$ //$NON-NLS-2$
		return sfm;
	}

	/**
	 * Does nothing when the element's scan flag is false. Otherwise it reads the scanning status
	 * of every stream in the project area, not only this stream. It sets any flag that differs
	 * from isScan() and sends the whole array back only if at least one entry changed.
	 */
	private void setStreamScanning(SourceCodeData fMetaData) throws TeamRepositoryException {
		if (!fMetaData.isScan())
			return;

		try {
			String jsonString = "{}"; //$NON-NLS-1$
			jsonString = fMetadataCollectionService.getScanningStatusForStreams(projectArea);
			// The service returns a JSON array of per-stream maps; it is treated as a list of
			// string maps so each entry can be edited in place.
			JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
			@SuppressWarnings("unchecked")
			List<Map<String, String>> streams = jsonArray;
			boolean needToChange = false;
			if (streams != null) {
				int size = streams.size();
				for (int i = 0; i < size; i++) {
					Map<String, String> stream = streams.get(i);
					String name = stream.get("name");
					String uuid = stream.get("UUID");
					String scanFlag = stream.get("scanFlag");
					// A missing scanFlag parses as false, so such an entry counts as different
					// when scanning is requested.
					if (Boolean.parseBoolean(scanFlag) != fMetaData.isScan()) {
						stream.put("scanFlag", Boolean.toString(fMetaData.isScan()));
						needToChange = true;
					}
				}
				if (needToChange) {
					fMetadataCollectionService.updateScanningStatusForStreams(jsonArray.toString());
				}
			}
		}
		catch (IOException io) {
			throw new TeamRepositoryException(io);
		}
	}

	/**
	 * Add dependency data to the stream
	 *
	 * @param ver
	 * @param zOSsrcRelativePath
	 * @param fullPath
	 * @param fMetaData
	 * @throws TeamRepositoryException
	 */
	private void setDependencyData(IVersionable ver, String zOSsrcRelativePath, String fullPath, SourceCodeData fMetaData,  IComponent comp) throws TeamRepositoryException {

		// Recursive walk that starts at the project root folder. The relative path stays null
		// until a folder named zOSsrc is reached, and files outside it are skipped. For
		// /Root/zOSsrc/COBOL/A.cbl the rules are tested against "COBOL/A.cbl", while fullPath is
		// "/Root/zOSsrc/COBOL/A.cbl".
		if (ver instanceof IFolder) {
			// resolve children

			Map<String, IVersionableHandle> children = fScmService.configurationChildEntriesMultiple(fServiceConfigurationProviders.get(comp.getItemId()), new IFolderHandle[] { (IFolder) ver }, null, null)[0].getEntries();
			IVersionable[] childrenVersionables = fScmService.fetchStates(children.values().toArray(new IVersionableHandle[children.size()]), IScmService.COMPLETE, null);

			// zOSsrc itself adds nothing to the relative path; each folder below it appends its
			// name and a slash.
			if (zOSsrcRelativePath == null) {
				if (ver.getName().equals("zOSsrc")) {
					zOSsrcRelativePath = ""; //$NON-NLS-1$
				}
			} else {
				zOSsrcRelativePath += ver.getName() + '/';
			}

			for (IVersionable child : childrenVersionables) {
				setDependencyData(child, zOSsrcRelativePath, fullPath + '/' + child.getName(), fMetaData, comp);
			}
		} else if (ver instanceof IFileItemHandle) {
			if (zOSsrcRelativePath == null) {
				return;
			}
			// Every rule whose pattern matches the whole relative path is applied in turn, so
			// several rules can touch the same file's metadata.
			for (SourceCodeData.SourceCodeDataRule rule : fMetaData.getRules()) {
				if (rule.getMatch().matcher(zOSsrcRelativePath + ver.getName()).matches()) {
					try {
						monitor.worked(10);
						IFileItem wfile = (IFileItem) fScmService.fetchStates(new IVersionable[] { ver }, IScmService.COMPLETE, null)[0];

						boolean updated = false;
						Collection<SourceCodeData.SourceCodeDataRule.Dependency> deps = rule.getDependencies();

						// if there are no dependencies specified in this rule then the
						// existing metadata, if any, gets purged, so fetch it first
						TransportFile tfile = null;
						// Existing metadata is read first. An empty-dependency rule needs it in
						// order to remove entries, and a non-empty rule appends to it rather than
						// replacing it.
						String xml = fMetadataCollectionService.getSourceFileMetadata(fStream.getItemId().getUuidValue(), comp.getItemId().getUuidValue(), wfile.getItemId().getUuidValue());
						if (xml != null) {
							Collection<TransportFile> tFiles = TransportUtil.fromXML(xml);

							if ((tFiles != null) && (tFiles.size() > 0)) {
								// Only the first record returned is kept and written back.
								tfile = (TransportFile) tFiles.toArray()[0];
							}
						}

						if ((deps != null) && (!deps.isEmpty())) {
							// create the file metadata if none exists
							if(tfile==null){
								tfile =  createSourceFileMetadata(wfile, fullPath, comp);
							}
							final List<TransportProperty> props = tfile.getProperties();

							for (SourceCodeData.SourceCodeDataRule.Dependency dependency : rule.getDependencies()) {
								final TransportProperty dependencyProperty = createDependencyProperty(dependency);

								// add only dependencies not already present
								if (!contains(props, dependencyProperty)) {
									updated = true;
									props.add(dependencyProperty);
								}
							}
						}
						// no dependencies in this rule: remove the user added dependency properties
						else if(tfile != null) {
							final List<TransportProperty> properties = tfile.getProperties();

							for (final Iterator<TransportProperty> it = properties.iterator(); it.hasNext();) {
								final TransportProperty dependencyProperty = (TransportProperty) it.next();
								if ("dependency".equals(dependencyProperty.getLocalName()) && dependencyProperty.isUserAdded()) { //$NON-NLS-1$
									it.remove();
									updated = true;
								}
							}
						}

						// Writes back only when something was added or removed, so an unchanged
						// file causes no service write.
						if (updated) {
							// write the metadata back only when it changed
							fMetadataCollectionService.setSourceFileMetadata(fStream.getItemId().getUuidValue(), comp.getItemId().getUuidValue(), wfile.getItemId().getUuidValue(),
									TransportUtil.toXML(Arrays.asList(new TransportFile[] { tfile })));
						}
					} catch (Exception e) {

						// Any failure here, checked or unchecked, is rethrown as a
						// TeamRepositoryException; the parse handler then wraps it again as a
						// SAXException.
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
	}

	/**
	 * Starts the walk with a null relative path, so nothing is applied until the zOSsrc folder is
	 * entered.
	 */
	private void fetchAllFilesToDeliver(IVersionable dir, FileMetaData fMetaData, IComponent comp) throws TeamRepositoryException {
		fetchAllFilesToDeliver(dir, null, fMetaData, comp);
	}

	/**
	 * Rewrites the file content only when its recorded delimiter differs from the requested one.
	 * The old bytes are fetched once and converted a first time just to compute the new hash, size
	 * and delimiter count. They are converted a second time from the same buffer to store the
	 * content, because the first stream is used up by hashing.
	 */
	private void setFileDelimiter(IFileItem wfile, FileLineDelimiter delim, IComponent comp ) throws TeamRepositoryException {
		try {
			// The requested delimiter is remembered because PLATFORM is converted as LF below, but
			// PLATFORM is what gets recorded on the new content.
			FileLineDelimiter origdelim = delim;
			FileContent oldcontent = (FileContent)wfile.getContent();
			// Delimiters are compared by identity, so content already recorded as PLATFORM is left
			// alone when PLATFORM is requested again.
			if (oldcontent.getLineDelimiter() != delim) {
				FileContent newcontent = FilesystemFactory.eINSTANCE.createFileContent();
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				((IServerSideVersionedContentService)parentService.getService(IServerSideVersionedContentService.class)).fetchContentTrusted(
							wfile,oldcontent.getHash(),out);
				InputStream in = new ByteArrayInputStream(out.toByteArray());
				if (delim == FileLineDelimiter.LINE_DELIMITER_PLATFORM) { // convert the platform delimiter to LF
					delim = FileLineDelimiter.LINE_DELIMITER_LF;
				}
				LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, oldcontent.getCharacterEncoding(), delim);
				try {
					in = new ReaderToInputStream(converter);
					LengthCountingInputStream wrapper = new LengthCountingInputStream(in);
					// Hash and byte count both come from the converted stream, so they describe
					// the stored bytes and not the original ones.
					ContentHash newHash = ContentHash.valueOf( wrapper );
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
					// With NONE the original bytes are stored without conversion.
					if (delim != FileLineDelimiter.LINE_DELIMITER_NONE) {
						converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, newcontent.getCharacterEncoding(), delim);
						in = new ReaderToInputStream(converter);
					}
					((IServerSideFileContentService)parentService.getService(IServerSideFileContentService.class)).storeContent(newcontent.getHash(),
							newcontent.getSize(), null, newcontent.getCharacterEncoding(), delim,
							newcontent.getLineDelimiterCount(), in);
				} finally {
					in.close();
				}
				// Queues the file for commit; the new content has been stored but is not part of
				// the stream until endDocument delivers it.
				saveVersionable(wfile, comp);
			}
		} catch (IOException ie) {
			throw new TeamRepositoryException(ie);
		}
	}

	/**
	 * Uses the same zOSsrc relative-path rule as setDependencyData. Each file rule whose pattern
	 * matches the whole path sets a user property, and a later rule with the same name overwrites
	 * an earlier value. The first matching line rule sets the delimiter; with no match, PLATFORM
	 * is requested.
	 */
	private void fetchAllFilesToDeliver(IVersionable ver, String parentFolder, FileMetaData fMetaData, IComponent comp) throws TeamRepositoryException {

		if (ver instanceof IFolder) {

			// resolve children


			Map<String, IVersionableHandle> children = fScmService.configurationChildEntriesMultiple(fServiceConfigurationProviders.get(comp.getItemId()), new IFolderHandle[] { (IFolder) ver }, null, null)[0].getEntries();
			IVersionable[] childrenVersionables = fScmService.fetchStates(children.values().toArray(new IVersionableHandle[children.size()]), IScmService.COMPLETE, null);

			if (parentFolder == null) {
				if (ver.getName().equals("zOSsrc")) {
					parentFolder = ""; //$NON-NLS-1$
				}
			} else {
				parentFolder += ver.getName() + '/';
			}

			for (IVersionable child : childrenVersionables) {
				fetchAllFilesToDeliver(child, parentFolder, fMetaData, comp);
			}

		} else if (ver instanceof IFileItem) {

			if (parentFolder == null) {
				return;
			}

			// Reuses a working copy already queued for this component, so properties set by
			// earlier passes are kept.
			IFileItem wfile = (IFileItem) getVersionable(ver, comp);

			for (FileMetaData.FileMetaDataRule rule : fMetaData.getRules()) {
				if (rule.getMatch().matcher(parentFolder + ver.getName()).matches()) {

					wfile.setUserProperty(rule.getName(), rule.getValue());
				}
			}

			boolean linerulesexist = false;

			for (FileMetaData.LineDelimeterRule rule : fMetaData.getLineRules()) {
				if (rule.getMatch().matcher(parentFolder + ver.getName()).matches()) {

					linerulesexist = true;

					setFileDelimiter(wfile, (FileLineDelimiter) rule.getFileLineDelimiter(), comp);
					break;
				}
			}

			if (!linerulesexist)
				setFileDelimiter(wfile, FileLineDelimiter.LINE_DELIMITER_PLATFORM, comp);

			// Every file under zOSsrc is queued, even when no rule changed it.
			saveVersionable(wfile, comp);
		}
	}

	/**
	 * Builds a nested lock request: stream, then component, then the authenticated contributor,
	 * then the versionables queued for that component.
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
		contL.setContributor(this.parentService.getAuthenticatedContributor());
		contL.getVersionables().addAll(this.fItemsToSave.get(comp.getItemId()).values());
		cl.getContributorLocks().add(contL);
		fScmService.updateLocks(operationParameter, null);
	}

	/**
	 * Only top-level folders of each component whose name equals projectRoot are walked; a
	 * matching folder deeper in the tree is not found.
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
	 * The local name, upper-cased, selects a Tag constant. An unknown name makes valueOf throw
	 * IllegalArgumentException, which is swallowed below, so unknown elements are skipped at both
	 * start and end.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		try {
			Tag tag = Tag.valueOf(localName.toUpperCase());
			switch (tag) {

				case PROPERTY:
					Property property = (Property) elementStack.pop();
					// From this point the property is visible to replaceAllVars for every later
					// attribute.
					properties.put(property.getName(), property.getValue());
					break;

				case DSDEF:
					IDataSetDefinition dsDef = (IDataSetDefinition) elementStack.pop();
					try {
						// Saving at the end tag means nested concatenations and allocations are
						// already attached when the definition is converted to XML.
						saveResourceDefinition(dsDef);
					} catch (TeamRepositoryException e) {

						throw new SAXException(e);
					}
					dsDefs.put(dsDef.getName(), dsDef);
					break;

				case TRANSLATOR:
					ITranslator translator = (ITranslator) elementStack.pop();
					try {

						saveTranslator(translator);
					} catch (TeamRepositoryException e) {

						throw new SAXException(e);
					}
					translators.put(translator.getName(), translator);
					break;

				case CONCATENATION:
					IConcatenation concat = (IConcatenation) elementStack.pop();
					// A concatenation is kept only when its parent is a z/OS translator; otherwise
					// it is dropped.
					if (elementStack.peek() instanceof IZosTranslator) {
						((IZosTranslator) elementStack.peek()).getConcatenations().add(concat);
					}
					break;

				case ALLOCATION:
					// An allocation directly inside a translator joins its DD allocations; inside
					// a concatenation only its data definition entry is added.
					IDDAllocation allocation = (IDDAllocation) elementStack.pop();
					if (elementStack.peek() instanceof IZosTranslator) {
						((IZosTranslator) elementStack.peek()).getDDAllocations().add(allocation);
					}
					if (elementStack.peek() instanceof IConcatenation) {
						((IConcatenation) elementStack.peek()).getDataDefinitionEntries().add(allocation.getDataDefinitionEntry());
					}
					allocation = null;
					break;

				case LANGDEF:
					ILanguageDefinition langDef = (ILanguageDefinition) elementStack.pop();
					try {
						// By this point dependency types and scanners, which attach at their own
						// end tags, are already part of the saved definition.
						saveLanguageDefinition(langDef);
					} catch (TeamRepositoryException e) {

						throw new SAXException(e);
					}
					langDefs.put(langDef.getName(), langDef);
					break;

				case DEPENDENCYTYPE:
					IDependencyType depType = (IDependencyType) elementStack.pop();
					if (elementStack.peek() instanceof ILanguageDefinition) {
						((ILanguageDefinition) elementStack.peek()).getDependencyTypes().add(depType);
					}
					allocation = null;
					break;

				case SCANNER:

					Scanner scanner = (Scanner) elementStack.pop();
					if (elementStack.peek() instanceof ILanguageDefinition) {
						((ILanguageDefinition) elementStack.peek()).getSourceCodeDataScanners().add(scanner.getName());
					}
					break;

				case FILEMETADATA:

					// Runs the walk as soon as the element closes, with every rule already added
					// by the child end tags.
					createFileMetadata((FileMetaData) elementStack.pop());
					break;

				case FILEMETADATARULE:
					FileMetaData.FileMetaDataRule fileRule = (FileMetaData.FileMetaDataRule) elementStack.pop();
					((FileMetaData) elementStack.peek()).add(fileRule);
					break;

				case LINEDELIMETERRULE:
					FileMetaData.LineDelimeterRule lineRule = (FileMetaData.LineDelimeterRule) elementStack.pop();
					((FileMetaData) elementStack.peek()).add(lineRule);
					break;

				case RESOLVEMETADATA:

					// Resolving uses langDefs and dsDefs through the rules, so the definitions
					// must be closed earlier in the XML.
					createResolveMetaData((ResolveMetaData) elementStack.pop());
					break;

				case DSDEFRULE:
					ResolveMetaData.DsDefRule dsDefRule = (ResolveMetaData.DsDefRule) elementStack.pop();
					((ResolveMetaData) elementStack.peek()).add(dsDefRule);
					break;

				case LANGDEFRULE:
					ResolveMetaData.LangDefRule langDefRule = (ResolveMetaData.LangDefRule) elementStack.pop();
					((ResolveMetaData) elementStack.peek()).add(langDefRule);
					break;

				case SOURCECODEDATA:

					// Sets the scanning flag first, then applies dependency rules in every
					// component.
					createSourceCodeMetaData((SourceCodeData) elementStack.pop());
					break;

				case SOURCECODEDATARULE:
					SourceCodeData.SourceCodeDataRule sourceRule = (SourceCodeData.SourceCodeDataRule) elementStack.pop();
					((SourceCodeData) elementStack.peek()).add(sourceRule);
					break;

				case DEPENDENCY:
					SourceCodeData.SourceCodeDataRule.Dependency dependency = (SourceCodeData.SourceCodeDataRule.Dependency) elementStack.pop();
					((SourceCodeData.SourceCodeDataRule) elementStack.peek()).add(dependency);
					break;


				default:
					break;
			}

		}

		catch (TeamRepositoryException e) {

			throw new SAXException(e);
		} catch (IllegalArgumentException e) {
			/* Nothing */
		}
	}

	/**
	 * The full path starts as "/" plus the project root, and setDependencyData extends it for each
	 * child.
	 */
	private void createSourceCodeMetaData(SourceCodeData fMetaData) throws TeamRepositoryException {
		setStreamScanning(fMetaData);

		for (IComponent comp : fComponents)
		{
		for (IVersionable versionable : fComponentRootVersionables.get((comp.getItemId()))) {
			if (versionable instanceof IFolder && versionable.getName().equals(fMetaData.getProjectRoot())) {
				setDependencyData(versionable, null, "/" + fMetaData.getProjectRoot(), fMetaData, comp); //$NON-NLS-1$
			}
		}
		}
	}

	/**
	 * Same root-folder search as createFileMetadata, but it assigns resource and language
	 * definitions.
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

	private void fetchAllToDeliver(IVersionable dir, ResolveMetaData fMetaData,IComponent comp) throws TeamRepositoryException {
		// Passes a null relative path, so folder and file rules apply only inside zOSsrc.
		fetchAllToDeliver(dir, null, fMetaData, comp);

	}

	/**
	 * Folders below zOSsrc are tested against DsDefRule patterns using the folder name alone, not
	 * the path. The first match records the data set definition UUID on the folder. Files use the
	 * relative path: the first matching LangDefRule wins, and otherwise, if default rules are on,
	 * each language definition's default patterns are tried.
	 */
	private void fetchAllToDeliver(IVersionable ver, String parentFolder, ResolveMetaData fMetaData, IComponent comp) throws TeamRepositoryException {

		if (ver instanceof IFolder) {

			if (parentFolder != null) {

				// The slash is appended after the rules run, so a subfolder's path is "COBOL/"
				// plus its own name and the trailing slash comes later.
				parentFolder += ver.getName();

				for (ResolveMetaData.DsDefRule rule : fMetaData.getRules()) {
					if (rule.getMatch().matcher(ver.getName()).matches()) {

						IFolder wfile = (IFolder) getVersionable(ver, comp);
						wfile.setUserProperty("team.enterprise.resource.definition", rule.getDataSetDefinition().getUuid()); //$NON-NLS-1$

						saveVersionable(wfile, comp);
						break;
					}
				}
				parentFolder += '/';
			} else if (ver.getName().equals("zOSsrc")) {
				parentFolder = ""; //$NON-NLS-1$
			}

			// resolve children

			Map<String, IVersionableHandle> children = fScmService.configurationChildEntriesMultiple(fServiceConfigurationProviders.get(comp.getItemId()), new IFolderHandle[] { (IFolder) ver }, null, null)[0].getEntries();
			IVersionable[] childrenVersionables = fScmService.fetchStates(children.values().toArray(new IVersionableHandle[children.size()]), IScmService.COMPLETE, null);

			for (IVersionable child : childrenVersionables) {
				fetchAllToDeliver(child, parentFolder, fMetaData, comp);
			}
		} else if (ver instanceof IFileItem) {

			if (parentFolder == null) {
				return;
			}

			boolean foundrule = false;
			for (ResolveMetaData.LangDefRule rule : fMetaData.getLangRules()) {
				if (rule.getMatch().matcher(parentFolder + ver.getName()).matches()) {

					IFileItem wfile = (IFileItem) getVersionable(ver, comp);
					wfile.setUserProperty("team.enterprise.language.definition", rule.getLanguageDefinition().getUuid()); //$NON-NLS-1$
					saveVersionable(wfile, comp);
					foundrule = true;
					break;
				}
			}
			// Default patterns are split on commas and each one is compiled case-insensitively
			// behind a literal dot. The loop does not stop at a match, so when several language
			// definitions match, the last one assigned is what remains.
			if (!foundrule && fMetaData.isUseDefaultRules()) {
				for (ILanguageDefinition langDef : langDefs.values()) {
					String defaultPatterns = langDef.getDefaultPatterns();
					String[] patterns = defaultPatterns.trim().split(","); //$NON-NLS-1$
					for (String pattern : patterns) {
						Pattern p = Pattern.compile("\\." + pattern + "$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
						if (p.matcher(ver.getName()).matches()) {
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
	 * Returns the already-queued copy when there is one, so edits from separate passes build up on
	 * a single object. Otherwise it returns a fresh working copy, which is not queued until
	 * saveVersionable is called.
	 */
	private IVersionable getVersionable(IVersionable ver, IComponent comp)
	{
		if(fItemsToSave.get(comp.getItemId()).containsKey(ver.getItemId())){

			return (fItemsToSave.get(comp.getItemId())).get(ver.getItemId());
		}
		return (IVersionable) ver.getWorkingCopy();
	}

	/**
	 * The first object queued for an item id is kept; saving it again is a no-op. Callers
	 * therefore must edit the object returned by getVersionable.
	 */
	private void saveVersionable(IVersionable ver, IComponent comp) {
		if(!fItemsToSave.get(comp.getItemId()).containsKey(ver.getItemId())){
			fItemsToSave.get(comp.getItemId()).put(ver.getItemId(), ver);
		}
	}

	/**
	 * Namespace prefixes, whitespace, processing instructions and the locator are not used;
	 * elements are matched by local name alone.
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	/**
	 * Replaces each ${name} with its property value, or with an empty string if the property is
	 * unknown. Inserted values are not scanned again. With hlq=USER1, "${hlq}.COBOL" gives
	 * "USER1.COBOL", and "${x}A" with x undefined gives "A". A null input returns null.
	 */
	private String replaceAllVars(String value) {
		if (value == null)
			return null;
		Matcher matcher = Pattern.compile("\\$\\{(.+?)\\}").matcher(value); //$NON-NLS-1$
		int i = 0;
		StringBuilder newValue = new StringBuilder();
		while (matcher.find()) {
			String propertyValue = (String) properties.get(matcher.group(1));
			newValue.append(value.substring(i, matcher.start()));
			if (propertyValue == null)
				newValue.append("");
			else
				newValue.append(propertyValue);
			i = matcher.end();

		}
		// Appends the text after the last match, or the whole value when there was no match.
		newValue.append(value.substring(i, value.length()));
		return newValue.toString();
	}

	/**
	 * Builds a data set definition from attributes after substitution. An absent or empty
	 * attribute gets a default: block size "80", record format "FB", record length "80", record
	 * unit a space, space units "blks", directory blocks "0", type 0, prefixDSN true. An absent
	 * usage type becomes 0.
	 */
	private void pushDataSet(Attributes atts) {

		String dsDefUsageType = replaceAllVars(atts.getValue("dsDefUsageType"));
		IDataSetDefinition dsDef = ZosSystemDefinitionFactory.createDataSetDefinition(dsDefUsageType == null ? 0 : Integer.parseInt(dsDefUsageType));
		dsDef.setProjectAreaUuid(projectUUID);
		dsDef.setName(replaceAllVars(atts.getValue("name")));

		String blockSize = replaceAllVars(atts.getValue("blockSize"));
		dsDef.setBlockSize((blockSize == null || blockSize.equals("")) ? "80" : blockSize);

		dsDef.setDescription(replaceAllVars(atts.getValue("description")));

		dsDef.setDsMember(replaceAllVars(atts.getValue("dsMember")));
		dsDef.setDsName(replaceAllVars(atts.getValue("dsName")));
		String dsType = replaceAllVars(atts.getValue("dsType"));
		dsDef.setDsType((dsType == null || dsType.equals("")) ? 0 : Integer.parseInt(dsType));

		dsDef.setGenericUnit(replaceAllVars(atts.getValue("genericUnit")));

		String prefixDSN = replaceAllVars(atts.getValue("prefixDSN"));
		dsDef.setPrefixDSN((prefixDSN == null || prefixDSN.equals("")) ? true : Boolean.parseBoolean(prefixDSN));

		dsDef.setPrimaryQuantity(replaceAllVars(atts.getValue("primaryQuantity")));
		dsDef.setSecondaryQuantity(replaceAllVars(atts.getValue("secondaryQuantity")));

		String recordFormat = replaceAllVars(atts.getValue("recordFormat"));
		dsDef.setRecordFormat((recordFormat == null || recordFormat.equals("")) ? "FB" : recordFormat);

		String recordLength = replaceAllVars(atts.getValue("recordLength"));
		dsDef.setRecordLength((recordLength == null || recordLength.equals("")) ? "80" : recordLength);

		String recordUnit = replaceAllVars(atts.getValue("recordUnit"));
		// Only the first character of recordUnit is used.
		dsDef.setRecordUnit((recordUnit == null || recordUnit.equals("")) ? ' ' : recordUnit.charAt(0));

		String spaceUnits = replaceAllVars(atts.getValue("spaceUnits"));
		dsDef.setSpaceUnits((spaceUnits == null || spaceUnits.equals("")) ? "blks" : spaceUnits);

		dsDef.setDataClass(replaceAllVars(atts.getValue("dataClass")));

		String directoryBlocks = replaceAllVars(atts.getValue("directoryBlocks"));
		dsDef.setDirectoryBlocks((directoryBlocks == null || directoryBlocks.equals("")) ? "0" : directoryBlocks);

		dsDef.setManagementClass(replaceAllVars(atts.getValue("managementClass")));
		dsDef.setStorageClass(replaceAllVars(atts.getValue("storageClass")));
		dsDef.setVolumeSerial(replaceAllVars(atts.getValue("volumeSerial")));
		elementStack.push(dsDef);
	}

	/**
	 * The dataSetDefinition attribute is looked up by script name among the data set definitions
	 * closed so far. An unknown or absent name leaves the translator's data definition UUID unset.
	 * An absent maxRC becomes 0.
	 */
	private void pushTranslator(Attributes atts) {
		IZosTranslator translator = ZosSystemDefinitionFactory.createTranslator();
		translator.setProjectAreaUuid(projectUUID);
		translator.setName(replaceAllVars(atts.getValue("name")));
		IDataSetDefinition dsDefUUID = dsDefs.get(replaceAllVars(atts.getValue("dataSetDefinition")));
		if (dsDefUUID != null)
			translator.setDataDefinitionUuid(UUID.valueOf(dsDefUUID.getUuid()));
		translator.setDefaultOptions(replaceAllVars(atts.getValue("defaultOptions")));
		String maxRC = replaceAllVars(atts.getValue("maxRC"));
		translator.setMaxRC(maxRC == null ? 0 : Integer.parseInt(maxRC));
		elementStack.push(translator);
	}

	/**
	 * Decides the allocation's entry in this order. A non-blank propertyName becomes a
	 * substitution variable kept as the literal "${name}". Otherwise input=true gives the constant
	 * input entry. Otherwise the name must match a known data set definition, or a SAXException is
	 * thrown. The keep, member, output and publish flags are read only in that last case, and each
	 * is false when absent.
	 */
	private void pushAllocation(Attributes atts) throws SAXException {
		IDDAllocation ddAllocation = ZosSystemDefinitionFactory.createDDAllocation();
		ddAllocation.setName(replaceAllVars(atts.getValue("name")));

		String propertyName = replaceAllVars(atts.getValue("propertyName"));
		IDataDefinitionEntry dsDefEntry = ZosSystemDefinitionFactory.createDataDefinitionEntry();
		if (propertyName != null && propertyName.trim().length() > 0) {
			dsDefEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
			dsDefEntry.setValue("${" + propertyName + "}");
		} else if (Boolean.parseBoolean(replaceAllVars(atts.getValue("input")))) {
			dsDefEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.constant"); //$NON-NLS-1$
			dsDefEntry.setValue("com.ibm.teamz.langdef.entry.constant.input"); //$NON-NLS-1$
		} else {
			IDataSetDefinition dsDefAllocUUID = dsDefs.get(replaceAllVars(atts.getValue("dataSetDefinition")));
			if (dsDefAllocUUID == null)
				throw new SAXException(NLS.bind(Messages.EnterpriseSystemDefinitionSampleContribution_3, (atts.getValue("dataSetDefinition"))));
			dsDefEntry.setKind("com.ibm.teamz.langdef.entry.data_definition"); //$NON-NLS-1$
			dsDefEntry.setValue(dsDefAllocUUID.getUuid());
			ddAllocation.setKeep(Boolean.parseBoolean(replaceAllVars(atts.getValue("keep"))));
			ddAllocation.setMember(Boolean.parseBoolean(replaceAllVars(atts.getValue("member"))));
			ddAllocation.setOutput(Boolean.parseBoolean(replaceAllVars(atts.getValue("output"))));
			ddAllocation.setPublish(Boolean.parseBoolean(replaceAllVars(atts.getValue("publish"))));
		}
		ddAllocation.setDataDefinitionEntry(dsDefEntry);
		elementStack.push(ddAllocation);
	}

	/**
	 * Each comma-separated name in the translators attribute becomes an entry, in order. A name
	 * already in translators is linked by its UUID; any other name becomes the substitution
	 * variable "${name}", to be resolved later.
	 */
	private void pushLanguageDefinition(Attributes atts) throws SAXException {
		ILanguageDefinition langdef = ZosSystemDefinitionFactory.createLanguageDefinition();
		langdef.setName(replaceAllVars(atts.getValue("name")));
		langdef.setProjectAreaUuid(projectUUID);
		langdef.setDefaultPatterns(replaceAllVars(atts.getValue("defaultExtension")));
		langdef.setLanguageCode(replaceAllVars(atts.getValue("languageCode")));
		StringTokenizer tokens = new StringTokenizer(replaceAllVars(atts.getValue("translators")), ",");
		while (tokens.hasMoreTokens()) {
			String transstr = tokens.nextToken();
			ITranslator langdeftrans = translators.get(transstr);
			ITranslatorEntry entry = SystemDefinitionFactory.createTranslatorEntry();
			if (langdeftrans != null) {
				entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator"); //$NON-NLS-1$
				entry.setValue(langdeftrans.getUuid());
			} else {
				entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
				entry.setValue("${" + transstr + "}");
			}
			langdef.getTranslators().add(entry);
		}
		elementStack.push(langdef);
	}

	/**
	 * Level 0 means the translators attribute is absent, 1 means it is empty, and 2 means it lists
	 * names. For level 2, each name is matched against the enclosing language definition's
	 * entries, so the element must sit directly inside one. A translator entry matches by that
	 * translator's name and a substitution entry by "${name}". The first match is copied and
	 * unmatched names are dropped.
	 */
	private void pushDependencyType(Attributes atts) throws SAXException {
		IDependencyType t = SystemDefinitionFactory.createDependencyType();
		t.setName(replaceAllVars(atts.getValue("name")));

		String dtranslators = replaceAllVars(atts.getValue("translators"));
		if (dtranslators == null) {
			t.setLevel(0);
		} else if (dtranslators.length() == 0) {
			t.setLevel(1);
		} else {
			t.setLevel(2);

			StringTokenizer ttokens = new StringTokenizer(replaceAllVars(dtranslators), ",");

			while (ttokens.hasMoreTokens()) {
				String tr = ttokens.nextToken();

				List<ITranslatorEntry> parentTranslatorEntries = ((ILanguageDefinition)elementStack.peek()).getTranslators();

				for (ITranslatorEntry parentTranslatorEntry: parentTranslatorEntries){
					String kind = parentTranslatorEntry.getKind();
					String value = parentTranslatorEntry.getValue();

					if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
						ITranslator parentTranslator = null;
						Collection<ITranslator> trs = translators.values();
						// Finds the translator object behind a UUID entry so its name can be
						// compared with the token.
						for (ITranslator tr1: trs){
							if (value.equals(tr1.getUuid())) {
								parentTranslator = tr1;
								break;
							}
						}
						if (parentTranslator != null && parentTranslator.getName().equals(tr)){
							ITranslatorEntry copyEntry = SystemDefinitionFactory.createTranslatorEntry();
							copyEntry.setKind(parentTranslatorEntry.getKind());
							copyEntry.setValue(parentTranslatorEntry.getValue());
							t.getTranslators().add(copyEntry);
							break;
						}
					} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind) && //$NON-NLS-1$
							value.equals("${"+tr+"}")) {
						ITranslatorEntry copyEntry = SystemDefinitionFactory.createTranslatorEntry();
						copyEntry.setKind(parentTranslatorEntry.getKind());
						copyEntry.setValue(parentTranslatorEntry.getValue());
						t.getTranslators().add(copyEntry);
						break;
					}
				}
			}
		}
		elementStack.push(t);
	}

	/**
	 * Pushes one object per known element. Rule and dependency objects are created as inner
	 * instances of the parent on top of the stack, which is why they must be nested directly.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		try {
			Tag tag = Tag.valueOf(localName.toUpperCase());
			switch (tag) {

				case PROPERTY:
					// The name attribute is stored without substitution; only the value goes
					// through replaceAllVars.
					elementStack.push(new Property(atts.getValue("name"), replaceAllVars(atts.getValue("value"))));
					break;

				case DSDEF:
					pushDataSet(atts);
					break;

				case TRANSLATOR:
					pushTranslator(atts);
					break;

				case CONCATENATION:
					IConcatenation concat = ZosSystemDefinitionFactory.createConcatenation();
					concat.setName(replaceAllVars(atts.getValue("name")));
					elementStack.push(concat);
					break;

				case ALLOCATION:
					pushAllocation(atts);
					break;

				case LANGDEF:
					pushLanguageDefinition(atts);
					break;

				case DEPENDENCYTYPE:
					pushDependencyType(atts);
					break;

				case SCANNER:
					elementStack.push(new Scanner(replaceAllVars(atts.getValue("name"))));
					break;

				case FILEMETADATA:
					elementStack.push(new FileMetaData(replaceAllVars(atts.getValue("projectRoot"))));
					break;

				case FILEMETADATARULE:
					FileMetaData.FileMetaDataRule fileRule = ((FileMetaData) elementStack.peek()).new FileMetaDataRule(replaceAllVars(atts.getValue("match")), replaceAllVars(atts.getValue("name")), replaceAllVars(atts.getValue("value")));
					elementStack.push(fileRule);
					break;

				case LINEDELIMETERRULE:
					FileMetaData.LineDelimeterRule lineRule = ((FileMetaData) elementStack.peek()).new LineDelimeterRule(replaceAllVars(atts.getValue("match")), replaceAllVars(atts.getValue("value")));
					elementStack.push(lineRule);
					break;

				case RESOLVEMETADATA:
					elementStack.push(new ResolveMetaData(replaceAllVars(atts.getValue("projectRoot")), replaceAllVars(atts.getValue("useDefaultRules"))));
					break;

				case DSDEFRULE:
					// Throws when the named data set definition has not been closed yet; that
					// exception reaches the parser as a SAXException.
					ResolveMetaData.DsDefRule dsDefRule = ((ResolveMetaData) elementStack.peek()).new DsDefRule(replaceAllVars(atts.getValue("match")), replaceAllVars(atts.getValue("dataSetDefinition")));
					elementStack.push(dsDefRule);
					break;

				case LANGDEFRULE:
					// Throws the same way when the language definition is unknown at this point in
					// the document.
					ResolveMetaData.LangDefRule langDefRule = ((ResolveMetaData) elementStack.peek()).new LangDefRule(replaceAllVars(atts.getValue("match")), replaceAllVars(atts.getValue("languageDefinition")));
					elementStack.push(langDefRule);
					break;

				case SOURCECODEDATA:
					elementStack.push(new SourceCodeData(replaceAllVars(atts.getValue("projectRoot")), replaceAllVars(atts.getValue("scan"))));
					break;

				case SOURCECODEDATARULE:
					SourceCodeData.SourceCodeDataRule sourceRule = ((SourceCodeData) elementStack.peek()).new SourceCodeDataRule(replaceAllVars(atts.getValue("match")));
					elementStack.push(sourceRule);
					break;

				case DEPENDENCY:
					SourceCodeData.SourceCodeDataRule.Dependency dependency = ((SourceCodeData.SourceCodeDataRule) elementStack.peek()).new Dependency(replaceAllVars(atts.getValue("logicalName")),
							replaceAllVars(atts.getValue("fileType")), replaceAllVars(atts.getValue("path")),
							replaceAllVars(atts.getValue("referenceType")));
					elementStack.push(dependency);
					break;


				default:
					break;
			}

		} catch (TeamRepositoryException e) {

			throw new SAXException(e);
		} catch (IllegalArgumentException e) {
			/* Nothing */
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	/**
	 * Name and value pair for one property element; the value may be replaced by the element's
	 * text.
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
	 * Rules for assigning data set definitions to folders and language definitions to files under
	 * one project root folder.
	 */
	protected class ResolveMetaData {

		private ArrayList<DsDefRule> rules = new ArrayList<DsDefRule>();
		private ArrayList<LangDefRule> lrules = new ArrayList<LangDefRule>();

		private String projectRoot;
		private boolean useDefaultRules = true;

		public ResolveMetaData(String projectRoot, String useDefaultRules) {
			this.projectRoot = projectRoot;
			// Default rules stay on for any other text, such as "true" or "yes"; they are off only
			// when the attribute is absent or exactly "false".
			if (useDefaultRules == null || useDefaultRules.equals("false"))
				this.useDefaultRules = false;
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

		/**
		 * Returns a new array each time, so callers cannot change the rule list through it.
		 */
		public DsDefRule[] getRules() {
			return (DsDefRule[]) rules.toArray(new DsDefRule[rules.size()]);
		}

		public LangDefRule[] getLangRules() {
			return (LangDefRule[]) lrules.toArray(new LangDefRule[lrules.size()]);
		}

		/**
		 * The definition is looked up in the outer dsDefs map when the rule is built, not when it
		 * is applied.
		 */
		protected class DsDefRule {
			private IDataSetDefinition dataSetDefinition;

			private Pattern match = null;

			public DsDefRule(String match, String dataSetDefinition) throws TeamRepositoryException {
				this.match = Pattern.compile(match);
				this.dataSetDefinition = dsDefs.get(dataSetDefinition);
				if (this.dataSetDefinition == null) {

					throw new TeamRepositoryException(NLS.bind(Messages.EnterpriseSystemDefinitionSampleContribution_3,
							dataSetDefinition));
				}

			}

			public Pattern getMatch() {
				return match;
			}

			public IDataSetDefinition getDataSetDefinition() {
				return dataSetDefinition;
			}
		}

		/**
		 * Looked up in the outer langDefs map when the rule is built, so the language definition
		 * must already be closed.
		 */
		protected class LangDefRule {
			private ILanguageDefinition languageDefintion;

			private Pattern match = null;

			public LangDefRule(String match, String languageDefinition) throws TeamRepositoryException {
				this.match = Pattern.compile(match);
				this.languageDefintion = langDefs.get(languageDefinition);
				if (this.languageDefintion == null) {

					throw new TeamRepositoryException(NLS.bind(Messages.EnterpriseSystemDefinitionSampleContribution_4, languageDefinition));
				}

			}

			public Pattern getMatch() {
				return match;
			}

			public ILanguageDefinition getLanguageDefinition() {
				return languageDefintion;
			}
		}
	}

	/**
	 * Rules for user properties and line delimiters on files under one project root folder.
	 */
	protected class FileMetaData {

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
			return (FileMetaDataRule[]) rules.toArray(new FileMetaDataRule[rules.size()]);
		}

		public LineDelimeterRule[] getLineRules() {
			return (LineDelimeterRule[]) lrules.toArray(new LineDelimeterRule[lrules.size()]);
		}

		/**
		 * The pattern must match the whole path relative to zOSsrc; name and value become a user
		 * property on the file.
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
		 * Maps the rule's value to a delimiter, ignoring case.
		 */
		protected class LineDelimeterRule {
			private Pattern match = null;
			private String value = "";

			public LineDelimeterRule(String match, String value) {
				this.match = Pattern.compile(match);
				this.value = value;
			}

			public Pattern getMatch() {
				return match;
			}

			public FileLineDelimiter getFileLineDelimiter() {
				if ("none".equalsIgnoreCase(value))
					return FileLineDelimiter.LINE_DELIMITER_NONE;
				else if ("LF".equalsIgnoreCase(value))
					return FileLineDelimiter.LINE_DELIMITER_LF;
				else if ("CR".equalsIgnoreCase(value))
					return FileLineDelimiter.LINE_DELIMITER_CR;
				else if ("CRLF".equalsIgnoreCase(value))
					return FileLineDelimiter.LINE_DELIMITER_CRLF;
				// Any other value, including null, asks for the platform delimiter, which
				// setFileDelimiter converts as LF but records as PLATFORM.
				return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
			}

		}
	}

	/**
	 * Carries only the scanner name, which is added to the enclosing language definition's scanner
	 * list.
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
	 * Dependency rules for files under one project root, plus the scan flag that setStreamScanning
	 * applies to all streams.
	 */
	protected class SourceCodeData {

		private boolean scan = true;
		private String projectRoot = null;
		private ArrayList<SourceCodeDataRule> rules = new ArrayList<SourceCodeDataRule>();

		public SourceCodeData(String projectRoot, String scan) {
			this.projectRoot = projectRoot;
			// As with useDefaultRules, only an absent value or exactly "false" turns scanning off.
			if (scan == null || scan.equals("false"))
				this.scan = false;
		}

		public boolean isScan() {
			return this.scan;
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public Collection<SourceCodeDataRule> getRules() {
			return rules;
		}

		/**
		 * Typed as Object, but it holds the projectRoot attribute string, which callers compare
		 * with folder names and join into the full path.
		 */
		public Object getProjectRoot() {
			return this.projectRoot;
		}

		public void add(SourceCodeDataRule rule) {
			rules.add(rule);
		}

		/**
		 * The pattern must match the whole relative path; an empty dependency list means matching
		 * files lose their user-added dependencies.
		 */
		protected class SourceCodeDataRule {

			private ArrayList<Dependency> dependencies = new ArrayList<Dependency>();
			private Pattern match = null;

			public SourceCodeDataRule(String match) {
				this.match = Pattern.compile(match);
			}

			public Pattern getMatch() {
				return match;
			}

			public Collection<Dependency> getDependencies() {
				return dependencies;
			}

			public void add(Dependency dependency) {
				dependencies.add(dependency);
			}

			/**
			 * The constructor takes logicalName, fileType, path, referenceType in that order, and
			 * startElement passes the attributes in the same order.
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
					return this.fileType;
				}

				public String getLogicalName() {
					return this.logicalName;
				}

				public String getReferenceType() {
					return this.referenceType;
				}

				public String getPath() {
					return this.path;
				}
			}
		}
	}

	/**
	 * @return IDataSetDefinition array
	 */
	public IDataSetDefinition[] getDataSetDefinitions() {
		// Returns a new array of the definitions parsed so far; its order follows the HashMap and
		// is not defined.
		IDataSetDefinition[] array = new IDataSetDefinition[dsDefs.size()];
		return dsDefs.values().toArray(array);
	}
}
