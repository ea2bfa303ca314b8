/*
 * Checked exception that carries an integer error code alongside its message, read back through
 * getCode.
 */
package com.dorvedex;

public class DocumentException extends Exception {
    int nCode;
    
    public int getCode() {
    	return nCode;
    }
    
    public DocumentException(int nErrorCode, String strMessage)
    {
        super(strMessage);
        nCode = nErrorCode;
    }

}
