/*
 * Holds one shared, process-wide record of disabled configurations and opted-in project areas,
 * with each thread's pending changes kept apart until its transaction ends. The InTxn methods
 * append to thread-local lists. Lookups check that list first, so the calling thread sees its own
 * pending changes. currentTransactionSucceeded applies them to the shared sets, and
 * currentTransactionFailed discards them. Configurations count as enabled unless listed as
 * disabled, while project areas count as opted in only when listed.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public enum PLEEnablementCache
{
	INSTANCE;

	private static final ThreadLocal<List<UUID>> configurationInFlightList = new ThreadLocal<List<UUID>>();
	private static final ThreadLocal<List<UUID>> optedInProjectAreaInFlightList = new ThreadLocal<List<UUID>>();

	/**
	 * The skip-list sets order elements by natural ordering, so the UUID type must be comparable.
	 * They allow concurrent reads and writes from many threads.
	 */
	private final ConcurrentSkipListSet<UUID> disabledConfigurations = new ConcurrentSkipListSet<UUID>();
	private final ConcurrentSkipListSet<UUID> optedInProjectAreas = new ConcurrentSkipListSet<UUID>();

	/**
	 * Unlike the InTxn methods, this and the methods below change the shared sets at once, visible
	 * to all threads.
	 */
	public void addDisabledConfiguration(IConfigurationHandle configuration)
	{
		disabledConfigurations.add(configuration.getItemId());
	}
	
	public void addOptedInProjectArea(UUID optedInProjectId) 
	{
		optedInProjectAreas.add(optedInProjectId);
	}

	public void enableConfiguration(IConfigurationHandle configuration)
	{
		disabledConfigurations.remove(configuration.getItemId());
	}

	/**
	 * Creates the thread's list lazily on first use. Adding the same id twice just stores it
	 * twice.
	 */
	public void enableConfigurationInTxn(IConfigurationHandle configuration)
	{
		List<UUID> txnList = configurationInFlightList.get();

		if (txnList == null)
		{
			txnList = new LinkedList<UUID>();
			configurationInFlightList.set(txnList);
		}

		txnList.add(configuration.getItemId());
	}
	
	public void addOptedInProjectAreaInTxn(UUID optedInProjectId) 
	{
		List<UUID> txnList = optedInProjectAreaInFlightList.get();
		
		if (txnList == null) 
		{
			txnList = new LinkedList<UUID>();
			optedInProjectAreaInFlightList.set(txnList);
		}
		
		txnList.add(optedInProjectId);
		
	}

	public void currentTransactionSucceeded()
	{
		
		List<UUID> txnList = configurationInFlightList.get();
		
		if (txnList != null)
		{
			// Clears the pending list before applying it, so the next transaction on this thread
			// starts empty.
			configurationInFlightList.set(null);
			
			for (UUID newlyEnabledConfiguration : txnList)
			{
				disabledConfigurations.remove(newlyEnabledConfiguration);
			}
		}
		
		
		txnList = optedInProjectAreaInFlightList.get();
		
		if (txnList != null)
		{
			optedInProjectAreaInFlightList.set(null);
			
			for (UUID newlyOptedInProjectArea : txnList)
			{
				optedInProjectAreas.add(newlyOptedInProjectArea);
			}
		}
		
	}

	public void currentTransactionFailed()
	{
		configurationInFlightList.set(null);
		optedInProjectAreaInFlightList.set(null);
	}

	/**
	 * For example, if X is in the disabled set and this thread called enableConfigurationInTxn(X),
	 * the result is true here. Other threads still see false until currentTransactionSucceeded
	 * runs.
	 */
	public boolean isConfigurationEnabled(IConfigurationHandle configuration)
	{
		List<UUID> txnList = configurationInFlightList.get();

		if (txnList != null && txnList.contains(configuration.getItemId()))
			return true;
		else
			return !disabledConfigurations.contains(configuration.getItemId());
	}
	
	public boolean isProjectAreaOptedIn(UUID optedInProjectId)
	{
		List<UUID> txnList = optedInProjectAreaInFlightList.get();

		if (txnList != null && txnList.contains(optedInProjectId))
			return true;
		else
			return optedInProjectAreas.contains(optedInProjectId);
	}

}
