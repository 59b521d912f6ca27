package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.spi.IgnoreFileChange;
import com.ibm.team.scm.client.importz.spi.ImportChange;
import com.ibm.team.scm.client.importz.spi.LogCache;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeFile;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeFolder;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeNode;

import java.io.File;

import org.eclipse.osgi.util.NLS;

/**
 * Subversion change
 */
public class SVNChange
{
  /**
   * DELETE
   */
  public static final int DELETE = 1;

  /**
   * ADD_FOLDER
   */
  public static final int ADD_FOLDER = 2;

  /**
   * ADD_FILE
   */
  public static final int ADD_FILE = 3;

  /**
   * CHANGE
   */
  public static final int CHANGE = 4;

  /**
   * CHANGE_IGNORE
   */
  public static final int CHANGE_IGNORE = 5;

  private final int type;
  private final String path;
  private long revision;
  private File file;
  private String ignorePatterns;
  private SVNFilePropertiesDelta propertiesDelta;

  /**
   * Subversion change
   * @param type - use one of enum constants
   * @param path
   * @param revision
   */
  public SVNChange(int type, String path, long revision)
  {
    this.type = type;
    this.path = path;
    this.revision = revision;
  }

  /**
   * @param revision
   */
  public void setRevision(long revision)
  {
    this.revision = revision;
  }

  /**
   * @return type
   */
  public int getType()
  {
    return type;
  }

  /**
   * @return svn path
   */
  public String getPath()
  {
    return path;
  }

  /**
   * @return revision
   */
  public long getRevision()
  {
    return revision;
  }

  /**
   * @param file
   */
  public void setContents(File file)
  {
    this.file = file;
  }

  /**
   * @return file
   */
  public File getContents()
  {
    return this.file;
  }

  /**
   * appliesTo
   * @param tree
   */
  public void applyTo(RevisionTree tree)
  {
    // Brings the revision tree to the state after this change. asImportChange and the move methods
    // read that tree.
    switch (this.type)
    {
    case SVNChange.DELETE:
    {
      tree.remove(path, revision);
      break;
    }
    case SVNChange.ADD_FOLDER:
    {
      tree.addFolder(path, revision);
      break;
    }
    case SVNChange.ADD_FILE:
    {
      // Properties are attached only when file content came with the add.
      tree.addFile(path, revision);
      if (this.file != null)
      {
        tree.setCurrentFileFor(path, this.file);
        SVNTreeNode node = tree.getNode(path);
        if (node instanceof SVNTreeFile)
        {
          SVNTreeFile treeFile = (SVNTreeFile)node;
          treeFile.setProperties(this.propertiesDelta == null ? SVNTreeFile.getDefaultFileProperties()
            : this.propertiesDelta.toIFileProperties());
        }
      }
      break;
    }
    case SVNChange.CHANGE:
    {
      // This also raises the revision of every ancestor that is at a lower revision.
      tree.updateRevision(path, revision);
      if (this.file != null)
      {
        tree.setCurrentFileFor(path, this.file);
      }
      if (this.propertiesDelta != null)
      {
        SVNTreeNode node = tree.getNode(path);
        if (node instanceof SVNTreeFile)
        {
          SVNTreeFile treeFile = (SVNTreeFile)node;
          treeFile.setProperties(this.propertiesDelta.applyTo(treeFile.getFileProperties()));
        }
      }
      break;
    }
    // Patterns are stored on the parent folder of path. createIgnoreFileChange reads them back
    // from the same place.
    case SVNChange.CHANGE_IGNORE: // SVN Ignore files are at parent folders
    {
      SVNTreeNode node = tree.getNode(PathUtils.getParentFolderPath(path));
      if (node instanceof SVNTreeFolder)
      {
        SVNTreeFolder folder = (SVNTreeFolder)node;
        folder.setIgnorePatterns(this.ignorePatterns);
      }
      break;
    }
    }
  }

  /**
   * One SVN folder to set as import change to SCM.
   * 
   * @param rootPath
   * @param tree
   * @param replace
   *          Replace with delete and add.
   * @return input change
   */
  public ImportChange asImportChange(String rootPath, ISVNRevisionTree tree, boolean replace)
  {
    String svnPath = PathUtils.appendPath(rootPath, this.path);
    String workspacePath = tree.getWorkspacePath(svnPath);
    // A null workspace path means the path is excluded, so no import change is produced.
    if (workspacePath == null)
    {
      // Path is excluded.
      return null;
    }
    switch (this.type)
    {
    case SVNChange.DELETE:
    {
      // The deleted item can be a file or folder
      return new ImportChange(32, Long.toString(this.revision), workspacePath, null, null, null);
    }
    case SVNChange.ADD_FOLDER:
    {
      return new ImportChange(18, Long.toString(this.revision), null, workspacePath, null, null);
    }
    case SVNChange.ADD_FILE:
    {
      // With replace set, there is no return here, and the file falls through to the CHANGE case
      // below.
      if (!replace)
      {
        String archivePath = LogCache.getCachedFileName(workspacePath, Long.toString(this.revision));
        return new ImportChange(17, Long.toString(this.revision), null, workspacePath, archivePath,
          this.propertiesDelta == null ? SVNTreeFile.getDefaultFileProperties() : this.propertiesDelta
            .toIFileProperties());
      }
    }
    case SVNChange.CHANGE:
    {
      // The node must exist in the tree. Folders yield null.
      SVNTreeNode node = tree.getNode(svnPath);
      // We ignore changes to folders
      if (node.isFile())
      {
        // 0x100 is added exactly when an archive path is supplied.
        int flags = 65;
        String archivePath;
        if (this.file != null)
        {
          flags |= 0x100;
          archivePath = LogCache.getCachedFileName(workspacePath, Long.toString(this.revision));
        }
        else
        {
          archivePath = null;
        }
        IFileProperties properties = ((SVNTreeFile)node).getFileProperties();
        if (this.propertiesDelta != null)
        {
          properties = this.propertiesDelta.applyTo(properties);
        }
        return new ImportChange(flags, Long.toString(this.revision), null, workspacePath, archivePath, properties);
      }
      return null;
    }
    case SVNChange.CHANGE_IGNORE:
      return createIgnoreFileChange(workspacePath, tree, svnPath);
    }
    return null;
  }

  /**
   * One move from revision to SCM.
   * 
   * @param rootPath
   * @param tree
   * @param move
   * @return A new input change.
   * @throws TeamRepositoryException
   */
  public ImportChange asMove(String rootPath, ISVNRevisionTree tree, MoveDescription move)
    throws TeamRepositoryException
  {
    String svnPath = PathUtils.appendPath(rootPath, this.path);
    String workspacePath = tree.getWorkspacePath(svnPath);
    String beforePath = tree.getWorkspacePath(move.getPostParentMoveSourcePath());
    // Base flags for a move. 2 is added for folders and 1 for files.
    int flags = 576;
    switch (this.type)
    {
    case SVNChange.ADD_FOLDER:
      flags |= 2;
      return new ImportChange(flags, Long.toString(this.revision), beforePath, workspacePath, null, null);
    case SVNChange.ADD_FILE:
    {
      flags |= 1;
      String archivePath = null;
      // Properties come from the move source, and the delta is laid over them.
      IFileProperties properties = tree.getFileProperties(move.getSourcePath());
      // The file content can be modified.
      if (getContents() != null && tree.isContentChange(move.getSourcePath(), getContents()))
      {
        flags |= 0x100;
        archivePath = LogCache.getCachedFileName(workspacePath, Long.toString(this.revision));
      }
      if (this.propertiesDelta != null)
      {
        properties = this.propertiesDelta.applyTo(properties);// TODO test
      }
      return new ImportChange(flags, Long.toString(this.revision), beforePath, workspacePath, archivePath, properties);
    }
    default:
      return null;
    }
  }

  /**
   * Process all modifications at a revision where items were moved before.
   * 
   * @param currentRevision
   * @param rootPath
   * @param tree
   * @param move
   * @param hasReportedModification
   * @return may be null. Modification to apply after Add and/or Setup project at a revision.
   * @throws TeamRepositoryException
   */
  // TODO align parameter order with asMove
  public ImportChange asModificationAfterMove(long currentRevision, String rootPath, ISVNRevisionTree tree,
    MoveDescription move, boolean hasReportedModification) throws TeamRepositoryException
  {
    String svnPath = PathUtils.appendPath(rootPath, this.path);
    String workspacePath = tree.getWorkspacePath(svnPath);
    // Only changes at currentRevision produce anything. All others return null.
    if (this.revision == currentRevision) // TODO make early exit
    {
      if (this.type == SVNChange.CHANGE_IGNORE)
      {
        return createIgnoreFileChange(workspacePath, tree, move.getSourcePath(svnPath));

      }
      else if (this.type == SVNChange.ADD_FILE && (getContents() != null || this.propertiesDelta != null))
      {
        int flags = 1;
        // The flag depends on whether the source of the move is still in the tree.
        if (tree.getNode(move.getSourcePath(svnPath)) != null)
        {
          flags |= 0x40;
        }
        else
        {
          flags |= 0x10;
        }
        String archivePath = null;
        String sourcePath = move.getSourcePath(svnPath);
        // if the file was updated, we have to apply the content from the
        // archive
        if (getContents() != null)
        {
          // Content is taken from the archive only if a modification was already reported and the
          // content differs from the source.
          if (hasReportedModification
              && tree.isContentChange(sourcePath, getContents()))
          {
            // 0x100 is set only when the source exists. A missing source still gets the archive
            // path.
            if ((flags & 0x40) != 0)
            {
              flags |= 0x100;
            }
            archivePath = LogCache.getCachedFileName(workspacePath, Long.toString(this.revision));
          }
        }
        IFileProperties properties = tree.getFileProperties(sourcePath);
        if (this.propertiesDelta != null)
        {
          properties = this.propertiesDelta.applyTo(properties);
        }
        return new ImportChange(flags, Long.toString(this.revision), workspacePath, workspacePath, archivePath,
          properties);
      }
      // A folder added at this revision that has no source in the tree is added again.
      else if (this.type == SVNChange.ADD_FOLDER
          && hasReportedModification && tree.getNode(move.getSourcePath(svnPath)) == null)
      {
        // A folder added at this revision with no source in the tree is added again.
        return new ImportChange(18, Long.toString(this.revision), null,
          workspacePath, null, null);
      }
    }
    return null;
  }

  /**
   * Create import change for changing or adding the ignore file.
   * <p>
   * May return null if the workspace path is a root folder only.
   * @param workspacePath
   * @param tree
   * @param svnSourcePath
   * @return import change
   */
  private ImportChange createIgnoreFileChange(String workspacePath, ISVNRevisionTree tree, String svnSourcePath)
  {
    // A single-segment workspace path is a root folder, which holds no ignore file.
    if (PathUtils.getSegments(workspacePath).length == 1)
    {
      // root folder only
      return null;
    }

    int flags = 1;
    String beforePath;
    String afterPath;
    String currentPattern = null;

    // SVN Ignore files are at parent folders
    SVNTreeNode node = tree.getNode(PathUtils.getParentFolderPath(svnSourcePath));
    // The current patterns come from the parent of the source path, matching where applyTo stores
    // them.
    if (node instanceof SVNTreeFolder)
    {
      SVNTreeFolder folder = (SVNTreeFolder)node;
      currentPattern = folder.getIgnorePatterns();
    }
    // No current patterns but new ones: only afterPath is set. Current patterns but no new ones:
    // only beforePath is set. Both null is caught by the identity check, so equals is reached only
    // when both are non-null. Equal patterns give no change.
    if (currentPattern == null && this.ignorePatterns != null)
    {
      flags |= 0x10;
      beforePath = null;
      afterPath = workspacePath;
    }
    else if (this.ignorePatterns == null && currentPattern != null)
    {
      flags |= 0x20;
      afterPath = null;
      beforePath = workspacePath;
    }
    else if (currentPattern == this.ignorePatterns || currentPattern.equals(this.ignorePatterns))
    {
      return null;
    }
    else
    {
      // Modify the ignore file content
      flags |= 0x140;
      afterPath = beforePath = workspacePath;
    }
    return new IgnoreFileChange(flags, Long.toString(this.revision), beforePath, afterPath, this.ignorePatterns, null);
  }

  public void setIgnorePatterns(String ignorePatterns)
  {
    this.ignorePatterns = ignorePatterns;
  }

  @Override
  public String toString()
  {
    // The revision is boxed as a Long for binding.
    return NLS.bind("{0} in revision {1}: {2}", new Object[] { //$NON-NLS-1$
          getTypeString(), this.revision, this.path });
  }

  private String getTypeString()
  {
    switch (this.type)
    {
    case SVNChange.ADD_FILE:
      return "ADD FILE"; //$NON-NLS-1$
    case SVNChange.ADD_FOLDER:
      return "ADD FOLDER"; //$NON-NLS-1$
    case SVNChange.CHANGE:
      return "CHANGE"; //$NON-NLS-1$
    case SVNChange.CHANGE_IGNORE:
      return "CHANGE IGNORE"; //$NON-NLS-1$
    case SVNChange.DELETE:
      return "DELETE"; //$NON-NLS-1$
    default:
      return "UNKNOWN"; //$NON-NLS-1$
    }
  }

  /**
   * @param filePropertiesDelta
   *          is set at changes.
   */
  public void setFilePropertiesDelta(SVNFilePropertiesDelta filePropertiesDelta)
  {
    this.propertiesDelta = filePropertiesDelta;
  }

}
