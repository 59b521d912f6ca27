/*
 * Wraps a single OutlineEntry for Rhino scripts, forwarding each @Function method to the entry's
 * own queries, such as visibility, disposal, tags and index. Two methods do more than forward:
 * getModel casts the entry's model to PlanViewModel, and getTags turns a script type constructor
 * into a tag class before asking the entry for tags.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.AbstractWrapperScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.Function;
import com.ibm.team.apt.internal.common.scripting.annotation.ScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.WrapType;
import com.ibm.team.apt.internal.common.scripting.impl.ScriptTypeConstructor;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.ui.model.ViewEntry")
@WrapType(OutlineEntry.class)
public class ViewEntryScriptType extends AbstractWrapperScriptType<OutlineEntry<Object>> {

    private static final long serialVersionUID = 1L;

    public ViewEntryScriptType(Context cx, Scriptable scope, OutlineEntry<Object> entry) {
        super(cx, scope, entry);
    }
    
    @Function
    public PlanViewModel getModel() {
        // The cast assumes the entry belongs to a PlanViewModel; any other model type raises a
        // ClassCastException here.
        return (PlanViewModel)getSubject().getModel();
    }
    
    @Function
    public boolean isRootEntry() {
        return getSubject().isRootEntry();
    }
    
    @Function
    public boolean isVisible() {
        return getSubject().isVisible();
    }
    
    @Function
    public boolean isDisposed() {
        return getSubject().isDisposed();
    }

    @Function
    public Object getElement() {
        return getSubject().getElement();
    }

    @Function
    public boolean isAddedExplicitly() {
        return getSubject().isAddedExplicitly();
    }
    
    @Function
    public boolean hasTag(EntryTag<?> tag) {
        return getSubject().hasTag(tag);
    }
    
    @Function
    public EntryTag[] getTags(ScriptTypeConstructor tagClass) {
        Class<? extends EntryTag<?>> clazz = tagClass.getWrapType();
        // Eclipse's Assert fails with the message "Invalid tag type" when the constructor yields
        // no Java class, which stops the call before the entry is queried.
        Assert.isNotNull(clazz, "Invalid tag type"); //$NON-NLS-1$
        List<?> tags = getSubject().getTags(clazz);
        // Copying into a presized EntryTag array gives scripts an array instead of a
        // java.util.List.
        return tags.toArray(new EntryTag[tags.size()]);
    }
    
    @Function
    public int getOwnIndex() {
        return getSubject().getOwnIndex();
    }
}
