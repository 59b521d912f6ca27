/*
 * Renders whichever versionable is selected in a workspace or stream browse page. A file gets a
 * section heading plus one of three bodies: syntax-highlighted text, an inline image, or a message
 * with a download link. A symbolic link shows its target, and a folder shows a five-column table
 * of its children, each row with its own action toolbar. showWidget and reload store a
 * VersionableDTO and call refresh, which first runs _clear to destroy everything built for the
 * previous item and then picks a display method by the versionable's type name. Row actions fetch
 * and cache the row's DTO on the actions cell before acting, and lock results return through the
 * controller's onUpdateLocks event to redraw the matching row.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojo.io.iframe;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLCollection;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.JSON;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.OverlayIcon;
import com.ibm.jdojo.jazz.ui.StyledTable;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.date;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChildDTO;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.FileItem;
import com.ibm.team.scm.web.dtos.SymbolicLink;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;
import com.ibm.team.scm.web.ui.internal.widgets.SectionHeading;
import com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor.Editor;
import com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor.WebEditor;
import com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor.ResourceEditor;

/**
 * A templated dijit widget with two DOM containers, _folderContent and _fileContent, that receive
 * all output: a folder listing goes into the first, and every other kind of item goes into the
 * second.
 */
public class FileFolderContentView extends _Widget implements _Templated {

	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/view/browse/templates/FileFolderContentView.html"); //$NON-NLS-1$

	/**
	 * Tells dijit to instantiate any widgets declared inside the template when the widget's DOM is
	 * built.
	 */
	@InitializeInPrototype
	private boolean widgetsInTemplate = true;

	public static class FileFolderContentViewParams extends _Widget._WidgetParameters {

		/**
		 * Used to start and finish progress operations, show page status messages and update
		 * locks; postCreate also subscribes to its onUpdateLocks event.
		 */
		public ScmPageController controller;

		/**
		 * Element passed to displayPageStatusMessage when a large text file is truncated, so the
		 * warning appears in this page's status area.
		 */
		public HTMLElement pageStatusDiv;
	}

	@Inline("eval(${expression})")
	public static native JSON eval(String expression);

   /**
    * Only copies the parameters and sets the tracking collections to empty arrays and maps, so
    * _clear can loop over them safely even before anything has been displayed.
    */
   public FileFolderContentView(FileFolderContentViewParams args) {
      
      this.pageController = args.controller;
      this._pageStatus = args.pageStatusDiv;
      this.messages = utilNative.messages;
      this.versionableDTO = null;

      this._inlineEditors = new JSMap<ResourceEditor>();
      this._actionsBars = new Toolbar[0];
      this._hovers = new HoverPopup[0];
      this._overlayIcons = new OverlayIcon[0];

   }

	@Override
	public void postCreate() { 
		// Every lock update the controller broadcasts reaches this handler, including updates this
		// view did not start; _updateFileLockInfo ignores events that do not belong to one of its
		// rows.
		this.connect(this.pageController, "onUpdateLocks", new IEventHandler<ScmPageController.UpdateLockParams>() { 
			public void handle(final ScmPageController.UpdateLockParams event) { 
				FileFolderContentView.this._updateFileLockInfo(event); 
			}  
		}); 
		super.postCreate();
	} 

	@Override
	public void destroy(boolean preserveDom) { 
		// Runs _clear before the base destroy so the toolbars, hovers, icons, editor and table
		// created by this view are destroyed along with it.
		this._clear();
		super.destroy(preserveDom);
	} 

	/**
	 * Returns the view to a blank state. Every display path relies on this having run first,
	 * because each one appends to the containers instead of replacing their contents.
	 */
	private void _clear() {
		if (this.webEditor != null) {
			this.webEditor.destroy(false);
			this.webEditor = null;
		}
		if (this._folderContentTable != null) {
			this._folderContentTable.destroy(false);
			this._folderContentTable = null;
		}
		// dojo.empty also removes plain nodes that are not widgets, such as the image div, message
		// divs and status rows appended to _fileContent.
		dojo.empty(this._folderContent);
		if (this._fileContentHeading != null) {
			this._fileContentHeading.destroy(false);
			this._fileContentHeading = null;
		}
		dojo.empty(this._fileContent);
		// _fileContent stays hidden until a file, link or empty-directory display makes it visible
		// again, so a folder listing shows only the table.
		this._fileContent.style.visibility = "hidden"; //$NON-NLS-1$
		
		// Each toolbar, hover popup and overlay icon created for the previous listing is destroyed
		// and its array replaced, so repeated refreshes do not pile them up.
		int i;
		for (i=0; i < this._actionsBars.length; i++) {
			this._actionsBars[i].destroy(Undefined.BOOLEAN());
		}
		this._actionsBars = new Toolbar[0];
		for (i=0; i < this._hovers.length; i++) {
			this._hovers[i].destroy(Undefined.BOOLEAN());
		}
		this._hovers = new HoverPopup[0];
		for (i=0; i < this._overlayIcons.length; i++) {
			this._overlayIcons[i].destroy(Undefined.BOOLEAN());
		}
		this._overlayIcons = new OverlayIcon[0];

		// The content message box from a failed fetch is a widget tree, so destroyRecursive is
		// used to remove its child widgets as well.
		if (this._contentMessage != null) {
			this._contentMessage.destroyRecursive();
			this._contentMessage = null;
		}
	}

	//	Element showWidget to retrieve and display content of a directory or file
	// subElements(VersionableDTO)
	//	the versionable to be displayed: folder, file, or symbolic link
	public static class ShowWidgetParams {
		/**
		 * Chooses which text _displayEmptyDirectory shows when the item has no children.
		 */
		boolean isComponent;
	}
	/**
	 * Stores the item and redraws at once without any fetch, so subElements must already carry the
	 * data refresh needs (children for a folder, content size for a file).
	 */
	public void showWidget(VersionableDTO subElements, ShowWidgetParams args) { 
		this.versionableDTO = subElements;
		this.isComponent = args.isComponent;
		this.refresh();
	}

	/**
	 * Refetches the current item by workspace, component, type name and item id, then redraws with
	 * the new DTO. It does nothing before the first showWidget. An inline editor calls it after a
	 * save so the listing reflects the change.
	 */
	public void reload() {
		if (this.versionableDTO == null) {
			return;
		}

		Deferred<VersionableDTO> d = ScmClient.fetchVersionableDTOWithId(this.versionableDTO.workspace.itemId, 
				this.versionableDTO.component.itemId, 
				this.versionableDTO.versionable.com_ibm_team_repository_typeName, 
				this.versionableDTO.versionable.itemId, null);
		d.addCallback(new Deferred.IDeferredHandler<VersionableDTO>() {
			public VersionableDTO handle(final VersionableDTO result) {
				FileFolderContentView.this.setVersionableDTO(result);
				FileFolderContentView.this.refresh();
				return result;
			}
		});			
	}

	private void setVersionableDTO(VersionableDTO versionableDTO) {
		this.versionableDTO = versionableDTO;
	}

	/**
	 * Does nothing while no item is set. The type-name checks run first: any other type is treated
	 * as a folder, listed when children is defined and shown as empty otherwise. For example, a
	 * folder whose DTO has no children property ends up in _displayEmptyDirectory.
	 */
	private void refresh() {
		if (this.versionableDTO == null) {
			return;
		}

		this._clear();
		if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") { 
			this._displayFileItemContent();
		} else if (this.versionableDTO.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink") { 
			Versionable versionable = this.versionableDTO.versionable;
			this._displaySymbolicLink(versionable.name, ((SymbolicLink) versionable).target);
		} else if (this.versionableDTO.children != Undefined.VALUE()) {
			this._displaySubElements(this.versionableDTO);
		} else {
			this._displayEmptyDirectory(this.versionableDTO.versionable.name, this.isComponent);
		}
	}

	/**
	 * Picks a body by content type first and by extension second. A known text type is fetched and
	 * shown in the editor; gif, jpg, jpeg or png is shown as an image; anything else gets a
	 * message with a download link. Because text is checked first, a file with a text content type
	 * and an image extension still goes to the editor.
	 */
	private void _displayFileItemContent() {
			this._fileContent.style.visibility = "visible"; //$NON-NLS-1$
			SectionHeading.SectionHeadingParams sectionHeadingParams = new SectionHeading.SectionHeadingParams();
			this._fileContentHeading = new SectionHeading(sectionHeadingParams);
			this._fileContent.appendChild(this._fileContentHeading.domNode);
			if (this._hasTextContentType(this.versionableDTO.versionable)) {
				this.getFileContents();
			} else if ( this._isWebImage(this.versionableDTO.versionable)) {
				// The image source is the download URI for the displayed state id, so the browser
				// loads the exact version being shown.
				util.FileDownloadURIParams params = new util.FileDownloadURIParams();
				params.contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
				params.contextItemId = util.getVersionableDTOContextItemId(this.versionableDTO);
				params.componentItemId = this.versionableDTO.component.itemId;
				params.fileName = this.versionableDTO.versionable.name;
				params.fileItemId = this.versionableDTO.versionable.itemId;
				params.fileStateId = this.versionableDTO.versionable.stateId;
				String src = util.getFileDownloadURI(params);
				// The image is wrapped as div.imageDiv > table > tr > td > img before being
				// appended below the heading.
				final HTMLElement div = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
				div.className = "imageDiv"; //$NON-NLS-1$
				final HTMLImageElement table = (HTMLImageElement)BrowserEnvironment.window.document.createElement("table");
				final HTMLImageElement tr = (HTMLImageElement)BrowserEnvironment.window.document.createElement("tr");
				final HTMLImageElement td = (HTMLImageElement)BrowserEnvironment.window.document.createElement("td");
				final HTMLImageElement img = (HTMLImageElement)BrowserEnvironment.window.document.createElement("img");
				img.src = src;
				img.title = this.versionableDTO.versionable.name;
				td.appendChild(img);
				tr.appendChild(td);
				table.appendChild(tr);
				div.appendChild(table);
				this._fileContent.appendChild(div);
			   // Called with false and 0, so the heading of an image lists no line count, line
			   // delimiter or encoding.
			   this._updateFileContentHeaderRow(false, 0);
			} else {
				util.FileDownloadURIParams fileParams = new util.FileDownloadURIParams();
				fileParams.contextItemType = util.getVersionableDTOContextItemType(this.versionableDTO);
				fileParams.contextItemId = util.getVersionableDTOContextItemId(this.versionableDTO);
				fileParams.componentItemId = this.versionableDTO.component.itemId;
				fileParams.fileName = this.versionableDTO.versionable.name;
				fileParams.fileItemId = this.versionableDTO.versionable.itemId;
				fileParams.fileStateId = this.versionableDTO.versionable.stateId;
				String downloadHref = util.getFileDownloadURI(fileParams);
				// The default message only needs the download link; the unknown-type message below
				// replaces it and also takes a 'show as text' link.
				String m = JSStrings.substitute(this.messages.FileFolderContentView_notText, new String[] {downloadHref});
				boolean isApplicationUnknown = util.isUnKnownContentType(this.versionableDTO.versionable);
				// The same '#show_' plus item id string is substituted into the message as a link
				// and then used by util.findElement to locate that anchor, so both uses must stay
				// identical.
				String anchorLink = new StringBuilder().append("#show_").append(this.versionableDTO.versionable.itemId).toString(); //$NON-NLS-1$
				final String anchorId = anchorLink;
				if (isApplicationUnknown) {
					m = JSStrings.substitute(this.messages.FileFolderContentView_applicationUnknown, new String[] {anchorLink, downloadHref});
				}
				final HTMLElement messageDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
				messageDiv.innerHTML = m;
				// Only the unknown-type message contains the 'show as text' anchor, so the click
				// handler is attached only in that case.
				if (isApplicationUnknown) { //Check to see if an anchor id was passed in
					final HTMLAnchorElement showAsTextAnchor = (HTMLAnchorElement) util.findElement("a", anchorId, messageDiv);
					this.connect(showAsTextAnchor, "onclick", new IEventHandler<MouseEvent>() {
						public void handle(MouseEvent event) {
							// preventDefault stops the browser from following the '#show_' link.
							// The message is removed and the content is fetched as text even
							// though its type is not a known text type.
							event.preventDefault();
							FileFolderContentView.this._fileContent.removeChild(messageDiv);
							getFileContents();
						}
					});

				}
				this._fileContent.appendChild(messageDiv);
			   // Non-text, non-image files also get the short heading without line count,
			   // delimiter or encoding.
			   this._updateFileContentHeaderRow(false, 0);
			}
	}
	
	/**
	 * Fetches the raw content from the file content service by item id and state id, trims it to
	 * display limits, and passes it to _displayFileContent. The page operation starts just before
	 * the request and is finished first thing in both the load and the error callback, so the
	 * progress indicator ends on either outcome.
	 */
	private void getFileContents() {

		// Declared byte size of the stored content; it decides truncation and is shown in the
		// warning, independent of how many characters arrive.
		final long size = ((FileItem) this.versionableDTO.versionable).content.size;

		ScmPageController.Operation op = this.pageController.createOperation(this.messages.ScmPageController_30, "retrieve file content"); //$NON-NLS-1$

		XhrArgs args = new XhrArgs();
		// Relative URL made of the service path, then item id, '/', state id, so the content of
		// exactly the displayed state is requested.
		args.url = new StringBuilder().append("../../service/com.ibm.team.filesystem.common.IFileContentService/content/").append(this.versionableDTO.versionable.itemId).append("/").append(this.versionableDTO.versionable.stateId).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		args.headers = new JSMap();
		args.headers.put("accept-charset", "utf-8"); // convert the encoding to Unicode //$NON-NLS-1$ //$NON-NLS-2$

		args.load = new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				FileFolderContentView.this.pageController.finishOperation(op);
				String content = (String)response;
				boolean tooBig = false;
				// Truncation keeps the share of characters that the byte limit is of the declared
				// size. Example: a 67,108,864-byte file whose text has 64,000,000 characters gives
				// 64,000,000 × 33,554,432 / 67,108,864 = 32,000,000 characters shown.
				if (size > MAX_FILE_CONTENT_DISPLAY_SIZE) {
					int displayLength = (int)((content.length() * MAX_FILE_CONTENT_DISPLAY_SIZE)/size);
					content = content.substring(0, displayLength);
					tooBig = true;
				}
				String lines[] = FileFolderContentView.this._parseTextFileLines(content);
				int lineCount = lines.length;
				// lineCount holds the count before slicing, so the warning reports the full line
				// count of the text that was received. Example: 150,000 lines become 100,000
				// shown, and the warning says 150,000.
				if (lineCount > MAX_FILE_CONTENT_DISPLAY_LINES) {
					lines = (String[])JSArrays.slice(lines, 0, MAX_FILE_CONTENT_DISPLAY_LINES);
					tooBig = true;
				}
				// When either limit was hit, a warning with the full size, the line count and a
				// download link goes to the page status area; the shortened text is still
				// displayed.
				if (tooBig) {
					util.FileDownloadURIParams fileParams = new util.FileDownloadURIParams();
					fileParams.contextItemType = util.getVersionableDTOContextItemType(FileFolderContentView.this.versionableDTO);
					fileParams.contextItemId = util.getVersionableDTOContextItemId(FileFolderContentView.this.versionableDTO);
					fileParams.componentItemId = FileFolderContentView.this.versionableDTO.component.itemId;
					fileParams.fileName = FileFolderContentView.this.versionableDTO.versionable.name;
					fileParams.fileItemId = FileFolderContentView.this.versionableDTO.versionable.itemId;
					fileParams.fileStateId = FileFolderContentView.this.versionableDTO.versionable.stateId;
					String downloadHref = util.getFileDownloadURI(fileParams);
					
					String fileSize = util.getSizeDisplay(size, false);
					String lineCountStr = JSNumbers.toString(lineCount);
					String[] args = new String[3];
					args[0] = fileSize;
					args[1] = lineCountStr;
					args[2] = downloadHref;
					String m = JSStrings.substitute(FileFolderContentView.this.messages.StreamWorkspaceView_file_size_too_big, args);
					FileFolderContentView.this.pageController.displayPageStatusMessage(m, MessageBox.Type.Warning, FileFolderContentView.this._pageStatus);
				}
				// Runs whether or not the text was truncated.
				FileFolderContentView.this._displayFileContent(lines);
			}
		};

		// The error body is read as JSON with an errorMessage field. If it has none, the HTTP
		// status text is used; if responseText is null, the message stays null.
		args.error = new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				FileFolderContentView.this.pageController.finishOperation(op);

				String errorMessage = null;
				if (ioArgs.xhr.responseText != null) {
					ErrorResponse errorObj = (ErrorResponse) dojo.fromJson(ioArgs.xhr.responseText);
					errorMessage = (errorObj != null && errorObj.errorMessage != null)? errorObj.errorMessage : ioArgs.xhr.statusText;
				}
				// Shown as an Info message with the HTTP status code substituted into the 'content
				// not displayable' text.
				FileFolderContentView.this._displayStatus(MessageBox.Type.Info, ioArgs.xhr.status, errorMessage, null);
			}
		};

		// The operation is registered before the request is sent, so the finishOperation calls in
		// the callbacks always find a started operation.
		this.pageController.startOperation(op);
		Xhr.xhrGet(args);
	}

	/**
	 * Expected shape of a JSON error body from the content service; only errorMessage is read.
	 */
	private static class ErrorResponse {
		String errorMessage;
	}

	/**
	 * Replaces any earlier content message box with a new one built from msg and code, adding
	 * detail as a single detail entry when it is non-null. The box goes into a new table row
	 * appended to _fileContent, below the heading.
	 */
	private void _displayStatus(MessageBox.Type type, /*Number*/ int code, String msg, String detail) {
		if (this._contentMessage != Undefined.VALUE() && this._contentMessage != null) {
			this._contentMessage.destroyRecursive();
			this._contentMessage = null;
		}
		
		this._contentMessage = new MessageBox();
		MessageBox.ShowMessageParams parms = new MessageBox.ShowMessageParams(
				JSStrings.substitute(this.messages.FileFolderContentView_contentNotDisplayable, new String[] {msg, JSNumbers.toString(code)}));
		parms.type = type;
		if (detail != null) {
			parms.details = new MessageBox.Detail[]{new MessageBox.Detail(detail)};
		}
		this._contentMessage.showMessage(parms);

		HTMLTableRowElement tr = (HTMLTableRowElement)BrowserEnvironment.window.document.createElement("tr");
		HTMLTableCellElement td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		tr.appendChild(td);
		this._fileContent.appendChild(tr);

		td.appendChild(this._contentMessage.domNode);
	}

	/**
	 * Heading text and target path are both added as text nodes, so characters in names or paths
	 * are never interpreted as HTML.
	 */
	private void _displaySymbolicLink(String name, String targetPath) {
			this._fileContent.style.visibility = "visible"; //$NON-NLS-1$

			SectionHeading.SectionHeadingParams sectionHeadingParams = new SectionHeading.SectionHeadingParams();
			this._fileContentHeading = new SectionHeading(sectionHeadingParams);
			this._fileContent.appendChild(this._fileContentHeading.domNode);

			Text text = BrowserEnvironment.window.document.createTextNode(name);
			this._fileContentHeading.getHeading().appendChild(text);

			HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
			div.appendChild(BrowserEnvironment.window.document.createTextNode(targetPath));
			this._fileContent.appendChild(div);
	}

	/**
	 * refresh passes the versionable's name as path. The message is set through innerHTML, so any
	 * markup in the message strings is rendered.
	 */
	private void _displayEmptyDirectory(String path, boolean isComponent) {
			this._fileContent.style.visibility = "visible"; //$NON-NLS-1$

			SectionHeading.SectionHeadingParams sectionHeadingParams = new SectionHeading.SectionHeadingParams();
			this._fileContentHeading = new SectionHeading(sectionHeadingParams);
			this._fileContent.appendChild(this._fileContentHeading.domNode);

			Text text = BrowserEnvironment.window.document.createTextNode(path);
			this._fileContentHeading.getHeading().appendChild(text);

			HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
			// The component message is used when showWidget marked the item as a component;
			// otherwise the generic empty-directory message is used.
			div.innerHTML = isComponent? this.messages.FilesFoldersView_ComponentEmptyMessage : this.messages.FileFolderContentView_emptyDirectory;
			this._fileContent.appendChild(div);
	}

	/**
	 * Creates the WebEditor inside _fileContent. Its text is set only in the loaded callback, once
	 * the editor is ready, while the heading is updated immediately using the number of lines
	 * actually shown.
	 */
	private void _displayFileContent(final String[] lines) {

		WebEditor.WebEditorParams params = new WebEditor.WebEditorParams();
		params.parent = this._fileContent;

		params.loaded = new WebEditor.ICallbackEditorLoaded() {
			public void loaded(Editor editor) {
				// Lines are rejoined with CRLF whatever delimiter the file used, with no trailing
				// delimiter; for example ['a', 'b'] becomes 'a\r\nb'.
				String text = ""; //$NON-NLS-1$
				for (int i=0; i < lines.length; i++) {
					text = new StringBuilder().append(text).append(lines[i]).toString();
					if (i < lines.length-1) {
						text = new StringBuilder().append(text).append("\r\n").toString(); //$NON-NLS-1$
					}
				}
				editor.onInputChange(null, text, null, false);
				// Highlighting is chosen from the file name, so the extension decides the syntax.
				utilNative.highlightSyntax(FileFolderContentView.this.versionableDTO.versionable.name, editor.getTextView());
			}
		};

		this.webEditor = new WebEditor(params);
		this._updateFileContentHeaderRow(true, lines.length);
	}

	/**
	 * Splits on the first delimiter kind found, checking CRLF, then CR alone, then LF. A file
	 * containing any CRLF is split only on CRLF. Example: 'a\r\nb\r\n' gives ['a', 'b', ''], so a
	 * trailing delimiter adds an empty last line.
	 */
	private String[] _parseTextFileLines(String encodedContent) {

		String[] lines = null;

		int crnl = encodedContent.indexOf("\r\n"); //$NON-NLS-1$
		if (crnl > -1) {
			lines = JSStrings.split(encodedContent, "\r\n"); //$NON-NLS-1$
		} else {
			int cr = encodedContent.indexOf("\r"); //$NON-NLS-1$
			if (cr > -1) {
				lines = JSStrings.split(encodedContent, "\r"); //$NON-NLS-1$
			} else {
				int nl = encodedContent.indexOf("\n"); //$NON-NLS-1$
				if (nl > -1) {
					lines = JSStrings.split(encodedContent, "\n"); //$NON-NLS-1$
				}
			}
		}
		// With no delimiter at all, including an empty string, the whole text becomes one line, so
		// the editor and heading always see at least one line.
		if (lines == null) {
			lines = new String[]{encodedContent};
		}
		return lines;
	}

	/**
	 * Data a row's hover popup needs. It is kept on the name cell so _updateFileLockInfo can
	 * rebuild the hover with new lock flags without rebuilding the row.
	 */
	private static class HoverInfo {
		HTMLScmNameColumnElement parentNode;
		boolean lockedByMe;
		String lockedByOtherName;
		VersionableDTO subElements;
		Versionable versionable;
	}

	/**
	 * A td element that carries row data as extra properties. _updateFileLockInfo reads them to
	 * redraw the lock icon and hover without fetching the item again.
	 */
	public static class HTMLScmNameColumnElement extends HTMLElement {

		Versionable versionable;

		boolean isSymLink;

		boolean isFolder;

		String fileName;

		boolean isLocked;

		ContributorDTO lockedBy;
		
		/**
		 * DOM node of the row's OverlayIcon; dijit.byNode maps it back to the widget so the icon
		 * can be destroyed and replaced.
		 */
		HTMLElement icon;
		HoverInfo hoverInfo;
		/**
		 * The current hover popup, destroyed by _hookHover before a new one is attached so a row
		 * never has two.
		 */
		HoverPopup hover;
	}

	/*
	 * HTMLScmActionsColumnElement
	 * This column contains action buttons (toolbar) for each row.
	 * Each row will have it own HTMLScmActionsColumnElement so we can capture the data used for each row
	 */
	public static class HTMLScmActionsColumnElement extends HTMLElement {

		/**
		 * Item id of the row, matched against the versionable id in lock update events.
		 */
		String _itemId;

		String itemType; //type name of the item

		String workspaceId;

		String componentId;

		String path; // the path of the item

		/**
		 * Set only for non-folder rows in a stream, the same rows that have lock and unlock
		 * buttons; _updateFileLockInfo reaches the name cell through it.
		 */
		HTMLScmNameColumnElement name;

		boolean isFolder;

		boolean isLocked;

		HTMLTableRowElement parentRow; // the row containing the item for which the resource editor is opened

		HTMLTableRowElement row; // this reference to the new row containing the actual resource editor

		/**
		 * Unset until the first lock, unlock or download click fetches the item; after that it is
		 * reused for later clicks on the same row.
		 */
		VersionableDTO versionableDTO;
	}

	/**
	 * Builds the folder table with one row per entry of versionablePlusDTO.childrenPlus. Cells are
	 * appended as name, size, last modified, modified by and actions, matching the order of the
	 * column list. An empty childrenPlus leaves only the header row.
	 */
	private void _displaySubElements(VersionableDTO subElements) {

		String contextItemType = util.getVersionableDTOContextItemType(subElements);
		String contextItemId = util.getVersionableDTOContextItemId(subElements);
		// Lock, upload and delete actions are offered only when the context is a stream; a DTO
		// with no workspace counts as not a stream.
		boolean isStream = subElements.workspace != Undefined.VALUE() && subElements.workspace.stream;

		StyledTable.Column nameColumn = new StyledTable.Column();
		nameColumn.label = this.messages.FileFolderProp_Name;
		nameColumn.className = "fileName"; //$NON-NLS-1$
		StyledTable.Column sizeColumn = new StyledTable.Column();
		sizeColumn.label = this.messages.FileFolderProp_Size;
		sizeColumn.className = "fileSizeColumn"; //$NON-NLS-1$;
		StyledTable.Column lastModColumn = new StyledTable.Column();
		lastModColumn.label = this.messages.FileFolderProp_LastMod;
		StyledTable.Column modByColumn = new StyledTable.Column();
		modByColumn.label = this.messages.FileFolderProp_ModBy;
		StyledTable.Column actionsColumn = new StyledTable.Column();
		actionsColumn.label = this.messages.FileFolderProp_Actions;
		actionsColumn.className = "actions"; //$NON-NLS-1$
		StyledTable.Column[] columns = new StyledTable.Column[] {nameColumn, sizeColumn, lastModColumn, modByColumn, actionsColumn};
		StyledTable.StyledTableParameters tableParams = new StyledTable.StyledTableParameters();
		tableParams.columns = columns;
		this._folderContentTable = new StyledTable(tableParams);
		dojo.addClass(this._folderContentTable.domNode, "folderContentTable"); //$NON-NLS-1$
		this._folderContentTable._setShowHoverAttr(true);
		// setTrim(4) is passed to StyledTable unchanged; what it does is defined by that widget.
		this._folderContentTable.setTrim(4);
		this._folderContent.appendChild(this._folderContentTable.domNode);
		HTMLElement tbody = this._folderContentTable.tbody;

		ChildDTO[] children = subElements.versionablePlusDTO.childrenPlus;
		for (int i=0; i < children.length; i++) {
			ChildDTO x = children[i];
			Versionable versionable = x.versionable;
			boolean isFolder = versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder"; //$NON-NLS-1$
			boolean isFile = versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem"; //$NON-NLS-1$
			boolean isSymlink = versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink"; //$NON-NLS-1$
			ContributorDTO lockedBy = x.lockedBy;
			boolean isLocked = lockedBy != Undefined.VALUE() && lockedBy != null;
			ContributorDTO contributor = util.getLoggedInContributor();
			// The lock counts as the current user's only when the holder's item id equals the
			// logged-in contributor's item id.
			boolean lockedByMe = isLocked && lockedBy.itemId == contributor.itemId;
			// Set for any lock, including the user's own, so callers must check lockedByMe first
			// to tell the two apart.
			String lockedByOtherName = isLocked? lockedBy.name : null;

			HTMLElement tr = (HTMLElement)BrowserEnvironment.window.document.createElement("tr"); //$NON-NLS-1$
			tbody.appendChild(tr);

			// name column
			HTMLScmNameColumnElement nameTD =(HTMLScmNameColumnElement) BrowserEnvironment.window.document.createElement("td"); //$NON-NLS-1$
			nameTD.versionable = versionable;
			nameTD.isSymLink = isSymlink;
			nameTD.isFolder = isFolder;
			nameTD.fileName = versionable.name;
			nameTD.isLocked = isLocked;
			nameTD.lockedBy = lockedBy;

			// Icon base is symlink, folder or file, in that priority, with lock overlays chosen by
			// the flags below.
			util.CreateOverlayIconParams params = new util.CreateOverlayIconParams();
			if (isSymlink) {
				params.iconSrc = "symlink"; //$NON-NLS-1$
			} else if (isFolder) {
				params.iconSrc = "folder"; //$NON-NLS-1$
			} else {
				params.iconSrc = "file"; //$NON-NLS-1$
			}
			params.fileName = versionable.name;
			params.isLockedByMe = lockedByMe;
			// lockedByOtherName is non-null for every lock, so lockedByMe is excluded here to keep
			// the two overlay flags from both being true.
			params.isLockedByOther = !lockedByMe && lockedByOtherName != null;
			OverlayIcon overlayIcon = util.createOverlayIcon(params);
			// Tracked so _clear can destroy the icon on the next refresh.
			JSArrays.push(this._overlayIcons, overlayIcon, new OverlayIcon[0]);
			final HTMLElement img = overlayIcon.domNode;
			dojo.addClass(img, "com-ibm-team-scm-FileFolderContentView-overlayIcon"); //$NON-NLS-1$

			nameTD.icon = img;

			HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a"); //$NON-NLS-1$
			// '/' plus the URI-encoded name; for example 'a b.txt' gives '/a%20b.txt'. It becomes
			// the last path segment passed to inline editors.
			String slashName = new StringBuilder().append("/").append(BrowserEnvironment.encodeURIComponent(versionable.name)).toString(); //$NON-NLS-1$
			util.BrowseElementURIParams uriParams = new util.BrowseElementURIParams();
			uriParams.contextItemType = contextItemType;
			uriParams.contextItemId = contextItemId;
			uriParams.componentItemId = subElements.component.itemId;
			uriParams.itemId = versionable.itemId;
			uriParams.itemType = versionable.com_ibm_team_repository_typeName;
			// The link browses to the child by id and type within the same context and component,
			// so clicking it shows that child in the browse page.
			anchor.href = util.getBrowseElementURI(uriParams);
			Text text = BrowserEnvironment.window.document.createTextNode(versionable.name);
			anchor.appendChild(text);

			nameTD.appendChild(img);
			nameTD.appendChild(anchor);
			final HoverInfo hoverInfo = new HoverInfo();
			hoverInfo.parentNode = nameTD;
			hoverInfo.lockedByMe = lockedByMe;
			hoverInfo.lockedByOtherName = lockedByOtherName;
			hoverInfo.subElements = subElements;
			hoverInfo.versionable = versionable;
			nameTD.hoverInfo = hoverInfo;
			// Attaches a hover only when the child is a web image or locked; the hover also gets
			// its content from hoverInfo.
			this._hookHover(hoverInfo);
			tr.appendChild(nameTD);

			// size column
			HTMLElement sizeTD = (HTMLElement)BrowserEnvironment.window.document.createElement("td"); //$NON-NLS-1$
			dojo.addClass(sizeTD, "fileSizeColumn"); //$NON-NLS-1$
			sizeTD.style.paddingTop = "5px"; //$NON-NLS-1$
			// Only file items have content, so folders and symbolic links get a blank size cell
			// instead of a size read from a missing property.
			if (!isFolder && !isSymlink) {
				long size = ((FileItem) versionable).content.size;

				sizeTD.innerHTML = util.getSizeDisplay(size, false);
			} else {
				sizeTD.innerHTML = "&nbsp;"; //$NON-NLS-1$
			}
			tr.appendChild(sizeTD);

			// last modified column
			HTMLElement lastModTD = (HTMLElement)BrowserEnvironment.window.document.createElement("td"); //$NON-NLS-1$
			lastModTD.style.paddingTop = "5px"; //$NON-NLS-1$
			String value = null;
			// A file reads its fileTimestamp property and a symbolic link reads scm.LinkTimestamp;
			// each is a string parsed as an integer before formatting. Folders, and items without
			// the property, get a blank cell.
			if (!isFolder) {
				value = (String)util.getVersionablePropertyValue(versionable, isSymlink? "scm.LinkTimestamp" : "fileTimestamp"); //$NON-NLS-1$ //$NON-NLS-2$
				if (value != null) {
					lastModTD.innerHTML = util.getDateStringFromLong(JSNumbers.parseInt(value));
				} 
			} 
			if (value == null) {
				lastModTD.innerHTML = "&nbsp;"; //$NON-NLS-1$
			}
			tr.appendChild(lastModTD);

			// who the file is modified by
			HTMLElement modByTD = (HTMLElement)BrowserEnvironment.window.document.createElement("td"); //$NON-NLS-1$
			// Folders get a blank cell; files and links show the modifiedBy contributor.
			if (isFolder) {
				modByTD.innerHTML = "&nbsp"; //$NON-NLS-1$
			} else {
				modByTD.appendChild(util.createContributorElement(x.modifiedBy));
			}
			tr.appendChild(modByTD);

			// Appends the fifth cell itself; its return value is not used here.
			this._createActionsColumnElement(versionable, contextItemId, isStream, subElements, slashName, isFolder, isLocked, isFile, nameTD, tr);
		}
	}

	/**
	 * Adds the actions cell to the row and fills its toolbar by item kind. A stream file gets lock
	 * and download, download, upload, lock, unlock and delete; a stream symbolic link gets lock,
	 * unlock and delete; a stream folder gets only delete; outside a stream a file gets only
	 * download and other items get nothing. Each handler receives actionsTD, which carries the ids
	 * and path it needs.
	 */
	private HTMLScmActionsColumnElement _createActionsColumnElement(Versionable versionable, String contextItemId, boolean isStream, VersionableDTO subElements, String slashName, boolean isFolder, boolean isLocked, boolean isFile, HTMLScmNameColumnElement nameTD, HTMLElement parentNode) {
		

		HTMLScmActionsColumnElement actionsTD =(HTMLScmActionsColumnElement) BrowserEnvironment.window.document.createElement("TD"); //$NON-NLS-1$
		parentNode.appendChild(actionsTD);
		actionsTD._itemId = versionable.itemId;
		actionsTD.itemType = versionable.com_ibm_team_repository_typeName;
		actionsTD.workspaceId = contextItemId;
		actionsTD.componentId = subElements.component.itemId;

		// Full item path: at the root, path '/' plus '/a.txt' gives '/a.txt'; otherwise '/src'
		// plus '/a.txt' gives '/src/a.txt'.
		actionsTD.path = subElements.path == "/" ? slashName : new StringBuilder().append(subElements.path).append(slashName).toString(); //$NON-NLS-1$
		actionsTD.isFolder = isFolder;
		actionsTD.isLocked = isLocked;

		final Toolbar actionsBar = new Toolbar();
		// Tracked so _clear destroys each row's toolbar on refresh.
		JSArrays.push(this._actionsBars, actionsBar, new Toolbar[0]);
		actionsTD.appendChild(actionsBar.domNode);

		dojo.addClass(actionsBar.domNode, "floatRight"); //$NON-NLS-1$

		// isFolder and isFile come from different type names, so !isFolder && isFile holds exactly
		// for file items and excludes symbolic links.
		if (isStream && !isFolder && isFile) {
			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.imgSrc = util.getIconSrc("lockdownload_co").imageLocation; //$NON-NLS-1$
			buttonParams.title = this.messages.StreamWorkspaceView_68;
			buttonParams.onClick = new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					FileFolderContentView.this._handleLockAndDownloadClick(actionsTD);
				} };

				Button widget = new Button(buttonParams);
				actionsBar.addChild(widget);
		}

		if (!isFolder && isFile) {
			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.imgSrc = util.getIconSrc("download_co").imageLocation; //$NON-NLS-1$
			buttonParams.title = this.messages.StreamWorkspaceView_55;
			buttonParams.onClick = new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					FileFolderContentView.this._handleDownloadClick(actionsTD);
				} };

				Button widget = new Button(buttonParams);
				actionsBar.addChild(widget);
		}

		if (isStream && !isFolder && isFile) {
			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.imgSrc = util.getIconSrc("upload_co").imageLocation; //$NON-NLS-1$
			buttonParams.title = this.messages.StreamWorkspaceView_60;
			buttonParams.onClick = new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					// Hiding the bars first sets _hidingActionsBars, so no row shows its toolbar
					// on hover while the upload editor is open.
					FileFolderContentView.this._hideActionsBars(actionsBar);
					FileFolderContentView.this._openInlineEditor(actionsTD, "SINGLE_FILE_UPLOAD"); //$NON-NLS-1$
				} };

				Button widget = new Button(buttonParams);
				actionsBar.addChild(widget);
		}

		// Also true for symbolic links, which get lock and unlock but no download or upload
		// buttons.
		if (isStream && !isFolder) {
			actionsTD.name = nameTD;

			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.imgSrc = util.getIconSrc("locks").imageLocation; //$NON-NLS-1$
			buttonParams.title = this.messages.StreamWorkspaceView_64;
			buttonParams.onClick = new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					FileFolderContentView.this._handleFileLockClick(actionsTD);
				} };
				Button widget = new Button(buttonParams);
				actionsBar.addChild(widget);

				buttonParams =  new Button.ButtonParameters();
				buttonParams.imgSrc = util.getIconSrc("unlock").imageLocation; //$NON-NLS-1$
				buttonParams.title = this.messages.StreamWorkspaceView_65;
				buttonParams.onClick = new IEventHandler<MouseEvent>() {
					public void handle(final MouseEvent event) {
						FileFolderContentView.this._handleFileUnlockClick(actionsTD);
					} };
					widget = new Button(buttonParams);
					actionsBar.addChild(widget);
		}

		if (isStream) {
			// The delete editor mode depends on whether the row is a folder or a file.
			final String mode = isFolder? "SINGLE_FOLDER_DELETE" : "SINGLE_FILE_DELETE"; //$NON-NLS-1$ //$NON-NLS-2$
			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.imgSrc = util.getIconSrc("delete_edit").imageLocation; //$NON-NLS-1$
			buttonParams.title = this.messages.StreamWorkspaceView_61;
			buttonParams.onClick = new IEventHandler<MouseEvent>() {
				public void handle(final MouseEvent event) {
					FileFolderContentView.this._hideActionsBars(actionsBar);
					FileFolderContentView.this._openInlineEditor(actionsTD, mode);
				} };
				Button widget = new Button(buttonParams);
				actionsBar.addChild(widget);
		}

		// Hide the actions toolbar until the user [moves] the mouse over the row
		actionsBar.domNode.style.visibility = "hidden"; //$NON-NLS-1$
		// The hover events are attached to the row, not the cell, so moving anywhere over the row
		// shows its toolbar.
		this.connect(actionsTD.parentNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent evt) {
			   // Note: usually when the actionsBars hidden, the mouse over should be disabled
			   //       But if the users clicks on an action button and the action bars is in the process of hiding,
			   //       should stop mouse over from displaying the action bars. 
				if (!FileFolderContentView.this._hidingActionsBars ) {
					actionsBar.domNode.style.visibility = ""; //$NON-NLS-1$
				}
			} 
		});
		// Mouse-out always hides the toolbar, even while the hiding flag is set.
		this.connect(actionsTD.parentNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent evt) {
				actionsBar.domNode.style.visibility = "hidden"; //$NON-NLS-1$
			} 
		});

		return actionsTD;
	}

	/**
	 * Sets a view-wide flag that stops the mouse-over handler of every row from showing its
	 * toolbar, until _showActionsBars runs when the inline editor is saved or closed.
	 */
	private void _hideActionsBars(Toolbar actionsBar) {
		this._hidingActionsBars = true;
		actionsBar.domNode.style.visibility = "hidden"; //$NON-NLS-1$
	}

	private void _showActionsBars() {
		this._hidingActionsBars = false;
	}

	/**
	 * @param info
	 */
	private void _hookHover(final HoverInfo info) {
		// Removes any earlier popup for this cell, so a rebuild after a lock change does not leave
		// the old popup behind.
		if (info.parentNode.hover != Undefined.VALUE() && info.parentNode.hover != null) {
			info.parentNode.hover.destroy(Undefined.BOOLEAN());
			info.parentNode.hover = null;
		}
		final boolean webImage = this._isWebImage(info.versionable);
		// A popup is created only when there is something to show: a lock line, an image preview,
		// or both.
		if (webImage || info.lockedByMe || info.lockedByOtherName != null) {
			HoverPopup.HoverPopupConstructorParameters args = new HoverPopup.HoverPopupConstructorParameters();
			args.around = new Node[] {info.parentNode};
			// The content is built by a callback that HoverPopup calls, and it reads info at that
			// time, so lock flags changed on info before the call are reflected.
			args.createContents = new HoverPopup.ICreateContentsCallback() {
				public Node invoke(HoverPopup hoverPopup) {
					HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement("div"); //$NON-NLS-1$
					if (info.lockedByMe) {
						result.appendChild(BrowserEnvironment.window.document.createTextNode(FileFolderContentView.this.messages.LockedByMeLabel));
					} else if (info.lockedByOtherName != null) {
						result.appendChild(BrowserEnvironment.window.document.createTextNode(JSStrings.substitute(FileFolderContentView.this.messages.LockedByLabel, new String[] {info.lockedByOtherName})));
					}
					VersionableDTO subElements = info.subElements;
					Versionable versionable = info.versionable;
	
					if (webImage) {
						// A line break separates the lock text from the preview only when both
						// appear.
						if (info.lockedByMe || info.lockedByOtherName != null) {
							result.appendChild(BrowserEnvironment.window.document.createElement("br")); //$NON-NLS-1$
						}
						
						util.FileDownloadURIParams uriParams = new util.FileDownloadURIParams();
						uriParams.contextItemType = util.getVersionableDTOContextItemType(subElements);
						uriParams.contextItemId = util.getVersionableDTOContextItemId(subElements);
						uriParams.componentItemId = subElements.component.itemId;
						uriParams.fileName = versionable.name;
						uriParams.fileItemId = versionable.itemId;
						uriParams.fileStateId = versionable.stateId;
						String src = util.getFileDownloadURI(uriParams);
			
						HTMLImageElement img = (HTMLImageElement)BrowserEnvironment.window.document.createElement("img");
						img.className = "com-ibm-team-scm-FilesFoldersView-Hover"; //$NON-NLS-1$
						img.src = src;
						img.title = subElements.versionable.name;
						result.appendChild(img);
					}
					return result;
				}
			};
			// Tracked so _clear destroys it on the next refresh.
			args.orientation = HoverPopup.Orientation.RIGHT;
			HoverPopup hover = new HoverPopup(args);
			info.parentNode.hover = hover;
			JSArrays.push(this._hovers, hover, new HoverPopup[0]);
		}
	}

	/**
	 * Opens a ResourceEditor in a new row inserted directly below the item's row. The double-row
	 * class on the item row marks an open editor, so a second click on the same row is ignored.
	 * The editor is keyed by item id plus mode in _inlineEditors.
	 */
	private void _openInlineEditor(final HTMLScmActionsColumnElement col, String mode) {

		// Clears any earlier status message before the editor opens.
		this.pageController.clearStatusMessage();
		String itemId = col._itemId;
		HTMLTableRowElement row = (HTMLTableRowElement)col.parentNode;

		// check if another inline editor is already open
		if (dojo.hasClass(row, "double-row")) { //$NON-NLS-1$
			return;
		}
		dojo.addClass(row, "double-row"); //$NON-NLS-1$
		
		HTMLTableElement parentNode = (HTMLTableElement)row.parentNode;
		// rowIndex + 1 places the editor row directly under the item row.
		final HTMLTableRowElement newRow = parentNode.insertRow(row.rowIndex + 1);
		HTMLTableCellElement newCol = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td"); //$NON-NLS-1$
		newCol.className = "folderContent_td"; //$NON-NLS-1$
		// Spanning every cell of the item row (five in the folder table) lets the editor use the
		// full table width.
		newCol.colSpan = row.childNodes.length;
		
		// Saved on the cell so hideInlineEditor can hide the editor row and clear the marker on
		// the item row.
		col.parentRow = row;
		col.row = newRow;

		ResourceEditor.ResourceEditorParams args = new ResourceEditor.ResourceEditorParams();
		args.mode = mode;
		args.workspaceId = col.workspaceId;
		args.componentId = col.componentId;
		args.path = col.path;
		args.itemId = col._itemId;
		args.itemType = col.itemType;
		args.pageController = this.pageController;
		// After a save the whole item is refetched and redrawn, which also replaces the editor
		// row, and the toolbars are allowed to show again.
		args.onResourceEditorSaved = new ResourceEditor.ICallbackOnResourceEditorSaved () {
			public void onResourceEditorSaved(String newPath) {
				FileFolderContentView.this.reload();
				FileFolderContentView.this._showActionsBars();
			}
		};
		args.onResourceEditorClose = new ResourceEditor.ICallbackOnResourceEditorClose () {
			public void onResourceEditorClose() {
				FileFolderContentView.this.hideInlineEditor(col);
				FileFolderContentView.this._showActionsBars();
			}
		};
		ResourceEditor editor = new ResourceEditor(args);
		editor.startup();
		// Key example: item id X with mode SINGLE_FILE_UPLOAD is stored under
		// 'XSINGLE_FILE_UPLOAD'.
		this._inlineEditors.put(new StringBuilder().append(itemId).append(mode).toString(), editor);

		newCol.appendChild(editor.domNode);
		newRow.appendChild(newCol);
	}

	/**
	 * Hides the editor row instead of removing it and clears the double-row marker, so the same
	 * row can open another editor, which inserts a new row.
	 */
	private void hideInlineEditor(HTMLScmActionsColumnElement col) {
		col.row.style.display = "none"; //$NON-NLS-1$
		dojo.removeClass(col.parentRow, "double-row"); //$NON-NLS-1$
	}

	private void deleteItem(HTMLScmActionsColumnElement col) {
		HTMLTableRowElement editorRow = col.row;
		if (editorRow != Undefined.VALUE() && editorRow.parentNode != Undefined.VALUE()) {
			HTMLTableElement parentNode = (HTMLTableElement) editorRow.parentNode;
			this._deleteTableRow(parentNode, editorRow.rowIndex);
		}
		HTMLTableRowElement itemRow = col.parentRow;
		if (itemRow != Undefined.VALUE() && itemRow.parentNode != Undefined.VALUE()) {
			HTMLTableElement parentNode = (HTMLTableElement) itemRow.parentNode;
			this._deleteTableRow(parentNode, itemRow.rowIndex);
		}
		this._inlineEditors.put(new StringBuilder().append("InlineFileFolderEditor-").append(col._itemId).toString(), null); //$NON-NLS-1$
	}

	private void _deleteTableRow(HTMLTableElement table, int rowIndexValue) {
		HTMLCollection rows = table.rows;
		for (int i=0; i < rows.length; i++) {
			HTMLTableRowElement row = (HTMLTableRowElement) rows.item(i);
			if (row.rowIndex == rowIndexValue) {
				table.deleteRow(i);
				break;
			}
		}
	}

	/**
	 * A missing contentType property counts as not text, so such files take the image or download
	 * path.
	 */
	private boolean _hasTextContentType(Versionable versionable) {
		String contentType = (String)util.getVersionablePropertyValue(versionable, "contentType"); //$NON-NLS-1$
		if (contentType != null &&  util.isKnownTextContentType(contentType)) {
			return true;
		}
		return false;
	}

	/**
	 * The extension is compared in lower case, so 'Photo.JPG' gives 'jpg' and counts as an image,
	 * while 'icon.svg' does not.
	 */
	private boolean _isWebImage(Versionable versionable) {
		
		String ext = util.getExtension(versionable.name);
		ext = ext.toLowerCase();
		if (ext != "gif" && ext != "jpg" && ext != "jpeg" && ext != "png") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return false;
		}
		return true;
	}

	/**
	 * Locks the row's item through the controller. It returns at once when the row already shows
	 * as locked. When the row has no cached DTO it fetches one, stores it on the cell and calls
	 * itself again, and the second pass goes straight to _doUpdateLock.
	 */
	private void _handleFileLockClick(final HTMLScmActionsColumnElement col) {

		this.pageController.clearStatusMessage();
		if (col.isLocked) {
			// file is already locked
			return;
		}

		VersionableDTO versionableDTO = col.versionableDTO;
		if (versionableDTO == Undefined.VALUE()) {
			String type = col.isFolder? "com.ibm.team.scm.Folder" : "com.ibm.team.filesystem.FileItem"; //$NON-NLS-1$ //$NON-NLS-2$
			Deferred<VersionableDTO> d = ScmClient.fetchVersionableDTOWithId(col.workspaceId, 
					col.componentId, 
					type, 
					col._itemId, 
					null);
			d.addCallback(new Deferred.IDeferredHandler<VersionableDTO>() {
				public VersionableDTO handle(final VersionableDTO result) {
					col.versionableDTO = result;
					FileFolderContentView.this._handleFileLockClick(col);
					return result;
				}
			});
		} else {
			this._doUpdateLock(col, true);
		}					
	}

	/**
	 * Mirrors the lock handler: it returns at once when the row already shows as unlocked, and
	 * otherwise fetches and caches the DTO if needed before asking the controller to unlock.
	 */
	private void _handleFileUnlockClick(final HTMLScmActionsColumnElement col) {

		this.pageController.clearStatusMessage();
		if (!col.isLocked) {
			// file is already unlocked
			return;
		}

		VersionableDTO versionableDTO = col.versionableDTO;
		if (versionableDTO == Undefined.VALUE()) {
			String type = col.isFolder? "com.ibm.team.scm.Folder" : "com.ibm.team.filesystem.FileItem"; //$NON-NLS-1$ //$NON-NLS-2$
			Deferred<VersionableDTO> d = ScmClient.fetchVersionableDTOWithId(col.workspaceId, 
					col.componentId, 
					type, 
					col._itemId, 
					null);
			d.addCallback(new Deferred.IDeferredHandler<VersionableDTO>() {
				public VersionableDTO handle(final VersionableDTO result) {
					col.versionableDTO = result;
					FileFolderContentView.this._handleFileUnlockClick(col);
					return result;
				}
			});
		} else {
			this._doUpdateLock(col, false);
		}
	
	}
	
	/**
	 * Passes the cell as updateEvent so that the onUpdateLocks broadcast can be matched back to
	 * this row by _updateFileLockInfo. Returns the controller's Deferred so callers can chain work
	 * after the lock.
	 */
	private Deferred<Boolean> _doUpdateLock(final HTMLScmActionsColumnElement col, final boolean toLock) {

		ScmPageController.UpdateLockParams params = new ScmPageController.UpdateLockParams();
		params.versionableDTO = col.versionableDTO;
		params.toLock = toLock;
		params.updateEvent = col;
		return this.pageController.updateLock(null, params);
	}

	/**
	 * Locks the file, then downloads it. The download is started in the callback of the lock
	 * Deferred, so it begins only after the lock request has resolved. As in the other handlers, a
	 * missing DTO is fetched, cached on the cell and the method is called again.
	 */
	private void _handleLockAndDownloadClick(final HTMLScmActionsColumnElement col) {
		
		this.pageController.clearStatusMessage();

		final VersionableDTO versionableDTO = col.versionableDTO;
		if (versionableDTO == Undefined.VALUE()) {
			String type = col.isFolder? "com.ibm.team.scm.Folder" : "com.ibm.team.filesystem.FileItem"; //$NON-NLS-1$ //$NON-NLS-2$
			Deferred<VersionableDTO> d = ScmClient.fetchVersionableDTOWithId(col.workspaceId, 
					col.componentId, 
					type, 
					col._itemId, 
					null);
			d.addCallback(new Deferred.IDeferredHandler<VersionableDTO>() {
				public VersionableDTO handle(final VersionableDTO result) {
					col.versionableDTO = result;
					FileFolderContentView.this._handleLockAndDownloadClick(col);
					return result;
				}
			});
		} else {
			Deferred<Boolean> lock = this._doUpdateLock(col, true);
			lock.addCallback(new Deferred.IDeferredHandler<Boolean>() {
				public Boolean handle(final Boolean object) {
					util.FileDownloadURIParams params = new util.FileDownloadURIParams();
					params.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
					params.contextItemId = util.getVersionableDTOContextItemId(versionableDTO);
					params.componentItemId = versionableDTO.component.itemId;
					params.fileName = versionableDTO.versionable.name;
					params.fileItemId = versionableDTO.versionable.itemId;
					params.fileStateId = null;
					// Requested with iframe set and no state id, unlike the image view, and sent
					// through dojo.io.iframe with a 2000 ms timeout; only a non-null response is
					// checked for an error.
					params.iframe = true;
					String href = util.getFileDownloadURI(params);

					iframe.SendParams sendParams = new iframe.SendParams();
					sendParams.url = href;
					sendParams.timeout = 2000;
					sendParams.handle = new IoArgs.IIOCallback() {
						public void call(Object response, IoCallbackArgs ioArgs) {
							if (response != null) {
								FileFolderContentView.this._downloadResponseHandler(response, versionableDTO);
							}
						} };
						iframe.send(sendParams);
						return true;
				}
			});
		}
	}

	/**
	 * Same download request as the lock-and-download path, without taking a lock; a missing DTO is
	 * fetched and cached first.
	 */
	private void _handleDownloadClick(final HTMLScmActionsColumnElement col) {
		
		this.pageController.clearStatusMessage();

		final VersionableDTO versionableDTO = col.versionableDTO;
		if (versionableDTO == Undefined.VALUE()) {
			String type = col.isFolder? "com.ibm.team.scm.Folder" : "com.ibm.team.filesystem.FileItem"; //$NON-NLS-1$ //$NON-NLS-2$
			Deferred<VersionableDTO> d = ScmClient.fetchVersionableDTOWithId(col.workspaceId, col.componentId, type, col._itemId, null);
			d.addCallback(new Deferred.IDeferredHandler<VersionableDTO>() {
				public VersionableDTO handle(final VersionableDTO result) {
					col.versionableDTO = result;
					FileFolderContentView.this._handleDownloadClick(col);
					return result;
				}
			});
		} else {
			util.FileDownloadURIParams params = new util.FileDownloadURIParams();
			params.contextItemType = util.getVersionableDTOContextItemType(versionableDTO);
			params.contextItemId = util.getVersionableDTOContextItemId(versionableDTO);
			params.componentItemId = versionableDTO.component.itemId;
			params.fileName = versionableDTO.versionable.name;
			params.fileItemId = versionableDTO.versionable.itemId;
			params.fileStateId = null;
			params.iframe = true;
			String href = util.getFileDownloadURI(params);

			iframe.SendParams args = new iframe.SendParams();
			args.url = href;
			args.timeout = 2000;
			args.handle = new IoArgs.IIOCallback() {
				public void call(Object response, IoCallbackArgs ioArgs) {
					if (response != null) {
						FileFolderContentView.this._downloadResponseHandler(response, versionableDTO);
					}
				} };

				iframe.send(args);

		}
	}

	/**
	 * Shows a page message only when the response text begins with the error prefix. Example:
	 * 'File Download Response:error:404' gives status '404', substituted with the file name into
	 * the 'not downloadable' message. Any other response is ignored.
	 */
	private void _downloadResponseHandler(Object response, VersionableDTO versionable) {
		String resp = String.valueOf(response);
		int index = resp.indexOf("File Download Response:error:"); //$NON-NLS-1$
		if (index == 0) {
			String status = resp.substring("File Download Response:error:".length()); //$NON-NLS-1$
			status = JSStrings.substitute(this.messages.FileFolderContentView_contentNotDownloadable, new String[] {versionable.versionable.name, status});
			this.pageController.displayPageStatusMessage(status, MessageBox.Type.Info, null);
		}
	}

	private void _updateFileLockInfo(ScmPageController.UpdateLockParams args) {
		
		// Ignores events that carry no row cell and events whose versionable id differs from that
		// cell's item id.
		if (args.updateEvent == Undefined.VALUE() || args.versionableDTO.versionable.itemId != args.updateEvent._itemId) {
			return;
		}
		
		HTMLScmNameColumnElement nameCol = args.updateEvent.name;

		boolean isLocked = args.toLock;
		args.updateEvent.isLocked = isLocked;
		nameCol.isLocked = isLocked;
		// The lock is treated as the current user's, so lockedBy is cleared and the new icon shows
		// locked-by-me when toLock is true and no lock otherwise.
		nameCol.lockedBy = null;
		// dijit.byNode maps the icon's DOM node back to its OverlayIcon so the old widget is
		// destroyed before the new one is inserted.
		OverlayIcon overlayIcon = nameCol.icon != Undefined.VALUE()? (OverlayIcon) (Object) dijit.byNode(nameCol.icon) : null;
		if (overlayIcon != null) {
			overlayIcon.destroy(Undefined.BOOLEAN());
		}

		util.CreateOverlayIconParams params = new util.CreateOverlayIconParams();
		if (nameCol.isSymLink) {
			params.iconSrc = "symlink"; //$NON-NLS-1$
		} else if (nameCol.isFolder) {
			params.iconSrc = "folder"; //$NON-NLS-1$
		} else {
			params.iconSrc = "file"; //$NON-NLS-1$
		}
		params.fileName = nameCol.fileName;
		params.isLockedByMe = isLocked;
		overlayIcon = util.createOverlayIcon(params);
		JSArrays.push(this._overlayIcons, overlayIcon, new OverlayIcon[0]);
		final HTMLElement img = overlayIcon.domNode;

		dojo.addClass(img, "com-ibm-team-scm-FileFolderContentView-overlayIcon"); //$NON-NLS-1$
		nameCol.icon = img;
		// Inserted as the first child so the icon again comes before the name link.
		nameCol.insertBefore(img, nameCol.firstChild);
		HoverInfo info = nameCol.hoverInfo;
		if (info != null) {
			// An open popup is closed before _hookHover rebuilds it with the new flags.
			if (info.parentNode.hover != null) {
				info.parentNode.hover.close();
			}
			info.lockedByMe = isLocked;
			info.lockedByOtherName = null;
			this._hookHover(info);
		}
	}

	private void retrieveVersionable(String workspaceId, String componentId, String path, IRetrieveVersionableSuccessCallback successCallback) {

		assert workspaceId != null;
		assert componentId != null;
		assert path != null;

		PlatformUI.getWorkbench().showMessage(this.messages.FetchingItem);

		ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(
			new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {
				public void invoke(final VersionablePlusDTO versionablePlusDTO) {
					PlatformUI.getWorkbench().hideMessageArea();
					if (versionablePlusDTO != Undefined.VALUE() && versionablePlusDTO.versionableDTO != Undefined.VALUE()) {
						VersionableDTO versionableDTO = versionablePlusDTO.versionableDTO;
						versionablePlusDTO.versionableDTO = null;
						versionableDTO.versionablePlusDTO = versionablePlusDTO;
						successCallback.success(versionableDTO);
					}
				}
			},
			
			new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(final TeamRepositoryExceptionData error) {
					PlatformUI.getWorkbench().hideMessageArea();
					if (FileFolderContentView.this.pageController != null) {
						// the fetch could not complete
						if (error.message != "") { //$NON-NLS-1$
							FileFolderContentView.this.pageController._handleError(JSStrings.substitute(FileFolderContentView.this.messages.ScmPageController_12, new String[] {error.message, new StringBuilder().append(error.status).toString()}));
						} else {
							FileFolderContentView.this.pageController._handleError(FileFolderContentView.this.messages.ScmPageController_13);
						}
					}
				} });
		
		ScmClient.ParmsCreateVersionablePath parms = new ScmClient.ParmsCreateVersionablePath();
		parms.workspaceItemId = workspaceId;
		parms.componentItemId = componentId;
		parms.path = path;
		ScmClient.getVersionablePlus(responseHandler, ScmClient.createVersionablePath(parms));
	}

	private interface IRetrieveVersionableSuccessCallback extends IJSFunction {
		void success(VersionableDTO versionableDTO);

	}
	

	/**
	 * Appends property spans to the heading in a fixed order. The order is: line count (text
	 * only), size, executable flag, content type when set, line delimiter (text only), and
	 * encoding (text only, when defined). It then sets the heading's tooltip to the creator's name
	 * and the relative modification time.
	 */
	private void _updateFileContentHeaderRow(boolean isText, int numOfLines) {
	   
	   HTMLElement span = null; // reuse var for the header
	   
	   // number of lines
	   if (isText) {
         // The plural label is used for more than one line; zero and one both use the singular
         // label.
         String numOfLinesLabel;
         if (numOfLines > 1) {
            numOfLinesLabel = JSStrings.substitute(this.messages.FileNumOfLines, new String[] {new StringBuilder().append(numOfLines).toString()});
         } else { // singular label for zero or one line
            numOfLinesLabel = JSStrings.substitute(this.messages.FileNumOfLine, new String[] {new StringBuilder().append(numOfLines).toString()});
         }
         span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");
         span.innerHTML = numOfLinesLabel;
         dojo.addClass(span, "property");
         this._fileContentHeading.getHeading().appendChild(span);
	   }
	      
	   final FileItem fileItem = (FileItem) this.versionableDTO.versionable;
	   // file size
      span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");

      // The size is capped at the display limit, so a 50 MiB text file shows 32 MiB, the most that
      // getFileContents displays.
      long size = fileItem.content.size > MAX_FILE_CONTENT_DISPLAY_SIZE ? MAX_FILE_CONTENT_DISPLAY_SIZE : fileItem.content.size;
	   span.innerHTML = util.getSizeDisplay(size, false);

	   dojo.addClass(span, "property");
	   this._fileContentHeading.getHeading().appendChild(span);
	   
      // test if file is executable
      boolean executable = this.versionableDTO.versionable.executable;
      
      span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");
      String ex = executable ? this.messages.FileFolderPropName_Executable : this.messages.FileFolderPropName_NotExecutable;
      span.appendChild(BrowserEnvironment.window.document.createTextNode(ex));
      dojo.addClass(span, "property");
      this._fileContentHeading.getHeading().appendChild(span);
	   
      String value = (String)util.getVersionablePropertyValue(fileItem, "contentType");
      if (value != null) {
         span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");
         String ct = JSStrings.substitute(this.messages.FileFolderPropName_ContentType, new String[] {value});
         span.appendChild(BrowserEnvironment.window.document.createTextNode(ct));
         dojo.addClass(span, "property");
         this._fileContentHeading.getHeading().appendChild(span);
      }

      // line delimiter
      if (isText) {
         int lineDelimiterSetting = fileItem.content.lineDelimiterSetting;
         // Only settings from 0 to 4 add a delimiter span; any other value leaves it out.
         if (lineDelimiterSetting >= 0 && lineDelimiterSetting <= 4) {
            if (lineDelimiterSetting == util.LINE_DELIMITER_NONE) {
               value = this.messages.UploadItem_cbLdNoneBinary;
            } else if (lineDelimiterSetting == util.LINE_DELIMITER_LF) {
               value = this.messages.UploadItem_cbLdLFUnix;
            } else if (lineDelimiterSetting == util.LINE_DELIMITER_CR) {
               value = this.messages.UploadItem_cbLdCRMac;
            } else if (lineDelimiterSetting == util.LINE_DELIMITER_CRLF) {
               value = this.messages.UploadItem_cbLdCRLFWindows; 
            } else if (lineDelimiterSetting == util.LINE_DELIMITER_PLATFORM) {
               value = this.messages.UploadItem_cbPlatform;
            }
            span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");
            span.innerHTML = JSStrings.substitute(this.messages.FileFolderPropName_LineDelim, new String[] {value});
            dojo.addClass(span, "property");
            this._fileContentHeading.getHeading().appendChild(span);
         }
      }

      if (isText && fileItem.content.characterEncoding != Undefined.VALUE()) {
         span = (HTMLElement)BrowserEnvironment.window.document.createElement("span");
         String encoding = JSStrings.substitute(this.messages.FileFolderPropName_Encoding, new String[] {fileItem.content.characterEncoding});
         span.appendChild(BrowserEnvironment.window.document.createTextNode(encoding));
         dojo.addClass(span, "property");
         this._fileContentHeading.getHeading().appendChild(span);
      }

      // last mod by whom
      String timeStamp = (String)util.getVersionablePropertyValue(fileItem, "fileTimestamp");          
      // fileTimestamp is parsed as an integer and turned into a date for date.formatDif.
      JSDate modTime = new JSDate(JSNumbers.parseInt(timeStamp));
      String time = date.formatDif(modTime, true, true);
      // The creator and time appear only as the heading's tooltip, not as a visible span.
      this._fileContentHeading.getHeading().title = JSStrings.substitute(this.messages.FilesFoldersView_LastModifiedBy_Who_When, new String[] {this.versionableDTO.creator.name, time});
	}
	
	private VersionableDTO versionableDTO = null;

	/**
	 * Open inline editors keyed by item id followed by the editor mode.
	 */
	private JSMap<ResourceEditor> _inlineEditors = null;

	private Toolbar[] _actionsBars = null;

	/**
	 * Set by _hideActionsBars and cleared by _showActionsBars; while it is true, the mouse-over
	 * handlers of all rows leave their toolbars hidden.
	 */
	private boolean _hidingActionsBars = false;

	private HoverPopup[] _hovers = null;

	private OverlayIcon[] _overlayIcons = null;

	/**
	 * Message box for a failed content fetch; replaced by _displayStatus and destroyed by _clear.
	 */
	private MessageBox _contentMessage = null;

	private boolean isComponent;

	private ScmPageController pageController = null;

	private HTMLElement _pageStatus;

	private Messages messages = null;

	/**
	 * 32 × 1024 × 1024 = 33,554,432 bytes, the most file content displayed and the cap on the size
	 * shown in the heading.
	 */
	private final long MAX_FILE_CONTENT_DISPLAY_SIZE = 32 * 1024 * 1024;
	
	/**
	 * Upper bound on the lines handed to the editor after the byte limit is applied.
	 */
	private final int MAX_FILE_CONTENT_DISPLAY_LINES = 100000;

/**
 * The folder listing table, destroyed and set to null by _clear.
 */
private StyledTable _folderContentTable;

/**
 * Container for the folder table; emptied by _clear.
 */
private HTMLElement _folderContent;

/**
 * Heading above a file, symbolic link or empty directory; every property span and the tooltip are
 * attached to it.
 */
private SectionHeading _fileContentHeading;

/**
 * Container for file, link and empty-directory output and status rows; it is hidden whenever it is
 * cleared.
 */
private HTMLElement _fileContent;

/**
 * Editor showing text content; destroyed and set to null by _clear.
 */
WebEditor webEditor;
}
