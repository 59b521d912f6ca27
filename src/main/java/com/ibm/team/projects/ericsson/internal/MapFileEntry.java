/*
 * Holds one parsed map file line: the project name, its resolved path, and a dependants pattern
 * that is null for unconditional projects.
 */
package com.ibm.team.projects.ericsson.internal;

import java.nio.file.Path;
import java.util.regex.Pattern;

public class MapFileEntry {
    public final String name;
    public final Path path;
    public final Pattern dependants;
    
    public MapFileEntry(String name, Path path, Pattern dependants) {
        super();
        this.name = name;
        this.path = path;
        this.dependants = dependants;
    }
}
