package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * The static type of the argument at the call site picks the overload. Primitives come back boxed
 * and references come back unchanged.
 */
public class AutoWrap {
	/**
	 * Chosen over wrap(Object) for Object[] arguments. The same array instance is returned.
	 */
	public static Object wrap(Object[] aPrim) {
		return aPrim;
	}

	/**
	 * Returns Byte(aPrim)
	 * 
	 * @param aPrim
	 *            byte
	 * @return Object
	 */
	public static Object wrap(byte aPrim) {
		return aPrim;
	}

	/**
	 * Returns the char as a character.
	 * 
	 * @return java.lang.Object
	 * @param aPrim
	 *            char
	 */
	public static Object wrap(char aPrim) {
		return aPrim;
	}

	/**
	 * Returns a Double for the specified primitive.
	 * 
	 * @param aPrim
	 *            double
	 * @return Object
	 */
	public static Object wrap(double aPrim) {
		// new Double and new Float always create a fresh instance. The other overloads use
		// autoboxing.
		return new Double(aPrim);
	}

	/**
	 * Returns a Float for the specified primitive.
	 * 
	 * @param aPrim
	 *            float
	 * @return Object
	 */
	public static Object wrap(float aPrim) {
		return new Float(aPrim);
	}

	/**
	 * Returns an Integer for the specified primitive.
	 * 
	 * @param anInt
	 *            int
	 * @return Object
	 */
	public static Object wrap(int anInt) {
		return anInt;
	}

	/**
	 * Returns a Long for the specified primitive.
	 * 
	 * @param aPrim
	 *            long
	 * @return Object
	 */
	public static Object wrap(long aPrim) {
		return aPrim;
	}

	/**
	 * Returns aPrim
	 * 
	 * @param aPrim
	 *            Object
	 * @return Object
	 */
	public static Object wrap(Object aPrim) {
		return aPrim;
	}

	/**
	 * Returns an Integer for the specified short primitive.
	 * 
	 * @param aPrim
	 *            short
	 * @return Object
	 */
	public static Object wrap(short aPrim) {
		// Widened to int, so a short comes back as an Integer, not a Short. For example, (short) 5
		// yields Integer 5.
		return (int) aPrim;
	}

	/**
	 * Returns a Boolean for the specified primitive.
	 * 
	 * @param aPrim
	 *            boolean
	 * @return Object
	 */
	public static Object wrap(boolean aPrim) {
		return aPrim;
	}
}
