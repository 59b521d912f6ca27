/*
 * Builds a three-way comparison of a wiki page: the text held in the local editor, the latest
 * server state, and, as common ancestor, the server state the local copy was resolved against.
 * prepareInput fetches both server states and their content, wraps each in a CompareObject, runs
 * the Differencer and caches the result. findContentViewer installs a WikiMergeViewer and relays
 * its DIRTY_STATE events. When the viewer writes the editable left side back, the new bytes go
 * into the wiki document and the page is marked saved against the latest state. prepareInput must
 * run first, because it creates fLeft and sets fLatest.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.compare;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.ide.ui.editor.StyledWikiDocument;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiDocument;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IPropertyChangeNotifier;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Compare the local editor contents of a wiki page with the state on the server
 * 
 */
public class WikiCompareEditorInput extends CompareEditorInput {

	/**
	 * Editor document that receives merged text; fPage is taken from it at construction.
	 */
	private final WikiDocument fDocument;

	private final ResolvedWikiPage fPage;

	/**
	 * Differencer input for the local copy.
	 */
	private CompareObject fLeft;

	/**
	 * The latest page from the server
	 */
	private IWikiPage fLatest;

	private Viewer fViewer;

	private IPropertyChangeListener fDirtyStateListener;

	/**
	 * Mirrors the last Boolean DIRTY_STATE value relayed from the viewer.
	 */
	private boolean fDirty;

	/**
	 * Cached Differencer result; it stays null when local and server text are equal, so a later
	 * prepareInput call fetches everything again.
	 */
	private Object fDifference;

	/**
	 * The {@link ITypedElement}, {@link IEditableContent}, etc for a given
	 * version of the page content
	 */
	private class CompareObject extends BufferedContent implements ITypedElement, IEditableContent, IEncodedStreamContentAccessor {

		/**
		 * Content is held as raw bytes and getCharset reports UTF-8, which matches how
		 * prepareInput encodes the local text.
		 */
		public CompareObject(byte[] bytes) {
			setContent(bytes);
		}

		public Image getImage() {
			return null;
		}

		public String getName() {
			return fPage.getWikiName();
		}

		public String getType() {
			return "txt"; //$NON-NLS-1$
		}

		public boolean isEditable() {
			return true;
		}

		protected InputStream createStream() throws CoreException {
			throw new UnsupportedOperationException();
		}

		public ITypedElement replace(ITypedElement dest, ITypedElement src) {
			throw new UnsupportedOperationException();
		}

		public String getCharset() throws CoreException {
			return "UTF-8"; //$NON-NLS-1$
		}
	}

	/**
	 * The document must be a StyledWikiDocument or the cast below throws. The listener is built
	 * here but is attached only in findContentViewer.
	 */
	public WikiCompareEditorInput(WikiDocument document) {
		super(createDefaultConfiguration());
		Assert.isNotNull(document);
		fDocument = document;
		fPage = ((StyledWikiDocument) document).getPage();

		fDirtyStateListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String propertyName = e.getProperty();
				if ("DIRTY_STATE".equals(propertyName)) { //$NON-NLS-1$
					boolean changed = false;
					Object newValue = e.getNewValue();
					// Non-Boolean values are ignored and leave fDirty unchanged. The relayed
					// event's source is the listener itself, not this input.
					if (newValue instanceof Boolean) {
						changed = ((Boolean) newValue).booleanValue();
						WikiCompareEditorInput.this.fDirty = changed;
						PropertyChangeEvent event = new PropertyChangeEvent(this, "DIRTY_STATE", e.getOldValue(), e.getNewValue()); //$NON-NLS-1$
						WikiCompareEditorInput.this.firePropertyChange(event);
					}
				}

			}
		};
	}

	@Override
	public Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// A cached result skips all server round trips.
		if (fDifference != null) {
			return fDifference;
		}
		try {
			// 2000 ticks in all: five 250-tick fetches plus 750 for the Differencer.
			monitor.beginTask(Messages.WikiCompareEditorInput_MONITOR_COMPARE_PAGES, 2000);

			ITeamRepository repository = PlanningClientPlugin.getTeamRepository(fPage.getWikiPage());
			// A null state fetches the current server state of the page.
			IWikiPage latest = fetchPage(repository, fPage.getWikiPage(), null, new SubProgressMonitor(monitor, 250));

			// The state id the local copy was based on gives the common ancestor.
			IWikiPage ancestor = fetchPage(repository, fPage.getWikiPage(), fPage.getWikiPage().getStateId(), new SubProgressMonitor(monitor, 250));

			fLatest = latest;

			final byte[] bytes;
			try {
				// Encoded as UTF-8 to agree with CompareObject.getCharset.
				bytes = fPage.getContent2().getBytes("UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				throw new InvocationTargetException(e);
			}
			// When the viewer saves merged text into the left side, the bytes are also written
			// into the editor document on the UI thread. Before findContentViewer has run, fViewer
			// is null and the bytes are only buffered.
			fLeft = new CompareObject(bytes) {
				@Override
				public void setContent(final byte[] contents) {
					super.setContent(contents);
					if (fViewer != null) {
						UI.syncExec(fViewer.getControl(), new Runnable() {
							public void run() {
								postToDocument(fLatest, contents);
							}
						});
					}
				}
			};

			CompareObject ancestorObj = new CompareObject(readContent(repository, ancestor.getContent(), new SubProgressMonitor(monitor, 250)));
			CompareObject rightObj = new CompareObject(readContent(repository, latest.getContent(), new SubProgressMonitor(monitor, 250)));
			// Byte-equal local and latest text returns null to mean no differences; labels, title
			// and cache are left untouched.
			if (Arrays.equals(fLeft.getContent(), rightObj.getContent())) {
				return null;
			}
			// Only the contributor's name is fetched, for the right-hand label.
			IContributor contributor = (IContributor) repository.itemManager().fetchPartialItem(latest.getModifiedBy(), 0, Arrays.asList(IContributor.NAME_PROPERTY), new SubProgressMonitor(monitor, 250));

			CompareConfiguration configuration = getCompareConfiguration();
			configuration.setLeftLabel(NLS.bind(Messages.WikiCompareEditorInput_LEFT_LOCAL, WikiClient.getLabel(latest), new Object[0]));
			configuration.setRightLabel(NLS.bind(Messages.WikiCompareEditorInput_RIGHT_SERVER, WikiClient.getLabel(latest), new Object[] { contributor.getName() }));

			setTitle(getTitle(this.fPage));

			// Passing true requests a three-way comparison with ancestorObj as ancestor, fLeft as
			// the left side and rightObj as the right side.
			fDifference = new Differencer().findDifferences(true, new SubProgressMonitor(monitor, 750), null, ancestorObj, fLeft, rightObj);

			return fDifference;
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Get the title for the page
	 * 
	 * @param page
	 *            to get the title for
	 * @return the title
	 */
	protected static String getTitle(ResolvedWikiPage page) {
		return NLS.bind(Messages.WikiCompareEditorInput_TITLE, WikiClient.getLabel(page.getWikiPage()), new Object[0]);
	}

	/**
	 * With no state, fetches the complete current item; otherwise builds a handle from the page's
	 * item id and the given state and fetches that historical state.
	 */
	private static IWikiPage fetchPage(ITeamRepository repository, IWikiPage page, UUID state, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemManager itemManager = repository.itemManager();
		if (state == null) {
			return (IWikiPage) itemManager.fetchCompleteItem(page, 1, monitor);
		} else {
			IWikiPageHandle handle = (IWikiPageHandle) IWikiPage.ITEM_TYPE.createItemHandle(page.getItemId(), state);
			return (IWikiPage) itemManager.fetchCompleteState(handle, monitor);
		}
	}

	/**
	 * Reads the whole content into memory and returns it as a byte array.
	 */
	protected static byte[] readContent(ITeamRepository repository, IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
		IContentManager manager = repository.contentManager();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		manager.retrieveContent(content, outStream, monitor);
		return outStream.toByteArray();
	}

	/**
	 * Create a default configuration
	 * 
	 * @return the configuration
	 */
	protected static CompareConfiguration createDefaultConfiguration() {
		// Only the local side can take merges; the server side is read-only.
		CompareConfiguration configuration = new CompareConfiguration();
		configuration.setLeftEditable(true);
		configuration.setRightEditable(false);
		return configuration;
	}

	@Override
	public Viewer findContentViewer(Viewer oldViewer, ICompareInput input, Composite parent) {
		// A new viewer is created on every call. Its dirty-state events are forwarded through
		// fDirtyStateListener until its control is disposed.
		fViewer = new WikiMergeViewer(parent, SWT.NONE, getCompareConfiguration());
		if (fViewer != oldViewer && fViewer instanceof IPropertyChangeNotifier) {
			final IPropertyChangeNotifier notifier = (IPropertyChangeNotifier) fViewer;

			notifier.addPropertyChangeListener(fDirtyStateListener);
			Control control = fViewer.getControl();
			control.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					notifier.removePropertyChangeListener(fDirtyStateListener);
				}
			});
		}
		return fViewer;
	}

	/**
	 * Replaces the document text and marks the page as saved against the given server state, so
	 * later saves build on that state. It then fires DIRTY_STATE with the previous fDirty as the
	 * old value and false as the new value. If UTF-8 decoding fails, the document shows the error
	 * message instead.
	 */
	private void postToDocument(IWikiPage page, byte[] data) {
		try {
			fDocument.set(new String(data, "UTF-8")); //$NON-NLS-1$
			fPage.postSave(page, false);
			firePropertyChange(new PropertyChangeEvent(this, "DIRTY_STATE", fDirty, false)); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			// Fail
			fDocument.set(e.getLocalizedMessage());
		}
	}

	public boolean isDirty() {
		return fDirty;
	}

	/**
	 * Null until prepareInput has fetched the latest page.
	 */
	public IWikiPage getLatest() {
		return fLatest;
	}
}
