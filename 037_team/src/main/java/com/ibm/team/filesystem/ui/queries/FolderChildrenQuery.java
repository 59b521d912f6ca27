/*
 * Lists the children of one folder in a namespace for a filesystem view, keeping the folder's id,
 * its display name and a parent name exposed through getParentName. Every public constructor leads
 * into the private one, which binds the query to the default data-binding realm. Children are
 * fetched from the base class's snapshot provider.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FolderChildrenQuery extends AbstractFilesystemQuery {

  private ItemId<IFolder> folderItemWrapper;
  private String  folderName;
  private String  parentName;

  private FolderChildrenQuery(ItemNamespace workspace, ItemId<IFolder> folderItemWrapper, String folderName, String parentName, VersionDisplayMode versionDisplayMode,  IOperationRunner runner) {
    super(Realm.getDefault(), workspace, versionDisplayMode, runner);
    this.folderItemWrapper = folderItemWrapper;
    this.folderName = folderName;
    this.parentName = parentName;
  }

  /**
   * Leaves the version display mode null and stores fqName as the parent name.
   */
  public FolderChildrenQuery(ItemNamespace configWrapper, ItemId<IFolder> folderItemWrapper, String name, String fqName, IOperationRunner runner) {
    this(configWrapper, folderItemWrapper, name, fqName, null, runner);
  }

  public FolderChildrenQuery(FolderItemWrapper folder, IOperationRunner operationRunner) {
    this(folder, null, operationRunner);
  }

  /**
   * The parent name comes from the folder's fully qualified name, and its display name becomes the
   * label shown by getName.
   */
  public FolderChildrenQuery(FolderItemWrapper folder, VersionDisplayMode versionDisplayMode, IOperationRunner operationRunner) {
    this(folder.getWorkspace(), folder.getFileItem().getItemId(), folder.getName(), folder.getFQName(), versionDisplayMode, operationRunner);
  }

  public String getName() {
    return MessageFormat.format(Messages.FolderChildrenQuery_0, folderName);
  }

  protected Map<String, ItemId<IVersionable>> fetchChildren(IProgressMonitor mon) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(mon, 100);
    // The snapshot provider is obtained before the type check, so 20 of the 100 ticks are spent
    // even when the id is not a folder.
    IConfigurationWrapper vt = getSnapshotProvider(progress.newChild(20));
    // An id of any other item type yields an empty map instead of a fetch.
    if (folderItemWrapper.getItemType() != IFolder.ITEM_TYPE) {
      return Collections.emptyMap();
    }
    return vt.fetchChildren(folderItemWrapper, progress.newChild(80));
  }

  protected String getParentName() {
    return parentName;
  }

}
