/*
 * A collapsible panel showing the check-in history of one change inside a change set. showWidget
 * stores the change and change set and builds a clickable title with a twistie. Each click on the
 * title flips the twistie's expanded class and shows or hides the history area. The first time it
 * is shown, the history is fetched from the server and cached in checkinStatePluses, and a
 * two-column table is built from it. Later expansions only make the existing table visible again,
 * and destroy tears down the title, the table and the history area.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.StyledTable;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeDTO;
import com.ibm.team.scm.web.dtos.ChangeSetDTO;
import com.ibm.team.scm.web.dtos.CheckInStateDTO;
import com.ibm.team.scm.web.dtos.CheckInStatePlusDTO;

public class CheckInHistoryViewer extends _Widget implements _Templated {
    /**
     * Resolved once on the prototype; the template it points to is where _titleDiv and
     * _checkInHistoryDiv come from, since this class never assigns them.
     */
    @InitializeInPrototype
    private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/widgets/templates/CheckInHistoryViewer.html");
    
    // Input
    private ChangeDTO change;
    private ChangeSetDTO changeSetDTO;

    // Instance Variables
    private Messages messages = null;
    /**
     * Null means the history has not been fetched yet, and _displayCheckInHistory fetches only
     * while it is null. The fetch callback sets it once and nothing here clears it.
     */
    private CheckInStatePlusDTO[]  checkinStatePluses;
    
    // DOM 
    private HTMLElement _titleDiv;
    private HTMLElement _checkInHistoryDiv;
    /**
     * Created by _showTable on a rebuild and released in destroy.
     */
    private StyledTable _checkInHistoryTable; 

    public CheckInHistoryViewer() {
        this.messages = utilNative.messages;
        this.checkinStatePluses = null;
    }
    
	public void postCreate() {
        super.postCreate();
    }
    
	/**
	 * The table is destroyed without keeping its DOM and nulled before the containers are emptied,
	 * so a table that was never built is simply skipped. Only then does the base widget destroy
	 * run.
	 */
	public void destroy(boolean preserveDom) {
		dojo.empty(_titleDiv);

		if (_checkInHistoryTable != null) {
			_checkInHistoryTable.destroy(false);
			_checkInHistoryTable = null;
		}
		dojo.empty(_checkInHistoryDiv);

		super.destroy(preserveDom);
	}
	
	/**
	 * Both arguments must be non-null because their itemId is read. A repeat call with the same
	 * change and change set ids returns at once, so the title is not built twice. The title is
	 * appended with the twistie first, which _toggleCheckInHistory relies on.
	 */
	public void showWidget(ChangeDTO c, ChangeSetDTO cs) {
		if (this.change != null && this.changeSetDTO != null) {
			if (this.change.itemId.equals(c.itemId) && this.changeSetDTO.itemId.equals(cs.itemId)) {
				return;
			}
		} 
		this.change = c;
		this.changeSetDTO = cs;

		// Prefers afterPath when it has a value, so a renamed or moved item is titled by its new
		// path, and falls back to path otherwise.
		String path = util.hasValue(this.change.afterPath) ? this.change.afterPath : this.change.path;
		
		HTMLElement twistie = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		dojo.addClass(twistie,"twistie");
		this._titleDiv.appendChild(twistie);
		
		Text txt = BrowserEnvironment.window.document.createTextNode(
				JSStrings.substitute(this.messages.CheckInHistoryViewer_viewerTitle, new String[] {path}));
		this._titleDiv.appendChild(txt);
		
		// Prevents the default click action, then toggles, so every click alternates between
		// expanding and collapsing.
		dojo.connect(this._titleDiv, "onclick",  new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
			    event.preventDefault();
			    CheckInHistoryViewer.this._toggleCheckInHistory();
			}
		});
        
	}
	private void _toggleCheckInHistory() { 

    	// The twistie is the first child appended by showWidget. Its "twistieExpanded" class is
    	// the only record of whether the panel is open.
    	Element twistie = (Element)this._titleDiv.firstChild;
    	
    	if (twistie != null) {
			if (dojo.hasClass(twistie, "twistieExpanded")) {
				dojo.removeClass(twistie, "twistieExpanded");
				this._hideCheckInHistory();
			} else {
				dojo.addClass(twistie, "twistieExpanded");
				this._displayCheckInHistory();
			}
		}
    }

	/**
	 * The first expansion is asynchronous: the table appears only when the server answers, and
	 * _showTable(true) then builds it. On failure the error is logged and passed on, and nothing
	 * is shown. With a cache already present, _showTable(false) just makes it visible.
	 */
	private void _displayCheckInHistory() {
        if (this.checkinStatePluses == null) {
            String itemId = change.itemId;
            String changeSetId = changeSetDTO.itemId;

            Deferred<CheckInStatePlusDTO[]> d =
                ScmClient.getChangeSetCheckinHistory2(changeSetId, itemId);
            d.addCallback(new Deferred.IDeferredHandler<CheckInStatePlusDTO[]>() {
                public CheckInStatePlusDTO[] handle(CheckInStatePlusDTO[] result) {
                    checkinStatePluses = result;
                    _showTable(true);
                    return result;
                } 
            });
            
			d.addErrback(new Deferred.IDeferredHandler<JSError>() {
                public JSError handle (JSError error) {
                    Console.error(error);
                    return error;
                }
            });
           
        } else {
    		this._showTable(false);
        }
    }
    /**
     * The history area is always made visible. With rebuilt false, the rows already built are
     * kept. With true, the area is emptied and the table is built again from the cache.
     */
    private void _showTable(boolean rebuilt) {
    	this._checkInHistoryDiv.style.display = "block";
    	if (!rebuilt) {
    		return;
    	}
		dojo.empty(this._checkInHistoryDiv);

		String path = util.hasValue(this.change.afterPath) ? this.change.afterPath : this.change.path;
		
		StyledTable.Column check = new StyledTable.Column();
		check.label = JSStrings.substitute(this.messages.CheckInHistoryViewer_tableTitle, new String[] {path});

		// This column holds each row's date and has a blank header.
		StyledTable.Column place = new StyledTable.Column();
		place.label = "";

		StyledTable.Column[] columns = new StyledTable.Column[] {check, place};
		
		StyledTable.StyledTableParameters tableParams = new StyledTable.StyledTableParameters();
		tableParams.columns = columns;
		this._checkInHistoryTable = new StyledTable(tableParams);
		this._checkInHistoryTable.setTrim(4);
		
		dojo.addClass(this._checkInHistoryTable.domNode,"table");
		this._checkInHistoryDiv.appendChild(this._checkInHistoryTable.domNode);
		
		HTMLElement tbody = this._checkInHistoryTable.tbody;

		// A null or empty history leaves a table with headers and no rows.
		if (this.checkinStatePluses == null || this.checkinStatePluses.length < 1) {
			return;
		}

		
		// These ids are null when the change set has no workspace or component, and are passed
		// that way into the link builder.
		String workspaceItemId =  util.hasValue(this.changeSetDTO) && util.hasValue( this.changeSetDTO.workspace ) 
	        ? this.changeSetDTO.workspace.itemId 
	        : null;
	    String componentItemId =  util.hasValue(this.changeSetDTO) && util.hasValue( this.changeSetDTO.component )
	        ? this.changeSetDTO.component.itemId
	        : null;

		// Rows are added from the last array entry to the first. Only index end gets the "final"
		// wording. For example, with three entries [initial, modify, modify], index 2 becomes the
		// final-wrapped modify label and is the top row, followed by modify and then initial.
		int end = this.checkinStatePluses.length-1;
		for (int i = end; i >= 0; i--) {
			CheckInStateDTO checkInState = this.checkinStatePluses[i].checkInState;
			String typeDisplay = "";
			String iconPath = "";

			// A row can link only when its check-in state has a state value. The URL is built from
			// the workspace, component, item type, item id and stateId.
			String href = util.hasValue(checkInState.state) 
				? util.getViewChangeSetItemInContextURI(
						workspaceItemId,
						"com.ibm.team.scm.Workspace", 
						componentItemId, 
						this.change.itemType, 
						this.change.itemId, 
						checkInState.state.stateId) 
				: null;

			// Type codes 0 to 7 each pick a message and an icon. Any other code leaves both the
			// label and the icon src empty.
			if (checkInState.type == 0) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_initial;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/initial-state_obj.gif";
			} else if (checkInState.type == 1) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_modify;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/modify-state_obj.gif";
			} else if (checkInState.type == 2) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_merge;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/merge-state_obj.gif";
			} else if (checkInState.type == 3) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_undo;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/undo-state_obj.gif";
			} else if (checkInState.type == 4) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_delete;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/delete-state_obj.gif";
			} else if (checkInState.type == 5) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_addition;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/add-state_obj.gif";
			} else if (checkInState.type == 6) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_rename;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/rename-state_obj.gif";
			} else if (checkInState.type == 7) {
				typeDisplay = this.messages.CheckInHistoryViewer_stateType_move;
				typeDisplay = (i == end) ? JSStrings.substitute(this.messages.CheckInHistoryViewer_stateType_final, new String[] {typeDisplay}) : typeDisplay;
				iconPath = "../com.ibm.team.scm.web/graphics/icons/move-state_obj.gif";
			}

			// Content counts as deleted only when both deletedBy and deletedOn are set. The label
			// is then rewrapped with the deleter's name and the date.
			boolean deletedContent = this.checkinStatePluses[i].deletedBy != null && this.checkinStatePluses[i].deletedOn != null;
			if (deletedContent) {
				typeDisplay = JSStrings.substitute(this.messages.CheckInHistoryViewer_state_deletedContent, 
						new String[] {typeDisplay, this.checkinStatePluses[i].deletedBy.name, util.getDateString(this.checkinStatePluses[i].deletedOn)});
			}
			
			// Create the table row.
			HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");

			// Create and fill the first column.
			HTMLElement typeColumn = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
			img.src = iconPath;
			dojo.addClass(img,"icon");
			typeColumn.appendChild(img);
			// A link is made only when an href exists and the content is not deleted. Otherwise
			// the label is plain text.
			if (href != null & !deletedContent) {
				HTMLAnchorElement a = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
				a.href = href;
				a.appendChild(BrowserEnvironment.window.document.createTextNode(typeDisplay));
				typeColumn.appendChild(a);
			} else {
				typeColumn.appendChild(BrowserEnvironment.window.document.createTextNode(typeDisplay));
			}
			tr.appendChild(typeColumn);

			// Create and fill the second column.
			HTMLElement dateColumn = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			dateColumn.appendChild(BrowserEnvironment.window.document
					.createTextNode(util.getDateString(checkInState.date)));
			tr.appendChild(dateColumn);

			// Append the cells to the table.
			tbody.appendChild(tr);
		}
    }
    		    	
	/**
	 * Only hides the area. The rows stay in place, so a later _showTable(false) can show them
	 * again without another fetch.
	 */
	private void _hideCheckInHistory() {
		this._checkInHistoryDiv.style.display = "none";
	}
}
