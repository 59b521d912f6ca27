/*
 * Holds chainables in insertion order and plays them one after another on the same element. Each
 * step starts only when the previous step's promise resolves, and the returned promise resolves
 * after the last step. IChainableObject instances are wrapped into IChainable functions so the
 * list holds a single type.
 */
package com.ibm.team.rtc.foundation.web.ui.util.animations;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IIterator;
import com.ibm.jdojox.util.IList;

/**
 * Allows user to chain a sequence of {@link IChainable chainable} instances to work together
 */
public class AnimationChain extends DojoObject implements IChainableObject {

	private IList<IChainable> _chain = new ArrayList<IChainable>();

	@Overload
	public AnimationChain add(IChainable chainable) {
		return add((Object) chainable);
	}

	@Overload
	public AnimationChain add(IChainableObject chainable) {
		return add((Object) chainable);
	}

	/**
	 * IChainableObject is tested first, then plain functions; anything else throws. Duplicates are
	 * kept and play twice. Returns this so calls can be chained.
	 */
	private AnimationChain add(Object chainable) {
		IChainable c = null;
		if (chainable instanceof IChainableObject)
			c = _fromObject((IChainableObject) chainable);
		else if (dojo.isFunction(chainable))
			c = Types.cast(chainable, IChainable.class);
		else
			throw new com.ibm.jdojox.util.IllegalArgumentException("This method can only be called with an instance of IChainableObject or IChainable"); //$NON-NLS-1$
		_chain.add(c);
		return this;
	}

	public Promise<Void> play(final HTMLElement element) {
		final Deferred<Void> deferred = new Deferred<Void>();
		final IIterator<IChainable> it = _chain.iterator();
		// An empty chain resolves at once.
		if (!it.hasNext())
			return deferred.resolve(null);
			
		// The handler is kept in a scope variable so it can pass itself to the next step's then.
		// Each resolution pulls the next item from the shared iterator. For steps A and B: A
		// starts below; A resolving starts B; B resolving finds no next item and resolves the
		// deferred.
		final ScopeVariable<Promise.IDeferredHandler<Void>> resolver = new ScopeVariable<Promise.IDeferredHandler<Void>>(null);
		resolver.value = new Promise.IDeferredHandler<Void>() {

			@Override
			public Void handle(Void object) {
				if (!it.hasNext())
					deferred.resolve(null);
				else {
					IChainable chainable = it.next();
					chainable.play(element).then(resolver.value);
				}
				return null;
			}
		};

		IChainable chainable = it.next();
		chainable.play(element).then(resolver.value);

		// A step whose promise never resolves leaves this promise pending.
		return deferred;
	}

	private static IChainable _fromObject(final IChainableObject object) {
		return new IChainable() {
			@Override
			public Promise<Void> play(HTMLElement element) {
				return object.play(element);
			}
		};
	}

}
