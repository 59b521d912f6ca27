/*
 * Parses a map file with one project per line into MapFileEntry objects. Blank lines and # comment
 * lines are skipped, and each remaining line is split into fields. The path field has its
 * environment variables expanded, and entries whose path matches the optional ignore pattern are
 * dropped. A faulty line adds a status to the caller's MultiStatus and yields no entry.
 */
package com.ibm.team.projects.ericsson.internal;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class MapFileParser {
    
    /**
     * Whichever of ':' or ';' comes first in a line separates all of that line's fields.
     */
    private static final Pattern splitChars = Pattern.compile("[:;]");
    private static final String spaces = "\\s*";
    /**
     * Matches lines that are only whitespace and lines whose first non-space character is #.
     */
    private static final Pattern emptyOrComment = Pattern.compile(spaces + "(?:#.*)?");
    
    private final Reader reader;
    /**
     * close() closes only a reader that the parser opened itself.
     */
    private final boolean owns;
    private final Pattern ignore;
    
    private MapFileParser(Reader reader, String ignore, boolean owns) {
        super();
        this.reader = reader;
        this.owns = owns;
        Pattern pattern = null;
        // An invalid ignore pattern is logged and treated as no pattern, so nothing is ignored.
        if (ignore != null && !ignore.isEmpty()) {
            try {
                pattern = Pattern.compile(ignore);
            } catch (PatternSyntaxException e) {
                MapFileProjectsPlugin.getDefault().getLog()
                    .log(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID,
                            String.format("Error compiling pattern '%s'", ignore), e));
            }
        }
        this.ignore = pattern;
    }

    public MapFileParser(Reader reader, String ignore) {
        this(reader, ignore, false);
    }

    public MapFileParser(Path path, String ignore) throws FileNotFoundException {
        this(new FileReader(path.toFile()), ignore, true);
    }

    /**
     * Consumes the reader to its end; each line is filtered, turned into an entry, and removed if
     * it failed or is ignored.
     */
    public List<MapFileEntry> parse(MultiStatus status) {
        return new BufferedReader(reader).lines()
            .filter(l -> !emptyOrComment.matcher(l).matches())
            .map(l -> createEntry(l, status)).filter(Objects::nonNull)
            .filter(this::notIgnore).collect(Collectors.toList());
    }
    
    private boolean notIgnore(MapFileEntry entry) {
        // The pattern must match the whole path string, not just part of it.
        if (ignore == null || !ignore.matcher(entry.path.toString()).matches()) {
            return true;
        }
        return false;
    }
    
    private MapFileEntry createEntry(String line ,MultiStatus status) {
        Matcher m = splitChars.matcher(line);
        if (!m.find()) {
            status.add(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Cannot parse projects list entry: "+line));
            return null;
        }
        // Splits on that separator together with the spaces around it; for example, "core :
        // /ws/core : x : app.*" gives "core", "/ws/core", "x" and "app.*".
        Pattern splitPattern = Pattern.compile(spaces + Pattern.quote(m.group()) + spaces);
        String[] parts = splitPattern.split(line.trim());
        if (parts.length < 2) {
            status.add(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Can't parse projects list entry: "+line));
            return null;
        }
        String name = parts[0];
        Path path;
		try {
			path = Paths.get(MapFileUtil.processPath(parts[1]));
		} catch (MapFileUtil.SubstitutionException e) {
			status.add(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, e.getMessage()));
			return null;
		}
        // Only the fourth field is read as the dependants pattern and the third is skipped; a line
        // with fewer than four fields gives an unconditional entry.
        Pattern dependants = parts.length > 3 ? processDeps(parts[3]) : null;
        return new MapFileEntry(name, path, dependants);
    }

    /**
     * An invalid expression throws PatternSyntaxException out of parse.
     */
    private Pattern processDeps(String regex) {
    	//treat it like plain regex
    	return Pattern.compile(regex);
    }
    
    public void close() throws IOException {
    	if (owns) {
    		reader.close();
    	}
    }
}
