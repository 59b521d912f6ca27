/*
 * Wraps an incoming Smack file-transfer offer as a receive-data request. accept takes the offer
 * and streams its bytes into the caller's stream through downloadData, with progress reporting and
 * cancellation; decline rejects the offer. The stream id supplies the request id and also drives
 * equals and hashCode. The name and description come from the offered file's metadata.
 */
package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.meeting.ReceiveDataRequest;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

final class JabberFileTransferRequest extends ReceiveDataRequest {

	private final FileTransferRequest fRequest;

	JabberFileTransferRequest(CollaborationUser user, FileTransferRequest request) {
		super("transfer-" + request.getStreamID(), user, request.getDescription(), "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
		Assert.isNotNull(user);
		Assert.isNotNull(request);
		fRequest = request;
	}

	public IStatus accept(OutputStream output, IProgressMonitor monitor) {
		Assert.isNotNull(output);
		if (monitor == null)
			monitor = new NullProgressMonitor();
		// The offer is accepted before the task begins; any exception during the download cancels
		// the transfer and returns an error status.
		IncomingFileTransfer ft = fRequest.accept();
		try {
			monitor.beginTask(JabberMessages.JabberFileTransferRequest_1, 100);
			return downloadData(ft, output, new SubProgressMonitor(monitor, 100));
		} catch (Exception e) {
			ft.cancel();
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.core", JabberMessages.JabberFileTransferRequest_0, e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}

	public IStatus decline() {
		fRequest.reject();
		return Status.OK_STATUS;
	}

	/**
	 * Closing the buffered wrapper in the finally block flushes it and also closes the caller's
	 * output stream.
	 */
	IStatus downloadData(IncomingFileTransfer ft, OutputStream output, IProgressMonitor monitor) throws Exception {
		Assert.isNotNull(ft);
		Assert.isNotNull(output);
		Assert.isNotNull(monitor);
		InputStream input = ft.recieveFile();
		OutputStream os = null;
		try {
			long total = ft.getFileSize();
			// Total work equals the file size in bytes, and each read reports its byte count; for
			// example, a 100000-byte file gives 100000 units and a step of 97.
			monitor.beginTask(JabberMessages.JabberFileTransferRequest_1, (int)total);
			os = new BufferedOutputStream(output);
			byte[] b = new byte[32000];
			int totalBytesRead = 0;
			// The step is the total size in KB, shown beside the KB received so far; after three
			// full reads of 32000 bytes the label shows 93 of 97.
			int step = (int)(total/1024);
			int numberRead = input.read(b);
			while (numberRead > -1) {
				// Cancellation is checked after each read, before writing; it cancels the transfer
				// and returns CANCEL_STATUS.
				if (monitor.isCanceled()) {
					ft.cancel();
					return Status.CANCEL_STATUS;
				}
				os.write(b, 0, numberRead);
				totalBytesRead += numberRead;
				monitor.subTask(MessageFormat.format(JabberMessages.JabberFileTransferRequest_2, totalBytesRead/1024, step));
				monitor.worked(numberRead);
				numberRead = input.read(b);
			}
			return Status.OK_STATUS;
		} finally {
			// Both streams are closed even on failure, and close errors are ignored.
			monitor.done();
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// Not much we can do here.
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// Not much we can do here.
				}
			}
		}
	}

	/**
	 * Two requests are equal when their stream ids match, which keeps equals consistent with
	 * hashCode.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof JabberFileTransferRequest) {
			JabberFileTransferRequest jft = (JabberFileTransferRequest)obj;
			return jft.fRequest.getStreamID().equals(fRequest.getStreamID());
		}
		return false;
	}

	public String getDescription() {
		String desc;
		String mimeType = fRequest.getMimeType();
		long size = fRequest.getFileSize();
		long sizeInKB = size / 1024;
		// A non-zero size under 1 KB rounds up to 1; for example, 500 bytes gives 0, raised to 1,
		// while an empty file stays 0.
		if (size != 0)
			sizeInKB = Math.max(1, sizeInKB);
		// A null or empty mime type is replaced by a fallback message.
		desc = MessageFormat.format(JabberMessages.JabberFileTransferRequest_3,
			fRequest.getFileName(), String.valueOf(sizeInKB),
			(mimeType != null && !"".equals(mimeType)) ? mimeType : JabberMessages.JabberFileTransferRequest_4); //$NON-NLS-1$
		return desc;
	}

	public String getName() {
		return fRequest.getFileName();
	}

	public int hashCode() {
		return fRequest.getStreamID().hashCode();
	}

}
