/*
 * Renders one file's diff inside a collapsible section: showWidget builds a heading whose twistie
 * toggles a container of diff blocks beneath it. Diff data either arrives with showWidget, in
 * which case it is rendered and expanded at once, or is fetched on first expand from
 * GitCommitDetailsModel using the repository, commit and path captured by the constructor. The
 * fetched data is cached in diffData, so later expands only change visibility. _updateDiffBlocks
 * turns the data into DOM: a warning when the content could not be parsed, an old/new mode table
 * when the modes differ, then one div per hunk with its lines grouped into runs by type. Click
 * handles collected while building are released in destroy.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.git.web.client.internal.dtos.GitDiffBlockDTO;
import com.ibm.team.git.web.client.internal.dtos.GitDiffDataDTO;
import com.ibm.team.git.web.client.internal.dtos.GitDiffLineDTO;
import com.ibm.team.git.web.model.internal.GitCommitDetailsModel;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;

public class GitDiffDataView extends _Widget implements _Templated {
	/**
	 * Template loaded by _Templated; diffSectionNode is never assigned in this class, so it comes
	 * from that template, and showWidget needs it before appending anything.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", //$NON-NLS-1$
			"ui/internal/page/widgets/templates/GitDiffDataView.html"); //$NON-NLS-1$

	/**
	 * Construction inputs, all defaulting to null. pathSpec is shown in the heading and, with
	 * repositoryId and commitId, forms the lazy fetch request; diffDataViewId becomes the DOM id
	 * of the section div.
	 */
	public static class GitDiffDataViewParameters extends _Widget._WidgetParameters{
		public String repositoryId = null;
		public String commitId = null;
		public String pathSpec = null;
		public String diffDataViewId = null;
	}

	private HTMLElement diffSectionNode;

	private String diffDataViewId = null;
	private String pathSpec = null;
	private String commitId = null;
	private String repositoryId = null;		

	/**
	 * Heading toggle; its twistieExpanded class records whether the blocks are meant to be shown.
	 * It stays null until showWidget runs, which makes the toggle methods do nothing before then.
	 */
	private HTMLElement twistie = null; 

	private HTMLElement diffSectionDiv = null;

	/**
	 * Created on the first render and emptied, not replaced, on later renders, so it keeps its
	 * place after the heading.
	 */
	private HTMLElement diffBlocksDivContainer= null;

	/**
	 * Cache of the rendered data; null means _showDiffBlocks must fetch before it can show
	 * anything.
	 */
	private GitDiffDataDTO diffData = null;

	/**
	 * Connect handles for destroy to disconnect; the array is set to null afterwards.
	 */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();	

	public GitDiffDataView(GitDiffDataViewParameters parms){
		super(parms);
		this.repositoryId = parms.repositoryId;
		this.commitId = parms.commitId;
		this.pathSpec = parms.pathSpec;
		this.diffDataViewId = parms.diffDataViewId;
	}

	@Override
	public void postCreate() {
		super.postCreate();
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Disconnect every handle so a twistie click can no longer call into a destroyed widget,
		// then drop the array.
		if(Undefined.isDefined(this.hEvents)&&(this.hEvents!=null)){
			for(int i=0;i<this.hEvents.length;i++){
				ConnectHandle hConnect = this.hEvents.get(i);
				if(Undefined.isDefined(hConnect)&&(hConnect!=null))
					dojo.disconnect(hConnect);
			}
			this.hEvents = null;
		}
		// Removes the section div and everything built under it before the base class tears down
		// the widget.
		dojo.empty(this.diffSectionNode);
		super.destroy(preserveDom);
	}

	/**
	 * Meant to be called once: each call appends another section div and heading to
	 * diffSectionNode. With a null dto only the heading is built, and the blocks are fetched when
	 * the twistie is first clicked.
	 */
	public void showWidget(final GitDiffDataDTO dto){
		this.diffSectionDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		this.diffSectionDiv.className = "diff-section-div";
		this.diffSectionDiv.id = this.diffDataViewId;
		this.diffSectionNode.appendChild(this.diffSectionDiv);

		HTMLElement sectionHeadingContainer = this._createHeading(dto);
		this.diffSectionDiv.appendChild(sectionHeadingContainer);
		
		// The twistie starts without twistieExpanded, so this toggle marks it expanded and shows
		// the freshly rendered blocks without scrolling.
		if(dto!=null){
			this.diffData = dto;
			_updateDiffBlocks(this.diffData);
			_toggleDiffDetailsView();
		}
	}

	private HTMLElement _createHeading(final GitDiffDataDTO dto){

		final HTMLElement sectionHeadingContainer = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		sectionHeadingContainer.className = "section-heading-container";

		HTMLElement sectionTopLiner = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		sectionTopLiner.className = "section-top-liner";
		sectionHeadingContainer.appendChild(sectionTopLiner);

		HTMLElement headingSpan = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
		sectionHeadingContainer.appendChild(headingSpan);

		// Kept on the instance so the toggle, show and render methods can read and change its
		// state and visibility.
		this.twistie = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		dojo.addClass(this.twistie, "twistie");
		headingSpan.appendChild(this.twistie);

		// The handle goes into hEvents so destroy can disconnect it; preventDefault stops the
		// browser's default action for the click.
		ConnectHandle h = dojo.connect(this.twistie,"onclick", new IEventHandler<MouseEvent>(){

			public void handle(MouseEvent event) {
				event.preventDefault();

				_toggleDiffDetailsView();
			}});
		this.hEvents.push(h);

		HTMLElement sectionHeading = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		sectionHeading.className="section-heading";
		sectionHeadingContainer.appendChild(sectionHeading);


		// The heading reads "diff: " followed by the path, e.g. "diff: src/App.java".
		sectionHeading.appendChild((Text)BrowserEnvironment.window.document.createTextNode(JSStrings.substitute("diff: ${0}", new String[]{this.pathSpec})));

		HTMLElement sectionBottomLiner = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		sectionBottomLiner.className = "section-bottom-liner";
		sectionHeadingContainer.appendChild(sectionBottomLiner);

		return sectionHeadingContainer;
	}

	@SuppressWarnings("unchecked")
	private void _updateDiffBlocks(GitDiffDataDTO diffData){
		if(this.diffBlocksDivContainer!=null)
			dojo.empty(this.diffBlocksDivContainer);
		else{
			this.diffBlocksDivContainer = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
			this.diffSectionDiv.appendChild(this.diffBlocksDivContainer);
			this.diffBlocksDivContainer.className = "diff-blocks-container";
		}

		// Once content is rendered the twistie is hidden, so the section can no longer be
		// collapsed by clicking it.
		this.twistie.style.display = "none";

		// Content that could not be parsed shows only the warning; the mode table and the hunks
		// are skipped.
		if(diffData.contentParseFailure){
			HTMLElement contentParseFailureDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			contentParseFailureDiv.className = "unknown-encoding-div";

			HTMLImageElement.HTMLImageElementAttrs warningIconAttr = new HTMLImageElement.HTMLImageElementAttrs();
			warningIconAttr.src= GitImagePool.WARNING.toUri();
			HTMLImageElement warningIcon = (HTMLImageElement) dojo.create(HTMLTags.IMG, warningIconAttr);
			warningIcon.className = "warning-img";
			contentParseFailureDiv.appendChild(warningIcon);

			contentParseFailureDiv.appendChild((Text)BrowserEnvironment.window.document.createTextNode("Cannot display text comparison because the file's content encoding is unknown."));
			this.diffBlocksDivContainer.appendChild(contentParseFailureDiv);

			return;
		}

		// Mode rows appear only when the old and new modes differ; the table then holds an "old
		// mode:" row and a "new mode:" row.
		if (!diffData.commitDelta.oldFile.mode.equals(diffData.commitDelta.newFile.mode)) {
			HTMLElement fileModeChangeDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			fileModeChangeDiv.className = "filemode-div";

			HTMLElement fileModeChangeTable = (HTMLElement) BrowserEnvironment.window.document.createElement("table");
			fileModeChangeDiv.appendChild(fileModeChangeTable);

			fileModeChangeTable.appendChild(this.createSectionHeadingRow("old mode:", diffData.commitDelta.oldFile.mode));
			fileModeChangeTable.appendChild(this.createSectionHeadingRow("new mode:", diffData.commitDelta.newFile.mode));

			this.diffBlocksDivContainer.appendChild(fileModeChangeDiv);

		}

		GitDiffBlockDTO[] diffBlocks = diffData.diffBlocks;

		// An empty block array shows a "No differences" note, and the loop below then adds
		// nothing.
		if(diffBlocks.length == 0){
			HTMLElement diffDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			diffDiv.className = "nodiff-div";
			this.diffBlocksDivContainer.appendChild(diffDiv);

			diffDiv.appendChild((Text)BrowserEnvironment.window.document.createTextNode("No differences"));
		}

		for (int j=0; j<diffBlocks.length; j++) {
			GitDiffBlockDTO blk = diffBlocks[j];

			HTMLElement diffDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			diffDiv.className = "diff-div";
			this.diffBlocksDivContainer.appendChild(diffDiv);

			HTMLElement hunkDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			hunkDiv.className = "hunk";
			Text text = (Text) BrowserEnvironment.window.document.createTextNode(blk.hunk);
			hunkDiv.appendChild(text);
			diffDiv.appendChild(hunkDiv);

			// Consecutive lines of the same type share one div whose class is that type, starting
			// from an empty type so the first line opens a div. For the types context, added,
			// added, deleted this yields three divs holding one, two and one line.
			HTMLElement currentDiv = null;
			String currentLineType = "";
			for (int l=0; l<blk.diffLines.length;l++) {
				GitDiffLineDTO line = blk.diffLines[l];
				if (!currentLineType.equals(line.type)){
					currentDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
					currentDiv.className = line.type;
					diffDiv.appendChild(currentDiv);
					currentLineType = line.type;
				}
				text = (Text) BrowserEnvironment.window.document.createTextNode(this.appendMarker(line.type, line.data));
				currentDiv.appendChild(text);

				// A br follows every line except the last of the block, so a br can end a run's
				// div just before the type changes.
				if(l<(blk.diffLines.length - 1))
					currentDiv.appendChild(BrowserEnvironment.window.document.createElement("br"));
			}
		}
	}

	/**
	 * Prefixes "+" to added lines and "-" to deleted lines and leaves other types unchanged, e.g.
	 * ("added", "x = 1") gives "+x = 1".
	 */
	private String appendMarker(String type, String data){
		if(type.equals("added")) //$NON-NLS-1$
			return new StringBuilder("+").append(data).toString(); //$NON-NLS-1$
		else if (type.equals("deleted")) //$NON-NLS-1$
			return new StringBuilder("-").append(data).toString(); //$NON-NLS-1$

		return data;
	}

	/**
	 * Flips the twistieExpanded class and hides or shows the blocks to match, never scrolling when
	 * it shows them.
	 */
	protected void _toggleDiffDetailsView(){
		if(this.twistie!=null){
			if (dojo.hasClass(this.twistie, "twistieExpanded")){ //$NON-NLS-1$
				dojo.removeClass(this.twistie, "twistieExpanded"); //$NON-NLS-1$
				_hideDiffBlocks();
			}
			else{
				dojo.addClass(this.twistie, "twistieExpanded"); //$NON-NLS-1$
				_showDiffBlocks(false);
			}
		}
	}

	/**
	 * With no cached data it shows a workbench loading message, fetches the diff and renders it
	 * when the promise resolves; the message is cleared on both success and failure, and a failure
	 * leaves the section unrendered. With cached data it only makes the container visible. In both
	 * paths shouldScroll then brings the section into view.
	 */
	private void _showDiffBlocks(final boolean shouldScroll){
		if(this.diffData==null){
			GitPageModel.setWorkbenchMessage("Loading ...");

			Promise<GitDiffDataDTO> p = GitCommitDetailsModel.buildDiffData(this.repositoryId, this.commitId, this.pathSpec);
			p.then(new Promise.IDeferredHandler<GitDiffDataDTO>(){
				public GitDiffDataDTO handle(GitDiffDataDTO dto) {
					GitPageModel.setWorkbenchMessage(null);
					GitDiffDataView.this.diffData = dto;
					GitDiffDataView.this._updateDiffBlocks(GitDiffDataView.this.diffData);
					// A fresh render is shown as block, while the cached path uses inline.
					GitDiffDataView.this.diffBlocksDivContainer.style.display = "block";
					if(shouldScroll)
						dijit.scrollIntoView(GitDiffDataView.this.diffSectionDiv);

					// Already hidden by _updateDiffBlocks; this repeats it once the asynchronous
					// render is done.
					GitDiffDataView.this.twistie.style.display = "none";

					return dto;
				}
			}, new Promise.IDeferredHandler<JSError>(){ //failure case
				public JSError handle(JSError error) {
					GitPageModel.setWorkbenchMessage(null);
					return error;
				}
			});

		}else{
			this.diffBlocksDivContainer.style.display = "inline";
			if(shouldScroll)
				dijit.scrollIntoView(this.diffSectionDiv);
		}
	}

	/**
	 * A null container means nothing has been rendered yet, so there is nothing to hide or scroll
	 * to.
	 */
	private void _hideDiffBlocks(){
		if(this.diffBlocksDivContainer!=null){
			this.diffBlocksDivContainer.style.display = "none"; //$NON-NLS-1$
			dijit.scrollIntoView(this.diffSectionDiv);
		}
	}

	/**
	 * Builds a table row with a modeName label cell followed by a modeValue cell.
	 */
	private HTMLElement createSectionHeadingRow(String name, String value) {
		HTMLElement row = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement col1 = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		row.appendChild(col1);
		col1.className = "modeName";
		col1.appendChild((Text)BrowserEnvironment.window.document.createTextNode(name));

		HTMLElement col2 = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		col2.className = "modeValue";
		row.appendChild(col2);
		col2.appendChild((Text)BrowserEnvironment.window.document.createTextNode(value));

		return row;
	}

	/**
	 * Forces the expanded state instead of toggling, so repeated calls keep the blocks shown and
	 * scroll the section into view each time; before showWidget it does nothing.
	 */
	public void showDiffData(){
		if(this.twistie!=null){
			if(!dojo.hasClass(this.twistie,"twistieExpanded")) //$NON-NLS-1$
				dojo.addClass(this.twistie,"twistieExpanded"); //$NON-NLS-1$
			_showDiffBlocks(true);
		}
	}
}
