/*
 * A change set read for import: its metadata, its list of changes, and a comment message that can
 * include the author and the change set id.
 */
package com.ibm.team.scm.client.importz;

import java.util.Date;
import java.util.List;

public interface IImportChangeSet {
    public String getComment();
    public Date getDate();
    public String getAuthor();
    public String getRevision();

    public List<IImportChange> getChanges();

    public String asCommentMessage(boolean includeAuthor, boolean includeChangeSetId);

}
