/*
 * Widget for one labelled, collapsible section that mirrors a bindable list of activities as
 * ActivityElement widgets. postCreate writes the label into the header and binds the model, so
 * insert, remove and modify events are applied to the DOM and to the _activities array at the
 * event's index and count. It also binds an expanded flag, flipped by header clicks, that animates
 * the content open or shut. The add and remove handlers keep _activities in model order, so
 * _activities[i] is the widget for model.at(i).
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.util.animations.Animations;
import com.ibm.team.workitem.web.client.internal.feed.Activity;

public class SectionElement extends _Widget implements _Templated {

    /**
     * Parameter object filled by chained calls, as the viewlet does with model, label and factory.
     */
    public static class SectionElementParams extends _WidgetParameters {

        public String label;

        public IBindableList<Activity> model;

        public IActivityFactory factory;

        public native SectionElementParams label(String label);

        public native SectionElementParams model(IBindableList<Activity> model);

        public native SectionElementParams factory(IActivityFactory factory);

    }

    /**
     * Called once for each inserted or modified activity to build its widget.
     */
    public interface IActivityFactory extends IJSFunction {
        ActivityElement create(Activity activity);
    }

    private HTMLElement _content;

    private HTMLElement _header;

    private String _label;

    private IBindableList<Activity> _model;

    private IActivityFactory _factory;

    /**
     * Starts true, so a new section is expanded; each header click inverts it.
     */
    private IBindable<Boolean> _expanded;

    /**
     * Child widgets in model order. They are destroyed explicitly in destroy because they are
     * never passed to own.
     */
    private ActivityElement[] _activities;

    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.viewlets.web", "ui/internal/activities/templates/SectionElement.html"); //$NON-NLS-1$

    public SectionElement(SectionElementParams parms) {
        // A null label becomes empty, and an empty label sets the "no-header" class.
        _label = parms.label != null ? parms.label : ""; //$NON-NLS-1$
        _model = parms.model;
        _factory = parms.factory;

        _expanded = new Bindable<Boolean>(true);

        _activities = new ActivityElement[] { };
    }

    @Override
    public void postCreate() {
        dojo.place(dojo.doc.createTextNode(_label), _header, dojo.Position.only);

        own(ListBindings.bindWithHandler(_model, new Bindings.IHandler<IBindableList.ChangeEvent<Activity>>() {
            public void handle(IBindableList.ChangeEvent<Activity> event) {
                // Both classes are recomputed on every change event, before the change itself is
                // applied.
                dojo.toggleClass(domNode, "no-header", _label.length() == 0); //$NON-NLS-1$
                dojo.toggleClass(domNode, "empty", _model.isEmpty()); //$NON-NLS-1$

                switch (event.type) {
                    case INSERT: {
                        _handleInsert(event.index, event.count);
                        break;
                    }
                    case REMOVE: {
                        _handleRemove(event.index, event.count);
                        break;
                    }
                    case MODIFY:
                    {
                        _handleModify(event.index, event.count);
                        break;
                    }
                    default: {
                        // ignore
                    }
                }
            }
        }));

        own(Bindings.bindWithHandler(_expanded, new Bindings.IHandler<Boolean>() {
            public void handle(Boolean expanded) {
                // When expanding, the "hidden" class is removed before the height animation; when
                // collapsing, it is added after. Either way the content stays visible while it
                // animates.
                if (expanded) {
                    Animations
                        .fx()
                        .toggleClass("hidden", !expanded) //$NON-NLS-1$
                        .expand(CSSAttributeName.HEIGHT)
                        .play(_content);
                } else {
                    Animations
                        .fx()
                        .collapse(CSSAttributeName.HEIGHT)
                        .toggleClass("hidden", !expanded) //$NON-NLS-1$
                        .play(_content);
                }

                dojo.toggleClass(domNode, "expanded", expanded); //$NON-NLS-1$
            }
        }));

        own(dojo.connect(_header, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                _expanded.setValue(!_expanded.getValue());
            }
        }));
    }

    /**
     * The anchor is read before any splice: the widget currently at index, or nothing when index
     * is past the end, which makes insertBefore append. For example, inserting 2 at index 1 into 3
     * widgets anchors on the old widget 1, places the new ones at 1 and 2, and shifts the old one
     * to 3.
     */
    private void _handleInsert(int index, int count) {
        DocumentFragment fragment = dojo.doc.createDocumentFragment();
        ActivityElement elem = _activities[index];
        IList<_Widget> list = new ArrayList<_Widget>();
        for (int i = 0; i < count; i++) {
            ActivityElement widget = _factory.create(_model.at(index + i));
            JSArrays.splice(_activities, index + i, 0, new ActivityElement[] { widget });
            fragment.appendChild(widget.domNode);
            // addAt(0) builds the list in reverse, so startup and the expand animation run from
            // the last new widget to the first.
            list.addAt(0, widget);

            // Each new node gets a collapse animation while still detached; the expand after
            // insertion reverses it.
            Animations.fx()
                .slideOut(true)
                .collapse(CSSAttributeName.HEIGHT)
                .play(widget.domNode);
        }

        _content.insertBefore(fragment, elem != null ? elem.domNode : null);

        for (_Widget w : list) {
            w.startup();
            Animations.fx()
                .expand(CSSAttributeName.HEIGHT)
                .slideIn(true)
                .play(w.domNode);
        }
    }

    /**
     * The widgets are gathered before the splice, because splice shifts the indices they are read
     * from.
     */
    private void _handleRemove(int index, int count) {
        IList<_Widget> list = new ArrayList<_Widget>();
        for (int i = 0; i < count; i++) {
            list.add(_activities[index + i]);
        }

        JSArrays.splice(_activities, index, count);

        for (final _Widget w : list) {
            // The widget is destroyed only as part of its collapse animation, after it has already
            // left _activities.
            Animations.fx()
                .slideOut(false)
                .collapse(CSSAttributeName.HEIGHT)
                .destroyWidget(w)
                .play(w.domNode);
        }
    }

    /**
     * Each new element's node takes the old node's place in the DOM, and the old widget is then
     * destroyed without preserving its DOM.
     */
    private void _handleModify(int index, int count) {
    	for (int i = 0; i < count; i++) {
    		ActivityElement newActivity = _factory.create(_model.at(index + i));
    		ActivityElement oldActivity = _activities[index + i];
    		dojo.place(newActivity.domNode, oldActivity.domNode, dojo.Position.replace);
    		oldActivity.destroy(false);
    	}
    }

    /**
     * After the widget itself, its child activity widgets are destroyed. The array is then emptied
     * so a second destroy does not reach them again.
     */
    @Override
    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);

        for (ActivityElement a : _activities) {
            a.destroy(preserveDom);
        }

        _activities = new ActivityElement[0];
    }

}
