/*
 * Provides IFilterCriteria implementations for picking objects out of arrays and iterators. They
 * select files by extension or by a regular-expression name, objects or classes by type, and
 * reflective members by name or modifier bits, and one wraps another criterion to negate it. Most
 * criteria answer false for an input of a kind they do not handle, rather than failing. Each
 * instance is configured once at construction. The regex criterion also keeps its latest matchers
 * in fields, so concurrent calls on one instance share that state.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.io.File;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassFilters {
    public static class FileExtensionFilterCriteria implements IFilterCriteria {
        private static final long serialVersionUID = 4769801795799358926L;
        private String ext;
        
        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public FileExtensionFilterCriteria(String ext) { this.ext = ext; }
        public boolean satisfies(Object o) {
            boolean bSatisfies = false;
            // A non-directory File passes when the extension FileUtils reports equals ext; a
            // String is compared with ext directly, so it is taken as an extension itself, e.g.
            // "java" passes for ext "java" but "A.java" does not.
            if ((o != null) && (o instanceof File) && (! ((File) o).isDirectory())
                    && ext.equals(FileUtils.getExtention((File) o))) { bSatisfies = true; }
            else if((o != null) && (o instanceof String) && ext.equals(o)){
            	return true;
            }
            return bSatisfies;
        }
    }
    
    public static class RexExpFileNameFilterCriteria implements IFilterCriteria {
        private static final long serialVersionUID = 1681161823120871982L;
        private String pattern;
        private Pattern p;
    
        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
            // Recompiling here keeps p in step with pattern; an invalid expression throws
            // PatternSyntaxException, from the constructors too.
            p = Pattern.compile(pattern);
        }

        public RexExpFileNameFilterCriteria(String pattern) {
            this(pattern, false);
        }

        /**
         * With bShortName true, only the name with its extension stripped is tried, never the full
         * short name.
         */
        public RexExpFileNameFilterCriteria(String pattern, boolean bShortName) {
            setPattern(pattern);
            this.bShortName = bShortName;
        }

        public boolean satisfies(Object o) {
            boolean bSatisfies = false;
            if ((o != null) && (o instanceof File) && (! ((File) o).isDirectory())) {
                String shortName = FileUtils.shortName(((File) o).getAbsolutePath());
                mFull = p.matcher(shortName );
                mShort = p.matcher(FileUtils.stripExtention(shortName));
                // first attempt to match the short name
                bSatisfies = mShort.matches();
                // if didn't match and we don't want to match just short names
                // then try matching the full
                if (! bShortName) {
                    if (! bSatisfies) { bSatisfies = mFull.matches(); }
                }    
            }
            else if ((o != null) && (o instanceof String)) {
                // A String is matched as given, with no path or extension handling; matches()
                // needs the whole input to match, so ".*Test" accepts "FooTest" but not
                // "FooTests".
                mFull = p.matcher((String) o);
                bSatisfies = mFull.matches();
            }
            return bSatisfies;
        }
        private boolean bShortName = false;
        private Matcher mShort;
        private Matcher mFull;
    }
    
    public static class InstanceOfFilterCriteria implements IFilterCriteria {
        private static final long serialVersionUID = 6772155049308061996L;
        private Class<?> c;

        public InstanceOfFilterCriteria(Class<?> c) { 
            this.c = c; 
        }
        public boolean satisfies(Object o) {
            // A Class argument is tested as a type, passing when it is c or a subtype, while any
            // other object is tested by its runtime class; e.g. with c = Object, String.class
            // passes, and null never does.
            if (o instanceof Class<?>) {
                if ((o != null) && c.isAssignableFrom((Class<?>) o)) {
                    return true; 
                }
                return false;
            }
            if ((o != null) && c.isAssignableFrom(o.getClass())) { 
                return true; 
            }
            return false;
        }
    }

    public static class ReverseFilterCriteria implements IFilterCriteria {
        private static final long serialVersionUID = -7698895262230925591L;
        private IFilterCriteria filter;
        
        public ReverseFilterCriteria(IFilterCriteria filter) { this.filter = filter; }
        /**
         * Negation also flips rejections of unhandled or null input, so the reverse of an
         * InstanceOfFilterCriteria accepts null.
         */
        public boolean satisfies(Object o) { return ! filter.satisfies(o); }
    }

    public static class MethodNameFilterCriteria extends Filters.StringsEqualFilterCriteria {
        private static final long serialVersionUID = -1527529618489227445L;

        public MethodNameFilterCriteria(String sName) { super(sName); }
        public MethodNameFilterCriteria(String sName, boolean bExact) { super(sName, bExact); }
        public boolean satisfies(Object o) {
            // Only the method's name reaches the superclass string comparison; the argument must
            // be a Method, since any other object makes the cast throw ClassCastException.
            return super.satisfies(((Method) o).getName());
        }
    }
    
    public static class ModifierFilterCriteria implements IFilterCriteria {
        private static final long serialVersionUID = 1386389299196635808L;
        /**
         * Shared instance that accepts members carrying the public modifier bit.
         */
        public static final IFilterCriteria PUBLIC = new ModifierFilterCriteria(Modifier.PUBLIC);
        private int iModifiers;

        public ModifierFilterCriteria(int iModifiers) {
            this.iModifiers = iModifiers;
        }
        public boolean satisfies(Object o) {
            Member m = null;
            if (o instanceof Member) { m = (Member) o; }
            else if (o instanceof MethodSignature) { m = ((MethodSignature) o).getMethod(); }
            // All bits in iModifiers must be set, not just any one: with PUBLIC|STATIC a public
            // instance method fails. Objects that are neither a Member nor a MethodSignature are
            // rejected.
            if ((m == null) || ((m.getModifiers() & iModifiers) != iModifiers)) { 
                return false; 
            }
            return true;
        }
    }

    public static class AssignableFilterCriteria implements IFilterCriteria {
        private static final long serialVersionUID = -5305467785905567327L;
        private Class<?> cBase;

        public AssignableFilterCriteria(Class<?> cBase) {
            this.cBase = cBase;
        }
        public boolean satisfies(Object o) {
            // Only Class arguments can pass here; plain instances are always rejected, unlike
            // InstanceOfFilterCriteria.
            if (! (o instanceof Class<?>)) { return false; }
            return cBase.isAssignableFrom((Class<?>) o);
        }
    }
}
