package com.ibm.team.lpa.app.migration;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IResourceCollector;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.ResourceFilter;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.templates.internal.Template;
import com.ibm.team.lpa.common.clients.LastModifiedHelper;
import com.ibm.team.lpa.common.jfs.resources.AbstractResource;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Command that can update LPA sample templates with the latest version.
 */
public class UpdateLPASampleTemplatesCommand extends LocalRepositoryCommand {

	/**
	 * return code if the database does not exist
	 */
	public static final int RC_DATABASE_DOES_NOT_EXIST = 1;

	/**
	 * return code if login failed
	 */
	public static final int RC_FAILED_TO_LOGIN = 2;

	/**
	 * return code if the command failed because the server is running.
	 */
	public static final int RC_SERVER_IS_RUNNING = 3;

	/**
	 * return code if the command failed while updating templates
	 */
	public static final int RC_FAILED_TO_UPDATE_TEMPLATES = 4;

	protected static final Log logger = LogFactory
			.getLog(UpdateLPASampleTemplatesCommand.class);

	private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();
	
	// the original sample templates; existing templates with these ids or names are deleted before the new ones are deployed
	private static final String[] ORIGINAL_SAMPLE_TEMPLATE_IDS = { "com.ibm.team.sample.money.matters",
		"com.ibm.team.sample.money.matters.ccm", 
		"com.ibm.team.sample.money.matters.ccm.qm",
		"com.ibm.team.sample.money.matters.ccm.rm",
		"com.ibm.team.sample.money.matters.qm.rm", "com.ibm.team.sample.money.matters.qm",
		"com.ibm.team.sample.money.matters.rm", "com.ibm.team.sample.money.matters.2012",
		"com.ibm.team.sample.money.matters.am.ccm", 
		"com.ibm.team.sample.money.matters.am.ccm.qm",
		"com.ibm.team.sample.money.matters.am.ccm.rm",
		"com.ibm.team.sample.money.matters.am.qm.rm", 
		"com.ibm.team.sample.money.matters.am.qm",
		"com.ibm.team.sample.money.matters.am.rm",
		"com.ibm.team.sample.money.matters.am",
		"com.ibm.team.sample.relmbasic.cm_pd_qm_rm", 
		"com.ibm.team.sample.relmbasic.cm_pd_qm",
		"com.ibm.team.sample.relmbasic.cm_pd_rm",
		"com.ibm.team.sample.relmbasic.cm_pd",
		"com.ibm.team.sample.relmbasic.pd_qm_rm",
		"com.ibm.team.sample.relmbasic.pd_qm",
		"com.ibm.team.sample.relmbasic.pd_rm",
		"com.ibm.team.sample.relmbasic.pd", };

	
	// the sample templates that are deployed by this command
	public static final String[] NEW_SAMPLE_TEMPLATES = { "mtm.template.am_cm_qm_rm",
		"mtm.template.am_cm_qm",
		"mtm.template.am_cm_rm",
		"mtm.template.am_cm",
		"mtm.template.am_qm_rm",
		"mtm.template.am_qm",
		"mtm.template.am_rm",
		"mtm.template.am",
		"mtm.template.cm_qm_rm", 
		"mtm.template.cm_qm",
		"mtm.template.cm_rm",
		"mtm.template.cm",
		"mtm.template.qm_rm",
		"mtm.template.qm",
		"mtm.template.rm",
		"mtm_enterprise.template.am_cm_qm_rm",
		"mtm_enterprise.template.am_cm_qm",
		"mtm_enterprise.template.am_cm_rm",
		"mtm_enterprise.template.am_cm",
		"mtm_enterprise.template.am_qm_rm",
		"mtm_enterprise.template.am_qm",
		"mtm_enterprise.template.am_rm",
		"mtm_enterprise.template.am",	
		"mtm_enterprise.template.cm_qm_rm",
		"mtm_enterprise.template.cm_qm",
		"mtm_enterprise.template.cm_rm",
		"mtm_enterprise.template.cm",
		"mtm_enterprise.template.qm_rm",
		"mtm_enterprise.template.qm",
		"mtm_enterprise.template.rm",
		"relmbasic.template.cm_pd_qm_rm",
		"relmbasic.template.cm_pd_qm",
		"relmbasic.template.cm_pd_rm",
		"relmbasic.template.cm_pd",
		"relmbasic.template.pd_qm_rm",
		"relmbasic.template.pd_qm",
		"relmbasic.template.pd_rm",
		"relmbasic.template.pd",
		};
	
	
	/**
	 * a collector that accepts all storage areas for Planning templates, as required by a storage service query
	 */
	class StorageCollector implements IResourceCollector {
		private ArrayList<String> lpaTemplateStorageAreas = new ArrayList<String>();

		public boolean acceptResource(String storageAreaName) {
			// Only areas matching the LPA prefix and ".templates" suffix are recorded, but true is
			// returned for all so the query visits every area.
			if (storageAreaName.startsWith("com.ibm.team.lpa.")
					&& storageAreaName.endsWith(".templates")) {

				logger.debug("found LPA Templates storage area "
						+ storageAreaName);
				lpaTemplateStorageAreas.add(storageAreaName);
			}
			return true;
		}

		public ArrayList<String> getLPATemplateStorageAreas() {
			return lpaTemplateStorageAreas;
		}
	}

	protected List<String> storageAreas = new ArrayList<String>();

	protected int execute() throws Exception {
		boolean loginSuccessful = false;
		try {
			// The checks run in a fixed order and each failure returns its own code: server
			// running 3, no database 1, login failed 2, not JTS 4. Login is attempted only after
			// the database is known to exist.
			setDoNotStartServerOnVersionMismatchError();
			TeamServiceRegistry.INSTANCE.start(new String[0]);

			if (isServerRunning()) {
				return RC_SERVER_IS_RUNNING;
			}

			if (!databaseExists()) {
				logDatabaseDoesNotExistMessage();
				return RC_DATABASE_DOES_NOT_EXIST;
			}

			loginSuccessful = login();
			if (!loginSuccessful) {
				return RC_FAILED_TO_LOGIN;
			}
			
			// Sample templates are updated only on a Jazz Team Server; other servers get
			// RC_FAILED_TO_UPDATE_TEMPLATES without any change.
			if( !isRunningInJTS() ){
				logCommandCanBeExecutedOnlyOnJTS();
				return RC_FAILED_TO_UPDATE_TEMPLATES;
			}
            
			try {
				updateTemplates();
				logUpdatedSuccessfully();
			} catch (Exception e) {
				String MSG = Messages
						.getServerString("UpdateLPASampleTemplatesCommand.FailedToUpdateTemplates"); //$NON-NLS-1$
				logError(MSG, e);
				return RC_FAILED_TO_UPDATE_TEMPLATES;
			}

		} finally {
			// Logout runs only when login succeeded, including on every early return after it.
			if (loginSuccessful) {
				logout();
			}
		}
		// Zero means all templates were removed and redeployed.
		return 0;
	}

	private boolean isRunningInJTS() {
		IServerDescriptionService serverDescService = (IServerDescriptionService)getService(IServerDescriptionService.class);    	
    	return serverDescService.isThisJazzTeamServer();
	}

	private void updateTemplates() throws JfsException, IOException,
			SAXException, TransformerException, ParserConfigurationException {

		Properties props = readPropertiesFile(getTeamserverProperties());
		// A missing properties file or a missing area name ends the update with an IOException.
		// execute turns that into RC_FAILED_TO_UPDATE_TEMPLATES.
		if( props == null )
			throw new IOException();
		String storageAreaName = props.getProperty("com.ibm.team.lpa.storage.area.name");
		if( storageAreaName == null ){
			logError(Messages.getServerString("UpdateLPASampleTemplatesCommand.UnableToFindStorageAreaNameInTeampropertiesFile")); //$NON-NLS-1$
			throw new IOException(); 
		}
		
		// The property names a base area, and templates live in its ".templates" sibling. For
		// example "com.ibm.team.lpa.x" becomes "com.ibm.team.lpa.x.templates", the same prefix and
		// suffix pattern StorageCollector looks for.
		storageAreaName+= ".templates";
		List<Template> templates = getTemplates(storageAreaName);
		
		for (Template template : templates) {
			// if the LPA template has the same id or name of an original sample template shipped with LPA, delete it because we will re-create it 
			if (isSampleTemplate(template.getResourceName()) || isSampleTemplate(template.getId())) {
				logInfo(NLS.bind(Messages
						.getServerString("UpdateLPASampleTemplatesCommand.DeletingTemplate"), //$NON-NLS-1$
						template.getResourceName()));
				deleteTemplate(template, storageAreaName);				
			}			
		}
		
		// re-create the new sample templates
		deployPredefinedSampleTemplates(Locale.getDefault(), storageAreaName);
	}
	
	/**
	 * A null id matches nothing, since equals on a non-null string returns false for null.
	 */
	private boolean isSampleTemplate(String id) {
		for (String sampleId : ORIGINAL_SAMPLE_TEMPLATE_IDS) {
			if (sampleId.equals(id)) {
				return true;
			}
		}
		return false;
	}

	private void logUpdatedSuccessfully() {
		String MSG = Messages
				.getServerString("UpdateLPASampleTemplatesCommand.UpdatedSuccessfully"); //$NON-NLS-1$
		// A blank line separates the success message from the preceding per-template output.
		logEmptyInfoLine();
		logInfo(MSG);
	}
	
	private void logEmptyInfoLine() {
		logInfo(""); //$NON-NLS-1$
	}
	/**
	 * Retrieves all templates stored in the server
	 * @return a list of all templates stored in the server
	 * @throws IOException
	 * @throws JfsException
	 */
	public List<Template> getTemplates(String storageAreaName) throws IOException, JfsException {

		LoggingConcerns.TEMPLATES
				.trace(new Object[] { "\tIn UpdateLPASampleTemplatesCommand.getTemplates" }); //$NON-NLS-1$

		List<Template> templates = new ArrayList<Template>();

		List<String> resourceNames = getAllResourcesInStorageArea(storageAreaName);
		
		for( String id: resourceNames) {
			if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
				LoggingConcerns.TEMPLATES
					.trace(new Object[] { NLS.bind("getting template for id: {0}",  id) }); //$NON-NLS-1$
			}
		
			IResource storageResource = getResource(id, storageAreaName);
	
			//here we are converting the storage resource content to a template using static method.
			try {
				// A template whose content fails to parse or convert is logged and skipped, so the
				// returned list can be shorter than the resource list. A JfsException from the
				// fetch is not caught and ends the loop.
				Template template = Template.create(XmlUtil.parse(storageResource.getContent()));
				templates.add(template);
				LoggingConcerns.TEMPLATES
						.trace(new Object[] { NLS
								.bind("template retrieval successful. Retrieved template with id {0} ", //$NON-NLS-1$ 
										id)
								});
			} catch (TransformerException e) {
				LoggingConcerns.TEMPLATES
						.error(new Object[] { e });
			} catch (ParserConfigurationException e) {
				LoggingConcerns.TEMPLATES
						.error(new Object[] { e });
			} catch (SAXException e) {
				LoggingConcerns.TEMPLATES
						.error(new Object[] { e });
			}
		}
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES
				.trace(new Object[] { NLS.bind("{0} templates in query result",
						templates.size()) }); //$NON-NLS-1$
		}

		return templates;
	}
	
	/**
	 * this method returns the resource with a given resourceName
	 * 
	 * @param resourceName
	 *            the resource to be retrieved
	 * @return the resource with resource name resourceName
	 */
	private IResource getResource(String resourceName, String storageAreaName) throws JfsException {
		IStorageService storageService = (IStorageService) getService(IStorageService.class);
		IResource storageResource = storageService.fetch(storageAreaName,
				resourceName);
		return storageResource;
	}
	
	private void deleteTemplate(Template template, String storageAreaName) throws JfsException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES
				.trace(new Object[] { NLS.bind("DELETE resource. id: {0}",  //$NON-NLS-1$ 
						template.getResourceName()) }); //$NON-NLS-1$
		}
		IStorageService storageService = (IStorageService) getService(IStorageService.class);
		// if a template with same name exists, we'll delete it.
		try {
			// Lookup is by resource name, not id. ResourceNotFoundException and
			// ResourceGoneException are swallowed, so deleting an absent template is a no-op. Any
			// other JfsException propagates and aborts the whole update.
			IResource resource = storageService.fetch(storageAreaName, template.getResourceName());
			storageService.delete(resource);
		} catch(ResourceNotFoundException e) {
			// nothing to do.
		} catch(ResourceGoneException e) {
			// nothing to do.
		}
		
	}

	/**
	 * Deploys the set of predefined sample templates.
	 * @param locale
	 *            the locale for which the templates should be deployed.
	 * @throws TransformerException 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 */
	private void deployPredefinedSampleTemplates(Locale locale, String storageAreaName) throws JfsException, IOException, SAXException, TransformerException, ParserConfigurationException {
		LoggingConcerns.TEMPLATES
		.trace(new Object[] { "entering deployPredefinedSampleTemplates..." }); //$NON-NLS-1$
	      
        // Loop over all the predefined sample templates and create them in the storage area
        // only modify the content if there is a template.properties file i.e. if the method returns not null:
        for (String curPath : NEW_SAMPLE_TEMPLATES) {
        	// The template XML must be on the classpath. The properties file is optional and only
        	// tested for presence: without it the XML is stored with its keys unconverted.
        	Document templateXml = XmlUtil.parse(this.getClass().getResourceAsStream(Template.getFilesystemPath(curPath)));
        	InputStream propStream = this.getClass().getResourceAsStream(Template.getPropertiesPath(curPath));
            if ( propStream != null) {        
                XmlUtil.convertNLSKeys(templateXml, this, curPath, locale, Template.getFilesystemDir(curPath));
            }
            Template template = Template.create(templateXml);
            logInfo(NLS.bind(Messages.getServerString("UpdateLPASampleTemplatesCommand.DepoyingTemplate"), //$NON-NLS-1$
					(template.getResourceName() ) ) );
            // delete the template even if it did not exist before.
            if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
            	LoggingConcerns.TEMPLATES
            		.trace(new Object[] { NLS.bind("\tdeleting template: {0}",  //$NON-NLS-1$ 
            				template.getResourceName()) }); 
            }
            // Deleting before creating lets the command be rerun: on a first run nothing exists
            // and deleteTemplate ignores the missing resource, and on later runs the earlier copy
            // is replaced.
            deleteTemplate(template, storageAreaName);

            // create the template
            if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
            	LoggingConcerns.TEMPLATES
            		.trace(new Object[] { NLS.bind("\tcreating template: {0}",  //$NON-NLS-1$ 
            				template.getResourceName()) }); 
            }
            createTemplate(template, storageAreaName);
        }
    }
	
	/**
	 * Stores a new template in the team repository
	 * 
	 * @param template
	 *            the new template to be stored in the team repository
	 * @throws JfsException
	 */
	private void createTemplate(Template template, String storageAreaName) throws IOException, JfsException {
		
		LoggingConcerns.TEMPLATES
				.trace(new Object[] { "In createTemplate. Template id: "	+ template.getId() }); //$NON-NLS-1$
		// Validation runs before anything is stored, so an invalid template throws without leaving
		// a partial resource behind.
		template.validate();
		IResource storageResource = createResource(template, storageAreaName);
		// The stored resource's name is copied back because the storage service returns the name
		// actually used.
		template.setResourceName(storageResource.getName());
		// The helper is static, so every instance of this command updates the same last-modified
		// record with each created resource's time.
		lastModifiedHelper.update(new Timestamp(storageResource.getModified()
				.getTime()));
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES
					.trace(new Object[] { "Exiting createTemplate. Template id: "	+ template.getId() }); //$NON-NLS-1$
		}
	}
	
	/**
	 * creates a resource in the storage service
	 * 
	 * @param resource
	 *            the resource to be created in the storage service
	 */
	private IResource createResource(AbstractResource resource, String storageAreaName) throws JfsException, IOException {
		LoggingConcerns.TEMPLATES
				.trace(new Object[] { NLS.bind("CREATE resource. id: {0}",  //$NON-NLS-1$ 
						resource.getResourceName()) }); //$NON-NLS-1$
		IStorageService storageService = (IStorageService) getService(IStorageService.class);
		IResource storageResource = storageService.newResource(storageAreaName, resource.getResourceName());
		// Every deployed template is saved under the public context.
		storageResource.setContextUri("_PUBLIC_CONTEXT");
		resource.setContent(storageResource);
		storageService.save(storageResource);
		resource.setResourceName(storageResource.getName());
		return storageResource;
	}
	
	private ArrayList<String> getAllResourcesInStorageArea(String storageAreaName) throws JfsException {
			
		IStorageService storageService = (IStorageService) getService(IStorageService.class);
		ResourceFilter resourcefilter = new ResourceFilter();
		// Only live resources are listed, so archived templates are never considered for deletion.
		resourcefilter.setLiveResourceIncluded(true);
		resourcefilter.setArchivedResourceIncluded(false);
		
		class ResourceCollector implements IResourceCollector {
			private ArrayList<String> resources = new ArrayList<String>();

			public boolean acceptResource(String resourceName) {
				// Every name in the area is collected; returning true keeps the query going.
				resources.add(resourceName);
				return true;
			}

			public ArrayList<String> getResources() {
				return resources;
			}
		}
		ResourceCollector resourceCollector = new ResourceCollector();
		storageService.findResources(storageAreaName,
				resourcefilter, resourceCollector);
		return resourceCollector.getResources();
	}
}
