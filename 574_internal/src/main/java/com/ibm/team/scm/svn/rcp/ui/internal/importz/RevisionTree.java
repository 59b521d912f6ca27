/*
 * Keeps an in-memory tree of repository paths, stored as a map from normalized path to node, plus
 * a map from path to the local file holding that path's current content. The first path normalized
 * decides whether paths are absolute, with root "/", or relative, with root "". That first call
 * also creates the root folder. Adding looks up the parent folder, records the child name and
 * stores the node. Removing gathers all descendants, drops them from the map in batches, then
 * detaches the node from its parent. Content files are replaced, and the previous file is deleted
 * each time.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeFile;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeFolder;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Revision tree
 */
public class RevisionTree
{

  /**
   * Keys are normalized paths. Nodes are created with normalized paths, so each key equals its
   * node's getPath.
   */
  private final Map<String, SVNTreeNode> treeMap;
  private final Map<String, File> files = new HashMap<String, File>();
  /**
   * Shared placeholder returned for paths with no content file. It is deleted right after
   * creation, so only its name is used.
   */
  private File nullFile;
  private String rootNodePath;

  /**
   * RevisionTree
   */
  public RevisionTree()
  {
    treeMap = new HashMap<String, SVNTreeNode>();
  }

  private void initializeTree()
  {
    SVNTreeFolder root = new SVNTreeFolder(this.rootNodePath);
    treeMap.put(root.getPath(), root);
  }

  /**
   * @param path
   * @return normalized path
   */
  protected final String normalizePath(String path)
  {
    // The style of the first path fixes the root for the life of the tree: a leading slash gives
    // "/", anything else gives "". The root folder is created here if the map is still empty.
    if (this.rootNodePath == null)
    {
      if (path.startsWith("/"))
      {
        this.rootNodePath = "/";
      }
      else
      {
        this.rootNodePath = "";
      }
      if (treeMap.isEmpty())
      {
        initializeTree();
      }
    }
    // The reference comparison works because rootNodePath is only ever assigned the literal "/" or
    // "", and Java interns string literals.
    return PathUtils.normalizePath(path, this.rootNodePath == "/", false);
  }

  /**
   * @param path
   * @return node
   */
  public SVNTreeNode getNode(String path)
  {
    return treeMap.get(normalizePath(path));
  }

  public void updateRevision(String path, long revision)
  {
    SVNTreeNode node = getNode(path);
    if (node != null)
    {
      // Revisions only go up, and climbing stops at the first ancestor already at or above the new
      // value, or at a missing node. For example, setting a/b/c to 7 when a/b is 5 and a is 9
      // updates a/b/c and a/b, then stops at a.
      if (node.getRevision() < revision)
      {
        node.setRevision(revision);
        updateRevision(PathUtils.getParentFolderPath(path), revision);
      }
    }
    // TODO shall we throw an exception to detect null node?
  }

  public void remove(String path, long revision)
  {
    SVNTreeNode node = getNode(path);
    remove(revision, node);
  }

  private void remove(long revision, SVNTreeNode treeNode)
  {
    // Descendants are collected child before parent, and the node itself goes last.
    List<SVNTreeNode> removals = new ArrayList<SVNTreeNode>();
    removeChildren(revision, treeNode, removals);
    removals.add(treeNode);
    performRemovals(removals);
    SVNTreeFolder parent = getParent(treeNode);
    if (parent != null)
    {
      // After the nodes leave the map, the name is also taken out of the parent's child set, so
      // the parent no longer lists the removed node.
      parent.removeChild(treeNode.getName());
    }
  }

  private void putNode(SVNTreeNode node)
  {
    String path = normalizePath(node.getPath());
    treeMap.put(path, node);
  }

  private SVNTreeFolder getParent(SVNTreeNode treeNode)
  {
    String path = treeNode.getPath();
    // An empty path is the relative root, which has no parent.
    if (path.length() == 0)
    {
      return null;
    }
    return (SVNTreeFolder)getNode(PathUtils.getParentFolderPath(path));
  }

  private void performRemovals(List<SVNTreeNode> removals)
  {
    if (!removals.isEmpty())
    {
      for (SVNTreeNode treeNode : removals)
      {
        remove(treeNode);
      }
      // The list is cleared after flushing, so removeChildren can keep filling the same list.
      removals.clear();
    }
  }

  private SVNTreeNode remove(SVNTreeNode treeNode)
  {
    String path = treeNode.getPath();
    // The stored path is used without normalizing again; this matches because putNode stored the
    // node under its already normalized path.
    SVNTreeNode removed = treeMap.remove(path);
    return removed;
  }

  private void removeChildren(long revision, SVNTreeNode treeNode, List<SVNTreeNode> removals)
  {
    if (treeNode instanceof SVNTreeFolder)
    {
      SVNTreeFolder folder = (SVNTreeFolder)treeNode;
      Set<String> children = folder.getChildren();
      for (String childName : children)
      {
        String childPath = PathUtils.appendPath(treeNode.getPath(), childName);
        SVNTreeNode child = getNode(childPath);
        if (child != null)
        {
          removeChildren(revision, child, removals);
          removals.add(child);
        }
      }
      // Once more than 100 nodes are pending, they are flushed from the map; the caller's
      // performRemovals handles whatever is left.
      if (removals.size() > 100)
      {
        performRemovals(removals);
      }
    }
  }

  public void addFolder(String path, long revision)
  {
    String parentPath = PathUtils.getParentFolderPath(path);
    // The parent must already be a folder in the tree. A file parent fails the cast, and a missing
    // parent fails when internalAdd calls addChild on it.
    SVNTreeFolder parent = (SVNTreeFolder)getNode(parentPath);
    add(revision, parent, path, false);
  }

  public void addFile(String path, long revision)
  {
    String parentPath = PathUtils.getParentFolderPath(path);
    SVNTreeFolder parent = (SVNTreeFolder)getNode(parentPath);

    add(revision, parent, path, true);
  }

  private SVNTreeNode add(long revision, SVNTreeFolder parent, String path, boolean isFile)
  {
    SVNTreeNode node = internalCreateNode(revision, path, isFile);
    internalAdd(revision, parent, node);
    return node;
  }

  private void internalAdd(long revision, SVNTreeFolder parent, SVNTreeNode node)
  {
    // The name goes into the parent's child set before the node goes into the map, so a later
    // removal can find the node through the parent.
    parent.addChild(node.getName());
    putNode(node);
  }

  private SVNTreeNode internalCreateNode(long revision, String path, boolean isFile)
  {
    SVNTreeNode node = isFile ? (SVNTreeNode)new SVNTreeFile(normalizePath(path), revision) : new SVNTreeFolder(
      normalizePath(path), revision);
    return node;
  }

  /**
   * @param path
   * @param currentFile
   */
  public void setCurrentFileFor(String path, File currentFile)
  {
    path = normalizePath(path);
    // The old file is looked up before the map entry is replaced, then deleted. When there was no
    // previous file, the lookup returns the placeholder, which does not exist, so nothing is
    // deleted.
    File file = getCurrentFileFor(path);
    files.put(path, currentFile);
    // delete previous file content
    if (file.exists())
    {
      file.delete();
    }
  }

  /**
   * @param path
   * @return file for this processed subversion repository path
   */
  public File getCurrentFileFor(String path)
  {
    path = normalizePath(path);
    File file = files.get(path);
    if (file == null)
    {
      if (nullFile == null)
      {
        try
        {
          // A temporary file is created only to get a unique name; the file itself is deleted at
          // once.
          this.nullFile = DebugUtils.createTempFile("nullFile");
          this.nullFile.delete();
        }
        catch (IOException e)
        {
          StatusUtil.log(this, e);
        }
      }
      file = this.nullFile;
    }
    return file;
  }

  public void dispose()
  {
    // delete all files after we are done with update
    for (File file : files.values())
    {
      // Files are deleted but the map entries stay.
      file.delete();
    }
  }

  public void clear()
  {
    // Only the nodes are reset and the root recreated; content files and rootNodePath are kept.
    treeMap.clear();
    initializeTree();
  }

}
