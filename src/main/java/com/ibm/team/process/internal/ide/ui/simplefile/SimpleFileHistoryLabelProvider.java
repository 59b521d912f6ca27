/*
 * Supplies the text of a two-column history table of ISimpleFile states. Column 0 shows the
 * modification date and column 1 shows the name of the contributor who made the change. Each
 * column falls back to a message when its value is unknown.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SimpleFileHistoryLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof ISimpleFile) {
			ISimpleFile file= (ISimpleFile)element;
			switch (columnIndex) {
			case 0:
				Date modified= file.modified();
				if (modified != null) {
					// Formats with the default locale's short date and time style.
					return DateFormat.getInstance().format(modified);
				}
				return Messages.SimpleFileHistoryLabelProvider_0;
				
			case 1:
				IContributorHandle modifiedBy= file.getModifiedBy();
				// Reads only the item manager's cache and fetches nothing, so a contributor that
				// is not yet loaded shows the fallback text.
				IContributor contributor= (IContributor)((ITeamRepository)file.getOrigin()).itemManager().getSharedItemIfKnown(modifiedBy);
				if (contributor != null) {
					return contributor.getName();
				}
				return Messages.SimpleFileHistoryLabelProvider_1;
			}
		}
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
