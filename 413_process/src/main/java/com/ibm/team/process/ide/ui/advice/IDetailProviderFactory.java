package com.ibm.team.process.ide.ui.advice;

/**
 * Factory interface for AdviceElementDetailProvider objects.
 */
public interface IDetailProviderFactory {
	/**
	 * Maps an advice element to the provider that renders its details.
	 */
	public AdviceElementDetailProvider getDetailProvider(Object element);
}
