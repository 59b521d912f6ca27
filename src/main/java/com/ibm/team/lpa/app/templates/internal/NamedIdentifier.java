package com.ibm.team.lpa.app.templates.internal;

/**
 * A template's dc:identifier with its dc:title, as ArtifactContainer reads them from the
 * processTemplate and projectTemplate elements of a project area.
 */
public class NamedIdentifier {

    private final String fId;
    private final String fName;

    public NamedIdentifier(final String id, final String name) {
        fId = id;
        fName = name;
    }

    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }
}
