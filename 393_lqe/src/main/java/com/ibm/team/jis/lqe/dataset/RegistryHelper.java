/*
 * Registers a fixed set of SPARQL extension function classes with a Jena FunctionRegistry so that
 * queries can call them by URI. Each class is registered under the given namespace followed by its
 * simple class name with the first letter lowered. The no-argument entry point fills the global
 * registry with the ARQ "wait" function and the LQE functions under a fixed namespace. The
 * namespace overload lets a caller use another registry or prefix.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.sparql.function.Function;
import com.hp.hpl.jena.sparql.function.FunctionRegistry;
import com.hp.hpl.jena.sparql.function.library.wait;
import com.ibm.team.jis.lqe.history.functions.DateUri;
import com.ibm.team.jis.lqe.history.functions.DayName;
import com.ibm.team.jis.lqe.history.functions.DayOfMonth;
import com.ibm.team.jis.lqe.history.functions.DayOfWeek;
import com.ibm.team.jis.lqe.history.functions.DayOfWeekInMonth;
import com.ibm.team.jis.lqe.history.functions.DayOfYear;
import com.ibm.team.jis.lqe.history.functions.GmtOffset;
import com.ibm.team.jis.lqe.history.functions.IsToday;
import com.ibm.team.jis.lqe.history.functions.MetricUri;
import com.ibm.team.jis.lqe.history.functions.Month;
import com.ibm.team.jis.lqe.history.functions.MonthName;
import com.ibm.team.jis.lqe.history.functions.Quarter;
import com.ibm.team.jis.lqe.history.functions.QuarterName;
import com.ibm.team.jis.lqe.history.functions.UtcNow;
import com.ibm.team.jis.lqe.history.functions.WeekOfMonth;
import com.ibm.team.jis.lqe.history.functions.WeekOfYear;
import com.ibm.team.jis.lqe.history.functions.Year;

public class RegistryHelper {

    /**
     * Both calls use the same global registry from FunctionRegistry.get(), so after this one call
     * queries can use either set of functions.
     */
    public static final void registerLqeFunctions() {
        registerArqFunctions(FunctionRegistry.get());
        registerLqeFunctions(FunctionRegistry.get(), "http://galbenia.net/ns/lqe/metrics/function/");
    }

    private static void registerArqFunctions(FunctionRegistry rgy) {
        // The Java class name "wait" is already lower case, so it is registered as this prefix
        // plus "wait".
        registerClass(rgy, "java:com.hp.hpl.jena.sparql.function.library.", wait.class);
    }

    /**
     * The namespace is joined directly to each name with no separator, so it must already end with
     * "/", "#" or similar. For example, "ns/" gives "ns/utcNow".
     */
    public static final void registerLqeFunctions(FunctionRegistry rgy, String lqeNamespace) {

        // Utility functions
        registerClass(rgy, lqeNamespace, UtcNow.class);
        registerClass(rgy, lqeNamespace, DateUri.class);
        registerClass(rgy, lqeNamespace, MetricUri.class);
        registerClass(rgy, lqeNamespace, IsToday.class);

        // Date functions
        registerClass(rgy, lqeNamespace, DayName.class);
        registerClass(rgy, lqeNamespace, DayOfMonth.class);
        registerClass(rgy, lqeNamespace, DayOfWeek.class);
        registerClass(rgy, lqeNamespace, DayOfWeekInMonth.class);
        registerClass(rgy, lqeNamespace, DayOfYear.class);
        registerClass(rgy, lqeNamespace, Month.class);
        registerClass(rgy, lqeNamespace, MonthName.class);
        registerClass(rgy, lqeNamespace, Year.class);
        registerClass(rgy, lqeNamespace, Quarter.class);
        registerClass(rgy, lqeNamespace, QuarterName.class);
        registerClass(rgy, lqeNamespace, WeekOfMonth.class);
        registerClass(rgy, lqeNamespace, WeekOfYear.class);

        // timezone functions
        registerClass(rgy, lqeNamespace, GmtOffset.class);
    }

    /**
     * The function's URI is the namespace plus the simple class name with only the first character
     * lowered. For example, DayOfWeekInMonth becomes namespace + "dayOfWeekInMonth". A class with
     * an empty simple name would make charAt(0) throw.
     */
    private static final <C extends Function> void registerClass(FunctionRegistry rgy,
        String namespace,
        Class<C> clazz) {
        String name = clazz.getSimpleName();

        StringBuffer newName = new StringBuffer(namespace);
        newName.append(name.toLowerCase().charAt(0)); // lower case first char
        newName.append(name.substring(1));

        rgy.put(newName.toString(), clazz);
    }
}
