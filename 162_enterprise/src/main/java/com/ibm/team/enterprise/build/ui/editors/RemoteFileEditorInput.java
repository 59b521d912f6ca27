package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.internal.repository.rcp.streams.ByteArrayInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.internal.util.StateId;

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

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Composite editor input containing several layers.
 * First the {@link FileState},
 * followed by the {@link IInputStreamProvider} from the contents,
 * then the {@link InputStreamStorage} from the {@link IInputStreamProvider}
 *
 */
public class RemoteFileEditorInput implements IStorageEditorInput {
	
	
	/**
	 * The contents
	 */
	private InputStreamStorage storage;
	
	/**
	 * The state
	 */
	private FileState fileState;
	
	/**
	 * The cached inputstream provider
	 */
	private IInputStreamProvider cachedInputStream;
	
	/**
	 * The SCM location, too
	 */
	private String scmLocation;


	/**
	 * Create a new {@link RemoteFileEditorInput}
	 * 
	 * @param repository The IBM Team Repository
	 * @param item item to fetch
	 * @param alias optional SCM location, shown as tool tip
	 * @param monitor The IProgressMonitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static RemoteFileEditorInput createInput(
			ITeamRepository repository, 
			StateId<? extends IVersionable> item,
			String alias,
			IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The work is split: 30 for the fetch, 30 for opening the content stream and 40 for
		// copying it to a local buffer.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);

		try {
			final IVersionable fetchedItem = RepoFetcher.fetchItem(repository, item, progress.newChild(30));
			
			// Is it even a file?
			if (!( (fetchedItem instanceof ISymbolicLink) || (fetchedItem instanceof IFileItem) ) ) {
				throw new IllegalArgumentException("Cannot create input for item other than file or symbolic link");
			}

			final FileState fileState = ClientFileStateFactory.create(repository, fetchedItem.getItemType(),
					fetchedItem);
			IInputStreamProvider provider;
			String encoding;
			{

				final IInputStreamProvider prior = fileState.getContents();
				// The encoding is read up front because the deleted-content path may replace it.
				encoding = fileState.getCharacterEncoding();
				final InputStream in = prior.getInputStream(new SubProgressMonitor(progress, 30));
				try {
					// The content is copied into a buffer that is kept after closing, so the
					// provider stays readable once the stream is closed in the finally block.
					provider = TemporaryOutputStream.createLocalBuffer( 
							in, 
							fileState.getPath().getFileExtension(), 
							/* deleteOnClose= */false, 
							new SubProgressMonitor(progress, 40));
					
				} catch ( final IOException e) {
					// Deleted content opens as a localized notice instead of failing. Any other
					// IOException goes on to the outer handler.
					if( e.getCause() instanceof VersionedContentDeleted) {
						final String msg = Messages.RemoteFileEditorInput_CONTENT_DELETED;
						byte[] bytes = null;
						if( encoding != "" ) {
							try {
								final Charset c = Charset.forName(encoding);
								if( c.canEncode() ) {
									// REPORT makes characters the charset cannot hold throw
									// instead of being replaced, so the notice is never silently
									// garbled. Such failures fall back to UTF-8.
									final CharsetEncoder ce = c.newEncoder() // quick attempt to convert the message
											.onMalformedInput(CodingErrorAction.REPORT)
											.onUnmappableCharacter(CodingErrorAction.REPORT);
									final ByteBuffer result = ce.encode(CharBuffer.wrap(msg));
									// The encoded buffer starts at position 0 with its limit at
									// the end of the bytes, so exactly those bytes are copied.
									bytes = new byte[result.limit()];
									result.get(bytes);
								}
							} catch( final UnsupportedCharsetException usce ) {
								// fall back to UTF-8 below
							} catch( final IllegalCharsetNameException icne ) {
								// fall back to UTF-8 below
							} catch( final MalformedInputException mie ) {
								// fall back to UTF-8 below
							} catch( final UnmappableCharacterException uce ) {
								// fall back to UTF-8 below
							}
						}
						if( bytes == null ) {
							// The encoding changes along with the bytes, so the storage decodes
							// the notice with the charset it was written in.
							encoding = "UTF-8";
							bytes = msg.getBytes(encoding);
						}
						provider = new ByteArrayInputStreamProvider(bytes);
					} else {
						throw e;
					}
				}finally {
					// The stream is closed on every path. By this point the buffer or the notice
					// holds everything needed.
					in.close();
				}
			} // prior.

			return new RemoteFileEditorInput(fileState, provider, encoding, alias);
		} catch (final IOException e) {
			// A permission failure surfaces the cause's own message when it has one. Every other
			// IOException gets a generic fetch-failed message.
			if (e.getCause() instanceof VersionablePermissionDeniedException) {
				VersionablePermissionDeniedException cause = (VersionablePermissionDeniedException)e.getCause();
				if (cause.getLocalizedMessage() != null) {
					throw new TeamRepositoryException(cause
							.getLocalizedMessage(), cause);
				} else {
					throw new TeamRepositoryException(cause);
				}
			} else {
				throw new TeamRepositoryException(
						Messages.RemoteFileEditorInput_UNABLE_FETCH_REMOTE_CONTENT, e); 
			}
		}finally {
			progress.done();
		}
		
	}
	
	/**
	 * Construct a new {@link RemoteFileEditorInput}
	 * 
	 * @param fileState the {@link FileState}
	 * @param cachedInputStream A cached {@link IInputStreamProvider}
	 * @param encoding the encoding
	 * @param scmLocation The repo location
	 */
	private RemoteFileEditorInput( 
			final FileState fileState,
			final IInputStreamProvider cachedInputStream , 
			final String encoding, 
			final String scmLocation) {
		super();
		// The file state is required. The SCM location may be null, in which case the tool tip
		// falls back to the file name.
		Assert.isNotNull(fileState);
		this.fileState = fileState;
		this.cachedInputStream = cachedInputStream;
		this.storage = new InputStreamStorage(cachedInputStream, encoding, fileState.getPath().getName());
		this.scmLocation = scmLocation;
		
	}

	/**
	 * Used to supply a local path based editor input.
	 * the editor will fetch the local copy of the input and hand over the disposable
	 * {@link DisposableInputStreamProvider}. 
	 * @param monitor
	 * @return
	 * @throws IOException
	 */
	public RemoteFileEditorInput asPathEditorInput( IProgressMonitor monitor) throws IOException{
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// Unlike the buffer in createInput, this one is deleted on close. It is read from the
		// cached provider, so the copy must finish before that provider is disposed below.
		final DisposableInputStreamProvider diskBuffer= TemporaryOutputStream.createLocalBuffer( 
				cachedInputStream.getInputStream(new SubProgressMonitor(progress, 50)), 
				fileState.getPath().getFileExtension(), 
				/* deleteOnClose= */true, 
				new SubProgressMonitor(progress, 50));
		
		//dispose the disposable input stream provider and create a new RemoteFileEditorInput.
		dispose(cachedInputStream);
		// This instance's storage still points at the disposed provider, so callers switch to the
		// returned input.
		return new RemoteFileEditorInput(fileState, diskBuffer, this.storage.getCharset(), scmLocation);
	}
	
	private void dispose(final IInputStreamProvider provider){
		if(provider instanceof DisposableInputStreamProvider){
			final DisposableInputStreamProvider disp = (DisposableInputStreamProvider) provider;
			try {
				disp.dispose();
			} catch (final IOException e) {
				Activator.getDefault().logError(e);
			}
		}
	}
	
	@Override
	public final boolean exists() {
		// The input is not backed by a workspace resource. Returning false keeps it out of the
		// recently used files list.
		return false;
	}

	@Override
	public final ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_FILE");
	}

	@Override
	public String getName() {
		return this.fileState.getPath().getName();
	}

	@Override
	public final IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		// A null or blank location falls back to the file name.
		if (scmLocation != null && ! scmLocation.trim().isEmpty())
			return scmLocation;
		else
			return this.fileState.getPath().getName();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public final Object getAdapter(Class adapterType) {
		return null;
	}

	@Override
	public final IStorage getStorage() throws CoreException {
		return this.storage;
	}
	
}
