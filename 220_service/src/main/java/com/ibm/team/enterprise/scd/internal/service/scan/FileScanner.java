/*
 * Builds an RDF model of metadata for one source file. scanFile finds the file's scanners through
 * its language definition and reads the file content into memory once. It then runs each scanner
 * that accepts the file on a fresh stream over those bytes. SCM facts, scanner dependency data,
 * scanner general data and user-added metadata are all written as statements about the same
 * resource URI. The helper methods append to the model passed in rather than return anything, and
 * addProperty recurses for list values. The file descriptor is changed along the way: its content
 * stream is set and then cleared, and its warning and skipped flags may be raised.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.enterprise.internal.metadata.scanner.DefaultScannerData;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.metadata.scanner.IDependencyData;
import com.ibm.team.enterprise.metadata.scanner.IDependencyProperty;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.IGeneralProperty;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.scanner.IScannerData;
import com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportFile;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportProperty;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IScopedProperty;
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

/**
 * This class will scan a file. The file will be passed in via a file descriptor.
 */
public class FileScanner {

    /**
     * Receives the debug, log, warning and error messages for each step of a scan.
     */
    private IScanLog                             scanLog;
    /**
     * Resolves the scanner ids named by a language definition into scanner instances.
     */
    private IMetadataScannerService              scannerService;
    /**
     * Supplies the raw bytes of a file version in getFileContentInBytes.
     */
    private IServerSideVersionedContentService   serverSideVersionedContentService;
    /**
     * Passed to ScdServiceUtil to look up the user-added metadata stored for a file item.
     */
    private JfsClientUtil jfsClientUtil;

    /**
     * 
     * @param scanLog, log scanning messages
     * @param scannerService, to get the scanners
     */
    public FileScanner(IScanLog scanLog, IMetadataScannerService scannerService, IServerSideVersionedContentService serverSideVersionedContentService, JfsClientUtil jfsClientUtil){
        this.scanLog = scanLog;
        this.scannerService = scannerService;
        this.serverSideVersionedContentService= serverSideVersionedContentService;
        this.jfsClientUtil = jfsClientUtil;
        
    }
    /**
     * Scans the given file by creating a separate model of SCM, general and dependency metadata. The result model is returned.
     * 
     * @param fileDesc every attribute needed during scanning is contained in the file descriptor
     * @param fileResourceURI the resource URI of the resource
     * @param configurationUtility
     * @param isContinueOnError
     * @return Result model for this file
     * @throws Exception
     */
    public Model scanFile(
            ScanFileDesc fileDesc, 
            String fileResourceURI,
			IConfigurationUtility configurationUtility,
			boolean isContinueOnError
            ) throws Exception {
        scanLog.debug("ComponentContext.scanFile+");

        // Null when the file has no language definition or that definition has no scanner list;
        // scanFile is then false and the whole scanning branch is skipped.
        IFileMetadataScanner[] scanners = getScanners(fileDesc, configurationUtility);
        boolean scanFile = scanners!=null && scanners.length>0;
        // User-added metadata is looked up by the file item's UUID, apart from any scanners, so a
        // file with no scanners can still get a model.
        TransportFile tFile = ScdServiceUtil.getUserAddedMetadata(fileDesc.getFileItem().getItemId().getUuidValue(), this.jfsClientUtil);

        // Counts scanners that ran or were excluded, minus those that failed. Its value at each
        // general-metadata call picks the namespace prefix, and a final value of zero or less
        // marks the file as skipped. Example: with three scanners where the second fails under
        // continue-on-error, the count goes to 1, then 0 and back to 1, so the first and third
        // scanners use prefixes scanns0 and scanns1.
        int scannerCounter = 0; // used for a different namespace per general metatada between loop runs
        // Stays null, and null is returned, when there are neither scanners nor user-added
        // metadata.
        Model fileModel = null;
        if (scanFile || tFile!=null){
            fileModel = ModelFactory.createDefaultModel();
            // Without a component handle the model is still created but gets no SCM statements.
            if (configurationUtility.getComponentHandle() != null) {
                addSCMMetadataToModel(fileDesc, fileModel, fileResourceURI, configurationUtility.getComponentHandle().getItemId().getUuidValue());
            }
        }
            
        if (scanFile) {
            // The content is fetched once and reused; each property provider and each scanner gets
            // its own ByteArrayInputStream over these bytes, since a stream can only be read once.
            byte[] fileContentInBytes = getFileContentInBytes(fileDesc);
            // The code page is the stored character encoding, or null when the item has no content
            // record; a null code page is left out of the default properties below.
            String codePage = fileDesc.getFileItem().getContent() == null ? null : fileDesc.getFileItem().getContent().getCharacterEncoding();
            String languageHint = null;
            // getLanguageDefinition is non-null here, because getScanners returns a non-null array
            // only when the file has a language definition.
            List<IScopedProperty> lDScopedProperties = fileDesc.getLanguageDefinition().getScopedProperties();
            if(lDScopedProperties != null && !lDScopedProperties.isEmpty()) {
                for (IScopedProperty prop : lDScopedProperties) {
                    // The first scoped property with this exact name wins; in this method the hint
                    // is only logged.
                    if (prop.getName().equals("team.enterprise.build.language.definition.languageHint")) {
                        languageHint = prop.getValue();
                        break;
                    }
                }
            }
            IFileMetadataScanner scanner;
            for (IFileMetadataScanner element : scanners) {
                scanner = element;
                
                IScannerData scannerData;
                scanLog.debug("Starting scanner. Scanner id = "
                        + scanner.getName() + " scanner type = "
                        + scanner.getType());
                // A scanner that rejects the file name is still counted at the end of the loop, so
                // it moves the namespace counter just like one that ran.
                if (scanner.accept(fileDesc.getFileName())) {
                    scanLog.debug("File " + fileDesc.getFilePath() + " accepted for scanning, encoding=" + codePage + ", languageHint=" + languageHint);

                    IPropertyProvider propertyProvider = scanner.getPropertyProvider();
                    
                    Map<String, String> properties = null;
                    // A property provider reads the file through the descriptor, so the stream is
                    // set on fileDesc first and closed once the provider returns.
                    if (propertyProvider != null){
                        fileDesc.setFileContents(new ByteArrayInputStream(fileContentInBytes));
                        properties = propertyProvider.getProperties(fileDesc);
                        InputStream contentStream = fileDesc.getFileContents();
                        if (contentStream!=null)
                            contentStream.close();
                    } else {
                        // Without a provider the scanner gets only the file name, the path and,
                        // when known, the code page.
                        properties = new HashMap<String, String>();
                        properties.put("scanned.file.name", fileDesc.getFileName());
                        properties.put("scanned.file.path", fileDesc.getFilePath());
                        if (codePage != null) {
                            properties.put("scanned.file.code.page", codePage);
                        }
                    }
                    InputStream fileContents = new ByteArrayInputStream(fileContentInBytes);
                    scannerData = null;
                    try {
                        // Any exception from the scanner is caught here. With continue-on-error
                        // off, it is logged and rethrown as a TeamRepositoryException, which ends
                        // the scan of the whole file.
                        scannerData = (IScannerData) scanner.scan(fileContents, properties);
                    }
                    catch(Exception e) {
                        String msgKey = Messages.getCommonString("ScanMetadata.EXCEPTION_SCANNING_FILE");
                        String error = NLS.bind(msgKey, new Object[] { fileDesc.getFilePath(), scanner.getClassname() }, new Object[0]);
                        if(!isContinueOnError) {
                            scanLog.error(error, e);
                            throw new TeamRepositoryException(e);
                        }
                        // On the continue-on-error path, two warnings are logged and the
                        // descriptor is flagged. The loop then carries on with a
                        // DefaultScannerData, so later scanners still run.
                        scanLog.warn(error, e);
                        String tmtString = Messages.getCommonString("ScanMetadata.CONTINUE_ON_ERROR_DEFAULTS");
                        scanLog.warn(NLS.bind(tmtString, fileDesc.getFilePath(), new Object[0]));
                        fileDesc.setWarningIssued(true);
                        // Balanced by the increment at the end of the loop, so a failed scanner
                        // leaves the counter where it was.
                        scannerCounter--;
                        scannerData = null;
                        if (scannerData == null) {
                            scannerData = new DefaultScannerData();
                        }
                    }
                    fileContents.close();
                    // Null here only when the scanner itself returned null; that case logs a
                    // warning and adds nothing.
                    if (scannerData != null) {
                        if (scannerData.getDependencyData() != null) {
                            addDependencyMetadataToModel(scannerData.getDependencyData(), fileModel, fileResourceURI);
                        } else {
                            scanLog.debug("Dependency data is null");
                        }
                        // Dependency data is added for every scanner, but general properties only
                        // for scanners that ScanUtil does not treat as the default scanner.
                        if (!ScanUtil.isDefaultScanner(scanner)) {
                            if (scannerData.getGeneralData() != null) {
                                // The current counter value gives the prefix scanns<n> for this
                                // loop position.
                                addGeneralMetadataToModel(scannerData.getGeneralData(), fileModel, fileResourceURI, scanner.getNamespace(), scannerCounter);
                            } else {
                                scanLog.debug("General data is null");
                            }
                        } else {
                            scanLog.debug("General properties are ignored for default System z scanner");
                        }
                    } else {
                        scanLog.warn(NLS.bind(Messages.getCommonString("ScanMetadata.1"), new String[] { scanner.getName(), fileDesc.getFilePath() }, new Object[0]));
                    }
                } else {
                    // An excluded file is logged at normal level, and the scanner's exclusion
                    // pattern at debug level.
                    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCANNER_EXCLUDED_FILE"), scanner.getName(), new Object[] { fileDesc.getFilePath() }));
                    scanLog.debug( "Scanner exludesFiles pattern = "  +  scanner.getExcludeFiles());
                }  
                scannerCounter++;
                scanLog.debug("Ending scanner. Scanner id = " + scanner.getName() + " scanner type = " + scanner.getType());
            }
            
            // This is the net counter, so failed scanners are not included in the logged number.
            scanLog.debug(scannerCounter + " scanners were found for " + fileDesc.getFilePath());
        } else {
            scanLog.log(NLS.bind(Messages.getCommonString("ScanService.NO_SCANNERS_SKIPPING"), fileDesc.getFilePath(), new Object[0]));
        }
        
        // Zero or less means no scanner ran without failing, which includes the no-scanner case.
        // The file is marked skipped even when user-added metadata still goes into the model.
        if (scannerCounter<=0)
            fileDesc.setSkipped(true);
        
        // fileModel is non-null here because it was created above whenever tFile is non-null.
        if (tFile!=null){
            addUserAddedMetadataToModel(fileModel, tFile, fileResourceURI);
        } else {
            scanLog.debug("No user added metadata found for file " + fileDesc.getFilePath() );
        }
        
        // Drops the descriptor's stream reference so no content stream is left on it after the
        // scan.
        fileDesc.setFileContents(null);

        scanLog.debug("ComponentContext.scanFile-");
        return fileModel;
    }
    
    /**
     * 
     * Given a file does return scanner for this file. 
     * 
     * @param fileDesc
     * @param configUtil
     * @return returns array of scanners
     * @throws TeamRepositoryException
     */
    protected IFileMetadataScanner[] getScanners(ScanFileDesc fileDesc, IConfigurationUtility configUtil) throws TeamRepositoryException {
        // Returns null rather than an empty array when the language definition or its scanner list
        // is missing.
        IMetadataScannerService scanService=this.scannerService;

        // get all available scanners for the file
        IFileMetadataScanner[] scanners = null;
        ILanguageDefinition langDef=fileDesc.getLanguageDefinition();
        
        // search for language definition. 
        if (langDef!=null){
        
            List<String> scannerLangDefs=langDef.getSourceCodeDataScanners();            
            if (scannerLangDefs != null){            
                // Sized to the list so toArray fills this array instead of allocating a new one.
                String [] scannerLangDefArray = new String[scannerLangDefs.size()];
                scanners = scanService.getMetadataScanners(scannerLangDefs.toArray(scannerLangDefArray));
            }   
        }        
        return scanners;
    }
    
    /**
     * Adds the scm properties to the given model.
     * @param fileDesc, the file descriptor of the file
     * @param fileModel, result model
     * @param fileResourceURI, resource URI
     * @param componentId the scanned component id
     */
    protected void addSCMMetadataToModel(ScanFileDesc fileDesc, Model fileModel, String fileResourceURI, String componentId) {
        // The prefixes only affect how the model is written out; the statements use full namespace
        // URIs.
        fileModel.setNsPrefix( "scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/" );
        fileModel.setNsPrefix( "xsd", "http://www.w3.org/2001/XMLSchema#" );
        // createResource with the same URI names the same RDF node, so every helper attaches its
        // statements to one subject per file.
        Resource resource = fileModel.createResource(fileResourceURI);
        Property propertyFileName = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileName");
        // Four plain literals are added: the file name, the component UUID passed in, the file
        // item UUID and the file path.
        resource.addProperty(propertyFileName, fileDesc.getFileName());
        Property propertyFileId = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentId");
        resource.addProperty(propertyFileId, componentId);
        Property propertyFileItemId = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId");
        resource.addProperty(propertyFileItemId, fileDesc.getFileItem().getItemId().getUuidValue());
        Property propertyFilePath = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath");
        resource.addProperty(propertyFilePath, fileDesc.getFilePath());
    }

    /**
     * Adds the dependency metadata to the given model.
     * @param metadata, the dependency metadata
     * @param fileModel, result model
     * @param fileResourceURI, resource URI
     */
    protected void addDependencyMetadataToModel(IDependencyData metadata, Model fileModel, String fileResourceURI) {
        // Null dependency data adds nothing, not even the namespace prefix.
        if (metadata == null) return;
        scanLog.debug("ComponentContext.addDependencyMetadataToModel+");
        fileModel.setNsPrefix( "dep", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/" );
        Resource resource = fileModel.createResource(fileResourceURI);
        Property propertyFileType = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "fileType");
        // File type and language are always added; the logical name is added only when it is
        // non-empty.
        resource.addProperty(propertyFileType, metadata.getFileType());
        scanLog.debug("fileType = " + metadata.getFileType());
        Property propertyLanguage = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "language");
        resource.addProperty(propertyLanguage, metadata.getLanguage());
        scanLog.debug("language = " + metadata.getLanguage());

        if (metadata.getLogicalName() != null && metadata.getLogicalName().length() > 0) {
            Property propertyLogicalName = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "logicalName");
            resource.addProperty(propertyLogicalName, metadata.getLogicalName());
            scanLog.debug("logicalName = " + metadata.getLogicalName());
        }
                
        // Add the dependencies.
        if (metadata.getDependencies() != null) {
            Iterator<IDependencyProperty> it = metadata.getDependencies().iterator();
            Property dependency = fileModel.createProperty( "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependency" );
            while (it.hasNext()) {
                IDependencyProperty prop = it.next();
                // Each dependency becomes its own blank node linked from the file by the
                // dependency property. Each of its four fields is added only when non-null, though
                // all four are logged.
                Resource dependencyResource = fileModel.createResource();
                resource.addProperty(dependency, dependencyResource);
                scanLog.debug("Adding dependency...");
                
                if (prop.getDependencyFileType() != null) {
                    Property dependencyFileType = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyFileType");
                    dependencyResource.addProperty(dependencyFileType, prop.getDependencyFileType());                    
                }
                scanLog.debug("   dependencyFileType = " + prop.getDependencyFileType());
                if (prop.getDependencyLogicalName() != null) {
                    Property dependencyLogicalName = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyLogicalName");
                    dependencyResource.addProperty(dependencyLogicalName, prop.getDependencyLogicalName());                    
                }
                scanLog.debug("   dependencyLogicalName = " + prop.getDependencyLogicalName());
                if (prop.getDependencyReferenceType() != null) {
                    Property dependencyReferenceType = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyReferenceType");
                    dependencyResource.addProperty(dependencyReferenceType, prop.getDependencyReferenceType());
                }
                scanLog.debug("   dependencyReferenceType = " + prop.getDependencyReferenceType());
                if (prop.getDependencyPath() != null) {
                    Property dependencyPath = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependencyPath");
                    dependencyResource.addProperty(dependencyPath, prop.getDependencyPath());
                }
                scanLog.debug("   dependencyPath = " + prop.getDependencyPath());
                // Extended properties go on the dependency's blank node, while the additional
                // properties below go on the file resource itself; both use the dependency
                // namespace.
                if (prop.getExtendedProperties() != null) {
                    Iterator<IGeneralProperty> extendedProperties = prop.getExtendedProperties().iterator();
                    while(extendedProperties.hasNext()) {
                        IGeneralProperty gP = extendedProperties.next();
                        addProperty(gP, dependencyResource, fileModel, "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");
                    }
                } else {
                    scanLog.debug("No extended properties found");
                }
            }
        } else {
            scanLog.debug("No dependencies found");
        }
        
        // Add the additional properties.
        if (metadata.getProperties() != null) {
            Iterator<IGeneralProperty> genProperties = metadata.getProperties().iterator();
            while(genProperties.hasNext()) {
                IGeneralProperty gP = genProperties.next();
                addProperty(gP, resource, fileModel, "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");
            }
        } else {
            scanLog.debug("No additional properties found");
        }
        scanLog.debug("ComponentContext.addDependencyMetadataToModel-");
    }

    /**
     * Adds general metadata to the given model.
     * @param metadata, the additional metadata
     * @param fileModel, result model
     * @param fileResourceURI, resource URI
     * @param scannerCounter int for different namespaces per scanner
     */
    protected void addGeneralMetadataToModel(List<IGeneralProperty> metadata, Model fileModel, String fileResourceURI, String namespace, int scannerCounter) {
        if (metadata == null) return;
        scanLog.debug("ComponentContext.addGeneralMetadataToModel+");
        
        // Binds the prefix scanns<counter> to the scanner's namespace; the general properties are
        // then created in that namespace on the file resource.
        fileModel.setNsPrefix( "scanns" + scannerCounter, namespace );
        Resource resource = fileModel.createResource(fileResourceURI);
        Iterator<IGeneralProperty> it = metadata.iterator();
        while (it.hasNext()) {
            IGeneralProperty property = it.next();
            addProperty(property, resource, fileModel, namespace);
        }
        scanLog.debug("ComponentContext.addGeneralMetadataToModel-");
    }
    
    /**
     * Adds a property to the given model, which is specified by name and value of the property. The Namespace
     * parameter is used to set the prefix for the property.
     * 
     * @param property
     * @param resource
     * @param fileModel
     * @param namespace
     */
    protected void addProperty(IGeneralProperty property, Resource resource, Model fileModel, String namespace) {
        scanLog.debug("ComponentContext.addProperty+");
        // The predicate is the namespace plus the property name; nothing is added to the model
        // when the value is null or its type is not recognized.
        Property prop = fileModel.createProperty(namespace, property.getName());
        scanLog.debug("Property name = " + property.getName() + " namespace = " + namespace);
        if (property.getValue() != null) {
            RDFNode object; // this variable will be filled according to the value type
            if (property.valueType().equals(IMetadataValueType.STRING)) {
                // Strings become untyped literals taken from the property's toString.
                object = fileModel.createLiteral(property.toString());
                scanLog.debug("Property value = " + property.toString());
            } else if (property.valueType().equals(IMetadataValueType.BOOLEAN)) {
                object = fileModel.createTypedLiteral(property.toBoolean().booleanValue());
                scanLog.debug("Property value = " + property.toBoolean());
            } else if (property.valueType().equals(IMetadataValueType.NUMBER)) {
                // Numbers map to the typed literal of their boxed class, and any other Number is
                // stored as a double. Example: an Integer 5 becomes an int literal, while a
                // BigInteger 5 becomes the double 5.0.
                Number number = property.toNumber();
                scanLog.debug("Property value = " + number);
                if (number instanceof Integer) {
                    int nInt = number.intValue();
                    object = fileModel.createTypedLiteral(nInt);
                } else if (number instanceof Long) {
                    long nInt = number.longValue();
                    object = fileModel.createTypedLiteral(nInt);
                } else if (number instanceof Short) {
                    short nInt = number.shortValue();
                    object = fileModel.createTypedLiteral(nInt);
                } else if (number instanceof Float) {
                    float nInt = number.floatValue();
                    object = fileModel.createTypedLiteral(nInt);
                } else if (number instanceof Double) {
                    double nInt = number.doubleValue();
                    object = fileModel.createTypedLiteral(nInt);
                } else {
                    double n = number.doubleValue();
                    object = fileModel.createTypedLiteral(n);
                }
            } else if (property.valueType().equals(IMetadataValueType.LIST)) {
                scanLog.debug("Property value is a list:");
                Iterator<IGeneralProperty> properties = property.toList().iterator();
                // A list becomes a blank node, and each element is added to it by a recursive call
                // with the same namespace, so nested lists give nested blank nodes.
                object = fileModel.createResource();
                while(properties.hasNext()) {
                    IGeneralProperty p = properties.next();
                    addProperty(p, (Resource)object, fileModel, namespace);
                }
                scanLog.debug("End list.");
            } else {
                // An unknown value type returns before the statement is added.
                scanLog.debug("Propety value type not recognized");
                scanLog.debug("ComponentContext.addPropety-");
                return;
            }
            resource.addProperty(prop, object);
        }
        scanLog.debug("ComponentContext.addProperty-");
    }
    
    /**
     * Adds user added metadata to the given model. The properties of the
     * transport file are transferred to the model.
     * 
     * @param fileModel the model
     * @param tFile TransportFile with the metadata
     * @param fileResourceURI the file resource URI
     * @throws TeamRepositoryException
     */
    protected void addUserAddedMetadataToModel(Model fileModel, TransportFile tFile, String fileResourceURI) throws TeamRepositoryException {

            scanLog.debug("ComponentContext.addUserAddedMetadataToModel+");
            // Each transport property is written onto the file resource by
            // ScdServiceUtil.addStatement, and its namespace, local name and value are logged.
            if (tFile != null){
                Resource resource = fileModel.createResource(fileResourceURI);
                Iterator<TransportProperty> properties = tFile.getProperties().iterator();
                while (properties.hasNext()) {                
                    TransportProperty property = properties.next();
                    ScdServiceUtil.addStatement(property, resource, fileModel);
                    scanLog.debug("Adding user property " + property.getLocalName() + " namespace = " + property.getNamespace() + " value = " + property.getValue());
                }
            } else {
                scanLog.debug("No user added metadata found for file");
            }            
            
           scanLog.debug("ComponentContext.addUserAddedMetadataToModel-");
    }
    
    
    
    /*
     * Return byte[] object storing the file content.
     */
    protected byte[] getFileContentInBytes(ScanFileDesc fileDesc) throws TeamRepositoryException, IOException {
        ByteArrayOutputStream outputStream = null;
        
        try {
            // The whole file is buffered in memory; fetchContent is given the file item together
            // with its content hash.
            IFileContent fileContent = fileDesc.getFileItem().getContent();
            
            outputStream = new ByteArrayOutputStream();
                                  
            serverSideVersionedContentService.fetchContent(   fileDesc.getFileItem(), 
                                                              fileContent.getHash(), 
                                                              outputStream );
            return outputStream.toByteArray();
        } 
        finally {
            if (outputStream != null) {   // should always be true
                // Closing a ByteArrayOutputStream has no effect on the array that toByteArray has
                // already returned.
                outputStream.close();
            }
        }
    }
}
