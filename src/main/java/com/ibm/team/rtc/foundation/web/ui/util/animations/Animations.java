/*
 * Fluent builder that appends steps to one AnimationChain and runs them on an element through
 * play. Steps are collapse or expand, slides, custom chainables, and immediate ones. Immediate
 * steps run a callback, toggle a class or destroy a widget or node, and resolve at once. fx starts
 * a new builder. wrapper puts an element inside a div that clips its overflow.
 */
package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

public class Animations extends DojoObject implements IChainableObject {

	public static class AnimationsAttrs {
		public AnimationChain _chain;

		public native AnimationsAttrs _chain(AnimationChain value);
	}

	private AnimationChain _chain = new AnimationChain();

	/**
	 * property must be width or height; otherwise the CollapseAnimation constructor throws here,
	 * when the step is added.
	 */
	public Animations wipe(CSSAttributeName property, boolean expand) {
		_chain.add(new CollapseAnimation(property, expand));
		return this;
	}

	public Animations collapse(CSSAttributeName property) {
		return wipe(property, false);
	}

	public Animations expand(CSSAttributeName property) {
		return wipe(property, true);
	}

	/**
	 * left picks the side; out true moves the node out of view.
	 */
	public Animations slide(boolean left, boolean out) {
		_chain.add(new SlideAnimation(left, out));
		return this;
	}

	public Animations slideOut(boolean left) {
		return slide(left, true);
	}

	public Animations slideIn(boolean left) {
		return slide(left, false);
	}

	public Animations custom(IChainable chainable) {
		_chain.add(chainable);
		return this;
	}

	/**
	 * The callback runs synchronously when the chain reaches this step, and the resolved promise
	 * lets the next step start immediately.
	 */
	public Animations action(final CallBacks.ICallback<HTMLElement> action) {
		_chain.add(new IChainable() {
			@Override
			public Promise<Void> play(HTMLElement element) {
				action.invokeCallback(element);
				return new Deferred<Void>().resolve(null);
			}
		});
		return this;
	}

	public Animations toggleClass(final String className, final boolean toggle) {
		_chain.add(new IChainable() {

			@Override
			public Promise<Void> play(HTMLElement element) {
				// With an explicit boolean the class is added when toggle is true and removed when
				// false.
				dojo.toggleClass(element, className, toggle);
				return new Deferred<Void>().resolve(null);
			}
		});

		return this;
	}

	@Overload
	public Animations destroyWidget() {
		// With no widget given, the step looks up the widget owning the element at play time.
		return destroyWidget((_Widget) JSConstants.VOID);
	}
	public Animations destroyWidget(final _Widget w) {
		_chain.add(new IChainable() {

			@Override
			public Promise<Void> play(HTMLElement element) {
				_Widget widget = w;
				// If no widget owns the node, nothing is destroyed and the chain still continues.
				if (widget == null)
					widget = dijit.byNode(element);
				if (widget != null)
					widget.destroy(false);
				return new Deferred<Void>().resolve(null);
			}
		});

		return this;
	}

	public Animations destroy() {
		_chain.add(new IChainable() {

			@Override
			public Promise<Void> play(HTMLElement element) {
				// Later steps receive the removed element. A CollapseAnimation then sees it
				// outside the document and jumps straight to its end value.
				dojo.destroy(element);
				return new Deferred<Void>().resolve(null);
			}
		});

		return this;
	}

	@Override
	public Promise<Void> play(HTMLElement element) {
		return _chain.play(element);
	}

	public static Animations fx() {
		return new Animations();
	}

	public static HTMLElement wrapper(HTMLElement e) {
		// The div is created detached and appendChild moves e out of its current parent. The
		// caller must insert the wrapper; its hidden overflow clips the content as it collapses or
		// slides.
		HTMLElement wrapper = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().style(new CSS2Properties.CSS2Attrs().overflow("hidden"))); //$NON-NLS-1$
		wrapper.appendChild(e);
		return wrapper;
	}

}
