package com.dalvevan.exception;

/**
 * Network subtype. It adds nothing beyond its parent's code and message.
 */
public class CNetworkException extends CMinkException {
    private static final long serialVersionUID = -6409326724421656130L;

    /**
     * 생성자.
     * @param lCode 코드
     * @param sMessage 예외 메세지
     */
    public CNetworkException(long lCode, String sMessage) {
        super(lCode, sMessage);
    }

}
