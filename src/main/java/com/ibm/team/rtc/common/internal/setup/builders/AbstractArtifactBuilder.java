package com.ibm.team.rtc.common.internal.setup.builders;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base builder that collects values, builds an artifact, optionally saves it, then notifies hooks.
 * It reuses an artifact given through use(), or creates a new item.
 */
public abstract class AbstractArtifactBuilder<T> implements IArtifactBuilder<T> {
	private final IArtifactBuilderContext fBuildContext;
	private final Map<String, Object> fBuilderValues = new HashMap<String, Object>();
	private final List<IArtifactBuilder<?>> fChildBuilders = new LinkedList<IArtifactBuilder<?>>();
	private List<IPostSaveHook<T>> fPostSaveHooks = new LinkedList<IPostSaveHook<T>>();
	private List<IPreSaveHook<T>> fPreSaveHooks = new LinkedList<IPreSaveHook<T>>();
	private T fExistingArtifact;

	public static class ArtifactSavedEvent<T> {
		public enum SaveEventType { SAVE, UPDATE};
		
		public T fArtifact;
		public SaveEventType fEventType;
		
		public ArtifactSavedEvent(T artifact, SaveEventType eventType) {
			fArtifact = artifact;
			fEventType = eventType;
		}
	}
	
	public AbstractArtifactBuilder(IArtifactBuilderContext buildContext) {
		fBuildContext = buildContext;
	}
	
	public AbstractArtifactBuilder<T> addPostSaveHook(IPostSaveHook<T> postSaveHook) {
		fPostSaveHooks.add(postSaveHook);
		return this;
	}
	
	public AbstractArtifactBuilder<T> addPreSaveHook(IPreSaveHook<T> preSaveHook) {
		fPreSaveHooks.add(preSaveHook);
		return this;
	}
	
	protected void use(T existingArtifact) {
		fExistingArtifact = existingArtifact;
	}
	protected T getExistingArtifact() {
		return fExistingArtifact;
	}
	
	protected boolean artifactExists() {
		if (fExistingArtifact != null) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	protected T artifact(IItemType itemType) {
		if (artifactExists()) {
			T item = getExistingArtifact();
			// The working copy is used when there is one, so changes go to an editable item rather
			// than the stored one.
			if((item instanceof IItem) && (((IItem)item).getWorkingCopy() != null)) {
	        	item  = (T) ((IItem)item).getWorkingCopy();
	        }
	        return item;
		}
		return (T) itemType.createItem();
    }

	public T save() throws TeamRepositoryException {
		return save(new BuildContext());
	}
	
	@Override
	public T save(BuildContext saveContext) throws TeamRepositoryException {
		// A null context means no repository is available; only build() works then.
		if ( getContext() == null ) {
			throw new UnsupportedOperationException("Cannot call save() while running unit tests.");
		}
		// If doSave calls build(), as ContributorBuilder does, post-save hooks run once for the
		// unsaved item and again below for the saved one.
		T artifact = doSave( saveContext );
		artifact = postSave(artifact, saveContext);
		fireSaveEvent(artifact);
		return artifact;
	}

	protected T postSave(T artifact, BuildContext saveContext) throws TeamRepositoryException {
		// Do nothing
		return artifact;
	}
	
	/*
	 * This method is not the recommended way to get an artifact. The correct way is to use save().
	 * But it can be useful for unit testing (ie. a unit test without a running context).
	 * It can be dangerous - ie. if you try to reuse the item, but it has already been
	 * saved, it will have been set deleted. 
	 */
	public T build() {
		return build(new BuildContext());
	}
	
	@Override
	public T build(BuildContext buildContext) {
		// Pre-save hooks see the artifact before post-save hooks. No repository call is made on
		// this path.
		T artifact = doBuild( buildContext );
		adapt(artifact);
		fireSaveEvent(artifact);
		return artifact;
	}
	
	/* 
	 * Updates the items used by the builder. Eg. If the artifact was perviously saved,
	 * then use storeItem to 'set' the previously created artifact.
	 */
	public void updateItem(T storeItem) {
		// An UPDATE event lets hooks replace an item already stored, rather than record a new
		// save.
		fireSaveEvent(new ArtifactSavedEvent<T>(storeItem, ArtifactSavedEvent.SaveEventType.UPDATE));
	}
	
	protected IArtifactBuilderContext getContext() {
		return fBuildContext;
	}
	
	
	// Property methods
	
	protected <K> void setBuilderValue(ValueKey<K> key, K value) {
		// Values are keyed by the key's string, so two ValueKey instances with the same name share
		// one slot.
		fBuilderValues.put(key.fKey, value);
    }
	
	protected <K> K getBuilderValue(ValueKey<K> key) {
		return getBuilderValue(key, null);
    }

	protected <K> boolean isBuilderValueSet( ValueKey<K> key ) {
		return fBuilderValues.containsKey(key.fKey);
	}
	
	@SuppressWarnings("unchecked")
	protected <K> K getBuilderValue(ValueKey<K> key, K defaultValue) {
		// A value explicitly set to null is returned as null, not replaced by the default.
		return fBuilderValues.containsKey(key.fKey) ? (K)fBuilderValues.get(key.fKey) : defaultValue;
	}

    protected void addChildBuilder( IArtifactBuilder<?>... builder ) {
    	// Builders are kept in the order they were added.
    	fChildBuilders.addAll(Arrays.asList(builder));
    }

    protected List<IArtifactBuilder<?>> getChildBuilders() {
    	// Read-only view; children can only be added through addChildBuilder.
    	return Collections.unmodifiableList(fChildBuilders);
    }
    
	protected abstract T doSave(BuildContext saveContext) throws TeamRepositoryException;
	
	protected abstract T doBuild(BuildContext buildContext);
	
	/* Called before the item is saved. Provides components with a
	 * chance to present themselves as an item, as well as perform work
	 * prior to being saved.
	 */
	protected void adapt(T artifact) {
		for (IPreSaveHook<T> preSaveHook : fPreSaveHooks) {
			preSaveHook.adapt(new ArtifactSavedEvent<T>(artifact, ArtifactSavedEvent.SaveEventType.SAVE));
		}
	}
	
	/* Called before the item is saved. Provides components with a
	 * chance to present themselves as an item, as well as perform work
	 * prior to being saved.
	 */
	protected void adapt(ArtifactSavedEvent<T> artifactSavedEvent) {
		for (IPreSaveHook<T> preSaveHook : fPreSaveHooks) {
			preSaveHook.adapt(artifactSavedEvent);
		}		
	}	

	/* Called after the item is saved. Provides components with a chance
	 * to operate on the artifact post-save.
	 */
	protected void fireSaveEvent(T artifact) {
		for (IPostSaveHook<T> postSaveHook : fPostSaveHooks) {
			postSaveHook.itemSaved(new ArtifactSavedEvent<T>(artifact, ArtifactSavedEvent.SaveEventType.SAVE));
		}
	}
	
	protected void fireSaveEvent(ArtifactSavedEvent<T> artifactSavedEvent) {
		for (IPostSaveHook<T> postSaveHook : fPostSaveHooks) {
			postSaveHook.itemSaved(artifactSavedEvent);
		}
	}	
	
	protected <K> K chooseValue( ValueKey<K> valuekey, K itemValue ) {
		// With no separate default, a new artifact keeps its own current value.
		return chooseValue(valuekey, itemValue, itemValue);
	}
	
	protected <K> K chooseValue( ValueKey<K> valuekey, K itemValue, K defaultValue ) {
		return chooseValue(null, valuekey, null, itemValue, defaultValue);
	}
	
	protected <K> K chooseValue( BuildContext context, ValueKey<K> valuekey, ValueKey<K> contextKey, K itemValue ) {
		return chooseValue(context, valuekey, contextKey, itemValue, itemValue);
	}
	
	/**
	 * Order of precedence: value set on the builder, then context property, then the item's own
	 * value when reusing an artifact, otherwise the default. For example, a name set nowhere on a
	 * new artifact takes the default.
	 */
	protected <K> K chooseValue( BuildContext context, ValueKey<K> valuekey, ValueKey<K> contextKey, K itemValue, K defaultValue ) {
		if (isBuilderValueSet(valuekey)) {
			return getBuilderValue(valuekey); 
		}
		if ((context != null) && context.isPropertySet(contextKey)) {
			return context.getProperty(contextKey);	
		}

		return artifactExists() ? itemValue : defaultValue;
	}
}
