/*
 * Enumerates six configuration kinds as fixed instances, each with an int value, a name and a
 * literal. Lookups are offered by literal, by name and by int. Stream and baseline have a literal
 * that differs from their name, while the other four use the same string for both.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * basic types of configurations
 */
public final class ConfigurationType extends AbstractEnumerator
{

    /**
     * The int codes run 0 to 5 and match each constant's position in VALUES_ARRAY.
     */
    public final static int STREAM = 0;

    public final static int BASELINE = 1;

    public final static int CHANGE_SET = 2;

    public final static int CHANGE_SET_IMMUTABLE = 3;

    public final static int AGGREGATE_STREAM = 4;

    public final static int AGGREGATE_BASELINE = 5;

    /**
     * Name "stream" and literal "workspace": getByName needs the first and get(String) needs the
     * second.
     */
    public final static ConfigurationType STREAM_LITERAL = new ConfigurationType(STREAM, "stream", "workspace");

    public final static ConfigurationType BASELINE_LITERAL = new ConfigurationType(BASELINE, "baseline", "snapshot");

    public final static ConfigurationType CHANGE_SET_LITERAL = new ConfigurationType(CHANGE_SET, "changeSet", "changeSet");

    public final static ConfigurationType CHANGE_SET_IMMUTABLE_LITERAL = new ConfigurationType(CHANGE_SET_IMMUTABLE, "changeSetImmutable", "changeSetImmutable");

    public final static ConfigurationType AGGREGATE_STREAM_LITERAL = new ConfigurationType(AGGREGATE_STREAM, "aggregateStream", "aggregateStream");

    public final static ConfigurationType AGGREGATE_BASELINE_LITERAL = new ConfigurationType(AGGREGATE_BASELINE, "aggregateBaseline", "aggregateBaseline");

    /**
     * Both string lookups scan this linearly. It must stay declared before VALUES, which reads it
     * during static initialization.
     */
    private final static ConfigurationType[] VALUES_ARRAY =
                                new ConfigurationType[] 
		{
		
			STREAM_LITERAL,
		
			BASELINE_LITERAL,
		
			CHANGE_SET_LITERAL,
		
			CHANGE_SET_IMMUTABLE_LITERAL,
		
			AGGREGATE_STREAM_LITERAL,
		
			AGGREGATE_BASELINE_LITERAL,
		
		};

    /**
     * Matches on toString(), which AbstractEnumerator gives as the literal. get("workspace")
     * returns STREAM_LITERAL, but get("stream") returns null. A null or unknown string also yields
     * null.
     */
    public static ConfigurationType get(String literal)
	{
		for (int i = 0; i < VALUES_ARRAY.length; ++i)
		{			ConfigurationType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal))
			{
				return result;
			}
		}
		return null;
	}

    public static ConfigurationType getByName(String name)
	{
		for (int i = 0; i < VALUES_ARRAY.length; ++i)
		{			ConfigurationType result = VALUES_ARRAY[i];
			if (result.getName().equals(name))
			{
				return result;
			}
		}
		return null;
	}

    /**
     * A value outside 0 to 5, such as 6 or -1, falls through to null.
     */
    public static ConfigurationType get(int value)
	{
		switch (value)
		{		
		case STREAM:
			return STREAM_LITERAL;
		case BASELINE:
			return BASELINE_LITERAL;
		case CHANGE_SET:
			return CHANGE_SET_LITERAL;
		case CHANGE_SET_IMMUTABLE:
			return CHANGE_SET_IMMUTABLE_LITERAL;
		case AGGREGATE_STREAM:
			return AGGREGATE_STREAM_LITERAL;
		case AGGREGATE_BASELINE:
			return AGGREGATE_BASELINE_LITERAL;
		}
		return null;
	}

    public final static List VALUES =
            	 Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Private, so the six constants are the only instances and can be compared with ==.
     */
    private ConfigurationType(int value, String name, String literal)
    {
        super(value, name, literal);
    }

}
