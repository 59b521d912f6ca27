package com.ibm.team.filesystem.ccvs.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.client.CommandOutputListener;

/**
 * This class gets the checked in versions from the commit message.
 * The x/y in the commit message output lines is the revision x of an existing file
 * which used to be revision y. It does not correctly report anything else. The caller
 * is repsonsible for determining if this behaviour is problematic.
 * 
 *
 */
public class CVSNewVersionListener extends CommandOutputListener {

    /**
     * Group 1 is the new revision and group 2 the previous one, which is ignored. "new revision:
     * 1.5; previous revision: 1.4" gives "1.5". The last character of each group must be a digit,
     * so a trailing dot is left out.
     */
    private static final Pattern versionPattern = Pattern.compile("new revision[^0-9]*([0-9.]*[0-9]);.*previous revision[^0-9]*([0-9.]*[0-9])", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    private static final Pattern initialRevision = Pattern.compile("initial revision[^0-9]*([0-9.]*[0-9])", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    /**
     * matches() needs the whole line, so "Checking in src/a.txt;" gives "src/a.txt".
     */
    private static final Pattern fileMatcher = Pattern.compile("checking in (.*);", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
    private String currentFile;
    private Map checkedInVersions = new HashMap();
    
    public CVSNewVersionListener(){
    	super();
    }
    
    public IStatus messageLine(String line, ICVSRepositoryLocation location, ICVSFolder commandRoot, IProgressMonitor monitor) {
        performMatches(line);
        return super.messageLine(line, location, commandRoot, monitor);
    }
    
	/**
	 * Simple state machine: a "checking in" line sets currentFile, and the next revision line
	 * records its version and clears it. A revision line with no pending file throws. A second
	 * file line replaces the pending one.
	 */
	private void performMatches(String line) {
    	Matcher matcher = fileMatcher.matcher(line);
    	if(matcher.matches()){
            currentFile = matcher.group(1);
            if(currentFile == null)
                throw new RuntimeException(CVSImportMessages.CVSNewVersionListener_3);
            return;
        }
        matcher = versionPattern.matcher(line);
        if(matcher.matches()){
            if(currentFile == null)
                throw new IllegalStateException(CVSImportMessages.CVSNewVersionListener_4);
            String newVersion = matcher.group(1);
            checkedInVersions.put(currentFile, newVersion);
            currentFile = null;
            return;
        }
        matcher = initialRevision.matcher(line);
        if(matcher.matches()){
            if(currentFile == null)
                throw new IllegalStateException(CVSImportMessages.CVSNewVersionListener_5);
            String newVersion = matcher.group(1);
            if(newVersion == null)
                throw new RuntimeException(CVSImportMessages.CVSNewVersionListener_6);
            checkedInVersions.put(currentFile, newVersion);
            currentFile = null;
            return;
        }
    }

	/**
	 * Keys are the paths exactly as printed after "checking in". Unrecorded paths give null.
	 */
	public String getVersion(String path){
		return (String)checkedInVersions.get(path);
	}
}
