/*
 * Turns optional REST backup settings into a BackupDilemmaHandler and records every shed backup it
 * is told about as a DTO in the caller's list. When no settings are given, the handler always
 * enables backup and keeps the inherited size and lifespan limits. When settings are given, each
 * limit comes from them, and a null limit falls back to the inherited value. Both variants convert
 * each backup with translateBackupInShed.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBackupDilemmaHandler;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public class BackupUtil {

  /**
   * Passing a null backedUpInShed list still gives a working handler, but the backups it reports
   * are then not recorded.
   */
  public static BackupDilemmaHandler getBackupDilemmaHandler(final ParmsBackupDilemmaHandler backupInstructions, final List<BackupInShedDTO> backedUpInShed) {
    BackupDilemmaHandler dilemmaHandler;
    if (backupInstructions == null) {
      dilemmaHandler = new BackupDilemmaHandler() {
        
        @Override
        public boolean backupEnabled() {
          return true;
        }
        
        @Override
        public void backedUpInShed(IShareable shareable, IPath shedLocation) {
          if (backedUpInShed != null) {
            backedUpInShed.add(translateBackupInShed(shareable, shedLocation));
          }
        }
      };
    } else {
      dilemmaHandler = new BackupDilemmaHandler() {
        
        public boolean backupEnabled() {
          return backupInstructions.backupEnabled;
        }

        @Override
        public int getMaxFileSize() {
          // A null limit in the request falls back to the inherited default; any other value is
          // unboxed and used as it is.
          if (backupInstructions.maxFileSize == null) {
            return super.getMaxFileSize();
          } else {
            return backupInstructions.maxFileSize;
          }
        }

        @Override
        public int getPreferredShedLifespan() {
          if (backupInstructions.preferredShedLifespan == null) {
            return super.getPreferredShedLifespan();
          } else {
            return backupInstructions.preferredShedLifespan;
          }
        }
        
        @Override
        public void backedUpInShed(IShareable shareable, IPath shedLocation) {
          if (backedUpInShed != null) {
            backedUpInShed.add(translateBackupInShed(shareable, shedLocation));
          }
        }
      };
    }
    return dilemmaHandler;
  }

  /**
   * Builds one result entry from the shareable and the shed path.
   */
  private static BackupInShedDTO translateBackupInShed(IShareable shareable, IPath shedLocation) {
    BackupInShedDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createBackupInShedDTO();
    result.setShareable(CoreUtil.translateShareable(shareable));
    // toOSString renders the shed path with the platform's separators, so the client gets a native
    // file path.
    result.setShedLocation(shedLocation.toOSString());
    return result;
  }

}
