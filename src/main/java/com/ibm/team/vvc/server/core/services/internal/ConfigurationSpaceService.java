/*
 * Manages configuration spaces on top of the generic model CRUD service, and gives each space a
 * unique trimmed title. Create and rename go through processTitle, which cleans the title, and a
 * name lock from LockedConfigurationSpaceManager. The lock is taken and checked while synchronized
 * on the manager, held through the base create or pre-update, and released in a finally block. For
 * spaces created in a public security context, doCreate posts a project-area XML document to the
 * root services project-area endpoint. The returned Location becomes the security context for the
 * follow-up update. While that request runs, the static title-to-URI map lets other code find the
 * space by its title.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.base.Objects;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;

import java.io.StringWriter;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class ConfigurationSpaceService extends AbstractModelCrudService<ConfigurationSpace> {
	
	/**
	 * Maps a space title to its URI only while its project area is being created; entries are
	 * added just before the project-area request and removed in a finally block. The map is static
	 * and synchronized, so every instance and thread shares it, and getSpaceBeingCreated reads it
	 * by project name.
	 */
	private static Map<String,String> spaceBeingCreatedOrUpgraded=Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * Returns the URI of the configuration space the specified configuration is in.
	 */
	public String getSpaceForConfiguration(String contentConfigurationUri) {
		ConfSpace space = MetadataModelManager.getConf(contentConfigurationUri).space;
		return space.getUri();
	}
	
	/**
	 * Returns all configuration spaces in the repository.
	 */
	public ConfigurationSpace[] getAllSpaces() {
		// Gets only the URIs from the query, then loads the full objects through get; with no
		// results it returns an empty array without calling get.
		QResults results = context.getQueryService().query(Query.of(Queries.allSpacesQuery),
				new QOption[0]);
		ArrayList<String> spaceUris = new ArrayList<String>();
		for(QResult e : results) {
			String uri = e.get("uri");
			spaceUris.add(uri);
		}
		if (spaceUris.size() > 0) {
			List<ConfigurationSpace> spaces = get(spaceUris.toArray(new String[spaceUris.size()]));
			return spaces.toArray(new ConfigurationSpace[spaces.size()]);
		} else {
			return new ConfigurationSpace[0];
		}
	}
	
	@Override
	public void onSetup() {
		super.onSetup();
		
		// Create the predefined global configuration space
		String id = getFrontingUri("GlobalSpace");
		// Setup creates the global space only if it is absent, so running setup again leaves an
		// existing one untouched; its dependency resource is set before the create, with a null
		// security context.
		if (!exists(id)) {
			ConfigurationSpace globalSpace = new ConfigurationSpace();
			globalSpace.setTitle(Messages.ConfigurationSpaceService_globalSpaceName);
			globalSpace.setDescription(Messages.ConfigurationSpaceService_globalSpaceDesc);
			globalSpace.setUri(id);
			DependencyResourceService dependencyResourceService = (DependencyResourceService) context.getService(DependencyResourceService.class);
			// Allocate the global dependency resource in the global conf space
			String dependencyUri = dependencyResourceService.getDependencyConceptUriForSpace(id);
			globalSpace.setDependencyResource(dependencyUri);
			create(null, globalSpace);
		}
	}

	private void throwDuplicateNameException(String title) {
		throw new ServerRuntimeException("The configuration space " + title + " already exists",null,"EXISTS");
	}
	
	private void throwUnnamedConfigurationSpaceException() {
		throw new ServerRuntimeException("Attempt to save an unnamed configuration space",null,"UNNAMED");
	}
	
	private void lockNameIfItDoesNotAlreadyExist(ConfigurationSpace cs, String newTitle, Collection<LockedConfigurationSpace> locked) {
		// The duplicate check and the lock happen in one synchronized block on the shared manager,
		// so no other thread can lock the same name in between; the lock goes into the caller's
		// collection so the caller's finally can release it.
		synchronized (LockedConfigurationSpaceManager.INSTANCE) {
			if (LockedConfigurationSpaceManager.INSTANCE.lockedNameExists(cs)!=null) {
				throwDuplicateNameException(newTitle);
			}
			locked.add(LockedConfigurationSpaceManager.INSTANCE.lockName(cs));
		}
	}

	/**
	 * Writes the trimmed title back into the object, so a stored title never has outer whitespace:
	 * "  Dev " is saved as "Dev"; a null or all-blank title throws UNNAMED instead.
	 */
	private String processTitle(ConfigurationSpace cs) {
		String newTitle = cs.getTitle();
		if (newTitle==null) {
			throwUnnamedConfigurationSpaceException();
		}
		newTitle = newTitle.trim();
		if (newTitle.length()==0) {
			throwUnnamedConfigurationSpaceException();
		}
		cs.setTitle(newTitle);
		return newTitle;
	}
	
	protected void doUpdate(final String securityContext, final boolean notifyListeners,
			final Collection<ConfigurationSpace> objects) {
		
		ConfigurationSpaceService confSpService = (ConfigurationSpaceService) context.getService(ConfigurationSpaceService.class);
		
		// check for specific permissions before container allows the update
		SecurityService securityService=(SecurityService) context.getService(SecurityService.class);
		for (final ConfigurationSpace o: objects) {
			
			// Compares against the stored version; only when the dimensions differ must the caller
			// hold the dimension create_modify permission on the previous space's security
			// context. A failed check throws before any object reaches super.doUpdate.
			ConfigurationSpace prev=confSpService.get(o.getUri()).get(0);
			//if the dimensions have been updated check for special permissions
			if (!o.getDimensions().equals(prev.getDimensions())){
				securityService.assertAllOperationActions(prev.getSecurityContext(),
					"com.ibm.unlicensed.team.vvc.process.operations.dimension", "create_modify");

			}
		}
		
		super.doUpdate(securityContext, notifyListeners, objects);
	}

	protected void doCreate(final String securityContext, final Collection<ConfigurationSpace> objects) throws ServerRuntimeException {
		// The role check comes first. A non-null security context may cover only one new space,
		// otherwise the request fails with status 400.
		HttpUtils.assertRole(context, "JazzProjectAdmins");
		if (securityContext != null && objects.size() > 1)
			throw new ServerRuntimeException(400,"Can not create multiple configuration space resources using the same security context");
		
		// Holds every name lock taken in this call; the outer finally releases them whether
		// creation succeeds or throws.
		final Collection<LockedConfigurationSpace> locked=new ArrayList<LockedConfigurationSpace>(2);
		try {
			// Check validity of the spaces and lock names to avoid two threads creating spaces with same name at the same time
			for (ConfigurationSpace namedCS : objects) {
				String newTitle = processTitle(namedCS);
				lockNameIfItDoesNotAlreadyExist(namedCS, newTitle, locked);
				// Paranoid check, the above should have taken care of it
				if (findConfigurationSpaceByTitle(newTitle,null)!=null) {
					throwDuplicateNameException(newTitle);
				}
				Logger.getLogger(getClass()).info("Creating space "+ (namedCS.isCreateNewUriSet()? namedCS.getTitle() : namedCS.getUri()));
			}
			
			// Go ahead and create
			super.doCreate(securityContext, objects);
			
				// This runs after the base create, so each space's URI is the one it has after
				// creation and is used to derive its dependency concept. It also becomes the value
				// registered against its title while the project area is built.
				for (ConfigurationSpace namedCS : objects) {
					// Generate a dependency resource/concept
					String realSecurityContext=securityContext;
					if(namedCS.getDependencyResource()==null){
						DependencyResourceService dependencyResourceService = (DependencyResourceService) context.getService(DependencyResourceService.class);
						String dependencyUri = dependencyResourceService.getDependencyConceptUriForSpace(namedCS.getUri());
						namedCS.setDependencyResource(dependencyUri);
					}
					// In a public context each space gets its own project area, with visibility
					// Public if none was set. The area's URI replaces the security context in the
					// update that follows; otherwise the original context is kept.
					if (SecurityService.isPublicContext(securityContext)) {
						ConfigurationSpace.Visibility v = namedCS.getVisiblity();
						if (v == null) {
							v = ConfigurationSpace.Visibility.Public;
						}
						try {
							addSpaceBeingCreatedOrUpgraded(namedCS);
							realSecurityContext=createProjectArea(RTC_PROCESS_TEMPLATE_ID, namedCS.getTitle(), namedCS.getDescription(), v);	
						} finally {
							removeSpaceBeingCreatedOrUpgraded(namedCS);
						}
					}
					doUpdate(realSecurityContext, true, Collections.<ConfigurationSpace> singleton(namedCS));
				}
		} finally {
			synchronized (LockedConfigurationSpaceManager.INSTANCE) {
				for (LockedConfigurationSpace lcs : locked) {
					LockedConfigurationSpaceManager.INSTANCE.unlockName(lcs);
				}
			}
		}
	}
	
	private static final String RTC_PROCESS_ONLY_PROJECT_TEMPLATE_ID = "vvc.default.access";
	private static final String RTC_PROCESS_TEMPLATE_ID = "vvc.default.access";

	/**
	 * Same as the full overload with the default template and Public visibility. It registers the
	 * space's title and URI for the length of the request.
	 */
	public String createProjectArea(ConfigurationSpace configurationSpace) {
		try {
			addSpaceBeingCreatedOrUpgraded(configurationSpace);
			return createProjectArea(RTC_PROCESS_TEMPLATE_ID, configurationSpace.getTitle(), configurationSpace.getDescription(), ConfigurationSpace.Visibility.Public);
		} finally {
			removeSpaceBeingCreatedOrUpgraded(configurationSpace);
		}
	}

	/**
	 * Builds the project-area XML with StAX, posts it, and returns the Location header of the
	 * response. A null template id falls back to the default, and a null description becomes
	 * empty.
	 */
	public String createProjectArea(String processTemplateId, String projectAreaName, String description, ConfigurationSpace.Visibility visibility) {
		if (processTemplateId==null) {
			processTemplateId=RTC_PROCESS_ONLY_PROJECT_TEMPLATE_ID;
		}
		String project = null;

		// fetch ID of current user, may be a system user
		String currentUser=null;
		// A system user makes getUserUri throw IllegalArgumentException. currentUser then stays
		// null, and the members element is left out of the document.
		try {
			currentUser=context.getCurrentUser().getUserUri();
		} catch (IllegalArgumentException e) {
			// we will be here if we have system user
		}
		if (description == null) {
			description = "";
		}


		// Create the XML doc in the scope of this new project
		try {
			XMLOutputFactory xof = XMLOutputFactory.newInstance();
			StringWriter sw = new StringWriter();
			XMLStreamWriter writer = xof.createXMLStreamWriter(sw);

			// The document is a project-area element with name and templateId attributes, a
			// visibility child whose access attribute holds the visibility name, an optional
			// members/member/user-url, and a description. Any writer failure is wrapped in
			// ServerRuntimeException.
			writer.writeStartDocument("UTF-8", "1.0");
			String prefix = "jp06";
			String namespaceUri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/";
			writer.setPrefix(prefix, namespaceUri);
			writer.writeStartElement(namespaceUri, "project-area");
			writer.writeNamespace(prefix, namespaceUri);
			writer.writeAttribute(namespaceUri, "name", projectAreaName);
			writer.writeAttribute(namespaceUri, "templateId", processTemplateId);
			writer.writeStartElement(namespaceUri, "visibility");
			writer.writeAttribute(namespaceUri, "access", visibility.toString());
			writer.writeEndElement(); // end visibility
			if (currentUser!=null) {
				writer.writeStartElement(namespaceUri, "members");
				writer.writeStartElement(namespaceUri, "member");
		
				writer.writeStartElement(namespaceUri, "user-url");
				writer.writeCharacters(currentUser);
				writer.writeEndElement(); // end user-url

				writer.writeEndElement(); // end member
				writer.writeEndElement(); // end members
			}

			writer.writeStartElement(namespaceUri, "description");
			writer.writeCharacters(description);
			writer.writeEndElement(); // end description

			writer.writeEndElement(); //end project-area

			writer.flush();
			writer.close();

			project = sw.toString();
		} catch (Exception ex) {
			throw new ServerRuntimeException(ex);
		}

		JfsHttpService service = context.getHttpService();
		RootServicesUtil rootServices=RootServicesUtil.instance(context.getConfigService().getRootServicesUrl());
		String acURL = rootServices.getProjectAreasService();
		HttpResponse resp = null;

		try {
			resp = service.postResource(acURL,
					null, null,
					new StringEntity(project, "UTF-8"),
					null,
					null,
					new Header[0]
					);
			// The Location header of the create response is the new project area's URI. The
			// response is always handed to cleanup in the finally block.
			return resp.getFirstHeader("Location").getValue();
		} catch (UnsupportedCharsetException e) {
			ServerLog.getLog(getClass()).error(e,project);
			throw new ServerRuntimeException(e);
		} finally {
			service.cleanup(resp);
		}
	}
	
	@Override
	protected void doPreUpdate(final String securityContext, final boolean notifyListeners,
			final Collection<ConfigurationSpace> objects, Map<String, ConfigurationSpace> previousObjects) {
		final Collection<LockedConfigurationSpace> locked=new ArrayList<LockedConfigurationSpace>(2);
		try {
			// A name lock and duplicate check happen only when the title changes beyond letter
			// case, so "dev" to "Dev" skips both. A space with no previous version is only trimmed
			// and validated.
			for (ConfigurationSpace namedCS : objects) {
				String newTitle = processTitle(namedCS);
				ConfigurationSpace previousCS = previousObjects.get(namedCS.getUri());
				if (previousCS!=null) {
					String oldTitle = previousCS.getTitle();
					if (!(newTitle.toLowerCase().equals(oldTitle.toLowerCase()))) {
						lockNameIfItDoesNotAlreadyExist(namedCS, newTitle, locked);
						// Paranoid check, the above should have taken care of it
						if (findConfigurationSpaceByTitle(newTitle,previousCS.getUri())!=null) {
							throwDuplicateNameException(newTitle);
						}
					}
				}
			}

			// The name locks stay held through the base pre-update and are released only
			// afterwards.
			super.doPreUpdate(securityContext, notifyListeners, objects,
					previousObjects);
		} finally {
			synchronized (LockedConfigurationSpaceManager.INSTANCE) {
				for (LockedConfigurationSpace lcs : locked) {
					LockedConfigurationSpaceManager.INSTANCE.unlockName(lcs);
				}
			}
		}
	}

	public String findConfigurationSpaceByTitle(final String title, String spaceUriToExclude) {
		// Under metadata read access, returns the URI of the first space whose title matches
		// exactly, case included.
		String spaceId= (String) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
			
			/**
			 * Need to access MetadataModel for that
			 */
			public String access(MetadataModel model) {
				for (ConfSpace confSpace : model.getAllSpaces()) {
					if (title.equals(confSpace.title)) {
						return confSpace.getUri();
					}
				}
				return null;
			}
		});
		// If the match is the excluded space, the result is null, so a space keeping its own title
		// is not a duplicate. Objects.equal also treats two nulls as equal, giving null.
		if (Objects.equal(spaceUriToExclude,spaceId)) {
			return null;
		}
		return spaceId;
	}
	
	public static String getSpaceBeingCreated(String projectName) {
		return spaceBeingCreatedOrUpgraded.get(projectName);
	}
	
	private void addSpaceBeingCreatedOrUpgraded(ConfigurationSpace configurationSpace) {
		spaceBeingCreatedOrUpgraded.put(configurationSpace.getTitle(), configurationSpace.getUri());
	}
	
	private void removeSpaceBeingCreatedOrUpgraded(ConfigurationSpace configurationSpace) {
		spaceBeingCreatedOrUpgraded.remove(configurationSpace.getTitle());
	}
	
}
