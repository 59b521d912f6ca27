/*
 * Reads the process extension registry once, keeps the extensions that match the kind mask and the
 * project or non-project scope, and caches them as arrays and per-category maps for the editor
 * forms. initialize runs readRegistry at most once using a double check. readRegistry builds
 * everything in local collections and then assigns every field in one block synchronized on this,
 * so the synchronized getters see either no data or a complete set. Before initialization, the
 * getters return empty arrays, null, or the undefined category instead of failing. The lookups by
 * identifier scan the cached arrays one entry at a time.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventHandlerExtension;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;
import com.ibm.team.process.internal.ide.ui.extension.ProcessExtensionRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ProcessExtensionInfo {

	/**
	 * The KIND_ values are bit flags that are combined into the kind passed to the constructor.
	 * For example, KIND_PERMISSIONS | KIND_EVENTS = 5 keeps permission-capable operations, events
	 * and event handlers, but no preconditions or follow-up actions.
	 */
	public static int KIND_PERMISSIONS = 1;
	public static int KIND_BEHAVIOR = 2;
	public static int KIND_EVENTS = 4;
	
	private final ProcessExtensionRegistry fRegistry;
	private final boolean fIsProject;
	private final int fKind;
	
	/**
	 * This lock serializes only the registry read in initialize. It is separate from the monitor
	 * on this, so the getters are not blocked while a long registry read is running.
	 */
	private final Object initializingLock = new Object();
	
	// Note: fields initialized in readRegistry must be read in synchronized getters
	private OperationExtension[] fOperations;
	private CategoryExtension[] fCategories;
	private Map /*String -> List*/ fOperationsByCategory;
	private AdvisorExtension[] fPreconditions;
	private ParticipantExtension[] fFollowUpActions;
	private AbstractProcessAspect fAspect;
	private EventExtension[] fEvents;
	private EventHandlerExtension[] fEventHandlers;
	private Map /*String -> List*/ fEventsByCategory;
	private Map /*String -> List*/ fActionsByOperation;
	
	/**
	 * The registry and the project flag are taken from the aspect once and fixed for the life of
	 * this object.
	 */
	public ProcessExtensionInfo(AbstractProcessAspect aspect, int kind) {
		fAspect = aspect;
		fRegistry = aspect.getSpecificationModelHandleProvider().getProcessExtensionRegistry();
		fIsProject = aspect.isProjectAspect();
		fKind = kind;
	}

	private ProcessExtensionRegistry getProcessExtensionRegistry() {
		return fRegistry;
	}
	
	/**
	 * The outer check skips locking once the data is cached. The inner check stops a thread that
	 * waited on the lock from reading the registry again. If readRegistry throws, the fields stay
	 * null and a later call tries again.
	 */
	public void initialize(IProgressMonitor monitor) {
		if (!isInitialized()) {
			synchronized (initializingLock) {
				if (!isInitialized()) {
					readRegistry(monitor);
				}
			}
		}
	}
	
	/**
	 * Only fCategories is tested, because every field is assigned in the same synchronized block.
	 * After a successful read it is a non-null array, which may be empty.
	 */
	public synchronized boolean isInitialized() {
		if (fCategories != null)
			return true;
		return false;
	}
	
	/**
	 * Returns null before initialization. It also returns null for any operation whose actions
	 * were not loaded: the kind lacks KIND_PERMISSIONS, the operation does not allow permission
	 * specification, or loading failed.
	 */
	public synchronized List getActions(String operationId) {
		if (fActionsByOperation == null)
			return null;
		
		return (List) fActionsByOperation.get(operationId);
	}
	
	private void readRegistry(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor);
		
		List categories = new ArrayList();
		List operations = new ArrayList();
		Map actionsByOperation = new HashMap();
		
		List preconditions = new ArrayList();
		List followUpActions = new ArrayList();
		
		List events = new ArrayList();
		List eventHandlers = new ArrayList();
		
		// The undefined category is added so that operations and events with no category id have a
		// home. It goes through the same pruning below as any other category.
		categories.add(CategoryExtension.UNDEFINED);
		
		IProcessExtension[] processExtensions= getProcessExtensionRegistry().getProcessExtensions(true, progress.newChild(50));
		if (processExtensions != null) {
			for (int i = 0; i < processExtensions.length; i++) {
				IProcessExtension processExtension = processExtensions[i];
				if (processExtension instanceof OperationExtension) {
					OperationExtension operation = (OperationExtension) processExtension;
					// A project aspect keeps only operations where isStatic() is true, and any
					// other aspect keeps only those where it is false.
					if (operation.isStatic() != fIsProject)
						continue;
					
					// The permission branch is tested first. An operation that allows both kinds
					// of specification is added once, and its actions are loaded only when
					// KIND_PERMISSIONS is set.
					if ((fKind & KIND_PERMISSIONS) != 0
							&& operation.allowsPermissionSpecification()) {
						try {
							IProcessContainerWorkingCopy container = fAspect.getSpecificationContainerWorkingCopy();
							operation.loadActions(container, progress.newChild(1));
							actionsByOperation.put(operation.getIdentifier(), operation.getCachedActions(container));
						} catch (TeamRepositoryException e) {
							ProcessIdeUIPlugin.getDefault().log(e);
						}
						
						operations.add(operation);
					} else if ((fKind & KIND_BEHAVIOR) != 0
							&& operation.allowsBehaviorSpecification()) {
						operations.add(operation);
					}
				} else if (processExtension instanceof CategoryExtension) {
					CategoryExtension categoryExtension = (CategoryExtension) processExtension;
					// A category without an identifier is dropped, because every later map and
					// lookup is keyed by identifier.
					if (categoryExtension.getIdentifier() != null)
						categories.add(categoryExtension);
				} else if (processExtension instanceof AdvisorExtension) {
					if ((fKind & KIND_BEHAVIOR) != 0)
						preconditions.add(processExtension);
				} else if (processExtension instanceof ParticipantExtension) {
					if ((fKind & KIND_BEHAVIOR) != 0)
						followUpActions.add(processExtension);
				} else if (processExtension instanceof EventExtension) {
					EventExtension ext = (EventExtension) processExtension;
					// Events are filtered by scope as well as kind. Advisors, participants and
					// event handlers are filtered by kind only.
					if (ext.isProjectEvent() == fIsProject
							&& (fKind & KIND_EVENTS) != 0)
						events.add(processExtension);
				} else if (processExtension instanceof EventHandlerExtension) {
					if ((fKind & KIND_EVENTS) != 0)
						eventHandlers.add(processExtension);
				}
			}
		}
		
		// Categories that no kept operation or event refers to are pruned, with a null category id
		// counted as the undefined id. For example, with categories A and B, one operation in A
		// and one with no category, B is removed and A plus the undefined category stay.
		Set usedCategoryIds = new HashSet();
		for (Iterator iter = operations.iterator(); iter.hasNext();) {
			OperationExtension operation = (OperationExtension) iter.next();
			String categoryId = operation.getCategoryId();
			if (categoryId == null)
				categoryId = "com.ibm.team.process.category.undefined";
			usedCategoryIds.add(categoryId);
		}
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			EventExtension ext = (EventExtension) iter.next();
			String categoryId = ext.getCategoryId();
			if (categoryId == null)
				categoryId = "com.ibm.team.process.category.undefined";
			usedCategoryIds.add(categoryId);
		}
		for (Iterator iter = categories.iterator(); iter.hasNext();) {
			CategoryExtension category = (CategoryExtension) iter.next();
			if (! usedCategoryIds.contains(category.getIdentifier()))
				iter.remove();
		}
		
		// Each kept category starts with an empty list, so getOperationsInCategory returns an
		// empty array for it rather than relying on a missing key.
		Map operationsByCategory = new HashMap();
		for (Iterator iter = categories.iterator(); iter.hasNext();) {
			CategoryExtension category = (CategoryExtension) iter.next();
			operationsByCategory.put(category.getIdentifier(), new ArrayList());
		}
		for (Iterator iter = operations.iterator(); iter.hasNext();) {
			OperationExtension operation = (OperationExtension) iter.next();
			String catId = operation.getCategoryId();
			if (catId == null)
				catId = "com.ibm.team.process.category.undefined";
			
			List operationsInCategory = (List) operationsByCategory.get(catId);
			// An operation that names an unregistered category falls back to the undefined list.
			// That list is created on demand when the undefined category itself was pruned. For
			// example, an operation naming category "x" with no "x" registered ends up under the
			// undefined id.
			if (operationsInCategory == null) {
				operationsInCategory = (List) operationsByCategory.get("com.ibm.team.process.category.undefined");
				if (operationsInCategory == null) {
					operationsInCategory = new ArrayList();
					operationsByCategory.put("com.ibm.team.process.category.undefined", operationsInCategory);
				}
			}
			operationsInCategory.add(operation);
		}
		
		// Events are grouped by the same rules as operations, including the fallback to the
		// undefined id.
		Map eventsByCategory = new HashMap();
		for (Iterator iter = categories.iterator(); iter.hasNext();) {
			CategoryExtension category = (CategoryExtension) iter.next();
			eventsByCategory.put(category.getIdentifier(), new ArrayList());
		}
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			EventExtension event = (EventExtension) iter.next();
			String catId = event.getCategoryId();
			if (catId == null)
				catId = "com.ibm.team.process.category.undefined";
			
			List eventsInCategory = (List) eventsByCategory.get(catId);
			if (eventsInCategory == null) {
				eventsInCategory = (List) eventsByCategory.get("com.ibm.team.process.category.undefined");
				if (eventsInCategory == null) {
					eventsInCategory = new ArrayList();
					eventsByCategory.put("com.ibm.team.process.category.undefined", eventsInCategory);
				}
			}
			eventsInCategory.add(event);
		}

		// All fields are published together under the monitor the getters use, so no getter sees a
		// partial result.
		synchronized (this) {
			fCategories = (CategoryExtension[]) categories.toArray(new CategoryExtension[categories.size()]);
			fOperations = (OperationExtension[]) operations.toArray(new OperationExtension[operations.size()]);
			fActionsByOperation = actionsByOperation;
			fOperationsByCategory = operationsByCategory;
			fPreconditions = (AdvisorExtension[]) preconditions.toArray(new AdvisorExtension[preconditions.size()]);
			fFollowUpActions = (ParticipantExtension[]) followUpActions.toArray(new ParticipantExtension[followUpActions.size()]);
			fEvents = (EventExtension[]) events.toArray(new EventExtension[events.size()]);
			fEventHandlers = (EventHandlerExtension[]) eventHandlers.toArray(new EventHandlerExtension[eventHandlers.size()]);
			fEventsByCategory = eventsByCategory;
		}
	}

	public synchronized OperationExtension[] getOperationExtensions() {
		// After initialization the cached array itself is returned, so every caller shares the
		// same array.
		return fOperations != null ? fOperations : new OperationExtension[0];
	}

	/**
	 * A null id is mapped to the undefined id, which matches how readRegistry filed operations
	 * with no category. The result is a fresh copy of the list.
	 */
	public synchronized OperationExtension[] getOperationsInCategory(String categoryId) {
		if (categoryId == null)
			categoryId = "com.ibm.team.process.category.undefined";
		
		if (fOperationsByCategory == null)
			return new OperationExtension[0];
		
		List operationList = (List) fOperationsByCategory.get(categoryId);
		if (operationList == null)
			return new OperationExtension[0];

		return (OperationExtension[]) operationList.toArray(new OperationExtension[operationList.size()]);
	}
	
	public synchronized CategoryExtension[] getCategoryExtensions() {
		return fCategories != null ? fCategories : new CategoryExtension[0];
	}

	/**
	 * operationId must not be null, because it is the receiver of equals. The method returns null
	 * both before initialization and when no operation matches.
	 */
	public synchronized OperationExtension getOperationExtension(String operationId) {
		OperationExtension[] ops = fOperations;
		if (ops != null) {
			for (int i = 0; i < ops.length; i++) {
				OperationExtension operation = ops[i];
				if (operationId.equals(operation.getIdentifier())) {
					return operation;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * The array reference is read under the lock and scanned outside it. This method never returns
	 * null: an unknown id, or a call before initialization, yields CategoryExtension.UNDEFINED.
	 */
	public CategoryExtension getCategoryExtension(String categoryId) {
		if (categoryId == null)
			categoryId = "com.ibm.team.process.category.undefined";
		
		CategoryExtension[] cats = null;
		synchronized (this) {
			cats = fCategories;
		}
		if (cats != null) {			
			for (int i = 0; i < cats.length; i++) {
				if (categoryId.equals(cats[i].getIdentifier()))
					return cats[i];
			}
		}
		return CategoryExtension.UNDEFINED;	
	}

	public synchronized AdvisorExtension[] getPreconditionExtensions() {
		return fPreconditions != null ? fPreconditions : new AdvisorExtension[0];
	}

	public synchronized ParticipantExtension[] getFollowUpActionExtensions() {
		return fFollowUpActions != null ? fFollowUpActions : new ParticipantExtension[0];
	}

	/**
	 * No synchronization is needed here, because the method scans the array returned by the
	 * synchronized getter. preconditionId must not be null.
	 */
	public AdvisorExtension getPreconditionExtension(String preconditionId) {
		AdvisorExtension[] preconditionExtensions = getPreconditionExtensions();
		for (int i = 0; i < preconditionExtensions.length; i++) {
			AdvisorExtension advisor = preconditionExtensions[i];
			if (preconditionId.equals(advisor.getIdentifier())) {
				return advisor;
			}
		}
		return null;
	}
	
	/**
	 * Keeps the advisors whose valid operation id equals baseOperationId, and skips deprecated
	 * ones unless includeDeprecated is true. The result is empty when nothing matches or before
	 * initialization.
	 */
	public AdvisorExtension[] getPreconditionExtensionsFor(String baseOperationId, boolean includeDeprecated) {
		List result = new ArrayList();
		AdvisorExtension[] preconditionExtensions = getPreconditionExtensions();
		for (int i = 0; i < preconditionExtensions.length; i++) {
			AdvisorExtension advisor = preconditionExtensions[i];
			if (baseOperationId.equals(advisor.getValidOperationIdentifier()) && (includeDeprecated || ! advisor.isDeprecated())) {
				result.add(advisor);
			}
		}
		return (AdvisorExtension[]) result.toArray(new AdvisorExtension[result.size()]);
	}

	public ParticipantExtension getFollowUpActionExtension(String followUpActionId) {
		ParticipantExtension[] followUpActionExtensions = getFollowUpActionExtensions();
		for (int i = 0; i < followUpActionExtensions.length; i++) {
			ParticipantExtension participant = followUpActionExtensions[i];
			if (followUpActionId.equals(participant.getIdentifier())) {
				return participant;
			}
		}
		return null;
	}
	
	/**
	 * Applies the same filter as getPreconditionExtensionsFor, but to the follow-up action
	 * participants.
	 */
	public ParticipantExtension[] getFollowUpActionExtensionsFor(String baseOperationId, boolean includeDeprecated) {
		List result = new ArrayList();
		ParticipantExtension[] followUpActionExtensions = getFollowUpActionExtensions();
		for (int i = 0; i < followUpActionExtensions.length; i++) {
			ParticipantExtension participant = followUpActionExtensions[i];
			if (baseOperationId.equals(participant.getValidOperationIdentifier()) && (includeDeprecated || ! participant.isDeprecated())) {
				result.add(participant);
			}
		}
		return (ParticipantExtension[]) result.toArray(new ParticipantExtension[result.size()]);
	}
	
	public synchronized EventExtension[] getEventExtensions() {
		return fEvents != null ? fEvents : new EventExtension[0];
	}
	
	/**
	 * Mirrors getOperationsInCategory: a null id means the undefined category, and the result is a
	 * fresh copy.
	 */
	public synchronized EventExtension[] getEventsInCategory(String categoryId) {
		if (categoryId == null)
			categoryId = "com.ibm.team.process.category.undefined";
		
		if (fEventsByCategory == null)
			return new EventExtension[0];
		
		List eventList = (List) fEventsByCategory.get(categoryId);
		if (eventList == null)
			return new EventExtension[0];

		return (EventExtension[]) eventList.toArray(new EventExtension[eventList.size()]);
	}
	
	/**
	 * Matches categoryId against each handler's valid category. Unlike the category getters, a
	 * null categoryId is not defaulted here and causes a NullPointerException.
	 */
	public EventHandlerExtension[] getEventHandlerExtensionsFor(String categoryId, boolean includeDeprecated) {
		List result = new ArrayList();
		EventHandlerExtension[] eventHandlerExtensions = getEventHandlerExtensions();
		for (int i = 0; i < eventHandlerExtensions.length; i++) {
			EventHandlerExtension participant = eventHandlerExtensions[i];
			if (categoryId.equals(participant.getValidCategory()) && (includeDeprecated || ! participant.isDeprecated())) {
				result.add(participant);
			}
		}
		return (EventHandlerExtension[]) result.toArray(new EventHandlerExtension[result.size()]);		
	}

	public synchronized EventHandlerExtension[] getEventHandlerExtensions() {
		return fEventHandlers != null ? fEventHandlers : new EventHandlerExtension[0];
	}
	
	/**
	 * Compares eventId with each handler's own identifier and returns the first match, or null
	 * when there is none.
	 */
	public EventHandlerExtension getEventHandlerExtension(String eventId) {
		EventHandlerExtension[] eventHandlers = getEventHandlerExtensions();
		for (int i = 0; i < eventHandlers.length; i++) {
			EventHandlerExtension participant = eventHandlers[i];
			if (eventId.equals(participant.getIdentifier())) {
				return participant;
			}
		}
		return null;
	}

}
