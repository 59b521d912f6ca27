/*
 * Shares one hidden multi-file input element among all live instances, counted by _count. The
 * first constructor creates the element and the last destroy removes it. perform marks the calling
 * instance as pending and clicks the input. The change handler then passes the chosen files to
 * that instance's callback.
 */
package com.ibm.team.rtc.foundation.web.ui.views.attachments;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLFileInputElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.file.FileList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;

/**
 * This is used to fake a unique Dialog interaction for a file input
 * field and can be invoked by the users of IAttachmentManager to add
 * attachments if they do not have their own way of invoking file
 * inputs dialog.
 * 
 */
public class FileInputDelegate extends Destroyable {
	
	private static int _count = 0;
	/**
	 * Only the instance that called perform most recently receives the next selection.
	 */
	private static FileInputDelegate _pending;
	private static HTMLFileInputElement _inputElement;
	private static ConnectHandle _connectHandle;
	private final CallBacks.ICallback<FileList> _addAttachmentsCallback;

	public FileInputDelegate(CallBacks.ICallback<FileList> addAttachmentsCallback) {
		// The count must go from 0 to 1 exactly once per element lifetime. Every construction
		// needs a matching destroy, or the element stays attached to the body.
		if (_count == 0) {
			_initializeInputElement();
		}
		_count++;
		this._addAttachmentsCallback = addAttachmentsCallback;
	}

	public void perform() {
		_pending = this;
		_inputElement.click();
	}

	@Override
	public void destroy() {
		super.destroy();
		_count--;
		if (_count == 0) {
			_destroyInputElement();
		}
	}

	private static void _initializeInputElement() {
		_inputElement = dojo.create(
				HTMLTags.INPUT,
				new HTMLInputElement.HTMLInputElementAttrs()
						.type("file")
						.multiple("true")
						.style(new CSS2Properties.CSS2Attrs().visibility("hidden")
								.position("absolute").top("0px").width("0px").height("0px")));
		_connectHandle = dojo.connect(_inputElement, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event event) {
				_pending._addAttachmentsCallback.invokeCallback(_inputElement.files);
				// Clearing the value lets picking the same files again still fire a change event.
				_inputElement.value = "";
			}
		});
		dojo.body().appendChild(_inputElement);
	}

	private static void _destroyInputElement() {
		dojo.body().removeChild(_inputElement);
		dojo.disconnect(_connectHandle);
		_connectHandle = null;
		_inputElement = null;
	}

}
