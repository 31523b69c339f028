package com.cyrorel.checklist.util;

/**
 * Switches for debug logging while developing
 * 
 */
public class DebugLog {
	/**
	 * Both switches are constant false, so guarded debug logging stays off.
	 */
	public static final boolean CURRENT_VALUE = false;
	public static final boolean ENABLED = false;
}
