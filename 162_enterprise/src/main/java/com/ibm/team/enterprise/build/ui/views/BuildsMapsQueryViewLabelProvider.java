/*
 * Supplies the text for each column of query items in the tree. Column 0 is always blank. Every
 * other column reads the AttributeColumn stored as data on the tree column at that index, and uses
 * the attribute's namespace as the key into the item's data. Values under the key "timestamp" are
 * parsed from the stored fixed format and shown in the default locale's date-time format. No
 * column images are returned; the image helpers create a LocalResourceManager only on first use,
 * and dispose releases it.
 */
package com.ibm.team.enterprise.build.ui.views;

import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryItem;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides the label/text info for the view contents specialized for
 * IBuildMapQueryItems
 */

public class BuildsMapsQueryViewLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Time stamp format: "yyyy-MM-dd HH:mm:ss.SSS "
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.US);
	
	/**
	 * @see LocalResourceManager
	 */
	private ResourceManager resources = null;
	
	/**
	 * A reference to the tree view
	 */
	private BuildMapsQueryView treeview = null;
	/**
	 * Constructor
	 */
	public BuildsMapsQueryViewLabelProvider(BuildMapsQueryView treeview) {
		this.treeview = treeview;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.
	 * Object int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Any element that is not a query item, and column 0, both get the empty string.
		String text = "";
        if (element instanceof IBuildMapQueryItem) {
	        IBuildMapQueryItem item = (IBuildMapQueryItem) element;

	        switch (columnIndex) {
	        case 0: 
	        	break;
	        default: 
	        	// Needs the view's tree to have a column at this index; the view's setColumns
	        	// stores each AttributeColumn as that column's data.
	        	Object columnData = treeview.getTree().getColumn(columnIndex).getData(); 
	            if (columnData != null && columnData instanceof AttributeColumn) {
                    String bindingName = ((AttributeColumn)columnData).getAttribute().getNamespace();
                    // A missing value is shown as an empty string, not as "null".
                    text = item.getItemData(bindingName) != null ? item.getItemData(bindingName).toString() : "";
                    // Only the timestamp namespace is reformatted; an empty value skips parsing,
                    // and a ParseException leaves the stored text as it is.
                    if (bindingName.equals("timestamp") && !text.isEmpty()) {
                    	 try {
                             // stored time stamp format
                             DateFormat  inputFormat     = DATE_FORMAT;
                             // format for locale
                             DateFormat  outputFormat   = DateFormat.getDateTimeInstance();

                             // getDateTimeInstance uses the default locale and DEFAULT style for
                             // both date and time, and a new formatter is made on every call.
                             String formatText = outputFormat.format (inputFormat.parse(text)) ;
                    		text = formatText;
                        } catch (ParseException e) {
                            // keep the unformatted text
                        }
                   }
                }
	        }
	    } 
	    
		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang
	 * .Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an image.
		return null;
	}

	/**
	 * Answers a suitable resource manager
	 * @return resources
	 */
	protected final ResourceManager getResources() {
		// Created on first use with the JFace global registry as parent, so images taken from it
		// are freed when this manager is disposed.
		if(this.resources == null) {
			this.resources = new LocalResourceManager(JFaceResources.getResources());
		}
		return resources;
	}
	
	/**
	 * @param descriptor
	 * @return The Image
	 */
	protected final Image getImage(ImageDescriptor descriptor) {
		// find returns a resource already allocated for this descriptor; otherwise
		// createImageWithDefault allocates one, using a default image if the descriptor fails.
		Object o = getResources().find(descriptor);
		if (o instanceof Image) {
			return (Image)o;
		} 
		return getResources().createImageWithDefault(descriptor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The manager is disposed only if getResources ever created it.
		if(this.resources != null) {
			this.resources.dispose();
		}
	}

}
