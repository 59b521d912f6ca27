package com.ibm.rdm.client.api.tests.modules;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.util.Calendar;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateCRUDHelper;
import com.ibm.rdm.client.api.tests.fixture.RMConfigurationFixture;
import com.ibm.rdm.client.api.tests.process.WriteAccessTestCase;
import com.ibm.rdm.client.api.tests.vvc.VVCTestCase;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.RelativeBindingTargetPosition;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateUtil;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;

import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CoreUpdateEffectsOnBindingsTest extends WriteAccessTestCase {

	/**
	 * The type of project that will be used by default
	 */
	public final static String PROJECT_TEMPLATE_AGILE = ProjectTemplateUtil.ProjectTemplates.AgileTemplate.getTemplateName();

	private String projectUri;
	private String testProject;
	private ModuleHelper moduleHelper;

	private ProjectTemplateCRUDHelper setupHelper = new ProjectTemplateCRUDHelper(this);
	private RequirementServiceTest requirementsHelper;
		
	/**
	 * In order to be able to run each test in a fresh server environment, we make
	 * this test case create a new instance of the Agile project template.
	 * 
	 * This project will be deleted in tear down to avoid clogging the server.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// create the project we use for the test
		testProject = "Agile-" + Calendar.getInstance().getTimeInMillis();
		// The project name carries the current milliseconds, so each run works in its own project.
		// tearDown deletes it.
		projectUri = setupHelper.getProjectCreateIfNotPresent(testProject, PROJECT_TEMPLATE_AGILE);
		// give the server time in case the project was just created
		think();
		
		requirementsHelper = new RequirementServiceTest();
		requirementsHelper.setCurrentProjectName(testProject);
		// The helper is a separate test case. init must run after the project exists, because it
		// needs projectUri and the configuration.
		moduleHelper = new ModuleHelper("ModuleHelper"); 
		moduleHelper.init(projectUri, testProject, getCurrentConfiguration());
	}

	public CoreUpdateEffectsOnBindingsTest(String name) {
		super(name);
	}

	@Override
	public String getProject() {
		return projectUri;
	}
	/**
	 * In order to be able to run each test in a fresh server environment, we make
	 * this test case create a new instance of the Agile project template.
	 * 
	 * This project will be deleted in tear down to avoid clogging the server
	 */
	@Override
	public void tearDown() throws Exception {
		// delete the project that was created in set up
		deleteProject(getProjectByName(testProject));
		super.tearDown();
	}
	
	/**
	 * Makes sure that updating a binding or its core generates version 2 of
	 * the binding and version 2 of the core.
	 * 
	 * The test runs once without configurations, then enables
	 * configurations on the project and runs again.
	 * @throws Exception
	 */
	public void testBindingAndCoreVersionGeneration() throws Exception {
		doTestBindingAndCoreVersionGeneration();
		
		// The same helper runs twice in one project. Folder and module names carry timestamps, so
		// the second pass does not collide with the first.
		enableConfigurations(repository, getProject());
		
		doTestBindingAndCoreVersionGeneration();
	}
	
	/**
	 * Adds a second binding that uses the same core, then updates the core and
	 * one of the bindings and verifies that both bindings and the core get new versions.
	 * @throws Exception
	 */
	public void testTwoBindingsAndCoreVersionGeneration() throws Exception {
		doTestTwoBindingsWithSameCore();
		
		enableConfigurations(repository, getProject());
		
		doTestTwoBindingsWithSameCore();
	}
	
	/**
	 * A binding in a child stream bound to the same core as a binding in the parent
	 * configuration must not be affected when the core is modified in the parent configuration.
	 */
	public void testBindingsInDifferentStreams() throws Exception {
		enableConfigurations(repository, getProject());
		// The baseline is kept so the test can return to it after working in the child stream.
		String baseline = getCurrentConfiguration();
		String moduleFolderName = "Modules4_" + Calendar.getInstance().getTimeInMillis();
		String folder = createFolder(null, moduleFolderName, getProject());
		String name = "M4_" + Calendar.getInstance().getTimeInMillis();
		Module module = createModule(getProject(), folder, getModuleType(getProject()), name);
		think();
		String bindingUrl = moduleHelper.createBinding(getCurrentConfiguration(), module, module.getStructure().getUrl(), null, false);
		assertArtifactVersions(bindingUrl, 1);
		Model bindingModel = getModel(bindingUrl);
		assertNotNull(bindingModel);
		Resource binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);		
		Statement boundArtifact = binding.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl);
		assertArtifactVersions(coreUrl, 1);
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bSourceCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(bSourceCoreVersion);		
		
		// create a new stream
		String streamName = "TestStream" + System.currentTimeMillis();
		System.out.println("Creating stream " + streamName);
		String stream = createChildConfiguration(repository, getCurrentConfiguration(), streamName, false);
		// Gives the server time to finish setting up the new stream before it is used.
		thinkPlus(2500);

		// From here on, createModule and getModel work in the stream. addBinding gets the stream
		// explicitly.
		setCurrentConfiguration(stream);
		// add a new binding to the existing core
		name = "M4_" + Calendar.getInstance().getTimeInMillis();
		Module module2 = createModule(getProject(), folder, getModuleType(getProject()), name);
		think();
		String bindingUrl2 = moduleHelper.addBinding(stream, module2, coreUrl, module2.getStructure().getUrl(), null);
		assertArtifactVersions(bindingUrl2, 1);
		Model bindingModel2 = getModel(bindingUrl2);
		assertNotNull(bindingModel2);
		Resource binding2 = bindingModel2.getResource(bindingUrl2);
		assertNotNull(binding2);		
		boundArtifact = binding2.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl2 = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl2);
		assertTrue(coreUrl.equals(coreUrl2));
		assertArtifactVersions(coreUrl2, 1);
		
		boundVersion = binding2.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bTargetCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(bTargetCoreVersion);
		
		// now modify the core and see what happens. the version of the binding and the core
		// in the baseline stream of the lineage should be updated, but the binding in the 
		// non-baseline stream should remain the same
		Timestamp changeTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
		// Switch back to the parent before editing, so the core change is made in the baseline and
		// not in the child stream.
		setCurrentConfiguration(baseline);
		
		Model model = getModel(coreUrl2);
		updateStorageAttribute(model, getProject(), WellKnownAttributeDefinition.Title, "modified core title", baseline);
		// updateStorageAttribute and removeSystemAttributes each edit a different attribute node,
		// so their order does not matter. Both must run before serializing.
		removeSystemAttributes(model, getProject(), getCurrentConfiguration());
		String requirementDoc = RRMRequirements.serializeModelToString(model);
		updateResource(coreUrl2, requirementDoc, HttpContentTypes.RdfXml.getMimeType());
		waitForEvents();
		
		assertArtifactVersions(bindingUrl, 2);
		assertArtifactVersions(coreUrl, 2);
		// the binding on the other stream should not be affected
		assertArtifactVersions(stream, bindingUrl2, 1);
		assertBindingVersion(bindingUrl, coreUrl, bSourceCoreVersion, changeTime);
		bindingModel = getModel(bindingUrl);
		binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);
		boundVersion = binding.getProperty(RRMModules.boundVersion);
		// let's make sure the new version points to the new version of the core
		String coreVersion = getLastVersionUri(coreUrl);
		assertNotNull(coreVersion);
		assertFalse(coreVersion.equals(bSourceCoreVersion));
		assertTrue(coreVersion.equals(boundVersion.getResource().getURI()));
		String createdDate = getTimestamp(bindingModel,  WellKnownAttributeDefinition.CreatedOn);
		String modifiedDate = getTimestamp(bindingModel,  WellKnownAttributeDefinition.ModifiedOn);
		Timestamp createdTime = DateFormatterUtil.parseTimeXSD(DateFormatUtil.addMilliseconds(createdDate));
		Timestamp modifiedTime = DateFormatterUtil.parseTimeXSD(DateFormatUtil.addMilliseconds(modifiedDate));
		// The change must sit between the binding's creation and its latest modification.
		assertTrue(modifiedTime.after(changeTime));
		assertTrue(createdTime.before(changeTime));
		
		// in the child stream the binding should remain the same
		setCurrentConfiguration(stream);
		// false: in the child stream the core version must be unchanged and ModifiedOn still
		// before changeTime.
		assertBindingVersion(bindingUrl, coreUrl, bSourceCoreVersion, changeTime, false);
		
	}
	
	public void testBindingAndCoreUpdatesInCS() throws Exception {
		
		enableConfigurations(repository, getProject());
		
		String changesetUrl = createChangeset(repository, getCurrentConfiguration(), "CS_" + Calendar.getInstance().getTimeInMillis());
		
		doTestBindingAndCoreUpdatesInCS(changesetUrl);
	}
	
	public void testBindingAndCoreUpdatesUponCSdelivery() throws Exception {
		enableConfigurations(repository, getProject());
		
		String baseline = getCurrentConfiguration();
		
		BindingInfo b1info = prepareSimpleModule(baseline, /*new Core within this folder*/ null);

		// create a new stream
		String stream2 = createChildConfiguration(repository, baseline, "Second Stream " + Calendar.getInstance().getTimeInMillis());
		// This binding in stream2 is bound to the core created for b1info, so both streams share
		// one core.
		BindingInfo b2info = prepareSimpleModule(stream2, b1info.getCoreUrl()); 
		
		// create a CS for the change. we will use this changeset as the source for the subsequent deliver operation.
		String changesetUrl = createChangeset(repository, baseline, "CS_" + Calendar.getInstance().getTimeInMillis());
		
		// Order matters. The changeset is first delivered into the baseline, which updates the
		// shared core there. Then the baseline is delivered into stream2, whose binding is bound
		// to that same core. Swapping the calls would deliver a baseline without the core change.
		doTestCSdeliveryAndImpactOnExistingBindings(changesetUrl, baseline, b1info);
		doTestDeliveryAndImpactOnExistingBindings(baseline, stream2, b2info);
		
	}
	
	private void doTestDeliveryAndImpactOnExistingBindings(String baseline, String stream2, BindingInfo b2info) throws Exception {
		// switch to the second stream, where we are going to deliver the baseline
		setCurrentConfiguration(stream2);
		moduleHelper.setCurrentConfiguration(stream2);
		assertArtifactVersions(b2info.getBindingUrl(), 1);
		
		Timestamp deliverTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		RMConfigurationFixture rmcFixture = new RMConfigurationFixture(this);
		// Delivers the baseline into stream2.
		rmcFixture.performDeliverOperation(repository, baseline, stream2,  false);
		waitForEvents();
		// Extra wait after deliver, before counting versions.
		thinkPlus(5000);

		// if the parent core has been updated by a new version installed by deliver then 
		// the binding gets a new version too
		assertArtifactVersions(b2info.getBindingUrl(), 2);
		assertArtifactVersions(b2info.getCoreUrl(), 2);
		// but now the binding version has to be updated
		assertBindingVersion(b2info.getBindingUrl(), b2info.getCoreUrl(), b2info.getCoreVersion(), deliverTimestamp, true);
		
		
	}

	/**
	 * stream2 is the delivery target. The caller passes the baseline here.
	 */
	private void doTestCSdeliveryAndImpactOnExistingBindings(String changesetUrl, String stream2, BindingInfo b1info) throws Exception {
		setCurrentConfiguration(changesetUrl);
		moduleHelper.setCurrentConfiguration(changesetUrl);
		
		Timestamp modifyTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		
		Model model = getModel(b1info.getCoreUrl(), changesetUrl);
		updateStorageAttribute(model, getProject(), WellKnownAttributeDefinition.Title, "modified core title in CS", changesetUrl);
		removeSystemAttributes(model, getProject(), changesetUrl);
		String requirementDoc = RRMRequirements.serializeModelToString(model);
		updateResource(b1info.getCoreUrl(), requirementDoc, HttpContentTypes.RdfXml.getMimeType());
		
		waitForEvents();
		
		// trials and binding versions are generated also under open changesets
		assertArtifactVersions(b1info.getBindingUrl(), 2);
		assertArtifactVersions(b1info.getCoreUrl(), 2);
		
		Model bindingModel = getModel(b1info.getBindingUrl());
		assertNotNull(bindingModel);
		Resource binding = bindingModel.getResource(b1info.getBindingUrl());
		assertNotNull(binding);		
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String newCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(newCoreVersion);
		
		// in the CS they have to be the same
		assertBindingVersionInCS(b1info.getBindingUrl(), b1info.getCoreUrl(), newCoreVersion, modifyTimestamp);
		
		// switch to the target stream, where we are going to deliver the CS
		setCurrentConfiguration(stream2);
		moduleHelper.setCurrentConfiguration(stream2);

		modifyTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		RMConfigurationFixture rmcFixture = new RMConfigurationFixture(this);
		// Delivers the changeset into the target configuration.
		rmcFixture.performDeliverOperation(repository, changesetUrl, stream2,  true);
		waitForEvents();
		thinkPlus(5000);

		// the deliver does not create further versions of the binding and the core
		assertArtifactVersions(b1info.getBindingUrl(), 2);
		assertArtifactVersions(b1info.getCoreUrl(), 2);
		// and the binding keeps the version created in the changeset
		assertBindingVersion(b1info.getBindingUrl(), b1info.getCoreUrl(), newCoreVersion, modifyTimestamp, false);
	}

	/**
	 * @return the module type, created if it does not exist yet
	 */
	protected ObjectType getModuleType(String projectUrl, String configurationUrl) throws Exception {
		// Looked up in the given configuration and created only when the lookup returns null.
		String title = "Requirement Specification";
		ObjectType handle = getObjectType(projectUrl, title, configurationUrl);
		if (handle == null) {
			handle = createModuleType(projectUrl, title);
		}
		return handle;
	}
	
	/**
	 * Holds the binding, its core and the core version the binding was bound to when it was
	 * created.
	 */
	private class BindingInfo {
		
		private String bindingUrl;
		private String coreUrl;
		private String lastCoreVersion;
		
		public BindingInfo(String bindingUrl, String coreUrl) {
			this.bindingUrl = bindingUrl;
			this.coreUrl = coreUrl;
		}
		
		public String getCoreVersion() {
			return lastCoreVersion;
		}
		
		public void setCoreVersion(String version) {
			lastCoreVersion = version;
		}

		public String getBindingUrl() {
			return bindingUrl;
		}

		public String getCoreUrl() {
			return coreUrl;
		}
		
	}

	/**
	 * If coreUrl is null or blank, the new binding gets a core of its own. Otherwise it is bound
	 * to the given core. coreUrl is then reread from the server, so the returned info always
	 * carries the core actually bound.
	 */
	private BindingInfo prepareSimpleModule(String stream, String coreUrl) throws Exception {
		setCurrentConfiguration(stream);
		moduleHelper.setCurrentConfiguration(stream);

		String moduleFolderName = "Modules6_" + Calendar.getInstance().getTimeInMillis();
		String folder = createFolder(null, moduleFolderName, getProject(),null,stream);
		String name = "M6_" + Calendar.getInstance().getTimeInMillis();
		Module module = createModule(getProject(), folder, getModuleType(getProject(), stream), name);
		think();
		
		String bindingUrl = null;
		if ( CharUtil.isNullOrBlank(coreUrl)) {
			bindingUrl = moduleHelper.createBinding(stream, module, module.getStructure().getUrl(), null, false);
		} else {
			bindingUrl = moduleHelper.addBinding(stream, module, coreUrl, module.getStructure().getUrl(), null);
		}
		
		assertArtifactVersions(bindingUrl, 1);
		Model bindingModel = getModel(bindingUrl);
		assertNotNull(bindingModel);
		Resource binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);		
		Statement boundArtifact = binding.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		coreUrl = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl);
		assertArtifactVersions(coreUrl, 1);
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bSourceCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(bSourceCoreVersion);		

		BindingInfo bi = new BindingInfo(bindingUrl, coreUrl);
		bi.setCoreVersion(bSourceCoreVersion);
		return bi;
	}


	/**
	 * Everything, from the folder to the core update, happens inside the changeset. Both artifacts
	 * must reach version 2.
	 */
	private void doTestBindingAndCoreUpdatesInCS(String changesetUrl)
			throws Exception {
		setCurrentConfiguration(changesetUrl);
		moduleHelper.setCurrentConfiguration(changesetUrl);
		
		String moduleFolderName = "Modules5_" + Calendar.getInstance().getTimeInMillis();
		String folder = createFolder(null, moduleFolderName, getProject(),null,changesetUrl);
		String name = "M5_" + Calendar.getInstance().getTimeInMillis();
		Module module = createModule(getProject(), folder, getModuleType(getProject(), changesetUrl), name);
		think();
		
		String bindingUrl = moduleHelper.createBinding(changesetUrl, module, module.getStructure().getUrl(), null, false);
		
		assertArtifactVersions(bindingUrl, 1);
		Model bindingModel = getModel(bindingUrl, changesetUrl);
		assertNotNull(bindingModel);
		Resource binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);		
		Statement boundArtifact = binding.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl);
		assertArtifactVersions(coreUrl, 1);
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bindingCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(bindingCoreVersion);
		
		// now modify the core and see what happens. the versions of the binding and the core
		// have to be updated also under a changeset.
		Timestamp changeTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		Model model = getModel(coreUrl, changesetUrl);
		updateStorageAttribute(model, getProject(), WellKnownAttributeDefinition.Title, "modified core title", changesetUrl);
		removeSystemAttributes(model, getProject(), changesetUrl);
		String requirementDoc = RRMRequirements.serializeModelToString(model);
		updateResource(coreUrl, requirementDoc, HttpContentTypes.RdfXml.getMimeType());
		waitForEvents();
		
		// trials and binding versions are generated also under open changesets
		assertArtifactVersions(bindingUrl, 2);
		assertArtifactVersions(coreUrl, 2);
		// bindingCoreVersion is the version read before the update. assertBindingVersionInCS
		// requires the core's last version to still equal it.
		assertBindingVersionInCS(bindingUrl, coreUrl, bindingCoreVersion, changeTimestamp);
	}
	
	/**
	 * Shorthand for the case where the change must have produced a new version.
	 */
	private void assertBindingVersion(String bindingUrl, String coreUrl, String previousBindingCoreVersion, Timestamp change ) throws Exception {
		assertBindingVersion(bindingUrl, coreUrl, previousBindingCoreVersion, change, true);
	}
	
	/**
	 * This method asserts things relative to non-CS changes. 
	 * @param bindingUrl
	 * @param coreUrl
	 * @param previousBindingCoreVersion
	 * @param change
	 * @param newVersion
	 * @throws Exception
	 */
	private void assertBindingVersion(String bindingUrl, String coreUrl, String previousBindingCoreVersion, Timestamp change, boolean newVersion ) throws Exception {
		Model bindingModel = getModel(bindingUrl);
		Resource binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);		
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		// let's make sure the new version points to the new version of the core
		String coreVersion = getLastVersionUri(coreUrl);
		assertNotNull(coreVersion);
		if (newVersion)	{
			assertFalse(coreVersion.equals(previousBindingCoreVersion));
		} else {
			assertTrue(coreVersion.equals(previousBindingCoreVersion));			
		}
		assertTrue(coreVersion.equals(boundVersion.getResource().getURI()));
		String createdDate = getTimestamp(bindingModel,  WellKnownAttributeDefinition.CreatedOn);
		String modifiedDate = getTimestamp(bindingModel,  WellKnownAttributeDefinition.ModifiedOn);
		Timestamp createdTime = DateFormatterUtil.parseTimeXSD(DateFormatUtil.addMilliseconds(createdDate));
		Timestamp modifiedTime = DateFormatterUtil.parseTimeXSD(DateFormatUtil.addMilliseconds(modifiedDate));
		if (newVersion) {
			assertTrue(modifiedTime.after(change));
		} else {
			assertTrue(modifiedTime.before(change));
		}
		assertTrue(createdTime.before(change));
	}

	/**
	 * This method asserts things relative to a changeset. 
	 * @param bindingUrl
	 * @param coreUrl
	 * @param previousBindingCoreVersion
	 * @param change
	 * @throws Exception
	 */
	private void assertBindingVersionInCS(String bindingUrl, String coreUrl, String previousBindingCoreVersion, Timestamp change ) throws Exception {
		Model bindingModel = getModel(bindingUrl);
		Resource binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);		
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		// let's make sure the new version points to the new version of the core
		String coreVersion = getLastVersionUri(coreUrl);
		assertNotNull(coreVersion);
		// Unlike assertBindingVersion, inside a changeset the core's last version URI must equal
		// the given version, while ModifiedOn must still move past change. CreatedOn must stay
		// before it.
		assertTrue(coreVersion.equals(previousBindingCoreVersion));			
		assertTrue(coreVersion.equals(boundVersion.getResource().getURI()));
		String createdDate = getTimestamp(bindingModel,  WellKnownAttributeDefinition.CreatedOn);
		String modifiedDate = getTimestamp(bindingModel,  WellKnownAttributeDefinition.ModifiedOn);
		Timestamp createdTime = DateFormatterUtil.parseTimeXSD(DateFormatUtil.addMilliseconds(createdDate));
		Timestamp modifiedTime = DateFormatterUtil.parseTimeXSD(DateFormatUtil.addMilliseconds(modifiedDate));
		assertTrue(modifiedTime.after(change));
		assertTrue(createdTime.before(change));
	}
	
	/**
	 * Two bindings, each with its own core. Changing binding 1 bumps binding 1 and core 1.
	 * Changing core 2 bumps binding 2 and core 2.
	 */
	private void doTestBindingAndCoreVersionGeneration() throws Exception {
		String moduleFolderName = "Modules2_" + Calendar.getInstance().getTimeInMillis();
		String folder = createFolder(null, moduleFolderName, getProject());
		String name = "M2_" + Calendar.getInstance().getTimeInMillis();
		Module module = createModule(getProject(), folder, getModuleType(getProject()), name);
		think();
		String bindingUrl = moduleHelper.createBinding(getCurrentConfiguration(), module, module.getStructure().getUrl(), null, false);
		
		assertArtifactVersions(bindingUrl, 1);
		Model bindingModel = getModel(bindingUrl);
		assertNotNull(bindingModel);
		Resource binding = bindingModel.getResource(bindingUrl);
		assertNotNull(binding);		
		Statement boundArtifact = binding.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl);
		assertArtifactVersions(coreUrl, 1);
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bSourceCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(bSourceCoreVersion);
		
		// create another binding with a core of its own
		String bindingUrl2 = moduleHelper.createBinding(getCurrentConfiguration(), module, module.getStructure().getUrl(), null, false);
		assertArtifactVersions(bindingUrl2, 1);
		Model bindingModel2 = getModel(bindingUrl2);
		assertNotNull(bindingModel2);
		Resource binding2 = bindingModel2.getResource(bindingUrl2);
		assertNotNull(binding2);		
		boundArtifact = binding2.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl2 = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl2);
		assertArtifactVersions(coreUrl2, 1);
		boundVersion = binding2.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bTargetCoreVersion = boundVersion.getResource().getURI();
		assertNotNull(bTargetCoreVersion);
		
		// now modify the first binding and see what happens. the versions of the binding and the core
		// should be bumped
		Timestamp changeTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		Binding b = moduleHelper.getBinding(bindingUrl, getCurrentConfiguration());
		// Setting the heading flag is the change that triggers the new versions.
		b.setHeading(true);
		moduleHelper.updateBinding(getCurrentConfiguration(), module,  b);
		waitForEvents();

		assertArtifactVersions(bindingUrl, 2);
		assertArtifactVersions(coreUrl, 2);
		assertBindingVersion(bindingUrl, coreUrl, bSourceCoreVersion, changeTimestamp );
		
		// now modify the core and see what happens. the versions of the binding and the core
		// have to be updated also
		bSourceCoreVersion = bTargetCoreVersion;
		changeTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		Model model = getModel(coreUrl2);
		updateStorageAttribute(model, getProject(), WellKnownAttributeDefinition.Title, "modified core title", getCurrentConfiguration());
		removeSystemAttributes(model, getProject(), getCurrentConfiguration());
		String requirementDoc = RRMRequirements.serializeModelToString(model);
		updateResource(coreUrl2, requirementDoc, HttpContentTypes.RdfXml.getMimeType());
		waitForEvents();
		
		assertArtifactVersions(bindingUrl2, 2);
		assertArtifactVersions(coreUrl2, 2);
		assertBindingVersion(bindingUrl2, coreUrl2, bSourceCoreVersion, changeTimestamp);
	}
	
	/**
	 * This method asserts things relative to non-CS changes. 
	 * We modify the binding and/or core.
	 * @throws Exception
	 */
	private void doTestTwoBindingsWithSameCore() throws Exception {
		String moduleFolderName = "Modules3_" + Calendar.getInstance().getTimeInMillis();
		String folder = createFolder(null, moduleFolderName, getProject());
		String name = "M3_" + Calendar.getInstance().getTimeInMillis();
		Module module1 = createModule(getProject(), folder, getModuleType(getProject()), name);
		String module1Url = module1.getUrl();
		think();
		name = "M3_" + Calendar.getInstance().getTimeInMillis();
		Module module2 = createModule(getProject(), folder, getModuleType(getProject()), name);
		String module2Url = module2.getUrl();
		think();

		String bindingUrl1 = moduleHelper.createBinding(getCurrentConfiguration(), module1, module1.getStructure().getUrl(), null, false);
		
		assertArtifactVersions(bindingUrl1, 1);
		Model bindingModel = getModel(bindingUrl1);
		assertNotNull(bindingModel);
		Resource binding = bindingModel.getResource(bindingUrl1);
		assertNotNull(binding);		
		Statement boundArtifact = binding.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl1 = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl1);
		assertArtifactVersions(coreUrl1, 1);
		Statement boundVersion = binding.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bindingCoreVersion1 = boundVersion.getResource().getURI();
		assertNotNull(bindingCoreVersion1);

		String bindingUrl2 = moduleHelper.addBinding(getCurrentConfiguration(), module2, coreUrl1, module2.getStructure().getUrl(), null);
		assertArtifactVersions(bindingUrl2, 1);
		Model bindingModel2 = getModel(bindingUrl2);
		assertNotNull(bindingModel2);
		Resource binding2 = bindingModel2.getResource(bindingUrl2);
		assertNotNull(binding2);		
		boundArtifact = binding2.getProperty(RRMModules.boundArtifact);
		assertNotNull(boundArtifact);
		String coreUrl2 = boundArtifact.getResource().getURI();
		assertNotNull(coreUrl2);
		// addBinding must reuse the given core rather than create one. The core stays at version
		// 1.
		assertTrue(coreUrl1.equals(coreUrl2));
		assertArtifactVersions(coreUrl2, 1);
		boundVersion = binding2.getProperty(RRMModules.boundVersion);
		assertNotNull(boundVersion);
		String bindingCoreVersion2 = boundVersion.getResource().getURI();
		assertNotNull(bindingCoreVersion2);
		
		// now modify the core and see what happens. the versions of the binding and the core
		// have to be updated also
		Timestamp changeTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		Model model = getModel(coreUrl2);
		updateStorageAttribute(model, getProject(), WellKnownAttributeDefinition.Title, "modified core title", getCurrentConfiguration());
		removeSystemAttributes(model, getProject(), getCurrentConfiguration());
		String requirementDoc = RRMRequirements.serializeModelToString(model);
		updateResource(coreUrl2, requirementDoc, HttpContentTypes.RdfXml.getMimeType());
		waitForEvents();
		// Extra wait here because two bindings must be updated after the core change.
		thinkPlus(5000);
		
		// One core update bumps every binding bound to it. Both bindings and the shared core go
		// from 1 to 2.
		assertArtifactVersions(bindingUrl1, 2);
		assertArtifactVersions(bindingUrl2, 2);
		assertArtifactVersions(coreUrl2, 2);
		assertBindingVersion(bindingUrl2, coreUrl2, bindingCoreVersion2, changeTimestamp);
		assertBindingVersion(bindingUrl1, coreUrl1, bindingCoreVersion1, changeTimestamp);

		
		// now modify the first binding and see what happens. the versions of the bindings and the core
		// should be bumped
		changeTimestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		Binding b = moduleHelper.getBinding(bindingUrl1, getCurrentConfiguration());
		b.setHeading(true);
		moduleHelper.updateBinding(getCurrentConfiguration(), module1,  b);
		waitForEvents();

		// Updating one binding also bumps the other binding on the same core, so all three
		// artifacts reach version 3.
		assertArtifactVersions(bindingUrl1, 3);
		assertArtifactVersions(bindingUrl2, 3);
		assertArtifactVersions(coreUrl1, 3);
		// The previous core versions passed here are the ones from creation, so the "differs"
		// check still holds after two updates.
		assertBindingVersion(bindingUrl1, coreUrl1, bindingCoreVersion1, changeTimestamp );
		assertBindingVersion(bindingUrl2, coreUrl2, bindingCoreVersion2, changeTimestamp );

		// The modules are deleted here, while the project itself is removed in tearDown.
		deleteResource(module1Url, repository, getProject(), getCurrentConfiguration());
		deleteResource(module2Url, repository, getProject(), getCurrentConfiguration());
	}

	/**
	 * Returns the RDF.value of the first attribute node whose attribute definition is wka. Throws
	 * if the model has no such node.
	 */
	private String getTimestamp(Model model, WellKnownAttributeDefinition wka) {
		String definitionUrl = getWellKnownDefinitionUrl(wka, getProject(), getCurrentConfiguration()).getURI();
		StmtIterator defIterator = model.listStatements(null, RRMRequirements.hasAttrDef, model.createResource(definitionUrl));
		Statement titleComponent = defIterator.nextStatement();
		Resource title = titleComponent.getSubject();
		String text = title.getProperty(RDF.value).getObject().asLiteral().getValue().toString();
		return text;
	}
	
	/**
	 * Changes the model in place. Only the first node with the given definition is changed.
	 */
	private void updateStorageAttribute(Model model, String projectUri, WellKnownAttributeDefinition attrDef, String newName, String configurationUri){
		StmtIterator defIterator = model.listStatements(null, RRMType.hasAttrDef, getWellKnownUrl(attrDef.getResource().getURI(), projectUri, configurationUri));
		Statement titleComponent = defIterator.next();
		Resource title = titleComponent.getSubject();
		Statement name = (Statement) title.getProperty(RDF.value);
		
		name.changeObject(newName);
	}
	
	private void removeSystemAttributes(Model model, String projectUri, String configurationUri){
		removeStorageAttribute(model, projectUri, WellKnownAttributeDefinition.CreatedOn, configurationUri);
		removeStorageAttribute(model, projectUri, WellKnownAttributeDefinition.Creator, configurationUri);
		removeStorageAttribute(model, projectUri, WellKnownAttributeDefinition.Identifier, configurationUri);
		removeStorageAttribute(model, projectUri, WellKnownAttributeDefinition.Contributor, configurationUri);
		removeStorageAttribute(model, projectUri, WellKnownAttributeDefinition.ModifiedOn, configurationUri);
	}

	/**
	 * Removes the first statement that refers to the attribute node, then every statement about
	 * the node itself. Throws if the model has no node for attrDef.
	 */
	private void removeStorageAttribute(Model model, String projectUri, WellKnownAttributeDefinition attrDef, String configurationUri){
		StmtIterator defIterator = model.listStatements(null, RRMType.hasAttrDef, getWellKnownUrl(attrDef.getResource().getURI(), projectUri, configurationUri));
		Statement titleComponent = defIterator.next();
		Resource toBeRemoved = titleComponent.getSubject();
		StmtIterator references = model.listStatements((Resource) null, null, toBeRemoved);
		Statement reference = references.nextStatement();
		model.remove(reference);
		model.removeAll(toBeRemoved, null, null);
	}
	/**
	 * Waits until the server has processed the events caused by updates
	 * to the core and the bindings.
	 */
	private void waitForEvents() {
		// All waits for server-side event processing go through here.
		thinkFlush();
	}

	private void assertArtifactVersions(String artifactUrl, int expectedCount) throws Exception {
		assertArtifactVersions(getCurrentConfiguration(), artifactUrl, expectedCount);
	}	
	
	private void assertArtifactVersions(String configurationUri, String artifactUrl, int expectedCount) throws Exception {
		// The artifact URL is passed as a query parameter to the revisions service. Each
		// /feed/entry in the returned feed counts as one version.
		String revisionsUrl = repository.getUrlString() + "vvcrevisions?url=";
		RestResponse revisionsResponse =
			getResourceResponse(revisionsUrl + artifactUrl, configurationUri);
		
		Document feedDoc = XMLUtil.parse(revisionsResponse.getStream(), false);
		NodeList entries = XPathParser.findNodes("/feed/entry", feedDoc);
		assertEquals(expectedCount, entries.getLength());
	}

	/**
	 * Test case used only as a helper against the outer test's project. It exposes binding
	 * operations publicly.
	 */
	public static class ModuleHelper extends VVCTestCase {
		
		public ModuleHelper(String name) {
			super(name);
		}

		@Override
		public String createBinding(String configurationUrl, Module module, String parentUrl, RelativeBindingTargetPosition targetRelativePosition, boolean asExisting) throws Exception {
			return super.createBinding(configurationUrl, module, parentUrl, targetRelativePosition, asExisting);
		}
		
		/**
		 * The new binding is created under parentUrl with its bound artifact set to coreModuleUrl,
		 * so it shares that core. A 201 status is expected.
		 */
		public String addBinding(String configurationUrl, Module module, String coreModuleUrl, String parentUrl, RelativeBindingTargetPosition targetRelativePosition) throws Exception {
			Binding b = new Binding();
			b.setUrl("");
			b.setBoundArtifact(coreModuleUrl);
			Model model = b.getModel();
			String payload = BaseJenaServiceClient.serialize(model);
			String moduleUrl = fixture.createResource(repository, parentUrl, project, configurationUrl, payload, 201);
			return moduleUrl;
		}

		public void updateBinding(String configurationUrl, Module module, Binding binding) throws Exception {
			Model bindingModel1 = binding.getModel();
			// A 200 status is expected.
			fixture.updateBinding(repository, getProject(), binding.getUrl(), bindingModel1, 200);
		}

		public Binding getBinding(String bindingUrl, String configurationUrl) throws Exception {
			return fixture.getBinding(bindingUrl, configurationUrl);
		}

		public void setProject(String projectName) {
			project = projectName;
		}

		public String getProject() {
			return project;
		}

		/**
		 * Left empty. The project comes from init.
		 */
		protected void setupProject() throws Exception {
			
		}
		
		public void init(String projectUri, String projectName, String configuration) throws Exception {

			// shouldCreateProjectArea is cleared and the project set before super.setUp, so the
			// helper's setup works in the project the outer test already created. Setting them
			// afterwards would be too late for setUp to see.
			shouldCreateProjectArea = false;

			setProject(projectUri);

			super.setUp();

			// Project name and configuration are set after super.setUp, so nothing setUp assigns
			// can override them.
			setCurrentProjectName(projectName);
			setCurrentConfiguration(configuration);			
		}
		
		@Override
		public ObjectType getObjectType(String projectArea, String objectName)
		{
			// always look up the "Feature" type, whatever name is asked for
			return super.getObjectType(projectArea, "Feature");
		}
	}

}
