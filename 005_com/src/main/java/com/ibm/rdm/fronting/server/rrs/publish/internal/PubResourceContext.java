/*
 * Holds the per-request state that a report generation run works from. The constructor resolves a
 * reporting configuration from request parameters and headers and writes it back onto the request,
 * and every later describe, GET, query and history call scopes itself from that configuration, the
 * context project and per-project defaults. Resource descriptions flow through getDescribeInfo,
 * describe and createDescribeInfo into describeInfoMap, beside caches for projects, type systems,
 * attribute definitions, object types, link types and default configurations; nothing in the class
 * evicts their entries. Artifact bodies are fetched in bulk by startHarvesting, which must run
 * before load or coreHarvesting. Links come from a shared repository-wide cache when allResources
 * is set, and otherwise from a PublishLinksHandler that startGettingLinkInfo must create first.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.RMRestClientBridge;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeLog;
import com.ibm.rdm.fronting.server.common.history.ChangeLogSource;
import com.ibm.rdm.fronting.server.common.history.History;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.link.ClientLink;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.recentartifact.RecentFeedsUtil;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DirectRequestCheck;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.jpi.internal.JAFQuerySparqlCollector;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.counter.CounterService;
import com.ibm.rdm.fronting.server.counter.ICounter;
import com.ibm.rdm.fronting.server.counter.TimeCounter;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.publish.PublishMessages;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.utils.BadConfigurationException;
import com.ibm.rdm.fronting.server.rrs.publish.utils.PublishLinksHandler;
import com.ibm.rdm.fronting.server.rrs.publish.utils.ReportingConfiguration;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.derivedlinks.internal.DerivedLinksRestService;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IVVCService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.PubUtils;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.BadRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Hold Resource specific information for the Report Generator
 * 
 */
@SuppressWarnings("unused")
public class PubResourceContext {

	private static final String UNUSED = "unused"; //$NON-NLS-1$

	private static final Log logger    = LogFactory.getLog(PubResourceContext.class);

	/** Link pagination page size */
	public static final int   LINK_PAGE_SIZE = 100;

	
	/**
	 * Cached title and description for a project area, folder or tag, stored in metaInfoMap under
	 * its URI; scope is filled only for tags, by getTagInfos.
	 */
	static class MetaInfo {
		public String uri;
		public String title;
		public String description;
		public String scope;
	}

	/**
	 * Kind of described resource as chosen in createDescribeInfo: Binding when the describe has a
	 * module entry and is not a view, Module when it has a structure entry, and Core otherwise.
	 */
	enum InfoType { Core, Binding, Module };

	/**
	 * Module position data for a binding or view. Within this class only moduleUri and boundUri
	 * are assigned; DescribeInfo creates the object lazily through getModuleContext.
	 */
	static class ModuleContext {
		public String moduleUri;
		public String parentUri;
		public String bookOrder;
		public String section;
		public String depth;
		public String boundUri;
		public String isHeading;
		public String artifactFormat;
	}

	/**
	 * Cached description of a link type, stored in linkTypeInfoMap under the type URI. sameAs
	 * holds the enum name of a well-known OSLC or RRM link type, and falls back to the generic
	 * Link name when the type has no sameAs or it matches nothing known.
	 */
	static class LinkTypeInfo {
		public String uri;
		public String title;
		public String subjectToObjectLabel;
		public String objectToSubjectLabel;
		public String sameAs;
	}

	/**
	 * Attribute definition summary built by getAttributeInfo: label is the definition's title, uri
	 * is the last path segment of the definition URL, and type is the valueType of the
	 * definition's range.
	 */
	static class PubAttributeDefinition {
		public String label;
		public String uri;
		public String type;

		public PubAttributeDefinition(String label, String uri, String type) {
			this.label = label;
			this.uri = uri;
			this.type = type;
		}
		
		public String toString(){
			return "URI: "+uri+", Label: "+label +", Type: "+type;
		}

		public String getLabel() {
			return label;
		}

		public String getUri() {
			return uri;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Object type returned by getPostResources, keyed there by the local name of its RDF resource;
	 * the two-argument constructor keeps the empty attribute map when attribute details were not
	 * requested.
	 */
	static class PubObjectTypes {
		public String uri;
		public String name;
		public Map<String, PubAttributeDefinition> attributes = new HashMap<String, PubAttributeDefinition>();

		public PubObjectTypes(String objectUri, String name, Map<String, PubAttributeDefinition> attributes) {
			uri = objectUri;
			this.name = name;
			this.attributes = attributes;
		}

		public PubObjectTypes(String objectUri, String name) {
			uri = objectUri;
			this.name = name;
		}

		public String getUri() {
			return uri;
		}

		public String getName() {
			return name;
		}

		public Map<String, PubAttributeDefinition> getAttributes() {
			return attributes;
		}
	}

	/**
	 * One attribute definition of a project, built by loadMatchingAttrDefDetailsForProj and keyed
	 * there by its matching property URL. type is the range URL, and isEnum is true when the query
	 * row that created the entry carried an enum URL.
	 */
	static class MatchingAttrDefDetails {
		private final String label;
		private final String uri;
		private final String type;
		private final boolean isMultiValued;
		private final boolean isEnum;
		private final String valueType;

		public MatchingAttrDefDetails(String label, String uri,  String type, String valueType,boolean isMultiValued, boolean isEnum) {
			this.label = label;
			this.uri = uri;
			this.type = type;
			this.valueType = valueType;
			this.isMultiValued = isMultiValued;
			this.isEnum = isEnum;
		}

		public String getLabel() {
			return label;
		}
		public String getUri() {
			return uri;
		}
		
		public String getType() {
      return type;
    }
		
		public String getValueType() {
      return valueType;
    }

		public boolean isMultiValued() {
			return isMultiValued;
		}

		public boolean isEnum() {
			return isEnum;
		}

		public String toString() {
			StringBuilder mtchingAttrDefDetails = new StringBuilder("Label:");
			mtchingAttrDefDetails.append(label);
			mtchingAttrDefDetails.append("\nURI:").append(uri);
			mtchingAttrDefDetails.append("\nType:").append(type);
			mtchingAttrDefDetails.append("\nValue Type:").append(valueType);
			mtchingAttrDefDetails.append("\nIs Enum:").append(isEnum);
			mtchingAttrDefDetails.append("\nIs Multivalued:").append(isMultiValued);
			return mtchingAttrDefDetails.toString();
		}
	}

	/**
	 * One enumeration literal of a project's attribute types, stored in projAttrTypeEnumDetails
	 * under its URL; addCustomAttrs looks raw attribute values up by that URL to get the label and
	 * value.
	 */
	static class PubAttributeTypeEnum {
		private final String label;
		private final String uri;
		private final String value;

		public PubAttributeTypeEnum(String uri, String label, String value) {
			this.label = label;
			this.uri = uri;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}
		public String getUri() {
			return uri;
		}

		public String getValue() {
			return value;
		}
		
		public String toString(){
			StringBuilder attributeTypeEnum = new StringBuilder("Label:");
			attributeTypeEnum.append(label);
			attributeTypeEnum.append("\nURI:").append(uri);
			attributeTypeEnum.append("\nValue:").append(value);
			return attributeTypeEnum.toString();
		}
	}

	
	/**
	 * One value of a custom attribute on an artifact. It combines the definition fields copied
	 * from MatchingAttrDefDetails with the raw value and, for enums, the resolved label and value,
	 * which are both null when the value URL is not a known literal.
	 */
	static class PubCustomAttrDetails {
		private final String label;
		private final String uri;
		private final String type;
		private final String valueType;
		private final String attrVal;
		private final String enumLabel;
		private final String enumValue;
		private final boolean isMultiValued;
		private final boolean isEnum;

		public PubCustomAttrDetails(String label, String uri, String type, String valueType,String attrVal,String enumLabel,String enumValue,  boolean isMultiValued, boolean isEnum) {
			this.label = label;
			this.uri = uri;
			this.type = type;
			this.valueType = valueType;
			this.attrVal = attrVal;
			this.enumLabel = enumLabel;
			this.enumValue = enumValue;
			this.isMultiValued = isMultiValued;
			this.isEnum = isEnum;
		}

		public String getLabel() {
			return label;
		}
		public String getUri() {
			return uri;
		}
		
		public String getType() {
      return type;
    }
		
		public String getValueType() {
      return valueType;
    }
		
		public String getAttrVal() {
      return attrVal;
    }
		public String getEnumLabel() {
      return enumLabel;
    }
		public boolean isMultiValued() {
			return isMultiValued;
		}

		public boolean isEnum() {
			return isEnum;
		}
		
		public String getEnumValue() {
			return enumValue;
		}
		
		/**
		 * Enum label and value are printed only for enum attributes, so the output for plain
		 * attributes leaves out those two lines.
		 */
		public String toString(){
			StringBuilder customAttrDetails = new StringBuilder("Label:");
			customAttrDetails.append(label);
			customAttrDetails.append("\nURI:").append(uri);
			customAttrDetails.append("\nType:").append(type);
			customAttrDetails.append("\nValue Type:").append(valueType);
			customAttrDetails.append("\nAttr Val:").append(attrVal);
			customAttrDetails.append("\nIs Enum:").append(isEnum);
			if(isEnum){
			customAttrDetails.append("\nEnum Label:").append(enumLabel);
			customAttrDetails.append("\nEnum Value:").append(enumValue);
			}
			customAttrDetails.append("\nIs Multivalued:").append(isMultiValued);
			return customAttrDetails.toString();
		}
	}
	
	/**
	 * A link endpoint. When info is set, id, uri, format and revision come from the described
	 * resource instead of the local fields, while title prefers the local field and falls back to
	 * info only when the local one is null.
	 */
	static class LinkInfo {
		public String id;
		public String uri;
		public String title;
		public String format;
		public String rel;
		public String type;
		public String linktype;
		public String revision;
		public String configurationUrl;
		public String relation;
		public String alternative;
		public String label;
		public DescribeInfo info;

		public String getId() {
			return info == null ? id : info.id;
		}

		public String getUri() {
			return info == null ? uri : info.uri;
		}

		public String getTitle() {
			return title == null && info != null ? info.title : title;
		}

		/**
		 * Unlike getTitle(), this ignores info: a null local title yields defaultTitle even when
		 * the described resource has a title.
		 */
		public String getTitle(String defaultTitle) {
			return title == null ? defaultTitle : title;
		}

		public String getFormat() {
			return info == null ? format : info.format;
		}

		public String getRel() {
			return rel;
		}

		/**
		 * An explicit type wins. Otherwise a rel of "Managed requirement" or the requirement MIME
		 * format gives reqArtifact, and anything else gives Link. Example: type null, rel null and
		 * the requirement MIME type as format yield reqArtifact; the same with a different format
		 * yields Link.
		 */
		public String getType() {
			if (type != null) {
				return type;
			}
			if ("Managed requirement".equals(getRel())) //$NON-NLS-1$
				return "reqArtifact"; //$NON-NLS-1$
			return "application/x-com.ibm.rdm.requirement+xml".equals(getFormat()) ? "reqArtifact" : "Link"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		public String getLinkType() {
			return linktype;
		}

		public String getRevision() {
			return info == null ? revision : info.eTag;
		}

		/**
		 * Falls back to getUri, which itself prefers the described resource's uri over the local
		 * one.
		 */
		public String getRelation() {
			
			if (relation != null) {
				return relation;
			}
			return getUri();
		}

		/**
		 * With a relation set, the stored alternative is returned as is, even when null. Otherwise
		 * a stored alternative wins, and failing that a publish URL is built from the front-side
		 * URL, the requirements or resources path chosen by format, and resourceURI set to
		 * getId(). Example: a non-requirement format and id R1 give
		 * <front>/publish/resources?resourceURI=R1.
		 */
		public String getAlternative() {
			if (relation != null) {
				return this.alternative;
			}

			if (this.alternative != null) {
				return this.alternative;
			}
			
			String alternative = Config.getInstance().getRDMFrontSideURL() + "/publish/"
					+ ("application/x-com.ibm.rdm.requirement+xml".equals(getFormat())
							? "requirements" : "resources"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			alternative += "?resourceURI=" + getId(); //$NON-NLS-1$
			return alternative;
		}
	}

	/**
	 * Everything the report needs about one described resource, built by createDescribeInfo and
	 * cached in describeInfoMap under its id. eTag starts as the empty string; createDescribeInfo
	 * treats a blank eTag on a binding as a sign that it still has to fetch one.
	 */
	static class DescribeInfo {
		public String id;
		public String eTag = ""; //$NON-NLS-1$
		public String uri;
		public String format;
		public String title;
		public String description;
		public String identifier;
		public String projectAreaId;
		public String projectArea;
		public ReportingConfiguration configuration;
		public String parentFolder;
		public String created;
		public String modified;
		public String creator;
		public String primaryText;
		public String type;
		public String objectType;
		public List<String> objectTypeRoles = new ArrayList<String>();
		public InfoType infoType = InfoType.Core;
		private ModuleContext moduleContext = null;
		public List<String> tags = new ArrayList<String>();
		public List<LinkInfo> outgoing = new ArrayList<LinkInfo>();
		public List<LinkInfo> incoming = new ArrayList<LinkInfo>();
		public List<String> nodes = new ArrayList<String>();
		/**
		 * Attribute values keyed first by object type URL and then by attribute definition URL;
		 * createDescribeInfo puts a single inner map under the resource's ofType value.
		 */
		public HashMap<String, Map<String, List<DescribeEntry>>> attributes = new HashMap<String, Map<String, List<DescribeEntry>>>();
		/**
		 * Filled by addCustomAttrs; DescribeInfoFactory.copy hands the same list object to the
		 * copy, so a binding and its bound artifact's info share it.
		 */
		public List<PubCustomAttrDetails> customAttrs = new ArrayList<PubCustomAttrDetails>();
		/**
		 * Taken from the RRM wrapped-resource entries of the describe when present; null
		 * otherwise.
		 */
		public String wrappedResourceURI;
		public String wrappedResourceRevisionURI;
		public String wrappedResourceMimeType;

		public DescribeInfo(String projectArea) {
			this.projectArea = projectArea;
		}

		/**
		 * Creates the context on first use, so callers can assign its fields without a null check;
		 * a non-null result therefore does not show that the resource is in a module.
		 */
		public ModuleContext getModuleContext() {
			if (moduleContext == null) {
				moduleContext = new ModuleContext();
			}

			return moduleContext;
		}
	}

	/**
	 * Copies used when a binding is described: createDescribeInfo clones the bound artifact's info
	 * so binding-specific fields can be set without touching the cached entry of the bound
	 * artifact.
	 */
	static class DescribeInfoFactory {
		/**
		 * Lists, the attribute map, the module context and the configuration are rebuilt, links
		 * are rebuilt with semiCopy and nodes starts empty. customAttrs is the same list object as
		 * the source's, so custom attributes added to one appear in both.
		 */
		static DescribeInfo copy(DescribeInfo info) {
			DescribeInfo copy = new DescribeInfo(info.projectArea);
			copy.id = info.id;
			copy.eTag = info.eTag;
			copy.uri = info.uri;
			copy.format = info.format;
			copy.title = info.title;
			copy.description = info.description;
			copy.identifier = info.identifier;
			copy.projectAreaId = info.projectAreaId;
			copy.configuration = copy(info.configuration);
			copy.parentFolder = info.parentFolder;
			copy.created = info.created;
			copy.modified = info.modified;
			copy.creator = info.creator;
			copy.primaryText = info.primaryText;
			copy.objectType = info.objectType;
			for (String toCopy : info.objectTypeRoles) {
				copy.objectTypeRoles.add(toCopy);
			}
			copy.infoType = info.infoType;
			// Going through getModuleContext creates an empty context on the source when it had
			// none, so the copy gets a context object in every case.
			copy.moduleContext = copy(info.getModuleContext());
			copy.tags = new ArrayList<String>(info.tags.size());
			for (String tag : info.tags) {
				copy.tags.add(tag);
			}
			copy.nodes = new ArrayList<String>();
			copy.outgoing = new ArrayList<LinkInfo>(info.outgoing.size());
			for (LinkInfo toCopy : info.outgoing) {
				copy.outgoing.add(semiCopy(toCopy));
			}
			copy.incoming = new ArrayList<LinkInfo>(info.incoming.size());
			for (LinkInfo toCopy : info.incoming) {
				copy.incoming.add(semiCopy(toCopy));
			}
			copy.attributes = copy(info.attributes);
			copy.customAttrs =  info.customAttrs;
			copy.wrappedResourceURI = info.wrappedResourceURI;
			copy.wrappedResourceRevisionURI = info.wrappedResourceRevisionURI;
			copy.wrappedResourceMimeType = info.wrappedResourceMimeType;
			return copy;
		}

		/** Used for copying module bindings */
		static HashMap<String, Map<String, List<DescribeEntry>>> copy(HashMap<String, Map<String, List<DescribeEntry>>> attributes) {
			// Deep copy of the two-level attribute map down to each DescribeEntry, so later edits
			// to a binding's attributes do not reach the source info. An empty map gives an empty
			// copy.
			HashMap<String, Map<String, List<DescribeEntry>>> copy = new HashMap<String, Map<String, List<DescribeEntry>>>();
			Iterator<String> iterator = attributes.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				Map<String, List<DescribeEntry>> entries = attributes.get(key);
				Map<String, List<DescribeEntry>> entriesCopy = new HashMap<String, List<DescribeEntry>>(entries.size());

				for (String eKey : entries.keySet()) {
					List<DescribeEntry> eList = entries.get(eKey);
					List<DescribeEntry> eListCopy = new ArrayList<DescribeEntry>(eList.size());

					for (DescribeEntry describe : eList) {
						eListCopy.add(copy(describe));
					}

					entriesCopy.put(eKey, eListCopy);
				}

				copy.put(key, entriesCopy);
			}

			return copy;
		}

		static DescribeEntry copy(DescribeEntry entry) {
			// Copies binding type, name, namespace, value and datatype into a fresh entry; these
			// are the fields DescribeEntry exposes here.
			DescribeEntry copy = new DescribeEntry();
			copy.setBindingType(entry.getBindingType());
			copy.setName(entry.getName());
			copy.setNamespace(entry.getNamespace());
			copy.setValue(entry.getValue());
			copy.setDatatype(entry.getDatatype());
			return copy;
		}

		static ReportingConfiguration copy(ReportingConfiguration configuration) {
			// Null stays null; otherwise a new configuration with the same URI and the same global
			// flag.
			if (configuration == null) {
				return null;
			}

			return new ReportingConfiguration(configuration.getUri(), configuration.isGlobal());
		}

		static ModuleContext copy(ModuleContext ctx) {
			ModuleContext copy = new ModuleContext();
			copy.moduleUri = ctx.moduleUri;
			copy.parentUri = ctx.parentUri;
			copy.bookOrder = ctx.bookOrder;
			copy.section = ctx.section;
			copy.depth = ctx.depth;
			copy.isHeading = ctx.isHeading;
			copy.boundUri = ctx.boundUri;
			return copy;
		}

		static LinkInfo semiCopy(LinkInfo info) {
			// Copies the link's own fields but not info, so the copy's getters read only its local
			// id, uri, format and revision instead of the described resource's.
			LinkInfo copy = new LinkInfo();
			copy.id = info.id;
			copy.uri = info.uri;
			copy.title = info.title;
			copy.format = info.format;
			copy.rel = info.rel;
			copy.type = info.type;
			copy.linktype = info.linktype;
			copy.revision = info.revision;
			copy.configurationUrl = info.configurationUrl;
			copy.relation = info.relation;
			copy.alternative = info.alternative;
			copy.label = info.label;
			return copy;
		}
	}

	public DescribeInfo getDescribeInfo(String id, boolean fetchOnDemand) throws InvalidQuerySyntax, IOException {
		// Resolves the resource's project first, which may call the project area service, and lets
		// the three-argument form compare it with the context project.
		return getDescribeInfo(id, fetchOnDemand, getResourceProject(id));
	}

	public DescribeInfo getDescribeInfo(String id, boolean fetchOnDemand, String idProjectContextURL)
			throws InvalidQuerySyntax, IOException {
		// The project counts as known only when it equals the context project URL; a blank or
		// different project makes the on-demand describe run with no project and no local
		// configuration. The implicit GC is used when the context configuration reports
		// isGlobalDefault.
		boolean projectUnknow = true;
		boolean shouldUseImplicitGC = getContextConfiguration().isGlobalDefault();

		if (!CharUtil.isNullOrBlank(idProjectContextURL) && idProjectContextURL.equals(getContextProjectUrl())) {
			projectUnknow = false;
		}
		
		return getDescribeInfo(id, fetchOnDemand, projectUnknow, shouldUseImplicitGC);
	}

	public DescribeInfo getDescribeInfo(String id, boolean fetchOnDemand, boolean projectIsUnknown, boolean shouldUseImplicitGC)
			throws InvalidQuerySyntax, IOException {
		// Looks in describeInfoMap by id, then by the last path segment when id starts with the
		// front-side URL. On a miss with fetchOnDemand, a bare id becomes a resources URL with
		// everything from @ removed, so R1@x becomes <front>/resources/R1, which is described with
		// nodes and cached by createDescribeInfo. Without fetchOnDemand a miss returns null.
		DescribeInfo info = describeInfoMap.get(id);

		if (info == null && id.startsWith(Config.getInstance().getRDMFrontSideURL())) {
			String idPart = id.replaceFirst(".*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
			info = describeInfoMap.get(idPart);
		}

		if (info == null && fetchOnDemand) {
			String uri = id.startsWith(Config.getInstance().getRDMFrontSideURL()) ? id :
					new StringBuilder(Config.getInstance().getRDMFrontSideURL())
							.append("/resources/").append(id.replaceAll("@.*", "")).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			QueryParams dparams = getDescribeParams(null);
			if (projectIsUnknown) {
				dparams.setConfigurationUri(null);
				dparams.setProjectContext(null);
			}
			// The implicit GC drops any local configuration and sets the default GC marker
			// instead. When only a global configuration is present, the VVC service maps it to a
			// working local configuration for this concept before the describe. An existing local
			// configuration is left as it is.
			if (shouldUseImplicitGC) {
				// override with any LC that the caller may have set
				dparams.setConfigurationUri(null);
				dparams.setGlobalConfigurationUri("http://DEFAULT.GC"); //$NON-NLS-1$
			} else if (dparams.getConfigurationUri() == null && dparams.getGlobalConfigurationUri() != null) {
				MappingParameters p = dparams.init(new MappingParameters());
				p.setConceptUri(uri);
				IVVCService vvc = Activator.getInstance()
						.getService(IVVCService.class);
				String localConfig = vvc.getWorkingConfiguration(p);
				dparams.setConfigurationUri(localConfig);
			} // else we have an LC; use it
			
			Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes(Arrays.asList(new String[] { uri }), dparams).getDescribeResultMap();
			info = createDescribeInfo(uri, null, describeResultsMap, shouldUseImplicitGC);
		}

		return info;
	}

	public DescribeInfo getDescribeInfo(String id, String contextUrl, boolean fetchOnDemand, boolean useImplicitGC)
			throws InvalidQuerySyntax, IOException {
		// A null contextUrl delegates to the two-argument form. Otherwise the lookup matches the
		// method above, but the describe is scoped to contextUrl through getDescribeParams and the
		// configuration adjustments above are skipped.
		if (contextUrl == null) {
			return getDescribeInfo(id, fetchOnDemand);
		}

		DescribeInfo info = describeInfoMap.get(id);

		if (info == null && id.startsWith(Config.getInstance().getRDMFrontSideURL())) {
			String idPart = id.replaceFirst(".*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
			info = describeInfoMap.get(idPart);
		}

		if (info == null && fetchOnDemand) {
			String uri = id.startsWith(Config.getInstance().getRDMFrontSideURL()) ? id :
					new StringBuilder(Config.getInstance().getRDMFrontSideURL())
							.append("/resources/").append(id.replaceAll("@.*", "")).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes(Arrays.asList(new String[] { uri }), getDescribeParams(contextUrl)).getDescribeResultMap();
			info = createDescribeInfo(uri, contextUrl, describeResultsMap, useImplicitGC);
		}

		return info;
	}

	public Map<String, DescribeInfo> getdescribeInfoMap() {
		// Returns the live cache, not a copy, so callers see and can change the same map the
		// describe methods fill.
		return describeInfoMap;
	}

  private Map<String, PubAttributeTypeEnum> getAttrTypeEnumDetails(String projUrl) {
  	// Loads on first use per project. The load fills both per-project maps, so this method and
  	// getMatchingAttrDefDetails prime each other, although each locks only its own map. A project
  	// whose query returned nothing gets an empty map rather than null and is not queried again.
  	Map<String, PubAttributeTypeEnum> projAttrTypeEnums = null;

  	synchronized (projAttrTypeEnumDetails) {
  		projAttrTypeEnums = projAttrTypeEnumDetails.get(projUrl);
  		if(projAttrTypeEnums == null){
  			loadMatchingAttrDefDetailsForProj(projUrl);
  		}
  		// re-read since loadMatchingAttrDefDetailsForProj() loads the attr def details and enum details for the project
  		projAttrTypeEnums = projAttrTypeEnumDetails.get(projUrl);
			return projAttrTypeEnums;
		}
  }

	private Map<String, MatchingAttrDefDetails> getMatchingAttrDefDetails(String projUrl) {
		// Same load-on-miss as getAttrTypeEnumDetails; the map is re-read after loading because
		// the load stores a new map instead of filling the one read here.
		Map<String, MatchingAttrDefDetails> matchingAttrs = null;

		synchronized (projMatchingAttrDefDetails) {
			matchingAttrs = projMatchingAttrDefDetails.get(projUrl);
			if(matchingAttrs == null){
				loadMatchingAttrDefDetailsForProj(projUrl);
			}
			// re-read since loadMatchingAttrDefDetailsForProj() loads the attr def details and enum details for the project
			matchingAttrs =	projMatchingAttrDefDetails.get(projUrl);
			return matchingAttrs;
		}
	}

	private void loadMatchingAttrDefDetailsForProj(String projUrl) {
		// Runs one SPARQL query over every attribute definition of the project, with unlimited
		// size, as the preauthorized user and under the context configuration. Results come
		// ordered by matching property, with one row per enum literal: the first usable row for a
		// property creates its details, and each row adds its enum literal.
		Map<String, MatchingAttrDefDetails> matchingAttrs = new HashMap<String, MatchingAttrDefDetails>();
		Map<String, PubAttributeTypeEnum> projAttrTypeEnums = new HashMap<String, PubAttributeTypeEnum>();
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(new StringBuilder("PREFIX rdf:<").append(XmlNamespaces.Rdf.getURL()).append(">\n").toString()); //$NON-NLS-1$
		queryBuilder.append(new StringBuilder("PREFIX jazz:<").append(XmlNamespaces.Jfs.getURL()).append(">\n").toString()); //$NON-NLS-1$
		queryBuilder.append(new StringBuilder("PREFIX xsd:<").append(XmlNamespaces.Xsd.getURL()).append(">\n").toString()); //$NON-NLS-1$
		queryBuilder.append(new StringBuilder("PREFIX dc:<").append(XmlNamespaces.DcTerms.getURL()).append(">\n").toString()); //$NON-NLS-1$
		queryBuilder.append(new StringBuilder("PREFIX rm:<").append(XmlNamespaces.RRS30.getURL()).append(">\n").toString()); //$NON-NLS-1$  	
		queryBuilder.append(new StringBuilder("PREFIX owl:<").append(XmlNamespaces.OWL.getURL()).append(">\n").toString());
		queryBuilder.append(new StringBuilder("PREFIX rmattruris:<").append(XmlNamespaces.RMAttrUris.getURL()).append(">\n").toString());
		queryBuilder.append("SELECT  ?matchPropUrl ?attrDef ?attrDefTitle ?value ?isMultiValued ?enumValue ?valueType ?enumUrl ?enumLabel ?rangeUrl WHERE {\n"); //$NON-NLS-1$
		queryBuilder.append(" ?attrDef rdf:type rm:AttributeDefinition . \n"); //$NON-NLS-1$ 
		queryBuilder.append(new StringBuilder(" ?attrDef jazz:resourceContext <").append(projUrl).append(">. \n").toString()); //$NON-NLS-1$
		queryBuilder.append("?attrDef rm:matchingProperty ?matchPropUrl. \n"); //$NON-NLS-1$ 
		queryBuilder.append("?attrDef dc:title ?attrDefTitle. \n"); //$NON-NLS-1$ 
		queryBuilder.append("?attrDef rm:range ?rangeUrl. \n"); //$NON-NLS-1$ 
		// The OPTIONAL blocks keep definitions that lack a multiValued flag, a value type or enum
		// entries; those bindings are then absent, which the loop below reads as null.
		queryBuilder.append("OPTIONAL { ?attrDef rm:multiValued ?isMultiValued }\n"); //$NON-NLS-1$
		queryBuilder.append("OPTIONAL { ?rangeUrl rm:valueType  ?valueType }\n"); //$NON-NLS-1$ 
		queryBuilder.append("OPTIONAL { ?rangeUrl rm:enumEntries ?enumEntries. ?enumEntries ?enum ?enumUrl . ?enumUrl dc:title ?enumLabel. ?enumUrl rdf:value ?enumValue }\n");  //$NON-NLS-1$ 
		queryBuilder.append(" } \n"); //$NON-NLS-1$ 
		queryBuilder.append(" ORDER BY ?matchPropUrl \n"); //$NON-NLS-1$

		String queryString = queryBuilder.toString();
		InternalHttpExecutionContext context = getExecutionContext();
		IQueryService queryService = Activator.getInstance().getService(IQueryService.class);
		QueryParams params = context.getQueryParams().init(new QueryParams());
		params.setSyntax("ARQ"); //$NON-NLS-1$
		params.setProjectContext(projUrl);
		params.setSize(-1);
		params.setPreauthorizedUser();
		getContextConfiguration().apply(params);
		IServiceResponse queryResponse = queryService.query(params.setQuery(queryString));
		QueryResults queryResults = (QueryResults) queryResponse.getAdapter(QueryResults.class);

		if (queryResults != null && queryResults.getResults().size() > 0) {
			List<Result> results = queryResults.getResults();

			MatchingAttrDefDetails attrDef = null;
			for (Result res : results) {
				String matchingPropUrl = res.getBindingByName("matchPropUrl").getUri(); //$NON-NLS-1$
				// Only properties in the custom attribute namespace, or the well-known identifier
				// definition, are kept; rows for other matching properties are ignored.
				if (matchingPropUrl.startsWith(XmlNamespaces.RMAttrUris.getURL()) || matchingPropUrl.startsWith(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI())) {
					if (!matchingAttrs.containsKey(matchingPropUrl)) {
						
						String attrDefUrl = res.getBindingByName("attrDef").getUri(); //$NON-NLS-1$
						String attrDefTitle = res.getBindingByName("attrDefTitle").getLiteral().getContent(); //$NON-NLS-1$
						Binding valueTypeBinding=res.getBindingByName("valueType"); //$NON-NLS-1$
						
						// A row without a valueType creates no entry, and since the property is
						// then still missing from the map, a later row for the same property can
						// create it. The continue also skips the enum handling further down for
						// that row.
						if(valueTypeBinding==null){
							// attribute definitions without a value type are skipped
							continue;
						}
						
						String valueType = valueTypeBinding.getUri(); //$NON-NLS-1$
						String type = res.getBindingByName("rangeUrl").getUri(); //$NON-NLS-1$
						
						Binding isMultiValuedBinding = res.getBindingByName("isMultiValued"); //$NON-NLS-1$
						boolean isMultiValued = false;
						boolean isEnum = false;
						if(isMultiValuedBinding!=null){
							// Boolean parsing is case-insensitive: "true" or "TRUE" gives true,
							// and any other text gives false.
							isMultiValued = new Boolean(isMultiValuedBinding.getLiteral().getContent());	
						}
						Binding enumUrl = res.getBindingByName("enumUrl"); //$NON-NLS-1$
						if(enumUrl!=null){
							isEnum = true;
						}
						attrDef = new MatchingAttrDefDetails(attrDefTitle, attrDefUrl,type, valueType,isMultiValued, isEnum);
						matchingAttrs.put(matchingPropUrl, attrDef);
					}
					// Runs for each kept row, including rows after the first for a property, so
					// all literals of an enum range are collected. A literal URL that appears
					// several times is stored once.
					Binding enumUrl = res.getBindingByName("enumUrl"); //$NON-NLS-1$
					Binding enumLabel = res.getBindingByName("enumLabel"); //$NON-NLS-1$
					Binding enumValue = res.getBindingByName("enumValue"); //$NON-NLS-1$
					if (enumUrl != null && enumLabel != null)
					{
						PubAttributeTypeEnum attrType = new PubAttributeTypeEnum(enumUrl.getUri(), enumLabel.getLiteral().getContent(), enumValue.getLiteral()
								.getContent());
						projAttrTypeEnums.put(enumUrl.getUri(), attrType);

					}
				}
			}
		}
		// Stored even when empty, which is what stops the two getters from querying the same
		// project again.
		projMatchingAttrDefDetails.put(projUrl, matchingAttrs);
		projAttrTypeEnumDetails.put(projUrl, projAttrTypeEnums);

	}

	public DescribeInfo getDescribeInfo(String id) {
		// Cache-only lookup by the exact id, with neither the last-segment retry nor any fetching.
		return describeInfoMap.get(id);
	}

	public void putDescribeInfo(String id, DescribeInfo info) {
		describeInfoMap.put(id, info);
	}

	public Map<String, DescribeInfo> describe(Collection<String> toDescribe) throws Exception {
		// Batch form of getDescribeInfo: null or empty input returns an empty map without
		// querying, and null elements are skipped.
		if (toDescribe == null || toDescribe.isEmpty()) {
			return Collections.<String, DescribeInfo>emptyMap();
		}

		// Determine which ones have already been described
		//
		String context = "/resources/";
		boolean requestForReviews = false;
		
		// Review requests use the reviews path as the prefix and, further down, describe with no
		// configuration at all.
		if(isReviewsRequest()) {
			context = "/reviews/";
			requestForReviews = true;
		}
		
		String resourcesPrefix = Config.getInstance().getRDMFrontSideURL() + context; //$NON-NLS-1$
		Set<String> toDescribeCopy = new HashSet<String>();

		for (String d : toDescribe) {
			if (d == null) {
				continue;
			}

			String td = d;
			DescribeInfo info = null;

			// Ids with neither the prefix nor ":/" count as relative: they are looked up in the
			// cache under the bare id and described under prefix plus id, so R1 becomes
			// <front>/resources/R1. Prefixed URLs are looked up under the part after the prefix,
			// and other absolute URLs under themselves.
			if (!d.startsWith(resourcesPrefix) && d.indexOf(":/") == -1) { //$NON-NLS-1$
				td = resourcesPrefix + d;
				info = describeInfoMap.get(d);
			} else if (d.startsWith(resourcesPrefix)) {
				info = describeInfoMap.get(d.substring(resourcesPrefix.length()));
			} else {
				info = describeInfoMap.get(d);
			}

			if (info == null) {
				toDescribeCopy.add(td);
			}
		}

		Map<String, DescribeResult> describeResultsMap = Collections.emptyMap();
		QueryParams describeParams = getDescribeParams(null);
		
		if(requestForReviews) {
			describeParams.setConfigurationUri(null);
			describeParams.setGlobalConfigurationUri(null);
		}
		
		if (!toDescribeCopy.isEmpty()) {
			describeResultsMap = QueryServiceUtil.describeWithNodes(toDescribeCopy, describeParams).getDescribeResultMap();
		}

		TimeCounter timerMap = CounterService.getInstance().createCounter("ReportingServices", TimeCounter.class, "Multi describes - create map", "TOTAL", ICounter.Unit.Time);
		TimeCounter.Run mapDescribes = timerMap.start();
		try {
			// Each key of the describe map is offered to createDescribeInfo, and keys that yield
			// null are skipped. NODE entries are gathered first because addDescribeNodeInfo reads
			// titles and descriptions from those node results in the same map.
			for (Map.Entry<String, DescribeResult> entry : describeResultsMap.entrySet()) {
				DescribeInfo info = createDescribeInfo(entry.getKey(), null, describeResultsMap, false);

				if (info != null) {
					for (DescribeEntry de : entry.getValue().getDescribeEntryList()) {
						if (DescribeEntry.BINDING_TYPE.NODE.equals(de.getBindingType()))
							info.nodes.add(de.getValue());
					}

					addDescribeNodeInfo(describeResultsMap, info);
					describeInfoMap.put(info.id, info);
				}
			}
		} finally {
			mapDescribes.stop();
		}

		TimeCounter timerBindings = CounterService.getInstance().createCounter("ReportingServices", TimeCounter.class, "Multi describes - module info", "Describe", ICounter.Unit.Time);
		TimeCounter.Run bdDescribes = timerBindings.start();
		try {
			// BindingInfoLoader is handed the whole cache, not only this batch, so entries
			// described earlier pass through it again.
			describeBindings(describeInfoMap);
		} finally {
			bdDescribes.stop();
		}

		// Returns the live cache, which also holds every entry described before this call.
		return describeInfoMap;
	}

	public QueryParams getDescribeParams(String contextURL) {
		// Starts from a copy of the request's query params with configuration and project cleared.
		// The project then comes from the argument, the execution context's project or the context
		// project URL, in that order, and the context configuration is applied, or the project
		// default when there is no context configuration.
		QueryParams describeParams = getExecutionContext().getQueryParams().copy(new QueryParams());
		clearContextInfo(describeParams);
		String context = contextURL;
		
		if(context == null)
			context = getExecutionContext().getProjectContext();
		
		if(context == null)
			context = getContextProjectUrl();

		if (context != null) {
			describeParams.setProjectContext(context);
		}

		ReportingConfiguration configuration = getContextConfiguration();

		if (configuration == null) {
			configuration = getDefaultConfiguration(context);
		}

		configuration.apply(describeParams);
		return describeParams;
	}
	
	/**
	 * Clears configuration, global configuration and project but leaves other settings, such as
	 * authentication, on the params.
	 */
	private void clearContextInfo(CoreParams params) {
		if (params == null) {
			return;
		}
		// intentionally not clearing the exec context headers
		params.setConfigurationUri(null);
		params.setGlobalConfigurationUri(null);
		params.setProjectContext(null);
	}

	/** @param results
	 *            [DescribeInfos] must have their ID's set correctly and be proper throughout. */
	private void describeBindings(Map<String, DescribeInfo> results) throws BadConfigurationException {
		BindingInfoLoader bLoader = new BindingInfoLoader(this);
		bLoader.updateInfo(results);
	}

	private void addDescribeNodeInfo(Map<String, DescribeResult> describeResultsMap, DescribeInfo info) {
		// Each node result carries a hasAttrDef and a value entry. When the definition is the RRM
		// title or description, the value overwrites info.title or info.description; the last
		// matching entry in a node wins. The info is then re-cached under its id.
		for (String node : info.nodes) {
			DescribeResult result = describeResultsMap.get(node);

			if (result != null) {
				String nodeName = null;
				String nodeValue = null;

				for (DescribeEntry de : result.getDescribeEntryList()) {
					if ("hasAttrDef".equals(de.getName())) { //$NON-NLS-1$
						nodeName = de.getValue();
					} else if ("value".equals(de.getName())) { //$NON-NLS-1$
						nodeValue = de.getValue();
					}
				}

				if (RRMModel.title.getURI().equals(nodeName)) {
					info.title = nodeValue;
				} else if (RRMModel.description.getURI().equals(nodeName)) {
					info.description = nodeValue;
				}
			}
		}

		putDescribeInfo(info.id, info);
	}

	/**
	 * Request context given at construction; setContextConfigurationOnly rewrites its request
	 * headers, and most REST and query params start from it.
	 */
	private final InternalHttpExecutionContext executionContext;
	private final Map<String, MetaInfo> metaInfoMap = new HashMap<String, MetaInfo>();
	private final Map<String, LinkTypeInfo> linkTypeInfoMap = new HashMap<String, LinkTypeInfo>();
	/**
	 * Describe cache keyed by resource id, the last path segment of the URI, shared by every
	 * getDescribeInfo form, describe and createDescribeInfo; nothing in this class removes
	 * entries.
	 */
	private final Map<String, DescribeInfo> describeInfoMap = new HashMap<String, DescribeInfo>();
	private final Map<String, List<ClientLink>> derivedLinksMap = new HashMap<String, List<ClientLink>>();
	private List<IJAFProjectArea> allProjectAreasList = null;
	/**
	 * Output mode flags set through the setters further down. etlMode together with linksOnlyMode
	 * makes isETLLinkOnlyMode true, which skips etag, project, date, tag and object type work in
	 * createDescribeInfo.
	 */
	private boolean allResources = false;
	private boolean etlMode = false;
	private boolean linksOnlyMode = false;
	private boolean embedsTitles = false;
	private boolean embedMaximized = false;
	private boolean considerPwnedLinks = false;
	private boolean ptext = false;
	private ReportingConfiguration contextConfiguration;
	private String contextProjectURL;
	private boolean noLinksMode = false;
	private String token = null;
	private final Map<String, PubAttributeDefinition> attributesCache = new HashMap<String, PubAttributeDefinition>();
	private HistoryInfo historyInfo = null;
	/**
	 * Per-project attribute definitions and enum literals filled together by
	 * loadMatchingAttrDefDetailsForProj; each is guarded by its own monitor in its getter.
	 */
	private final Map<String, Map<String, MatchingAttrDefDetails>> projMatchingAttrDefDetails = new HashMap<String,Map<String, MatchingAttrDefDetails>>();
	private final Map<String, Map<String, PubAttributeTypeEnum>> projAttrTypeEnumDetails = new HashMap<String,Map<String, PubAttributeTypeEnum>>();
	
	private boolean isReviewsRequest;
	IProjectTypeSystemProvider typeSystemProvider = null;
	/**
	 * Describe results of object types keyed by their ofType URL, so each type is described once
	 * per context rather than once per artifact.
	 */
	private final Map<String, DescribeResult> attrDescribesCache = new HashMap<String, DescribeResult>();
	/**
	 * Project URL per resource URI, filled by getResourceProject; a null project reads back as a
	 * miss and is looked up again.
	 */
	private final Map<String, String> resourceProject = new HashMap<String, String>();

	public PubResourceContext(InternalHttpExecutionContext executionContext) throws Exception {
		this.executionContext = executionContext;
		HttpRequest request = this.executionContext.getRequest();
		
		// Conditional headers are removed so that internal requests built from this request do not
		// receive not-modified answers with empty bodies.
		request.removeHeaders("If-None-Match"); //$NON-NLS-1$
		request.removeHeaders("If-Modified-Since"); //$NON-NLS-1$

		String requestPathLowerCase = request.getRequestLine().getUri().toLowerCase();
		
		// The pattern matches any lower-cased path containing /publish/review, since "reviews*"
		// allows zero or more trailing s; both /publish/reviews?x=1 and /publish/review match.
		if (requestPathLowerCase.matches(".*\\/publish/reviews*.*")) {
			isReviewsRequest = true;
		}

		// Validation runs before any configuration is installed, so conflicting or unknown
		// configuration parameters fail the constructor.
		validateConfigurationParameters(request, "snapshotId", "baselineURI", "vvc.configuration"); //$NON-NLS-1$ //$NON-NLS-2$

		// Precedence: snapshotId, then baselineURI, then the value found by setGCconfiguration; a
		// local configuration is looked up only when setGCconfiguration returns true.
		if (setContextConfiguration(request, "snapshotId") || setContextConfiguration(request, "baselineURI")) { //$NON-NLS-1$ //$NON-NLS-2$
		} else if (setGCconfiguration(request)) {
			setLCConfiguration(request);
		}

		// If no global or local configuration with a URI was installed, the implicit default
		// global configuration is installed so later code finds a non-null context configuration.
		if (hasGC() || hasLC()) {
			// use what was passed in
		} else {
			setContextConfigurationOnly(new ReportingConfiguration("http://DEFAULT.GC", true)); //$NON-NLS-1$
		}

		if (!CharUtil.isNullOrBlank((executionContext.getProjectContext()))) {
			contextProjectURL = executionContext.getProjectContext();
		}
		// Type system provider used by getTypeSystem; it is looked up once here rather than per
		// call.
		typeSystemProvider=Activator.getInstance().getService(IProjectTypeSystemProvider.class);
	}

	private void validateConfigurationParameters(HttpRequest request, String snapshotId, String baselineURI, String vvcConfiguration) throws BadRequestException,
			BadConfigurationException {
		String gc = executionContext.getGlobalConfiguration();
		boolean lcSet = false;
		if (!CharUtil.isNullOrBlank(gc)) {
			IGlobalConfigurationService gcService = Activator.getInstance().getService(IGlobalConfigurationService.class);
			Optional<Boolean> isGC = gcService.isGlobalConfigationUri(gc);
			// An absent answer from the GC service counts as not a GC, so the value must then be a
			// known local configuration.
			if ((!isGC.isPresent() || (isGC.isPresent() && !isGC.get())) && !((IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class)).isLocalConfiguration(gc)) {
				
					throw new BadConfigurationException(NLS.bind(((PublishMessages) RRSNLS.getNLS(PublishMessages.class)).RRDG_Bad_GConfiguration, gc));
			}		
		}
		String config = null;
		if (!lcSet) {
			config = RequestUtils.getFirstParameterValue(request, vvcConfiguration);
			if (CharUtil.isNullOrBlank(config)) {
				config = executionContext.getConfiguration(); // could be "http://DEFAULT.GC"
			}
			if (!CharUtil.isNullOrBlank(config) && !"http://DEFAULT.GC".equals(config) && !((IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class)).isLocalConfiguration(config)) { //$NON-NLS-1$
				throw new BadConfigurationException(NLS.bind(((PublishMessages) RRSNLS.getNLS(PublishMessages.class)).RRDG_Bad_Configuration, config));
			}		
		}
		String id = RequestUtils.getFirstParameterValue(request, snapshotId);
		String uri = RequestUtils.getFirstParameterValue(request, baselineURI);

		// throw exception if any simultaneous id, uri, config or gc are different
		String errorMessage = "The %s parameter value must match the %s parameter value!"; //$NON-NLS-1$
		if (id != null && uri != null && !id.equals(uri)) {
			throw new BadRequestException(String.format(errorMessage, snapshotId, baselineURI));
		}

		if (id != null && config != null && !id.equals(config)) {
			throw new BadRequestException(String.format(errorMessage, snapshotId, vvcConfiguration));
		}
		
		if (id != null && gc != null && lcSet && !id.equals(gc)) {
			throw new BadRequestException(String.format(errorMessage, snapshotId, "Configuration-Context")); //$NON-NLS-1$
		}

		if (config != null && uri != null && !config.equals(uri)) {
			throw new BadRequestException(String.format(errorMessage, vvcConfiguration, baselineURI));
		}

		if (uri != null && gc != null && lcSet && !uri.equals(gc)) {
			throw new BadRequestException(String.format(errorMessage, baselineURI, "Configuration-Context")); //$NON-NLS-1$
		}
	}

	private boolean setContextConfiguration(HttpRequest request, String parameterName) throws BadRequestException {
		// Returns false when the parameter is absent or blank, leaving the configuration
		// untouched; otherwise installs the value as the context configuration and returns true.
		String uri = RequestUtils.getFirstParameterValue(request, parameterName);

		if (CharUtil.isNullOrBlank(uri)) {
			return false;
		}

		setContextConfigurationOnly(new ReportingConfiguration(uri));
		return true;
	}
	
	private void setLCConfiguration(HttpRequest request) throws BadRequestException, BadConfigurationException {
		// Looks for a local configuration in oslc_config.context, then vvc.configuration, then the
		// execution context. Nothing found leaves the current configuration; a value the
		// configuration cache does not know as local raises BadConfigurationException.
		String uri = RequestUtils.getFirstParameterValue(request, "oslc_config.context"); //$NON-NLS-1$

		if (CharUtil.isNullOrBlank(uri)) {
			uri = RequestUtils.getFirstParameterValue(request, "vvc.configuration"); //$NON-NLS-1$
		}

		if (CharUtil.isNullOrBlank(uri)) {
			uri = getExecutionContext().getConfiguration();
		}

		if (CharUtil.isNullOrBlank(uri)) {
			return;
		}
		
		if (!((IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class)).isLocalConfiguration(uri)) {
			throw new BadConfigurationException(NLS.bind(((PublishMessages) RRSNLS.getNLS(PublishMessages.class)).RRDG_Bad_GConfiguration, uri));
		}

		setContextConfigurationOnly(new ReportingConfiguration(uri));
	}

	private boolean setGCconfiguration(HttpRequest request) throws BadRequestException {
		// The return value tells the constructor whether to look for a local configuration next.
		// It is true when no value was found, when the value is local, or when the GC service
		// cannot classify it (only a warning is logged); for a real GC it is true only when that
		// GC is the implicit one. A classified value is installed before returning.
		String uri = RequestUtils.getFirstParameterValue(request, "oslc_config.context"); //$NON-NLS-1$

		if (CharUtil.isNullOrBlank(uri)) {
			uri = RequestUtils.getFirstParameterValue(request, "Configuration-Context"); //$NON-NLS-1$
		}
		if (CharUtil.isNullOrBlank(uri)) {
			uri = executionContext.getGlobalConfiguration(); // could be "http://DEFAULT.GC"
		}

		if (CharUtil.isNullOrBlank(uri)) {
			return true;
		}

		IGlobalConfigurationService gcService = Activator.getInstance().getService(IGlobalConfigurationService.class);
		Optional<Boolean> isGlobal = gcService.isGlobalConfigationUri(uri);
		if (isGlobal.isPresent()) {
			setContextConfigurationOnly(new ReportingConfiguration(uri, isGlobal.get()));
			if (!isGlobal.get()) {
				// local configuration fine, now continue with vvc configuration parameter
				return true;
			}
			// there is a GC
			return gcService.isImplicitGlobalConfigurationUri(uri);
		}
		String msg = String.format("The URI <%s> does not represent the implicit GC but the GC Application is not available to check if it is a GC URI.", uri); //$NON-NLS-1$
		logger.warn(msg);
		return true;
	}

	public boolean hasGC() {
		// True only for a configuration with a non-blank URI that reports isGlobal; hasLC below is
		// the same test with isLocal.
		ReportingConfiguration configuration = getContextConfiguration();
		if (configuration != null && !CharUtil.isNullOrBlank(configuration.getUri()) && configuration.isGlobal()) {
			return true;
		}
		return false;
	}
	
	public boolean hasLC() {
		ReportingConfiguration configuration = getContextConfiguration();
		if (configuration != null && !CharUtil.isNullOrBlank(configuration.getUri()) && configuration.isLocal()) {
			return true;
		}
		return false;
	}

	public InternalHttpExecutionContext getExecutionContext() {
		return executionContext;
	}

	public MetaInfo getMetaInfo(String url) {
		return metaInfoMap.get(url);
	}

	private LinkTypeInfo getLinkTypeInfo(String url) {
		return linkTypeInfoMap.get(url);
	}

	private DescribeInfo createDescribeInfo(String uri, String contextUrl, Map<String, DescribeResult> describeResultsMap, boolean shouldUseImplicitGC) {

		// Builds and caches a DescribeInfo from a describe map that must contain both the resource
		// and its attribute nodes. It returns null when the resource is missing from the map, when
		// a non-binding has no format, or when a binding's bound artifact cannot be described.
		DescribeResult r = describeResultsMap.get(uri);

		if (r == null) {
			return null;
		}
		
		DescribeEntry projectURL = r.getFirstDescribeEntryNS(JFSFoundationVocabulary.resourceContext.getLocalName(),XmlNamespaces.Jfs.getURL());
		
		// returns the projectURL only if the project provided was not null
		if (contextUrl == null) {
			if (projectURL == null) {
				contextUrl = getResourceProject(uri);
			} else {
				contextUrl = projectURL.getValue();
			}
		}

		boolean projectIsUnknown = CharUtil.isNullOrBlank(contextUrl);
		DescribeInfo info = new DescribeInfo(contextUrl);

		// Implicit GC takes the project default. With no project, a local context configuration is
		// replaced by getDefaultConfiguration of a blank project, which is null, while a global
		// one is kept. With a known project, the context configuration is used unchanged.
		if (shouldUseImplicitGC) {
			info.configuration = getDefaultConfiguration(contextUrl);
		} else if (projectIsUnknown) {
			info.configuration = getContextConfiguration();
			if (info.configuration.isLocal()) {
				info.configuration = getDefaultConfiguration(contextUrl);
			} else {
				// info.configuration is already set to the context configuration and project context is unknown so leave alone
			}
		} else {
			info.configuration = getContextConfiguration();
		}
		
		DescribeEntry module = null;
		
		try {
			boolean isBinding = false;
			boolean hasBoundArtifact = false;

			DescribeEntry type = r.getFirstDescribeEntryNS("type", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$

			if (type != null) {
				info.type = type.getValue();
			}

			module = r.getFirstDescribeEntryNS("module", XmlNamespaces.RRS30.getURL()); //$NON-NLS-1$

			// A module entry marks a binding unless the resource is a view; only bindings look for
			// a boundArtifact.
			if (module != null & !View.VIEW_TYPE.equals(info.type)) {
				isBinding = true;
				DescribeEntry bound = r.getFirstDescribeEntryNS("boundArtifact", XmlNamespaces.RRS30.getURL());

				if (bound != null) {
					info.getModuleContext().boundUri = bound.getValue();
					hasBoundArtifact = true;
				}
			}

			if (!isBinding) {
				DescribeEntry e = r.getFirstDescribeEntryNS("format", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$

				// A non-binding without a dcterms format is not reportable, so it returns null and
				// is not cached.
				if (e == null) {
					return null;
				}

			} else {

				// The bound artifact is described in the same project, fetching if needed, and a
				// copy of its info replaces this one, keeping the binding's boundUri and type and
				// taking the context configuration. A module entry without boundArtifact keeps the
				// fresh info built above.
				if (hasBoundArtifact) {
					DescribeInfo boundInfo = getDescribeInfo(info.getModuleContext().boundUri.replaceFirst(".*/", ""), true, info.projectArea); //$NON-NLS-1$ //$NON-NLS-2$

					if (boundInfo == null)
						return null;

					DescribeInfo bindingTemplate = DescribeInfoFactory.copy(boundInfo);

					bindingTemplate.getModuleContext().boundUri = info.getModuleContext().boundUri;

					bindingTemplate.type = info.type;
					bindingTemplate.configuration = getContextConfiguration();
					info = bindingTemplate;
				}
			}

			// The id is the last path segment: <front>/resources/R1 gives R1. It is set after the
			// bound-artifact copy so the binding is cached under its own id, not the bound
			// artifact's.
			info.id = uri.replaceFirst(".*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
			info.uri = uri;
			
			DescribeEntry wrappedResourceURI = r.getFirstDescribeEntryNS(RRMWrapperResource.wrappedResourceURI.getLocalName(), XmlNamespaces.RRS30.getURL());
			if (wrappedResourceURI != null) {
				info.wrappedResourceURI = wrappedResourceURI.getValue();
			}
			
			DescribeEntry wrappedResourceRevisionURI = r.getFirstDescribeEntryNS(RRMWrapperResource.wrappedResourceRevisionURI.getLocalName(), XmlNamespaces.RRS30.getURL());
			if (wrappedResourceRevisionURI != null) {
				info.wrappedResourceRevisionURI = wrappedResourceRevisionURI.getValue();
			}
			
			DescribeEntry wrappedResourceMimeType = r.getFirstDescribeEntryNS(RRMWrapperResource.wrappedResourceMimeType.getLocalName(), XmlNamespaces.RRS30.getURL());
			if (wrappedResourceMimeType != null) {
				info.wrappedResourceMimeType = wrappedResourceMimeType.getValue();
			}

			if (module != null) {
				info.getModuleContext().moduleUri = module.getValue();
			}

			if (isBinding) {
				info.infoType = InfoType.Binding;
			} else {
				DescribeEntry struct = r.getFirstDescribeEntryNS("structure", XmlNamespaces.RRS30.getURL()); //$NON-NLS-1$

				if (struct != null) {
					info.infoType = InfoType.Module;
				} else {
					info.infoType = InfoType.Core;
				}
			}

			if (!isETLLinkOnlyMode()) {
				// Non-bindings fetch their etag here; bindings keep the etag copied from the bound
				// artifact unless that one is blank.
				if ((!isBinding) || ( CharUtil.isNullOrBlank((info.eTag) ) ) )  { // binding's etag is copied from the boundArtifact in createDescribeInfo
					updateEtag(info, r);
				}
				
				// The project area is overwritten from the resourceContext entry even when a
				// contextUrl was passed. Its id is the last URI segment, or the empty string when
				// the URI cannot be parsed.
				info.projectArea = r.getFirstDescribeEntry("resourceContext").getValue(); //$NON-NLS-1$
				info.projectAreaId = null;
				
				try {
					info.projectAreaId = URIUtil.parse(info.projectArea).toLastSegment();
				} catch (Exception e) {
					info.projectAreaId = "";
				}

				DescribeEntry e = r.getFirstDescribeEntryNS("parent", "http://com.ibm.rdm/navigation#"); //$NON-NLS-1$ //$NON-NLS-2$
				info.parentFolder = e == null ? null : e.getValue();
				e = r.getFirstDescribeEntryNS("created", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$

				if (e != null) {
					info.created = PubUtils.getInstance().convertDateToLocale(e.getValue());
				}

				e = r.getFirstDescribeEntryNS("modified", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$

				if (e != null) {
					info.modified = PubUtils.getInstance().convertDateToLocale(e.getValue());
				}

				e = r.getFirstDescribeEntryNS("creator", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$

				if (e != null) {
					info.creator = e.getValue();
				}

				// In ETL mode a missing modified date is backfilled from a describe of the view
				// with no local configuration, which also fills created and creator when they are
				// still missing; describeViewnoVVC returns null for URIs outside /views/.
				if (info.modified == null && isEtlMode()) {
					// backfill from a describe of the view without a configuration
					DescribeResult dcR = describeViewnoVVC(uri,contextUrl);
					if (dcR != null) {
						e = dcR.getFirstDescribeEntryNS("modified", "http://purl.org/dc/terms/");
						if (e != null) {
							info.modified = PubUtils.getInstance().convertDateToLocale(e.getValue());
						}
						if (info.created == null) {
							e = dcR.getFirstDescribeEntryNS("created", "http://purl.org/dc/terms/");
							if (e != null) {
								info.created = PubUtils.getInstance().convertDateToLocale(e.getValue());
							}
						}
						if (info.creator == null) {
							e = dcR.getFirstDescribeEntryNS("creator", "http://purl.org/dc/terms/");
							if (e != null) {
								info.creator = e.getValue();
							}
						}
					}
				}

				// Tags are gathered only outside ETL mode; blank tag values are dropped.
				if (isNonEtlMode()) {
					for (DescribeEntry tagEntry : r.getDescribeEntriesNS("tag", "http://com.ibm.rdm/navigation#")) { //$NON-NLS-1$ //$NON-NLS-2$

						if (tagEntry != null && !CharUtil.isNullOrBlank(tagEntry.getValue())) {
							info.tags.add(tagEntry.getValue());
						}
					}
				}
			}

			// The hasAttrVal entries name attribute nodes that the describe with nodes placed in
			// the same map.
			DescribeEntry objectType = r.getFirstDescribeEntry("ofType"); //$NON-NLS-1$
			DescribeEntry[] attributeEntries = r.getDescribeEntries("hasAttrVal"); //$NON-NLS-1$

			// Custom attributes are skipped for bindings, whose attributes come from the copied
			// bound artifact, and in links-only mode.
			if (!isBinding && !isLinksOnlyMode()) {
				addCustomAttrs(info, r);
			}
			
			HashMap<String, List<DescribeEntry>> attribs = new HashMap<String, List<DescribeEntry>>();
			String artifactFormat = ""; //$NON-NLS-1$

			// Title, description, identifier, artifact format and primary text are first read from
			// direct describe entries; matching attribute nodes in the loop below override them.
			DescribeEntry titleEntry = r.getFirstDescribeEntryNS(DC.title.getLocalName(), "http://purl.org/dc/terms/");
			if (titleEntry != null) {
				info.title = titleEntry.getValue();
			}
	
			DescribeEntry descEntry = r.getFirstDescribeEntryNS(DC.description.getLocalName(), "http://purl.org/dc/terms/");
			if (descEntry != null) {
				info.description = descEntry.getValue();
			}
			
			DescribeEntry identifierEntry = r.getFirstDescribeEntryNS(DC.identifier.getLocalName(), "http://purl.org/dc/terms/");
			if (identifierEntry != null) {
				info.identifier = identifierEntry.getValue();
			}
			
			DescribeEntry artifiactFormatEntry = r.getFirstDescribeEntry(RRMType.WellKnownAttributeDefinition.ArtifactFormat.getResource().getLocalName());
			if (artifiactFormatEntry != null) {
				// Keeps the text after the first '#': a value ending in #Text gives Text, and a
				// value without '#' is kept whole because indexOf gives -1 and the substring
				// starts at 0.
				artifactFormat = artifiactFormatEntry.getValue().substring(artifiactFormatEntry.getValue().indexOf("#") +1);
			}

			DescribeEntry primaryTextEntry = r.getFirstDescribeEntryNS(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getLocalName(), RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getNameSpace());
			if (primaryTextEntry != null) {
				info.primaryText = primaryTextEntry.getValue();
			}

			getExecutionContext();
			String value = projectURL.getValue();
			PublishServiceUtil.checkForNullOrEmpty(value);
			IProjectTypeSystem typeSystem = getTypeSystem(info.uri);
			Resource artifactFormatDefinition = null;
			Resource titleDefinition = null;
			Resource descriptionDefinition = null;
			Resource identifierDefinition = null;
			Resource primaryTextDefinition = null;

			// The project's well-known definitions identify which attribute nodes hold title,
			// description and the like; a lookup failure is only logged, and the definitions it
			// did not reach stay null.
			try {
				artifactFormatDefinition=typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
				titleDefinition=typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
				descriptionDefinition=typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);
				identifierDefinition=typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
				primaryTextDefinition=typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
			} catch (Exception ex) {
				PublishService.logger.warn(ex.getMessage(), ex);
			}
			
			
			// Each node's hasAttrDef tells which attribute it is and its value entry carries the
			// literal; nodes without a value are skipped. Well-known attributes fill the info
			// fields, the identifier is also added to attribs, and all other attributes are
			// grouped in attribs under their definition URL.
			for (DescribeEntry attribEntry : attributeEntries) {
				DescribeResult attributeInfo = describeResultsMap.get(attribEntry.getValue());
				DescribeEntry attributeType = attributeInfo.getFirstDescribeEntry("hasAttrDef"); //$NON-NLS-1$
				DescribeEntry attributeValue = attributeInfo.getFirstDescribeEntry("value"); //$NON-NLS-1$

				if (attributeValue != null) {
					if (attributeType.getValue().equals(artifactFormatDefinition.getURI())) {
						artifactFormat = attributeValue.getValue().substring(attributeValue.getValue().indexOf("#") + 1); //$NON-NLS-1$
					} else if (attributeType.getValue().equals(titleDefinition.getURI())) {
						info.title = attributeValue.getValue();
					} else if (attributeType.getValue().equals(descriptionDefinition.getURI())) {
						info.description = attributeValue.getValue();
					} else if (attributeType.getValue().equals(identifierDefinition.getURI())) {
						info.identifier = attributeValue.getValue();
						List<DescribeEntry> desEntries = attribs.get(attributeType.getValue());
						if (desEntries == null) {
							desEntries = new ArrayList<DescribeEntry>(1);
							attribs.put(attributeType.getValue(), desEntries);
						}
						desEntries.add(attributeValue);
					} else if (attributeType.getValue().equals(primaryTextDefinition.getURI())) {
						info.primaryText = attributeValue.getValue();
					} else {
						List<DescribeEntry> desEntries = attribs.get(attributeType.getValue());
						if (desEntries == null) {
							desEntries = new ArrayList<DescribeEntry>(1);
							attribs.put(attributeType.getValue(), desEntries);
						}
						desEntries.add(attributeValue);
					}
				}
			}
			if (objectType != null && !isETLLinkOnlyMode()) {
				// Views get a fresh module context holding only the module URI, replacing any
				// context set earlier.
				if (LegacyPublishService.isViewUri(info.uri)) {
					String moduleUrl = null;
					if (module != null) {
						moduleUrl = module.getValue();
					}
					info.moduleContext = new ModuleContext();
					info.moduleContext.moduleUri = moduleUrl;
				}

				info.attributes.put(objectType.getValue(), attribs);
				String key = objectType.getValue();

				// The object type is described once per context through attrDescribesCache to read
				// its title and roles; GridView types are not described, and failures are logged
				// without affecting the rest of the info.
				if ((key != null) && (!key.equals("GridView"))) { //$NON-NLS-1$
					Map<String, DescribeResult> describe = null;
					DescribeResult describeResult = null;

					try {
						describeResult = attrDescribesCache.get(key);

						if (describeResult == null) {
							describe = QueryServiceUtil.describe(key, getDescribeParams(contextUrl)).getDescribeResultMap();
							describeResult = describe.get(key); 
							if (describeResult != null) {
								attrDescribesCache.put(key, describeResult);
							}
						}

						if (describeResult != null) {
							DescribeEntry title = describeResult.getFirstDescribeEntry("title"); //$NON-NLS-1$

							if (title != null) {
								info.objectType = title.getValue();
							}

							DescribeEntry[] roles = describeResult.getDescribeEntries("objectTypeRole"); //$NON-NLS-1$
							for (DescribeEntry role : roles) {
								if (role != null) {
									info.objectTypeRoles.add(role.getValue());
								}
							}
						}
					} catch (Exception ex) {
						PublishService.logger.error("Describe failed for URIs:" + key, ex);
					}
				}
			}
			
			// Bindings with a bound artifact keep the copied format. Otherwise artifactFormat is
			// used, which is the empty string when neither a format entry nor a format attribute
			// was found.
			if (!hasBoundArtifact) {
				if (artifactFormat != null) {
					info.format = artifactFormat;
				} else if (View.VIEW_TYPE.equals(info.type)) {
					info.format = RRMType.ArtifactFormats.Collection.name();
				}
			}
		} catch (Exception e) {
			PublishService.logger.error("DESCRIBE failure for the following resource : " + uri, e);
		}

		putDescribeInfo(info.id, info);	
		return info;
	}
	
	private void updateEtag(DescribeInfo info, DescribeResult r) {
		// Uses an etag taken from the version URI when that URI contains the migrated-version
		// marker; otherwise the describe's etag entry with double quotes removed, so a quoted "v3"
		// becomes v3. If neither applies, the etag keeps its previous value.
		String versionURI = getVersionForConcept(info.uri, info.configuration );
		if (CharUtil.isNullOrBlank(versionURI)) {
			logger.debug("Will try to get eTag from describe for " + info.uri );
		} 
		String migratedVersionPattern = "**_"; //$NON-NLS-1$  
		boolean dealingWithMigratedVersion = false;
		if (versionURI != null && versionURI.contains(migratedVersionPattern)) {
			int idx = versionURI.indexOf(migratedVersionPattern);
			if (-1 < idx){
				dealingWithMigratedVersion = true;
				info.eTag = getEtagFromMigratedVersionURI(versionURI.substring(idx + 2));
				logger.debug("Using " + info.eTag + " from " + versionURI );
			}
		}
		if (!dealingWithMigratedVersion) { 
			DescribeEntry dEntry = r.getFirstDescribeEntryNS("etag", "http://galbenia.net/xmlns/foundation/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			if (dEntry != null && !CharUtil.isNullOrBlank(dEntry.getValue())) {

				info.eTag = dEntry.getValue();
				info.eTag = info.eTag.replaceAll("\"",""); //$NON-NLS-1$ //$NON-NLS-2$
				logger.debug("Using " + info.eTag + " from describe of " + info.uri);
			}
		}
		
	}

	private String getEtagFromMigratedVersionURI(String stringWithEtag) {
		// Cuts at the first '?': abc?x=1 gives abc, and a string without '?' is returned
		// unchanged.
		int idx = stringWithEtag.indexOf('?');
		if (-1 == idx) {
			return stringWithEtag;
		}
		return stringWithEtag.substring(0, idx);
	}

	/** Resolve the project for a resource, caching the result */
	public synchronized String getResourceProject(String uri) {
		// Sources in order: this cache, a describe entry already cached (nothing is fetched), the
		// project area service, then the project of a resourceURI query parameter. The whole
		// method is synchronized, so concurrent lookups wait for one another, including their
		// service calls.
		String project = resourceProject.get(uri);

		if (project != null) {
			return project;
		}
		
		try {
			final boolean DESCRIBE_IF_NOT_PRESENT_IN_CACHE = false;
			DescribeInfo existingInfo = getDescribeInfo(uri, DESCRIBE_IF_NOT_PRESENT_IN_CACHE, true, false); // implicit gc is OK since we just want the project from cached descrbeinfo
			if (existingInfo != null && !CharUtil.isNullOrBlank(existingInfo.projectArea)) {
				resourceProject.put(uri, existingInfo.projectArea);
				return existingInfo.projectArea;
			}
		} catch (Exception e) {
			PublishService.logger.warn(e);
		}

		IProjectAreaService service = Activator.getInstance().getService(IProjectAreaService.class);
		// A materialized view URI is converted to its view URI before asking the project area
		// service.
		if (OSLC20ContentHandler.isMaterializedViewURI(uri)) {
			project = service.getProjectForResource(OSLC20ContentHandler.convertMaterializedViewURIToViewURI(uri).toServer(), new RestParams().setPreauthorizedUser());
		} else {
			project = service.getProjectForResource(uri, new RestParams().setPreauthorizedUser());
		}
		// For URIs such as <front>/publish/resources?resourceURI=X, the project of X is used when
		// the URI itself has none.
		if (CharUtil.isNullOrBlank(project)) {
			URIUtil.ParsedURI pURI = URIUtil.parse(uri);
			String rURI = pURI.getFirstParamValue("resourceURI"); //$NON-NLS-1$
			if (!CharUtil.isNullOrBlank(rURI)) {
				project = service.getProjectForResource(rURI, new RestParams().setPreauthorizedUser());
			}
		}
		// The result is cached even when blank; a null stored here reads back as a miss on the
		// next call.
		resourceProject.put(uri, project);
		return project;
	}

	private void addCustomAttrs(DescribeInfo info,
			DescribeResult r) {
			
		// The attributes set by setAttributes limits which definitions are reported; null means
		// every definition of the project is considered.
		Set<String> requestedAttributes = getAttributes(Set.class);		

		Map<String, MatchingAttrDefDetails> matchingAttrDefDetailsMap = getMatchingAttrDefDetails(info.projectArea);
		Map<String, PubAttributeTypeEnum> attrTypeEnumDetails = getAttrTypeEnumDetails(info.projectArea);
		Map<String, MatchingAttrDefDetails> relatedStringAttrDefDetailsMap = new HashMap<String, MatchingAttrDefDetails>();
	
		DescribeEntry objectType = r.getFirstDescribeEntry("ofType"); //$NON-NLS-1$
		IProjectTypeSystem typeSystem = getTypeSystem(info.uri);
		Set<String> relatedAttrs = Collections.emptySet();
		// Attributes declared by the resource's object type, used below to find string attributes
		// that the describe did not return.
		if(objectType!=null){
			relatedAttrs=typeSystem.getObjectTypeAttributes(Arrays.asList(objectType.getValue()));
		}
				
		for (String matchingPropUrl: matchingAttrDefDetailsMap.keySet()) {						
			
			MatchingAttrDefDetails matchingAttrDefDetails = matchingAttrDefDetailsMap.get(matchingPropUrl);		
			
			//limit custom attrs using attributes parameter.
			if(matchingAttrDefDetails==null ||  (requestedAttributes != null && !requestedAttributes.contains(PubUtils.getInstance().getUUIDFromURL(matchingAttrDefDetails.getUri())))){
					continue;
				}
			
			if (matchingPropUrl.startsWith(XmlNamespaces.RMAttrUris.getURL()) || matchingPropUrl.startsWith(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI())) {
				MatchingAttrDefDetails value = matchingAttrDefDetailsMap.get(matchingPropUrl);
				// String-valued attributes of this object type are remembered as candidates for
				// the fallback GET below.
				if (value.getValueType().equalsIgnoreCase(XmlNamespaces.Xsd.getURL() + "string") && relatedAttrs.contains(value.getUri())) {
					relatedStringAttrDefDetailsMap.put(value.getUri(), value);
				}
								
				//data for the attr
				DescribeEntry[] customAttrValBindings = r.getDescribeEntries(matchingPropUrl.substring(matchingPropUrl.lastIndexOf('/')+1));
				for (DescribeEntry customAttrValBinding : customAttrValBindings) {										
					if (customAttrValBinding != null) {												
						String attrVal = customAttrValBinding.getValue();
						String enumLabel = null;
						String enumValue = null;
												
						if (matchingAttrDefDetails.isEnum()) {
							PubAttributeTypeEnum pubAttributeTypeEnum = attrTypeEnumDetails.get(attrVal);
							if(pubAttributeTypeEnum != null){
								enumLabel = pubAttributeTypeEnum.getLabel();
								enumValue = pubAttributeTypeEnum.getValue();
							}
						}

						PubCustomAttrDetails customAttrDetails = new PubCustomAttrDetails(matchingAttrDefDetails
								.getLabel(), matchingAttrDefDetails.getUri(), matchingAttrDefDetails.getType(),matchingAttrDefDetails.getValueType(), attrVal, enumLabel, enumValue,
								matchingAttrDefDetails.isMultiValued(), matchingAttrDefDetails.isEnum());

						info.customAttrs.add(customAttrDetails);
											
					}
				}

			}
		}
		
		// Candidates that already got a value from the describe are dropped, so only the missing
		// string attributes trigger the GET.
		for(PubCustomAttrDetails attDet : info.customAttrs) {
		 if(relatedStringAttrDefDetailsMap.containsKey(attDet.getUri())) {
			 relatedStringAttrDefDetailsMap.remove(attDet.getUri());
		 }
		}
		
		if (relatedStringAttrDefDetailsMap.size() > 0) {
			RestParams params = getExecutionContext().getRestParams().init(new RestParams());
			ReportingConfiguration configuration = getContextConfiguration();
			String projectUrl = info.projectArea;
			params.setProjectContext(projectUrl);
			if (CharUtil.isNullOrBlank(projectUrl)) {
				projectUrl = getResourceProject(info.uri);
			}
			// Configuration choice: the implicit GC becomes the project default, and a local
			// configuration owned by another project is replaced by this project's default;
			// anything else is used as is.
			if (configuration.isGlobalDefault()) {
				configuration = getDefaultConfiguration(projectUrl);
			} else if (configuration.isLocal()) {
				IConfigurationCacheService configCache = Activator.getInstance().getService(IConfigurationCacheService.class);
				String configProject = configCache.findProjectForConfiguration(configuration.getUri());
				if (!CharUtil.isNullOrBlank(configProject) && !configProject.equals(projectUrl)) {
					configuration = getDefaultConfiguration(projectUrl);
				}
			}
			configuration.apply(params);
			IServiceRequest isr = IRestClient.GET.create(params.setURI(info.uri));
			IServiceResponse response = null;
			
			try {
			 response = isr.execute();
			} catch (NotFoundException nfe) {
				PublishService.logger.error(nfe.getMessage());
			}

			com.hp.hpl.jena.rdf.model.Model resModel = (com.hp.hpl.jena.rdf.model.Model) response.getAdapter(com.hp.hpl.jena.rdf.model.Model.class);
			Property pHasAttrDef = resModel.createProperty("http://www.ibm.com/xmlns/rdm/rdf/hasAttrDef");
			Property pValue = resModel.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#value");
									
			// For each candidate, all resources with hasAttrDef in the fetched model are scanned
			// and every one whose definition matches adds a value; the matching is by definition
			// URI, not by property name.
			for (String mapKey : relatedStringAttrDefDetailsMap.keySet()) {
				MatchingAttrDefDetails matAttr = relatedStringAttrDefDetailsMap.get(mapKey);
				ResIterator ite = resModel.listResourcesWithProperty(pHasAttrDef);
				while (ite.hasNext()) {
					Resource rAttr = (Resource) ite.next();
					String rVal = RDFUtil.getValue(rAttr, pHasAttrDef);
					if (rVal.equals(matAttr.getUri())) {
						String attrValue = RDFUtil.getValue(rAttr, pValue);
						String enumLabel = null;
						String enumValue = null;												
						if (matAttr.isEnum()) {
							PubAttributeTypeEnum pubAttributeTypeEnum = attrTypeEnumDetails.get(attrValue);
							if(pubAttributeTypeEnum != null){
								enumLabel = pubAttributeTypeEnum.getLabel();
								enumValue = pubAttributeTypeEnum.getValue();
							}
						}

						PubCustomAttrDetails customAttrDetails = new PubCustomAttrDetails(matAttr
								.getLabel(), matAttr.getUri(), matAttr.getType(),matAttr.getValueType(), attrValue, enumLabel, enumValue,
								matAttr.isMultiValued(), matAttr.isEnum());

						info.customAttrs.add(customAttrDetails);
					
					}
				}
			}

	}
	}

	public MetaInfo getProjectInfo(String projectAreaUri, boolean fetchOnDemand) throws Exception {
		// Cache-or-fetch: a miss with fetchOnDemand reads the project's name and description from
		// the project area service and caches them; without fetchOnDemand a miss returns null.
		MetaInfo info = getMetaInfo(projectAreaUri);

		if (info == null && fetchOnDemand) {
			IProjectAreaService projectService = Activator.getInstance().getService(IProjectAreaService.class);
			IJAFProjectArea project = projectService.getProjectArea(projectAreaUri);
			info = new MetaInfo();
			info.uri = projectAreaUri;
			info.title = project.getName();
			info.description = project.getDescription();
			metaInfoMap.put(projectAreaUri, info);
		}

		return info;
	}

	public MetaInfo getFolderInfo(String folderUri, boolean fetchOnDemand) throws Exception {
		// Describes the folder under the context configuration when there is one; a folder the
		// describe does not return yields null and is not cached.
		MetaInfo info = getMetaInfo(folderUri);

		if (info == null && fetchOnDemand) {
			RestParams restParams = getExecutionContext().getRestParams().copy(new RestParams());
			ReportingConfiguration configuration = getContextConfiguration();
			if (configuration != null) {
				configuration.apply(restParams);
			}
			
			DescribeResult result = QueryServiceUtil.describe(folderUri, restParams).getFirstDescribeResult();

			if (result != null) {
				info = new MetaInfo();
				info.uri = folderUri;
				info.title = result.getFirstDescribeEntryNS("title", "http://purl.org/dc/terms/").getValue(); //$NON-NLS-1$ //$NON-NLS-2$
				DescribeEntry e = result.getFirstDescribeEntryNS("description", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
				info.description = e == null ? null : e.getValue();
				metaInfoMap.put(folderUri, info);
			}
		}

		return info;
	}

	public List<MetaInfo> getTagInfos(DescribeInfo info) throws Exception {
		// Cached tags are returned first, then newly described ones in describe-map order; new
		// tags are cached with their dcterms title, description and navigation scope.
		List<MetaInfo> tags = new ArrayList<MetaInfo>();
		List<String> toDescribe = new ArrayList<String>();

		for (String uri : info.tags) {
			MetaInfo tag = getMetaInfo(uri);

			if (tag == null) {
				toDescribe.add(uri);
			} else {
				tags.add(tag);
			}
		}

		if (!toDescribe.isEmpty()) {
			for (Map.Entry<String, DescribeResult> tag : QueryServiceUtil.describe(toDescribe, executionContext).getDescribeResultMap().entrySet()) {
				DescribeResult r = tag.getValue();
				MetaInfo tagInfo = new MetaInfo();
				tagInfo.uri = tag.getKey();
				tagInfo.title = r.getFirstDescribeEntryNS("title", "http://purl.org/dc/terms/").getValue(); //$NON-NLS-1$ //$NON-NLS-2$
				DescribeEntry e = r.getFirstDescribeEntryNS("description", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
				tagInfo.description = e == null ? null : e.getValue();
				tagInfo.scope = r.getFirstDescribeEntryNS("scope", "http://com.ibm.rdm/navigation#").getValue(); //$NON-NLS-1$ //$NON-NLS-2$
				metaInfoMap.put(tagInfo.uri, tagInfo);
				tags.add(tagInfo);
			}

			return tags;
		} else {
			return tags;
		}
	}

	public LinkTypeInfo getLinkTypeInfo(String typeUri, String resourceContext, boolean fetchOnDemand) throws Exception {
		// Uses the context configuration for the describe.
		return getLinkTypeInfo(typeUri, resourceContext, fetchOnDemand, true);
	}
	
	public LinkTypeInfo getLinkTypeInfo(String typeUri, String resourceContext, boolean fetchOnDemand, boolean useContextConfiguration) throws Exception {
		// The cache is keyed by type URI only, so the first project and configuration used for a
		// type decide its cached labels. Without useContextConfiguration the local configuration
		// is cleared for the describe.
		LinkTypeInfo info = getLinkTypeInfo(typeUri);

		if (info == null && fetchOnDemand) {
			String prj = resourceContext == null ? getContextProjectUrl() : resourceContext;
			RestParams restParams = new RestParams().setPreauthorizedUser();
			if (prj != null) {
				restParams.setProjectContext(prj);
			} 
			if (useContextConfiguration) {
				getContextConfiguration().apply(restParams);
			} else {
				restParams.setConfigurationUri(null);
			}	
			DescribeResult result = QueryServiceUtil.describe(typeUri, restParams).getFirstDescribeResult();

			if (result != null) {
				info = new LinkTypeInfo();
				info.uri = typeUri;
				info.title = result.getFirstDescribeEntryNS("title", "http://purl.org/dc/terms/").getValue(); //$NON-NLS-1$ //$NON-NLS-2$
				DescribeEntry e = result.getFirstDescribeEntryNS("sameAs", "http://www.w3.org/2002/07/owl#"); //$NON-NLS-1$ //$NON-NLS-2$
				String sameAsUri = e == null ? null : e.getValue();
				// Resolution order for sameAs: no entry gives Link, then a well-known OSLC type
				// name, then a well-known RRM link type name, then Link.
				if (sameAsUri == null) {
					info.sameAs = RRMType.WellKnownLinkType.Link.name();
				} else {
					OSLCLinkType lnkType = OSLCLinkType.findWellKnownType(sameAsUri);
					info.sameAs = lnkType == null ? null : lnkType.name();
					if (info.sameAs == null) {
						RRMType.WellKnownLinkType linkType = RRMType.WellKnownLinkType.findWellKnownLinktType(sameAsUri);
						if (linkType == null) {
							linkType = RRMType.WellKnownLinkType.Link;
						}
						info.sameAs = linkType.name();
					}
				}
				e = result.getFirstDescribeEntryNS("subjectToObjectLabel", "http://www.ibm.com/xmlns/rdm/rdf/"); //$NON-NLS-1$ //$NON-NLS-2$
				info.subjectToObjectLabel = e == null ? null : e.getValue();
				e = result.getFirstDescribeEntryNS("objectToSubjectLabel", "http://www.ibm.com/xmlns/rdm/rdf/"); //$NON-NLS-1$ //$NON-NLS-2$
				info.objectToSubjectLabel = e == null ? null : e.getValue();
				linkTypeInfoMap.put(typeUri, info);
			}
		}

		return info;
	}
	
	
  
	public Map<String, PubAttributeDefinition> getAttributeInfo(String... urls) {
		// Results and cache are keyed by the last path segment of each URL, so two definitions
		// ending in the same segment share one entry.
		HashMap<String, PubAttributeDefinition> attributes = new HashMap<String, PubAttributeDefinition>();

		for (String url : urls) {
																
			String uri = url.substring(url.lastIndexOf('/') + 1);
			
			if (attributesCache.containsKey(uri)) {
				attributes.put(uri, attributesCache.get(uri));
			} else {
				List<String> resourceURLs = Arrays.asList(new String[] { url });
				Map<String, DescribeResult> describe = null;
				DescribeResult describeResult = null;

				try {					
					describe = QueryServiceUtil.describe(resourceURLs, getExecutionContext()).getDescribeResultMap();

					describeResult = describe.get(url);

					String label = describeResult.getFirstDescribeEntry("title").getValue();
					String type = null;
					
					while (type == null) {
																
						// For an attribute definition, its range is described and the range's
						// valueType becomes the type; a range without valueType leaves type null.
						if (describeResult.getFirstDescribeEntry("type").getValue().endsWith("AttributeDefinition")) {
							String range = describeResult.getFirstDescribeEntry("range").getValue();
							resourceURLs = Arrays.asList(new String[] { range });
							describe = QueryServiceUtil.describe(resourceURLs, getExecutionContext()).getDescribeResultMap();
							describeResult = describe.get(range);							
							try {
								type = describeResult.getFirstDescribeEntry("valueType").getValue();
							} catch (NullPointerException e) {
								type = null;
							}
						}
					}

					PubAttributeDefinition attribute = new PubAttributeDefinition(label, uri, type);
					attributes.put(uri, attribute);
					attributesCache.put(uri, attribute);

				} catch (Exception e) {
					PublishService.logger.warn(e.getMessage(), e);
				}
			}
		}
		
		return attributes;
	}

	public Map<String, PubObjectTypes> getPostResources(String url, String query, String name, Map<String,String> extraHeaders,
			boolean describeAttributes) throws Exception {
		Map<String, PubObjectTypes> objectTypes = new HashMap<String, PubObjectTypes>();
		HttpPost post = new HttpPost(url);
		RMRestClientBridge.passThru(post, executionContext.getRequest(), name, extraHeaders);
		ByteArrayEntity e = new ByteArrayEntity(query.getBytes(Charsets.UTF_8));
		e.setContentType(HttpContentTypes.TextPlain.getMimeType());
		post.setEntity(e);
		

		HttpResponse internalResponse = RMRestClientBridge.dispatch(post,
				RMRestClientBridge.createEmptyResponse());

		if (internalResponse == null) {
			throw new RRSException("Post failed for "+ url);
		}

		if (internalResponse.getStatusLine().getStatusCode() != 200) {
			if (internalResponse.getStatusLine().getStatusCode() == 410) {
				return null;
			}
			throw new RRSException(internalResponse.getStatusLine().getReasonPhrase());
		}

		com.hp.hpl.jena.rdf.model.Model model = ModelFactory.createDefaultModel();
		InputStream in = internalResponse.getEntity().getContent();
		model.read(in, null);
		
		ResIterator iter2 = model.listResourcesWithProperty(
				RRMType.hasAttribute);

		while (iter2.hasNext()) {
			Resource hasAttributeResource = iter2.next();
			final String objectUri = hasAttributeResource.getLocalName();
			final String title = hasAttributeResource.getProperty(
					RRMType.title).getString();		

			// With describeAttributes, each hasAttribute object is resolved through
			// getAttributeInfo, which describes uncached definitions one at a time.
			if (describeAttributes) {
				StmtIterator stmtIterator = hasAttributeResource.listProperties(RRMType.hasAttribute);
				Map<String, PubAttributeDefinition> attributes = new HashMap<String, PubAttributeDefinition>();

				while (stmtIterator.hasNext()) {
					Statement hasPropertyStatement = (Statement)stmtIterator.next();
					attributes.putAll(getAttributeInfo(((Resource)hasPropertyStatement.getObject()).getURI()));
				}

				objectTypes.put(objectUri, new PubObjectTypes(objectUri, title, attributes));
			} else {
				objectTypes.put(objectUri, new PubObjectTypes(objectUri, title));
			}
		}
	
		return objectTypes;
	}

	public Document getResourceDocument(String uri, ReportingConfiguration configuration) throws Exception {
		Document resourceDOM = null;	
		
		// URIs that DirectRequestCheck does not accept are passed to its handler before the GET.
		if (!DirectRequestCheck.isDirectRequestSafe(uri)) {
			DirectRequestCheck.handlePossibleDirectRequestAttack(uri);	
		}
		
		RestParams params = getExecutionContext().getRestParams().init(new RestParams());
		// The implicit GC becomes the resource project's default local configuration and project;
		// when the project cannot be found, neither is set. A null configuration clears both
		// configuration values from the params.
		if (configuration != null) {
			if (configuration.isGlobalDefault()) {
				String projectUri = getResourceProject(uri);
				if (projectUri != null) {
					params.setConfigurationUri(getDefaultConfiguration(projectUri).getUri());
					params.setProjectContext(projectUri);
				}
			} else {
				configuration.apply(params);
			}
		} else {
			params.setConfigurationUri(null);
			params.setGlobalConfigurationUri(null);
		}
		
		IServiceRequest isr = IRestClient.GET.create(params.setURI(uri));
		IServiceResponse response = isr.execute();
		InputStream stream = null;

		if (response != null && (stream = (InputStream) response.getAdapter(InputStream.class)) != null) {
			String streamContents = StreamUtil.inputStreamToString(stream);
			InputSource source = null;
			
			// A blank body leaves the input source null for loadDOMInputSource.
			if (!CharUtil.isNullOrBlank(streamContents)) {
				source = new InputSource(new StringReader(streamContents));
			}
			
			resourceDOM = PublishServiceUtil.loadDOMInputSource(source);
		} else {
			PublishService.logger.error("GET failure for the following resource : "+ uri, new RRSException("Null response") );
		}

		return resourceDOM;
	}

	public Document getResourceDocument(String uri) throws Exception {
		return getResourceDocument(uri, getContextConfiguration());
	}

	/** @param info used to read the uri, format and eTag */
	public String generateImageRendering(DescribeInfo info) {
		// Uses the info's uri, format and etag; the etag argument is not used in the URL built by
		// the three-argument form.
		return generateImageRendering(info.uri, info.format, info.eTag);
	}
	
	public String getCoreId(String uri){

		String[] ids = new String[1];
		ids[0] = uri;
		String coreuri = "";

		try {
			startHarvesting(ids);
			NodeList nodeList = PublishServiceUtil.xPathQuery(loaded.get(uri),"/rdf:RDF/rm:Artifact/rm:boundArtifact");
			if (nodeList != null && nodeList.getLength() > 0){
				coreuri = nodeList.item(0).getAttributes().item(0).getNodeValue();
				coreuri = coreuri.substring(coreuri.lastIndexOf("/")+1);
			}
		} catch (Exception e) {
			PublishService.logger.warn(e.getMessage(), e);
		}

		return coreuri;
	}

	public String generateImageRendering(String uri, String format, String eTag) {
		// Builds
		// <front>/<converter>/render?resourceURL=<uri>&contentType=%23<format>&doSuppressHtmlCreation=true,
		// where %23 is an encoded '#', then a configuration parameter, then
		// &private=true&accept=*.
		StringBuffer renderImg = new StringBuffer(Config.getInstance().getRDMFrontSideURL());
		renderImg.append("/"); //$NON-NLS-1$
		renderImg.append(RRCConstants.Service.ConverterProxy.getFrontingName());
		renderImg.append("/render?resourceURL="); //$NON-NLS-1$
		renderImg.append(uri);
		renderImg.append("&contentType=%23"); //$NON-NLS-1$
		renderImg.append(format);
		renderImg.append("&doSuppressHtmlCreation=true"); //$NON-NLS-1$
		
		ReportingConfiguration configuration = getContextConfiguration();
		// The implicit GC is replaced by the resource project's default configuration, and an
		// explicit GC by the working local configuration for this URI; the parameter name then
		// follows whether the final configuration is global or local.
		if (configuration.isGlobalDefault()) {
			configuration = getDefaultConfiguration(getResourceProject(uri));
		} else if (configuration.isGlobal()) {
			configuration = getWorkingConfiguration(configuration.getGlobalUri(), uri);
		}
		
		if (configuration != null) {
			renderImg.append("&");
			if (configuration.isGlobal()) {
				renderImg.append("Configuration-Context");
			} else {
				renderImg.append("vvc.configuration");
			}
			renderImg.append("=");
			renderImg.append(configuration.getUri());
		}
		renderImg.append("&private=true&accept=*"); //$NON-NLS-1$
		return renderImg.toString();
	}

	public List<IJAFProjectArea> getNonArchivedProjects() throws Exception {
		IProjectAreaService projectService = Activator.getInstance().getService(IProjectAreaService.class);
		return  projectService.getProjectAreas();	
	}
	
	public boolean isArchivedProject(String projectUrl) throws Exception {
		// The list including archived projects is fetched once per context; a project URL not in
		// that list counts as not archived.
		if(allProjectAreasList == null) {
			getExecutionContext();
			allProjectAreasList = Activator.getInstance().getService(IProjectAreaService.class).getProjectAreasIncludeArchived(getExecutionContext());
		}
		
		for(IJAFProjectArea projectArea : allProjectAreasList) {
			if(projectArea.getUrl().equals(projectUrl)) {
				return projectArea.isArchived();
			}
		}
		
		return false;
	}

	public Map<String, List<ClientLink>> getDerivedLinksMap() {
		return derivedLinksMap;
	}
	
	public void setAllResources(boolean allResources) {
		this.allResources = allResources;
	}
	
	public boolean isAllResources() {
		return allResources;
	}
	
	private PublishLinksHandler linksHandler = null;

	/**
	 * Initiates obtaining links for the given artifacts.
	 */
	public void startGettingLinkInfo(String[] artifactUris) {
		// Only the first call creates the handler and starts fetching; later calls, even with
		// other URIs, are ignored until disposeAll clears it.
		if (linksHandler == null) {
			linksHandler = new PublishLinksHandler(this); 
			linksHandler.startGettingLinks(artifactUris);
		}
	}

	public List<Result> getLinkResults(String resourceUri) throws InvalidQuerySyntax, IOException, InstantiationException, IllegalAccessException{
		// Links are indexed by materialized view URI, so view URIs are converted first, and the
		// project is resolved for that form.
		String mvResourceUri = OSLC20ContentHandler.convertViewURIToMaterializedViewURI(resourceUri).toString();
		String project = getResourceProject(mvResourceUri);
		ReportingConfiguration configuration = getContextConfiguration();
		String mapUri = configuration.getUri();
		if (isEtlMode()) {
			mapUri = "http://DEFAULT.GC"; //$NON-NLS-1$
		}
		// With allResources, links come from a map shared under the configuration URI, or the
		// default GC marker in ETL mode. If another thread is filling it, this one polls every 250
		// ms until it finishes; otherwise this thread fills it. A resource without links gets a
		// new empty list.
		if(allResources){
			SelfAwareLinksMap linksMap = ShortLivedAutoScrubber.getMap(mapUri, SelfAwareLinksMap.class);
			if(linksMap.requiresInitialization()){
				if(linksMap.initializationInProgress()){
					PublishService.logger.warn("Links cache is being initialized; waiting...");
					try {
						while(linksMap.initializationInProgress()){
							Thread.sleep(250);
						}
					} catch (InterruptedException interrupted) {
						PublishService.logger.warn(interrupted.getMessage());
					}
				}else{
					PublishService.logger.warn(String.format("Unitialized/scrubbed repository links cache for token %s; rebuilding...",  mapUri));
					queryForRepositoryLinksAndInitializeTheCache(linksMap, project, mapUri);
				}				
			}
			List<Result> results = linksMap.get(mvResourceUri);
			if(results==null)
				return new ArrayList<Result>();				
			return results;
		}else{
			// Without allResources the links come from the handler that startGettingLinkInfo
			// created, so that call must come first.
			return linksHandler.getWhenAvailable(mvResourceUri);
		}

	}

	private synchronized void queryForRepositoryLinksAndInitializeTheCache(final SelfAwareLinksMap linksMap, String project, final String mapToken){
		
		// Re-checked inside the synchronized method because another caller may have finished
		// filling the map while this one waited.
		if (!linksMap.requiresInitialization() ) { 
			PublishService.logger.warn("Links cache already initialized");
			return;
		}		
		Stopwatch timer =  Stopwatch.createStarted();
		linksMap.startInitialization();
		
		StringBuilder sparql = new StringBuilder("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
		sparql.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n");
		sparql.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
		sparql.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n");
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		sparql.append("SELECT ?resource ?subject ?object ?predicate ?resourceContext \n");
		sparql.append("WHERE {\n");
		sparql.append("GRAPH ?g {\n");
		sparql.append("?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Link> .\n");
		sparql.append("?resource rdf:subject ?subject .\n");
		sparql.append("?resource rdf:object ?object .\n");
		sparql.append("?resource rdf:predicate ?predicate .\n");
		sparql.append("?version jazz:resourceLocation ?g .\n");
		sparql.append("?version jazz:resourceContext ?resourceContext .\n");
		sparql.append("}\n");
		sparql.append("}");
		QueryParams params = new QueryParams();
		params.setQueryTimeout(-1L);
		params.setEnableQueryTimeout("false");
		params.setSyntax("ARQ"); //$NON-NLS-1$
		params.setSize(LINK_PAGE_SIZE);
		params.setAutoPage(false);
		params.setPreauthorizedUser();
		
		ReportingConfiguration configuration = getContextConfiguration();
		// In ETL mode, or when the project is not CM enabled, links are queried one project at a
		// time under each project's default configuration; otherwise a single query runs under the
		// context configuration.
		boolean runAcrossOptOutProjects = isEtlMode() || (project != null && !ProjectAreaService.isCMEnabled(project));
		if ( runAcrossOptOutProjects ){
			params.setConfigurationUri(null);
			params.setGlobalConfigurationUri("http://DEFAULT.GC"); //$NON-NLS-1$
		} else if(configuration!=null) {
			configuration.apply(params);
		}
		final IQueryService queryService = Activator.getInstance().getService(IQueryService.class);
		params.setQuery(sparql.toString());
		List<IJAFProjectArea> projectAreas = Activator.getInstance().getService(IProjectAreaService.class).getAllProjectAreas();
		int noOfProjectsInRepository = projectAreas.size();
		Iterator<IJAFProjectArea> projectIterator = projectAreas.iterator();
		// a single query for the configuration, or one query per project when running across opt-out projects
		do {
			String currentProjectUrl = null;
			if ( runAcrossOptOutProjects ) {
				if ( !projectIterator.hasNext() ) {
					break;
				}
				IJAFProjectArea projectArea = projectIterator.next();
				noOfProjectsInRepository = noOfProjectsInRepository - 1;
				if (projectArea.isArchived()) {
					PublishService.logger.info("Skipping archived project " + projectArea.getUrl());
					continue;
				}
				currentProjectUrl = projectArea.getUrl();
				if (ProjectAreaService.isCMEnabled(currentProjectUrl)) {
					PublishService.logger.info("Skipping CM enabled project " + currentProjectUrl);
					continue;
				}
				params.setProjectContext(currentProjectUrl);
				configuration = getDefaultConfiguration(currentProjectUrl);
				configuration.apply(params);
			}
			// Each result row is indexed as it streams in. Every 60 seconds the map is fetched
			// from ShortLivedAutoScrubber again and the timer restarts, so a long fill keeps the
			// map from being scrubbed.
			params.setSparqlCollector(new JAFQuerySparqlCollector() {
				@Override
				public boolean processQueryResult(Result result) {
					processLinkQueryResult(result, linksMap);
					if(timer.elapsed(TimeUnit.MILLISECONDS) > 60000){
						logger.debug(String.valueOf(timer.elapsed(TimeUnit.SECONDS)) +" seconds elapsed. Accessing the map " + mapToken);
						// access the map so it is not scrubbed while it is being filled
						ShortLivedAutoScrubber.getMap(mapToken, SelfAwareLinksMap.class);
						timer.reset();
						timer.start();
					}
					return true;
				}
			});

			String queryConfigurationUrl = (configuration != null ? configuration.getUri() : params.getConfigurationUri());
			if ( runAcrossOptOutProjects ) {
				PublishService.logger.info(String.format("Querying links for project %s (%s projects left)...", currentProjectUrl, noOfProjectsInRepository)); 
			} else {
				PublishService.logger.info(String.format("Querying links for configuration %s...", queryConfigurationUrl)); 
			}
			long start = System.currentTimeMillis();
			queryService.query(params);
			long elapsed = System.currentTimeMillis() - start;
			if ( runAcrossOptOutProjects ) {
				PublishService.logger.info(String.format("Querying links for project %s took %d ms", currentProjectUrl, Long.valueOf(elapsed)));
			} else {
				PublishService.logger.info(String.format("Querying links for configuration %s took %d ms", queryConfigurationUrl, Long.valueOf(elapsed)));
			}
		} while (runAcrossOptOutProjects);
		// caching done
		PublishService.logger.info(String.format("%d links cached", linksMap.getSize()));
		linksMap.finishInitialization();
	}

	public void processLinkQueryResult(Result result, SelfAwareLinksMap linksMap) {
		
		String linkSource = result.getBindingByName("subject").getUri();
		String linkTarget = result.getBindingByName("object").getUri();
		// add to map keyed on source
		List<Result> sourceResult = linksMap.get(linkSource);

		if (sourceResult == null) {
			sourceResult = new ArrayList<Result>();
		}

		sourceResult.add(result);
		linksMap.put(linkSource, sourceResult);
		// add to map keyed on target
		List<Result> targetResult = linksMap.get(linkTarget);

		if (targetResult == null) {
			targetResult = new ArrayList<Result>();
		}

		targetResult.add(result);
		linksMap.put(linkTarget, targetResult);
	}

	static class HistoryInfo {
		/**
		 * History filter options. Blank or null contributors are dropped and the rest joined with
		 * commas, so a, null, b gives "a,b".
		 */
		private String startDate = null;
		private String endDate = null;
		private String contributorURI = "";

		public HistoryInfo(String startDate, String endDate, String[] contributorURI) {
			this.startDate = startDate;
			this.endDate = endDate;
			boolean hasLastComa = false;
	        if (contributorURI != null){
				for (int i = 0; i < contributorURI.length; i++) {
					if(contributorURI[i] == null || contributorURI[i].equals("")){
						continue;
					}
					else{
						this.contributorURI += contributorURI[i] + ",";
						hasLastComa = true;
					}
				}
				if(hasLastComa){
					this.contributorURI= this.contributorURI.substring(0, this.contributorURI.length()-1);
				}
			}
		}

		public String getStartDate() {
			return startDate;
		}
		
		/**
		 * The empty string means no start date; hasEndDate and hasContributorURI below follow the
		 * same rule.
		 */
		public boolean hasStartDate() {
			if(startDate.equals("")){
				return false;
			}
			else{
				return true;
			}
		}

		public String getEndDate() {
			return endDate;
		}
		
		public boolean hasEndDate() {
			if(endDate.equals("")){
				return false;
			}
			else{
				return true;
			}
		}

		public String getContributorURI() {
			return contributorURI;
		}
		
		public boolean hasContributorURI() {
			if(contributorURI.equals("")){
				return false;
			}
			else{
				return true;
			}
		}
	}

	public void setHistoryInfo(HistoryInfo historyInfo) {
		this.historyInfo = historyInfo;
	}

	public boolean hasHistoryInfo() {
		if(historyInfo != null){
			return true;
		}
		return false;
	}
	
	public void addHistory(PubResourceContext context, String artifactURI, PubElement element) {
		
		StringBuilder historyUrl = new StringBuilder();
		historyUrl.append(Config.getInstance().getRDMFrontSideURL());
		historyUrl.append("/");
		historyUrl.append(RRCConstants.Service.History.getFrontingName());
		historyUrl.append("?details=full&uri=");
		historyUrl.append(artifactURI);
		if(hasHistoryInfo()){
			if(historyInfo.hasStartDate()){
				historyUrl.append("&startDate=");
				historyUrl.append(historyInfo.getStartDate());
			}
			if(historyInfo.hasEndDate()){
				historyUrl.append("&endDate=").append(historyInfo.getEndDate());
			}
			if(historyInfo.hasContributorURI()){
				historyUrl.append("&contributor=");
				historyUrl.append(historyInfo.getContributorURI());
			}
		}
		PublishService.logger.debug("Getting history " + historyUrl.toString());

		RestParams params = context.getExecutionContext().getRestParams().init(new RestParams());
		params.setPreauthorizedUser();
		IServiceRequest isr = IRestClient.GET.create(params.setURI(historyUrl.toString()));
		IServiceResponse response = isr.execute();

		com.hp.hpl.jena.rdf.model.Model historymodel = (com.hp.hpl.jena.rdf.model.Model) response.getAdapter(com.hp.hpl.jena.rdf.model.Model.class);
		History history = History.deserializeHistoryFromModel(historymodel);
		
		PublishService.logger.debug(history.getChangeLogs().size()+" history entries returned");
		
		for(ChangeLog changeLog : history.getChangeLogs()){
				
			PubElement change = element.addPubElement("history:changeLog", null);
			PubElement creator = change.addPubElement("rrm:creator", null);
			creator.addPubElement("rrm:about", changeLog.getContributor());
			creator.addPubElement("rrm:title", LegacyPublishService.getUserNameFromURL(changeLog.getContributor(), getExecutionContext()));
			
			String dateWithLocation = "";
			
			try {
				dateWithLocation = PubUtils.getInstance().convertDateToLocale(changeLog.getModified());
			} catch (ParseException e) {
				dateWithLocation = changeLog.getModified();
			}
			
			change.addPubElement("rrm:modified", dateWithLocation);
			ChangeLogSource changeLogSource = changeLog.getChangeLogSource();
			PubElement changeOrigin = change.addPubElement("history:changeOrigin", null);
			changeOrigin.addAttribute("history:changeEvent", changeLogSource.getChangeEvent().name());
			changeOrigin.addPubElement("rrm:about", changeLogSource.getSourceUri());		
			// For module artifact changes the title becomes "identifier: title" of the artifact's
			// module. An empty display name and any NullPointerException in the lookup both lead
			// to the catch that writes the display name instead.
			switch (changeLogSource.getChangeEvent()) {
			case MODULE_ARTIFACT:
				try{
					if(changeLogSource.getDisplayName() != null && changeLogSource.getDisplayName().equals("")){
						throw new NullPointerException();
					}
					DescribeInfo artifactDescribe = getDescribeInfo(PublishServiceUtil.getIdFromURI(artifactURI), true);
					if(artifactDescribe != null && artifactDescribe.getModuleContext().moduleUri != null ){
						DescribeInfo moduleDescribe = getDescribeInfo(PublishServiceUtil.getIdFromURI(artifactDescribe.getModuleContext().moduleUri), true);
						if(moduleDescribe != null ){
							changeOrigin.addPubElement("rrm:title", moduleDescribe.identifier + ": " + moduleDescribe.title);
						}
					}					
				} catch (NullPointerException e) {
					changeOrigin.addPubElement("rrm:title", changeLogSource.getDisplayName());
				}
				catch (Exception e) {
					PublishService.logger.warn("Unable to retrieve module name for history");
					changeOrigin.addPubElement("rrm:title", changeLogSource.getDisplayName());
				}
				break;
			default:
				changeOrigin.addPubElement("rrm:title", changeLogSource.getDisplayName());
				break;
			}

			for(ChangeEntry changeEntry : changeLog.getChangeEntries()){
				PubElement entry = change.addPubElement("history:changeEntry", null);
				entry.addAttribute("history:changeEvent", changeEntry.getChangeEvent().name());
				entry.addAttribute("history:eventType", changeEntry.getChangeType().toString());
				if (changeEntry.getChangeSubjectTitle() != null) {
					entry.addPubElement("rrm:title", changeEntry.getChangeSubjectTitle());
				} else {
					entry.addPubElement("rrm:title", changeEntry.getChangeEvent().name());

				}
				String value = "";
				String valueType = "string";
				String oldValue = "";
				String oldValueType = "string";
				// Only removed, modified and moved entries carry an old value: the previous title
				// if present, else the resolved previous value, else the previous source URI typed
				// as url.
				switch (changeEntry.getChangeType()) {
				case REMOVED:
				case MODIFIED:
				case MOVED:
					if(changeEntry.getPreviousValueTitle() != null){
						oldValue = changeEntry.getPreviousValueTitle();
					}
					else if(changeEntry.getPreviousValue() != null){
						oldValue = getHistoryValue(context, changeEntry, changeEntry.getPreviousValue());
					}
					else if(changeEntry.getPreviousSourceUri() != null){
						oldValue = changeEntry.getPreviousSourceUri();
						oldValueType = "url";
					}
					break;
				default: //do nothing
					break;
				}

				// The value prefers the entry's title, then its resource list, then its value,
				// then its source URI typed as url. List items are resolved one by one and joined
				// with commas, so A and B give "A,B".
				if(changeEntry.getValueTitle() != null){
					value = changeEntry.getValueTitle();
				}
				else if(changeEntry.getValueResourceList() != null && changeEntry.getValueResourceList().size() > 0){
					StringBuilder changeValue = new StringBuilder();
					for(String valueFromList : changeEntry.getValueResourceList()){
						value = getHistoryValue(context, changeEntry, valueFromList);
						changeValue.append(value);
						changeValue.append(",");					
					}
					changeValue.deleteCharAt(changeValue.length()-1);
					value = changeValue.toString();
				}
				else if(changeEntry.getValue() != null){
					value =  getHistoryValue(context, changeEntry, changeEntry.getValue());
				}
				else if(changeEntry.getSourceUri() != null){
					value = getHistoryValue(context, changeEntry, changeEntry.getSourceUri());
					valueType = "url";
				}
				
				if(!oldValue.isEmpty()){
					entry.addPubElement("history:oldValue", oldValue).addAttribute("type", oldValueType);
				}
				
				// Comment values hold markup, so they are parsed and their nodes appended under a
				// history:value element instead of being written as text.
				if (changeEntry.getChangeEvent().name().equals("COMMENT")) {
					Element hVal;
					hVal = element.getDocument().createElement("history:value");
					hVal.setAttribute("type", valueType);
					Document hDOM = PublishServiceUtil.loadDOMInputSource(new InputSource(new StringReader(value)));
					Node nodeVal = hVal.cloneNode(true);
					if(hDOM != null) {
						PublishServiceUtil.appendChildNodes(nodeVal, hDOM.getChildNodes());
					}
					entry.adoptNode(nodeVal, true);
				} else {
					entry.addPubElement("history:value", value).addAttribute("type", valueType);
				}
			}
		}
	}

	private String getHistoryValue(PubResourceContext context, ChangeEntry changeEntry, String valueFromHistory){
		// Turns a raw history value into display text according to the change event: tag title,
		// user name or formatted attribute value, link target title, comment title or folder
		// title. Each lookup failure falls back to the raw value.
		String value = "";
		switch (changeEntry.getChangeEvent()) {
		case TAG:
			ArtifactTagger tagger = Activator.getInstance().getService(ArtifactTagger.class);
			try {
				Tag tag = tagger.getTag(valueFromHistory, executionContext);
				value = tag.getTitle();										
			} catch (Exception e) {
				value = valueFromHistory;
			} 
			break;
		case ATTRIBUTE:
			if(valueFromHistory.startsWith(Config.getInstance().getJFSUsersUrl())){
				value = LegacyPublishService.getUserNameFromURL(valueFromHistory, getExecutionContext());										
			}
			else{
				
				RDFDatatype type = changeEntry.getValueDataType();					
				if(type != null){
					value = PublishServiceUtil.formatAttributeValue(type.getURI(), valueFromHistory);
				}
				else{
					value = valueFromHistory; 
				}
			}
			break;
        case LINK:
	      	// The source URI's query string is dropped before the describe. If the describe fails,
	      	// OSLC link types other than References use the label from the links service, matched
	      	// after spaces are removed from the subject title, so "A B" becomes "AB".
	      	value = valueFromHistory;
	      	String sourceURI = changeEntry.getSourceUri();
	      	
	      	int paramsStart = sourceURI.indexOf('?');
	      	if (paramsStart > 0) {
	      		sourceURI = sourceURI.substring(0, paramsStart);
	      	}
	      	
	    	try {
				Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes(Arrays.asList(new String[] { sourceURI }), getDescribeParams(null)).getDescribeResultMap();
				DescribeEntry linkDescribe =  describeResultsMap.get(sourceURI).getFirstDescribeEntry("title");
				
				if(linkDescribe != null && linkDescribe.getValue() != null && !linkDescribe.getValue().isEmpty()){
					value = linkDescribe.getValue(); 
				}
			} catch (Exception e) {
				String oslcLabel = null;
				String linkType = changeEntry.getChangeSubjectTitle();
				if(linkType != null) {
					linkType = linkType.replaceAll(" ", "");
				}
				if(OSLCLinkType.isOSLCLinkType(linkType) && !OSLCLinkType.References.name().equals(linkType)){
					oslcLabel = getOSLCLinkLabel(valueFromHistory);
				}
				if(oslcLabel != null){
					value = oslcLabel;
				}
			}
	    	break;
		case COMMENT :
			// Reads the comment feed at the value URL and uses the first entry's title.
			try {
				RestParams params = context.getExecutionContext().getRestParams().init(new RestParams());
				params.setPreauthorizedUser();
				IServiceRequest isr = IRestClient.GET.create(params.setURI(valueFromHistory));
				IServiceResponse response = isr.execute();

				InputStream historyStream = (InputStream) response.getAdapter(InputStream.class);
				CommentEntry comment = (CommentEntry)RecentFeedsUtil.deserializeCommentEntries(historyStream).get(0);
				value = comment.getTitle();
			} catch (Exception e) {
				value = valueFromHistory;
			}
			break;
		case FOLDER:
			IFolderHelper service = Activator.getInstance().getService(IFolderHelper.class);
			try {
				Folder folder = service.readFolder(valueFromHistory);
				value = folder.getTitle();										
			} catch (Exception e) {
				value = valueFromHistory;
			}
			break;
		default:
			if(valueFromHistory.startsWith(Config.getInstance().getJFSUsersUrl())){
				value = LegacyPublishService.getUserNameFromURL(valueFromHistory, getExecutionContext());										
			}
			else{
				RDFDatatype type = changeEntry.getValueDataType();					
				if(type != null){
					value = PublishServiceUtil.formatAttributeValue(type.getURI(), changeEntry.getValue());
				}
				else{
				value = valueFromHistory;
				}
			}
			
			break;
		}
		return value;
	}
	
	public boolean isEtlMode() {
		return etlMode;
	}

	
	public boolean isETLLinkOnlyMode() {
		// True only when both ETL mode and links-only mode are on.
		if (etlMode && linksOnlyMode) return true;
		return false;
	}
	
	public boolean isNonEtlMode() {		
		return !etlMode;
	}

	public void setEtlMode(boolean etlMode) {
		this.etlMode = etlMode;
	}

	public boolean isLinksOnlyMode() {
		return linksOnlyMode;
	}

	public void setLinksOnlyMode(boolean linksOnlyMode) {
		this.linksOnlyMode = linksOnlyMode;
	}
	
	public boolean outputPtext() {
		return ptext;
	}
	
	public void setPtext(boolean ptext) {
		this.ptext = ptext;
	}

	public boolean isNoLinksMode() {
		return noLinksMode;
	}

	public void setNoLinksMode(boolean noLinksMode) {
		this.noLinksMode = noLinksMode;
	}
	
	private Set<String> attributesSet ;
	private String[] attributesArray;
	
	public void setAttributes(String... attribs){
		// Null or empty input is ignored and leaves any earlier selection in place; otherwise the
		// same values are kept both as an array and as a set.
		if(attribs == null || attribs.length <= 0){
			return;
		}
		attributesArray = attribs;
		attributesSet = new HashSet<String>();
		attributesSet.addAll(Arrays.asList(attribs));		
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getAttributes(Class<T> clazz){
		if(clazz == Set.class){
			return (T) attributesSet;			
		}else if(clazz == String[].class){
			return (T) attributesArray;
		}else{
			return null;
		}
	}
	
	public boolean showEmbedTitles() {
		return embedsTitles;
	}

	public void setEmbedTitles(boolean showEmbedTitles) {
		this.embedsTitles = showEmbedTitles;
	}

	public boolean showEmbedMaximized() {
		return embedMaximized;
	}

	public void setEmbedMaximized(boolean showEmbedMaximized) {
		this.embedMaximized = showEmbedMaximized;
	}

	public void startHarvesting(String[] resourceUris) throws Exception {
		// Scopes harvesting to each resource's own project when no context project is set, and
		// uses the implicit default configuration in ETL mode or when the context configuration is
		// the global default.
		startHarvesting(resourceUris, CharUtil.isNullOrBlank(getContextProjectUrl()), isEtlMode() ? true : getContextConfiguration().isGlobalDefault());
	}

	
	private final Map<String,Document> loaded = Maps.newHashMap();
	private HashMap<String, String> versionMap;


	/** Bulk provision of artifacts. Use the <code>load()</code> method to retrieve them */
	public void startHarvesting(String[] resourceUris, boolean projectIsUnknown,  boolean useImplicitUri) throws Exception {
		// Retrieves every artifact in one bulk storage call and keeps the parsed DOMs in loaded
		// under the concept's last path segment, which is what load looks up. Blank URIs are
		// skipped, and failed parses are only logged at debug level.
		InternalHttpExecutionContext context = getExecutionContext();
		List<IServiceRequest> actions = Lists.newArrayList();

		// versionMap is replaced on each call; coreHarvesting writes to it, so that method needs a
		// prior call to this one.
		versionMap = new HashMap<String, String>();
		// one server call
		for (String resourceUri : resourceUris) {
			if (CharUtil.isNullOrBlank(resourceUri)) {
				continue;
			}

			if (OSLC20ContentHandler.isMaterializedViewURI(resourceUri)) {
				resourceUri = OSLC20ContentHandler.convertMaterializedViewURIToViewURI(resourceUri).toString();
			}

			String urlContext = RRCConstants.Service.Resources.getFrontingName();
			
			if(isReviewsRequest()) {
				urlContext = RRCConstants.Service.Reviews.getFrontingName();
			}

			// Bare ids become <front>/<resources or reviews>/<id>; URIs already starting with the
			// front-side URL are used unchanged.
			String id = resourceUri.startsWith(Config.getInstance().getRDMFrontSideURL()) ? null : resourceUri;
			String url = id == null ? resourceUri : new StringBuilder(Config.getInstance().getRDMFrontSideURL()).append("/") //$NON-NLS-1$ //$NON-NLS-2$
					.append(urlContext).append("/").append(resourceUri).toString(); //$NON-NLS-1$ //$NON-NLS-2$

			if (id == null) {
				id = resourceUri.substring(resourceUri.lastIndexOf('/'));
			}
			
			// Review resources are retrieved directly by URL, with no version resolution.
			if(isReviewsRequest()) {
				try {
					actions.add(IStorageService.RETRIEVE.create(context.getStorageParams().setURI(url)));
				} catch (Exception ex) {
					PublishService.logger.error(ex);
				}
				continue;
			}

			String projectUrl = getContextProjectUrl();
			if (projectIsUnknown) {
				projectUrl = getResourceProject(url);
			}

			ReportingConfiguration scopeConfiguration = getContextConfiguration();
			// With useImplicitUri and a known project, the project's default configuration
			// replaces the context configuration for the version lookup.
			if (useImplicitUri && !CharUtil.isNullOrBlank(projectUrl)) {
				scopeConfiguration = getDefaultConfiguration(projectUrl);
			}
			
			// Storage is asked for the version URI under the chosen configuration; versionMap maps
			// it back to the concept so the response can be keyed by concept.
			String versionUri = getVersionForConcept(url, scopeConfiguration);
			if (versionUri == null) {
				logger.warn("Warning! Defaulting to concept " + url);
				versionUri = url;
			}
			versionMap.put(versionUri, url);

			try {
				actions.add(IStorageService.RETRIEVE.create(context.getStorageParams().setURI(versionUri)));
			} catch (Exception ex) {
				PublishService.logger.error(ex);
			}
		}

		List<IServiceExchange> loadedArtifacts = CoreServices.bulk(new CoreParams().setPreauthorizedUser(), actions);

		for (IServiceExchange x : loadedArtifacts) {
			try {
				String versionUri = x.getResponse().getServerPathURI();
				String conceptUri = versionMap.get(versionUri);
				// Review responses have no versionMap entry, so the response's own URI is used as
				// the concept.
				if (conceptUri == null && isReviewsRequest()) {
					conceptUri = versionUri;
				}
				String lastSegment = URIUtil.parse(conceptUri).toLastSegment();
				loaded.put(lastSegment, PublishServiceUtil.loadDOMInputStream(((InputStream) x.getResponse().getAdapter(InputStream.class))));
			} catch (RuntimeException e) {
				if (PublishService.logger.isDebugEnabled()) {
					PublishService.logger.debug(String.format("Exception loading %s",  //$NON-NLS-1$
							((StorageParams) x.getRequest().getParameters()).getURI()), e);
				}
			}
		}
	}

	private String getVersionForConcept(String conceptURL, ReportingConfiguration scopeConfiguration) {
		// A null or implicit configuration is replaced by the resource project's default, and null
		// is returned when no project is found. A global configuration is mapped to its working
		// local configuration; the version then comes from the configuration cache, falling back
		// to the execution context, and a blank result is logged as an error.
		ReportingConfiguration configuration = scopeConfiguration;
		if (configuration == null) {
			configuration = getContextConfiguration();
		}
		
		if (configuration == null || configuration.isGlobalDefault()) {
			String projectURL = getResourceProject(conceptURL);
			if (CharUtil.isNullOrBlank(projectURL)) {
				return null;
			}
			configuration = getDefaultConfiguration(projectURL);
		}
		
		String localConfig = configuration.getLocalUri();
		InternalHttpExecutionContext context = getExecutionContext();
		
		if (configuration.isGlobal()) {
			MappingParameters mp = context.getRestParams().init(new MappingParameters());
			mp.setConceptUri(conceptURL);
			mp.setGlobalConfigurationUri(configuration.getGlobalUri());		   
			IVVCService vvc = Activator.getInstance().getService(IVVCService.class);
			localConfig = vvc.getWorkingConfiguration(mp);	
		}
		
		logger.debug("getVersion() is using "+localConfig);
		
		CoreParams qp = context.getRestParams().init(new CoreParams());
		qp.setConfigurationUri(localConfig);		
		qp.setConceptUri(conceptURL);
		String versionURI = Activator.getInstance().getService(IConfigurationCacheService.class).getVersion(qp);
		if (CharUtil.isNullOrBlank(versionURI)) {
			versionURI = context.getVersion(conceptURL);
		}
		if (CharUtil.isNullOrBlank(versionURI)) {
			logger.error("NULL version for " + conceptURL + " in " + configuration.getUri()); 
		}
		return versionURI;
	}
	
	public void coreHarvesting(String coreId, String bindingId) throws Exception {
		// Loads the core artifact under the binding's configuration, or the context or project
		// default when the binding cannot be described, and then appends copies of the core's
		// hasAttrVal nodes to the binding's already loaded DOM.
		InternalHttpExecutionContext context = getExecutionContext();
		List<IServiceRequest> actions = Lists.newArrayList();
		
		String url = new StringBuilder(Config.getInstance().getRDMFrontSideURL()).append("/") //$NON-NLS-1$ //$NON-NLS-2$
				.append(RRCConstants.Service.Resources.getFrontingName()).append("/").append(coreId).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		
		DescribeInfo bindingInfo = getDescribeInfo(bindingId, true);
		ReportingConfiguration scopeConfiguration=null;
		
		if (bindingInfo == null) {
			String projectUrl=getResourceProject(url);
			scopeConfiguration=getContextConfiguration();
			
			if(scopeConfiguration == null) {
				scopeConfiguration = getDefaultConfiguration(projectUrl);
			}
		}
		else {			
			scopeConfiguration = bindingInfo.configuration;
		}
		// context configuration might be null
		String versionUri = getVersionForConcept(url, scopeConfiguration);
		if (versionUri == null) {
			logger.warn("Warning! Defaulting to core concept " + url);
			versionUri = url;
		}
			
		versionMap.put(versionUri, url);

		try {
			actions.add(IStorageService.RETRIEVE.create(context.getStorageParams().setURI(versionUri).setPreauthorizedUser()));
		} catch (Exception ex) {
			PublishService.logger.error(ex);
		}
		
		List<IServiceExchange> loadedArtifacts = CoreServices.bulk(new CoreParams().setPreauthorizedUser(), actions);

		for (IServiceExchange x : loadedArtifacts) {
			try {
				versionUri = x.getResponse().getServerPathURI();
				String conceptUri = versionMap.get(versionUri);
				String lastSegment = URIUtil.parse(conceptUri).toLastSegment();
				loaded.put(lastSegment, PublishServiceUtil.loadDOMInputStream(((InputStream) x.getResponse().getAdapter(InputStream.class))));
			} catch (RuntimeException e) {
				if (PublishService.logger.isDebugEnabled()) {
					PublishService.logger.debug(String.format("Exception loading %s",  //$NON-NLS-1$
							((StorageParams) x.getRequest().getParameters()).getURI()), e);
				}
			}
		}
		
		Document srcDomCore = loaded.get(coreId);
		Document srcDombinding = loaded.get(bindingId);
		NodeList nodeList;
		
		if (srcDomCore != null && srcDombinding != null) {
			nodeList = PublishServiceUtil.xPathQuery(srcDomCore, "/rdf:RDF/rm:Artifact/rm:hasAttrVal");
			
			for(int x=0; x< nodeList.getLength(); x++) {
				Node richtext = nodeList.item(x).cloneNode(true);
				// The target is the next sibling of the first child of the document's first child,
				// taken as the binding's artifact element in the loaded RDF/XML.
				Node artifactNode = srcDombinding.getFirstChild().getFirstChild().getNextSibling();		
				srcDombinding.adoptNode(richtext);
				artifactNode.appendChild(richtext);	
			}
		}
	}

	public Document load(String resourceId) {
		// Tries the exact id, then its last path segment, so both R1 and <front>/resources/R1 find
		// a document harvested as R1.
		Document document = loaded.get(resourceId);

		if (document == null) {
			resourceId = resourceId.replaceFirst(".*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
			document = loaded.get(resourceId);
		}

		return document;
	}

	public String getToken() {
		// Created lazily from a fresh UUID, so repeated calls return the same token unless
		// setToken replaces it.
		if (token == null) {
			setToken(UUID.generate().getUuidValue());
		}

		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	protected void getQMLink(String qmURL, ArrayList<String> qmLinks){
		// Appends exactly two entries to qmLinks, the alternative link and the title, either of
		// which may be null; ETL mode appends two nulls without a request. Results are cached per
		// URL in the execution context, but only when at least one of the two was found.
		long startTime = System.currentTimeMillis();
		String alternative=null;
		String qmTitle = null;		
		if(isEtlMode()){
			qmLinks.add(null);
			qmLinks.add(null);
			return;
		}
		Map<String, ArrayList<String>> qmAlternativeLinksCache = null;
		// The cache map lives in the execution context, so it is shared by every call on the same
		// context.
		qmAlternativeLinksCache = (Map<String, ArrayList<String>>)getExecutionContext().getObject("QMAlternativeLinksCache");
		if (qmAlternativeLinksCache == null) {
			qmAlternativeLinksCache = new HashMap<String, ArrayList<String>>();
		}else if(qmAlternativeLinksCache.containsKey(qmURL)) { //uri found on cache
			PublishService.logger.debug("QM Alternative link found on cache");
			qmLinks.addAll(qmAlternativeLinksCache.get(qmURL));
			return;
		}

		try{
			getExecutionContext();
			String semiEncoded = URLEncoder.encode(",", Charsets.UTF_8.toString());
			String uri=null;
			// URLs containing oslc_qm ask for both relation and title, and others only for title;
			// the comma is URL-encoded, and the request's global configuration is appended when
			// present.
			if(qmURL.contains("oslc_qm")) {
				uri=qmURL+"?oslc.properties=dcterms:relation"+semiEncoded+"dcterms:title";
			}else {
				uri=qmURL+"?oslc.properties=dcterms:title";
				
			}
			IServiceResponse response = null;
			RestParams oslcParams = new RestParams().setPreauthorizedUser();
			if(getExecutionContext().getGlobalConfiguration() != null){
				uri +=  "&" + "oslc_config.context" + "=" + getExecutionContext().getGlobalConfiguration();
			}			
			oslcParams.setURI(uri);
			oslcParams.setOSLCVersion("2.0");
			oslcParams.setAccept(HttpContentTypes.RdfXml.getMimeType());
			
			try {
				response = IRestClient.GET.create(oslcParams).execute();
			} catch (Throwable e) {
				PublishService.logger.warn("Could not GET remote resource "+uri);
			}

			if(response != null) {
				Document qmOSLCArtifactDOM = PublishServiceUtil.loadDOMInputStream(((InputStream) response.getAdapter(InputStream.class)));
				NodeList relationList = PublishServiceUtil.xPathQuery(qmOSLCArtifactDOM,"//*[local-name()='relation']");
				// A relation or title is used only when exactly one such element is in the
				// response; any oslc_config.context suffix is cut from the relation.
				if(relationList.getLength()==1) {
					alternative = relationList.item(0).getAttributes().getNamedItem("rdf:resource").getTextContent();
					if(alternative != null && alternative.contains("?oslc_config.context")) {
							alternative = alternative.substring(0, alternative.indexOf("?oslc_config.context"));
					}
				}
				NodeList titleList = PublishServiceUtil.xPathQuery(qmOSLCArtifactDOM,"//*[local-name()='title']");
				if(titleList.getLength()==1) {
					qmTitle = titleList.item(0).getTextContent();
				}
			}

		} catch (Exception e) {
			PublishService.logger.error("Error",e);
		}
		qmLinks.add(alternative);
		qmLinks.add(qmTitle);
		PublishService.logger.debug("QM OSLC link retrieved in " + (System.currentTimeMillis() - startTime) + " ms");
		if(alternative != null || qmTitle != null) {
			// The caller's list object itself is stored in the cache, so later changes to that
			// list show up in cached results.
			qmAlternativeLinksCache.put(qmURL, qmLinks);
			getExecutionContext().putObject("QMAlternativeLinksCache", qmAlternativeLinksCache);
		}
	}	

	protected String getOSLCLinkLabel(String oslcURL){
		// Finds a link label through the links service's target lookup, using the first title
		// element of the response. Labels are cached in the execution context by URL; a null label
		// is not cached, so the lookup repeats.
		long startTime = System.currentTimeMillis();
		Map<String, String> OSLCLinkLabelsCache = null;
		OSLCLinkLabelsCache = (Map<String, String>) getExecutionContext().getObject("OSLCLinkLabelsCache");
		if (OSLCLinkLabelsCache == null) {
			OSLCLinkLabelsCache = new HashMap<String, String>();
		}else if(OSLCLinkLabelsCache.containsKey(oslcURL)) { // uri already seen
			PublishService.logger.debug("Link label found on cache");
			return OSLCLinkLabelsCache.get(oslcURL);
		}
		
		String label = null;
		try{
			getExecutionContext();			
			String url = Config.getInstance().getRDMFrontSideURL() + "/links?target=" + oslcURL;
			RestParams restParams = new RestParams();
			ReportingConfiguration configuration = getContextConfiguration();

			configuration.apply(restParams);
			
			if(getContextProjectUrl()!=null) {
				restParams.setProjectContext(getContextProjectUrl());
			}
			IServiceRequest isr = IRestClient.GET.create(restParams.setPreauthorizedUser().setURI(url));
			IServiceResponse response = isr.execute();
			Document linkArtifactDOM = PublishServiceUtil.loadDOMInputStream(((InputStream) response.getAdapter(InputStream.class)));
			NodeList resultNode = PublishServiceUtil.xPathQuery(linkArtifactDOM, "//*[local-name()='title']");
			if(resultNode.getLength() > 0){
				label = resultNode.item(0).getTextContent();
			}
			// for ccm links, include the id in the label
			if(label != null && oslcURL.contains("/ccm/resource")){
				String hasId = oslcURL.substring(oslcURL.lastIndexOf('/') + 1, oslcURL.length()) + ": ";
				if(!label.startsWith(hasId)) {
					label  = hasId + label;
				}
			}
		} catch (Exception e) {
			PublishService.logger.error(ExceptionUtils.getStackTrace(e));
		}
		PublishService.logger.debug("Link label retrieved in " + (System.currentTimeMillis() - startTime) + " ms");
		if(label != null){
			OSLCLinkLabelsCache.put(oslcURL, label);
			getExecutionContext().putObject("OSLCLinkLabelsCache", OSLCLinkLabelsCache);
		}
		return label;
	}

	public boolean shouldConsiderPwnedLinks() {
		return considerPwnedLinks;
	}
	
	public void setConsiderPwnedLinks(boolean considerPwnedLinks) {
		this.considerPwnedLinks = considerPwnedLinks;
	}
	
	private final Map<String, ReportingConfiguration> configurations = new HashMap<String, ReportingConfiguration>();
	private boolean fullLoad = false;

	public ReportingConfiguration getDefaultConfiguration(String projectURL) {

		if (CharUtil.isNullOrBlank(projectURL)) {
			return null;
		}

		ReportingConfiguration configuration = configurations.get(projectURL);

		if (configuration == null) {
			IDefaultConfigurationService defaultConfigurationService = Activator.getInstance().getService(IDefaultConfigurationService.class);
			String config = defaultConfigurationService.getDefaultProjectConfiguration(new RestParams().setProjectContext(projectURL));

			if (config != null) {
				configuration = new ReportingConfiguration(config);
				configurations.put(projectURL, configuration);
			}
		}

		return configuration;
	}

	public ReportingConfiguration getContextConfiguration() {
		return contextConfiguration;
	}
	
	public Header getContextConfigurationHeader() {
		// The header name follows the configuration kind, Configuration-Context for global and
		// vvc.configuration otherwise, and the value goes through SecurityUtil.sanitizeHeader.
		ReportingConfiguration configuration = getContextConfiguration();
		if (configuration.isGlobal()) {
			return new BasicHeader("Configuration-Context", SecurityUtil.sanitizeHeader(configuration.getUri())); //$NON-NLS-1$
		} else {
			return new BasicHeader("vvc.configuration", SecurityUtil.sanitizeHeader(configuration.getUri())); //$NON-NLS-1$
		}
	}
		
	public void setProjectDefaultConfigurationAsContextConfiguration(String projectURL) {
		// Sets the context project as well as the configuration, so later project-scoped calls use
		// this project.
		contextProjectURL = projectURL;
		setContextConfigurationOnly(getDefaultConfiguration(projectURL));
	}

	public void setContextConfigurationOnly(ReportingConfiguration configuration) {
		// The configuration must be non-null. Its URI is also written to the request header
		// matching its kind, so requests derived from the execution context carry the same
		// configuration; the header for the other kind is not removed.
		contextConfiguration = configuration;
		// we also want the supplied connection to have the appropriate execution context parameters (auth and configuration)
		if (configuration.isLocal()) {
			executionContext.getRequest().setHeader("vvc.configuration", configuration.getUri()); //$NON-NLS-1$
		} else {
			executionContext.getRequest().setHeader("Configuration-Context", configuration.getUri()); //$NON-NLS-1$
		}
	}

	public String getContextProjectUrl() {
		return contextProjectURL;
	}
	
	public void setFullLoad(boolean isFullLoad) {
		fullLoad = isFullLoad;
	}
	
	public boolean isFullLoad() {
		return fullLoad;
	}

	/**
	 * Whether artifact data should be returned for the given project. Outside of ETL mode every
	 * project qualifies; in ETL mode projects that are CM enabled are excluded.
	 */
	public boolean shouldReturnDataForProject(String projectUrl) {
		// A blank project URL is reported with a warning and returns false before the mode checks.
		if (CharUtil.isNullOrBlank(projectUrl)) {
			PublishService.logger.warn("Null project url detected!");
			return false;
		}
		if (isNonEtlMode()) {
			return true;
		}
		if (ProjectAreaService.isCMEnabled(projectUrl)) {
			return false;
		}
		return true;
	}

	public boolean shouldDisplayVersionLabel() {
		// True only outside ETL mode and when the configuration enables version labels.
		if (isNonEtlMode() && Config.getInstance().isShowingVersionLabel()) {
			return true;
		}
		return false;
	}
	
	private Set<String> associatedOptInProjects = null;

	public Set<String> getAssociatedOptInProjects() throws Exception {
		return getAssociatedOptInProjects(getContextProjectUrl());
	}
	
	public Set<String> getAssociatedOptInProjects(String projectUrl) throws Exception {
		// The first result is kept and returned by every later call, whatever project is passed
		// then.
		if (associatedOptInProjects != null) {
			return associatedOptInProjects;
		}
		associatedOptInProjects = DerivedLinksRestService.getAssociatedOptInProjects(projectUrl);
		return associatedOptInProjects;
	}
	
	public Model getResource(String resourceUri, boolean usePreauthorizedUser) {
		// GETs the resource as RDF/XML with a copy of the request's REST params, optionally as the
		// preauthorized user, and returns the response's Jena model.
		RestParams restParams = getExecutionContext().getRestParams().copy(new RestParams());
		restParams.setURI(resourceUri);
		restParams.setAccept(HttpContentTypes.RdfXml.getMimeType());
		
		if (usePreauthorizedUser) {
			restParams.setPreauthorizedUser();
		}
		
		IRestClient restClient = (IRestClient) Activator.getInstance().getService(IRestClient.class);
		IServiceResponse response = restClient.get(restParams);
		return (Model) response.getAdapter(Model.class);
	}

	public boolean isReviewsRequest() {
		return isReviewsRequest;
	}
	
	private Map<String,IProjectTypeSystem> typeSystems=new HashMap<String, IProjectTypeSystem>();
	
	public IProjectTypeSystem getTypeSystem(String resourceId) {	
		// A project is passed only when resourceId is blank; otherwise the two-argument form
		// resolves the project from the resource.
		String projectUrl = null;
		if (CharUtil.isNullOrBlank(resourceId)) {
			projectUrl= getContextProjectUrl();
		}
		return getTypeSystem(resourceId, projectUrl);
	}
	
	public IProjectTypeSystem getTypeSystem(String resourceId, String projectUrl) {	
		// Type systems are cached by resourceId, so every artifact gets its own entry. The
		// configuration is chosen as in addCustomAttrs, except that a global configuration is
		// mapped to the working local configuration for this resource.
		IProjectTypeSystem typeSystem=typeSystems.get(resourceId);
		if(typeSystem != null) {
			return typeSystem;
		}
		
		ReportingConfiguration configuration=getContextConfiguration();
		String resourceUrl=resourceId;
		if (!CharUtil.isNullOrBlank(resourceId)) {			
			if(!resourceId.startsWith(Config.getInstance().getRDMFrontSideURL())) {
				resourceUrl = new StringBuilder(Config.getInstance().getRDMFrontSideURL()).append("/").append(RRCConstants.Service.Resources.name().toLowerCase()).append("/").append(resourceId).toString();
			}		
			if (CharUtil.isNullOrBlank(projectUrl)) {
				projectUrl=getResourceProject(resourceUrl);
			}
		}
		
		if(configuration.isGlobalDefault()) {
			configuration=getDefaultConfiguration(projectUrl);
		}
		else if(configuration.isGlobal()) {
			configuration=getWorkingConfiguration(configuration.getGlobalUri(), resourceUrl);
		} 
		else if (configuration.isLocal()) {
			 IConfigurationCacheService configCache = 
					 Activator.getInstance().getService(IConfigurationCacheService.class);
			 String configProject = configCache.findProjectForConfiguration(configuration.getUri());			
			if (!CharUtil.isNullOrBlank(configProject) && !configProject.equals(projectUrl)) {
				configuration = getDefaultConfiguration(projectUrl);
			}
		}
		
		typeSystem=typeSystemProvider.getProjectTypesystem(projectUrl, configuration.getLocalUri(), configuration.getGlobalUri());
		typeSystems.put(resourceId, typeSystem);		
		
		return typeSystem;		
	}
	
	public ReportingConfiguration getWorkingConfiguration(String gcUrl, String resourceUrl) {
		// Asks the VVC service for the local configuration that gcUrl selects for this resource
		// and wraps it as a reporting configuration.
		IVVCService vvc = Activator.getInstance().getService(IVVCService.class);
		
		MappingParameters mp = getExecutionContext().getRestParams().init(new MappingParameters());
		mp.setConceptUri(resourceUrl);
		mp.setGlobalConfigurationUri(gcUrl);		
		String lc = vvc.getWorkingConfiguration(mp);
		return new ReportingConfiguration(lc);
	}
	
	public void setContextProjectUrlIfNull(String projectUrl) {
		// Keeps an existing context project; only a null one is replaced.
		if (contextProjectURL == null) {
			contextProjectURL = projectUrl;
		}
	}
	
	/** clear data */
	public void disposeAll() {
		// Disposes of the links handler and clears it so startGettingLinkInfo can create a new
		// one; the other caches are kept.
		if (linksHandler != null) {
			linksHandler.dispose();
			linksHandler = null;
		}
	}
	
	private DescribeResult describeViewnoVVC(String uri,String projectUri) {
		// Only view URIs are described, with the local configuration cleared and the rest of the
		// describe params kept; other URIs, or an empty result, give null.
		if (uri.contains("/views/")) {
			Set<String> toDescribe = new HashSet<String>();
			toDescribe.add(uri);
			// describe the view without a local configuration
			QueryParams describeParams = getDescribeParams(projectUri);
			describeParams.setConfigurationUri(null);
			Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes(toDescribe, describeParams).getDescribeResultMap();
			if (!describeResultsMap.isEmpty()) {
				return describeResultsMap.get(uri);
			}
		} 
		return null;
	}
	
	public InternalHttpExecutionContext getProperExecutionContext(ReportingConfiguration configuration, String projectUri, String conceptUri) throws BadConfigurationException {
		// Decision: no configuration uses the project default, or the request context when the
		// project is also blank; the implicit GC needs a project; a global configuration needs a
		// concept and maps to its working local configuration; a local configuration finds its
		// project through the configuration cache when none is given.
		if (configuration == null) {
			if (!CharUtil.isNullOrBlank(projectUri)) {
				return getExecutionContextForDefaultConfiguration(projectUri);
			}
			logger.warn("Scope unclear; request context used");
			return getExecutionContext();
		}
		
		if (configuration.isGlobalDefault()) { // implicit
			Preconditions.checkArgument(!CharUtil.isNullOrBlank(projectUri), "Project argument cannot be null for implicit configurations");
			return getExecutionContextForDefaultConfiguration(projectUri);
		}
		
		if (configuration.isGlobal()) {
			Preconditions.checkArgument(!CharUtil.isNullOrBlank(conceptUri), "Concept argument cannot be null for global configurations");
			return getExecutionContextForGlobalConfiguration(configuration, projectUri, conceptUri);
		}
		
		// else local
		if (CharUtil.isNullOrBlank(projectUri)) {
			return getExecutionContextForConfiguration(configuration); // try to find the project
		}
		
		return getExecutionContextForConfiguration(configuration, projectUri);
	}

	private InternalHttpExecutionContext getExecutionContextForDefaultConfiguration(String projectUrl) throws BadConfigurationException {
		// getConfiguration turns the implicit GC into the project default; a null result then
		// fails the null check in getExecutionContextForConfiguration.
		Preconditions.checkNotNull(projectUrl);
		ReportingConfiguration configuration = getConfiguration(projectUrl);
		return getExecutionContextForConfiguration(configuration, projectUrl);
	}
	
	private InternalHttpExecutionContext getExecutionContextForConfiguration(ReportingConfiguration configuration) throws BadConfigurationException {
		// The owning project is looked up from the local configuration URI in the configuration
		// cache.
		Preconditions.checkNotNull(configuration);
		IConfigurationCacheService service = Activator.getInstance().getService(IConfigurationCacheService.class);
		String projectUrl = service.findProjectForConfiguration(configuration.getLocalUri());
		return getExecutionContextForConfiguration(configuration, projectUrl);
	}
	
	private InternalHttpExecutionContext getExecutionContextForConfiguration(ReportingConfiguration configuration, String projectUrl) throws BadConfigurationException {
		// Contexts are cached by local configuration URI, so the first project given for a
		// configuration stays with it. The new context copies the request line and response
		// status, not the headers, and sets the owning-context header to the project.
		Preconditions.checkNotNull(projectUrl);
		Preconditions.checkNotNull(configuration);
		ExecutionContext context = executionContextsWithConfig.get(configuration.getLocalUri());
		if (context != null) {
			return context;
		}
		HttpRequest request = new BasicHttpRequest(getExecutionContext().getRequest().getRequestLine());
		request.setHeader("net.galbenia.jfs.owning-context", projectUrl); //$NON-NLS-1$
		HttpResponse response = new BasicHttpResponse(getExecutionContext().getResponse().getStatusLine());
		context = new ExecutionContext(request, response, projectUrl, configuration);
		executionContextsWithConfig.put(configuration.getLocalUri(), context);
		return context;
	}
	
	public InternalHttpExecutionContext getExecutionContextForGlobalConfiguration(ReportingConfiguration configuration, String projectUrl, String conceptUri) throws BadConfigurationException {
		// Only explicit global configurations are accepted; the working local configuration for
		// the concept is resolved and its cached context returned.
		Preconditions.checkArgument(configuration.isGlobal() && !configuration.isGlobalDefault());
		Preconditions.checkArgument(!CharUtil.isNullOrBlank(conceptUri));
		CoreParams cp = new CoreParams().setGlobalConfigurationUri(configuration.getGlobalUri());
		cp.setProjectContext(projectUrl).setConceptUri(conceptUri);
		IVVCService vvc = Activator.getInstance().getService(IVVCService.class);
		String localConfig = vvc.getWorkingConfiguration(cp);
		ReportingConfiguration lc = new ReportingConfiguration(localConfig);
		return getExecutionContextForConfiguration(lc, projectUrl);
	}
	
	/**
	 * Concurrent map of derived execution contexts keyed by local configuration URI.
	 */
	private final ConcurrentMap<String, ExecutionContext> executionContextsWithConfig = new ConcurrentHashMap<String, ExecutionContext>();
	
	/**
	 * Execution context bound to one project and configuration: its REST and query params get that
	 * configuration applied, and the project context comes from the constructor rather than the
	 * request.
	 */
	public class ExecutionContext extends InternalHttpExecutionContext {
		private final String resourceContext;
		private final ReportingConfiguration configuration;
		
		public ExecutionContext(HttpRequest request, HttpResponse response, String projectUri, ReportingConfiguration configuration) {
			super(request, response);
			this.resourceContext = projectUri;
			this.configuration = configuration;
		}
		
		@Override
		public String getConfiguration() {
			if (configuration == null) {
				return null;
			}
			return configuration.getLocalUri();
		}
		
		@Override
		public String getGlobalConfiguration() {
			if (configuration == null) {
				return null;
			}
			return configuration.getGlobalUri();
		}
		
		@Override
		public RestParams getRestParams() {
			RestParams params = super.getRestParams();
			if (configuration != null) {
				configuration.apply(params);
			}
			return params;
		}
		
		@Override
		public QueryParams getQueryParams() {
			QueryParams params = super.getQueryParams();
			if (configuration != null) {
				configuration.apply(params);
			}
			return params;
		}
		
		@Override
		public String getProjectContext() {
			return resourceContext;
		}
	}

	public ReportingConfiguration getConfiguration(String projectContext) {
		// The implicit GC, or a missing context configuration, becomes the project's default when
		// a project is given. If that lookup throws, the error is logged and the configuration
		// held before the lookup is returned.
		ReportingConfiguration config = getContextConfiguration();
		if (config != null) {
			if (config.isGlobalDefault() && !CharUtil.isNullOrBlank(projectContext)) {
				try {
					config = getDefaultConfiguration(projectContext);
				} catch (Exception e) {
					logger.error("Could not get default configuration for " + projectContext+ " : " + e.getMessage()); 
					return config;
				}
			}
		} else if (!CharUtil.isNullOrBlank(projectContext)) {
			try {
				config = getDefaultConfiguration(projectContext);
			} catch (Exception e) {
				logger.error(e);
				return config;
			}
		}
		return config;
	}
}
