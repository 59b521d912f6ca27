/*
 * Wizard page that stands in for a starting page not yet known. Once setRealPage supplies the real
 * page, it forwards title, description, message, image, name, navigation, help and visibility to
 * it.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * ProxyPage stands in for the starting page of a wizard
 * and delegates to the real page once it has been set.
 *
 */
public class ProxyPage extends WizardPage {


	/**
	 * Null until setRealPage is called; the getters then delegate to it.
	 */
	private IWizardPage realPage;
	private Composite parent;
	private Composite wrapper;

	protected ProxyPage(String pageName) {
		super(pageName);
	}

	/**
	 * If the real page is already known, it builds its control here and that control becomes this
	 * page's control; otherwise an empty hidden composite holds the place.
	 */
	public void createControl(Composite parent) {
		this.parent = parent;
		if (realPage != null) {
			realPage.createControl(parent);
			setControl(realPage.getControl());
		} else {
			wrapper = new Composite(parent, SWT.NONE);
			wrapper.setVisible(false);
			setControl(wrapper);
		}
	}

	/**
	 * Adopts the real page's control and disposes the placeholder composite, if one was created.
	 */
	public void setRealPage(IWizardPage realPage) {
		this.realPage = realPage;
		setControl(realPage.getControl());
		if (wrapper != null)
			wrapper.dispose();
	}

	public String getDescription() {
		if (realPage != null)
			return realPage.getDescription();
		return super.getDescription();
	}

	public String getErrorMessage() {
		if (realPage != null)
			return super.getErrorMessage();
		return super.getErrorMessage();
	}

	public void dispose() {
		if (wrapper != null)
			wrapper.dispose();
		super.dispose();
	}

	public String getMessage() {
		if (realPage != null)
			return realPage.getMessage();
		return super.getMessage();
	}

	/**
	 * Only DialogPage exposes getMessageType, so other real pages fall back to this page's own
	 * type.
	 */
	public int getMessageType() {
		if (realPage != null && realPage instanceof DialogPage) {
			return ((DialogPage) realPage).getMessageType();
		} else {
			return super.getMessageType();
		}
	}

	public boolean canFlipToNextPage() {
		if (realPage != null)
			return realPage.canFlipToNextPage();
		return super.canFlipToNextPage();
	}

	public String getTitle() {
		if (realPage != null)
			return realPage.getTitle();
		return super.getTitle();
	}

	public void performHelp() {
		if (realPage != null)
			realPage.performHelp();
		super.performHelp();
	}

	/**
	 * Visibility is applied to both the real page and this page, so the two stay in step.
	 */
	public void setVisible(boolean visible) {
		if (realPage != null)
			realPage.setVisible(visible);
		super.setVisible(visible);
	}

	public Image getImage() {
		if (realPage != null)
			return realPage.getImage();
		return super.getImage();
	}

	public String getName() {
		if (realPage != null)
			return realPage.getName();
		return super.getName();
	}

	public IWizardPage getRealPage() {
		return realPage;
	}

}
