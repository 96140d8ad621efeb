/*
 * Counts each character in the range U+4E00 to U+9FA5 as 1 and any other as 0.5, then rounds up:
 * "a中" gives 1.5, then 2.0.
 */
package com.syviria.dreammoments.util;

public class StringUtil {

	public static double getLength(String str){
	    
	    double length = 0.0f;
	        for (int i = 0; i < str.length(); i++) {
	         String temp = str.substring(i, i+1);
	         if(temp.matches("[\u4E00-\u9FA5]")){
	          length += 1;
	         } else {
	          length += 0.5;
	         }
	        }
	        return (double) Math.ceil(length);
	    
	    }
	
}
