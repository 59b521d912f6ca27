package com.ibm.team.reports.ide.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the {@link ReportEditor}: the URL of the report to show, the project area the report
 * belongs to (it decides how links in the report are followed) and the name to show on the tab.
 * The editor reads the project area and the URL through {@link #getAdapter(Class)}.
 */
public class ReportEditorInput implements IEditorInput {

    private final IProjectArea projectArea;
    private final URL url;
    private final String name;

    public ReportEditorInput(IProjectArea projectArea, URL url, String name) {
        this.projectArea = projectArea;
        this.url = url;
        this.name = name;
    }

    public boolean exists() {
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return ImagePool.REPORT;
    }

    public String getName() {
        return name;
    }

    /**
     * A report is shown again on each start from its URL, not restored with the workbench.
     */
    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return url != null ? url.toExternalForm() : name;
    }

    public Object getAdapter(Class adapter) {
        if (adapter == IProjectArea.class) {
            return projectArea;
        }
        if (adapter == URL.class) {
            return url;
        }
        return null;
    }

    /**
     * Inputs for the same URL and project area are equal, so opening a report that is already open
     * brings its editor to the front.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReportEditorInput)) {
            return false;
        }
        ReportEditorInput other = (ReportEditorInput) obj;
        return sameUrl(url, other.url) && (projectArea == null ? other.projectArea == null
                : other.projectArea != null && projectArea.sameItemId(other.projectArea));
    }

    @Override
    public int hashCode() {
        return url != null ? url.toExternalForm().hashCode() : 0;
    }

    private static boolean sameUrl(URL a, URL b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toExternalForm().equals(b.toExternalForm());
    }
}
