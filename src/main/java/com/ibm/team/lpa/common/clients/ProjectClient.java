package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.query.DefaultSparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.jfs.sdk.query.ISparqlSelectResult;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.jfs.clients.AbstractStorageClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.rdf.Project;
import com.ibm.team.lpa.common.util.ServerRenameUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Reads and writes Project resources in the project storage area. One static helper holds the
 * last-modified time of writes made through any instance.
 */
public class ProjectClient extends AbstractStorageClient {
	
	private final ProjectAreaClient _projectAreaClient = new ProjectAreaClient();
	private final ProjectAdminClient _projectAdminClient = new ProjectAdminClient();
	private final MemberClient _projectMemberClient = new MemberClient();
	private final ReadAccessListClient _readAccessListClient = new ReadAccessListClient();
	/**
	 * Shared by all instances. Each create, delete and update stores the storage resource's
	 * modified time here, and getProjects passes that value to executeSparql.
	 */
	private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();

	
	@Override
	public String getStorageAreaName() {
		return LpaConfiguration.getProjectStorageAreaName();
	}
	
	public void createProject(Project project) throws HttpException, IOException, JfsException {
		// Validation runs before the resource is written, so a project that fails it is never
		// stored.
		project.validate();
		IResource storageResource = createResource(project);
		
		// set resourceName after the resource has been created
		project.setResourceName(storageResource.getName());
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));
	}
		
	public void deleteProject(Project project) throws HttpException, IOException, JfsException {
		IResource storageResource = deleteResource(project);
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));
	}
	
	public void updateProject(Project project) throws HttpException, IOException, JfsException {
		project.validate();
		IResource storageResource = updateResource(project);
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));
	}
	
	/**
	 * Only the argument's resource name is read; a new Project is always returned.
	 */
	public Project getProject(String uri, Project project) throws HttpException, IOException, JfsException {
		IResource storageResource = getResource(project.getResourceName());
		// replace the server url with the public Uri
		// Uris retrieved from the jfs repository may contain an out-of-date server uri
		ServerRenameUtil serverRenameUtil = new ServerRenameUtil();
		// When a mapped URL exists for uri, the result carries that URL instead of the one stored
		// with the resource.
		String oldPublicURI = serverRenameUtil.getJpiUrl(uri);
		if (oldPublicURI!=null) {
			return new Project(oldPublicURI, storageResource);
		}
		else
			return new Project(storageResource);
	}

	
	protected String getProjectsSparql() {
		String project = LPASchema.Project.getURI();
		String resource = "resource";
		String title = LPASchema.title.getLocalName();
		String description = LPASchema.description.getLocalName();
		String context = LPASchema.context.getLocalName();
		String parent = LPASchema.parent.getLocalName();
		
		StringBuilder sparql = new StringBuilder();
		
		// Set namespaces
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n");
		sparql.append("PREFIX dct: <http://purl.org/dc/terms/> \n");
		sparql.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/> \n");
		sparql.append("PREFIX lpa: <").append(LPASchema.getURI()).append("> \n");
		
		// Add columns we want to fetch in the result
		sparql.append("SELECT");
		sparql.append(" ?").append(resource);
		sparql.append(" ?").append(title);
		sparql.append(" ?").append(description);
		sparql.append(" ?").append(context);
		sparql.append(" ?").append(parent);
		sparql.append(" ?creator").append(" ?created").append(" ?etag").append(" ?modified");
		sparql.append(" \n");
		
		// Ask for everything that is of type Project. We can expect correct id value and an etag because
		// all resources in StorageAreas are guaranteed to have them. Other attrubutes are optional.
		sparql.append("WHERE { \n");
		// MessageFormat fills the placeholders. For title this gives "  ?resource dct:title ?title
		// .". Title, etag, creator, created and modified are required, so a project lacking any of
		// them is not returned.
		sparql.append(MessageFormat.format("  ?{0} rdf:type <{1}> .\n", resource, project));
		sparql.append(MessageFormat.format("  ?{0} dct:{1} ?{1} .\n", resource, title));
		sparql.append("  ?").append(resource).append(" jfs:etag ?etag .\n");
		sparql.append("  ?").append(resource).append(" dct:creator ?creator .\n");
		sparql.append("  ?").append(resource).append(" dct:created ?created .\n");
		sparql.append("  ?").append(resource).append(" dct:modified ?modified .\n");
		// In MessageFormat a quoted '{' is a literal brace, giving "  OPTIONAL { ?resource
		// dct:description ?description } .".
		sparql.append(MessageFormat.format("  OPTIONAL '{' ?{0} dct:{1} ?{1} '}' .\n", resource, description));
		// A project with several contexts comes back as one row per context, and ProjectCollector
		// folds those rows into one record.
		sparql.append(MessageFormat.format("  OPTIONAL '{' ?{0} lpa:{1} ?{1} '}' .\n", resource, context));
		sparql.append(MessageFormat.format("  OPTIONAL '{' ?{0} lpa:{1} ?{1} '}' .\n", resource, parent));
		
		sparql.append("} \n");
		sparql.append("ORDER BY DESC(?title)"); // sort by title, descending
		return sparql.toString();
	}
	
	
	/**
	 * Given a stream, convert it to a string
	 * @param instream
	 * @return String
	 * @throws IOException
	 */
	public static String getString(InputStream instream) throws IOException {
		// A null stream gives null. Otherwise the stream is always closed, even if reading fails.
		// InputStreamReader decodes with the platform default charset.
		if (instream==null)
			return null;
  
	    try {
			java.io.Reader reader = new InputStreamReader(instream);
			StringBuffer buffer = new StringBuffer();
			char[] tmp = new char[1024];
			int l;
			while((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
			return buffer.toString();
		} finally {
			instream.close();
		}
	}
	
    
	/**
	 * Null userRoles returns every project unfiltered. Otherwise a project is kept only if the
	 * current user may administer it in at least one context.
	 */
	public List<Project> getProjects(List<String> userRoles) throws HttpException, IOException, JfsException {
		JfsUserClient jfsUserClient = new JfsUserClient();
		
		ProjectCollector collector = new ProjectCollector();
		executeSparql(getProjectsSparql(), collector, lastModifiedHelper.getLastModified());

		List<Project> projects = collector.getProjectRecords();
		List<Project> filteredProjects = new ArrayList<Project>();
		
		String userUri = jfsUserClient.getCurrentUser();	
		for (Project project : projects) {
			// If the user roles are known then filter out the projects that the user cannot administer
			if (userRoles==null || isProjectAdmin(project, userUri, userRoles, false))
				filteredProjects.add(project);
		}
		return filteredProjects;
	}
	
	
	/**
	 * JazzAdmins returns true at once. Otherwise each context project area is checked in turn:
	 * public access with JazzProjectAdmins, a listed project admin, or, for JazzProjectAdmins
	 * only, a listed member or reader. forAllContainers true needs every context to pass; false
	 * needs just one. userRoles must not be null, because it is read outside the try.
	 */
	public boolean isProjectAdmin(Project project, String userUri, List<String> userRoles, boolean forAllContainers) {
		
		if (userRoles.contains("JazzAdmins"))
			return true;
		
		boolean isJazzProjectAdmin = userRoles.contains("JazzProjectAdmins");
		
		try {
		for (String projectAreaUrl : project.getContexts()) {
			boolean isContextAdmin = false;
			// see if the user can see the owning project areas
			ProjectArea pa = _projectAreaClient.getProjectArea(projectAreaUrl);
			// A context whose project area cannot be read denies access in both modes.
			if (pa==null)
				return false;
			// If we are looking for ProjectAdmins then the visibility level must be public
			if (isJazzProjectAdmin && pa.isPublicAccess()) {
				isContextAdmin = true;
			}
			
			if (!isContextAdmin) {
				ProjectAdmins paAdmins = _projectAdminClient.getMembers(pa.getProjectAdminsUrl());
				for (ProjectAdmin paAdmin : paAdmins.getAdmins()) {
					if (userUri.equals(paAdmin.getUrl())) {
						isContextAdmin = true;
						break;
					}
				}
			}
			if (!isContextAdmin && isJazzProjectAdmin && pa.isMemberAccess()) {
				// member check. If we are looking for ProjectAdmins then the member access level must also be public
				Members paMembers = _projectMemberClient.getMembers(pa.getMembersUrl());
				for (Member paMember : paMembers.getMembers()) {
					if (userUri.equals(paMember.getUrl())) {
						isContextAdmin = true;
						break;
					}
				}
			}
			if (!isContextAdmin && isJazzProjectAdmin && pa.isAclAccess()) {
				// Reader check. If we are looking for ProjectAdmins then the reader access level must also be public
				ReadAccessList paReaders = _readAccessListClient.getReaders(pa.getAclUrl());
				for (Reader paReader : paReaders.getReaders()) {
					if (userUri.equals(paReader.getUrl())) {
						isContextAdmin = true;
						break;
					}
				}
			}
			
			// if we must check all containers of the project, 
			// then we can stop the loop once we have found a container  that the project is not visible in
			if (!isContextAdmin && forAllContainers) {
				return false;
			}
			
			// if we are not checking all containers of the project
			// then we can stop the loop once we have found a container  that the project is visible in 
			if (isContextAdmin && !forAllContainers) {
				return true;
			}
		}
		}catch (Exception e){
			// Any failure while reading project areas or their lists counts as not admin.
			return false;
		}
		// Reached only when no early return fired. True means every context passed, false means
		// none did. A project with no contexts gets forAllContainers itself.
		return forAllContainers;
	}
	/**
	 * Builds one Project per resource URI from the SPARQL rows.
	 */
	public static class ProjectCollector extends DefaultSparqlCollector {
		
		HashMap<String, Project> records = new HashMap<String, Project>();
		

		public boolean acceptResult(ISparqlSelectResult result) {
			String resource = null;
			String title = null;
			String description = null;
			String context = null;
			String parent = null;
			
			String creator = null;
			Calendar created = null;
			String lexicalValue = null;
			
			// retrieve results
			ISparqlBinding binding = result.getBinding("resource");
			if (binding!=null)
				resource = binding.getURI();
			
			binding = result.getBinding(LPASchema.title.getLocalName());
			if (binding!=null) 
				title = binding.getLiteralLexicalForm();
			
			binding = result.getBinding(LPASchema.description.getLocalName());
			if (binding!=null) 
				description = binding.getLiteralLexicalForm();
			
			binding = result.getBinding(LPASchema.context.getLocalName());
			if (binding!=null) {
				// change the server uri of the reference to the public uri
				ServerRenameUtil serverRenameUtil = new ServerRenameUtil();
				context = serverRenameUtil.getPublicUri(binding.getURI());
			}
			
			binding = result.getBinding(LPASchema.parent.getLocalName());
			if (binding!=null) {
				// change the server uri of the reference to the public uri
				ServerRenameUtil serverRenameUtil = new ServerRenameUtil();
				// Unlike context, parent is read as a literal string before it is mapped to the
				// public URI.
				parent = serverRenameUtil.getPublicUri(binding.getLiteralLexicalForm());
			}
			
			binding = result.getBinding(LPASchema.creator.getLocalName());
			if (binding!=null)
				// change the server uri of the reference to the public uri
				creator = new ServerRenameUtil().getPublicUri(binding.getURI());
			
			binding = result.getBinding(LPASchema.created.getLocalName());
			if (binding!=null) {
				lexicalValue = binding.getLiteralLexicalForm();
			}
			
			// An empty created value leaves created null instead of being parsed.
			if (lexicalValue!=null && lexicalValue.length()>0) {
				XSDDateTime dateTime = (XSDDateTime) XSDDatatype.XSDdateTime.parse(lexicalValue);
				created = dateTime.asCalendar();
			}
			
			// retrieve the record from the result set
			Project record = null;
			// Later rows for the same resource only add their context. Title, creator, created,
			// description and parent come from the first row.
			if (records.containsKey(resource)) {
				record = records.get(resource);
			} else {
				// the resourceName is the last path segment of the resourceUri
				record = new Project(resource.substring(resource.lastIndexOf("/")+1), resource);
				record.setTitle(title);
				record.setCreator(creator);
				record.setCreated(created);
	
				if (description!=null)
					record.setDescription(description);
	
				if (parent!=null)
					record.setParent(parent);
				
				records.put(resource,record);
			}

			if (context!=null)
				record.addContext(context);

			
			// continue with the next result
			return true;
		}	
		
		public List<Project> getProjectRecords() {
			// A new list on each call, in HashMap iteration order.
			return new ArrayList<Project>(records.values());
		}
		
	}
	
}
