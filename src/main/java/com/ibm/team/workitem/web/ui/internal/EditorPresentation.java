/*
 * Wraps one editor presentation DTO and answers questions from its key/value properties, mainly
 * whether it should be shown for a given work item. isVisible checks its rules in order (the
 * hidden kind, hide on creation, hide in listed states, hide when a listed endpoint has no
 * references, hide when the attribute is empty) and returns false at the first rule that applies.
 * Boolean properties are true only for the exact string "true". Other getters pass DTO fields
 * through.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.dtos.PresentationDTO;
import com.ibm.team.workitem.web.client.dtos.Property;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.PresentationEndpointVisibility;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;

public class EditorPresentation extends DojoObject {
	/**
	 * Presentation id that isVisible always rejects.
	 */
	public static final String HIDDEN_PRESENTATION_KIND = "com.ibm.team.workitem.kind.special.doNotShow";
	/**
	 * Optional prefix before numeric state ids in the hide-if-in-state property.
	 */
	private static final String STATE_PREFIX = "s";

	private PresentationDTO _presentation;

	public EditorPresentation(PresentationDTO presentation) {
		_presentation = presentation;
	}

	public boolean isVisible(WorkItemWorkingCopy workItem) {
		if (HIDDEN_PRESENTATION_KIND.equals(getPresentationId())) {
			return false;
		}
		if (getBooleanProperty(PresentationProperty.HIDE_IF_CREATION) && workItem.isNew()) {
			return false;
		}
		String hideIfInStateValue = getProperty(PresentationProperty.HIDE_IF_IN_STATE);
		// State ids are separated by spaces and/or commas; "s1, 3" hides the presentation in
		// states "1" and "3".
		if (hideIfInStateValue != null) {
			String stateIdentifier = ((String) workItem._getValue("internalState"));
			if (stateIdentifier != null) {
				String[] hideIfInStates = JSStrings.split(hideIfInStateValue, new JSRegExp("[ ,]+"));
				for (String hideIfInState : hideIfInStates) {
					if (_equalsRespectingStateIdsWithoutTrailingSs(stateIdentifier, hideIfInState)) {
						return false;
					}
				}
			}
		}
		// Every comma-separated endpoint must have references; one without references hides the
		// presentation.
		String hideIfEndpointEmptyValue = getProperty(PresentationProperty.HIDE_IF_ENDPOINT_EMPTY);
		if (hideIfEndpointEmptyValue != null) {
			PresentationEndpointVisibility workItemReferences = workItem.getPresentationEndpointVisibility();
			for (String endPoint : JSStrings.split(hideIfEndpointEmptyValue, ",")) {
				if (!workItemReferences.hasReferences(endPoint)) {
					return false;
				}
			}
		}
		Attribute attribute = getAttribute();
		if (attribute != null) {
			// The emptiness rule applies only when the DTO carries an attribute; a missing
			// attribute model counts as empty.
			if (getBooleanProperty(PresentationProperty.HIDE_IF_EMPTY)) {
				AttributeModel<?> attributeModel = workItem.getAttributeModel(_presentation.attributeId);
				if (attributeModel == null || attributeModel.isNullValue()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the value of the first property whose key matches, or null when none matches or the
	 * DTO has no properties.
	 */
	public String getProperty(PresentationProperty key) {
		Property[] properties = getProperties();
		if (properties != null) {
			for (Property property : properties) {
				if (property.key.equals(key)) {
					return property.value;
				}
			}
			return null;
		}
		return null;
	}

	public boolean getBooleanProperty(PresentationProperty key) {
		return getBooleanPropertyWithDefault(key, false);
	}

	/**
	 * Only an absent property yields the default; any value other than "true", such as "TRUE",
	 * gives false.
	 */
	public boolean getBooleanPropertyWithDefault(PresentationProperty key, boolean defaultValue) {
		String property = getProperty(key);
		return (property != null) ? "true".equals(property) : defaultValue;
	}

	public boolean isReadOnly() {
		return getBooleanProperty(PresentationProperty.READ_ONLY);
	}

	public boolean allowAnyValue() {
		return getBooleanProperty(PresentationProperty.ALLOW_ANY_VALUE);
	}

	public Attribute getAttribute() {
		// A new Attribute wrapper is built on each call.
		return ((_presentation.attribute != null) ? new Attribute(_presentation.attribute) : null);
	}

	public String getWidget() {
		return _presentation.widget;
	}

	public String getPresentationId() {
		return _presentation.presentationId;
	}

	public Property[] getProperties() {
		return _presentation.properties;
	}

	public boolean isBuiltInAttribute() {
		return _presentation.isBuiltInAttribute;
	}

	public String getPartId() {
		return _presentation.partId;
	}

	public String getAttributeId() {
		return _presentation.attributeId;
	}

	public String getAttributeLabel() {
		return _presentation.attributeLabel;
	}

	public String getAttributeType() {
		return _presentation.attributeType;
	}

	public String getLabel() {
		return _presentation.attributeLabel;
	}

	public String getPresentationDescription() {
		return _presentation.presentationDescription;
	}

	/**
	 * Compares a state id with a state id taken from the presentation property hide_if_in_state. Numeric state ids may be written there with a
	 * leading 's' (e.g. s123), which still matches the plain id (123).
	 * 
	 * @param state
	 *            the state id to compare
	 * @param hideIfInState
	 *            the state id to compare state with
	 * @return <code>true</code> if state and hideIfInState are equal, or if <code>state</code> is numeric and <code>hideIfInState</code> is
	 *         <code>state</code> with 's' prepended
	 */
	private boolean _equalsRespectingStateIdsWithoutTrailingSs(String state, String hideIfInState) {
		// A non-numeric state is compared plainly, so a property entry "sOpen" matches only the
		// state "sOpen".
		if ((hideIfInState.indexOf(STATE_PREFIX) == 0) && (!JSNumbers.isNaN(state))) {
			return ((STATE_PREFIX + state).equals(hideIfInState));
		}
		return state.equals(hideIfInState);
	}

}
