/*
 * Holds the object names under which the GoldenGate MXBean and its extended variant are looked up.
 */
package com.oracle.goldengate.jmx.mxbeans;

public interface MBeansConstants {
	/*
	 * MBeans
	 */
	public static final String GOLDENGATE_OBJECT_NAME = "OggJmxInterface:name=GoldenGate";
	public static final String GOLDENGATE_EXTENDED_OBJECT_NAME = "OggJmxInterface:name=GoldenGateExt";
}
