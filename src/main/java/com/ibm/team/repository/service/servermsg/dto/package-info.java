/**
 * Gives XML built from this package's beans the "sm" prefix and a fixed namespace.
 */
@XmlSchema(prefix = "sm", namespace = "http://galbenia.net/xmlns/repository/servermessage/1.0/")
package com.ibm.team.repository.service.servermsg.dto;

import com.ibm.juno.core.xml.annotation.XmlSchema;
