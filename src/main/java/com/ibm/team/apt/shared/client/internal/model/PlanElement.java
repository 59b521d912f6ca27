/*
 * Wraps one UI item as an element of a plan model and keeps its planning attribute values in a
 * string-keyed map. The constructor registers the element with the model. define, unDefine,
 * isDefined and defined work on that map directly. getAttributeValue and setAttributeValue first
 * check that the model is not disposed and that the attribute is defined, then let the model's
 * attribute object read or write the value.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IScheduleItem;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.adapters.PlanItem;

public class PlanElement extends DojoObject implements IPlanElement {

	private final IPlanModel fPlanModel;
	private IUIItem fItem;
	private Object fAdapter;

	/**
	 * Keys come from IPlanningAttributeIdentifier.getId(), so two identifier objects with the same
	 * id share one entry.
	 */
	final JSMap<Object> fValues = new JSMap<Object>();

	protected PlanElement(IUIItem item, IPlanModel planModel) {
		fItem = item;
		fPlanModel = planModel;
		if (planModel != null && planModel instanceof IPlanModel) {
			((PlanModel) planModel).registerPlanElement(this);
		}
	}

	/**
	 * Being only an assertion, this checks nothing when assertions are off.
	 */
	protected void checkPlanModel() {
		assert !getPlanModel().isDisposed() : NLS.bind("PLAN MODEL DISPOSED - ${0}",
				((IResolvedPlan) getPlanModel().getAdapter(IResolvedPlan.class)).getPlanRecord().getLabel(), new Object[0]);
	}

	/**
	 * A missing attribute fails an assertion when assertion is true; otherwise it only logs a
	 * warning and the caller goes on.
	 */
	protected void checkAttribute(IPlanningAttributeIdentifier attributeId, boolean assertion) {
		if (!isDefined(attributeId)) {
			String message = NLS.bind("${0} - ATTRIBUTE HAS NOT BEEN INITIALIZED FOR PLAN ELEMENT '${1}'",
					attributeId.getId(), 
					new Object[] { fItem.getLabel() } );
			if (assertion) {
				assert (false) : (message);
			} else {
				Console.warn(message);
			}
		}
	}

	/**
	 * Returns the value that was replaced, or null if there was none. A stored null gives the same
	 * result, so use isDefined to tell the two apart.
	 */
	public Object define(IPlanningAttributeIdentifier id, Object value) {
		checkPlanModel();
		Object currentValue = defined(id);
		((JSMap<Object>) fValues).put(id.getId(), value);
		return currentValue;
	}

	public void unDefine(IPlanningAttributeIdentifier id) {
		fValues.remove(id.getId());
	}

	public boolean isDefined(IPlanningAttributeIdentifier id) {
		return fValues.contains(id.getId());
	}

	public Object defined(IPlanningAttributeIdentifier id) {
		return isDefined(id) ? fValues.get(id.getId()) : null;
	}

	/**
	 * Each identifier is built fresh from a stored key, so these are not the instances that were
	 * passed to define.
	 */
	public IPlanningAttributeIdentifier[] getDefinedAttributes() {
		String[] definedKeys = fValues.keys();
		IPlanningAttributeIdentifier[] definedAttributes = new IPlanningAttributeIdentifier[0];

		for (String key : definedKeys) {
			JSArrays.push(definedAttributes, new PlanningAttributeIdentifierImpl(key));
		}
		return definedAttributes;
	}

	public Object getAttributeValue(IPlanningAttributeIdentifier id) {
		checkPlanModel();
		checkAttribute(id, false);
		return getPlanModel().findAttribute(id).getValue(this);
	}

	public void setAttributeValue(IPlanningAttributeIdentifier id, Object value) {
		checkPlanModel();
		checkAttribute(id, true);
		getPlanModel().findAttribute(id).setValue(this, value);
	}

	public IPlanModel getPlanModel() {
		return fPlanModel;
	}
	
	public String getIdentifier() {
		return fItem.getItemId();
	}
	
	/**
	 * IPlanItem and IScheduleItem share one adapter, which is made on the first request if the
	 * item is a work item. For any other item the field stays null, so the test repeats on each
	 * call and null is returned.
	 */
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == IPlanItem.class || clazz == IScheduleItem.class) {
			if (fAdapter != null) return (T) fAdapter;
			
			// only work items get a plan item adapter; it is created once and cached
			if (fItem instanceof IWorkItem) {
				fAdapter = new PlanItem(42, this);
			}
			return (T) fAdapter;
		}
		if (clazz == ICmChangeRequest.class) {
			if (fItem instanceof ICmChangeRequest) {
				return (T) fItem;
			}
		}
		
		return null;
	}

	public IUIItem getItem() {
		return fItem;
	}

	/**
	 * Swaps in a newer copy of the same item, asserted to have the same type and id. Every stored
	 * attribute value is kept.
	 */
	public void updateItem(IUIItem iuiItem) {
		assert (iuiItem != null);
		assert (fItem.getItemType() == iuiItem.getItemType());
		assert (fItem.getItemId() ==  iuiItem.getItemId());
		fItem = iuiItem;
	}


}
