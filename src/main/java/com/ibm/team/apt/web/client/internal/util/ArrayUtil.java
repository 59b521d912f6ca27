package com.ibm.team.apt.web.client.internal.util;

import com.ibm.jdojo.lang.DojoObject;

/**
 * The collection of utilities that operate on JavaScript arrays. 
 */

public class ArrayUtil extends DojoObject {

	/**
	 * Adjusts each of the numbers in the given array proportionally, 
	 * so that the sum of the numbers is equal to the given argument.
	 * 
	 * @param array An array of numbers
	 * @param value The value that each of the numbers in the array should sum up to.
	 */
	public static void normalize(int[] array, int value) {
		assert value >= 0;
		assert array != null;
		
		int sum = 0;
		int newSum = 0;
		for (int i = 0; i < array.length; i++) {
			sum = sum + array[i];
		}
		
		for (int i = 0; i < array.length; i++) {
			// Scales each entry by value / sum. For example, [1, 1, 1] scaled to 10 gives 3 each,
			// a total of 9.
			array[i] = (array[i] * value) / sum;
			newSum = newSum + array[i];
		}
		
		// Because of rounding, there might be a difference between the sum of
		// the array and the set value. Now correct this by adding the 
		// difference on the index i.
		
		int i = 0;
		// Adds the remaining difference one at a time from index 0, so [3, 3, 3] becomes [4, 3,
		// 3].
		while (newSum < value) {
			array[i]++;
			newSum++;
			i = (i + 1) % array.length;
		}
		int j = 0;
		while (newSum > value) {
			// Zero entries are skipped, so no entry goes below zero.
			if (array[j] > 0) {
				array[j]--;
				newSum--;
			}
			j = (j + 1) % array.length;
		}
	}
	
}
