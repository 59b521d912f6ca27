/*
 * Base for setup steps that register artifact builders against a shared store. A builder is given
 * any artifact already stored under its id, and each artifact it later saves is written back under
 * that id.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.internal.setup.ISetupStore;

public abstract class AbstractSetup extends DojoObject
{
	protected final IArtifactBuilderContext _buildContext;
	protected final ISetupStore _store;
	
	public AbstractSetup(IArtifactBuilderContext buildContext, ISetupStore store)
	{
		super();
		this._buildContext = buildContext;
		this._store = store;
	}
		
	protected <K, T extends AbstractArtifactBuilder<K>> T register(final String id, final T artifactBuilder)
	{
		return this.register2(id, artifactBuilder, false);
	}
	
	protected <K, T extends AbstractArtifactBuilder<K>> T register2(final String id, final T artifactBuilder, final boolean persist)
	{
		if (this._store.contains(id))
		{
			// The stored artifact is handed to the builder before the save hook is attached.
			artifactBuilder.use(this._store.getItem(id));
		} 
		artifactBuilder.addPostSaveHook(new IPostSaveHook<K>()
		{
			@Override
			public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<K> event)
			{
				switch (event.fEventType)
				{
				case SAVE:
					// Only SAVE events write back. With persist false the entry lands in the
					// internal map, so a later clear drops it.
					_store.setItem2(id, event.fArtifact, persist);
					break;
				case UPDATE:
					break;
				default:
					break;
				}
			}
		});
		return artifactBuilder;
	}
}
