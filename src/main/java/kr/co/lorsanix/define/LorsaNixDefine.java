/*
 * Empty public class with no fields, methods or constants.
 */
package kr.co.lorsanix.define;

public class LorsaNixDefine {
	
}
