package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.internal.repository.rcp.streams.ByteArrayInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.VersionedContentDeleted;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.nio.charset.UnsupportedCharsetException;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Compare element whose content sits in a DisposableInputStreamProvider buffer, so getContents can
 * open a stream any number of times. The buffer is also reachable through getAdapter.
 */
public final class InputStreamProviderTypedElement implements ITypedElement, IEncodedStreamContentAccessor, IAdaptable {

    private String name;
    private String type;
    private final DisposableInputStreamProvider buffer;
    private final String encoding;

    /**
     * Creates a TypedElement with the contents of the given FileItem
     */
    public static InputStreamProviderTypedElement createTypedElement(ITeamRepository repository, IFileItem fileItem, String name, String type, IProgressMonitor monitor)
            throws TeamRepositoryException, IOException {
        // Content comes from the repository. The declared encoding is the one stored with the
        // content.
        IInputStreamProvider inputStreamProvider = new FileContentInputStreamProvider(repository, fileItem, fileItem.getContent());
        String encoding = fileItem.getContent().getCharacterEncoding();
        return createTypedElement(inputStreamProvider, name, type, encoding, monitor);
    }

    /**
     * Creates a TypedElement with the contents of the given symlink in String
     * format
     */
    public static ITypedElement createTypedElement(ITeamRepository repo, ISymbolicLink symbolicLink, String name, String type, IProgressMonitor monitor) throws TeamRepositoryException {
        String target = symbolicLink.getTarget();
        ByteArrayInputStreamProvider streamProvider = new ByteArrayInputStreamProvider(target.getBytes());
        // Declares the charset from the file.encoding system property for the target bytes.
        String encoding = System.getProperty("file.encoding");
        // The byte-array provider goes straight to the four-argument overload as the buffer, so it
        // is not copied and no encoding detection runs.
        return createTypedElement(streamProvider, name, type, encoding);
    }

    /**
     * @see createTypedElement(FileState,FileLineDelimiter,IProgressMonitor)
     */
    public static InputStreamProviderTypedElement createTypedElement(final FileState state, IProgressMonitor monitor) throws IOException {
        return createTypedElement(state, null, monitor);
    }

    /**
     * Create a TypedElement with the contents of the given FileState. If the
     * contents have a line delimeter that differs from localLineDelimeter, the
     * new TypedElement will change its line delimeters to match
     * localLineDelimeter.
     * 
     * @param state Contents to store in resulting TypedElement. The eventual
     *            client of this TypedElement should probably get the
     *            lineDelimeter via FileState.getLineDelimiter().
     * @param localLineDelimeter May be null (indicating to make no delimeter
     *            changes). The line delimeter to convert the resulting
     *            TypedElement's contents to match.
     * @return a TypedElement with the same contents as the given FileState, but
     *         possibly with converted line delimeters.
     * @throws IOException
     */
    public static InputStreamProviderTypedElement createTypedElement(final FileState state, final FileLineDelimiter localLineDelimeter, IProgressMonitor monitor) throws IOException {
        IInputStreamProvider inputStreamProvider = state.getContents();
        // Conversion is wrapped in only when a local delimiter is given and it differs from the
        // state's own delimiter.
        if (localLineDelimeter != null && requiresConversion(state.getLineDelimiter(), localLineDelimeter)) {
            // Each call reopens the state's contents and converts while reading. Nothing is
            // converted ahead of time.
            inputStreamProvider = new IInputStreamProvider() {
                @Override
                public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
                    InputStream is = state.getContents().getInputStream(monitor);
                    final String encoding = state.getCharacterEncoding();
                    // With an empty encoding the bytes cannot be decoded as text, so they pass
                    // through unchanged.
                    if (encoding.equals("") || localLineDelimeter == FileLineDelimiter.LINE_DELIMITER_NONE) { //$NON-NLS-1$
                        return is;
                    }
                    return new ReaderToInputStream(LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(is, encoding, localLineDelimeter));
                }
            };
        } else {
            inputStreamProvider = state.getContents();
        }

        String name = FileChangeEditorInput.getName(state);
        String type = FileChangeEditorInput.getExtension(state);

        String encoding = state.getCharacterEncoding();

        // 99 of 100 ticks go to the normal load. The deleted-content path resets the remaining
        // work before building its placeholder.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        InputStreamProviderTypedElement ispte;
        try {
            ispte = createTypedElement(inputStreamProvider, name, type, encoding, progress.newChild(99));
        } catch (IOException e) {
            // Content removed from the repository is shown as a message instead of failing. Every
            // other IOException is rethrown.
            if (e.getCause() instanceof VersionedContentDeleted) {
                String msg = Messages.InputStreamProviderTypedElement_0;
                byte[] bytes = null;
                if (encoding != "") { //$NON-NLS-1$
                    try {
                        // Tries to encode the message in the file's own charset. REPORT makes
                        // unencodable characters throw instead of being substituted, which leads
                        // to the UTF-8 fallback.
                        Charset charset = Charset.forName(encoding);
                        // Decode-only charsets cannot encode, so they also end in the UTF-8
                        // fallback.
                        if (charset.canEncode()) {
                            CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
                            ByteBuffer result = encoder.encode(CharBuffer.wrap(msg));
                            // The encoder returns a buffer with position 0, so limit equals the
                            // number of encoded bytes.
                            bytes = new byte[result.limit()];
                            result.get(bytes);
                        }
                    } catch (UnsupportedCharsetException usce) {
                        //No action, fall through handled below
                    } catch (IllegalCharsetNameException icne) {
                        //No action, fall through handled below
                    } catch (MalformedInputException mie) {
                        //No action, fall through handled below
                    } catch (UnmappableCharacterException uce) {
                        //No action, fall through handled below
                    }
                }
                if (bytes == null) {
                    //No specified encoding or not able to use the specified one, use UTF-8
                    encoding = "UTF-8"; //$NON-NLS-1$
                    bytes = msg.getBytes(encoding);
                }
                progress.setWorkRemaining(100);
                ispte = createTypedElement(new ByteArrayInputStreamProvider(bytes), name, type, encoding, progress.newChild(100));
            } else {
                throw e;
            }
        }
        return ispte;
    }

    /**
     * Returns whether the given FileLineDelimeters imply a difference in local
     * and remote delimeters. Remote may be null, in which case true is assumed.
     * A null or NONE local delimeter means no conversion. NONE is for
     * no-delimeter/one-line.
     * 
     * @param remoteLineDelimeter May be null.
     * @param localLineDelimeter May be null.
     * @return Returns whether the given remote and local LineDelimeters imply
     *         that conversion is necessary.
     */
    private static boolean requiresConversion(FileLineDelimiter remoteLineDelimeter, FileLineDelimiter localLineDelimeter) {
        if (localLineDelimeter == null || localLineDelimeter == FileLineDelimiter.LINE_DELIMITER_NONE) {
            return false;
        }
        if (remoteLineDelimeter == null || remoteLineDelimeter == FileLineDelimiter.LINE_DELIMITER_NONE) {
            return true;
        }
        // PLATFORM is resolved to the concrete delimiter, so PLATFORM and the matching explicit
        // value compare as equal and need no conversion.
        if (remoteLineDelimeter == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
            remoteLineDelimeter = FileLineDelimiter.getPlatformDelimiter();
        }
        if (localLineDelimeter == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
            localLineDelimeter = FileLineDelimiter.getPlatformDelimiter();
        }
        return !remoteLineDelimeter.equals(localLineDelimeter);
    }

    /**
     * Creates the buffer and gets the name, type and encoding.
     * 
     * @see this#createTypedElement(DisposableInputStreamProvider,String,String,
     *      String)
     */
    public static InputStreamProviderTypedElement createTypedElement(IInputStreamProvider inputStreamProvider, String name, String type, String encoding, IProgressMonitor monitor)
            throws IOException {
        DisposableInputStreamProvider buffer;
        // Disposable providers are used as the buffer as they are. Any other provider is copied
        // into a local buffer once, and any delimiter conversion runs during that copy.
        if (inputStreamProvider instanceof DisposableInputStreamProvider) {
            buffer = (DisposableInputStreamProvider) inputStreamProvider;
        } else {
            buffer = TemporaryOutputStream.createLocalBuffer(inputStreamProvider, monitor);
        }
        // The stored charset is the one returned here after looking at the buffered bytes. It is
        // not necessarily the encoding passed in.
        String detectedEncoding = ResourceUtil.getEncoding(encoding, buffer, monitor);
        return new InputStreamProviderTypedElement(buffer, name, type, detectedEncoding);
    }

    /**
     * Creates a TypedElement with the content provided by the given
     * DisposableInputStreamProvider
     */
    public static InputStreamProviderTypedElement createTypedElement(DisposableInputStreamProvider buffer, String name, String type, String encoding) {
        // No buffering or detection takes place. The encoding is stored exactly as given.
        return new InputStreamProviderTypedElement(buffer, name, type, encoding);
    }

    private InputStreamProviderTypedElement(DisposableInputStreamProvider buffer, String name, String type, String encoding) {
        this.buffer = buffer;
        this.encoding = encoding;
        this.name = name;
        this.type = type;
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getCharset() throws CoreException {
        return encoding;
    }

    /**
     * Returns an InputStream to the contents saved by this TypedElement
     */
    @Override
    public InputStream getContents() throws CoreException {
        try {
            // Every call opens a new stream on the buffer, and the caller owns and closes it.
            return buffer.getInputStream(TempHelper.MONITOR);
        } catch (IOException e) {
            throw new CoreException(StatusUtil.newStatus(this, e));
        }
    }

    @Override
    public Object getAdapter(Class adapter) {
        // The buffer is the only adapter offered. All other types return null.
        if (adapter == DisposableInputStreamProvider.class) {
            return buffer;
        }
        return null;
    }
}
