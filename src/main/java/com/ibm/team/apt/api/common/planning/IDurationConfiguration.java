package com.ibm.team.apt.api.common.planning;

/**
 * Configuration of client side global duration.
 */
public interface IDurationConfiguration {
	
	/**
	 * UI presentation conversion factor from persistent unit (hours) to desired unit.
	 * <pre>presentationValue = persistentValue / factor;</pre>
	 * 
	 * @return factor for transformation from persistent unit to desired presentation unit.
	 */
	long getWorkingTimePerDay();
	
	/**
	 * Publishes the number of working days per week
	 */
	int getDaysPerWeek();
	
	/**
	 *  Publishes output format
	 */
	OutputFormat getOutputFormat();
		
	public enum OutputFormat {
			/**
			 * Mixed format
			 */
		Mixed, 
		
		/**
		 * Plain format: everything is in hours
		 */
		Hours;
					
		/**
		 * Only the exact, case-sensitive name "Mixed" maps to Mixed. Null and every other string
		 * fall back to Hours.
		 */
		public static OutputFormat fromString(String format)  {
			if (Mixed.name().equals(format)) {
				return Mixed;
			}
			return Hours;			
		}
	}
}
