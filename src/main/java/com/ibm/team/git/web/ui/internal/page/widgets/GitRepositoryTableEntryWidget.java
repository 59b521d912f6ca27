/*
 * Renders one table row for a registered Git repository from a GitRepositoryDescriptorDTO.
 * postCreate appends six cells to the template's row node in fixed order: the name linked to the
 * repository editor, the URL, the owner process area link or "None", the number of ref
 * descriptors, the key or a mask, and a toolbar with edit and delete buttons. The buttons call
 * private handlers that pass the repository key to callbacks from the parameters object. destroy
 * tears down the buttons and toolbar, then empties the row.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.UIUtils;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class GitRepositoryTableEntryWidget extends _Widget implements _Templated {
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/widgets/templates/GitRepositoryTableEntryWidget.html");
	@InitializeInPrototype
	private final Class<Messages> messages = Messages.class;

	/**
	 * Shown in the key column in place of a key that is missing or that UIUtils.isKeyItemId
	 * accepts.
	 */
	private static final String ASTERISK_32 = "********************************";

	public interface IDeleteGitRepositoryHandler extends IJSFunction {
		public void onDeleteGitRepository(String repositoryKey);
	}

	public interface IEditGitRepositoryHandler extends IJSFunction {
		public void onEditGitRepository(String repositoryKey);
	}

	/**
	 * All three fields default to null. Without gitRepositoryData postCreate adds no cells; each
	 * callback is optional and its button does nothing when it is absent.
	 */
	public static class _GitRepositoryTableEntryWidgetParameters extends _Widget._WidgetParameters {
		public GitRepositoryDescriptorDTO gitRepositoryData;
		public IDeleteGitRepositoryHandler deleteGitRepositoryHandler;
		public IEditGitRepositoryHandler editGitRepositoryHandler;

		public _GitRepositoryTableEntryWidgetParameters() {
			this.gitRepositoryData = null;
			this.deleteGitRepositoryHandler = null;
			this.editGitRepositoryHandler = null;
		}
	}

	private _GitRepositoryTableEntryWidgetParameters params = null;
	private HTMLElement repoTableEntryNode;

	private Toolbar actionsToolbar = null;
	private Button editButton = null;
	private Button deleteButton = null;

	public GitRepositoryTableEntryWidget(_GitRepositoryTableEntryWidgetParameters params) {
		this.params = params;
	}

	@Override
	public void postCreate() {
		super.postCreate();

		// Either check failing leaves the row node empty, with no toolbar or buttons created.
		if (!Undefined.isDefined(params) || params == null)
			return;
		if (!Undefined.isDefined(params.gitRepositoryData) || params.gitRepositoryData == null)
			return;

		dojo.addClass(this.repoTableEntryNode, "git_repo_table_entry");
		HTMLAnchorElement.HTMLAnchorElementAttrs aAttrs = new HTMLAnchorElement.HTMLAnchorElementAttrs();
		aAttrs.href = UIUtils.makeGitRepositoryEditorUrl(this.params.gitRepositoryData.key);
		HTMLAnchorElement nameLink = (HTMLAnchorElement) dojo.create(HTMLTags.A, aAttrs);
		// The name goes into innerHTML, so it is escaped first. The other cells insert text nodes,
		// which the browser never parses as markup.
		nameLink.innerHTML = Html.escape(this.params.gitRepositoryData.name);
		HTMLElement tdName = (HTMLElement) dojo.create(HTMLTags.TD);
		tdName.appendChild(nameLink);
		dojo.addClass(tdName, "result_cell");
		tdName.id = "name_column";
		this.repoTableEntryNode.appendChild(tdName);

		HTMLElement tdUrl = (HTMLElement) dojo.create(HTMLTags.TD);
		tdUrl.appendChild(BrowserEnvironment.window.document.createTextNode(this.params.gitRepositoryData.url));
		dojo.addClass(tdUrl, "result_cell");
		tdUrl.id = "url_column";
		this.repoTableEntryNode.appendChild(tdUrl);

		// The owner link is built only when the owner object exists and the ownerPresent flag is
		// true. Otherwise the cell shows the literal "None". Both paths use the id owner_column,
		// so every row has the same columns.
		if ((Undefined.isDefined(this.params.gitRepositoryData.owner) && this.params.gitRepositoryData.owner != null) && this.params.gitRepositoryData.ownerPresent) {
			HTMLElement tdOwner = (HTMLElement) dojo.create(HTMLTags.TD);
			HTMLAnchorElement ownerLink = (HTMLAnchorElement) dojo.create(HTMLTags.A);
			ownerLink.href = Utils.getProcessAreaEditorUrl(this.params.gitRepositoryData.owner);
			ownerLink.appendChild(BrowserEnvironment.window.document.createTextNode(this.params.gitRepositoryData.owner.name));
			tdOwner.appendChild(ownerLink);
			dojo.addClass(tdOwner, "result_cell");
			tdOwner.id = "owner_column";
			this.repoTableEntryNode.appendChild(tdOwner);
		} else {
			HTMLElement tdOwner = (HTMLElement) dojo.create(HTMLTags.TD);
			tdOwner.appendChild(BrowserEnvironment.window.document.createTextNode("None"));
			dojo.addClass(tdOwner, "result_cell");
			tdOwner.id = "owner_column";
			this.repoTableEntryNode.appendChild(tdOwner);
		}

		HTMLElement tdRefs = (HTMLElement) dojo.create(HTMLTags.TD);
		// Stays 0 when refDescriptors is missing or has no length. For example, a three-element
		// array shows "3".
		int nrRefs = 0;
		if (Undefined.isDefined(this.params.gitRepositoryData.refDescriptors) && this.params.gitRepositoryData.refDescriptors != null) {
			if (Undefined.isDefined(this.params.gitRepositoryData.refDescriptors.length)) {
				nrRefs = this.params.gitRepositoryData.refDescriptors.length;
			}
		}
		HTMLElement refsText = (HTMLElement) dojo.create(HTMLTags.SPAN);
		refsText.appendChild(BrowserEnvironment.window.document.createTextNode(nrRefs + ""));
		tdRefs.appendChild(refsText);
		tdRefs.id = "refs_column";
		dojo.addClass(tdRefs, "result_cell");
		this.repoTableEntryNode.appendChild(tdRefs);

		Text keyTextNode = null;
		// A missing key, or one that UIUtils.isKeyItemId accepts, is replaced by the 32-asterisk
		// mask. Any other key is shown as text.
		if (!Undefined.isDefined(this.params.gitRepositoryData.key) || this.params.gitRepositoryData.key == null || UIUtils.isKeyItemId(this.params.gitRepositoryData.key))
			keyTextNode = BrowserEnvironment.window.document.createTextNode(ASTERISK_32);
		else
			keyTextNode = BrowserEnvironment.window.document.createTextNode(this.params.gitRepositoryData.key);
		HTMLElement tdKey = (HTMLElement) dojo.create(HTMLTags.TD);
		tdKey.appendChild(keyTextNode);
		dojo.addClass(tdKey, "result_cell");
		tdKey.id = "key_column";
		this.repoTableEntryNode.appendChild(tdKey);

		HTMLElement tdActions = (HTMLElement) dojo.create(HTMLTags.TD);
		this.actionsToolbar = new Toolbar();
		Button.ButtonParameters editButtonParms = new Button.ButtonParameters();
		editButtonParms.imgClass = Sprites.cssClassName(GitImagePool.EDIT);
		// Functions.getFunction binds the handler to this widget, so the handler can read
		// this.params when the toolbar invokes it.
		editButtonParms.onClick = (IEventHandler) Functions.getFunction(GitRepositoryTableEntryWidget.this, "_onEditGitRepository");
		editButtonParms.title = "Edit the Git Repository details";
		this.editButton = new Button(editButtonParms);
		this.actionsToolbar.addChild(this.editButton);
		Button.ButtonParameters deleteButtonParms = new Button.ButtonParameters();
		deleteButtonParms.imgClass = Sprites.cssClassName(GitImagePool.DELETE);
		deleteButtonParms.onClick = (IEventHandler) Functions.getFunction(GitRepositoryTableEntryWidget.this, "_onDeleteGitRepository");
		deleteButtonParms.title = "Unregisters the Git Repository";
		this.deleteButton = new Button(deleteButtonParms);
		this.actionsToolbar.addChild(this.deleteButton);
		tdActions.appendChild(this.actionsToolbar.domNode);

		dojo.addClass(tdActions, "result_cell");
		tdActions.id = "actions_column";
		this.repoTableEntryNode.appendChild(tdActions);

	}

	/**
	 * Passes the key straight to the callback; nothing here asks the user to confirm.
	 */
	private void _onDeleteGitRepository(MouseEvent event) {
		if (!Undefined.isDefined(this.params.deleteGitRepositoryHandler) || this.params.deleteGitRepositoryHandler == null)
			return;
		this.params.deleteGitRepositoryHandler.onDeleteGitRepository(this.params.gitRepositoryData.key);
	}

	private void _onEditGitRepository(MouseEvent event) {
		if (!Undefined.isDefined(this.params.editGitRepositoryHandler) || this.params.editGitRepositoryHandler == null)
			return;
		this.params.editGitRepositoryHandler.onEditGitRepository(this.params.gitRepositoryData.key);
	}

	@Override
	public void destroy(boolean preserveDom) {
		// The buttons are destroyed before the toolbar that holds them, and the row is emptied
		// last to remove the cells from postCreate. Each reference is nulled, so a repeated
		// destroy skips these steps.
		if (Undefined.isDefined(this.deleteButton) && this.deleteButton != null) {
			this.deleteButton.destroy(preserveDom);
			this.deleteButton = null;
		}
		if (Undefined.isDefined(this.editButton) && this.editButton != null) {
			this.editButton.destroy(preserveDom);
			this.editButton = null;
		}
		if (Undefined.isDefined(this.actionsToolbar) && this.actionsToolbar != null) {
			this.actionsToolbar.destroy(preserveDom);
			this.actionsToolbar = null;
		}
		dojo.empty(this.repoTableEntryNode);
		super.destroy(preserveDom);
	}

}
