package com.ibm.team.enterprise.internal.metadata.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.enterprise.internal.metadata.collection.helper.Messages;
import com.ibm.team.enterprise.internal.metadata.collection.service.MetadataCollectionService;
import com.ibm.team.enterprise.internal.metadata.collection.utils.MetadataCollectionServiceUtil;
import com.ibm.team.enterprise.internal.metadata.resource.ComponentHelper;
import com.ibm.team.enterprise.internal.metadata.resource.StreamHelper;
import com.ibm.team.enterprise.internal.metadata.scanner.DefaultScannerData;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IDependencyProperty;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.IGeneralProperty;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for scanning a component to extract the metadata.
 */
public class ScanMetadata {

	public static Log logger = LogFactory.getLog(ScanMetadata.class);

	private IMetadataScannerService fScannerService;

	private IServerSideVersionedContentService fServerSideVersionedContentService;

	private OAuthInfo oauthInfo;

	/**
	 * When true, general properties from the default System z scanner are not added to the model.
	 */
	private boolean fIgnoreSystemzGeneralProperties;

	/**
	 * When true, a scanner exception is logged and replaced by default scanner data instead of
	 * aborting the file and its component.
	 */
	private boolean continueOnError;

	/**
	 * Constructor
	 * 
	 * @param scannerService
	 * @param serverSideVersionedContentService
	 * @param oauthInfo
	 * @param ignoreSystemzGeneralProperties
	 * @param continueOnError
	 */
	public ScanMetadata(IMetadataScannerService scannerService,
			IServerSideVersionedContentService serverSideVersionedContentService, OAuthInfo oauthInfo,
			boolean ignoreSystemzGeneralProperties, boolean continueOnError) {
		this.fScannerService = scannerService;
		this.fServerSideVersionedContentService = serverSideVersionedContentService;
		this.oauthInfo = oauthInfo;
		this.fIgnoreSystemzGeneralProperties = ignoreSystemzGeneralProperties;
		this.continueOnError = continueOnError;
	}

	/**
	 * Update the files metadata for the specified component. This method will scan the file
	 * contents, gather the metadata and store it to JFS when it changed, or delete the metadata of
	 * deleted files.
	 * 
	 * @param componentContext
	 * @param streamHelper
	 * 
	 * @throws Exception
	 */
	public void updateComponentMetadata(ComponentContext componentContext, StreamHelper streamHelper)
			throws Exception {
		enter("updateComponentMetadata");
		// component id
		String componentId = componentContext.getComponentHandle().getItemId().getUuidValue();
		// open the component resource
		ComponentHelper componentHelper = streamHelper.openComponent(componentId);
		logger.debug("Updating stream = " + streamHelper.getStreamId() + " component = " + componentId); //$NON-NLS-1$ //$NON-NLS-2$
		// Process the files associated with the component
		logger.debug("Processing files..."); //$NON-NLS-1$
		Iterator<ScanFileDesc> fileDescs = componentContext.getFiles().values().iterator();
		while (fileDescs.hasNext()) {
			ScanFileDesc fileDesc = fileDescs.next();
			logger.debug("Processing file " + fileDesc.getFilePath()); //$NON-NLS-1$
			// file item id
			String itemId = fileDesc.getFileItem().getItemId().getUuidValue();
			String itemSlug = ResourceUtil.getSCDSlug(itemId, null, null);
			// This URI is the subject of every statement in the file's model and is also passed to
			// the comparison, so it must be built the same way for scanning and comparing.
			String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + itemSlug; //$NON-NLS-1$
			logger.debug("File resource URI = " + fileResourceURI); //$NON-NLS-1$
			try {
				// Deleted files have their stored metadata removed without being scanned or
				// fetched.
				if (fileDesc.isDelete()) {
					logger.debug("Action: Delete"); //$NON-NLS-1$
					// delete the metadata for the file
					componentHelper.deleteFileMetadata(itemId);
				} else {
					logger.debug("Action: Scan"); //$NON-NLS-1$
					// Scan the file and store metadata
					Model fileModel = scanMetaData(fileDesc, fileResourceURI, componentContext
							.getConfigurationUtility());
					// A null model means there were no scanners and no user metadata. Any metadata
					// already stored for the file is left untouched rather than deleted.
					if (fileModel != null) {
						// get the existing metadata from JFS, if it exists
						boolean didMetadataChange = compareMetadatasForChanges(componentHelper
								.getFileMetadata(itemId), fileModel, fileResourceURI);
						// if metadata changed update item and metadata in JFS
						if (didMetadataChange) {
							// Stored as Turtle because compareMetadatasForChanges parses the
							// stored text as Turtle; changing one format without the other makes
							// every comparison fail or report a change.
							componentHelper.putFileMetadata(itemId, modelToString(fileModel, "TURTLE")); //$NON-NLS-1$
							logger.debug("Metadata changed - updating metadata"); //$NON-NLS-1$
						} else {
							logger.debug("Metadata has not changed - Component fragment not updated"); //$NON-NLS-1$
						}
					}
				}
			} catch (Exception e) {
				logger.error("Exception occured while processing file " + fileDesc.getFilePath()); //$NON-NLS-1$
				logger.error("Exception = " + e.toString()); //$NON-NLS-1$
				logger.error("Exception message = " + e.getMessage()); //$NON-NLS-1$
				logger.debug(e.getStackTrace());
				// Any failure on one file wraps the exception and ends the whole loop. Files after
				// it are not processed, and closeComponent at line 146 is not reached.
				throw new TeamRepositoryException(e);
			}
			logger.debug("Finished processing file " + fileDesc.getFilePath()); //$NON-NLS-1$
		}
		logger.debug("Finished processing files"); //$NON-NLS-1$
		logger.debug("Storing component resources to JFS"); //$NON-NLS-1$
		// Closing the component stores the resources collected for all processed files, so it runs
		// only after the loop finishes.
		streamHelper.closeComponent(componentId);
		exit("updateComponentMetadata"); //$NON-NLS-1$
	}

	/**
	 * Scan the file for metadata
	 * 
	 * @param fileDesc
	 * @param fileResourceURI
	 * @param configUtil
	 * 
	 * @return Model containing file metadata, or null if there are no scanners and no user added
	 *         metadata
	 * 
	 * @throws Exception
	 */
	public Model scanMetaData(ScanFileDesc fileDesc, String fileResourceURI,
			IConfigurationUtility configUtil) throws Exception {
		enter("scanMetaData"); //$NON-NLS-1$

		// get file metadata scanners
		IFileMetadataScanner[] scanners = getScanners(fileDesc, configUtil);

		// determine to scan or not to scan
		boolean scanFile = scanners != null && scanners.length > 0;

		TransportFile tFile = getUserAddedMetadata(fileDesc);

		// initiate the metadata model
		Model fileModel = null;
		// A model exists only if there is something to put in it, so a file with neither scanners
		// nor user metadata yields null. SCM properties are added only when the configuration has
		// a component handle.
		if (scanFile || tFile != null) {
			fileModel = ModelFactory.createDefaultModel();
			if (configUtil.getComponentHandle() != null) {
				addSCMMetadataToModel(fileDesc, fileModel, fileResourceURI, configUtil
						.getComponentHandle().getItemId().getUuidValue());
			}
		}

		if (scanFile) {
			// the file content is fetched once and handed to every scanner as a fresh stream
			byte[] fileContentInBytes = getFileContentInBytes(fileDesc);
			// track scanner number serial number
			int scannerCounter = 0;
			// scan the input stream for metadata
			for (IFileMetadataScanner scanner : scanners) {
				logger.debug("Starting scanner. Scanner id = " + scanner.getName() + " scanner type = " + scanner.getType()); //$NON-NLS-1$ //$NON-NLS-2$
				// Check for file exclusion
				if (scanner.accept(fileDesc.getFileName())) {
					logger.debug("File " + fileDesc.getFilePath() + " accepted for scanning"); //$NON-NLS-1$ //$NON-NLS-2$
					// Call the property provider for the scanner. If there is none then bag the
					// file name and path properties and go.
					IPropertyProvider propertyProvider = scanner.getPropertyProvider();
					Map<String, String> properties = null;
					// the property provider reads the file contents from the file descriptor, so
					// it gets its own stream over the cached content
					if (propertyProvider != null) {
						// The property provider reads the contents through the file descriptor, so
						// a stream is placed there first and closed once the properties are read.
						fileDesc.setFileContents(new ByteArrayInputStream(fileContentInBytes));
						properties = propertyProvider.getProperties(fileDesc);
						InputStream is = fileDesc.getFileContents();
						if (is != null)
							is.close();
					} else {
						properties = new HashMap<String, String>();
						properties.put("scanned.file.name", fileDesc.getFileName()); //$NON-NLS-1$
						properties.put("scanned.file.path", fileDesc.getFilePath()); //$NON-NLS-1$
					}

					// The scanner gets its own fresh stream because the property provider may
					// already have read or closed the one it was given.
					InputStream fileContents = new ByteArrayInputStream(fileContentInBytes);
					Object scanResult = null;
					try {
						scanResult = scanner.scan(fileContents, properties);
					} catch (Exception e) {
						logger.error("Exception occured while scanning file " + fileDesc.getFilePath() + " using scanner " + scanner.getClassname()); //$NON-NLS-1$ //$NON-NLS-2$
						logger.error("Exception = " + e.toString()); //$NON-NLS-1$
						logger.error("Exception message = " + e.getMessage()); //$NON-NLS-1$
						logger.debug(e.getStackTrace());

						// A scanner failure stops the file only when continueOnError is false.
						// Otherwise the result is replaced by a DefaultScannerData and processing
						// goes on with this file's remaining scanners.
						if (!continueOnError) {
							throw new TeamRepositoryException(e);
						} else {
							logger.debug("'continueOnError' is set to true so will set language to UNKN and fileType to INCL and continue."); //$NON-NLS-1$
							// fall back to the default scanner data
							scanResult = new DefaultScannerData();
						}
					}

					fileContents.close();

					// A scan result that is not an IScannerData fails this cast outside the try
					// block, so continueOnError does not apply to it.
					IScannerData scannerData = (IScannerData) scanResult;
					if (scannerData != null) {
						// add the dependency metadata to the model
						if (scannerData.getDependencyData() != null) {
							addDependencyMetadataToModel(scannerData.getDependencyData(), fileModel,
									fileResourceURI);
						} else {
							logger.debug("Dependency data is null"); //$NON-NLS-1$
						}

						// add the general metadata to the model
						if (fIgnoreSystemzGeneralProperties
								&& scanner.getName().equals(
										"com.ibm.teamz.metadata.scanner.default")) { //$NON-NLS-1$
							logger
									.debug("General properties are ignored for default System z scanner"); //$NON-NLS-1$
						} else if (scannerData.getGeneralData() != null) {
							// The prefix number is the scanner's position in the array, not a
							// count of accepted scanners, because the counter also advances for
							// excluded scanners. For example, if the first two scanners exclude
							// the file, the third still gets prefix "scanns2".
							addGeneralMetadataToModel(scannerData.getGeneralData(), fileModel,
									fileResourceURI, scanner.getNamespace(), scannerCounter);
						} else {
							logger.debug("General data is null"); //$NON-NLS-1$
						}
					} else {
						logger
								.warn(NLS
										.bind(
												Messages.getCommonString("ScanMetadata.1"), new String[] { scanner.getName(), fileDesc.getFilePath() }, new Object[0])); //$NON-NLS-1$
					}
				} else {
					logger.debug("Scanner excluded file " + fileDesc.getFilePath()); //$NON-NLS-1$
					logger.debug("Scanner exludesFiles pattern = " + scanner.getExcludeFiles()); //$NON-NLS-1$
				}
				scannerCounter++; // increment scanner counter
				logger.debug("Ending scanner. Scanner id = " + scanner.getName() + " scanner type = " + scanner.getType()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The count covers every scanner in the array, including those that excluded the file.
			logger.debug(scannerCounter + " scanners were found for " + fileDesc.getFilePath()); //$NON-NLS-1$
		} else {
			logger.debug("No scanners were found for " + fileDesc.getFilePath()); //$NON-NLS-1$
		}

		// The model cannot be null here, because a non-null tFile forces its creation at line 176.
		// User properties go on the same file resource after all scanner output.
		if (tFile != null) {
			addUserAddedMetadataToModel(fileModel, tFile, fileResourceURI);
		} else {
			logger.debug("No user added metadata found for file " + fileDesc.getFilePath()); //$NON-NLS-1$
		}

		// Clears the descriptor's stream reference so that no stream outlives the scan.
		fileDesc.setFileContents(null);

		exit("scanMetaData"); //$NON-NLS-1$
		return fileModel;
	}

	/**
	 * Add user added metadata to the file model.
	 * 
	 * @param fileModel
	 * @param tFile
	 *            transport file object
	 * @param fileResourceURI
	 * @throws TeamRepositoryException
	 */
	protected void addUserAddedMetadataToModel(Model fileModel, TransportFile tFile,
			String fileResourceURI) throws TeamRepositoryException {
		enter("addUserAddedMetadataToModel"); //$NON-NLS-1$

		if (tFile != null) {
			Resource resource = fileModel.createResource(fileResourceURI);
			Iterator<TransportProperty> properties = tFile.getProperties().iterator();
			while (properties.hasNext()) {
				TransportProperty property = properties.next();
				// Add statement in the model to the file resource.
				MetadataCollectionServiceUtil.addStatement(property, resource, fileModel);
				logger.debug("Adding user property " + property.getLocalName() + " namespace = " + property.getNamespace() + " value = " + property.getValue());
			}
		} else {
			logger.debug("No user added metadata found for file"); //$NON-NLS-1$
		}
		exit("addUserAddedMetadataToModel"); //$NON-NLS-1$
	}

	/**
	 * Convert metadata to a string
	 * 
	 * @param model
	 * @param format
	 *            of the converted model (e.g. "RDF/XML", "N-TRIPLE", and "TURTLE")
	 * @return String of metadata
	 */
	protected String modelToString(Model model, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, format);
		// The model is serialized to bytes first and then read back as a string for storage.
		InputStream is = new ByteArrayInputStream(out.toByteArray());
		return ResourceUtil.getStringFromStream(is);
	}

	/**
	 * Add SCM metadata to the model
	 * 
	 * @param fileDesc
	 * @param fileModel
	 * @param fileResourceURI
	 * @param componentId
	 */
	protected void addSCMMetadataToModel(ScanFileDesc fileDesc, Model fileModel,
			String fileResourceURI, String componentId) {
		// set namespace
		fileModel.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"); //$NON-NLS-1$ //$NON-NLS-2$
		fileModel.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#"); //$NON-NLS-1$ //$NON-NLS-2$
		// create file resource
		Resource resource = fileModel.createResource(fileResourceURI);
		resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
				"fileName"), fileDesc.getFileName()); //$NON-NLS-1$
		resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
				"componentId"), componentId); //$NON-NLS-1$
		resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
				"fileItemId"), fileDesc.getFileItem().getItemId() //$NON-NLS-1$
				.getUuidValue());
		resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
				"filePath"), fileDesc.getFilePath()); //$NON-NLS-1$
	}

	/**
	 * Add dependency metadata to the model
	 * 
	 * @param metadata
	 * @param fileModel
	 * @param fileResourceURI
	 */
	protected void addDependencyMetadataToModel(IDependencyData metadata, Model fileModel,
			String fileResourceURI) {
		// Do nothing if there is no metadata to add
		if (metadata == null) {
			return;
		}
		enter("addDependencyMetadataToModel"); //$NON-NLS-1$
		// set namespace
		fileModel.setNsPrefix("dep", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"); //$NON-NLS-1$ //$NON-NLS-2$
		// create file resource
		Resource resource = fileModel.createResource(fileResourceURI);
		// add meta data
		resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
				"fileType"), metadata.getFileType()); //$NON-NLS-1$
		logger.debug("fileType = " + metadata.getFileType());
		resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
				"language"), metadata.getLanguage()); //$NON-NLS-1$
		logger.debug("language = " + metadata.getLanguage());
		// The logical name is added only when it is non-empty, while fileType and language are
		// always added.
		if (metadata.getLogicalName() != null && metadata.getLogicalName().length() > 0) {
			resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
					"logicalName"), metadata.getLogicalName()); //$NON-NLS-1$
			logger.debug("logicalName = " + metadata.getLogicalName());
		}
		// add dependencies meta data
		if (metadata.getDependencies() != null) {
			Iterator<IDependencyProperty> it = metadata.getDependencies().iterator();
			Property dependency = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
					"dependency"); //$NON-NLS-1$
			while (it.hasNext()) {
				IDependencyProperty prop = it.next();
				// Each dependency becomes its own anonymous node linked by dep:dependency. Null
				// fields are left off the node but are still logged.
				Resource anon = fileModel.createResource();
				resource.addProperty(dependency, anon);
				logger.debug("Adding dependency...");
				if (prop.getDependencyFileType() != null) {
					anon.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
							"dependencyFileType"), prop //$NON-NLS-1$
							.getDependencyFileType());
				}
				logger.debug("   dependencyFileType = " + prop.getDependencyFileType());
				if (prop.getDependencyLogicalName() != null) {
					anon.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
							"dependencyLogicalName"), prop //$NON-NLS-1$
							.getDependencyLogicalName());
				}
				logger.debug("   dependencyLogicalName = " + prop.getDependencyLogicalName());
				if (prop.getDependencyReferenceType() != null) {
					anon.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
							"dependencyReferenceType"), prop //$NON-NLS-1$
							.getDependencyReferenceType());
				}
				logger.debug("   dependencyReferenceType = " + prop.getDependencyReferenceType());
				if (prop.getDependencyPath() != null) {
					anon.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", //$NON-NLS-1$
							"dependencyPath"), prop.getDependencyPath()); //$NON-NLS-1$
				}
				logger.debug("   dependencyPath = " + prop.getDependencyPath());
				if (prop.getExtendedProperties() != null) {
					// add additional dependency meta data (those other than dependency type, logic
					// name, and path)
					Iterator<IGeneralProperty> extendedProperties = prop.getExtendedProperties()
							.iterator();
					while (extendedProperties.hasNext()) {
						IGeneralProperty property = extendedProperties.next();
						addProperty(property, anon, fileModel, "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"); //$NON-NLS-1$
					}
				} else {
					logger.debug("No extended properties found"); //$NON-NLS-1$
				}
			}
		} else {
			logger.debug("No dependencies found"); //$NON-NLS-1$
		}

		// add additional meta data (those not dependencies and if additional meta data is found)
		if (metadata.getProperties() != null) {
			Iterator<IGeneralProperty> genProperties = metadata.getProperties().iterator();
			while (genProperties.hasNext()) {
				IGeneralProperty property = genProperties.next();
				// Extra properties on the file itself also use the dependency namespace, as the
				// extended properties of each dependency do.
				addProperty(property, resource, fileModel, "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/"); //$NON-NLS-1$
			}
		} else {
			logger.debug("No additional properties found");
		}
		exit("addDependencyMetadataToModel"); //$NON-NLS-1$
	}

	/**
	 * Add general metadata to the model
	 * 
	 * @param metadata
	 * @param fileModel
	 * @param fileResourceURI
	 * @param namespace
	 * @param scannerCounter
	 */
	protected void addGeneralMetadataToModel(List<IGeneralProperty> metadata, Model fileModel,
			String fileResourceURI, String namespace, int scannerCounter) {
		// Do nothing if there is no metadata to add
		if (metadata == null) {
			return;
		}
		enter("addGeneralMetadataToModel"); //$NON-NLS-1$
		// set namespace
		fileModel.setNsPrefix("scanns" + scannerCounter, namespace);
		// create file resource
		Resource resource = fileModel.createResource(fileResourceURI);
		// add properites
		Iterator<IGeneralProperty> it = metadata.iterator();
		while (it.hasNext()) {
			addProperty(it.next(), resource, fileModel, namespace);
		}
		exit("addGeneralMetadataToModel"); //$NON-NLS-1$
	}

	/**
	 * This method is used to add properties that may be complex.
	 * 
	 * @param property
	 * @param resource
	 * @param fileModel
	 * @param namespace
	 */
	protected void addProperty(IGeneralProperty property, Resource resource, Model fileModel,
			String namespace) {
		enter("addProperty"); //$NON-NLS-1$
		Property prop = fileModel.createProperty(namespace, property.getName());
		logger.debug("Property name = " + property.getName() + " namespace = " + namespace); //$NON-NLS-1$ //$NON-NLS-2$
		RDFNode object = null;
		// A property with a null value is omitted entirely, whatever its type.
		if (property.getValue() != null) {
			if (property.valueType().equals(IMetadataValueType.STRING)) {
				object = fileModel.createLiteral(property.toString());
				logger.debug("Property value = " + property.toString()); //$NON-NLS-1$
			} else if (property.valueType().equals(IMetadataValueType.BOOLEAN)) {
				object = fileModel.createTypedLiteral(property.toBoolean().booleanValue());
				logger.debug("Property value = " + property.toBoolean()); //$NON-NLS-1$
			} else if (property.valueType().equals(IMetadataValueType.NUMBER)) {
				Number number = property.toNumber();
				logger.debug("Property value = " + number); //$NON-NLS-1$
				if (number instanceof Integer) {
					object = fileModel.createTypedLiteral(number.intValue());
				} else if (number instanceof Long) {
					object = fileModel.createTypedLiteral(number.longValue());
				} else if (number instanceof Short) {
					object = fileModel.createTypedLiteral(number.shortValue());
				} else if (number instanceof Float) {
					object = fileModel.createTypedLiteral(number.floatValue());
				} else if (number instanceof Double) {
					object = fileModel.createTypedLiteral(number.doubleValue());
				} else {
					// Number types not listed above are stored as double literals; for example, a
					// BigInteger 5 becomes the double 5.0.
					object = fileModel.createTypedLiteral(number.doubleValue());
				}
			} else if (property.valueType().equals(IMetadataValueType.LIST)) {
				logger.debug("Property value is a list:"); //$NON-NLS-1$
				List<IGeneralProperty> list = property.toList();
				// A list becomes an anonymous node and each item becomes a property on it, nesting
				// further for nested lists. Because the model is a set of statements, item order
				// is not kept, and items with the same name and value collapse into one.
				object = fileModel.createResource();
				Iterator<IGeneralProperty> properties = list.iterator();
				while (properties.hasNext()) {
					IGeneralProperty item = properties.next();
					// recursive - add the item to the list
					addProperty(item, (Resource) object, fileModel, namespace);
				}
				logger.debug("End list."); //$NON-NLS-1$
			} else {
				logger.debug("Propety value type not recognized"); //$NON-NLS-1$
				exit("addPropety"); //$NON-NLS-1$
				return;
			}
			// add the property (or list) to the resource
			resource.addProperty(prop, object);
		}
		exit("addProperty"); //$NON-NLS-1$
	}

	/**
	 * Get a list of metadata scanners applicable to the file
	 * 
	 * @param fileDesc
	 * @param configUtil
	 * @return IFileMetadataScanner[], or null if the file has no language definition or no
	 *         scanners are defined
	 * @throws Exception
	 */
	protected IFileMetadataScanner[] getScanners(ScanFileDesc fileDesc,
			IConfigurationUtility configUtil) throws Exception {
		ILanguageDefinition langDef = fileDesc.getLanguageDefinition();

		// Get the language definition for the file
		if (langDef != null) {
			List<String> scanners = langDef.getSourceCodeDataScanners();
			// Get the scanners from the scanner service
			if (scanners != null) {
				String scannerArray[] = new String[scanners.size()];
				return fScannerService.getMetadataScanners(scanners.toArray(scannerArray));
			}
		}

		// Returns null when the file has no language definition or the definition lists no
		// scanners. An empty list is still passed to the scanner service.
		return null;
	}

	/**
	 * Does the metadata of the specified file differ from the metadata stored in JFS?
	 * 
	 * @param oldMetadata
	 *            metadata from JFS (can be null)
	 * @param fileModel
	 *            metadata from current scan
	 * @param fileResourceURI
	 *            file resource URI
	 * 
	 * @return false if old metadata and current metadata are identical, otherwise true
	 * 
	 * @throws Exception
	 */
	protected boolean compareMetadatasForChanges(String oldMetadata, Model fileModel,
			String fileResourceURI) throws Exception {
		boolean rc = false;
		// With nothing stored yet, the file always counts as changed, so the first scan always
		// writes.
		if (oldMetadata == null) {
			rc = true;
		} else {
			Model model = ModelFactory.createDefaultModel();
			// The stored text is parsed back as Turtle from UTF-8 bytes, so it must stay in the
			// format written at line 128. Isomorphism is used instead of comparing strings because
			// dependencies and list values are anonymous nodes whose labels differ on every
			// serialization.
			model.read(new ByteArrayInputStream(oldMetadata.getBytes("UTF-8")), null, "TURTLE"); //$NON-NLS-1$ //$NON-NLS-2$
			rc = !model.isIsomorphicWith(fileModel);
		}
		return rc;
	}

	/**
	 * Get user added metadata
	 * 
	 * @param fileDesc
	 * 
	 * @return TransportFile containing user added metadata, can be null
	 * 
	 * @throws TeamRepositoryException
	 */
	protected TransportFile getUserAddedMetadata(ScanFileDesc fileDesc)
			throws TeamRepositoryException {
		return MetadataCollectionService.getUserAddedMetadata(fileDesc.getFileItem().getItemId()
				.getUuidValue(), oauthInfo);
	}

	/**
	 * @param fileDesc
	 * @return file contents of a scan file in bytes.
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	protected byte[] getFileContentInBytes(ScanFileDesc fileDesc) throws TeamRepositoryException,
			IOException {
		ByteArrayOutputStream outputStream = null;
		try {
			IFileContent fileContent = fileDesc.getFileItem().getContent();
			outputStream = new ByteArrayOutputStream();
			// The content is fetched by the hash of the item's current content and buffered
			// entirely in memory, since every scanner and the property provider need their own
			// stream over it.
			fServerSideVersionedContentService.fetchContent(fileDesc.getFileItem(), fileContent
					.getHash(), outputStream);
			return outputStream.toByteArray();
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	private void enter(String methodName) {
		logger.debug("Entering ScanMetadata." + methodName); //$NON-NLS-1$
	}

	private void exit(String methodName) {
		logger.debug("Exiting ScanMetadata." + methodName); //$NON-NLS-1$
	}
}
