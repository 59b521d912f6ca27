package com.ibm.team.process.common;

import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IItem;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Constants and helpers of the process model shared by clients and server.
 */
public class ProcessCommon {

	/**
	 * The namespace URI of the process model's item types.
	 */
	public static final String NAMESPACE_URI = "com.ibm.team.process"; //$NON-NLS-1$

	/**
	 * The name under which the process model keeps a property of a kind of process item, for
	 * fetching partial items and for {@link IItem#isPropertySet(String)}.
	 *
	 * @param itemInterface the interface of the kind of item, such as IProjectArea.class
	 * @param propertyId the name of the property
	 * @return the name of the model's feature for the property
	 * @throws IllegalArgumentException where the process model has no such kind of item or the kind
	 *             no such property
	 */
	public static String getPropertyName(Class<?> itemInterface, String propertyId) {
		String simpleName = itemInterface.getSimpleName();
		String className = simpleName.startsWith("I") ? simpleName.substring(1) : simpleName; //$NON-NLS-1$
		EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(NAMESPACE_URI);
		EClassifier classifier = ePackage == null ? null : ePackage.getEClassifier(className);
		if (!(classifier instanceof EClass)) {
			throw new IllegalArgumentException("No process item class " + className); //$NON-NLS-1$
		}
		EStructuralFeature feature = ((EClass) classifier).getEStructuralFeature(propertyId);
		if (feature == null) {
			throw new IllegalArgumentException("No property " + propertyId + " in " + className); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return feature.getName();
	}

	/**
	 * Whether a state of a process item carries the properties that process clients read from it:
	 * it is a complete state, not one fetched with a part of its properties (such states are
	 * passed over until the full state arrives).
	 *
	 * @param item a state of a process item
	 * @param flags 0: the full state is asked for
	 * @return whether the item is a complete state
	 */
	public static boolean requiredPropertiesSet(IProcessItem item, int flags) {
		return item.isComplete();
	}

	/**
	 * @return a new, empty response of an operation that saves items
	 */
	public static IItemsResponse createItemsResponse() {
		return new ItemsResponse();
	}

	/**
	 * @return a new, empty response of an operation
	 */
	public static IObjectsResponse createObjectsResponse() {
		return new ObjectsResponse();
	}

	/**
	 * What both kinds of response hold besides their results: the report of the operation.
	 */
	private abstract static class Response {

		private IOperationReport operationReport;

		public IOperationReport getOperationReport() {
			return operationReport;
		}

		public void setOperationReport(IOperationReport report) {
			operationReport = report;
		}
	}

	private static final class ItemsResponse extends Response implements IItemsResponse {

		private IItem[] clientItems = new IItem[0];

		public IItem[] getClientItems() {
			return clientItems;
		}

		public void setClientItems(IItem[] items) {
			clientItems = items == null ? new IItem[0] : items;
		}

		public IItem getFirstClientItem() {
			return clientItems.length == 0 ? null : clientItems[0];
		}
	}

	private static final class ObjectsResponse extends Response implements IObjectsResponse {

		private Object[] clientObjects = new Object[0];

		public Object[] getClientObjects() {
			return clientObjects;
		}

		public void setClientObjects(Object[] objects) {
			clientObjects = objects == null ? new Object[0] : objects;
		}
	}
}
