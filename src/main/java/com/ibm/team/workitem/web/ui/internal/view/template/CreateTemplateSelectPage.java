/*
 * Provides the first page of the template wizard. It shows a banner image ahead of the info text
 * and hosts a WorkItemTreeView inside the content node. Work items reach the tree through
 * setWorkItems, and focus is passed on to the tree. The page counts as complete once the tree view
 * has a non-empty name and at least one selected work item. postCreate must run before any other
 * method here, because it creates the tree view that they all use.
 */
package com.ibm.team.workitem.web.ui.internal.view.template;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.IWizardDialogPage;
import com.ibm.team.workitem.web.ui.internal.view.query.Messages;
import com.ibm.team.workitem.web.ui.internal.view.template.editor.WorkItemTreeView;

public class CreateTemplateSelectPage extends _Widget implements _Templated, IWizardDialogPage {

	/**
	 * Key under which the wizard stores and looks up this page in its page map; it is the class's
	 * fully qualified name.
	 */
	public final static String PAGE_NAME = CreateTemplateSelectPage.class.getName();

	/**
	 * The path to the template
	 */
	@InitializeInPrototype
	public String             templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"ui/internal/view/template/templates/CreateTemplateSelectPage.html");

	/** The top section that contains the info about this dialog */
	private HTMLElement       _infoSection;

	/** The node inside the info section containing the info text */
	private HTMLElement       _infoTextNode;

	/**
	 * Attach point that receives the tree view's DOM node in postCreate.
	 */
	private HTMLElement       _contentNode;

	/**
	 * Null until postCreate, so getTreeView, setWorkItems, focus and isPageComplete all depend on
	 * postCreate having run first.
	 */
	private WorkItemTreeView  _treeView;

	@SuppressWarnings("unused")
	@InitializeInPrototype
	private final Class<Messages> _messages = Messages.class;

	@Override
	public void postCreate() {
		ImageSource imageUri = ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/template/images/template_from_workitem_wizban.gif"); //$NON-NLS-1$
		// The banner sprite is inserted before the info text node, so it sits ahead of the text
		// inside the info section.
		_infoSection.insertBefore(Sprites.create(imageUri, new HTMLElement.HTMLElementAttrs().className("wizard-banner")), _infoTextNode); //$NON-NLS-1$

		_treeView = new WorkItemTreeView();
		dojo.place(_treeView.domNode, _contentNode);
	}

	@Override
	public boolean isPageComplete() {
		// All three conditions must hold: a name that is non-null and not empty, plus at least one
		// selection. For example, name "Bugs" with zero selected work items gives false.
		if (_treeView.getName() != null && _treeView.getName().length() > 0 && _treeView.getSelectedWorkItems().length > 0) {
			return true;
		}
		return false;
	}

	public WorkItemTreeView getTreeView() {
		return _treeView;
	}

	@Override
	public void destroy(boolean preserveDom) {
		// The content node reference is dropped before the base widget tears itself down.
		_contentNode = null;
		super.destroy(preserveDom);
	}

	public void setWorkItems(WorkItemDTO[] input) {
		_treeView.setInput(input);
	}

	@Override
	public void focus() {
		_treeView.focus();
	}

}
