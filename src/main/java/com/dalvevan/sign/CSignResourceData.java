/*
 * Holds a set of int values and strings (layout, title and button ids, their labels, alert
 * messages, a folder path) plus an init flag, each read and written through a plain getter and
 * setter with no checks or logic. The class is Serializable and every field is an int, String or
 * boolean, so a whole instance serializes; with no serialVersionUID declared, the runtime derives
 * one from the class shape, so adding or renaming fields changes that id.
 */
package com.dalvevan.sign;

import java.io.Serializable;

public class CSignResourceData implements Serializable {

    /**
     * Fields are package-private, so code in com.dalvevan.sign can read or write them without the
     * accessors; int fields default to 0 and String fields to null until set.
     */
    int Layout;
    int txtMainTitle;
    int txtSubTitle;
    int btnSave;
    int btnReset;
    int btnCancel;
    int mSignatureView;
    String strMainTitle;
    String strSubTitle;
    String fileFolder;
    /**
     * False until setInit(true) is called; nothing in this class sets it.
     */
    boolean m_bInit;
    String strAlertSignShortMsg;
    String strAlertSignLongMsg;
    String strBtnCancel;
    String strBtnReset;
    String strBtnSave;

    public String getStrBtnCancel() {
        return strBtnCancel;
    }

    public void setStrBtnCancel(String strBtnCancel) {
        this.strBtnCancel = strBtnCancel;
    }

    public String getStrBtnReset() {
        return strBtnReset;
    }

    public void setStrBtnReset(String strBtnReset) {
        this.strBtnReset = strBtnReset;
    }

    public String getStrBtnSave() {
        return strBtnSave;
    }

    public void setStrBtnSave(String strBtnSave) {
        this.strBtnSave = strBtnSave;
    }

    public String getStrAlertSignShortMsg() {
        return strAlertSignShortMsg;
    }

    public void setStrAlertSignShortMsg(String strAlertSignShortMsg) {
        this.strAlertSignShortMsg = strAlertSignShortMsg;
    }

    public String getStrAlertSignLongMsg() {
        return strAlertSignLongMsg;
    }

    public void setStrAlertSignLongMsg(String strAlertSignLongMsg) {
        this.strAlertSignLongMsg = strAlertSignLongMsg;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public void setFileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
    }

    /**
     * Exposed under the name SignatureView, while the backing field is mSignatureView.
     */
    public int getSignatureView() {
        return mSignatureView;
    }

    public void setSignatureView(int mSignatureView) {
        this.mSignatureView = mSignatureView;
    }

    public boolean isInit() {
        return m_bInit;
    }

    public void setInit(boolean m_bInit) {
        this.m_bInit = m_bInit;
    }

    public int getBtnCancel() {
        return btnCancel;
    }

    public void setBtnCancel(int btnCancel) {
        this.btnCancel = btnCancel;
    }

    public int getBtnReset() {
        return btnReset;
    }

    public void setBtnReset(int btnReset) {
        this.btnReset = btnReset;
    }

    public int getBtnSave() {
        return btnSave;
    }

    public void setBtnSave(int btnSave) {
        this.btnSave = btnSave;
    }

    public int getTxtMainTitle() {
        return txtMainTitle;
    }

    public void setTxtMainTitle(int txtMainTitle) {
        this.txtMainTitle = txtMainTitle;
    }

    public int getTxtSubTitle() {
        return txtSubTitle;
    }

    public void setTxtSubTitle(int txtSubTitle) {
        this.txtSubTitle = txtSubTitle;
    }

    public int getLayout() {
        return Layout;
    }

    /**
     * The parameter is lowercase and the field is the capitalized Layout, so no this. prefix is
     * needed; giving both the same name without adding this. would make the assignment write the
     * parameter to itself.
     */
    public void setLayout(int layout) {
        Layout = layout;
    }

    public String getStrMainTitle() {
        return strMainTitle;
    }

    public void setStrMainTitle(String strMainTitle) {
        this.strMainTitle = strMainTitle;
    }

    public String getStrSubTitle() {
        return strSubTitle;
    }

    public void setStrSubTitle(String strSubTitle) {
        this.strSubTitle = strSubTitle;
    }
}
