/*
 * Provides the plan's XML store as a model-level attribute. `initialize` fetches the plan record's
 * content from the item store, parses it, and defines one `Store` on the plan model. `Store` wraps
 * the parsed document. Reads look up a direct child of the root element by its
 * `IMemento.internal.id` attribute. Writes work on a fresh parsed copy and return a new `Store`,
 * leaving the existing one untouched.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IStore;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

public class StoreAttribute extends AbstractWebClientAttribute<IStore> {
	/**
	 * Wraps one parsed document; every method except `setStore` only reads it.
	 */
	public static class Store extends DojoObject implements IStore {

		private final Document fDocument;

		public Store(Document document) {
			this.fDocument = document;
		}

		public String getFullStore() {
			return parser.innerXML(fDocument);
		}

		public String getStore(String storeIdentifier) {
			Node node = getStoreNode(fDocument, storeIdentifier);
			// Returns the text of the matching element, or null when no child has that identifier.
			return node != null ? parser.textContent(node) : null;
		}

		public IStore setStore(String storeIdentifier, String newStore) {
			// Serializes and reparses the current document, so the edit never touches `fDocument`.
			Document newDocument = parser.parse(getFullStore(),null);
			Node node = getStoreNode(newDocument, storeIdentifier);
			// An unknown identifier appends a new `store` element under the root, tagged with that
			// identifier.
			if (node == null) {
				Element newElement = newDocument.createElement("store");
				newElement.setAttribute("IMemento.internal.id", storeIdentifier);
				newDocument.documentElement.appendChild(newElement);
				node = newElement;
			}
			parser.textContent(node, newStore);
			return new Store(newDocument);
		}

		private Node getStoreNode(Document doc, String storeIdentifier) {
			NodeList children = doc.documentElement.childNodes;
			// Searches only the root's direct children. Children with no attribute map, such as
			// text nodes, are skipped.
			for (int i = 0; i < children.length; ++i) {
				Node child = children.item(i);
				Node identifier = child.attributes == null ? null : child.attributes
						.getNamedItem("IMemento.internal.id");
				if (identifier != null && parser.textContent(identifier) == storeIdentifier) {
					return child;
				}
			}
			return null;
		}
	}

	private final PlanningClient2 fPlanningClient;

	public StoreAttribute(IPlanningAttributeDescription description,
			PlanningClient2 planningClient, IPlanContext context) {
		super(description, planningClient, context);
		this.fPlanningClient = planningClient;
	}

	@Override
	public void initialize(final IPlanModel planModel, IPlanElement[] planElements,
			final IFuture<Void, Object> future, Flag... flags) {
		final StoreAttribute attribute = this;
		// Defines the attribute once on the model, not on the individual plan elements.
		IFuture.IResultCallback<String> callback = new IFuture.IResultCallback<String>() {

			public void call(String result) {
				planModel.define(attribute, new Store(parser.parse(result,null)));
				future.callback(null);
			}
		};
		// Load errors go straight to the caller's own error callback.
		IFuture<String, Object> onPlanStoreLoaded = Future
				.<String, Object> newInstance(callback, future.getErrCallback(), null);
		// The store is addressed by the plan record, reached through the model's `IResolvedPlan`
		// adapter.
		fPlanningClient
				.getItemStore()
				.withContent(
						UIItemHandle.itemHandleFor(((IResolvedPlan) planModel
								.getAdapter(IResolvedPlan.class)).getPlanRecord()),
						onPlanStoreLoaded);
	}
}
