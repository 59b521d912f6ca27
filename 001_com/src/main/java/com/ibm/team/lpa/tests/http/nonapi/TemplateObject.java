/*
 * Holds one template's id, title, description and two flags, and parses a template service reply
 * into a list of them sorted by title. Each entry of the reply's templates entity is a JSON object
 * whose fields are arrays, and only element 0 of each array is used. The setters let tests change
 * a parsed object; the title they set also drives ordering.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

public class TemplateObject implements Comparable<TemplateObject> {

    /**
     * Keys read from each template object in the reply.
     */
    private static final String TEMPLATES_ID = "id";
    private static final String TEMPLATES_TITLE = "title";
    private static final String TEMPLATES_DESCRIPTION = "description";
    private static final String TEMPLATES_IS_SAMPLE = "isSample";
    private static final String TEMPLATES_REQUIRE_USER_INPUT = "requireUserInput";

    private String id;
    private String title;
    private String description;
    private boolean isSample;
    private boolean requireUserInput;

    public TemplateObject(String id, String title, String description, boolean isSample, boolean requireUserInput) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.isSample = isSample;
        this.requireUserInput = requireUserInput;
    }

    public static List<TemplateObject> getTemplateObjects(HttpResponse response) throws HttpException, IOException {
        final List<TemplateObject> templates = new ArrayList<TemplateObject>();
        final JSONEntity jsonEntity = JSONUtil.getJSONEntity("templates", response);

        while (jsonEntity.hasNext()) {
            final JSONObject array = (JSONObject) jsonEntity.next();

            // Each of the five keys must be present and hold a non-empty array, or this throws;
            // the two flags must be JSON booleans, since any other type fails the Boolean cast.
            templates.add(new TemplateObject(
                            ((JSONArray) array.get(TEMPLATES_ID)).get(0).toString(),
                            ((JSONArray) array.get(TEMPLATES_TITLE)).get(0).toString(),
                            ((JSONArray) array.get(TEMPLATES_DESCRIPTION)).get(0).toString(),
                            ((Boolean) ((JSONArray) array.get(TEMPLATES_IS_SAMPLE)).get(0)).booleanValue(),
                            ((Boolean) ((JSONArray) array.get(TEMPLATES_REQUIRE_USER_INPUT)).get(0)).booleanValue()
                            ));
        }

        // Sorted by title, which decides which template tests get at index 0.
        Collections.sort(templates);
        return templates;
    }

    /**
     * Compares titles only; a null title, possible through the constructor or setTitle, makes this
     * throw NullPointerException.
     */
    public int compareTo(TemplateObject o) {
        return title.compareTo(o.getTitle());
    }

    /**
     * Returns the title; there is no separate name field.
     */
    public String getName() {
        return title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSample() {
        return isSample;
    }

    public void setSample(boolean isSample) {
        this.isSample = isSample;
    }

    public boolean isRequireUserInput() {
        return requireUserInput;
    }

    public void setRequireUserInput(boolean requireUserInput) {
        this.requireUserInput = requireUserInput;
    }

}
