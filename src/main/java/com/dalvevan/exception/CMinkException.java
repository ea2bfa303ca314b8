package com.dalvevan.exception;

/**
 * Checked exception that carries a numeric code in addition to its message.
 */
public class CMinkException extends Exception {
    private static final long serialVersionUID = -8540990817037713548L;
    
    /**
     * 예외의 핵심 코드
     */
    protected long m_lCode = 0;
    
    /**
     * 생성자.
     * @param lCode 코드
     * @param sMessage 예외 메세지
     */
    public CMinkException(long lCode, String sMessage) {
        super(sMessage);
        this.m_lCode = lCode;
    }
    
    /**
     * getter
     * @return m_lCode
     */
    public long getCode() {
        return this.m_lCode;
    }
    
    

}
