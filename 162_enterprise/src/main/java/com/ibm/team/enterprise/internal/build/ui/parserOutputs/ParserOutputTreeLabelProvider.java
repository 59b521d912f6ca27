package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import org.eclipse.swt.graphics.Image;

/**
 * Label provider which shows a hierarchical tree of parser outputs
 * 
 */
public class ParserOutputTreeLabelProvider extends AbstractBuildStyledLabelProvider {
	
	/**
	 * Loaded on the first request and then reused for every source row.
	 */
	private Image buildMapImage = null;

	public ParserOutputTreeLabelProvider() {
		super(null, null);
	}
			
	/**
	 * No styled columns here
	 * @param element The tree element to check
	 * @return always false 
	 */
	@Override
	protected boolean isLinkStyledElement(Object element) {
		return false;
	}

    /* (non-Javadoc)
     * Will return the build map image for column 4.
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    @Override
	public Image getColumnImage(Object element, int columnIndex) {
    	// Only source rows get an icon, and only in column 4. Every other cell has no image.
    	if (element != null && element instanceof ParserOutputSourceNode 
    			&& 4 == columnIndex) {
    		if (buildMapImage == null) {
    			buildMapImage = Activator.getImage("icons/misc/externalLink.gif"); //$NON-NLS-1$
    		}
    		return buildMapImage;
    	}
        return null;
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
        // Elements that do not implement ITreeColumnLabelProvider get empty text in every column.
        return element instanceof ITreeColumnLabelProvider ? 
        		((ITreeColumnLabelProvider)element).getColumnText(columnIndex) : ""; //$NON-NLS-1$
	}

	@Override
    public String getToolTipText(Object element, int columnIndex) {
        String result = null;
        if (element instanceof ParserOutputSourceNode) {
            ParserOutputSourceNode parserOutput = (ParserOutputSourceNode)element;
            // A tooltip appears only over column 3 of source rows, where the message text is, and
            // describes the SCM location and component. Every other cell returns null.
            if (3 == columnIndex) {
            	result = BuildReportUtil.getTooltipForSource(parserOutput.getData().getScmLocation(), 
            			parserOutput.getData().getComponentName());
            }
        }
        return result;
    }
    
    /**
     * nothing to do here - return null
     */
	@Override
    public Image getToolTipImage(Object element, int columnIndex) {
    	return null;
    }
}
