package com.ibm.team.integration.reporting.common.stores;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton class. The store of the templates of the error pages.
 */
public class ErrorMsgStore extends TemplateStore
{
	private static ErrorMsgStore instance = null;
	private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);

	/**
	 * constructor - private for singleton
	 */
	private ErrorMsgStore()
	{

	}

	/**
	 * get instance of ErrorMsgStore singleton
	 * 
	 * @return the ErrorMsgStore object
	 */
	public static ErrorMsgStore getInstance()
	{
		synchronized(_lock)
		{
			if (instance == null)
			{
				instance = new ErrorMsgStore();
			}
		}
		return instance;
	}

	/**
	 * Loads the templates of the error pages found in storeDir, in place of any loaded before.
	 */
	public void loadWebPagesStore(String storeDir)
	{
		super.loadTemplateStore("errorMsgStore", storeDir);
	}
}
