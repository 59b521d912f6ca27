/*
 * Jena model that creates and reads the process resource types as typed Java views. Its static
 * block maps each interface to its wrapper factory in Jena's shared built-in personality, the
 * table the one-argument constructors use, so as(Member.class) and the like work only once this
 * class has been initialized. The createX methods all go through createProcessResource, and the
 * two list helpers map a property's objects to typed views or to URIs.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.BuiltinPersonalities;
import com.hp.hpl.jena.enhanced.Personality;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.util.iterator.Map1;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.lpa.common.rdf.LPASchema;

import java.util.List;

/**
 * Process model based on enhanced jena node personalities.
 */
public class ProcessModel extends ModelCom {

    static {
        // Registration is global: it changes the shared personality for every model built on it,
        // not only for instances of this class.
        BuiltinPersonalities.model.add(Link.class, LinkResource.factory);
        BuiltinPersonalities.model.add(Links.class, LinksResource.factory);
        BuiltinPersonalities.model.add(Member.class, MemberResource.factory); 
        BuiltinPersonalities.model.add(Members.class, MembersResource.factory);
        BuiltinPersonalities.model.add(ProjectAdmin.class, ProjectAdminResource.factory);
        BuiltinPersonalities.model.add(ProjectAdmins.class, ProjectAdminsResource.factory);
        BuiltinPersonalities.model.add(ProjectArea.class, ProjectAreaResource.factory);
        BuiltinPersonalities.model.add(ProjectAreas.class, ProjectAreasResource.factory);
        BuiltinPersonalities.model.add(ReadAccessList.class, ReadAccessListResource.factory);
        BuiltinPersonalities.model.add(Reader.class, ReaderResource.factory);
        BuiltinPersonalities.model.add(Role.class, RoleResource.factory);
        BuiltinPersonalities.model.add(Roles.class, RolesResource.factory);
        BuiltinPersonalities.model.add(ServiceProvider.class, ServiceProviderResource.factory);
        BuiltinPersonalities.model.add(User.class, UserResource.factory);
    }

    /**
     * Maps a node to its URI, or to null for blank nodes and literals.
     */
    protected class ResourceAsURI implements Map1<RDFNode,String> {        
        
        /** Construct a conversion function linked to the current model. */
        protected ResourceAsURI() {
		}
        
		@Override
        public String map1(RDFNode node) {
	        return node.isURIResource() ? node.asResource().getURI() : null;
        }
    }
    
    /**
     * Maps each node to the requested view type through the factory registered for that type.
     */
    protected class NodeAs<T extends RDFNode> implements Map1<RDFNode,T> {
        protected Class<T> _type;
        
        /** Construct a conversion function to the given type. */
        protected NodeAs( Class<T> type ) {
            _type = type;

        }
        
        @SuppressWarnings("unchecked")
        @Override
        public T map1(RDFNode node) {
            return (T) getNodeAs( node.asNode(), _type );
        }

    }

    /**
     * Constructor
     * 
     * @param model
     *            model whose graph is used in the RDF model
     */
    public ProcessModel(Model model) {
        // Shares the given model's graph, so statements added through either model are visible in
        // both.
        this(model.getGraph());
    }

    /**
     * Constructor
     * 
     * @param base
     *            graph to use in the RDF model
     * @param personality
     *            personality to use for enhanced nodes
     */
    public ProcessModel(Graph base, Personality<RDFNode> personality) {
        super(base, personality);
    }

    /**
     * Constructor
     * 
     * @param base
     *            graph to use in the RDF model
     */
    public ProcessModel(Graph base) {
        // Uses Jena's built-in model personality, the one the static block fills.
        super(base);
    }

    /**
     * Create a Resource viewed as javaType, blank if uri is null, and add the
     * given rdf types to it.
     */
    public <T extends ProcessResource> T createProcessResource(Class<T> javaType, String uri, Resource... rdfTypes) {
        T newResource;
        // A null URI yields a fresh blank node; otherwise the named resource, which is the same
        // node if it already exists in the graph.
        if (uri == null) {
            newResource = createResource().as(javaType);
        } else {
            newResource = createResource(uri).as(javaType);
        }
        // Each given type is added as an rdf:type statement; createMember(null), for example,
        // gives a blank node typed both Membership and jp06_member.
        for (Resource rdfType : rdfTypes) {
            newResource.addProperty(RDF.type, rdfType);
        }
        return newResource;
    }
    
	/**
	 * Each factory below passes two types, a schema class and a namespaced element term, except
	 * createUser, which passes only jp06_user.
	 */
	public Link createLink(String uri) {
		return createProcessResource(Link.class, uri, LPASchema.Link, LPASchema.jp_link);
    }

	public Links createLinks(String uri) {
		return createProcessResource(Links.class, uri, LPASchema.Links, LPASchema.jp_links);
    }

	public Member createMember(String uri) {
		return createProcessResource(Member.class, uri, LPASchema.Membership, LPASchema.jp06_member);
    }

	public Members createMembers(String uri) {
		return createProcessResource(Members.class, uri, LPASchema.Members, LPASchema.jp06_members);
    }

    /**
     * ProjectAdmin and Reader resources are both also typed jp06_user, alongside their own class.
     */
    public ProjectAdmin createProjectAdmin(String uri) {
    	return createProcessResource(ProjectAdmin.class, uri, LPASchema.ProjectAdmin, LPASchema.jp06_user);
    }

    public ProjectAdmins createProjectAdmins(String uri) {
    	return createProcessResource(ProjectAdmins.class, uri, LPASchema.ProjectAdmins, LPASchema.jp06_projectAdmins);
    }

	public ProjectArea createProjectArea(String uri) {
		return createProcessResource(ProjectArea.class, uri, LPASchema.Context, LPASchema.jp06_projectArea);
    }

    public ProjectAreas createProjectAreas(String uri) {
		return createProcessResource(ProjectAreas.class, uri, LPASchema.ProjectAreas, LPASchema.jp06_projectAreas);
    }
    
	public ReadAccessList createReadAccessList(String uri) {
		return createProcessResource(ReadAccessList.class, uri, LPASchema.ReadAccessList, LPASchema.jp06_readAccessList);
    }

	public Reader createReader(String uri) {
		return createProcessResource(Reader.class, uri, LPASchema.Reader, LPASchema.jp06_user);
    }

	public Role createRole(String uri) {
		return createProcessResource(Role.class, uri, LPASchema.Role, LPASchema.jp06_role);
    }

	public Roles createRoles(String uri) {
		return createProcessResource(Roles.class, uri, LPASchema.Roles, LPASchema.jp06_roles); 
    }
    
	public ServiceProvider createServiceProvider(String uri) {
		return createProcessResource(ServiceProvider.class, uri, LPASchema.ServiceProvider, LPASchema.oslc_ServiceProvider);
    }

	public User createUser(String uri) {
		return createProcessResource(User.class, uri, LPASchema.jp06_user);
    }

    public <T extends RDFNode> List<T> listObjectsOfProperty(Resource s, Property p, Class<T> type) {
        // toList reads the whole iterator into a list, so the result is a snapshot that later
        // graph changes do not alter.
        return listObjectsOfProperty(s, p).mapWith(this.new NodeAs<T>(type)).toList();
    }

    public List<String> listResourceURIsOfProperty(Resource s, Property p) {
        // Blank and literal objects appear as null entries rather than being dropped.
        return listObjectsOfProperty(s, p).mapWith(this.new ResourceAsURI()).toList();
    }
}
