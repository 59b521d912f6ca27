package com.ibm.ram.ccmdb.simpletype;

/**
 * The operators a query value of a Maximo object structure can carry (the operator attribute),
 * seen apart from the web-services classes that write them: each getter gives one of the
 * operators.
 */
public interface QueryOperatorType {

	QueryOperatorType getValue1();

	QueryOperatorType getValue2();

	QueryOperatorType getValue3();

	QueryOperatorType getValue4();

	QueryOperatorType getValue5();

	QueryOperatorType getValue6();

	QueryOperatorType getValue7();

	QueryOperatorType getValue8();
}
