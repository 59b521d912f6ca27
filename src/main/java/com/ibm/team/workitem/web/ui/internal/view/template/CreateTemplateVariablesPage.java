/*
 * Second wizard page listing a fixed set of template variables as checkboxes. postCreate adds the
 * banner and builds one labelled checkbox for each entry of a local name-to-placeholder map. Each
 * checkbox's change handler adds or removes its entry in _selectedVaraibles, which
 * getSelectedAttributes and getSelectedAttributeNames read. The page always reports itself
 * complete, so choosing no variables is allowed.
 */
package com.ibm.team.workitem.web.ui.internal.view.template;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.ui.internal.view.IWizardDialogPage;
import com.ibm.team.workitem.web.ui.internal.view.query.Messages;

/**
 * Wizard page for choosing the template variables of a new work item template.
 */
public class CreateTemplateVariablesPage extends _Widget implements _Templated, IWizardDialogPage {

	public final static String PAGE_NAME = CreateTemplateVariablesPage.class.getName();

	/**
	 * Parameters to pass into the constructor.
	 */
	public static class CreateTemplateSettingsPageParams extends _WidgetParameters {
		public Integer[] workitems;
	}

	/**
	 * The path to the template
	 */
	@InitializeInPrototype
	public String       templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/template/templates/CreateTemplateVariablesPage.html");

	/** The top section that contains the info about this dialog */
	private HTMLElement _infoSection;

	/** The node inside the info section containing the info text */
	private HTMLElement _infoTextNode;

	/** The node to determine the location position for the checkboxes */
	private HTMLElement _checkboxesContainerNode;

	@SuppressWarnings("unused")
	@InitializeInPrototype
	private final Class<Messages> _messages = Messages.class;

	/**
	 * Holds only checked entries, keyed by display name with the placeholder as the value;
	 * checking "Planned for" stores "${plannedFor:Iteration}". The map is empty until the user
	 * checks a box.
	 */
	private JSMap<String> _selectedVaraibles = new JSMap<String>();

	@Override
	public void postCreate() {
		ImageSource imageUri = ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/template/images/template_from_workitem_wizban.gif"); //$NON-NLS-1$
		_infoSection.insertBefore(Sprites.create(imageUri, new HTMLElement.HTMLElementAttrs().className("wizard-banner")), _infoTextNode); //$NON-NLS-1$

		// Display names map to placeholder strings; the keys become checkbox labels and the values
		// are what the wizard collects.
		JSMap<String> _variables = new JSMap<String>();
		_variables.put("Filed Against", "${filedAgainst:Category}");//$NON-NLS-1$//$NON-NLS-2$
		_variables.put("Planned for", "${plannedFor:Iteration}");//$NON-NLS-1$//$NON-NLS-2$

		for (String key : _variables.keys()) {
			_checkboxesContainerNode.appendChild(_createVariableNode(key, _variables.get(key)));
		}
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Every widget found under the checkbox container is destroyed recursively before the node
		// reference is dropped.
		_Widget[] widgets = dijit.findWidgets(_checkboxesContainerNode);
		for (_Widget widget : widgets) {
			widget.destroyRecursive();
		}
		_checkboxesContainerNode = null;

		super.destroy(preserveDom);
	}

	private Node _createVariableNode(final String attributeName, final String attributeValue) {
		HTMLElement result = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("variable-entry")); //$NON-NLS-1$

		final HTMLInputElement input = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("checkbox") //$NON-NLS-1$
				.tabIndex(0));

		// Building the id from this widget's node id and the display name gives the label's for
		// attribute a target, which ties each label to its checkbox.
		input.id = this.domNode.id + "_" + attributeName; //$NON-NLS-1$
		connect(input, EventType.CHANGE, new IEventHandler<Event>() {
			// The checkbox is captured in the handler instance so each change event reads its
			// current checked state.
			private HTMLInputElement input1;
			{
				input1 = input;
			}

			public void handle(Event event) {
				// Checking stores the pair and unchecking removes it, so repeated toggles never
				// leave duplicate entries.
				if (input1.checked) {
					_selectedVaraibles.put(attributeName, attributeValue);
				} else {
					_selectedVaraibles.remove(attributeName);
				}
			}
		});
		result.appendChild(input);

		HTMLElement label = (HTMLElement) dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().className("variable-label")); //$NON-NLS-1$
		label.setAttribute("for", input.id); //$NON-NLS-1$
		label.appendChild(BrowserEnvironment.window.document.createTextNode(attributeName));
		result.appendChild(label);

		return result;
	}

	public String[] getSelectedAttributes() {
		// The values come back as placeholder strings, which the wizard passes on as the template
		// variables.
		return _selectedVaraibles.values();
	}

	public String[] getSelectedAttributeNames() {
		return _selectedVaraibles.keys();
	}

	@Override
	public void focus() {
		HTMLElement firstCheckbox = (HTMLElement) _checkboxesContainerNode.childNodes.item(3).lastChild;
		firstCheckbox.focus();
	}

	@Override
	public boolean isPageComplete() {
		return true;
	}

}
