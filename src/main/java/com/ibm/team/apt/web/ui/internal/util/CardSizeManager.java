/*
 * Stores card display sizes for the context string that the context builder returns, either for a
 * whole context or for single ids within it. A lookup falls back from the id's own size to the
 * context-wide size and then to the default builder. The context is fetched again on every call,
 * so stored sizes follow whatever context the builder reports at that moment.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;

/**
 * Keeps track of card sizes.
 */
public class CardSizeManager extends DojoObject {
	public interface ContextBuilder extends IJSFunction {
		public String getContext();
	}

	public interface DefaultCardSizeBuilder extends IJSFunction {
		public CardDisplaySize getDefaultCardSize();
	}

	private final JSMap<CardDisplaySize> fCardSizeByPlanViewId = new JSMap<CardDisplaySize>();
	/**
	 * Maps each context to a map from id to size; entries here take precedence over the
	 * context-wide size in fCardSizeByPlanViewId.
	 */
	private final JSMap<JSMap<CardDisplaySize>> fCardSizeByPlanViewIdByTaskNoteId = new JSMap<JSMap<CardDisplaySize>>();
	private final ContextBuilder fContextBuilder;
	private final DefaultCardSizeBuilder fDefaultCardSize;

	public CardSizeManager(ContextBuilder contextBuilder, DefaultCardSizeBuilder defaultCardSize) {
		fContextBuilder = contextBuilder;
		fDefaultCardSize = defaultCardSize;
	}

	public void setCardSize(String id, CardDisplaySize size) {
		// A null id sets the context-wide size and drops every per-id size for that context, so
		// after setCardSize("a", S) and then setCardSize(null, L), getCardSize("a") returns L.
		if(id == null) {
			String context = fContextBuilder.getContext();
			fCardSizeByPlanViewId.put(context, size);
			fCardSizeByPlanViewIdByTaskNoteId.remove(context);
		} else {
			String context = fContextBuilder.getContext();
			fCardSizeByPlanViewIdByTaskNoteId.get(context);
			JSMap<CardDisplaySize> cards = fCardSizeByPlanViewIdByTaskNoteId.get(fContextBuilder.getContext());
			if(cards == null) {
				cards= new JSMap<CardDisplaySize>();
			}
			cards.put(id, size);
			fCardSizeByPlanViewIdByTaskNoteId.put(context, cards);
		}
	}

	public CardDisplaySize getCardSize(String id) {
		CardDisplaySize size = null;

		if(id != null) {
			JSMap<CardDisplaySize> cards = fCardSizeByPlanViewIdByTaskNoteId.get(fContextBuilder.getContext());
			if(cards != null) {
				size = cards.get(id);
			}
		}

		if(size == null) {
			size = fCardSizeByPlanViewId.get(fContextBuilder.getContext());
		}

		// The default is asked for again on each lookup that finds nothing stored; its result is
		// never cached.
		if(size == null) {
			size = fDefaultCardSize.getDefaultCardSize();
		}

		return size;
	}
}
