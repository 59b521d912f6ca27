/*
 * A dialog widget that lets the user pick a target project area, choose between moving and copying
 * a work item, and optionally copy its attachments, then hands that choice to a result callback.
 * The constructor stores the parameters. postCreate fills a select from the project areas and
 * wires the radio buttons and the action button. startup then focuses that select, so it needs
 * postCreate to have run first. Every radio change runs _onOptionChange, which keeps the copy
 * options and the button label in step with the chosen mode.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.moveorcopy;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.workitem.web.client.dtos.ProjectAreaDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.ActionMessages;

public class MoveOrCopyWorkItemDialog extends _Widget implements _Templated {

	/**
	 * Result handed to the callback; each native setter returns the same object so calls can be
	 * chained.
	 */
	public static class MoveOrCopyWorkItemParams {
		public native MoveOrCopyWorkItemParams projectAreaItemId(String itemId);

		private String projectAreaItemId;

		public native MoveOrCopyWorkItemParams isMove(boolean move);

		private boolean isMove;

		public native MoveOrCopyWorkItemParams isCopyAttachments(boolean copyAttachments);

		private boolean isCopyAttachments;
	}

	/**
	 * Construction options, copied into final fields once by the constructor.
	 */
	public static class MoveOrCopyWorkItemDialogParams extends _WidgetParameters {
		public native MoveOrCopyWorkItemDialogParams resultCallback(CallBacks.ICallback<MoveOrCopyWorkItemParams> f);

		public CallBacks.ICallback<MoveOrCopyWorkItemParams> resultCallback;

		public native MoveOrCopyWorkItemDialogParams projectAreas(ProjectAreaDTO[] projectAreas);

		public ProjectAreaDTO[] projectAreas;

		public native MoveOrCopyWorkItemDialogParams allowCopy(boolean allowCopy);

		public boolean allowCopy;
	}

	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/actions/moveorcopy/templates/MoveOrCopyWorkItemDialog.html");

	private final ProjectAreaDTO[] _projectAreas;
	private final CallBacks.ICallback<MoveOrCopyWorkItemParams> _resultCallback;
	private final boolean _allowCopy;

	private Class<ActionMessages> _messages = ActionMessages.class;

	/** From HTML template. **/
	private HTMLElement _projectAreasSelectDiv;
	/** Created in postCreate inside _projectAreasSelectDiv. **/
	private HTMLSelectElement _projectAreasSelect;
	/** From HTML template. **/
	private HTMLInputElement _moveWorkItem;
	/** From HTML template. **/
	private HTMLElement _copyWorkItemDiv;
	/** From HTML template. **/
	private HTMLInputElement _copyWorkItem;
	/** From HTML template. **/
	private HTMLElement _copyOptions;
	/** From HTML template. **/
	private HTMLInputElement _copyAttachments;
	/** From HTML template. **/
	private HTMLElement _moveOrCopyButton;
	/** From HTML template. **/
	private HTMLElement _buttonText;

	public MoveOrCopyWorkItemDialog(MoveOrCopyWorkItemDialogParams params) {
		super(params);
		_resultCallback = params.resultCallback;
		_projectAreas = params.projectAreas;
		_allowCopy = params.allowCopy;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// The select is built in code inside the template div. Each option's value is the area's
		// itemId and its visible text is the name, so the selection reads back as an itemId.
		_projectAreasSelect = (HTMLSelectElement) dojo.create(HTMLTags.SELECT, new HTMLSelectElement.HTMLSelectElementAttrs(), _projectAreasSelectDiv);
		for (ProjectAreaDTO projectArea : _projectAreas) {
			HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
			option.value = projectArea.itemId;
			option.label = projectArea.name;
			option.title = projectArea.name;
			option.appendChild(dojo.doc.createTextNode(projectArea.name));
			dojo.place(option, _projectAreasSelect);
		}
		// Change fires only on the radio that becomes checked, so each radio needs its own
		// handler.
		this.connect(_moveWorkItem, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event event) {
				_onOptionChange();
			}
		});
		// When copy is not allowed, the copy radio is disabled and styled, and gets no handler, so
		// only the move radio can trigger _onOptionChange.
		if (_allowCopy) {
			this.connect(_copyWorkItem, EventType.CHANGE, new IEventHandler<Event>() {
				public void handle(Event event) {
					_onOptionChange();
				}
			});
		} else {
			_copyWorkItem.disabled = true;
			dojo.addClass(_copyWorkItemDiv, "disabled");
		}

		this.connect(_moveOrCopyButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// isMove is the negation of the copy radio, so if neither radio is checked the
				// result reports a move.
				_resultCallback.invokeCallback(new MoveOrCopyWorkItemParams().projectAreaItemId(_getSelectedProjectAreaItemId()).isMove(!_isCopy()).isCopyAttachments(_isCopyAttachments()));
			}
		});
	}

	@Override
	public void startup() {
		super.startup();
		// Relies on postCreate having created _projectAreasSelect.
		_projectAreasSelect.focus();
	}

	private void _onOptionChange() {
		// The copy options are greyed and disabled exactly while move is checked.
		dojo.toggleClass(_copyOptions, "disabled", _moveWorkItem.checked);
		_copyAttachments.disabled = _moveWorkItem.checked;
		if (_moveWorkItem.checked) {
			_buttonText.innerHTML = "Move";
			// Clearing the box means switching back to copy starts with attachments unchecked.
			_copyAttachments.checked = false;
		} else {
			_buttonText.innerHTML = "Copy";
		}
	}

	private String _getSelectedProjectAreaItemId() {
		// With an empty project area list, selectedIndex is -1 and no option exists, so at least
		// one area is expected.
		return ((HTMLOptionElement) _projectAreasSelect.options.item(_projectAreasSelect.selectedIndex)).value;
	}

	private boolean _isCopy() {
		return _copyWorkItem.checked;
	}

	private boolean _isCopyAttachments() {
		// Attachments count only in copy mode, even if the box stayed checked while move was
		// selected.
		if (_isCopy() && _copyAttachments.checked) {
			return true;
		} else {
			return false;
		}
	}
}
