package com.ibm.team.integration.lqe.lib.utils;

/**
 * The XML helpers of the library (parsing documents, writing them to a stream): those of
 * {@link com.ibm.team.jis.lqe.util.XmlUtil}.
 */
public class XmlUtil extends com.ibm.team.jis.lqe.util.XmlUtil {
}
