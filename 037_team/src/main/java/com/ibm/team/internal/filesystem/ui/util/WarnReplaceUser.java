/*
 * Answers replace-operation dilemmas by forwarding out-of-sync, collision and deleted-content
 * questions to one WarnOutOfSync handler. That handler is built around the same backup handler
 * that getBackupDilemmaHandler returns, so backup questions from either path reach one object.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.ReplaceDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class WarnReplaceUser extends ReplaceDilemmaHandler {

    private WarnBackupUserWithConsole backupHandler;
    private WarnOutOfSync outOfSyncHandler;

    public WarnReplaceUser(Shell shell, String title) {
        // The backup handler must be built first because the out-of-sync handler takes it as a
        // constructor argument.
        backupHandler = new WarnBackupUserWithConsole(shell, title);
        outOfSyncHandler = new WarnOutOfSync(shell, title, backupHandler);
    }

    public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
        return outOfSyncHandler.outOfSync(sharesOutOfSync);
    }

    public boolean willIgnoreAllSharesOutOfSync() {
        return outOfSyncHandler.willIgnoreAllSharesOutOfSync();
    }

    public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
        return outOfSyncHandler.collision(collisions, removedShares, sharesOutOfSync);
    }

    public BackupDilemmaHandler getBackupDilemmaHandler() {
        return backupHandler;
    }

    public int deletedContent(Collection<IShareable> contentDeleted) {
        return outOfSyncHandler.deletedContent(contentDeleted);
    }

}
