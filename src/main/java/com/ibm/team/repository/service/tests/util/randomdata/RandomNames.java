/*
 * Builds random person names of the form first name, middle initial, last name, each part drawn
 * from its own RandomListSelector. The three selectors are created on first use from the built-in
 * name arrays. next joins one pick from each and then shortens the result when a non-zero maxSize
 * is set.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

public class RandomNames implements DataGeneration {
	private RandomListSelector firstNameList;
	private RandomListSelector middleInitialList;
	private RandomListSelector lastNameList;
	/**
	 * Zero, the default, means no length limit.
	 */
	private int maxSizeValue;
public RandomNames() {
	super();
}
public RandomNames(int anInt) {
	super();
	maxSize(anInt);
}
public RandomListSelector defaultFirstNameList() {
	return new RandomListSelector(firstNames());
}
public RandomListSelector defaultLastNameList() {
	return new RandomListSelector(lastNames());
}
public RandomListSelector defaultMiddleInitialList() {
	return new RandomListSelector(middleInitials());
}
public static void example1() {
	RandomNames aDG = new RandomNames();
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next().toString());
	}
}
public static void example2() {
	RandomNames aDG = new RandomNames();
	aDG.maxSize(50);
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next().toString());
	}
}
public static void example3() {
	RandomNames aDG = new RandomNames();
	aDG.maxSize(10);
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next().toString());
	}
}
public RandomListSelector firstName() {
	// Selectors are created lazily and reused, so each RandomNames instance draws from its own
	// three selectors.
	if (firstNameList == null)
	  firstNameList = defaultFirstNameList();
	return firstNameList;
}
public static String[] firstNames() {
  // A new array is built on each call, so callers may modify the returned array.
  String[] anArray =
    {"Billy", "Bubba", "Fred", "Fredrick",
     "Sally", "Betty", "Ronald", "Conner", "Patrick", "Bertha", 
    "Suszanne", "Anne", "Ann", "Carlos", "Mahommed", "Anton", 
    "Zacheria", "Daniel", "Thomas", "Madeline", "Britteny",
    "Ashely", "R", "F", "Scott", "William", 
	"David", "Karen", "Ammadou", "Nicolas", "Ivan",
	"Smitty", "Debbie", "Sara", 
	"Joe", "Nancy", "Tim", "Mary", "Harry", "Hubert", 
	"Rebecca", "Denise", "Oumou", "Bessie",
 	"Michaela", "Sabina"};
  return anArray;
}
public RandomListSelector lastName() {
	if (lastNameList == null)
	  lastNameList = defaultLastNameList();
	return lastNameList;
}
public static String[] lastNames() {
	String[] anArray =
			{"Smith", "Garcia", "Hinojosa", "Ruiz",
			"Schmitd", "Hill", "Hartley",  "Edwards",
			"Miller", "Cooper", "Kohl", "Bernstein",
			"Camara", "Ayuba", "Davis", "Jones",
			"Ros", "Stern",  "Billington", "Rodriguez",
			"Mouton", "Mann", "Arendt", "White",
			"Black", "Simmons", "Moody", "Din", 
			"Marx", "Hegel", "Sahlid", "Toure",
			"Teukolsky", "Flannery", "O''Conner",
			"McMann", "Vetterling", "Blaha", "Kogge",
			"Premerlani", "Lee", "Lea", "Messemer",
			"Johnesson", "Williamson", "Nadel", "Wong",
			"Bitterer", "Montgomery", "Lui", "Wu",
			"Wei", "Knuth", "Haraldson", "Cattel",
			"Lins", "Bream", "Santamaria", "Orfali",
			"Harkey"};
  return anArray;
}
public int maxSize() {
	return maxSizeValue;
}
public void maxSize(int anInt) {
	maxSizeValue = anInt;
}
public RandomListSelector middleInitial() {
	if (middleInitialList == null)
	  middleInitialList = defaultMiddleInitialList();
	return middleInitialList;
}
public static String[] middleInitials() {
	String aString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String[] anArray = new String[aString.length()];
	// Splits the alphabet into 26 one-letter strings.
	for (int i=0; i<aString.length(); i++) {
		anArray[i] = aString.substring(i,i+1);
	}
	return anArray;
}
public Object next() {
	//First Middle Last
	String first = (String)firstName().next();
	// The middle initial and last name are kept apart from the first name so the first name can be
	// dropped when shortening.
	String rest = (String)middleInitial().next() + " " + (String)lastName().next();
	String aName = first + " " + rest;
	// Shortening tries the full name, then the name without the first name, then truncates that;
	// with "Ann B Lee" (9 characters), maxSize 8 gives "B Lee" and maxSize 4 gives "B Le". A
	// negative maxSize reaches substring with a negative end index, which throws
	// StringIndexOutOfBoundsException.
	if (maxSize() == 0)
		return aName;
	else if (aName.length()<=maxSize())
		return aName;
	else if (rest.length() <= maxSize())
		return rest;
	else
		return rest.substring(0, maxSize());
}
}
