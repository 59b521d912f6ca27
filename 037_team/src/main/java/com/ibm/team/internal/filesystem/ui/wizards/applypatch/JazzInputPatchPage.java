/*
 * Wizard page that reads a patch from the clipboard or from a file, parses it in a queued
 * background operation and shows the affected files in a viewer. Any change to the file name, the
 * source radio choice or the encoding reruns updateNextButton. That method validates the input,
 * removes any pending parse from the queue and queues a new one. A successful parse is applied
 * back on the display thread; only then are patchType and patch replaced and the page marked
 * complete. The wizard reads the patch, encoding, type and description from here.
 */
package com.ibm.team.internal.filesystem.ui.wizards.applypatch;

import com.ibm.team.filesystem.ide.ui.internal.dialogs.ClipboardOrFilePart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.EncodingPart;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.CreatePatchPart;
import com.ibm.team.internal.repository.rcp.streams.ByteArrayInputStreamProvider;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.FileInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.Preferences;

public class JazzInputPatchPage extends BaseWizardPage {
	/**
	 * A sentinel compared by identity. The new String keeps it distinct from any interned
	 * "eclipse" literal, so hasPatch stays false until a parse stores a real type.
	 */
	public static final Object PATCH_TYPE_NONE = new String("eclipse");
    /**
     * Replaced only after a successful parse, so a failed or pending parse leaves the earlier
     * value in place.
     */
    private IInputStreamProvider patch = EmptyInputStreamProvider.getDefault();
	private Object patchType = PATCH_TYPE_NONE;
	/**
	 * The last queued parse, kept so that newer input can remove it from the queue before queuing
	 * its own.
	 */
	private Operation parsePatchOp;
	private PatchViewer patchViewer;
	private String patchDescription = ""; //$NON-NLS-1$
	private ClipboardOrFilePart clipboardOrFile;
	private EncodingPart encodingPart;
	/**
	 * Null for clipboard input. For a file it holds the encoding part's choice at the time the
	 * parse was queued.
	 */
	private String encoding;

	protected JazzInputPatchPage(String pageName, String title, ImageDescriptor titleImage) {
	    super(pageName, title, titleImage);
    }

    @Override
    protected void createBody(Composite parent) {
        setDescription(Messages.JazzInputPatchPage_pageDescription);
        WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
        WidgetToolkit toolkit = context.getToolkit();
        
        // Both parts get the same preference node, so their last choices are stored together under
        // this page class.
        Preferences prefs = getInstancePrefs();

        final ClipboardOrFilePart.ClipboardOrFilePartInput clipboadOrFilePartInput = new ClipboardOrFilePart.ClipboardOrFilePartInput(Messages.JazzInputPatchPage_locationGroup, Messages.JazzInputPatchPage_fromFileRadio, Messages.JazzInputPatchPage_BROWSE, prefs, false, CreatePatchPart.FILTER_EXTENSIONS, CreatePatchPart.FILTER_NAMES);
		clipboardOrFile = new ClipboardOrFilePart(clipboadOrFilePartInput);
		clipboardOrFile.create(parent, context);
		
		final EncodingPart.EncodingPartInput encodingPartInput = new EncodingPart.EncodingPartInput(Messages.CreatePatchPart_Encoding, Messages.CreatePatchPart_EncodingLabel, prefs); 
		encodingPart = new EncodingPart(encodingPartInput);
        encodingPart.create(parent, context);
        // All three listeners call updateNextButton, so any edit revalidates the input and
        // restarts parsing.
        clipboardOrFile.getBrowseableFilenameField().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				updateNextButton();
			}
        });
        clipboardOrFile.getRadioSelection().addChangeListener(new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateNextButton();
			}
        });
        encodingPart.addModifyListener(new ModifyListener(){
        	public void modifyText(ModifyEvent e) {
        		updateNextButton();
        	}
        });
        
        toolkit.createLabel(parent, Messages.JazzInputPatchPage_affectedFilesLabel, SWT.WRAP);
        patchViewer = new PatchViewer(parent, context);

		Dialog.applyDialogFont(parent);

		GridLayoutFactory.fillDefaults().generateLayout(parent);

        // Called once so the message, page completeness and viewer match the parts' starting
        // values before any listener fires.
        updateNextButton();
    }

    private Preferences getInstancePrefs() {
        // The node is the plugin id, with a child node named after this class's fully qualified
        // name.
        IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui"); //$NON-NLS-1$
        Preferences edilogPrefs = prefs.node(this.getClass().getName());
        return edilogPrefs;
    }
    
    public IInputStreamProvider getPatch() {
        return patch;
    }

	public String getEncoding() {
		return encoding;
	}

	public boolean hasPatch() {
		// Identity check against the sentinel. It turns true once any parse has succeeded and
		// stored its type.
		if (patchType != PATCH_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
    }
	
	public Object getPatchType() {
		return patchType;
	}

	private void updateNextButton() {
		IInputStreamProvider provider = null;
		// The default error, used when a file is named but is missing, is not a regular file, or
		// is empty. The clipboard branch can override it.
		String errorMessage = Messages.JazzInputPatchPage_fileNotFoundErrorMessage;
		
		String newDescription = ""; //$NON-NLS-1$
		boolean checkEncoding = false;
		ClipboardOrFilePart.ClipboardOrFileResult result = clipboardOrFile.getResult();
		if (result.isClipboard()) {
            // The clipboard holds a native resource, so it is disposed in finally even if reading
            // the contents throws.
            Clipboard clippy = new Clipboard(Display.getCurrent());
			Object contents = null;
			try {
                contents = clippy.getContents(TextTransfer.getInstance());
			} finally {
				clippy.dispose();
			}
			// Clipboard contents that are not text give no provider, so the check below shows the
			// clipboard error.
			if (contents instanceof String) {
				String stringContents = (String) contents;
                // The text is converted with the platform default charset, and checkEncoding stays
                // false, so the encoding is left null for this source.
                provider = new ByteArrayInputStreamProvider(stringContents.getBytes());
			} else {
				errorMessage = Messages.JazzInputPatchPage_invalidPatchOnClipboardError;
			}
            Date date = new Date(System.currentTimeMillis());
            // The default description is the current date and time, with the date formatted in
            // FULL style and the time in SHORT style.
            newDescription = NLS.bind(Messages.JazzInputPatchPage_defaultPatchDescriptionByDate, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(date));
		} else {
			String filename = result.getFilename();
			// An empty file name is not an error. The message is cleared, the viewer is emptied
			// and the page stays incomplete.
			if(filename.length()==0){
				setMessage(null);
				setPageComplete(false);
				patchViewer.clearInput();
				return;
			}
			// A warning is shown but processing continues. Only a severity of ERROR or higher
			// stops here.
			IStatus status = (IStatus)clipboardOrFile.getValidationStatus().getValue();
			if(!status.isOK()){
				DatabindingUtil.setMessage(this, status, false);
				if(status.getSeverity()>=IStatus.ERROR) {
					setPageComplete(false);
					return;
				}
			}
			status = (IStatus)encodingPart.getValidationStatus().getValue();
			if(!status.isOK()){
				DatabindingUtil.setMessage(this, status, false);
				if(status.getSeverity()>=IStatus.ERROR) {
					setPageComplete(false);
					return;
				}
			}
			checkEncoding = true;
			File theFile = new File(filename);
			// For example, a zero-length file fails the length check, so provider stays null and
			// the not-found message is shown.
			if (theFile.exists() && theFile.isFile() && theFile.length() > 0) {
				provider = new FileInputStreamProvider(theFile);
			}
			IPath path = new Path(filename);
            // The description is the last path segment, for example fix.patch for /tmp/fix.patch.
            newDescription = path.lastSegment();
		}

		if (provider == null) {
			setMessage(errorMessage, IMessageProvider.ERROR);
			setPageComplete(false);
			patchViewer.clearInput();
			return;
		}
		
	    // The page stays incomplete until the background parse reports back.
	    setMessage(Messages.JazzInputPatchPage_readingPatchProgressMessage);
	    setPageComplete(false);
        // Unlike patch and patchType, the description is updated at once, before parsing finishes.
        patchDescription = newDescription;
		
	    final IInputStreamProvider finalProvider = provider;
		// Removes the earlier parse from the queue before the new one is added.
		if (parsePatchOp != null) {
		    getUserOperationRunner().dequeue(parsePatchOp);
		}
		// Captured here on the UI thread, because the operation runs later and needs the display
		// to post its results back.
		final Display display = Display.getCurrent();
        // Set before the operation is created, since the parse below reads the encoding field when
        // it runs.
        this.encoding = checkEncoding ? encodingPart.getResult().getEncoding() : null;
        this.parsePatchOp = new Operation() {
            public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                try {
                    // Parses with offset 0 and an empty base path. Any exception is logged and
                    // turned into the parse-error message.
                    final ParsedPatch patch = ParsedPatch.parse(finalProvider, encoding, 0, new Path(""), monitor);
                    final Object patchType = patch.getPatchType();
                    // Results are posted with asyncExec because widgets and page state may be
                    // touched only on the display thread.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            // Skips the update if the page was closed in the meantime, since its
                            // widgets are then disposed.
                            if (!patchViewer.getControl().isDisposed()) {
                                patchViewer.setInput(patch);
                                JazzInputPatchPage.this.patchType = patchType;
                                JazzInputPatchPage.this.patch = finalProvider;
                                setMessage(null);
                                setPageComplete(true);
                            }
                        }
                    });
                } catch (final Exception e) {
                    StatusUtil.log(this, e);
                    display.asyncExec(new Runnable() {
                        public void run() {
                            patchViewer.clearInput();
                            if (!patchViewer.getControl().isDisposed()) {
                                setMessage(Messages.JazzInputPatchPage_unableToParsePatchErrorMessage,
                                        IMessageProvider.ERROR);
                                setPageComplete(false);
                            }
                        }
                    });
                }
            }
        };
	    // Queued through the page's operation runner under the parsing job name.
	    getUserOperationRunner().enqueue(Messages.JazzInputPatchPage_parsingPatchJobName, this.parsePatchOp);
	}
	
	@Override
	public void dispose() {
	    // Saves the part's preferences before super disposes the page.
	    clipboardOrFile.savePreferences();
	    super.dispose();
	}

	public String getPatchDescription() {
		return patchDescription;
	}
}
