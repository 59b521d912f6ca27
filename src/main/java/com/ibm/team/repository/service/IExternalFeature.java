package com.ibm.team.repository.service;

import java.util.Map;

public interface IExternalFeature {

    /**
     * Attribute key "id". Feature identifiers are case-sensitive, so do not change their case.
     */
    String ATTRIBUTE_ID = "id";

    /**
     * @return the identifier of the feature (case-sensitive).
     */
    String getId();

    /**
     * @return the attributes of the feature (operating system, compilation
     *         mode, etc.). These attributes are optional.
     */
    Map<String, String> getAttributes();

}
