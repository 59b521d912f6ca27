/*
 * Holds one project as read from the project service and turns a service reply into a name-sorted
 * list of such objects. Each project in the reply is a JSON object whose RDF subject gives its
 * URI. Each of its properties maps to a nested object, and the strings themselves sit under the
 * RDF value predicate. Contexts are attached after the project is built, one per context value.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

public class ProjectObject implements Comparable<ProjectObject> {

    private String uri;
    private String name;
    /**
     * Created empty in the constructor and handed out by getContexts as the same list, so changes
     * made by callers show here.
     */
    private List<ContextObject> contexts;
    private String description;

    public ProjectObject(String uri, String name, String description) {
        this.uri = uri;
        this.name = name;
        this.description = description;
        this.contexts = new ArrayList<ContextObject>();
    }

    /**
     * Takes the first of possibly several values and gives "" rather than null when there are
     * none, so a project with no description yields an empty string.
     */
    private static String getRdfValue(JSONObject subject, Object key) {
        List<String> values = getRdfValues(subject, key);
        return values.isEmpty() ? "" : values.get(0);
    }

    /**
     * Only keys that are RDFProperty instances naming the RDF value predicate are read, and every
     * list under such keys is appended in key-set order. A missing property key yields an empty
     * list.
     */
    private static List<String> getRdfValues(JSONObject subject, Object key) {
        List<String> values = new ArrayList<String>();

        if (subject.containsKey(key)) {
            JSONObject fileData = (JSONObject) subject.get(key);

            // collect the entries stored under rdf:value
            for (Object rdfKey : fileData.keySet()) {
                if (rdfKey instanceof RDFProperty && ((RDFProperty) rdfKey).getName().getIRIString().equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#value"))
                    values.addAll((List) fileData.get(rdfKey));
            }
        }

        return values;
    }

    public static List<ProjectObject> getProjectObjects(HttpResponse response) throws HttpException, IOException {
        List<ProjectObject> projects = new ArrayList<ProjectObject>();
        JSONEntity jsonEntity = JSONUtil.getJSONEntity("projects", response);

        while (jsonEntity.hasNext()) {
            JSONObject project = (JSONObject) jsonEntity.next();

            String uri = project.getRDFSubject().getIRIString();
            String name = getRdfValue(project, ProjectMethod.PROJECT_PROPERTY_NAME);
            String description = getRdfValue(project, ProjectMethod.PROJECT_PROPERTY_DESCRIPTION);

            projects.add(new ProjectObject(uri, name, description));

            for (String context : getRdfValues(project, ProjectMethod.PROJECT_PROPERTY_CONTEXTS)) {
                // The deploy flag is read from the project, not from the context, so every context
                // of one project gets the same flag.
                boolean canDeploy = "true".equals(getRdfValue(project, ProjectMethod.PROJECT_PROPERTY_DEPLOY));
                // Targets the project just added at the end of the list; sorting happens only
                // after all projects are read.
                projects.get(projects.size() - 1).addContext(new ContextObject(context, canDeploy));
            }
        }

        Collections.sort(projects);
        return projects;
    }
    
    public List<ContextObject> getContexts() {
        return contexts;
    }

    public void addContext(ContextObject context) {
        this.contexts.add(context);
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(ProjectObject o) {
        // Orders by name only; names built by getProjectObjects are never null because getRdfValue
        // returns "" when a value is absent.
        return name.compareTo(o.getName());
    }

    public String getDescription() {
        return description;
    }
}
