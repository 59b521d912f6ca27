/*
 * Supplies list text for dialog entries: a ContributorDialogItem's label or an external user's
 * first full name. Anything else, or a user without names, yields null.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.common.IExternalUser;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;

public class ContributorLabelProvider extends LabelProvider{

	public String getText(Object element) {
		if (element instanceof ContributorDialogItem) {
			ContributorDialogItem item = (ContributorDialogItem)element;
			return item.getLabel();
		} else if (element instanceof IExternalUser) {
			IExternalUser user=(IExternalUser)element;
			List fullNames = user.getFullNames();
			if (!fullNames.isEmpty()) {
				return (String)fullNames.get(0);
			}
		}
		return null;
	}
}
