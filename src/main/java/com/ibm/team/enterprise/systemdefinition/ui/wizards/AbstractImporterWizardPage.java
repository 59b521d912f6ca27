/*
 * Base for importer wizard pages that supplies field validation helpers. Each check updates one
 * dialog item's control decoration and the page message together, or clears both when the value
 * passes. Each validate method returns whether its item is valid, so a page can combine the
 * results to decide whether it is complete.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractImporterWizardPage extends WizardPage
{
	protected AbstractImporterWizardPage(String pageName){
		super(pageName);
	}

	protected AbstractImporterWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	protected void clearMessage(IDialogItem item)
	{
		setItemMessage(item.getDecoration(), null);
		setErrorMessage(null);
		setMessage(null);
	}

	protected void setItemMessage(ControlDecoration cd, String msg)
	{
		setItemMessage(cd, msg, false);
	}

	/**
	 * A message selects the shared required or error icon from FieldDecorationRegistry and sets
	 * the message as hover text. A null message removes the icon instead, hiding and reshowing the
	 * decoration around the change. A null decoration is ignored.
	 */
	protected void setItemMessage(ControlDecoration cd, String msg, boolean isRequired)
	{
		if (cd != null)
		{
			if (msg != null)
			{
				if (isRequired)
				{
					cd.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
				}
				else
				{
					cd.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
				}
				cd.setDescriptionText(msg);
			}
			else
			{
				cd.hide();
				cd.setImage(null);
				cd.show();
			}
		}
	}

	/**
	 * Always succeeds; it only removes the item's decoration and the page messages.
	 */
	protected boolean validateClear(IDialogItem item)
	{
		clearMessage(item);
		return true;
	}

	/**
	 * Each failing check uses the required icon and shows msg as an ordinary page message after
	 * clearing any error message. Each passing check clears the decoration and both page messages.
	 */
	protected boolean validateNonBlank(DialogButtonItem item, boolean ok, String msg)
	{
		if (!ok)
		{
			setItemMessage(item.deco, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		else
		{
			clearMessage(item);
			return true;
		}
	}

	protected boolean validateNonBlank(DialogComboItem item, Object obj, String msg)
	{
		if (obj == null)
		{
			setItemMessage(item.deco, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		else
		{
			clearMessage(item);
			return true;
		}
	}

	protected boolean validateNonBlank(DialogTextItem item, String txt, String msg)
	{
		// Verification.isNonBlank decides what counts as blank here.
		if (!Verification.isNonBlank(txt))
		{
			setItemMessage(item.deco, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		else
		{
			clearMessage(item);
			return true;
		}
	}

	protected boolean validateNonBlank(DialogTextItemBrowse item, String txt, String msg)
	{
		if (!Verification.isNonBlank(txt))
		{
			setItemMessage(item.deco, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		else
		{
			clearMessage(item);
			return true;
		}
	}

	protected boolean validateNonNull(DialogTextItemBrowse item, Object obj, String msg)
	{
		if (!Verification.isNonNull(obj))
		{
			setItemMessage(item.deco, msg, true);
			setErrorMessage(null);
			setMessage(msg);
			return false;
		}
		else
		{
			clearMessage(item);
			return true;
		}
	}
}
