/*
 * Declares the operations a test-data builder provides: it is handed a test model, then creates
 * projects, artifacts, wrapped resources, collections, modules, links, types, tags, comments,
 * folders and baselines on the server. Most creation methods return a String, a CreatedResource or
 * a CreatedModule, and many take a config string as their first parameter. The interface also
 * covers the acting user and user switching, resource reads and deletes, the Jena Model and a
 * teardown hook.
 */
package com.ibm.rdm.client.api.tests.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestModel;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.test.model.SuspectProfile;
import com.ibm.rdm.fronting.server.common.types.PreferredModuleContent;
import com.ibm.rdm.fronting.server.common.util.CreatedModule;
import com.ibm.rdm.fronting.server.common.util.CreatedResource;
import com.ibm.rdm.fronting.server.common.xml.jfs.LinksDocument;

import java.io.InputStream;
import java.util.List;

/**
 * Of all these methods, ModelCreator gives bodies only to getUser, getUserDisplayName and
 * getUserUrl; every other method is left to concrete subclasses.
 */
public interface IModelCreator {
	
	void setRRMTestModel(IRRMTestModel model);

	public void onTypeModelsCreated();

	public String getServer();

	public String getUser();

	public String getUserDisplayName();

	public String getUserUrl(String user);

	public String getTypesNamespace();

	public String addUserToProjectWithRole(ServerSetupTestCase.User user, String projectUrl,
			String role, String format);

	public void switchToUser(String username, String password);


	public void switchToDefaultUser();

	public String createProjectArea(String projectName);

	public void setDefaultProject(String projectUrl);

	public String createProjectLink(String projectUrl, LinksDocument.Link link);

	public CreatedResource createArtifact(String config, String title, 
			String description, Artifact artifact, int numCols);

	/**
	 * Unlike the other artifact creators, this one takes the type model first and the config
	 * second, then the raw content bytes together with their MIME type string.
	 */
	public CreatedResource createWrappedResource(IRRMTestProjectTypeModel model, String config,
			String title, String description, String mimeType, byte[] content);

	/**
	 * fromUrls comes last as varargs, so callers may pass any number of them, including none,
	 * after the to argument.
	 */
	public CreatedResource createCollection(String config, String title, String description,
			IRRMTestProjectTypeModel model,
			String projectUrl, String to, String ... fromUrls);

	/**
	 * Takes ten parameters, among them a Module, a boolean invalid flag, and both a saved version
	 * and a saved version name, and returns a CreatedModule, the same type that fetchModule and
	 * updateModuleBinding return.
	 */
	public CreatedModule createModule(String config, String title, String description,
			IRRMTestProjectTypeModel model, String folderUrl,
			String headerUrl, String savedVersion, Module module,
			boolean invalid, String savedVersionName);

	public CreatedModule updateModuleBinding(String config, String moduleUrl, Binding binding);
	
	public String createView(String config, Module v, Scope scope, String projectUrl, String projectName);

	public String createLink(String config, String projectUrl,
			String projectName, String link, boolean oslc, boolean oneway,
			String type);

	/**
	 * Shares the first six parameters of createLink, including the oslc and oneway flags, and
	 * replaces its final type argument with createType followed by moduleUrl.
	 */
	public String createOslcLink(String config, String projectUrl,
			String projectName, String link, boolean oslc, boolean oneway,
			String createType, String moduleUrl);


	/**
	 * Overloaded by createSuspectProfile(int, String...) further down, which returns a
	 * SuspectProfile object rather than a String.
	 */
	public String createSuspectProfile(String config, String project,
			String title);
	public String createSuspectEntry(String config, String entryFolderUrl, String profile, String suspect);

	public String createLock(Lock lock);

	public String createLinkType(String project, String typeName, String reverseTypeName);
	public ProjectLinkTypes getProjectLinkTypes(String projectUrl);

	public String createTag(String config, String artifactUrl,
			Scope scope, String[] tag);

	public String createComment(String config, String parentURL, String title,
			String XHTMLValue,String[] openIds, String previousCommentUrl,
			String incomingLinks, String outgoingLinks, String mentions);

	public SuspectProfile createSuspectProfile(int num, String ... others);

	public String createFolder(String projectUrl, String  parent);
	public void addToFolder(String projectUrl, String  pm, String artifactUrl);

	public String createBaseline(String parentUrl);
	
	public String createAttDef(String config, IRRMTestProjectTypeModel.ArtifactProperty ap, String typeNamespace, String typeName, IRRMTestProjectTypeModel.AdFlag ... flags);

	public String createAttType(String name, String description, Resource facet);

	/**
	 * This varargs form takes only the enumeration values; the overload with two arrays below also
	 * takes a separate sameAs array.
	 */
	public String createEnumAttType(String name, String description, String typeXmlns,
			String ... enumVals);

	/**
	 * The enumeration values arrive as a List and the sameAs values as varargs, the reverse of the
	 * array-based overload's arrangement.
	 */
	public String createEnumAttTypeWithSameAsValues(String name, String description, String typeXmlns,
			List<String>  enumValues, String ... sameAsValues);

	public String createEnumAttType(String name, String description,
			String namespaceUrl, String[] enumVals, String[] sameAs);

	public String createObjectType(String typeName, String description,
			String super_, PreferredModuleContent ms,
			String... atts) ;

	public String getWellKnownDefinitionUrl(RRMType.WellKnownAttributeDefinition wellKnown, String atdURL);
	public String getSameAsTypeUrl(String typeNamespace, String typeName) ;

	public String getAttributeDefinitionRangeType(String atdURL) ;

	public InputStream getResource(String URL);
	/**
	 * One overload takes an etag alongside the URL and the other takes only the URL; both report
	 * their outcome as a boolean.
	 */
	public boolean deleteResource(String URL, String etag);
	public boolean deleteResource(String URL);

	public void deleteProject(String urL) ;

	public CreatedModule fetchModule(String u1);
	
	public Model getModel();
	
	public void teardown();

	public String getServiceProvider(String projectUrl);


}
