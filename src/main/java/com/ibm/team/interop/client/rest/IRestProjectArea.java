package com.ibm.team.interop.client.rest;

/**
 * A resource descriptor.
 */
public interface IRestProjectArea {

		/**
		 * Returns the resource name.
		 */
		public String getName();
		
		/**
		 * Returns the resource id.
		 */
		public String getItemId();

}
