package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.events.BuildResultChangeEvent;
import com.ibm.team.build.internal.common.events.BuildResultEvent;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class for managing Build change events. Handles logic for
 * generating the events.
 */
public class ChangeEventHelper {

	/**
	 * Properties that event creation reads from a build result. Whenever a passed-in result lacks
	 * any of them, it is re-fetched with exactly this profile. A property read during event
	 * creation but left off this list may be missing on the instance used. Callers also receive
	 * this array from getRequiredPropertiesToCreateEventForItem.
	 */
	private static final String[] BUILD_RESULT_CHANGE_EVENT_PROFILE = new String[]
	{
		IItem.CONTEXT_ID_PROPERTY,
		IItem.MODIFIED_BY_PROPERTY,
		IItem.MODIFIED_PROPERTY,
		BuildPackage.eINSTANCE.getBuildResult_BuildActivities().getName(),
		IBuildResult.PROPERTY_LABEL,
		IBuildResult.PROPERTY_BUILD_STATE,
		IBuildResult.PROPERTY_BUILD_STATUS,
		IBuildResult.PROPERTY_BUILD_DEFINITION,
		IBuildResult.PROPERTY_BUILD_REQUESTS,
		IBuildResult.PROPERTY_PERSONAL_BUILD,
		IBuildResult.PROPERTY_TAGS,
	};
	
	/**
	 * Map from IItemType to the properties of the item that event
	 * creation reads.  The only item type for which events
	 * are produced is build result.
	 */
	private HashMap<IItemType, String[]> fSupportedTypes = new HashMap<IItemType, String[]>();
	private AbstractService fInvokingService = null;

	
    public ChangeEventHelper(AbstractService invokingService) {
		super();
		ValidationHelper.validateNotNull("invokingService", invokingService); //$NON-NLS-1$
		fInvokingService = invokingService;
		// Build result is the only registered type, so canCreateEventsForItem is true only for
		// build results.
		fSupportedTypes.put(IBuildResult.ITEM_TYPE, BUILD_RESULT_CHANGE_EVENT_PROFILE);
	}

	/**
     * <p> Create an event for change to build activity.
     *
     * @param buildActivity
     *            A build activity entry to be put in the change log.
     * @param buildResult
     * 			  The build result for the activity to be logged.  This object should be in the correct persisted state (reflecting the build activity change). 
     * @return the saved IChangeEvent
     * @throws TeamRepositoryException 
     */
    public IChangeEventHandle createChangeEvent(IBuildActivity buildActivity, IBuildResult buildResult) throws TeamRepositoryException {
    	IChangeEvent event;
    	event = handleBuildActivity(buildActivity, buildResult);
    	if (event != null) {
    		IChangeEventService changeEventService = 
    			(IChangeEventService)fInvokingService.getService(IChangeEventService.class);
    		// The saved instance returned by the service is what callers get back, not the unsaved
    		// event.
    		event = changeEventService.save(event);
    	}
    	return event;
    }

    /**
     * <p> Create one or more events for a build result state change or deletion.
     *
     * @param oldState
     *            The old state of a build result. Null indicates the creation
     *            of a new build result.
     * @param newState
     *            The new state of a build result. Null indicates the removal of
     *            a build result.
     * @return the saved change event handles; empty if a change event was not appropriate.
     * @throws TeamRepositoryException 
     */
    public IChangeEventHandle[] createChangeEvents(IBuildResult oldState,
            IBuildResult newState) throws TeamRepositoryException {
    	LinkedList events = new LinkedList();
    	IChangeEvent event;
    	// When both states are null, nothing is fetched and an empty array is returned.
    	if (newState != null || oldState != null) {
    		event = handleBuildResult(oldState, newState);
    		if (event != null) {
        		IChangeEventService changeEventService = 
        			(IChangeEventService)fInvokingService.getService(IChangeEventService.class);
        		events.add(changeEventService.save(event));
    		}
    	}
    	// The array holds at most one handle.
    	return (IChangeEventHandle[]) events.toArray(new IChangeEventHandle[events.size()]);
    }

    /**
     * Handles a change to a build activity.  The parameter build result is persisted, but activities may be missing.  
     * (Fetch it to get activities if needed.)
     * @param buildActivity
     * @param buildResult
     * @return a new IChangeEvent
     * @throws TeamRepositoryException 
     */
    private IChangeEvent handleBuildActivity(IBuildActivity buildActivity, IBuildResult buildResult) throws TeamRepositoryException {
		IRepositoryItemService repositoryService = (IRepositoryItemService)fInvokingService.getService(IRepositoryItemService.class);
    	// build result may not have the right state on it (if its about to be updated);
    	// Fetch from the repository if so.
    	if (buildResult != null && !PropertyHelper.arePropertiesSet(BUILD_RESULT_CHANGE_EVENT_PROFILE, buildResult)) {
			buildResult = (IBuildResult)repositoryService.fetchState(buildResult, BUILD_RESULT_CHANGE_EVENT_PROFILE);
    	}
		IBuildDefinition definition = (IBuildDefinition)repositoryService.fetchItem(buildResult.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);
		IProcessAreaHandle processArea = getMessagesProcessArea(definition, repositoryService);
    	String[] bindings = new String[] { definition.getId(), buildResult.getLabel(), buildActivity.getLabel()}; 
    	// A finished activity and a still-running activity get different title messages.
    	String messageKey = buildActivity.isComplete() ? "ChangeEventHelper.0" : "ChangeEventHelper.1";  //$NON-NLS-1$ //$NON-NLS-2$

		String title = NLS.bind(Messages.getProcessAreaString(messageKey, 
				processArea, repositoryService), bindings);
    	String description = getDescriptionHTML(buildResult, definition, processArea, repositoryService);
    	IChangeEvent event = createChangeEvent(buildResult);
    	// Activity events pass no old state, so no change-state extensions are set.
    	instantiateEvent(event, true, title, description, buildResult, null, definition);
    	return event;
    }

    /**
     * Gets the project area that is the process context for details of the
     * given build definition. If the process area cannot be found, the
     * definition's process area handle is returned.
     * @param definition the build definition whose project area is to be fetched
     * @param repositoryService
     * @return the describing project area
     * @throws TeamRepositoryException 
     */
	private IProcessAreaHandle getMessagesProcessArea(IBuildDefinition definition, IRepositoryItemService repositoryService) throws TeamRepositoryException {
		try {
			// A definition owned by a team area is resolved to its project area so messages come
			// from the project. If the area no longer exists, the definition's handle is returned
			// unchanged.
			IProcessArea processArea = (IProcessArea)repositoryService.fetchItem(definition.getProcessArea(), IRepositoryItemService.COMPLETE);
			if (processArea instanceof IProjectArea) {
				return (IProjectArea) processArea;
			} else {
				IProjectArea projectArea = (IProjectArea)repositoryService.fetchItem(processArea.getProjectArea(), IRepositoryItemService.COMPLETE);
				return projectArea;
			}
		} catch (ItemNotFoundException e) {
			return definition.getProcessArea();
		}
	}
    
    private IChangeEvent handleBuildResult(IBuildResult oldBuildResult, IBuildResult newBuildResult) throws TeamRepositoryException {
		IRepositoryItemService repositoryService = (IRepositoryItemService)fInvokingService.getService(IRepositoryItemService.class);

    	// build result may not have the right state on it (if its about to be updated);
    	// Fetch from the repository if so.
    	if (oldBuildResult != null && !PropertyHelper.arePropertiesSet(BUILD_RESULT_CHANGE_EVENT_PROFILE, oldBuildResult)) {
			oldBuildResult = (IBuildResult)repositoryService.fetchState(oldBuildResult, BUILD_RESULT_CHANGE_EVENT_PROFILE);
    	}
    	if (newBuildResult != null && !PropertyHelper.arePropertiesSet(BUILD_RESULT_CHANGE_EVENT_PROFILE, newBuildResult)) {
			newBuildResult = (IBuildResult)repositoryService.fetchState(newBuildResult, BUILD_RESULT_CHANGE_EVENT_PROFILE);
    	}
        // the first event logged for a build definition should be the transition to In Progress state.
        IChangeEvent event = null;
        // The build definition link does not change, so use whichever field value is non-null.
        IBuildDefinitionHandle definitionHandle;
        // createChangeEvents only calls this with at least one state non-null. The definition link
        // is the same on both.
        if (newBuildResult != null) {
        	definitionHandle = newBuildResult.getBuildDefinition();
        } else {
        	definitionHandle = oldBuildResult.getBuildDefinition();
        }
        IBuildDefinition definition = null;
        String title = null;
        String description = null;
        
        if (newBuildResult == null) {
        	// Deleting a result that never started produces no event.
        	if (oldBuildResult.getState() != BuildState.NOT_STARTED) {
	        	definition = (IBuildDefinition)repositoryService.fetchItem(definitionHandle, IBuildDefinition.PROPERTIES_COMPLETE);
	    		IProcessAreaHandle processArea = getMessagesProcessArea(definition, repositoryService);
	        	event = createChangeEvent(oldBuildResult);
        		title = NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.2",  //$NON-NLS-1$ 
						processArea, repositoryService), definition.getId(), oldBuildResult.getLabel());
	        	description = getDescriptionHTML(oldBuildResult, definition, processArea, repositoryService);
        	}
        } else if (isEventableTransition(oldBuildResult, newBuildResult)) {
	        // movement to "currently executing" results in a started event, but not the other in progress transition.

	        // other significant transitions: result complete (with status)
			definition = (IBuildDefinition) repositoryService.fetchItem(definitionHandle, IBuildDefinition.PROPERTIES_COMPLETE);
			IProcessAreaHandle processArea = getMessagesProcessArea(definition, repositoryService);
        	event = createChangeEvent(newBuildResult);
			// isEventableTransition only passes IN_PROGRESS, COMPLETED or INCOMPLETE as the new
			// state, so one of these branches always sets the title.
			if (newBuildResult.getState() == BuildState.IN_PROGRESS) {
				title = NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.3", processArea, repositoryService), definition.getId(), newBuildResult.getLabel()); //$NON-NLS-1$
			} else if (newBuildResult.getState() == BuildState.COMPLETED) { 
				title = getCompletedBuildStatusMessage(newBuildResult.getStatus(), definition, newBuildResult.getLabel(), processArea, repositoryService);
			} else  if (newBuildResult.getState() == BuildState.INCOMPLETE) { 
				title = NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.4", processArea, repositoryService), definition.getId(), newBuildResult.getLabel()); //$NON-NLS-1$
			}
        	description = getDescriptionHTML(newBuildResult, definition, processArea, repositoryService);
        } else if (tagsChanged(oldBuildResult, newBuildResult)) {
			definition = (IBuildDefinition) repositoryService.fetchItem(definitionHandle, IBuildDefinition.PROPERTIES_COMPLETE);
			IProcessAreaHandle processArea = getMessagesProcessArea(definition, repositoryService);
        	event = createChangeEvent(newBuildResult);
        	title = NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.16", processArea, repositoryService), definition.getId(), newBuildResult.getLabel()); //$NON-NLS-1$
        	description = getDescriptionHTML(newBuildResult, definition, processArea, repositoryService);
        }
        
        // A null event means the change is not eventable. The caller then saves nothing and
        // returns an empty array.
        if (event != null) {
        	instantiateEvent(event, false, title, description, newBuildResult, oldBuildResult, definition);
        }
    	return event;
    }

    /**
     * Check whether the tags have changed on two build result instances
     * @param oldBuildResult first build result.  May have string tags unset.
     * @param newBuildResult second build result.  May have string tags unset.
     */
    protected boolean tagsChanged(IBuildResult oldBuildResult,
			IBuildResult newBuildResult) {
    	if (oldBuildResult != null && newBuildResult != null) {
            String oldTags = oldBuildResult.getTags();
    		String newTags = newBuildResult.getTags();
    		// A null tag string and an empty tag string count as different, so changing tags from
    		// null to "" produces an event.
    		return oldTags == null ? newTags != null : !oldTags.equals(newTags);
    	}
    	return false;
	}

	/**
     * Sets the extensions on the change event.
     * @param event the change event instance to be modified.
     * @param isActivityChangeEvent Whether this change is for a particular activity
     * @param title the title to be set for the change event
     * @param description the description to be set for the change event
     * @param newBuildResult the latest version of the build result describing the state at the time of the event.  May be null for delete events 
     * @param oldBuildResult the previous version of the build result describing the state at the time of the event.  May be null for create events 
     * @param definition the build definition for the event.  If build result is non-null, this field must be non-null as well.
     * @throws TeamRepositoryException 
     */
    protected void instantiateEvent(IChangeEvent event,
			boolean isActivityChangeEvent, String title, String description,
			IBuildResult newBuildResult, IBuildResult oldBuildResult, IBuildDefinition definition) throws TeamRepositoryException {
    	IContributorHandle author = null;
    	Timestamp timestamp = null;
		IRepositoryItemService repositoryService = (IRepositoryItemService)fInvokingService.getService(IRepositoryItemService.class);

		// Activity events and deletions have no modification record to take the author and time
		// from. The current user and clock are used instead.
		if (isActivityChangeEvent || newBuildResult == null) {
            // For Activity change events or for deleted build result events, the only chance to get the author and time is 
            // current authenticated user and current system time.
    		author = fInvokingService.getAuthenticatedContributor();
    		timestamp = new Timestamp(System.currentTimeMillis());
    	} else {
    		// for other events, default author and timestamp, to that of the modification by the state change.
    		if (!PropertyHelper.arePropertiesSet(BUILD_RESULT_CHANGE_EVENT_PROFILE, newBuildResult)) {
    			newBuildResult = (IBuildResult)repositoryService.fetchState(newBuildResult, BUILD_RESULT_CHANGE_EVENT_PROFILE);
    		}
    		author = newBuildResult.getModifiedBy();
    		timestamp = ((Item)newBuildResult).getModified();

    		// completed state transitions are offset by one second
    		if (newBuildResult.getState() == BuildState.COMPLETED) {
    			timestamp = new Timestamp(timestamp.getTime()+1000);
    		}
    	}
		event.setAuthor(author);
		event.setTime(timestamp);
    	// Escaping comes before the length check so the limit applies to the stored text. Escaping
    	// can lengthen it: "&" becomes "&amp;".
    	title = htmlEscape(title);
		title = ItemHelper.validateStringAttributeLength(title, IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY);
		event.setTitle(title);
		// The description is already HTML from getDescriptionHTML, so it is not escaped again
		// here.
		event.setDescription(description);
		event.setCategory((newBuildResult == null? "com.ibm.team.build.category.BuildResultDeleted" : "com.ibm.team.build.category.BuildResultChanged" ));  //$NON-NLS-1$
		event.setPriority(null);		
		IBuildResult resultToUse = (newBuildResult != null) ? newBuildResult : oldBuildResult;
		// definition must be non-null here. Every caller that produces an event has fetched it.
		BuildResultEvent.setBuildResultStateExtensions(event, resultToUse, definition.getId(), getRequestorId(resultToUse));
		// Old and new state extensions are recorded only for result state events. Activity events
		// carry just the result's current state.
		if (!isActivityChangeEvent) {
			BuildResultChangeEvent.setBuildResultChangeStateExtensions(event, oldBuildResult, newBuildResult);
		}
		// The event's process area is the definition's own area, not the project area used for
		// message lookup.
		event.setProcessArea(definition.getProcessArea());

	}

    /**
     * Gets the user id of the contributor who initiated the first build request of a given build result.
     * @param buildResult the result for whom the requestor is desired
     * @return the requestor's user id, or null if none was found
     * @throws TeamRepositoryException 
     */
    private String getRequestorId(IBuildResult buildResult) throws TeamRepositoryException {
    	String requestorId = null;
		IRepositoryItemService repositoryService = (IRepositoryItemService)fInvokingService.getService(IRepositoryItemService.class);

		// Only the first build request is consulted. A result with no requests, or whose first
		// request cannot be fetched, yields a null requestor id.
		List buildRequestHandles = buildResult.getBuildRequests();
        if (!buildRequestHandles.isEmpty()) {
        	// grab a person who initiated the build.  It is possible that more than one person requested the build.
        	// In that case, we are chosing the first one returned.
        	IItem[] items = repositoryService.fetchItems(new IItemHandle[] {(IItemHandle)buildRequestHandles.get(0)}, IRepositoryItemService.COMPLETE);
            // The fetch can return a null entry for a request that cannot be read, so that case is
            // skipped.
            if (items.length > 0 && items[0] != null) {
            	IBuildRequest request = (IBuildRequest)items[0];
            	IContributorHandle contributorHandle = request.getInitiatingContributor();
            	IContributor contributor = (IContributor)repositoryService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
            	requestorId = contributor.getUserId();	
            }
        }
        return requestorId;	
   	
    }

	protected boolean isEventableTransition(IBuildResult oldBuildResult, IBuildResult newBuildResult) {
    	// newBuildResult must be non-null. handleBuildResult only calls this after handling
    	// deletion.
    	if (oldBuildResult == null || oldBuildResult.getState() == BuildState.NOT_STARTED) {
    		if (newBuildResult.getState() == BuildState.IN_PROGRESS) {
    			return true;
    		}
    	} else if (oldBuildResult.getState() == BuildState.IN_PROGRESS) {
    		if (newBuildResult.getState() == BuildState.INCOMPLETE || newBuildResult.getState() == BuildState.COMPLETED) {
    			return true;
    		}
    	} 
    	return false;
    }
    
    private String getCompletedBuildStatusMessage(BuildStatus status, IBuildDefinition definition, String label, IProcessAreaHandle processArea, IRepositoryItemService repositoryService) {
    	String message;
    	// Every status other than ERROR or OK shares the third message.
    	if (status == BuildStatus.ERROR) {
    		message = Messages.getProcessAreaString("ChangeEventHelper.5", processArea, repositoryService); //$NON-NLS-1$
    	} else if (status == BuildStatus.OK) {
    		message = Messages.getProcessAreaString("ChangeEventHelper.6", processArea, repositoryService); //$NON-NLS-1$
    	} else {
    		message = Messages.getProcessAreaString("ChangeEventHelper.7", processArea, repositoryService); //$NON-NLS-1$
    	}
    	return NLS.bind(message, definition.getId(), label);
	}

	/** 
	 * Produce HTML describing the change to the build result.
	 * @param buildResult the new build result for which this event is being created.
	 * @param definition the definition of the build result
	 * @param processArea the process area for which messages should be shown.
	 * @param repositoryService 
	 * @return and HTML string suitable for insertion into a change event detailed description field.
	 * @throws TeamRepositoryException 
	 */
	protected String getDescriptionHTML(IBuildResult buildResult, IBuildDefinition definition, IProcessAreaHandle processArea, IRepositoryItemService repositoryService) throws TeamRepositoryException {
		// The output is one paragraph: the definition line, then status, state, tags and, when
		// present, the current activity, each after a <br>.
		StringBuffer sb = new StringBuffer();
		sb.append("<p>"); //$NON-NLS-1$ 
		sb.append(htmlEscape(NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.8", processArea, repositoryService), definition.getId()))); //$NON-NLS-1$
		appendLine(sb, htmlEscape(getStatusText(buildResult, processArea, repositoryService)));
		appendLine(sb, htmlEscape(getStateText(buildResult.getState(), processArea, repositoryService)));
		appendLine(sb, htmlEscape(getTagsText(buildResult, processArea, repositoryService)));		
		// The cast to the model class is needed to reach the activities handle, which IBuildResult
		// does not expose.
		String currentActivity = getCurrentActivityText((BuildResult) buildResult, processArea);
		if (currentActivity != null) {
			appendLine(sb, htmlEscape(currentActivity));
		}
		sb.append("</p>"); //$NON-NLS-1$
		return sb.toString();
	}
	
	/**
	 * Create a string suitable for display message from the tags in a build result
	 * @param buildResult the build result containing the tags
	 * @param processAreaHandle process area containing the build result (for message localization)
	 * @param repositoryService a service for getting messages
	 * @return the tags as a description string
	 */
	protected String getTagsText(IBuildResult buildResult,
			IProcessAreaHandle processAreaHandle, IRepositoryItemService repositoryService) {
		String tags = buildResult.getTags();
		// Null or empty tags are shown as a placeholder message instead of blank text.
		if (tags == null || tags.length() == 0) {
			tags = Messages.getProcessAreaString("ChangeEventHelper.17", processAreaHandle, repositoryService); //$NON-NLS-1$
		}
		return NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.18", processAreaHandle, repositoryService), tags);
	}

	private String htmlEscape(String plainText) {
		return XMLString.createFromPlainText(plainText).getXMLText();
	}

	/**
	 * Append a line to a buffer prepending a <br>, unless the new line is null, in which case, do nothing.
	 * @param toBuffer the buffer receiving the new line
	 * @param lineText the text of the line that will follow the html break
	 */
	protected void appendLine(StringBuffer toBuffer, String lineText) {
		// A null line adds nothing, not even the break.
		if (lineText != null) {
			toBuffer.append("<br>"); //$NON-NLS-1$ 
			toBuffer.append(lineText);
		}		
	}

	/**
	 * Any status other than ERROR gets the same text.
	 */
	protected String getStatusText(IBuildResult buildResult, IProcessAreaHandle processAreaHandle, IRepositoryItemService repositoryService) {
		if (buildResult.getStatus() == BuildStatus.ERROR) {
			return Messages.getProcessAreaString("ChangeEventHelper.9", processAreaHandle, repositoryService); //$NON-NLS-1$
		} else {
			return Messages.getProcessAreaString("ChangeEventHelper.10", processAreaHandle, repositoryService); //$NON-NLS-1$
		}
	}
	
	protected String getStateText(BuildState buildState, IProcessAreaHandle processAreaHandle, IRepositoryItemService repositoryService) {
		if (buildState == BuildState.IN_PROGRESS) {
			return Messages.getProcessAreaString("ChangeEventHelper.11", processAreaHandle, repositoryService); //$NON-NLS-1$
		} else if (buildState == BuildState.COMPLETED) {
			return Messages.getProcessAreaString("ChangeEventHelper.12", processAreaHandle, repositoryService); //$NON-NLS-1$
		} else if (buildState == BuildState.INCOMPLETE ) {
			return Messages.getProcessAreaString("ChangeEventHelper.13", processAreaHandle, repositoryService); //$NON-NLS-1$
		} else if (buildState == BuildState.NOT_STARTED ) {
			return Messages.getProcessAreaString("ChangeEventHelper.19", processAreaHandle, repositoryService); //$NON-NLS-1$
		} else if (buildState == BuildState.CANCELED) {
			return Messages.getProcessAreaString("ChangeEventHelper.20", processAreaHandle, repositoryService); //$NON-NLS-1$
		} else {
			// Any state not listed has no text.
			return null;
		}
	}

	protected String getCurrentActivityText(BuildResult buildResult, IProcessAreaHandle processAreaHandle) throws TeamRepositoryException {
		// Without an activities handle, no activity line is added.
		if (buildResult.getBuildActivities() == null) {
			return null;
		} else {
			IRepositoryItemService repositoryService = (IRepositoryItemService)fInvokingService.getService(IRepositoryItemService.class);

			IBuildActivities buildActivities = (IBuildActivities)repositoryService.fetchItem(buildResult.getBuildActivities(), IBuildActivities.PROPERTIES_COMPLETE);
			List<IBuildActivity> inProgressActivities = BuildActivityHelper.getCurrentActivities(buildActivities.getActivities());
			// With no running activity there is no line. One running activity shows its label;
			// several show only their count.
			if (inProgressActivities.size() == 0) {
				return null;
			} else {
				if (inProgressActivities.size() == 1) {
					return NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.14", processAreaHandle, repositoryService), inProgressActivities.get(0).getLabel()); //$NON-NLS-1$
				} else {
					return NLS.bind(Messages.getProcessAreaString("ChangeEventHelper.15", processAreaHandle, repositoryService), inProgressActivities.size()); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Creates a new simple change event with no title or category.
	 * This event has values for owner namespace, item, and context id.
	 * 
	 * @param item the item to be put in the event
	 * @return newly created IChangeEvent
	 */

	private IChangeEvent createChangeEvent(IAuditable item) {
		// Owner namespace, item and context id are set here. Title, author, time and category are
		// left for instantiateEvent.
		IChangeEvent event = (IChangeEvent)IChangeEvent.ITEM_TYPE.createItem();
		event.setOwnerNamespace("com.ibm.team.build");
		event.setItem(item);
		event.setContextId(item.getContextId());
	    return event;	
	}

    /**
     * Indicates whether a change event can be created for a given item.
     * @param item The item to be modified. 
     * @return true if the item's type is one for which change events are supported, false otherwise or if the item is null.
     */
    public boolean canCreateEventsForItem(IItemHandle item) {
    	// A null item is never eventable.
    	if (item != null) {
    		return fSupportedTypes.containsKey(item.getItemType());
    	} else {
    		return false;
    	}
    }

    /**
     * Gets the profile of properties that event gatherers must produce or fetch in order to create change events for an updated item.
     * @param item An item that is eventable
     * @return profile containing properties that must be filled in the instance used to produce the change event,
     * or null if the item is null or its type is not supported
     */
    public String[] getRequiredPropertiesToCreateEventForItem(IItemHandle item) {
    	// Null for a null item or an unsupported type, matching canCreateEventsForItem.
    	if (item != null) {
    		return fSupportedTypes.get(item.getItemType());
    	} else {
    		return null;
    	}
    }

}
