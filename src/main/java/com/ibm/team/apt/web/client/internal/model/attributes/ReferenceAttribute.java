package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IReferenceCreator;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.model.util.ReferenceFactory;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.repository.Reference;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

/**
 * A reference value derived from the links of a LinkAttribute. Links are grouped by the item or
 * URI at this attribute's end, and each reference points at the opposite end.
 */
public class ReferenceAttribute extends AbstractWebClientAttribute<IReferences> implements IPlanningAttributeDependent {

	/**
	 * Optional identifier of link type that this attribute operates on. If unset, the planning attribute <code>id</code> is used.
	 */
	private final String fLinkTypeIdentifier;

	/**
	 * true if this planning attribute corresponds to a source that the link is attached to directly.
	 */
	private final boolean fIsSource;

	private final boolean fIsMaster;

	/**
	 * the identifier (<code>id</code> property) of the attribute representing the reference in the other direction.
	 */
	private final IPlanningAttributeIdentifier fOtherReferenceIdentifier;

	/**
	 * the identifier of the link attribute that provides the links for this reference.
	 */
	private final PlanningAttributeIdentifierImpl fLinkAttributeIdentifier;

	/**
	 * the reference creator implementation created for {@link IReferenceCreator} queries
	 */
	private IReferenceCreator fReferenceCreator;

	/**
	 * a cached reference to the link loader used by this reference.
	 */
	private LinkAttribute fLinkAttribute;

	/**
	 * the reference attribute for the opposite end of the reference
	 */
	private ReferenceAttribute fOtherReferenceAttribute;

	private final boolean fIsUserModifiable;

	private final boolean fIsSingleValued;

	/**
	 * Creates an operational planning attribute based on the provided description.
	 * 
	 * @param description
	 *            the planning attribute description for creation of the new operational planning attribute
	 * @param planningClient
	 *            the planning client
	 * @param planingContext
	 *            the plan context
	 */
	public ReferenceAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planingContext) {
		super(description, planningClient, planingContext);
		/* try to fetch and initialize parameter values defined for this attribute */
		this.fLinkTypeIdentifier = description.getParameter("linkType");
		// A missing parameter leaves each of these flags false.
		this.fIsSource = description.getParameter("isSource") == String.valueOf(true);
		this.fIsMaster = description.getParameter("isMaster") == String.valueOf(true);
		this.fIsUserModifiable = description.getParameter("isUserModifiable") == String.valueOf(true);
		this.fIsSingleValued = description.getParameter("isSingleValued") == String.valueOf(true);
		this.fOtherReferenceIdentifier = new PlanningAttributeIdentifierImpl(description.getParameter("otherRef"));
		// Combines "planning", "linkType" and the link type id, or this attribute's own id when no
		// link type is given.
		this.fLinkAttributeIdentifier = new PlanningAttributeIdentifierImpl(CombinedIdentifier.of(new Object[] {
			"planning",
			"linkType",
			this.fLinkTypeIdentifier != null ? this.fLinkTypeIdentifier : getId()
		}));
	}

	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		if (interfaceType == IReferenceCreator.class) {
			// Created once, on first request, and reused afterwards. Its constructor asserts a
			// link type, which exists only after initialize has found the link attribute.
			if (this.fReferenceCreator == null) {
				this.fReferenceCreator = new ReferenceCreator(this);
			}
			return Types.cast(this.fReferenceCreator, interfaceType);
		}
		return super.getAdapter(interfaceType);
	}

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] result = super.getDependentAttributes();
		// initialize reads the link attribute's links, so that attribute is declared as a
		// dependency.
		JSArrays.push(result, this.fLinkAttributeIdentifier);
		return result;
	}

	/**
	 * Returns the handle of the link type this attribute operates on.
	 * 
	 * @return the handle of the link type this attribute operates on
	 */
	public IUIItemHandle<ILinkType> getLinkTypeHandle() {
		if (this.fLinkTypeIdentifier != null) {
			return UIItemHandle.itemHandleFrom(ItemType.LinkType, this.fLinkTypeIdentifier);
		}
		// Null when no "linkType" parameter was given, even though the link attribute is then
		// found through this attribute's id.
		return null;
	}

	/**
	 * Returns the link type this attribute operates on, as provided by the link attribute.
	 * 
	 * @return the link type this attribute operates on or <code>null</code>
	 */
	public ILinkType getLinkType() {
		// Null until initialize has found the link attribute.
		if (this.fLinkAttribute != null) {
			return this.fLinkAttribute.getLinkType();
		}
		return null;
	}

	/**
	 * Returns the flag indicating if this attribute points to the source of the link (that is, the source item is the one that the attribute is
	 * associated with).
	 * 
	 * @return the flag indicating if this attribute points to the source of the link
	 */
	public boolean isSource() {
		return this.fIsSource;
	}

	/**
	 * Returns flag indicating if this reference points to the master.
	 * 
	 * @return flag indicating if this reference points to the master.
	 */
	public boolean isMaster() {
		return this.fIsMaster;
	}

	/**
	 * Returns flag indicating if this reference attribute can be modified by the user.
	 * 
	 * @return flag indicating if this reference attribute can be modified by the user
	 */
	public boolean isIsUserModifiable() {
		return this.fIsUserModifiable;
	}

	/**
	 * Returns flag indicating if this reference attribute is single valued.
	 * 
	 * @return flag indicating if this reference attribute is single valued
	 */
	public boolean isSingleValued() {
		return this.fIsSingleValued;
	}

	/**
	 * Returns the attribute that represents the reference in the other direction.
	 * 
	 * @return the attribute that represents the reference in the other direction
	 */
	public ReferenceAttribute getOtherReferenceAttribute() {
		return this.fOtherReferenceAttribute;
	}

	/**
	 * Defines the reference values of the given plan elements from the links of the link attribute.
	 * 
	 * @param planModel
	 *            the model to set the attribute value on
	 * @param planElements
	 *            the plan elements to load the attribute for
	 * @param future
	 *            the future notified when loading is done or has failed
	 * @param flags
	 *            the loading flags
	 */
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
		this.fOtherReferenceAttribute = Types.cast(planModel.findAttribute(this.fOtherReferenceIdentifier), ReferenceAttribute.class);
		this.fLinkAttribute = Types.cast(planModel.findAttribute(this.fLinkAttributeIdentifier), LinkAttribute.class);
		if (this.fLinkAttribute == null) {
			// Without the link attribute no value is defined, and the future fails.
			future.errback(new RuntimeException(NLS.bind("${0} - MISSING LINK ATTRIBUTE", getId())));
			return;
		}

		boolean refresh = Flag.contains(flags, Flag.Refresh);
		ILink[] links = this.fLinkAttribute.getLinks();
		JSMap<IReference[]> references = new JSMap<IReference[]>();
		// Links are keyed by this attribute's end: by item id when that end has a handle,
		// otherwise by its URI. For example, two links sharing one source become one entry holding
		// two references.
		Endpoint endpoint = this.fIsSource ? Endpoint.Source : Endpoint.Target;
		for (ILink link : links) {
			IUIItemHandle<? extends IUIItem> handle = link.getItemHandle(endpoint);
			String identifier = handle != null ? handle.getItemId() : link.getUri(endpoint);
			IReference reference = new Reference(link, endpoint.other());
			if (references.contains(identifier)) {
				JSArrays.push(references.get(identifier), reference);
			} else {
				references.put(identifier, new IReference[] { reference });
			}
		}
		for (IPlanElement planElement : planElements) {
			References newValue = new References(references.get(planElement.getIdentifier()), null, null);
			Object oldValue = planElement.define(this, newValue);
			// Change events are sent only on refresh and only when the value actually changed.
			if (refresh && !areEqual(oldValue, newValue)) {
				sendEvent(planElement, oldValue, newValue);
			}

			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				WorkItemProxy proxy = (WorkItemProxy) planItem.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);
				// The use count is raised only on the first load; refreshes leave it unchanged, so
				// the single decrement in unInitialize balances it.
				if (!refresh) {
					// Keep workitems with references in memory
					proxy.incrementUseCount();
				}
			}
		}
		// On refresh, a forward OSLC reference also reloads its opposite attribute over all plan
		// elements. The future completes only after that reload has finished.
		if (this.fOtherReferenceAttribute != null && refresh && isForwardOslcReference()) {
			IFuture<Void, Object> otherReferenceFuture = new Future<Void, Object>();
			otherReferenceFuture.setCallback(new IFuture.IResultCallback<Void>() {

				public void call(Void result) {
					future.callback(result);
				}
			});
			otherReferenceFuture.setErrCallback(new IFuture.IResultCallback<Object>() {

				public void call(Object result) {
					future.errback(result);
				}
			});
			// The flags, including Refresh, are passed on, so the opposite attribute does not
			// raise use counts again.
			this.fOtherReferenceAttribute.initialize(planModel, planModel.getAllPlanElements(), otherReferenceFuture, flags);
		} else {
			future.callback(null);
		}
	}

	/**
	 * True only when the link type points to an OSLC resource and this attribute is the source
	 * end.
	 */
	private boolean isForwardOslcReference() {
		if (isOlscReferenceAttribute() && isSource()) {
			return true;
		}
		return false;
	}

	public boolean isOlscReferenceAttribute() {
		// Needs the link attribute, so it may be called only after initialize has succeeded.
		return this.fLinkAttribute.linkTypePointsToOslcResource();
	}

	private void sendEvent(final IPlanElement planElement, final Object oldValue, final Object newValue) {
		final IPlanningAttributeIdentifier thisAttribute = this;
		// The change is reported as a model delta inside a compound change.
		planElement.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				deltaBuilder.changed(planElement, thisAttribute, oldValue, newValue);
				return null;
			}
		});
	}

	public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {

				// skip checking of old references if plan model is disposed
				if (!planModel.isDisposed()) {
					IReferences references = getValue(planElement);
					// All current references are passed with false, the same flag setValue uses
					// for removed references.
					this.fLinkAttribute.modifyLink(this, references.getReferences(), false);
				}

				WorkItemProxy proxy = (WorkItemProxy) planItem.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);
				// Balances the increment made when the element was first loaded.
				proxy.decrementUseCount(true);
			}
		}
	}

	@Override
	public void setValue(IPlanElement receiver, IReferences value) {

		// For a forward OSLC reference, the opposite attribute is first defined with empty
		// references if it has no value yet.
		if (this.fOtherReferenceAttribute != null && !receiver.isDefined(this.fOtherReferenceAttribute) && isForwardOslcReference()) {
			receiver.define(this.fOtherReferenceAttribute, new References(new IReference[0], new IReference[0], new IReference[0]));
		}

		// only the references beyond those already recorded in the current value are passed on
		IReferences references = getValue(receiver);
		int count = references.getRemovedReferences().length;
		// Entries beyond the current count are new. For example, if 2 removals are already
		// recorded and value holds 3, only the third is passed on.
		IReference[] actuallyRemovedReferences = (IReference[]) JSArrays.slice(value.getRemovedReferences(), count);
		this.fLinkAttribute.modifyLink(this, actuallyRemovedReferences, false);

		count = references.getAddedReferences().length;
		IReference[] actuallyAddedReferences = (IReference[]) JSArrays.slice(value.getAddedReferences(), count);
		this.fLinkAttribute.modifyLink(this, actuallyAddedReferences, true);
	}

	/**
	 * a reference creator implementation bound to on instance of {@link ReferenceAttribute}
	 */
	private static class ReferenceCreator extends DojoObject implements IReferenceCreator {

		private final ReferenceAttribute fOuter;

		private ReferenceCreator(ReferenceAttribute outer) {
			// The link type must be known before a creator can be built.
			assert outer.getLinkType() != null;
			this.fOuter = outer;
		}

		public IReference create(Object source, Object target) {
			return createWithComments(source, null, target, null);
		}

		public IReference createWithComments(Object source, String sourceComment, Object target, String targetComment) {
			// The created reference records the end opposite this attribute: Target when this is
			// the source, matching how initialize builds references.
			return ReferenceFactory.INSTANCE.create(this.fOuter.getLinkType(), source, sourceComment, target, targetComment, this.fOuter.fIsSource ? Endpoint.Target : Endpoint.Source);
		}

		public ILinkType getLinkType() {
			return this.fOuter.getLinkType();
		}

		public boolean isUserModifiable() {
			return this.fOuter.isIsUserModifiable();
		}

		public boolean isSingleValued() {
			return this.fOuter.isSingleValued();
		}

	}
}
