/*
 * Extends the read accessor with model-changing operations for Rhino scripts, forwarding each one
 * to the wrapped IOutlineModelUpdater. T must satisfy the superclass bound as well, so every read
 * method from ModelReadAccessorScriptType stays available on the same subject. Apart from
 * executeAfterUpdate, which wraps a script function as a Runnable, each method passes its
 * arguments through untouched.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.annotation.Function;
import com.ibm.team.apt.internal.common.scripting.annotation.ScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.WrapType;
import com.ibm.team.apt.internal.common.scripting.util.ScriptFunctionDelegateFactory;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.ui.model.ModelUpdateAccessor")
@WrapType(IOutlineModelUpdater.class)
public class ModelUpdateAccessorScriptType<T extends IOutlineModelUpdater> extends ModelReadAccessorScriptType<T> {

    private static final long serialVersionUID = 1L;

    public ModelUpdateAccessorScriptType(Context cx, Scriptable scope, T updateAccessor) {
        super(cx, scope, updateAccessor);
    }
    
    @Function
    public OutlineEntry<?> addEntry(Object[] path, Object newElement) {
        return getSubject().addEntry(path, newElement);
    }
    
    @Function
    public OutlineEntry<?> reparentEntry(OutlineEntry<?> entry, Object[] newParentPath) {
        return getSubject().reparentEntry(entry, newParentPath);
    }
    
    @Function
    public void update(OutlineEntry<?> entry, String[] propertyIds) {
        getSubject().update(entry, propertyIds);
    }
    
    @Function
    public void setTag(OutlineEntry<?> entry, EntryTag<?> tag) {
        getSubject().setTag(entry, tag);
    }
    
    @Function
    public void clearTag(OutlineEntry<?> entry, EntryTag<?> tag) {
        getSubject().clearTag(entry, tag);
    }
    
    @Function
    public void move(OutlineEntry<?> entry, int delta) {
        // No bounds check happens here, so delta reaches the updater exactly as the script gave
        // it.
        getSubject().move(entry, delta);
    }
    
    @Function
    public void requestChildrenSort(OutlineEntry<?> parent, boolean recursive) {
        getSubject().requestChildrenSort(parent, recursive);
    }
    
    @Function
    public void removeEntry(OutlineEntry<?> entry) {
        getSubject().removeEntry(entry);
    }

    @Function
    public void executeAfterUpdate(org.mozilla.javascript.Function code, Object self) {
        // The script function is adapted to a Runnable bound to self and handed to the updater,
        // which decides when to run it.
        Runnable job = ScriptFunctionDelegateFactory.newInstance(Runnable.class, self, code);
        getSubject().executeAfterUpdate(job);
    }
    
    @Function
    public boolean isModified(OutlineEntry<?> entry) {
        return getSubject().isModified(entry);
    }
}
