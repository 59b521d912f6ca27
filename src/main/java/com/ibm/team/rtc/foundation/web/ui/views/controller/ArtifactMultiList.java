/*
 * Shows one ArtifactList per section of a bindable list of sections, stacking their views under a
 * root node in section order. It is configured through chained setters; renderer and sections are
 * required before bind(), while headers and read-only flags are parallel lists indexed like
 * sections, and actions are optional. bind() reacts to section changes: inserted sections get a
 * new list that is built, bound and placed, removed sections have their list view destroyed, and
 * modifications throw. collapseAll and expandAll call wipe on every list's view, and destroy tears
 * down all list views before the base teardown.
 */
package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.views.ArtifactListView;

public class ArtifactMultiList<T> extends Destroyable {

	/**
	 * Section i is displayed by the list stored at index i of _artifactLists.
	 */
	private IBindableList<IBindableList<T>> _sections;
	private IBindableList<ArtifactList.ListAction> _actions;
	/**
	 * Parallel to _sections: header i and read-only flag i are given to the list built for section
	 * i.
	 */
	private IBindableList<ILabel> _headers;
	private IRenderer<T, ILabel> _renderer;
	private IBindableList<IBindable<Boolean>> _readOnly;
	/**
	 * One shared setting passed to every list that is built; defaults to compact.
	 */
	private IBindable<Boolean> _compact = new Bindable(true);
	private final HTMLElement _rootNode;
	/**
	 * Kept in the same order as _sections so that insert and remove events can address lists by
	 * index.
	 */
	private IList<ArtifactList<T>> _artifactLists = new ArrayList<ArtifactList<T>>();

	public ArtifactMultiList(HTMLElement domNode){
		_rootNode = domNode;
	}

	public ArtifactMultiList<T> renderer(IRenderer<T, ILabel> renderer) {
		_renderer = renderer;
		return this;
	}

	public ArtifactMultiList<T> readOnly(IBindableList<IBindable<Boolean>> readOnly) {
		_readOnly = readOnly;
		return this;
	}

	public ArtifactMultiList<T> compact(IBindable<Boolean> compact) {
		_compact = compact;
		return this;
	}

	public ArtifactMultiList<T> sections(IBindableList<IBindableList<T>> sections) {
		_sections = sections;
		return this;
	}

	public ArtifactMultiList<T> actions(IBindableList<ArtifactList.ListAction> actions) {
		_actions = actions;
		return this;
	}

	public ArtifactMultiList<T> headers(IBindableList<ILabel> headers) {
		_headers = headers;
		return this;
	}

	public ArtifactMultiList<T> bind() {
		if (_renderer == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("renderer must be set before calling bind");
		}
		if (_sections == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("value must be set before calling bind");
		}

		own(ListBindings.bindWithHandler(_sections, new Bindings.IHandler<IBindableList.ChangeEvent<IBindableList<T>>>() {

			public void handle(IBindableList.ChangeEvent<IBindableList<T>> t) {
				// The parallel lists must already be as long as _sections when a change arrives,
				// since entry i of each is read for section i.
				assert !(_actions != null && _actions.size() != _sections.size());
				assert _headers.size() == _sections.size();
				assert _readOnly.size() == _sections.size();
				switch (t.type) {
				case INSERT:

					for (int i = t.index; i < t.count + t.index; i++) {
						// Lists are neither editable nor offer inline adding. The header is
						// wrapped in a new Bindable holding the label at build time, so later
						// changes to _headers do not reach lists already built.
						ArtifactList<T> artifactList = ArtifactList.<T> create().renderer(_renderer)
								.readOnly(_readOnly.at(i)).compact(_compact).editable(false).allowNewValue(false)
								.values(_sections.at(i)).header(new Bindable(_headers.at(i)));
						// Actions are optional per section, and an entry in the actions list may
						// be null.
						if (_actions != null && _actions.at(i) != null) {
							artifactList.action(_actions.at(i));
						}
						artifactList.bind();

						_artifactLists.addAt(i, artifactList);

						HTMLElement domNode = artifactList._view.domNode;
						dojo.addClass(domNode, "MultiList");

						// The first section goes at the top of the root node. Each later one goes
						// right after the previous list's node, so inserting index 2 places it
						// after list 1, which exists because i rises within the loop.
						if (_sections.size() == 1 || i == 0) {
							dojo.place(domNode, _rootNode, dojo.Position.first);
						} else {
							dojo.place(domNode, _artifactLists.at(i - 1)._view.domNode, dojo.Position.after);
						}
					}
					break;
				case REMOVE:
					// Removing from the highest index down keeps lower indices valid while
					// removeAt shifts the list; index 1 with count 2 removes 2 and then 1.
					for (int i = t.index + t.count - 1; i >= t.index; i--) {
						ArtifactList<T> artifactList = _artifactLists.at(i);
						artifactList.getView().destroy(false);
						_artifactLists.removeAt(i);

					}
					break;
				case MODIFY:
					throw new com.ibm.jdojox.util.UnsupportedOperationException("Cannot modify an existing section");

				}
			}
		}));

		return this;
	}

	public void collapseAll() {
		for (ArtifactList<T> artifactList : _artifactLists) {
			ArtifactListView artifactListView = (ArtifactListView)artifactList._view;
			// collapseAll passes false to each view's wipe, while expandAll passes true.
			artifactListView.wipe(false);
		}
	}

	public void expandAll() {
		for (ArtifactList<T> artifactList : _artifactLists) {
			ArtifactListView listView = (ArtifactListView)artifactList._view;
			listView.wipe(true);
		}
	}

	@Override
	public void destroy() {
		for (ArtifactList<T> artifactList : _artifactLists) {
			// List views are destroyed and the list emptied before the base destroy runs, so
			// collapseAll and expandAll afterwards find no lists.
			artifactList.getView().destroy(false);
		}
		_artifactLists.clear();
		super.destroy();

	}

	@Overload
	public static <T> ArtifactMultiList<T> create() {
		return create((HTMLElement) JSConstants.VOID);
	}

	public static <T> ArtifactMultiList<T> create(HTMLElement domNode) {
		return new ArtifactMultiList<T>(domNode);
	}

}
