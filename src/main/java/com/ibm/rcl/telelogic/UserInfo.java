/*
 * Holds one user entry as six values fixed by the constructor: name, host, key, time, display name
 * and a license count. There are no setters, so an instance never changes after creation; the time
 * is kept as a string and is not parsed here.
 */
package com.ibm.rcl.telelogic;

public class UserInfo {
        private String szName;

        private String szHost;

        private String szKey;

        private String szTime;

        private String szDisplayName;

        private int    iNumLicenses;
        
        /**
         * Values are stored exactly as passed, null included, and each getter returns its field
         * unchanged.
         */
        public UserInfo (String szName, String szHost, String szKey, String szTime, String szDisplayName, int iNumLicenses) {
        	this.szName = szName;
        	this.szHost = szHost;
        	this.szKey = szKey;
        	this.szTime = szTime;
        	this.szDisplayName = szDisplayName;
        	this.iNumLicenses = iNumLicenses;
        }

        public String getName()
        {
                return szName;
        }

        public String getHost()
        {
                return szHost;
        }

        public String getKey()
        {
                return szKey;
        }

        public String getTime()
        {
                return szTime;
        }

        public int getNoOfLicenses()
        {
                return iNumLicenses;
        }

        public String getDisplayName()
        {
                return szDisplayName;
        }

}
