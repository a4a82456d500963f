package com.ss.tarang.potluck;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
	/**
	 * Permission name string; it must match the name declared for the app package.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE="com.ss.tarang.potluck.permission.C2D_MESSAGE";
	}
}
