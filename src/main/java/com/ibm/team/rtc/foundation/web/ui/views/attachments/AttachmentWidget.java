/*
 * Renders one attachment tile from an AttachmentViewModel and keeps the tile in step with the
 * model's bindable values. The constructor stores the model and its starting info text. postCreate
 * then styles the command anchors, binds each bindable to a DOM update, and wires the click
 * handlers. For a NewAttachmentViewModel, the upload progress, completion and status values set
 * CSS classes and rewrite the info text, and the saved text is restored when the upload finishes.
 * Clicks report the index from setIndex through attachmentDeleted or the cancel Deferred, run the
 * retry callback, or open a preview dialog.
 */
package com.ibm.team.rtc.foundation.web.ui.views.attachments;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLIFrameElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.iconfonts.IconFonts;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;

public class AttachmentWidget extends _Widget implements _Templated {
	
	public static class AttachmentWidgetParms extends _WidgetParameters {
		public AttachmentViewModel attachmentView;
		
		public native AttachmentWidgetParms attachmentView(AttachmentViewModel attachmentView);
	}
	
	public static class AttachmentViewModel {
		public IBindable<String> label;
		public IBindable<String> info;
		public IBindable<String> url;
		public IBindable<String> thumbnailUrl;
		public IBindable<String> previewIconClass;
		
		public native AttachmentViewModel label(IBindable<String> label);

		public native AttachmentViewModel info(IBindable<String> info);

		public native AttachmentViewModel url(IBindable<String> url);

		public native AttachmentViewModel thumbnailUrl(IBindable<String> thumbnailUrl);

		public native AttachmentViewModel previewIconClass(IBindable<String> previewIconClass);
	}
	
	/**
	 * Upload-only fields. postCreate checks uploadProgress and uploadStatus for null before
	 * binding them, so a plain AttachmentViewModel simply skips the upload behaviour.
	 */
	public static class NewAttachmentViewModel extends AttachmentViewModel {
		public IBindable<Double> uploadProgress;
		public IBindable<Boolean> uploadDone;
		public IBindable<IStatus> uploadStatus;
		/**
		 * Resolved with the widget's index when the cancel anchor is clicked.
		 */
		public Deferred<Integer> cancelCallback;
		public CallBacks.INoArgsCallback retryCallback;
		
		public native NewAttachmentViewModel uploadProgress(IBindable<Double> uploadProgress);

		public native NewAttachmentViewModel uploadDone(IBindable<Boolean> uploadDone);

		public native NewAttachmentViewModel uploadStatus(IBindable<IStatus> uploadStatus);

		public native NewAttachmentViewModel cancelCallback(Deferred<Integer> cancelCallback);

		public native NewAttachmentViewModel retryCallback(CallBacks.INoArgsCallback retryCallback);
	}
	
	private static final String COMMANDS_FOCUSED = "CommandsFocused";
	private static final String ATTACHMENT_UPLOADING_CLASS = "AttachmentUploading";
	private static final String UPLOAD_ERROR_CLASS = "UploadError";
	private static final String PREVIEW_ICON_CLASS = "PreviewIcon";
	
	/**
	 * Fires with the widget's current index when the delete anchor is clicked.
	 */
	public EventSource<Integer> attachmentDeleted = new EventSource<Integer>();
	
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", 
			"views/attachments/templates/AttachmentWidget.html");

	private Class<Messages> messages = Messages.class;

	private final AttachmentViewModel _attachmentView;

	/**
	 * This class never assigns these nodes itself. postCreate relies on them already being set
	 * when the template is built.
	 */
	private HTMLAnchorElement _deleteButton;

	private HTMLAnchorElement _downloadButton;

	private HTMLAnchorElement _cancelButton;

	private HTMLAnchorElement _retryButton;

	private HTMLElement _attachmentLabelSpan;

	private HTMLElement _uploadProgress;

	private HTMLElement _attachmentInfoSpan;
	
	/**
	 * Set through setIndex and reported by both the delete event and the cancel Deferred. It
	 * defaults to 0 until setIndex is called.
	 */
	private int _index;
	
	/**
	 * Info text captured at construction. Upload progress overwrites the info binding, so this
	 * copy is what uploadDone puts back.
	 */
	private String _originalInfo;
	
	@Overload
	public AttachmentWidget(AttachmentWidgetParms parms) {
		this(parms, (HTMLElement) JSConstants.VOID);
	}

	public AttachmentWidget(AttachmentWidgetParms parms, HTMLElement parentNode) {
		super(parms, parentNode);
		this._attachmentView = parms.attachmentView;
		// The info bindable must already hold its starting value here, because it is read before
		// any binding exists.
		this._originalInfo = this._attachmentView.info.getValue();
	}

	public void postCreate() {
		super.postCreate();
		
		dojo.addClass(this._downloadButton, IconFonts.DOWNLOAD);
		dojo.addClass(this._deleteButton, IconFonts.DELETE);
		dojo.addClass(this._retryButton, IconFonts.REOPEN);
		
		// own ties the focus manager's lifetime to the widget, and [0] takes back the same
		// instance. The four anchors share one focus/blur pair, so CommandsFocused stays on the
		// tile while any command has focus.
		FocusManager fm = this.own(new FocusManager(this._deleteButton, this._cancelButton, this._retryButton, this._downloadButton))[0];
		fm.onFocus.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				dojo.toggleClass(AttachmentWidget.this.domNode, COMMANDS_FOCUSED, true);
			}
		});
		fm.onBlur.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				// The destroyed check keeps the blur handler from touching domNode once the widget
				// has been destroyed.
				if (!AttachmentWidget.this._destroyed) {
					dojo.toggleClass(AttachmentWidget.this.domNode, COMMANDS_FOCUSED, false);
				}
			}
		});
		fm.connect();
		
		IBindable<Double> uploadProgress = ((NewAttachmentViewModel) this._attachmentView).uploadProgress;
		if (uploadProgress != null) {
			this.own(Bindings.bindWithHandler(uploadProgress, new Bindings.IHandler<Double>() {
				public void handle(Double t) {
					dojo.toggleClass(AttachmentWidget.this.domNode, ATTACHMENT_UPLOADING_CLASS, true);
					// Truncates the progress to a whole percent. For example, 42.7 becomes "42.7",
					// which parses to 42, so the bar width is "42%" and the text is "Uploading
					// (42%)". At exactly 100 the saving message is shown instead.
					int percentageProgress = BrowserEnvironment.parseInt(t + "");
					AttachmentWidget.this._uploadProgress.style.width = percentageProgress + "%";
					AttachmentWidget.this._attachmentView.info.setValue(percentageProgress == 100
							? Messages.AttachmentListView_saving
							: NLS.bind(Messages.AttachmentListView_uploadProgress, percentageProgress));
				}
			}));
			// Binding uploadDone relies on the model also having uploadDone whenever
			// uploadProgress is set. When true, it drops the uploading class and restores the info
			// text saved at construction.
			this.own(Bindings.bindWithHandler(((NewAttachmentViewModel)this._attachmentView).uploadDone, new Bindings.IHandler<Boolean>() {
				public void handle(Boolean t) {
					dojo.toggleClass(AttachmentWidget.this.domNode, ATTACHMENT_UPLOADING_CLASS, !t);
					AttachmentWidget.this._attachmentView.info.setValue(AttachmentWidget.this._originalInfo);
				}
			}));
		}
		
		IBindable<IStatus> uploadStatus = ((NewAttachmentViewModel) this._attachmentView).uploadStatus;
		if(uploadStatus != null) {
			this.own(Bindings.bindWithHandler(uploadStatus, new Bindings.IHandler<IStatus>() {
				public void handle(IStatus t) {
					// On an ERROR status the tile gets the error class and the status message
					// replaces the info text. Any other severity clears the class and writes the
					// current info back unchanged.
					dojo.toggleClass(AttachmentWidget.this.domNode, UPLOAD_ERROR_CLASS, t.getSeverity() == Severity.ERROR);
					AttachmentWidget.this._attachmentView.info.setValue(
							t.getSeverity() == Severity.ERROR ? t.getMessage() : AttachmentWidget.this._attachmentView.info.getValue());
				}
			}));
		}
		
		this.own(Bindings.bindWithHandler(this._attachmentView.label, new Bindings.IHandler<String>() {
			public void handle(String t) {
				// Position.only replaces the span's whole content. A text node is used, so the
				// label is never parsed as HTML. The title repeats the text for hover when it is
				// cut off.
				dojo.place(dojo.doc.createTextNode(t), AttachmentWidget.this._attachmentLabelSpan, dojo.Position.only);
				AttachmentWidget.this._attachmentLabelSpan.title = (String) t;
			}
		}));
		
		this.own(Bindings.bindWithHandler(this._attachmentView.info, new Bindings.IHandler<String>() {
			public void handle(String t) {
				dojo.place(dojo.doc.createTextNode(t), AttachmentWidget.this._attachmentInfoSpan, dojo.Position.only);
				AttachmentWidget.this._attachmentInfoSpan.title = (String) t;
			}
		}));
		
		this.own(Bindings.bindWithHandler(this._attachmentView.url, new Bindings.IHandler<String>() {
			public void handle(String t) {
				AttachmentWidget.this._downloadButton.href = (String) t;
			}
		}));
		
		// A thumbnail takes priority as the background image. The preview icon is used only when
		// there is no thumbnail bindable, and with neither the tile gets no preview.
		if (this._attachmentView.thumbnailUrl != null) {
			this.own(Bindings.bindWithHandler(this._attachmentView.thumbnailUrl, new Bindings.IHandler<String>() {
				public void handle(String t) {
					AttachmentWidget.this.domNode.style.backgroundImage = "url('" + t + "')";
				}
			}));
		} else if (this._attachmentView.previewIconClass != null) {
			this.own(Bindings.bindWithHandler(this._attachmentView.previewIconClass, new Bindings.IHandler<String>() {
				public void handle(String t) {
					AttachmentWidget.this.domNode.appendChild(
							dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
									.className(PREVIEW_ICON_CLASS + " " + (t != "" ? t : IconFonts.GENERIC_FILE))));
				}
			}));
		}
		
		this.connect(this._deleteButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// stopEvent also stops propagation, so a delete, cancel or retry click never
				// reaches the domNode handler that opens the preview dialog.
				dojo.stopEvent(event);
				AttachmentWidget.this.attachmentDeleted.fire(AttachmentWidget.this._index);
			}
		});
		
		this.connect(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				((NewAttachmentViewModel)AttachmentWidget.this._attachmentView).cancelCallback.resolve(AttachmentWidget.this._index);
			}
		});
		
		this.connect(this._retryButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				((NewAttachmentViewModel)AttachmentWidget.this._attachmentView).retryCallback.invokeCallback();
			}
		});
		
		this.connect(this._downloadButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// stop the bubbling to the `connect` handle  from
				// the `domNode` so we do not display the dialog on
				// a download
				event.stopPropagation();
			}
		});
		
		this.connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				IBindable<Boolean> uploadDone = ((NewAttachmentViewModel)AttachmentWidget.this._attachmentView).uploadDone;
				// Clicks do nothing while an upload is still running. A model without uploadDone
				// is treated as finished.
				if (uploadDone != null && !uploadDone.getValue()) {
					return;
				}
				// The preview is loaded as an HTML page from the attachment URL with fixed query
				// parameters appended.
				HTMLElement frame = dojo.create(HTMLTags.IFRAME,
						new HTMLIFrameElement.HTMLIFrameElementAttrs()
							.src(AttachmentWidget.this._attachmentView.url.getValue() + "?_mediaType=text%2Fhtml&_selector=smallHover&_context=web")
							.style(new CSS2Properties.CSS2Attrs().border("none").width("100%").height("99%")));
				// An empty sandbox attribute applies every sandbox restriction to the framed page.
				frame.setAttribute("sandbox", "");
				new Dialog(DialogDefaults.setDefaultDialogParameters(new Dialog.DialogParameters())
					.width("80%")
					.height( dijit.getViewport().h * 0.8 + "px")
					.showBackground(true)
					.contentNode(frame)
					.focusNode(frame)
					.moveable(false)
					.closeOnBlur(true));
			}
		});
	}

	/**
	 * Call again whenever the tile's position in its list changes, because the delete and cancel
	 * handlers read this value at click time.
	 */
	public void setIndex(int index) {
		this._index = index;
	}
}
