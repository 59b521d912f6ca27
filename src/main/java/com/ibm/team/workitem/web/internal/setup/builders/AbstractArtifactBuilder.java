/*
 * Provides a generic base for builders that either build an artifact synchronously or save it
 * asynchronously, running registered hooks around the result. build runs doBuild, then the
 * pre-save hooks through adapt, then the post-save hooks. save wraps the caller's callback so the
 * post-save hooks fire before the caller hears of success. Values set on the builder are stored
 * under the string key of a ValueKey. chooseValue resolves a value by priority: builder value,
 * then context property, then the existing artifact's value when use() was given one, then a
 * default.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;

public abstract class AbstractArtifactBuilder<T> extends DojoObject implements IArtifactBuilder<T>
{
    /**
     * Event handed to hooks, carrying the artifact and whether it came from a build or save (SAVE)
     * or from updateItem (UPDATE).
     */
    public static class ArtifactSavedEvent<T> extends DojoObject {
        public static enum SaveEventType {
            SAVE,
            UPDATE
        }
        
        public T fArtifact;
        public SaveEventType fEventType;
        
        public ArtifactSavedEvent(T artifact, SaveEventType eventType) {
            super();
            this.fArtifact = artifact;
            this.fEventType = eventType;
        }
    };
    
    /**
     * Explicit builder values keyed by ValueKey.fKey; any value set here outranks every other
     * source in chooseValue.
     */
    private final JSMap<Object> _builderValues = new JSMap<Object>();
    private final IArtifactBuilder<?>[] _childBuilders = JSArrays.<IArtifactBuilder<?>>create();
    
    private IPostSaveHook<T>[] _postSaveHooks = JSArrays.<IPostSaveHook<T>>create();
    private IPreSaveHook<T>[] _preSaveHooks = JSArrays.<IPreSaveHook<T>>create();
    
    /**
     * Set only through use(); while it is non-null, artifactExists is true and chooseValue returns
     * the artifact's own value instead of the default.
     */
    private T _existingArtifact;
    
    /**
     * On success, runs the post-save hooks with a SAVE event and then the caller's next; on
     * failure, calls only the caller's fail, so no hook runs.
     */
    private static class ArtifactBuilderSaveCallback<T> extends DojoObject implements IAsyncCallback<T>
    {
        private final AbstractArtifactBuilder<T> _abstractArtifactBuilder;
        private final IAsyncCallback<T> _saveCallback;

        public ArtifactBuilderSaveCallback(AbstractArtifactBuilder<T> abstractArtifactBuilder, IAsyncCallback<T> saveCallback)
        {
            _abstractArtifactBuilder = abstractArtifactBuilder;
            _saveCallback = saveCallback;
        }
        
        public void next(T artifact)
        {
            _abstractArtifactBuilder.fireSaveEvent(artifact);
            
            _saveCallback.next(artifact);
        }
        
        public void fail(Exception e)
        {
            _saveCallback.fail(e);
        }
    };
    
    protected final IArtifactBuilderContext _buildContext;
    
    public AbstractArtifactBuilder(IArtifactBuilderContext buildContext)
    {
        this._buildContext = buildContext;
    }
    
    public AbstractArtifactBuilder<T> addPostSaveHook(IPostSaveHook<T> postSaveHook)
    {
        JSArrays.push(_postSaveHooks, postSaveHook, new IPostSaveHook[0]);
        return this;
    }
    
    public AbstractArtifactBuilder<T> addPreSaveHook(IPreSaveHook<T> preSaveHook)
    {
        JSArrays.push(_preSaveHooks, preSaveHook, new IPreSaveHook[0]);
        return this;
    }
    
    public void use(T existingArtifact)
    {
        this._existingArtifact = existingArtifact;
    }
    
    protected T getExistingArtifact()
    {
        return _existingArtifact;
    }
    
    protected boolean artifactExists()
    {
        if (_existingArtifact != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public void save(IAsyncCallback<T> saveCallback)
    {
        this.save2(saveCallback, new BuildContext());
    }
    
    public void save2(IAsyncCallback<T> saveCallback, BuildContext saveContext)
    {
        // With a null context this throws before doSave, so neither the hooks nor the caller's
        // callback run.
        if (this.getContext() == null) {
            throw new JavaScriptException("Cannot call save() while running unit tests.");
        }
        
        this.doSave(saveContext, new ArtifactBuilderSaveCallback<T>(this, saveCallback));
    }
    
    public T build2()
    {
        return this.build(new BuildContext());
    }
    
    /**
     * The order matters: pre-save hooks can adjust the freshly built artifact before the post-save
     * hooks see it. Each hook gets its own new SAVE event, and everything runs synchronously.
     */
    public T build(BuildContext buildContext)
    {
        T artifact = this.doBuild(buildContext);
        
        this.adapt(artifact);
        
        this.fireSaveEvent(artifact);
        
        return artifact;
    }
    
    /**
     * Fires only the post-save hooks, with an UPDATE event; the pre-save hooks are not called
     * here.
     */
    public void updateItem(T storeItem)
    {
        this.fireSaveEvent2(new ArtifactSavedEvent<T>(storeItem, ArtifactSavedEvent.SaveEventType.UPDATE));
    }
    
    protected IArtifactBuilderContext getContext()
    {
        return this._buildContext;
    }
    
    protected <K> void setBuilderValue(ValueKey<K> key, K value)
    {
        this._builderValues.put(key.fKey, value);
    }
    
    protected <K> K getBuilderValue(ValueKey<K> key)
    {
        return getBuilderValue2(key, null);
    }
    protected <K> boolean isBuilderValueSet(ValueKey<K> key)
    {
    	return _builderValues.contains(key.fKey);
    }   
    
    /**
     * Uses contains rather than a null check, so a key explicitly set to null yields null, not
     * defaultValue.
     */
    protected <K> K getBuilderValue2(ValueKey<K> key, K defaultValue)
    {
        if (_builderValues.contains(key.fKey)) {
            return (K) _builderValues.get(key.fKey);
        } else {
            return defaultValue;
        }
        
    }
    
    protected void addChildBuilder(IArtifactBuilder<?> builder)
    {
        JSArrays.push(this._childBuilders, builder, new IArtifactBuilder[0]);
    }
    
    protected IArtifactBuilder<?>[] getChildBuilders()
    {
        return this._childBuilders;
    }
    
    protected abstract void doSave(BuildContext saveContext, IAsyncCallback<T> saveCallback) throws JavaScriptException;
    
    protected abstract T doBuild(BuildContext buildContext);
    
    protected void adapt(T artifact)
    {
        for (IPreSaveHook<T> preSaveHook : this._preSaveHooks) {
            preSaveHook.adapt(new ArtifactSavedEvent<T>(artifact, ArtifactSavedEvent.SaveEventType.SAVE));
        }
    }
    
    /**
     * Every pre-save hook receives the same event object, so a change one hook makes to it is
     * visible to later hooks.
     */
    protected void adapt2(ArtifactSavedEvent<T> artifactSavedEvent) {
        for (IPreSaveHook<T> preSaveHook : this._preSaveHooks) {
            preSaveHook.adapt(artifactSavedEvent);
        }
    }
    
    protected void fireSaveEvent(T artifact)
    {
        for (IPostSaveHook<T> postSaveHook : this._postSaveHooks) {
            postSaveHook.itemSaved(new ArtifactSavedEvent<T>(artifact, ArtifactSavedEvent.SaveEventType.SAVE));
        }
    }
    
    /**
     * Passes one shared event to all post-save hooks, unlike fireSaveEvent, which creates a new
     * event for each hook.
     */
    protected void fireSaveEvent2(ArtifactSavedEvent<T> artifactSavedEvent) {
        for (IPostSaveHook<T> postSaveHook : this._postSaveHooks) {
            postSaveHook.itemSaved(artifactSavedEvent);
        }
    }
    
    /**
     * Passes no context, so the context step is skipped: the result is the builder value, else
     * itemValue when an artifact exists, else defaultValue.
     */
    protected <K> K chooseValue2(ValueKey<K> valuekey, K itemValue, K defaultValue)
    {
        return this.chooseValue(null, valuekey, null, itemValue, defaultValue);
    }
    
    /**
     * itemValue also serves as the default, so without a builder value or context property the
     * result is itemValue whether or not an artifact exists.
     */
    protected <K> K chooseValue3(BuildContext context, ValueKey<K> valuekey, ValueKey<K> contextKey, K itemValue)
    {
        return this.chooseValue(context, valuekey, contextKey, itemValue, itemValue);
    }
    
    protected <K> K chooseValue4(ValueKey<K> valuekey, K itemValue)
    {
        return this.chooseValue2(valuekey, itemValue, itemValue);
    }
    
    /**
     * For example, with no builder value, a null context, itemValue "a" and defaultValue "b", the
     * result is "b" before use() is called and "a" after use() receives a non-null artifact.
     */
    protected <K> K chooseValue(BuildContext context, ValueKey<K> valuekey, ValueKey<K> contextKey, K itemValue, K defaultValue)
    {
        if (this.isBuilderValueSet(valuekey)) {
            return this.getBuilderValue(valuekey);
        } else if (context != null && context.isPropertySet(contextKey)) {
            return (K)context.getProperty(contextKey);
        } else if (this.artifactExists()) {
            return itemValue;
        }
        return defaultValue;
    }
}
