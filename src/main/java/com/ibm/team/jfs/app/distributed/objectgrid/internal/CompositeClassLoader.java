package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/** A classloader that loads from a primary and then a secondary source, and
 * answers any class matching one of its hiding patterns with a {@link ClassNotFoundException}. */
public class CompositeClassLoader extends ClassLoader {

    private final ClassLoader secondary;
    /**
     * Copy-on-write, so patterns can be added while other threads are loading classes, without
     * locking.
     */
    private final List<Pattern> classesToHide = new CopyOnWriteArrayList<Pattern>();
    
    /**
     * @param primary given to {@link ClassLoader#ClassLoader(ClassLoader)} as the primary source from which to load classes 
     * @param secondary secondary classloader source -- only called if the loading attempt from the <code>primary</code> fails.
     */
    public CompositeClassLoader(ClassLoader primary, ClassLoader secondary) {
        // The primary becomes the parent, so super.loadClass asks it first under normal parent
        // delegation.
        super(primary);
        this.secondary = secondary;
    }

    public void addClassHidingPattern(Pattern pattern) {
        classesToHide.add(pattern);
    }
    
    private boolean shouldHideClass(String classname) {
        for (Pattern p : classesToHide) {
            if (p.matcher(classname).matches())
                return true;
        }
        return false;
    }
    
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // Hiding is checked before either source is consulted, so a hidden name is refused even
        // when both loaders could supply it.
        if (shouldHideClass(className)) {
            throw new ClassNotFoundException(
              String.format("The class %s is intentionally being hidden by this classloader", className)); //$NON-NLS-1$
        } else {
            try {
                return super.loadClass(className);
            } catch (ClassNotFoundException cnfe) {
                // If the secondary also fails, its ClassNotFoundException reaches the caller.
                return secondary.loadClass(className);
            }
        }
    }
    
    

}
