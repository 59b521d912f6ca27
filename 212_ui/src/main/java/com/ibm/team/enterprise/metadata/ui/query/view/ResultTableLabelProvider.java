/*
 * Supplies the text and icon for each cell of a table whose rows are SelectResult records. Column
 * 0 shows only an icon, chosen by the editor registry from the row's filePath binding. Every other
 * column shows the binding named by the display name of the AttributeColumn stored as that
 * column's data. Images come from one lazily created LocalResourceManager that all calls share and
 * that dispose frees, so images from this provider must not be used after it is disposed.
 */
package com.ibm.team.enterprise.metadata.ui.query.view;

import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class ResultTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    public ResultTableLabelProvider(final Table table) {
        this.table = table;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        String columnText = "";
        if (element instanceof SelectResult) {
            final SelectResult selectResult = (SelectResult) element;
            // Column 0 keeps the empty string, because its content is the icon from
            // getColumnImage.
            switch (columnIndex) {
                case 0: {
                    break;
                }
                default: {
                    // Each column after the first must carry an AttributeColumn as its data. Its
                    // attribute's display name is the binding name looked up, and a row without
                    // that binding shows an empty string.
                    final AttributeColumn attributeColumn = (AttributeColumn) table.getColumn(columnIndex).getData();
                    final String attributeName = attributeColumn.getAttribute().getDisplayName();
                    columnText = ViewUtil.getBindingValue(selectResult, attributeName);
                    break;
                }
            }
        }

        return columnText;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        Image image = null;

        if (columnIndex == 0 && (element instanceof SelectResult)) {
            final String filePath = ViewUtil.getBindingValue((SelectResult) element, "filePath");
            if (filePath != null) {
                // The editor registry picks the icon of the editor that would open this file name.
                final ImageDescriptor imageDesc = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(filePath);
                image = getImage(imageDesc);
            } else {
                image = getResources().createImageWithDefault(null);
            }
        }

        return image;
    }

    /**
     * Access the Resources Manager for the part. This may be allocated lazily so clients should not maintain copies of the
     * instance between method calls.
     * 
     * @return ResourceManager for the part.
     */
    protected final ResourceManager getResources() {
        // Created on first use and parented to the global JFace resources, so every image made
        // here is tracked in one place and released together.
        if (resources == null) {
            resources = new LocalResourceManager(JFaceResources.getResources());
        }
        return resources;
    }

    /**
     * Shorthand method for access to an Image registered in the Resource Manager.
     * 
     * @param descriptor
     *            - the ImageDescriptor to use to create the Image.
     * @return Image registered in the Resource Manager.
     */
    protected final Image getImage(ImageDescriptor descriptor) {
        // Reuses an image already made for this descriptor before creating a new one.
        // createImageWithDefault falls back to a default image when the descriptor cannot produce
        // one.
        Object candidate = getResources().find(descriptor);
        if (candidate instanceof Image) {
            return (Image) candidate;
        }
        return getResources().createImageWithDefault(descriptor);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only a manager that was actually created needs freeing, and freeing it releases every
        // image it handed out.
        if (resources != null) {
            resources.dispose();
        }
    }

    private ResourceManager resources = null;
    private final Table table;
}
