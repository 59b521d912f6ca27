/*
 * Gathers static helpers for the work item client UI: pixel sizing from a control's font, field
 * decoration and message types from a status, relative font descriptors, proportional column
 * widths for trees and tables, link references built from files, handles, URIs and selections,
 * icon lookup for references, saving a new work item through its editor, delayed runs after
 * typing, and a hint shown in an empty text field. The column helpers share one path: resolve the
 * column count, default every weight to 1, measure the available width, then let setWidths divide
 * it. The file dialog and attachment helpers reach createReference through createFromFileSource.
 * The hint keeps per-field state in a listener object that installs itself on focus and removes
 * itself on the first edit, key, click or focus loss.
 */
package com.ibm.team.workitem.rcp.ui.internal.util;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;

public class Utils extends Object {
    public static final int DEFAULT_DELAY = 900;
    
    /**
     * Measures the control's own font by setting it on a temporary GC and reading its metrics. The
     * GC is disposed before the conversion because only the metrics are needed. The JFace dialog
     * conversion then turns the character count into pixels.
     */
    public static int convertWidthInCharsToPixels(Control control, int chars) {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        return Dialog.convertWidthInCharsToPixels(fontMetrics, chars);
    }

    /**
     * Same font measurement as the width variant, converted to a height in pixels.
     */
    public static int convertHeightInCharsToPixels(Control control, int chars) {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        return Dialog.convertHeightInCharsToPixels(fontMetrics, chars);
    }

    /**
     * Matches a reference comment that begins with digits followed by a colon and captures the
     * digits. For "123: Fix layout" group 1 is "123". "Fix 123:" fails, because matches() requires
     * the whole string to fit the pattern.
     */
    private static final Pattern REFERENCE_COMMENT_ITEM_ID_PATTERN = Pattern.compile("(\\d+):.*"); //$NON-NLS-1$

    /**
     * Computes how far a control must be shifted so a warning decoration fits beside it. The
     * result is the decoration image width minus the parent's grid spacing, or minus 5 when the
     * parent has no GridLayout. For a 7 pixel image and spacing 5 the indent is 2. A negative
     * result is clamped to 0.
     */
    public static int getDecorationIndent(Control control) {
        int horizontalSpacing = 5;
        Composite parent = control.getParent();
        Layout layout = parent.getLayout();
        if (layout instanceof GridLayout)
            horizontalSpacing = ((GridLayout) layout).horizontalSpacing;
        int decorationWidth = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage().getBounds().width;
        int indent = decorationWidth - horizontalSpacing;
        if (indent < 0) return 0;
        return indent;
    }
    
    /**
     * Maps status severity to a field decoration id. INFO, OK and CANCEL all fall through to the
     * information decoration.
     */
    public static String getDecorationId(IStatus status) {
        switch (status.getSeverity()) {
            case IStatus.ERROR:
                return FieldDecorationRegistry.DEC_ERROR;
            case IStatus.WARNING:
                return FieldDecorationRegistry.DEC_WARNING;
            default:
                return FieldDecorationRegistry.DEC_INFORMATION;
        }
    }
    
    /**
     * Appends one '@' when the label contains any '@', so "a@b" becomes "a@b@". Labels without '@'
     * come back unchanged.
     */
    public static String escapeText(String actionLabel) {
        if (actionLabel.indexOf('@') > -1) {
            return actionLabel + '@'; // append '@' to labels that contain '@'
        }
        return actionLabel;
    }

    /**
     * Wraps the input as plain text and returns its XML form, so markup characters in the input
     * come out escaped rather than being read as markup.
     */
    public static String escapeToHTML(String text) {
        return XMLString.createFromPlainText(text).getXMLText();
    }

    // copy all label's content into another cell (without saving the label)
    public static void copyLabel(ViewerLabel label, ViewerCell cell) {
        // Only the text, image, font and both colors are transferred to the cell.
        cell.setText(label.getText());
        cell.setImage(label.getImage());
        cell.setFont(label.getFont());
        cell.setBackground(label.getBackground());
        cell.setForeground(label.getForeground());
    }
    
    /**
     * Create a font descriptor based upon the default font data, but with the
     * specified relative height.
     * 
     * If you have negative a value the result will be smaller than
     * JFaceResources.getDefaultFont().
     * 
     * If you have a positive value the result will be larger than
     * JFaceResources.getDefaultFont().
     */
    public static FontDescriptor createRelativeHeightFontDescriptor(int relativeHeight) {
      // Delegates with SWT.NORMAL, which adds no style bits, so the default font's own style is
      // kept.
      return createRelativeHeightFontDescriptor(relativeHeight, SWT.NORMAL);
    }
    
    /**
     * Create a font descriptor based upon the default font data, but with the
     * specified relative height and style.
     * 
     * If you have negative a value the result will be smaller than
     * JFaceResources.getDefaultFont().
     * 
     * If you have a positive value the result will be larger than
     * JFaceResources.getDefaultFont().
     * 
     * @return FontDescriptor
     */
    public static FontDescriptor createRelativeHeightFontDescriptor(int relativeHeight, int style) {
        // Each FontData from the default font has its height shifted by relativeHeight and the
        // given style bits ORed in, so styles can only be added, never removed. With a 9 point
        // default and relativeHeight -2, the descriptor describes a 7 point font.
        Font font = JFaceResources.getDefaultFont();
        FontData[] defFont = font.getFontData();
        for (int i = 0; i < defFont.length; i++) {
            defFont[i].setHeight(defFont[i].getHeight() + relativeHeight);
            defFont[i].setStyle(defFont[i].getStyle() | style);
        }
        return FontDescriptor.createFrom(defFont);
    }
        
    /**
     * The severity of a MultiStatus is the highest among its children, so this returns the message
     * of the first direct child that has that severity. It returns null when no child matches, for
     * example when there are no children.
     */
    public static String getMessage(MultiStatus status) {
        int maxSeverity = status.getSeverity();
        for (IStatus childStatus : status.getChildren()) {
            if (childStatus.getSeverity() == maxSeverity) {
                return childStatus.getMessage();
            }
        }
        return null;
    }

    /**
     * Translates status severity to a message provider type. CANCEL is shown as an error, and OK
     * or any other value yields NONE.
     */
    public static int getMessageProviderType(IStatus status) {
        int type;
        switch (status.getSeverity()) {
            case IStatus.INFO:
                type = IMessageProvider.INFORMATION;
                break;
            case IStatus.WARNING:
                type = IMessageProvider.WARNING;
                break;
            case IStatus.ERROR:
            case IStatus.CANCEL:
                type = IMessageProvider.ERROR;
                break;
            default:
                type = IMessageProvider.NONE;
                break;
        }
        return type;
    }

    // -1 == fixed width, otherwise relative width
    public static void updateColumnWidths(final Tree tree, int... relativeWidths) {
        updateColumnWidths((Composite)tree, relativeWidths);
    }

    // -1 == fixed width, otherwise relative width
    public static void updateColumnWidths(final Table table, int... relativeWidths) {
        updateColumnWidths((Composite)table, relativeWidths);
    }

    // -1 == fixed width, otherwise relative width
    private static void updateColumnWidths(final Composite columnComposite, int... relativeWidths) {
        int columnCount = getColumnCount(columnComposite);
        // No weights means equal shares: with three columns the array becomes {1,1,1}.
        if (relativeWidths.length == 0) {
            relativeWidths = new int[columnCount]; // default is 1..1, equally wide
            Arrays.fill(relativeWidths, 1);
        }
        /* relativeWidths not final so can't be referenced from inner class, although these may be changed... */
        final int[] widths = relativeWidths;
        // The weight count must equal the column count. Otherwise the assertion fails before any
        // listener is installed.
        Assert.isTrue(relativeWidths.length == columnCount);
        columnComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                if (columnComposite.getBounds().width == 0) return; // still did not get a proper size 
                // The listener removes itself on the first usable resize, so the widths are set
                // once and later resizes or user column drags are left alone.
                columnComposite.removeControlListener(this);
                // On GTK the widths are applied directly inside the resize event. On other
                // platforms they are posted with asyncExec, so they run after the current event
                // finishes; the disposed check covers a widget that was closed in between.
                if ("gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
                    setWidths(columnComposite, getAvailableWidth(columnComposite), widths);
                } else {
                    columnComposite.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (!columnComposite.isDisposed()) {
                                setWidths(columnComposite, getAvailableWidth(columnComposite), widths);
                            }
                        }
                    });
                }
            }
        });
    }

    // -1 == fixed width, otherwise relative width
    public static void updateColumnWidthsNow(final Composite columnComposite, int... relativeWidths) {
        // Prepares the weights the same way as the deferred variant but applies them at once. It
        // does nothing while the widget still has zero width, so it only has an effect after
        // layout.
        int columnCount = getColumnCount(columnComposite);
        if (relativeWidths.length == 0) {
            relativeWidths = new int[columnCount]; // default is 1..1, equally wide
            Arrays.fill(relativeWidths, 1);
        }
        Assert.isTrue(relativeWidths.length == columnCount);
        
        if (columnComposite.getBounds().width == 0) return; // still did not get a proper size
        setWidths(columnComposite, getAvailableWidth(columnComposite), relativeWidths);
    }
    
    /**
     * Works in two passes. The first subtracts the current widths of fixed (-1) columns from the
     * available space and sums the remaining weights. The second gives each weighted column the
     * difference of two rounded-down cumulative shares, so the assigned widths add up to exactly
     * the available width with no rounding drift.
     */
    static void setWidths(Composite columnComposite, int available, int[] relativeWidths) {
        int relativeSum = 0;
        int n = relativeWidths.length;
        for (int i = 0; i < n; ++i) {
            if (relativeWidths[i] == -1) {
                available -= getColumnWidth(columnComposite, i);
            } else {
                relativeSum += relativeWidths[i];
            }
        }
        // Nothing changes when fixed columns use up all the room, or when every column is fixed or
        // the weights sum to zero. This also keeps the divisions below from dividing by zero.
        if ((available <= 0) || (relativeSum <= 0)) return;
        // j is the weight sum before column i and jp1 the sum after it. Skipped fixed columns
        // leave both unchanged. Example: available 100 with weights {1,1,1} gives cumulative
        // bounds 0, 33, 66 and 100, so the widths are 33, 33 and 34.
        for (int j = 0, jp1 = 0, w, i = 0, n1 = relativeWidths.length; i < n1; ++i, j = jp1) {
            if (relativeWidths[i] == -1) continue;
            jp1 = j + relativeWidths[i];
            w = (available * jp1 / relativeSum) - (available * j / relativeSum);
            setColumnWidth(columnComposite, i, w);
        }
    }

    /**
     * Asks computeTrim for the size around an empty client area and subtracts that trim width from
     * the widget's bounds width. On Carbon the client area width is used instead, minus the trim
     * width less its x offset.
     */
    static int getAvailableWidth(Composite columnComposite) {
        Rectangle computeTrim = columnComposite.computeTrim(0, 0, 0, 0);
        if ("carbon".equals(SWT.getPlatform())) { //$NON-NLS-1$
            int trim = computeTrim.width - computeTrim.x;
            int available = columnComposite.getClientArea().width - trim;
            return available;
        }

        int trim = computeTrim.width;
        int available = columnComposite.getBounds().width - trim;
        return available;
    }

    /**
     * Any composite that is not a Tree is cast to Table, so callers must pass one of the two. The
     * width getter and setter below follow the same rule.
     */
    private static int getColumnCount(Composite columnComposite) {
        if (columnComposite instanceof Tree) {
            return ((Tree)columnComposite).getColumnCount();
        }
        return ((Table)columnComposite).getColumnCount();
    }

    private static int getColumnWidth(Composite columnComposite, int columnIndex) {
        if (columnComposite instanceof Tree) {
            return ((Tree)columnComposite).getColumn(columnIndex).getWidth();
        }
        return ((Table)columnComposite).getColumn(columnIndex).getWidth();
    }

    private static void setColumnWidth(Composite columnComposite, int columnIndex, int width) {
        if (columnComposite instanceof Tree) {
            ((Tree)columnComposite).getColumn(columnIndex).setWidth(width);
        } else {
            ((Table)columnComposite).getColumn(columnIndex).setWidth(width);
        }
    }

    public static IReference getFileSystemReference(Shell parent) {
        // Returns the first element only when exactly one was built. A cancelled dialog gives an
        // empty list and so null, and a path that is not an existing file gives a null element.
        List<IReference> list = getFileSystemReferences(parent, SWT.SINGLE);
        return list.size() == 1 ? list.get(0) : null;
    }

    public static List<IReference> getFileSystemReferences(Shell parent) {
        return getFileSystemReferences(parent, SWT.MULTI);
    }
    
    private static List<IReference> getFileSystemReferences(Shell parent, int fileDialogStyle) {
        List<IReference> result = new ArrayList<IReference>();
        // The dialog opens on the display's active shell and starts in the folder stored under the
        // preference key from its last use.
        FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | fileDialogStyle);
        String path = WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getString( 
                ATTACHMENTS_ADD_LOCATION);
        if (path != null) {
            dialog.setFilterPath(path);
        }
        dialog.setText(Messages.Utils_ADD_ATTACHMENT); 
        // open returns null when the user cancels. Each chosen name is joined to the dialog's
        // filter path and made absolute. The filter path is saved back to the preference store
        // below whether or not a file was chosen.
        String file = dialog.open();
        
        if (file != null) { // selection made...
            for (String fileName : dialog.getFileNames()) {
                result.add(createFromFileSource(
                        Path.fromOSString(dialog.getFilterPath()).append(fileName).makeAbsolute().toString()));
            }
        } 
        
        // store the last dir where the attachment was...
        WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setValue(
                ATTACHMENTS_ADD_LOCATION, 
                Path.fromOSString(dialog.getFilterPath()).makeAbsolute().toString()); 
        return result;
    }

    /**
     * Builds a reference only for a path that names an existing regular file; directories and
     * missing paths return null. For a File, createReference(Object) builds a URI reference from
     * the file's URI and name.
     */
    private static IReference createFromFileSource(String sourceName) {
        File file = new File(sourceName);
        if (file != null && file.exists() && file.isFile()) {
            try {
                return Utils.createReference(file);
            } catch (TeamRepositoryException x) {
                Assert.isTrue(false); // not reached
            }
        }
        return null;
    }

    /**
     * Preference key for the last folder used in the add-attachment dialog, both read and written
     * by the dialog helper above.
     */
    private static final String ATTACHMENTS_ADD_LOCATION = "com.ibm.team.workitem.rcp.ui.addfile.dialogfilterpath"; //$NON-NLS-1$

    public static void addFileSystemLink(WorkItemWorkingCopy workingCopy, String sourceName) {
        // Adds the file to the working copy under the attachment end point. Nothing is added when
        // the path does not name an existing file.
        IReference reference = createFromFileSource(sourceName);
        if (reference != null) {
            workingCopy.getReferences().add(WorkItemEndPoints.ATTACHMENT, reference);
        }
    }

    public static IReference createReference(IAuditableHandle handle) throws TeamRepositoryException {
        // Uses the handle's origin as the team repository. Work item and attachment handles are
        // first fetched with the small profile, so the work item or attachment reference is built
        // from the full item. Every other auditable handle gets a plain item reference from the
        // link manager's factory. Failures while fetching propagate as TeamRepositoryException.
        ITeamRepository repo = (ITeamRepository)handle.getOrigin();
        ILinkManager manager = (ILinkManager)repo.getClientLibrary(ILinkManager.class);
        if (handle instanceof IWorkItemHandle) { // work items and attachments are resolved before creating the reference
            IAuditableClient client = (IAuditableClient)((ITeamRepository)handle.getOrigin())
                    .getClientLibrary(IAuditableClient.class);
            IWorkItem workItem = (IWorkItem) client.resolveAuditable(handle,
                    IWorkItem.SMALL_PROFILE, null);
            return WorkItemLinkTypes.createWorkItemReference(workItem);
            
        } else if (handle instanceof IAttachmentHandle) {
            IAuditableClient client = (IAuditableClient)((ITeamRepository)handle.getOrigin())
                    .getClientLibrary(IAuditableClient.class);
            IAttachment attachment = (IAttachment) client.resolveAuditable(handle,
                    IAttachment.SMALL_PROFILE, null);
            return WorkItemLinkTypes.createAttachmentReference(attachment);
            
        }
        return manager.referenceFactory().createReferenceToItem(handle);
    }

    /** create reference to a auditable handle or from a URI reference, IReference and IAdaptable to auditable handle */
    public static IReference createReference(Object object) throws TeamRepositoryException {
        // A URI whose repository is known and which parses as an item location becomes an item
        // reference: the handle is bound to that repository and carries the reference's name. Any
        // parse or server failure, or a URI with no item handle, falls through to a plain URI
        // reference with the same name.
        if (object instanceof URIReference) {
            URIReference reference = (URIReference)object;
            ITeamRepository linkRepo = ClientURIUtils.findTeamRepository(reference.getURI());
            if (linkRepo != null) {
                try {
                    Location location = Location.location(reference.getURI());
                    IItemHandle itemHandle = location.getItemHandle();
                    if (itemHandle != null) {
                        ((ItemHandle) itemHandle).setOrigin(linkRepo);
                        // it is an item reference...
                        return IReferenceFactory.INSTANCE.createReferenceToItem(
                                itemHandle,
                                reference.getName());
                    }
                } catch (IllegalArgumentException illegal) {
                    // not a valid Jazz item uri, ignore
                } catch (IllegalStateException illegal) {
                    // not a valid Jazz server request, ignore
                } catch (TeamRepositoryException illegal) {
                    // server not available anymore maybe, ignore
                }
            }
            return IReferenceFactory.INSTANCE.createReferenceFromURI(reference.getURI(), reference.getName());
        }
        // The remaining cases are tried in order: auditable handle, existing reference (returned
        // as a clone), adaptable to an auditable handle, then java.io.File. An adaptable whose
        // handle is not auditable is not rejected here but continues to the file checks.
        if (object instanceof IAuditableHandle) return createReference((IAuditableHandle)object);
        if (object instanceof IReference) return ((IReference)object).makeClone();
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)object;
            IItemHandle handle = (IItemHandle)adaptable.getAdapter(IItemHandle.class);
            if (handle instanceof IAuditableHandle) return createReference((IAuditableHandle)handle);
        }
        if (object instanceof File) {
            if (((File)object).isFile())
                return IReferenceFactory.INSTANCE
                        .createReferenceFromURI(((File)object).toURI(), ((File)object).getName());
        }
        // A workspace file, given directly or reached by adapting to IResource, is linked by its
        // file system location URI and its name. Anything else returns null.
        IFile file = null;
        if (object instanceof IFile) file = (IFile)object;
        else if (object instanceof IAdaptable) {
            IResource resource = (IResource)((IAdaptable)object).getAdapter(IResource.class);
            if (resource instanceof IFile) file = (IFile)resource;
        }
        if (file != null) return IReferenceFactory.INSTANCE.createReferenceFromURI(file.getLocationURI(), file.getName());
        return null;
    }
    
    /**
     * Flags URI references whose scheme is "javascript", compared without regard to case. Item
     * references, null and URIs without a scheme give false.
     */
    public static boolean isInvalidURIReference(IReference reference) {
        boolean result = false;
        if(reference != null && reference.isURIReference()) { 
            if("javascript".equalsIgnoreCase(reference.createURI().getScheme())) { //$NON-NLS-1$
                result = true;
            }
        }
        return result;
    }

    /**
     * Get the error message when a user cannot link to a workitem
     */
    public static String getWorkitemErrorRedirectMessage (String attachName) {
        return NLS.bind(Messages.Utils_INVALID_URI, attachName);
    }

    /**
     * Item references yield the absolute URI of the referenced item in its repository. URI
     * references are resolved against the absolute location of the link that holds them, so
     * relative URIs become absolute. Returns null when the referenced item is absent, or when the
     * link or its origin is missing.
     */
    public static String getReferenceURI(IReference reference) {
        String result = null;

        if(reference.isItemReference()) {
            if (((IItemReference) reference).getReferencedItem() != null) {
                Object origin = ((IItemReference) reference).getReferencedItem().getOrigin(); 
                result = Location.itemLocation(((IItemReference) reference).getReferencedItem(), ((ITeamRepository) origin).getRepositoryURI()).toAbsoluteUri().toString();
            }
        } else if (reference.isURIReference() && reference.getLink() != null && reference.getLink().getOrigin() != null) {
            URI context = Location.itemLocation(reference.getLink(), ((ITeamRepository)reference.getLink().getOrigin()).getRepositoryURI()).toAbsoluteUri();
            result = Hyperlinks.resolveURI(((IURIReference)reference).getURI(), context).toString();
        }

        return result;
    }
    
    /**
     * Returns the leading digits of the reference comment when it fits the "digits:" pattern,
     * otherwise null. For example, "42:Title" gives "42", and a null comment gives null.
     */
    public static String extractItemId(IReference reference) {
        String id = null;
        String comment = reference.getComment();
        if (comment != null) {
            Matcher matcher = REFERENCE_COMMENT_ITEM_ID_PATTERN.matcher(comment);
            if (matcher.matches()) {
                id = matcher.group(1);
            }
        }
        return id;
    }
     
    /**
     * Prefers the icon of the referenced work item's type. The item reference is resolved, the
     * work item is fetched with the small profile, and its type is looked up among the project
     * area's cached types. When that gives no icon, the icon of this end of the link is used. A
     * missing icon file or a repository failure leaves the result null.
     */
    public static URL getWorkItemOrReferenceIcon(final IReference reference, final IProjectAreaHandle projectArea, final IProgressMonitor monitor) {
        URL iconURL = null;
        try {
            // get the reference icon / dependant upon its referenced item
            if (reference.isItemReference()){                                    
                Object resolve = reference.resolve();
                if (resolve != null && resolve instanceof IWorkItemHandle){
                    IWorkItemHandle handle = (IWorkItemHandle)resolve;
                    
                    IAuditableClient clientLibrary = (IAuditableClient)ClientUtils.getClientLibrary(handle, IAuditableClient.class);
                    IWorkItem resolved = (IWorkItem) clientLibrary.resolveAuditable((IWorkItemHandle) resolve, IWorkItem.SMALL_PROFILE, monitor);
                    
                    IWorkItemClient client = (IWorkItemClient) ClientUtils.getClientLibrary(handle, IWorkItemClient.class);
                    IWorkItemType type = client.findCachedWorkItemType(projectArea, resolved.getWorkItemType());
                    if (type != null) {
                        iconURL = JazzResources.createImageURL(type.getIconURL());   
                    }
                 }
            }
            if (iconURL == null) {
                IEndPointDescriptor end = reference.getLink().getThisEndpointDescriptor(reference);
                URL icon = end.getIcon();
                if (icon != null)
                    iconURL = JazzResources.createImageURL(icon);
            }
        } catch (FileNotFoundException e) {
            // fine, there is no icon provided
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TeamRepositoryException e) {
            // not a critical problem, fine to ignore the remote server might be down...
        }
        return iconURL;	
	}

    public static boolean saveNewWorkItem(IRunnableContext runnableContext, final IEditorPart editorPart, WorkItemWorkingCopy workingCopy) {
        // handle errors
        try {
            // Items that were already saved return true at once. A new copy that is not dirty is
            // marked dirty before the save is run.
            if (!workingCopy.getWorkItem().isNewItem()) return true;
            if (!workingCopy.isDirty()) ((WorkItemWorkingCopyImpl)workingCopy).setDirty(true);
            // Runs the editor's save in the calling thread with cancellation allowed. Success
            // means the item is no longer new afterwards.
            runnableContext.run(false, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    editorPart.doSave(monitor);
                }
            });
            return !workingCopy.getWorkItem().isNewItem();
        } catch (InvocationTargetException x) {
            // Save failures are unwrapped to their cause, logged under the plugin id and reported
            // as false. Cancellation also gives false, without logging.
            Throwable cause = x.getCause() != null ? x.getCause() : x;
            FoundationLog log = FoundationLog.getLog("com.ibm.team.workitem.rcp.ui"); //$NON-NLS-1$
            log.error(cause.getMessage(), cause);
            return false;
        } catch (InterruptedException x) {
            return false; // canceled
        }
    }

    /**
     * Keeps, in selection order, the elements of a structured selection whose runtime class is the
     * given type or a subtype. Any other kind of selection yields an empty list.
     */
    public static <T> List<T> fromSelection(ISelection selection, Class<T> clazz) {
        List<T> items = new ArrayList<T>();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection) selection;
            for (Iterator<?> iterator = structured.iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                if (clazz.isAssignableFrom(object.getClass()))
                    items.add((T) object);
            }
        } else return items;
        return items;
    }

    public static void runAfterTyping(final Text text, final int delay, final Runnable runnable) {
        // Every modification schedules the runnable delay milliseconds later on the text's
        // display. Passing the same runnable instance to timerExec again reschedules the pending
        // run, so each keystroke restarts the countdown and the runnable fires once typing pauses.
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if(e.widget != null && !e.widget.isDisposed()) {
                    text.getDisplay().timerExec(delay, runnable);
                }
            }
        });
    }
    
    public static void runAfterTyping(final StyledText text, final int delay, final Runnable runnable) {
        // StyledText variant with the same rescheduling behaviour.
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if(e.widget != null && !e.widget.isDisposed()) {
                    text.getDisplay().timerExec(delay, runnable);
                }
            }
        });
    }
    
    public static void debounce(Display display, final int delay, final Runnable runnable){
      // Passing the same runnable instance again before it fires pushes its run back by delay
      // milliseconds.
      display.timerExec(delay, runnable);      
    }
    
    
    public static void showHintOnInitialFocus(Text text) {
        // Installs a focus listener that shows the field's message as selected text when focus
        // arrives while the field is empty.
        new HintHelper(text).initialize();
    }
    
    /**
     * Tracks one text field. fSynthetic is true only while the field holds the inserted hint, so
     * clean erases text only in that state and never clears real input.
     */
    private static class HintHelper implements FocusListener, ModifyListener, KeyListener, MouseListener {

        private boolean fSynthetic= false;
        public void focusGained(FocusEvent e) {
            // Acts only when the field is empty. Existing modify listeners are detached while the
            // hint is written, so they are not told about it, and then reattached. This helper's
            // own modify, key and mouse listeners are added only afterwards, so its modifyText is
            // not triggered by the hint it inserts.
            if (fText.getText().isEmpty()) {
                Listener[] modifyListeners= fText.getListeners(SWT.Modify);
                for (int i= 0; i < modifyListeners.length; i++) 
                    fText.removeListener(SWT.Modify, modifyListeners[i]);
                fText.setText(fText.getMessage());
                fText.setSelection(0, fText.getText().length());    // select all so that no cursor is displayed
                fSynthetic= true;
                for (int i= 0; i < modifyListeners.length; i++) 
                    fText.addListener(SWT.Modify, modifyListeners[i]);
                
                fText.addModifyListener(this);
                fText.addKeyListener(this);
                fText.addMouseListener(this);
            }
        }
        
        public void initialize() {
            fText.addFocusListener(this);
        }
        
        public void modifyText(ModifyEvent e) {
            // Any later text change clears the synthetic flag, so clean no longer wipes the field,
            // and the helper detaches.
            fSynthetic= false;
            removeListeners();
        }
        
        public void focusLost(FocusEvent e) {
            // Losing focus, a key press or a mouse press erases the hint if it is still shown and
            // detaches the helper, focus listener included. After the hint has appeared once it is
            // not shown again.
            clean();
            removeListeners();
        }
                
        public void keyPressed(KeyEvent e) {
            clean();
            removeListeners();
        }
        
        public void keyReleased(KeyEvent e) { /*ignore*/}
        
        public void mouseDoubleClick(MouseEvent e) { /*ignore*/ }
        public void mouseDown(MouseEvent e) {
            clean();
            removeListeners();
        }
        public void mouseUp(MouseEvent e) { /*ignore*/ }
        
        protected void clean() {
            // Emptying the field here also fires this helper's modifyText, which resets the flag.
            if (fSynthetic)
                fText.setText(""); //$NON-NLS-1$
        }
        
        private void removeListeners() {
            fText.removeModifyListener(this);
            fText.removeKeyListener(this);
            fText.removeModifyListener(this);
            fText.removeFocusListener(this);
        }
            
        private final Text fText;
        
        public HintHelper(Text text) {
            fText= text;
        }  
        
    }
}
