/*
 * Binds artifact builders to ids in a shared setup store. An id already present makes the builder
 * reuse the stored item, and a post-save hook writes each saved artifact back under that id.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

import com.ibm.team.rtc.common.internal.setup.ISetupStore;

public abstract class AbstractSetup {
	protected final ISetupStore fStore;
	protected final IArtifactBuilderContext fBuildContext;

	public AbstractSetup(IArtifactBuilderContext buildContext, ISetupStore store) {
		fBuildContext = buildContext;
		fStore = store;
	}
	
	protected <K, T extends AbstractArtifactBuilder<K>> T register(final String id, T artifactBuilder) {
		return register(id, artifactBuilder, false);
	}
	
	protected <K, T extends AbstractArtifactBuilder<K>> T register(final String id, T artifactBuilder, final boolean persist) {
		if (fStore.contains(id)) {
			K item = fStore.<K>get(id);
			artifactBuilder.use(item);
		}
		
		artifactBuilder.addPostSaveHook(new IPostSaveHook<K>() {
			@Override
			public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<K> event) {
				switch(event.fEventType) {
				case SAVE:
					AbstractSetup.this.fStore.set(id, event.fArtifact, persist);
					break;
				// UPDATE events only replace an entry whose item was earlier stored as a transient
				// handle; other items are ignored.
				case UPDATE:
					AbstractSetup.this.fStore.update(event.fArtifact);
					break;
				}
			}
		});
		return artifactBuilder;
	}	
	
}
