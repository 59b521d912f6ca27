/*
 * Gives Rhino scripts read access to an outline model by forwarding each @Function method to the
 * wrapped IOutlineModelReader. Collections become arrays sized to the collection. Script functions
 * passed as filters, visitors or unlocked work are turned into Java interface instances by
 * ScriptFunctionDelegateFactory, each bound to the receiver object the script supplies. The type
 * parameter lets ModelUpdateAccessorScriptType reuse every read method with an updater as its
 * subject.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.AbstractWrapperScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.Function;
import com.ibm.team.apt.internal.common.scripting.annotation.ScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.WrapType;
import com.ibm.team.apt.internal.common.scripting.util.ScriptFunctionDelegateFactory;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.IEntryVisitor;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUnlockedRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import java.util.Collection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.ui.model.ModelReadAccessor")
@WrapType(IOutlineModelReader.class)
public class ModelReadAccessorScriptType<T extends IOutlineModelReader> extends AbstractWrapperScriptType<T> {

    private static final long serialVersionUID = 1L;

    public ModelReadAccessorScriptType(Context cx, Scriptable scope, T readAccessor) {
        super(cx, scope, readAccessor);
    }

    @Function
    public EntryNavigator getEntryNavigator(boolean visibleOnly) {
        return getSubject().getEntryNavigator(visibleOnly);
    }
    
    @Function
    public EntryNavigator getFilterEntryNavigator(org.mozilla.javascript.Function entryFilter, Object filterThis) {
        // The script function is wrapped as an EntryNavigator.IEntryFilter, with filterThis passed
        // as its receiver, and the model then builds the filtered navigator from that filter.
        EntryNavigator.IEntryFilter javaEntryFilter = ScriptFunctionDelegateFactory.newInstance(EntryNavigator.IEntryFilter.class, filterThis, entryFilter);
        return getSubject().getFilterEntryNavigator(javaEntryFilter);
    }
    
    @Function
    public void accept(org.mozilla.javascript.Function entryVisitor, OutlineEntry<?> start, Object visitorThis) {
        IEntryVisitor javaEntryVisitor = ScriptFunctionDelegateFactory.newInstance(IEntryVisitor.class, visitorThis, entryVisitor);
        // A null start selects the model's whole-model accept overload; otherwise the traversal
        // begins at the given entry.
        if (start != null) {
            getSubject().accept(start, javaEntryVisitor);
        } else {
            getSubject().accept(javaEntryVisitor);
        }
    }

    @Function
    public OutlineEntry<?> getRootEntry() {
        return getSubject().getRootEntry();
    }
    
    @Function
    public boolean containsElement(Object element) {
        return getSubject().containsElement(element);
    }
    
    @Function
    public OutlineEntry[] getElementEntries(Object element) {
        Collection<OutlineEntry<Object>> entries = getSubject().getElementEntries(element);
        // The array is presized to the collection so that toArray fills it in place; an empty
        // collection yields an empty array.
        return entries.toArray(new OutlineEntry[entries.size()]);
    }
    
    @Function
    public OutlineEntry<?> getParent(OutlineEntry<?> entry) {
        return getSubject().getParent(entry);
    }
    
    @Function
    public OutlineEntry[] getChildren(OutlineEntry<?> entry) {
        Collection<OutlineEntry<?>> entries = getSubject().getChildren(entry);
        return entries.toArray(new OutlineEntry[entries.size()]);
    }

    @Function
    public Object executeUnlocked(org.mozilla.javascript.Function func, Object self) {
        // The script function becomes a ModelUnlockedRunnable bound to self, and whatever the
        // model's executeUnlocked returns is passed back to the script.
        ModelUnlockedRunnable delegate = ScriptFunctionDelegateFactory.newInstance(ModelUnlockedRunnable.class, self, func);
        return getSubject().executeUnlocked(delegate);
    }
}
