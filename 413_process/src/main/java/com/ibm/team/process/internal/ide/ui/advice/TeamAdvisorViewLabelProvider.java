/*
 * Supplies text, icons, bold fonts and grey colours for the team advisor view's rows, in both
 * table and tree form. An icon is a base image chosen from the element's kind and state,
 * optionally overlaid in the bottom-left quadrant with a running, fixed or severity decorator.
 * Base images are cached by path and composed overlays by their DecorationOverlayIcon key, and
 * both caches are disposed together with the resource manager that owns the fonts and colours.
 * Text is a report name or an info summary, wrapped in a message for the overruled,
 * overrule-requested or resolution-applied state. In tree form, operation rows also show their
 * start time.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorReport;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.internal.common.advice.OperationReport;
import com.ibm.team.process.internal.common.advice.ProcessReport;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * General label provider for objects shown by the team advisor view
 */
public class TeamAdvisorViewLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider, ITableFontProvider {

    /**
     * Maps each DecorationOverlayIcon key to the image composed from it. An equal key built later
     * for the same base image and overlay reuses the stored image.
     */
    private Map fOverlayImages = new HashMap();
    /**
     * Caches each base image by its icon path, so every path is loaded at most once.
     */
    private Map fImageMap = new HashMap();
    private final TeamAdvisorView fView;
    /**
     * Owns the fonts and colours created in getFont and getForeground, and releases them in
     * dispose.
     */
    private ResourceManager fResourceManager;

    public TeamAdvisorViewLabelProvider(TeamAdvisorView view) {
        fView = view;
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    }

    public Image getColumnImage(Object element, int columnIndex) {
        // Only the first column carries an icon.
        if (columnIndex == 0) {
            return getImage(element);
        }
        else {
            return null;
        }
    }

    public String getColumnText(Object element, int columnIndex) {
        switch (columnIndex) {
        case 0:
            return getText(element);
        // Column 1 shows the time taken for a ProcessReport. A value of -1 means no time is known.
        // Other elements, or -1, fall through to the empty string.
        case 1:
            if (element instanceof ProcessReport) {
                long timeTaken = ((ProcessReport) element).getTimeTaken();
                if (timeTaken != -1)
                    return getTimeString(timeTaken);
            }
        default:
            ;
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Breaks milliseconds into days, hours, minutes and seconds, and picks the message by the
     * largest nonzero unit. For example, 3723450 ms gives seconds 3723, secs 3.45, mins 2, hours 1
     * and days 0, so the hours message gets (1, 2, "3.45").
     */
    private String getTimeString(long timeTaken) {
        long seconds = (timeTaken / 1000);
        // Seconds come from the untruncated millisecond value so they keep their fraction. The
        // larger units use whole seconds.
        float secs = timeTaken / 1000.0F % 60.0F;
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumIntegerDigits(1);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        String secstr = format.format(secs);
        Long mins = seconds / 60 % 60;
        Long hours = seconds / 3600 % 24;
        Long days = seconds / (3600 * 24);
        String timedef;
        if (days > 0) {
            timedef = NLS.bind(Messages.TeamAdvisorViewLabelProvider_0, new Object[] { days, hours, mins, secstr });
        }
        else if (hours > 0) {
            timedef = NLS.bind(Messages.TeamAdvisorViewLabelProvider_1, new Object[] { hours, mins, secstr });
        }
        else if (mins > 0) {
            timedef = NLS.bind(Messages.TeamAdvisorViewLabelProvider_2, new Object[] { mins, secstr });
        }
        else {
            timedef = NLS.bind(Messages.TeamAdvisorViewLabelProvider_3, secstr);
        }
        return timedef;
    }

    /**
     * Returned images are cached and owned by this provider, so callers must not dispose them.
     */
    public Image getImage(Object element) {
        // skip image for operations in the table view
        // they are used in this view for layout spacing
        if (fView.getViewer() instanceof TableViewer && element instanceof IOperationReport) {
            return null;
        }
        Image baseImage = getBaseImage(element);
        if (baseImage != null) {
            ImageDescriptor decorator = getDecoratorOverlay(element);
            if (decorator != null) {
                // overlay in the bottom left quadrant
                DecorationOverlayIcon overlay = new DecorationOverlayIcon(baseImage, decorator, 2);
                Image image = (Image) fOverlayImages.get(overlay);
                if (image == null) {
                    image = overlay.createImage();
                    fOverlayImages.put(overlay, image);
                }
                return image;
            }
            return baseImage;
        }
        return null;
    }

    /**
     * Order decides the icon. For an info, an applied resolution wins over severity, and an error
     * shows the overruled icon when its advisor was overruled or requested an overrule.
     * IAdvisorReport is tested before IParticipantReport, so an object that is both gets the
     * advisor icon.
     */
    private Image getBaseImage(Object element) {

        if (element instanceof IReportInfo) {
            IReportInfo info = (IReportInfo) element;
            if (wasResolutionApplied(info)) {
                return getImage("icons/copied/obj16/fixed_obj.gif"); //$NON-NLS-1$
            }
            int severity = info.getSeverity();
            // 4 is the error severity, 2 the warning severity
            if (severity == 4) {
                if (wasOverruled(element) || isRequestOverrule(element))
                    return getImage("icons/elcl16/overruled.gif"); //$NON-NLS-1$
                return getImage("icons/obj16/error_obj.gif"); //$NON-NLS-1$
            }
            else if (severity == 2) {
                return getImage("icons/obj16/warning_obj.gif"); //$NON-NLS-1$
            }
            return getImage("icons/obj16/success_obj.gif"); //$NON-NLS-1$
        }
        else if (element instanceof IOperationReport) {
            return getImage("icons/obj16/operation_obj.gif");//$NON-NLS-1$
        }
        else if (element instanceof IAdvisorReport) {
            if (wasOverruled(element) || isRequestOverrule(element))
                return getImage("icons/elcl16/overruled.gif"); //$NON-NLS-1$
            return getImage("icons/obj16/advisor_obj.gif");//$NON-NLS-1$
        }
        else if (element instanceof IParticipantReport) {
            if (wasOverruled(element) || isRequestOverrule(element))
                return getImage("icons/elcl16/overruled.gif"); //$NON-NLS-1$
            return getImage("icons/obj16/participant_obj.gif"); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * An incomplete report always gets the running overlay. A completed participant report gets
     * the fixed overlay if its errors were all resolved, and otherwise the overlay for its
     * severity. Infos and other elements get no overlay, and so does any severity other than 0, 2
     * or 4.
     */
    public ImageDescriptor getDecoratorOverlay(Object element) {
        String overlayPath = null;
        if (element instanceof IParticipantReport) {
            IParticipantReport report = (IParticipantReport) element;
            if (!report.isComplete()) {
                overlayPath = "icons/copied/ovr16/run_co.gif"; //$NON-NLS-1$
            }
            else {
                if (wasResolutionApplied(report)) {
                    overlayPath = "icons/ovr16/fixed_ovr.gif"; //$NON-NLS-1$
                }
                if (overlayPath == null) {
                    overlayPath = getDecoratorIconPath(report.getSeverity());
                }
            }

        }
        else if (element instanceof IOperationReport) {
            IOperationReport report = (IOperationReport) element;
            if (!report.isComplete()) {
                overlayPath = "icons/copied/ovr16/run_co.gif"; //$NON-NLS-1$
            }
            else {
                overlayPath = getDecoratorIconPath(report.getSeverity());
            }
        }

        if (overlayPath != null) {
            return getImageDescriptor(overlayPath);
        }
        return null;
    }

    /**
     * When the descriptor is null, nothing is cached and null is returned, so the lookup is
     * retried on the next call.
     */
    protected Image getImage(String path) {
        Image image = (Image) fImageMap.get(path);
        if (image == null) {
            ImageDescriptor id = getImageDescriptor(path);
            if (id != null) {
                image = id.createImage();
                fImageMap.put(path, image);
            }
        }
        return image;
    }

    protected ImageDescriptor getImageDescriptor(String path) {
        // Paths are resolved inside this plug-in's own bundle.
        return AbstractUIPlugin.imageDescriptorFromPlugin(ProcessIdeUIPlugin.getDefault().getBundle().getSymbolicName(), path);
    }

    protected String getDecoratorIconPath(int severity) {
        String overlayPath = null;
        // 4 is the error, 2 the warning and 0 the ok severity
        switch (severity) {
        case 4:
            overlayPath = "icons/ovr16/error_ovr.gif"; //$NON-NLS-1$
            break;
        case 2:
            overlayPath = "icons/ovr16/warning_co.gif"; //$NON-NLS-1$
            break;
        case 0:
            overlayPath = "icons/ovr16/success_ovr.gif"; //$NON-NLS-1$
            break;
        }
        return overlayPath;
    }

    /**
     * For a participant report this is true only when its severity is error, it has at least one
     * info, and every info is an advisor info whose resolution was applied. Non-error reports,
     * reports with no infos, and any other element give false.
     */
    private boolean wasResolutionApplied(Object element) {
        if (element instanceof IAdvisorInfo) {
            return ((IAdvisorInfo) element).wasResolutionApplied();
        }
        else if (element instanceof IParticipantReport) {
            IParticipantReport report = (IParticipantReport) element;
            int severity = report.getSeverity();
            if (severity == 4) {
                IReportInfo[] infos = report.getInfos();
                if (infos.length > 0) {
                    for (int i = 0; i < infos.length; i++) {
                        if (!wasResolutionApplied(infos[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRequestOverrule(Object element) {
        // An info is mapped to its owning report, so it shows its advisor's overrule request.
        if (element instanceof IAdvisorInfo) {
            element = ((IAdvisorInfo) element).getProcessReport();
        }
        if (element instanceof IAdvisorReport) {
            return ((IAdvisorReport) element).isRequestOverrule();
        }
        return false;
    }

    /**
     * Counts as overruled only when the owning operation ran, did not end in error, and the
     * advisor report says it was overruled. For example, an overruled advisor whose operation
     * still ended with severity 4 is shown as a plain error.
     */
    private boolean wasOverruled(Object element) {
        if (element instanceof IAdvisorInfo) {
            element = ((IAdvisorInfo) element).getProcessReport();
        }
        if (element instanceof IAdvisorReport) {
            IAdvisorReport ar = (IAdvisorReport) element;
            IOperationReport or = ar.getOperationReport();
            return or.wasRun() && or.getSeverity() != 4 && ar.wasOverruled();
        }
        return false;
    }

    public String getText(Object element) {
        String text = getBaseText(element);
        if (element instanceof OperationReport) {
            OperationReport report = (OperationReport) element;
            // only add timestamp if in tree view
            if (fView.getViewer() instanceof TreeViewer) {
                String time = DateFormat.getTimeInstance().format(new Date(report.getStartTime()));
                String pattern = null;
                if (report.isClientReport()) {
                    pattern = Messages.TeamAdvisorViewLabelProvider_4;
                }
                else {
                    pattern = Messages.TeamAdvisorViewLabelProvider_5;
                }
                text = NLS.bind(pattern, new Object[] { text, time });
            }
        }
        return text;
    }

    /**
     * An operation's name falls back to its operation id when null. Mode 0 wraps the name in a
     * message, and any other mode returns it plain. For reports and infos the overruled state is
     * tested first, then the overrule request, then an applied resolution, and the first match
     * decides the text.
     */
    public String getBaseText(Object element) {
        if (element instanceof IOperationReport) {
            IOperationReport report = (IOperationReport) element;
            String name = report.getName();
            if (name == null) {
                name = report.getOperationId();
            }

            if (report.getMode() != 0)
                return name;

            return NLS.bind(Messages.TeamAdvisorViewLabelProvider_6, new Object[] { name });
        }
        else if (element instanceof IProcessReport) {
            String text = ((IProcessReport) element).getName();
            if (wasOverruled(element)) {
                return NLS.bind(Messages.TeamAdvisorViewLabelProvider_7, text);
            }
            else if (isRequestOverrule(element)) {
                return NLS.bind(Messages.TeamAdvisorViewLabelProvider_8, text);
            }
            else if (wasResolutionApplied(element)) {
                return NLS.bind(Messages.TeamAdvisorViewLabelProvider_9, text);
            }

            return text;
        }
        else if (element instanceof IReportInfo) {
            String summary = ((IReportInfo) element).getSummary();
            if (wasOverruled(element)) {
                return NLS.bind(Messages.TeamAdvisorViewLabelProvider_10, summary);
            }
            else if (isRequestOverrule(element)) {
                return NLS.bind(Messages.TeamAdvisorViewLabelProvider_11, summary);
            }
            else if (wasResolutionApplied(element)) {
                return NLS.bind(Messages.TeamAdvisorViewLabelProvider_12, summary);
            }

            return summary;
        }
        return element.toString();
    }

    /**
     * Builds a bold copy of the viewer's current font on each call. The copy keeps the original
     * font data unchanged, and the resource manager hands out the result.
     */
    public Font getFont(Object element, int columnIndex) {
        if (element instanceof IOperationReport) {
            StructuredViewer viewer = fView.getViewer();
            if (viewer != null) {
                FontData[] data = FontDescriptor.copy(viewer.getControl().getFont().getFontData());
                for (int i = 0; i < data.length; i++) {
                    data[i].setStyle(data[i].getStyle() | SWT.BOLD);
                }
                return fResourceManager.createFont(FontDescriptor.createFrom(data));
            }
        }
        return null;
    }

    public Color getForeground(Object element) {
        if (element instanceof IOperationReport) {
            StructuredViewer viewer = fView.getViewer();
            if (viewer != null) {
                // Operation rows are drawn in a fixed mid-grey whenever a viewer exists.
                return fResourceManager.createColor(new RGB(0x66, 0x66, 0x66));
            }
        }
        return null;
    }

    public Color getBackground(Object element) {
        return null;
    }

    /**
     * After this, every image handed out by getImage is disposed, and so are all fonts and colours
     * from fResourceManager.
     */
    public void dispose() {
        super.dispose();
        fResourceManager.dispose();

        for (Iterator iterator = fOverlayImages.values().iterator(); iterator.hasNext();) {
            Image image = (Image) iterator.next();
            image.dispose();
        }

        for (Iterator iterator = fImageMap.values().iterator(); iterator.hasNext();) {
            Image image = (Image) iterator.next();
            image.dispose();
        }
    }
}
