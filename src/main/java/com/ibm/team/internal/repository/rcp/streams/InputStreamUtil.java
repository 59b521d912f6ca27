package com.ibm.team.internal.repository.rcp.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class InputStreamUtil {
	
	private InputStreamUtil() {
	    // not allowed
	}
	/**
	 * Count the lines in a character stream
	 * @param provider 
	 * @param monitor progress monitor. May be null.
	 * @return the number of lines in the character stream
	 * @throws IOException if a problem is encountered when reading the stream
	 */
	public static int countLines(IInputStreamProvider provider, String charset, IProgressMonitor monitor) throws IOException {
		// readLine also counts a last line with no terminator. "a\nb" gives 2, "a\n" gives 1, and
		// an empty stream gives 0.
		int count = 0;
		InputStream stream = provider.getInputStream(monitor);
		try{
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream, charset));
			while(null != streamReader.readLine()) {
				count++;
			}
			return count;
		}finally{
			stream.close();
		}
	}
	
	/**
     * Is an inputstream empty?
     * 
     * @param provider The input stream provider
     * @param monitor may be null
     * @return true is the stream is empty
     * @throws IOException if a problem is encountered when reading the stream
     */
    public static boolean isEmpty(IInputStreamProvider provider, IProgressMonitor monitor) throws IOException {
		InputStream fileContents = provider.getInputStream(monitor);
		boolean isEmpty = false;
		try {
		    // Reads at most one byte. The stream is closed whether or not the read succeeds.
		    isEmpty = fileContents.read() == -1;
		} finally {
			fileContents.close();
		}
		return isEmpty;
	}
	
	/**
	 * Write input stream to output stream
	 * @param tos an output stream
	 * @param inputStream an input stream
	 * @param monitor progress monitor. May be null.
	 * @return the number of bytes written
	 * @throws IOException if a problem is encountered when reading the stream
	 */
	public static int write(OutputStream tos, InputStream inputStream, IProgressMonitor monitor) throws IOException{
		// Neither stream is closed here. Each read sets the remaining work to 100 and then uses 50
		// of it, so each chunk advances the bar by half of what is left and it never reaches the
		// end.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		int totalBytesRead = 0;
		// Copies in 64 KiB chunks.
		byte[] nextRead = new byte[16*4096];
		int bytesRead = 0;
		while(bytesRead >= 0){
			// Cancellation is checked before every read, including the first.
			checkCanceled(progress);
			bytesRead = inputStream.read(nextRead);
			progress.setWorkRemaining(100);
			progress.worked(50);
			if(bytesRead > 0){
				tos.write(nextRead,0,bytesRead);
				totalBytesRead += bytesRead;
			}
		}
		return totalBytesRead;
	}
	
	/**
	 * Write input stream to output stream
	 * @param tos an output stream
	 * @param provider an input stream provider
	 * @param monitor progress monitor. May be null.
	 * @return the number of bytes written
	 * @throws IOException if a problem is encountered when reading the stream
	 */
	public static int write(OutputStream tos, IInputStreamProvider provider, IProgressMonitor monitor) throws IOException{
		// 100 of the 200 ticks cover opening the stream and the rest cover copying. Only the input
		// stream is closed.
		SubMonitor progress = SubMonitor.convert(monitor, 200);
		InputStream inputStream = provider.getInputStream(progress.newChild(100));
		try{
			return write(tos, inputStream, progress);
		}finally{
			inputStream.close();
		}
	}

	public static void checkCanceled(IProgressMonitor monitor) throws OperationCanceledException {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException("Operation cancelled by user"); //$NON-NLS-1$
		}
	}

	/**
	 * A byte by byte comparison of two streams. Extremely unoptimized. (For optimized digest computing streams are probably cheaper)
	 * @param inputStream1 stream 1
	 * @param inputStream2 stream 2
	 * @param monitor progress monitor
	 * @return true if the streams are equal
	 * @throws IOException if there's a problem reading from the streams
	 */
	public static boolean compareStreams(InputStream inputStream1, InputStream inputStream2, IProgressMonitor monitor) throws IOException {
		//TODO How does a progress monitor interact with streams? Can finding the available length use work units?
		BufferedInputStream bufferedInputStream1 = new BufferedInputStream(inputStream1, 4096);
		try {
			BufferedInputStream bufferedInputStream2 = new BufferedInputStream(inputStream2, 4096);
			try {	
				//TODO optimize this
				while (true) {
					int read1 = bufferedInputStream1.read();
					int read2 = bufferedInputStream2.read();
					// Bytes that differ, or one stream ending before the other (-1 against a
					// byte), mean the streams are unequal.
					if (read1 != read2) {
						return false;
					}
					// Reaching here means both returned -1 together, so the streams had the same
					// length.
					if (read1 == -1) {
						return true;
					}
				}		
			} finally {
				// Both streams are closed even when the comparison throws.
				bufferedInputStream2.close();
			}
		} finally {
			bufferedInputStream1.close();
		}
	}

	/**
	 * A byte by byte comparison of two streams. Extremely, extremely unoptimized. (For optimized digest computing streams are probably cheaper)
	 * @param streamProvider1 provider of stream 1
	 * @param streamProvider2 provider of stream 2
	 * @param monitor progress monitor
	 * @return true if the streams are equal
	 * @throws IOException if there's a problem reading from the streams
	 */
	public static boolean compareStreams(IInputStreamProvider streamProvider1, IInputStreamProvider streamProvider2, IProgressMonitor monitor) throws IOException {
		//TODO optimize this
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Ticks are split 10 for opening each stream and 80 for comparing. Both streams are closed
		// on every path.
		InputStream inputStream1 = streamProvider1.getInputStream(progress.newChild(10));
		try {
			InputStream inputStream2 = streamProvider2.getInputStream(progress.newChild(10));
			try {	
				return compareStreams(inputStream1, inputStream2, progress.newChild(80));		
			} finally {
				inputStream2.close();
			}
		} finally {
			inputStream1.close();
		}
	}
	
	/**
	 * Read the stream from the input stream and write it to the output stream
	 * @param outputStream the output stream
	 * @param inputStream the input stream
	 * @param monitor the progress monitor; may be null
	 * @throws IOException if a problem occurs reading or writing the streams
	 */
	public static void copyStream(OutputStream outputStream, InputStream inputStream, IProgressMonitor monitor) throws IOException {
		// Neither stream is closed. Cancellation is checked after each chunk has been written.
		SubMonitor progress = SubMonitor.convert(monitor);

		final byte[] buffer = new byte[8192];
	
		while (true) {
			int next = inputStream.read(buffer);
	
			if (next == -1) {
				return;
			}
	
			outputStream.write(buffer, 0, next);
	
			// Each chunk uses 1 of 10000 remaining ticks, so progress creeps without ever
			// finishing.
			progress.setWorkRemaining(10000);
			progress.worked(1);
	
			if (progress.isCanceled())
				throw new OperationCanceledException();
		}
	}

}
