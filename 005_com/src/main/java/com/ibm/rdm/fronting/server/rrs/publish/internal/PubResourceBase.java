/*
 * Builds the publishing XML for resources. transform walks each /resources/resource node of a
 * source DOM, looks up the resource's DescribeInfo in the PubResourceContext and appends a
 * ds:artifact element. That element gets title, description, identifier and format, then
 * collaboration, location, content, aggregated content, module context and traceability
 * sub-elements. Subclasses override doContent, doAggregatedContent and addMoreNameSpaces for
 * type-specific output. Static helpers copy primary-text rich text into the output document,
 * rewrite numbered lists, wrap rtf attachments in object elements and rebuild div content. Many
 * branches depend on whether the context is in ETL mode, which decides which attributes, links and
 * elements are emitted; a recurring pattern adds an element and removes it from its parent again
 * if it ended up empty.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownLinkType;
import com.ibm.rdm.fronting.server.common.link.ClientLink;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.compact.internal.loader.ModuleMaterializedViewSummaryDataLoader;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.counter.CounterService;
import com.ibm.rdm.fronting.server.counter.ICounter;
import com.ibm.rdm.fronting.server.counter.TimeCounter;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubModules.ContextBinding;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.DescribeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.InfoType;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.LinkInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.LinkTypeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.MetaInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.PubCustomAttrDetails;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.configure.ConfigureMessages;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.http.util.UriUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Subclasses plug type-specific output into transform by overriding doContent,
 * doAggregatedContent, addMoreNameSpaces, addAttributes and doSort; the base versions add empty
 * placeholder elements or nothing at all.
 */
public abstract class PubResourceBase {

    /**
     * Namespace prefixes declared on the datasource element by transform; each constant pairs a
     * namespace URI with the prefix used in element and attribute names such as ds:artifact,
     * rrm:title or attribute:itemId.
     */
    protected enum PubResourceXmlNs {

        DS("http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "ds"),
        H("http://www.w3.org/1999/xhtml", "h"),
        ATTRIBUTE("http://galbenia.net/xmlns/alm/rm/attribute/v0.1",
                "attribute"),
        RRM("http://www.ibm.com/xmlns/rrm/1.0/", "rrm"),
        RDF("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"),
        History("http://galbenia.net/xmlns/alm/rm/history/v0.1", "history");

        private final String namespaceUri;
        private final String namespaceName;

        PubResourceXmlNs(String namespaceUri, String namespaceName) {
            this.namespaceUri = namespaceUri;
            this.namespaceName = namespaceName;
        }

        public String getNamespaceUri() {
            return namespaceUri;
        }

        /**
         * Builds the attribute name for a namespace declaration, e.g. the RDF constant gives
         * xmlns:rdf.
         */
        public String getTagName() {
            return "xmlns:" + namespaceName;
        }

    }

    /**
     * Type name written in place of the object type when the artifact is a view; in ETL mode it is
     * also appended to the attribute group item id, e.g. key abc becomes abcView.
     */
    public static final String FIXED_MODULE_VIEW_TYPENAME = "View";

    /**
     * Appends rrm:collaboration with creator, created and modified dates and custom attributes,
     * plus comment and revision links, version label and tags outside ETL mode. moduleInfo, when
     * non-null and the resource is a view, supplies the attributes instead of the view's own
     * describe info. Child elements that end up with no content are detached from their parent
     * again.
     */
    protected void doCollaboration(PubElement artifact, 
                                   PubResourceContext pubResourceContext, 
                                   int index, 
                                   Document srcDom, 
                                   String resourceId, 
                                   String projectId, 
                                   PubResourceContext.DescribeInfo moduleInfo) 
                                   throws Exception {

      // projectId is checked before any element is added to the artifact.
      PublishServiceUtil.checkForNullOrEmpty(projectId);
      PubElement collaborationElement = artifact.addPubElement("rrm:collaboration", null);

      DescribeInfo describeInfo = pubResourceContext.getDescribeInfo(resourceId, true);

      pubResourceContext.getExecutionContext();
      IProjectTypeSystem typeSystem = pubResourceContext.getTypeSystem(resourceId);

      Resource createdOnDefinition = null;
      Resource creatorDefinition = null;
      Resource modifiedOnDefinition = null;

      // Well-known attribute definitions are only resolved outside ETL mode; in ETL mode they stay
      // null and addItemId then writes no itemId attribute. A failing lookup is logged and leaves
      // the remaining definitions null, so publishing carries on without those item ids.
      try {
          if (pubResourceContext.isNonEtlMode()) {
              createdOnDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn);
              creatorDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator);
              modifiedOnDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn);
          }
      } catch ( Exception e) {
          PublishService.logger.warn(e);
      }
      
      //Creator
      PubElement creatorElement = collaborationElement.addPubElement("rrm:creator", "");
      // The itemId comes from the Creator definition and is skipped when that definition is null.
      this.addItemId(creatorElement, creatorDefinition);
      String creator = describeInfo.creator;

      // A blank creator is not decoded; a null creator also skips the about, alternative and title
      // block below, leaving rrm:creator with at most its itemId.
      if(!CharUtil.isNullOrBlank(creator))
      {
        //creator has UTF-8 encoded name, so decode it
        creator = URLDecoder.decode(creator, "UTF-8");
      }
      if(creator!=null){
          creatorElement.addPubElement("rrm:about", PublishServiceUtil.removeDefaultPort(creator));

          // The shared JFS server URL, minus a default port, is the base for the creator's
          // alternative URL.
          String jfsUrl = PublishServiceUtil.removeDefaultPort(Config.getInstance().getSharedJFSServerURL());
          // The alternative value is the JFS contributor item path keyed by the creator's last
          // path segment, e.g. a creator ending in /users/bob ends in /bob.
          String alternativeValue = jfsUrl + "/resource/itemName/com.ibm.team.repository.Contributor/"
                 + creator.substring(creator.lastIndexOf("/")+ 1);
          creatorElement.addPubElement("rrm:alternative", alternativeValue);

          String userName = "";
          // ETL mode derives the display name locally from the URL without a server lookup; other
          // modes resolve it through LegacyPublishService with the execution context.
          if(pubResourceContext.isEtlMode()){
              // the user id is the last segment of the creator URL
              userName = creator.substring(creator.lastIndexOf('/') + 1, creator.length());
              try{
                  // The segment is decoded once more here, after the whole creator was already
                  // decoded above; on a decoding exception the value from before this call is kept
                  // and a warning logged.
                  userName = URLDecoder.decode(userName, "UTF-8");
              }
              catch(UnsupportedEncodingException e){
                  PublishService.logger.warn("Unable decode user id " + userName);
              }
          }
          else{
              userName = LegacyPublishService.getUserNameFromURL(creator, pubResourceContext.getExecutionContext());
          }
          creatorElement.addPubElement("rrm:title", userName);
      }

      // rrm:created and rrm:modified take the raw describe values and carry itemIds only when
      // their definitions were resolved.
      addItemId(collaborationElement.addPubElement("rrm:created", describeInfo.created), createdOnDefinition);
      addItemId(collaborationElement.addPubElement("rrm:modified", describeInfo.modified), modifiedOnDefinition);

      // Custom attributes
      PubElement dsAttributesElement = collaborationElement.addPubElement("rrm:attributes", null);
      // For a view URI with module info, the module's attributes are published, and the object
      // type name is replaced by the fixed View name.
      boolean useViewType = LegacyPublishService.isViewUri(describeInfo.uri);
      PubResourceContext.DescribeInfo infoForAttributes = (useViewType && moduleInfo != null ? moduleInfo: describeInfo);
      // With no attributes at all, rrm:attributes stays empty and is removed below.
      if (infoForAttributes.attributes.size() > 0) {

          AttributeGroupMap attributeGroupMap = new AttributeGroupMap(dsAttributesElement);
          // Only the first key of the attributes map is used as the type; its last path segment
          // becomes the group item id, e.g. a type URI ending in /T42 gives T42, or T42View for a
          // view in ETL mode.
          String typeURI = infoForAttributes.attributes.keySet().toArray()[0].toString();
          String attributeGroupKey = typeURI.substring(typeURI.lastIndexOf("/")+ 1);
          // Collects custom attribute elements keyed by attribute item id; as a list multimap it
          // keeps one element per value, in insertion order, for multi-valued attributes.
          ListMultimap<String, PubElement> attributesMap = ArrayListMultimap.create();
          PubElement objectTypeElement = null;
          // AttributeGroupMap creates the attribute:objectType child under rrm:attributes once and
          // would return the same element on a repeated key.
          objectTypeElement = attributeGroupMap.add("attribute:objectType");
          objectTypeElement.addAttribute("attribute:name", useViewType ? FIXED_MODULE_VIEW_TYPENAME : infoForAttributes.objectType);

          if (pubResourceContext.isEtlMode() && useViewType) {
              objectTypeElement.addAttribute("attribute:itemId", attributeGroupKey + FIXED_MODULE_VIEW_TYPENAME);
          } else {
              objectTypeElement.addAttribute("attribute:itemId", attributeGroupKey);
          }

          // Project info is fetched for the attribute source's project area to publish its name
          // next to its id.
          MetaInfo pi = pubResourceContext.getProjectInfo(infoForAttributes.projectArea, true);
          objectTypeElement.addAttribute("attribute:projectAreaItemId", infoForAttributes.projectAreaId);
          objectTypeElement.addAttribute("attribute:projectAreaName", pi.title);
          // Custom attributes are adopted under the objectType element, not directly under
          // rrm:attributes.
          addCustomAttrs(pubResourceContext, attributesMap, objectTypeElement, infoForAttributes, typeSystem);
      }

      //No attributes available
      if (dsAttributesElement.isEmpty()) {
          dsAttributesElement.getElement().getParentNode().removeChild(dsAttributesElement.getElement());
      }

      // Comments, revisions, version label and tags are only published outside ETL mode.
      if (pubResourceContext.isNonEtlMode()){
          // The comments link is the front-side URL plus /publish/comments with the resource id as
          // the resourceURI parameter.
          PubElement commentsHrefElement = collaborationElement.addPubElement("rrm:comments", null)
                  .addPubElement("rrm:href",
                  PublishServiceUtil.removeDefaultPort(Config.getInstance().getRDMFrontSideURL()) + "/publish/comments?resourceURI="
                          + resourceId);

          if (commentsHrefElement.isEmpty()) {
              commentsHrefElement.getElement().getParentNode().removeChild(commentsHrefElement.getElement());
          }

          // Revisions get both the front-side revisions listing link and an about URL of the
          // resource at its current eTag.
          PubElement revisionsElement = collaborationElement.addPubElement("rrm:revisions", null);
          revisionsElement.addPubElement("rrm:href", PublishServiceUtil.removeDefaultPort(Config.getInstance().getRDMFrontSideURL()) + "/publish/revisions?resourceURI="
                  + resourceId);
          // The revision about is the resource URI with the eTag as revision parameter, e.g.
          // .../resources/ABC?revision=12.
          revisionsElement.addPubElement("rrm:about", PublishServiceUtil.removeDefaultPort(describeInfo.uri) + "?revision=" + describeInfo.eTag);

          if (revisionsElement.isEmpty()) {
              revisionsElement.getElement().getParentNode().removeChild(revisionsElement.getElement());
          }

          // The eTag also serves as the version label when the context asks for version labels.
          if (pubResourceContext.shouldDisplayVersionLabel()) {
              revisionsElement.addPubElement("rrm:versionLabel", describeInfo.eTag);
          }

          PubElement tags = collaborationElement.addPubElement("rrm:tags", null);

          // One rrm:tag per tag returned for the resource, each with title, description and scope;
          // the rrm:tags wrapper is dropped when no tag was added.
          for (MetaInfo tagInfo : pubResourceContext.getTagInfos(describeInfo)) {
              PubElement tag = tags.addPubElement("rrm:tag", null);
              tag.addPubElement("rrm:title", tagInfo.title);
              tag.addPubElement("rrm:description", tagInfo.description);
              tag.addPubElement("rrm:scope", tagInfo.scope);
          }
          if (tags.isEmpty()) {
              tags.getElement().getParentNode().removeChild(tags.getElement());
          }
      }
    }

    /**
     * Builds one attribute:customAttribute element per published custom attribute of describeInfo,
     * then adopts them under artifactElement in the order of the attributes requested by the
     * context, or of the map's keys when none were requested. Enumerations with neither label nor
     * value are skipped, and user-typed attributes are published like enumerations whose literal
     * name is the user's name.
     */
    private void addCustomAttrs(PubResourceContext pubResContext, 
                                ListMultimap<String, PubElement> attributesMap, 
                                PubElement artifactElement, 
                                DescribeInfo describeInfo, 
                                IProjectTypeSystem typeSystem) {
        List<PubCustomAttrDetails> customAttrs = describeInfo.customAttrs;
        for(PubCustomAttrDetails pubCustomAttrDetails : customAttrs){

            if(pubResContext.isEtlMode()){
                // the identifier is not published as a custom attribute in ETL mode
                WellKnownAttributeDefinition wellKnownAttributeDef = typeSystem.getWellKnownAttributeDefinition(pubCustomAttrDetails.getUri());
                // Enum constants are singletons, so identity comparison is enough; only the
                // Identifier attribute is skipped this way.
                if(WellKnownAttributeDefinition.Identifier==wellKnownAttributeDef){
                    continue;
                }
            }


            // Only enumerations read a literal label; for other attributes literalName stays null
            // unless the user branch below sets it.
            boolean isEnumeration = pubCustomAttrDetails.isEnum();
            String literalName =  null;
            if (isEnumeration == true) {
                literalName = pubCustomAttrDetails.getEnumLabel();
            }

            // An enumeration needs at least a label or a value to be published; with both missing
            // it is dropped entirely.
            if (isEnumeration && literalName == null 
                    && pubCustomAttrDetails.getEnumValue() == null) {
                continue;
            }

            String attrValue = pubCustomAttrDetails.getAttrVal();			
            String attrDataType = pubCustomAttrDetails.getValueType();

            // ETL mode keeps the raw value and adds a separate timestamp form in
            // attribute:valueTS; other modes replace the value with its formatted form and publish
            // an empty valueTS.
            String attrValueTS="";
            if (pubResContext.isEtlMode()) {
                attrValueTS=PublishServiceUtil.formatAttributeTSValue(attrDataType, attrValue);
            }
            else{	
                attrValue = PublishServiceUtil.formatAttributeValue(attrDataType, attrValue);
            }
            
            // The element is created detached and only joins the artifact's document when adopted
            // at the end.
            PubElement pubAttribElem = new PubElement("attribute:customAttribute");

            pubAttribElem.addAttribute("attribute:datatype", attrDataType);
            pubAttribElem.addAttribute("attribute:name", pubCustomAttrDetails.getLabel());
            // The item id is the last path segment of the attribute definition URI and is also the
            // key in attributesMap, so requested attribute names are matched against these ids.
            String attributeItemId = pubCustomAttrDetails.getUri()
                    .substring(pubCustomAttrDetails.getUri().lastIndexOf('/') + 1);
            pubAttribElem.addAttribute("attribute:itemId", attributeItemId);

            // User attributes are treated as enumerations: the value is a user URL, its last
            // segment becomes the literal id and the literal name is the user's name.
            if (attrDataType.equals(WellKnownAttributeType.User.getResource().getURI())) {
                isEnumeration = true;
                if(pubResContext.isEtlMode()){
                    // ETL mode takes the name from the decoded last URL segment, e.g.
                    // .../users/jo%20ann gives jo ann.
                    literalName = attrValue.substring(attrValue.lastIndexOf('/') + 1, attrValue.length());
                    try{
                        literalName = URLDecoder.decode(literalName, "UTF-8");
                    }
                    catch(UnsupportedEncodingException e){
                        PublishService.logger.warn("Unable decode user id " + literalName);
                    }
                }
                else{
                    // Outside ETL mode the user's name is resolved from the full URL through the
                    // execution context.
                    literalName = LegacyPublishService.getUserNameFromURL(attrValue, pubResContext.getExecutionContext());
                }
            }

            // literalId is the last path segment of attrValue in both the enumeration and user
            // cases.
            if (isEnumeration) {
                pubAttribElem.addAttribute("attribute:isEnumeration", String.valueOf(isEnumeration));
                pubAttribElem.addAttribute("attribute:literalName", literalName);
                pubAttribElem.addAttribute("attribute:literalId", attrValue.substring(attrValue.lastIndexOf("/") + 1));

                // True enumerations publish the enum value; users fall into the else branch and
                // publish the full user URL.
                if (pubCustomAttrDetails.isEnum()) {
                    pubAttribElem.addAttribute("attribute:value", pubCustomAttrDetails.getEnumValue());
                } else {
                    pubAttribElem.addAttribute("attribute:value", attrValue);
                }

            } else {
                // Non-enumerated values pass through removeDefaultPort before publishing, and
                // carry the timestamp form computed above.
                pubAttribElem.addAttribute("attribute:value", PublishServiceUtil.removeDefaultPort(attrValue));
                pubAttribElem.addAttribute("attribute:valueTS", attrValueTS);
            }
            pubAttribElem.addAttribute("attribute:isMultiValued",
                    String.valueOf(pubCustomAttrDetails.isMultiValued()));

            // Keyed by the same last-segment item id written into attribute:itemId above.
            attributesMap.put(pubCustomAttrDetails.getUri().substring(pubCustomAttrDetails.getUri().lastIndexOf("/") + 1), pubAttribElem);
        }

        // An attribute filter from the context selects and orders the published attributes;
        // without one, the multimap's key order is used.
        String[] requestedAttribs = pubResContext.getAttributes(String[].class);
        if (requestedAttribs == null)
        {
            requestedAttribs = attributesMap.keySet().toArray(new String[] {});
        }

        // A requested name with no matching element yields an empty list from the multimap and
        // adds nothing; elements for names not requested remain detached.
        for (int i = 0; i < requestedAttribs.length; i++)
        {
            List<PubElement> attrValues = attributesMap.get(requestedAttribs[i]);
            for (PubElement elem: attrValues) {
                artifactElement.adoptNode(elem.getElement(), true);
            }
        }
    }	

    /**
     * Caches group elements created under one parent by their tag name, so asking twice for the
     * same key returns the same child instead of adding a duplicate.
     */
    private class AttributeGroupMap {

        private Map<String, PubElement> attributeGroupMap = new HashMap<String, PubElement>();
        private PubElement attributesElement;

        AttributeGroupMap(PubElement attributesElement) {
            this.attributesElement = attributesElement;
        }

        PubElement add(String attributeGroupKey) {
            if (attributeGroupMap.containsKey(attributeGroupKey)) {
                return attributeGroupMap.get(attributeGroupKey);
            }

            PubElement attributeGroup = attributesElement.addPubElement(attributeGroupKey, null);
            attributeGroupMap.put(attributeGroupKey, attributeGroup);
            return attributeGroup;
        }
    }
    /**
     * Appends ds:location with the project element and, outside ETL mode, the parent folder's
     * title, description and URI. pathToResourceNodes here carries the resource id used for the
     * describe lookup, not an XPath.
     */
    protected void doLocation(PubElement artifact, 
                              PubResourceContext pubResourceContext, 
                              int i, 
                              Document srcDom, 
                              String pathToResourceNodes) throws Exception {

      PubElement locationElement = artifact.addPubElement("ds:location", null);
      DescribeInfo describeInfo = pubResourceContext.getDescribeInfo(pathToResourceNodes, true);

      // The project element is built detached and adopted only if it has content.
      PubElement projectElement = doProjectLocation(pubResourceContext, describeInfo.projectArea);
      if (!projectElement.isEmpty()) {
          locationElement.adoptNode(projectElement.getElement(), true);
      }

      if (pubResourceContext.isNonEtlMode()){
          PubElement parentFolderElement = locationElement.addPubElement("ds:parentFolder", null);
          String parentFolderURI = describeInfo.parentFolder;
          // Without a parent folder URI the ds:parentFolder element stays empty and is removed; if
          // the folder lookup returns null, only rrm:about is written.
          if(parentFolderURI != null) {
              MetaInfo parentFolderInfo = pubResourceContext.getFolderInfo(parentFolderURI, true);
              if (parentFolderInfo!=null) {
                  PubElement dcTitleParentFolder = parentFolderElement	
                          .addPubElement("rrm:title", parentFolderInfo.title);
                  if(dcTitleParentFolder.isEmpty()){
                      dcTitleParentFolder.getElement().getParentNode().removeChild(dcTitleParentFolder.getElement());
                  }
                  PubElement dcDescriptionParentFolder = parentFolderElement	
                          .addPubElement("rrm:description", parentFolderInfo.description);
                  if(dcDescriptionParentFolder.isEmpty()){
                      dcDescriptionParentFolder.getElement().getParentNode().removeChild(dcDescriptionParentFolder.getElement());
                  }
              }
              PubElement dcAboutParentFolder = parentFolderElement	
                      .addPubElement("rrm:about", PublishServiceUtil.removeDefaultPort(parentFolderURI));
              if(dcAboutParentFolder.isEmpty()){
                  dcAboutParentFolder.getElement().getParentNode().removeChild(dcAboutParentFolder.getElement());
              }

          }
          if(parentFolderElement.isEmpty()){
              parentFolderElement.getElement().getParentNode().removeChild(parentFolderElement.getElement());
          }
      }
      // The location wrapper itself is dropped when neither project nor folder data was added.
      if(locationElement.isEmpty()){
          locationElement.getElement().getParentNode().removeChild(locationElement.getElement());
      }
    }

    /**
     * Builds a detached ds:project element with the project area's title, description, a JFS
     * project area URL and the original URI as alternative, dropping each child left empty.
     * Callers adopt the returned element into their own document.
     */
    public PubElement doProjectLocation(PubResourceContext pubResourceContext,
            String projectAreaURI)
                    throws Exception {
        PubElement projectElement = new PubElement("ds:project");

        MetaInfo projectAreaInfo = pubResourceContext.getProjectInfo(projectAreaURI, true);

        PubElement dcTitleProjArea = projectElement
                .addPubElement("rrm:title", projectAreaInfo.title);
        if(dcTitleProjArea.isEmpty()){
            dcTitleProjArea.getElement().getParentNode().removeChild(dcTitleProjArea.getElement());
        }
        PubElement dcDescriptionProjArea = projectElement
                .addPubElement("rrm:description", projectAreaInfo.description);
        if(dcDescriptionProjArea.isEmpty()){
            dcDescriptionProjArea.getElement().getParentNode().removeChild(dcDescriptionProjArea.getElement());
        }
        // The project area id is the last path segment of projectAreaURI, e.g.
        // .../project-areas/_X1 gives _X1 appended to the JFS item oid path.
        String projUrl = Config.getInstance()
                .getJFSServerURL() + "/resource/itemOid/com.ibm.team.process.ProjectArea/"
                + projectAreaURI.substring(projectAreaURI.lastIndexOf("/") + 1);
        PubElement dcAboutProjArea = projectElement
                .addPubElement("rrm:about", PublishServiceUtil.removeDefaultPort(projUrl));
        if(dcAboutProjArea.isEmpty()){
            dcAboutProjArea.getElement().getParentNode().removeChild(dcAboutProjArea.getElement());
        }
        PubElement dcAlternativeProjArea = projectElement.addPubElement("rrm:alternative", PublishServiceUtil.removeDefaultPort(projectAreaURI));
        if(dcAlternativeProjArea.isEmpty()){
            dcAlternativeProjArea.getElement().getParentNode().removeChild(dcAlternativeProjArea.getElement());
        }

        return projectElement;    	
    }
    /**
     * Adds namespace declarations to datasource, then emits one ds:artifact per
     * /resources/resource node of srcDom. Returns the document from the last doTraceability call,
     * or null when srcDom has no resource nodes or the context is in no-links mode.
     */
    public Document transform(Document srcDom,
                              PubResourceContext context, 
                              PubElement datasource, 
                              boolean isBinding)
                              throws Exception 
    {
      Document pubDom = null;
      // Namespaces are declared before any prefixed child is added; subclasses add their own
      // through addMoreNameSpaces.
      for (PubResourceXmlNs ns : PubResourceXmlNs.values()) {
          datasource.addAttributeNS(ns.getTagName(), ns.getNamespaceUri());
      }
      addMoreNameSpaces(datasource);

      // Select data describe for every resource
      String pathToResourceNodes = "/resources/resource";
      NodeList nodes = PublishServiceUtil.xPathQuery(srcDom, pathToResourceNodes);

      for (int i = 0; i < nodes.getLength(); i++) 
      {
        Node resource = nodes.item(i);
        // The resource's id attribute is the key for every context lookup below, including the
        // sub-steps that receive it as pathToResourceNodes.
        String id = PublishServiceUtil.getNodeAttributeValue(resource, "id");

        PubResourceContext.DescribeInfo describeInfo = context.getDescribeInfo(id, true);
        PubElement artifactElement = datasource.addPubElement("ds:artifact", null);
        // The artifact's item id is the last path segment of the describe URI.
        addItemId(artifactElement, describeInfo.uri);

        context.getExecutionContext();
        IProjectTypeSystem typeSystem = context.getTypeSystem(id);

        Resource artifactFormatDefinition = null;
        Resource titleDefinition = null;
        Resource descriptionDefinition = null;
        Resource identifierDefinition = null;
        Resource alternateSpellingDefinition = null;

        // As in doCollaboration, the definitions stay null in ETL mode and after a lookup failure,
        // which only suppresses itemId attributes.
        try {

            if (context.isNonEtlMode()){
                artifactFormatDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
                titleDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
                descriptionDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);
                identifierDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
                alternateSpellingDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.AlternateSpelling);
            }
        } catch ( Exception e) {
            PublishService.logger.warn(e);
        }
        String title = null;
        PubResourceContext.DescribeInfo moduleDescribeInfo = null;

        // Views that name their module get a combined title built from the view title and the
        // module title; if the module cannot be described the resource is logged as filtered and
        // the module part is empty. moduleDescribeInfo is later handed to doCollaboration.
        if (LegacyPublishService.isViewUri(describeInfo.uri) && describeInfo.getModuleContext()!=null && describeInfo.getModuleContext().moduleUri != null) {
            moduleDescribeInfo = context.getDescribeInfo(describeInfo.getModuleContext().moduleUri,true);
            if (moduleDescribeInfo == null) {
                PublishFilter.logFilteredResource(describeInfo, new NullPointerException("No module info present for the view"));
                title = ModuleMaterializedViewSummaryDataLoader.buildMaterializedViewTitle(describeInfo.title, "");
            } else {
                title = ModuleMaterializedViewSummaryDataLoader.buildMaterializedViewTitle(describeInfo.title, moduleDescribeInfo.title);
            }
        } else {
            title = describeInfo.title;
        }
        PubElement titleElement = artifactElement.addPubElement("rrm:title", title);
        addItemId(titleElement, titleDefinition);

        PubElement descriptionElement = artifactElement.addPubElement("rrm:description",describeInfo.description);        
        addItemId(descriptionElement, descriptionDefinition);

        //identifier
        PubElement identifierElement = artifactElement.addPubElement("rrm:identifier", describeInfo.identifier);
        addItemId(identifierElement, identifierDefinition);

        // add "about"
        artifactElement.addPubElement("rrm:about", PublishServiceUtil.removeDefaultPort(OSLC20ContentHandler.convertViewURIToMaterializedViewURI(describeInfo.uri).toString()));

        // The version label is written only when requested and the eTag is not blank.
        if (context.shouldDisplayVersionLabel() && !CharUtil.isNullOrBlank(describeInfo.eTag)) {
            artifactElement.addPubElement("rrm:versionLabel", describeInfo.eTag);
        }
        // Views are published with the collection format regardless of their describe format.
        String artifactFormat = LegacyPublishService.isViewUri(describeInfo.uri) ? PubType.COLLECTION.format
                : describeInfo.format;

        PubElement artifactFormatElement = artifactElement.addPubElement("rrm:format", artifactFormat);
        addItemId(artifactFormatElement, artifactFormatDefinition);

        // Glossary terms with a resolved alternate spelling definition get rrm:alternatespelling,
        // read from the first rdf:value child of the parent of the hasAttrDef node that references
        // the definition.
        if(alternateSpellingDefinition!=null && PubType.TERM.format.contentEquals(artifactFormat)){
            StringBuffer xPathQueryStringBuffer = new StringBuffer("//*[local-name()='hasAttrDef' and");
            xPathQueryStringBuffer.append(" @rdf:resource='");
            xPathQueryStringBuffer.append(alternateSpellingDefinition);
            xPathQueryStringBuffer.append("']");
            NodeList nodeListEvalExpr = PublishServiceUtil.xPathQuery(resource, xPathQueryStringBuffer.toString());
            if (nodeListEvalExpr != null && nodeListEvalExpr.getLength()>0 && nodeListEvalExpr.item(0)!= null) {
            	Node alternateSpelling = nodeListEvalExpr.item(0).getParentNode();
            	if(alternateSpelling!=null){
            		Element[] valueElements = PublishServiceUtil.getChildElementsByTagName(alternateSpelling, "rdf:value");
                    if(valueElements.length>0){
                    	String altSpellingValue = valueElements[0].getTextContent();
                    	if(altSpellingValue !=null && !"".equals(altSpellingValue.trim())) {
                    		// Values starting with <div are XHTML and are flattened to plain text;
                    		// if conversion throws, the raw XHTML is published and a warning
                    		// logged.
                    		if(altSpellingValue.startsWith("<div")){
                    			try {
                    				altSpellingValue = PublishServiceUtil.XhtmlToPlainText(altSpellingValue);
								} catch (Exception saxex) {
									PublishService.logger.warn(saxex);
								}
                    		}
                    		artifactElement.addPubElement("rrm:alternatespelling",altSpellingValue);
                    	}
                    }
            	}
            }
        }
        
        // Primary text is only published when the context asks for it; content starting with <div
        // is flattened to plain text, other text is kept as it is.
        if (context.outputPtext() && !CharUtil.isNullOrBlank(describeInfo.primaryText)) {
            String primaryText = describeInfo.primaryText;
            //if the string contains html content then convert it to plain text
            if (primaryText.startsWith("<div")) {
                primaryText = PublishServiceUtil.XhtmlToPlainText(describeInfo.primaryText);
            }
            artifactElement.addPubElement("rrm:primaryText", primaryText);
        }
        // if the resource is a wrapper resource then record the information about the wrapped resource.
        if(describeInfo.format.equals(ArtifactFormats.WrapperResource.getName())){
            // Wrapper resources also record the wrapped file URI and an image URI from
            // getRenderingURI.
            artifactElement.addPubElement("rrm:wrappedResourceURI",describeInfo.wrappedResourceURI);
            artifactElement.addPubElement("rrm:wrappedResourceImageURI",getRenderingURI(describeInfo));
        }
        // In ETL link-only mode collaboration, location and content are skipped, while module
        // context and links are still published.
        if (!context.isETLLinkOnlyMode()) {
            // Adding collaboration element
            {
                // Time spent in doCollaboration is recorded under a named counter; stopping in
                // finally records the run even when doCollaboration throws.
                TimeCounter timer = (TimeCounter) CounterService.getInstance().createCounter("ReportingServices",TimeCounter.class, "Transformation", "doCollaboration",
                        ICounter.Unit.Time);
                TimeCounter.Run getCollab = timer.start();
                try{
                    this.doCollaboration(artifactElement, context, i, srcDom, id, describeInfo.projectArea, moduleDescribeInfo);
                } finally {
                    getCollab.stop();
                }
            } 

            // Adding location element
            this.doLocation(artifactElement, context, i, srcDom, id);

            // Adding specific content
            if (!isBinding) {
                // Bindings get no ds:content from this step.
                this.doContent(artifactElement, context, i, srcDom, id);
            }

            // Adding more specific content in the aggregated content section
            if (!isBinding || context.hasHistoryInfo()) {
                // Aggregated content is added for non-bindings, and for bindings only when the
                // context has history info.
                this.doAggregatedContent(artifactElement, context, i, srcDom, id, describeInfo.projectArea);
            }
        }

        // Modules and bindings additionally get ds:moduleContext, also in ETL link-only mode.
        if (describeInfo.infoType == InfoType.Module || describeInfo.infoType == InfoType.Binding) {
            this.doModuleContext(artifactElement, context, i, srcDom, id,describeInfo);
        }

        if (!context.isNoLinksMode()) {
            // Each iteration overwrites pubDom, so the caller receives the document returned for
            // the last artifact processed.
            pubDom = doTraceability(artifactElement, context, i, srcDom, id);
        }
      }
      return pubDom;
    }

    private String getRenderingURI(DescribeInfo describeInfo) throws UnsupportedEncodingException {
        if (describeInfo.wrappedResourceMimeType != null && describeInfo.wrappedResourceMimeType.startsWith("image/")) {
            return describeInfo.wrappedResourceURI;
        }
        String encodedUrl = URLEncoder.encode(PublishServiceUtil.removeDefaultPort(describeInfo.uri),
                CharSet.Utf8.getJavaNioCanonicalForm());
        StringBuilder rendererRequest = new StringBuilder(Config.getInstance().getRDMFrontSideURL());
        rendererRequest.append("/").append(RRCConstants.Service.EmbeddedDocuments.getFrontingName());
        rendererRequest.append("/image?resourceRevisionURL=").append(encodedUrl);
        rendererRequest.append("&accept=*&private=true");
        return rendererRequest.toString();
    }   

    /**
     * Hook for subclasses to declare extra namespaces on the datasource element; the base adds
     * none.
     */
    public void addMoreNameSpaces(PubElement artifact)
    {
    }


    /**
     * Default content is an empty ds:content placeholder that subclasses replace with
     * type-specific content.
     */
    public void doContent(PubElement artifact, 
                          PubResourceContext pubResourceContext, 
                          int i, 
                          Document srcDom, 
                          String pathToResourceNodes) throws Exception {
        artifact.addPubElement("ds:content", null);
    }

    public void doAggregatedContent(PubElement artifact, 
                                    PubResourceContext pubResourceContext, 
                                    int i, 
                                    Document srcDom, 
                                    String pathToResourceNodes, 
                                    String projArea) throws Exception {
        // Default aggregated content is an empty ds:aggregatedContent placeholder.
        artifact.addPubElement("ds:aggregatedContent", null);
    }

    /**
     * The base version ignores the context and copies the revision attribute through
     * addArtifactAttributes.
     */
    public void addAttributes(PubElement element, 
                              int i, 
                              Document srcDom, 
                              String pathToResourceNodes, 
                              PubResourceContext pubResourceContext) {
        PubResourceBase.addArtifactAttributes(element, i, srcDom, pathToResourceNodes);
    }

    /**
     * XPath positions are 1-based, so index i selects position i+1, e.g. i=0 queries
     * /resources/resource[position()=1]. DOM getAttribute returns an empty string for a missing
     * attribute, so a node without revision yields an empty revision attribute.
     */
    protected static void addArtifactAttributes(PubElement element,
                                                int i, 
                                                Document srcDom, 
                                                String pathToResourceNodes)
    {
        StringBuffer xPathQueryStringBuffer = new StringBuffer(pathToResourceNodes + "[position()=");
        xPathQueryStringBuffer.append(i+1);
        xPathQueryStringBuffer.append("]");
        NodeList nodeListEvalExpr = PublishServiceUtil.xPathQuery(srcDom, xPathQueryStringBuffer.toString());

        Element rrm = (Element)nodeListEvalExpr.item(0);
        if(rrm!=null && rrm.getAttribute("revision")!=null) {
            element.addAttribute("revision", rrm.getAttribute("revision"));
        }
    } 

    /**
     * Appends ds:traceability and ds:links with one element per incoming link, outgoing link and
     * derived link of the resource. Derived links are looked up by id and then by slug; some are
     * folded into the outgoing list, the rest are written by processClientLink. With no links of
     * any kind the artifact's document is returned without a traceability element.
     */
    protected Document doTraceability(PubElement artifact, 
                                      PubResourceContext pubResourceContext, 
                                      int i, 
                                      Document srcDom, 
                                      String pathToResourceNodes)
                                      throws Exception 
    {
      DescribeInfo describeInfo = pubResourceContext.getDescribeInfo(pathToResourceNodes, true);
      
      // Get the outgoing links for the derived links
      Map<String, List<ClientLink>> derivedLinksMap = pubResourceContext.getDerivedLinksMap();

      List<ClientLink> derivedLinks = null;
      if(derivedLinksMap != null) {
          // The derived links map is keyed by resource id; when that misses and the id is a full
          // front-side URL, its slug is tried as the key.
          derivedLinks = derivedLinksMap.get(pathToResourceNodes);
          if (derivedLinks == null) {
              if (pathToResourceNodes.startsWith(Config.getInstance().getRDMFrontSideURL())) {
                  String slug = LegacyPublishService.getSlug(pathToResourceNodes);
                  derivedLinks = derivedLinksMap.get(slug);
              }
          }
      }// check if no links, if there are no outgoing links/incoming/derived links, just return
      
      // A non-null derived list, even an empty one, still creates the traceability element.
      if (describeInfo.incoming.isEmpty() && describeInfo.outgoing.isEmpty() && derivedLinks ==null) {
          return artifact.getDocument();
      }
      // Prefix removed from outgoing relations to get the key into the etag describe map, e.g.
      // <front>/resources/ABC gives ABC.
      String fsURLPlustResources = Config.getInstance().getRDMFrontSideURL() + "/resources/";

      // Let's generate the DS Document//
      PubElement traceabilityElement = artifact.addPubElement("ds:traceability", null);
      PubElement linksElement = traceabilityElement.addPubElement("ds:links", null);
      boolean isExternalUrl = false;
 

      // Process Outgoing derived links as well
      if(derivedLinks != null && pubResourceContext.isNonEtlMode()){
          
          // Derived links are only processed outside ETL mode; the type system maps each link type
          // URL to its OSLC link type.
          IProjectTypeSystem typeSystem = pubResourceContext.getTypeSystem(pathToResourceNodes);
          
          for ( ClientLink clientLink : derivedLinks) {
              String linkTypeUrl = clientLink.getLinkTypeUrl();
              OSLCLinkType linkType = typeSystem.getOSLCLinkType(linkTypeUrl);   
              // References, Derives, Trace, Satisfy and Refines go to processClientLink as derived
              // links; every other type is rewritten as a LinkInfo and appended to
              // describeInfo.outgoing itself, so the outgoing loop below publishes it like a
              // stored link.
              if(!(linkType.getValue().equals(OSLCLinkType.References.getValue())||linkType.getValue().equals(OSLCLinkType.Derives.getValue()) || linkType.getValue().equals(OSLCLinkType.Trace.getValue())|| linkType.getValue().equals(OSLCLinkType.Satisfy.getValue()) || linkType.getValue().equals(OSLCLinkType.Refines.getValue()))){
                  // Build up the LinkInfo so that we can process as outgoing/incoming links
                  LinkInfo derivedLinkInfo = new LinkInfo();
                  derivedLinkInfo.label = clientLink.getLabel();
                  derivedLinkInfo.title = linkType.name();
                  derivedLinkInfo.type = linkType.name();
                  // Only the first source URL becomes the relation; its last path segment becomes
                  // the id, e.g. .../resources/ABC gives ABC, and a relation without / leaves the
                  // id null.
                  derivedLinkInfo.relation = clientLink.getSourceURLs().get(0);
                  derivedLinkInfo.linktype = clientLink.getLinkTypeUrl();
                  String id = null;
                  if(derivedLinkInfo.relation != null && derivedLinkInfo.relation.contains("/") ){
                      id = derivedLinkInfo.relation.substring(derivedLinkInfo.relation.lastIndexOf("/") + 1);
                  }
                  derivedLinkInfo.id = id;
                  describeInfo.outgoing.add(derivedLinkInfo);
                  continue;
              }
              processClientLink(clientLink, linksElement, pubResourceContext);
          }
      }
      // process incoming links
      if(!describeInfo.incoming.isEmpty())
      {
        for(LinkInfo linkInfo : describeInfo.incoming) 
        {
          if(linkInfo.getRelation()==null) // Verify that it has a relation
          { 
            continue;
          }
          // Links default to ds:Link; non-References OSLC types become ds:<type> and take the
          // first QM alternative, and non-OSLC links pointing outside the front-side URL become
          // ds:External unless their type is References.
          boolean isLinkOSLC = false;
          
          String linkName = "ds:" + WellKnownLinkType.Link.name();
          String linkType = linkInfo.getType();
          isLinkOSLC = OSLCLinkType.isOSLCLinkType(linkType);
          // The relation is URL-decoded before the prefix test, the QM lookup and the output.
          String linkRelation = UriUtil.decode(linkInfo.getRelation());
          String decodedLinkRelationQM = null;
          
          ArrayList<String> alternatives = new ArrayList<String>();
          if (isLinkOSLC) {
              // Specialize Link Type to OSLC Link Type
              // Link name = ds:<OSLC Link Type Name>
              if (!OSLCLinkType.References.name().equals(linkType)) {
                  linkName = "ds:" + linkType;

                  // Determine the QM URL that we'll use as Alternative URLs
                  pubResourceContext.getQMLink(linkRelation, alternatives);
                  // getQMLink fills alternatives; only its first entry, if any, is published as
                  // rrm:alternative for incoming links.
                  decodedLinkRelationQM = alternatives.size() > 0 ? alternatives.get(0):null;
              }
          }
          // OSLC links are never classified as external here, whatever their host.
          isExternalUrl = linkRelation!=null && (!linkRelation.startsWith(Config.getInstance().getRDMFrontSideURL())) && !isLinkOSLC;

          if (isExternalUrl)
          { 

            if (!OSLCLinkType.References.name().equals(linkType)) {
                linkName = "ds:" + WellKnownLinkType.External.name();
            }
          }
          // Without the owned-links setting no incoming link is filtered by type.
          if (pubResourceContext.shouldConsiderPwnedLinks()) {
              boolean skipDecomForOptIn = false;

              // in ETL mode only OSLC and decomposition links are kept
              if (pubResourceContext.isEtlMode() 
                      && !isLinkOSLC && !WellKnownLinkType.Decomposition.name().equals(linkType)) {
                  skipDecomForOptIn = true;
              }
              if (skipDecomForOptIn) {
                  continue;
              }
          }
          PubElement linkElement = linksElement.addPubElement(linkName,null);
          linkElement.addAttribute("type", linkType);
          // getTitle receives the localized unknown-link-type text as fallback for links without a
          // title.
          linkElement.addPubElement("rrm:title", linkInfo.getTitle(((ConfigureMessages)RRSNLS.getNLS(ConfigureMessages.class)).Unknown_Link_Type));
          linkElement.addPubElement("ds:linkType", PublishServiceUtil.removeDefaultPort(linkInfo.getLinkType()));

          // Internal decomposition and plain links are marked parent or child by comparing the
          // link title with the localized decomposition labels, e.g. a title equal to the
          // object-to-subject label gives isParentLink true and isChildLink false.
          if(!isExternalUrl && linkInfo.getType()!=null && linkInfo.getLinkType()!=null) {
              boolean addDecompisitionTags = WellKnownLinkType.Decomposition.name()
                      .equals(linkInfo.getType())
                      || WellKnownLinkType.Link.name().equals(linkInfo.getType());
              if (!addDecompisitionTags) {
                  // Type names that are not literally Decomposition or Link are resolved through
                  // findWellKnownLinktType before giving up on the tags.
                  WellKnownLinkType wellKnownLinkType = RRMType.WellKnownLinkType.findWellKnownLinktType(linkInfo.getType());
                  addDecompisitionTags = WellKnownLinkType.Link.equals(wellKnownLinkType) || WellKnownLinkType.Decomposition.equals(wellKnownLinkType);
              }
              if(addDecompisitionTags){
                  boolean isDec_objectToSubjectLabel = ((ConfigureMessages)RRSNLS.getNLS(ConfigureMessages.class)).Decomposition_objectToSubjectLabel.equals(linkInfo.getTitle());
                  linkElement.addPubElement("ds:isParentLink", new Boolean(isDec_objectToSubjectLabel).toString());
                  boolean isDec_subjectToObjectLabel = ((ConfigureMessages)RRSNLS.getNLS(ConfigureMessages.class)).Decomposition_subjectToObjectLabel.equals(linkInfo.getTitle());
                  linkElement.addPubElement("ds:isChildLink", new Boolean(isDec_subjectToObjectLabel).toString());
              }
          }

          linkElement.addPubElement("rrm:relation", PublishServiceUtil.removeDefaultPort(linkRelation));

          // Add alternative URLs
          if (decodedLinkRelationQM != null) {
              linkElement.addPubElement("rrm:alternative", PublishServiceUtil.removeDefaultPort(decodedLinkRelationQM));
          }
          // A stored alternative is published as a second rrm:alternative next to any QM one.
          if (linkInfo.getAlternative() != null) {
              linkElement
                      .addPubElement("rrm:alternative", linkInfo.getAlternative());
          }
          // Incoming links always use linkInfo.id, unlike outgoing References links whose
          // identifier is parsed from the label.
          linkElement.addPubElement("rrm:identifier", linkInfo.id);
          // Outside ETL mode a described target contributes its title, identifier, description,
          // format and object type under ds:content.
          if (pubResourceContext.isNonEtlMode() && linkInfo.info!=null) {
              PubElement contentElement = linkElement.addPubElement("ds:content", null);
              contentElement.addPubElement("rrm:title", linkInfo.info.title);
              contentElement.addPubElement("rrm:identifier", linkInfo.info.identifier);
              contentElement.addPubElement("rrm:description", linkInfo.info.description);
              contentElement.addPubElement("rrm:format", linkInfo.info.format);
              contentElement.addPubElement("ds:artifactFormat", linkInfo.info.objectType);
          } else if (pubResourceContext.isNonEtlMode() && isLinkOSLC||isExternalUrl)
          {
              PubElement contentElement = linkElement.addPubElement("ds:content", null);
              contentElement.addPubElement("rrm:title", linkInfo.label);
          }
        }// end of for() -  incoming links
      }//end of if() - incoming links    

      // process outgoing links
      if(!describeInfo.outgoing.isEmpty())
      {
        // Version labels need one batch describe of every outgoing relation; the map is only built
        // when labels are shown and is read below only under the same condition.
        Map<String, DescribeInfo> outgoingResources = null;
        if (pubResourceContext.shouldDisplayVersionLabel()) {
            outgoingResources = this.getEtagsFor(pubResourceContext, describeInfo.outgoing);
        }
        for(LinkInfo linkInfo : describeInfo.outgoing) 
        {
          if(linkInfo.getRelation()==null) // Verify that it has a relation
          { 
            continue;
          }
          String linkName = "ds:" + WellKnownLinkType.Link.name();
          String linkType = linkInfo.getType();
          
          boolean isLinkOSLC = OSLCLinkType.isOSLCLinkType(linkType);


          // In ETL mode some OSLC links are skipped
          if(isLinkOSLC && pubResourceContext.isEtlMode()) {
              if (OSLCLinkType.Derives.name().equals(linkType)
                      ||OSLCLinkType.Satisfy.name().equals(linkType)
                      ||OSLCLinkType.Trace.name().equals(linkType)
                      ||OSLCLinkType.Refines.name().equals(linkType)) {
                  // skip creating link
                  continue;
              }
              // Implemented-by, tracked-by and affected-by links are always kept; other OSLC links
              // are dropped when their target's project is one of the associated opt-in projects.
              boolean dm1CCMLinks = OSLCLinkType.ImplementedBy.name().equals(linkType) || OSLCLinkType.TrackedBy.name().equals(linkType) ||
                                    OSLCLinkType.AffectedBy.name().equals(linkType);
                 
              if (!dm1CCMLinks) {
                  try{
                      // check if from local project
                      Set<String> associatedOptInProjects = pubResourceContext.getAssociatedOptInProjects();
                      // An empty opt-in set means no remote model is loaded.
                      if (associatedOptInProjects.size() > 0){
                          String remoteUri = linkInfo.getRelation();

                          // The remote model is loaded only to read its project through
                          // getProjectFromResource, and it is closed before the keep or skip
                          // decision.
                          Model remoteArtifact = pubResourceContext.getResource(remoteUri,true);
                          if(remoteArtifact==null){
                              String msg = String.format("Remote artifact %s model is null", remoteUri);
                              PublishService.logger.warn(msg);
                          } else {
                              Resource linkedRemoteResource = remoteArtifact.getResource(remoteUri);
                              String remoteProjectUrl = getProjectFromResource(linkedRemoteResource, remoteArtifact);
                              // Close the remote Model to free up space
                              remoteArtifact.close();

                              if (remoteProjectUrl != null && associatedOptInProjects.contains(remoteProjectUrl)) {
                                  // skip remote link from a opted-in project
                                  continue;
                              }
                          }
                      }
                  } catch (Exception ex) {
                      // Any failure while checking the remote project is only logged, and the link
                      // is then published.
                      PublishService.logger.warn(ex.getMessage());
                      PublishService.logger.warn("Could not check the project CM state for CLM link " + linkInfo.getRelation());
                  }
              }
          }

          String relation = null;

          ArrayList<String> alternatives = new ArrayList<String>();
          // The decoded relation is used for the QM lookup, the external test, the output and the
          // etag key.
          relation = UriUtil.decode(linkInfo.getRelation());

          String decodedLinkRelationQM = null;

          if (isLinkOSLC) {
              // Specialize Link Type to OSLC Link Type
              // Link name = ds:<OSLC Link Type Name>
              if (!OSLCLinkType.References.name().equals(linkType)) {

                  linkName = "ds:" + linkType;

                  // Determine the QM URL that we'll use as Alternative URLs
                  pubResourceContext.getQMLink(relation, alternatives);
                  decodedLinkRelationQM = alternatives.size() > 0 ? alternatives.get(0):null;
              }
          }
          // Same classification as for incoming links: only non-OSLC targets outside the
          // front-side URL count as external.
          isExternalUrl = (relation!=null && (!relation.startsWith(Config.getInstance().getRDMFrontSideURL()))) && !isLinkOSLC;
          if (isExternalUrl) {
            if (!OSLCLinkType.References.name().equals(linkType)) {
                linkName = "ds:" + WellKnownLinkType.External.name();
            }
          }
          PubElement linkElement = linksElement.addPubElement(linkName,null);
          linkElement.addAttribute("type", linkType);
          linkElement.addPubElement("rrm:title", linkInfo.getTitle(((ConfigureMessages)RRSNLS.getNLS(ConfigureMessages.class)).Unknown_Link_Type));
          linkElement.addPubElement("ds:linkType", PublishServiceUtil.removeDefaultPort(linkInfo.getLinkType()));

          if((!isExternalUrl && linkInfo.getType()!=null && linkInfo.getLinkType()!=null)) {
              boolean addDecompisitionTags = WellKnownLinkType.Decomposition.name()
                      .equals(linkInfo.getType())
                      || WellKnownLinkType.Link.name().equals(linkInfo.getType());
              if (!addDecompisitionTags) {
                  WellKnownLinkType wellKnownLinkType = RRMType.WellKnownLinkType.findWellKnownLinktType(linkInfo.getType());
                  addDecompisitionTags = WellKnownLinkType.Link.equals(wellKnownLinkType) || WellKnownLinkType.Decomposition.equals(wellKnownLinkType);
              }
              if (addDecompisitionTags) {
                  boolean isDec_objectToSubjectLabel = ((ConfigureMessages) RRSNLS.getNLS(ConfigureMessages.class)).Decomposition_objectToSubjectLabel
                          .equals(linkInfo.getTitle());
                  linkElement.addPubElement("ds:isParentLink", new Boolean(isDec_objectToSubjectLabel).toString());
                  boolean isDec_subjectToObjectLabel = ((ConfigureMessages) RRSNLS.getNLS(ConfigureMessages.class)).Decomposition_subjectToObjectLabel
                          .equals(linkInfo.getTitle());
                  linkElement.addPubElement("ds:isChildLink", new Boolean(isDec_subjectToObjectLabel).toString());
              }
          }
          linkElement.addPubElement("rrm:relation",  PublishServiceUtil.removeDefaultPort(relation));

          // add the etag as a version label if configured to do so
          if (pubResourceContext.shouldDisplayVersionLabel() && CharUtil.isNullOrBlank(linkInfo.getLinkType())) {
              // Only links without a link type URL get a version label; the describe key is the
              // relation after the <front>/resources/ prefix, e.g. ABC, and quotes are stripped
              // from the eTag, so "12" becomes 12.
              DescribeInfo describe = outgoingResources.get(relation.substring(fsURLPlustResources.length()));
              String describeValue = describe.eTag;
              if (CharUtil.isNullOrBlank(describeValue)) {
                  describeValue = "";
              } else {
                  describeValue = describeValue.replaceAll("\"", "");
              }
              linkElement.addPubElement("rrm:versionLabel", describeValue);
          }

          // Add alternative URLs
          if (decodedLinkRelationQM != null) {
              linkElement.addPubElement("rrm:alternative", PublishServiceUtil.removeDefaultPort(decodedLinkRelationQM));
          }
          if (linkInfo.getAlternative() != null) {
              linkElement.addPubElement("rrm:alternative", linkInfo.getAlternative());
          }



          // For References links the identifier is parsed from the label: first the part before
          // the first colon, e.g. 123: Fix login gives 123; if that is no integer, the number in
          // the last parentheses, e.g. Defect (456) gives 456; otherwise an empty identifier.
          // Without a label the link id is used, or an empty string when that is null too.
          if(OSLCLinkType.References.name().equals(linkType)) {
              String label = linkInfo.label;
              String linkId = label;   

              if(label !=null) {	        
                  // if the label is in the format <link id>:<other stuff>, keep only the link id
                  if (label.contains(":")) {
                      linkId = label.substring(0, label.indexOf(":"));
                  }
                  try {
                      Integer.parseInt(linkId);
                  } catch(Exception e) {
                      linkId="";
                  }
                  // if there is still no link id to put in the identifier check for the
                  // standard bug label format
                  if (linkId.length() == 0) {
                      label = linkInfo.label;
                      if (label.contains("(") && label.contains(")")) {
                          label = label.substring(label.lastIndexOf("(") + 1);
                          linkId = label.substring(0, label.indexOf(")"));
                          try {
                              Integer.parseInt(linkId);
                          } catch(Exception e) {
                              linkId="";
                          }
                      }
                  }

                  linkElement.addPubElement("rrm:identifier", linkId);
              } else if(linkInfo.id != null) {        	
                  linkElement.addPubElement("rrm:identifier", linkInfo.id);
              } else {
                  linkId="";
                  linkElement.addPubElement("rrm:identifier", linkId);
              }
          } else {
              linkElement.addPubElement("rrm:identifier", linkInfo.id);
          }

          // Content for outgoing links follows the same rule as for incoming ones, except that the
          // fallback branch is limited to non-ETL mode.
          if (pubResourceContext.isNonEtlMode() && linkInfo.info!=null) {
              PubElement contentElement = linkElement.addPubElement("ds:content", null);
              contentElement.addPubElement("rrm:title", linkInfo.info.title);
              contentElement.addPubElement("rrm:identifier", linkInfo.info.identifier);
              contentElement.addPubElement("rrm:description", linkInfo.info.description);
              contentElement.addPubElement("rrm:format", linkInfo.info.format);
              contentElement.addPubElement("ds:artifactFormat", linkInfo.info.objectType);
          } else if (pubResourceContext.isNonEtlMode() && (isLinkOSLC||isExternalUrl)) {
              PubElement contentElement = linkElement.addPubElement("ds:content", null);

              // the second entry of the QM link list, if any, is used as the title
              if (alternatives.size() > 1 && alternatives.get(1) != null) {
                  // A second QM entry, when present, serves as the displayed title of the linked
                  // test artifact.
                  contentElement.addPubElement("rrm:title", alternatives.get(1));
              } else {
                  // Without it, References links show the label after the first colon, e.g. 123:
                  // Fix login gives " Fix login" with its leading space, and other links the full
                  // label.
                  if (OSLCLinkType.References.name().equals(linkType)) {
                      String titleRef = linkInfo.label;
                      if(titleRef!=null && titleRef.contains(":") ){
                          titleRef = titleRef.substring(titleRef.indexOf(":")+1);
                      }
                      contentElement.addPubElement("rrm:title", titleRef);
                  } else {
                      contentElement.addPubElement("rrm:title", linkInfo.label);
                  }
              }

          }
        }//end of for() - outgoing links
      }//end of if() - outgoing links

      // The traceability element lives in the artifact's document, so this is the document
      // transform hands back.
      Document doTraceDOM = traceabilityElement.getDocument();
      return doTraceDOM;
    }

    /**
     * Looks for the project of a remote resource under three properties in turn, two project area
     * properties and then processArea in the RRS 3.0 namespace, returning the URI of the first
     * object found or null when none is set.
     */
    private String getProjectFromResource(Resource _linkResource, Model _remoteLinkModel) {
        String qm_alternative_projArea_ds = "http://galbenia.net/ns/process#projectArea";
        String qm_alternative_projArea = "http://galbenia.net/xmlns/prod/jazz/process/1.0/projectArea";

        Statement linkRes_qm_alternative_projArea_ds_stmt = _linkResource
                .getProperty(_remoteLinkModel.createProperty(qm_alternative_projArea_ds));
        if (linkRes_qm_alternative_projArea_ds_stmt != null) {
            return linkRes_qm_alternative_projArea_ds_stmt.getResource().getURI();
        }
        linkRes_qm_alternative_projArea_ds_stmt = _linkResource
                .getProperty(_remoteLinkModel.createProperty(qm_alternative_projArea));
        if (linkRes_qm_alternative_projArea_ds_stmt != null) {
            return linkRes_qm_alternative_projArea_ds_stmt.getResource().getURI();
        }
        linkRes_qm_alternative_projArea_ds_stmt = _linkResource
                .getProperty(_remoteLinkModel.createProperty(XmlNamespaces.RRS30.getURL() + "processArea"));
        if (linkRes_qm_alternative_projArea_ds_stmt != null) {
            return linkRes_qm_alternative_projArea_ds_stmt.getResource().getURI();
        }
        return null;
    }

    /**
     * Collects the relation of each outgoing link, in link order and not URL-decoded, and
     * describes them all in a single context call.
     */
    private Map<String, DescribeInfo> getEtagsFor(PubResourceContext context, List<LinkInfo> outgoingLinks) 
            throws Exception {
        List<String> uris = new ArrayList<String>(outgoingLinks.size());
        for (int index = 0; index < outgoingLinks.size(); index++) {
            LinkInfo info = outgoingLinks.get(index);
            uris.add(info.getRelation());
        }

        Map<String, DescribeInfo> describe = context.describe(uris);
        return describe;
    }

    /**
     * Writes one ds:DerivedLink element for a client link: the type and title come from the link
     * type info, the relation from the first source URL, and identifier and content title from the
     * label split at its first colon. A failure reading the link type info is logged and the
     * DerivedLink defaults are kept.
     */
    protected void processClientLink(ClientLink clientLink, 
                                     PubElement linksElement, 
                                     PubResourceContext pubResourceContext)
    {
        // Link type is hard-coded to "ds:DerivedLink"
        // Type should be the label of the link type
        String type = "DerivedLink";
        String linkName = "ds:" + type;
        String linkLabel = type;

        try {

            LinkTypeInfo linkTypeInfo = pubResourceContext.getLinkTypeInfo(clientLink.getLinkTypeUrl(), null, true);

            // Link types whose title ends with "References" use the object-to-subject label as type and title
            if (linkTypeInfo!= null && linkTypeInfo.title!=null && linkTypeInfo.title.endsWith("References")) {
                // Chained assignment: both the type attribute and the title get the
                // object-to-subject label, while the element name stays ds:DerivedLink.
                linkLabel = type = linkTypeInfo.objectToSubjectLabel;
            } else {
                // Other link types keep DerivedLink as type attribute and use the link type title
                // as rrm:title.
                linkLabel = linkTypeInfo.title;
            }
        } catch(Exception e) {
            PublishService.logger.warn(ExceptionUtils.getStackTrace(e));
        }

        PubElement linkElement = linksElement.addPubElement(linkName,null);
        linkElement.addAttribute("type", type);
        linkElement.addPubElement("rrm:title", linkLabel);

        // Link URI
        String derivedLinkType = clientLink.getLinkTypeUrl();
        linkElement.addPubElement("ds:linkType", derivedLinkType);

        // Get the source URLs to populate relation
        List<String> sources = clientLink.getSourceURLs();
        String relation = "";
        // With no source URLs the relation is an empty string.
        if (sources.size()>=1) {
            relation = sources.get(0);
        }
        linkElement.addPubElement("rrm:relation", relation);

        // Derive identifier and title from label
        // label has form: identifier: title
        String identifier = null;

        String linkLabel2 = null;
        String label = clientLink.getLabel();
        // A label like 42: Login fails gives identifier 42 and title " Login fails"; a non-integer
        // prefix gives an empty identifier, and a label without colon adds no identifier and uses
        // the whole label as title.
        if (label != null && label.contains(":")) {
            identifier = label.substring(0, label.indexOf(":"));
            try {
                Integer.valueOf(identifier.trim());
            } catch(Exception e) {
                identifier="";
            }
            linkElement.addPubElement("rrm:identifier", identifier);
            linkLabel2 = label.substring(label.indexOf(":")+1);
        }

        // Add title 
        PubElement contentElement = linkElement.addPubElement("ds:content", null);
        if (linkLabel2 == null) {
            linkLabel2 = clientLink.getLabel();
        }
        contentElement.addPubElement("rrm:title", linkLabel2);
    }

    /**
     * Hook for subclasses; the base returns the artifact's document without reordering anything.
     */
    protected Document doSort(PubElement artifact)
    {
        return artifact.getDocument();
    }

    /**
     * Adds ds:content under artifact and fills it through _doContent with the typed content
     * element, returning that inner element rather than ds:content.
     */
    protected static final PubElement doContent(PubResourceContext context, PubElement artifact, int i,
            Document srcDom, String inputNamespace, String inputTag, String pathToResourceNodes,
            String outputNamespace, String outputTag, String resourceId,String artifactRoleInDiagram)
                    throws Exception 
                    {
        PubElement contentElement = artifact.addPubElement("ds:content", null);
        return _doContent(context, contentElement, i, srcDom, inputNamespace, inputTag, pathToResourceNodes,
                outputNamespace, outputTag, resourceId,artifactRoleInDiagram);
                    }

    protected static final PubElement doContent(PubResourceContext context, PubElement artifact, int i,
            Document srcDom, String inputNamespace, String inputTag, String pathToResourceNodes,
            String outputNamespace, String outputTag, String resourceId)
                    throws Exception 
                    {

        // Overload without diagram role; it passes an empty role.
        return doContent(context, artifact, i, srcDom, inputNamespace, inputTag, pathToResourceNodes,
                outputNamespace, outputTag, resourceId,"");

                    }
    /**
     * Appends an <outputNamespace>:<outputTag> element with the resource's type title, diagram
     * role and revision, and for text or term output copies each primary-text rich body from
     * srcDom into it, then lets PubText embed referenced artifacts. For bindings, srcDom is
     * replaced by the bound core resource first.
     */
    protected static final PubElement _doContent(PubResourceContext context, PubElement artifact, int i,
            Document srcDom, String inputNamespace, String inputTag, String pathToResourceNodes,
            String outputNamespace, String outputTag, String resourceId,String artifactRoleInDiagram)
                    throws Exception 
                    {
        DescribeInfo describeInfo = context.getDescribeInfo(resourceId,true);

        // Find the first type of the resource (simulate the effect of a describe with one resource = one type)
        String typeURI = describeInfo.attributes.keySet().toArray()[0].toString();
        String type = "";

        // Discover the type of the sub resource // only interested in the attributes
        List<String> resourceURIs = Arrays.asList(new String[]{typeURI});

        Map<String,DescribeResult> describeResultMap = null;
        DescribeResult describeResult = null;
        // The type URI is described in the resource's project and configuration to read its title;
        // a failure or missing result leaves the type attribute empty.
        try {            
            QueryParams params = new QueryParams();
            params.setProjectContext(describeInfo.projectArea);
            describeInfo.configuration.apply(params);
            describeResultMap = QueryServiceUtil.describe(resourceURIs, params)
                    .getDescribeResultMap();
            describeResult = describeResultMap.get(typeURI);
            if (describeResult != null) {
                type = describeResult.getFirstDescribeEntry("title").getValue();
            }
        } catch(Exception e) {
            PublishService.logger.warn("Unable to describe artifact " + typeURI,e);
        }

        // Adding the content related to the type
        PubElement dsTextElement = artifact.addPubElement(outputNamespace + ":"
                + outputTag, null);
        dsTextElement.addAttribute("type", type);
        dsTextElement.addAttribute("artifactRole", artifactRoleInDiagram);
        
        // For bindings the bound core's resource becomes srcDom for the revision and rich text
        // below; a blank core id logs an error and keeps the original srcDom.
        if (describeInfo.infoType == InfoType.Binding) {
        	//to get the coreId of the bindingRes uri
        	String coreId = describeInfo.getModuleContext().boundUri;
        	if (CharUtil.isNullOrBlank(coreId)) {
        		PublishService.logger.error("Null core for " + resourceId);
        	}
        	else  {
        		srcDom = LegacyPublishService.getResource(context, coreId, false, null,false, true);
        	}
        }
        PubResourceBase.addArtifactAttributes(dsTextElement, i, srcDom, pathToResourceNodes);

        // Only outputs whose namespace is the lowercased singular name of the text or term type
        // get the rich text body; others return the element with attributes only.
        if (!PubType.TEXT.singular.toLowerCase().equals(outputNamespace)&&!PubType.TERM.singular.toLowerCase().equals(outputNamespace))
        {
           return dsTextElement;
        }
        else
        {


            IProjectTypeSystem typeSystem = context.getTypeSystem(resourceId);

            // Primary text is located by the hasAttrDef node whose rdf:resource is the
            // primary-text definition; the rdf:value child of its parent holds the text.
            Resource PRIMARY_TEXT_ATTR = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
            StringBuffer xPathQueryStringBuffer = new StringBuffer("//*[local-name()='hasAttrDef' and");
            xPathQueryStringBuffer.append(" @rdf:resource='");
            xPathQueryStringBuffer.append(PRIMARY_TEXT_ATTR.getURI());
            xPathQueryStringBuffer.append("']");
            NodeList nodeListEvalExpr = PublishServiceUtil.xPathQuery(srcDom, xPathQueryStringBuffer.toString());

            if (nodeListEvalExpr != null) {
                // No match logs the whole source DOM at debug level and a warning, then continues
                // with zero bodies.
                if (nodeListEvalExpr.getLength() == 0) {
                    PublishService.logger.debug("===== DOM =====>");
                    PublishService.logger.debug(PublishServiceUtil.domToString(srcDom));
                    PublishService.logger.debug("=================");
                    PublishService.logger.warn("PT not found for core of " + describeInfo.uri);
                }

                Document targetDOM = dsTextElement.getDocument();

                // Numbered list styles are turned into type attributes in srcDom before the text
                // is cloned, so the copies carry them.
                convertNumberedLists(srcDom);

                Node newNode;
                int nodeListEvalExprLength = nodeListEvalExpr.getLength();
                for (int r = 0; r < nodeListEvalExprLength; r++) {
                    Node node = nodeListEvalExpr.item(r);

                    // Text-node matches are imported as they are; element matches become a
                    // richTextBody wrapping a div, with an h1 inside it for module headings.
                    if (node.getNodeType() == Node.TEXT_NODE) {
                        newNode = targetDOM.importNode(node.cloneNode(true), true);
                    } else {

                        newNode = targetDOM.createElement(outputNamespace + ":" + "richTextBody");

                        xPathQueryStringBuffer = new StringBuffer("rdf:value");

                        NodeList nodeList = PublishServiceUtil.xPathQuery(node.getParentNode(),
                                xPathQueryStringBuffer.toString());

                        // Uses the first child of the first rdf:value; exposeWrappedResInf then
                        // wraps links to rtf attachments in object elements on a copy.
                        Node primaryText = nodeList.item(0).getFirstChild(); // may be "#text" or xhtml
                        primaryText = exposeWrappedResInf(context, primaryText, srcDom);
                        
                        if(PublishServiceUtil.isRemoveSpaceGeneratorsEnabled()) {
                            // Remove space generators
                            primaryText = PublishServiceUtil.removeSpaceGenerators(primaryText);
                        }

                        // The module context's isHeading string is compared with true, ignoring
                        // case.
                        if(Boolean.TRUE.toString().equalsIgnoreCase(describeInfo.getModuleContext().isHeading))
                        {
                            Node divElement = newNode.appendChild(targetDOM.createElement("div"));
                            Node h1Element = divElement.appendChild(targetDOM.createElement("h1"));
                            Node hNode = targetDOM.importNode(primaryText.cloneNode(true), true);
                            h1Element.appendChild(hNode);
                        }
                        else
                        {
                            Node divElement = newNode.appendChild(targetDOM.createElement("div"));
                            Node hNode = targetDOM.importNode(primaryText.cloneNode(true), true);
                            divElement.appendChild(hNode);
                        }
                    }

                    dsTextElement.appendNode(newNode);
                } // end of for()

                // PubText embeds referenced artifacts into the finished element before it is
                // returned.
                PubText pubText = new PubText();
                pubText.embeddArtifacts(dsTextElement,context,srcDom);
                return dsTextElement;
            }

            return dsTextElement;
        }
                    }
    protected static final PubElement _doContent(PubResourceContext context, PubElement artifact, int i, Document srcDom, 
            String inputNamespace, String inputTag, String pathToResourceNodes,
            String outputNamespace, String outputTag, String resourceId)
                    throws Exception 
                    {

        PubElement pubElement = _doContent(context, artifact, i, srcDom, inputNamespace, inputTag, pathToResourceNodes, outputNamespace,
                outputTag, resourceId,"");
        return pubElement;

                    }

    /**
     * Returns a deep copy of primaryText in which links to wrapped rtf resources are grouped with
     * their image and line break into an object element pointing at the wrapped file. Anchors are
     * taken in order from all anchors of srcDom and matched by a running counter to paragraphs
     * containing anchors; without paragraphs, top-level anchors are handled by inspecting their
     * preceding siblings. Any exception falls back to the original node.
     */
    protected static Node exposeWrappedResInf(PubResourceContext context, Node primaryText, Document srcDom) throws Exception {
        Element[] pElements = null;
        Node originalPrimaryText = primaryText.cloneNode(true);
        try {
            //get a list of all HyperLinks in the source document
            NodeList hyperLinks = PublishServiceUtil.xPathQuery(srcDom, "//*[local-name()='a']");
            if (hyperLinks != null && hyperLinks.getLength() > 0) {
                // get the child <p> tags, if there is one keep the <a><img></a> within the same <p>
                pElements = PublishServiceUtil.getChildElementsByTagName(originalPrimaryText , "p");

                if (pElements != null && pElements.length > 0) {
                    int counter = 0;

                    for (int i = 0; i < pElements.length; i++) {
                        List<Element> linkNodes = PublishServiceUtil.recursivelyGetChildElementsByTagName(pElements[i],"a");
                        if(linkNodes!= null && linkNodes.size() > 0){
                            // counter indexes hyperLinks, the srcDom-wide anchor list, and
                            // advances once per paragraph containing an anchor, except when the
                            // paragraph's first child is missing or is neither img nor a.
                            Element supportedWrappedRes = isWrappedResContainedInLink(hyperLinks.item(counter), originalPrimaryText, context);

                            if (supportedWrappedRes != null) {
                                if (pElements[i].getFirstChild() != null) {
                                    Node firstChild = pElements[i].getFirstChild();

                                    // appendChild moves nodes, so after the image leaves, the
                                    // paragraph's new first child is checked for br; the filled
                                    // object is then appended at the end of the paragraph.
                                    if (firstChild.getNodeName().equalsIgnoreCase("img")) {
                                        supportedWrappedRes.appendChild(firstChild);
                                        if(pElements[i].getFirstChild() != null && pElements[i].getFirstChild().getNodeName().equals("br")){
                                            supportedWrappedRes.appendChild(pElements[i].getFirstChild());
                                        }
                                        supportedWrappedRes.appendChild(hyperLinks.item(counter));
                                        counter++;
                                        pElements[i].appendChild(supportedWrappedRes);
                                    } else if (firstChild.getNodeName().equalsIgnoreCase("a")) {
                                        supportedWrappedRes.appendChild(hyperLinks.item(counter));
                                        counter++;
                                        pElements[i].appendChild(supportedWrappedRes);
                                    }
                                } 
                            } else {
                                counter++;	
                            }	
                        }
                    }
                } else {
                    // find links that are at the very top and check if they contain <a><img></a>
                    NodeList allNodes = originalPrimaryText.getChildNodes();
                    Node linkNode = null;
                    Node imageNode = null;
                    Node breakNode = null;
                    for (int i = 0; i < allNodes.getLength(); i++) {
                        if((allNodes.item(i) != null) && allNodes.item(i).getNodeName().equalsIgnoreCase("a")){
                            Element supportedWrappedRes = isWrappedResContainedInLink(allNodes.item(i), originalPrimaryText, context);
                            if(supportedWrappedRes != null){
                                linkNode = allNodes.item(i);
                                // upperlevels sets how many preceding siblings are inspected and
                                // replaceIndex where the object is inserted; a text sibling widens
                                // the scan to three and moves the insert point to just before the
                                // anchor. Negative indexes make item return null, so anchors near
                                // the start are still handled.
                                int upperlevels = 2;
                                int replaceIndex = 2;

                                for(int j=1;j<=upperlevels;j++){                        	
                                    if((allNodes.item(i-j)!=null)&&allNodes.item((i-j)).getNodeName().equalsIgnoreCase("img")){
                                        imageNode =  allNodes.item(i-j);
                                    }
                                    else if((allNodes.item(i-j)!=null)&&allNodes.item(i-j).getNodeName().equalsIgnoreCase("br")){
                                        breakNode = allNodes.item(i-j);
                                    }
                                    else if((allNodes.item(i-j)!=null)&&allNodes.item(i-j).getNodeName().equalsIgnoreCase("#text")){
                                        upperlevels = 3;
                                        replaceIndex = 1;
                                    }
                                }

                                // Image, break and anchor are moved into the object in that order
                                // and the holders reset for the next anchor.
                                if(imageNode != null){
                                    supportedWrappedRes.appendChild(imageNode);
                                    imageNode = null;				
                                }
                                if(breakNode != null){
                                    supportedWrappedRes.appendChild(breakNode);
                                    breakNode = null;				
                                }
                                if(linkNode != null){
                                    supportedWrappedRes.appendChild(linkNode);
                                    linkNode = null;
                                }

                                // The child list is live and the moved nodes have left it, so the
                                // index now names the node after the gap, or none, in which case
                                // the object goes to the end.
                                if(allNodes.item((i - replaceIndex))!=null){
                                    originalPrimaryText.insertBefore(supportedWrappedRes, allNodes.item(i - replaceIndex));
                                }else{
                                    originalPrimaryText.appendChild(supportedWrappedRes);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            PublishService.logger.debug(e.getMessage(), e);
            originalPrimaryText = primaryText;
        }
        return originalPrimaryText;
    }

    /**
     * Resolves an anchor's href to a resource by its last path segment and returns a new,
     * unattached object element owned by primaryText's document for wrapper resources whose mime
     * type is the text type's lowercased singular name plus /rtf and that have a wrapped URI;
     * otherwise null.
     */
    protected static Element isWrappedResContainedInLink(Node node, Node primaryText, PubResourceContext context) throws Exception {
        DescribeInfo describeDetails = null;
        Element wrappedResEmbedDetails = null;

        String href = node.getAttributes().getNamedItem("href").getTextContent();
        // An href without / is not resolved and yields null.
        if (href != null && href.contains("/")) {

            URIUtil.ParsedURI parsedHref = URIUtil.parse(href);
            String id = parsedHref.toLastSegment();
            describeDetails = context.getDescribeInfo(id, true);
        }
        if (describeDetails != null) {
            PubType resPubType = PubType.searchType(describeDetails.format);

            if (resPubType != null && resPubType.equals(PubType.WRAPPER)) {

                // only rtf resources are embedded
                if (!describeDetails.wrappedResourceMimeType.equals(PubType.TEXT.singular.toLowerCase() + "/rtf")) {
                    wrappedResEmbedDetails = null;
                    return wrappedResEmbedDetails; 
                }
                String url = describeDetails.wrappedResourceURI;

                if (url != null) {
                    wrappedResEmbedDetails = primaryText.getOwnerDocument().createElement("object");
                    wrappedResEmbedDetails.setAttribute("data", url);
                    wrappedResEmbedDetails.setAttribute("type", describeDetails.wrappedResourceMimeType);
                }

            }
        }
        return wrappedResEmbedDetails;
    }  

    /**
     * Adds a type attribute to every ol element of srcDOM that has a style, mapping the CSS list
     * style to the HTML type value, e.g. lower-alpha gives a and upper-roman gives I; styles
     * naming none of the checked keywords get 1. Checks run in order, so the first keyword found
     * wins.
     */
    protected static void convertNumberedLists(Document srcDOM) {

        NodeList nodeListEvalExpr = PublishServiceUtil.xPathQuery(srcDOM, "//*[local-name()='ol']");

        for (int r = 0; r < nodeListEvalExpr.getLength(); r++) {
            Node node = nodeListEvalExpr.item(r);

            if(node.getAttributes().getNamedItem("style")!=null){
                String typeValue = "1"; // default

                String typeValueFromSRS = node.getAttributes().getNamedItem("style").getTextContent();
                if(typeValueFromSRS.contains("lower-roman")){
                    typeValue = "i";
                } else if(typeValueFromSRS.contains("lower-alpha")){
                    typeValue = "a";
                } else if(typeValueFromSRS.contains("upper-roman")){
                    typeValue = "I";
                } else if(typeValueFromSRS.contains("upper-alpha")) {
                    typeValue = "A";
                } else if(typeValueFromSRS.contains("decimal")){
                    typeValue = "1";
                }

                Attr typeAttr = srcDOM.createAttribute("type");
                typeAttr.setValue(typeValue);
                node.getAttributes().setNamedItem(typeAttr);
            }
        }				
    }

    /**
     * Appends ds:aggregatedContent and, outside ETL mode, feeds each aggregated child resource
     * node of srcDom to the pub type's aggregated-content processor, then embeds referenced
     * artifacts. In ETL mode the empty element is returned.
     */
    protected static final PubElement doAggregatedContent(PubElement artifact,
                                                          PubResourceContext pubResourceContext, 
                                                          int i, 
                                                          Document srcDom, 
                                                          PubType pubType,
                                                          String resourceURI,
                                                          String projectURI) 
                                                          throws Exception {

      PubElement aggregatedContentElement = artifact.addPubElement("ds:aggregatedContent", null);

      if (pubResourceContext.isEtlMode()) {
          return aggregatedContentElement;
      }

      int ucNodeSize = 0;
      StringBuffer xPathQueryStringBuffer;
      // Child nodes are found under /resources/resource[i+1]/aggregated<Plural>Content/resource
      // with the child type's plural capitalized, e.g. a plural foos gives aggregatedFoosContent;
      // RESOURCE instead matches any Artifact element whose rdf:about contains resourceURI.
      if(pubType != PubType.RESOURCE){
        xPathQueryStringBuffer = new StringBuffer("/resources/resource[position()=");
        xPathQueryStringBuffer.append(i+1);
        xPathQueryStringBuffer.append("]/aggregated");
        xPathQueryStringBuffer.append(pubType.childPubType.plural.substring(0, 1).toUpperCase());
        xPathQueryStringBuffer.append(pubType.childPubType.plural.substring(1));
        xPathQueryStringBuffer.append("Content/resource");
      } else {
        xPathQueryStringBuffer = new StringBuffer("//*[local-name()='Artifact'][contains(@rdf:about,'");
        xPathQueryStringBuffer.append(resourceURI);
        xPathQueryStringBuffer.append("')]");
      }
      
      NodeList nodeListEvalExpr = null;
      String roleInDiagram="";
      // Use case diagrams union the direct children with the grandchildren list; ucNodeSize
      // records how many nodes the first query alone returned.
      if(pubType == PubType.USECASEDIAGRAM){
          nodeListEvalExpr = PublishServiceUtil.xPathQuery(srcDom, xPathQueryStringBuffer.toString());
          if(nodeListEvalExpr !=null){
          ucNodeSize = nodeListEvalExpr.getLength();
          }
        xPathQueryStringBuffer.append(" | /resources/resource[position()=");
        xPathQueryStringBuffer.append(i+1);
        xPathQueryStringBuffer.append("]/aggregated");
        xPathQueryStringBuffer.append(pubType.childPubType.childPubType.plural.substring(0, 1).toUpperCase());
        xPathQueryStringBuffer.append(pubType.childPubType.childPubType.plural.substring(1));
        xPathQueryStringBuffer.append("Content/resource");        
      }

      nodeListEvalExpr = PublishServiceUtil.xPathQuery(srcDom, xPathQueryStringBuffer.toString());
      if (nodeListEvalExpr != null) 
      {	
          for (int j = 0, jmax = nodeListEvalExpr.getLength(); j < jmax; j++) 
          {
              // The first ucNodeSize results get the child type's singular name as role and the
              // rest the grandchild's; with ucNodeSize 0 every node takes the grandchild branch,
              // which sets a role only when a grandchild type exists, otherwise the role stays
              // empty.
              if(ucNodeSize >=0){
                  if(j<ucNodeSize){
                      roleInDiagram = pubType.childPubType.singular;
                  }
                  else{
                      if(pubType.childPubType!=null&& pubType.childPubType.childPubType!=null)
                      roleInDiagram = pubType.childPubType.childPubType.singular;
                  }
              }
              Element resourceElement = (Element) nodeListEvalExpr.item(j);  
              // The processor appends each child's output under aggregatedContentElement, keyed by
              // the same resource index i.
              pubType.pubAggregatedContentProcessor.doAggregatedContent(pubType, pubResourceContext, i, aggregatedContentElement, resourceElement,
                      projectURI,roleInDiagram);
          }// end of for()
          
          PubText pubText = new PubText();
          pubText.embeddArtifacts(aggregatedContentElement,pubResourceContext,srcDom);
          
      } // end of if()
      return aggregatedContentElement;
    }

    /**
     * Rebuilds the first div under the first resource node of srcDom: its children are rewritten
     * into a new h:div through getChildNodeRichText, the old children are removed, and the new div
     * becomes its only child.
     */
    protected static final void createDiv(Document srcDom,PubType pubType, int i, String pathToResourceNodes) {
      StringBuffer xPathQueryStringBuffer = new StringBuffer(pathToResourceNodes);
      xPathQueryStringBuffer.append("[position()=");
      xPathQueryStringBuffer.append(i+1);
      xPathQueryStringBuffer.append("]/*[local-name()='");
      xPathQueryStringBuffer.append(pubType.singular.toLowerCase()); 
      xPathQueryStringBuffer.append("']/*[local-name()='");
      xPathQueryStringBuffer.append(pubType.richTextParent); 
      xPathQueryStringBuffer.append("']");
      NodeList n = PublishServiceUtil.xPathQuery(srcDom,"/resources/resource[position()=1]//*[local-name()='div']");
      if(n!=null && n.getLength()>0) {
          Node parent = n.item(0);
          NodeList childNodes = parent.getChildNodes();
          if(childNodes!=null && childNodes.getLength()>0) {
              int childNodesLength = childNodes.getLength();
              for(int j=0; j<childNodesLength; j++) {
                  Node child = childNodes.item(j);
                  if(child.getNodeType()==Node.TEXT_NODE) {
                      continue;
                  }
                  break;
              }


              Element div = null;
              div = srcDom.createElement("h:div");
              int childNodesLength2 = childNodes.getLength();
              // Children are converted before any removal, since the rewritten copies are built
              // from the originals.
              for(int j=0; j<childNodesLength2; j++) {
                  Node child = childNodes.item(j);
                  getChildNodeRichText(srcDom, div,child);
              }

              // The live child list shrinks with each removal, so the loop ends once the parent is
              // empty.
              while(parent.getChildNodes().getLength()>0) {
                  Node ch = parent.getFirstChild();
                  parent.removeChild(ch);
              }
              parent.appendChild(div);
          }
      }
    }
    /**
     * Recursively copies child into divNode as h:-prefixed markup: non-blank text is trimmed, h1
     * to h4 become bold paragraphs, anchors and diagram, story or richtext references become blue
     * underlined links, images get ?accept=none on their src, list paragraphs are unwrapped into
     * spans, and other elements are copied with their attributes. Children are then appended under
     * divChild, skipping comments.
     */
    private final static void getChildNodeRichText(Document srcDom,Node divNode,Node child) {
        Node divChild = null;

        String title = "";

        String childName = child.getNodeName();
        String childLocalName = child.getLocalName();

        if(child!=null && child.getNodeType() == Node.TEXT_NODE)
        {
            String text = child.getTextContent().trim();
            // Whitespace-only text is dropped; other text is trimmed, e.g. "  hi " becomes "hi".
            if( text.compareTo("") != 0 )
                divChild = divNode.appendChild(srcDom.createTextNode(child.getTextContent().trim()));
        }
        else if(childName.compareTo("h1")==0 ||
                childName.compareTo("h2")==0 ||
                childName.compareTo("h3")==0 ||
                childName.compareTo("h4")==0 ) {
            // Headings become a bold run inside a paragraph, and the heading's children are copied
            // into the b element.
            Node pElement = divNode.appendChild(srcDom.createElement("h:p"));
            Node bElement = pElement.appendChild(srcDom.createElement("h:b"));
            divChild = bElement;
        }
        else if(childName.compareTo("a")== 0 ){
            String tValue = "";
            String tTitle = "";
            if(child.hasChildNodes() && 
                    child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                tValue = PublishServiceUtil.getNodeAttributeValue(child, "href");

                // Relative hrefs starting with rrc, in any case, are made absolute under
                // <front>/resources/.
                if(tValue.toLowerCase().startsWith("rrc")) {
                    tValue = new StringBuilder().append(Config.getInstance().getRDMFrontSideURL()).append("/resources/").append(tValue).toString();
                }
                // child is reassigned to its text node, so the recursion below finds no children
                // and the link text is not copied twice; the title is padded with one space on
                // each side.
                child = child.getFirstChild();
                tTitle = " " + child.getTextContent() + " ";
                

                Element pElement1 = srcDom.createElement("h:span");

                Element uElement = srcDom.createElement("h:u");
                Element gElement = srcDom.createElement("h:span");
                gElement.setAttribute("style", "color:#0000ff;");
                uElement.appendChild(gElement);
                Element aElement = srcDom.createElement("h:a");
                aElement.setAttribute("href", PublishServiceUtil.removeDefaultPort(tValue));
                Text n1 = srcDom.createTextNode(tTitle);
                aElement.appendChild(n1);
                gElement.appendChild(aElement);
                pElement1.appendChild(uElement);

                divChild = divNode.appendChild(pElement1);
            }
            else if(child.hasChildNodes() && 
                    child.getFirstChild().getNodeType() != Node.TEXT_NODE) {
                // Anchors whose first child is an element get empty link text, and divChild points
                // at the new h:a so the anchor's children are copied into it.
                tValue = PublishServiceUtil.getNodeAttributeValue(child, "href");

                if(tValue.toLowerCase().startsWith("rrc")) {
                    tValue = new StringBuilder().append(Config.getInstance().getRDMFrontSideURL()).append("/resources/").append(tValue).toString();
                }
                
                Element pElement1 = srcDom.createElement("h:span");

                Element uElement = srcDom.createElement("h:u");
                Element gElement = srcDom.createElement("h:span");
                gElement.setAttribute("style", "color:#0000ff;");
                uElement.appendChild(gElement);
                Element aElement = srcDom.createElement("h:a");
                aElement.setAttribute("href", PublishServiceUtil.removeDefaultPort(tValue));
                Text n1 = srcDom.createTextNode(tTitle);
                aElement.appendChild(n1);
                gElement.appendChild(aElement);
                pElement1.appendChild(uElement);

                divChild = divNode.appendChild(pElement1);
                divChild = aElement; 
            }

        } else if(childName.compareTo("img")== 0) {
            Element imageElement = srcDom.createElement("h:img");

            // Copies attributes with xmlsrc renamed to src, then appends ?accept=none to src, so
            // the source image needs a src or xmlsrc attribute.
            copyAttributes(child, imageElement, null,new String[]{"xmlsrc","src"});
            Node imageNode=imageElement.getAttributes().getNamedItem("src");
            String temp=imageElement.getAttributes().getNamedItem("src").getTextContent()+"?accept=none";
            imageNode.setTextContent(temp);

            divChild = divNode.appendChild(imageElement);
        } else if(childName.equals("diagram") || childName.equals("story")) {
            // A non-empty rendering attribute is shown as an image; otherwise the reference
            // becomes a link to its src with its title as link text.
            String sChildRendering = PublishServiceUtil.getNodeAttributeValue(child, "rendering");

            if(!"".equals(sChildRendering))
            {
                Node pElement = divNode.appendChild(srcDom.createElement("h:img"));
                Element pELement1 = (Element)pElement;
                sChildRendering = PublishServiceUtil.getNodeAttributeValue(child, "rendering");
                pELement1.setAttribute("src", sChildRendering);
                divChild = pElement;
            } else {
                Element pElement1 = srcDom.createElement("h:span");

                Element uElement = srcDom.createElement("h:u");
                Element gElement = srcDom.createElement("h:span");
                gElement.setAttribute("style", "color:#0000ff;");
                uElement.appendChild(gElement);
                Element aElement = srcDom.createElement("h:a");
                aElement.setAttribute("href", PublishServiceUtil.removeDefaultPort(PublishServiceUtil.getNodeAttributeValue(child, "src")));
                title = PublishServiceUtil.getNodeAttributeValue(child, "title");
                Text n1 = srcDom.createTextNode(title);
                aElement.appendChild(n1);
                gElement.appendChild(aElement);
                pElement1.appendChild(uElement);

                divChild = divNode.appendChild(pElement1);
            }
        }  else if(childName.equals("richtext")) {
            // Rich text references always become a link to their src titled with their title
            // attribute.
            Element pElement1 = srcDom.createElement("h:span");

            Element uElement = srcDom.createElement("h:u");
            Element gElement = srcDom.createElement("h:span");
            gElement.setAttribute("style", "color:#0000ff;");
            uElement.appendChild(gElement);
            Element aElement = srcDom.createElement("h:a");
            aElement.setAttribute("href", PublishServiceUtil.removeDefaultPort(PublishServiceUtil.getNodeAttributeValue(child, "src")));
            title = PublishServiceUtil.getNodeAttributeValue(child, "title");
            Text n1 = srcDom.createTextNode(title);
            aElement.appendChild(n1);
            gElement.appendChild(aElement);
            pElement1.appendChild(uElement);

            divChild = divNode.appendChild(pElement1);
        } else if(childName.compareTo("ul")== 0 || childName.compareTo("ol")== 0 ) {
            // navigate throught the children and remove the <p> child
            NodeList ulChildren = child.getChildNodes();
            if(ulChildren!=null) {
                int listLIChildLength =ulChildren.getLength();
                // In each li only the first p child is replaced by an h:span holding its children;
                // this rewrites the source list in place before the list element is copied and
                // recursed into.
                for(int l=0;l<listLIChildLength;l++){
                    Node liTag = ulChildren.item(l);
                    if(liTag.getNodeType() != Node.TEXT_NODE && liTag.getLocalName().compareTo("li") == 0){
                        NodeList liChildren = liTag.getChildNodes();
                        if(liChildren!=null) {
                            int liChildLength =liChildren.getLength();
                            for(int m=0;m<liChildLength;m++){                                        	
                                Node pTag = liChildren.item(m);
                                if(pTag.getNodeType() != Node.TEXT_NODE && pTag.getLocalName().compareTo("p") == 0){
                                    //create an element(xhtml:span) to replace the <p> tag
                                    Element newSpan = srcDom.createElement("h:span");		                                    		                                    		
                                    //get the children of this <p> tag and add it inside the newly created Span tag
                                    NodeList liInnerNodes = pTag.getChildNodes();
                                    if(liInnerNodes!=null) {
                                        while(pTag.hasChildNodes()){
                                            Node childElement = pTag.getFirstChild();
                                            pTag.removeChild(childElement);
                                            newSpan.appendChild(childElement);
                                        }
                                    }

                                    // insert the new Element above the old <p> 
                                    liTag.insertBefore(newSpan, pTag);
                                    // Now remove the <p> tag from the liTag;
                                    liTag.removeChild(pTag);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Element olElement = srcDom.createElement(child.getNodeName());
            copyAttributes(child, olElement, null,null);
            divChild = divNode.appendChild(olElement);
        }
        else  if(childLocalName == null || !(childLocalName.equals("richtext")|| childLocalName.equals("diagram")) ) {
            Element newChild = (Element) srcDom.createElement(child.getNodeName());
            copyAttributes(child, newChild, null,null);
            divChild = divNode.appendChild(newChild);
        }

        // Recursion appends grandchildren under divChild, the node just created for this child.
        if(child.hasChildNodes()) {
            NodeList childList = child.getChildNodes();
            int childListLength =childList.getLength();
            for(int i=0;i<childListLength;i++) {
                Node childNode = childList.item(i);
                if (Node.COMMENT_NODE != childNode.getNodeType()){			
                    getChildNodeRichText(srcDom,divChild,childNode);
                }
            }
        }
    }
    /**
     * Copies each attribute of oldElement to newElement, skipping names in ignore and renaming via
     * replace, which holds old and new names in pairs, e.g. {xmlsrc, src}. src and href values of
     * the form rrc followed by digits become absolute, e.g. rrc123 becomes
     * <front>/resources/rrc123; other rrc values stay as they are.
     */
    private final static void copyAttributes(Node oldElement, Element newElement, String [] ignore, String [] replace) {

        NamedNodeMap attList = oldElement.getAttributes();

        if (attList!=null) {
            int attListLength =attList.getLength();
            for(int j=0;j<attListLength;j++) {
                Attr attr = (Attr) attList.item(j);

                String oldName = attr.getName();
                String newName = oldName;
                boolean processIt = true;

                if (ignore!=null) {
                    for(int k=0;k<ignore.length;k++) { 
                        if(oldName.compareTo(ignore[k]) == 0){
                            processIt = false;
                            break;
                        }                   
                    }
                }

                if (processIt) {
                    if (replace!=null) {
                        // replace is stepped two entries at a time, so it holds old and new names
                        // in pairs and has even length.
                        for(int k=0;k<replace.length;k+=2) {
                            if (oldName.compareTo(replace[k]) == 0) {
                                newName = replace[k+1];
                                break;
                            }
                        }
                    }

                    String newValue = attr.getValue();
                    if (newName.compareTo("src") == 0 || newName.compareTo("href") == 0) {
                        if (newValue.startsWith("rrc")) {
                            try {
                                Integer.parseInt(newValue.substring(3));
                                StringBuffer newAttributeValueStringBuffer = new StringBuffer(Config.getInstance().getRDMFrontSideURL());
                                newAttributeValueStringBuffer.append("/resources/");
                                newAttributeValueStringBuffer.append(newValue);
                                newValue = newAttributeValueStringBuffer.toString(); 
                            } catch (java.lang.NumberFormatException error) {			

                            }			
                        }
                    }

                    newElement.setAttribute(newName,newValue);
                } 
            }
        }
    }

    /**
     * Writes the last path segment of itemId as attribute:itemId, e.g. .../types/_A1 gives _A1; a
     * null id adds nothing and an id without / is used whole.
     */
    private void addItemId(PubElement pubElement,
            String itemId) {
        if (itemId == null) {
            return;
        }

        itemId = itemId.substring(itemId.lastIndexOf("/") + 1, itemId.length());

        pubElement.addAttribute("attribute:itemId", itemId);
    }

    /**
     * The Resource overload skips null resources and resources without a URI.
     */
    private void addItemId(PubElement pubElement,
            Resource itemId) {

        if (itemId == null || itemId.getURI() == null) {
            return;
        }

        addItemId(pubElement, itemId.getURI());
    }

    /**
     * Adds ds:moduleContext; modules list all their context bindings and bindings describe their
     * own position. The element itself is added even when it is left empty.
     */
    protected void doModuleContext(PubElement artifactElement, PubResourceContext pubResourceContext, int i, Document srcDom, String resourceURIChain, DescribeInfo describeInfo) throws Exception
    {    
        PubElement contextElement = artifactElement.addPubElement("ds:moduleContext", null);

        if(describeInfo.infoType == InfoType.Module){
            this.doContextForModule(contextElement, pubResourceContext, describeInfo );   
        } else {

            boolean addContextElements = true;

            // the binding context is skipped in ETL mode when owned links are considered
            if (pubResourceContext.shouldConsiderPwnedLinks() && pubResourceContext.isEtlMode()){
                addContextElements = false;
            }

            if (addContextElements) {
              this.doContextForBinding(contextElement, pubResourceContext, describeInfo);
            }
        }
    }

    /**
     * Writes one rrm:contextBinding for a binding: its uri, identifier and title plus module URL,
     * parent binding, section, book order, depth and heading flag from its module context, with
     * nulls written as empty strings and isHeading defaulting to false. Outside ETL mode the
     * module is described to add a display name such as 12: Spec.
     */
    private void doContextForBinding(PubElement contextElement, 
                                     PubResourceContext pubResourceContext, 
                                     DescribeInfo describeInfo) 
                                     throws Exception
    {
      PubElement contextBindingElement = contextElement.addPubElement("rrm:contextBinding", null);
      contextBindingElement.addPubElement("rrm:about", describeInfo.uri);
      contextBindingElement.addPubElement("rrm:identifier", describeInfo.identifier);
      contextBindingElement.addPubElement("rrm:title", describeInfo.title);

      String moduleUrl = "";
      if(describeInfo.getModuleContext().moduleUri!=null){
        moduleUrl=describeInfo.getModuleContext().moduleUri;
        if(!pubResourceContext.isEtlMode()){
            try{
                // describe module to get display name
                DescribeInfo moduleInfo = pubResourceContext.getDescribeInfo(PublishServiceUtil.getIdFromURI(moduleUrl), true, describeInfo.projectArea);
                if (moduleInfo != null){
                    contextBindingElement.addPubElement("rrm:moduleDisplayName", moduleInfo.identifier+": "+moduleInfo.title);
                }
            } catch(Exception e){
                PublishService.logger.warn("Unable to retrieve module name for history");
                contextBindingElement.addPubElement("rrm:moduleDisplayName", "");
            }
        }
      }
      contextBindingElement.addPubElement("rrm:moduleUrl", moduleUrl);

      contextBindingElement.addPubElement("rrm:parentBindingUrl",describeInfo.getModuleContext().parentUri==null?"":describeInfo.getModuleContext().parentUri);
      contextBindingElement.addPubElement("rrm:section",describeInfo.getModuleContext().section==null?"":describeInfo.getModuleContext().section);
      contextBindingElement.addPubElement("rrm:bookOrder",describeInfo.getModuleContext().bookOrder==null?"":describeInfo.getModuleContext().bookOrder);

      contextBindingElement.addPubElement("rrm:depth",describeInfo.getModuleContext().depth==null?"":describeInfo.getModuleContext().depth);
      contextBindingElement.addPubElement("rrm:isHeading",describeInfo.getModuleContext().isHeading==null?Boolean.FALSE.toString():describeInfo.getModuleContext().isHeading);
    }

    /**
     * Maps a binding URL to its core URI through the context, using the last path segment as
     * binding id, e.g. .../bindings/B7 looks up B7.
     */
    private String getCoreURI(PubResourceContext pubResourceContext, String bindingURI) {
    	
    	String bindyID = null;
    	String coreURI = null;
    	
    	bindyID = bindingURI.substring(bindingURI.lastIndexOf("/")+ 1);
    	coreURI = pubResourceContext.getCoreId(bindyID);
    	
		return coreURI;
	}

	/**
	 * Loads all bindings of the module within its project area, sorts them by ContextBinding's
	 * natural order and writes one rrm:contextBinding each; null fields become empty strings, a
	 * bookOrder of -1 becomes empty, and outside ETL mode each binding also gets its core URI.
	 */
	private void doContextForModule(PubElement contextElement, 
                                    PubResourceContext pubResourceContext, 
                                    DescribeInfo describeInfo) 
                                    throws Exception {

        String moduleUri = describeInfo.uri;
        // The project area is what the loader receives as its folder argument.
        String folderURI = describeInfo.projectArea;

        BindingInfoLoader bindingInfoLoader = new BindingInfoLoader(pubResourceContext);
        List<ContextBinding> bindings = bindingInfoLoader.getAllBindings(folderURI, moduleUri);
        //sort the bindings
        Collections.sort( bindings);  //Natural ordering

        for (ContextBinding ctxBinding : bindings) {
            PubElement contextBindingElement = contextElement
                    .addPubElement("rrm:contextBinding", null);
            contextBindingElement.addPubElement("rrm:about",
                    ctxBinding.url == null? "": ctxBinding.url);

            // The binding's core tag serves as version label when labels are requested.
            if (pubResourceContext.shouldDisplayVersionLabel()) {
                contextBindingElement.addPubElement("rrm:versionLabel", ctxBinding.coreTag);
            }
            contextBindingElement.addPubElement("rrm:identifier",
                    ctxBinding.identifier==null?"":ctxBinding.identifier);
            contextBindingElement.addPubElement("rrm:title", ctxBinding.title == null ? "": ctxBinding.title);
            contextBindingElement.addPubElement("rrm:format", ctxBinding.artifactFormat==null?"":ctxBinding.artifactFormat);


            if(pubResourceContext.isNonEtlMode()){
                String coreURI = getCoreURI(pubResourceContext, ctxBinding.url);
                contextBindingElement.addPubElement("rrm:core", coreURI==null ? "":coreURI);
            }

            contextBindingElement.addPubElement("rrm:moduleUrl",
                    ctxBinding.moduleUrl==null?"":ctxBinding.moduleUrl);

            contextBindingElement.addPubElement("rrm:parentBindingUrl",
                    ctxBinding.parentUrl==null?"":ctxBinding.parentUrl);
            contextBindingElement.addPubElement("rrm:section",
                    ctxBinding.section==null?"":ctxBinding.section);
            // -1 marks a missing book order and is published as an empty string.
            contextBindingElement.addPubElement("rrm:bookOrder",
                    ctxBinding.bookOrder == -1 ? "" : Integer.toString(ctxBinding.bookOrder));

            contextBindingElement.addPubElement("rrm:depth",
                    ctxBinding.depth==null?"":ctxBinding.depth);
            contextBindingElement.addPubElement("rrm:isHeading",
                    ctxBinding.isHeading==null?Boolean.FALSE.toString():ctxBinding.isHeading);
        }

    }
}
