/*
 * Decides how a cached item is handed to a caller: as a redacted copy, a plain persistent copy or
 * the cached instance itself. Redaction applies only when the redaction property is on and the
 * item type is redactable. A rule must also be registered for the item's EMF instance type name,
 * and that rule must choose to redact for the current service context. Otherwise
 * makeCopiesOfCachedItems picks between copying and returning the original. The copiers are
 * shared, stateless singletons, and the rule map is filled once when the class loads.
 */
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

public abstract class CachedItemCopier {

	/**
	 * Read when the class loads and again only when reinitialize is called; it defaults to false.
	 */
	private static boolean fgRedactionActive = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.redaction.active", false); //$NON-NLS-1$
	private static final StandardCachedItemCopier fgStandardCopier = new StandardCachedItemCopier();
	private static final RedactingCachedItemCopier fgRedactingCopier = new RedactingCachedItemCopier();
	private static final NoCopyCachedItemCopier fgNoCopyCopier = new NoCopyCachedItemCopier();
	
	/**
	 * Rules exist only for the contributor and contributor record types; other redactable types
	 * have no rule and are never redacted.
	 */
	private static final Map<String, ItemRedactionRule> fgRedactionRules = new HashMap<String, ItemRedactionRule>();
	static {
		fgRedactionRules.put(RepositoryPackage.eINSTANCE.getContributor().getInstanceTypeName(), new ContributorRedactionRule());
		fgRedactionRules.put(RepositoryPackage.eINSTANCE.getContributorRecord().getInstanceTypeName(), new ContributorRecordRedactionRule());
	}
        
	public static void reinitialize(){
		fgRedactionActive = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.redaction.active", false); //$NON-NLS-1$
	}
	
	/**
	 * A null item returns null without choosing a copier.
	 */
	public static Item makeCopy (Item cachedItem, boolean makeCopiesOfCachedItems){
		Item copy = null;
		if(cachedItem != null){
			copy = getCopierFor(cachedItem, makeCopiesOfCachedItems).makeCopy(cachedItem);
		}
		return copy;
	}	
	
	private static CachedItemCopier getCopierFor(Item cachedItem, boolean makeCopiesOfCachedItems){
		CachedItemCopier copier = null;
		// Redaction is checked first, so it wins even when makeCopiesOfCachedItems is false; a
		// redacted item is therefore always a new copy, never the cached instance.
		if((fgRedactionActive) && (cachedItem.getItemType().isRedactable())){
			ItemRedactionRule redactionRule = fgRedactionRules.get(((EObject)cachedItem).eClass().getInstanceTypeName()); 
			if((redactionRule != null) && (redactionRule.shouldRedact(cachedItem))){
				copier = fgRedactingCopier;
			}
		}
		if(copier == null){
			if(makeCopiesOfCachedItems){
				copier = fgStandardCopier;
			}else{
				// Hands back the shared cached instance itself.
				copier = fgNoCopyCopier;
			}
		}
		return copier;
	}
	
	protected CachedItemCopier(){
	}
	
	protected abstract Item makeCopy(Item cachedItem);
	
	private static class StandardCachedItemCopier extends CachedItemCopier{
		public StandardCachedItemCopier(){ 
		}
		
		@Override
		protected Item makeCopy(Item cachedItem) {
			Item copy = null;
			if(cachedItem != null){
				EObject eObject = (EObject)cachedItem;
				copy = (Item)ItemEmfUtils.copyPersistent(eObject);
			}
			return copy;
		}
	}

	private static class RedactingCachedItemCopier extends CachedItemCopier{
		public RedactingCachedItemCopier(){ 
		}
		
		@Override
		protected Item makeCopy(Item cachedItem) {
			Item copy = null;
			if(cachedItem != null){
				EObject eObject = (EObject)cachedItem;
				// The copy is redacted afterwards, so the cached original keeps its full content.
				copy = (Item)ItemEmfUtils.copyPersistent(eObject);
				((ItemImpl)copy).makeRedacted();
			}
			return copy;
		}
	}
	
	private static class NoCopyCachedItemCopier extends CachedItemCopier{
		public NoCopyCachedItemCopier(){ 
		}
		
		@Override
		protected Item makeCopy(Item cachedItem) {
			return cachedItem;
		}
	}

	private static abstract class ItemRedactionRule{
		protected abstract boolean shouldRedact(Item cachedItem);
	}
	
	private static class ContributorRedactionRule extends ItemRedactionRule{
		@Override
		protected boolean shouldRedact(Item cachedItem) {			
			// Redacts unless the user id is "ADMIN", the item is the caller's own record, or the
			// caller holds one of the three admin roles.
			boolean redact = true;
			ITeamServiceContext context = TeamServiceContext.getCurrent();
			// Subclasses override this id so the self check compares against the right kind of
			// record.
			UUID loggedInContributorId = getLoggedInUserComparisonId(context);
			String userId = context.getUserid();	
			if(("ADMIN".equals(userId)) || //$NON-NLS-1$
					(cachedItem.getItemId().equals(loggedInContributorId)) ||
					(context.isUserInRole("JazzAdmins")) || //$NON-NLS-1$
					(context.isUserInRole("JazzDWAdmins")) || //$NON-NLS-1$
					(context.isUserInRole("JazzProjectAdmins"))) { //$NON-NLS-1$
				redact = false;
			}
			return redact;
		}

		protected UUID getLoggedInUserComparisonId(ITeamServiceContext context) {
			return context.getContributorUUID();
		}
	}

	private static class ContributorRecordRedactionRule extends ContributorRedactionRule{

		@Override
		protected UUID getLoggedInUserComparisonId(ITeamServiceContext context) {
			// Contributor records are compared with the caller's contributor record UUID, not the
			// contributor UUID.
			return context.getContributorRecordUUID();
		}
	}
}
