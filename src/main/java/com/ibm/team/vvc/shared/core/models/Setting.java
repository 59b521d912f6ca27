/*
 * Stores one setting as an identifier plus a JSON payload kept as a single string, with a fixed
 * RDF type and the fronting name "settings".
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

/**
 * This class represents a setting.
 */
public class Setting extends AbstractModel {

    @FrontingName
    public static final String FRONTING_NAME = "settings";

    @RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
    public static final String TYPE = "http://galbenia.net/ns/vvc#Setting";

    @RdfPersistent("http://galbenia.net/ns/vvc#settingId")
    public String id;

    @RdfPersistent("http://galbenia.net/ns/vvc#jsondata")
    public String jsondata;

    public Setting() {
        super();
        // jsondata starts as an empty string rather than null, so getJsonData returns "" for a
        // setting whose data was never filled in.
        this.jsondata = "";
    }

    public String getJsonData() {
        return this.jsondata;
    }
}
