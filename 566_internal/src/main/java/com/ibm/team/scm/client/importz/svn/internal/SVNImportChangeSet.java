/*
 * Change set that carries an SVN revision number, built either from a parsed revision node or from
 * a generic change set read back from a log file. asCommentMessage puts the revision in front of
 * the base comment through a message template. The static getRevision reverses that by turning the
 * same template into a regular expression.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.spi.ImportChangeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

public class SVNImportChangeSet extends ImportChangeSet {

    /**
     * SVN revision number, returned by the instance getRevision and put into comment messages.
     */
    long id;

    public SVNImportChangeSet(SVNRevisionNode revisionNode) {
        super(revisionNode.getDate(), revisionNode.getComment(),
                revisionNode.getAuthor() == null ? "nobody" : revisionNode.getAuthor()); //$NON-NLS-1$
        this.id = revisionNode.getIntId();
    }

    public SVNImportChangeSet(long id, ImportChangeSet importChangeSet) {
        super(importChangeSet.getDate(), importChangeSet.getComment(),
                importChangeSet.getAuthor());
        this.id = id;
    }

    @Override
    public String asCommentMessage(boolean includeAuthor, boolean includeDate) {
        return NLS.bind(SVNImportMessages.SVNImportChangeSet_0, Long.valueOf(id),
                super.asCommentMessage(includeAuthor, includeDate));
    }

    public long getRevision() {
        return id;
    }

    public static long getRevision(String string) {
        // The template is bound with a digit capture group for the revision and a pattern that
        // spans line breaks for the rest; matches() requires the whole string to fit.
        String pattern = NLS.bind(SVNImportMessages.SVNImportChangeSet_0, "(\\d+)", "(.|\n|\r)*"); //$NON-NLS-1$ //$NON-NLS-2$
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(string);
        if(matcher.matches()) {
            String r = matcher.group(1);
            try {
                return Long.parseLong(r);
            } catch (NumberFormatException e) {
                // A digit run too long for a long ends up here and gives -1, the same result as no
                // match.
                return -1;
            }
        }
        return -1;
    }

}
