/*
 * Base record for a dump-file entry: a map of header names to values, read by key and printable as
 * "key: value" lines.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import java.io.PrintStream;
import java.util.Map;

public class SVNNode {

    public static final String PROP_CONTENT_LENGTH_PROPERTY = "Prop-content-length";
    public static final String CONTENT_LENGTH_PROPERTY = "Content-length";

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show through get.
     */
    private final Map<String, String> properties;

    public SVNNode(Map<String, String> properties) {
        this.properties = properties;
    }

    public String get(String key) {
        return this.properties.get(key);
    }

    public void dump(PrintStream out) {
        for (String key : this.properties.keySet()) {
            String value = get(key);
            out.println(key + ": " + value);
        }
    }
}
