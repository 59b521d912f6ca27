package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.common.internal.patch.ByteArrayLines;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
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
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A {@link Hunk} describes a change to a particular file. Multiple {@link Hunk}s
 * describe the specific changes in different areas of the file.
 * 
 */
public abstract class Hunk {

    /**
     * Creates file patch from list of hunks
     * 
     * @param beforePath
     * @param afterPath
     * @param beforeDate
     * @param afterDate
     * @param hunks
     * @param header
     *            Text placed at the start of the patch.
     * @param monitor
     *            the monitor
     * @return the file patch
     * @throws CoreException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public static FilePatch createFilePatch(IPath beforePath, IPath afterPath, Date beforeDate, Date afterDate, List<Hunk> hunks, String header, IProgressMonitor monitor) throws CoreException,
            UnsupportedEncodingException, IOException {
        // One unit per hunk. Each unit is split into 100, of which building the hunk text takes
        // 40.
        SubMonitor progress = SubMonitor.convert(monitor, hunks.size());

        StringBuffer patchBuffer = new StringBuffer();
        // The caller's header comes first, then exactly one file header, then the hunks in list
        // order.
        patchBuffer.append(header);
        patchBuffer.append(CreatePatchUtil.getFilePatchHeader(beforePath, afterPath, beforeDate, afterDate));

        Iterator<Hunk> it = hunks.iterator();
        while (it.hasNext()) {
            Hunk next = it.next();
            SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);

            // Add the hunk to the buffer
            ByteArrayLines originalLines = new ByteArrayLines(next.getOriginalContents());
            ByteArrayLines finalLines = new ByteArrayLines(next.getPatchedContents());
            String charset = getCharset(next);
            StringBuffer hunkBuffer = getHunkData(next.getStartPosition(), originalLines, finalLines, charset, iterationProgress.newChild(40));
            patchBuffer.append(hunkBuffer);
        }

        // The whole patch text is encoded as UTF-8 and the storage declares the same charset, so
        // the parser decodes it back. Each hunk's lines were already decoded with that hunk's own
        // charset.
        IInputStreamProvider patchStream = new ByteArrayInputStreamProvider(patchBuffer.toString().getBytes("UTF-8")); //$NON-NLS-1$
        IStorage patchStorage = new InputStreamStorage(patchStream, "UTF-8"); //$NON-NLS-1$
        FilePatch[] parsedPatch = FilePatchFactory.getFactory().parsePatch(patchStorage);
        // The buffer holds a single file header, so parsing must yield exactly one file patch.
        Assert.isTrue(parsedPatch.length == 1);
        return parsedPatch[0];
    }

    /**
     * Returns the charset of the hunk or default system charset if none is found.
     * 
     * @return {@link String} name of the charset
     */
    public static String getCharset(Hunk next) throws CoreException {
        return getCharset(next.getCharset());
    }

    /**
     * Only null falls back: first to the file.encoding property, then to ISO-8859-1 if that is
     * missing or empty. A non-null name, even an empty one, is returned unchanged.
     */
    public static String getCharset(String charsetName) {
        String useCharset = charsetName;
        if (useCharset == null) {
            useCharset = System.getProperty("file.encoding"); //$NON-NLS-1$
            if (useCharset == null || useCharset.length() == 0)
                useCharset = "ISO-8859-1"; //$NON-NLS-1$
        }
        return useCharset;
    }

    /**
     * Decomposes a file patch into its component hunks.
     * 
     * @param filePatch
     */
    public static List<Hunk> getHunks(FilePatch filePatch, IProgressMonitor monitor) throws CoreException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // The patch is applied to empty content. Whatever applies becomes a single creation hunk,
        // and every hunk that does not apply is returned as a reject.
        IStorage emptyStorage = new InputStreamStorage(EmptyInputStreamProvider.getDefault());
        FilePatchResult result = filePatch.apply(emptyStorage, progress.newChild(50));

        try {
            List<Hunk> hunks = NewCollection.<Hunk> arrayList();
            IInputStreamProvider patchedContents = new PatchResultInputStreamProvider(result, true);
            // No creation hunk is added when applying produced no content.
            if (!InputStreamUtil.isEmpty(patchedContents, progress.newChild(20))) {
                hunks.add(constructCreationHunk(FilePatchResult.getCharset(result), patchedContents));
            }
            Hunk[] rejects = result.getRejects();
            hunks.addAll(Arrays.asList(rejects));
            return hunks;
        } catch (IOException e) {
            IStatus s = StatusUtil.newStatus(Hunk.class, e);
            StatusUtil.log(s);
            throw new CoreException(s);
        }
    }

    /**
     * Builds a one-hunk patch text, parses it, then applies it to a target chosen so the hunk
     * comes back as the single reject, which is returned.
     */
    public static Hunk constructHunkFrom(int startPosition, String charset, IInputStreamProvider original,
            IInputStreamProvider patched, IProgressMonitor monitor) throws IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        StringBuffer patchBuffer = new StringBuffer();
        // Name and date only fill the file header; just the hunk body is used.
        Date bogusDate = new Date();
        String bogusFilename = "tempfile.txt"; //$NON-NLS-1$
        IPath bogusPath = new Path(bogusFilename);

        // Add the patch header
        patchBuffer.append(CreatePatchUtil.getFilePatchHeader(bogusPath, bogusPath, bogusDate, bogusDate));

        // add the hunk data
        ByteArrayLines originalLines = new ByteArrayLines(original.getInputStream(progress.newChild(1)));
        ByteArrayLines finalLines = new ByteArrayLines(patched.getInputStream(progress.newChild(1)));
        StringBuffer hunkBuffer = getHunkData(startPosition, originalLines, finalLines, charset, progress.newChild(20));
        patchBuffer.append(hunkBuffer);

        // parse the buffer into file patches
        IInputStreamProvider patchStream = new ByteArrayInputStreamProvider(patchBuffer.toString().getBytes(charset));
        IStorage patchStorage = new InputStreamStorage(patchStream, charset);
        FilePatch[] parsedPatch;

        try {
            parsedPatch = FilePatchFactory.getFactory().parsePatch(patchStorage);
            Assert.isTrue(parsedPatch.length == 1);
            FilePatch filePatch = parsedPatch[0];

            IInputStreamProvider targetFile;
            // The assertion below needs the hunk to be rejected. A hunk with an empty original
            // side is tried against non-empty content; any other hunk is tried against empty
            // content.
            if (originalLines.numLines() == 0) {
                String defaultContent = "temp contents/n"; //$NON-NLS-1$
                targetFile = new ByteArrayInputStreamProvider(defaultContent.getBytes(charset));
            } else {
                targetFile = EmptyInputStreamProvider.getDefault();
            }

            IStorage tempFile = new InputStreamStorage(targetFile, charset);
            Hunk[] rejects = filePatch.getHunks(tempFile, progress.newChild(50));
            Assert.isTrue(rejects.length == 1);
            return rejects[0];
        } catch (CoreException e) {
            // Parse and apply failures surface as CoreException. An IOException cause is rethrown
            // as is; otherwise a bare IOException is thrown without the status.
            Throwable cause = StatusUtil.getCause(e);
            if (cause instanceof IOException)
                throw (IOException)cause;

            throw new IOException();
        }
    }

    /**
     * Writes the diff hunk to string buffer.
     * 
     * @return {@link StringBuffer} containing the diff data.
     * @throws UnsupportedEncodingException
     *             Thrown if the specified character set named can not be
     *             decoded.
     */
    private static StringBuffer getHunkData(int startPosition, ByteArrayLines originalLines, ByteArrayLines finalLines,
            String charset, IProgressMonitor monitor) throws UnsupportedEncodingException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        StringBuffer hunkBuffer = new StringBuffer();
        // Both sides start at startPosition, and the lengths are whole line counts. For example,
        // start 3 with 2 original lines and 4 final lines gives before 3,2 and after 3,4.
        HunkRange range = new HunkRange(startPosition, originalLines.numLines(), startPosition, finalLines.numLines());
        hunkBuffer.append(range.toString() + "\n"); //$NON-NLS-1$
        // Kind 0 ranges are written as context lines prefixed with a space. Every other range
        // writes all its removed lines first, then all its added lines.
        RangeDifference[] diff = originalLines.lcs(finalLines).getRanges();
        progress.worked(50);
        for (int i = 0; i < diff.length; i++) {
            RangeDifference rangeDifference = diff[i];
            // kind 0: unchanged range
            if (rangeDifference.kind() == 0) {
                for (int count = 0; count < rangeDifference.leftLength(); count++) {
                    int line = count + rangeDifference.leftStart();
                    // No newline is appended here, so each line is written exactly as its bytes
                    // decode.
                    hunkBuffer.append(" " + new String(originalLines.get(line), charset)); //$NON-NLS-1$
                }
            } else {
                for (int count = 0; count < rangeDifference.leftLength(); count++) {
                    int line = count + rangeDifference.leftStart();
                    hunkBuffer.append("-" + new String(originalLines.get(line), charset)); //$NON-NLS-1$
                    // Only the last line of content without a trailing newline gets the marker.
                    // The marker starts with a newline because that line has none of its own.
                    if (!originalLines.hasTrailingNL() && line == originalLines.numLines() - 1)
                        hunkBuffer.append("\n\\ No newline at end of file\n"); //$NON-NLS-1$

                }
                for (int count = 0; count < rangeDifference.rightLength(); count++) {
                    int line = count + rangeDifference.rightStart();
                    hunkBuffer.append("+" + new String(finalLines.get(line), charset)); //$NON-NLS-1$
                    if (!finalLines.hasTrailingNL() && line == finalLines.numLines() - 1)
                        hunkBuffer.append("\n\\ No newline at end of file\n"); //$NON-NLS-1$
                }
            }
        }
        return hunkBuffer;
    }

    /**
     * Parses the input string content with respect to the specified charset.
     * 
     * @param charset
     *            Character set to use to parse content.
     * @param patchedContents
     *            Contents to parse.
     * @param monitor
     * @return {@link List} of lines in the parsed file.
     * @throws IOException
     *             Thrown if the contents can not be read
     */
    public static List<String> parseAsText(String charset, IInputStreamProvider patchedContents, IProgressMonitor monitor)
            throws IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        InputStream finalContentsStream = patchedContents.getInputStream(progress.newChild(5));
        List<String> finalLines = parseAsText(charset, finalContentsStream, progress.newChild(95));
        return finalLines;

    }

    /**
     * Parses the input string content with respect to the specified charset.
     * 
     * @param charset
     *            Character set to use to parse content.
     * @param finalContentsStream
     *            Contents to parse.
     * @param monitor
     * @return {@link List} of lines in the parsed file.
     * @throws IOException
     *             Thrown if the contents can not be read
     */
    public static List<String> parseAsText(String charset, InputStream finalContentsStream, IProgressMonitor monitor)
            throws UnsupportedEncodingException, IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        InputStreamReader finalReader = new InputStreamReader(finalContentsStream, charset);
        BufferedReader finalBufReader = new BufferedReader(finalReader);
        List<String> finalLines = NewCollection.arrayList();

        String nextLine;
        do {
            nextLine = finalBufReader.readLine();
            // The line count is unknown. Resetting to 100 and reporting 2 each line moves the bar
            // forward ever more slowly and never overruns it.
            progress.setWorkRemaining(100);
            progress.worked(2);
            if (nextLine != null)
                finalLines.add(nextLine);
        } while (nextLine != null);
        finalContentsStream.close();
        return finalLines;
    }

    /**
     * Constructs a hunk that creates a file with the given contents
     * 
     * @param charset
     * 
     */
    public static Hunk constructCreationHunk(String charset, IInputStreamProvider fileContents) throws IOException {

        // A creation hunk starts at position 0 with an empty original side.
        return constructHunkFrom(0, charset, EmptyInputStreamProvider.getDefault(), fileContents, null);
    }

    /**
     * Loads a Hunk from the given buffered reader
     * 
     * @param br
     * @param monitor
     * @return the loaded Hunk
     * @throws IOException
     *             Thrown if the hunk is empty or can not be read
     */
    public static Hunk load(BufferedReader br, IProgressMonitor monitor) throws IOException {
        // The layout mirrors store(): range line, charset line, start line, then the before lines
        // and the after lines.
        String lineRanges = NullUtil.safeString(br.readLine());
        String charset = NullUtil.safeString(br.readLine());
        // A missing charset line also reads as empty, since end of input becomes "", so an
        // exhausted reader counts as an empty hunk.
        if (charset.equals("")) //$NON-NLS-1$
            throw new IOException("Empty hunk detected"); //$NON-NLS-1$

        int startLine = 0;
        try {
            // A missing line also lands in the catch, because parsing null throws
            // NumberFormatException. The line is consumed either way.
            startLine = Integer.parseInt(br.readLine());
        } catch (NumberFormatException e) {
            // This Integer was not present, so just start at 0
            startLine = 0;
        }
        HunkRange range = HunkRange.fromString(lineRanges);

        StringBuffer beforeLines = new StringBuffer();
        // Line counts come from the range header. Lines past the end of input become empty lines,
        // and every line gets "\n", so both sides always end with a newline.
        for (int idx = 0; idx < range.getBeforeLength(); idx++) {
            beforeLines.append(NullUtil.safeString(br.readLine()) + "\n"); //$NON-NLS-1$
        }
        StringBuffer afterLines = new StringBuffer();
        for (int idx = 0; idx < range.getAfterLength(); idx++) {
            afterLines.append(NullUtil.safeString(br.readLine()) + "\n"); //$NON-NLS-1$
        }
        return constructHunkFrom(startLine, charset, new ByteArrayInputStreamProvider(beforeLines.toString().getBytes(charset)), new ByteArrayInputStreamProvider(afterLines.toString()
                .getBytes(charset)), monitor);
    }

    /**
     * Stores the given Hunk to the given writer
     * 
     * @param hunk
     * @param bw
     * @param monitor
     * @throws CoreException
     */
    public static void store(Hunk hunk, Writer bw, IProgressMonitor monitor) throws CoreException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Writes in exactly the order load() reads.
        String charSet = getCharset(hunk);
        IInputStreamProvider originalContents = new HunkInputStream(hunk, false);
        IInputStreamProvider patchedContents = new HunkInputStream(hunk, true);
        try {
            List<String> beforeBuffer = parseAsText(charSet, originalContents, progress.newChild(50));
            List<String> afterBuffer = parseAsText(charSet, patchedContents, progress.newChild(50));
            // The lengths are the parsed line counts, which tell load() how many before and after
            // lines follow.
            HunkRange range = new HunkRange(hunk.getStartPosition(), beforeBuffer.size(), hunk.getStartPosition(), afterBuffer.size());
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
            throw new CoreException(StatusUtil.newStatus(Hunk.class, e));
        }
    }

    /**
     * Checks to see if the Hunk represents the creation of a file
     * 
     * @param theHunk
     * @return true if it is a creation Hunk
     * @throws IOException
     */
    public static boolean isCreation(Hunk theHunk, IProgressMonitor monitor) throws IOException {
        IInputStreamProvider beforeStream = new HunkInputStream(theHunk, false);
        boolean beforeStateEmpty = InputStreamUtil.isEmpty(beforeStream, monitor);
        // Only an empty original side at position 0 counts as creation; an empty original side
        // elsewhere is an insertion.
        if (beforeStateEmpty && theHunk.getStartPosition() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks to see if the Hunk represents the deletion of a file
     * 
     * @param theHunk
     * @return true if it is a deletion
     * @throws IOException
     */
    public static boolean isDeletion(Hunk theHunk, IProgressMonitor monitor) throws IOException {
        IInputStreamProvider afterStream = new HunkInputStream(theHunk, true);
        boolean afterStateEmpty = InputStreamUtil.isEmpty(afterStream, monitor);
        // Only an empty patched side at position 0 counts as deletion; an empty patched side
        // elsewhere is a removal of lines.
        if (afterStateEmpty && theHunk.getStartPosition() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a description of this hunk for use in displaying hunk summary
     * info.
     * 
     * @return description or hunk.
     */
    public abstract String getLabel();

    /**
     * Returns the start position of the hunk in the file it applies to
     * 
     * @return the hunk start position.
     */
    public abstract int getStartPosition();

    /**
     * Returns the original content of this hunk
     * 
     * @return InputStream for the original contents
     */
    public abstract InputStream getOriginalContents();

    /**
     * Returns the patched content of this hunk
     * 
     * @return InputStream for the patched contents
     */
    public abstract InputStream getPatchedContents();

    /**
     * Returns the charset of the hunk.
     * 
     * @return String name of the charset
     * @throws CoreException
     */
    public abstract String getCharset() throws CoreException;
}
