/*
 * Holds the page of the work item copy dialog where the user ticks which attributes go into the
 * copy. Each call to addValuesSection adds one checkbox group, bound to a list of checked values
 * and a list of all values, into the attributes list node. getCheckedValues later joins the
 * checked lists of every group into one array. Select-all and deselect-all act on all groups
 * together. The two private arrays are filled in step, so the group at position i and the
 * checked-value binding at position i belong to the same section.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.createcopy;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CheckboxGroup;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Defaults;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.web.ui.internal.view.IWizardDialogPage;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.ActionMessages;

public class SelectCopyAttributePage extends _Widget implements _Templated,IWizardDialogPage {

	/**
	 * The fully qualified class name serves as this page's identifier.
	 */
	public static final String PAGE_NAME = SelectCopyAttributePage.class.getName();

	/**
	 * The template location is resolved against the com.ibm.team.workitem.web module path.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"ui/internal/view/editor/actions/createcopy/templates/SelectAttributesPage.html");

	private final Class<ActionMessages> _messages = ActionMessages.class;

	private HTMLElement _infoSection;
	private HTMLElement _infoTextNode;
	/**
	 * addValuesSection and focus both use this node, so it must be set before either is called.
	 */
	private HTMLElement _attributesListNode;
	/**
	 * These two arrays are parallel: addValuesSection pushes to both in the same call, and nothing
	 * else changes them.
	 */
	private CheckboxGroup<RadioViewElement>[] _attributesLists;
	private IBindable<RadioViewElement[]>[] _values;

	public SelectCopyAttributePage() {
		this._attributesLists = JSArrays.create();
		this._values = JSArrays.create();
	}

	/**
	 * An empty allValues adds nothing. If there are more checked values than values overall, an
	 * error is logged and nothing is added. Only the counts are compared, not whether each checked
	 * value is in allValues.
	 */
	public void addValuesSection(RadioViewElement[] checkedValues, RadioViewElement[] allValues) {

		if (allValues.length == 0) {
			return;
		}

		if (checkedValues.length > allValues.length) {
			Console.error("Cannot render a list with more checked values than actual values.");
			return;

		}

		CheckboxGroup<RadioViewElement> checkbox = CheckboxGroup.create();
		// This binding is kept in _values so that getCheckedValues can read the selection the
		// group holds at that moment, not only the initial one.
		Bindable<RadioViewElement[]> values = new Bindable<RadioViewElement[]>(checkedValues);
		checkbox.value(values).valueSet(new Bindable<RadioViewElement[]>(allValues)).renderer(Defaults.renderer()).bind();
		// The attributesSlot class is added to each section's node so it can be styled.
		dojo.addClass(checkbox.getView().domNode, "attributesSlot");
		_attributesListNode.appendChild(checkbox.getView().domNode);
		JSArrays.push(this._attributesLists, checkbox);
		JSArrays.push(this._values, values);
	}
	
	/**
	 * Joins the selections in the order the sections were added. For example, sections holding
	 * [summary] and [owner, priority] give [summary, owner, priority]. With no sections the result
	 * is an empty array.
	 */
	public RadioViewElement[] getCheckedValues()
	{
		RadioViewElement[] result = JSArrays.<RadioViewElement>create();
		for (IBindable<RadioViewElement[]> values : this._values)
		{
			result = JSArrays.<RadioViewElement>concat(result, values.getValue());
		}
		return result;
	}

	/**
	 * Stops the click's default action and propagation, then clears every section.
	 */
	private void _handleDeselectAll(MouseEvent event) {
		dojo.stopEvent(event);
		for (CheckboxGroup<RadioViewElement> checkboxGroupView : this._attributesLists) {
			checkboxGroupView.deselectAll();				
		}
	}

	/**
	 * Same as deselect-all, but it ticks every value in every section.
	 */
	private void _handleSelectAll(MouseEvent event) {
		dojo.stopEvent(event);
		for (CheckboxGroup<RadioViewElement> checkboxGroupView : this._attributesLists) {
			checkboxGroupView.selectAll();				
		}	
	}
	
	public void focus() {
		_attributesListNode.focus();
	}

	public boolean isPageComplete() {
		// Page is always valid. User can click OK even when no choices are made
		return true;
	}
}
