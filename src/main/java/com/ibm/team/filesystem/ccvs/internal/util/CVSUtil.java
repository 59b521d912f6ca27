package com.ibm.team.filesystem.ccvs.internal.util;

import com.ibm.team.filesystem.ccvs.internal.CVSImportMessages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSResource;
import org.eclipse.team.internal.ccvs.core.client.Command;
import org.eclipse.team.internal.ccvs.core.client.Session;
import org.eclipse.team.internal.ccvs.core.client.listeners.ICommandOutputListener;
import org.eclipse.team.internal.ccvs.core.syncinfo.ResourceSyncInfo;
import org.eclipse.team.internal.ccvs.core.util.Util;
import org.eclipse.team.internal.ccvs.ui.operations.CVSOperation;

public class CVSUtil {

    /**
     * "a/b/c" gives "a/b". "/a" and a path with no slash at all both give "/".
     */
    public static String getParentFolderPath(String path) {
        int idx = path.lastIndexOf('/');
        if (idx == -1)
            return "/"; //$NON-NLS-1$
        String result = path.substring(0, path.lastIndexOf("/")); //$NON-NLS-1$
        if (result.equals("")) //$NON-NLS-1$
            result = "/"; //$NON-NLS-1$
        return result;
    }

    /**
     * "a/b/c" gives "c". A path with no slash is returned whole, and a trailing slash yields "".
     */
    public static String getBaseName(String path) {
        String result = path.substring(path.lastIndexOf("/") + 1); //$NON-NLS-1$
        return result;
    }

    /**
     * Run a command taking into account the fact that a connection may be
     * dropped and retry the command after reopening the session.
     * 
     * @param command
     *            the command to run
     * @param session
     *            the session in which to run the command
     * @param globalOptions
     *            the global options
     * @param localOptions
     *            the local options
     * @param arguments
     *            the arguments to the command
     * @param listener
     *            the output listener
     * @param monitor
     *            a progress monitor
     * @return a status representing any errors, warnings or information from
     *         the command
     * @throws CVSException
     */
    public static IStatus retryCommand(Command command, Session session, Command.GlobalOption[] globalOptions, Command.LocalOption[] localOptions, String[] arguments,
            ICommandOutputListener listener, IProgressMonitor monitor) throws CVSException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // At most four attempts: tries 0 to 2 may retry, and a failure on try 3 or any non-IO
        // failure is rethrown. Only the first attempt gets the 100 progress ticks; retries report
        // none.
        for (int tries = 0;; tries++) {
            try {
                IStatus status = command.execute(session, globalOptions, localOptions, arguments, listener, progress.newChild(tries == 0 ? 100 : 0));
                monitor.done();
                return status;
            } catch (CVSException e) {
                if (tries < 3 && isIOError(e)) {
                    // The connection may have been dropped, so the session is reopened before
                    // running the command again.
                    session.close();
                    session.open(progress.newChild(0));
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Run a command taking into account the fact that a connection may be
     * dropped and retry the command after reopening the session.
     * 
     * @param command
     *            the command to run
     * @param session
     *            the session in which to run the command
     * @param globalOptions
     *            the global options
     * @param localOptions
     *            the local options
     * @param arguments
     *            the arguments to the command
     * @param listener
     *            the output listener
     * @param monitor
     *            a progress monitor
     * @return a status representing any errors, warnings or information from
     *         the command
     * @throws CVSException
     */
    public static IStatus retryCommand(Command command, Session session, Command.GlobalOption[] globalOptions, Command.LocalOption[] localOptions, ICVSResource[] arguments,
            ICommandOutputListener listener, IProgressMonitor monitor) throws CVSException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Same retry rule as the String[] overload, at most four attempts with a session reopen
        // between them.
        for (int tries = 0;; tries++) {
            try {
                IStatus status = command.execute(session, globalOptions, localOptions, arguments, listener, progress.newChild(tries == 0 ? 100 : 0));
                monitor.done();
                return status;
            } catch (CVSException e) {
                if (tries < 3 && isIOError(e)) {
                    session.close();
                    session.open(progress.newChild(0));
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Run a CVSOperation taking into account the fact that a connection may be
     * dropped and retry the command.
     * 
     * @param op
     *            the operation to run
     * @param monitor
     *            a progress monitor
     * @throws CVSException
     */
    public static void retryOp(CVSOperation op, IProgressMonitor monitor) throws CVSException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        for (int tries = 0;; tries++) {
            try {
                // No session is reopened here; the operation itself is simply run again. The retry
                // limit is the same four attempts.
                op.run(progress.newChild(tries == 0 ? 100 : 0));
                monitor.done();
                return;
            } catch (InvocationTargetException ite) {
                CVSException e = (CVSException) ite.getCause();
                if (tries < 3 && isIOError(e)) {
                    // retry the operation
                } else {
                    throw e;
                }
            } catch (InterruptedException e) {
                // Cancellation is never retried and surfaces as a CVSException.
                throw new CVSException(StatusUtil.newStatus(op, CVSImportMessages.CVSUtil_5, e));
            }
        }
    }

    public static boolean isIOError(CVSException e) {
        // Looks only at the status's own exception and its direct children, not deeper
        // descendants.
        boolean ioError = (e.getStatus().getException() instanceof IOException);
        for (int i = 0; !ioError && i < e.getStatus().getChildren().length; i++)
            ioError = e.getStatus().getChildren()[i].getException() instanceof IOException;
        return ioError;
    }

    /**
     * Folders report their own tag. Files use their sync info tag. A missing sync info, a read
     * error or a null tag all give CVSTag.DEFAULT.
     */
    public static CVSTag getTag(ICVSRemoteResource resource) {
        CVSTag tag;
        if (!(resource instanceof ICVSRemoteFolder)) {
            try {
                ResourceSyncInfo info = resource.getSyncInfo();
                if (info == null)
                    return CVSTag.DEFAULT;
                tag = info.getTag();
            } catch (CVSException e) {
                return CVSTag.DEFAULT;
            }
        } else {
            tag = ((ICVSRemoteFolder) resource).getTag();
        }
        if (tag == null)
            tag = CVSTag.DEFAULT;
        return tag;
    }

    /**
     * Returns whether the revision toCheckDigits follows the revision
     * ancestorDigits, either on the same branch or on a branch started from it.
     */
    public static boolean isPredecessorRevision(int[] ancestorDigits, int[] toCheckDigits) {

        /*
         * if the thing we are checking has fewer digits, it can't be
         * a predecessor revision.
         */
        if (ancestorDigits.length > toCheckDigits.length) {
            return false;
        }

        int i = 0;
        // i ends as the length of the shared leading digits. The earlier length check keeps
        // toCheckDigits[i] in range.
        while ((i < ancestorDigits.length) && (ancestorDigits[i] == toCheckDigits[i])) {
            i++;
        }

        /*
         * 1.3 is a predecessor of 1.3.2.1 or 1.3.2.2.3.2, but not vice versa
         */
        if (((i == ancestorDigits.length) && (toCheckDigits.length > ancestorDigits.length)) ||
        /*
         * Here only the last digit of the ancestor differs, and the other one is
         * a revision on this same branch which is bigger
         */
        ((i == ancestorDigits.length - 1)
                && ((ancestorDigits[i] < toCheckDigits[i]) || ((ancestorDigits[i] == toCheckDigits[i]) && (toCheckDigits.length > ancestorDigits.length))))) {
            return true;
        }
        return false;
    }
    
    /** 
     * Converts a branch point revision to its base revision: the final digit
     * is dropped and the result is cut down to an even number of digits
     * (e.g. 1.2.0.4 gives 1.2).
     */
    public static String getBaseRevision(String revision)
    {
    	int[] digits = Util.convertToDigits(revision);

    	int length = digits.length - 1;
    	if (length % 2 == 1)
    		--length;
    	StringBuffer buffer = new StringBuffer(revision.length());
    	for (int i = 0; i < length; ++i) {
    		buffer.append(Integer.toString(digits[i]));
    		if (i < length - 1)
    			buffer.append('.');
    	}
    		
    	return buffer.toString();
    }

}
