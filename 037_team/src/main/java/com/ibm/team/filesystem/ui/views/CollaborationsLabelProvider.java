/*
 * Labels the collaborations table's four columns for CollaborationEntry rows: the name with a
 * stream or workspace icon, the flow direction, and whether the entry is the working copy's
 * current or default incoming or outgoing collaboration. Those last two columns compare the entry
 * by identity with the collaborations held by the viewer's input, which is cast to
 * TeamPlaceWorkingCopy. Images come from a LocalResourceManager tied to the table, which dispose
 * releases.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

class CollaborationsLabelProvider extends LabelProvider implements ITableLabelProvider 
{
	private TableViewer fTableViewer;
	private ResourceManager fResources;
	
	/**
	 * These indices must match the table's column order; being final with constant initializers
	 * lets them serve as switch case labels.
	 */
	private final int NAME_COLUMN = 0;
	private final int FLOW_DIRECTION_COLUMN = 1;
	private final int CURRENT_FLOW_COLUMN = 2;
	private final int DEFAULT_FLOW_COLUMN = 3;
	
	public CollaborationsLabelProvider(TableViewer tableViewer) 
	{
		super();
		fTableViewer = tableViewer;
		// The manager is owned by the table, so images it creates are also released when the table
		// itself is disposed.
		fResources = new LocalResourceManager(JFaceResources.getResources(), tableViewer.getTable());
	}

	public Image getColumnImage(Object element, int columnIndex) 
	{
		if (!(element instanceof CollaborationEntry))
			return null;

		CollaborationEntry entry = (CollaborationEntry) element;
		
		Image image = null;
		switch(columnIndex) {
		case NAME_COLUMN:
			ImageDescriptor imageDesc = (entry.isStream() ? ImagePool.STREAM : ImagePool.WORKSPACE);
			image = getImage(imageDesc);
			break;
		default:
			break;
		}
		return image;
	}
	
	private Image getImage(ImageDescriptor imageDescriptor)
	{
		Image image = null;
		if (fResources != null)
			image = (Image) fResources.get(imageDescriptor);
		return image;
	}

	public String getColumnText(Object element, int columnIndex) 
	{
		if (!(element instanceof CollaborationEntry))
			return null;
		
		// The viewer input must be a TeamPlaceWorkingCopy; the cast runs before the column is
		// checked, so any other input throws for every column.
		TeamPlaceWorkingCopy wc = (TeamPlaceWorkingCopy) fTableViewer.getInput();
		CollaborationEntry entry = (CollaborationEntry) element;
		String text = null;
		
		switch(columnIndex) {
		case NAME_COLUMN:
			text = entry.getName();
			if (!entry.getComponentScopes().isEmpty())	
				text = NLS.bind(Messages.TeamPlaceOverviewPage_scopedFlow, text);			
			break;
		case FLOW_DIRECTION_COLUMN:
			// low four bits hold the direction: 1 incoming, 2 outgoing, 3 both
			if ((entry.getFlowDirection()&0xf) == 3) {
				text = NLS.bind(Messages.TeamPlaceOverviewPage_incomingAndOutgoingFlow, Messages.TeamPlaceOverviewPage_incomingFlow, Messages.TeamPlaceOverviewPage_outgoingFlow);
			}
			else {
				// Only 1 and 2 set text here; other masked values such as 0 or 4 leave text null,
				// giving a blank cell.
				if ((entry.getFlowDirection()&0xf) == 1)
					text = Messages.TeamPlaceOverviewPage_incomingFlow;
				if ((entry.getFlowDirection()&0xf) == 2)
					text = Messages.TeamPlaceOverviewPage_outgoingFlow;						
			}
			break;
		case CURRENT_FLOW_COLUMN:
			// Comparison is by reference, so the working copy must return the same
			// CollaborationEntry instances the content provider listed; an entry that is both
			// current incoming and outgoing gets the combined message.
			if ((entry == wc.getCurrentIncomingCollaboration()) && (entry == wc.getCurrentOutgoingCollaboration()))
				text = NLS.bind(Messages.TeamPlaceOverviewPage_incomingAndOutgoingFlow, Messages.TeamPlaceOverviewPage_incomingFlow, Messages.TeamPlaceOverviewPage_outgoingFlow);
			else 
			{
				if (entry == wc.getCurrentIncomingCollaboration())
					text = Messages.TeamPlaceOverviewPage_incomingFlow;							
				if (entry == wc.getCurrentOutgoingCollaboration())
					text = Messages.TeamPlaceOverviewPage_outgoingFlow;							
			}
			break;
		case DEFAULT_FLOW_COLUMN:
			if ((entry == wc.getDefaultIncomingCollaboration()) && (entry == wc.getDefaultOutgoingCollaboration()))
				text = NLS.bind(Messages.TeamPlaceOverviewPage_incomingAndOutgoingFlow, Messages.TeamPlaceOverviewPage_incomingFlow, Messages.TeamPlaceOverviewPage_outgoingFlow);
			else
			{
				if (entry == wc.getDefaultIncomingCollaboration())
					text = Messages.TeamPlaceOverviewPage_incomingFlow;							
				if (entry == wc.getDefaultOutgoingCollaboration())
					text = Messages.TeamPlaceOverviewPage_outgoingFlow;							
			}
			break;
		}
		
		return text;
	}
	
	@Override
	public void dispose() {
		// Disposing the manager frees its images, and nulling it makes later getImage calls return
		// null instead of using a disposed manager.
		if (fResources != null)
		{
			fResources.dispose();
			fResources = null;
		}
		if (fTableViewer != null)
		{
			fTableViewer = null;
		}
		super.dispose();
	}

}
