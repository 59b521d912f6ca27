package com.ibm.team.repository.common.utils;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.repository.common.internal.util.ItemUtil;

/**
 * Helps to work with the classes of the repository's models.
 */
public final class ModelUtils {

	private ModelUtils() {
		// static methods only
	}

	/**
	 * @return the class a facade class (an interface of the API that a model refers to) stands
	 *         for; any other class as it is
	 */
	public static EClass getTargetClassIfFacade(EClass eClass) {
		return ItemUtil.getTargetClassIfFacade(eClass);
	}

	/**
	 * @return the class the type of the reference stands for
	 */
	public static EClass getTargetClassIfFacade(EReference reference) {
		return ItemUtil.getTargetClassIfFacade(reference);
	}
}
