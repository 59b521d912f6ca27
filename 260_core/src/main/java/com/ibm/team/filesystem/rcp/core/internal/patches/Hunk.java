package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.patches.CreatePatchUtil;
import com.ibm.team.filesystem.common.internal.patch.ByteArrayLines;
import com.ibm.team.filesystem.common.internal.patch.HunkRange;
import com.ibm.team.filesystem.common.internal.patch.RangeDifference;
import com.ibm.team.filesystem.rcp.core.internal.streams.HunkInputStream;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.filesystem.rcp.core.internal.streams.PatchResultInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.ByteArrayInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class is an abstraction of a <b>hunk</b> in a <i>patch</i>. A <i>patch</i> represents a multiple <i>hunks</i>
 * in a unidiff format file. Each hunk contains a diff in for a file in a specific location. The location is specified
 * in the additional info associated with a hunk as the start position. The Hunk represents text in a specific char
 * set. The default char set is the contents of the key <em>file.encoding</em> in the system properties and if none is
 * found the default is <i>ISO-8859-1</i>.
 */
public abstract class Hunk {

    /**
     * Create a patch that was stored with the load convention.
     * 
     * @param beforePath
     *            The path of the before state.
     * @param afterPath
     *            The path of the after state.
     * @param beforeDate
     *            The date of the before state.
     * @param afterDate
     *            The date of the after state.
     * @param hunks
     *            The sequential list of hunks that comprise the file patch.
     * @param header
     *            The header text of the patch.
     * @param monitor
     *            The progress monitor.
     */
    static public FilePatch createFilePatch(IPath beforePath, IPath afterPath, Date beforeDate, Date afterDate,
            List<Hunk> hunks, String header, IProgressMonitor monitor) throws FileSystemException,
            UnsupportedEncodingException, IOException {

        // One unit of work per hunk, so progress moves evenly across the list whatever each hunk's
        // size.
        SubMonitor progress = SubMonitor.convert(monitor, hunks.size());

        StringBuffer patchBuffer = new StringBuffer();

        patchBuffer.append(header);

        patchBuffer.append(CreatePatchUtil.getFilePatchHeader(beforePath, afterPath, beforeDate, afterDate));

        for (Hunk next : hunks) {

            // Each hunk's single unit is split into 100, and getHunkData consumes 40 of them.
            SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);

            // Contents are kept as raw bytes here. Each line is decoded later with that hunk's own
            // charset, so hunks with different charsets can share one patch.
            ByteArrayLines originalLines = new ByteArrayLines(next.getOriginalContents());
            ByteArrayLines finalLines = new ByteArrayLines(next.getPatchedContents());

            // Generate the hunk.
            StringBuffer hunkBuffer = getHunkData(next.getStartPosition(), originalLines, finalLines,
                    getCharset(next), iterationProgress.newChild(40));

            // Append the hunk.
            patchBuffer.append(hunkBuffer);
        }

        // Write the contents.
        String UTF8 = "UTF-8"; //$NON-NLS-1$
        // The text is already decoded to Strings, so the whole patch is encoded as UTF-8 whatever
        // the hunk charsets were. The storage is told UTF-8 so the parser decodes it the same way.
        IInputStreamProvider patchStream = new ByteArrayInputStreamProvider(patchBuffer.toString().getBytes(UTF8));
        IStorage patchStorage = new InputStreamStorage(patchStream, UTF8);
        FilePatch[] parsedPatch = FilePatchFactory.getFactory().parsePatch(patchStorage);

        // Only one file header was written, so the parser must yield exactly one file patch. Any
        // other count fails the assertion.
        Assert.isTrue(parsedPatch.length == 1);

        return parsedPatch[0];
    }

    /**
     * Get the character set that is being used for this hunk. If no hunk is found and the hunk is outside of a patch
     * then use the default charset that is specified by the default Java property.
     * 
     * @param hunk
     *            The hunk to find the charset.
     * @return The char set to use.
     * @throws FileSystemException
     *             If something went wrong.
     */
    static public String getCharset(Hunk hunk) throws FileSystemException {
        return getCharset(hunk.getCharset());
    }

    /**
     * Get a default charset if none is specified.
     * 
     * @param charset
     *            A char set to try first.
     * @return The default java char set or the given character set which ever is not null.
     */
    static public String getCharset(String charset) {
        // Only null falls back to the defaults. A non-null charset, even an empty one, is returned
        // unchanged.
        if (charset == null) {
            charset = System.getProperty("file.encoding"); //$NON-NLS-1$
            if (charset == null || charset.length() == 0)
                charset = "ISO-8859-1"; //$NON-NLS-1$
        }
        return charset;
    }

    /**
     * Get a list of hunks that make up the file patch.
     * 
     * @param filePatch
     *            The file patch class containing the hunks.
     * @param monitor
     *            The <code>IProgressMonitor</code> to report progress to.
     * @return the sequential list of hunks that make up this file patch.
     * @throws FileSystemException
     *             The hunks could not be read properly.
     */
    public static List<Hunk> getHunks(FilePatch filePatch, IProgressMonitor monitor) throws FileSystemException {
        // Budget of 100: 50 for applying the patch and 20 for the emptiness check.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Apply the patch to an empty file.
        IStorage emptyStorage = new InputStreamStorage(EmptyInputStreamProvider.getDefault());
        // Applied against an empty file, a hunk that only adds content succeeds and lands in the
        // result. Any hunk that needs existing lines comes back as a reject.
        FilePatchResult result = filePatch.apply(emptyStorage, progress.newChild(50));

        try {
            List<Hunk> hunks = NewCollection.arrayList();

            // If the original file was a creation hunk then create a creation hunk.
            // This is just the patched file contents.
            IInputStreamProvider patchedContents = new PatchResultInputStreamProvider(result, true);
            // A non-empty result means some hunk created content from nothing. That content
            // becomes one creation hunk, placed before the rejects so the list keeps its order.
            if (!InputStreamUtil.isEmpty(patchedContents, progress.newChild(20))) {
                hunks.add(Hunk.constructCreationHunk(FilePatchResult.getCharset(result), patchedContents));
            }

            Hunk rejects[] = result.getRejects();
            hunks.addAll(Arrays.asList(rejects));
            return hunks;
        } catch (IOException e) {
            // The failure is logged here before being wrapped, so callers receive a
            // FileSystemException, not the IOException.
            IStatus status = StatusUtil.newStatus(Hunk.class, e);
            StatusUtil.log(status);

            throw new FileSystemException(e);
        }
    }

    /**
     * Convert a java <code>InputStream</code> into a <code>Hunks</code>.
     * 
     * @param startPosition
     *            The start position of the hunk.
     * @param charset
     *            The charset that is being used for the hunk
     * @param originalContents
     *            The original contents from which the hunk was constructed.
     * @param patchedContents
     *            The patched contents from which this hunk was created.
     * @return The created hunk.
     * @throws IOException
     *             If there was an error while constructing and parsing the hunk.
     */
    public static Hunk constructHunkFrom(int startPosition, String charset, IInputStreamProvider originalContents,
            IInputStreamProvider patchedContents, IProgressMonitor monitor) throws IOException {

        // Budget of 100: 1 each for opening the two streams, 20 for the diff and 50 for re-reading
        // the hunk.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        StringBuffer patchBuffer = new StringBuffer();

        // Both sides use the same path and the current time. The header only has to make the text
        // a well-formed file patch for parsePatch.
        Date bogusDate = new Date();
        String bogusFilename = "tempfile.txt"; //$NON-NLS-1$
        IPath bogusPath = new Path(bogusFilename);

        // File information is bogus
        patchBuffer.append(CreatePatchUtil.getFilePatchHeader(bogusPath, bogusPath, bogusDate, bogusDate));

        ByteArrayLines originalLines = new ByteArrayLines(originalContents.getInputStream(progress.newChild(1)));
        ByteArrayLines finalLines = new ByteArrayLines(patchedContents.getInputStream(progress.newChild(1)));

        // Generate the hunk.
        StringBuffer hunkBuffer = getHunkData(startPosition, originalLines, finalLines, charset, progress.newChild(20));

        // Append the hunk.
        patchBuffer.append(hunkBuffer);

        // Unlike createFilePatch, this patch is encoded with the hunk's own charset. The storage
        // is given the same charset so decoding matches.
        IInputStreamProvider patchStream = new ByteArrayInputStreamProvider(patchBuffer.toString().getBytes(charset));
        IStorage patchStorage = new InputStreamStorage(patchStream, charset);
        try {
            FilePatch[] parsedPatch = FilePatchFactory.getFactory().parsePatch(patchStorage);
            Assert.isTrue(parsedPatch.length == 1);
            FilePatch filePatch = parsedPatch[0];

            // Now patch the filepatch with the file to get the hunk back so that we create no more hunks than what the
            // end user can apply. That is we constructed a hunk that
            // can be applied to the file passed in. If the user makes modifications in his own editor.
            // We need to check to make sure we have processed the file correctly so
            IInputStreamProvider targetFile;
            // The target file is chosen so that the single generated hunk fails to apply and is
            // returned as a reject. That is how the parsed Hunk object is obtained.
            if (originalLines.numLines() == 0) {
                // The original file looks like a creation so prepare for that situation by creating a file that will
                // have a hunk after patching.
                targetFile = new ByteArrayInputStreamProvider("temp contents/n".getBytes(charset)); //$NON-NLS-1$
            } else {
                // The original file was not believed to be a creation so check that hypothesis by passing in an
                // emptyfile hoping that we have a hunk that represents that.
                targetFile = EmptyInputStreamProvider.getDefault();
            }

            IStorage tempFile = new InputStreamStorage(targetFile, charset);
            Hunk[] rejects = filePatch.getHunks(tempFile, progress.newChild(50));

            // One hunk was written, so exactly one reject is expected. Any other count fails the
            // assertion.
            Assert.isTrue(rejects.length == 1);

            return rejects[0];
        } catch (FileSystemException e) {
            // We have something wrong with the file like it can't be read probably.
            Throwable cause = StatusUtil.getCause(e);
            // The original I/O error is unwrapped so callers see it. Any other failure becomes an
            // IOException with no message.
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            // There was a general error so pass on that message.
            throw new IOException();
        }
    }

    /**
     * Generate the contents for the hunk.
     * 
     * @param startPosition
     *            The startPosition of the hunk.
     * @param originalLines
     *            The original contents from which the hunk was constructed.
     * @param finalLines
     *            The patched contents from which this hunk was created.
     * @param charset
     *            The charset that is being used for the hunk
     * @return The Hunk String created from the arguments.
     */
    private static StringBuffer getHunkData(int startPosition, ByteArrayLines originalLines, ByteArrayLines finalLines,
            String charset, IProgressMonitor monitor) throws UnsupportedEncodingException {

        // Generate the hunk from the information in the hunk.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        StringBuffer hunkBuffer = new StringBuffer();

        // Both sides start at the same position, and the lengths are the full line counts. For
        // example, start 3 with 2 original and 4 final lines describes the whole of both inputs.
        HunkRange range = new HunkRange(startPosition, originalLines.numLines(), startPosition, finalLines.numLines());

        hunkBuffer.append(range.toString() + "\n"); //$NON-NLS-1$
        // Ranges come from a line-level LCS, and a kind of 0 marks an unchanged range. Half of the
        // budget is counted as done once the diff is computed.
        RangeDifference[] diff = originalLines.lcs(finalLines).getRanges();
        progress.worked(50);

        for (int i = 0; i < diff.length; i++) {
            RangeDifference rangeDifference = diff[i];

            // Kind 0 is an unchanged range.
            if (rangeDifference.kind() == 0) {

                // No separator is appended after a line. The bytes from get must carry their own
                // line end, which is why the marker below begins with a newline.
                for (int count = 0; count < rangeDifference.leftLength(); count++) {
                    int line = count + rangeDifference.leftStart();

                    // We should handle the no newline case here but have not.
                    hunkBuffer.append(" " + new String(originalLines.get(line), charset)); //$NON-NLS-1$
                }
            } else {
                // Within one changed range, all removed lines are written before any added lines,
                // as the unified format expects.
                for (int count = 0; count < rangeDifference.leftLength(); count++) {
                    int line = count + rangeDifference.leftStart();

                    hunkBuffer.append("-" + new String(originalLines.get(line), charset)); //$NON-NLS-1$
                    // The marker follows only the last line of a file that lacks a trailing
                    // newline.
                    if (!originalLines.hasTrailingNL() && line == originalLines.numLines() - 1) {
                        hunkBuffer.append("\n\\ No newline at end of file\n"); //$NON-NLS-1$
                    }
                }

                for (int count = 0; count < rangeDifference.rightLength(); count++) {
                    int line = count + rangeDifference.rightStart();

                    hunkBuffer.append("+" + new String(finalLines.get(line), charset)); //$NON-NLS-1$
                    if (!finalLines.hasTrailingNL() && line == finalLines.numLines() - 1) {
                        hunkBuffer.append("\n\\ No newline at end of file\n"); //$NON-NLS-1$
                    }
                }
            }
        }
        return hunkBuffer;
    }

    /**
     * Load the text from the stream. Caution is to be taken to make sure that the file is in text and not binary.
     * 
     * @param charset
     *            The charset to use.
     * @param patchedContents
     *            The contents to read.
     * @param monitor
     *            The progress monitor with which to monitor progress
     * @return The list of strings that represents the contents of the file
     * @throws IOException
     *             general error
     */
    public static List<String> parseAsText(String charset, IInputStreamProvider patchedContents,
            IProgressMonitor monitor) throws IOException {

        // Opening the stream gets 5 of the 100 units and reading gets 95.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        InputStream finalContentsStream = patchedContents.getInputStream(progress.newChild(5));

        List<String> finalLines = parseAsText(charset, finalContentsStream, progress.newChild(95));
        return finalLines;
    }

    /**
     * Parse the text from an inpust stream.
     * 
     * @param charset
     *            The character set
     * @param finalContentsStream
     *            The input stream
     * @param monitor
     *            The progress monitor.
     * @return A list of the lines for input in the file.
     * @throws UnsupportedEncodingException
     *             In the event of an error.
     * @throws IOException
     *             Reading errors.
     */
    public static List<String> parseAsText(String charset, InputStream finalContentsStream, IProgressMonitor monitor)
            throws UnsupportedEncodingException, IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Parse the text simply into the patched contents buffer.
        InputStreamReader finalReader = new InputStreamReader(finalContentsStream, charset);
        BufferedReader finalBufReader = new BufferedReader(finalReader);

        String nextLine = null;
        List<String> finalLines = NewCollection.arrayList();
        do {
            // readLine strips \n, \r and \r\n, so the returned lines carry no terminators. Whether
            // the last line had one is not kept.
            nextLine = finalBufReader.readLine();
            // The line count is unknown, so each line takes 2% of what remains. After two lines
            // about 3.96 of 100 is done, and the bar never reaches the end.
            progress.setWorkRemaining(100);
            progress.worked(2);
            if (nextLine != null) {
                finalLines.add(nextLine);
            }
        } while (nextLine != null);

        // The caller's stream is closed here on a normal return.
        finalContentsStream.close();
        return finalLines;
    }

    /**
     * Convert a creation <code>InputStream</code> into a <code>Hunks</code>.
     * 
     * @param charset
     *            The charset that is being used for the hunk
     * @param finalContents
     *            The patched contents from which this hunk was created.
     * @return The created hunk.
     */
    public static Hunk constructCreationHunk(String charset, IInputStreamProvider finalContents) throws IOException {
        // The original contents are empty and the final contents are the patched contents.
        return constructHunkFrom(0, charset, EmptyInputStreamProvider.getDefault(), finalContents, null);
    }

    /**
     * Load hunks from an input stream.
     * 
     * @param br
     *            The buffered reader to use
     * @param monitor
     *            The progress monitor to use
     * @return The hunk loaded
     * @throws IOException
     *             A general error
     */
    public static Hunk load(BufferedReader br, IProgressMonitor monitor) throws IOException {

        // The layout mirrors store: range line, charset, start position, the before lines, then
        // the after lines.
        String lineRanges = NullUtil.safeString(br.readLine());
        String charset = NullUtil.safeString(br.readLine());

        // An empty charset line is reported as an empty hunk and nothing further is read.
        if (charset.equals("")) { //$NON-NLS-1$
            throw new IOException("Empty hunk detected"); //$NON-NLS-1$
        }

        int startLine = 0;
        try {
            // parseInt throws NumberFormatException on null or non-numeric text, so a missing or
            // bad start line becomes 0.
            startLine = Integer.parseInt(br.readLine());
        } catch (NumberFormatException e) {
            startLine = 0;
        }
        // Only the two lengths of the range are used here. The start position comes from the
        // separate line read above.
        HunkRange range = HunkRange.fromString(lineRanges);

        StringBuffer beforeLines = new StringBuffer();

        for (int idx = 0; idx < range.getBeforeLength(); idx++) {
            // readLine removed the terminators, so "\n" is added back and every line ends with a
            // newline, including the last one.
            beforeLines.append(NullUtil.safeString(br.readLine()) + "\n"); //$NON-NLS-1$
        }

        StringBuffer afterLines = new StringBuffer();

        for (int idx = 0; idx < range.getAfterLength(); idx++) {
            afterLines.append(NullUtil.safeString(br.readLine()) + "\n"); //$NON-NLS-1$
        }

        // The text is encoded with the stored charset, and the hunk is rebuilt by diffing the
        // before and after contents.
        return constructHunkFrom(startLine, charset, new ByteArrayInputStreamProvider(beforeLines.toString().getBytes(
                charset)), new ByteArrayInputStreamProvider(afterLines.toString().getBytes(charset)), monitor);
    }

    /**
     * Store the hunk in a form that is then loadable with @link {@link #load(BufferedReader, IProgressMonitor)}
     * 
     * @param hunk
     *            The hunk that is to be saved.
     * @param bw
     *            The buffered writer to use on the output.
     * @param monitor
     *            The progress monitor to monitor the progress on the save.
     * @throws FileSystemException
     *             A generic error if the file could not be changed.
     */
    public static void store(Hunk hunk, Writer bw, IProgressMonitor monitor) throws FileSystemException {

        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // The write order below must match the read order in load.
        String charSet = Hunk.getCharset(hunk);

        IInputStreamProvider originalContents = new HunkInputStream(hunk, false);
        IInputStreamProvider patchedContents = new HunkInputStream(hunk, true);

        try {
            List<String> beforeBuffer = Hunk.parseAsText(charSet, originalContents, progress.newChild(50));
            List<String> afterBuffer = Hunk.parseAsText(charSet, patchedContents, progress.newChild(50));

            // The lengths are the line counts from parseAsText. load reads exactly that many lines
            // for each side, so the counts and the written lines must agree.
            HunkRange range = new HunkRange(hunk.getStartPosition(), beforeBuffer.size(), hunk.getStartPosition(),
                    afterBuffer.size());
            bw.write(range.toString() + "\n"); //$NON-NLS-1$
            bw.write(charSet + "\n"); //$NON-NLS-1$
            bw.write(hunk.getStartPosition() + "\n"); //$NON-NLS-1$
            for (String line : beforeBuffer) {
                bw.write(line + "\n"); //$NON-NLS-1$
            }

            for (String line : afterBuffer) {
                bw.write(line + "\n"); //$NON-NLS-1$
            }
        } catch (IOException e) {
            throw new FileSystemException(e);
        }

    }

    /**
     * Hunk is considered to be a creation if <strong>both</strong> the before state is empty and it has a start
     * position of zero.
     * 
     * @param theHunk
     *            A hunk to check to see if it is a creation hunk
     * @param monitor
     *            A progress monitor to use.
     * @return true if we can determine that the hunks before state was empty and starts at zero position
     * @throws IOException 
     */
    public static boolean isCreation(Hunk theHunk, IProgressMonitor monitor) throws IOException {

        IInputStreamProvider beforeStream = new HunkInputStream(theHunk, false);

        boolean beforeStateEmpty = InputStreamUtil.isEmpty(beforeStream, monitor);
        // An empty before state alone is not enough: the hunk must also start at position 0.
        if (beforeStateEmpty && theHunk.getStartPosition() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Hunk is considered to be a deletion if <strong>both</strong> the after state is empty and it has a start
     * position of zero.
     * 
     * @param theHunk
     *            A hunk to check to see if it is a deletion hunk
     * @param monitor
     *            A progress monitor to use.
     * @return true if we can determine that the hunks after state was empty and starts at zero position
     * @throws IOException 
     */
    public static boolean isDeletion(Hunk theHunk, IProgressMonitor monitor) throws IOException {

        IInputStreamProvider afterStream = new HunkInputStream(theHunk, true);

        boolean afterStateEmpty = InputStreamUtil.isEmpty(afterStream, monitor);
        // As with creation, both conditions must hold. An empty after state at any other position
        // does not count as a deletion.
        if (afterStateEmpty && theHunk.getStartPosition() == 0) {
            return true;
        }
        return false;
    }

    /**get the label of the hunk
     * @return the label
     */
    public abstract String getLabel();

    /**get the position at which this line needs to be applied
     * @return
     */
    public  abstract int getStartPosition();

    /**get a stream of the contents of the file that existed before this hunk applied
     * @return
     */
    public abstract InputStream getOriginalContents();

    /**get a stream of the contents of the patched file by this hunk
     * @return
     */
    public abstract InputStream getPatchedContents();

    /**get the character set used by this hunk
     * @return
     * @throws FileSystemException 
     */
    public abstract String getCharset() throws FileSystemException;
}
