/*
 * Stores asset lifecycles in a Jazz work-item repository. A lifecycle is a work item whose type is
 * the chosen workflow, and each state it enters gets a child state-history work item that holds
 * comments and XML attachments. jcLogin must run first: it starts the platform, builds the item
 * profiles in properties and connects the shared repository that nearly every other method
 * dereferences. Writes go through WorkingCopyHolder, which collects connected working copies,
 * saves them together and disconnects them on release. A holder can pass from one call to the
 * object that call returns, so pending edits are saved by a later update. jcMigrate rewrites a
 * project area's process-specification XML step by step up to the newest version, and caches of
 * state and action names, icons and descriptions are cleared whenever the project area's state id
 * changes.
 */
package com.ibm.ram.jazz.internal.client;

import com.google.gson.reflect.TypeToken;
import com.ibm.ram.common.util.UtilitiesCommon;
import com.ibm.ram.internal.common.bundles.CommonMessages;
import com.ibm.ram.internal.common.util.BaseParallelOutputStreamInputStream;
import com.ibm.ram.internal.common.util.ParallelOutputStreamInputStream;
import com.ibm.ram.internal.jaxb.Asset;
import com.ibm.ram.internal.jaxb.Comment;
import com.ibm.ram.internal.jaxb.Lifecycle;
import com.ibm.ram.internal.jaxb.Link;
import com.ibm.ram.internal.jaxb.ObjectFactory;
import com.ibm.ram.internal.jaxb.StateHistory;
import com.ibm.ram.internal.jaxb.User;
import com.ibm.ram.internal.jaxb.Workflow;
import com.ibm.ram.internal.jaxb.util.JAXBLinksUtil;
import com.ibm.ram.internal.jaxb.util.JAXButil;
import com.ibm.ram.internal.json.JsonUtil;
import com.ibm.ram.rtc.access.Handle;
import com.ibm.ram.rtc.access.JCProjectArea;
import com.ibm.ram.rtc.access.JazzClient;
import com.ibm.ram.rtc.access.JazzClientException;
import com.ibm.ram.rtc.access.JzLifecycle;
import com.ibm.ram.rtc.access.JzStateHistory;
import com.ibm.ram.rtc.access.LifecycleCollisionException;
import com.ibm.ram.rtc.access.NotFoundException;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JazzClientInstance extends JazzClient {
	/**
	 * Work-item type id of every state history. createEmptyStateHistory creates items of this
	 * type, and WorkingCopyHolder.removeCreateStuff recognizes new state histories by it so it can
	 * strip the activity attribute after the first save.
	 */
	private static final String WITYPE_STATEHISTORY = "com.ibm.ram.internal.type.statehistory"; //$NON-NLS-1$
	/**
	 * Gson type token for Link<Asset>. jcGetStateHistories passes it to fromJson because a plain
	 * class literal would lose the generic argument and the JSON would not come back as a typed
	 * asset link.
	 */
	public static final Type JSON_LINK_ASSET_TYPE = new TypeToken<Link<Asset>>() {
		//No op typetoken			
	}.getType();
	/**
	 * Together with SPEC_VERSION_EXT this forms specVersion.txt, the process-attachment path that
	 * holds a project area's migration version. The two halves stay separate because setVersion
	 * uses them as the prefix and suffix of a temporary file.
	 */
	private static final String SPEC_VERSION = "specVersion"; //$NON-NLS-1$
	private static final String SPEC_VERSION_EXT = ".txt"; //$NON-NLS-1$
	private static final String SPEC_VERSION_TXT = SPEC_VERSION + SPEC_VERSION_EXT;
	/**
	 * Separates the submitter identifier from the submitter name in stored comment text.
	 * createComment splits at the first occurrence after the prefix, so for "u1 - User One" the
	 * identifier is "u1" and the name is "User One".
	 */
	private static final String COMMENT_USER_SEPARATOR = " - "; //$NON-NLS-1$
	/**
	 * Marks where the comment body starts. createComment searches for it only after the HTML flag
	 * value.
	 */
	private static final String START_BODY_FLAG = "<p>"; //$NON-NLS-1$
	/**
	 * Opens an HTML comment that records whether the body is HTML. The word true or false follows
	 * it, ending at the next space, for example "<br><!-- html false -->".
	 */
	private static final String HTML_START_FLAG = "<br><!-- html "; //$NON-NLS-1$
	/**
	 * Leading marker on comments written by jcAddComment. createComment always accepts text that
	 * starts with it and skips its ten characters before reading the submitter.
	 */
	private static final String RAM_COMMENT_PREFIX = "<!--RAM-->"; //$NON-NLS-1$
	public static final String STATE_ID_STATE_HISTORY_ACTIVE = "com.ibm.ram.internal.statehistory.state.active"; //$NON-NLS-1$
	/**
	 * Custom attribute whose value is a work-item reference to the lifecycle's active state
	 * history. jcCreateLifecycle requires it on the workflow type, fillinEmptyStateHistory points
	 * it at each new history, and jcGetCurrentStateHistory reads it.
	 */
	public static final String PROPERTY_STATE_HISTORY_ACTIVE = "com.ibm.ram.activeStateHistory"; //$NON-NLS-1$
	/**
	 * Custom attribute that holds the asset link as JSON text. It is written on lifecycles at
	 * creation and copied onto every state history, and jcGetStateHistories parses it back with
	 * JSON_LINK_ASSET_TYPE.
	 */
	public static final String PROPERTY_ASSET_LINK = "com.ibm.ram.assetLink"; //$NON-NLS-1$
	/**
	 * Custom attribute that holds the repositoryId given at login. jcGetLifecycle refuses
	 * lifecycles whose value differs, and jcDeleteLifecycle silently skips them.
	 */
	public static final String PROPERTY_REPOID = "com.ibm.ram.repoid"; //$NON-NLS-1$
	/**
	 * Start-date attribute of a state history. fillinEmptyStateHistory sets it to the time the
	 * lifecycle entered its state.
	 */
	public static final String PROPERTY_STATE_HISTORY_START_DATE = "com.ibm.ram.startdate"; //$NON-NLS-1$
	/**
	 * End-date attribute of a state history. It is set when the history is completed, either
	 * because a newer one replaces it or because the lifecycle moves to the deleted workflow.
	 */
	public static final String PROPERTY_STATE_HISTORY_END_DATE = "com.ibm.ram.enddate"; //$NON-NLS-1$
	/**
	 * Optional activity-id attribute on state histories. New histories have it removed in
	 * createEmptyStateHistory and again in removeCreateStuff, and jcUpdate adds it back only when
	 * an id is set.
	 */
	public static final String PROPERTY_STATE_HISTORY_LOTUS_CONNECTION_ACTIVITY = "com.ibm.ram.lotusconnectionactivity"; //$NON-NLS-1$
	/**
	 * Workflow ids that remain visible when restrictWorkflows is true. jcGetWorkflows filters its
	 * listing by this set, and jcGetWorkflow rejects any other id before contacting the server.
	 */
	private static Set<String> DEFAULT_WORKFLOWS = new HashSet<String>(10);
	static {
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.standard"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.simpleAsset"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.businessSolution"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.release"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.specification"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.implementation"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.migration"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.internal.type.internal"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.dou"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.type.businesscase"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.internal.type.deleted"); //$NON-NLS-1$
		DEFAULT_WORKFLOWS.add("com.ibm.ram.internal.type.retirement"); //$NON-NLS-1$
	}
	/**
	 * File name and extra-info tag of the state-configuration attachment that jcUpdate writes
	 * through attach.
	 */
	static final String STATE_CONFIGURATION_XML = "stateConfiguration.xml"; //$NON-NLS-1$
	/**
	 * File name and extra-info tag of the policy-results attachment. attach replaces the earlier
	 * attachment whose reference carries the same tag.
	 */
	static final String POLICY_RESULTS_XML = "policyResults.xml"; //$NON-NLS-1$
	/**
	 * File name and extra-info tag of the votes attachment, handled the same way as the other two
	 * attachments.
	 */
	static final String VOTES_XML = "votes.xml"; //$NON-NLS-1$
	/**
	 * Copied from jcLogin's argument before login is attempted, so it keeps the last requested
	 * value even when that login fails.
	 */
	private boolean restrictWorkflows;
	/**
	 * Target workflow of jcDeleteLifecycle. jcSetWorkflow treats a move to this workflow
	 * specially: it completes the active state history and creates no new one.
	 */
	public static final String DELETED_ASSET_WORKFLOW_ID = "com.ibm.ram.internal.type.deleted"; //$NON-NLS-1$
	public static final String DELETE_ASSET_ACTION_ID = "deletedAssetWorkflow.action.delete"; //$NON-NLS-1$
	public static final String DELETED_ASSET_STATE_ID = "deletedAssetWorkflow.state.deleted"; //$NON-NLS-1$
	/**
	 * Current connection. It is volatile so readers outside the synchronized blocks see the
	 * instance that jcLogin installs or shutdown clears. Most methods dereference it without a
	 * null check, so a successful jcLogin must come first.
	 */
	private volatile ITeamRepository repository;
	/**
	 * Repository id passed to jcLogin. It is stamped into new lifecycles and compared with their
	 * stored value to decide whether a lifecycle belongs to this connection.
	 */
	private String repositoryId;
	
	/**
	 * Delegates to the superclass. The anonymous marshalling runnable in attach reaches logError
	 * through JazzClientInstance.this.
	 */
	protected void logWarn(String message, Throwable e) {
		super.logWarn(message, e);
	}

	protected void logError(String message, Throwable e) {
		super.logError(message, e);
	}

	/**
	 * Splits at the first slash into an item part and a state part. For example "abc/def" gives
	 * item "abc" and state "def", "abc" gives item "abc" with a null state, and "a/b/c" gives "a"
	 * and "b/c".
	 */
	public <H> Handle<H> createHandle(String serializedHandle) {
		if (serializedHandle == null)
			return null;
		int split = serializedHandle.indexOf('/');
		if (split == -1)
			return new RTCBasicHandle<H>(serializedHandle, null);
		else
			return new RTCBasicHandle<H>(serializedHandle.substring(0, split), serializedHandle.substring(split+1));
	}
	/**
	 * Shutdown the Jazz client
	 */
	protected void shutdown() {
		// Holds the instance lock so teardown cannot interleave with the login block or the
		// lifecycle-creation lock.
		synchronized (this) {
			// Tears down only while the platform runs. Clearing properties means every
			// profile-based fetch fails until jcLogin starts the platform again and rebuilds it.
			if (TeamPlatform.isStarted()) {
				if (repository != null) {
					repository.logout();
				}
				repository = null;
				properties = null;
				TeamPlatform.shutdown();
			}
		}
	}
	/**
	 * @return true if there is an active jazz connection
	 */
	protected boolean jcIsActive() {
		// Active only when the platform is started, a repository exists and that repository
		// reports a logged-in session. A logout leaves the repository object in place but makes
		// this return false.
		if (TeamPlatform.isStarted() && repository != null
				&& repository.loggedIn())
			return true;
		return false;
	}

	/**
	 * One credential holder registered with the repository. challenge always returns the same
	 * loginInfo, whose getters read the current fields, so setInfo before login decides what the
	 * next login sends.
	 */
	static class LoginHandler implements ITeamRepository.ILoginHandler {
		String userid, password;

		private LoginHandler() {
		}

		/**
		 * Reads the enclosing handler's fields at call time rather than copying them, so
		 * credentials stored later are the ones returned.
		 */
		public ITeamRepository.ILoginHandler.ILoginInfo loginInfo = new ITeamRepository.ILoginHandler.ILoginInfo() {
			public String getPassword() {
				return password;
			}

			public String getUserId() {
				return userid;
			}

		};

		public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
			return loginInfo;
		}

		/**
		 * Overwrites both credentials. jcLogin later compares them with new arguments to decide
		 * whether the live session can be reused.
		 */
		public void setInfo(String userid2, String password2) {
			this.userid = userid2;
			this.password = password2;
		}
	}

	/**
	 * Shared by every login of this instance. It is registered only when a repository object is
	 * first created, so a reused repository keeps the same handler.
	 */
	private LoginHandler loginHander = new LoginHandler();

	/**
	 * Returns the repository UUID text on success. If the current session already targets an alias
	 * of the URL with the same user, password and timeout, it returns without logging in again.
	 * Otherwise it starts the platform if needed, logs out, reuses or replaces the repository
	 * object, stores the credentials and logs in.
	 */
	protected String jcLogin(String jazzhostURL, String userid, String password, String repoid, boolean restrictWorkflows, int timeout) throws JazzClientException {
		// Reuse needs all four conditions. For example, the same URL and user with a changed
		// timeout of 30 instead of 60 falls through and performs a full logout and login.
		if (jcIsActive()) {
			if (repository.getAliasRepositoryURIs().contains(jazzhostURL)) {
				if (   UtilitiesCommon.objectsEqual(userid, loginHander.loginInfo.getUserId())
					&& UtilitiesCommon.objectsEqual(password, loginHander.loginInfo.getPassword())
					&& (timeout == repository.getConnectionTimeout()) ) {
					return repository.getId().getUuidValue();
				}
			}
		}
		// Startup happens at most once per platform run. properties is created here because no
		// other shown code assigns it.
		if (!TeamPlatform.isStarted()) {
			synchronized (this) {
				TeamPlatform.startup();
				// Each fresh platform start makes the next lifecycle creation save its first state
				// history synchronously again.
				firstCreateLifecycle = true;
				if (properties == null)
					properties = new AfterTeamStartedProperties();
			}
		}
		// Serializes repository replacement and login, so two callers cannot interleave logout,
		// handler registration and login on the shared field.
		synchronized(this) {
			resetJazzDown();
			// Always logs out the existing session first, even when it will be reused for the same
			// URL.
			if (repository != null) {
				repository.logout();
				// A URL that is not one of the current repository's aliases drops the object, so a
				// new one is fetched from the repository service below.
				boolean isSameJazzURLAlias = repository.getAliasRepositoryURIs().contains(jazzhostURL);
				if (!isSameJazzURLAlias) {
					repository = null;
				}
			}
			// A new repository object gets the shared handler and the timeout before its first
			// login.
			if (repository == null) {
				repository = (ITeamRepository) TeamPlatform
						.getTeamRepositoryService().getTeamRepository(jazzhostURL);
				repository.registerLoginHandler(loginHander);
				repository.setConnectionTimeout(timeout);
			} else {
				// A reused repository keeps its registered handler, and only a changed timeout is
				// applied.
				if (timeout != repository.getConnectionTimeout()) {
					repository.setConnectionTimeout(timeout);
				}
			}
			// The credentials must be stored before login because the registered handler's
			// challenge returns them from these fields.
			loginHander.setInfo(userid, password);
			try {
				this.restrictWorkflows = restrictWorkflows;
				this.repositoryId = repoid;
				// Credentials come from the registered handler, not from arguments. Any
				// TeamRepositoryException becomes a JazzClientException, so the trailing return
				// null is never reached in practice.
				repository.login(null);
				return repository.getId().getUuidValue();
			} catch (TeamRepositoryException e) {
				throwJazzConnectionError("Error logging in to Jazz client.", e); //$NON-NLS-1$
			}
			return null;
		}
	}

	/**
	 * @return the RepositoryID of the connected Jazz server.
	 */
	protected String jcGetJazzRepositoryID() {
		// Returns null rather than throwing when there is no live session.
		if (!jcIsActive())
			return null;
		return repository.getId().getUuidValue();
	}
	/**
	 * Logout of the active Jazz repository connection
	 */
	protected void jcLogout() {
		// Clearing refreshMap makes the next refreshIfNeeded call for any project area perform a
		// forced fetch after a later login.
		synchronized (this) {
			if (jcIsActive()) {
				repository.logout();
				refreshMap.clear();
			}
		}
	}
	/**
	 * Returns the project area with the given name.
	 * @param projectName
	 * @return the project area handle
	 * @throws JazzClientException
	 * @throws NotFoundException 
	 */
	protected Handle<JCProjectArea> jcGetProjectArea(
			String projectName) throws JazzClientException, NotFoundException {
		// Resolves a project area by name through a URI path. A missing area becomes
		// NotFoundException with a localized message, and a malformed name becomes
		// JazzClientException.
		IProcessItemService piservice = (IProcessItemService) getClientLibrary(IProcessItemService.class);

		IProcessArea project;
		try {
			// Only spaces are escaped. "My Project" becomes the URI "/My%20Project", while other
			// characters that are illegal in a URI raise URISyntaxException.
			project = piservice.findProcessArea(new URI("/" + projectName.replaceAll(" ", "%20")), IProcessItemService.ALL_PROPERTIES, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (project == null) {
				throw new NotFoundException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.projectNotFound_CRRAM2012E"), projectName)); //$NON-NLS-1$
			}
			return new RTCHandle<JCProjectArea>(project, false);
		} catch (TeamRepositoryException e) {
				throwJazzConnectionError("Error getting project area.", e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new JazzClientException("Invalid project name format.", e); //$NON-NLS-1$
		}
		return null;
	}
	/**
	 * @param hProjectArea
	 * @return the version of the project used for migration.
	 * @throws JazzClientException
	 */
	protected String jcGetProjectAreaVersion(Handle<JCProjectArea> hProjectArea) throws JazzClientException {
		// Reads the first line of the specVersion.txt process attachment as UTF-8. It returns null
		// when the attachment does not exist, and also when its content is empty, because readLine
		// returns null then.
		IProjectAreaHandle hpa = getProjectHandle(hProjectArea);
		IProcessItemService piservice = (IProcessItemService) getClientLibrary(IProcessItemService.class);
		try {
			// Always forces a fresh fetch of the project area here and stamps refreshMap, so later
			// refreshIfNeeded calls within the expiry window skip their forced fetch.
			forceRefresh(hpa);
			IProcessAttachment versionAttachment = piservice.getProcessAttachment(
					hpa, SPEC_VERSION_TXT, null);
			if (versionAttachment == null)
				return null;
			InputStream vStream = null;
			try {
				vStream = repository.contentManager().retrieveContentStream(
						versionAttachment.getContent(), null);
				BufferedReader rdr = new BufferedReader(
						new InputStreamReader(vStream, "UTF-8")); //$NON-NLS-1$
				// Only the first line counts. Content "x\nextra" yields "x", which jcMigrate then
				// compares with its known versions.
				return rdr.readLine();
			} catch (UnsupportedEncodingException e) {
				throw new JazzClientException("Shouldn't occur", e); //$NON-NLS-1$
			} catch (IOException e) {
				throw new JazzClientException(
						"IO Error reading version content", e); //$NON-NLS-1$
			} finally {
				// The content stream is closed on every path. A failure while closing is only
				// logged, so it cannot replace the value or exception already produced.
				try {
					if (vStream != null)
						vStream.close();
				} catch (IOException e) {
					logWarn("Error closing version content stream", e); //$NON-NLS-1$
				}
			}
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error getting project area version.", e); //$NON-NLS-1$
		}
		return null;
	}
	@SuppressWarnings("unchecked")
	private <H> H getHandle(Handle<?> handle, IItemType it) {
		if (handle instanceof RTCBasicHandle<?>)
			return (H) it.createItemHandle(((RTCBasicHandle<?>)handle).getRealItemUUID(), ((RTCBasicHandle<?>)handle).getRealStateUUID());
		else
			return (H) ((RTCHandle<?>)handle).getHandle();
	}
	
	/**
	 * Item id to the time in milliseconds of its last forced refresh. It is a concurrent map
	 * because any thread may call refreshIfNeeded.
	 */
	private Map<UUID, Long> refreshMap = new ConcurrentHashMap<UUID, Long>(1);
	/**
	 * Expiry window in milliseconds, compared with System.currentTimeMillis: 600000 ms is ten
	 * minutes.
	 */
	private static final long EXPIRATION = 600000L;
	
	@SuppressWarnings("unchecked")
	private <H extends IItemHandle> H refreshIfNeeded(H handle) throws TeamRepositoryException {
		Long lasttime = refreshMap.get(handle.getItemId());
		if ((lasttime != null) && (lasttime + EXPIRATION >= System.currentTimeMillis()))
			return (H) repository.itemManager().fetchPartialItem(handle, 0, Collections.EMPTY_SET, null);
		return forceRefresh(handle);
	}
	@SuppressWarnings("unchecked")
	private <H extends IItemHandle> H forceRefresh(H handle) throws TeamRepositoryException {
		// Fetches with flag 1 and then records the current time under the returned handle's item
		// id.
		handle = (H) repository.itemManager().fetchPartialItem(handle, 1, Collections.EMPTY_SET, null);
		refreshMap.put(handle.getItemId(), System.currentTimeMillis());
		return handle;
	}

	/**
	 * Converts a public project-area handle into a Jazz project-area handle through getHandle.
	 */
	private IProjectAreaHandle getProjectHandle(Handle<JCProjectArea> handle) {
		return getHandle(handle, IProjectArea.ITEM_TYPE);
	}

	/**
	 * @param hProjectArea JCProjectArea the workflows belong to.
	 * @param data 
	 * @return the work flows for the project area.
	 * @throws JazzClientException 
	 */
	protected List<Link<Workflow>> jcGetWorkflows(
			Handle<JCProjectArea> hProjectArea, boolean data) throws JazzClientException {
		// Lists the project area's work-item types as workflow links, after the project handle has
		// passed through refreshIfNeeded. With data true, each link carries an RTCWorkflow value;
		// with data false the value is null. No types gives an immutable empty list.
		IWorkItemClient wiservice = (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
		try {
			IProjectAreaHandle projHandle = getProjectHandle(hProjectArea);
			projHandle = refreshIfNeeded(projHandle);
			List<IWorkItemType> witypes = wiservice.findWorkItemTypes(projHandle, null);
			if (!witypes.isEmpty()) {
				ArrayList<Link<Workflow>> links = new ArrayList<Link<Workflow>>(witypes.size());
				for (IWorkItemType wiType: witypes) {
					// Types whose category starts with either listed prefix are never returned.
					// This hides platform types and internal types such as state histories.
					if (!wiType.getCategory().startsWith("com.ibm.team")&&!wiType.getCategory().startsWith("com.ibm.ram.typecat.internal")) { //$NON-NLS-1$ //$NON-NLS-2$
						// With restriction on, only the twelve ids in DEFAULT_WORKFLOWS pass,
						// whatever other types the project defines.
						if (!restrictWorkflows || DEFAULT_WORKFLOWS.contains(wiType.getIdentifier())) {
							Workflow wf = new Workflow();
							wf.setIdentifier(wiType.getIdentifier());
							wf.setName(wiType.getDisplayName());
							URL icon = wiType.getIconURL();
							Link<Workflow> link = JAXBLinksUtil.getLink(wf);
							if (icon != null)
								link.setImage(icon.toString());
							// When data is requested, a type whose category has no workflow
							// binding is dropped from the list entirely rather than returned with
							// an empty value.
							if (data) {
								IWorkflowInfo iwf = findWorkflowFromType(wiType, wiservice);
								if (iwf == null)
									continue;
								link.setValue(new RTCWorkflow(wiType, iwf, this));
							} else
								link.setValue(null);
							links.add(link);
						}
					}
				}
				return links;
			}
			// Reached only when the project has no work-item types at all.
			return Collections.<Link<Workflow>>emptyList();
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error getting work flows.", e); //$NON-NLS-1$
		}
		return null;
	}
	

	
	/**
	 * Maps a type to its workflow through the category binding. It returns null when the category
	 * has no bound workflow id. It depends on the implementation class WorkflowManager behind the
	 * client's workflow manager.
	 */
	private IWorkflowInfo findWorkflowFromType(IWorkItemType wit, IWorkItemClient wiService) {
		WorkflowManager wfm = (WorkflowManager) wiService.getWorkflowManager();
		IProjectAreaHandle pa = wit.getProjectArea();
		String wfid = wfm.getWorkflowIdForCategory(pa, wit.getCategory(), false, null);
		if (wfid != null)
			return wfm.getWorkflowInfo(pa, wfid, false, null);
		return null;
	}
	/**
	 * @param clientClass
	 * @return the client library of the given class for the repository.
	 */
	@SuppressWarnings("unchecked")
	<H> H getClientLibrary(Class<H> clientClass) {
		// Unchecked cast of whatever client library the repository returns for the class. It is
		// used for IWorkItemClient, IProcessItemService and IAuditableClient.
		return (H) repository.getClientLibrary(clientClass);
	}
	/**
	 * @param workflowIdentifier must exist for the hProjectArea
	 * @param hProjectArea 
	 * @return the work flow with the given identifier.
	 * @throws JazzClientException 
	 * @throws NotFoundException 
	 */
	protected Workflow jcGetWorkflow(
			Handle<JCProjectArea> hProjectArea, String workflowIdentifier) throws JazzClientException, NotFoundException {
		// The restriction is checked before any server call, so a disallowed id fails fast with
		// NotFoundException even if the project defines it.
		if (restrictWorkflows && !DEFAULT_WORKFLOWS.contains(workflowIdentifier)) {
			throw new NotFoundException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.workflowsRestricted_CRRAM2010E"), workflowIdentifier)); //$NON-NLS-1$
		}
		try {
			IWorkItemClient wiClient = (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
			return getWorkflow(getProjectHandle(hProjectArea), workflowIdentifier, wiClient);
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error getting work flows.", e); //$NON-NLS-1$
		}
		return null;
	}
	/**
	 * Succeeds only when both the work-item type and its bound workflow exist. Either one missing
	 * gives the same NotFoundException naming the identifier.
	 */
	private RTCWorkflow getWorkflow(IProjectAreaHandle hpa, String workflowIdentifier,
			IWorkItemClient wiClient) throws TeamRepositoryException, NotFoundException {
		IWorkItemType wiType = findWorkitemType(hpa, workflowIdentifier, wiClient);
		if (wiType != null) {
			IWorkflowInfo wf = findWorkflowFromType(wiType, wiClient);
			if (wf != null)
				return new RTCWorkflow(wiType, wf, this);
		}
		throw new NotFoundException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.workflowNotFound_CRRAM2009E"), workflowIdentifier)); //$NON-NLS-1$
	}
	
	private IWorkItemType findWorkitemType(IProjectAreaHandle hProjectArea, String workitemType, IWorkItemClient wiclient) throws TeamRepositoryException {
		return wiclient.findWorkItemType(hProjectArea, workitemType, null);
	}
	/**
	 * Starts a new unpooled thread for each task. Callers block on the FutureTask's get for the
	 * result or the exception.
	 */
	private void runParallel(FutureTask<?> rsp) {
		(new Thread(rsp)).start();
	}
	/**
	 * Also reset to true on every platform startup in jcLogin. After the first synchronous save,
	 * later creations save the history on a separate thread.
	 */
	private volatile boolean firstCreateLifecycle = true; //Force the first save of a state history to be sequential
	/**
	 * Item profiles built in jcLogin after platform startup and cleared by shutdown. Every
	 * fetchWorkItem call in this class reads one of them.
	 */
	AfterTeamStartedProperties properties;
	/**
	 * Prefix of the extra info on lifecycle-to-history references. The history's start time in
	 * milliseconds is appended, and jcGetStateHistories parses it back to order histories.
	 */
	private static final String STATE_HISTORY_EXTRA_ID = "stateHistory"; //$NON-NLS-1$
	/**
	 * Four spaces added per nesting level when the migration code builds indentation text nodes.
	 */
	private static final String STANDARD_INDENT = "    "; //$NON-NLS-1$
	/**
	 * @param lifecycle
	 * @param currentTime the time the lifecycle was created
	 * @return JzLifecycle
	 * @throws JazzClientException 
	 * @throws LifecycleCollisionException 
	 */
	protected JzLifecycle jcCreateLifecycle(Handle<JCProjectArea> hProjectArea, Asset asset, Lifecycle lifecycle, Timestamp currentTime) throws JazzClientException, LifecycleCollisionException {
		// Creates the lifecycle work item and its first state history. It requires the workflow
		// type to carry the repository-id, asset-link and active-history attributes. The two items
		// are saved concurrently and the history is then linked in. The returned history owns a
		// holder with unsaved linking edits.
		Link<Workflow> workflow = lifecycle.getWorkflow();
		// An unset workflow skips everything and reaches the final JazzClientException.
		if (workflow.isValueSet()) {
			String workflowIdentifier = workflow.getValue().getIdentifier();
			try {
				IProjectAreaHandle ph = getProjectHandle(hProjectArea);
				IWorkItemClient wiClient= (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
				IWorkItemType witype = wiClient.findWorkItemType(ph,workflowIdentifier, null);
				// Looks up the three required attributes in the project, then checks that the
				// workflow type lists each of them among its custom attributes.
				IAttribute repoattr = wiClient.findAttribute(ph,PROPERTY_REPOID, null);
				IAttribute assetLinkattr = wiClient.findAttribute(ph,PROPERTY_ASSET_LINK, null);
				IAttribute activeStateHistoryattr = wiClient.findAttribute(ph,PROPERTY_STATE_HISTORY_ACTIVE, null);
				List<IAttributeHandle> witypeCAs = witype.getCustomAttributes();
				// Each attribute the type carries is removed from this list. Whatever remains is
				// reported as missing.
				Collection<IAttribute> notFoundCAs = new ArrayList<IAttribute>(3);
				notFoundCAs.add(repoattr);
				notFoundCAs.add(assetLinkattr);
				notFoundCAs.add(activeStateHistoryattr);
				for (IAttributeHandle witypeCA: witypeCAs) {
					if (witypeCA.sameItemId(repoattr)) {
						notFoundCAs.remove(repoattr);
					} else if (witypeCA.sameItemId(assetLinkattr)) {
						notFoundCAs.remove(assetLinkattr);
					} else if (witypeCA.sameItemId(activeStateHistoryattr)) {
						notFoundCAs.remove(activeStateHistoryattr);
					}
				}
				if (notFoundCAs.isEmpty()) {
					// Creates an unsaved work item of the workflow's type. The holder records the
					// handle so release disconnects it on every exit path.
					IWorkItemHandle wihandle = wiClient.getWorkItemWorkingCopyManager().connectNew(witype, null);
					WorkingCopyHolder wcHolder = new WorkingCopyHolder();
					wcHolder.addWorkItemHandle(wihandle);
					RTCStateHistory releasesh = null;
					try {
						WorkItemWorkingCopy wcopy = wiClient.getWorkItemWorkingCopyManager().getWorkingCopy(wihandle);
						wcHolder.addWorkingCopy(wcopy);
						IWorkItem wi = wcopy.getWorkItem();
						// Uses only the first content entry of the asset title. For title
						// "Payroll" and dbid 42 the summary reads "Lifecycle for Payroll with
						// database id 42".
						wi.setHTMLSummary(XMLString.createFromPlainText("Lifecycle for " + asset.getTitle().getContent().get(0) + " with database id " + asset.getDbid())); //$NON-NLS-1$ //$NON-NLS-2$
						wi.setHTMLDescription(XMLString.createFromPlainText("Lifecycle for GUID=" + asset.getId().getGUID() + " and version=" + asset.getId().getVersion())); //$NON-NLS-1$ //$NON-NLS-2$
						wi.setValue(repoattr, repositoryId);
						// The link's value is cleared before serializing, so the stored JSON
						// carries only the link data and not the full asset.
						Link<Asset> assetLink = JAXBLinksUtil.getLink(asset);
						assetLink.setValue(null);
						wi.setValue(assetLinkattr, JsonUtil.getGson().toJson(assetLink));
						// The empty history gets its own holder, which is saved independently of
						// the lifecycle holder. releasesh makes sure that holder is released in
						// the finally block below.
						final RTCStateHistory emptysh = releasesh = createEmptyStateHistory(ph, new WorkingCopyHolder());
						// Save the empty state history alongside the lifecycle; the very first save runs sequentially.
						final FutureTask<IDetailedStatus> rsp = new FutureTask<IDetailedStatus>(new Callable<IDetailedStatus>() {
							// Saves only the empty history's holder and returns its status.
							// Exceptions reach the waiting thread wrapped in ExecutionException.
							public IDetailedStatus call() throws TeamRepositoryException, LifecycleCollisionException {
								return emptysh.wcHolder.save();
							}}
						);
						// The first creation after platform start runs the history save inline
						// under the instance lock. Later creations run it on a new thread while
						// the lifecycle saves here.
						if (firstCreateLifecycle) {
							synchronized(this) {
								rsp.run();
								firstCreateLifecycle = false;
							}
						} else {
							runParallel(rsp);
						}
						IDetailedStatus rs = null;
						IDetailedStatus s;
						// Records whether the lifecycle save threw. If it did, a history failure
						// is only logged, so the lifecycle exception is the one that propagates.
						boolean savethrown = false;
						try {
							try {
								s = wcHolder.save();
							} catch (TeamRepositoryException e) {
								savethrown = true;
								throw e;
							} catch (LifecycleCollisionException e) {
								savethrown = true;
								throw e;
							}
						} finally {
							// Waits for the history save even when the lifecycle save failed. An
							// interrupt is ignored and the wait repeats. Otherwise the loop ends
							// on a result, on a logged failure after a lifecycle error, or by
							// rethrowing the history's own exception.
							do {
								try {
									rs = rsp.get();
								} catch (InterruptedException e) {
								} catch (ExecutionException e) {
									// Without a lifecycle error, the history's
									// TeamRepositoryException or LifecycleCollisionException is
									// rethrown as is. Any other cause is cast to RuntimeException.
									if (savethrown) {
										logError("Error in saving new state history during create.", e);//$NON-NLS-1$
										break;
									} else if (e.getCause() instanceof TeamRepositoryException)
										throw (TeamRepositoryException) e.getCause();
									else if (e.getCause() instanceof LifecycleCollisionException)
										throw (LifecycleCollisionException) e.getCause();
									else
										throw (RuntimeException) e.getCause();
								}
							} while (rs == null);
						}
						// The lifecycle status is checked before the history status, so when both
						// are not OK the lifecycle error is reported.
						if (!s.isOK()) {
							throw new JazzClientStatusException("Error saving Jazz lifecycle", s); //$NON-NLS-1$
						}
						if (!rs.isOK()) {
							throw new JazzClientStatusException("Error saving Jazz state history", rs); //$NON-NLS-1$
						}
						// Re-reads the saved lifecycle so the returned object carries its server
						// state handle, type and current state.
						IWorkItem lcwi = fetchWorkItem(wihandle, properties.lifeCycleDefaultProfile);
						// The linking edits go into the lifecycle's holder: the child reference,
						// the active-history pointer and completion of any earlier history. These
						// edits are not saved here.
						RTCStateHistory jsSH = fillinEmptyStateHistory(emptysh, wcopy, wcHolder, currentTime);
						// Ownership of the holder passes to the returned history, so nulling it
						// stops the finally block from disconnecting copies that still have
						// pending edits.
						wcHolder = null;
						return new RTCLifecycle(new RTCHandle<Lifecycle>(lcwi.getStateHandle(), true),
							jsSH,
							lcwi.getWorkItemType(), lcwi.getState2().getStringIdentifier());
					} finally  {
						// Releases the lifecycle holder only on failure paths. On success it was
						// handed off.
						if (wcHolder!= null)
							wcHolder.release();
						// The empty history's separate holder is always released here, whether
						// creation succeeded or failed.
						if (releasesh != null)
							releasesh.release();
					}
				} else {
					// Lists each missing attribute as "display name - identifier", comma
					// separated, for example "Asset link - com.ibm.ram.assetLink, Repository id -
					// com.ibm.ram.repoid".
					StringBuilder sb = new StringBuilder();
					for (IAttribute attribute: notFoundCAs) {
						if (sb.length() > 0)
							sb.append(", "); //$NON-NLS-1$
						sb.append(attribute.getDisplayName()).append(" - ").append(attribute.getIdentifier()); //$NON-NLS-1$
					}
					throw new JazzClientException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.workflowConfiguredIncorrectly_CRRAM2008E"), witype.getDisplayName(), sb)); //$NON-NLS-1$
				}
			} catch (TeamRepositoryException e) {
				throwJazzConnectionError("Error creating asset lifecycle work item.", e); //$NON-NLS-1$
			}
		}
		throw new JazzClientException("Workflow value not set on lifecycle. Cannot create appropriate RTC lifecycle."); //$NON-NLS-1$
	}

	/**
	 * @param lifecycle
	 * @param workflow the new workflow of the lifecycle
	 * @param currentTime
	 * @return JzLifecycle
	 * @throws JazzClientException 
	 * @throws LifecycleCollisionException 
	 */
	protected JzLifecycle jcSetWorkflow(Handle<Lifecycle> lifecycle, Workflow workflow, Timestamp currentTime) throws JazzClientException, LifecycleCollisionException {
		// Changes the lifecycle's work-item type to the new workflow. Moving to the deleted
		// workflow completes the active history and returns a lifecycle with a null history. Any
		// other move saves a new empty history in parallel and links it in through a holder handed
		// to the returned lifecycle.
		WorkingCopyHolder wcHolder = null;
		String workflowid = workflow.getIdentifier();
		RTCStateHistory releaseSH = null;
		try {
			IWorkItem wiLifecycle = fetchWorkItem((IWorkItemHandle) getHandle(lifecycle, IWorkItem.ITEM_TYPE), properties.lifeCycleDefaultProfile);
			// Same workflow: nothing changes and the current lifecycle is returned through
			// jcGetLifecycle, which also checks the repository id.
			if (UtilitiesCommon.objectsEqual(workflowid, wiLifecycle.getWorkItemType()))
				return jcGetLifecycle(lifecycle);
			IProjectAreaHandle ph = wiLifecycle.getProjectArea();
			IWorkItemClient wiClient = getClientLibrary(IWorkItemClient.class);
			IWorkItemType witype = wiClient.findWorkItemType(ph, workflowid, null);
			IWorkItemWorkingCopyManager wiwcMgr = wiClient.getWorkItemWorkingCopyManager();
			// Connects with the references-only profile so the working copy carries the
			// lifecycle's links for the type change and later linking.
			wiwcMgr.connectCurrent(wiLifecycle, properties.itemReferencesProfile, null);
			wcHolder = new WorkingCopyHolder();
			wcHolder.addWorkItemHandle(wiLifecycle);
			WorkItemWorkingCopy wcLifecycle = wiwcMgr.getWorkingCopy(wiLifecycle);
			wcHolder.addWorkingCopy(wcLifecycle);
			IWorkItem wcwiLifecycle = wcLifecycle.getWorkItem();
			// The old history is completed only when the attribute is set and its value is not
			// null. Its end date is the given time, or now when none is given.
			if (DELETED_ASSET_WORKFLOW_ID.equals(workflowid)) {
				// a deleted lifecycle completes its active state history
				IAttribute activeSHattr = findAttribute(wiLifecycle, PROPERTY_STATE_HISTORY_ACTIVE, wiClient);
				if (wiLifecycle.isAttributeSet(activeSHattr)) {
					IWorkItemHandle oldshHandle = (IWorkItemHandle) wiLifecycle.getValue(activeSHattr);
					if (oldshHandle != null) {
						wiwcMgr.connect(oldshHandle, properties.stateHistoryDefaultProfile, null);
						wcHolder.addWorkItemHandle(oldshHandle);
						WorkItemWorkingCopy oldshwc = wiwcMgr.getWorkingCopy(oldshHandle);
						wcHolder.addWorkingCopy(oldshwc);
						IAttribute endDateAttr = findAttribute(wiLifecycle, PROPERTY_STATE_HISTORY_END_DATE, wiClient);
						if (currentTime == null) {
							currentTime = new Timestamp(System.currentTimeMillis());
						}
						oldshwc.getWorkItem().setValue(endDateAttr, currentTime);
						// The completion action, end date and type change are saved together in
						// the single holder save of the deleted branch.
						oldshwc.setWorkflowAction("com.ibm.ram.internal.statehistory.action.complete"); //$NON-NLS-1$
					}
				}
			}
			// The old type is looked up from the working copy's current type id, so the client can
			// map the item from the old type to the new one.
			wiClient.updateWorkItemType(wcwiLifecycle, witype,
					wiClient.findWorkItemType(ph, wcwiLifecycle.getWorkItemType(), null), null);
			RTCStateHistory jsSH = null;
			if (!DELETED_ASSET_WORKFLOW_ID.equals(workflowid)) {
				RTCStateHistory history = createEmptyStateHistory(ph, new WorkingCopyHolder());
				releaseSH = history;
				jsSH = history;
				final RTCStateHistory emptysh = history;
				final FutureTask<IDetailedStatus> rsp = new FutureTask<IDetailedStatus>(new Callable<IDetailedStatus>() {
					public IDetailedStatus call() throws TeamRepositoryException, LifecycleCollisionException {
						return emptysh.wcHolder.save();
					}}
				);
				// Unlike creation, this path always saves the new history on a separate thread.
				runParallel(rsp);
				IDetailedStatus rs = null;
				IDetailedStatus s;
				boolean savethrown = false;
				try {
					try {
						s = wcHolder.save();
					} catch (TeamRepositoryException e) {
						savethrown = true;
						throw e;
					} catch (LifecycleCollisionException e) {
						savethrown = true;
						throw e;
					}
				} finally {
					// Same waiting rules as in creation. Interrupts are ignored, a history failure
					// is only logged when the lifecycle save already threw, and otherwise the
					// history's exception is rethrown.
					do {
						try {
							rs = rsp.get();
						} catch (InterruptedException e) {
						} catch (ExecutionException e) {
							if (savethrown) {
								logError("Error in saving new state history during create.", e);//$NON-NLS-1$
								break;
							} else if (e.getCause() instanceof TeamRepositoryException)
								throw (TeamRepositoryException) e.getCause();
							else if (e.getCause() instanceof LifecycleCollisionException)
								throw (LifecycleCollisionException) e.getCause();
							else
								throw (RuntimeException) e.getCause();
						}
					} while (rs == null);
				}
				if (!s.isOK()) {
					throw new JazzClientStatusException("Error saving Jazz lifecycle", s); //$NON-NLS-1$
				}
				if (!rs.isOK()) {
					throw new JazzClientStatusException("Error saving Jazz state history", rs); //$NON-NLS-1$
				}
			} else {
				// The deleted branch saves once and creates no history, so the holder is released
				// in finally and jsSH stays null.
				IDetailedStatus s = wcHolder.save();
				if (!s.isOK()) {
					throw new JazzClientStatusException("Error saving Jazz lifecycle", s); //$NON-NLS-1$
				}
			}
			// Refetches the lifecycle so the returned handle and state identifier reflect the
			// saved type change.
			IWorkItem lcwi = fetchWorkItem(wiLifecycle, properties.lifeCycleDefaultProfile);
			if (jsSH != null) {
				// After linking, the holder belongs to the returned history, and nulling it stops
				// finally from disconnecting it.
				jsSH = fillinEmptyStateHistory(jsSH, wcLifecycle, wcHolder, currentTime);
				wcHolder = null;
			}
			return new RTCLifecycle(new RTCHandle<Lifecycle>(lcwi.getStateHandle(), true), jsSH,
					lcwi.getWorkItemType(), lcwi.getState2().getStringIdentifier());
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error retrieving lifecycle work item state.", e); //$NON-NLS-1$
			return null;
		} finally {
			// On the success path of the non-deleted branch only releaseSH is released here,
			// because the main holder was handed off.
			if (wcHolder != null)
				wcHolder.release();
			if (releaseSH != null)
				releaseSH.release();
		}
	}

	/**
	 * Fetch profiles that list which properties each kind of read loads. They are built together
	 * when jcLogin starts the platform.
	 */
	static class AfterTeamStartedProperties {
		/**
		 * Base profile: state, modification time, project area and id. The other work-item
		 * profiles except comments extend it.
		 */
		public final ItemProfile<IWorkItem> itemStateProfile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE,
				Arrays.<String>asList(IWorkItem.STATE_PROPERTY, IItem.MODIFIED_PROPERTY, IWorkItem.PROJECT_AREA_PROPERTY, IWorkItem.ID_PROPERTY));
		public final ItemProfile<IWorkItem> itemWITypeStateProfile = itemStateProfile.createExtension( new String[] { IWorkItem.TYPE_PROPERTY } );
		/**
		 * Lifecycle reads add the type, the active-history pointer, the asset link, the repository
		 * id and the summary.
		 */
		public final ItemProfile<IWorkItem> lifeCycleDefaultProfile = itemWITypeStateProfile.createExtension( new String[] {
				PROPERTY_STATE_HISTORY_ACTIVE,
				PROPERTY_ASSET_LINK,
				PROPERTY_REPOID,
				IWorkItem.SUMMARY_PROPERTY,
				} );
		/**
		 * Loads no properties, but the true flag is passed, which makes it the profile used to
		 * connect working copies that must carry references.
		 */
		public final ItemProfile<IWorkItem> itemReferencesProfile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Collections.<String>emptyList(), true);
		/**
		 * State-history reads add the asset link, the start and end dates and the activity id.
		 */
		public final ItemProfile<IWorkItem> stateHistoryDefaultProfile = itemWITypeStateProfile.createExtension( new String[] {
				PROPERTY_ASSET_LINK,
				PROPERTY_STATE_HISTORY_START_DATE,
				PROPERTY_STATE_HISTORY_END_DATE,
				PROPERTY_STATE_HISTORY_LOTUS_CONNECTION_ACTIVITY
		});
		/**
		 * Used by attach when connecting a history: references plus summary and creation date.
		 */
		public final ItemProfile<IWorkItem> attachmentUpdate = itemReferencesProfile.createExtension( new String[] {
			IWorkItem.SUMMARY_PROPERTY,
			IWorkItem.CREATION_DATE_PROPERTY
		});
		/**
		 * Loads only comments. jcAddComment and jcGetComment use it.
		 */
		public final ItemProfile<IWorkItem> commentsProfile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] { IWorkItem.COMMENTS_PROPERTY });
	}
	IWorkItem fetchWorkItem(IWorkItemHandle wih, ItemProfile<IWorkItem> properties) throws TeamRepositoryException {
		// Always fetches the current server version restricted to the given profile. Properties
		// outside the profile are unavailable on the returned item.
		return (IWorkItem) getClientLibrary(IAuditableClient.class).fetchCurrentAuditable(wih, properties, null);
	}
	ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * @param lc JzLifecycle
	 * @return JzLifecycle
	 * @throws JazzClientException 
	 * @throws LifecycleCollisionException 
	 */
	protected JzLifecycle jcUpdate(JzLifecycle lc) throws JazzClientException, LifecycleCollisionException {
		// Applies a pending workflow action, if any. If the state then differs from the one the
		// lifecycle reported, a new history is created and linked through the same holder, which
		// is handed to the returned lifecycle unsaved. With no action set, the argument is
		// returned unchanged.
		RTCLifecycle rtclc = (RTCLifecycle) lc;
		if (rtclc.isActionSet()) {
			IWorkItemClient wiClient= (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
			WorkingCopyHolder wcHolder = new WorkingCopyHolder();
			try {
				IWorkItemHandle lcHandle = getHandle(lc.getHandle(), IWorkItem.ITEM_TYPE);
				wiClient.getWorkItemWorkingCopyManager().connectCurrent(lcHandle, properties.lifeCycleDefaultProfile, null);
				wcHolder.addWorkItemHandle(lcHandle);
				WorkItemWorkingCopy lcwc = wiClient.getWorkItemWorkingCopyManager().getWorkingCopy(lcHandle);
				wcHolder.addWorkingCopy(lcwc);
				// The action id comes from the RTCLifecycle and is applied on the working copy.
				// The holder save below performs the transition.
				lcwc.setWorkflowAction(rtclc.actionid);
				IDetailedStatus s = wcHolder.save();
				if (!s.isOK()) {
					throw new JazzClientStatusException("Error saving Jazz lifecycle", s); //$NON-NLS-1$
				}
				IWorkItem lcafterwi = fetchWorkItem(lcHandle, properties.lifeCycleDefaultProfile);
				// Compares the caller's state identifier with the server's after the save. For
				// example, draft to approved creates a history, while an action that stays in
				// draft returns a lifecycle with a null history.
				if (!UtilitiesCommon.objectsEqual(lc.getStateIdentifier(), lcafterwi.getState2().getStringIdentifier())) {
					// The new history joins the lifecycle's holder. The lifecycle copy is already
					// saved, so only the linking edits made in fillinEmptyStateHistory remain
					// pending.
					RTCStateHistory jsSH = createEmptyStateHistory(lcafterwi.getProjectArea(), wcHolder);
					jsSH = fillinEmptyStateHistory(jsSH, lcwc, wcHolder, rtclc.timeOfAction);
					wcHolder = null;
					return new RTCLifecycle(new RTCHandle<Lifecycle>(lcafterwi.getStateHandle(), true),
							jsSH,
							lcafterwi.getWorkItemType(), lcafterwi.getState2().getStringIdentifier());
				}
				return new RTCLifecycle(new RTCHandle<Lifecycle>(lcafterwi.getStateHandle(), true), null,
					lcafterwi.getWorkItemType(), lcafterwi.getState2().getStringIdentifier());
			} catch (TeamRepositoryException e) {
				throwJazzConnectionError("Error updating lifecycle.", e); //$NON-NLS-1$
			} finally {
				if (wcHolder != null)
					wcHolder.release();
			}
		}
		return lc;
	}
	protected void jcRefreshCaches() {
		refreshMap.clear();
	}
	/**
	 * @param lifecycle
	 * @throws JazzClientException 
	 */
	protected void jcDeleteLifecycle(Handle<Lifecycle> lifecycle) throws JazzClientException {
		// Moves lifecycles owned by this repository id to the deleted workflow and leaves others
		// untouched. On a collision the whole read-and-move is retried once. A second collision
		// returns silently, and a missing deleted workflow becomes JazzClientException.
		try {
			for (int again = 0; ; again++) {
				try {
					IWorkItem wilc = fetchWorkItem(getHandle(lifecycle, IWorkItem.ITEM_TYPE), properties.lifeCycleDefaultProfile);
					IAttribute repoattr = findAttribute(wilc, PROPERTY_REPOID, (IWorkItemClient) getClientLibrary(IWorkItemClient.class));
					String lcRepoid = (String) wilc.getValue(repoattr);
					// Ownership check. A lifecycle stamped with another repository id is left
					// alone, and the method still returns normally.
					if (UtilitiesCommon.objectsEqual(repositoryId, lcRepoid)) {
						// A null time makes jcSetWorkflow use the current time as the end date of
						// the completed history.
						jcSetWorkflow(lifecycle,
								getWorkflow(wilc.getProjectArea(), DELETED_ASSET_WORKFLOW_ID, (IWorkItemClient) getClientLibrary(IWorkItemClient.class)),
								null);
					}
					return;
				} catch (LifecycleCollisionException e) {
					// The counter advances both here and in the loop header. The first collision
					// leaves it at 2 before the retry, and the second collision reaches 3 and
					// returns.
					if (++again >= 2)
						return;
				}
			}
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error deleting lifecycle", e); //$NON-NLS-1$
		} catch (NotFoundException e) {
			throw new JazzClientException("Deleted asset workflow is missing", e); //$NON-NLS-1$
		}
	}
	/**
	 * @param lifecycle
	 * @return the lifecycle object
	 * @throws JazzClientException 
	 */
	protected JzLifecycle jcGetLifecycle(Handle<Lifecycle> lifecycle) throws JazzClientException {
		// Fetches the lifecycle's type and state. A lifecycle stamped with a different repository
		// id raises the localized wrong-repository error instead of being returned.
		try {
			IWorkItem lcwi = fetchWorkItem(getHandle(lifecycle, IWorkItem.ITEM_TYPE), properties.lifeCycleDefaultProfile);
			IAttribute repoattr = findAttribute(lcwi, PROPERTY_REPOID, (IWorkItemClient) getClientLibrary(IWorkItemClient.class));
			String lcRepoid = (String) lcwi.getValue(repoattr);
			if (!UtilitiesCommon.objectsEqual(repositoryId, lcRepoid))
				throw new JazzClientException(CommonMessages.getString("JazzClientInstance.wrongRAM_CRRAM2011E")); //$NON-NLS-1$
			return new RTCLifecycle(lifecycle, lcwi.getWorkItemType(), lcwi.getState2().getStringIdentifier());
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error retrieving lifecycle work item state.", e); //$NON-NLS-1$
		}
		return null;
	}
	/**
	 * Creates an unsaved work item of the state-history type in the given holder. The activity
	 * attribute is removed at once, so new histories start without it.
	 */
	private RTCStateHistory createEmptyStateHistory(IProjectAreaHandle ph, WorkingCopyHolder wcHolder) throws JazzClientException {
		try {
			IWorkItemClient wiClient= (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
			IWorkItemType wishtype = wiClient.findWorkItemType(ph, WITYPE_STATEHISTORY, null);
			IWorkItemWorkingCopyManager wiwcMgr = wiClient.getWorkItemWorkingCopyManager();
			IWorkItemHandle wishHandle = wiwcMgr.connectNew(wishtype, null);
			wcHolder.addWorkItemHandle(wishHandle);
			WorkItemWorkingCopy wishcopy = wiwcMgr.getWorkingCopy(wishHandle);
			wcHolder.addWorkingCopy(wishcopy);
			IWorkItem wish = wishcopy.getWorkItem();
			wish.removeCustomAttribute(findAttribute(wish, PROPERTY_STATE_HISTORY_LOTUS_CONNECTION_ACTIVITY, wiClient));
			return new RTCStateHistory(wish, wcHolder);
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error creating asset lifecycle work item.", e); //$NON-NLS-1$
		}
		return null;
	}
	/**
	 * Fills in a history whose empty item is already saved. It sets the summary, the asset link
	 * and the start date, adds a child reference on the lifecycle, completes the previous active
	 * history and points the lifecycle at the new one. Nothing is saved; every working copy joins
	 * wcHolder.
	 */
	private RTCStateHistory fillinEmptyStateHistory(RTCStateHistory emptySH,
			WorkItemWorkingCopy wcLifecycle,
			WorkingCopyHolder wcHolder,
			Timestamp currentTime) throws JazzClientException {
		try {
			IWorkItem wiLifecycle = wcLifecycle.getWorkItem();
			IProjectAreaHandle ph = wiLifecycle.getProjectArea();
			IWorkItemClient wiClient= (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
			IWorkItemWorkingCopyManager wiwcMgr = wiClient.getWorkItemWorkingCopyManager();
			IWorkItemHandle wishHandle = emptySH.stateHistory;
			// Connects the saved empty history by handle with the state-history profile. Callers
			// save the empty item first, so the connect finds it on the server.
			wiwcMgr.connect(wishHandle, properties.stateHistoryDefaultProfile, null);
			wcHolder.addWorkItemHandle(wishHandle);
			WorkItemWorkingCopy wishcopy = wiwcMgr.getWorkingCopy(wishHandle);
			wcHolder.addWorkingCopy(wishcopy);
			IWorkItem wish = wishcopy.getWorkItem();

			IWorkItemType lifecycleType = findWorkitemType(ph, wiLifecycle.getWorkItemType(), wiClient);
			if (currentTime == null) {
				currentTime = new Timestamp(System.currentTimeMillis());
			}
			// The summary uses the localized title filled with the lifecycle's current state name
			// and the time. This needs the lifecycle type to have a bound workflow.
			wish.setHTMLSummary(XMLString.createFromPlainText(
					MessageFormat.format(CommonMessages.getString("JazzClientInstance.stateHistoryTitle"),  //$NON-NLS-1$
							findWorkflowFromType(lifecycleType, wiClient).getStateName(wiLifecycle.getState2()),
							currentTime)));
			IAttribute assetLinkAttr = findAttribute(wiLifecycle, PROPERTY_ASSET_LINK, wiClient);
			// Copies the lifecycle's asset-link JSON onto the history, so each history can be
			// traced to its asset.
			wish.setValue(assetLinkAttr, wiLifecycle.getValue(assetLinkAttr));
			IAttribute startDataAttr = findAttribute(wiLifecycle, PROPERTY_STATE_HISTORY_START_DATE, wiClient);
			wish.setValue(startDataAttr, currentTime);
			
			// manually create a reference based on the state history wi
			if (!wcLifecycle.isReferencesSet()) {
				// When the lifecycle working copy has no references set, it is connected with the
				// references profile and disconnected again before its references are read.
				wiwcMgr.connectCurrent(wiLifecycle, properties.itemReferencesProfile, null);
				wiwcMgr.disconnect(wiLifecycle);
			}
			IWorkItemReferences lcRefs = wcLifecycle.getReferences();
			
			// The reference's extra info encodes the start time, for example "stateHistory1000"
			// for 1000 ms. jcGetStateHistories uses it for ordering.
			lcRefs.add(WorkItemEndPoints.CHILD_WORK_ITEMS, createStateHistoryReference(wish, currentTime));
			// The attribute is looked up through the new history's project area, which is the
			// lifecycle's project area.
			IAttribute activeSHattr = findAttribute(wish, PROPERTY_STATE_HISTORY_ACTIVE, wiClient);
			IWorkItemHandle oldshHandle;
			// An earlier active history is completed with the same time as the new start date, so
			// consecutive histories meet without a gap.
			if (wiLifecycle.isAttributeSet(activeSHattr) && ((oldshHandle = (IWorkItemHandle) wiLifecycle.getValue(activeSHattr)) != null)) {
				wiwcMgr.connect(oldshHandle,  properties.stateHistoryDefaultProfile, null);
				wcHolder.addWorkItemHandle(oldshHandle);
				WorkItemWorkingCopy oldshwc = wiwcMgr.getWorkingCopy(oldshHandle);
				wcHolder.addWorkingCopy(oldshwc);
				IAttribute endDateAttr = findAttribute(wiLifecycle, PROPERTY_STATE_HISTORY_END_DATE, wiClient);
				oldshwc.getWorkItem().setValue(endDateAttr, currentTime);
				oldshwc.setWorkflowAction("com.ibm.ram.internal.statehistory.action.complete"); //$NON-NLS-1$
			}
			// Points the lifecycle at the new history, overwriting the previous pointer in the
			// same pending save.
			wiLifecycle.setValue(activeSHattr, (IWorkItemHandle) wish);
			return new RTCStateHistory(wish, wcHolder);
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error creating asset lifecycle work item.", e); //$NON-NLS-1$
		}
		return null;
	}
	/**
	 * Builds the child reference from the item handle, its display text limited to the maximum
	 * reference comment length, and the timestamped extra info.
	 */
	private IReference createStateHistoryReference(IWorkItem wi, Timestamp startDate) {
		return IReferenceFactory.INSTANCE.createReferenceToItem(
				wi.getItemHandle(),
				WorkItemTextUtilities.getWorkItemText(wi, WorkItemLinkTypes.getMaxReferenceCommentLength()),
				STATE_HISTORY_EXTRA_ID + startDate.getTime());
	}
	/**
	 * Looks attributes up in the work item's project area rather than on the item, so it works
	 * even when the profile did not load the attribute.
	 */
	IAttribute findAttribute(IWorkItem wi, String attributeID,
			IWorkItemClient wiclient) throws TeamRepositoryException {
		return wiclient.findAttribute(wi.getProjectArea(), attributeID, null);
	}
	
	/**
	 * @param	stateHistory handle
	 * @return	the state history object.
	 * @throws JazzClientException 
	 */
	protected JzStateHistory jcGetStateHistory(Handle<StateHistory> stateHistory) throws JazzClientException {
		// Returns a read-only snapshot of the history loaded with the state-history profile.
		IWorkItemHandle wih = getHandle(stateHistory, IWorkItem.ITEM_TYPE);
		try {
			return new RTCStateHistory(fetchWorkItem(wih, properties.stateHistoryDefaultProfile), this);
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error retrieving state history work item.", e); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * @param lifecycle
	 * @return the Active state for the  lifecycle.
	 * @throws JazzClientException 
	 * @throws NotFoundException 
	 */
	protected JzStateHistory jcGetCurrentStateHistory(Handle<Lifecycle> lifecycle) throws JazzClientException, NotFoundException {
		try {
			IWorkItem wiLifecycle = fetchWorkItem(getHandle(lifecycle, IWorkItem.ITEM_TYPE), properties.lifeCycleDefaultProfile);
			IAttribute activeAttr = findAttribute(wiLifecycle, PROPERTY_STATE_HISTORY_ACTIVE, (IWorkItemClient) getClientLibrary(IWorkItemClient.class));
			// A lifecycle whose active attribute is empty has no current history, which gives
			// NotFoundException rather than a null result.
			IWorkItemHandle wish = (IWorkItemHandle) wiLifecycle.getValue(activeAttr);
			if (wish == null)
				throw new NotFoundException("Active state history not found for lifecycle."); //$NON-NLS-1$
			return new RTCStateHistory(fetchWorkItem(wish, properties.stateHistoryDefaultProfile), this);
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error retrieving active state history work item.", e); //$NON-NLS-1$
		}
		return null;
	}
	/**
	 * Tracks the working copies to save and the handles to disconnect for one logical change. It
	 * is created, filled by connect calls, saved, then released exactly once, possibly by a
	 * different owner than its creator.
	 */
	class WorkingCopyHolder {
		/**
		 * Working copies saved together. addWorkingCopy skips ones already present, so a copy is
		 * never saved twice in one call.
		 */
		List<WorkItemWorkingCopy> dirtywcopies = new ArrayList<WorkItemWorkingCopy>(2);
		/**
		 * Every handle connected for this holder. Duplicates are kept, and release disconnects
		 * each entry.
		 */
		List<IWorkItemHandle> dirtywihs = new ArrayList<IWorkItemHandle>(2);
		/**
		 * Set by the first release. Later calls return at once.
		 */
		private boolean released;
		
		JazzClientInstance getJzInstance() {
			return JazzClientInstance.this;
		}

		void addWorkItemHandle(IWorkItemHandle hwi) {
			dirtywihs.add(hwi);
		}
		
		void addWorkingCopy(WorkItemWorkingCopy wc) {
			if (!dirtywcopies.contains(wc))
				dirtywcopies.add(wc);
		}
		/**
		 * Saves all working copies in one call. Items that were new before the save get a second
		 * save that clears their subscribers and the activity attribute. A stale-data conflict
		 * becomes LifecycleCollisionException.
		 */
		IDetailedStatus save() throws TeamRepositoryException, LifecycleCollisionException {
			try {
				// New items must be collected before the save because afterwards they no longer
				// report themselves as new. The immutable empty list is replaced only when one is
				// found.
				List<WorkItemWorkingCopy> newwi = Collections.<WorkItemWorkingCopy>emptyList();
				for (WorkItemWorkingCopy workingCopy : dirtywcopies) {
					if (workingCopy.getWorkItem().isNewItem()) {
						if (newwi.isEmpty())
							newwi = new ArrayList<WorkItemWorkingCopy>(dirtywcopies.size());
						newwi.add(workingCopy);
					}
				}
				IDetailedStatus s = getClientLibrary(IWorkItemClient.class).getWorkItemWorkingCopyManager().save(dirtywcopies.toArray(new WorkItemWorkingCopy[dirtywcopies.size()]), null);
				// When any item was new, the status of the follow-up save is returned, not the
				// first one. A failed first save skips the cleanup.
				if (s.isOK() && !newwi.isEmpty()) {
					return removeCreateStuff(newwi);
				}
				return s;
			} catch (MultiStaleDataException e) {
				throw new LifecycleCollisionException("Collision detected between updates and current server copy of lifecycle.", e); //$NON-NLS-1$
			}
		}
		
		/**
		 * Second-pass cleanup for items created by the save above. The modified copies are saved
		 * again as one batch and that status is returned.
		 */
		private IDetailedStatus removeCreateStuff(List<WorkItemWorkingCopy> newwi) throws TeamRepositoryException {
			// Remove all subscribers from the newly created work items and save them again.
			IWorkItemClient wiClient = getClientLibrary(IWorkItemClient.class);
			// The activity attribute is looked up once and reused for every new state history in
			// the batch.
			IAttribute shLotus = null; 
			for (WorkItemWorkingCopy wc: newwi) {
				IWorkItem workItem = wc.getWorkItem();
				ISubscriptions subs = workItem.getSubscriptions();
				// The subscriber contents are taken as an array first, and each entry is then
				// removed from the subscription set.
				IContributorHandle[] subss = subs.getContents();
				for (int i = 0; i < subss.length; i++) {
					subs.remove(subss[i]);
				}
				// New state histories also drop the activity attribute.
				String wiType = workItem.getWorkItemType();
				// Only state histories lose the activity attribute. New lifecycles keep theirs.
				if (WITYPE_STATEHISTORY.equals(wiType)) {
					if (shLotus == null)
						shLotus = findAttribute(workItem, PROPERTY_STATE_HISTORY_LOTUS_CONNECTION_ACTIVITY, wiClient);
					workItem.removeCustomAttribute(shLotus);
				}
			}
			return wiClient.getWorkItemWorkingCopyManager().save(newwi.toArray(new WorkItemWorkingCopy[newwi.size()]), null);
		}
		/**
		 * Disconnects every recorded handle once. Repeated calls do nothing, so both the finally
		 * blocks and new owners can call it safely.
		 */
		void release() {
			if (released)
				return;
			released = true;
			IWorkItemClient wiservice = getClientLibrary(IWorkItemClient.class);
			for (IWorkItemHandle hwi : dirtywihs) {
				wiservice.getWorkItemWorkingCopyManager().disconnect(hwi);
			}
		}
		boolean isReleased() {
			return released;
		}
		
		/**
		 * Asks the manager to refresh each tracked working copy's work item. Handles and saved
		 * state are untouched.
		 */
		void refresh() {
			IWorkItemClient wiservice = getClientLibrary(IWorkItemClient.class);
			IWorkItemWorkingCopyManager wiwcMgr = wiservice.getWorkItemWorkingCopyManager();
			for (WorkItemWorkingCopy wc : dirtywcopies) {
				wiwcMgr.refresh(wc.getWorkItem());
			}
		}
	}
	
	/**
	 * Returns the history's working copy and registers it in the history's holder, creating a
	 * holder when there is none. A saved history is fetched with profileToFetch and connected with
	 * profileToUpdate. An unsaved one reuses its in-memory item, which its creator already
	 * connected.
	 */
	protected WorkItemWorkingCopy getStateHistoryWorkingCopy(RTCStateHistory rtcsh, ItemProfile<IWorkItem> profileToFetch, ItemProfile<IWorkItem> profileToUpdate) throws TeamRepositoryException {
		WorkingCopyHolder wcHolder= rtcsh.wcHolder;
		if (wcHolder == null) {
			wcHolder= rtcsh.wcHolder = new WorkingCopyHolder();
		}
		IWorkItemClient wiClient = getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager wiwcMgr = wiClient.getWorkItemWorkingCopyManager();
		IWorkItem wiSH;
		// Only saved histories are connected here and their handle recorded for release, while a
		// new item's handle was recorded by its creator.
		if (!rtcsh.stateHistory.isNewItem()) {
			wiSH = fetchWorkItem(getHandle(rtcsh.getHandle(), IWorkItem.ITEM_TYPE), profileToFetch);
		    wiwcMgr.connectCurrent(wiSH, profileToUpdate, null);
		    wcHolder.addWorkItemHandle(wiSH);
		} else {
			wiSH = rtcsh.stateHistory;
		}
	    // addWorkingCopy skips duplicates, so repeated calls for comments and attachments share
	    // one working copy in the holder.
	    WorkItemWorkingCopy wishcopy = wiwcMgr.getWorkingCopy(wiSH);
	    wcHolder.addWorkingCopy(wishcopy);
	    return wishcopy;
	}

	/**
	 * @param sh to be updated
	 * @return the updated state history
	 * @throws JazzClientException 
	 * @throws LifecycleCollisionException 
	 */
	protected JzStateHistory jcUpdate(JzStateHistory sh) throws JazzClientException, LifecycleCollisionException {
		// Writes pending history changes in one save: the activity id, the state configuration,
		// policy results and votes. The etag is checked first. The history is always released on
		// exit. It returns the argument itself when nothing created a holder, and otherwise a
		// freshly fetched history.
		RTCStateHistory rtcsh = (RTCStateHistory) sh;
		JzStateHistory history;
		try {
			// Clears the history pointer on its lifecycle before saving, so that lifecycle no
			// longer refers to this history.
			if (rtcsh.newStateHistoryLifecycle != null) {
				RTCLifecycle lc = rtcsh.newStateHistoryLifecycle;
				lc.setRTCNewStateHistory(null);
			}

			// Optimistic check. A saved history whose current state id differs from the etag the
			// caller read raises LifecycleCollisionException before anything is written. A history
			// without a state id skips the check.
			if ((rtcsh.stateHistory.getStateId() != null) && !UtilitiesCommon.objectsEqual(rtcsh.stateHistory.getStateId().getUuidValue(), rtcsh.getEtag()))
				throw new LifecycleCollisionException("State history etag different than current state history etag. State history could not be updated."); //$NON-NLS-1$
			
			if (rtcsh.isChangedLCActivityId()) {
				try {
					WorkItemWorkingCopy wishcopy = getStateHistoryWorkingCopy(rtcsh, properties.stateHistoryDefaultProfile, properties.stateHistoryDefaultProfile);
				    IWorkItem wiSH = wishcopy.getWorkItem();
				    IAttribute lcActivityAttr = findAttribute(wiSH, PROPERTY_STATE_HISTORY_LOTUS_CONNECTION_ACTIVITY, (IWorkItemClient) getClientLibrary(IWorkItemClient.class));
				    String lcacid = rtcsh.getLCActivityId();
				    // A non-null id adds the attribute if missing and sets it, while null removes
				    // the attribute. The two states never coexist on the item.
				    if (lcacid != null) {
				    	if (!wiSH.hasAttribute(lcActivityAttr)) wiSH.addCustomAttribute(lcActivityAttr);
				    	wiSH.setValue(lcActivityAttr, rtcsh.getLCActivityId());
				    } else {
				    	wiSH.removeCustomAttribute(lcActivityAttr);
				    }
				} catch (TeamRepositoryException e) {
					throwJazzConnectionError("Error updating state history", e); //$NON-NLS-1$
				}
			}
			
			// The state configuration is written through attach, which replaces any earlier
			// attachment carrying the same tag.
			if (rtcsh.isChangedStateConfig()) {
				attach(rtcsh, STATE_CONFIGURATION_XML, STATE_CONFIGURATION_XML,
					new ObjectFactory().createStateConfiguration(rtcsh.superGetStateConfiguration()));
			}

			if (rtcsh.isChangedPolicyResults()) {
				StateHistory wsh;
				// When no policy results are set, a nil element is passed, and attach then only
				// removes the old attachment.
				if (rtcsh.isSetPolicyResults()) {
					wsh = new StateHistory();
					wsh.getPolicyResults().addAll(rtcsh.superGetPolicyResults());
				} else {
					wsh = null;
				}
				attach(rtcsh, POLICY_RESULTS_XML, POLICY_RESULTS_XML,
					new ObjectFactory().createStateHistory(wsh));
			}
			
			if (rtcsh.isChangedVotes()) {
				StateHistory wsh;
				// Votes follow the same rule: set values are wrapped in a new StateHistory, and an
				// unset list removes the attachment.
				if (rtcsh.isVotesSet()) {
					wsh = new StateHistory();
					wsh.getVotes().addAll(rtcsh.superGetVotes());
				} else {
					wsh = null;
				}
				attach(rtcsh, VOTES_XML, VOTES_XML,
						new ObjectFactory().createStateHistory(wsh));
			}
			// No change created a holder, so there is nothing to save and the argument is returned
			// as is.
			if (rtcsh.wcHolder == null)
				return sh;
			WorkingCopyHolder wcHolder = rtcsh.wcHolder;
			try {
				IDetailedStatus s = wcHolder.save();
				if (!s.isOK()) {
					throw new JazzClientStatusException("Error saving Jazz lifecycle", s); //$NON-NLS-1$
				}
				// Re-reads the history after the save so the caller gets the new state id to use
				// as the next etag.
				history = jcGetStateHistory(sh.getHandle());
			} catch (TeamRepositoryException e) {
				throwJazzConnectionError("Error updating state history", e); //$NON-NLS-1$
				return null;
			}
		} finally {
			// Runs on every exit, including after errors thrown by attach, which may already have
			// released the history itself.
			rtcsh.release();
		}
		return history;
	}

	/**
	 * Replaces the attachment whose reference carries extraTag. The old reference is removed, and
	 * unless the element is nil the new XML is stored on the server, saved as an attachment in the
	 * project area and referenced with the same tag. The history's save happens later in jcUpdate.
	 * Any failure closes the stream and releases the history.
	 */
	private <T> void attach(RTCStateHistory rtcsh, String extraTag, String attachmentName,
			final JAXBElement<T> jaxbAttachment) throws JazzClientException {
		InputStream in = null;
		boolean failed = true;
		try {
			// Connects with the attachment profile so the working copy carries references plus
			// summary and creation date.
			WorkItemWorkingCopy wishcopy = getStateHistoryWorkingCopy(rtcsh, properties.stateHistoryDefaultProfile, properties.attachmentUpdate);
			IWorkItem wiSH = wishcopy.getWorkItem();
			IWorkItemClient wiClient = getClientLibrary(IWorkItemClient.class);
			IWorkItemReferences refs = wishcopy.getReferences(); 
			List<IReference> attachments = refs.getReferences(WorkItemEndPoints.ATTACHMENT);
			for (IReference aref: attachments) {
				// Removes only the first reference whose extra info equals the tag. The attachment
				// item itself is not deleted.
				if (UtilitiesCommon.objectsEqual(extraTag, aref.getExtraInfo())) {
					refs.remove(aref);
					break;
				}
			}
			if (!jaxbAttachment.isNil()) {
				// the attachment is marshalled on a parallel thread while it is stored on the server
				in = new ParallelOutputStreamInputStream(
						new BaseParallelOutputStreamInputStream.OutputRunnable() {
							// Names the producer thread that marshals the element while
							// storeContent reads the other end of the stream.
							public String getThreadName() {
								return "Write attachment to RTC State history"; //$NON-NLS-1$
							}
						
							// Marshals the element as UTF-8 into the piped stream. A JAXB error is
							// logged and rethrown as IOException, which reaches the caller through
							// the stream.
							public void run(OutputStream os)
									throws IOException {
								try {
									final Marshaller m = JAXButil.getXMLMarshaller("http://galbenia.net/xmlns/ecalm/ram/internal/v7.2"); //$NON-NLS-1$
									Writer w = new OutputStreamWriter(os, "UTF-8"); //$NON-NLS-1$
									m.marshal(jaxbAttachment,w);
								} catch (JAXBException e) {
									JazzClientInstance.this.logError("Error updating state history.", e); //$NON-NLS-1$
									throw new IOException("Error updating state history"); //$NON-NLS-1$
							    }
							}
						}
				);
			    // The content is stored as XML text in UTF-8 with platform line delimiters, read
			    // from the stream while the producer thread writes it.
			    IContent content = repository.contentManager().storeContent("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_PLATFORM, in, null, null); //$NON-NLS-1$ //$NON-NLS-2$
				// Closed and nulled on success, so the failure path in finally does not close it
				// twice.
				in.close();
				in = null;
				IAttachment attachment = wiClient.createAttachment(wiSH.getProjectArea(), null);
				attachment.setName(attachmentName);
				attachment.setContent(content);
				// The saved attachment replaces the local object, so the reference points at the
				// server's item handle.
				attachment = wiClient.saveAttachment(attachment, null);
				refs.add(WorkItemEndPoints.ATTACHMENT,
						IReferenceFactory.INSTANCE.createReferenceToItem(
								attachment.getItemHandle(),
								WorkItemTextUtilities.getAttachmentText(attachment, WorkItemLinkTypes.getMaxReferenceCommentLength()),
								extraTag));
			}
			// Reached only when every step succeeded. Any exception leaves failed true so finally
			// cleans up.
			failed = false;
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error updating state history", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new JazzClientException("Error updating state history", e); //$NON-NLS-1$
		} finally {
			// On failure the stream is closed and the history released, so its connected copies
			// are dropped before jcUpdate's own finally runs.
			if (failed) {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					logWarn("Error closing stream", e); //$NON-NLS-1$
				}
				rtcsh.release();
			}
		}
	}
	/**
	 * @param lifecycle
	 * @param data
	 * @return the state histories for a lifecycle.
	 * @throws JazzClientException 
	 */
	protected <T extends StateHistory> List<Link<T>> jcGetStateHistories(Handle<Lifecycle> lifecycle, boolean data) throws JazzClientException {
		// Lists a lifecycle's histories, newest first, from its child references. Without data
		// each link is built from the stored asset link and the history UUID. With data each
		// history is fetched and wrapped.
		try {
			IWorkItemClient wiClient = (IWorkItemClient) getClientLibrary(IWorkItemClient.class);
			IWorkItem lcwi = fetchWorkItem(getHandle(lifecycle, IWorkItem.ITEM_TYPE), properties.lifeCycleDefaultProfile);
			IAttribute assetLinkAttr = findAttribute(lcwi, PROPERTY_ASSET_LINK, wiClient);
			String assetLinkText = (String) lcwi.getValue(assetLinkAttr);
			// The stored JSON is parsed back into a typed link and used as the parent when
			// building history links.
			Link<Asset> assetLink = JsonUtil.getGson().fromJson(assetLinkText, JSON_LINK_ASSET_TYPE);
			
			// Resolves the lifecycle's references on the server rather than through a working
			// copy.
			IWorkItemReferences refs = wiClient.resolveWorkItemReferences(getHandle(lifecycle, IWorkItem.ITEM_TYPE), null);
			List<IReference> children = refs.getReferences(WorkItemEndPoints.CHILD_WORK_ITEMS);
			// Pairs a reference with its start time. compareTo returns -1 for the later time, so
			// sorting puts the newest first.
			class OrderedRef implements Comparable<OrderedRef> {
				final long time;
				final IReference ref;
				OrderedRef(long time, IReference ref) {
					this.time = time;
					this.ref = ref;
				}
				public int compareTo(OrderedRef o) {
					return time > o.time ? -1 : time == o.time ? 0 : 1;
				}
			}
			// Sized for every child, though only history references with numeric suffixes are
			// filled. iors counts the filled slots.
			OrderedRef[] ors = new OrderedRef[children.size()];
			int iors = 0;
			for (IReference ref: children) {
				String extra;
				// Only children whose extra info starts with the history prefix count. A suffix
				// that is not a number, such as "stateHistoryX", is skipped without error.
				if (((extra = ref.getExtraInfo()) != null) && extra.startsWith(STATE_HISTORY_EXTRA_ID)) {
					try {
						long t = Long.parseLong(extra.substring(STATE_HISTORY_EXTRA_ID.length()));
						ors[iors++] = new OrderedRef(t, ref);
					} catch (NumberFormatException e) {
						;
					}
				}
			}
			// Sorts only the filled prefix. Times 1000, 3000 and 2000 come out as 3000, 2000,
			// 1000.
			Arrays.sort(ors, 0, iors);
			List<Link<T>> shs = new ArrayList<Link<T>>(iors);
			for (int i = 0; i < iors; i++) {
				if (!data) {
					shs.add(this.<T>cast(JAXBLinksUtil.getStateHistoryLink(assetLink,
							((IWorkItemHandle) ors[i].ref.resolve()).getItemId().getUuidValue() )));
				} else {
					// With data, each history costs one fetch with the state-history profile.
					IWorkItem shwi = fetchWorkItem((IWorkItemHandle) ors[i].ref.resolve(), properties.stateHistoryDefaultProfile);
					shs.add(this.<T>cast(JAXBLinksUtil.getLink(new RTCStateHistory(shwi, this))));
				}
			}
			return shs;
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error retrieving state histories.", e); //$NON-NLS-1$
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> Link<T> cast(Link<? super T> link) {
		// Unchecked narrowing used to return links built for StateHistory as the caller's subtype
		// T.
		return (Link<T>) link;
	}

	/**
	 * @param stateHistory
	 * @param comment
	 * @return the link to the added comment
	 * @throws JazzClientException 
	 */
	protected Link<Comment> jcAddComment(JzStateHistory stateHistory, Comment comment) throws JazzClientException {
		// Appends the comment to the state history's working copy only; it is saved later with the
		// holder. The stored text is RAM_COMMENT_PREFIX, then the escaped "identifier - name",
		// then HTML_START_FLAG with "true" or "false" and " -->", then START_BODY_FLAG and the
		// body. An HTML body is kept as XML text, and a plain body is escaped. For example,
		// submitter u1 named User One with the plain body "a<b" is stored as the prefix followed
		// by "u1 - User One<br><!-- html false --><p>a&lt;b".
		boolean failed = true;
		try {
			RTCStateHistory rtcsh = (RTCStateHistory) stateHistory;
			// Connects the history with the comments-only profile. The working copy joins the
			// history's holder, so the comment is saved with the next jcUpdate.
			WorkItemWorkingCopy wishcopy = getStateHistoryWorkingCopy(rtcsh, properties.commentsProfile, properties.commentsProfile);
			IWorkItem wi = wishcopy.getWorkItem();
			IComments comments = wi.getComments();
			Link<User> submitter = comment.getSubmitter();
			XMLString body = XMLString.createFromXMLText(RAM_COMMENT_PREFIX)
					.concat(XMLString.createFromPlainText(submitter.getValue().getIdentifier() + COMMENT_USER_SEPARATOR + submitter.getValue().getName()))
					.concat(XMLString.createFromXMLText(HTML_START_FLAG + comment.isHTML() + " -->" + START_BODY_FLAG)); //$NON-NLS-1$
			if (comment.isHTML())
				body = body.concat(XMLString.createFromXMLText(comment.getBody()));
			else
				body = body.concat(XMLString.createFromPlainText(comment.getBody()));

			// The comment is authored by the logged-in contributor. The RAM submitter survives
			// only inside the text.
			IComment icomment = comments.createComment(repository.loggedInContributor(), body);
			// The id is the count before appending. With three existing comments the new one gets
			// id "3", which jcGetComment later uses as an index.
			int id = comments.getContents().length;
			comments.append(icomment);
			comment.setEtag(String.valueOf(id));
			comment.setIdentifier(comment.getEtag());
			// Last-modified is the local time now. createComment later reports the server creation
			// date instead.
			comment.setLastModified(JAXButil.getXMLCalendar(new Date(System.currentTimeMillis())));
			// The link is built under the history's link, and its href is also copied onto the
			// comment itself.
			Link<Comment> result = JAXBLinksUtil.getLink(JAXBLinksUtil.getLink(stateHistory), comment);
			comment.setHref(result.getHref());
			failed = false;
			return result;
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error adding comment.", e); //$NON-NLS-1$
		} finally {
			// On any failure, including unchecked exceptions, the history is released. On success
			// its working copy stays connected for the later save.
			if (failed) {
				stateHistory.release();
			}
		}
		return null;
	}
	
	/**
	 * Parses a stored comment back into a Comment link. It returns null for text that lacks the
	 * RAM prefix and contains any of the four marker substrings tested. Both the current format
	 * with the HTML flag and an older format that separates the name from the body with
	 * "<br/><br/>" are accepted.
	 */
	Link<Comment> createComment(IComment icomment, int icommentNdx, Link<StateHistory> lStateHistory) {
		String text = icomment.getHTMLContent().getXMLText();
		// RAM comments always pass. Other text passes only when none of the four listed substrings
		// occurs in it.
		if (text.startsWith(RAM_COMMENT_PREFIX) || ((text.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") < 0)  && (text.indexOf("com.ibm.ram.internal.common.bundles.CommonMessages") < 0) && (text.indexOf("lifecycle.message.transitio") < 0) && (text.indexOf("<synthetic>") < 0))) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			Comment comment = new Comment();
			// Etag and identifier are both the comment's position in the item's comment list.
			comment.setEtag(String.valueOf(icommentNdx));
			comment.setIdentifier(comment.getEtag());
			Timestamp creationDate = icomment.getCreationDate();
			comment.setLastModified(JAXButil.getXMLCalendar(creationDate));
			int preIndex = 0;
			// Skips the prefix when present. Text without it is parsed from position 0.
			if (text.startsWith(RAM_COMMENT_PREFIX)) {
				preIndex = RAM_COMMENT_PREFIX.length();
			}
			// Searches for the separator only after the prefix. For "<!--RAM-->u1 - User
			// One<br><!-- html false --><p>a&lt;b" it finds position 12, so the identifier is
			// "u1".
			int sepndx = text.indexOf(COMMENT_USER_SEPARATOR, preIndex);
			String userid = XMLString.createFromXMLText(text.substring(preIndex, sepndx)).getPlainText();
			int htmlndx = 0;
			String br = "<br/><br/>";//$NON-NLS-1$
			// The name ends at the HTML flag when one exists, otherwise at the first "<br/><br/>".
			// In the example the name is "User One".
			if (text.indexOf(HTML_START_FLAG) > -1) {
				htmlndx = text.indexOf(HTML_START_FLAG);
			} else {
				htmlndx = text.indexOf(br);
			}
			String userName = XMLString.createFromXMLText(text.substring(sepndx + COMMENT_USER_SEPARATOR.length(), htmlndx)).getPlainText();
			int ehtmlndx = 0;
			if (text.indexOf(HTML_START_FLAG) > -1) {
				// The flag value runs from the end of the 14-character flag to the next space,
				// which gives "false" in the example.
				ehtmlndx = text.indexOf(' ', htmlndx + HTML_START_FLAG.length());
			} else {
				ehtmlndx = htmlndx + br.length();
			}
			// Older text without a flag is always treated as HTML, and its body starts right after
			// the "<br/><br/>".
			boolean html = true;
			if (text.indexOf(HTML_START_FLAG) > -1) {
				html = Boolean.valueOf(text.substring(htmlndx + HTML_START_FLAG.length(), ehtmlndx));
			}
			comment.setHTML(html);
			int bodyndx = 0;
			if (text.indexOf(HTML_START_FLAG) > -1) {
				// With a flag, the body starts after the first "<p>" that follows the flag value.
				bodyndx = text.indexOf(START_BODY_FLAG, ehtmlndx);
			} else {
				bodyndx = htmlndx + br.length();
			}
			String body;
			// An HTML body is returned as raw XML text. A plain body is unescaped, so "a&lt;b"
			// comes back as "a<b".
			if (html) {
				if (text.indexOf(HTML_START_FLAG) > -1) {
					body = text.substring(bodyndx + START_BODY_FLAG.length());
				} else {
					body = text.substring(bodyndx);
				}
			} else {
				if (text.indexOf(HTML_START_FLAG) > -1) {
					body = XMLString.createFromXMLText(text.substring(bodyndx + START_BODY_FLAG.length())).getPlainText();
				} else {
					body = XMLString.createFromXMLText(text.substring(bodyndx)).getPlainText();
				}
			
			}
			User user = new User();
			user.setIdentifier(userid);
			user.setName(userName);
			comment.setSubmitter(JAXBLinksUtil.getLink(user));
			// The submitter link keeps only the identifier and name. Its value object is cleared.
			comment.getSubmitter().setValue(null);
			comment.setBody(body);
			return JAXBLinksUtil.getLink(lStateHistory, comment);
		}
		return null;
	}
	/**
	 * @param stateHistory
	 * @param commentID
	 * @return a comment from the state history.
	 * @throws JazzClientException 
	 */
	protected Link<Comment> jcGetComment(JzStateHistory stateHistory, String commentID) throws JazzClientException {
			try {
			// Fetches the comments and returns the one at the numeric index. A non-number, a
			// negative value, an index beyond the last comment, or a filtered comment raises
			// IllegalArgumentException, while connection errors become JazzClientException.
			int commentNdx = Integer.parseInt(commentID);
			if (commentNdx < 0)
				throw new IllegalArgumentException("Comment id less than zero: \"" + commentID + "\""); //$NON-NLS-1$ //$NON-NLS-2$

			RTCStateHistory rtcsh = (RTCStateHistory) stateHistory;
			// Reads the server copy through the history's item, so a comment appended by
			// jcAddComment is visible only after its holder has been saved.
			IWorkItem wi = fetchWorkItem(rtcsh.stateHistory, properties.commentsProfile);
			
			IComment[] comments = wi.getComments().getContents();
			if (commentNdx >= comments.length) {
				throw new IllegalArgumentException("Comment id greater than the available comments \"" + commentID + "\"");	//$NON-NLS-1$	//$NON-NLS-2$
			}
			
			Link<Comment> lcomment = createComment(comments[commentNdx], commentNdx, JAXBLinksUtil.getLink(stateHistory));
			if (lcomment ==  null) {
				throw new IllegalArgumentException( "Comment id does not identify a valid comment. \"" + commentID + "\"");	 //$NON-NLS-1$	//$NON-NLS-2$
			}
			return lcomment;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid comment id sent in \"" + commentID + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error retrieving comment.", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * @param hProjectArea
	 * @return true if migrated
	 * @throws JazzClientException
	 * @throws JazzClient.JazzMigrationNoPathException
	 * @throws JazzClient.JazzMigrationNotConfiguredException
	 */
	protected boolean jcMigrate(Handle<JCProjectArea> hProjectArea) throws JazzClientException, JazzClient.JazzMigrationNoPathException, JazzClient.JazzMigrationNotConfiguredException {
		// Upgrades a project area's process specification through a chain of steps. The first step
		// applies when the stored version equals its source version, and every later step runs
		// once migrated is true. Each step saves the specification and writes its target version,
		// so a failure leaves the last completed version recorded and a rerun continues from
		// there.
		final String currentVersion = jcGetProjectAreaVersion(hProjectArea);
		// A project area without the version attachment, or with an empty one, cannot be migrated.
		if (currentVersion == null)
			throw new JazzMigrationNotConfiguredException("There is no current version set on project area. It cannot be migrated."); //$NON-NLS-1$
		// Already at the newest version: nothing to do, and false reports that no migration
		// happened.
		if ("7.5.2.1.v20140315".equals(currentVersion)) //$NON-NLS-1$
			return false;
		boolean migrated = false;
		// Holds the working copy of the step in progress. Each step sets it back to null after
		// setVersion disposes it, and the finally block disposes only a copy left by a failed
		// step.
		IProjectAreaWorkingCopy pawc = null;
		try {
			IProcessItemService piservice = (IProcessItemService) getClientLibrary(IProcessItemService.class);
			IWorkingCopyManager wcm = piservice.getWorkingCopyManager();
			IProjectAreaHandle hpa = getProjectHandle(hProjectArea);
			// Fetches the full project area once. Every step derives its own private working copy
			// from this same item.
			IProjectArea ipa = (IProjectArea) getClientLibrary(IAuditableClient.class).fetchCurrentAuditable(hpa, ItemProfile.createFullProfile(hpa.getItemType()), null);

			// Oldest recognized version. This step adds an internal retirement type, its three
			// custom attributes, a retirement workflow, a category binding and two editor
			// bindings, and strips retire, restore and archive elements from two existing
			// workflows.
			if ("7.2.v20090728".equals(currentVersion)) { //$NON-NLS-1$
				migrated = true;
				pawc = getPrivateWorkingCopy(ipa, pawc,wcm);
				// Parses the current specification text. Each step re-parses it because the
				// previous step replaced and saved the text.
				Document pspecDom = getProcessSpecDOM(pawc);
				Element pspec = pspecDom.getDocumentElement();
				// Merges adjacent text nodes so each indent is one text node that the position
				// helpers can find and clone.
				pspec.normalize();
				// The path runs from project-configuration to data. A null attribute name means
				// the first match is taken.
				Element data = getElementByAttrValue(pspec, null, null, "project-configuration", "data"); //$NON-NLS-1$ //$NON-NLS-2$
				// The configuration-data element holding the work-item types, found by its id
				// attribute.
				Element witypes = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workItemTypes", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element retireType = pspecDom.createElement("type"); // create new top level element //$NON-NLS-1$
				retireType.setAttribute("category", "com.ibm.ram.typecat.internal.retirement"); //$NON-NLS-1$ //$NON-NLS-2$
				retireType.setAttribute("icon", "processattachment:/workitemtype/asset.gif"); //$NON-NLS-1$ //$NON-NLS-2$
				retireType.setAttribute("id", "com.ibm.ram.internal.type.retirement"); //$NON-NLS-1$ //$NON-NLS-2$
				retireType.setAttribute("name", "Retirement"); //$NON-NLS-1$ //$NON-NLS-2$
				// The new type goes after the last existing type element, or before the first
				// customAttributes element when no type exists.
				insertDOMChild(witypes, retireType, getInsertDOMChildAfterPosition(witypes, retireType.getTagName(), "customAttributes")); //$NON-NLS-1$
				// now tie up the retirement type with 3 new custom attributes
				Node[] positions = getInsertDOMChildAfterPosition(witypes, "customAttributes", null);//$NON-NLS-1$
				// Child indent is one level deeper than the indent before the last
				// customAttributes element. The attributes nested below use it.
				Node childIndent = indent(positions[0], STANDARD_INDENT);
				Element retireCAttr = pspecDom.createElement("customAttributes"); //$NON-NLS-1$
				retireCAttr.setAttribute("category", "com.ibm.ram.typecat.internal.retirement");//$NON-NLS-1$ //$NON-NLS-2$
				Element ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.activeStateHistory");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Active state history");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "workItem");//$NON-NLS-1$ //$NON-NLS-2$
				// The same three attributes jcCreateLifecycle requires are added: active history,
				// asset link and repository id.
				insertDOMChild(retireCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.assetLink");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Asset link");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "mediumString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(retireCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute"); //$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.repoid"); //$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Repository id"); //$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "smallString"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(retireCAttr, ca, childIndent, null);
					
				// The attribute group goes after the last existing customAttributes element, using
				// positions computed before the type was inserted.
				insertDOMChild(witypes, retireCAttr, positions);
				Element wflows = getElementByAttrValue(data, "id",  "com.ibm.team.workitem.configuration.workflow", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Workflow definitions are appended after the last element child of the workflow
				// configuration.
				positions = getInsertDOMChildAfterPosition(wflows, null, null);
				Element wfdef = pspecDom.createElement("workflowDefinition");//$NON-NLS-1$
				wfdef.setAttribute("id", "com.ibm.ram.internal.retire");//$NON-NLS-1$ //$NON-NLS-2$
				// Each nesting level adds four spaces to the indent of the element it follows.
				Node wfIndent = indent(positions[0], STANDARD_INDENT);
				Element wf = pspecDom.createElement("workflow"); //$NON-NLS-1$
				wf.setAttribute("description", "Internal workflow to define the phase out and retirement of an asset.");//$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("name", "Retirement Workflow");//$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("startActionId",  "com.ibm.ram.internal.retire.action.phaseOut");//$NON-NLS-1$ //$NON-NLS-2$
				
				Node wfChildrenIndent = indent(wfIndent, STANDARD_INDENT);

				Element act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "This asset is being phased out.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/retire_asset.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.internal.retire.action.phaseOut");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Retire");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.internal.retire.state.phasedOut");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Retire the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/retire_asset.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.internal.retire.action.retire");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Retire");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.internal.retire.state.retired");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Resubmit the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/reopen.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.internal.retire.action.restore");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Restore");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.internal.retire.state.phasedOut");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				// States' child actions sit one level deeper than the workflow's own children.
				Node stateIndent = indent(wfChildrenIndent, STANDARD_INDENT);

				Element state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Asset is being phased out for retirement.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/retired_state.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.internal.retire.state.phasedOut");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Pre-Retired");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.internal.retire.action.retire");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.internal.retire.action.restore");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				// A state is inserted into the workflow only after its allowed actions have been
				// added to it.
				insertDOMChild(wf, state, wfChildrenIndent, null);

				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Asset is in retirement.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/retired_state.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.internal.retire.state.retired");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Retired");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.internal.retire.action.restore");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				insertDOMChild(wfdef, wf, wfIndent, null);
				// The finished definition goes in last, so the indent nodes inside it are already
				// built.
				insertDOMChild(wflows, wfdef, positions);

				Element catbindings = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workflowBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element catBinding = pspecDom.createElement("workItemCategoryBinding");//$NON-NLS-1$
				catBinding.setAttribute("workItemCategoryId", "com.ibm.ram.typecat.internal.retirement"); //$NON-NLS-1$ //$NON-NLS-2$
				catBinding.setAttribute("workflowId", "com.ibm.ram.internal.retire");//$NON-NLS-1$ //$NON-NLS-2$
				// Binds the retirement category to the new workflow, placed after the last
				// existing category binding.
				insertDOMChild(catbindings, catBinding, getInsertDOMChildAfterPosition(catbindings, catBinding.getTagName(), null));
				
				Element editorbindings =  getElementByAttrValue(data, "id",  "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Both editor bindings use the same positions, so the second one is inserted
				// directly after the first.
				positions = getInsertDOMChildAfterPosition(editorbindings, "workitemTypeEditorIdBinding", null); //$NON-NLS-1$
				Element wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.web.inline.default");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.web.inline");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.ram.internal.type.retirement");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.lightweight.editor.section");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.editor.lightweight");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.ram.internal.type.retirement");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				// clean up the migration workflow
				Element migrwflow = getElementByAttrValue(wflows, "id",  "migrationAssetWorkflow", "workflowDefinition"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Uses the first workflow element inside the migration definition as the parent
				// for the removals below.
				wfdef = (Element) migrwflow.getElementsByTagName("workflow").item(0); //$NON-NLS-1$
				act = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.action.retire", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// removeDOMChild also removes the indent text before each element, so no blank
				// line is left behind.
				removeDOMChild(wfdef, act);
				act = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.action.restore", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, act);
				act = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.action.archive", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, act);
				state = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.state.approved", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				act = getElementByAttrValue(state, "id", "migrationAssetWorkflow.action.retire", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(state, act);
				state = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.state.archived", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, state);
				state = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.state.asis", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				act = getElementByAttrValue(state, "id", "migrationAssetWorkflow.action.retire", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(state, act);
				state = getElementByAttrValue(wfdef, "id", "migrationAssetWorkflow.state.retire", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, state);
				
				//  clean up the standard workflow
				Element astwflow = getElementByAttrValue(wflows, "id",  "standardAssetWorkflow", "workflowDefinition"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				wfdef = (Element) astwflow.getElementsByTagName("workflow").item(0); //$NON-NLS-1$
				act = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.action.archive", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, act);
				act = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.action.restore", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, act);
				act = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.action.retire", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, act);
				state = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.state.approved", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				act = getElementByAttrValue(state, "id", "standardAssetWorkflow.action.retire", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(state, act);
				state = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.state.asis", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				act = getElementByAttrValue(state, "id", "standardAssetWorkflow.action.retire", "action"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(state, act);
				state = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.state.archived", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, state);
				state = getElementByAttrValue(wfdef, "id", "standardAssetWorkflow.state.retired", "state"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				removeDOMChild(wfdef, state);

				// Writes the edited DOM back into the working copy's specification. setVersion
				// then saves and disposes the copy.
				updateProcessSpec(pawc, pspecDom);
				setVersion(pawc, "7.2.0.1.v20091027"); //$NON-NLS-1$
				pawc = null;
			}

			// Second step. Each element it adds is first removed if present, so rerunning the step
			// replaces the open-source type, its attributes, workflow and bindings instead of
			// duplicating them.
			if (migrated || "7.2.0.1.v20091027".equals(currentVersion)) { //$NON-NLS-1$
				migrated = true;
				pawc = getPrivateWorkingCopy(ipa, pawc,wcm);
				Document pspecDom = getProcessSpecDOM(pawc);
				Element pspec = pspecDom.getDocumentElement();
				pspec.normalize();
				Element data = getElementByAttrValue(pspec, null, null, "project-configuration","data");//$NON-NLS-1$ //$NON-NLS-2$
				Element witypes = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workItemTypes", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				Element openSourceType = getElementByAttrValue(witypes, "id", "com.ibm.ram.type.openSource", "type");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// An existing open-source type is dropped first and then recreated with fixed
				// attributes.
				if (openSourceType != null)
					removeDOMChild(witypes, openSourceType);
				openSourceType = pspecDom.createElement("type"); // create new top level element //$NON-NLS-1$
				openSourceType.setAttribute("category", "com.ibm.ram.typecat.openSource"); //$NON-NLS-1$ //$NON-NLS-2$
				openSourceType.setAttribute("icon", "processattachment:/workitemtype/asset.gif"); //$NON-NLS-1$ //$NON-NLS-2$
				openSourceType.setAttribute("id", "com.ibm.ram.type.openSource");//$NON-NLS-1$ //$NON-NLS-2$
				openSourceType.setAttribute("name", "Open Source Package"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(witypes, openSourceType, getInsertDOMChildAfterPosition(witypes, openSourceType.getTagName(), "customAttributes")); //$NON-NLS-1$
				// now tie up the open source type with 3 new custom attributes
				Element openSourceCAttr = getElementByAttrValue(witypes, "category", "com.ibm.ram.typecat.openSource", "customAttributes");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Any earlier attribute group for the category is removed before positions are
				// computed, so the new group lands after the remaining groups.
				if (openSourceCAttr != null)
					removeDOMChild(witypes, openSourceCAttr);
				Node[] positions = getInsertDOMChildAfterPosition(witypes, "customAttributes", null);//$NON-NLS-1$
				Node childIndent = indent(positions[0], STANDARD_INDENT);
				openSourceCAttr = pspecDom.createElement("customAttributes");//$NON-NLS-1$
				openSourceCAttr.setAttribute("category", "com.ibm.ram.typecat.openSource");//$NON-NLS-1$ //$NON-NLS-2$
				Element ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.activeStateHistory");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Active state history"); //$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "workItem");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(openSourceCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.assetLink");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Asset link");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "mediumString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(openSourceCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.repoid");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Repository id");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "smallString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(openSourceCAttr, ca, childIndent, null);
				
				insertDOMChild(witypes, openSourceCAttr, positions);

				Element wflows = getElementByAttrValue(data, "id",  "com.ibm.team.workitem.configuration.workflow", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// An earlier open-source workflow definition is removed and rebuilt from scratch.
				Element wfdef = getElementByAttrValue(wflows, "id",  "com.ibm.ram.openSource", "workflowDefinition"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (wfdef != null)
					removeDOMChild(wflows, wfdef);
				positions = getInsertDOMChildAfterPosition(wflows, null, null);
				wfdef = pspecDom.createElement("workflowDefinition");//$NON-NLS-1$
				wfdef.setAttribute("id", "com.ibm.ram.openSource");//$NON-NLS-1$ //$NON-NLS-2$
				Node wfIndent = indent(positions[0], STANDARD_INDENT);
				Element wf = pspecDom.createElement("workflow"); //$NON-NLS-1$
				wf.setAttribute("description", "A workflow for governing open source assets.");//$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("name", "Open Source Asset Workflow");//$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("startActionId", "com.ibm.ram.openSource.action.submit");//$NON-NLS-1$ //$NON-NLS-2$
				Node wfChildrenIndent = indent(wfIndent, STANDARD_INDENT);
				
				Element act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "The asset is ready for legal review.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/identified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.ram.openSource.action.approveForLegal");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Approve");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.ram.openSource.state.legal");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Deprecate the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/reject.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.deprecate"); //$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Deprecate");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.deprecated"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description",  "Submit the asset to the server."); //$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/resolve.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.submit"); //$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Submit");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.draft"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "The asset is ready for business review.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/verify.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.approveForBusiness"); //$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Approve");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.business");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Reject the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/delete.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.reject");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Reject");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.rejected");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "More information is required to review the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/duplicate.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.infoNeededDevelopment");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Info Needed");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.development");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "The asset is ready for review by the open source team.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/certified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.approveForOSSReview");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Approve");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.openSourceReview");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "The asset is approved for open use.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/green.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.openUse");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Open Use");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.openUse");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "More information is required to review the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/draft_state.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.ram.openSource.action.infoNeededDraft");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Info Needed");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.ram.openSource.state.draft");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Start reviewing the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/duplicate.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.propose");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Propose");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.development");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Re-evaluate the usage of the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/certified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reevaluate");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Re-Evaluate");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.ram.openSource.state.openSourceReview");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "The asset is approved for limited use.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/yellow.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.limitedUse");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Limited Use");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.limitedUse");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Re-submit the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/draft_state.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id",  "com.ibm.ram.openSource.action.resubmit");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Re-Submit");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state",  "com.ibm.ram.openSource.state.draft");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				
				Node stateIndent = indent(wfChildrenIndent, STANDARD_INDENT);
				Element state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset is being reviewed for business need.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/verify.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id",  "com.ibm.ram.openSource.state.business");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Business Review");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.approveForOSSReview");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reject");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset has been deprecated.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/reject.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id",  "com.ibm.ram.openSource.state.deprecated");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Deprecated");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reject");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset is submitted for review.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/duplicate.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.openSource.state.development");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Development Review");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.approveForLegal");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.infoNeededDraft");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reject");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.limitedUse");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.openUse");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset is in draft.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/draft_state.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.openSource.state.draft");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Draft");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.propose");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset is being reviewed for legal compliance.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/identified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.openSource.state.legal");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Legal Review");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.infoNeededDevelopment");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.approveForBusiness");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reject");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Users must request permission to use the asset.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/yellow.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.openSource.state.limitedUse");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Limited Use");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.deprecate");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reevaluate");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset is being reviewed for usage restrictions.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/certified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.ram.openSource.state.openSourceReview");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Open Source Team Review");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reject");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.openUse");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.limitedUse");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset is available to all users.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/green.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id",  "com.ibm.ram.openSource.state.openUse");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Open Use");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.deprecate");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.reevaluate");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "The asset has been rejected.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/delete.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id",  "com.ibm.ram.openSource.state.rejected");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Rejected");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.ram.openSource.action.resubmit");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				insertDOMChild(wfdef, wf, wfIndent, null);
				insertDOMChild(wflows, wfdef, positions);

				Element catbindings = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workflowBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Any existing binding for the open-source category is replaced by one that points
				// at the rebuilt workflow.
				Element catBinding = getElementByAttrValue(catbindings, "workItemCategoryId", "com.ibm.ram.typecat.openSource", "workItemCategoryBinding"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (catBinding != null)
					removeDOMChild(catbindings, catBinding);
				catBinding = pspecDom.createElement("workItemCategoryBinding");//$NON-NLS-1$
				catBinding.setAttribute("workItemCategoryId", "com.ibm.ram.typecat.openSource"); //$NON-NLS-1$ //$NON-NLS-2$
				catBinding.setAttribute("workflowId", "com.ibm.ram.openSource");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(catbindings, catBinding, getInsertDOMChildAfterPosition(catbindings, catBinding.getTagName(),null));
				
				Element editorbindings =  getElementByAttrValue(data, "id",  "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element wiEditBind = null;
				// Removes every editor binding for the open-source type, since more than one may
				// exist, before adding the two fresh ones.
				while ((wiEditBind = getElementByAttrValue(editorbindings, "workitemType", "com.ibm.ram.type.openSource", "workitemTypeEditorIdBinding")) != null)  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					removeDOMChild(editorbindings, wiEditBind);
				positions = getInsertDOMChildAfterPosition(editorbindings, "workitemTypeEditorIdBinding", null); //$NON-NLS-1$
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.web.inline.default");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.web.inline");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.ram.type.openSource"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.lightweight.editor.section");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.editor.lightweight");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.ram.type.openSource"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				updateProcessSpec(pawc, pspecDom);
				setVersion(pawc, "7.2.0.2.v20100211"); //$NON-NLS-1$
				pawc = null;
			}
			
			// Third step. It adds the certify action to the release-candidate state of the
			// implementation workflow only when that action is not already there.
			if (migrated || "7.2.0.2.v20100211".equals(currentVersion)) { //$NON-NLS-1$
				migrated = true;
				pawc = getPrivateWorkingCopy(ipa, pawc,wcm);
				Document pspecDom = getProcessSpecDOM(pawc);
				Element pspec = pspecDom.getDocumentElement();
				pspec.normalize();
				Element data = getElementByAttrValue(pspec, null, null, "project-configuration","data");//$NON-NLS-1$ //$NON-NLS-2$
				Element wflows = getElementByAttrValue(data, "id",  "com.ibm.team.workitem.configuration.workflow", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element implwflow = getElementByAttrValue(wflows, "id",  "com.ibm.ram.implementation", "workflowDefinition");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element wfdef = (Element) implwflow.getElementsByTagName("workflow").item(0);//$NON-NLS-1$
				Element state = getElementByAttrValue(wfdef, "id",  "com.ibm.ram.implementation.state.releasecandidate", "state");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element action = getElementByAttrValue(state, "id",  "com.ibm.ram.implementation.action.certify", "action");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (action == null) {
					action = pspecDom.createElement("action");//$NON-NLS-1$
					action.setAttribute("id", "com.ibm.ram.implementation.action.certify");//$NON-NLS-1$ //$NON-NLS-2$
					Node[] positions = getInsertDOMChildAfterPosition(state, "action", null);//$NON-NLS-1$
					// The action goes after the state's last action element, indented like it.
					insertDOMChild(state, action, positions);
				}
				
				updateProcessSpec(pawc, pspecDom);
				setVersion(pawc, "7.5.v20100629"); //$NON-NLS-1$
				pawc = null;
			}			
			
			// Fourth step. It adds the activity-id attribute to the state-history attribute group
			// when missing. It is the same attribute that createEmptyStateHistory removes from new
			// items and jcUpdate can add back.
			if (migrated || "7.5.v20100629".equals(currentVersion)) { //$NON-NLS-1$
				migrated = true;
				pawc = getPrivateWorkingCopy(ipa, pawc,wcm);
				Document pspecDom = getProcessSpecDOM(pawc);
				Element pspec = pspecDom.getDocumentElement();
				pspec.normalize();
				Element data = getElementByAttrValue(pspec, null, null, "project-configuration","data");//$NON-NLS-1$ //$NON-NLS-2$
				Element witypes = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workItemTypes", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element shCAttr = getElementByAttrValue(witypes, "category", "com.ibm.ram.typecat.internal.statehistory", "customAttributes");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element lotus = getElementByAttrValue(shCAttr, "id", "com.ibm.ram.lotusconnectionactivity", "customAttribute");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (lotus == null) {
					Element ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
					ca.setAttribute("id", "com.ibm.ram.lotusconnectionactivity"); //$NON-NLS-1$ //$NON-NLS-2$
					ca.setAttribute("name", "LotusConnection Activity Id");//$NON-NLS-1$ //$NON-NLS-2$
					ca.setAttribute("type", "smallString");//$NON-NLS-1$ //$NON-NLS-2$
					Node[] positions = getInsertDOMChildAfterPosition(shCAttr, "customAttribute", null);//$NON-NLS-1$
					insertDOMChild(shCAttr, ca, positions);
				}
				
				updateProcessSpec(pawc, pspecDom);
				setVersion(pawc, "7.5.v20100720"); //$NON-NLS-1$
				pawc = null;
			}			
			
			// Fifth step. Manifest and environment types, their attribute groups, workflows,
			// category bindings and editor bindings are each removed if present and then
			// recreated.
			if (migrated || "7.5.v20100720".equals(currentVersion)) { //$NON-NLS-1$
				migrated = true;
				pawc = getPrivateWorkingCopy(ipa, pawc,wcm);
				Document pspecDom = getProcessSpecDOM(pawc);
				Element pspec = pspecDom.getDocumentElement();
				pspec.normalize();
				Element data = getElementByAttrValue(pspec, null, null, "project-configuration","data");//$NON-NLS-1$ //$NON-NLS-2$
				Element witypes = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workItemTypes", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							
				// The manifest type is replaced rather than kept, so the recreated element always
				// has the fixed category, icon and name.
				Element manifestType = getElementByAttrValue(witypes, "id", "com.ibm.devops.type.manifest", "type");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (manifestType != null)
					removeDOMChild(witypes, manifestType);
				manifestType = pspecDom.createElement("type"); // create new top level element //$NON-NLS-1$
				manifestType.setAttribute("category", "com.ibm.devops.typecat.manifest"); //$NON-NLS-1$ //$NON-NLS-2$
				manifestType.setAttribute("icon", "processattachment:/workitemtype/asset.gif"); //$NON-NLS-1$ //$NON-NLS-2$
				manifestType.setAttribute("id", "com.ibm.devops.type.manifest");//$NON-NLS-1$ //$NON-NLS-2$
				manifestType.setAttribute("name", "Manifest"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(witypes, manifestType, getInsertDOMChildAfterPosition(witypes, manifestType.getTagName(), "customAttributes")); //$NON-NLS-1$
				
				Element envType = getElementByAttrValue(witypes, "id", "com.ibm.devops.type.environment", "type");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (envType != null)
					removeDOMChild(witypes, envType);
				envType = pspecDom.createElement("type"); // create new top level element //$NON-NLS-1$
				envType.setAttribute("category", "com.ibm.devops.typecat.environment"); //$NON-NLS-1$ //$NON-NLS-2$
				envType.setAttribute("icon", "processattachment:/workitemtype/general.gif"); //$NON-NLS-1$ //$NON-NLS-2$
				envType.setAttribute("id", "com.ibm.devops.type.environment");//$NON-NLS-1$ //$NON-NLS-2$
				envType.setAttribute("name", "Environment"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(witypes, envType, getInsertDOMChildAfterPosition(witypes, envType.getTagName(), "customAttributes")); //$NON-NLS-1$
				
				// now tie up the manifest type with 3 new custom attributes
				Element manifestCAttr = getElementByAttrValue(witypes, "category", "com.ibm.devops.typecat.manifest", "customAttributes");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (manifestCAttr != null)
					removeDOMChild(witypes, manifestCAttr);

				// The positions are computed after any old group has been removed, and the
				// environment group below recomputes its own.
				Node[] positions = getInsertDOMChildAfterPosition(witypes, "customAttributes", null);//$NON-NLS-1$
				Node childIndent = indent(positions[0], STANDARD_INDENT);
				manifestCAttr = pspecDom.createElement("customAttributes");//$NON-NLS-1$
				manifestCAttr.setAttribute("category", "com.ibm.devops.typecat.manifest");//$NON-NLS-1$ //$NON-NLS-2$
				
				Element ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.activeStateHistory");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Active state history");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "workItem");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(manifestCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.assetLink");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Asset link");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "mediumString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(manifestCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.repoid");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Repository id");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "smallString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(manifestCAttr, ca, childIndent, null);

				insertDOMChild(witypes, manifestCAttr, positions);
				
				// now tie up the environment type with 3 new custom attributes
				Element envCAttr = getElementByAttrValue(witypes, "category", "com.ibm.devops.typecat.environment", "customAttributes");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (envCAttr != null)
					removeDOMChild(witypes, envCAttr);
				// Recomputed because the manifest group just inserted is now the last
				// customAttributes element.
				positions = getInsertDOMChildAfterPosition(witypes, "customAttributes", null);//$NON-NLS-1$
				childIndent = indent(positions[0], STANDARD_INDENT);

				envCAttr = pspecDom.createElement("customAttributes");//$NON-NLS-1$
				envCAttr.setAttribute("category", "com.ibm.devops.typecat.environment");//$NON-NLS-1$ //$NON-NLS-2$
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.activeStateHistory");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Active state history");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "workItem");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(envCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.assetLink");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Asset link");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "mediumString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(envCAttr, ca, childIndent, null);
				
				ca = pspecDom.createElement("customAttribute");//$NON-NLS-1$
				ca.setAttribute("id", "com.ibm.ram.repoid");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("name", "Repository id");//$NON-NLS-1$ //$NON-NLS-2$
				ca.setAttribute("type", "smallString");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(envCAttr, ca, childIndent, null);

				insertDOMChild(witypes, envCAttr, positions);
				
				Element wflows = getElementByAttrValue(data, "id",  "com.ibm.team.workitem.configuration.workflow", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element wfdef = getElementByAttrValue(wflows, "id",  "com.ibm.devops.manifest", "workflowDefinition"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (wfdef != null)
					removeDOMChild(wflows, wfdef);
				positions = getInsertDOMChildAfterPosition(wflows, null, null);
				wfdef = pspecDom.createElement("workflowDefinition");//$NON-NLS-1$
				wfdef.setAttribute("id", "com.ibm.devops.manifest");//$NON-NLS-1$ //$NON-NLS-2$
				Node wfIndent = indent(positions[0], STANDARD_INDENT);
				Element wf = pspecDom.createElement("workflow"); //$NON-NLS-1$
				wf.setAttribute("description", "This is Manifest workflow");//$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("name", "Manifest Workflow");//$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("startActionId", "com.ibm.devops.manifest.action.a6");//$NON-NLS-1$ //$NON-NLS-2$
				Node wfChildrenIndent = indent(wfIndent, STANDARD_INDENT);
				
				Element act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Move the build/application to the Ready for Verification state");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/realized.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a1");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Verify");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.manifest.state.s6");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
								
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Move the build/application to the Under Development state");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/release-cadidate.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a5");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Development");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.manifest.state.s1");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Move the build/application to the Personal state");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/scoped.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a4");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Personal");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.manifest.state.s4");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Reject the build/application.");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/reject2.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a3");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Reject");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.manifest.state.s3");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Move the build/application to the Certified state");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/certified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a2");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Certify");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.manifest.state.s2");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Submit a new build/application");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/open.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a6");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Save");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.manifest.state.s5");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
								
				Node stateIndent = indent(wfChildrenIndent, STANDARD_INDENT);
				Element state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "All consumer stakeholders have confirmed that this implementation delivers its required SLAs and is ready to be deployed into production.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/certified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.manifest.state.s2");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Certified");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Personal build/application has been tested");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/scoped.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.manifest.state.s4");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Personal");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a5");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
	
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Build/application is ready for verification by various teams and stakeholders.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/verify.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.manifest.state.s6");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Ready for verification");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a2");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a3");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
							
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Build/application has been rejected");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/reject.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.manifest.state.s3");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Rejected");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Build/application has been published to a library.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/identified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.manifest.state.s5");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Submitted");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$				
			
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a4");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a5");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a3");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Build/application of type Integration, GM, or Milestone is in development stage.");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/release-cadidate.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.manifest.state.s1");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Under development");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a1");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.manifest.action.a3");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);				
				
				insertDOMChild(wfdef, wf, wfIndent, null);
				insertDOMChild(wflows, wfdef, positions);
				
				// The environment workflow is rebuilt after the manifest workflow and appended
				// after it.
				wfdef = getElementByAttrValue(wflows, "id", "com.ibm.devops.environment", "workflowDefinition"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (wfdef != null)
					removeDOMChild(wflows, wfdef);
				positions = getInsertDOMChildAfterPosition(wflows, null, null);
				wfdef = pspecDom.createElement("workflowDefinition");//$NON-NLS-1$
				wfdef.setAttribute("id", "com.ibm.devops.environment");//$NON-NLS-1$ //$NON-NLS-2$
				wfIndent = indent(positions[0], STANDARD_INDENT);
				wf = pspecDom.createElement("workflow"); //$NON-NLS-1$
				wf.setAttribute("description", "Workflow for deployed environments."); //$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("name", "Environment Workflow"); //$NON-NLS-1$ //$NON-NLS-2$
				wf.setAttribute("startActionId", "com.ibm.devops.environment.action.a6");//$NON-NLS-1$ //$NON-NLS-2$
				wfChildrenIndent = indent(wfIndent, STANDARD_INDENT);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Reject build / application");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/reject2.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.environment.action.a4");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Reject");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.environment.state.s4");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Move the environment to deployed state");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/define.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.environment.action.a2");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Deploy");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.environment.state.s6");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
								
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Move the build / application to the Ready for Verification state");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/realized.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.environment.action.a1");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Verify");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.environment.state.s3");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("description", "Submit a new build / application");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("icon", "processattachment:/workflow/realized.gif");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("id", "com.ibm.devops.environment.action.a6");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("name", "Save");//$NON-NLS-1$ //$NON-NLS-2$
				act.setAttribute("state", "com.ibm.devops.environment.state.s5");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(wf, act, wfChildrenIndent, null);
				
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Build/application has been rejected");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/reject.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.environment.state.s4");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Rejected");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Deployment has been verified");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "closed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/verify.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.environment.state.s3");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Verified");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$
				
				insertDOMChild(wf, state, wfChildrenIndent, null);
		
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Manifest has been deployed in a given environment");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/library.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.environment.state.s6");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Deployed");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$				
			
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.environment.action.a1");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.environment.action.a4");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				state = pspecDom.createElement("state");//$NON-NLS-1$
				state.setAttribute("description", "Deployment manifest is created");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("group", "inprogress");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("icon", "processattachment:/workflow/identified.gif");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("id", "com.ibm.devops.environment.state.s5");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("name", "Submitted");//$NON-NLS-1$ //$NON-NLS-2$
				state.setAttribute("showResolution", "false");//$NON-NLS-1$ //$NON-NLS-2$				
			
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.environment.action.a2");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				act = pspecDom.createElement("action");//$NON-NLS-1$
				act.setAttribute("id", "com.ibm.devops.environment.action.a4");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(state, act, stateIndent, null);
				insertDOMChild(wf, state, wfChildrenIndent, null);
				
				insertDOMChild(wfdef, wf, wfIndent, null);
				insertDOMChild(wflows, wfdef, positions);
				
				Element catbindings = getElementByAttrValue(data, "id", "com.ibm.team.workitem.configuration.workflowBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element catBinding = getElementByAttrValue(catbindings, "workItemCategoryId", "com.ibm.devops.typecat.manifest", "workItemCategoryBinding"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (catBinding != null)
					removeDOMChild(catbindings, catBinding);
				catBinding = pspecDom.createElement("workItemCategoryBinding");//$NON-NLS-1$
				catBinding.setAttribute("workItemCategoryId", "com.ibm.devops.typecat.manifest"); //$NON-NLS-1$ //$NON-NLS-2$
				catBinding.setAttribute("workflowId", "com.ibm.devops.manifest");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(catbindings, catBinding, getInsertDOMChildAfterPosition(catbindings, catBinding.getTagName(),null));
				
				catBinding = getElementByAttrValue(catbindings, "workItemCategoryId", "com.ibm.devops.typecat.environment", "workItemCategoryBinding"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (catBinding != null)
					removeDOMChild(catbindings, catBinding);
				catBinding = pspecDom.createElement("workItemCategoryBinding");//$NON-NLS-1$
				catBinding.setAttribute("workItemCategoryId", "com.ibm.devops.typecat.environment"); //$NON-NLS-1$ //$NON-NLS-2$
				catBinding.setAttribute("workflowId", "com.ibm.devops.environment");//$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(catbindings, catBinding, getInsertDOMChildAfterPosition(catbindings, catBinding.getTagName(),null));
				
				Element editorbindings =  getElementByAttrValue(data, "id",  "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Element wiEditBind = null;
				// Every manifest editor binding is removed before the two new ones are added, and
				// the environment bindings below follow the same pattern.
				while ((wiEditBind = getElementByAttrValue(editorbindings, "workitemType", "com.ibm.devops.type.manifest", "workitemTypeEditorIdBinding")) != null)  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					removeDOMChild(editorbindings, wiEditBind);
				positions = getInsertDOMChildAfterPosition(editorbindings, "workitemTypeEditorIdBinding", null); //$NON-NLS-1$
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.web.inline.default");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.web.inline");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.devops.type.manifest"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.lightweight.editor.section");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.editor.lightweight");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.devops.type.manifest"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				wiEditBind = null;
				while ((wiEditBind = getElementByAttrValue(editorbindings, "workitemType", "com.ibm.devops.type.environment", "workitemTypeEditorIdBinding")) != null)  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					removeDOMChild(editorbindings, wiEditBind);
				positions = getInsertDOMChildAfterPosition(editorbindings, "workitemTypeEditorIdBinding", null); //$NON-NLS-1$
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.web.inline.default");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.web.inline");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.devops.type.environment"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				wiEditBind = pspecDom.createElement("workitemTypeEditorIdBinding");//$NON-NLS-1$
				wiEditBind.setAttribute("editorId", "com.ibm.team.workitem.lightweight.editor.section");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("target", "com.ibm.team.workitem.editor.lightweight");//$NON-NLS-1$ //$NON-NLS-2$
				wiEditBind.setAttribute("workitemType", "com.ibm.devops.type.environment"); //$NON-NLS-1$ //$NON-NLS-2$
				insertDOMChild(editorbindings, wiEditBind, positions);
				
				updateProcessSpec(pawc, pspecDom);
				setVersion(pawc, "7.5.1.2.v20130123"); //$NON-NLS-1$
				pawc = null;
			}
			
			// Final step. It removes one category binding, matched by workflow id, when present,
			// and records the newest version.
			if (migrated || "7.5.1.2.v20130123".equals(currentVersion)) { //$NON-NLS-1$
				migrated = true;
				pawc = getPrivateWorkingCopy(ipa, pawc,wcm);
				Document pspecDom = getProcessSpecDOM(pawc);
				Element pspec = pspecDom.getDocumentElement();
				pspec.normalize();
				Element data = getElementByAttrValue(pspec, null, null, "project-configuration","data");//$NON-NLS-1$ //$NON-NLS-2$
				Element editorbindings =  getElementByAttrValue(data, "id",  "com.ibm.team.workitem.configuration.workflowBinding", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Finds a workItemCategoryBinding by its workflowId attribute inside the
				// workflow-binding configuration. The variable name refers to editor bindings, but
				// the element searched is a category binding.
				Element wiEditBind = getElementByAttrValue(editorbindings, "workflowId", "bugzillaWorkflow", "workItemCategoryBinding"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (wiEditBind != null)
					removeDOMChild(editorbindings, wiEditBind);
					
				updateProcessSpec(pawc, pspecDom);
				setVersion(pawc, "7.5.2.1.v20140315"); //$NON-NLS-1$
				pawc = null;
			}
			
			
			// Any step ran, so the project is now at the newest version.
			if (migrated)
				return true;
			// The stored version matches no step's source, so no chain from it exists.
			throw new JazzMigrationNoPathException(
					"No migration path from " + currentVersion + " to " + "7.5.2.1.v20140315" + " can be found.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					currentVersion, "7.5.2.1.v20140315"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error migrating.", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new JazzClientException("Error migrating.", e); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new JazzClientException("Error migrating.", e); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new JazzClientException("Error migrating.", e); //$NON-NLS-1$
		} catch (TransformerFactoryConfigurationError e) {
			throw new JazzClientException("Error migrating.", e); //$NON-NLS-1$
		} catch (TransformerException e) {
			throw new JazzClientException("Error migrating.", e); //$NON-NLS-1$
		} catch (BadLocationException e) {
			throw new JazzClientException("Error migrating.", e); //$NON-NLS-1$
		} finally {
			// Disposes a working copy left by a step that failed before setVersion.
			if (pawc != null)
				pawc.dispose();
		}
		return true;
	}

	/**
	 * Removes the element together with the whitespace text node in front of it, keeping the
	 * surrounding indentation consistent. The child must have a previous sibling.
	 */
	private void removeDOMChild(Element parent, Element child) {
		Node pnode = child.getPreviousSibling();
		if (pnode.getNodeType() == Node.TEXT_NODE) {
    		parent.removeChild(pnode);
    	}
		parent.removeChild(child);
	}

	/**
	 * Inserts an indent then the child before the reference node, where a null reference appends.
	 * A child that already has children also gets a closing indent, so its end tag lines up with
	 * its start tag.
	 */
	private void insertDOMChild(Element parent, Element child, Node indent, Node before) {
    	// The indent node is cloned, so one indent node can serve many inserts, as the repeated
    	// insertDOMChild calls with childIndent do.
    	parent.insertBefore(indent.cloneNode(true), before);
    	if (child.getChildNodes().getLength() > 0) {
    		// With an empty extra indent, indent() yields a newline plus the same leading
    		// whitespace, which is placed before the child's closing tag.
    		child.appendChild(indent(indent,"")); //$NON-NLS-1$
    	}
    	parent.insertBefore(child, before);
	}

	/**
	 * Takes the {indent, before} pair from getInsertDOMChildAfterPosition.
	 */
	private  void insertDOMChild(Element parent, Element child, Node[] positions) {
		insertDOMChild(parent, child, positions[0], positions[1]);
	}
	
	/**
	 * Finds where to insert and which indent to reuse, returning {indent text node, node to insert
	 * before}. It tries after the last afterTagname element, then before the first beforeTagname
	 * element, then after the parent's last element child, then falls back to an indent derived
	 * from the parent.
	 */
	private  Node[] getInsertDOMChildAfterPosition(Element parent, String afterTagname, String beforeTagname) {
		if (afterTagname != null) {
			// getElementsByTagName searches all descendants, so the last match may be nested
			// deeper than a direct child.
			NodeList types = parent.getElementsByTagName(afterTagname);
			if (types.getLength() != 0) {
				Node last = types.item(types.getLength() - 1);
				// Inserting before the next sibling places the new element right after the last
				// match. A null next sibling means append.
				Node before = last.getNextSibling();
				// save the entire indent - use it as the beginning for the new element
				Node indent = last.getPreviousSibling();
				// Walks back to the nearest text node, which normally holds the newline and spaces
				// before the element.
				while ((indent != null) && (indent.getNodeType() != Node.TEXT_NODE)) {
					indent = indent.getPreviousSibling();
				}
				if (indent == null)
					indent = getIndentFromParent(parent);
				return  new Node[]{indent, before};
			}
		}
		if (beforeTagname != null) {
			NodeList types = parent.getElementsByTagName(beforeTagname);
			if (types.getLength() != 0) {
				Node before = types.item(0);
				Node indent = before.getPreviousSibling();
				if (indent != null) {
					// When whitespace precedes the first beforeTagname element, the insert goes
					// before that whitespace and reuses it as the indent, so the new element keeps
					// the same layout.
					if (indent.getNodeType() == Node.TEXT_NODE)
						before = indent;
					else
						indent = getIndentFromParent(parent);
				}
				return  new Node[]{indent, before};
			}
		}
		// add the node after the last element of the parent
		Node lastElement = parent.getLastChild();
		// Skips trailing text and comments to find the last element child.
		while ((lastElement != null) && (lastElement.getNodeType() != Node.ELEMENT_NODE)) {
			lastElement = lastElement.getPreviousSibling();
		}
		if (lastElement != null) {
			Node indent = lastElement.getPreviousSibling();
			while ((indent != null) && (indent.getNodeType() != Node.TEXT_NODE)) {
				indent = indent.getPreviousSibling();
			}
			if (indent != null) {
				return  new Node[]{indent, lastElement.getNextSibling()};
			}
		}
		// No usable element or whitespace was found, so the indent is derived from the parent's
		// own indent, one level deeper.
		Node indent = getIndentFromParent(parent);
		return  new Node[]{indent, parent.getLastChild()};
	}
	/**
	 * Returns an indent one level deeper than the whitespace before the parent, or a plain
	 * four-space text node when the parent has none.
	 */
	private Node getIndentFromParent(Node parent) {
		Node indent = parent.getPreviousSibling();
		while ((indent != null) && (indent.getNodeType() != Node.TEXT_NODE)) {
			indent = indent.getPreviousSibling();
		}
		if (indent != null)
			return indent(indent, STANDARD_INDENT);
		return parent.getOwnerDocument().createTextNode("    "); //$NON-NLS-1$
	}
	
	
	/**
	 * Keeps only the trailing run of spaces and tabs, then adds a leading newline and indentBy.
	 * For example "\n\t  " with four spaces becomes "\n\t      ", and an empty value gives "\n"
	 * plus indentBy.
	 */
	private Node indent(Node fromIndent, String indentBy) {
		StringBuilder indent = new StringBuilder(fromIndent.getNodeValue());
		int len = indent.length();
		for (int i = len - 1; i >= 0; i--) {
			if ((indent.charAt(i) != ' ') && (indent.charAt(i) != '\t')) {
				indent.delete(0, i+1);
				break;
			}
		};
		return fromIndent.getOwnerDocument().createTextNode(indent.insert(0, '\n').append(indentBy).toString());
	}
	
	/**
	 * Finds the first element, in document order, at the end of a tag path whose attribute equals
	 * the value. A null attribute name accepts the first element at the path's end. An empty path
	 * returns null.
	 */
	private Element getElementByAttrValue(Element base, String attrName, String attrValue, String...tagNesting) {
		if (tagNesting.length == 0)
			return null;
		return getElementByAttrValue(base, attrName, attrValue, 0, tagNesting);
	}

	private Element getElementByAttrValue(Element base, String attrName, String attrValue, int nestStart, String...tagNesting) {
		// Each level searches all descendants, not only direct children, so later path entries can
		// match at any depth.
		NodeList tags = base.getElementsByTagName(tagNesting[nestStart]);
		int len = tags.getLength();
		if (len == 0)
			return null;
		nestStart++;
		Element tag;
		for (int i = 0; i < len; i++) {
			tag = (Element)tags.item(i);
			// Descends depth-first and returns the first match found under any candidate at this
			// level.
			if (nestStart < tagNesting.length) {
				Element e = getElementByAttrValue(tag, attrName, attrValue, nestStart, tagNesting);
				if (e != null)
					return e;
			} else {
				if (attrName == null)
					return tag;
				// getAttribute returns an empty string for a missing attribute, so elements
				// without it simply fail the comparison.
				if (attrValue.equals(tag.getAttribute(attrName)))
					return tag;
			}
		}
		return null;
	}


	/**
	 * Reuses a working copy still open from the current step, and otherwise creates a new private
	 * copy.
	 */
	private IProjectAreaWorkingCopy getPrivateWorkingCopy(IProjectArea ipa,
			IProjectAreaWorkingCopy pawc, IWorkingCopyManager wcm) {
		if (pawc != null)
			return pawc;				
		return (IProjectAreaWorkingCopy) wcm.createPrivateWorkingCopy(ipa);
	}

	/**
	 * Writes the version into the specVersion.txt attachment and saves the whole working copy,
	 * including any specification text already replaced. The local file is always deleted and the
	 * working copy always disposed afterwards.
	 */
	private void setVersion(IProjectAreaWorkingCopy pawc, String version) throws IOException, TeamRepositoryException {
		IProcessAttachmentsWorkingCopy pattwc = pawc.getProcessAttachments();
		IProcessAttachmentHandle hpa = null;
		// Finds the existing attachment by its path. When none matches, hpa stays null.
		for (IProcessAttachmentHandle hipa: pattwc.getAttachments()) {
			if (SPEC_VERSION_TXT.equals(pattwc.getPath(hipa))) {
				hpa = hipa;
				break;
			}
		}
		// Reuses the attachment's local file when there is one, and otherwise writes to a
		// temporary file named from the two halves of the path.
		File lfile = pattwc.getLocalFile(hpa);
		if (lfile == null) {
			lfile = File.createTempFile(SPEC_VERSION,SPEC_VERSION_EXT);
			lfile.deleteOnExit();
		}
		Writer lfileWrtr = new FileWriter(lfile);
		try {
			lfileWrtr.write(version);
			lfileWrtr.close();
			lfileWrtr = null;
			// The writer is closed before the file is handed over, so the full version text is on
			// disk.
			pattwc.updateAttachmentProperties(hpa, SPEC_VERSION_TXT, lfile);
			// One save commits both the updated attachment and the specification edits made before
			// this call.
			pawc.save(null);
		} finally {
			try{
				if (lfileWrtr != null)
					lfileWrtr.close();
			} catch(IOException e){/*Ignore*/}
			lfile.delete();
			// Disposing here is why every migration step sets its pawc back to null right after
			// calling this method.
			pawc.dispose();
		}
	}

	/**
	 * Parses the working copy's specification text into a DOM. Whitespace text nodes are kept, and
	 * the insert helpers reuse them as indentation.
	 */
	private Document getProcessSpecDOM(IProjectAreaWorkingCopy pawc)
			throws SAXException, IOException, ParserConfigurationException {
		IDocument specDoc = pawc.getProcessSpecification();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		DocumentBuilder dbldr = dbf.newDocumentBuilder();	
		String c = specDoc.get();
		return dbldr.parse(new InputSource(new StringReader(c)));
	}

	/**
	 * Serializes the DOM with indentation turned on and replaces the whole specification document
	 * text with the result.
	 */
	private void updateProcessSpec(IProjectAreaWorkingCopy pawc, Document pspecDOM) throws TransformerFactoryConfigurationError, TransformerException, BadLocationException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		StreamResult sresult = new StreamResult(new StringWriter());
		transformer.transform(new DOMSource(pspecDOM), sresult);
		String r = sresult.getWriter().toString();

		IDocument specDoc = pawc.getProcessSpecification();
		specDoc.replace(0, specDoc.getLength(), r);
	}

	/**
	 * State id of the project area that the three caches below were filled from.
	 */
	private AtomicReference<UUID>  stateOfProjectForCache = new AtomicReference<UUID>();
	/**
	 * A distinct String object compared by reference, so no description read from the
	 * specification, not even an empty one, can be mistaken for it. It marks states without a
	 * description.
	 */
	private static final String STATE_DESC_NOT_SET_ON_STATE = new String();
	/**
	 * The same object as above, reused in nameCache to mark states whose name lookup failed.
	 */
	private static final String NAME_NOT_FOUND = STATE_DESC_NOT_SET_ON_STATE;
	/**
	 * Stored in uriCache when an icon is missing or its URL cannot become a URI. The icon lookups
	 * compare by reference and then throw NotFoundException.
	 */
	private static final URI URI_NOT_FOUND = URI.create("file:dummy"); //$NON-NLS-1$
	/**
	 * Workflow-and-state key to description, or the marker for none.
	 */
	private Map<WFObjectIdentification,String> stateDescriptionCache = new ConcurrentHashMap<WFObjectIdentification,String>();
	/**
	 * Workflow-and-state or workflow-and-action key to icon URI, or URI_NOT_FOUND.
	 */
	private ConcurrentMap<WFObjectIdentification,URI> uriCache = new ConcurrentHashMap<WFObjectIdentification,URI>();
	/**
	 * Workflow-and-state key to display name, or NAME_NOT_FOUND.
	 */
	private ConcurrentMap<WFObjectIdentification,String> nameCache = new ConcurrentHashMap<WFObjectIdentification,String>();
	
	/**
	 * Refreshes the project area through refreshIfNeeded and clears all three caches when its
	 * state id differs from the recorded one. The keys carry no project area, so alternating
	 * between project areas with different state ids clears the caches each time.
	 */
	protected IProjectAreaHandle  refreshStateOfProjectForCache(IProjectAreaHandle  paHandle) throws TeamRepositoryException {
		IProjectAreaHandle  latest = refreshIfNeeded(paHandle);
		UUID cacheId;
		// The first call always differs, because the recorded id starts as null.
		if (!latest.getStateId().equals(cacheId = stateOfProjectForCache.get())) {
			synchronized(this) {
				// compareAndSet inside the lock lets only one thread clear the caches for a given
				// change. A thread whose earlier read is stale fails the compare and leaves the
				// newer id in place.
				if (stateOfProjectForCache.compareAndSet(cacheId, latest.getStateId())) {
					stateDescriptionCache.clear();
					uriCache.clear();
					nameCache.clear();
				}
			}
		}
		return latest;
	}
	/**
	 * Cache key made of a workflow id and a state or action identifier.
	 */
	private static class WFObjectIdentification {
		public final String wfid;
		public final Identifier<?> wfoid;
		public WFObjectIdentification(String wfid, Identifier<?> wfoid) {
			this.wfid = wfid;
			this.wfoid = wfoid;
		}
		@Override
		public int hashCode() {
			// Combines both hashes as wfid times 31 plus the identifier's hash, matching the
			// fields that equals compares.
			return wfid.hashCode()*31 + wfoid.hashCode();
		}
		@Override
		public boolean equals(Object obj) {
			// The superclass equals is identity, so this is only a fast path for the same
			// instance.
			if (super.equals(obj))
				return true;
			if (!(obj instanceof WFObjectIdentification))
				return false;
			WFObjectIdentification wfo = (WFObjectIdentification) obj;
			if (     wfid.equals(wfo.wfid)
				  && wfoid.equals(wfo.wfoid)	)
			return true;
			return false;
		}
	}
	/**
	 * Returns the description attribute of a state in the given workflow's definition, or null
	 * when the state or workflow is missing or the description is empty. The first miss for a
	 * workflow parses the whole specification once and caches every state of that workflow.
	 */
	@SuppressWarnings("unchecked")
	String getStateDescription(IProjectAreaHandle  paHandle, String wfid, Identifier<IState> stateid) throws TeamRepositoryException, SAXException, IOException, ParserConfigurationException {
		IProjectAreaHandle  latest = refreshStateOfProjectForCache(paHandle);
		WFObjectIdentification stateIdentification = new WFObjectIdentification(wfid, stateid);
		String desc = stateDescriptionCache.get(stateIdentification);
		// Double-checked under the instance lock, so only one thread parses the specification for
		// a miss while others wait and then read the cache.
		if (desc == null) {
			synchronized (this) {
				if (!stateDescriptionCache.containsKey(stateIdentification)) {
					IProcessItemService piservice = (IProcessItemService) getClientLibrary(IProcessItemService.class);
					IWorkingCopyManager wcm = piservice.getWorkingCopyManager();
					// Fetches the full project area from the refreshed handle, so the parsed
					// specification matches the state id the caches were just keyed to.
					IProjectArea ipa = (IProjectArea) getClientLibrary(IAuditableClient.class).fetchCurrentAuditable(latest, ItemProfile.createFullProfile(latest.getItemType()), null);
					IProjectAreaWorkingCopy pawc = getPrivateWorkingCopy(ipa, null,wcm);
					Document pspecDom = getProcessSpecDOM(pawc);
					Element pspec = pspecDom.getDocumentElement();
					pspec.normalize();
					// Finds the workflow configuration by the nested path project-configuration,
					// data, configuration-data and the id attribute.
					Element wflows = getElementByAttrValue(pspec, "id", "com.ibm.team.workitem.configuration.workflow", "project-configuration", "data", "configuration-data"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					Element wf = getElementByAttrValue(wflows, "id", wfid, "workflowDefinition"); //$NON-NLS-1$ //$NON-NLS-2$
					if (wf != null) {
						NodeList states = wf.getElementsByTagName("state"); //$NON-NLS-1$
						for (int len = states.getLength(), i = 0; i < len; i++) {
							Element state = (Element) states.item(i);
							String id = state.getAttribute("id");//$NON-NLS-1$
							// States without an id are skipped. An empty description is cached as
							// the marker, so the next lookup is a hit that returns null.
							if (id.length() > 0) {
								String descr = state.getAttribute("description"); //$NON-NLS-1$
								if (descr.length() > 0) {
									stateDescriptionCache.put(new WFObjectIdentification(wfid, Identifier.create(IState.class, id)), descr);
								} else {
									stateDescriptionCache.put(new WFObjectIdentification(wfid, Identifier.create(IState.class, id)), STATE_DESC_NOT_SET_ON_STATE);
								}
							}
						}
						// The requested state was not in the workflow, so the marker is cached for
						// it and later lookups return null without parsing.
						if ((desc = stateDescriptionCache.get(stateIdentification)) == null) {
							stateDescriptionCache.put(stateIdentification, desc = STATE_DESC_NOT_SET_ON_STATE);
						}
					} else {
						// The workflow itself is missing, so only the requested key is marked.
						// Other states of that workflow still trigger a parse on their first
						// lookup.
						stateDescriptionCache.put(stateIdentification, STATE_DESC_NOT_SET_ON_STATE);
					}
				} else {
					desc = stateDescriptionCache.get(stateIdentification);
				}
			}
		}
		// Reference comparison: the marker object becomes null, while any real description, even
		// an empty one, would be returned as is.
		return desc != STATE_DESC_NOT_SET_ON_STATE ?  desc : null;
	}

	/**
	 * Returns a state's display name through the workflow info and caches the result per workflow
	 * and state. A missing workflow or state is cached as NAME_NOT_FOUND, and later lookups of
	 * that key throw NotFoundException without contacting the server.
	 */
	@SuppressWarnings("unchecked")
	protected String jcGetStateName(Handle<JCProjectArea> hProjectArea, String workflowIdentifier, String stateIdentifier)	throws JazzClientException, NotFoundException {
		try {
			// Refreshes the project area first, which may clear the caches before the lookup.
			IProjectAreaHandle  hpa = refreshStateOfProjectForCache(getProjectHandle(hProjectArea));
			Identifier<IState> stateID = Identifier.create(IState.class, stateIdentifier);
			WFObjectIdentification stateIdentification = new WFObjectIdentification(workflowIdentifier, stateID);
			String statename = nameCache.get(stateIdentification);
			if (statename == null) {
				try {
					RTCWorkflow wf = getWorkflow(hpa, workflowIdentifier, getClientLibrary(IWorkItemClient.class));
					statename = wf.wfi.getStateName(stateID);
					// A state that the workflow does not know is cached as NAME_NOT_FOUND, and the
					// check below turns that into NotFoundException.
					if (statename != null)
						statename = (String) UtilitiesCommon.putIfAbsent(nameCache, stateIdentification, statename);
					else
						statename = (String) UtilitiesCommon.putIfAbsent(nameCache, stateIdentification, NAME_NOT_FOUND);
				} catch (NotFoundException e) {
					// The first failure rethrows the workflow's own not-found error. Later calls
					// for the same key throw the localized state-not-found message.
					nameCache.putIfAbsent( stateIdentification, NAME_NOT_FOUND);
					throw e;
				}
			}
			// Reference comparison with the shared marker object.
			if (statename == NAME_NOT_FOUND)
				throw new NotFoundException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.stateNotFound_CRRAM2013E") ,stateIdentifier, workflowIdentifier)); //$NON-NLS-1$
			return statename;
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error getting state name.", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Returns a state's icon URI through the workflow info, with the same caching and not-found
	 * rules as jcGetStateName, using URI_NOT_FOUND as the marker.
	 */
	@SuppressWarnings("unchecked")
	protected URI jcGetStateIcon(Handle<JCProjectArea> hProjectArea, String workflowIdentifier, String stateIdentifier) throws JazzClientException, NotFoundException {
		try {
			IProjectAreaHandle  hpa = refreshStateOfProjectForCache(getProjectHandle(hProjectArea));
			Identifier<IState> stateID = Identifier.create(IState.class, stateIdentifier);
			WFObjectIdentification stateIdentification = new WFObjectIdentification(workflowIdentifier, stateID);
			URI stateIcon = uriCache.get(stateIdentification);
			if (stateIcon == null) {
				try {
					RTCWorkflow wf = getWorkflow(hpa, workflowIdentifier, getClientLibrary(IWorkItemClient.class));
					// An icon URL that is null or cannot be converted to a URI is cached as not
					// found, so later calls throw NotFoundException without retrying.
					URL stateIconURL = wf.wfi.getStateIconName(stateID);
					if (stateIconURL != null)
						stateIcon = (URI) UtilitiesCommon.putIfAbsent(uriCache, stateIdentification, stateIconURL.toURI());
					else
						stateIcon = (URI) UtilitiesCommon.putIfAbsent(uriCache, stateIdentification, URI_NOT_FOUND);
				} catch (NotFoundException e) {
					uriCache.putIfAbsent(stateIdentification, URI_NOT_FOUND);
					throw e;
				} catch (URISyntaxException e) {
					// A URL that cannot be converted to a URI is logged as a warning and then
					// treated as a missing icon.
					logWarn("Error creating a URI from a state icon URL("+workflowIdentifier+"/"+stateIdentifier+")", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					stateIcon = (URI) UtilitiesCommon.putIfAbsent(uriCache, stateIdentification, URI_NOT_FOUND);
				}
			}
			// Reference comparison with the marker makes every cached miss become
			// NotFoundException.
			if (stateIcon == URI_NOT_FOUND)
				throw new NotFoundException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.stateNotFound_CRRAM2013E") ,stateIdentifier, workflowIdentifier)); //$NON-NLS-1$
			return stateIcon;
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error getting state icon.", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Same as jcGetStateIcon but keyed by an action identifier. State and action keys share
	 * uriCache and are told apart by the identifier they hold.
	 */
	@SuppressWarnings("unchecked")
	protected URI jcGetActionIcon(Handle<JCProjectArea> hProjectArea, String workflowIdentifier, String actionIdentifier) throws JazzClientException, NotFoundException {
		try {
			IProjectAreaHandle  hpa = refreshStateOfProjectForCache(getProjectHandle(hProjectArea));
			Identifier<IWorkflowAction> actionID = Identifier.create(IWorkflowAction.class, actionIdentifier);
			WFObjectIdentification actionIdentification = new WFObjectIdentification(workflowIdentifier, actionID);
			URI actionIcon = uriCache.get(actionIdentification);
			if (actionIcon == null) {
				try {
					RTCWorkflow wf = getWorkflow(hpa, workflowIdentifier, getClientLibrary(IWorkItemClient.class));
					// Uses the workflow info's action icon lookup. A missing URL is cached as not
					// found.
					URL actionIconURL = wf.wfi.getActionIconName(actionID);
					if (actionIconURL != null)
						actionIcon = (URI) UtilitiesCommon.putIfAbsent(uriCache, actionIdentification, actionIconURL.toURI());
					else
						actionIcon = (URI) UtilitiesCommon.putIfAbsent(uriCache, actionIdentification, URI_NOT_FOUND);
				} catch (NotFoundException e) {
					uriCache.putIfAbsent(actionIdentification, URI_NOT_FOUND);
					throw e;
				} catch (URISyntaxException e) {
					logWarn("Error creating a URI from an action icon URL("+workflowIdentifier+"/"+actionIdentifier+")", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					actionIcon = (URI) UtilitiesCommon.putIfAbsent(uriCache, actionIdentification, URI_NOT_FOUND);
				}
			}
			// A cached miss raises the localized action-not-found message that names the action
			// and workflow.
			if (actionIcon == URI_NOT_FOUND)
				throw new NotFoundException(MessageFormat.format(CommonMessages.getString("JazzClientInstance.actionNotFound_CRRAM2014E") ,actionIdentifier, workflowIdentifier)); //$NON-NLS-1$
			return actionIcon;
		} catch (TeamRepositoryException e) {
			throwJazzConnectionError("Error getting action icon.", e); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Always throws, wrapping the repository exception. Callers still end with return null because
	 * Java cannot tell that this method never returns normally.
	 */
	protected final void throwJazzConnectionError(
			String msg, TeamRepositoryException exception)
			throws JazzClientException {
		throw new JazzClientException(msg, exception);
	}
	
}
