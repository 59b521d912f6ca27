package com.ibm.team.repository.service;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface describes the API to be implemented by a Configuration property validator. Errors can be reported as
 * {@link IStatus} with severity {@link IStatus#ERROR}, a severity of lower
 * level (informational {@link IStatus#INFO} or warning {@link IStatus#WARNING}) when
 * only a warning is required.
 * <p>
 * 
 * The property, defined by the propertyId, can be of the following types:
 * <ul>
 * <li>JSON Object : containing any types of elements like arrays or objects.</li>
 * <li>JSON Array : used as Map to add in the Configuration properties a set of pairs key-value that are validated also
 * one by one. An array can be represented in form of Map (Object) in the model meaning that if the array is a set of
 * pairs key-value then also a Map {@link HashMap} can be chosen.</li>
 * <li>String or Number or Boolean (or any other primitive type of the model: Text, Int, Integer, Long)</li>
 * </ul>
 * </p>
 */
public interface IConfigurationPropertyValidator3 {

    /**
     * Validate a set of properties applying the validation to one or more individual properties and/or properties sets.
     * Note that no mandatory property is passed together with the map; you are sure that if there is any property to
     * validate the relative entry in the Map is not 'null'. If a property is missing it will be in any case the JSON
     * form of a <code>null</code> object when reported by
     * {@link com.ibm.team.repository.common.json.JSONObject#get(String propertyName)} method.
     * <p>
     * The validator can define the severity for each property in the passed map to "INFO" or "WARNING"; in this case
     * administrators are warned in the UI about possible issues with the Configuration that should be fixed before it
     * can be enabled.
     * </p>
     * <p>
     * The validator is also able to fix really simple issues such as the presence of leading/trailing spaces, in case
     * of URI or server seen as string. In this case the same Map of the properties should be updated with a change done
     * on values in the request and both values (original and new) should be reported inside the {@link IStatus}.
     * </p>
     * <p>
     * Errors in the client request that do not prevent to go further with the validation should be reported all
     * together to the administrators. To allow so the RC must report to the caller ALL errors signaled by the property
     * evaluators in the list properties. This means that a java.util.List must be returned from IStatus.getChildren().
     * </p>
     * 
     * @param allProperties
     *            This contains mandatory properties and any other property that falls into the Public Properties group
     *            as well as property group definitions.
     * @param isCreation
     *            differentiates a creation case from an update one.
     *            <b>Important</b> : some rules are meaningless when used in creation 
     *            case. For instance owner and members in ArtifactSharingService will
     *            trigger the problem to create an empty sharings group resources.
     * @param attributes
     *            This is a Map containing the attributes; from each key-property can be got a specific Map containing
     *            elements like "Default Value". If the validator knows another "DEFAULT" from the properties Map this
     *            will override the one in the request, however if the caller does not specify anything inside the Map,
     *            the Validator must pass in the Map the value of the "Default Value" attribute for the property that
     *            has no value (null value) or not value at all due to the optional nature of the property.
     * @param previousProperties
     *            This is a Map containing the values of the current active properties between consumers and providers
     *            in a serialized JSON format. In update mode as use case, the client should not send all the property
     *            values if the value does not change. In this way the actual value, to offer to the validator, can be
     *            recovered from the current instances of the consumers and providers. The PUT/POST service has to pick
     *            updated property values merged into the set of previous property values, so that the validator always
     *            has the full set of properties available in this parameter: mandatory and public updatable.
     * @return A Map made as "Property ID" and key and severity of status as value ("INFO" or "WARNING")
     */
    public Map<String, IStatus> validateAllProperties(Map<String, Object> allProperties, boolean isCreation,
            Map<String, Map<String, String>> attributes, Map<String, Object> previousProperties);

}
