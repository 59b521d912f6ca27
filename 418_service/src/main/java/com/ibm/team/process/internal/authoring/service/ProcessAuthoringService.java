/*
 * Routes process-authoring REST requests to resource objects and wraps each of the five HTTP verbs
 * it overrides so that a per-request context exists while the superclass handles the call.
 * mapUriToResource turns a path below the service alias into a resource through an ordered chain
 * of equality, prefix and segment-count tests. Most resources are created per call, but the file,
 * license, mappings, migration-status and team-area resources are single instances held in fields.
 * activate builds one static ProgressInfoManager over two distributed maps and hands it to the
 * file service resource, and getProgressInfoManager exposes that manager to other code.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringServiceContext;
import com.ibm.team.process.internal.authoring.service.resources.AssociationResource;
import com.ibm.team.process.internal.authoring.service.resources.AssociationsResource;
import com.ibm.team.process.internal.authoring.service.resources.AttachmentResource;
import com.ibm.team.process.internal.authoring.service.resources.AttachmentsResource;
import com.ibm.team.process.internal.authoring.service.resources.ContentResource;
import com.ibm.team.process.internal.authoring.service.resources.FileServiceResource;
import com.ibm.team.process.internal.authoring.service.resources.FriendsResource;
import com.ibm.team.process.internal.authoring.service.resources.LicenseResource;
import com.ibm.team.process.internal.authoring.service.resources.MappingsResource;
import com.ibm.team.process.internal.authoring.service.resources.MigrationStatusResource;
import com.ibm.team.process.internal.authoring.service.resources.PracticeElementResource;
import com.ibm.team.process.internal.authoring.service.resources.PracticeElementsResource;
import com.ibm.team.process.internal.authoring.service.resources.PracticeLibrariesResource;
import com.ibm.team.process.internal.authoring.service.resources.PracticeLibraryResource;
import com.ibm.team.process.internal.authoring.service.resources.PracticeResource;
import com.ibm.team.process.internal.authoring.service.resources.PracticesResource;
import com.ibm.team.process.internal.authoring.service.resources.ProcessDescriptionResource;
import com.ibm.team.process.internal.authoring.service.resources.ProcessDescriptionsResource;
import com.ibm.team.process.internal.authoring.service.resources.ProxyResource;
import com.ibm.team.process.internal.authoring.service.resources.RmcRedirectResource;
import com.ibm.team.process.internal.authoring.service.resources.TeamAreaResource;
import com.ibm.team.process.internal.authoring.service.utils.ProgressInfoManager;
import com.ibm.team.process.internal.service.rest.AbstractProcessRestService;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Defines the process-authoring REST API.
 * 
 */
@SuppressWarnings("unchecked")
public class ProcessAuthoringService extends AbstractProcessRestService {
	
	/**
	 * Matched as a bare prefix with no slash, so any path whose text starts with these letters,
	 * such as "friends/x", goes to FriendsResource.
	 */
	private static final String FRIEND = "friend";

	/**
	 * Segment names compared against the relative URI in mapUriToResource; an exact match selects
	 * the collection resource, while longer paths are told apart by prefix and segment count.
	 */
	public static final String PRACTICE_LIBRARIES = "libraries"; 
	public static final String PRACTICES = "practices"; 
	public static final String PRACTICE_ELEMENTS = "elements"; 
	public static final String PROCESS_DESCRIPTIONS = "descriptions";

	public static final String URL_ALIAS = "process-authoring";

	public static final String ASSOCIATIONS = "associations";
	public static final String ATTACHMENTS = "attachments";
	public static final String CONTENTS = "contents";
	public static final String FILE = "file";
	
	/**
	 * Prefix forms with a trailing slash, so that for example "descriptions/D1" matches but a
	 * longer word that merely begins with "descriptions" does not.
	 */
	private static final String ASSOCIATIONS_SLASH = ASSOCIATIONS + "/"; 
	private static final String PROCESS_DESCRIPTIONS_SLASH = PROCESS_DESCRIPTIONS + "/";

	private static final String PRACTICE_ELEMENTS_SLASH = PRACTICE_ELEMENTS
			+ "/";

	private static final String PRACTICES_SLASH = PRACTICES + "/";

	private static final String FILE_SLASH = FILE + "/";

	private static final String RMC_SLASH = "rmc/";
	
	private static final String LICENSE_SLASH = "license/";
	
	private static final String TEAM_AREAS_SLASH = "team-areas/";

	/**
	 * One instance serves all requests to this service object; activate gives it the progress
	 * manager, and mapUriToResource returns this same object rather than a new one.
	 */
	private FileServiceResource fileServiceResource = new FileServiceResource();

	private LicenseResource licenseResource = new LicenseResource();
	private MappingsResource mappingsResource = new MappingsResource();
	private MigrationStatusResource migrationStatusResource = new MigrationStatusResource();

	/**
	 * Static, so it is shared across instances of this class and is built only by the first
	 * activate call that finds it null.
	 */
	private static ProgressInfoManager progressInfoManager;

	private TeamAreaResource teamAreaResrouce = new TeamAreaResource();
	
	/**
	 * Returns null until activate has run at least once.
	 */
	public static ProgressInfoManager getProgressInfoManager() {
		return progressInfoManager;
	}
	
	@Override
	protected void activate() {
		super.activate();
		
		// Only the first activation builds the manager; later ones keep the existing static
		// instance and skip the setter call below.
		if (progressInfoManager == null) {
			IDistributedOperationService operationService = getService(IDistributedOperationService.class);
			try {
				// The percentage map is named after FileServiceResource and the message map after
				// this class, each as the class name plus a suffix, storing Integer and String
				// values through the matching serializers.
				IDistributedOperationService.IDistributedMap<String, Integer> percentages = operationService.getStringKeyedMap(FileServiceResource.class.getName() + ".percentages", new IntegerValueSerializer());
				IDistributedOperationService.IDistributedMap<String, String> messages = operationService.getStringKeyedMap(ProcessAuthoringService.class.getName() + ".messages", new StringValueSerializer());
				progressInfoManager = new ProgressInfoManager(percentages, messages);
				fileServiceResource.setProgressInfoManager(progressInfoManager);
			} catch (TeamRepositoryException e) {
				// Failure to obtain the maps is rethrown unchecked, because activate declares no
				// checked exception, so activation fails.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Maps a relative path such as "libraries/L1" to its resource, or returns null when nothing
	 * matches. Tests run in order and the first outer branch whose condition holds decides the
	 * outcome: a path starting with "libraries" whose segment count fits no inner case returns
	 * null without trying any later branch.
	 */
	protected AbstractResource mapUriToResource(String uri) {
		// String.split drops trailing empty strings, so "practices/P1/" yields two segments just
		// as "practices/P1" does.
		String[] segments = uri.split("/");
		// Exact collection names are tested before their prefix forms, so "practices" alone never
		// reaches the PRACTICES_SLASH branch.
		if (uri.equals(PRACTICE_LIBRARIES)) {
			return new PracticeLibrariesResource();
		} else if (uri.equals(PRACTICES)) {
			return new PracticesResource();
		} else if (uri.equals(PROCESS_DESCRIPTIONS)) {
			return new ProcessDescriptionsResource();
		} else if (uri.startsWith(PRACTICE_LIBRARIES)) {
			// Example: "libraries/L1" has 2 segments (one library), ".../practices" 3,
			// ".../practices/P1" 4, ".../practices/P1/elements" 5 and
			// ".../practices/P1/elements/E1" 6.
			if (segments.length == 2) {
				//A specific practice library
				return new PracticeLibraryResource();
			} else if (segments.length == 3 && uri.endsWith(PRACTICES)) {
				//Collection of all practices in library
				return new PracticesResource();
			} else if (segments.length == 4 && segments[2].equals(PRACTICES)) {
				//A specific practice
				return new PracticeResource();
			} else if (segments.length == 5 & uri.endsWith(PRACTICE_ELEMENTS)) {
				//Collection of all elements within a practice
				return new PracticeElementsResource();				
			} else if (segments.length == 6 && segments[4].equals(PRACTICE_ELEMENTS)) {
				//An element within a practice
				return new PracticeElementResource();				
			}			
		} else if (uri.startsWith(PRACTICES_SLASH)) {
			// For "practices/P1/attachments" the 3 segments give the attachment collection; any
			// longer path under attachments, such as "practices/P1/attachments/A1", gives a single
			// attachment.
			if (segments.length == 2) {
				//Single practice
				return new PracticeResource();
			} else if (segments.length > 2 && segments[2].equals(ATTACHMENTS)) {
				if (segments.length == 3) {
					return new AttachmentsResource();
				} else {
					return new AttachmentResource();
				}
			}
		} else if (uri.startsWith(PRACTICE_ELEMENTS_SLASH) && segments.length == 2) {
			//Single element
			return new PracticeElementResource();
		} else if (uri.startsWith(PROCESS_DESCRIPTIONS_SLASH) && segments.length == 2) {
			//A specific process description
			return new ProcessDescriptionResource();
		} else if (uri.equals(ASSOCIATIONS)) {
			return new AssociationsResource();	
		} else if (uri.startsWith(ASSOCIATIONS_SLASH)) {
			// Any path below "associations/", at any depth, maps to a single association.
			return new AssociationResource();	
		} else if (segments.length == 2 && segments[0].equals(ATTACHMENTS)) {
			//A specific attachment
			return new AttachmentResource();
		} else if (segments.length == 2 && segments[0].equals(CONTENTS)) {
			//A specific content for attachment
			return new ContentResource();
		} else if (uri.equals(FILE) || uri.startsWith(FILE_SLASH)) {
			//File service
			return fileServiceResource;	
		} else if (uri.equals("resource")) {
			//Proxy
			return new ProxyResource();
		} else if (uri.startsWith(RMC_SLASH)) {
			//RMC redirect
			return new RmcRedirectResource();
		} else if (uri.startsWith(FRIEND)) {
			//Friends
			return new FriendsResource();
		} else if (uri.startsWith(LICENSE_SLASH)) {
			// License, mappings, migration-status and team-area requests reuse the field
			// instances, unlike most branches above, which create a new resource on every call.
			return licenseResource;
		} else if (uri.equals("mappings")) {
			return mappingsResource;
		} else if (uri.equals("migration-status")) {
			return migrationStatusResource;
		} else if (uri.startsWith(TEAM_AREAS_SLASH) && segments.length == 2) {
			// Only one segment after "team-areas/" is accepted; "team-areas/T1/x" falls through to
			// null.
			return teamAreaResrouce;
		}
				
		// Reached when no outer branch matched or the entered branch had no matching inner case.
		return null;
	}
		
	@Override
	public void perform_GET(String uri, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		// Sets the request context before delegating and clears it in finally, so it is reset even
		// when the superclass throws and does not carry over into later calls; the POST, PUT,
		// DELETE and HEAD overrides follow the same pattern.
		try {
			ProcessAuthoringServiceContext.setContext(httpRequest);
			super.perform_GET(uri, httpRequest, httpResponse);
		} finally {
			ProcessAuthoringServiceContext.setCurrent(null);
		}
	}
	
	@Override
	public void perform_POST(String uri, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		try {
			ProcessAuthoringServiceContext.setContext(httpRequest);
			super.perform_POST(uri, httpRequest, httpResponse);
		} finally {
			ProcessAuthoringServiceContext.setCurrent(null);
		}
	}
	
	@Override
	public void perform_PUT(String uri, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		try {
			ProcessAuthoringServiceContext.setContext(httpRequest);
			super.perform_PUT(uri, httpRequest, httpResponse);
		} finally {
			ProcessAuthoringServiceContext.setCurrent(null);
		}
	}
	
	@Override
	public void perform_DELETE(String uri, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		try {
			ProcessAuthoringServiceContext.setContext(httpRequest);
			super.perform_DELETE(uri, httpRequest, httpResponse);
		} finally {
			ProcessAuthoringServiceContext.setCurrent(null);
		}
	}
	
	@Override
	public void perform_HEAD(String uri, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		try {
			ProcessAuthoringServiceContext.setContext(httpRequest);
			super.perform_HEAD(uri, httpRequest, httpResponse);
		} finally {
			ProcessAuthoringServiceContext.setCurrent(null);
		}
	}
}
