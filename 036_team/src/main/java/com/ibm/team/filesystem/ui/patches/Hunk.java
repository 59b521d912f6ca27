package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.common.internal.patch.ByteArrayLines;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
import com.ibm.team.filesystem.common.internal.patch.HunkRange;
import com.ibm.team.filesystem.common.internal.patch.RangeDifference;
import com.ibm.team.internal.filesystem.ui.streams.ByteArrayInputStreamProvider;
import com.ibm.team.internal.filesystem.ui.streams.EmptyInputStreamProvider;
import com.ibm.team.internal.filesystem.ui.streams.HunkInputStream;
import com.ibm.team.internal.filesystem.ui.streams.InputStreamStorage;
import com.ibm.team.internal.filesystem.ui.streams.InputStreamUtil;
import com.ibm.team.internal.filesystem.ui.streams.PatchResultInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.compare.patch.ApplyPatchOperation;
import org.eclipse.compare.patch.IFilePatch;
import org.eclipse.compare.patch.IFilePatchResult;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.compare.patch.PatchConfiguration;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Utility class for creating and manipulating IHunks
 */
public final class Hunk {
	private Hunk() {
		// Prevent instantiation
	}

	/**
	 * Create a file patch from a list of hunks
	 * @param oldFilePath the before side path for the filepatch
	 * @param newFilePath the after side path for the filepatch
	 * @param oldFileDate the before side time stamp
	 * @param newFileDate the after side time stamp
	 * @param hunks the list of IHunks which will constitute the content of the resulting file patch
	 * @param header the optional header for the file patch
	 * @param theMonitor the progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @return IFilePatch data structure
	 */
	public static IFilePatch createFilePatch(IPath oldFilePath, IPath newFilePath, Date oldFileDate, Date newFileDate,
			List<IHunk> hunks, String header, IProgressMonitor theMonitor) throws CoreException, UnsupportedEncodingException, IOException {
		// One unit of work per hunk; each unit is split into 100, of which building the hunk text
		// takes 40.
		final SubMonitor progress = SubMonitor.convert(theMonitor, hunks.size());
		
		StringBuffer patchBuffer = new StringBuffer();
		// The text is the header, then one file header, then each hunk's body in list order.
		patchBuffer.append(header);
		String fileHeader =	CreatePatchUtil.getFilePatchHeader(oldFilePath, newFilePath, oldFileDate, newFileDate);
		patchBuffer.append(fileHeader);
		
		for (Iterator<IHunk> iterator = hunks.iterator(); iterator.hasNext();) {
			final IHunk next = iterator.next();
			final SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
						
			// Each hunk's before and after lines are rebuilt from its own contents and charset,
			// and its start position is kept.
			ByteArrayLines originalLines = new ByteArrayLines(next.getOriginalContents());
			ByteArrayLines finalLines = new ByteArrayLines(next.getPatchedContents());
			StringBuffer hunkBuffer = getHunkData(next.getStartPosition(), originalLines, finalLines, next.getCharset(), iterationProgress.newChild(40));
	
			patchBuffer.append(hunkBuffer);
		}
		
		// The whole text is encoded as UTF-8 and the storage is told the same charset, so parsing
		// reads back exactly what was written.
		final IInputStreamProvider patchStream = new ByteArrayInputStreamProvider(patchBuffer.toString().getBytes("UTF-8")); //$NON-NLS-1$
		final IStorage patchStorage = new InputStreamStorage(patchStream, "UTF-8"); //$NON-NLS-1$
		
		IFilePatch[] parsedPatch = ApplyPatchOperation.parsePatch(patchStorage);
		// The text carries a single file header, so exactly one file patch must come back.
		Assert.isTrue(parsedPatch.length == 1);

		return parsedPatch[0];
	}
	
	/**
	 * Get the List of hunks which are needed to represent the differences contained in the file patch.
	 * @param fileDiff the file patch; must not be <code>null</code>
	 * @param patchConfiguration the configuration to use when extracting the hunks; must not be <code>null</code>
	 * @param theMonitor the progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @return a list of Hunks
	 */
	@SuppressWarnings("unchecked")
	public static List<IHunk> getHunks(IFilePatch fileDiff, PatchConfiguration patchConfiguration, IProgressMonitor theMonitor) throws CoreException {
	  	// Applying to an empty file lets any hunk that only adds lines succeed, while hunks that
	  	// need existing lines are rejected. The result lists the creation hunk first, if any, and
	  	// then the rejects.
	  	final SubMonitor progress = SubMonitor.convert(theMonitor, 100);

	  	// Get a hunk to represent the addition by applying the patch to an empty input stream
	  	IStorage emptyStorage = new InputStreamStorage(EmptyInputStreamProvider.getDefault());
	  	IFilePatchResult result = fileDiff.apply(emptyStorage, patchConfiguration, progress.newChild(50));
	  	
	  	try {
	  		List<IHunk> hunks = (List<IHunk>) NewCollection.arrayList();
			
	  		// true selects the after side of the result.
	  		IInputStreamProvider patchedContents = new PatchResultInputStreamProvider(result, true /*after*/);
			
	  		// A creation hunk is added only when applying produced content, so a patch whose hunks
	  		// are all rejected yields only the rejects.
	  		if (!InputStreamUtil.isEmpty(patchedContents, progress.newChild(20))) {
	  			hunks.add(Hunk.constructCreationIHunk(result.getCharset(), patchedContents));
			}

	  		IHunk[] rejects = result.getRejects();
	  		hunks.addAll((Collection<? extends IHunk>) Arrays.asList(rejects));
	  		
	  		return hunks;
	  	} catch (IOException e) {
	  		// IOException is logged and rethrown as a CoreException, so callers see one exception
	  		// type.
	  		IStatus status =StatusUtil.newStatus(Hunk.class, e);
	  		StatusUtil.log(status);
	  		throw new CoreException(status);
		}
	}
	
	/**
	 * Construct a single hunk from the given information.
	 * @param startPosition the approximate line at which the hunk will begin
	 * @param charset the charset used to encode the contents
	 * @param originalContents the before side contents of the hunk
	 * @param patchedContents the after side contents of the hunk
	 * @param theMonitor the progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @return a new instance of IHunk
	 * @throws IOException if an error occurred while reading the contents or building the hunk
	 */
	public static IHunk constructIHunkFrom(int startPosition, String charset, IInputStreamProvider originalContents, IInputStreamProvider patchedContents, IProgressMonitor theMonitor) throws IOException {
		// An IHunk is obtained by writing one-hunk patch text with a placeholder file name and
		// identical timestamps, parsing it, and taking the hunk back as a reject.
		final SubMonitor progress = SubMonitor.convert(theMonitor, 100);
	
		StringBuffer patchBuffer = new StringBuffer();
		Date oldFileDate =  new Date();
		Date newFileDate =  oldFileDate;
		String filename = "tempfile.txt"; //$NON-NLS-1$
		IPath tempPath = new Path(filename);
		String fileHeader =	CreatePatchUtil.getFilePatchHeader(tempPath, tempPath, oldFileDate, newFileDate);
		patchBuffer.append(fileHeader);
		
		ByteArrayLines originalLines = new ByteArrayLines(originalContents.getInputStream(progress.newChild(1)));
		ByteArrayLines finalLines = new ByteArrayLines(patchedContents.getInputStream(progress.newChild(1)));
		StringBuffer hunkBuffer = getHunkData(startPosition, originalLines, finalLines, charset, progress.newChild(20));
	
		patchBuffer.append(hunkBuffer);
		// The text is encoded in the caller's charset and read with the same charset, so the round
		// trip keeps the content.
		final IInputStreamProvider patchStream = new ByteArrayInputStreamProvider(patchBuffer.toString().getBytes(charset));
		final IStorage patchStorage = new InputStreamStorage(patchStream, charset);
		try {
			IFilePatch[] parsedPatch = ApplyPatchOperation.parsePatch(patchStorage);
			Assert.isTrue(parsedPatch.length == 1);
	
			IFilePatch filePatch = parsedPatch[0];
			
			IInputStreamProvider targetFile;
			
			// With an empty before side, the hunk would apply cleanly to an empty file, so a
			// non-empty target is used; otherwise an empty target is enough to make the before
			// lines fail to match.
			if (originalLines.numLines() == 0) {
				String contentsString = "temp contents/n"; //$NON-NLS-1$
				targetFile = new ByteArrayInputStreamProvider(contentsString.getBytes(charset));
			} else {
				targetFile = EmptyInputStreamProvider.getDefault();
			}
			IStorage tempFile = new InputStreamStorage(targetFile, charset);
	
			// Apply the patch to a target it cannot match, so that the single hunk comes back as a reject
			IFilePatchResult result = filePatch.apply(tempFile, new PatchConfiguration(), progress.newChild(50));
			
			IHunk[] rejects = result.getRejects();
			// The text holds exactly one hunk, so exactly one reject is expected.
			Assert.isTrue(rejects.length == 1);

			return rejects[0];
		} catch (CoreException e) {
			// Any IOException cause is unwrapped and rethrown, and every other failure becomes a
			// bare IOException, so this method only throws IOException.
			final Throwable cause = StatusUtil.getCause(e);			
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IOException();
		}
	}
	
	/**
	 * Builds a hunk body: a range line with both sides starting at startPosition, then every line
	 * prefixed with ' ', '-' or '+'. For example, start 5 with 3 before lines and 4 after lines.
	 * No separator is added, so each line's bytes carry their own terminator.
	 */
	private static StringBuffer getHunkData(int startPosition, ByteArrayLines originalContents, ByteArrayLines finalContents, String charset, IProgressMonitor theMonitor) throws UnsupportedEncodingException {
		final SubMonitor progress = SubMonitor.convert(theMonitor, 100);
		StringBuffer hunkBuffer = new StringBuffer();

		HunkRange range = new HunkRange(startPosition, originalContents.numLines(), startPosition, finalContents.numLines());
		hunkBuffer.append(range.toString() +"\n"); //$NON-NLS-1$
	
		RangeDifference[] diff = originalContents.lcs(finalContents).getRanges();
		progress.worked(50);
		
		for (int i = 0; i < diff.length; i++) {
			final RangeDifference rangeDifference = diff[i];
			// kind 0: unchanged range
			if (rangeDifference.kind() == 0) {
				// Unchanged ranges are equal on both sides, so they are taken from the left side
				// only.
				for (int count = 0; count < rangeDifference.leftLength(); count++) {
					final int line = count + rangeDifference.leftStart();
					hunkBuffer.append(" " +new String(originalContents.get(line), charset)); //$NON-NLS-1$
				}
			} else {
				for (int count = 0; count < rangeDifference.leftLength(); count++) {
					final int line = count + rangeDifference.leftStart();
					hunkBuffer.append("-" +new String(originalContents.get(line), charset)); //$NON-NLS-1$
					// The marker follows only the very last line of a side with no trailing
					// newline; with 3 lines, that is index 2. It starts with \n because that line
					// has no terminator of its own.
					if (!originalContents.hasTrailingNL()) {
						if (line == (originalContents.numLines() - 1)) {
							hunkBuffer.append("\n\\ No newline at end of file\n"); //$NON-NLS-1$
						}
					}
				}
				for (int count = 0; count < rangeDifference.rightLength(); count++) {
					final int line = count + rangeDifference.rightStart();
					hunkBuffer.append("+" +new String(finalContents.get(line), charset)); //$NON-NLS-1$
					if (!finalContents.hasTrailingNL()) {
						if (line == (finalContents.numLines() - 1)) {
							hunkBuffer.append("\n\\ No newline at end of file\n"); //$NON-NLS-1$
						}
					}
				}
			}
		}
	
		return hunkBuffer;
	}
	
	/**
	 * Parse the given input stream and store it into a list of strings.
	 * @param charset the charset of the content of the input stream
	 * @param patchedContents an input stream provider for the contents to parse
	 * @param theMonitor the progress monitor to use when reading from the input stream. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @return a list of strings representing the input stream
	 * @throws IOException if an error occur while reading from the input stream.
	 */
	public static List<String> parseAsText(String charset, IInputStreamProvider patchedContents, IProgressMonitor theMonitor) throws IOException {
		// Opening the stream takes 5 of the work and reading takes 95.
		final SubMonitor progress = SubMonitor.convert(theMonitor, 100);
		InputStream finalContentsStream = patchedContents.getInputStream(progress.newChild(5));
		List<String> finalLines = parseAsText(charset, finalContentsStream, progress.newChild(95));
		return finalLines;
	}

	/**
	 * Parse the given input stream and store it into a list of strings.
	 * @param charset the charset of the content of the input stream
	 * @param finalContentsStream the input stream to parse
	 * @param theMonitor the progress monitor to use when reading from the input stream. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @return a list of strings representing the input stream
	 * @throws UnsupportedEncodingException if the given charset is not known
	 * @throws IOException if an error occurred while reading from the input stream
	 */
	public static List<String> parseAsText(String charset, InputStream finalContentsStream, IProgressMonitor theMonitor) throws UnsupportedEncodingException, IOException {
		final SubMonitor progress = SubMonitor.convert(theMonitor, 100);
		// readLine splits on \n, \r or \r\n and drops the terminator. An unterminated last line is
		// still returned, and an empty stream gives an empty list.
		InputStreamReader finalReader = new InputStreamReader(finalContentsStream, charset);
		BufferedReader finalBufReader = new BufferedReader(finalReader);
		
		List<String> finalLines = (List<String>) NewCollection.arrayList();
		String nextLine;
		do {
			nextLine = finalBufReader.readLine();
			// The line count is unknown, so each line uses 2% of whatever work remains. The bar
			// moves on every line but never reaches the end before reading stops.
			progress.setWorkRemaining(100);
			progress.worked(2);
			if (nextLine != null) {
				finalLines.add(nextLine);
			}
		} while (nextLine != null);

		// Closing the underlying stream is enough, because the readers hold no other resource.
		finalContentsStream.close();

		return finalLines;
	}
	
	/**
	 * Construct an IHunk for an entire file creation.
	 * @param charset the charset used when encoding the contents
	 * @param fileContents the contents of the new file
	 * @return a new instance of IHunk
	 * @throws IOException if an error occurred while reading the contents
	 */
	public static IHunk constructCreationIHunk(String charset, IInputStreamProvider fileContents) throws IOException {
		// A whole-file creation is a hunk at line 0 whose before side is empty and whose after
		// side is the entire contents.
		return constructIHunkFrom(0, charset, EmptyInputStreamProvider.getDefault(), fileContents, (IProgressMonitor) null);
	}

	/**
	 * Load a hunk from a buffered reader
	 * @param br the buffered reader
	 * @param theMonitor the progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @return a new instance of IHunk
	 * @throws IOException if an error occurred while reading from the input stream
	 */
	public static IHunk load(BufferedReader br, IProgressMonitor theMonitor) throws IOException {
		// Reads the layout written by store: range line, charset line, start position line, then
		// the before lines and the after lines, with counts taken from the range. A non-numeric
		// position throws NumberFormatException.
		String lineRanges = br.readLine();
		String charset = br.readLine();
		String hunkPositionString = br.readLine();
		int startLine = Integer.parseInt(hunkPositionString);
		HunkRange range = HunkRange.fromString(lineRanges);

		StringBuffer beforeLines = new StringBuffer();
		for (int idx = 0; idx < range.getBeforeLength(); idx++) {
			String line = br.readLine();
			// Each line is given back a \n, so the rebuilt contents always end with a newline.
			beforeLines.append(line + "\n"); //$NON-NLS-1$
		}
		StringBuffer afterLines = new StringBuffer();
		for (int idx = 0; idx < range.getAfterLength(); idx++) {
			String line = br.readLine();
			afterLines.append(line + "\n"); //$NON-NLS-1$
		}

		IHunk hunk = Hunk.constructIHunkFrom(startLine, charset, new ByteArrayInputStreamProvider(beforeLines.toString().getBytes(charset)), new ByteArrayInputStreamProvider(afterLines.toString().getBytes(charset)), theMonitor);
		return hunk;
	}

	/**
	 * Store the given hunk within a buffered writer.
	 * @param hunk the hunk to store
	 * @param bw the buffered writer which will receive the hunk
	 * @param theMonitor the progress monitor to use for reporting progress to the user. It is the caller's responsibility to call done() on the given monitor. Accepts <code>null</code>, indicating that no progress should be
	 *            reported and that the operation cannot be canceled.
	 * @throws CoreException if an error occurred while reading the hunk or writing to the buffered writer
	 */
	public static void store(IHunk hunk, BufferedWriter bw, IProgressMonitor theMonitor) throws CoreException {
	  	// Writes the layout that load reads. The range lengths are the line counts after
	  	// splitting, so load consumes exactly these lines, and every line ending is written as \n.
	  	final SubMonitor progress = SubMonitor.convert(theMonitor, 100);

	  	String charSet = hunk.getCharset();
		// false selects the before side and true the after side.
		IInputStreamProvider originalContents = new HunkInputStream(hunk, false);
		IInputStreamProvider patchedContents = new HunkInputStream(hunk, true);
		try {
			List<String> beforeBuffer = parseAsText(charSet, originalContents, progress.newChild(50));
			List<String> afterBuffer = parseAsText(charSet, patchedContents, progress.newChild(50));
	
			HunkRange range = new HunkRange(hunk.getStartPosition(), beforeBuffer.size(), hunk.getStartPosition(), afterBuffer.size());
			
			bw.write(range.toString()+"\n"); //$NON-NLS-1$
			bw.write(charSet+"\n"); //$NON-NLS-1$
			// The start position is also written on its own line, and load takes the start line
			// from there rather than from the range.
			bw.write(hunk.getStartPosition()+""+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (Iterator<String> iterator = beforeBuffer.iterator(); iterator.hasNext();) {
				String line = iterator.next();
				bw.write(line +"\n"); //$NON-NLS-1$
			}
			for (Iterator<String> iterator = afterBuffer.iterator(); iterator.hasNext();) {
				String line = iterator.next();
				bw.write(line +"\n"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new CoreException(StatusUtil.newStatus(Hunk.class, e));
		}
	}
}
