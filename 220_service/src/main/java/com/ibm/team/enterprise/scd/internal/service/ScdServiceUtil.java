/*
 * Static helpers for the source code data service that move file metadata between three forms:
 * TransportFile and TransportProperty objects, Jena RDF models, and XML stored as a user-metadata
 * resource through JfsClientUtil. The two conversion directions, createTransportFileFromModel with
 * createMetadataProperty and convertTransportFileToModel with addStatement, both recurse through
 * nested property lists, which are stored as blank nodes. User-added properties live in a separate
 * resource whose slug is "_itemId=" plus the file item UUID; the get, flag, set, append and delete
 * methods read or rewrite it, and every write deletes any existing copy before creating a new one.
 * The remaining helpers build file paths, scan labels and lock keys, find internal workspaces,
 * project areas and components, and query build results, skipping preview builds by reading each
 * result's build.properties contribution.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportFile;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportProperty;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportUtil;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ResourceSelector;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * General purpose utilities for the source code data service.
 */
public class ScdServiceUtil {

	/**
	 * Marker that removeRevision cuts at; everything from its first occurrence onward is dropped.
	 */
	private static final String REVISION = "?revision="; //$NON-NLS-1$
	/**
	 * Used by removeStreamId, which drops the text from this tag up to ITEM_ID_TAG so that stored
	 * user metadata does not depend on the stream.
	 */
	private static final String STREAM_ID_TAG = "_streamId="; //$NON-NLS-1$
	/**
	 * Prefixes the file item UUID to form the slug of the user-metadata resource and the subject
	 * of a file resource in an RDF model.
	 */
	private static final String ITEM_ID_TAG = "_itemId="; //$NON-NLS-1$
	/**
	 * Build property that marks a preview build; it is parsed with Boolean.parseBoolean, so a
	 * missing value counts as not preview.
	 */
	private static final String PROPERTY_PREVIEW_BUILD = "teamz.build.dependency.previewBuild"; //$NON-NLS-1$
	/**
	 * File name looked for among the extended contributions of a build result.
	 */
	private static final String BUILD_PROPERTIES = "build.properties"; //$NON-NLS-1$

	/**
	 * Remove the ?revision attribute from the input string and return the
	 * new result.
	 * 
	 * @param uri
	 *            The input string to scan and remove revision from.
	 * @return The transformed string with revision removed, or the original
	 *         string if no revision was found.
	 */
	public static String removeRevision(String uri) {
		// A null uri is returned unchanged instead of raising an exception.
		if (uri != null) {
			int i = uri.indexOf(REVISION);
			if (i >= 0) {
				// Example: "res/a.cbl?revision=7&x=1" becomes "res/a.cbl"; any parameters after
				// the marker are lost as well.
				return uri.substring(0, i);
			}
		}
		return uri;
	}

	/**
	 * Builds an absolute path by starting with "/name" and prepending "/folder" for each ancestor
	 * fetched through config. For example, file "a.cbl" in folder "src" under a root folder with
	 * an empty name gives "/src/a.cbl". Only the name and parent properties are requested for each
	 * folder, which is all the walk needs.
	 */
	public static String calculateFilePath(IFileItem fileItem, ConfigurationUtility config) throws TeamRepositoryException {
		// File name is the last part of the path
		StringBuffer buffer = new StringBuffer(new StringBuilder("/").append(fileItem.getName()).toString()); //$NON-NLS-1$

		// Walk up the folders
		IFolderHandle parentHandle = fileItem.getParent();
		while (parentHandle != null) {
			IFolder folder = (IFolder) config.fetchItem(parentHandle, new String[] {
					IVersionable.NAME_PROPERTY, IVersionable.PARENT_PROPERTY });
			if (folder != null) {
				// Folders with empty names, such as the root, are skipped so the path does not
				// start with a double slash.
				if (folder.getName().length() > 0) {
					buffer.insert(0, new StringBuilder("/").append(folder.getName()).toString()); //$NON-NLS-1$
				}
				parentHandle = folder.getParent();
			} else {
				// Ends the walk early; the returned path then begins at the last folder that could
				// be fetched rather than at the root.
				parentHandle = null; // parent folder could not be fetched
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the lower-cased text after the last dot, or null. Examples: "PROG.CBL" gives "cbl",
	 * "name." gives null because the dot is the last character, and "README" gives null because
	 * there is no dot. A null fileName raises a NullPointerException.
	 */
	public static String getFilePrefix(String fileName) {
		String ext = null;
		int index = fileName.lastIndexOf("."); //$NON-NLS-1$
		if (index != -1 && (index+1) < fileName.length()) {
			ext = fileName.substring(index+1);
		}
		if (ext != null && !ext.equals("")) { //$NON-NLS-1$
			ext = ext.toLowerCase();
			return ext;
		}
		return null;
	}

	/**
	 * Reads the stored user-added metadata for one file item and parses it from XML. It returns
	 * null when no resource stream is returned or when the XML does not hold exactly one
	 * TransportFile.
	 */
	public static TransportFile getUserAddedMetadata(String fileItemUUID, JfsClientUtil jfsClientUtil) throws TeamRepositoryException {

		try {
			String slug = new StringBuilder(ITEM_ID_TAG).append(fileItemUUID).toString();
			InputStream is = jfsClientUtil.getResourceStream("team_enterprise_user_metadata", slug); //$NON-NLS-1$
			if (is == null) {
				return null;
			}
			List<TransportFile> tFiles = TransportUtil.fromXML(readInputStream(is));
			// Zero files and more than one file are both treated as having no usable user
			// metadata.
			if (tFiles.size() != 1) {
				return null;
			}
			return tFiles.get(0);
		} catch(Exception e) {
			// Every failure, including XML parse errors and runtime exceptions, reaches callers as
			// a TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then decodes all the bytes at
	 * once. Decoding at the end means a multi-byte UTF-8 character split across two chunks is
	 * still decoded correctly. The stream is left open for the caller.
	 */
	public static String readInputStream(InputStream readStream) throws IOException {
		ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int readSize = readStream.read(buffer,0,buffer.length);
		while (readSize >= 0) {
			accumulator.write(buffer, 0, readSize);
			readSize = readStream.read(buffer,0,buffer.length);
		}
		return accumulator.toString("UTF-8"); //$NON-NLS-1$
	}

	/**
	 * Adds one triple (resource, property, object) to model, with the object built from the
	 * property's value type: 0 string, 1 boolean, 2 number, 3 nested property list. A null value
	 * or an unknown type adds no statement.
	 */
	public static void addStatement(TransportProperty property,
			Resource resource, Model model) {

		Property prop = model.createProperty(property.getNamespace(), property.getLocalName());
		TransportPropertyValue value = property.getValue();
		if (value != null) {
			RDFNode object = null;
			switch (value.getValueType()) {
			case 1: // boolean
				Boolean b = value.getBooleanValue();
				object = model.createTypedLiteral(b.booleanValue());
				break;
			case 2: // number
				Number number = value.getNumberValue();
				// Integer, Long, Short, Float and Double keep a matching typed literal; any other
				// Number subclass, such as BigDecimal, falls back to a double literal and can lose
				// precision.
				if (number instanceof Integer) {
					object = model.createTypedLiteral(number.intValue());
				} else if (number instanceof Long) {
					object = model.createTypedLiteral(number.longValue());
				} else if (number instanceof Short) {
					object = model.createTypedLiteral(number.shortValue());
				} else if (number instanceof Float) {
					object = model.createTypedLiteral(number.floatValue());
				} else if (number instanceof Double) {
					object = model.createTypedLiteral(number.doubleValue());
				} else {
					object = model.createTypedLiteral(number.doubleValue());
				}
				break;          
			case 0: // string
				// A string becomes a plain literal with no datatype, which createMetadataProperty
				// reads back as a String.
				object = model.createLiteral(value.getStringValue());
				break;
			case 3: // nested property list
				Iterator<TransportProperty> properties = value.getPropertyList().iterator();
				// A nested list becomes a fresh blank node. Its child statements are added
				// recursively before the parent statement links to it, to any depth.
				object = model.createResource();
				while (properties.hasNext()) {
					TransportProperty value2 = properties.next();
					addStatement(value2, (Resource)object, model);
				}
				break;
			// Returns without calling model.add, so the property is dropped from the model.
			default: return;
			}

			model.add(model.createStatement(resource, prop, object));
		}
	}

	/**
	 * Wraps the repository start time, in milliseconds, as a Timestamp.
	 */
	public static Timestamp getServerStartTime() {
		return new Timestamp(RepoServiceBundleActivator.getStartTime());
	}

	/**
	 * Generate a scan label.
	 */
	public static String generateScanLabel() {
		// Uses the local time zone. Calendar.MONTH starts at 0, hence the +1, so month 0 prints as
		// "01". Fields are zero-padded to fixed widths, with milliseconds padded to four digits (7
		// ms prints "0007"), so labels sort in time order.
		Calendar calendar = Calendar.getInstance();
		return MessageFormat.format("{0,number,0000}{1,number,00}{2,number,00}-{3,number,00}{4,number,00}{5,number,00}{6,number,0000}", //$NON-NLS-1$ 
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND));
	}

	/**
	 * Marks as user-added each property in tFile that equals a stored user-added property for the
	 * same file item. If nothing is stored, tFile is left unchanged. Each stored property marks at
	 * most one property in tFile.
	 */
	public static void flagUserAddedMetadata(String fileItemUUID, TransportFile tFile, JfsClientUtil jfsClientUtil) throws TeamRepositoryException {
		
		TransportFile userAddedFile = getUserAddedMetadata(fileItemUUID, jfsClientUtil);
		if (userAddedFile == null) {
			return;
		}

		for (TransportProperty property : userAddedFile.getProperties()) {
			boolean foundMatch = false;
			// The loop stops at the first match, so when tFile holds two equal properties only the
			// first one is flagged.
			for (int i = 0; i < tFile.getProperties().size() && !foundMatch; i++) {
				TransportProperty tProperty = tFile.getProperties().get(i);
				if (property.equals(tProperty)) {
					tProperty.setUserAdded(true);
					foundMatch = true;
				}
			}
		}
	}

	/**
	 * Returns null when fileModel is null. Otherwise the subject URI is the fixed file prefix plus
	 * "_itemId=" and the item id, and each statement chosen by ResourceSelector for that subject
	 * becomes one property, in iterator order.
	 */
	public static TransportFile createTransportFileFromModel(Model fileModel, String fileItemId) throws Exception {

		TransportFile transportFile = null;
		if ( fileModel != null ) {
			String resourceURI = new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/").append(ITEM_ID_TAG).append(fileItemId).toString(); //$NON-NLS-1$
			Resource resource = fileModel.getResource(resourceURI);
			if (resource != null) {
				transportFile = new TransportFile(resourceURI);
				ResourceSelector selector = new ResourceSelector(resource);
				StmtIterator statements = fileModel.listStatements(selector);
				while (statements.hasNext()) {
					Statement statement = statements.next();
					transportFile.getProperties().add(createMetadataProperty(statement.getPredicate(), statement.getObject(), fileModel));
				}
			}
		}
		return transportFile;
	}

	/**
	 * Converts one predicate and object back into a TransportProperty. Literals become String,
	 * Boolean or Number values. Blank nodes become nested lists by recursing over their
	 * statements. For any other node, such as a resource with a URI, the value stays null, and
	 * addStatement skips such a property when converting back.
	 */
	private static TransportProperty createMetadataProperty(Property property, RDFNode object, Model model) {

		TransportProperty prop = new TransportProperty(property.getNameSpace(), property.getLocalName());
		TransportPropertyValue value = null;

		if ( object.isLiteral() ) {
			Object litValue = ((Literal)object).getValue();
			if ( litValue instanceof String ) {
				value = new TransportPropertyValue((String)litValue);
			} else if ( litValue instanceof Boolean ) {
				value = new TransportPropertyValue((Boolean)litValue);
			} else if ( litValue instanceof Number ) {
				value = new TransportPropertyValue((Number)litValue);
			} else {
				// A literal of any other datatype keeps its lexical text as a string value, so its
				// datatype is lost.
				value = new TransportPropertyValue(((Literal)object).getLexicalForm()); 
			}
		} else
			if ( object.isAnon() ) {
				ArrayList<TransportProperty> properties = new ArrayList<TransportProperty>();
				Resource resource = (Resource)object;
				ResourceSelector selector = new ResourceSelector(resource);
				StmtIterator statements = model.listStatements(selector);
				while (statements.hasNext()) {
					Statement statement = statements.next();
					properties.add(createMetadataProperty(statement.getPredicate(), statement.getObject(), model));
				}
				value = new TransportPropertyValue(properties);
			}
		prop.setValue(value);
		return prop;
	}

	/**
	 * Builds a new default model for metadata, or returns null when metadata is null. It registers
	 * the fixed prefixes scm, dep and xsd, creates the file subject from ResourceUtil.getSCDSlug,
	 * and adds one statement per top-level property through addStatement.
	 */
	public static Model convertTransportFileToModel(TransportFile metadata, String streamId, String fileItemId) throws Exception {

		Model model = null;
		if ( metadata != null ) {
			model = ModelFactory.createDefaultModel();
			model.setNsPrefix("scm","http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"); //$NON-NLS-1$ //$NON-NLS-2$
			model.setNsPrefix("dep","http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"); //$NON-NLS-1$ //$NON-NLS-2$
			model.setNsPrefix("xsd","http://www.w3.org/2001/XMLSchema#"); //$NON-NLS-1$ //$NON-NLS-2$

			Resource resource = model.createResource(new StringBuilder("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/").append(ResourceUtil.getSCDSlug(fileItemId, null, null)).toString()); //$NON-NLS-1$

			Iterator<TransportProperty> properties = metadata.getProperties().iterator();
			// The counter is passed through updatePrefixMap so that each new namespace gets the
			// next scannsN prefix.
			int namespaceCounter = 0;
			while (properties.hasNext()) {
				TransportProperty transportProperty = properties.next();
				namespaceCounter = updatePrefixMap(transportProperty, model, namespaceCounter);
				addStatement(transportProperty, resource, model);
			}
		}
		return model;
	}

	/**
	 * Gives each namespace other than the scm and dep ones a generated prefix, if it has none yet,
	 * and returns the updated counter. Example: namespaces A, B, A in that order give scanns1 for
	 * A and scanns2 for B, and the second A leaves the counter at 2. Prefixes change only how the
	 * model is serialized, not its statements.
	 */
	private static int updatePrefixMap(TransportProperty property, Model model, int namespaceCounter) {

		String namespace = property.getNamespace();
		if ( !namespace.equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/") && !namespace.equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/") ) { //$NON-NLS-1$ //$NON-NLS-2$
			// getNsURIPrefix returns null when the namespace has no prefix yet, so a namespace is
			// never registered twice.
			if ( model.getNsURIPrefix(namespace) == null ) {
				namespaceCounter++;
				model.setNsPrefix("scanns"+namespaceCounter, namespace); //$NON-NLS-1$
			}
		}
		return namespaceCounter;
	}


	/**
	 * Return a string representation of the input model.
	 * @param model The input model to return a string representation for.
	 * @param format The format to use. Examples are RDF/XML, TURTLE, ...
	 * @return String representation
	 * 
	 * @throws TeamRepositoryException
	 */
	public static String modelToString(Model model, String format) throws TeamRepositoryException {
		// Serializes the model into memory in the requested format and reads the bytes back as
		// UTF-8 text.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, format);
		InputStream is = new ByteArrayInputStream(out.toByteArray());
		String rdf = null;
		try {
			// Reading back line by line turns every line ending into "\n" and ends the result with
			// "\n" when the text is not empty.
			rdf = getStringFromStream(is);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return rdf;
	}

	/**
	 * Joins the lines of the stream, each followed by "\n". An IOException while reading is
	 * printed and the text read so far is returned.
	 */
	private static String getStringFromStream(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(new StringBuilder(line).append("\n").toString()); //$NON-NLS-1$
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the wrapped stream in finally releases it whether reading succeeded or
				// not.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a key of the form "streamId=<uuid>_timestamp=<time>". The time is the Timestamp text
	 * with the space changed to 'T' and colons changed to '-', so the key holds no spaces or
	 * colons. Two calls for the same stream in the same millisecond give the same key.
	 */
	public static String createScanlockKey(IWorkspaceHandle stream) {
		StringBuffer key = new StringBuffer("streamId="+stream.getItemId().getUuidValue()); //$NON-NLS-1$
		key.append("_timestamp="+new Timestamp(System.currentTimeMillis()).toString().replace(' ', 'T').replace(':', '-')); //$NON-NLS-1$
		return key.toString();
	}


	/**
	 * Replaces the stored user metadata with only the properties of tFile that are flagged as
	 * user-added. If none are flagged, an empty file is still written. A null tFile does nothing.
	 */
	public static void setUserAddedMetadata(String fileItemUUID, TransportFile tFile, JfsClientUtil jfsClientUtil) throws TeamRepositoryException {

		try {
			if ( tFile == null ) {
				return;
			}
			// Example: "p/_streamId=S_itemId=I" becomes "p/_itemId=I", so the stored URI is the
			// same whichever stream the file came from.
			String userAddedFileURI = removeStreamId(tFile.getMetadataURI());
			TransportFile userAddedFile = new TransportFile(userAddedFileURI);
			for (TransportProperty property : tFile.getProperties()) {
				if ( property.isUserAdded() ) {
					userAddedFile.getProperties().add(property);
				}
			}

			String slug = new StringBuilder(ITEM_ID_TAG).append(fileItemUUID).toString();
			// Any existing copy is deleted first, so the create call below writes a new resource
			// under the same slug.
			if ( jfsClientUtil.existsResource("team_enterprise_user_metadata", slug, "application/xml") ) { //$NON-NLS-1$ //$NON-NLS-2$
				// remove the older copy
				jfsClientUtil.deleteResource("team_enterprise_user_metadata", slug); //$NON-NLS-1$
			}

			List<TransportFile> tFiles = new ArrayList<TransportFile>();
			tFiles.add(userAddedFile);
			jfsClientUtil.createResourceUri("team_enterprise_user_metadata", slug, TransportUtil.toXML(tFiles), "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch(Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Removes the stored user metadata for the item; nothing happens if there is none.
	 */
	public static void deleteUserAddedMetadata(String fileItemUUID, JfsClientUtil jfsClientUtil) throws TeamRepositoryException {

		String slug = new StringBuilder(ITEM_ID_TAG).append(fileItemUUID).toString();
		try {
			if ( jfsClientUtil.existsResource("team_enterprise_user_metadata", slug, "application/xml") ) { //$NON-NLS-1$ //$NON-NLS-2$
				jfsClientUtil.deleteResource("team_enterprise_user_metadata", slug); //$NON-NLS-1$
			}
		} catch(Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Merges the user-added properties of tFile into the stored user metadata. Nothing is read or
	 * written when tFile is null or has no user-added properties. With replace false, incoming
	 * properties are appended; with replace true, stored properties with an incoming qualified
	 * name are replaced.
	 */
	public static void appendUserAddedMetadata(String fileItemUUID, TransportFile tFile, boolean replace, JfsClientUtil jfsClientUtil) throws TeamRepositoryException {

		try {
			if ( tFile == null ) {
				return;
			}
			String userAddedFileURI = removeStreamId(tFile.getMetadataURI());

			TransportFile incomingUAFile = new TransportFile(userAddedFileURI);
			for (TransportProperty property : tFile.getProperties()) {
				if ( property.isUserAdded() ) {
					incomingUAFile.getProperties().add(property);
				}
			}

			if ( incomingUAFile.getProperties().size() > 0 ) {

				// This must be read before the delete below, or the existing properties would be
				// lost from the merge.
				TransportFile existingUAFile = ScdServiceUtil.getUserAddedMetadata(fileItemUUID, jfsClientUtil);

				String slug = new StringBuilder(ITEM_ID_TAG).append(fileItemUUID).toString();

				if ( jfsClientUtil.existsResource("team_enterprise_user_metadata", slug, "application/xml") ) { //$NON-NLS-1$ //$NON-NLS-2$
					jfsClientUtil.deleteResource("team_enterprise_user_metadata", slug); //$NON-NLS-1$
				}

				// With nothing stored yet, the incoming properties become the stored file, and the
				// replace flag has no effect.
				if ( existingUAFile == null ) {
					existingUAFile = incomingUAFile;
				} else {
					if ( replace ) {
						/*
						 * Group the incoming properties by qualified name, then
						 * replace all existing properties of each name with the
						 * incoming ones.
						 */
						HashMap<String, List<TransportProperty>> qualifiedProperties = new HashMap<String, List<TransportProperty>>();
						// Example: incoming a=3, b=5, a=4 groups to {a:[3,4], b:[5]}. Because each
						// name is handled once, its stored entries are cleared before any incoming
						// value is added, so the two incoming a values are not removed by each
						// other. Groups are added in HashMap order.
						for (TransportProperty incomingProperty : incomingUAFile.getProperties()) {
							String qualifiedName = incomingProperty.getQualifiedName();
							List<TransportProperty> properties = qualifiedProperties.get(qualifiedName);
							if ( properties == null ) {
								properties = new ArrayList<TransportProperty>();
								qualifiedProperties.put(qualifiedName, properties);
							}
							properties.add(incomingProperty);
						}
						Iterator<Map.Entry<String, List<TransportProperty>>> it = qualifiedProperties.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, List<TransportProperty>> entry = it.next();
							existingUAFile.removeDuplicates(entry.getKey());
							existingUAFile.getProperties().addAll(entry.getValue());
						}
					} else {
						// Appending does not remove equal or same-named properties, so repeated
						// appends can store duplicates.
						existingUAFile.getProperties().addAll(incomingUAFile.getProperties());
					}
				}

				List<TransportFile> tFiles = new ArrayList<TransportFile>();
				tFiles.add(existingUAFile);
				jfsClientUtil.createResourceUri("team_enterprise_user_metadata", slug, TransportUtil.toXML(tFiles), "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch(Exception e) {
			// Any failure in reading, deleting or writing is rethrown as a
			// TeamRepositoryException. A failure after the delete leaves no stored copy.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Both tags must be present; otherwise the URI is returned unchanged. The result keeps the
	 * text before the stream tag and everything from the item tag onward.
	 */
	private static String removeStreamId(String fileResourceURI) {
		StringBuffer buf = new StringBuffer();

		int sidx = fileResourceURI.indexOf(STREAM_ID_TAG);
		int iidx = fileResourceURI.indexOf(ITEM_ID_TAG);
		if (sidx > -1 && iidx > -1) {
			buf.append(fileResourceURI.substring(0, sidx));
			buf.append(fileResourceURI.substring(iidx));
			return buf.toString();
		}
		return fileResourceURI;
	}

	/**
	 * Fetches the stream and then its owning process area. If the owner is a project area, it is
	 * returned directly; otherwise the owner's project area is fetched. Returns null when the
	 * owner reports no project area.
	 */
	public static IProjectArea getProjectAreaFromStreamId(String streamId, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
		IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
		IWorkspace stream = (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) stream.getOwner();
		IProcessArea processArea = (IProcessArea) repositoryItemService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
		if (processArea instanceof IProjectArea) {
			return (IProjectArea) processArea;
		} else {
			IProjectAreaHandle projectHandle = processArea.getProjectArea();
			if ( projectHandle == null ) {
				return null;
			}
			return (IProjectArea) repositoryItemService.fetchItem(projectHandle, IRepositoryItemService.COMPLETE);
		}
	}

	/* Find all the internal scan workspaces on the server */
	public static List<IWorkspaceHandle> findAllInternalScanWorkspaces(IScmQueryService scmQueryService) throws TeamRepositoryException {
		// Runs two exact-name queries with the same criteria object and joins the handles. The
		// second query's handles are added to the list returned by the first query.
		IWorkspaceSearchCriteria wsc = IWorkspaceSearchCriteria.FACTORY.newInstance();
		wsc.setExactName("TeamEnterpriseSourceCodeDataSyncWorkspace"); //$NON-NLS-1$
		wsc.setKind(2);
		ItemQueryResult queryResult = scmQueryService.findWorkspaces(wsc, Integer.MAX_VALUE, null);

		List<IWorkspaceHandle> resultHandles = queryResult.getItemHandles();

		wsc.setExactName("TeamEnterpriseSourceCodeDataScanWorkspace"); //$NON-NLS-1$
		wsc.setKind(2);
		queryResult = scmQueryService.findWorkspaces(wsc, Integer.MAX_VALUE, null);
		resultHandles.addAll(queryResult.getItemHandles());

		return resultHandles;
	}

	/* Find all internal sync workspaces associated with the input stream */
	public static List<IWorkspaceHandle> findAllInternalSyncWorkspaces(IWorkspaceHandle streamHandle, IScmQueryService scmQueryService) throws TeamRepositoryException {

		// Matches internal workspaces by exact name and kind, and restricts them with a flow
		// filter on the given stream. The handles are copied into a new list sized to the result.
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
		criteria.setKind(2);
		criteria.setExactName("TeamEnterpriseSourceCodeDataSyncWorkspace"); //$NON-NLS-1$
		criteria.setFlowFilter(streamHandle, 1);
		ItemQueryResult queryResult = scmQueryService.findWorkspaces(criteria, Integer.MAX_VALUE, null);
		List<IWorkspaceHandle> foundAcceptFlowWorkspaceHandles = new ArrayList<IWorkspaceHandle>(queryResult.getItemHandles().size());
		foundAcceptFlowWorkspaceHandles.addAll(queryResult.getItemHandles());

		return foundAcceptFlowWorkspaceHandles;
	}

	/* Fetch the complete item, return null if it is not found */
	public static IItem fetchCompleteQuietly(IRepositoryItemService repositoryItemService, IItemHandle itemHandle) throws TeamRepositoryException {
		// Only ItemNotFoundException is mapped to null; every other repository error still
		// propagates.
		try {
			return repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/* Get the unique component associated with the passed file in the passed stream */
	public static IComponentHandle getComponentForFile(IWorkspace stream, IFileItemHandle fileHandle, String fileName, IScmService scmService) throws TeamRepositoryException {
		IComponentHandle componentHandle = null;

		// No component gives null, so callers leave the file out. Exactly one gives that
		// component. Two or more raise an error naming the file, or "UUID:<id>" when fileName is
		// null, together with the stream name and the component count.
		IComponentHandle[] components = scmService.getComponentsContainingVersionable(stream, fileHandle, null, null);
		if (components.length == 0 ) {
			// component not found in stream - do not include the file
		} else if ( components.length == 1 ) {
			componentHandle = components[0];
		} else {
			// more than 1 component has the file - error case
			String name = (fileName != null) ? fileName : "UUID:"+fileHandle.getItemId().getUuidValue();  //$NON-NLS-1$
			throw new TeamRepositoryException(NLS.bind(Messages.getCommonString("ScanService.UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE"), //$NON-NLS-1$
					new Object[] { name, stream.getName(), Integer.toString(components.length) }));
		}

		return componentHandle;
	}

	/* Get in progress build results for the passed build definition*/
	public static List<IBuildResult> getInProgressBuildResults(IBuildDefinitionHandle buildDefinitionHandle,
			IQueryService queryService, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {

		// Queries every result of the definition in the in-progress state, with the definition
		// handle bound to the query's item-handle argument. There is no result limit, and all
		// matches are fetched complete in one call.
		IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;

		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(queryModel);

		IPredicate sameBuildDefinition = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
		IPredicate inProgress = queryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
		itemQuery.filter(sameBuildDefinition._and(inProgress));
		IItemQueryPage queryPage = queryService.queryItems(itemQuery, new Object[] {buildDefinitionHandle}, Integer.MAX_VALUE);
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		IItem[] items = repositoryItemService.fetchItems(itemHandles, IRepositoryItemService.COMPLETE);

		List<IBuildResult> buildResults = new ArrayList<IBuildResult>(items.length);
		for (IItem item : items) {
			buildResults.add((IBuildResult) item);
		}

		return buildResults;
	}

	/**
	 * Get the last successful, non-preview build result for the passed team build build definition.
	 * 
	 * @param buildDefinitionHandle the handle
	 * @param queryService the query service
	 * @param repositoryItemService the repository item service
	 * @param teamBuildService the build service
	 * @param contentService the content service
	 * @return the latest non-preview build result for the build definition
	 * @throws TeamRepositoryException if an error occurs
	 */
 	public static IBuildResult getLastSuccessfulTeamBuildResult(IBuildDefinitionHandle buildDefinitionHandle,
			IQueryService queryService, IRepositoryItemService repositoryItemService, ITeamBuildService teamBuildService,
			IContentService contentService) throws TeamRepositoryException {

		// Here "successful" means completed, not personal, and with a status other than ERROR, so
		// results with other statuses, such as warnings, also qualify.
		IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;

		// Build a query for the last successful build 
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate sameBuildDefinition = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
		IPredicate nonePersonalBuild = queryModel.personalBuild()._isFalse();
		IPredicate completed = queryModel.buildState()._eq(BuildState.COMPLETED.name());
		IPredicate nonError = queryModel.buildStatus()._notEq(BuildStatus.ERROR.name());
		itemQuery.filter(sameBuildDefinition._and(nonePersonalBuild)._and(completed)._and(nonError));
		itemQuery.orderByDsc(queryModel.buildStartTime());
		// Sorting by start time descending with a limit of 1 selects only the newest matching
		// result.
		itemQuery.setResultLimit(1);

		IBuildResult buildResult = null;
		IItemQueryPage queryPage = queryService.queryItems(itemQuery, new Object[] {buildDefinitionHandle}, 1);
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		if (itemHandles.length == 0) {
			return null;
		}
		buildResult = (IBuildResult) repositoryItemService.fetchItem(itemHandles[0], IRepositoryItemService.COMPLETE);

		// Check if the build result is a preview build
		while (true) {
			Properties resultProperties = getBuildProperties(buildResult, teamBuildService, contentService);
			// A missing build.properties or a missing property gives parseBoolean(null), which is
			// false, so such a result counts as not preview.
			boolean isPreviewBuild = Boolean.parseBoolean(resultProperties.getProperty(PROPERTY_PREVIEW_BUILD));
			if (!isPreviewBuild) {
				// Not a preview build, found a suitable build result
				return buildResult;
			}

			// Build result is for a preview build - look for the previous build result
			itemQuery = IItemQuery.FACTORY.newInstance(queryModel);
			sameBuildDefinition = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
			nonePersonalBuild = queryModel.personalBuild()._isFalse();
			completed = queryModel.buildState()._eq(BuildState.COMPLETED.name());
			nonError = queryModel.buildStatus()._notEq(BuildStatus.ERROR.name());
			// Selects results that started strictly before the current one, so the same result is
			// never returned twice.
			IPredicate startAfter = queryModel.buildStartTime()._lt(itemQuery.newLongArg());
			itemQuery.filter(sameBuildDefinition._and(nonePersonalBuild)._and(completed)._and(nonError)._and(startAfter));
			itemQuery.orderByDsc(queryModel.buildStartTime());
			itemQuery.setResultLimit(1);

			// Arguments are bound in the order their slots were created: the item handle first,
			// then the long start time.
			queryPage = queryService.queryItems(itemQuery, new Object[] {buildDefinitionHandle, buildResult.getBuildStartTime()}, 1);
			itemHandles = queryPage.handlesAsArray();
			if (itemHandles.length == 0) {
				return null;
			}
			buildResult = (IBuildResult) repositoryItemService.fetchItem(itemHandles[0], IRepositoryItemService.COMPLETE);
		}
	}

	/**
	 * Get the properties from the build.properties file in the passed build result.
	 * 
	 * @param buildResultHandle the build result
	 * @param teamBuildService the build service
	 * @param contentService the content service
	 * @return the build properties
	 * @throws TeamRepositoryException if an error occurs.
	 */
 	private static Properties getBuildProperties(IBuildResultHandle buildResultHandle, ITeamBuildService teamBuildService,
			IContentService contentService) throws TeamRepositoryException {

		// Loads the first extended contribution whose file name is build.properties. If none
		// exists, an empty Properties is returned.
		Properties properties = new Properties();

		// Iterate over the build result contributions
		try {
			IBuildResultContribution[] buildResultContributions = teamBuildService.getBuildResultContributions(buildResultHandle,
					new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

			for (IBuildResultContribution buildResultContribution : buildResultContributions) {

				// Look for the build.properties contribution
				if (BUILD_PROPERTIES.equals(buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME))) {

					// Load the content
					IContent content = buildResultContribution.getExtendedContributionData();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					contentService.retrieveContent(content, baos);
					// Properties.load(InputStream) decodes the content as ISO-8859-1.
					properties.load(new ByteArrayInputStream(baos.toByteArray()));
					baos.close();

					// We expect only one build.properties file
					return properties;
				}
			}
		} catch (IOException e) {
			// Reading failures while loading the content are rethrown as a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}

		return properties;
	}
}
