/*
 * Describes and checks an extensionPoint configuration element used by the extension service
 * locator. The element must carry exactly the pluginId and extensionPointId attributes and one
 * child, either an "element" or an "extensionService". Each nested "element" needs a name and
 * exactly one child of those two kinds. The chain ends in an extensionService with no children.
 * getPath turns that chain into the queue of names that the locator registry follows in the target
 * extension point.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.core.runtime.IConfigurationElement;

public class ExtensionServiceLocatorElementDescriptor
		extends
			AbstractElementDescriptor {

	public static final String ELEMENT_EXTENSION_POINT = "extensionPoint";
	public static final String ELEMENT_EXTENSION_SERVICE = "extensionService";
	public static final String ELEMENT_ELEMENT = "element";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_EXTENSION_POINT_ID = "extensionPointId";
	public static final String ATTRIBUTE_PLUGIN_ID = "pluginId";

	private String extensionPointId;
	private String pluginId;

	protected ExtensionServiceLocatorElementDescriptor(
			IConfigurationElement element) {
		// The expected element name is passed to the base descriptor together with the element.
		super(element, ELEMENT_EXTENSION_POINT);
	}

	protected void initialize() {
		setExtensionPointId();
		setPluginId();
	}

	protected void checkElement() {
		if (!getElement().getName().equals(ELEMENT_EXTENSION_POINT)) {
			throw new IllegalArgumentException(String.format(
					"Illegal element. Element name: %s", getElement().getName()));
		}

		checkAttributes();
		checkChildren();
		super.checkElement();
	}

	private void checkAttributes() {
		checkAttributeIsSet(ATTRIBUTE_PLUGIN_ID);
		checkAttributeIsSet(ATTRIBUTE_EXTENSION_POINT_ID);
		// The two required attributes are checked first, so more than two attribute names means an
		// extra attribute is present.
		if (getElement().getAttributeNames().length > 2) {
			throw new IllegalArgumentException(
					String.format(
							"The \"%s\" element has illegal attributes. All attribute names: %s",
							ELEMENT_EXTENSION_POINT,
							Arrays.toString(getElement().getAttributeNames())));
		}
	}

	private void checkChildren() {
		checkHasChildren();
		// Exactly one child is allowed and it must be an "element" or an "extensionService"; any
		// other child or a second child is rejected.
		boolean hasRequiredChild = getElement().getChildren(ELEMENT_ELEMENT).length == 1
				|| getElement().getChildren(ELEMENT_EXTENSION_SERVICE).length == 1;
		if (getNumberOfChildren() > 1 || !hasRequiredChild) {
			throw new IllegalArgumentException(
					String.format("The \"%s\" element has illegal children.",
							ELEMENT_EXTENSION_POINT));
		}
	}

	private void setPluginId() {
		pluginId = getElement().getAttribute(ATTRIBUTE_PLUGIN_ID);
	}

	private void setExtensionPointId() {
		extensionPointId = getElement().getAttribute(ATTRIBUTE_EXTENSION_POINT_ID);
	}

	protected void processChild(IConfigurationElement child) {
		if (child.getName().equals(ELEMENT_ELEMENT)) {
			// The child descriptor is created only for what its construction does and is not kept.
			new ElementDescriptor(child);
		} else if (child.getName().equals(ELEMENT_EXTENSION_SERVICE)) {
			// TODO: Should do something here. Create a special extension service
			// element descriptor.
			new ElementDescriptor(child);
		}
	}

	protected void checkAttributeIsSet(String attributeName)
			throws IllegalArgumentException {
		checkAttributeIsSet(getAttribute(attributeName), attributeName, true);
	}

	public String getExtensionPointId() {
		return extensionPointId;
	}

	public String getPluginId() {
		return pluginId;
	}

	/**
	 * Follows the single "element" child at each level, recording each name attribute, then
	 * requires exactly one extensionService child under the last element and appends its name.
	 * With no nested element the path is just ["extensionService"].
	 */
	public Queue<String> getPath() {
		Queue<String> path = new LinkedList<String>();
		IConfigurationElement element = getElement();
		while (true) {
			IConfigurationElement nextElement = getNextElement(element);
			if (nextElement == null) {
				break;
			}
			path.offer(nextElement.getAttribute(ATTRIBUTE_NAME));
			element = nextElement;
		}
		if (childIsExtensionService(element)) {
			path.offer(ELEMENT_EXTENSION_SERVICE);
			return path;
		} else {
			throw new IllegalArgumentException(String.format("Expected an %s element.", ELEMENT_EXTENSION_SERVICE)); //$NON-NLS-1$
		}
	}

	/**
	 * Exactly one extensionService child counts; zero or several make getPath throw.
	 */
	private boolean childIsExtensionService(IConfigurationElement element) {
		if (element.getChildren(ELEMENT_EXTENSION_SERVICE).length == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Zero children ends the walk in getPath. More than one throws, so the null after that call is
	 * never returned.
	 */
	private IConfigurationElement getNextElement(IConfigurationElement element) {
		IConfigurationElement[] elementChildren = element
				.getChildren(ELEMENT_ELEMENT);
		if (elementChildren.length == 1) {
			return elementChildren[0];
		} else if (elementChildren.length == 0) {
			return null;
		} else {
			handleTooManyOfSomeElement(ELEMENT_ELEMENT, 1,
					elementChildren.length);
			return null;
		}
	}

	private void handleTooManyOfSomeElement(String elementName, int max,
			int count) {
		throw new IllegalArgumentException(String.format(
				"The max number of \"%s\" elements is %s, but there were %s",
				elementName, max, count));
	}

	/**
	 * getPath is called here, so printing a descriptor with a malformed chain throws
	 * IllegalArgumentException.
	 */
	protected void printOn(StringBuffer stringBuffer) {
		stringBuffer.append(String.format(
				"pluginId: %s\nextensionPointId: %s\nPath: %s", pluginId,
				extensionPointId, getPath()));
	}

	/**
	 * Checks one link in the chain: a required name attribute and exactly one child, either
	 * another "element" or an "extensionService".
	 */
	public static class ElementDescriptor
			extends
				AbstractElementDescriptor {

		protected ElementDescriptor(IConfigurationElement element) {
			super(element, ELEMENT_ELEMENT);
		}

		protected void checkElement() {
			checkAttributeIsSet(getAttribute(ATTRIBUTE_NAME), ATTRIBUTE_NAME);
			checkChildren();
			super.checkElement();
		}

		private void checkChildren() {
			checkHasChildren();
			boolean hasLegalChildren = (getElement().getChildren(
					ELEMENT_EXTENSION_SERVICE).length == 1 || getElement()
					.getChildren(ELEMENT_ELEMENT).length == 1)
					&& getElement().getChildren().length == 1;
			if (!hasLegalChildren) {
				throw new IllegalArgumentException(String.format(
						"The element %s has illegal children.", getElementName()));
			}
		}

		/**
		 * Creating a descriptor for each child carries the checks down the chain to the
		 * extensionService leaf.
		 */
		protected void processChild(IConfigurationElement child) {
			if (child.getName().equals(ELEMENT_ELEMENT)) {
				new ElementDescriptor(child);
			} else if (child.getName().equals(ELEMENT_EXTENSION_SERVICE)) {
				new ExtensionServiceDescriptor(child);
			}
		}
	}

	/**
	 * The leaf of the chain: an extensionService element that may not have any children.
	 */
	public static class ExtensionServiceDescriptor
			extends
				AbstractElementDescriptor {

		protected ExtensionServiceDescriptor(IConfigurationElement element) {
			super(element, ELEMENT_EXTENSION_SERVICE);
		}

		protected void checkElement() {
			if (getElement().getChildren().length > 0) {
				throw new IllegalArgumentException(String.format(
						"The element %s has illegal children.", getElementName()));
			}
			super.checkElement();
		}

		protected void processChild(IConfigurationElement child) {
			throw new IllegalArgumentException(
					String.format(
							"The %s element should not have any children. Unexpected child element: %s",
							getElementName(), child.getName()));
		}
	}

}
