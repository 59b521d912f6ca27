/*
 * Shows a dialog that lets the user pick which attributes of a work item working copy to clone,
 * then creates the clone. The constructor reads the selection saved last time from browser
 * localStorage. postCreate builds two sections from getValues: summary and description first, then
 * the other clonable attributes sorted by label. The saved selection decides which boxes start
 * ticked. A click on the create button runs _onFinish. It clones the work item with the ticked
 * attribute ids and adds a copied-from link to the source. On success it saves the choice and
 * hands the clone to the result callback; on failure it shows the server message.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.createcopy;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.ActionMessages;

public class SelectCopyAttributesDialog extends _Widget implements _Templated {
	
	/**
	 * The localStorage key is built from the class name plus a fixed suffix.
	 */
	private static final String PREVIOUS_ATTRIBUTE_CHOICE = SelectCopyAttributesDialog.class.getName() + ".previousAttributeChoice"; //$NON-NLS-1$
	private static final String SUMMARY_DESCRIPTION_SLOT = "summaryDescriptionSlot"; //$NON-NLS-1$
	private static final String REMAINING_ATTRIBUTES_SLOT = "remainingAttributesSlot"; //$NON-NLS-1$
	/**
	 * Used to resolve the template path within this module.
	 */
	private static final String BUNDLE_ID = "com.ibm.team.workitem.web"; //$NON-NLS-1$

	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl(BUNDLE_ID,
			"ui/internal/view/editor/actions/createcopy/templates/SelectCopyAttributesDialog.html"); //$NON-NLS-1$

	private Class<ActionMessages> _messages = ActionMessages.class;
	private CallBacks.ICallback<WorkItemWorkingCopy> _resultCallback;
	/**
	 * Created in postCreate; _onFinish reads the checked values from it, so it must exist before
	 * the create button can be clicked.
	 */
	private SelectCopyAttributePage _attributsePage;
	private WorkItemWorkingCopy _workingCopy;
	/**
	 * Stays null when localStorage is not supported or nothing has been saved yet. In that case
	 * postCreate ticks every value.
	 */
	private RadioViewElement[] _localStorageValues;

	private HTMLElement _createButton;
	private HTMLElement _buttonIconPrefix;
	private HTMLElement _pageContent;
	private HTMLElement _statusContainer;

	/**
	 * The saved choice is read here, before postCreate runs, so _matchLocalStorage can use it when
	 * the sections are built.
	 */
	public SelectCopyAttributesDialog(SelectCopyAttributesDialogParams parms) {

		_resultCallback = parms.resultCallback;
		_workingCopy = parms.sourceWorkingCopy;

		if (HTML5Features.LocalStorage.isSupported()) {
			String elementsString = BrowserEnvironment.window.localStorage.getItem(PREVIOUS_ATTRIBUTE_CHOICE);
			if (elementsString != null) {
				this._localStorageValues = getRadioViewElementsFromLocalStorage(elementsString);
			}
		}
	}

	/**
	 * JSON parsing returns plain objects. Each one is rebuilt as a RadioViewElement from only its
	 * value and label.
	 */
	private RadioViewElement[] getRadioViewElementsFromLocalStorage(String localStorage) {
		RadioViewElement[] elements = JSArrays.<RadioViewElement>create();
		for (RadioViewElement element : (RadioViewElement[])dojo.fromJson(localStorage))
		{
			JSArrays.push(elements, new RadioViewElement(element.value, element.label));
		}		
		return elements;
	}

	public void postCreate() {
		super.postCreate();
		
		RadioViewElement[][] allValues = this.getValues();
		this._attributsePage = new SelectCopyAttributePage();
		
		for (RadioViewElement[] slotElements : allValues)
		{
			// The all-values list is a clone, so the checked list and the value set are separate
			// arrays even when every value starts out checked.
			this._attributsePage.addValuesSection(this._localStorageValues != null ? _matchLocalStorage(slotElements) : slotElements, dojo.clone(slotElements));
		}
		// Position.only replaces anything already in _pageContent with the page.
		dojo.place(this._attributsePage.domNode, this._pageContent, dojo.Position.only);

		// Listen for clicks of the create button
		connect(this._createButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				// _onFinish stops the event again; calling stopEvent twice does no harm.
				SelectCopyAttributesDialog.this._onFinish(event);
			}});
	}
	public void startup()
	{
		super.startup();
		this._createButton.focus();
	}

	/**
	 * Keeps the values that were chosen previously, or all values if none of them were.
	 */
	private RadioViewElement[] _matchLocalStorage(final RadioViewElement[] allValues) {
		RadioViewElement[] result = dojo.filter(allValues, new dojo.Selector<RadioViewElement>() {
			public boolean select(RadioViewElement element, int index, RadioViewElement[] array) {
				if (element.indexIn(SelectCopyAttributesDialog.this._localStorageValues) != -1) {
					return true;
				}
				return false;
			}});
		// Example: if [summary] was saved and the slot is [description, summary], the result is
		// [summary]. If [owner] was saved instead, nothing matches, so both values stay ticked.
		return result.length > 0 ? result : allValues;
	}

	/**
	 * The status shows the creating message until the server answers. On failure, the choice is
	 * not saved and the result callback is not called.
	 */
	protected void _onFinish(MouseEvent event) {
		// Prevent default
		dojo.stopEvent(event);
		setStatus(new Status(Severity.INFO, ActionMessages.CreateWorkItemCopyDialog_CREATING_COPY));
		final RadioViewElement[] checkedValues = this._attributsePage.getCheckedValues();

		// Only the attribute ids are sent, in the order the page returns them.
		String[] propsToClone = dojo.<RadioViewElement, String>map(checkedValues, new dojo.Mapper<RadioViewElement, String>() {
			public String map(RadioViewElement element, int index, RadioViewElement[] array) {
				return element.value;
			}
		});

		WorkItemWorkingCopyManager.cloneWorkItem(this._workingCopy, new ServiceResponseHandler<WorkItemWorkingCopy>(
				new ServiceResponseHandler.IServiceResponseCallback<WorkItemWorkingCopy>() {

					public void invoke(WorkItemWorkingCopy clonedWorkingCopy) {
						// The copied-from link is added in one of two ways, depending on
						// newWorkItemModel. The new model adds a reference through
						// getWorkItemReferences. The other path first copies the source's editable
						// link types, then adds the link.
						if (SelectCopyAttributesDialog.this._workingCopy.newWorkItemModel()) {
							clonedWorkingCopy.getWorkItemReferences().add(
									WorkItemEndpoints.COPIED_FROM_WORK_ITEM,
									IReferenceFactory.getInstance().createWorkItemReference(SelectCopyAttributesDialog.this._workingCopy.asWorkItem()));
						} else {
							_copyLinkTypes(SelectCopyAttributesDialog.this._workingCopy, clonedWorkingCopy);
							clonedWorkingCopy.addWorkItemLink(WorkItemEndpoints.COPIED_FROM_WORK_ITEM, SelectCopyAttributesDialog.this._workingCopy);
						}
						SelectCopyAttributesDialog.this.setStatus(Status.OK_STATUS);
						// The choice is saved only after the clone succeeds.
						_persistUserChoice(checkedValues);
						
						SelectCopyAttributesDialog.this._resultCallback.invokeCallback(clonedWorkingCopy);
					}

				}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

					public void invoke(TeamRepositoryExceptionData result) {
						setStatus(new Status(Severity.ERROR, result.message));
					}

				}), propsToClone);
	}
	
	/**
	 * The message goes in as a text node, so it is shown as plain text, and each call replaces the
	 * previous status.
	 */
	private void setStatus(Status status) {
		dojo.place(dojo.doc.createTextNode(status.getMessage()), this._statusContainer, dojo.Position.only);
	}

	private void _persistUserChoice(RadioViewElement[] checkedValues) {
		//We need at least one element in order to know what was selected previously.
		if (checkedValues.length > 0 && HTML5Features.LocalStorage.isSupported()) {
			// The false argument to toJson turns off pretty-printing. An empty selection leaves
			// the earlier saved entry in place.
			BrowserEnvironment.window.localStorage.setItem(PREVIOUS_ATTRIBUTE_CHOICE, dojo.toJson(checkedValues, false));
		}
	}
	
	/**
	 * Copies a clone of the source proxy's editable link types to the target, only when the source
	 * has any.
	 */
	@Inline("if(${source}._proxy.getEditableLinkTypes()) ${target}._proxy.setEditableLinkTypes(dojo.clone(${source}._proxy.getEditableLinkTypes()))")
	private native void _copyLinkTypes(WorkItemWorkingCopy source, WorkItemWorkingCopy target);

	/**
	 * Always returns two arrays: summary and description first, then the other attributes sorted
	 * by label with the locale's rules. Example: labels Owner, Summary, Description and Priority
	 * sort to Description, Owner, Priority, Summary. That gives [Description, Summary] and [Owner,
	 * Priority]. An empty first array is skipped by addValuesSection.
	 */
	public RadioViewElement[][] getValues() {
		AttributeModel[] clonableAttributes = WorkItemWorkingCopyManager.getClonableAttributes(this._workingCopy);
		RadioViewElement[] remainingAttributes = dojo.<AttributeModel<?>, RadioViewElement>map(clonableAttributes, new dojo.Mapper<AttributeModel<?>, RadioViewElement>() {
			public RadioViewElement map(AttributeModel<?> attributeModel, int index, AttributeModel<?>[] array) {
				return new RadioViewElement(attributeModel.getAttributeId(), attributeModel.getAttributeLabel());
			}
		});
		JSArrays.sort(remainingAttributes, new JSArrays.IComparator<RadioViewElement>() {

			public int compare(RadioViewElement left, RadioViewElement right) {
				return JSStrings.localeCompare(left.label, right.label);
			}
		});
		//Order attributes for summary and description show up first
		RadioViewElement[][] result = JSArrays.<RadioViewElement[]>create();
		RadioViewElement[] summaryDescriptionSlot = JSArrays.<RadioViewElement>create();

		_swapAttribute("description", remainingAttributes, summaryDescriptionSlot); //$NON-NLS-1$
		_swapAttribute("summary", remainingAttributes, summaryDescriptionSlot); //$NON-NLS-1$

		JSArrays.push(result, summaryDescriptionSlot);
		JSArrays.push(result, remainingAttributes);
		return result;
	}

	/**
	 * Removes the entry whose value equals attributeId from sourceArray and appends it to
	 * destinationArray. Both arrays are changed in place.
	 */
	private void _swapAttribute(String attributeId, RadioViewElement[] sourceArray, RadioViewElement[] destinationArray) {
		for (int i = 0; i < sourceArray.length; i++) {
			if (sourceArray[i].value == attributeId) {
				JSArrays.push(destinationArray, JSArrays.splice(sourceArray, i, 1)[0]);
			}
		}
	}

	/**
	 * The constructor reads resultCallback and sourceWorkingCopy from this object.
	 */
	public static class SelectCopyAttributesDialogParams extends _Widget._WidgetParameters {
		public CallBacks.ICallback<WorkItemWorkingCopy> resultCallback;
		public WorkItemWorkingCopy sourceWorkingCopy;

		public native SelectCopyAttributesDialogParams resultCallback(CallBacks.ICallback<WorkItemWorkingCopy> resultCallback);
		public native SelectCopyAttributesDialogParams sourceWorkingCopy(WorkItemWorkingCopy sourceWorkingCopy);
	}
}
