/*
 * Defines the RDF vocabulary shared by the rest of the program as public static Jena constants. It
 * covers resources and properties in this application's own namespace, two process namespaces, a
 * UI namespace, Dublin Core terms, FOAF and service discovery, plus a prefix map for
 * serialization. Every term is minted from one private model and built once on first class load,
 * strictly in textual order. A separate public Domains model is filled at the very end with one
 * typed entry per supported domain, each carrying its role, title and description.
 */
package com.ibm.team.lpa.common.rdf;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so Java runs every field initializer and both static blocks top to
 * bottom on first use. A field may therefore only read fields declared above it. NS is the
 * exception: it is a compile-time constant, so it is usable from any initializer.
 */
public class LPASchema {
	/**
	 * Factory model behind every term below, so it must be the first static field. If it were
	 * declared later, the earlier initializers would call createResource on null and throw
	 * NullPointerException. Plain createResource and createProperty calls add no statements to it.
	 * The two-argument createResource calls near the end do add an rdf:type statement here.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();
	
	/**
	 * Ends in a slash so a local name can be appended directly: NS + "Role" yields NS followed by
	 * Role, which is the URI the Role field gets.
	 */
	public static final String NS = "http://galbenia.net/xmlns/foundation/lpa/1.0/";
	
	/**
	 * Returns NS unchanged. The later initializers that call it, such as lpaRole, get the full
	 * string because NS is a constant variable and is already set.
	 */
	public static String getURI() {
		return NS;
	}
	
	/**
	 * Maps each short prefix to its namespace. It is a plain mutable HashMap that any caller can
	 * change. The static block right below fills it before any later initializer runs, and the
	 * final block passes it to Domains.setNsPrefixes.
	 */
	public static final Map<String,String> PREFIX_MAP = new HashMap<String, String>();
	static {
		// RDF.getURI() is Jena's standard rdf namespace, the same string used for the rdf resource
		// declared further down.
		PREFIX_MAP.put("rdf", RDF.getURI());
		PREFIX_MAP.put("lpa", NS);							// Project/process administration
		PREFIX_MAP.put("oslc", "http://open-services.net/xmlns/discovery/1.0/"); 	// OSLC Discovery
		PREFIX_MAP.put("jp06", "http://galbenia.net/xmlns/prod/jazz/process/0.6/"); 	// Jazz Process Old Namespace
		PREFIX_MAP.put("jp", "http://galbenia.net/xmlns/prod/jazz/process/1.0/"); 	// Jazz Process New Namespace
		PREFIX_MAP.put("ju", "http://galbenia.net/xmlns/prod/jazz/ui/1.0/"); 	// Jazz UI Namespace
		PREFIX_MAP.put("dcterms", "http://purl.org/dc/terms/");
	}

	/**
	 * The namespace itself as a resource, sharing its URI with NS.
	 */
	public static final Resource NAMESPACE = m_model.createResource(NS);

	// Model describing the known domains, filled in the static block at the end
	public static final Model Domains = ModelFactory.createDefaultModel();
	
	/**
	 * Each class term is NS plus the class name. Creating them adds nothing to m_model, so they
	 * are identifiers only.
	 */
	public static final Resource Application = m_model.createResource(NS + "Application");
	public static final Resource Context = m_model.createResource(NS + "Context");
	public static final Resource Domain = m_model.createResource(NS + "Domain");
	public static final Resource Project = m_model.createResource(NS + "Project");
	public static final Resource Config = m_model.createResource(NS + "Config");
	public static final Resource Bootstrap = m_model.createResource(NS + "Bootstrap");
	public static final Resource Membership = m_model.createResource(NS + "Membership");
	public static final Resource Role = m_model.createResource(NS + "Role");
	public static final Resource Link = m_model.createResource(NS + "Link");
	public static final Resource PotentialLink = m_model.createResource(NS + "PotentialLink");
	public static final Resource Violation = m_model.createResource(NS + "Violation");
	public static final Resource AccessControlScheme = m_model.createResource(NS + "AccessControlScheme");
	public static final Resource IndexEntry = m_model.createResource(NS + "IndexEntry");
	public static final Resource Verb = m_model.createResource(NS + "Verb");
	public static final Resource Event = m_model.createResource(NS + "Event");
	public static final Resource ProcessArea = m_model.createResource(NS + "ProcessArea");
	public static final Resource ProjectArea = m_model.createResource(NS + "ProjectArea");
	public static final Resource TeamArea = m_model.createResource(NS + "TeamArea");
	public static final Resource User = m_model.createResource(NS + "User");
	
	// Name Maps
	public static final Resource Namespace = m_model.createResource(NS + "Namespace");
	public static final Resource NamedResource = m_model.createResource(NS + "NamedResource");
	public static final Resource ResourceMap = m_model.createResource(NS + "NamedResource");
	public static final Resource Aggregation = m_model.createResource(NS + "NamedResource");
	public static final Resource Proxy = m_model.createResource(NS + "NamedResource");


	// ProjectRoleCollection Object
	public static final Resource Links = m_model.createResource(NS + "Links");	// Links collection
	/**
	 * Collection terms minted from NS like the class terms above. Jena URIs are case-sensitive, so
	 * Members (a resource) and members (the property declared later) are distinct terms.
	 */
	public static final Resource Members = m_model.createResource(NS + "Members");
	public static final Resource ProjectAdmin = m_model.createResource(NS + "ProjectAdmin");
	public static final Resource ProjectAdmins = m_model.createResource(NS + "ProjectAdmins");
	public static final Resource ProjectAreas = m_model.createResource(NS + "ProjectAreas");
	public static final Resource ReadAccessList = m_model.createResource(NS + "ReadAccessList");
	public static final Resource Reader = m_model.createResource(NS + "Reader");
	public static final Resource Roles = m_model.createResource(NS + "Roles");
	
	// object MenuEntry
	public static final Resource MenuEntry = m_model.createResource("http://galbenia.net/xmlns/prod/jazz/ui/1.0/MenuEntry");
	/**
	 * The UI namespace is spelled out in full here rather than derived from a base resource. It is
	 * the same namespace that PREFIX_MAP registers under ju.
	 */
	public static final Resource MenuGroup = m_model.createResource("http://galbenia.net/xmlns/prod/jazz/ui/1.0/MenuGroup");
	public static final Resource MenuGroupType = m_model.createResource("http://galbenia.net/xmlns/prod/jazz/ui/1.0/MenuGroupType");
	
	//--------------------------------------------------------------------
	// Properties.
	//--------------------------------------------------------------------
	
	// Alias Property so that both title and dc_title can find the title.  (See DCTerms)
	public static final Property title = m_model.createProperty(DCTerms.NS + "title");
	/**
	 * Built on DCTerms.NS, so these terms share Jena's Dublin Core namespace string and match
	 * statements written with Jena's own DCTerms constants.
	 */
	public static final Property isPartOf = m_model.createProperty(DCTerms.NS + "isPartOf");

	/**
	 * summary is stored under the Dublin Core abstract term. Data written with this constant
	 * carries the local name abstract, not summary.
	 */
	public static final Property summary = m_model.createProperty(DCTerms.NS + "abstract");;
	public static final Property creator = m_model.createProperty(DCTerms.NS + "creator");;
	public static final Property created = m_model.createProperty(DCTerms.NS + "created");;
	public static final Property description = m_model.createProperty(DCTerms.NS + "description");
	
	// Qualified Properties
	public static final Property application = m_model.createProperty(NS + "application");
	/**
	 * project and context are properties in NS, distinct by case from the Project and Context
	 * class resources above.
	 */
	public static final Property project = m_model.createProperty(NS + "project");
	public static final Property context = m_model.createProperty(NS + "context");
	
	public static final Property version = m_model.createProperty(NS + "version");
	public static final Property contextFactory = m_model.createProperty(NS + "contextFactory");
	public static final Property contextPicker = m_model.createProperty(NS + "contextPicker");
	/**
	 * The lowercase domain property is separate from the Domain class resource. Only Domain is
	 * used as an rdf:type in the final block.
	 */
	public static final Property domain = m_model.createProperty(NS + "domain");
	
	public static final Property user = m_model.createProperty(NS + "user");
	public static final Property commonUser = m_model.createProperty(NS + "commonUser");
	/**
	 * parent, like the properties around it, is a bare NS term with no domain or range recorded in
	 * m_model.
	 */
	public static final Property parent = m_model.createProperty(NS + "parent");
	
	public static final Property bootstraps = m_model.createProperty(NS + "bootstraps");	// what bootstraps what

	public static final Property role = m_model.createProperty(NS + "role");
	public static final Property roleId = m_model.createProperty(NS + "roleId");
	public static final Property roles = m_model.createProperty(NS + "roles");
	public static final Property isDefault = m_model.createProperty(NS + "isDefault");
	public static final Property isInferred = m_model.createProperty(NS + "isInferred");		// Inferred from groups

	public static final Property link = m_model.createProperty(NS + "link");
	/**
	 * The local name is hyphenated as link-type, unlike the camelCase names around it. The field
	 * name drops the hyphen, and jp_linkType below uses the same local name in the newer process
	 * namespace.
	 */
	public static final Property linkType = m_model.createProperty(NS + "link-type");
	public static final Property potentialLink = m_model.createProperty(NS + "potentialLink");

	public static final Property serviceProvider = m_model.createProperty(NS + "serviceProvider");
	public static final Property serviceConsumer = m_model.createProperty(NS + "serviceConsumer");

	public static final Property violation = m_model.createProperty(NS + "violation");
	public static final Property severity = m_model.createProperty(NS + "severity");
	
	public static final Property readAccess = m_model.createProperty(NS + "readAccess");	// Boolean
	public static final Property roleAssignmentsEditor = m_model.createProperty(NS + "roleAssignmentsEditor");
	public static final Property source = m_model.createProperty(NS + "source");
	
	public static final Property access = m_model.createProperty(NS + "access");
	public static final Property accessControlMode = m_model.createProperty(NS + "accessControlMode");
	public static final Property accessControlContext = m_model.createProperty(NS + "accessControlContext");
	/**
	 * rolesSorted is the last of the NS properties in this section. The later groups mostly build
	 * their URIs from a base resource instead.
	 */
	public static final Property rolesSorted = m_model.createProperty(NS + "rolesSorted");


	//----------------------------------------------------------------
	// Legacy Things
	//----------------------------------------------------------------

	// Service Provider stuff
	public static final Resource oslc = m_model.createResource("http://open-services.net/xmlns/discovery/1.0/"); // OSLC Discovery
	/**
	 * These are built by appending to oslc.getURI(), which only works because oslc is declared
	 * just above. The same declaration-order rule holds for the jp06, jp, dc and rdf groups below.
	 */
	public static final Property oslc_ServiceProvider = m_model.createProperty(oslc.getURI() + "ServiceProvider");
	public static final Property oslc_details = m_model.createProperty(oslc.getURI() + "details");
	public static final Property oslc_services = m_model.createProperty(oslc.getURI() + "services");
	
	// Jazz Process (Old Namespace)
	public static final Resource jp06 = m_model.createResource("http://galbenia.net/xmlns/prod/jazz/process/0.6/"); 	// Jazz Process Old Namespace
	/**
	 * Old-namespace local names keep their hyphens, for example project-areas, while the Java
	 * field names use underscores and camelCase.
	 */
	public static final Resource jp06_projectAreas = m_model.createResource(jp06.getURI() + "project-areas");// Jazz Process Old Namespace
	public static final Property jp06_projectArea = m_model.createProperty(jp06.getURI() + "project-area");// Jazz Process Old Namespace
	public static final Resource jp06_members = m_model.createResource(jp06.getURI() + "members");
	public static final Property jp06_member = m_model.createProperty(jp06.getURI() + "member");
	public static final Resource jp06_projectAdmins = m_model.createResource(jp06.getURI() + "project-admins");
	public static final Property jp06_user = m_model.createProperty(jp06.getURI() + "user");
	public static final Resource jp06_readAccessList = m_model.createResource(jp06.getURI() + "read-access-list");
	public static final Resource jp06_roles = m_model.createResource(jp06.getURI() + "roles");
	public static final Property jp06_role = m_model.createProperty(jp06.getURI() + "role");
	public static final Property jp06_summary = m_model.createProperty(jp06.getURI() + "summary");
	public static final Property jp06_description = m_model.createProperty(jp06.getURI() + "description");
	public static final Property jp06_url = m_model.createProperty(jp06.getURI() + "url");
	public static final Property jp06_rolesUrl = m_model.createProperty(jp06.getURI() + "roles-url");
	public static final Property jp06_linksUrl = m_model.createProperty(jp06.getURI() + "links-url");

	/**
	 * These are the URL-valued legacy properties, each built as the jp06 namespace plus a name
	 * ending in -url.
	 */
	public static final Property jp06_membersUrl = m_model.createProperty(jp06.getURI() + "members-url");
	public static final Property jp06_teamAreasUrl = m_model.createProperty(jp06.getURI() + "team-areas-url");
	public static final Property jp06_projectAdminsUrl = m_model.createProperty(jp06.getURI() + "project-admins-url");
	public static final Property jp06_readAccessListUrl = m_model.createProperty(jp06.getURI() + "read-access-list-url");

	/**
	 * These three legacy flags each name one visibility level as its own property, rather than
	 * holding it as a single valued property.
	 */
	public static final Property jp06_accessPublic = m_model.createProperty(jp06.getURI() + "access-public");
	public static final Property jp06_accessVisibleToAccessList = m_model.createProperty(jp06.getURI() + "access-visible-to-access-list");
	public static final Property jp06_accessVisibleToMembers = m_model.createProperty(jp06.getURI() + "access-visible-to-members");
	public static final Property jp06_modified = m_model.createProperty(jp06.getURI() + "modified");
	public static final Property jp06_archived = m_model.createProperty(jp06.getURI() + "archived");

	public static final Property jp06_label = m_model.createProperty(jp06.getURI() + "label");
	/**
	 * jp06_id and jp06_label live only in the old namespace and have no counterparts among the NS
	 * properties.
	 */
	public static final Property jp06_id = m_model.createProperty(jp06.getURI() + "id");
	public static final Property jp06_userUrl = m_model.createProperty(jp06.getURI() + "user-url");
	public static final Property jp06_roleAssignmentsUrl = m_model.createProperty(jp06.getURI() + "role-assignments-url");
	
	public static final Property jp06_roleAssignments = m_model.createProperty(jp06.getURI() + "role-assignments");
	public static final Property jp06_roleAssignment = m_model.createProperty(jp06.getURI() + "role-assignment");
	public static final Property jp06_roleUrl = m_model.createProperty(jp06.getURI() + "role-url");
	public static final Property jp06_roleAssignmentsEditorUrl = m_model.createProperty(jp06.getURI() + "role-assignments-editor-url");
	public static final Property jp06_name = m_model.createProperty(jp06.getURI() + "name");
	

	// Jazz Process (New Namespace)
	public static final Resource jp = m_model.createResource("http://galbenia.net/xmlns/prod/jazz/process/1.0/"); 	// Jazz Process New Namespace

	// Attributes.
	public static final Property jp_url = m_model.createProperty(jp.getURI() + "url");
	/**
	 * total-members is appended to the jp namespace in the same way as jp_url.
	 */
	public static final Property jp_totalMembers = m_model.createProperty(jp.getURI() + "total-members");

	// Relations
	public static final Resource jp_links = m_model.createResource("http://galbenia.net/xmlns/prod/jazz/process/1.0/links");	// == NEW Links
	/**
	 * jp_links above is written as a full literal, but it equals jp.getURI() + "links", so it
	 * matches the pattern used here.
	 */
	public static final Property jp_link = m_model.createProperty(jp.getURI() + "link");	// == LINK
	public static final Property jp_linkType = m_model.createProperty(jp.getURI() + "link-type");	// LINK-TYPE
	public static final Property jp_consumerRegistry = m_model.createProperty(jp.getURI() + "consumerRegistry");
	/**
	 * jp_projectArea uses the camelCase local name projectArea, whereas jp06_projectArea uses
	 * project-area. The two therefore differ in local name as well as namespace.
	 */
	public static final Property jp_projectArea = m_model.createProperty(jp.getURI() + "projectArea");


	// Dublin Core
	public static final Resource dc = m_model.createResource("http://purl.org/dc/terms/");
	/**
	 * Has the same URI as title, and Jena compares resources by URI, so either constant matches
	 * the same statements.
	 */
	public static final Property dc_title = m_model.createProperty(dc.getURI() + "title");


	// RDF Stuff for what it's worth
	public static final Resource rdf = m_model.createResource("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	/**
	 * The rdf base resource has the same namespace string as RDF.getURI(), so rdf_resource names
	 * the standard rdf resource term.
	 */
	public static final Property rdf_resource = m_model.createProperty(rdf.getURI() + "resource");
	
	
	/**
	 * Role properties minted from NS. Six of these (all except lpaRole) are the objects of the
	 * role statements added to Domains in the final block: devRole, qmRole, rmRole, amRole, pdRole
	 * and configRole, in that order.
	 */
	public static final Property lpaRole = m_model.createProperty(LPASchema.getURI() + "lpaRole");
	public static final Property devRole = m_model.createProperty(LPASchema.getURI() + "devRole");
	public static final Property qmRole = m_model.createProperty(LPASchema.getURI() + "qmRole");
	public static final Property rmRole = m_model.createProperty(LPASchema.getURI() + "rmRole");
	public static final Property amRole = m_model.createProperty(LPASchema.getURI() + "amRole");
	public static final Property pdRole = m_model.createProperty(LPASchema.getURI() + "pdRole");
	public static final Property configRole = m_model.createProperty(LPASchema.getURI() + "configRole");

	// Access Control Groups

	public static final Resource MemberGroup = m_model.createResource(LPASchema.getURI() + "MemberGroup");
	/**
	 * The group and member property pairs are all minted from NS. AdminGroup's local name is
	 * ProjectAdminGroup, which is not the field name.
	 */
	public static final Property members = m_model.createProperty(LPASchema.getURI() + "members"); 
	public static final Resource AdminGroup = m_model.createResource(LPASchema.getURI() + "ProjectAdminGroup");
	public static final Property admins = m_model.createProperty(LPASchema.getURI() + "admins"); 
	public static final Property ReadAccessGroup = m_model.createProperty(LPASchema.getURI() + "ReadAccessGroup");
	public static final Property readers = m_model.createProperty(LPASchema.getURI() + "readers");
 
	public static final Property Read = m_model.createProperty(LPASchema.getURI() + "Read");
	/**
	 * accessTo and accessMode are NS properties, alongside the Read term declared just above.
	 */
	public static final Property accessTo = m_model.createProperty(LPASchema.getURI() + "accessTo");
	public static final Property accessMode = m_model.createProperty(LPASchema.getURI() + "accessMode");

	public static final Property hasReadAccessTo = m_model.createProperty(LPASchema.getURI() + "hasReadAccessTo");
	/**
	 * These are declared as pairs of opposite directions (aggregates/aggregatedBy,
	 * nameIn/nameFor). Jena stores no link between the members of a pair, so each direction has to
	 * be written explicitly.
	 */
	public static final Property aggregates = m_model.createProperty(LPASchema.getURI() + "aggregates");
	public static final Property aggregatedBy = m_model.createProperty(LPASchema.getURI() + "aggregatedBy");
	public static final Property nameIn = m_model.createProperty(LPASchema.getURI() + "nameIn");
	public static final Property nameFor = m_model.createProperty(LPASchema.getURI() + "nameFor");
	public static final Property describedBy = m_model.createProperty(LPASchema.getURI() + "describedBy");
	public static final Property describes = m_model.createProperty(LPASchema.getURI() + "describedBy");
	
  	// FOAF property 
	public static final Property member = 
			m_model.createProperty("http://xmlns.com/foaf/0.1/member");
	// FOAF classes
	public static final Property Agent = 
			m_model.createProperty("http://xmlns.com/foaf/0.1/Agent");
	/**
	 * The FOAF terms use full literal URIs because PREFIX_MAP has no FOAF prefix. A serializer
	 * using that map therefore writes them unabbreviated.
	 */
	public static final Property Group = 
			m_model.createProperty("http://xmlns.com/foaf/0.1/Group");
	
	// JU things
	public static final Property juLink = m_model.createProperty("http://galbenia.net/xmlns/prod/jazz/ui/1.0/link");
	/**
	 * UI properties in the same namespace as MenuEntry, MenuGroup and MenuGroupType above, each
	 * spelled out in full.
	 */
	public static final Property icon = m_model.createProperty("http://galbenia.net/xmlns/prod/jazz/ui/1.0/icon");
	public static final Property menuGroup = m_model.createProperty("http://galbenia.net/xmlns/prod/jazz/ui/1.0/menuGroup");
	public static final Property menuGroupType = m_model.createProperty("http://galbenia.net/xmlns/prod/jazz/ui/1.0/menuGroupType");
	public static final Property menuEntry = m_model.createProperty("http://galbenia.net/xmlns/prod/jazz/ui/1.0/menuEntry");
	// Service Provider stuff

	public static final Resource ServiceProvider = m_model.createResource("http://open-services.net/xmlns/discovery/1.0/ServiceProvider");
	/**
	 * These share their URIs with oslc_details and oslc_services. Jena compares by URI, so each
	 * pair matches the same statements.
	 */
	public static final Property details = m_model.createProperty("http://open-services.net/xmlns/discovery/1.0/details");
	public static final Property services = m_model.createProperty("http://open-services.net/xmlns/discovery/1.0/services");
	
	// Subscriptions
	public static final Property consumers = m_model.createProperty(NS + "consumers");
	

	/**
	 * The two-argument createResource adds an rdf:type Domain statement for this URI to m_model.
	 * This resource is not added to Domains, so the final block lists only the six other domains.
	 */
	public	static final Resource LifecycleProjectAdministration = m_model.createResource(LPASchema.getURI() + "LifecycleProjectAdministration", Domain);
	
	/**
	 * These domain URIs are namespaces ending in a hash. Each gets a type statement in m_model,
	 * and the final block creates a separate typed entry for the same URI inside Domains.
	 */
	public static final Resource ChangeConfigurationManagement = m_model.createResource("http://open-services.net/ns/cm#", Domain);
	public static final Resource QualityManagement = m_model.createResource("http://open-services.net/ns/qm#", Domain);
	public static final Resource RequirementsManagement = m_model.createResource("http://open-services.net/ns/rm#", Domain);
	public static final Resource ArchitectureManagement = m_model.createResource("http://open-services.net/ns/am#", Domain);
	public static final Resource ProductDefinition = m_model.createResource("http://galbenia.net/ns/pd#", Domain);
	public static final Resource GlobalConfiguration = m_model.createResource("http://open-services.net/ns/config#", Domain);


	// Access Control Methods
	public static final Resource PublicAccess = m_model.createResource(LPASchema.getURI() + "PublicAccess", AccessControlScheme);
	/**
	 * The four access control schemes (PublicAccess, MemberAccess, AdminAccess and ACL) are each
	 * typed AccessControlScheme in m_model, so they can be found by that type there.
	 */
	public static final Resource MemberAccess = m_model.createResource(LPASchema.getURI() + "MemberAccess", AccessControlScheme);
	public static final Resource AdminAccess = m_model.createResource(LPASchema.getURI() + "AdminAccess", AccessControlScheme);
	public static final Resource ACL = m_model.createResource(LPASchema.getURI() + "ACL", AccessControlScheme);


	static {
		// The prefixes are set first so that serializing Domains abbreviates its URIs. This block
		// must stay after every field it reads. If it were placed above role, title or the domain
		// constants, it would pass null for them.
		Domains.setNsPrefixes(PREFIX_MAP);

		// The resource is created in Domains by URI, so its statements go there and not into
		// m_model. Each chained addProperty returns the same resource and adds one statement:
		// role, a title literal, then a description literal. With the type statement, that gives 4
		// statements per domain and 24 across the six domains.
		Resource cm = Domains.createResource(ChangeConfigurationManagement.getURI(), Domain);
		cm.addProperty(role, devRole).addProperty(LPASchema.title, "Change and Configuration Management").addProperty(LPASchema.description, "Change and Configuration Management Domain");
		
		Resource qm = Domains.createResource(QualityManagement.getURI(), Domain);
		qm.addProperty(role, qmRole).addProperty(LPASchema.title, "Quality Management").addProperty(LPASchema.description, "Quality Management Domain");
		
		Resource rm = Domains.createResource(RequirementsManagement.getURI(), Domain);
		rm.addProperty(role, rmRole).addProperty(LPASchema.title, "Requirements Management").addProperty(LPASchema.description, "Requirements Management Domain");
		
		Resource am = Domains.createResource(ArchitectureManagement.getURI(), Domain);
		// The stored title and description say Design Management, which differs from the
		// ArchitectureManagement field name. Anything reading Domains sees only the stored
		// literals.
		am.addProperty(role, amRole).addProperty(LPASchema.title, "Design Management").addProperty(LPASchema.description, "Design Management Domain");
		
		Resource pd = Domains.createResource(ProductDefinition.getURI(), Domain);
		pd.addProperty(role, pdRole).addProperty(LPASchema.title, "Product Definition").addProperty(LPASchema.description, "Product Definition Domain");

		Resource cfg = Domains.createResource(GlobalConfiguration.getURI(), Domain);
		// The last entry pairs the configuration domain with configRole, completing the one-to-one
		// mapping of six domains to six role properties.
		cfg.addProperty(role, configRole).addProperty(LPASchema.title, "Global Configuration").addProperty(LPASchema.description, "Global Configuration Domain");

	};
}
