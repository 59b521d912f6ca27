package com.ibm.team.repository.common.utest.framework.utils;

/**
 * A collection of filters for doing common filtering
 */
public class Filters {
	
	public static class AlwaysFalseFilterCriteria implements IFilterCriteria {
		public static final IFilterCriteria INSTANCE = new AlwaysFalseFilterCriteria();
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
			return false;
		}
		private static final long serialVersionUID = 2273085373728220407L;
	}

	public static class AlwaysTrueFilterCriteria implements IFilterCriteria {
		public static final IFilterCriteria INSTANCE = new AlwaysTrueFilterCriteria();
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
			return true;
		}
		private static final long serialVersionUID = -5616821316516823984L;
		

	}

	/**
	 *Filter that can return negative or positive results as they match another filter
	 */
	public static class ReverseFilterCriteria implements IFilterCriteria {
		private IFilterCriteria filter;

		public ReverseFilterCriteria(IFilterCriteria filter) {
			this.filter = filter;
		}
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
			// Returns the negation of the wrapped filter for every input.
			return !filter.satisfies(o);
		}
		private static final long serialVersionUID = -7698895262230925591L;
	}
	

	/**
	 * Compares Strings as the equality comparator. In addition there are
	 * two configurations for this comparator. You can config the filter
	 * to be case sensitive or case insensetive.
	 */
	public static class StringsEqualFilterCriteria implements IFilterCriteria {
		private boolean bExact;
		private String sString;

		/**
		 * Defaults to case-insensitive comparison.
		 */
		public StringsEqualFilterCriteria(String sName) {
			this(sName, false);
		}
		public StringsEqualFilterCriteria(String sName, boolean bExact) {
			this.sString = sName;
			this.bExact = bExact;
		}
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
			// Non-String inputs never match, even if their text would be equal.
			if (!(o instanceof String)){
				return false;
			}
			return (bExact) ?  ((String)o).equals(sString) :
								((String)o).equalsIgnoreCase(sString);
		}
		
		public boolean isBExact() {
			return bExact;
		}
		public void setBExact(boolean exact) {
			bExact = exact;
		}
		public String getString() {
			return sString;
		}
		public void setString(String name) {
			sString = name;
		}
		
		private static final long serialVersionUID = 6725950168928873468L;
	
	}
	
	/**
	 *Tests whether the input is assignable to the given class. If the input
	 * is itself a class then that class is tested instead of the input's class
	 */
	public static class InstanceOfFilterCriteria implements IFilterCriteria {
		private Class<?> c;

		/**
		 * Creates a filter that tests inputs against the given class
		 */
		public InstanceOfFilterCriteria(Class<?> c) {
			this.c = c;
		}

	
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
			// A Class input is tested as a type, so a filter for Number.class matches both
			// Integer.class and an Integer. A null input never matches.
			if (o instanceof Class){
				return (o==null || !c.isAssignableFrom((Class<?>) o)) ? false : true;
			}
			return (o==null || !c.isAssignableFrom(o.getClass())) ? false : true;
		}
		
		private static final long serialVersionUID = 6772155049308061996L;
	}


	/**
	 * Verifies that an object equals a specific instance.
	 *
	 * @see IFilterCriteria#satisfies(java.lang.Object)
	 */
	public static class EqualsFilterCriteria implements IFilterCriteria {
		private Object o;
		/**
		 *Instantiate a filter critera that will determine if the given object matches
		* o. This is done by calling o.equals(obj) when satisfies(Object obj) is called 
		*/
		public EqualsFilterCriteria(Object o) {
			this.o = o;
		}
	
		/**
		 * @see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object obj) {
			// The stored object receives the equals call, so it must not be null.
			return o.equals(obj);
		}
		
		private static final long serialVersionUID = -6338605596416616097L;
	
	}

	/**
	 * Verifies that an object has the same reference as another instance.
	 *
	 * @see IFilterCriteria#satisfies(java.lang.Object)
	 */
	public static class EqualsReferenceFilterCriteria implements IFilterCriteria {
		private Object o;
		/**
		 *Instantiate a filter critera that will determine if the given object is
		* the same reference as o when satisfies(Object obj) is called 
		*/
		public EqualsReferenceFilterCriteria(Object o) {
			this.o = o;
		}
	
		/**
		 * @see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object other) {
			// Matches only the identical instance; an equal copy does not match.
			if (o == other) return true;
			return false;
		}
		
		private static final long serialVersionUID = -819394888975206940L;
	
	}

	/**
	 * Filter that will return true only if all of the filters it is built of
	 * match.
	 */
	public static class AndFilterCriteria implements IFilterCriteria {
		public AndFilterCriteria(IFilterCriteria criteria1, IFilterCriteria criteria2){
			this(new IFilterCriteria[] { criteria1, criteria2});
		}
		
		public AndFilterCriteria() {
			this.criterias = new IFilterCriteria[0];
		}
		
		/**
		 * Keeps the caller's array, so later changes to its elements affect this filter.
		 */
		public AndFilterCriteria(IFilterCriteria[] criterias) {
			this.criterias = criterias;
		}
	
		public void addFilterCriteria(IFilterCriteria criteria) {
			criterias = (IFilterCriteria[])ArrayUtils.add(criterias, criteria);
		}
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
	
			// Stops at the first filter that rejects, so order affects cost. With no filters,
			// everything matches.
			int n = criterias.length;
			for (int i=0; i<n; i++){
				if (!criterias[i].satisfies(o)){
					return false;
				}
			}
		
			return true;
		}
		
		private IFilterCriteria[] criterias;
		private static final long serialVersionUID = -8421231039140565212L;
	}


	/**
	 * Filter that will return true if any of the filters it is built of
	 * match.
	 */
	public static class OrFilterCriteria implements IFilterCriteria {
		public OrFilterCriteria(IFilterCriteria criteria1, IFilterCriteria criteria2){
			this(new IFilterCriteria[] { criteria1, criteria2});
		}
		
		public OrFilterCriteria() {
			this.criterias = new IFilterCriteria[0];
		}
		
		public OrFilterCriteria(IFilterCriteria[] criterias) {
			this.criterias = criterias;
		}
	
		public void addFilterCriteria(IFilterCriteria criteria) {
			criterias = (IFilterCriteria[])ArrayUtils.add(criterias, criteria);
		}
		/**
		 *@see IFilterCriteria#satisfies(java.lang.Object)
		 */
		public boolean satisfies(Object o) {
	
			// Stops at the first filter that accepts. With no filters, nothing matches.
			int n = criterias.length;
			for (int i=0; i<n; i++){
				if (criterias[i].satisfies(o)){
					return true;
				}
			}
		
			return false;
		}
		
		private IFilterCriteria[] criterias;
		private static final long serialVersionUID = -3437735486597853240L;
	}
	
}
