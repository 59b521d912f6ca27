package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.File;
import java.util.Locale;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action exports the current visualization to a file.
 */
public class SaveImageAction extends Action {

    public static final String ID = SaveImageAction.class.toString();

    private IWorkbenchPage page;

    /**
     * Constructor
     *
     * @param page The workbench page in which the editor resides.
     */
    public SaveImageAction(IWorkbenchPage page) {
        this.page = page;
        setId(ID);
        setText(Messages.SaveImageAction_SaveImage);
        setToolTipText(Messages.SaveImageAction_SaveImage);
        setImageDescriptor(getEnabledImage());
        setDisabledImageDescriptor(getDisabledImage());
    }

    /**
     * The image to use when the toolbar button is enabled.
     *
     * @return The image descriptor
     */
    public static ImageDescriptor getEnabledImage() {
        return ImagePool.SAVE_FLOW_IMAGE;
    }

    /**
     * The image to use when the toolbar button is disabled.
     *
     * @return The image descriptor
     */
    public static ImageDescriptor getDisabledImage() {
        return null;
    }

    public void run() {
        IEditorPart editor = page.getActiveEditor();
        if (editor == null) {
            return;
        }

        if (! (editor instanceof FlowVisEditor )) {
            return;
        }
        FlowVisEditor flowEditor = (FlowVisEditor) editor;

        FlowVisEditorInput input = (FlowVisEditorInput) flowEditor.getEditorInput();
        File file = input.getFile();
        String name = null;
        String location = null;
        if (file != null) {
            name = file.getName();
            location = file.getParent();

            // A trailing ".sfv" is stripped case-insensitively so the suggested name keeps the
            // diagram's base name, e.g. "Flow.SFV" becomes "Flow". The 4 is the length of ".sfv".
            if (name.toLowerCase(Locale.ENGLISH).endsWith(".sfv")) { //$NON-NLS-1$
                name = name.substring(0, name.length() - 4);
            }
        }

        FileDialog dialog = new FileDialog(editor.getEditorSite().getShell(), SWT.SAVE);
        // With no backing file, the editor input's name is used instead.
        if (name == null) {
            name = input.getName();
        }
        // Dots become underscores so ".png" is the only extension in the suggestion, e.g.
        // "my.stream" becomes "my_stream.png".
        name = name.replace('.', '_') + ".png"; //$NON-NLS-1$
        dialog.setFileName(name);
        String[] filters = {
                "*.png; *.bmp; *.jpg; *.jpeg",  //$NON-NLS-1$
                "*.*",  //$NON-NLS-1$
        };
        String[] names = {
                Messages.SaveImageAction_ImageFilterNames,
                Messages.SaveImageAction_AllFiles,
        };
        dialog.setFilterExtensions(filters);
        dialog.setFilterNames(names);

        // The chosen path replaces the file's parent directory; it is null when the dialog is
        // cancelled, and then nothing is saved.
        location = dialog.open();
        if (location != null) {
            // Every branch below overwrites this initial value.
            int type = SWT.IMAGE_BMP;
            String tmp = location.toLowerCase(Locale.ENGLISH);
            if (tmp.endsWith(".jpeg") || tmp.endsWith(".jpg")) { //$NON-NLS-1$ //$NON-NLS-2$
                type = SWT.IMAGE_JPEG;
            } else if (tmp.endsWith(".bmp")) { //$NON-NLS-1$
                type = SWT.IMAGE_BMP;
            } else if (tmp.endsWith(".png")) { //$NON-NLS-1$
                type = SWT.IMAGE_PNG;
            } else if (tmp.endsWith(".gif")) { //$NON-NLS-1$
                type = SWT.IMAGE_GIF;
            } else {
                type = SWT.IMAGE_PNG;
                location += ".png"; //$NON-NLS-1$
            }

            // Any failure, including an unwritable path, is reported in an error dialog instead of
            // propagating out of the action.
            try {
                saveEditorContentsAsImage(flowEditor, flowEditor.getGraphicalViewer(), location, type);
            } catch (Exception e) {
                ErrorDialog.openError(flowEditor.getSite().getShell(), null, null,
                                      StatusUtil.newStatus(this, e));
            }
        }
    }

    /**
     * Save the contents of an editor as an image file.
     *
     * @param flowEditor The editor containing the content.
     * @param sourceViewer The graphical viewer containing the content.
     * @param location The target location of the image file.
     * @param fileType The type of the image file (e.g., GIF, JPG, ...).
     */
    private static void saveEditorContentsAsImage(IEditorPart flowEditor,
                                                  GraphicalViewer sourceViewer, String location, int fileType) {

        // To get the content of the editor, we use the ScalableFreeformRootEditPart
        // and capture the content of the PrintableLayers layer.
        ScalableFreeformRootEditPart rootEditPart = (ScalableFreeformRootEditPart)
            sourceViewer.getEditPartRegistry().get(LayerManager.ID);

        // ScalableFreeformRootEditPart implements LayerManager, and the registry entry under
        // LayerManager.ID is the root edit part.
        IFigure contentPartsLayer = ((LayerManager) rootEditPart)
            .getLayer(LayerConstants.PRINTABLE_LAYERS);

        // The layer's bounds set the image size. SWT rejects a zero width or height when creating
        // the image, and that error reaches the dialog in run().
        Rectangle contentBounds = contentPartsLayer.getBounds();
        Control contents = sourceViewer.getControl();

        // This GC is used only to copy the viewer's colours, font and line settings, so the
        // exported image matches what is on screen.
        GC sourceGC = new GC(contents);

        Image saveImage = new Image(null, contentBounds.width, contentBounds.height);
        GC contentsGC = new GC(saveImage);
        contentsGC.setBackground(sourceGC.getBackground());
        contentsGC.setForeground(sourceGC.getForeground());

        contentsGC.setFont(sourceGC.getFont());
        contentsGC.setLineStyle(sourceGC.getLineStyle());
        contentsGC.setLineWidth(sourceGC.getLineWidth());
        contentsGC.setXORMode(sourceGC.getXORMode());
        // Antialiasing is off, so edges are drawn without blending in the saved file.
        contentsGC.setAntialias(SWT.OFF);

        Graphics imgGraphics = new SWTGraphics(contentsGC);
        contentPartsLayer.paint(imgGraphics);

        // A single frame is saved, whatever the file type.
        ImageData[] imageData = new ImageData[1];
        imageData[0] = saveImage.getImageData();

        ImageLoader imgLoader = new ImageLoader();
        imgLoader.data = imageData;
        imgLoader.save(location, fileType);

        // The GCs and the image hold native resources and are disposed once the file is written.
        sourceGC.dispose();
        contentsGC.dispose();
        saveImage.dispose();
    }
}
