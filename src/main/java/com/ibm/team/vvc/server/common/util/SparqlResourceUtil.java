/*
 * Fills a class's public static String fields with SPARQL text read from the resource named after
 * the class's simple name plus ".sparql". Each field receives the shared prefix block followed by
 * the body between its "<name> begins" and "<name> ends" markers. Passing no names fills every
 * public static String field the class declares.
 */
package com.ibm.team.vvc.server.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SparqlResourceUtil {

    public static void load(Class<?> clazz, String... queries) {
        try {
            if (queries.length == 0) {
                List<String> queryNames = new LinkedList<String>();
                for (Field f : clazz.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && f.getType().equals(String.class)) {
                        queryNames.add(f.getName());
                    }
                }
                queries = queryNames.toArray(new String[queryNames.size()]);
            }

            final String content = ConverterUtil.toString(clazz.getResourceAsStream(clazz.getSimpleName() + ".sparql"));

            Pattern pattern = Pattern.compile("prefixList begins(.*)prefixList ends", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(content);
            // DOTALL lets the group span lines; without a prefix block every query gets an empty
            // prefix.
            String prefixes = matcher.find() ? matcher.group(1) : "";

            for (String queryName : queries) {
                // The greedy group runs to the last "<name> ends" marker in the file.
                pattern = Pattern.compile(queryName + " begins(.*)" + queryName + " ends", Pattern.DOTALL);
                matcher = pattern.matcher(content);
                if (!matcher.find()) {
                    throw new RuntimeException(String.format("Query %s is not found for class %s", queryName, clazz.getSimpleName()));
                }

                String query = matcher.group(1);
                Field f = clazz.getField(queryName);
                f.setAccessible(true);
                // A null target works because the field is static.
                f.set(null, prefixes + query);
            }
        } catch (Exception e) {
            // Missing queries and reflection errors alike surface as unchecked RuntimeExceptions.
            throw new RuntimeException(e);
        }
    }
}
