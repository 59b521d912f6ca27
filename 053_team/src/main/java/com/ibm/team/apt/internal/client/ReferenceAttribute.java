/*
 * Exposes the references of one link type on a plan item's work item working copy as a planning
 * attribute whose value is a list of references. The constructor reads the link type and its
 * direction from the descriptor's parameters. initialize batch-loads references that working
 * copies still lack. getValue reads them at getEndPointDescriptor, and setValue writes through
 * getOtherEndPointDescriptor. A work item change that adds or removes a reference of this link
 * type becomes a plan delta, with the old list rebuilt from the change details.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.Cardinality;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.apt.internal.common.util.UnionIterator;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class ReferenceAttribute extends AbstractPlanningAttribute<PlanItem, List<IReference>> implements IWorkItemChangeHandler {

	public static final String LINK_TYPE = "linkType"; //$NON-NLS-1$
	public static final String IS_SOURCE = "isSource"; //$NON-NLS-1$

	/**
	 * Shared by every instance and returned by getValueSet, whatever the link type.
	 */
	private static final IPlanningAttributeValueSet<List<IReference>> EMPTY = new IPlanningAttributeValueSet.EmptyValueSet<List<IReference>>();
	
	private String fLinkType;
	private boolean fIsSource;

	public ReferenceAttribute(IAttributeDefinitionDescriptor attributeDescriptor) {
		super(attributeDescriptor);
		// The link type parameter is required, so construction fails the assertion when it is
		// missing.
		fLinkType = getParameter(LINK_TYPE);
		Assert.isNotNull(fLinkType);
		String isSourceStr = getParameter(IS_SOURCE);
		// A missing isSource parameter counts as true; otherwise Boolean.valueOf parses it, so
		// "TRUE" gives true but "yes" or "1" give false.
		fIsSource = isSourceStr == null || Boolean.valueOf(isSourceStr);
	}

	@Override
	public void initialize(PlanElement planElement, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = planElement.getPlan().getTeamRepository();
		IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(teamRepository);
		List<PlanElement> planElements = PlanElement.collect(planElement);
		// Maps each element to the work item whose references still have to be fetched: a plan
		// item whose working copy has no references set, or has none at this attribute's end
		// point; every other element maps to null.
		List<IWorkItem> workItems = Collections2.map(planElements, new Collections2.IMapping<PlanElement, IWorkItem>() {
			public IWorkItem map(PlanElement elem) {
				if (elem instanceof PlanItem) {
					WorkItemWorkingCopy item = ((PlanItem)elem).getWorkItemWorkingCopy(false);
					if (!item.isReferencesSet() || ! item.getReferences().hasReferences(getEndPointDescriptor())) {
						return ((PlanItem)elem).getWorkItem(false);
					}
				}
				return null;
			}
		}, true);
		if (! workItems.isEmpty()) {
			IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
			// The profile asks for no plain attributes and only the references of this attribute's
			// link type.
			ItemProfile<IWorkItem> profile = ItemProfile.createProfile(
					IWorkItem.ITEM_TYPE, 
					Collections.<String>emptyList(),
					Arrays.asList(new String[] { fLinkType }));
			// Connecting with this profile brings the requested references into the working
			// copies. Each item is then disconnected in the loop, so initialize does not keep the
			// connections it opened.
			workingCopyManager.connectCurrent(workItems, profile, monitor);
			for (IWorkItem item : workItems) {
				workingCopyManager.disconnect(item);
			}
		}
	}

	@Override
	public void setValue(PlanItem receiver, List<IReference> value) throws UnsupportedReceiverTypeException {
		IWorkItemReferences references = receiver.getWorkItemWorkingCopy(true).getReferences();
		// Writes go through the opposite end point from the one getValue reads.
		IEndPointDescriptor endPoint = getOtherEndPointDescriptor();
		for (IReference referenceToSet : value) {
			// A multi-valued end point gets each reference added. A single-valued one is
			// overwritten by set on each pass, so only the last reference in value remains. An
			// empty list leaves existing references untouched.
			if (endPoint.isMultiValued()) {
				references.add(endPoint, referenceToSet);
			} else {
				references.set(endPoint, referenceToSet);
			}
		}
	}

	@Override
	public List<IReference> getValue(PlanItem receiver) throws UnsupportedReceiverTypeException {
		WorkItemWorkingCopy workingCopy = receiver.getWorkItemWorkingCopy(false);
		// If the working copy's references were never loaded, for example because initialize did
		// not cover this item, the attribute reads as an empty list rather than failing.
		if (workingCopy.isReferencesSet()) {
			IWorkItemReferences referenceCollection = workingCopy.getReferences();
			return referenceCollection.getReferences(getEndPointDescriptor());
		}
		return  Collections.<IReference>emptyList();
	}

	@Override
	public IPlanningAttributeValueSet<List<IReference>> getValueSet() {
		return EMPTY;
	}

	public boolean acceptWorkItemChangeEvent(PlanElement planElement, WorkItemChangeEvent event) {
		if (planElement instanceof PlanItem) {
			// Only plan items, and only events touching the "references" attribute, are handed to
			// handleWorkItemChangeEvent.
			if (event.affects("references")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	public void handleWorkItemChangeEvent(PlanElement planElement, PlanDeltaBuilder deltaBuilder, WorkItemChangeEvent event) {
		PlanItem planItem = (PlanItem)planElement;
		IAdaptable detailsAdapter = event.getAttributeChangeDetails("references"); //$NON-NLS-1$
		// Without reference change details there is nothing to compare, so no delta is recorded.
		if (detailsAdapter == null) {
			return;
		}
		ReferencesChangeDetails details = (ReferencesChangeDetails)detailsAdapter.getAdapter(ReferencesChangeDetails.class);
		boolean modified = false;
		// Test for affected link type
		for(Iterator<?> it = new UnionIterator<IReference>(details.getAdded().iterator(), new Iterator[] {details.getRemoved().iterator()}); ! modified && it.hasNext();) {
			IReference reference = (IReference) it.next();
			modified |= reference.getLink().getLinkTypeId().equals(getLinkType());
		}
		if (modified) {
			// The old value is rebuilt from the current one by dropping what was added and
			// appending what was removed. Example: current [A, B], added [B], removed [C] gives
			// old [A, C].
			List<IReference> newReferences = getValue(planItem);
			List<IReference> oldReferences = new ArrayList<IReference>(newReferences);
			oldReferences.removeAll(details.getAdded());
			oldReferences.addAll(details.getRemoved());
			deltaBuilder.changed(planItem, this, oldReferences, newReferences);
		}
	}

	public String getLinkType() {
		return fLinkType;
	}

	public boolean isSource() {
		return fIsSource;
	}
	
	/**
	 * The end written by setValue: the source end when isSource is true, otherwise the target end.
	 * It is the opposite of getEndPointDescriptor.
	 */
	public IEndPointDescriptor getOtherEndPointDescriptor() {
		ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType(getLinkType());
		IEndPointDescriptor endPoint = isSource() ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
		return endPoint;
	}

	/**
	 * The end read by getValue and checked by initialize. Both descriptor methods look the link
	 * type up in the registry on every call.
	 */
	public IEndPointDescriptor getEndPointDescriptor() {
		ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType(getLinkType());
		IEndPointDescriptor endPoint = isSource() ? linkType.getTargetEndPointDescriptor() : linkType.getSourceEndPointDescriptor();
		return endPoint;
	}
	@Override
	public boolean isSupported(Class<?> receiverType) {
		return PlanItem.class.isAssignableFrom(receiverType);
	}

	@Override
	public Cardinality getCardinality() {
		// Many matches the list value, which may hold any number of references.
		return Cardinality.Many;
	}

	@Override
	public boolean isDefined(PlanItem receiver) {
		// Always defined, even before references are loaded, since getValue then yields an empty
		// list.
		return true;
	}

}
