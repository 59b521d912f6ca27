/*
 * Adds a section above query results for building a work item template from the selected rows. The
 * constructor stores the project area and page control and prepares the close images. It also
 * builds the info text, whose placeholder span receives the create button in postCreate.
 * handleRowSelectionChanged reads the selection, puts the count in the title and enables the
 * button only when rows are selected. A click opens TemplateCreationWizard first and then fetches
 * the breakdown structure of the selected work items to fill it. Finishing the wizard sends the
 * creation request through QueryClient, and both its outcome and closing are routed to the page
 * control.
 */
package com.ibm.team.workitem.web.ui.internal.view.template;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.OperationReportDTO;
import com.ibm.team.workitem.web.client.internal.QueryClient;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.view.AbstractWizardDialog;
import com.ibm.team.workitem.web.ui.internal.view.query.QueryResultPageControl;
import com.ibm.team.workitem.web.ui.internal.view.query.QueryResults;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.SectionContainer;

/**
 * Content pane for creating a new work item template.
 */
public class WorkItemTemplateSection extends _Widget implements _Templated {

	/**
	 * Construction parameters; the constructor copies both fields into this widget.
	 */
	public static class WorkItemTemplateSectionParms extends SectionContainer.SectionContainerParameters {
		public QueryResultPageControl queryResultPageControl;
		public String projectAreaId;
	}

	// ////////////////////////////////////////////////////////
	// Template Attach points and init variables
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"ui/internal/view/template/templates/WorkItemTemplateSection.html");

	private HTMLElement _contentText;

	/**
	 * Info text in which ${0} is replaced by a span whose dojoattachpoint is _buttonPlaceholder,
	 * the same name as the field that postCreate appends the button to.
	 */
	private String      contentTextString;

	private HTMLElement _headerText;

	private HTMLElement _closeImage;

	private String      _closeLabel;

	/**
	 * The close image shows _closeSrc normally and swaps to _closeHoverSrc while the pointer is
	 * over it.
	 */
	private String      _closeHoverSrc;

	private String      _closeSrc;

	private HTMLElement     _buttonPlaceholder;

	private Button          _createTemplateButton;

	/**
	 * Last selection read from the results widget; null until the first handleRowSelectionChanged
	 * call, and mapped to work item ids in _handleCreateTemplate.
	 */
	private QueryResults.QueryResult[] _selectedRows;

	private String _projectAreaId;

	private QueryResultPageControl _queryResultPageControl;

	// ////////////////////////////////////////////////////////

	public WorkItemTemplateSection(WorkItemTemplateSectionParms parms) {
		_projectAreaId = parms.projectAreaId;
		_queryResultPageControl = parms.queryResultPageControl;

		_closeLabel = "Close"; //$NON-NLS-1$
		// String.valueOf turns the module URL results into plain strings for use as src values.
		_closeSrc = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web",
				"ui/internal/view/queryeditor/images/close.gif"));
		_closeHoverSrc = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web",
				"ui/internal/view/queryeditor/images/close-hov.gif"));

		contentTextString = "To create a work item template of selected work work items, select work items from the table below and click ${0} to open the template creation dialog."; //$NON-NLS-1$
		// Inserts the placeholder span markup where ${0} appears in the text.
		contentTextString = JSStrings.substitute(
				contentTextString,
				"<span dojoattachpoint='_buttonPlaceholder'></span>"); //$NON-NLS-1$
	}

	@Override // Internal
	public void postCreate() {
		// Initial title carries no count; the count is added on the first selection change.
		_setTitle("Create Template from Work Items"); //$NON-NLS-1$

		_closeImage.setAttribute("src", _closeSrc); //$NON-NLS-1$

		Button.ButtonParameters buttonArgs = new Button.ButtonParameters();
		buttonArgs.imgSrc = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web",
				"ui/internal/view/template/images/crttemplate.gif")); //$NON-NLS-1$
		buttonArgs.title = "Create Work Item Template..."; //$NON-NLS-1$
		buttonArgs.label = "Create Work Item Template"; //$NON-NLS-1$
		buttonArgs.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// The event is stopped only when one is passed, so the handler also tolerates
				// being called with null.
				if (event != null) {
					dojo.stopEvent(event);
				}
				_handleCreateTemplate();
			}
		};
		_createTemplateButton = new Button(buttonArgs);
		// Stays disabled until handleRowSelectionChanged sees at least one selected row.
		_createTemplateButton.setEnabled(false);
		_buttonPlaceholder.appendChild(_createTemplateButton.domNode);
	}

	// If preserveDom is true, the DOM tree is kept; otherwise the node
	// references are cleared as well.
	@Override
	public void destroy(boolean preserveDom) {
		if (!preserveDom) {
			_closeImage = null;
			_headerText = null;
			_contentText = null;
			_buttonPlaceholder = null;
		}
		// The button is null if postCreate never ran, so it is destroyed only when present.
		if (_createTemplateButton != null) {
			_createTemplateButton.destroy(preserveDom);
		}
		// Selection and page control references are dropped whether or not the DOM is preserved.
		_selectedRows = null;
		_queryResultPageControl = null;
		super.destroy(preserveDom);
	}

	public void handleRowSelectionChanged() {
		_selectedRows = _queryResultPageControl.getQueryResultsWidget().getSelectedRows();
		// Three title forms: none, exactly one, or a count, for example 3 selected gives "(3 work
		// items selected)".
		if (_selectedRows.length == 0) {
			_setTitle("Create Template from Work Items (no work items selected)"); //$NON-NLS-1$
		} else if (_selectedRows.length == 1) {
			_setTitle("Create Template from Work Items (1 work item selected)"); //$NON-NLS-1$
		} else {
			_setTitle(JSStrings
					.substitute("Create Template from Work Items (${0} work items selected)", "" + _selectedRows.length)); //$NON-NLS-1$//$NON-NLS-2$
		}
		// Enabled only for a non-empty selection.
		_createTemplateButton.set("enabled", _selectedRows != null && _selectedRows.length > 0); //$NON-NLS-1$
	}

	public void checkEnterForClose(KeyboardEvent evt) {
		// charCode 13 is Enter; any other key is ignored.
		switch (evt.charCode) {
		case 13:
			this.onClose(evt);
			break;
		}
	}

	public void onClose(Event evt) {
		dojo.stopEvent(evt);
		// Closing is left to the page control rather than handled by this widget.
		_queryResultPageControl._handleCreateWorkItemTemplatesClick(false);
	}

	public void onCloseMouseOver(MouseEvent evt) {
		_closeImage.setAttribute("src", _closeHoverSrc); //$NON-NLS-1$
	}

	public void onCloseMouseOut(MouseEvent evt) {
		_closeImage.setAttribute("src", _closeSrc); //$NON-NLS-1$
	}

	private void _handleCreateTemplate() {

		TemplateCreationWizard.TemplateCreationWizardParms parms = new TemplateCreationWizard.TemplateCreationWizardParms();
		parms.projectAreaItemId = this._projectAreaId;
		// Runs when the wizard finishes: it copies the payload into QueryClient parameters and
		// sends the create request, and the outcome goes to the success or failure callback.
		parms.resultCallback = new AbstractWizardDialog.IParameterValueResultCallback<TemplateCreationWizard.CreateWorkItemCallbackParams>() {
			@Override
			public void onResult(TemplateCreationWizard.CreateWorkItemCallbackParams parms) {
				ServiceResponseHandler.IServiceResponseCallback<OperationReportDTO> onSuccessCallback = new ServiceResponseHandler.IServiceResponseCallback<OperationReportDTO>() {
					@Override
					public void invoke(OperationReportDTO result) {
						_createTemplateSuccessCallback(result);
					}
				};
				ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailureCallback = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					@Override
					public void invoke(TeamRepositoryExceptionData result) {
						_createTemplateFailureCallback(result);
					}
				};

				QueryClient.ParmsCreateWorkItemTemplate clientParms = new QueryClient.ParmsCreateWorkItemTemplate();
				clientParms.description = parms.description;
				clientParms.name = parms.name;
				clientParms.projectAreaId = parms.projectAreaId;
				clientParms.variables = parms.variables;
				clientParms.workitems = parms.workitems;

				QueryClient.createWorkItemTemplate(new ServiceResponseHandler<OperationReportDTO>(onSuccessCallback,
						onFailureCallback), clientParms);

			}
		};

		// Cancelling the wizard takes no further action here.
		parms.cancelCallback = new AbstractWizardDialog.IParameterValueCancelCallback() {
			@Override
			public void onCancel() {
			}
		};

		final TemplateCreationWizard creationDialog = new TemplateCreationWizard(parms);
		// The dialog opens before its work items arrive; the fetch below later fills it or sets an
		// error status.
		creationDialog.open();

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				creationDialog.setStatus(new Status(Severity.ERROR, "Problems fetching dynamic attribute configurations")); //$NON-NLS-1$
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<WorkItemDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<WorkItemDTO[]>() {
			@Override
			public void invoke(WorkItemDTO[] result) {
				// Clears any earlier status, then loads the items, which also refreshes the
				// wizard's current page.
				creationDialog.setStatus(Status.OK_STATUS);
				creationDialog.setWorkItems(result);
			}
		};

		ServiceResponseHandler<WorkItemDTO[]> handler = new ServiceResponseHandler<WorkItemDTO[]>(onSuccess, onFailure);

		WorkItemClient.ParmsGetWorkItems wbsParms = new WorkItemClient.ParmsGetWorkItems();
		// Maps each selected row to its work item item id in row order, so two selected rows give
		// two ids.
		wbsParms.s = dojo.map(_selectedRows, new dojo.Mapper<QueryResults.QueryResult, String>() {
			@Override
			public String map(QueryResults.QueryResult element, int index, QueryResults.QueryResult[] array) {
				return element.row._jazzRowWorkItemItemId;
			}
		});
		// Only these three attributes are requested for each work item.
		wbsParms.a = new String[] { "id", "summary", "workItemType" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		WorkItemClient.postGetWorkItemBreakdownStructure(handler, wbsParms);
	}

	private void _createTemplateSuccessCallback(OperationReportDTO result) {
		String severityClass;
		Node messageNode;
		// A severity above zero is shown as plain text in the error style. Zero or below becomes a
		// link to the new work item set URI in the info style; for example, severity 0 gives the
		// link.
		if (result.severity > 0) {
			severityClass = "errorMessageArea"; //$NON-NLS-1$
			messageNode = BrowserEnvironment.window.document.createTextNode(result.message);
		} else {
			severityClass = "errorMessageAreaInfo"; //$NON-NLS-1$
			messageNode = BrowserEnvironment.window.document.createElement("a"); //$NON-NLS-1$
			messageNode.appendChild(BrowserEnvironment.window.document.createTextNode(result.message));
			((Element) messageNode).setAttribute("href", WorkItemUtil.getNewWorkItemSetUri()); //$NON-NLS-1$
		}
		_queryResultPageControl.showHeaderMessage(messageNode, severityClass);
	}

	private void _createTemplateFailureCallback(TeamRepositoryExceptionData ex) {
		// On service failure, the exception message is shown as plain text in the error style.
		Text messageNode = BrowserEnvironment.window.document.createTextNode(ex.message);
		_queryResultPageControl.showHeaderMessage(messageNode, "errorMessageArea"); //$NON-NLS-1$
	}

	private void _setTitle(String title) {
		// Replaces everything in the header with one text node, so the previous title is removed.
		parser.replaceChildren(_headerText, BrowserEnvironment.window.document.createTextNode(title));
	}

}
