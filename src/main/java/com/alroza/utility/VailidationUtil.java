/*
 * String filters that strip characters instead of rejecting input, plus an exact-match allow-list
 * check; a null string is returned as null.
 */
package com.alroza.utility;

import java.util.List;

public class VailidationUtil {
	
	public static String ignoreCrLf(String data) {
		if(data != null ) {
			return data.replaceAll("[\\r\\n]+", "");
		} else {
			return data;
		}
	}
	
	public static String vaildCommand(String data) {
		if(data != null ) {
			// Removes ; & | and backtick, so "ls; rm x" becomes "ls rm x".
			return data.replaceAll("[;&|`]+", "");
		} else {
			return data;
		}
	}
	
	public static String vaildCommandArgs(String data) {
		if(data != null ) {
			// Like vaildCommand, but semicolons are kept.
			return data.replaceAll("[&|`]+", "");
		} else {
			return data;
		}
	}
	
	public static boolean checkInputParameterInWhiteList(String value, List<String> vaildParamList) {
		boolean isVaild = false;
		// A null list allows nothing; matching uses equals, so case and whitespace must match
		// exactly.
		if ( vaildParamList != null ) {
			isVaild = vaildParamList.contains(value);
	    }
		return isVaild;
	}
}
