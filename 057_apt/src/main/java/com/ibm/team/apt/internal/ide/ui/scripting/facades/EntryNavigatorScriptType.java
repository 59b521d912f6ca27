/*
 * Exposes an EntryNavigator to Rhino scripts under the script type name given in @ScriptType, with
 * each @Function method forwarding to getSubject(), the navigator handed to the constructor.
 * Lookups by element, parent and sibling moves, and index queries pass straight through. The
 * wrapper adds work only where Java types do not suit scripts: it turns collections into arrays,
 * turns ScriptTypeConstructor arguments into Java classes through getWrapType, and picks between
 * navigator overloads when a level count is zero.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.AbstractWrapperScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.Function;
import com.ibm.team.apt.internal.common.scripting.annotation.ScriptType;
import com.ibm.team.apt.internal.common.scripting.annotation.WrapType;
import com.ibm.team.apt.internal.common.scripting.impl.ScriptTypeConstructor;
import com.ibm.team.apt.internal.common.scripting.util.JSUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.ui.model.EntryNavigator")
@WrapType(EntryNavigator.class)
public class EntryNavigatorScriptType extends AbstractWrapperScriptType<EntryNavigator> {

    /**
     * The context and scope go to the base class together with the navigator, which becomes the
     * subject that every method below forwards to.
     */
    public EntryNavigatorScriptType(Context cx, Scriptable scope, EntryNavigator entryNavigator) {
        super(cx, scope, entryNavigator);
    }

    // Script Methods
    
    @Function
    public OutlineEntry<?> findPrimaryEntry(Object element) {
        return getSubject().findPrimaryEntry(element);
    }
    
    @Function
    public OutlineEntry<?> findFirstEntryWithTag(Object element, EntryTag<?> tag) {
        return getSubject().findFirstEntryWithTag(element, tag);
    }
    
    @Function
    public OutlineEntry<?> findFirstEntryInSubtree(Object element, OutlineEntry<?> searchRoot) {
        return getSubject().findFirstEntryInSubtree(element, searchRoot);
    }
    
    @Function
    public Object parentElement(OutlineEntry<?> entry, int levels) {
        // A levels value of 0 selects the navigator's one-argument overload, and any other value,
        // negative included, goes unchanged to the two-argument overload; parentElement(e, 2), for
        // example, passes 2 through.
        if (levels == 0) {
            return getSubject().parentElement(entry);
        } else {
            return getSubject().parentElement(entry, levels);
        }
    }
    
    @Function
    public Object[] childern(OutlineEntry<?> entry) {
        // toArray copies the navigator's result into an untyped Object[], unlike childEntries,
        // which builds an OutlineEntry[].
        return getSubject().childern(entry).toArray();
    }
    
    @Function
    public Object[] siblings(OutlineEntry<?> entry) {
        return getSubject().siblings(entry).toArray();
    }
    
    @Function
    public Object firstSibling(OutlineEntry<?> entry) {
        return getSubject().firstSibling(entry);
    }
    
    @Function
    public Object lastSibling(OutlineEntry<?> entry) {
        return getSubject().lastSibling(entry);
    }
    
    @Function
    public Object predecessor(OutlineEntry<?> entry) {
        return getSubject().predecessor(entry);
    }
    
    @Function
    public Object successor(OutlineEntry<?> entry) {
        return getSubject().successor(entry);
    }
    
    @Function
    public OutlineEntry<?> parentEntry(OutlineEntry<?> entry, int levels) {
        // Same dispatch as parentElement: 0 picks the single-argument parentEntry, and every other
        // count is passed on.
        if (levels == 0) {
            return getSubject().parentEntry(entry);
        } else {
            return getSubject().parentEntry(entry, levels);
        }
    }
    
    @Function
    public OutlineEntry<?> parentEntryOfType(OutlineEntry<?> entry, ScriptTypeConstructor type) {
        // The script passes a type constructor rather than a Java class, and getWrapType supplies
        // the Java type that the navigator matches parents against.
        return getSubject().parentEntryOfType(entry, type.<Object>getWrapType());
    }
    
    @Function
    public OutlineEntry[] childEntries(OutlineEntry<?> entry) {
        // JSUtils.toArray is given OutlineEntry.class so that scripts receive a typed entry array
        // rather than an Object[].
        return JSUtils.toArray(getSubject().childEntries(entry), OutlineEntry.class);
    }
    
    @Function
    public OutlineEntry[] siblingEntries(OutlineEntry<?> entry) {
        return JSUtils.toArray(getSubject().siblingEntries(entry), OutlineEntry.class);
    }
    
    @Function
    public OutlineEntry<?> firstSiblingEntry(OutlineEntry<?> entry) {
        return getSubject().firstSiblingEntry(entry);
    }
    
    @Function
    public OutlineEntry<?> lastSiblingEntry(OutlineEntry<?> entry) {
        return getSubject().lastSiblingEntry(entry);
    }
    
    @Function
    public OutlineEntry<?> predecessorEntry(OutlineEntry<?> entry) {
        return getSubject().predecessorEntry(entry);
    }
    
    @Function
    public OutlineEntry<?> successorEntry(OutlineEntry<?> entry) {
        return getSubject().successorEntry(entry);
    }
    
    @Function
    public int index(OutlineEntry<?> entry) {
        return getSubject().index(entry);
    }
    
    @Function
    public boolean startsWith(OutlineEntry<?> entry, OutlineEntry<?> startEntry) {
        return getSubject().startsWith(entry, startEntry);
    }
    
    @Function
    public boolean isFirst(OutlineEntry<?> entry) {
        return getSubject().isFirst(entry);
    }
    
    @Function
    public boolean isLast(OutlineEntry<?> entry) {
        return getSubject().isLast(entry);
    }
    
    @Function
    public int indexOf(OutlineEntry<?> entry, ScriptTypeConstructor elementType) {
        // As in parentEntryOfType, the element type reaches the navigator as the class from
        // getWrapType, not as the script constructor itself.
        return getSubject().indexOf(entry, elementType.<Object>getWrapType());
    }
}
