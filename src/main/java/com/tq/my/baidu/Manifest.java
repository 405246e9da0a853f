/*
 * Holds permission name strings for the com.tq.my.baidu package as constants in a nested class.
 */
package com.tq.my.baidu;

public final class Manifest {

	public static final class permission {
		/**
		 * Value: "com.tq.my.baidu.permission.JPUSH_MESSAGE"
		 */
		public static final String JPUSH_MESSAGE = "com.tq.my.baidu.permission.JPUSH_MESSAGE";
		/**
		 * Value: "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.tq.my.baidu"
		 */
		public static final String baidu = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.tq.my.baidu";	
	}


}
