package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeNode;

import java.io.File;

/**
 * Lookups on the revision being imported, translating repository paths to workspace paths and
 * reporting file properties.
 */
public interface ISVNRevisionTree {

    /**
     * Return the workspace path given a repository path
     * 
     * @param remoteFilePath
     *            a file path in the repository
     * @return the path of the corresponding file in the jazz workspace where it
     *         under version control/will be placed.
     */
    String getWorkspacePath(String remoteFilePath);

    /**
     * The parameter is a workspace path; getWorkspacePath converts a repository path to one.
     */
    SVNTreeNode getNode(String workspacePath);

    IFileProperties getFileProperties(String remotePath);

    /**
     * Detect whether there are any client side changes to this file, such as if
     * the file has been converted from end of line delimiter from line feed to
     * line feed carriage return
     * 
     * @param commitPath
     *            the path to the file in the subversion repository
     * @param file
     *            a file containing the content from subversion
     * @return true if the file contents should be normalized (if for example
     *         the file has been converted from end of line delimiter from line feed
     *         to line feed carriage return)
     * @throws TeamRepositoryException
     */
    boolean isContentChange(String commitPath, File file) throws TeamRepositoryException;

}
