package com.ibm.team.repository.service;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface describes the API to be implemented by a Configuration property validator. Most functions can pass a
 * {@link IStatus.ERROR} to indicate a failure or a severity of lower level (informational {@link IStatus.INFO} or
 * warning {@link IStatus.WARNING}) when only a warn is required.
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
public interface IConfigurationPropertyValidator2 extends IConfigurationPropertyValidator {

    /**
     * Validate a set of properties applying the validation to one or more individual properties and/or properties sets.
     * Note that no mandatory property is passed together with the map; you are sure that if there is any property to
     * validate the relative entry in the Map is not 'null'. If a property is missing it will be in any case the JSON
     * form of a <code>null</code> object when reported by
     * {@link com.ibm.team.repository.common.json.JSONObject#get(String propertyName)} method.
     * 
     * <p>
     * The validator can define the severity for each property in the passed map to "INFO" or "WARNING"; in this case
     * administrators are warned in the UI about possible issues with the Configuration that should be fixed before it
     * can be enabled.
     * </p>
     * 
     * <p>
     * The validator is also able to fix really simple issues such as the presence of leading/trailing spaces, in case
     * of URI or server seen as string. In this case the same Map of the properties should be updated with a change done
     * on values in the request and both values (original and new) should be reported inside the {@link IStatus}.
     * </p>
     * 
     * <p>
     * Errors in the client request that do not prevent to go further with the validation should be reported all
     * together to the administrators. To allow so the RC must report to the caller ALL errors signaled by the property
     * evaluators in the list properties. This means that a java.util.List must be returned from
     * IStatus.getChildren().
     * </p>
     * 
     * @param properties
     *            : This contains mandatory properties and any other property that falls into the Public Properties group
     *            as well.
     * @param isCreation
     *            : it differentiate a creation case from an update one. <b>Important</b> : some rules are meaningless
     *            when used in creation case. For instance owner and members in ArtifactSharingService will trigger the
     *            problem to create an empty sharings group resources.
     * @param previousProperties
     *            : This is a Map containing the values of the current active properties between consumers and
     *            providers. In update mode as use case, the client should not send all the property values if the value
     *            does not change. In this way the actual value, to offer to the validator, can be got back. The
     *            PUT/POST service has to pick updated values with the private properties values to get there the full
     *            set of properties: mandatory one and public updatable.
     * @return A Map made as "Property ID" and key and severity of status as value ("INFO" or "WARNING")
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean isCreation,
            Map<String, Object> previousProperties);

}
