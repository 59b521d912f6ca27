/*
 * Exposes another planning attribute's values as a floating-point complexity on each plan element.
 * The constructor reads the delegate's identifier, label and abbreviation from description
 * parameters. initialize must run before the delegate is used: it looks the delegate up in the
 * plan model, copies its read-only flag and type into the presentation, and defines a converted
 * Double on each element. onChange then re-converts the delegate's new value from an element delta
 * and records the change, with convertValue turning enumeration elements, durations and other
 * values into numbers.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.Cardinality;
import com.ibm.team.apt.api.common.planning.IParameter;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;

public class ComplexityAttribute extends SharedPlanningAttribute<Double> implements IPlanningAttributeListener {

	/**
	 * Mutable display options; label and abbreviation come from description parameters, while
	 * isReadOnly and attributeType start as false and FLOAT and are overwritten by initialize.
	 */
	public static class ComplexityPresentation {
		
		public String label;
		public String abbreviation;
		public boolean isReadOnly;
		public PlanningAttributeType attributeType;
		
	}
	
	/**
	 * Parameter names looked up on the raw attribute description in the constructor.
	 */
	private static String LABEL = "label";
	private static String ABBR = "abbreviation";
	private static String ATTRIBUTE = "attribute";
	
	/**
	 * Wraps the given description so this attribute always reports FLOAT as its type, whatever the
	 * delegate's type; every other call is forwarded unchanged to the wrapped description.
	 */
	private static class ComplexityAttributeDescription extends DojoObject implements IPlanningAttributeDescription {

		private final IPlanningAttributeDescription fDesc;

		public ComplexityAttributeDescription(IPlanningAttributeDescription description) {
			fDesc = description;
		}

		@Override
		public PlanningAttributeType getAttributeType() {
			return PlanningAttributeType.FLOAT;
		}

		@Override
		public Cardinality getCardinality() {
			return fDesc.getCardinality();
		}

		@Override
		public String getQueryId() {
			return fDesc.getQueryId();
		}

		@Override
		public boolean isReadOnly() {
			return fDesc.isReadOnly();
		}

		@Override
		public boolean isInternal() {
			return fDesc.isInternal();
		}

		@Override
		public String getDescription() {
			return fDesc.getDescription();
		}

		@Override
		public String getId() {
			return fDesc.getId();
		}

		@Override
		public String getImplementationName() {
			return fDesc.getImplementationName();
		}

		@Override
		public String getParameter(String name) {
			return fDesc.getParameter(name);
		}

		@Override
		public void setParameter(String key, String value) {
			fDesc.setParameter(key, value);
		}

		@Override
		public String getIconUri() {
			return fDesc.getIconUri();
		}

		@Override
		public String getItemId() {
			return fDesc.getItemId();
		}

		@Override
		public ItemType getItemType() {
			return fDesc.getItemType();
		}

		@Override
		public String getLabel() {
			return fDesc.getLabel();
		}

		@Override
		public String getStateId() {
			return fDesc.getStateId();
		}

		@Override
		public boolean isNew() {
			return fDesc.isNew();
		}

		@Override
		public boolean isArchived() {
			return fDesc.isArchived();
		}

		@Override
		public IParameter[] getParameters() {
			return fDesc.getParameters();
		}
	}
	
	private final PlanningAttributeIdentifierImpl fDelegateIdentifier;
	/**
	 * Null until initialize finds the attribute in the plan model; while null, setValue and
	 * getValueSet fall back to the superclass and getDelegateValue returns null.
	 */
	private IPlanningAttribute<Object> fDelegate;
	private ComplexityPresentation fPresentation;
	
	public ComplexityAttribute(IPlanningAttributeDescription description,
			IPlanningClient planningClient, IPlanContext planContext) {
		super(new ComplexityAttributeDescription(description), planningClient, planContext);
		// The identifier comes from the "attribute" parameter of the unwrapped description.
		fDelegateIdentifier = new PlanningAttributeIdentifierImpl(description.getParameter(ATTRIBUTE));
		fPresentation = new ComplexityPresentation();
		fPresentation.label = description.getParameter(LABEL);
		fPresentation.abbreviation = description.getParameter(ABBR);
		// Defaults that hold until initialize learns the delegate's real read-only flag and type.
		fPresentation.isReadOnly = false;
		fPresentation.attributeType = PlanningAttributeType.FLOAT;
	}
	
	public ComplexityPresentation getPresentationOptions() {
		return fPresentation;
	}

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[]{fDelegateIdentifier};
	}
	
	@Override
	public void setValue(IPlanElement receiver, Double value) {
		if (fDelegate != null) {
			// Writes go to the delegate, so the Double becomes the delegate's value rather than
			// being stored by this attribute.
			fDelegate.setValue(receiver, value);
		} else {
			super.setValue(receiver, value);
		}
	}
	
	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		// Only an enumeration delegate supplies its own value set; for any other type the
		// superclass set is used.
		if (fDelegate != null && fDelegate.getDescription().getAttributeType() == PlanningAttributeType.ENUMERATION) {
			return fDelegate.getValueSet(planElement);
		} else {
			return super.getValueSet(planElement);
		}
	}
	
	public Object getDelegateValue(IPlanElement receiver) {
		if (fDelegate != null) {
			return fDelegate.getValue(receiver);
		}
		return null;
	}
	
	public IPlanningAttribute<Object> getDelegate() {
		return fDelegate;
	}
	
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		if (fDelegateIdentifier == null) {
			return;
		}
		// Takes the delegate's new value from the element delta and converts it to a number before
		// storing it.
		IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(fDelegateIdentifier);
		Object newValue = convertValue(attributeDelta.getNewValue());
		// Whatever define returns is reported to the delta builder as the old value, next to the
		// converted new one.
		Object oldValue = delta.getPlanElement().define(this, newValue); 
				
		deltaBuilder.changed(delta.getPlanElement(), this, oldValue, newValue);
	}
	
	public void initialize(IPlanModel planModel, IPlanElement[] planElements,
			IFuture<Void, Object> future, Flag... flags) {
		if (fDelegateIdentifier != null) {
			// The lookup is done once; later calls reuse the cached delegate.
			if (fDelegate == null) {
				fDelegate = planModel.findAttribute(fDelegateIdentifier);
			}
			if (fDelegate != null) {
				fPresentation.isReadOnly = fDelegate.getDescription().isReadOnly();
				fPresentation.attributeType = fDelegate.getDescription().getAttributeType();
				
				for (IPlanElement planElement : planElements) {
					Object value = planElement.getAttributeValue(fDelegateIdentifier);
					value = convertValue(value);
					planElement.define(this, value);
				}
			} else {
				// Without a delegate the presentation becomes read-only and no values are defined
				// on the elements.
				fPresentation.isReadOnly = true;
			}
		}
		// The future is completed in every case, including when no delegate was found.
		future.callback(null);
	}
	
	/**
	 * Example: an enumeration element labelled "3" gives 3.0; if its label is not numeric its
	 * literal id is tried. A duration gives its milliseconds, null gives null, and text that does
	 * not parse gives 0.0.
	 */
	public Double convertValue(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof IEnumerationElement) {
			double number = JSNumbers.parseFloat(((IEnumerationElement)value).getLabel());
			if (!JSNumbers.isNaN(number)) {
				return number;
			}
			number = JSNumbers.parseFloat(((IEnumerationElement)value).getLiteralId());
			if (!JSNumbers.isNaN(number)) {
				return number;
			}
		} else if (value instanceof IDuration) {
			return new Double(((IDuration)value).getMilliseconds());
		}
		// Also reached by enumeration elements whose label and literal id are both non-numeric, in
		// which case the element's string form is parsed.
		String strValue = String.valueOf(value);
		double number = JSNumbers.parseFloat(strValue);
		if (!JSNumbers.isNaN(number)) {
			return number;
		}
		return 0.0;
	}

}
