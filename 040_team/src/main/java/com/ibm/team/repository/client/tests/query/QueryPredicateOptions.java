/*
 * Enumerates sample predicates for a query model by reflecting over the interfaces of its class,
 * caching per class the methods that return an IPredicate and the methods that lead to another
 * IQueryModel or IField. The constructor fills the static caches recursively through every
 * reachable path type before any iterator is built. getIterator then yields one predicate for each
 * predicate method, invoked with arguments that getParameter makes up and registers with the
 * QueryBuilder. It then descends into each path through a TraversedPredicateOptions one level
 * shallower. maxDepth limits how many path levels are crossed.
 */
package com.ibm.team.repository.client.tests.query;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IBoolean;
import com.ibm.team.repository.common.query.ast.IDateTime;
import com.ibm.team.repository.common.query.ast.IEnum;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.INumeric;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.query.ast.IUUID;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class QueryPredicateOptions {

    /**
     * Receiver for the reflected calls; it stays null when only the protected constructor runs.
     */
    private Object model;
    private Class modelClass;
    /**
     * Number of path levels still allowed; 0 stops traversal, and each sub-level is built with one
     * less.
     */
    private int maxDepth;

    /**
     * Walks in two phases: first the predicate methods of modelClass, then its path methods, each
     * path flattened through a nested iterator.
     */
    class PredicateOptionIterator implements Iterator<IPredicate> {

        private QueryBuilder builder;
        private boolean inPredicates;
        private int nextPos;
        /**
         * Points at the predicate list in the first phase and at the path list in the second;
         * nextPos indexes into whichever is current.
         */
        private List<Method> list;
        private Iterator<IPredicate> nestedIterator;

        PredicateOptionIterator(QueryBuilder builder) {
            this.builder = builder;
            inPredicates = true;
            // Cannot be null here because the enclosing constructor has already run init for
            // modelClass.
            list = predicatesForClass.get(modelClass);
            nextPos = 0;
            nestedIterator = null;
        }

        /**
         * Restarts nextPos at 0 because the path list is indexed from its own beginning.
         */
        private void switchToPaths() {
            inPredicates = false;
            list = pathsForClass.get(modelClass);
            nextPos = 0;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            // A nested iterator that still has elements is drained before the path list advances.
            if (nestedIterator != null) {
                boolean result = nestedIterator.hasNext();
                if (result) {
                    return true;
                }
                nestedIterator = null;
            }
            // Once the predicate list is exhausted the iterator moves to paths, even if that list
            // is empty.
            if (nextPos >= list.size() && inPredicates) {
                switchToPaths();
            }
            // With depth 0 no path is expanded, so the predicates are the last elements.
            if ((!inPredicates) && (maxDepth == 0)) {
                return false;
            }
            if (inPredicates) {
                if (nextPos < list.size()) {
                    return true;
                }
                return false;
            }
            // Skips paths whose sub-iterator is empty; for example, if paths 0 and 1 yield nothing
            // and path 2 yields some, nextPos ends at 3 with path 2's iterator held for next().
            while (nextPos < list.size() && (nestedIterator == null || !nestedIterator.hasNext())) {
                Method nextTraversal = list.get(nextPos++);
                Iterator<IPredicate> iterator = getSubIterator(nextTraversal, builder);
                nestedIterator = iterator;
            }
            if (nestedIterator == null) {
                return false;
            }
            if (nestedIterator.hasNext()) {
                return true;
            } else {
                nestedIterator = null;
                return false;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#next()
         */
        public IPredicate next() {
            // hasNext may already have set up nestedIterator, so next() takes from it first; a
            // null from it clears it and falls through to the lists.
            if (nestedIterator != null) {
                IPredicate nestedNext = nestedIterator.next();
                if (nestedNext != null) {
                    return nestedNext;
                }
                nestedIterator = null;
            }
            if (nextPos >= list.size() && inPredicates) {
                switchToPaths();
            }
            // Consumes a list entry in either phase; in the predicate phase it is turned into one
            // predicate right away.
            Method m = list.get(nextPos++);
            if (inPredicates) {
                return getPredicate(m, builder);
            }
            // The path entry has been consumed, but at depth 0 it yields null instead of a
            // predicate.
            if (maxDepth == 0) {
                return null;
            }
            // Keeps the sub-iterator so later calls continue inside it, and returns its first
            // element.
            Iterator<IPredicate> subIterator = getSubIterator(m, builder);
            nestedIterator = subIterator;
            return subIterator.next();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    };

    // Cache this info for all time.
    private static Object lock = new Object();
    /**
     * Per model class, the methods returning IPredicate, except _exists; filled once and shared by
     * all instances under lock.
     */
    private static Map<Class, List<Method>> predicatesForClass = new HashMap<Class, List<Method>>();
    /**
     * Per model class, the methods returning an IQueryModel or IField, each of whose return types
     * is also cached.
     */
    private static Map<Class, List<Method>> pathsForClass = new HashMap<Class, List<Method>>();

    /**
     * Runs init before any model is known; the reflection only needs the class.
     */
    protected QueryPredicateOptions(Class queryModelRootClass, int maxDepth) {
        this.modelClass = queryModelRootClass;
        this.maxDepth = maxDepth;
        init(queryModelRootClass, new HashSet<Class<?>>());
    }

    public QueryPredicateOptions(IQueryModel model, Class<?> queryModelRootClass, int maxDepth) {
        this(queryModelRootClass, maxDepth);
        // Set after the delegated constructor, so init never sees the model.
        this.model = model;
    }

    /**
     * @param builder
     * @return a query model object to use for creating predicates
     */
    protected Object getModelObject(QueryBuilder builder) {
        // Receiver that getPredicate invokes predicate methods on; the builder is unused here, so
        // subclasses may override to pick a receiver per builder.
        return model;
    }

    /**
     * Checks the cache under lock, builds both lists outside it while recursing into path types,
     * then stores them under lock. A class already found in the cache stops at once.
     */
    private void init(Class<?> queryModelRootClass, Set<Class<?>> initsInProgress) {
        synchronized (lock) {
            List<Method> findPredicates = predicatesForClass.get(queryModelRootClass);
            if (findPredicates != null) {
                return;
            }
            // The set is shared down one recursion chain, so a cycle such as A leading to B
            // leading to A stops at the second A. B is cached first, and A is stored when the
            // outer call finishes.
            if (initsInProgress.contains(queryModelRootClass)) {
                // already in the process of insertion
                return;
            }
        }
        initsInProgress.add(queryModelRootClass);

        List<Method> predicates = new ArrayList<Method>();
        List<Method> paths = new ArrayList<Method>();

        // Use the interfaces of the model class.
        for (Method method : collectMethodsFromInterfaces(queryModelRootClass)) {
            Class<?> returnType = method.getReturnType();
            // Classification uses the return type only; methods returning neither kind are
            // dropped.
            if (IPredicate.class.isAssignableFrom(returnType)) {
                // ignore the _exists predicate
                if (!method.getName().equals("_exists"))
                    predicates.add(method);
            } else if (IQueryModel.class.isAssignableFrom(returnType) || IField.class.isAssignableFrom(returnType)) {
                paths.add(method);
                // Recursion is depth-first, so every reachable path type is cached before this
                // class is stored.
                init(returnType, initsInProgress);
            }
        }

        // Another thread may have finished the same class while the lists were built without the
        // lock; its entry is kept and this result discarded.
        synchronized (lock) {
            // check one more time
            List<Method> findPredicates = predicatesForClass.get(queryModelRootClass);
            if (findPredicates != null) {
                return;
            }

            predicatesForClass.put(queryModelRootClass, predicates);
            pathsForClass.put(queryModelRootClass, paths);
        }
        initsInProgress.remove(queryModelRootClass);
    }

    /**
     * Scans only the interfaces that clazz directly implements or extends, with the public methods
     * each inherits. The set collapses methods reached through several interfaces, and its order
     * is not defined, so predicate and path order is not fixed.
     */
    private Method[] collectMethodsFromInterfaces(Class<?> clazz) {
        Set<Method> methods = new HashSet<Method>();
        for (Class iface : clazz.getInterfaces()) {
            for (Method method : iface.getMethods()) {
                methods.add(method);
            }
        }
        return methods.toArray(new Method[methods.size()]);
    }

    public Iterator<IPredicate> getIterator(QueryBuilder builder) {
        return new PredicateOptionIterator(builder);
    }

    /**
     * Makes an argument for one parameter type by exact class match, except for IQueryModel
     * subtypes. For query-argument types it adds a concrete value to the builder and returns a new
     * placeholder from the query. For plain Java types it returns the value itself. An unmatched
     * type throws.
     */
    protected Object getParameter(Class<?> type, QueryBuilder builder) {
        // IContributors are used as item arguments.
        if (IItemHandleInputArg[].class.equals(type)) {
            // The handle placeholder is taken before the contributor value is added, so one value
            // is added for each placeholder.
            IItemHandleInputArg arg = builder.getQuery().newItemHandleArg();
            IContributor item = (IContributor) IContributor.ITEM_TYPE.createItem();
            builder.addParameter(item);
            return new IItemHandleInputArg[] { arg };
        }
        if (IItemHandleInputArg.class.equals(type)) {
            IItemHandleInputArg arg = builder.getQuery().newItemHandleArg();
            IContributor item = (IContributor) IContributor.ITEM_TYPE.createItem();
            builder.addParameter(item);
            return arg;
        }
        if (IItemHandle.class.equals(type)) {
            // A fresh contributor item serves as a literal handle and is not registered with the
            // builder.
            return IContributor.ITEM_TYPE.createItem();
        }
        if (IItemTypeInputArg.class.equals(type)) {
            IItemTypeInputArg arg = builder.getQuery().newItemTypeArg();
            builder.addParameter(IContributor.ITEM_TYPE);
            return arg;
        }
        if (IItemType.class.equals(type)) {
            return IContributor.ITEM_TYPE;
        }
        if (IString.class.equals(type)) {
            builder.addParameter("Test string");
            return builder.getQuery().newStringArg();
        }
        if (String.class.equals(type)) {
            return "Test string";
        }
        if (char.class.equals(type)) {
            return 'a';
        }
        // Random values lie in 0 to 9, so generated queries vary between runs.
        if (Integer.class.equals(type)) {
            return new Random().nextInt(10);
        }
        if (INumeric.class.equals(type)) {
            builder.addParameter(new Random().nextInt(10));
            return builder.getQuery().newIntegerArg();
        }
        if (Number.class.equals(type)) {
            return new Random().nextInt(10);
        }
        if (BigDecimal.class.equals(type)) {
            // Gives exactly 1.1, since valueOf goes through the decimal string of the double.
            return BigDecimal.valueOf(1.1);
        }
        if (IDateTime.class.equals(type)) {
            builder.addParameter(new Timestamp(System.currentTimeMillis()));
            return builder.getQuery().newDateTimeArg();
        }
        if (IUUID.class.equals(type)) {
            builder.addParameter(UUID.generate());
            return builder.getQuery().newUUIDArg();
        }
        if (UUID.class.equals(type)) {
            return UUID.generate();
        }
        if (IBoolean.class.equals(type)) {
            builder.addParameter(Boolean.TRUE);
            return builder.getQuery().newBooleanArg();
        }
        if (Boolean.class.equals(type)) {
            return Boolean.TRUE;
        }
        if (IEnum.class.equals(type)) {
            builder.addParameter(0);
            return builder.getQuery().newEnumArg();
        }
        if (Timestamp.class.equals(type)) {
            return new Timestamp(System.currentTimeMillis());
        }
        if (Long.class.equals(type)) {
            return Long.valueOf(new Random().nextInt(10));
        }
        // A model argument cannot be invented, so it is taken from a path reachable from the root.
        if (IQueryModel.class.isAssignableFrom(type)) {
            // Use the first path from the root model that yields the
            // requested model class
            return findPathForType(type);
        }

        // Array types get a one-element array, with one builder value added for each placeholder
        // inside it.
        if (type.isArray() && IString.class.equals(type.getComponentType())) {
            builder.addParameter("Test string");
            return new IString[] { builder.getQuery().newStringArg() };
        }
        if (type.isArray() && String.class.equals(type.getComponentType())) {
            return new String[] { "Test string" };
        }
        if (type.isArray() && IDateTime.class.equals(type.getComponentType())) {
            builder.addParameter(new Timestamp(System.currentTimeMillis()));
            return new IDateTime[] { builder.getQuery().newDateTimeArg() };
        }
        if (type.isArray() && Date.class.equals(type.getComponentType())) {
            // A Timestamp array is assignable to a Date[] parameter because Timestamp extends
            // Date.
            return new Timestamp[] { new Timestamp(System.currentTimeMillis()) };
        }
        if (type.isArray() && Integer.class.equals(type.getComponentType())) {
            return new Integer[] { new Random().nextInt(10) };
        }
        if (type.isArray() && Long.class.equals(type.getComponentType())) {
            return new Long[] { Long.valueOf(new Random().nextInt(10)) };
        }
        if (type.isArray() && INumeric.class.equals(type.getComponentType())) {
            builder.addParameter(new Random().nextInt(10));
            return new INumeric[] { builder.getQuery().newIntegerArg() };
        }
        if (type.isArray() && BigDecimal.class.equals(type.getComponentType())) {
            return new BigDecimal[] { BigDecimal.valueOf(1.2) };
        }
        // A char array parameter receives a one-element IString array backed by the character a
        // added to the builder.
        if (type.isArray() && char.class.equals(type.getComponentType())) {
            builder.addParameter('a');
            return new IString[] { builder.getQuery().newStringArg() };
        }

        throw new UnsupportedOperationException("Can't generator a parameter of type " + type.getName());
    }

    protected Class<?> getRootModelClass() {
        return modelClass;
    }

    protected Object getRootModel() {
        return model;
    }

    /**
     * Searches only the paths directly on the root class and invokes the first whose return type
     * fits on the root model; reflection failures become IllegalStateException.
     */
    private Object findPathForType(Class<?> type) {
        List<Method> methods = pathsForClass.get(getRootModelClass());
        // The list comes from a hash set, so when several paths fit, which one is taken is not
        // fixed.
        for (Method method : methods) {
            Class<?> modelReturnType = method.getReturnType();
            if (type.isAssignableFrom(modelReturnType)) {
                try {
                    return method.invoke(getRootModel());
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Reached when no direct path of the root returns the requested model type.
        throw new UnsupportedOperationException("Could not find a path to query model " + type.getName() + " from the root");
    }

    /**
     * The returned iterator covers the sub-model reached through traverseMethod.
     */
    private Iterator<IPredicate> getSubIterator(Method traverseMethod, QueryBuilder builder) {
        Class<?> subModelClass = traverseMethod.getReturnType();
        // Passes this so the sub-options can reach the root, and one less depth, so a start of 2
        // expands paths twice and then stops.
        TraversedPredicateOptions sub = new TraversedPredicateOptions(traverseMethod, subModelClass, maxDepth - 1, this);
        return sub.getIterator(builder);
    }

    /**
     * Arguments are made in declared parameter order, so builder values are added in that same
     * order.
     */
    private IPredicate getPredicate(Method method, QueryBuilder builder) {
        Class[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = getParameter(types[i], builder);
        }
        try {
            // Any reflection failure, including an exception thrown by the predicate method, is
            // wrapped in an IllegalStateException.
            IPredicate predicate = (IPredicate) method.invoke(getModelObject(builder), args);
            return predicate;
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
