/*
 * Builds an RDF model of source-code metadata for one version-controlled file, or removes that
 * file's stored metadata when the file is deleted. performScan resolves the file's language
 * definition and the metadata scanners it names, and reads the file content into memory once. It
 * then runs each scanner over that content in turn, adding SCM, dependency, general and user-added
 * properties to one Jena model, all about the file's resource URI. The model goes to the scan
 * handler as a scanned item, or the item is reported skipped when there are neither scanners nor
 * user data. performDelete finds the stored metadata through the ComponentHelper and deletes it if
 * any exists.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.enterprise.internal.metadata.scanner.DefaultScannerData;
import com.ibm.team.enterprise.internal.systemdefinition.service.LanguageDefinitionRetriever;
import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IDependencyProperty;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.IGeneralProperty;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportFile;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportProperty;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileScan extends AbstractScan<IFileItem> implements IScan<IFileItem> {

	@Override
	protected void performDelete(IFileItem fileItem, ScanProperties scanProperties) throws Exception {
		ComponentHelper componentHelper = (ComponentHelper)scanProperties.get("IScanProperty.ComponentHelper");
		// The descriptor is built here only so getFilePath can produce a readable name for the
		// log; it falls back to the stored model's filePath and then to the item ID.
		ScanFileDesc fileDesc = new ScanFileDesc(fileItem, scanProperties.getProperty("IScanProperty.FilePath"), false);
		final Model fileModel = componentHelper.getFileMetadata(fileItem.getItemId().getUuidValue());
		// With no stored model nothing is deleted and only a skip message is logged; getFilePath
		// then cannot consult a model.
		if (fileModel != null) {
			scanContext.getScanLog().log(NLS.bind(Messages.getCommonString("ScanMetadata.DELETE_FILE_SCD"), getFilePath(fileDesc, fileModel))); //$NON-NLS-1$
			componentHelper.deleteFileMetadata(fileItem.getItemId().getUuidValue(), fileModel);
		} else {
			scanContext.getScanLog().log(NLS.bind(Messages.getCommonString("ScanMetadata.SKIP_DELETE_FILE_SCD"), getFilePath(fileDesc, fileModel))); //$NON-NLS-1$
		}
	}

	@Override
	protected void performScan(IFileItem fileItem, ScanProperties scanProperties, IScanHandler scanHandler) throws Exception {

		// A resolver shared through the scan properties is reused; otherwise a new one is built
		// from the system definition service on every call.
		LanguageDefinitionRetriever languageDefinitionResolver = (LanguageDefinitionRetriever) scanProperties.get("IScanProperty.LanguageDefinitionResolver");
		if (languageDefinitionResolver == null) {
			languageDefinitionResolver = new LanguageDefinitionRetriever(scanContext.getServiceProvider().getSystemDefinitionService());
		}
		// A null language definition leads to an empty scanner array in getScanners.
		ILanguageDefinition languageDefinition = languageDefinitionResolver.getLanguageDefinition(fileItem);

		IFileMetadataScanner[] scanners = getScanners(languageDefinition);
		boolean hasScanners = scanners.length > 0;

		// User-added metadata is fetched whether or not scanners exist; either source alone is
		// enough for a model to be created below.
		TransportFile userAddedContents =
			ScdServiceUtil.getUserAddedMetadata(fileItem.getItemId().getUuidValue(), scanContext.getServiceProvider().getJfsClientUtil());
		boolean hasUserData = (userAddedContents != null);

		IComponent component = (IComponent)scanProperties.get("IScanProperty.Component");
		String filePath = scanProperties.getProperty("IScanProperty.FilePath");
        // The path is derived from the component's configuration only when the caller gave none
        // and a component is known; otherwise filePath stays as given, possibly null.
        if (filePath == null && component != null) {
			filePath = ScanUtil.calculateFilePaths(new IVersionable[] { fileItem }, new ConfigurationUtility(component, scanContext.getServiceProvider().getScmService(), scanContext.getServiceProvider().getServerSideVersionedContentService(), scanContext.getStream()), scanContext.getServiceProvider().getScmService())[0];
		}

		ScanFileDesc fileDesc = new ScanFileDesc(fileItem, filePath, false);
		fileDesc.setLanguageDefinition(languageDefinition);
		// A model exists only if something can fill it; a null model is what later makes the item
		// count as skipped instead of scanned.
		Model model = (hasScanners || hasUserData) ?  ModelFactory.createDefaultModel() : null;
		if (model != null) {
			if (component != null)
				addSCMMetadataToModel(fileDesc, model, component.getItemId().getUuidValue());

			// The content is read once into a byte array stream before the loop, because doTheScan
			// rewinds and reuses that same stream for every scanner.
			readFileContents(fileDesc);

			// The counter is the scanner's position in the array and becomes its namespace prefix
			// suffix (scanns0, scanns1, ...); it also advances for excluded scanners and for
			// failures that continueOnError swallowed.
			int scannerCounter = 0;
			try {
				// This flag is used twice: inside doTheScan a scanner exception then becomes a
				// substitute DefaultScannerData, and here a ScanException is rethrown only when
				// the flag is false, which stops the remaining scanners.
				boolean continueOnError = scanProperties.getBooleanProperty("IScanProperty.ContinueOnError");
				for (IFileMetadataScanner scanner : scanners) {
					// Scan the file
					scanContext.getScanLog().debug("Starting scanner. Scanner id = " + scanner.getName() + " scanner type = " + scanner.getType());

					try {
						doTheScan(scanner, scannerCounter, fileDesc, model, continueOnError);
					} catch (ScanException e) {
						if (!continueOnError) {
							throw e;
						}
					}
					scannerCounter++;

					scanContext.getScanLog().debug("Ending scanner. Scanner id = " + scanner.getName() + " scanner type = " + scanner.getType());
				}
			} finally {
				// Closing in finally releases the in-memory stream even when a scanner failure
				// ends the loop early.
				if (fileDesc.getFileContents() != null) {
					fileDesc.getFileContents().close();
				}
			}
		} else {
			scanContext.getScanLog().log(NLS.bind(Messages.getCommonString("ScanService.NO_SCANNERS_SKIPPING"), fileDesc.getFilePath()));
		}

		// hasUserData implies the model was created above, so the model passed here is not null.
		if (hasUserData) {
			addUserAddedMetadataToModel(model, userAddedContents, fileDesc.getResourceUri());
		} else {
			scanContext.getScanLog().debug("No user added metadata found for file " + fileDesc.getFilePath());
		}

		// Exactly one handler callback is made per scanned item.
		if (model == null)
			scanHandler.itemSkipped(fileItem);
		else
			scanHandler.itemScanned(fileItem, model);
	}

	/**
	 * Runs one scanner over the shared content and merges its output into the model. It returns
	 * early when the scanner rejects the file name, when the scanner returns null, and for the
	 * default scanner after its dependency data is added.
	 */
	private void doTheScan(IFileMetadataScanner scanner, int scannerIndex, ScanFileDesc fileDesc, Model model, boolean continueOnError) throws TeamRepositoryException, IOException {
		ScanException scanException = null;

		if (!scanner.accept(fileDesc.getFileName())) {
			scanContext.getScanLog().log(NLS.bind(Messages.getCommonString("ScanService.SCANNER_EXCLUDED_FILE"), scanner.getName(), fileDesc.getFilePath()));
			scanContext.getScanLog().debug("Scanner exludesFiles pattern = " + scanner.getExcludeFiles());
			return;
		}

		// Scanner properties are built before the scan; a property provider failure comes back
		// wrapped as a TeamRepositoryException, outside the continueOnError handling below.
		Map<String, String> properties = retrieveScannerProperties(scanner, fileDesc);

		// prepare for scanner consumption by rewinding
		fileDesc.getFileContents().reset();
		IScannerData scannerData = null;
		try {
			// Any exception from the scanner itself is caught, so a faulty scanner is handled by
			// the continueOnError rule rather than escaping raw.
			scannerData = scanner.scan(fileDesc.getFileContents(), properties);
		} catch (Exception e) {
			scanException = new ScanException(NLS.bind(Messages.getCommonString("ScanMetadata.EXCEPTION_SCANNING_FILE"),
					new Object[] { fileDesc.getFilePath(), scanner.getClassname() }), e);
			if (!continueOnError) {
				throw scanException;
			} else {
				// With continueOnError the substitute DefaultScannerData lets processing for this
				// file go on past the failed scan.
				scannerData = new DefaultScannerData();
			}
		}

		// A null result is not an error: it is logged as a warning and nothing is added for this
		// scanner.
		if (scannerData == null) {
			// The scanner returned no data, so log a warning
			scanContext.getScanLog().warn(NLS.bind(Messages.getCommonString("ScanMetadata.1"), 
					new String[] { scanner.getName(), fileDesc.getFilePath() }));
			return;
		}

		// Dependency data is added even for the default scanner, because its name check comes only
		// afterwards.
		if (scannerData.getDependencyData() != null) {
			addDependencyMetadataToModel(scannerData.getDependencyData(), model, fileDesc.getResourceUri());
		} else {
			scanContext.getScanLog().debug("File " + fileDesc.getFilePath() + " does not have any dependency data");
		}
		
		// The default System z scanner contributes no general properties
        if (scanner.getName().equals("com.ibm.teamz.metadata.scanner.default")) {
            scanContext.getScanLog().debug("General properties are ignored for default System z scanner");
            return;
        }
		// General properties are written under the scanner's own namespace, with scannerIndex
		// keeping each scanner's prefix distinct.
		if (scannerData.getGeneralData() != null && !ScanUtil.isDefaultScanner(scanner)) {
			addGeneralMetadataToModel(scannerData.getGeneralData(), model, fileDesc.getResourceUri(), scanner.getNamespace(),
					scannerIndex);
		} else {
			scanContext.getScanLog().debug("File " + fileDesc.getFilePath() + " does not have any general data");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.scan.IScan#canScan(java.lang.Object)
	 */
	@Override
	public boolean canScan(Object object) {
		// Accepts IFileItem and any subtype; a null argument throws NullPointerException at
		// getClass.
		return IFileItem.class.isAssignableFrom(object.getClass());
	}

	/**
	 * Maps the scanner IDs listed in the language definition to scanner instances through the
	 * metadata scanner service.
	 */
	private IFileMetadataScanner[] getScanners(ILanguageDefinition languageDefinition) throws Exception {
		if (languageDefinition == null)
			return new IFileMetadataScanner[0];
		List<String> scanners = languageDefinition.getSourceCodeDataScanners();
		return scanContext.getServiceProvider().getMetadataScannerService().getMetadataScanners(
				scanners.toArray(new String[scanners.size()]));
	}

	/**
	 * Writes the scm:fileName, componentId, fileItemId and filePath properties on the file's
	 * resource; the stored filePath is what getFilePath reads back when the file is deleted. The
	 * prefixes only shorten names when the model is serialized.
	 */
	private void addSCMMetadataToModel(ScanFileDesc fileDesc, Model fileModel, String componentId) {

		fileModel.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
		fileModel.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");

		Resource resource = fileModel.createResource(fileDesc.getResourceUri());

		resource.addProperty(
				fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileName"),
				fileDesc.getFileName());
		resource.addProperty(
				fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentId"),
				componentId);
		resource.addProperty(
				fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId"),
				fileDesc.getFileItem().getItemId().getUuidValue());
		resource.addProperty(
				fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath"),
				fileDesc.getFilePath());
	}

	/**
	 * Fetches the content version named by the item's content hash into a byte array, so the whole
	 * file is held in memory. A ByteArrayInputStream resets to its start when no mark was set,
	 * which is what lets each scanner read the content from the beginning.
	 */
	private void readFileContents(ScanFileDesc fileDesc) throws TeamRepositoryException, IOException {
		IFileContent fileContent = fileDesc.getFileItem().getContent();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scanContext.getServiceProvider().getServerSideVersionedContentService().fetchContent(fileDesc.getFileItem(), fileContent.getHash(),
				baos);
		fileDesc.setFileContents(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * Each TransportProperty becomes a statement on the file's resource through
	 * ScdServiceUtil.addStatement; the + and - debug lines mark entry and exit.
	 */
	private void addUserAddedMetadataToModel(Model fileModel, TransportFile tFile, String fileResourceURI)
			throws TeamRepositoryException {
		
		scanContext.getScanLog().debug("ComponentContext.addUserAddedMetadataToModel+");
		if (tFile != null) {
			Resource resource = fileModel.createResource(fileResourceURI);
			Iterator<TransportProperty> properties = tFile.getProperties().iterator();
			while (properties.hasNext()) {
				TransportProperty property = properties.next();
				ScdServiceUtil.addStatement(property, resource, fileModel);				
				scanContext.getScanLog().debug("Adding user property " + property.getLocalName() 
						+ " namespace = " + property.getNamespace() + " value = " + property.getValue());
			}
		} else {
			scanContext.getScanLog().debug("No user added metadata found for file");
		}
		scanContext.getScanLog().debug("ComponentContext.addUserAddedMetadataToModel-");
	}
	
	/**
	 * A scanner's own property provider wins; only without one does the scanner get the default
	 * map of file name, path and, if known, code page.
	 */
	private Map<String, String> retrieveScannerProperties(IFileMetadataScanner scanner, ScanFileDesc fileDesc) throws TeamRepositoryException {
		IPropertyProvider propertyProvider = scanner.getPropertyProvider();
		Map<String, String> properties = null;
		if (propertyProvider != null) {
			try {
				properties = propertyProvider.getProperties(fileDesc);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		} else {
			properties = new HashMap<String, String>();
			properties.put("scanned.file.name", fileDesc.getFileName());
			properties.put("scanned.file.path", fileDesc.getFilePath());
			if (fileDesc.getCodePage() != null) {
				properties.put("scanned.file.code.page", fileDesc.getCodePage());
			}
		}
		return properties;
	}

	/**
	 * fileType and language are always written; logicalName only when non-empty. Each dependency
	 * becomes its own blank node linked from the file by dep:dependency and carries only its
	 * non-null fields plus its extended properties. The metadata's general properties go on the
	 * file resource itself, and all of these use the dependency namespace.
	 */
	private void addDependencyMetadataToModel(IDependencyData metadata, Model fileModel, String fileResourceURI) {
		if (metadata == null)
			return;
		scanContext.getScanLog().debug("ComponentContext.addDependencyMetadataToModel+");
		fileModel.setNsPrefix("dep", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");

		Resource resource = fileModel.createResource(fileResourceURI);

		resource.addProperty(
				fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/",
						"fileType"), metadata.getFileType());
		scanContext.getScanLog().debug("fileType = " + metadata.getFileType());
		
		resource.addProperty(
				fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/",
						"language"), metadata.getLanguage());
		scanContext.getScanLog().debug("language = " + metadata.getLanguage());

		if (metadata.getLogicalName() != null && metadata.getLogicalName().length() > 0) {
			resource.addProperty(
					fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/",
							"logicalName"), metadata.getLogicalName());
			scanContext.getScanLog().debug("logicalName = " + metadata.getLogicalName());
		}
		if (metadata.getDependencies() != null) {
			Iterator<IDependencyProperty> it = metadata.getDependencies().iterator();
			Property dependency = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/",
					"dependency");
			while (it.hasNext()) {
				IDependencyProperty prop = it.next();
				// A fresh blank node per dependency keeps two identical dependencies as two
				// separate nodes instead of merging them.
				Resource anon = fileModel.createResource();
				resource.addProperty(dependency, anon);
				scanContext.getScanLog().debug("Adding dependency...");

				if (prop.getDependencyFileType() != null) {
					anon.addProperty(
							fileModel
									.createProperty(
											"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/",
											"dependencyFileType"), prop.getDependencyFileType());
				}
				scanContext.getScanLog().debug("   dependencyFileType = " + prop.getDependencyFileType());

				if (prop.getDependencyLogicalName() != null) {
					anon.addProperty(
							fileModel
									.createProperty(
											"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", 
											"dependencyLogicalName"), prop.getDependencyLogicalName());
				}
				scanContext.getScanLog().debug("   dependencyLogicalName = " + prop.getDependencyLogicalName());

				if (prop.getDependencyReferenceType() != null) {
					anon.addProperty(
							fileModel
									.createProperty(
											"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/",
											"dependencyReferenceType"), prop.getDependencyReferenceType());
				}
				scanContext.getScanLog().debug("   dependencyReferenceType = " + prop.getDependencyReferenceType());

				if (prop.getDependencyPath() != null) {
					anon.addProperty(
							fileModel.createProperty(
									"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", 
									"dependencyPath"), prop.getDependencyPath());
				}
				scanContext.getScanLog().debug("   dependencyPath = " + prop.getDependencyPath());

				if (prop.getExtendedProperties() != null) {
					Iterator<IGeneralProperty> extendedProperties = prop.getExtendedProperties().iterator();
					while (extendedProperties.hasNext()) {
						addProperty(extendedProperties.next(), anon, fileModel,
								"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");
					}
				} else {
					scanContext.getScanLog().debug("No extended properties found");
				}
			}
		} else {
			scanContext.getScanLog().debug("No dependencies found");
		}
		if (metadata.getProperties() != null) {
			Iterator<IGeneralProperty> genProperties = metadata.getProperties().iterator();
			while (genProperties.hasNext()) {
				addProperty(genProperties.next(), resource, fileModel,
						"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");
			}
		} else
			scanContext.getScanLog().debug("No additional properties found");
		scanContext.getScanLog().debug("ComponentContext.addDependencyMetadataToModel-");
	}
	
	/**
	 * Turns one IGeneralProperty into a statement named by namespace plus the property name. A
	 * null value adds nothing, and an unrecognised value type returns before any statement is
	 * added.
	 */
	private void addProperty(IGeneralProperty property, Resource resource, Model fileModel, String namespace) {
		scanContext.getScanLog().debug("ComponentScan.addProperty+");

		Property prop = fileModel.createProperty(namespace, property.getName());
		scanContext.getScanLog().debug("Property name = " + property.getName() + " namespace = " + namespace);
		
		if (property.getValue() != null) {
			RDFNode object = null;
			// Strings become plain literals from toString; booleans and numbers become typed
			// literals.
			if (property.valueType().equals(IMetadataValueType.STRING)) {
				object = fileModel.createLiteral(property.toString());
				scanContext.getScanLog().debug("Property value = " + property.toString());
			} else if (property.valueType().equals(IMetadataValueType.BOOLEAN)) {
				object = fileModel.createTypedLiteral(property.toBoolean().booleanValue());
				scanContext.getScanLog().debug("Property value = " + property.toBoolean());
			} else if (property.valueType().equals(IMetadataValueType.NUMBER)) {
				Number number = property.toNumber();
				scanContext.getScanLog().debug("Property value = " + number);
				// The Java type picks the literal type: an Integer 5 gives an xsd:int literal, a
				// Long gives xsd:long, and a type not listed, such as BigDecimal, falls to the
				// last branch and is written as a double.
				if (number instanceof Integer)
					object = fileModel.createTypedLiteral(number.intValue());
				else if (number instanceof Long)
					object = fileModel.createTypedLiteral(number.longValue());
				else if (number instanceof Short)
					object = fileModel.createTypedLiteral(number.shortValue());
				else if (number instanceof Float)
					object = fileModel.createTypedLiteral(number.floatValue());
				else if (number instanceof Double)
					object = fileModel.createTypedLiteral(number.doubleValue());
				else
					object = fileModel.createTypedLiteral(number.doubleValue());
			} else if (property.valueType().equals(IMetadataValueType.LIST)) {
				scanContext.getScanLog().debug("Property value is a list:");
				Iterator<IGeneralProperty> properties = property.toList().iterator();
				// A list becomes a blank node whose elements are added to it by recursion with the
				// same namespace, so nested lists become nested blank nodes.
				object = fileModel.createResource();
				while (properties.hasNext()) {
					addProperty(properties.next(), (Resource) object, fileModel, namespace);
				}
				scanContext.getScanLog().debug("End list.");
			} else {
				scanContext.getScanLog().debug("Propety value type not recognized");
				scanContext.getScanLog().debug("ComponentContext.addPropety-");
				return;
			}
			resource.addProperty(prop, object);
		}
		scanContext.getScanLog().debug("ComponentContext.addProperty-");
	}

	/**
	 * The prefix is built from the scanner's position, so the third scanner's namespace is bound
	 * as scanns2; each property is then added directly to the file's resource.
	 */
	private void addGeneralMetadataToModel(List<IGeneralProperty> metadata, Model fileModel, String fileResourceURI,
			String namespace, int scannerCounter) {
		if (metadata == null)
			return;
		scanContext.getScanLog().debug("ComponentContext.addGeneralMetadataToModel+");
		fileModel.setNsPrefix("scanns" + scannerCounter, namespace);

		Resource resource = fileModel.createResource(fileResourceURI);

		Iterator<IGeneralProperty> it = metadata.iterator();
		while (it.hasNext()) {
			addProperty(it.next(), resource, fileModel, namespace);
		}
		scanContext.getScanLog().debug("ComponentContext.addGeneralMetadataToModel-");
	}

	/**
	 * Finds a name for log messages in three steps: the descriptor's path, then the scm:filePath
	 * statement stored for the file's resource URI, then the item ID as text.
	 */
	private static String getFilePath(ScanFileDesc fileDesc, Model fileModel) {
		if (fileDesc.getFilePath() != null) {
			return fileDesc.getFilePath();
		}
		if (fileModel != null) {
			final Property property = fileModel
					.getProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath");
			// createResource here only yields a handle for the URI to query with; getProperty
			// returns null when no filePath statement exists, and the lookup falls through.
			Resource resource = fileModel.createResource(fileDesc.getResourceUri());
			Statement statement = fileModel.getProperty(resource, property);
			if (statement != null) {
				return statement.getString();
			}
		}
		return fileDesc.getFileItem().getItemId().toString();
	}

}
