/*
 * Gives change-set rows a one-line description and a work-item icon. The constructor passes two
 * parts to ConvertingLabelProvider: a ChangeSetToChangeDescriptionFunction built from the domain
 * and operation runner, and the nested ChangeDescriptionLabelProvider. The nested provider casts
 * each element it receives to EraCache.DescriptionRecord and labels it from that record's fields.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Displays {@link EraCache.DescriptionRecord}.
 */
public class ShortChangeSetLabelProvider extends ConvertingLabelProvider {
	private static class ChangeDescriptionLabelProvider extends BaseLabelProvider {
		public void updateLabel(ViewerLabel label, Object element) {
			EraCache.DescriptionRecord e= (EraCache.DescriptionRecord) element;
			// Line endings in the description become single spaces, so a multi-line description
			// shows as one row.
			label.setText(ChangeSetLocationFactory.replaceLineEnding(e.description, " ")); //$NON-NLS-1$
			ImageDescriptor imageDescriptor= getImageFor(e.workItemType);
			// A complete record keeps the work-item icon but gets a decoration drawn at offset (8,
			// 0).
			if (e.isComplete) 
				imageDescriptor= new DecorationImageDescriptor(imageDescriptor, 8, 0);
			label.setImage(getImage(imageDescriptor));
		}

		public void dispose() {
			super.dispose();
		}
	}

	public ShortChangeSetLabelProvider(ISetWithListeners domain, IOperationRunner operationRunner) {
		super(new ChangeDescriptionLabelProvider(), new ChangeSetToChangeDescriptionFunction(domain, operationRunner, true));
	}
	
	// Workitem Image
	public static ImageDescriptor getImageFor(int type) {
		// Codes 0 to 4 each have their own case. Code 5, and any value outside 0 to 5 (for example
		// -1 or 9), falls back to ImagePool.CHANGE, so no code yields null.
		switch (type) { 
			case 0: return ImagePool.CHANGE;
			case 1: return ImagePool.CHANGE_TASK;
			case 2: return ImagePool.CHANGE_TASKS;
			case 3: return ImagePool.CHANGE_DEFECT;
			case 4: return ImagePool.CHANGE_DEFECTS;
			case 5: return ImagePool.CHANGE;
		}
		return ImagePool.CHANGE;
	}


}
