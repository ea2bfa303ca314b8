package com.dorvedex;

/**
 * Document. 프로그레스 이벤트
 */
public interface IDocumentProgress {

    // 처음 작업을 시작한다.
    public void Start(int iTotalRow, int iTotalCol);

    // 문서를 요청한다.
    public void Request();

    // Session 아이디를 받았다.
    public void RcvSessionID(String sid);

    // 전체 페이지 수를 수신했다.
    public void RcvTotalPage(int CompletedRow);

    // 이미지 페이지 번호를 수신한다.
    public void RcvPage(int CompletedRow);

    // 수신된 용량을 표시한다.
    public void RcvStream(int CompletedRow);

    // Stream 수신을 준비한다.
    public void InitStream(int iSize);

    // 이미지 처리를 하고 있다.
    public void DecodingImage();

    // 문서 처리를 완료했다.
    public void End(boolean bChanged, int iTotalRow, String Msg);
}
