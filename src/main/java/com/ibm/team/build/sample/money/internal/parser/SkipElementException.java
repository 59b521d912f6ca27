/*
 * A checked exception that adds no fields or methods to Exception.
 */
package com.ibm.team.build.sample.money.internal.parser;

public class SkipElementException extends Exception {

}
