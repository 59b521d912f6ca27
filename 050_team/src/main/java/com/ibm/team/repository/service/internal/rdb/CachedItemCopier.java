package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.ItemImpl;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Performs the appropriate type of copying for the supplied Item
 */
public abstract class CachedItemCopier
{	
	/* Flag specifying whether redaction is currently active or not */
	private static boolean fgRedactionActive = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.redaction.active",false);
	
	/* Well known copier implementations */
	private static final StandardCachedItemCopier fgStandardCopier = new StandardCachedItemCopier();
	/**
	 * The copiers hold no state, so one shared instance of each serves every call.
	 */
	private static final RedactingCachedItemCopier fgRedactingCopier = new RedactingCachedItemCopier();
	private static final NoCopyCachedItemCopier fgNoCopyCopier = new NoCopyCachedItemCopier();
	
	/* Mapping of eClass names to redaction rules */
	private static final Map<String, ItemRedactionRule> fgRedactionRules = new HashMap<String, ItemRedactionRule>();
	/**
	 * Rules are keyed by instance type name and fixed at class load. An item whose class has no
	 * entry is never redacted, even when its item type reports itself redactable.
	 */
	static
	{
		fgRedactionRules.put(RepositoryPackage.eINSTANCE.getContributor().getInstanceTypeName(), new ContributorRedactionRule());
		fgRedactionRules.put(RepositoryPackage.eINSTANCE.getContributorRecord().getInstanceTypeName(), new ContributorRecordRedactionRule());
	}	
	
	/**
	 * Reinitialize redaction flag from properties
	 */
	public static void reinitialize()
	{
		// Only the flag is reread here; the rule map is not rebuilt. An unset property leaves
		// redaction off.
		fgRedactionActive = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.redaction.active",false);	
	}
	
	/**
	 * Makes a copy of the supplied cached item.  Will make a deep copy of the
	 * cached item if true is passed in for makeCopiesOfCachedItems and will
	 * simply use the shared instance if false is passed in. When an item that
	 * requires redaction for the currently logged in user is encountered, a
	 * redacted copy will be returned instead.
	 */
	public static Item makeCopy(Item cachedItem, boolean makeCopiesOfCachedItems)
	{
		// A null cached item yields null without choosing a copier.
		Item copy = null;
		if (cachedItem != null)
		{
			copy = getCopierFor(cachedItem, makeCopiesOfCachedItems).makeCopy(cachedItem);
		}
		
		return copy;
	}
	
	/**
	 * Makes a copy of the supplied cached item.  Will make a deep copy of the
	 * cached item if true is passed in for makeCopiesOfCachedItems and will
	 * simply use the shared instance if false is passed in. When an item that
	 * requires redaction for the currently logged in user is encountered, a
	 * redacted copy will be returned instead. The complete set of properties to retrieve
	 * should all be specified including features in many-to-many properties if they were
	 * only requested as attributes.
	 */
	public static Item makeCopy(Item cachedItem, boolean makeCopiesOfCachedItems, String[] properties)
	{
		Item copy = null;
		if (cachedItem != null)
		{
			copy = getCopierFor(cachedItem, makeCopiesOfCachedItems).makeCopy(cachedItem, properties);
		}
		
		return copy;
	}	
	
	/**
	 * Puts together the appropriate copy visitor for the supplied item and return state
	 */
	private static CachedItemCopier getCopierFor(Item cachedItem, boolean makeCopiesOfCachedItems)
	{
		CachedItemCopier copier = null;
		// Redaction takes precedence over makeCopiesOfCachedItems. A redacted item is always a
		// fresh copy, even when the caller asked for the shared instance, so the cached original
		// is never cleared in place.
		if (fgRedactionActive && cachedItem.getItemType().isRedactable())
		{
			// Find the appropriate redaction rule
			ItemRedactionRule redactionRule = fgRedactionRules.get(((EObject)cachedItem).eClass().getInstanceTypeName());
			
			// Apply the rule if there was one and use the redacting copier if appropriate
			if (redactionRule != null && redactionRule.shouldRedact(cachedItem))
			{
				copier = fgRedactingCopier;
			}
		}
		
		// If there was no redactor return a standard or non-copy copier
		if (copier == null)
		{
			// Without redaction or copying, callers get the cached instance itself and must not
			// modify it.
			if (makeCopiesOfCachedItems)
			{
				copier = fgStandardCopier;
			}
			else
			{
				copier = fgNoCopyCopier;
			}
		}
		
		return copier;
	}
	
	/**
	 * Constructor
	 */
	protected CachedItemCopier()
	{
	}	

	/**
	 * Returns a copy of the cached item.  What happens to the returned 
	 * type depends on the implementation of the copier
	 */
	abstract protected Item makeCopy(Item cachedItem);
	
	/**
	 * Variant that also passes the names of the properties to retrieve.
	 */
	abstract protected Item makeCopy(Item cachedItem, String[] properties);

	/**
	 * Standard cached item copier.  Returned copy contains only persistent data.
	 */
	private static class StandardCachedItemCopier extends CachedItemCopier
	{
		public StandardCachedItemCopier()
		{
			super();
		}

		@Override
		protected Item makeCopy(Item cachedItem)
		{
			Item copy = null;
			if (cachedItem != null)
			{
				// Assumes every Item is also an EObject; any other Item fails here with
				// ClassCastException.
				EObject eObject = (EObject) cachedItem;
				copy = (Item) ItemEmfUtils.copyPersistent(eObject);
			}

			return copy;
		}
		
		@Override
		protected Item makeCopy(Item cachedItem, String[] properties)
		{
			Item copy = null;
			if (cachedItem != null)
			{
				EObject eObject = (EObject) cachedItem;
				copy = (Item) ItemEmfUtils.copyPersistent(eObject, properties);
			}

			return copy;
		}		
	}	
	
	/**
	 * Redacting cached item copier.  Returned copy contains only persistent data.
	 */
	private static class RedactingCachedItemCopier extends CachedItemCopier
	{
		public RedactingCachedItemCopier()
		{
			super();
		}

		@Override
		protected Item makeCopy(Item cachedItem)
		{
			Item copy = null;
			if (cachedItem != null)
			{
				EObject eObject = (EObject) cachedItem;
				// Redaction is applied to the copy only, never to the cached item that other
				// readers share.
				copy = (Item) ItemEmfUtils.copyPersistent(eObject);
				
				// Clear the redactable fields in the copy
				((ItemImpl)copy).makeRedacted();
			}

			return copy;
		}	
		
		@Override
		protected Item makeCopy(Item cachedItem, String[] properties)
		{
			Item copy = null;
			if (cachedItem != null)
			{
				EObject eObject = (EObject) cachedItem;
				// As above, the cached item is copied first and only the copy is redacted.
				copy = (Item) ItemEmfUtils.copyPersistent(eObject);
				
				// Clear the redactable fields in the copy
				((ItemImpl)copy).makeRedacted();
			}

			return copy;			
		}
	}
	
	/**
	 * No copy cached item copier.  Simply returns passed in item as the copy
	 */
	private static class NoCopyCachedItemCopier extends CachedItemCopier
	{
		public NoCopyCachedItemCopier()
		{
			super();
		}

		@Override
		protected Item makeCopy(Item cachedItem)
		{
			// Returns the shared cached instance, so any change made by the caller is seen by
			// every later reader of the cache.
			return cachedItem;
		}

		@Override
		protected Item makeCopy(Item cachedItem, String[] properties) {
			return cachedItem;
		}		
		
		
	}	
	
	/**
	 * A rule that determines whether redaction should occur in the case of an item
	 */
	private static abstract class ItemRedactionRule
	{
		/**
		 * Constructor
		 */
		public ItemRedactionRule()
		{
		}
		
		/**
		 * Returns whether redaction should be applied to the supplied item
		 */
		protected abstract boolean shouldRedact(Item cachedItem);
	}
	
	/**
	 * Identifies when a request is made for a contributor other than the currently logged in user
	 */
	private static class ContributorRedactionRule extends ItemRedactionRule
	{
		/**
		 * Constructor
		 */
		public ContributorRedactionRule()
		{
		}
		
		/**
		 * @see ItemRedactionRule#shouldRedact(Item)
		 */
		@Override
		protected boolean shouldRedact(Item cachedItem)
		{
			// Redaction is the default; any one of the exemptions below clears it.
			boolean redact = true;
			ITeamServiceContext context = TeamServiceContext.getCurrent();
			// Overridable so the record rule can compare against a different id of the same logged
			// in user.
			UUID loggedInContributorId = getLoggedInUserComparisonId(context);
			String userId = context.getUserid();
			
			// If the server is performing the operation, don't redact
			if ("ADMIN".equals(userId) ||
				
			// Or we are looking for the current user, don't redact
			cachedItem.getItemId().equals(loggedInContributorId) ||
				
			// If they've got the appropriate role, don't redact
			context.isUserInRole("JazzAdmins") || context.isUserInRole("JazzDWAdmins") 
			|| context.isUserInRole("JazzProjectAdmins"))
			{
				redact = false;
			}
			return redact;
		}		
		
		/**
		 * Returns the value that should be used for comparison to check for the logged in contributor.
		 * By default this is the IContributor id.  Subclasses can override this to provide a different
		 * value.
		 */
		protected UUID getLoggedInUserComparisonId(ITeamServiceContext context)
		{
			// Matches a contributor item against the contributor id of the current context.
			return context.getContributorUUID();
		}
	}
	
	/**
	 * Identifies when a request is made for a contributor record other than the currently logged in user
	 */
	private static class ContributorRecordRedactionRule extends ContributorRedactionRule
	{
		/**
		 * Constructor
		 */
		public ContributorRecordRedactionRule()
		{
		}
		
		/**
		 * @see ContributorRedactionRule#getLoggedInUserComparisonId(com.ibm.team.repository.common.transport.ITeamServiceContext)
		 */
		protected UUID getLoggedInUserComparisonId(ITeamServiceContext context)
		{
			// A contributor record is matched against the record id, because the item being
			// compared is a record, not a contributor.
			return context.getContributorRecordUUID();
		}
	}	
}
