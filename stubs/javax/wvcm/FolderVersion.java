/*
 * Stand-in for javax.wvcm.FolderVersion of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** FolderVersion of a versioning provider. */
public interface FolderVersion extends Version, Folder {

}
