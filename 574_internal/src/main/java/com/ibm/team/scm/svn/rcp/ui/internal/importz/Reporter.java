/*
 * Describes the locally known state of a revision tree to an SVNKit update, so the server can send
 * back only what differs. The root node of the RevisionTree decides the report. A missing root, or
 * a root at revision -1, is reported as empty at the target revision. Otherwise the root is
 * reported at its own recorded revision. Both branches end with finishReport, which closes the
 * report before SVNKit starts sending changes.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeFolder;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeNode;

import java.util.Set;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNReporter;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

/**
 * Reporter for subversion update
 */
class Reporter implements ISVNReporterBaton
{
  /**
   * DEBUG_REPORTER
   */
  public static final boolean DEBUG_REPORTER = false;

  private final RevisionTree tree;

  private final long targetRevision;

  private final SubMonitor progress;

  /**
   * Reporter
   * @param tree
   * @param revision
   * @param progress
   */
  public Reporter(RevisionTree tree, long revision, SubMonitor progress)
  {
    this.tree = tree;
    this.targetRevision = revision;
    this.progress = progress;
  }

  /* (non-Javadoc)
   * @see org.tmatesoft.svn.core.io.ISVNReporterBaton#report(org.tmatesoft.svn.core.io.ISVNReporter)
   */
  public void report(ISVNReporter reporter) throws SVNException
  {
    SVNTreeNode node = getTree().getNode("");
    String relativePath = "";
    // A root at revision -1 is treated the same as no root at all. Passing startEmpty true tells
    // the server there is nothing locally, so the whole tree at targetRevision comes back as
    // additions.
    if (node == null || node.getRevision() == -1)
    {
      // from empty
      if (SyncRoot.DEBUG)
      {
        System.out.println("Report empty tree at revision " + targetRevision);
      }
      reporter.setPath("", null, targetRevision, true);
    }
    else
    {
      if (SyncRoot.DEBUG)
      {
        System.out.println("Report local tree at revision " + node.getRevision());
      }
      // With startEmpty false, the server assumes everything below the root is at this revision
      // and sends only what changed since.
      reporter.setPath(relativePath, null, node.getRevision(), false);
    }
    reporter.finishReport();
  }

  private void report(ISVNReporter reporter, String relativePath) throws SVNException
  {
    // Cancellation is checked once per node, so a long recursive walk stops between nodes.
    if (progress.isCanceled())
    {
      throw new OperationCanceledException();
    }
    SVNTreeNode node = getTree().getNode(relativePath);
    // this should not be null
    if (SyncRoot.DEBUG)
    {
      System.out.println("Report: " + node.getPath() + " at revision " + node.getRevision());
    }

    if (node instanceof SVNTreeFolder)
    {
      SVNTreeFolder folder = (SVNTreeFolder)node;
      Set<String> children = folder.getChildren();
      // A folder without children is reported as starting empty. Otherwise each child is then
      // reported below it at the child's own revision, depth first.
      reporter.setPath(relativePath, null, node.getRevision(), children.isEmpty());
      for (String childName : children)
      {
        report(reporter, PathUtils.appendPath(relativePath, childName));
      }
    }
    else
    {
      reporter.setPath(relativePath, null, node.getRevision(), false);
    }
  }

  private RevisionTree getTree()
  {
    return this.tree;
  }
}
