/*
 * Wraps another IInteropItemManager so that most of its calls run through the transaction helpers
 * of the ExtensionServiceProxy base class. Each wrapped method captures its arguments in an
 * anonymous ITransactionRunnable. That runnable's run calls the same method on the wrapped manager
 * and returns its result unchanged. getProcessArea, findItem and getState hand the runnable to
 * runReadOnlyThrows, and the other wrapped calls use runReadOnly. generateTypeConfiguration and
 * saveState skip the wrapper and call the manager directly in the caller's context.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.util.List;
import java.util.Map;

public class ItemManagerProxy extends ExtensionServiceProxy implements IInteropItemManager {

	/**
	 * The manager at the end of every call; set once in the constructor and never replaced.
	 */
	private final IInteropItemManager fActualManager;

	/**
	 * The transaction service goes to the base class, whose runReadOnly helpers the methods below
	 * depend on.
	 */
	public ItemManagerProxy(IInteropItemManager actualManager, ITransactionService transactionService) {
		super(transactionService);
		this.fActualManager = actualManager;
	}

	public ITypeInfoDTO[] getSupportedTypeInfo(final IProcessArea processArea) {
		return runReadOnly(new ITransactionRunnable<ITypeInfoDTO[]>() {
			public ITypeInfoDTO[] run() throws TeamRepositoryException {
				return fActualManager.getSupportedTypeInfo(processArea);
			}
		});
	}

	/**
	 * Delegated with no transaction wrapper, so it runs in whatever context the caller provides.
	 */
	public ITypeInfoDTO[] generateTypeConfiguration(IProcessArea processArea, ITypeInfoDTO[] externalTypeInfo) {
		return fActualManager.generateTypeConfiguration(processArea, externalTypeInfo);
	}

	/**
	 * Goes through runReadOnlyThrows, matching the TeamRepositoryException this method declares.
	 */
	public IProcessArea getProcessArea(final IItemHandle itemHandle) throws TeamRepositoryException {
		return runReadOnlyThrows(new ITransactionRunnable<IProcessArea>() {
			public IProcessArea run() throws TeamRepositoryException {
				return fActualManager.getProcessArea(itemHandle);
			}
		});
	}

	/**
	 * The parameters are final so the anonymous runnable can capture them; the delegate's result
	 * is returned as is.
	 */
	public IItem createItem(final Map<String, ?> itemState, final IProcessArea processArea, final Map<String, ?> preferences) {
		return runReadOnly(new ITransactionRunnable<IItem>() {
			public IItem run() throws TeamRepositoryException {
				return fActualManager.createItem(itemState, processArea, preferences);
			}
		});
	}

	public IItemHandle findItem(final Map<String, ?> itemState, final IProcessArea processArea, final Map<String, ?> preferences)
			throws TeamRepositoryException {
		return runReadOnlyThrows(new ITransactionRunnable<IItemHandle>() {
			public IItemHandle run() throws TeamRepositoryException {
				return fActualManager.findItem(itemState, processArea, preferences);
			}
		});
	}

	public List<String> getItemPropertyNames(final List<String> propertyNames) {
		// The raw List type argument lets the runnable return the delegate's list, which reaches
		// the List<String> signature without a generic check.
		return runReadOnly(new ITransactionRunnable<List>() {
			public List run() throws TeamRepositoryException {
				return fActualManager.getItemPropertyNames(propertyNames);
			}
		});
	}


	public Map<String, ?> getState(final IItem item, final List<String> propertyNames, final Map<String, ?> preferences)
			throws TeamRepositoryException {
		// As with getItemPropertyNames, the raw Map type argument carries the delegate's map back
		// to the Map<String, ?> return type unchecked.
		return runReadOnlyThrows(new ITransactionRunnable<Map>() {
			public Map run() throws TeamRepositoryException {
				return fActualManager.getState(item, propertyNames, preferences);
			}
		});
	}

	/**
	 * Like generateTypeConfiguration, this call goes straight to the delegate with no runnable, so
	 * its exception propagates directly.
	 */
	public IItem saveState(IItem workingItem, Map<String, ?> newState, IProcessArea processArea, Map<String, ?> preferences)
			throws TeamRepositoryException {
		return fActualManager.saveState(workingItem, newState, processArea, preferences);
	}

	public Boolean equalProperty(final String propertyName, final Object value1, final Object value2, final Map<String, ?> preferences) {
		return runReadOnly(new ITransactionRunnable<Boolean>() {
			public Boolean run() throws TeamRepositoryException {
				return fActualManager.equalProperty(propertyName, value1, value2, preferences);
			}
		});
	}

	public Object mergeProperty(final String propertyName, final Object baseValue, final Object currentValue, final Object newValue,
			final Map<String, ?> preferences) {
		return runReadOnly(new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				return fActualManager.mergeProperty(propertyName, baseValue, currentValue, newValue, preferences);
			}
		});

	}

	public boolean propertyHasHistory(final String propertyName) {
		// The delegate's primitive result is boxed to return from the runnable and unboxed again
		// by this cast.
		return (Boolean)runReadOnly(new ITransactionRunnable<Boolean>() {
			public Boolean run() throws TeamRepositoryException {
				return fActualManager.propertyHasHistory(propertyName);
			}
		});
	}

	public boolean syncRuleApplies(final ISyncRule syncRule, final IItemHandle itemHandle) throws TeamRepositoryException {
		// The same boxing round trip as propertyHasHistory, with the sync rule and item handle
		// captured for the runnable.
		return (Boolean)runReadOnly(new ITransactionRunnable<Boolean>() {
			public Boolean run() throws TeamRepositoryException {
				return fActualManager.syncRuleApplies(syncRule, itemHandle);
			}
		});
	}

}
