package com.ibm.rdm.fronting.server.services.reqif.commands;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMAggregate;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMViews;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.linkPreferences.LinkPreferences;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.reqif.WrappedResource;
import com.ibm.rdm.fronting.server.common.reqif.service.HierarchyFolder;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFViewDefinition;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.CreateProjectTemplateTask;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ObjectTypeExportResourceFixer;
import com.ibm.rdm.fronting.server.services.reqif.commands.importcommand.ReqIfImportConstants;
import com.ibm.rdm.fronting.server.services.reqif.commands.importcommand.ReqIfImportUtilities;
import com.ibm.rdm.fronting.server.services.reqif.commands.linkfixup.ArtifactModelExportFixer;
import com.ibm.rdm.fronting.server.services.reqif.internal.ReqIFServiceMessages;
import com.ibm.rdm.fronting.server.services.reqif.internal.XMLNamespaceAwareWriter;
import com.ibm.rdm.fronting.server.services.reqif.internal.XMLWriter;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.IAlternateIDExportMapping;
import com.ibm.rdm.fronting.server.services.uid.MappingValue;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.logging.LogFactory;

public class ModelToReqIFXMLConverter {

    /**
     * LONG-NAME given to the XHTML data type element written by
     * createXHTMLStringDataTypeToReqIFFormat.
     */
    public static final String XHTML_STRING_DUMMY_TYPE_NAME = "XHTMLString";
    /**
     * LONG-NAME of the heading attribute definition written by addHeadingAttributeDefinition. It
     * is also the name stored in that definition's AttDefInfo.
     */
    public static final String REQ_IF_CHAPTER_NAME = "ReqIF.ChapterName";
    public static final String FOREIGN_CREATED_ON = "ForeignCreatedOn";
    public static final String FOREIGN_MODIFIED_ON = "ForeignModifiedOn";
    /**
     * Only used to pick the TYPE reference in updateTypeAndAttributeValues: MODULE gives
     * SPECIFICATION-TYPE-REF, and any other value gives SPEC-OBJECT-TYPE-REF.
     */
    private enum ArtifactType {
        ARTIFACT, MODULE, LINK
    };
    
    /**
     * Maps the owl:sameAs URI of an attribute definition to the ReqIF common name that replaces
     * its title when common-name export is on (see convertAttributeDefinitonToReqIFFormat). For
     * example, a definition that is sameAs dcterms:title is exported with the LONG-NAME
     * ReqIF.Name. Maps.newHashMap copies the immutable builder result into a mutable HashMap.
     */
    public static final Map<String, String> commonAttDefSameAsExportMap =
            Maps.newHashMap(
                    new ImmutableMap.Builder<String, String>()
                        .put(DCTerms.description.getURI(), "ReqIF.Description")
                        .put(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI(), "ReqIF.Text")
                        .put(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI, REQ_IF_CHAPTER_NAME)
                        .put(DCTerms.title.getURI(), "ReqIF.Name")
                        .put(DCTerms.creator.getURI(), "ReqIF.ForeignCreatedBy")
                        .put(DCTerms.contributor.getURI(), "ReqIF.ForeignModifiedBy")
                        .put(DCTerms.created.getURI(), "ReqIF.ForeignCreatedOn")
                        .put(DCTerms.modified.getURI(), "ReqIF.ForeignModifiedOn")
                        .put(DCTerms.identifier.getURI(), "ReqIF.ForeignID")
                        .build());
    
    /**
     * Maps each ReqIF foreign attribute name to the short name kept for it in the project. Its
     * reverse, the next map, decides which definitions isAttributeToOmit drops.
     */
    public static final Map<String, String> commonForeignAttributeNamesMap =
            Maps.newHashMap(
                new ImmutableMap.Builder<String, String>()
                    .put("ReqIF.ForeignCreatedBy", "ForeignCreatedBy")
                    .put("ReqIF.ForeignModifiedBy", "ForeignModifiedBy")
                    .put("ReqIF.ForeignCreatedOn", FOREIGN_CREATED_ON)
                    .put("ReqIF.ForeignModifiedOn", FOREIGN_MODIFIED_ON)
                    .put("ReqIF.ForeignID", "ForeignID")
                    .build());
    
    /**
     * Short name to ReqIF name, built by reversing the previous map. isAttributeToOmit tests title
     * prefixes against its keys, such as ForeignID or ForeignCreatedOn.
     */
    public static final Map<String, String> commonForeignAttributeShortNamesMap =
                    ReqIfImportUtilities.reverseMap(commonForeignAttributeNamesMap);
    
    /**
     * Swaps keys and values into a new HashMap. If two keys share a value, whichever key the
     * iteration reaches last wins, and HashMap iteration order decides which one that is.
     */
    private Map<String, String> reverseMap(Map<String, String> inMap) {
        Map<String, String> outMap = new HashMap<String, String>();
        for (String k : inMap.keySet()){
            String v = inMap.get(k);
            outMap.put(v, k);
        }
        return outMap;
    }
    
    /**
     * Column URIs that a view export tags with an ATTRIBUTE-COMMON-NAME. getAttributeCommonName
     * looks them up, and the result lets a column be written even when no attribute reference
     * resolves for it.
     */
    public static final Map<String, String> commonAttDefForViewsExport =
            Maps.newHashMap(
                    new ImmutableMap.Builder<String, String>()
                    .put(RRMType.ofType.getURI(), "rm-reqif.ArtifactType")
                    .put(RRMAggregate.reuseCount.getURI(), "rm-reqif.ReuseCount")
                    .build());

    public static final String RM_PREFIX = "rm:";

    /**
     * URI-to-ReqIF-ID registry shared with the caller and the export fixers. getIDAndSetIfNotExist
     * registers a URI the first time it is seen. getIDForUri only looks a URI up, and this
     * converter uses it to test whether something already has an ID in the export.
     */
    private final IAlternateIDExportMapping idMappingForExport;
    /**
     * Warning list passed on to the export resource fixers; this class does not add to it.
     */
    private final List<String> importWarnings;
    private final String projectUri;
    private final InternalHttpExecutionContext httpContext;
    private final IProjectTypeSystem projectTypeSystem;
    /**
     * Attribute type URIs met while writing attribute definitions. getReferencedAttributeTypes
     * returns this set itself, not a copy.
     */
    private final HashSet<String> referencedAttributeTypes = new HashSet<String>();
    /**
     * Maps an attribute definition URI to the first identifier written for it.
     * writeExtendedAttDefMetadata fills it: later writes of the same URI emit
     * SHARED-ATTRIBUTE-DEFINITION-REF instead of SAME-AS and MANDATORY. View columns read it to
     * find a definition's ID, so views must be converted after the types.
     */
    private final HashMap<String, String> sharedAttributesMap = new HashMap<String, String>();
    /**
     * Keyed by the wrapped resource's ReqIF identifier, not its URL. That is why
     * updateTypeAndAttributeValues looks it up with the mapped ID, and why convertWrappedResources
     * writes the key as IDENTIFIER.
     */
    private final HashMap<String, WrappedResource> wrappedResourceMap;
    /**
     * Only handed to each ArtifactModelExportFixer created here.
     */
    private final HashMap<String, String> wrapperResourceToWrappedIDMap;
    /**
     * Reverse of ReqIfImportConstants.externalSameAsMap, built in the constructor.
     * transformToPublicSameAs uses it to swap an internal sameAs URI for its public one.
     */
    private final Map<String, String> externalSameAsMap;
    /**
     * Attribute definition URIs for description, primary text and title. Their mapped IDs decide
     * which definitions and values are forced to XHTML.
     */
    private final String descriptionAttDef;
    private final String primaryTextAttDef;
    private final String titleAttDef;
    /**
     * Export status tree. A warning child is added under it for each date or time value that
     * updateTypeAndAttributeValues skips.
     */
    private final RDMStatus globalStatus;
    /**
     * Artifacts with a diagram or diagram image. convertArtifactToReqIFFormat adds them and
     * convertDiagramAssets writes them, so every artifact must be converted before that call.
     */
    private final List<Artifact> diagramArtifacts = new ArrayList<Artifact>();
    
    /**
     * Stores the collaborators, resolves the project type system once, and builds the reverse
     * sameAs map. Every type, attribute definition and attribute type lookup in this class goes
     * through that type system.
     */
    public ModelToReqIFXMLConverter(String projectUri, InternalHttpExecutionContext httpContext,
            IAlternateIDExportMapping idMappingForExport, List<String> importWarnings, HashMap<String, WrappedResource> wrappedResoureceMap, HashMap<String, String> linkedArtifactsToWrappedResources,
            String primaryTextAttDef, String titleAttDef, String descriptionAttDef, String dcTermsIdentifierAttrDef, RDMStatus globalStatus) {
        super();
        this.projectUri = projectUri;
        this.httpContext = httpContext;
        this.idMappingForExport = idMappingForExport;
        this.importWarnings = importWarnings;
        this.wrappedResourceMap = wrappedResoureceMap;
        this.wrapperResourceToWrappedIDMap = linkedArtifactsToWrappedResources;
        this.primaryTextAttDef = primaryTextAttDef;
        this.titleAttDef = titleAttDef;
        this.descriptionAttDef = descriptionAttDef;
        this.globalStatus = globalStatus;
        // The type system is resolved through the platform service registry with the request's
        // configuration, so it reflects the configuration active for this export.
        IProjectTypeSystemProvider service = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
        projectTypeSystem = service.getProjectTypesystem(projectUri, httpContext.getConfiguration());
        externalSameAsMap = reverseMap(ReqIfImportConstants.externalSameAsMap);
    }

    /**
     * Built from the DC local names under the DCTerms namespace, so they equal the DCTerms creator
     * and contributor URIs.
     */
    private static final String DC_CONTRIBUTOR = DCTerms.getURI() + DC.contributor.getLocalName();
    private static final String DC_CREATOR = DCTerms.getURI() + DC.creator.getLocalName();

    /**
     * MAX-LENGTH written for string data types when the mapping holds no original string size
     * above zero.
     */
    private static final int REQIF_MAX_STRING_LENGTH_DEFAULT = 1000;
    
    /**
     * Holds the DCTerms contributor, creator and identifier URIs, filled once when the class
     * loads.
     */
    private static Set<String> WELL_KNOWN_JFS_INDEX_PROPERTIES_TO_OMIT = new HashSet<String>();
    static {
        WELL_KNOWN_JFS_INDEX_PROPERTIES_TO_OMIT.add(DC_CONTRIBUTOR);
        WELL_KNOWN_JFS_INDEX_PROPERTIES_TO_OMIT.add(DC_CREATOR);
        WELL_KNOWN_JFS_INDEX_PROPERTIES_TO_OMIT.add(DCTerms.getURI() + DCTerms.identifier.getLocalName());
    };
    
    
    /**
     * Decides whether an attribute definition is one of the foreign attributes kept for round
     * trips; such definitions are left out of exported types. The title is cut at its last space
     * and the rest is compared with the short names. So "ForeignID 3" matches through "ForeignID",
     * a title with no space is compared whole, and "Foreign ID" becomes "Foreign" and does not
     * match. Any title of the definition can cause the match.
     */
    private boolean isAttributeToOmit(String attributeUrl, IProjectTypeSystem typeSystem) throws Exception {
        Resource attrDefResource = null;
        try {
            attrDefResource = typeSystem.getAttributeDefinition(attributeUrl);
        } catch (Exception e) {
            LogFactory.getLog(this.getClass()).error("Error", e);
            // A definition the type system cannot load is logged and treated as omitted, so one
            // unreadable definition drops out of its type instead of stopping the export.
            return true;
        }
        boolean isAttributeToOmit = false;

        if (!isAttributeToOmit) {
            StmtIterator title = attrDefResource.listProperties(DCTerms.title);
            while (title.hasNext()) {
                Statement sameAsProp = title.nextStatement();
                String titleVal = sameAsProp.getString();
                if (titleVal != null) {
                    // Keeps everything before the last space; a title without a space is kept
                    // whole.
                    int lastIndexOf = titleVal.lastIndexOf(' ');
                    if (lastIndexOf > -1) {
                        titleVal = titleVal.substring(0, lastIndexOf);
                    }
                    
                    // Is this a well known foreign property RRC keeps for import/export when common
                    // names are on?
                    if (commonForeignAttributeShortNamesMap.containsKey(titleVal)) {
                        isAttributeToOmit = true;
                        break;
                    }
                }
            }
        }
        return isAttributeToOmit;
    }

    /**
     * Writes one SPECIFICATION element for a module. It reserves the module's identifier, runs the
     * export fixer over its attribute values, writes TYPE and VALUES through
     * updateTypeAndAttributeValues, and then writes the module's bindings as a nested
     * SPEC-HIERARCHY tree. Every child URI is added to artifactsContainedInModule for the caller.
     * Returns the title value found among the attributes, which may be null.
     */
    public String convertModuleToSpecification(Module module, Binding binding, String lastModified, String titleAttDef, String moduleName,
            XMLWriter xmlWriter, XMLWriter extendedMetadataWriter, Set<String> artifactsContainedInModule, List<String> enumTypes, String primaryTextAttDefUri, String dcTermsIdentifierAttrDef)
            throws Exception {
        String moduleUri = module.getUrl();

        Attribute attrDCtermsID = module.getAttributeIfExists(dcTermsIdentifierAttrDef);
        BigInteger uuid = null;
        if (attrDCtermsID != null) {
            // The identifier attribute value is parsed as a decimal BigInteger and handed to the
            // mapping with the URI. A non-numeric value makes the constructor throw
            // NumberFormatException, which ends the module's conversion.
            uuid = new BigInteger(attrDCtermsID.getAttrValue());
        }
        String identifier = idMappingForExport.getIDAndSetIfNotExist(moduleUri, uuid);

        // get type
        String ofType = null;
        List<String> ofTypeList = module.getOfTypeList();
        // Only the first listed type is kept. With no types, ofType stays null.
        if (!ofTypeList.isEmpty()) {
            // spec object can only have one type according to ReqIF spec
            ofType = ofTypeList.get(0);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        // LAST-CHANGE value must be in the ExtendedDate type of ReqIF schema:
        // http://www.omg.org/spec/ReqIF/20110401/reqif.xsd according to schema
        // http://www.w3.org/TR/xmlschema-2/#isoformats is CCYY[-MM[-DD]]
        // [Thh:mm:ss.sss[Z + -HH:MM]]
        if (lastModified == null) {
            // When the caller gives no timestamp, the storage service is asked for one. If that
            // also yields null, LAST-CHANGE is left out of the element.
            lastModified = getLastModifiedTimestamp(moduleUri);
        }
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }

        // An explicit moduleName takes priority over the title attribute. An empty title is not
        // written as LONG-NAME.
        if (moduleName != null) {
            params.put("LONG-NAME", moduleName);
        } else {
            Attribute attribute = module.getAttribute(titleAttDef);
            if (attribute != null && attribute.getAttrValue().length() > 0) {
                String title = attribute.getAttrValue();
                params.put("LONG-NAME", title);
            }
        }
        
        // The fixer rewrites the module's values into their export form, so it has to run before
        // updateTypeAndAttributeValues writes them.
        ArtifactModelExportFixer artifactModelFixer = new ArtifactModelExportFixer(projectUri, httpContext.getConfiguration(), httpContext, importWarnings, enumTypes, idMappingForExport, primaryTextAttDefUri, wrappedResourceMap, wrapperResourceToWrappedIDMap);
        artifactModelFixer.fixResource(moduleUri, module, null);

        xmlWriter.startTag("SPECIFICATION", params);
        // Modules pass false for the combined heading flag, so no heading split is tried on them.
        String name = updateTypeAndAttributeValues(module, xmlWriter, ArtifactType.MODULE, null, primaryTextAttDefUri, dcTermsIdentifierAttrDef, titleAttDef, ofType, false);
        // Children are written after VALUES and inside SPECIFICATION, which keeps the hierarchy
        // nested under the specification it belongs to.
        addChildBindings(binding, xmlWriter, artifactsContainedInModule, lastModified);
        xmlWriter.endTag("SPECIFICATION");
        return name;
    }
    
    /**
     * Recursively writes a binding's children as nested SPEC-HIERARCHY elements, each holding an
     * OBJECT reference to the child's spec object. A null or empty child list writes no CHILDREN
     * element, which ends the recursion. Each child's bound artifact is also registered in the
     * mapping under the child's bound identifier, and the same lastModified value is put on every
     * level.
     */
    private void addChildBindings(Binding binding, XMLWriter xmlWriter, Set<String> artifactsContainedInModule, String lastModified) {
        List<Binding> children = binding.getChildren();
        if (children != null && !children.isEmpty()) {
            xmlWriter.startTag("CHILDREN", null);
            for (Binding child : children) {
                String moduleArtifactUri = child.getUrl();
                artifactsContainedInModule.add(moduleArtifactUri);
                HashMap<String, String> childParms = new HashMap<String, String>();
                if (lastModified != null) {
                    childParms.put("LAST-CHANGE", lastModified);
                }
                // Hierarchy entries have no URI of their own, so each one gets a generated
                // identifier instead of a mapped one.
                String identifier = idMappingForExport.generateAlternateID();
                childParms.put("IDENTIFIER", identifier);

                xmlWriter.startTag("SPEC-HIERARCHY", childParms);

                xmlWriter.startTag("OBJECT", null);
                xmlWriter.startTag("SPEC-OBJECT-REF", null, false);
                // The spec object reference uses the binding's own URI, registered with the
                // binding's bound identifier, so it matches the SPEC-OBJECT written for that
                // binding.
                String moduleArtifactId = idMappingForExport.getIDAndSetIfNotExist(moduleArtifactUri, child.getBoundIdentifier());
                idMappingForExport.getIDAndSetIfNotExist(child.getBoundArtifact(), child.getBoundIdentifier());
                xmlWriter.append(moduleArtifactId);
                xmlWriter.endTag("SPEC-OBJECT-REF", false);
                xmlWriter.endTag("OBJECT");
                
                addChildBindings(child, xmlWriter, artifactsContainedInModule, lastModified);
                xmlWriter.endTag("SPEC-HIERARCHY");
            }
            xmlWriter.endTag("CHILDREN");
        }

    }

    /**
     * Writes an artifact type as SPEC-OBJECT-TYPE, or as SPECIFICATION-TYPE when its default
     * format names the module format. It lists system attributes first and ordinary ones after,
     * and reports each written definition in exportedAttDefs. It then writes a
     * SPEC-OBJECT-TYPE-EXTENSION holding sameAs, the creation-menu flag, roles, default format,
     * icon, link preferences and attribute ordering. Returns the type's title, or null when it has
     * none.
     */
    public String convertObjectTypeToReqIFFormat(String lastModified, String ofType, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter, List<String> enumTypes,
            List<AttDefInfo> exportedAttDefs, boolean addHeadingAttDef, String primaryTextAttDefUri, LinkPreferences linkPreferences) throws Exception {
        Resource typeResource = (Resource) projectTypeSystem.getTypeResource(ofType);

        Model typeModel = RRMModel.initialiseRRMModel();

        String longName = null;
        String desc = null;
        if (typeResource.hasProperty(DCTerms.title)) {
            Statement property = typeResource.getProperty(DCTerms.title);
            longName = property.getString();
        }

        if (typeResource.hasProperty(DCTerms.description)) {
            Statement property = typeResource.getProperty(DCTerms.description);
            desc = property.getString();
        }
        
        ObjectTypeExportResourceFixer modelFixer = new ObjectTypeExportResourceFixer(projectUri, httpContext.getConfiguration(), httpContext, importWarnings);
        HashMap<String, String> map = new HashMap<String, String>();
        Model fixedModel = modelFixer.fixResource(ofType, typeModel, typeResource, map);
        Resource fixedResource = fixedModel.getResource(ofType);
        fixedResource = typeResource; // Only need to check later if we implement the fixResource function
        
        // The type URI is registered here, so TYPE references written for artifacts of this type
        // can resolve to the same identifier.
        String identifier = idMappingForExport.getIDAndSetIfNotExist(ofType);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        if (lastModified == null) {
            lastModified = getLastModifiedTimestamp(ofType);
        }
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }

        if (longName != null) {
            params.put("LONG-NAME", longName);
        }

        if (desc != null) {
            params.put("DESC", desc);
        }
        
        String SPEC_TYPE = "SPEC-OBJECT-TYPE";
        // The element name is fixed before the start tag because the same variable closes it. The
        // test is a substring match of the module format's name inside the enumeration URI. A
        // default format that is not a URI resource keeps SPEC-OBJECT-TYPE.
        if (fixedResource.hasProperty(RRMType.defaultFormat)) {
            Statement property = fixedResource.getProperty(RRMType.defaultFormat);
            if (property.getObject().isURIResource()) {
                String defaultFormatEnumUri = property.getResource().getURI();
                if (defaultFormatEnumUri != null && defaultFormatEnumUri.contains(RRMType.ArtifactFormats.Module.getName())) {
                    // This is a SPECIFICATION-TYPE
                    SPEC_TYPE = "SPECIFICATION-TYPE";
                }
            }
        }
        
        xmlWriter.startTag(SPEC_TYPE, params);

        xmlWriter.startTag("SPEC-ATTRIBUTES", null);
        StmtIterator listProperties = fixedResource.listProperties(RRMType.hasSystemAttribute);
        while (listProperties.hasNext()) {
            Statement next = listProperties.next();
            
            String attDefUri = next.getResource().getURI();
            String attDefName = convertAttributeDefinitonToReqIFFormat(ofType, attDefUri, xmlWriter, extendedMetadataWriter);
            // A null name means isAttributeToOmit dropped the definition, so it is also left out
            // of exportedAttDefs.
            if (attDefName != null) {
                String attDefIdentifier = idMappingForExport.getIDAndSetIfNotExist(attDefUri);
                AttDefInfo info = new AttDefInfo(attDefName, attDefIdentifier, attDefUri);
                exportedAttDefs.add(info);
            }
        }
        listProperties = fixedResource.listProperties(RRMType.hasAttribute);
        while (listProperties.hasNext()) {
            Statement next = listProperties.next();
            
            String attDefUri = next.getResource().getURI();
            String attDefName = convertAttributeDefinitonToReqIFFormat(ofType, attDefUri, xmlWriter, extendedMetadataWriter);
            if (attDefName != null) {
                String attDefIdentifier = idMappingForExport.getIDAndSetIfNotExist(attDefUri);
                AttDefInfo info = new AttDefInfo(attDefName, attDefIdentifier, attDefUri);
                exportedAttDefs.add(info);
            }
        }
        // The heading definition always uses the well-known heading URI, so every type that adds
        // it reports the same identifier.
        if (addHeadingAttDef) {
            addHeadingAttributeDefinition(ofType, primaryTextAttDefUri, xmlWriter, extendedMetadataWriter);
            String attDefIdentifier = idMappingForExport.getIDAndSetIfNotExist(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);
            AttDefInfo info = new AttDefInfo(REQ_IF_CHAPTER_NAME, attDefIdentifier, RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);
            exportedAttDefs.add(info);
        }
        xmlWriter.endTag("SPEC-ATTRIBUTES");

        xmlWriter.endTag(SPEC_TYPE);
        
        // The extension element refers back to the type only through SPEC-TYPE-REF, so the
        // identifier written here must equal the one on the type element above.
        extendedMetadataWriter.startTag("SPEC-OBJECT-TYPE-EXTENSION", null);
        
        extendedMetadataWriter.startTag("SPEC-TYPE-REF", null, false);
        extendedMetadataWriter.append(identifier);
        extendedMetadataWriter.endTag("SPEC-TYPE-REF", false);

        if (fixedResource.hasProperty(OWL.sameAs)) {
            Statement property = fixedResource.getProperty(OWL.sameAs);
            extendedMetadataWriter.startTag("SAME-AS", null, false);
            extendedMetadataWriter.append(property.getResource().getURI());
            extendedMetadataWriter.endTag("SAME-AS", false);
        }
        
        // in-creation-menu
        if (fixedResource.hasProperty(RRMType.inCreationMenu)) {
            Statement property = fixedResource.getProperty(RRMType.inCreationMenu);
            extendedMetadataWriter.startTag("IN-CREATION-MENU", null, false);
            extendedMetadataWriter.append(String.valueOf(property.getBoolean()));
            extendedMetadataWriter.endTag("IN-CREATION-MENU", false);
        }

        // object-type-role
        StmtIterator stmtIterator = fixedResource.listProperties(RRMType.objectTypeRole);
        while (stmtIterator.hasNext()) {
            Statement property = stmtIterator.next();
            String uri = property.getResource().getURI();
            extendedMetadataWriter.startTag("OBJECT-TYPE-ROLE", null, false);
            extendedMetadataWriter.append(String.valueOf(uri));
            extendedMetadataWriter.endTag("OBJECT-TYPE-ROLE", false);
        }
        
        // DefaultFormat
        if (fixedResource.hasProperty(RRMType.defaultFormat)) {
            Statement property = fixedResource.getProperty(RRMType.defaultFormat);
            String defaultFormat = null;
            if (property.getObject().isURIResource()) {
                String defaultFormatEnumUri = property.getResource().getURI();
                Resource artifactFormat = projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
                String artifactFormatDataType = projectTypeSystem.getAttributeType(
                        artifactFormat.getProperty(RRMType.range).getObject().asResource().getURI())
                        .getURI(); // ArtifactFormat datatype
                // An enumeration URI is written as that value's ID within the ArtifactFormat
                // attribute type, the same getEnumValueId scheme convertDataTypeToReqIFFormat uses
                // for ENUM-VALUE identifiers. A literal default format is written as its string
                // form.
                defaultFormat = idMappingForExport.getEnumValueId(defaultFormatEnumUri, artifactFormatDataType);
            } else {
                defaultFormat = property.getObject().toString();
            }
            extendedMetadataWriter.startTag("DEFAULT-FORMAT", null, false);
            extendedMetadataWriter.append(defaultFormat);
            extendedMetadataWriter.endTag("DEFAULT-FORMAT", false);
        }
        
        // iconReference
        if (fixedResource.hasProperty(RRMType.iconReference)) {
            Statement property = fixedResource.getProperty(RRMType.iconReference);
            String iconReference = property.getResource().getURI();
            extendedMetadataWriter.startTag("ICON-REFERENCE", null, false);
            extendedMetadataWriter.append(iconReference);
            extendedMetadataWriter.endTag("ICON-REFERENCE", false);
        }
        
        // Without link preferences, no CAN-BE-OBJECT-OF or CAN-BE-SUBJECT-OF elements are written.
        if (linkPreferences != null) {
            // <CAN-BE-OBJECT-OF> links: the tag is repeated for each link type
            List<String> canBeObjectOfLinkTypes = linkPreferences.getCanBeObjectOfLinkTypes();
            for (String objectLinkType: canBeObjectOfLinkTypes) {
                extendedMetadataWriter.startTag("CAN-BE-OBJECT-OF", null, true);

                extendedMetadataWriter.startTag("SPEC-RELATION-TYPE-REF", null, false);
                // Link type URIs are registered on first use, so these references get identifiers
                // even if the link type itself is written later.
                String linkTypeId = idMappingForExport.getIDAndSetIfNotExist(objectLinkType);
                extendedMetadataWriter.append(linkTypeId);
                extendedMetadataWriter.endTag("SPEC-RELATION-TYPE-REF", false);
                extendedMetadataWriter.endTag("CAN-BE-OBJECT-OF", true);
            }
            
            // <CAN-BE-SUBJECT-OF> links: the tag is repeated for each link type
            List<String> canBeSubjectOfLinkTypes = linkPreferences.getCanBeSubjectOfLinkTypes();
            for (String subjectLinkType: canBeSubjectOfLinkTypes) {
                extendedMetadataWriter.startTag("CAN-BE-SUBJECT-OF", null, true);

                extendedMetadataWriter.startTag("SPEC-RELATION-TYPE-REF", null, false);
                String linkTypeId = idMappingForExport.getIDAndSetIfNotExist(subjectLinkType);
                extendedMetadataWriter.append(linkTypeId);
                extendedMetadataWriter.endTag("SPEC-RELATION-TYPE-REF", false);
                extendedMetadataWriter.endTag("CAN-BE-SUBJECT-OF", true);
            }
        }
        
        // Need to deal with artifact attribute ordering
        if ( fixedResource.hasProperty(RRMType.attributeOrdering) ) {
            Statement statement = fixedResource.getProperty(RRMType.attributeOrdering);
            if (statement.getObject().isLiteral()) {
                String orderingValue = statement.getString();
                String[] split = orderingValue.split(",");
                StringBuffer newOrderingValue = new StringBuffer();
                for (int i = 0; i < split.length; i++) {
                    String orderingUri = split[i];
                    // Relative entries are made absolute against the types service URL
                    if(orderingUri != null && !orderingUri.startsWith(Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.Types.getName())) {
                        orderingUri = new StringBuilder().append(Config.getInstance().getRDMFrontSideURL()).append("/").append(RRCConstants.Service.Types.getName()).append("/").append(orderingUri).toString();
                    }
                    String newTypeUrl = idMappingForExport.getIDAndSetIfNotExist(orderingUri);
                    // A comma goes before every entry except the first, so no separator is left at
                    // either end.
                    if (i > 0) {
                        newOrderingValue.append(",");
                    }
                    newOrderingValue.append(newTypeUrl);
                }
                extendedMetadataWriter.startTag("ATTRIBUTE-ORDERING", null, false);
                extendedMetadataWriter.append(newOrderingValue);
                extendedMetadataWriter.endTag("ATTRIBUTE-ORDERING", false);
            }
        }
        
        extendedMetadataWriter.endTag("SPEC-OBJECT-TYPE-EXTENSION");

        return longName;
    }

    /**
     * Adds an ATTRIBUTE-DEFINITION-XHTML for the Chapter Name to represent the
     * primary text of a heading.
     */
    private void addHeadingAttributeDefinition(String ofType, String primaryTextAttDefUri, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter) throws Exception {
        // The identifier comes from the well-known heading URI, and the data type is always the
        // well-known XHTML string type. The description and timestamp are borrowed from the
        // primary text definition.
        String title = REQ_IF_CHAPTER_NAME;
        String attDefIdentifier = idMappingForExport.getIDAndSetIfNotExist(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);
        Resource attributeDefinition = projectTypeSystem.getAttributeDefinition(primaryTextAttDefUri);
        String lastModifiedTime = getLastModifiedTimestamp(primaryTextAttDefUri);
        String attTypeIdentifier = idMappingForExport.getIDAndSetIfNotExist(RRMReqIF.DATATYPE_XHTML_STRING_WELL_KNOWN_URI);
        String attributeTypeFromRange = "XHTML";
        String attributeDefinitionTypeString = getAttributeDefinitionTypeString(attributeTypeFromRange);
        String attributeDefinitionTypeRefString = getAttributeDefinitionTypeRefString(attributeTypeFromRange);
        String dataTypeRefString = getDataTypeRefString(attributeTypeFromRange);

        String desc = null;
        
        if (attributeDefinition.hasProperty(DCTerms.description)) {
            Statement property = attributeDefinition.getProperty(DCTerms.description);
            desc = property.getString();
        }
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", attDefIdentifier);
        if (lastModifiedTime != null) {
            params.put("LAST-CHANGE", lastModifiedTime);
        }
        // Heading definitions are always marked editable, the same as ordinary definitions.
        params.put("IS-EDITABLE", "true");

        params.put("LONG-NAME", title);
        if (desc != null) {
            params.put("DESC", desc);
        }

        xmlWriter.startTag(attributeDefinitionTypeString, params);

        xmlWriter.startTag("TYPE", null);
        xmlWriter.startTag(dataTypeRefString, null, false);
        xmlWriter.append(attTypeIdentifier);
        xmlWriter.endTag(dataTypeRefString, false);

        xmlWriter.endTag("TYPE");
        xmlWriter.endTag(attributeDefinitionTypeString);

        // Passing the heading URI as headingSameAsUri makes the extension's SAME-AS point at the
        // well-known heading attribute instead of the primary text's own sameAs.
        writeExtendedAttDefMetadata(extendedMetadataWriter, attDefIdentifier, attributeDefinition, attributeDefinitionTypeRefString, RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI, RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);

    }

    /**
     * Writes the ATTRIBUTE-DEFINITION-EXTENSION for one definition, always starting with a
     * reference to attDefIdentifier. The first time a URI is seen, its identifier is recorded and
     * SAME-AS and MANDATORY are written. SAME-AS is the heading URI when given, otherwise the
     * public form of the definition's sameAs. Later calls for the same URI write only a
     * SHARED-ATTRIBUTE-DEFINITION-REF to the recorded ID. So a definition used by two types
     * carries its sameAs and mandatory flag only on the first.
     */
    private void writeExtendedAttDefMetadata(XMLNamespaceAwareWriter extendedMetadataWriter, String attDefIdentifier, Resource attributeDefinition, String attributeDefinitionTypeRefString,
            String attDefUri, String headingSameAsUri) {
        extendedMetadataWriter.startTag("ATTRIBUTE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix(), null);

        extendedMetadataWriter.startTagIgnorePrefix(attributeDefinitionTypeRefString, null, false);
        extendedMetadataWriter.append(attDefIdentifier);
        extendedMetadataWriter.endTagIgnorePrefix(attributeDefinitionTypeRefString, false);

        // For the heading we write a SAME AS reference to the well known heading
        // attribute in the extended metadata.
        if (sharedAttributesMap.get(attDefUri) != null) {
            // if the attribute has already been declared in an export of ATTRIBUTE-DEFINITIONs
            // we add an extra element SHARED-ATTRIBUTE-DEFINITION-REF and provide the ID of the
            // previously defined ATTRIBUTE-DEFINITION.
            extendedMetadataWriter.startTag("SHARED-ATTRIBUTE-DEFINITION-REF", null, false);
            extendedMetadataWriter.append(sharedAttributesMap.get(attDefUri));
            extendedMetadataWriter.endTag("SHARED-ATTRIBUTE-DEFINITION-REF", false);
        } else {
            // Recording before writing makes this call the first occurrence for every later type
            // that reuses the definition.
            sharedAttributesMap.put(attDefUri, attDefIdentifier);
            if (headingSameAsUri != null) {
                extendedMetadataWriter.startTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
                extendedMetadataWriter.append(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);
                extendedMetadataWriter.endTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
            } else if (attributeDefinition.hasProperty(OWL.sameAs)) {
                Statement property = attributeDefinition.getProperty(OWL.sameAs);
                extendedMetadataWriter.startTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
                String sameAs = transformToPublicSameAs(property.getResource().getURI());
                extendedMetadataWriter.append(sameAs);
                extendedMetadataWriter.endTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
            }

            if (attributeDefinition.hasProperty(RRMType.mandatory)) {
                Statement property = attributeDefinition.getProperty(RRMType.mandatory);
                boolean mandatory = property.getBoolean();
                extendedMetadataWriter.startTag("MANDATORY", null, false);
                extendedMetadataWriter.append(String.valueOf(mandatory));
                extendedMetadataWriter.endTag("MANDATORY", false);
            }
        }

        extendedMetadataWriter.endTag("ATTRIBUTE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix());
    }

    /**
     * Returns the public equivalent of an internal sameAs URI. The input comes back unchanged when
     * the map has no entry for it or when it is null.
     */
    private String transformToPublicSameAs(String sameAs) {
        if (sameAs != null) {
            String transformedSameAs = externalSameAsMap.get(sameAs);
            if (transformedSameAs != null) {
                sameAs = transformedSameAs;
            }
        }
        return sameAs;
    }

    /**
     * Asks the storage service for a resource's last-modified time, reusing the request's
     * StorageParams with its URI set to the given one. Returns null for a null URI or when the
     * check throws, and callers then leave LAST-CHANGE out.
     */
    private String getLastModifiedTimestamp(String ofType) {
        String lastModified = null;
        if (ofType != null) {
            StorageParams storageParams = httpContext.getStorageParams();
            try {
                IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);

                IServiceResponse response = storageService.checkForResource(storageParams.setURI(ofType));
                lastModified = response.getLastModifiedTime();
            } catch (Exception e) {
                // no timestamp available
            }
        }
        return lastModified;
    }

    /**
     * Writes a link type as SPEC-RELATION-TYPE with its attribute definitions, then a
     * SPEC-RELATION-TYPE-EXTENSION with sameAs, action ID and the two direction labels. Unlike
     * convertObjectTypeToReqIFFormat, it reports no definitions back to the caller, omitted or
     * not.
     */
    public void convertLinkTypeToReqIFFormat(String lastModified, String linkType, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter, List<String> enumTypes)
            throws Exception {
        Resource typeResource = projectTypeSystem.getTypeResource(linkType);

        Model typeModel = RRMModel.initialiseRRMModel();

        String longName = null;

        String desc = null;
        if (typeResource.hasProperty(DCTerms.title)) {
            Statement property = typeResource.getProperty(DCTerms.title);
            longName = property.getString();
        }

        if (typeResource.hasProperty(DCTerms.description)) {
            Statement property = typeResource.getProperty(DCTerms.description);
            desc = property.getString();
        }
        ObjectTypeExportResourceFixer modelFixer = new ObjectTypeExportResourceFixer(projectUri, httpContext.getConfiguration(), httpContext, importWarnings);
        HashMap<String, String> map = new HashMap<String, String>();
        Model fixedModel = modelFixer.fixResource(linkType, typeModel, typeResource, map);
        Resource fixedResource = fixedModel.getResource(linkType);
        fixedResource = typeResource; // Only need to check later if we implement the fixResource function

        String identifier = idMappingForExport.getIDAndSetIfNotExist(linkType);
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        if (lastModified == null) {
            lastModified = getLastModifiedTimestamp(linkType);
        }
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }

        if (longName != null) {
            params.put("LONG-NAME", longName);
        }

        if (desc != null) {
            params.put("DESC", desc);
        }

        xmlWriter.startTag("SPEC-RELATION-TYPE", params);
        
        StmtIterator hasSystemAttributeProperties = fixedResource.listProperties(RRMType.hasSystemAttribute);
        StmtIterator hasAttributeProperties = fixedResource.listProperties(RRMType.hasAttribute);

        boolean hasAttributes = false;
        // Both iterators are checked before either is used up, so SPEC-ATTRIBUTES is only opened
        // when at least one definition follows. A link type with no attributes gives an empty
        // SPEC-RELATION-TYPE.
        if (hasSystemAttributeProperties.hasNext() || hasAttributeProperties.hasNext()) {
            hasAttributes = true;
        }
        
        if (hasAttributes) {
            xmlWriter.startTag("SPEC-ATTRIBUTES", null);
        }
        while (hasSystemAttributeProperties.hasNext()) {
            Statement next = hasSystemAttributeProperties.next();
            
            String attDefUri = next.getResource().getURI();
            convertAttributeDefinitonToReqIFFormat(linkType, attDefUri, xmlWriter, extendedMetadataWriter);
        }
        while (hasAttributeProperties.hasNext()) {
            Statement next = hasAttributeProperties.next();
            
            String attDefUri = next.getResource().getURI();
            convertAttributeDefinitonToReqIFFormat(linkType, attDefUri, xmlWriter, extendedMetadataWriter);
            
        }
        
        if (hasAttributes) {
            xmlWriter.endTag("SPEC-ATTRIBUTES");
        }
        
        xmlWriter.endTag("SPEC-RELATION-TYPE");
        
        extendedMetadataWriter.startTag("SPEC-RELATION-TYPE-EXTENSION", null);
        
        extendedMetadataWriter.startTag("SPEC-TYPE-REF", null, false);
        extendedMetadataWriter.append(identifier);
        extendedMetadataWriter.endTag("SPEC-TYPE-REF", false);
        
        if (fixedResource.hasProperty(OWL.sameAs)) {
            Statement property = fixedResource.getProperty(OWL.sameAs);
            extendedMetadataWriter.startTag("SAME-AS", null, false);
            extendedMetadataWriter.append(property.getResource().getURI());
            extendedMetadataWriter.endTag("SAME-AS", false);
        }
        
        if (fixedResource.hasProperty(RRMType.actionId)) {
            Statement property = fixedResource.getProperty(RRMType.actionId);
            extendedMetadataWriter.startTag("ACTION-ID", null, false);
            extendedMetadataWriter.append(property.getString());
            extendedMetadataWriter.endTag("ACTION-ID", false);
        }
        
        if (fixedResource.hasProperty(RRS30.subjectToObjectLabel)) {
            Statement property = fixedResource.getProperty(RRS30.subjectToObjectLabel);
            extendedMetadataWriter.startTag("SUBJECT-TO-OBJECT-LABEL", null, false);
            String escapedPropValue = null;
            if (property.getString() != null) {
                // Direction labels are user text, so they are XML-escaped before being appended
                // raw into the element.
                escapedPropValue = XMLUtil.escapeStringForXML(property.getString());
            }
            extendedMetadataWriter.append(escapedPropValue);
            extendedMetadataWriter.endTag("SUBJECT-TO-OBJECT-LABEL", false);
        }
        
        if (fixedResource.hasProperty(RRS30.objectToSubjectLabel)) {
            Statement property = fixedResource.getProperty(RRS30.objectToSubjectLabel);
            extendedMetadataWriter.startTag("OBJECT-TO-SUBJECT-LABEL", null, false);
            String escapedPropValue = null;
            if (property.getString() != null) {
                escapedPropValue = XMLUtil.escapeStringForXML(property.getString());
            }
            extendedMetadataWriter.append(escapedPropValue);
            extendedMetadataWriter.endTag("OBJECT-TO-SUBJECT-LABEL", false);
        }
        
        extendedMetadataWriter.endTag("SPEC-RELATION-TYPE-EXTENSION");
    }
    
    /**
     * Writes one SPEC-RELATION from the subject's spec object to the object's, with its link type
     * reference. The link, endpoint and type URIs are registered in the mapping on first use. A
     * SPEC-RELATION-EXTENSION is written only when at least one element ID or label is non-empty,
     * and it holds only the non-empty ones.
     */
    public void convertLinkToReqIF(String linkUri, String subject, String object, String linkType, String objectElementId, String objectElementLabel, 
            String subjectElementId, String subjectElementLabel, String lastModified, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter) {
    	
    	
        String identifier = idMappingForExport.getIDAndSetIfNotExist(linkUri);
        
        String sourceID = idMappingForExport.getIDAndSetIfNotExist(subject);
        String targetID = idMappingForExport.getIDAndSetIfNotExist(object);
        String linkTypeID = idMappingForExport.getIDAndSetIfNotExist(linkType);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }
        xmlWriter.startTag("SPEC-RELATION",  params);

        xmlWriter.startTag("SOURCE", null);
        xmlWriter.startTag("SPEC-OBJECT-REF", null, false);
        xmlWriter.append(sourceID);
        xmlWriter.endTag("SPEC-OBJECT-REF", false);
        xmlWriter.endTag("SOURCE");

        xmlWriter.startTag("TARGET", null);
        xmlWriter.startTag("SPEC-OBJECT-REF", null, false);
        xmlWriter.append(targetID);
        xmlWriter.endTag("SPEC-OBJECT-REF", false);
        xmlWriter.endTag("TARGET");

        xmlWriter.startTag("TYPE", null);
        xmlWriter.startTag("SPEC-RELATION-TYPE-REF", null, false);
        xmlWriter.append(linkTypeID);
        xmlWriter.endTag("SPEC-RELATION-TYPE-REF", false);
        xmlWriter.endTag("TYPE");

        xmlWriter.endTag("SPEC-RELATION");
        
        if ((objectElementLabel != null && objectElementLabel.length() > 0) ||
            (objectElementId != null && objectElementId.length() > 0) ||
            (subjectElementLabel != null && subjectElementLabel.length() > 0) ||
            (subjectElementId != null && subjectElementId.length() > 0)) {
            
            extendedMetadataWriter.startTag("SPEC-RELATION-EXTENSION", null);
            extendedMetadataWriter.startTag("SPEC-RELATION-REF", null, false);
            extendedMetadataWriter.append(identifier);
            extendedMetadataWriter.endTag("SPEC-RELATION-REF", false);
            
            if (objectElementId != null && objectElementId.length() > 0) {
                extendedMetadataWriter.startTag("OBJECT-ELEMENT-ID", null, false);
                extendedMetadataWriter.append(objectElementId);
                extendedMetadataWriter.endTag("OBJECT-ELEMENT-ID", false);
            }
            if (objectElementLabel != null && objectElementLabel.length() > 0) {
                extendedMetadataWriter.startTag("OBJECT-ELEMENT-LABEL", null, false);
                // Labels are escaped because they are free text. Element IDs are appended
                // unchanged.
                extendedMetadataWriter.append(XMLUtil.escapeStringForXML(objectElementLabel));
                extendedMetadataWriter.endTag("OBJECT-ELEMENT-LABEL", false);
            }
            if (subjectElementId != null && subjectElementId.length() > 0) {
                extendedMetadataWriter.startTag("SUBJECT-ELEMENT-ID", null, false);
                extendedMetadataWriter.append(subjectElementId);
                extendedMetadataWriter.endTag("SUBJECT-ELEMENT-ID", false);
            }
            if (subjectElementLabel != null && subjectElementLabel.length() > 0) {
                extendedMetadataWriter.startTag("SUBJECT-ELEMENT-LABEL", null, false);
                extendedMetadataWriter.append(XMLUtil.escapeStringForXML(subjectElementLabel));
                extendedMetadataWriter.endTag("SUBJECT-ELEMENT-LABEL", false);
            }
            
            extendedMetadataWriter.endTag("SPEC-RELATION-EXTENSION");
        }
        
        
    }

    /**
     * Writes a data type as the matching DATATYPE-DEFINITION element. Its attributes carry ID,
     * timestamp, name, description and MIN/MAX bounds, plus a string MAX-LENGTH, a default integer
     * range or a real ACCURACY. Enumeration types list their values under SPECIFIED-VALUES. Then
     * an extension is written when the type has a sameAs or an xsd:date or xsd:time value type,
     * and another for each enumeration value with a sameAs. Returns the type's title.
     */
    public String convertDataTypeToReqIFFormat(String lastModified, String dataType, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter, List<String> enumTypes)
            throws Exception {
        Resource typeResource = projectTypeSystem.getTypeResource(dataType);

        String longName = null;

        String desc = null;
        if (typeResource.hasProperty(DCTerms.title)) {
            Statement property = typeResource.getProperty(DCTerms.title);
            longName = property.getString();
        }

        if (typeResource.hasProperty(DCTerms.description)) {
            Statement property = typeResource.getProperty(DCTerms.description);
            desc = property.getString();
        }
        
        Resource fixedResource = typeResource; // Only need to check later if we implement the fixResource function

        String identifier = idMappingForExport.getIDAndSetIfNotExist(dataType);
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        if (lastModified == null) {
            lastModified = getLastModifiedTimestamp(dataType);
        }
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }

        if (longName != null) {
            params.put("LONG-NAME", longName);
        }

        if (desc != null) {
            params.put("DESC", desc);
        }

        // The kind comes from the value type. An original data type recorded in the mapping for
        // this URI takes precedence over the value type.
        String attributeTypeFromRange = getAttributeTypeFromRangeResource(fixedResource, dataType);
        String dataTypeDef = getDatatypeDefinitionTypeString(attributeTypeFromRange);

        if (fixedResource.hasProperty(RRMType.minValue)) {
            Statement property = fixedResource.getProperty(RRMType.minValue);
            String attrVal = property.getString(); // TODO: Should use the
                                                   // correct type
            if ("DATATYPE-DEFINITION-DATE".equals(dataTypeDef) && attrVal != null && attrVal.length() > 0 && !attrVal.matches(".*T\\d.*")) {
                attrVal = attrVal + "T00:00:00";
            }
            params.put("MIN", attrVal);
        }

        if (fixedResource.hasProperty(RRMType.maxValue)) {
            Statement property = fixedResource.getProperty(RRMType.maxValue);
            String attrVal = property.getString(); // TODO: Should use the
                                                   // correct type
            if ("DATATYPE-DEFINITION-DATE".equals(dataTypeDef) && attrVal != null && attrVal.length() > 0 && !attrVal.matches(".*T\\d.*")) {
                attrVal = attrVal + "T00:00:00";
            }
            params.put("MAX", attrVal);
        }

        if (fixedResource.hasProperty(RRMType.enumEntries)) {
            dataTypeDef = getDatatypeDefinitionTypeString("ENUMERATION");
        }
        
        // Strings get the original string size as MAX-LENGTH when it is known,
        // otherwise a default of 1000.
        if ("DATATYPE-DEFINITION-STRING".equals(dataTypeDef)) {
            // With an original size of 255 recorded at import, MAX-LENGTH is 255. With a size of
            // zero or below, or no mapping, it is 1000.
            int stringMaxLenght = REQIF_MAX_STRING_LENGTH_DEFAULT;
            MappingValue mappingValueForUri = idMappingForExport.getMappingValueForUri(dataType);
            if (mappingValueForUri != null && mappingValueForUri.getOriginalStringSize() > 0) {
                stringMaxLenght = mappingValueForUri.getOriginalStringSize();
            }
            params.put("MAX-LENGTH", String.valueOf(stringMaxLenght));
        }
        
        // Integer types without bounds get the full Java int range, -2147483648 to 2147483647, so
        // MIN and MAX are always present on INTEGER definitions.
        if ("DATATYPE-DEFINITION-INTEGER".equals(dataTypeDef)) {
            if (!params.containsKey("MAX")) {
                params.put("MAX", Integer.toString(Integer.MAX_VALUE));        
            }
            if (!params.containsKey("MIN")) {
                params.put("MIN", Integer.toString(Integer.MIN_VALUE));            
            }
        }
        
        // Real types are given an ACCURACY of 10.
        if ("DATATYPE-DEFINITION-REAL".equals(dataTypeDef)) {
            if (!params.containsKey("ACCURACY")) {
                params.put("ACCURACY", Integer.toString(10));            
            }
        }
        
        xmlWriter.startTag(dataTypeDef, params);

        if (fixedResource.hasProperty(RRMType.enumEntries)) { // Enumeration
            Statement enumEntries = fixedResource.getProperty(RRMType.enumEntries);
            if (enumEntries != null) {
                Seq enumEntriesSeq = enumEntries.getSeq();

                if (enumEntriesSeq != null) {
                    xmlWriter.startTag("SPECIFIED-VALUES", null);  
                    // RDF Seq indexes start at 1, hence the loop from 1 up to and including size.
                    for (int i = 1; i <= enumEntriesSeq.size(); i++) {
                        Resource entryItem = enumEntriesSeq.getResource(i);
                        String uri = entryItem.getURI();
                        // The value URI is rebased onto this data type's URI before the ID lookup
                        // (see fixupEnumEntryUrl), so the value ID is tied to the type being
                        // written.
                        uri = fixupEnumEntryUrl(uri, dataType);
                        String enumidentifier = idMappingForExport.getEnumValueId(uri, dataType);
                        
                        // A fresh map per value keeps the type's own MIN, MAX and LENGTH
                        // attributes off the ENUM-VALUE elements.
                        params = new HashMap<String, String>();
                        params.put("IDENTIFIER", enumidentifier);
                        if (lastModified != null) {
                            params.put("LAST-CHANGE", lastModified);
                        }
                        if (entryItem.hasProperty(DCTerms.title)) {
                            String val = entryItem.getProperty(DCTerms.title).getString();
                            params.put("LONG-NAME", val);
                        }
                        if (entryItem.hasProperty(DCTerms.description)) {
                            String val = entryItem.getProperty(DCTerms.description).getString();
                            params.put("DESC", val);
                        }

                        xmlWriter.startTag("ENUM-VALUE", params);
                            xmlWriter.startTag("PROPERTIES", null);
                        /*
                         * <PROPERTIES> <EMBEDDED-VALUE KEY="1"
                         * OTHER-CONTENT="ARTIFACT-FORMAT:REQIF-MODULE" /> </PROPERTIES>
						 */
                                params = new HashMap<String, String>();
                                // The KEY is chosen as follows. An int or integer value is written
                                // as is, with empty OTHER-CONTENT. A string naming a known
                                // artifact format gives that format's integer as KEY and the
                                // string as OTHER-CONTENT. Any other string becomes the KEY
                                // itself, with a warning logged. An entry without rdf:value gets
                                // an EMBEDDED-VALUE with no attributes.
                                if (entryItem.hasProperty(RDF.value)) {
                                    Statement property = entryItem.getProperty(RDF.value);
                                    RDFDatatype datatype = property.getLiteral().getDatatype();
                                    if (datatype == XSDDatatype.XSDint || datatype == XSDDatatype.XSDinteger) {
                                        int val = entryItem.getProperty(RDF.value).getInt();
                                        params.put("KEY", String.valueOf(val));
                                        params.put("OTHER-CONTENT", "");
                                    } else {
                                        String value = entryItem.getProperty(RDF.value).getString();
                                        RRMType.ArtifactFormats findArtifactFormat = RRMType.ArtifactFormats.findArtifactFormat(value);
                                        
                                        if (findArtifactFormat != null) {
                                            params.put("KEY", String.valueOf(findArtifactFormat.getIntValue()));
                                            params.put("OTHER-CONTENT", value);
                                        } else {
                                            params.put("KEY", value);
                                            params.put("OTHER-CONTENT", "");
                                            LogFactory.getLog(this.getClass()).warn("Outputting an Enumeration key with a non-int value: " + value);
                                        }
                                    }
                                }
                                xmlWriter.startTag("EMBEDDED-VALUE", params, false);
                                xmlWriter.endTag("EMBEDDED-VALUE", false);
                            xmlWriter.endTag("PROPERTIES");
                        xmlWriter.endTag("ENUM-VALUE");
                    }
                    xmlWriter.endTag("SPECIFIED-VALUES");  
                }
            }
        }
        xmlWriter.endTag(dataTypeDef);
        
        boolean isTimeOrDate = false;
        // ReqIF has one DATE kind for xsd:date, dateTime and time, so for date and time the exact
        // XSD URI is kept in a DATETIMETYPE extension. xsd:dateTime gets none.
        String dataTypeUri = getDataTypeUriFromRangeResource(fixedResource, dataType);
        if (XSDDatatype.XSDdate.getURI().equals(dataTypeUri) || XSDDatatype.XSDtime.getURI().equals(dataTypeUri)) {
            isTimeOrDate = true;
        }
        
        if (fixedResource.hasProperty(OWL.sameAs) || isTimeOrDate) {
            extendedMetadataWriter.startTag("DATATYPE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix(), null);
            
            // The extension refers to the data type through the ref name of its kind, e.g.
            // DATATYPE-DEFINITION-DATE-REF.
            String dataTypeRefString = getDataTypeRefString(attributeTypeFromRange);
            extendedMetadataWriter.startTagIgnorePrefix(dataTypeRefString, null, false);
            extendedMetadataWriter.append(identifier);
            extendedMetadataWriter.endTagIgnorePrefix(dataTypeRefString, false);

            if (fixedResource.hasProperty(OWL.sameAs)) {
                Statement property = fixedResource.getProperty(OWL.sameAs);
                extendedMetadataWriter.startTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
                String sameAs = transformToPublicSameAs(property.getResource().getURI());
                extendedMetadataWriter.append(sameAs);
                extendedMetadataWriter.endTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
            }

            if (isTimeOrDate) {
                extendedMetadataWriter.startTag("DATETIMETYPE", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
                extendedMetadataWriter.append(dataTypeUri);
                extendedMetadataWriter.endTag("DATETIMETYPE", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
            }
            
            extendedMetadataWriter.endTag("DATATYPE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix());
        }

        // A second pass over the entries writes a separate DATATYPE-DEFINITION-EXTENSION for each
        // value carrying owl:sameAs, keyed by the value's ID under this type's URI.
        if (fixedResource.hasProperty(RRMType.enumEntries)) { // Enumeration
            Statement enumEntries = fixedResource.getProperty(RRMType.enumEntries);
            if (enumEntries != null) {
                Seq enumEntriesSeq = enumEntries.getSeq();
                for (int i = 1; i <= enumEntriesSeq.size(); i++) {
                    Resource entryItem = enumEntriesSeq.getResource(i);
                    String uri = entryItem.getURI();
                    
                    String sameAs = RDFUtil.getValue(entryItem, OWL.sameAs);
                    if (sameAs != null) {
                        extendedMetadataWriter.startTag("DATATYPE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix(), null);
                        
                        String enumidentifier = idMappingForExport.getEnumValueId(uri, fixedResource.getURI());
                        
                        extendedMetadataWriter.startTagIgnorePrefix("DATATYPE-DEFINITION-ENUMERATION-REF", null, false);
                        extendedMetadataWriter.append(enumidentifier);
                        extendedMetadataWriter.endTagIgnorePrefix("DATATYPE-DEFINITION-ENUMERATION-REF", false);

                        
                        extendedMetadataWriter.startTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
                        extendedMetadataWriter.append(sameAs);
                        extendedMetadataWriter.endTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
                        
                        extendedMetadataWriter.endTag("DATATYPE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix());
                    }
                    
                }
            }
        }
        
        return longName;
    }
    
    /**
     * Replaces everything before the first "#" with conceptUrl. For example, ".../typeA#v1" with
     * conceptUrl ".../typeB" becomes ".../typeB#v1". Null, a URL without "#", or one starting with
     * "#" comes back unchanged.
     */
    private String fixupEnumEntryUrl(String enumEntryUrl, String conceptUrl) {
        String ret = enumEntryUrl;
        if (enumEntryUrl != null) {
            int i = enumEntryUrl.indexOf("#");
            if (i > 0) {
                ret = conceptUrl + enumEntryUrl.substring(i);
            }
        }
        return ret;
    }

    /**
     * Writes an empty DATATYPE-DEFINITION-XHTML named XHTMLString for the given data type URI. It
     * adds an extension marking it sameAs xsd:string. With no timestamp given, it borrows the
     * last-modified time of the project's well-known String type.
     */
    public void createXHTMLStringDataTypeToReqIFFormat(String lastModified, String dataType, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter) throws Exception {
        String longName = XHTML_STRING_DUMMY_TYPE_NAME;
        String identifier = idMappingForExport.getIDAndSetIfNotExist(dataType);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        if (lastModified == null) {
            Resource stringAttType = projectTypeSystem.getWellKnownAttributeType(RRMType.WellKnownAttributeType.String);
            if (stringAttType != null) {
                String stringTypeUri = stringAttType.getURI();
                if (stringTypeUri != null) {
                    lastModified = getLastModifiedTimestamp(stringTypeUri);
                }
            }
        }
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }
        params.put("LONG-NAME", longName);

        String dataTypeDef = "DATATYPE-DEFINITION-XHTML";
        xmlWriter.startTag(dataTypeDef, params);
        xmlWriter.endTag(dataTypeDef);
        
        String dataTypeRefString = "DATATYPE-DEFINITION-XHTML-REF";
        extendedMetadataWriter.startTag("DATATYPE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix(), null);
        extendedMetadataWriter.startTagIgnorePrefix(dataTypeRefString, null, false);
        extendedMetadataWriter.append(identifier);
        extendedMetadataWriter.endTagIgnorePrefix(dataTypeRefString, false);

        extendedMetadataWriter.startTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
        extendedMetadataWriter.append(XSDDatatype.XSDstring.getURI());
        extendedMetadataWriter.endTag("SAME-AS", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);

        extendedMetadataWriter.endTag("DATATYPE-DEFINITION-EXTENSION", XmlNamespaces.IBMPublicReqIF.getPrefix());

    }

    /**
     * Opens the document. It writes REQ-IF with its namespace declarations and the complete
     * THE-HEADER, then leaves CORE-CONTENT and REQ-IF-CONTENT open for generateEndCoreContent to
     * close. Each call gives the header a new generated identifier. CREATION-TIME is the current
     * time formatted with a literal Z suffix, and the tool ID and title include the build version.
     */
    public void generateStart(XMLWriter xmlWriter) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("xmlns", "http://www.omg.org/spec/ReqIF/20110401/reqif.xsd");
        parameters.put("xmlns:reqif", "http://www.omg.org/spec/ReqIF/20110401/reqif.xsd");
        parameters.put("xmlns:xhtml", "http://www.w3.org/1999/xhtml");
        parameters.put("xmlns:rm", "http://www.ibm.com/rm");
        parameters.put("xmlns:" + XmlNamespaces.IBMPublicReqIF.getPrefix(), XmlNamespaces.IBMPublicReqIF.getURL());
        parameters.put("xmlns:reqif-common", "http://www.prostep.org/reqif");
        parameters.put("xsi:schemaLocation", "http://www.omg.org/spec/ReqIF/20110401/reqif.xsd reqif.xsd");
        parameters.put("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

        xmlWriter.startTag("REQ-IF", parameters);
        xmlWriter.startTag("THE-HEADER", null);
        // The map is cleared so the header element gets only its IDENTIFIER, not the namespace
        // entries again.
        parameters.clear();
        
        String identifier = idMappingForExport.generateAlternateID();
        parameters.put("IDENTIFIER", identifier);
        xmlWriter.startTag("REQ-IF-HEADER", parameters);

        xmlWriter.startTag("CREATION-TIME", null, false);
        xmlWriter.append(DateFormatUtil.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Date()));
        xmlWriter.endTag("CREATION-TIME", false);

        // REPOSITORY-ID is written as an empty element.
        xmlWriter.startTag("REPOSITORY-ID", null, false);
        xmlWriter.endTag("REPOSITORY-ID", false);

        xmlWriter.startTag("REQ-IF-TOOL-ID", null, false);
        xmlWriter.append("IBM Rational Requirements");
        xmlWriter.append(" ");
        xmlWriter.append(CreateProjectTemplateTask.getBuildVersion());
        xmlWriter.endTag("REQ-IF-TOOL-ID", false);

        xmlWriter.startTag("REQ-IF-VERSION", null, false);
        xmlWriter.append("1.0");
        xmlWriter.endTag("REQ-IF-VERSION", false);

        xmlWriter.startTag("SOURCE-TOOL-ID", null, false);
        xmlWriter.append("IBM Rational Requirements");
        xmlWriter.append(" ");
        xmlWriter.append(CreateProjectTemplateTask.getBuildVersion());
        xmlWriter.endTag("SOURCE-TOOL-ID", false);

        xmlWriter.startTag("TITLE", null, false);
        // The title uses Date.toString, so its text follows the server's default time zone and
        // format.
        xmlWriter.append("IBM Rational Requirements " + (new Date()).toString());
        xmlWriter.endTag("TITLE", false);

        xmlWriter.endTag("REQ-IF-HEADER");
        xmlWriter.endTag("THE-HEADER");

        xmlWriter.startTag("CORE-CONTENT", null);
        xmlWriter.startTag("REQ-IF-CONTENT", null);
    }

    /**
     * Writes an empty SPEC-RELATION-GROUPS element; no groups are produced.
     */
    public void generateSpecRelationGroups(XMLWriter xmlWriter) {
        xmlWriter.startTag("SPEC-RELATION-GROUPS", null);
        xmlWriter.endTag("SPEC-RELATION-GROUPS", true);
    }

    /**
     * Closes the two elements that generateStart left open, in reverse order.
     */
    public void generateEndCoreContent(XMLWriter xmlWriter) {
        xmlWriter.endTag("REQ-IF-CONTENT", true);
        xmlWriter.endTag("CORE-CONTENT", true);
    }

    /**
     * Closes the root element. It must come after generateEndCoreContent and any extension
     * sections placed inside the root.
     */
    public void generateEnd(XMLWriter xmlWriter) {
        xmlWriter.endTag("REQ-IF", true);
    }

    /**
     * Writes one ATTRIBUTE-DEFINITION-<kind> element with its TYPE reference and extension
     * metadata, and returns its title, or null when the definition is omitted. The kind and
     * referenced data type are settled in increasing priority. First the definition's range. Then
     * an original xsd:ENTITY type from import, which forces XHTML. Then an original data type
     * reference already in this export, whose ID is kept. Last, title, description, primary text
     * and heading are forced to XHTML, pointing at the well-known XHTML string type unless the
     * original reference is already XHTML.
     */
    private String convertAttributeDefinitonToReqIFFormat(String ofType, String attDefUri, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter) throws Exception {
        String title = null;
        boolean attributeToOmit = isAttributeToOmit(attDefUri, projectTypeSystem);
        if (attributeToOmit) {
            return null;
        }
        String attDefIdentifier = idMappingForExport.getIDAndSetIfNotExist(attDefUri);
        String attTypeIdentifier = null;
        Resource attributeDefinition = projectTypeSystem.getAttributeDefinition(attDefUri);
        String lastModifiedTime = getLastModifiedTimestamp(attDefUri);
        Resource attributeType = null;
        
        String attTypeUri = null;
        if (attributeDefinition.hasProperty(RRMType.range)) {
            Statement range = attributeDefinition.getProperty(RRMType.range);
            Resource attTypeResource = range.getResource();
            attTypeUri = attTypeResource.getURI();
            attributeType = projectTypeSystem.getAttributeType(attTypeUri);
        }
        
        if (attTypeUri != null) {
            attTypeIdentifier = idMappingForExport.getIDAndSetIfNotExist(attTypeUri);
        }
        
        String attributeTypeFromRange = null;
        String originalAttributeTypeReference = null; 
        String originalAttTypeID = null;

        // If the mapping value has a stored original type of xsd:entity we
        // output the attribute definition type as XHTML, no matter what the
        // actual type value in RRC is.
        MappingValue mappingValueForUri = idMappingForExport.getMappingValueForUri(attDefUri);
        if (mappingValueForUri != null) {
            String originalAttDefType = mappingValueForUri.getOriginalAttDefType();
            // An original ENTITY type fixes the kind as XHTML. The range type is still recorded,
            // so it stays among the referenced attribute types.
            if (originalAttDefType != null && XSDDatatype.XSDENTITY.getURI().equals(originalAttDefType)) {
                attributeTypeFromRange = "XHTML";
                if (attTypeUri != null) {
                    referencedAttributeTypes.add(attTypeUri);
                }
            }
            originalAttributeTypeReference = mappingValueForUri.getOriginalDataTypeReference();
            if (originalAttributeTypeReference != null) {
                // getIDForUri only looks the reference up. The original data type is reused only
                // when something has already registered it in this export; otherwise the range's
                // ID stays.
                String identifier = idMappingForExport.getIDForUri(originalAttributeTypeReference);
                //If the stored original data type reference does exist in the
                //export file look it up in RRC and use its correspondent ID
                //for output.
                if (identifier != null) {
                    originalAttTypeID = idMappingForExport.getIDAndSetIfNotExist(originalAttributeTypeReference);
                    attTypeIdentifier = originalAttTypeID;
                    referencedAttributeTypes.add(originalAttributeTypeReference);
                }
            }
        }

        String titleValueAddDefId = idMappingForExport.getIDAndSetIfNotExist(titleAttDef);
        String descriptionAttDefId = idMappingForExport.getIDAndSetIfNotExist(descriptionAttDef);
        String ptAttDefId = idMappingForExport.getIDAndSetIfNotExist(primaryTextAttDef);
        String headingAttDefId = idMappingForExport.getIDAndSetIfNotExist(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);
        
        if (attributeTypeFromRange == null) {
            attributeTypeFromRange = getAttributeTypeFromRange(attributeType, attTypeUri);
        }

        // The comparison is by mapped ID, so a URI that maps to the same ID as title, description,
        // primary text or heading is treated as that definition.
        if (attDefIdentifier.equals(titleValueAddDefId)  || attDefIdentifier.equals(descriptionAttDefId) || attDefIdentifier.equals(ptAttDefId) || attDefIdentifier.equals(headingAttDefId)) {
            // We always export title, description, primary text and heading attributes to ReqIF as XHTML
            attributeTypeFromRange = "XHTML";
            
            // Keep the original type reference if it is already an XHTML type
            boolean ignore = false;
            if (originalAttTypeID != null && originalAttributeTypeReference != null) {
                Resource attributeType2 = projectTypeSystem.getAttributeType(originalAttributeTypeReference);
                if (attributeType2 != null) {
                    String attributeTypeFromRange2 = getAttributeTypeFromRange(attributeType2, originalAttributeTypeReference);
                    if ("XHTML".equals(attributeTypeFromRange2)) {
                        ignore = true;
                    }
                }
            }
            if (!ignore) {
                attTypeIdentifier = idMappingForExport.getIDAndSetIfNotExist(RRMReqIF.DATATYPE_XHTML_STRING_WELL_KNOWN_URI);
            }
        }

        String attributeDefinitionTypeString = getAttributeDefinitionTypeString(attributeTypeFromRange);
        String attributeDefinitionTypeRefString = getAttributeDefinitionTypeRefString(attributeTypeFromRange);
        String dataTypeRefString = getDataTypeRefString(attributeTypeFromRange);

        String desc = null;
        
        if (attributeDefinition.hasProperty(DCTerms.title)) {
            Statement property = attributeDefinition.getProperty(DCTerms.title);
            title = property.getString();
            
            // With common-name export on, a definition whose sameAs is in
            // commonAttDefSameAsExportMap takes the ReqIF name as its title. For example,
            // dcterms:description gives ReqIF.Description. Any other sameAs keeps the project
            // title.
            if (Config.getInstance().isReqIFExportCommonNames() && attributeDefinition.hasProperty(OWL.sameAs)) {
                Statement sameAsProperty = attributeDefinition.getProperty(OWL.sameAs);
                String sameAsUri = sameAsProperty.getResource().getURI();
                String commonName = commonAttDefSameAsExportMap.get(sameAsUri);
                if (commonName != null) {
                    title = commonName;
                }
            }
        }
        if (attributeDefinition.hasProperty(DCTerms.description)) {
            Statement property = attributeDefinition.getProperty(DCTerms.description);
            desc = property.getString();
        }
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", attDefIdentifier);
        if (lastModifiedTime != null) {
            params.put("LAST-CHANGE", lastModifiedTime);
        }
        params.put("IS-EDITABLE", "true");

        if (title != null) {
            params.put("LONG-NAME", title);
        }
        
        if (desc != null) {
            params.put("DESC", desc);
        }
        
        // MULTI-VALUED is written only for enumeration definitions, even when other definitions
        // carry the flag.
        if (attributeDefinition.hasProperty(RRMType.multiValued)) {
            if ("ATTRIBUTE-DEFINITION-ENUMERATION".equals(attributeDefinitionTypeString)) {
                Statement property = attributeDefinition.getProperty(RRMType.multiValued);
                boolean multiValued = property.getBoolean();
                params.put("MULTI-VALUED", String.valueOf(multiValued));
            }
        }

        xmlWriter.startTag(attributeDefinitionTypeString, params);

        xmlWriter.startTag("TYPE", null);
        xmlWriter.startTag(dataTypeRefString, null, false);
        xmlWriter.append(attTypeIdentifier);
        xmlWriter.endTag(dataTypeRefString, false);

        xmlWriter.endTag("TYPE");
        xmlWriter.endTag(attributeDefinitionTypeString);
        // Passing null as headingSameAsUri makes the extension take SAME-AS from the definition's
        // own owl:sameAs.
        writeExtendedAttDefMetadata(extendedMetadataWriter, attDefIdentifier, attributeDefinition, attributeDefinitionTypeRefString, attDefUri, null);

        return title;
    }

    /**
     * Writes one SPEC-OBJECT for an artifact. It fixes the artifact's values for export, assigns
     * its ReqIF ID and stores it on the artifact, and writes TYPE and VALUES. It then keeps
     * artifacts that have diagrams for convertDiagramAssets, and writes a SPEC-OBJECT-EXTENSION
     * when the artifact has any extension data. Returns the artifact's title value, or null.
     */
    public String convertArtifactToReqIFFormat(String lastModified, String uri, Artifact artifact, XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter, List<String> enumTypes,
            String primaryTextAttDefUri, String dcTermsIdentifierAttrDef, String titleAttDef, byte[] base64EncodedBinary) throws UnsupportedEncodingException {
        // get type
        String ofType = null;
        List<String> ofTypeList = artifact.getOfTypeList();
        if (!ofTypeList.isEmpty()) {
            // spec object can only have one type according to ReqIF spec
            ofType = ofTypeList.get(0);
        }

        ArtifactModelExportFixer artifactModelFixer = new ArtifactModelExportFixer(projectUri, httpContext.getConfiguration(), httpContext, importWarnings, enumTypes, idMappingForExport, primaryTextAttDefUri, wrappedResourceMap, wrapperResourceToWrappedIDMap);
        artifactModelFixer.fixResource(uri, artifact, null);

        String identifier = idMappingForExport.getIDAndSetIfNotExist(uri);
        // The ID is stored on the artifact object itself, so anything holding the artifact later
        // sees its ReqIF ID.
        artifact.setId(identifier);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        if (lastModified != null) {
            params.put("LAST-CHANGE", lastModified);
        }

        xmlWriter.startTag("SPEC-OBJECT", params);

        String name; 
        // The fixer reports whether the primary text holds heading and body together, which
        // updateTypeAndAttributeValues needs in order to split a heading.
        name = updateTypeAndAttributeValues(artifact, xmlWriter, ArtifactType.ARTIFACT, base64EncodedBinary, primaryTextAttDefUri, dcTermsIdentifierAttrDef, titleAttDef, ofType, artifactModelFixer.isContainsCombinedHeadingAndPrimaryText());

        xmlWriter.endTag("SPEC-OBJECT");
        
        boolean isHeading = false;
        String boundArtifact = null;
        if (artifact instanceof Binding) {
            Boolean heading = ((Binding) artifact).isHeading();
            if (heading != null) {
                isHeading = heading;
            }
            boundArtifact = ((Binding) artifact).getBoundArtifact();
        }
        
        // A null flag counts as no generated title.
        Boolean hasServerGeneratedTitleVal = artifact.hasServerGeneratedTitle();
        boolean isGeneratedTitle = false;
        if (hasServerGeneratedTitleVal != null) {
            isGeneratedTitle = hasServerGeneratedTitleVal;
        }

        boolean hasDiagram = artifact.hasDiagram(); 
        boolean hasDiagramImage = artifact.hasDiagramImage();

        if (hasDiagram || hasDiagramImage) {
          diagramArtifacts.add(artifact);
        }
        
        // Extension data for artifacts (heading, generated title, RRC content, collection, wrapped resource, core artifact, diagrams)
        if (artifact.getWrappedResourceUrl() != null || isHeading || boundArtifact != null || isGeneratedTitle || artifact.isRRCArtifact() || artifact.isNonEmptyCollection() || hasDiagram || hasDiagramImage) {
            extendedMetadataWriter.startTag("SPEC-OBJECT-EXTENSION", null);

            extendedMetadataWriter.startTagNoPrefix("SPEC-OBJECT-REF", false);
            extendedMetadataWriter.append(identifier);
            extendedMetadataWriter.endTagNoPrefix("SPEC-OBJECT-REF", false);

            if (isHeading) {
                extendedMetadataWriter.startTag("HEADING", null, false);
                extendedMetadataWriter.append(String.valueOf(isHeading));
                extendedMetadataWriter.endTag("HEADING", false);
            }

            if (isGeneratedTitle) {
                extendedMetadataWriter.startTag("HAS-SERVER-GENERATED-TITLE", null, false);
                extendedMetadataWriter.append(String.valueOf(isGeneratedTitle));
                extendedMetadataWriter.endTag("HAS-SERVER-GENERATED-TITLE", false);
            }
            
            if (artifact.isRRCArtifact()) {
                String rrcContent = artifact.getRrcContent();
                // RRC content is escaped with escapeRRCStringForXML. A null content becomes an
                // empty element, and double quotes are left as they are.
                String escapeRRCStringForXML = escapeRRCStringForXML(rrcContent);
                
                extendedMetadataWriter.startTag("RRC-CONTENT", null, false);
                extendedMetadataWriter.append(escapeRRCStringForXML);
                extendedMetadataWriter.endTag("RRC-CONTENT", false);
            }

            if (artifact.isNonEmptyCollection()) {
                extendedMetadataWriter.startTag("COLLECTION", null);

                List<String> containedArtifacts = artifact.getContainedArtifacts();
                // Contained artifacts are appended as the artifact holds them, without a mapping
                // lookup.
                for (String containedArtifact : containedArtifacts) {
                    extendedMetadataWriter.startTag("SPEC-OBJECT-REF", null, false);
                    extendedMetadataWriter.append(containedArtifact);
                    extendedMetadataWriter.endTag("SPEC-OBJECT-REF", false);
                }

                extendedMetadataWriter.endTag("COLLECTION");
            }

            if (artifact.getWrappedResourceUrl() != null) {
                String wrappedResourceidentifier = idMappingForExport.getIDAndSetIfNotExist(artifact.getWrappedResourceUrl());
                extendedMetadataWriter.startTag("WRAPPED-RESOURCE-REF", null, false);
                extendedMetadataWriter.append(wrappedResourceidentifier);
                extendedMetadataWriter.endTag("WRAPPED-RESOURCE-REF", false);
            }
            
            if (boundArtifact != null) {
                // The bound core artifact is referenced by its mapped ID. It matches the
                // CORE-SPEC-OBJECT written by generateCoreArtifacts for the same URI.
                String boundArtifactId = idMappingForExport.getIDAndSetIfNotExist(boundArtifact);
                extendedMetadataWriter.startTag("CORE-SPEC-OBJECT-REF", null, false);
                extendedMetadataWriter.append(boundArtifactId);
                extendedMetadataWriter.endTag("CORE-SPEC-OBJECT-REF", false);
            }

            if (hasDiagram) {
              extendedMetadataWriter.startTag("rm:DIAGRAM-REF", null, false);
              extendedMetadataWriter.append(artifact.getDiagramID());
              extendedMetadataWriter.endTag("rm:DIAGRAM-REF", false);
            }

            if (hasDiagramImage) {
              extendedMetadataWriter.startTag("rm:DIAGRAM-IMAGE-REF", null, false);
              extendedMetadataWriter.append(artifact.getDiagramImageID());
              extendedMetadataWriter.endTag("rm:DIAGRAM-IMAGE-REF", false);
            }

            extendedMetadataWriter.endTag("SPEC-OBJECT-EXTENSION");
        }

        return name;
    }

    /**
     * Rewrites diagram text so that each wrapped resource URL is replaced with that resource's
     * ReqIF ID; the diagram image gets the same treatment. The URL is first made relative by
     * stripping the front-side server URL, so the front URL followed by "/x" is searched for as
     * "/x". Replacement is plain substring replacement over the whole text, one map entry at a
     * time in map order.
     */
    private void updateReferencedWrappedResourcesInDiagramArtifactContent(Artifact artifact)
    {
      if (artifact.hasDiagram())
      {
        String content = artifact.getDiagram();

        // Iterate over all wrapped resources
        for (Map.Entry<String, WrappedResource> entry : wrappedResourceMap.entrySet())
        {
          String reqifID = entry.getKey();
          WrappedResource wr = entry.getValue();

          String absoluteUrl = wr.getWrappedResourceUrl();
          String relativeUrl = absoluteUrl.replace(Config.getInstance().getRDMFrontSideURL(), "");

          // Replace the relative URL in the diagram with the ReqIF ID
          content = content.replace(relativeUrl, reqifID);
        }

        // Update diagram content with wrapped usages replaced
        artifact.setDiagram(content);
      }

      if (artifact.hasDiagramImage())
      {
        String content = artifact.getDiagramImage();

        // Iterate over all wrapped resources
        for (Map.Entry<String, WrappedResource> entry : wrappedResourceMap.entrySet())
        {
          String reqifID = entry.getKey();
          WrappedResource wr = entry.getValue();

          String absoluteUrl = wr.getWrappedResourceUrl();
          String relativeUrl = absoluteUrl.replace(Config.getInstance().getRDMFrontSideURL(), "");

          // Replace the relative URL in the diagram image with the ReqIF ID
          content = content.replace(relativeUrl, reqifID);
        }

        // Update diagram image content with wrapped usages replaced
        artifact.setDiagramImage(content);
      }
    }

    /**
     * Writes the collected diagram artifacts into a DIAGRAMS section. Each diagram and diagram
     * image becomes an escaped element whose IDENTIFIER matches the DIAGRAM-REF or
     * DIAGRAM-IMAGE-REF in the artifact's extension. Nothing is written when none were collected.
     * It changes the artifacts' diagram content in place, and the list is kept, so a second call
     * writes them all again.
     */
    public void convertDiagramAssets(XMLNamespaceAwareWriter extendedMetadataWriter)
    {
      if (diagramArtifacts != null && !diagramArtifacts.isEmpty())
      {
        extendedMetadataWriter.startTag("DIAGRAMS", null);

        for (Artifact artifact : diagramArtifacts)
        {
          // Update any embedded references to WRs in the diagram content - these
          // should be replaced by the ID for the corresponding WR
          updateReferencedWrappedResourcesInDiagramArtifactContent(artifact);

          // Add diagram
          if (artifact.hasDiagram())
          {
            HashMap<String, String> diagramParams = new HashMap<String, String>();
            diagramParams.put("IDENTIFIER", artifact.getDiagramID());
            extendedMetadataWriter.startTag("DIAGRAM", diagramParams);

            extendedMetadataWriter.append(escapeRRCStringForXML(artifact.getDiagram()));

            extendedMetadataWriter.endTag("DIAGRAM");
          }

          // Add diagram image
          if (artifact.hasDiagramImage())
          {
            HashMap<String, String> diagramParams = new HashMap<String, String>();
            diagramParams.put("IDENTIFIER", artifact.getDiagramImageID());
            extendedMetadataWriter.startTag("DIAGRAM-IMAGE", diagramParams);

            extendedMetadataWriter.append(escapeRRCStringForXML(artifact.getDiagramImage()));

            extendedMetadataWriter.endTag("DIAGRAM-IMAGE");
          }

        }

        extendedMetadataWriter.endTag("DIAGRAMS");
      }
    }

    /**
     * Writes one WRAPPED-RESOURCE per map entry under WRAPPED-RESOURCES, keyed by its ReqIF ID,
     * adding the content type and binary attribute reference when they are set. Nothing is written
     * for a null or empty map, and HashMap iteration order decides the output order.
     */
    public void convertWrappedResources(XMLNamespaceAwareWriter extendedMetadataWriter) {
        if (wrappedResourceMap != null && !wrappedResourceMap.isEmpty()) {
            extendedMetadataWriter.startTag("WRAPPED-RESOURCES", null);
            for (String wrappedResourceID : wrappedResourceMap.keySet()) {
                WrappedResource wrappedResource = wrappedResourceMap.get(wrappedResourceID);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("IDENTIFIER", wrappedResourceID);
                extendedMetadataWriter.startTag("WRAPPED-RESOURCE", params);
                if (wrappedResource.getWrappedResourceContentType() != null) {
                    extendedMetadataWriter.startTag("CONTENT-TYPE", null, false);
                    extendedMetadataWriter.append(wrappedResource.getWrappedResourceContentType());
                    extendedMetadataWriter.endTag("CONTENT-TYPE", false);
                }
                if (wrappedResource.getWrappedResourceBinaryAttribute() != null) {
                    extendedMetadataWriter.startTagNoPrefix("ATTRIBUTE-DEFINITION-XHTML-REF", false);
                    extendedMetadataWriter.append(wrappedResource.getWrappedResourceBinaryAttribute());
                    extendedMetadataWriter.endTagNoPrefix("ATTRIBUTE-DEFINITION-XHTML-REF", false);
                }
                extendedMetadataWriter.endTag("WRAPPED-RESOURCE");
            }
            extendedMetadataWriter.endTag("WRAPPED-RESOURCES");
        }
    }

    /**
     * Exports a view in one of three shapes, chosen by its scope. A public module view with no
     * artifact or type scope is copied into every module in modules. A view tied to a module is
     * written once, for that module. Otherwise a view with no type scope is written on its own,
     * and a view with a type scope and no module writes nothing.
     */
    public void convertViewToReqIF(ReqIFViewDefinition view, GridView viewModel, XMLNamespaceAwareWriter writer, Set<String> modules) {
        String viewUri = view.getViewUri();
        String artifactUrl = viewModel.getScopeArtifactInstance();
        String artifactTypeUrl = viewModel.getScopeArtifactType();
        String scope = viewModel.getScope();

        // Both scope values have isEmpty called on them, so they must be non-null. An empty string
        // means no scope.
        boolean useInAllModules = artifactUrl.isEmpty() && artifactTypeUrl.isEmpty() && Scope.MODULES_PUBLIC.value().equals(scope);
        
        // Personal scopes end the conversion of this view with an exception carrying its title.
        // Nothing has been written for the view at that point.
        if (Scope.MODULES_PRIVATE.value().equals(scope) || Scope.PRIVATE.value().equals(scope)) {
            throw new IllegalArgumentException(NLS.bind("View {0} was not exported because it was a personal view.  Change the scope to public to export.", viewModel.getTitle()));
        } else if (useInAllModules) {
            // This view in scope for all modules, so replicate it in all
            for (String module : modules) {
                convertViewInModule(module, viewUri, viewModel, writer);
            }
        } else if (view.getModule() != null) {
            // This view is related to a module, only create it for that module
            convertViewInModule(view.getModule(), viewUri, viewModel, writer);
        }
        else if (artifactTypeUrl.isEmpty()) {
            // This view is not dependent upon a module, or an artifact instance/type combination
            startViewTag(viewUri, viewModel, writer, null);

            convertViewColumnsToReqIF(viewUri, viewModel, writer);

            endViewTag(writer);
        }
    }
    
    /**
     * Writes a VIEW for one module. The VIEW element is always opened and closed. getIDForUri does
     * not register the module, so only modules that already have an ID in the export get a
     * specification reference and columns.
     */
    protected void convertViewInModule(String module, String viewUri, GridView viewModel, XMLNamespaceAwareWriter writer) {
        startViewTag(viewUri, viewModel, writer, module);
        // A module that has no identifier in the export gets no SPECIFICATION-REF and no columns
        String moduleIdentifier = idMappingForExport.getIDForUri(module);
        if (moduleIdentifier != null) {
            writer.startTagNoPrefix("SPECIFICATION-REF", false);
            writer.append(moduleIdentifier);
            writer.endTagNoPrefix("SPECIFICATION-REF", false);

            convertViewColumnsToReqIF(viewUri, viewModel, writer);
        }

        endViewTag(writer);
    }
    
    /**
     * Opens a VIEW carrying the view's ID, title and description. The same view URI is looked up
     * for every module copy.
     */
    protected void startViewTag(String viewUri, GridView viewModel, XMLNamespaceAwareWriter writer, String associatedModule) {
        // get the SPEC-VIEW-ID
        String identifier = idMappingForExport.getIDAndSetIfNotExist(viewUri);

        String viewName = viewModel.getTitle();
        String viewDescription = viewModel.getDescription();
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IDENTIFIER", identifier);
        params.put("LONG-NAME", viewName);
        params.put("DESC", viewDescription);

        writer.startTag("VIEW", XmlNamespaces.IBMPublicReqIF.getPrefix(), params);
    }
    
    protected void endViewTag(XMLNamespaceAwareWriter writer) {
        writer.endTag("VIEW", XmlNamespaces.IBMPublicReqIF.getPrefix());
    }
    
    /**
     * Writes the view's client-side columns in order as COLUMN elements. They are numbered by
     * columnsAddedCount, so dropped columns leave no gaps: columns A (resolved), B (unresolvable)
     * and C (common name only) become COLUMN 1 and COLUMN 2. A column is first resolved to an
     * attribute or link reference, and its common name is used when that fails. Columns with
     * neither are logged and dropped.
     */
    protected void convertViewColumnsToReqIF(String viewUri, GridView viewModel, XMLNamespaceAwareWriter writer) {
        writer.startTag("COLUMNS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null);

        List<Resource> clientDataColumns = viewModel.getClientDataColumns(viewUri);
        
        int columnsAddedCount = 0;
        HashMap<String, MappingValue> idToUriMap = idMappingForExport.getIdToURIMap();
        for (Resource column : clientDataColumns) {
            GridView.GridColumnProperties columnProperties = viewModel.getPropertiesFromColumn(column);
            AttrInfo attrInfo = null;
            if (columnProperties != null) {
                try {
                    // Resolution errors are swallowed, and the column falls back to its common
                    // name.
                    attrInfo = getReferenceStringForView(columnProperties, idToUriMap);
                } catch (Exception e) {
                    // ignored, the column falls back to its common name
                }
                // The common name is looked up for every column, so a resolved column can carry
                // both a reference and a common name.
                String attributeCommonName = getAttributeCommonName(columnProperties.columnUri);
                
                // An attribute reference is tried first, then the common attribute name
                if (attrInfo != null) {
                    // A resolved column whose definition has no ID in the export is dropped only
                    // when it also lacks a common name. Otherwise it is written, and
                    // convertViewColumnToReqIF skips the null reference.
                    if ((null == attrInfo.referenceId) && (null == attributeCommonName)) {
                        LogFactory.getLog(this.getClass()).warn(NLS.bind("No attribute identifier found for {0}", columnProperties.columnUri));
                        continue;
                    }

                    columnsAddedCount++;
                    
                    // add the COLUMN
                    convertViewColumnToReqIF(columnsAddedCount, columnProperties.colWidth, attrInfo.referenceString, attrInfo.referenceId, attributeCommonName, attrInfo.linkCardinality, writer);
                } else if (null != attributeCommonName) {
                    columnsAddedCount++;

                    // add the COLUMN with just the common name instead
                    convertViewColumnToReqIF(columnsAddedCount, columnProperties.colWidth, null, null, attributeCommonName, null, writer);
                } else {
                    LogFactory.getLog(this.getClass()).warn(NLS.bind("No attribute identifier found for {0}", columnProperties.columnUri));
                }
            }
        }

        writer.endTag("COLUMNS", XmlNamespaces.IBMPublicReqIF.getPrefix());
    }
    
    /**
     * Result of resolving a view column. It holds the reference element name, the referenced
     * definition's ID (null when the definition was not written by this converter), and, for link
     * columns only, the link direction.
     */
    protected class AttrInfo {
        public String referenceString;
        public String referenceId;
        public String linkCardinality;
    }

    /**
     * Resolves a view column to the reference it should carry. Column type "a" is looked up as an
     * attribute definition, and "s" as a well-known attribute or else as an attribute. Type "l" is
     * parsed with the client link pattern into a link type and direction. For attributes the ID
     * comes from sharedAttributesMap, so a column only refers to definitions this converter has
     * already written. Enumerations get the enumeration ref name and other attributes the ref name
     * derived from their value type. Returns null when nothing resolves.
     */
    protected AttrInfo getReferenceStringForView(com.ibm.rdm.fronting.server.common.views.GridView.GridColumnProperties columnProperties, HashMap<String, MappingValue> idToUriMap) {
        String columnUri = columnProperties.columnUri;
        Resource attrDefResource = null;
        Attribute attribute = null;
        AttrInfo toReturn = new AttrInfo();
        // Special handling of column types
        if ("a".equalsIgnoreCase(columnProperties.columnType)) {
            // Check it is a regular Attribute
            try {
                attrDefResource = projectTypeSystem.getAttributeDefinition(columnUri);
            } catch (Exception e) {
                // do nothing
            }
        } else if ("s".equalsIgnoreCase(columnProperties.columnType)) {
            // Check it is a WellKnownAttributeDefinition
            RRMType.WellKnownAttributeDefinition wellKnownAttributeDefinition = null;
            // The module content column is mapped to primary text explicitly. Other "s" columns
            // are matched against the well-known attribute definitions.
            if ("http://com.ibm.rdm/viewdata#moduleContentColumn".equals(columnUri)) {
                wellKnownAttributeDefinition = RRMType.WellKnownAttributeDefinition.PrimaryText;
            } else {
                wellKnownAttributeDefinition = RRMType.WellKnownAttributeDefinition.findWellKnownAttributeDefinition(columnUri);
            }
            if (wellKnownAttributeDefinition != null) {
                try {
                    attrDefResource = projectTypeSystem.getWellKnownAttributeDefinition(wellKnownAttributeDefinition);
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                // Otherwise look it up as if it is a regular attribute
                try {
                    attrDefResource = projectTypeSystem.getAttributeDefinition(columnUri);
                } catch (Exception e) {
                    // do nothing
                }
            }
        } else if ("l".equalsIgnoreCase(columnProperties.columnType)) {
            Resource typeResource = null;
            try {
                RRMType.WellKnownLinkType wellKnownLinkType = projectTypeSystem.getWellKnownLinkType(columnUri);
                if (wellKnownLinkType != null) {
                    typeResource = wellKnownLinkType.getResource();
                }
            } catch (Exception e1) {
                //do nothing
            }

            Matcher matcher = RRMViews.LINK_URL_CLIENT_PATTERN.matcher(columnUri);
            int matches = matcher.groupCount();
            boolean matched = matcher.matches();
            if (!(matches == 2 || matched)) {
                return null;
            }
            // Group 1 of the link pattern is the link type URI and group 2 is the direction.
            String linkTypeUri = matcher.group(1);
            try {
                typeResource = projectTypeSystem.getTypeResource(linkTypeUri);
                if (typeResource != null) {
                    toReturn.referenceString = "SPEC-RELATION-TYPE-REF";
                    toReturn.referenceId = idMappingForExport.getIDForUri(linkTypeUri);
                    String cardinality = matcher.group(2);
                    // Any direction other than _SUB is written as OBJECT-TO-SUBJECT.
                    toReturn.linkCardinality = RRMViews.ClientConstants._SUB.name().equals(cardinality) ? "SUBJECT-TO-OBJECT" : "OBJECT-TO-SUBJECT";
                    return toReturn;
                }
            } catch (Exception e) {
                return null;
            }
        }

        if (attrDefResource != null) {
            // The range from the definition is replaced by the full attribute type from the type
            // system when that lookup succeeds. Otherwise the range resource is used as it is.
            Resource attrType = attrDefResource.getPropertyResourceValue(RRMType.range);
            // Resolve the range to the full attribute type resource
            try {
                attrType = projectTypeSystem.getAttributeType(attrType.getURI());
            } catch (Exception e) {
                // do nothing
            }
            Resource propertyResourceValue = attrType.getPropertyResourceValue(RRMType.valueType);
            XSDDatatype xsdDatatype = AttributeType.getXSDDatatype(propertyResourceValue);
            
            // The column URI is tried first, then the definition's own URI. The two can differ for
            // well-known columns such as the module content column.
            String attrDefRefId = sharedAttributesMap.get(columnProperties.columnUri);
            if (attrDefRefId == null) {
                attrDefRefId = sharedAttributesMap.get(attrDefResource.getURI());
            }
            
            if (attrType.hasProperty(RRMType.enumEntries)) {
                toReturn.referenceString = getAttributeDefinitionTypeRefString("ENUMERATION");
            }
            else {
                // A temporary Attribute holding only the definition URI and datatype lets
                // getAttributeDefinitionTypeRef pick the ref name. That includes the XHTML rule,
                // since here both sides of its comparison are URIs.
                attribute = new Attribute(attrDefResource.getURI(), null, xsdDatatype);
                toReturn.referenceString = getAttributeDefinitionTypeRef(attribute, idToUriMap, primaryTextAttDef, titleAttDef, descriptionAttDef);
            }
            toReturn.referenceId = attrDefRefId;
            return toReturn;
        }

        return null;
    }

    /**
     * Returns null for any column outside commonAttDefForViewsExport.
     */
    protected String getAttributeCommonName(String columnUri) {
        return commonAttDefForViewsExport.get(columnUri);
    }

    /**
     * Writes one COLUMN: the attribute reference only when an ID is known, then link direction and
     * common name when given, and always the width. The IDENTIFIER is the column's position in the
     * view, not a mapped ID.
     */
    protected void convertViewColumnToReqIF(int colIdentifier, int colWidth, String attrDefTypeRefString, String attrDefRefId, String attributeCommonName, String linkCardinality, XMLNamespaceAwareWriter writer) {
        HashMap<String, String> params = new HashMap<String, String>();
        
        // mandatory fields
        
        // todo: if REQIF requires us to keep sortable state IDs, then I need to map the URIs here
        // to something which can be exported AND is unique. If it's not then this ability
        // should be lost and it should be show all sortable enabled or disabled
        params.put("IDENTIFIER", "" + colIdentifier);

        writer.startTag("COLUMN", XmlNamespaces.IBMPublicReqIF.getPrefix(), params);

        if (attrDefRefId != null) {
            writer.startTagNoPrefix(attrDefTypeRefString, false);
            writer.append(attrDefRefId);
            writer.endTagNoPrefix(attrDefTypeRefString, false);
        }
        
        if (linkCardinality != null) {
            writer.startTag("LINK-CARDINALITY", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
            writer.append(linkCardinality);
            writer.endTag("LINK-CARDINALITY", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
        }
        
        if (attributeCommonName != null) {
            writer.startTag("ATTRIBUTE-COMMON-NAME", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
            writer.append(attributeCommonName);
            writer.endTag("ATTRIBUTE-COMMON-NAME", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);
        }

        writer.startTag("COLUMN-WIDTH", XmlNamespaces.IBMPublicReqIF.getPrefix(), null, false);
        writer.append(Integer.toString(colWidth));
        writer.endTag("COLUMN-WIDTH", XmlNamespaces.IBMPublicReqIF.getPrefix(), false);

        writer.endTag("COLUMN", XmlNamespaces.IBMPublicReqIF.getPrefix());
    }

    /**
     * Escapes characters for text appearing in XML elements. <P>
     *
     * Replaces the delimiters '<', '>', ''' and '&' by their corresponding XML entities.
     *
     * @param inputString the input being escaped, <code>null</code> gives an empty string
     * @return the escaped text
     */
    public static String escapeRRCStringForXML(String inputString) {
      // A null input gives an empty string. Double quotes are left unchanged, and the apostrophe
      // becomes a numeric reference. Example: a<b & 'c' becomes a&lt;b &amp; &#039;c&#039;.
      if (inputString == null) {
        return "";
      }
      final StringBuilder result = new StringBuilder();
      final StringCharacterIterator iterator = new StringCharacterIterator(inputString);
      char xmlTextChar = iterator.current();
      // For an empty string the iterator returns DONE at once, so the result is empty.
      while (xmlTextChar != CharacterIterator.DONE) {
        if (xmlTextChar == '<') {
          result.append("&lt;");
        }
        else if (xmlTextChar == '>') {
          result.append("&gt;");
        }
        else if (xmlTextChar == '\'') {
          result.append("&#039;");
        }
        else if (xmlTextChar == '\u0026') {
          result.append("&amp;");
        }
        else {
          // the char is not a special one
          // add it to the result as is
          result.append(xmlTextChar);
        }
        xmlTextChar = iterator.next();
      }
      return result.toString();
    }
    
    /**
     * Writes the TYPE reference and the VALUES of an artifact or module, and returns the title
     * value. It appends an identifier attribute, reshapes headings, and restores or flags XHTML
     * values against originals recorded at import. Each attribute is then written as an XHTML,
     * enumeration, date or plain value; all values of an enumeration definition are written
     * together the first time it is met. An artifact with a wrapped resource also gets a primary
     * text value holding an object element. The artifact's attribute list is changed in place.
     */
    private String updateTypeAndAttributeValues(Artifact artifact, XMLWriter xmlWriter, ArtifactType artifactType, byte[] base64EncodedBinary, String primaryTextAttDefUri, String dcTermsIdentifierAttrDef, String titleAttDefUri, String ofType, boolean containsCombinedHeadingAndPrimaryText) {
        String ofTypeUri = "";
        List<String> ofTypeList = artifact.getOfTypeList();
        if (!ofTypeList.isEmpty()) {
            // artifact can only have one type according to ReqIF spec
            ofTypeUri = ofTypeList.get(0);
        }
        
        String name = null;
        
        // The first type entry is written unchanged as the type reference, with no mapping lookup
        // here.
        String ofTypeId = ofTypeUri;
        
        String refType = null;
        if (artifactType == ArtifactType.MODULE) {
            refType = "SPECIFICATION-TYPE-REF";
        }
        else {
            refType = "SPEC-OBJECT-TYPE-REF";
        }
        
        xmlWriter.startTag("TYPE", null);
        xmlWriter.startTag(refType, null, false);
        xmlWriter.append(ofTypeId);
        xmlWriter.endTag(refType, false);
        xmlWriter.endTag("TYPE");

        xmlWriter.startTag("VALUES", null);

        // Attributes
        List<Attribute> attrValList = artifact.getAttrValList();
        // add the dc terms identifier value as an attribute value
        String identifierAttDefId = idMappingForExport.getIDAndSetIfNotExist(dcTermsIdentifierAttrDef);
        // The artifact identifier is appended to the artifact's own list as an int value under the
        // identifier definition's ID, so it is written with the other values.
        String artifactIdentifier = RequirementCommandHelper.getArtifactIdentifier(httpContext, artifact.getUrl());
        Attribute identifierAtt = new Attribute(identifierAttDefId, artifactIdentifier, XSDDatatype.XSDint);
        attrValList.add(identifierAtt);
        // The multimap gives all values per definition, which the enumeration branch needs to
        // write every selected value in one element.
        Multimap<String, Attribute> attributeDefURIToAttributeInstanceListsMapping = artifact.getAttributeDefURIToAttributeInstanceListsMapping();
        List<String> attributeDefURIsToIgnore = new ArrayList<String>();

        // A server generated title is written out with an empty value
        Boolean hasServerGeneratedTitle = artifact.hasServerGeneratedTitle();
        boolean removeTitle = false;
        // A server-generated title is still returned as the name; only the written value is
        // blanked.
        if (hasServerGeneratedTitle != null && hasServerGeneratedTitle == true) {
            removeTitle = true;
        }

        String titleValueAddDefId = null;
        if (titleAttDefUri != null) {
            titleValueAddDefId = idMappingForExport.getIDAndSetIfNotExist(titleAttDefUri);
        }
        String descriptionAttDefId = null;
        if (descriptionAttDef != null) {
            descriptionAttDefId = idMappingForExport.getIDAndSetIfNotExist(descriptionAttDef);
        }
        String ptAttDefId = idMappingForExport.getIDAndSetIfNotExist(primaryTextAttDefUri);
        String headingAttDefId = idMappingForExport.getIDAndSetIfNotExist(RRMReqIF.ATTRIBUTE_HEADING_WELL_KNOWN_URI);

        boolean isHeading = false;
        if (artifact instanceof Binding) {
            Boolean heading = ((Binding) artifact).isHeading();
            if (heading != null) {
                isHeading = heading;
            }
        }

        if (isHeading) {
            // Headings are exported with a specific attribute definition for the heading.

            if (containsCombinedHeadingAndPrimaryText) {
                // The primary text holds both heading and text: the heading paragraph
                // is moved out of the primary text into a new heading attribute
                for(Attribute attribute : attrValList) {
                    if (attribute.getAttrDef() != null && attribute.getAttrDef().equals(ptAttDefId)) {
                        String attrValue = attribute.getAttrValue();
                        int indexOf = attrValue.indexOf("Reqif.Text");
                        if (indexOf != -1) {
                            int pBegin = attrValue.lastIndexOf("<p ", indexOf);
                            int pEnd = attrValue.indexOf("</p>", indexOf);
                            int pEnd2 = attrValue.indexOf("/>", indexOf);
                            int pEnd2Check = attrValue.indexOf("<", pBegin + "<p ".length());

                            // A "/>" counts as the paragraph's end only if no other "<" opens
                            // between the "<p " and it; otherwise it belongs to a later element.
                            if (pEnd2 != -1 && pEnd2Check != -1 && pEnd2Check < pEnd2) {
                                pEnd2 = -1;
                            }

                            int lengthOfEndTag = "</p>".length();
                            // Whichever end comes first wins, and its length, 4 for "</p>" or 2
                            // for "/>", decides how much is cut from the primary text.
                            if (pEnd == -1) {
                                pEnd = pEnd2;
                                lengthOfEndTag = "/>".length();
                            } else if (pEnd2 != -1 && pEnd2 < pEnd) {
                                pEnd = pEnd2;
                                lengthOfEndTag = "/>".length();
                            }

                            int indexOf2 = attrValue.indexOf("div");
                            if (indexOf2 != -1) {
                                // The search for ">" starts one character past "div", so the
                                // attributes of the div opening tag are skipped over.
                                int indexOf2End = attrValue.indexOf(">", indexOf2 + "div".length() + 1);
                                if (indexOf2End != -1) {
                                        String headingText = attrValue.substring(indexOf2End + 1, pBegin);
                                        // We wrap the extract in a div tag so that it is valid XHTML
                                        headingText = "<div xmlns=\"" + XmlNamespaces.XHTML.getURL() + "\">" + headingText + "</div>";

                                        // Rewrite the primary text without the heading paragraph
                                        String primaryText = attrValue.substring(0, indexOf2End + ">".length()) + attrValue.substring(pEnd + lengthOfEndTag);
                                        attribute.setAttrValue(primaryText);

                                        // And now we output that trimmed heading off to a new attr
                                        Attribute newHeadingAtt = new Attribute(headingAttDefId, headingText, XSDDatatype.XSDENTITY);
                                        // The heading value is created as an xsd:ENTITY value, so
                                        // it is written as XHTML without escaping and refers
                                        // through an XHTML definition ref.
                                        attrValList.add(newHeadingAtt);
                                }

                            }
                        }
                        // Only the first primary text value is examined, whether it was split or
                        // not.
                        break;
                    }
                }
            } else {
                // If there is no heading attribute yet, the primary text
                // attribute is exported as the heading attribute
                boolean headingAlreadyExists = false;
                for(Attribute attribute : attrValList) {
                    if (attribute.getAttrDef() != null && attribute.getAttrDef().equals(headingAttDefId)) {
                        headingAlreadyExists = true;
                        break;
                    }
                }

                // Only the first primary text value is relabelled, so that value is written under
                // the heading definition and no longer as primary text.
                if (!headingAlreadyExists) {
                    for(Attribute attribute : attrValList) {
                        if (attribute.getAttrDef() != null && attribute.getAttrDef().equals(ptAttDefId)) {
                            attribute.setAttrDef(headingAttDefId);
                            break;
                        }
                    }
                }
            }
        }

        boolean hasOriginalXhtmlValues = false;
        List<String> simplifiedAttributes = null;
        
        MappingValue artifactMappingValue = idMappingForExport.getMappingValueForUri(artifact.getUrl());
        // Simplified attribute URIs and original XHTML values come from the artifact's mapping
        // entry recorded at import. An artifact without one skips both checks.
        if (artifactMappingValue != null && artifactMappingValue.getSimplifiedAttributes() != null && !artifactMappingValue.getSimplifiedAttributes().isEmpty()) {
            simplifiedAttributes = artifactMappingValue.getSimplifiedAttributes();
        }
        if (artifactMappingValue != null && artifactMappingValue.getOriginalXhtmlValues()!= null && !artifactMappingValue.getOriginalXhtmlValues().isEmpty()) {
            hasOriginalXhtmlValues = true;
        }
        HashMap<String, MappingValue> idToUriMap = null;
        for(Attribute attribute : attrValList) {
            // Enumeration definitions that have already been written in full are skipped when they
            // come up again.
            if (attributeDefURIsToIgnore.contains(attribute.getAttrDef())) {
                continue;
            }
            String attrDef = attribute.getAttrDef();
            
            String attDefId = attrDef;
            
            // The ID-to-URI map is fetched once, on the first attribute, and reused for the rest
            // of the loop.
            if (idToUriMap == null) {
                idToUriMap = idMappingForExport.getIdToURIMap();
            }

            String ATTRIBUTE_VALUE_TYPE = getAttributeValueType(attribute, idToUriMap, ptAttDefId, titleValueAddDefId, descriptionAttDefId, headingAttDefId);

            String originalXhtmlValueToWrite = null;
            HashMap<String, String> attValueXhtmlTagParams = null;
            boolean needToEscapeBecauseChangedSinceOriginalXHTML = false;
            RDFDatatype origDataType = attribute.getDatatype();
            
            // When import stored an original XHTML value for this definition, both it and the
            // current value are reduced to plain text and compared. If they match, the original
            // XHTML is written back. If not, the current value is escaped into a div, the element
            // is flagged IS-SIMPLIFIED, and the original follows as THE-ORIGINAL-VALUE. Either way
            // the value is forced to XHTML.
            if (hasOriginalXhtmlValues) {
                if (idToUriMap == null) {
                    idToUriMap = idMappingForExport.getIdToURIMap();
                }
                
                // attDefId holds the definition's ReqIF ID, and the map turns it back into a URI,
                // the key the original XHTML values are stored under.
                MappingValue attDefMapping = idToUriMap.get(attDefId);
                
                if (attDefMapping != null) {
                    String attDefUri = attDefMapping.getUri();
                    if (attDefUri != null) {
                        String originalXhtmlValue = artifactMappingValue.getOriginalXhtmlValue(attDefUri);
                        if (originalXhtmlValue != null && originalXhtmlValue.length() > 0) {
                            String originalPlainTextedXHTML = Formatter.summariseXhtml(originalXhtmlValue, originalXhtmlValue.length());
                            String escapedForXML = XMLUtil.escapeStringForXMLIgnoreQuotes(attribute.getAttrValue());
                            String currentPlainTextXHTML = Formatter.summariseXhtml(escapedForXML, escapedForXML.length());
                            
                            attribute.setDatatype(XSDDatatype.XSDENTITY);
                            origDataType = XSDDatatype.XSDENTITY;
                            ATTRIBUTE_VALUE_TYPE = "ATTRIBUTE-VALUE-XHTML";
                            
                            if (originalPlainTextedXHTML != null && originalPlainTextedXHTML.equals(currentPlainTextXHTML)) {
                                // Only formatting has changed, so the original value is kept
                                attribute.setAttrValue(originalXhtmlValue);
                            } else {
                                // Changed since putting in ReqIF!
                                originalXhtmlValueToWrite = originalXhtmlValue;
                                attValueXhtmlTagParams = new HashMap<String, String>();
                                attValueXhtmlTagParams.put("IS-SIMPLIFIED", "true");
                                needToEscapeBecauseChangedSinceOriginalXHTML = true;
                            }
                        }
                    }
                }
            }
            
            if ("ATTRIBUTE-VALUE-XHTML".equals(ATTRIBUTE_VALUE_TYPE)) {
                // check if it is a simplified attribute
                if (simplifiedAttributes != null) {
                    for (String simplfiedAttrUri: simplifiedAttributes) {
                        String simplifiedAttrId = idMappingForExport.getIDForUri(simplfiedAttrUri);
                        if (simplifiedAttrId != null && simplifiedAttrId.equals(attDefId)){
                            attValueXhtmlTagParams = new HashMap<String, String>();
                            attValueXhtmlTagParams.put("IS-SIMPLIFIED", "true");
                        }
                    }
                }

                xmlWriter.startTag(ATTRIBUTE_VALUE_TYPE, attValueXhtmlTagParams);

                xmlWriter.startTag("THE-VALUE", null, false);
                String xhtmlVal = attribute.getAttrValue();

                if (xhtmlVal == null || xhtmlVal.length() == 0) {
                    // empty xhtml value
                    xhtmlVal = "<div xmlns=\"http://www.w3.org/1999/xhtml\"></div>";
                } else {
                    // A value that changed since import, or whose datatype is neither XML literal
                    // nor xsd:ENTITY, is XML-escaped and wrapped in an XHTML div before writing.
                    // Otherwise it is written as it is, being XHTML already.
                    if (!needToEscapeBecauseChangedSinceOriginalXHTML && origDataType != null && (XMLLiteralType.theXMLLiteralType.getURI().equals(origDataType.getURI()) || XSDDatatype.XSDENTITY.getURI().equals(origDataType.getURI()))) {
                        // Only writing out xhtml as is if the original data type is xhtml
                    } else {
                        xhtmlVal = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + XMLUtil.escapeStringForXML(xhtmlVal) + "</div>";
                    }
                }
                // tabs are removed from the value
                xhtmlVal = xhtmlVal.replaceAll("\t", "");
                xmlWriter.append(xhtmlVal);
                
                xmlWriter.endTag("THE-VALUE", false);
                
                if (originalXhtmlValueToWrite != null) {
                    xmlWriter.startTag("THE-ORIGINAL-VALUE", null, false);
                    originalXhtmlValueToWrite = originalXhtmlValueToWrite.replaceAll("\t", "");
                    xmlWriter.append(originalXhtmlValueToWrite);
                    xmlWriter.endTag("THE-ORIGINAL-VALUE", false);
                }
                
                endTagAttributeValueType(ATTRIBUTE_VALUE_TYPE, attribute, idToUriMap, ptAttDefId, attDefId, titleValueAddDefId, descriptionAttDefId, xmlWriter);
            }
            
            else if ("ATTRIBUTE-VALUE-ENUMERATION".equals(ATTRIBUTE_VALUE_TYPE)) {
                // One ATTRIBUTE-VALUE-ENUMERATION holds every value of this definition. Each value
                // is written as an ENUM-VALUE-REF with no further lookup.
                Collection<Attribute> enumAttributes = attributeDefURIToAttributeInstanceListsMapping.get(attribute.getAttrDef());

                // all values of this attribute definition are written here, so skip it later
                attributeDefURIsToIgnore.add(attribute.getAttrDef());
                
                xmlWriter.startTag(ATTRIBUTE_VALUE_TYPE, null);
                xmlWriter.startTag("VALUES", null);
                for (Attribute currentAttribute : enumAttributes){
                    xmlWriter.startTag("ENUM-VALUE-REF", null, false);
                    xmlWriter.append(currentAttribute.getAttrValue());
                    xmlWriter.endTag("ENUM-VALUE-REF", false);
                }
                xmlWriter.endTag("VALUES");
                endTagAttributeValueType(ATTRIBUTE_VALUE_TYPE, attribute, idToUriMap, ptAttDefId, attDefId, titleValueAddDefId, descriptionAttDefId, xmlWriter);
            }
            
            else if ("ATTRIBUTE-VALUE-DATE".equals(ATTRIBUTE_VALUE_TYPE)) {
                // Pure date and pure time values are not exported: a warning is logged and added
                // under the export status group, and the loop moves on. Only date-time values
                // reach the DATE element.
                if(attribute.getDatatype().getURI().equalsIgnoreCase("http://www.w3.org/2001/XMLSchema#time") ||
                   attribute.getDatatype().getURI().equalsIgnoreCase("http://www.w3.org/2001/XMLSchema#date")) {
                    LogFactory.getLog(this.getClass()).warn("Unsupported type submitted (XMLSchema#time or XMLSchema#date): value " + "('"+attribute.getAttrValue()+"') not exported in Artifact (URI: "+artifact.getUrl()+")");
                    String msg = NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ModelToReqIFXMLConverter_unsupported_type, new String[] {artifact.getUrl()});
                    RDMStatus unsupportedTypeWarningStatus = new RDMStatus(2, msg, artifact.getUrl()); // warning severity
                    globalStatus.getChild(RRSNLS.getNLS(ReqIFServiceMessages.class).BaseReqifImportExportStatusCommand_5).addChild(unsupportedTypeWarningStatus);
                    continue;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                String attrValue = attribute.getAttrValue();
                
                // DATE and plain values go in the THE-VALUE attribute of the element, while XHTML
                // values are written as child content.
                params.put("THE-VALUE", attrValue);
                xmlWriter.startTag(ATTRIBUTE_VALUE_TYPE, params);
                endTagAttributeValueType(ATTRIBUTE_VALUE_TYPE, attribute, idToUriMap, ptAttDefId, attDefId, titleValueAddDefId, descriptionAttDefId, xmlWriter);
            }
            
            else {
                HashMap<String, String> params = new HashMap<String, String>();
                // The title's value becomes the name returned, even when a server-generated title
                // is blanked below.
                if (titleValueAddDefId != null && titleValueAddDefId.equals(attDefId)) {
                    name = attribute.getAttrValue();
                }
                
                // TODO: Output min and max string lengths?
                if (removeTitle && titleValueAddDefId != null && titleValueAddDefId.equals(attDefId)) {
                    params.put("THE-VALUE", "");
                } else {
                    params.put("THE-VALUE", attribute.getAttrValue());
                }
                
                xmlWriter.startTag(ATTRIBUTE_VALUE_TYPE, params);
                
                endTagAttributeValueType(ATTRIBUTE_VALUE_TYPE, attribute, idToUriMap, ptAttDefId, attDefId, titleValueAddDefId, descriptionAttDefId, xmlWriter);
            }
        }
        
        // For an artifact that wraps a file, an extra primary text XHTML value is written holding
        // an object element that points at the wrapped file name and content type. The wrapped
        // resource also takes the artifact's title as its long name, or its own ID when the title
        // is empty. If the resource is not in the map, a warning is logged.
        if (artifact.getWrappedResourceRevisionUrl() != null) {
            // Output primary text referencing the wrapped resource
            String attDefId = idMappingForExport.getIDAndSetIfNotExist(primaryTextAttDefUri);
            xmlWriter.startTag("ATTRIBUTE-VALUE-XHTML", null);
            
            xmlWriter.startTag("THE-VALUE", null, false);
    
            xmlWriter.append("<div xmlns=\"http://www.w3.org/1999/xhtml\">");
            String wrappedResourceidentifier = idMappingForExport.getIDAndSetIfNotExist(artifact.getWrappedResourceUrl());
            // set the longName to the name. If no name, set it to the id.
            String title = name;
            if (title == null || title.length() == 0 ) {
                // No title, so set it to ID
                title = wrappedResourceidentifier;
            }
            // The map is keyed by ReqIF ID, hence the lookup with the mapped identifier instead of
            // the URL.
            WrappedResource wrappedResource = wrappedResourceMap.get(wrappedResourceidentifier);
            if (wrappedResource != null) {
                wrappedResource.setLongName(title);
                String wrappedResourceFilename = wrappedResource.getWrappedResourceFilename();

                xmlWriter.append("<object data=\"" + wrappedResourceFilename + "\" type=\"" + artifact.getWrappedResourceContentType()  + "\">");

                xmlWriter.append("</object>");
                xmlWriter.append("</div>");
                
                xmlWriter.endTag("THE-VALUE", false);
    
                xmlWriter.startTag("DEFINITION", null);
                xmlWriter.startTag("ATTRIBUTE-DEFINITION-XHTML-REF", null, false);
                xmlWriter.append(attDefId);
                xmlWriter.endTag("ATTRIBUTE-DEFINITION-XHTML-REF", false);
                xmlWriter.endTag("DEFINITION");
                xmlWriter.endTag("ATTRIBUTE-VALUE-XHTML");
            } else {
                LogFactory.getLog(this.getClass()).warn(NLS.bind("No wrapped resource found for id {0}", wrappedResourceidentifier));
            }
        }

        xmlWriter.endTag("VALUES");
        return name;
    }
    
    /**
     * Closes an attribute value. It writes the DEFINITION reference to attDefId under the ref name
     * from getAttributeDefinitionTypeRef, then closes the value element the caller opened.
     */
    private void endTagAttributeValueType(String ATTRIBUTE_VALUE_TYPE, Attribute attribute, HashMap<String, MappingValue> idToUriMap, String ptAttDefId, String attDefId, String titleValueAddDefId,
            String descriptionAttDefId, XMLWriter xmlWriter) {
        xmlWriter.startTag("DEFINITION", null);
        String ATTRIBUTE_DEFINITION_TYPE_REF = getAttributeDefinitionTypeRef(attribute, idToUriMap, ptAttDefId, titleValueAddDefId, descriptionAttDefId);
        xmlWriter.startTag(ATTRIBUTE_DEFINITION_TYPE_REF, null, false);
        xmlWriter.append(attDefId);
        xmlWriter.endTag(ATTRIBUTE_DEFINITION_TYPE_REF, false);
        xmlWriter.endTag("DEFINITION");
        xmlWriter.endTag(ATTRIBUTE_VALUE_TYPE);
    }

    /**
     * Primary text, title and description always refer through ATTRIBUTE-DEFINITION-XHTML-REF,
     * matching the XHTML definitions written for them. Other attributes use the kind from
     * getAttributeType. The heading is not in this list, so it takes its value's kind, e.g. XHTML
     * for the xsd:ENTITY value created when a heading is split.
     */
    private String getAttributeDefinitionTypeRef(Attribute attribute, HashMap<String, MappingValue> idToUriMap, String primaryTextAttDefID, String titleValueAddDefId, String descriptionAttDefId) {
        String attributeType = getAttributeType(attribute, idToUriMap);
        if (attribute.getAttrDef() != null && 
                (attribute.getAttrDef().equals(primaryTextAttDefID) || attribute.getAttrDef().equals(titleValueAddDefId) || attribute.getAttrDef().equals(descriptionAttDefId))){
            return getAttributeDefinitionTypeRefString("XHTML");
        } else {
            return getAttributeDefinitionTypeRefString(attributeType);
        }
    }

    /**
     * These four helpers build ReqIF element names from a kind. For "STRING" they give
     * ATTRIBUTE-DEFINITION-STRING-REF, DATATYPE-DEFINITION-STRING-REF, ATTRIBUTE-DEFINITION-STRING
     * and DATATYPE-DEFINITION-STRING; a null kind gives null.
     */
    private String getAttributeDefinitionTypeRefString(String attributeType) {
        if (attributeType != null) {
            return "ATTRIBUTE-DEFINITION-" + attributeType + "-REF";
        }
        return null;
    }

    private String getDataTypeRefString(String attributeType) {
        if (attributeType != null) {
            return "DATATYPE-DEFINITION-" + attributeType + "-REF";
        }
        return null;
    }

    private String getAttributeDefinitionTypeString(String attributeType) {
        if (attributeType != null) {
            return "ATTRIBUTE-DEFINITION-" + attributeType;
        }
        return null;
    }
    
    private String getDatatypeDefinitionTypeString(String attributeType) {
        if (attributeType != null) {
            return "DATATYPE-DEFINITION-" + attributeType;
        }
        return null;
    }

    /**
     * Returns the ReqIF kind of an attribute type and records its URI in referencedAttributeTypes.
     * A null type returns null and records nothing.
     */
    private String getAttributeTypeFromRange(Resource attributeTypeFromAttributeDefinitionRange, String conceptUrl) throws Exception {
        String val = null;
        if (attributeTypeFromAttributeDefinitionRange != null) {
            
            String attTypeUri = conceptUrl;
            
            if (attTypeUri != null) {
                referencedAttributeTypes.add(attTypeUri);
            }
            val = getAttributeTypeFromRangeResource(attributeTypeFromAttributeDefinitionRange, attTypeUri);
        }
        return val;
    }
    
    /**
     * Maps an attribute type to a ReqIF kind. Enumeration entries win. Otherwise the value type,
     * or an original data type from the mapping, is translated: xsd:int and integer give INTEGER,
     * float and decimal REAL, date, dateTime and time DATE, ENTITY and XML literal XHTML, and
     * IDREF and anyURI ENUMERATION. Any other value type gives STRING. A type with neither
     * property gives null.
     */
    private String getAttributeTypeFromRangeResource(Resource attributeTypeFromAttributeDefinitionRange, String conceptUrl) {
        String val = null;
        if (attributeTypeFromAttributeDefinitionRange.hasProperty(RRMType.enumEntries)) { // Enumeration
            val = "ENUMERATION";
        }
        else if (attributeTypeFromAttributeDefinitionRange.hasProperty(RRMType.valueType)) {
            String uri = getDataTypeUriFromRangeResource(attributeTypeFromAttributeDefinitionRange, conceptUrl);
            
            if (XSDDatatype.XSDstring.getURI().equals(uri)) { 
                val = "STRING";
            }
            else if (XSDDatatype.XSDint.getURI().equals(uri)) {
                val = "INTEGER";
            }
            else if (XSDDatatype.XSDinteger.getURI().equals(uri)) {
                val = "INTEGER";
            }
            else if (XSDDatatype.XSDfloat.getURI().equals(uri)) {
                val = "REAL";
            }
            else if (XSDDatatype.XSDdecimal.getURI().equals(uri)) {
                val = "REAL";
            }
            else if (XSDDatatype.XSDboolean.getURI().equals(uri)) {
                val = "BOOLEAN";
            }
            else if (XSDDatatype.XSDdate.getURI().equals(uri)) {
                val = "DATE";
            }
            else if (XSDDatatype.XSDdateTime.getURI().equals(uri)) {
                val = "DATE";
            }
            else if (XSDDatatype.XSDtime.getURI().equals(uri)) {
                val = "DATE";
            }
            else if (XSDDatatype.XSDstring.getURI().equals(uri)) {
                val = "STRING";
            }
            else if (XSDDatatype.XSDENTITY.getURI().equals(uri)) {
                val = "XHTML";
            }
            else if (XSDDatatype.XSDIDREF.getURI().equals(uri)) {
                val = "ENUMERATION";
            }
            else if (XSDDatatype.XSDanyURI.getURI().equals(uri)) {
                val = "ENUMERATION";
            }
            else if (XMLLiteralType.theXMLLiteralType.getURI().equals(uri)) {
                val = "XHTML";
            }
            else {
                val = "STRING";
            }
        }
        return val;
    }
    
    /**
     * Returns the value type URI of an attribute type, replaced by the original data type recorded
     * for conceptUrl when the mapping has one. Returns null when there is no value type, without
     * consulting the mapping.
     */
    private String getDataTypeUriFromRangeResource(Resource attributeTypeFromAttributeDefinitionRange, String conceptUrl) {
        String uri = null;
        if (attributeTypeFromAttributeDefinitionRange.hasProperty(RRMType.valueType)) {
            Statement property = attributeTypeFromAttributeDefinitionRange.getProperty(RRMType.valueType);
            uri = property.getResource().getURI();
            MappingValue mappingValueForUri = idMappingForExport.getMappingValueForUri(conceptUrl);
            if (mappingValueForUri != null) {
                String originalDataType = mappingValueForUri.getOriginalDataType();
                if (originalDataType != null) {
                    uri = originalDataType;
                }
            }
        }
        return uri;
    }
    
    /**
     * Turns an XSD type URI into its Jena datatype for the nine types listed. Any other URI gives
     * null, and getAttributeType then falls back to the attribute's own datatype.
     */
    public static XSDDatatype getXSDDatatype(String reqIfType) {

        if (XSDDatatype.XSDint.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDint;
        }
        else if (XSDDatatype.XSDfloat.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDfloat;
        }
        else if (XSDDatatype.XSDboolean.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDboolean;
        }
        else if (XSDDatatype.XSDdateTime.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDdateTime;
        }
        else if (XSDDatatype.XSDdate.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDdate;
        }
        else if (XSDDatatype.XSDstring.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDstring;
        }
        else if (XSDDatatype.XSDENTITY.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDENTITY;
        }
        else if (XSDDatatype.XSDIDREF.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDIDREF;
        }
        else if (XSDDatatype.XSDanyURI.getURI().equals(reqIfType)) {
            return XSDDatatype.XSDanyURI;
        }
        return null;
    }
    
    /**
     * Decides the ReqIF kind of an attribute value. An original definition type recorded at
     * import, found by the attribute's definition ID, takes precedence over the value's own
     * datatype, and datatypes are compared by identity with Jena's instances. With no datatype, a
     * literal counts as XHTML and a resource as ENUMERATION. Anything unresolved, e.g. xsd:long,
     * becomes STRING, so the result is never null.
     */
    private String getAttributeType(Attribute attribute, HashMap<String, MappingValue> idToUriMap) {
        String val = null;
        RDFDatatype dataType = null;
        
        if (idToUriMap != null) {
            MappingValue mappingValue = idToUriMap.get(attribute.getAttrDef());
            if (mappingValue != null) {
                String originalAttDefType = mappingValue.getOriginalAttDefType();
                if (originalAttDefType != null) {
                    dataType = getXSDDatatype(originalAttDefType);
                }
            }
        }
        
        if (dataType == null && attribute.getDatatype() != null) {
            dataType = attribute.getDatatype();
        }
        
        if (dataType != null) {
            if (dataType == XSDDatatype.XSDint) {
                val = "INTEGER";
            }
            else if (dataType == XSDDatatype.XSDinteger) {
                val = "INTEGER";
            }
            else if (dataType == XSDDatatype.XSDfloat) {
                val = "REAL";
            }
            else if (dataType == XSDDatatype.XSDdecimal) {
                val = "REAL";
            }
            else if (dataType == XSDDatatype.XSDboolean) {
                val = "BOOLEAN";
            }
            else if (dataType == XSDDatatype.XSDdate) {
                val = "DATE";
            }
            else if (dataType == XSDDatatype.XSDdateTime) {
                val = "DATE";
            }
            else if (dataType == XSDDatatype.XSDtime) {
                val = "DATE";
            }
            else if (dataType == XSDDatatype.XSDstring) {
                val = "STRING";
            }
            else if (dataType == XSDDatatype.XSDENTITY) {
                val = "XHTML";
            }
            else if (dataType == XSDDatatype.XSDIDREF) {
                val = "ENUMERATION";
            }
            else if (dataType == XSDDatatype.XSDanyURI) {
                val = "ENUMERATION";
            }
            else if (dataType == XMLLiteralType.theXMLLiteralType) {
                val = "XHTML";
            }
        }
        else if (attribute.getType() == Attribute.Type.LITERAL) {
            val = "XHTML";
        }
        else if (attribute.getType() == Attribute.Type.RESOURCE) {
            // A resource value is treated as an enumeration literal ID
            val = "ENUMERATION";
        }
        
        if (val == null) {
            // Fallback to String
            return "STRING";
        }
        
        return val;
    }

    /**
     * Returns the value element name. Primary text, title, description and heading always give
     * ATTRIBUTE-VALUE-XHTML, and everything else gives ATTRIBUTE-VALUE-<kind>.
     */
    private String getAttributeValueType(Attribute attribute, HashMap<String, MappingValue> idToUriMap, String primaryTextAttDefID, String titleValueAddDefId, String descriptionAttDefId, String headingAttDefId) {
        String attributeType = getAttributeType(attribute, idToUriMap);
        if (attributeType != null) {
            
            if (attribute.getAttrDef() != null &&
                    ((attribute.getAttrDef().equals(primaryTextAttDefID)) || attribute.getAttrDef().equals(titleValueAddDefId) || attribute.getAttrDef().equals(descriptionAttDefId)
                            || attribute.getAttrDef().equals(headingAttDefId))
                    ) {
                return "ATTRIBUTE-VALUE-XHTML";
            } else {
                return "ATTRIBUTE-VALUE-" + attributeType;
            }
        }
        return null;
    }

    /**
     * Returns the live set, so it holds every type recorded up to the time it is read.
     */
    public HashSet<String> getReferencedAttributeTypes() {
        return referencedAttributeTypes;
    }

    /**
     * Writes CORE-SPEC-OBJECTS with one empty CORE-SPEC-OBJECT per distinct bound artifact taken
     * from the map's values. Two bindings of the same artifact give one entry, and a null or empty
     * map writes nothing.
     */
    public void generateCoreArtifacts(HashMap<String, String> boundResourceToResourceMap, XMLNamespaceAwareWriter extendedMetadataWriter) {
        if (boundResourceToResourceMap != null && !boundResourceToResourceMap.isEmpty()) {
            extendedMetadataWriter.startTag("CORE-SPEC-OBJECTS", null);
            
            // Each bound artifact is written once
            HashSet<String> uniqueSet = new HashSet<String> (boundResourceToResourceMap.values());
            for (String boundArtifact: uniqueSet) {
                HashMap<String, String> params = new HashMap<String, String>();
                String identifier = idMappingForExport.getIDAndSetIfNotExist(boundArtifact);
                params.put("IDENTIFIER", identifier);
                extendedMetadataWriter.printCompleteTag("CORE-SPEC-OBJECT", params);
            }
            
            extendedMetadataWriter.endTag("CORE-SPEC-OBJECTS");
        }
    }
    
    /**
     * Writes a flat FOLDER element for this folder and then, depth first, one for each descendant.
     * Nesting is written separately by writeOutFolderHierarchy.
     */
    private void writeOutFolder(HierarchyFolder folder, XMLNamespaceAwareWriter extendedMetadataWriter) {
        String folderUri = folder.folderUri;
        
        HashMap<String, String> params = new HashMap<String, String>();
        String identifier = idMappingForExport.getIDAndSetIfNotExist(folderUri);
        params.put("IDENTIFIER", identifier);
        
        if (folder.title != null) {
            params.put("LONG-NAME", folder.title);
        }
        
        extendedMetadataWriter.printCompleteTag("FOLDER", params);
        
        if (folder.childFolders != null) {
            for (HierarchyFolder f : folder.childFolders) {
                writeOutFolder(f, extendedMetadataWriter);
            }
        }
    }
    
    /**
     * Writes the nesting as a FOLDER-HIERARCHY whose OBJECT refers to the folder, followed by a
     * CHILDREN block. The block holds an OBJECT per contained resource and then a nested
     * FOLDER-HIERARCHY per subfolder. The CHILDREN test is repeated at the end so its closing tag
     * matches the opening one.
     */
    private void writeOutFolderHierarchy(HierarchyFolder folder,
            XMLNamespaceAwareWriter extendedMetadataWriter) {
        String folderUri = folder.folderUri;
        
        String folderIdentifier = idMappingForExport.getIDAndSetIfNotExist(folderUri);
        
        extendedMetadataWriter.startTag("FOLDER-HIERARCHY", null);
        
        extendedMetadataWriter.startTag("OBJECT", null);
        
        extendedMetadataWriter.startTag("FOLDER-REF", null, false);
        extendedMetadataWriter.append(folderIdentifier);
        extendedMetadataWriter.endTag("FOLDER-REF", false);
        
        extendedMetadataWriter.endTag("OBJECT");
        
        if ((folder.childFolders != null && !folder.childFolders.isEmpty()) || (folder.childResources != null && !folder.childResources.isEmpty())) {
            extendedMetadataWriter.startTag("CHILDREN", null);
        }
        
        if (folder.childResources != null) {
            for (String childResource : folder.childResources) {
                // Child resources are registered on first use, so a resource in a folder gets an
                // ID even if it is written elsewhere later.
                String resourceId = idMappingForExport.getIDAndSetIfNotExist(childResource);
                
                extendedMetadataWriter.startTag("OBJECT", null);
                extendedMetadataWriter.startTag("SPEC-OBJECT-REF", null, false);
                extendedMetadataWriter.append(resourceId);
                extendedMetadataWriter.endTag("SPEC-OBJECT-REF", false);
                extendedMetadataWriter.endTag("OBJECT");
            }
        }
        if (folder.childFolders != null) {
            for (HierarchyFolder f : folder.childFolders) {
                writeOutFolderHierarchy(f, extendedMetadataWriter);
            }
        }
        
        if ((folder.childFolders != null && !folder.childFolders.isEmpty()) || (folder.childResources != null && !folder.childResources.isEmpty())) {
            extendedMetadataWriter.endTag("CHILDREN");
        }

        
        extendedMetadataWriter.endTag("FOLDER-HIERARCHY");
    }
    
    

    /**
     * Writes the flat FOLDERS list first and then the hierarchy that refers to those folder IDs. A
     * null root writes nothing.
     */
    public void generateFolders(HierarchyFolder rootFolder, XMLNamespaceAwareWriter extendedMetadataWriter) {
        if (rootFolder != null) {
            extendedMetadataWriter.startTag("FOLDERS", null);
            writeOutFolder(rootFolder, extendedMetadataWriter);
            extendedMetadataWriter.endTag("FOLDERS");
            
            writeOutFolderHierarchy(rootFolder, extendedMetadataWriter);
        }
    }

    /**
     * Opens the TAGS section; writeOutTag calls go between this and generateTagsEnd.
     */
    public void generateTagsStart(XMLNamespaceAwareWriter extendedMetadataWriter) {
        extendedMetadataWriter.startTag("TAGS", null);
    }
    
    public void generateTagsEnd(XMLNamespaceAwareWriter extendedMetadataWriter) {
        extendedMetadataWriter.endTag("TAGS");
    }
    
    /**
     * Writes one self-contained TAG with the ID of the tag URI and, when given, its name and
     * description.
     */
    public void writeOutTag(String tagUri, String name, String description, XMLNamespaceAwareWriter extendedMetadataWriter) {
        HashMap<String, String> params = new HashMap<String, String>();
        String identifier = idMappingForExport.getIDAndSetIfNotExist(tagUri);
        params.put("IDENTIFIER", identifier);
        if (name != null) {
            params.put("LONG-NAME", name);
        }
        if (description != null) {
            params.put("DESC", description);
        }
        extendedMetadataWriter.printCompleteTag("TAG", params);
    }
    
    /**
     * Opens the TAG-ASSOCIATIONS section; writeOutTagAssociation calls go between this and
     * generateTagAssociationsEnd.
     */
    public void generateTagAssociationsStart(XMLNamespaceAwareWriter extendedMetadataWriter) {
        extendedMetadataWriter.startTag("TAG-ASSOCIATIONS", null);
    }
    
    public void generateTagAssociationsEnd(XMLNamespaceAwareWriter extendedMetadataWriter) {
        extendedMetadataWriter.endTag("TAG-ASSOCIATIONS");
    }

    /**
     * Writes one TAG-ASSOCIATION, with a newly generated ID, linking the tag to each tagged
     * resource through a SPEC-OBJECT-REF. A null tag URI logs an error and writes nothing. A null
     * or empty resource list writes nothing and logs nothing.
     */
    public void writeOutTagAssociation(String tagUri, List<String> taggedResourceUris,
            XMLNamespaceAwareWriter extendedMetadataWriter) {
        if ((tagUri == null) || (taggedResourceUris == null) || (taggedResourceUris.isEmpty())) {
            if (tagUri == null) {
                LogFactory.getLog(this.getClass()).error("Did not have all tag association information to write out; tagUri = " + tagUri);
            }
            return;
        }
        
        // The tag URI maps to the same ID as the TAG written by writeOutTag, which is what lets
        // TAG-REF point at it.
        String tagIdentifier = idMappingForExport.getIDAndSetIfNotExist(tagUri);
        
        // ASSOCIATION : Definition
        HashMap<String, String> params = new HashMap<String, String>();
        String identifier = idMappingForExport.generateAlternateID();
        params.put("IDENTIFIER", identifier);
        extendedMetadataWriter.startTag("TAG-ASSOCIATION", params);
        
        // Tag itself
        extendedMetadataWriter.startTag("TAG-REF", null, false);
        extendedMetadataWriter.append(tagIdentifier);
        extendedMetadataWriter.endTag("TAG-REF", false);
        
        // resources tagged
        for (String taggedResourceUri : taggedResourceUris) {
            // Tagged resources are registered on first use, so each one gets an ID even if it was
            // not written as a spec object.
            String specObjIdentifier = idMappingForExport.getIDAndSetIfNotExist(taggedResourceUri);
            
            extendedMetadataWriter.startTag("SPEC-OBJECT-REF", null, false);
            extendedMetadataWriter.append(specObjIdentifier);
            extendedMetadataWriter.endTag("SPEC-OBJECT-REF", false);
        }
        
        extendedMetadataWriter.endTag("TAG-ASSOCIATION");
    }
}
