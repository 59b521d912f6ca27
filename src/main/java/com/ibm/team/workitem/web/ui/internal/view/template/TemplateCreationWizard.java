/*
 * Runs a two-page wizard dialog that gathers the data for a new work item template and hands it to
 * a caller-supplied callback. _loadSections registers the select page and the variables page under
 * their PAGE_NAME keys, and later lookups depend on those keys. postCreate subscribes to a change
 * topic, so each publish re-checks the first page and enables or disables Finish and Next. destroy
 * releases that subscription. On finish, the name, description and selected work items come from
 * the first page's tree view and the variables come from the second page. These are bundled with
 * the project area id for the result callback.
 */
package com.ibm.team.workitem.web.ui.internal.view.template;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.AbstractWizardDialog;
import com.ibm.team.workitem.web.ui.internal.view.IWizardDialogPage;

/**
 * Wizard dialog to create a new template from a set of work items
 */
public class TemplateCreationWizard extends AbstractWizardDialog implements _Templated {

	/**
	 * Taken from the constructor parameters and invoked once per finish with the assembled
	 * payload; it is not null-checked.
	 */
	private IParameterValueResultCallback<CreateWorkItemCallbackParams> _resultCallback;

	/**
	 * Handle returned by the postCreate subscription and released in destroy.
	 */
	private dojo.SubscribeHandle _subscribeHandle;

	private String               _projectAreaItemId;

	/**
	 * Parameters to pass into the constructor.
	 */
	public static class TemplateCreationWizardParms extends AbstractWizardDialogParams {
		public String                                                           name;
		public String                                                           projectAreaItemId;
		public IParameterValueResultCallback<CreateWorkItemCallbackParams> resultCallback;
	}

	/**
	 * Parameter of the succesful callback
	 */
	public static final class CreateWorkItemCallbackParams extends DojoObject {
		public String name;
		public String description;
		public String projectAreaId;
		public String[] workitems;
		public String[] variables;
	}

	public TemplateCreationWizard(TemplateCreationWizardParms params) {
		super(params);
		this._projectAreaItemId = params.projectAreaItemId;
		_resultCallback = params.resultCallback;
		_primaryTitle = "Create Work Item Template"; //$NON-NLS-1$
		_secondaryTitle = ""; //$NON-NLS-1$
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Each publish on this topic calls _onModelChange on this instance, which keeps the button
		// states in step with the first page.
		_subscribeHandle = dojo.subscribe("com/ibm/team/workitems/template/wizard/onChange", this, "_onModelChange"); //$NON-NLS-1$//$NON-NLS-2$

		// Replaces the finish button's content with a single "Finish" text node.
		parser.replaceChildren( //
				_finishButtonNode, //
				BrowserEnvironment.window.document.createTextNode("Finish")); //$NON-NLS-1$
	}

	@SuppressWarnings("unused")
	private void _onModelChange() {
		// Only the select page decides the button state; the variables page is not consulted here.
		IWizardDialogPage page1 = (IWizardDialogPage) _pages.get(CreateTemplateSelectPage.PAGE_NAME);
		if (page1.isPageComplete()) {
			// Removing the disabled attribute enables both buttons; otherwise both are marked
			// disabled.
			_finishButtonNode.removeAttribute("disabled"); //$NON-NLS-1$
			_nextButtonNode.removeAttribute("disabled"); //$NON-NLS-1$
		} else {
			_finishButtonNode.setAttribute("disabled", null); //$NON-NLS-1$
			_nextButtonNode.setAttribute("disabled", null); //$NON-NLS-1$
		}
	}

	@Override
	protected void _loadSections() {
		// The PAGE_NAME keys used here are the ones _onModelChange, _onFinish and setWorkItems use
		// to fetch the pages back.
		_pages.put(CreateTemplateSelectPage.PAGE_NAME, new CreateTemplateSelectPage());
		_pages.put(CreateTemplateVariablesPage.PAGE_NAME, new CreateTemplateVariablesPage());
	}

	@Override
	public void destroy(boolean preserveDom) {
		
		// The subscription is dropped before the base destroy, so later publishes no longer reach
		// this dialog.
		dojo.unsubscribe(_subscribeHandle);

		super.destroy(preserveDom);
	}
	
	@Override
	protected void _onFinish() {
		CreateTemplateSelectPage page1 = (CreateTemplateSelectPage) _pages.get(CreateTemplateSelectPage.PAGE_NAME);
		CreateTemplateVariablesPage page2 = (CreateTemplateVariablesPage) _pages.get(CreateTemplateVariablesPage.PAGE_NAME);

		final CreateWorkItemCallbackParams params = new CreateWorkItemCallbackParams();
		params.name = page1.getTreeView().getName();
		params.description = page1.getTreeView().getDescription();
		params.projectAreaId = this._projectAreaItemId;
		params.workitems = page1.getTreeView().getSelectedWorkItems();
		params.variables = page2.getSelectedAttributes();

		this._resultCallback.onResult(params);
	}

	public void setWorkItems(WorkItemDTO[] input) {
		CreateTemplateSelectPage page1 = (CreateTemplateSelectPage) _pages.get(CreateTemplateSelectPage.PAGE_NAME);
		page1.setWorkItems(input);

		// Runs after the first page has received its input, so the page update sees the loaded
		// tree.
		_updateCurrentPage(-1);
	}
}
