package com.dalvevan.uploader;

import java.io.Serializable;

public interface CFileManagerDefine {
    
    final String CAMERA_IMG_SAVE_FOLDER = "DCIM";
    
    // celllayout
    final int thumbnailWidth = 56;
    final int thumbnailHeight = 52;
    // bitmap decoding option size
    final int bitmapoptionsize = 16;

    static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    static final int MESSAGE_SET_PROGRESS = 501;
    static final int MESSAGE_ICON_CHANGED = 502;
    static final int MESSAGE_OPTIONMENU_SHOW = 503;
    
    static final int UPLOAD_FILE_SEND = 3000;
    static final int UPLOAD_FILE_SUCCESS = 4000;
    static final int UPLOAD_FILE_FAIL = 4004;
    static final int UPLOAD_FILE_LOADING = 6000;
    static final int UPLOAD_FILE_WAIT_ATTACHID = 6001;
    static final int UPLOAD_FILE_SHOW_PROGRESS = 7000;
    static final int UPLOAD_FILE_HIDE_PROGRESS = 7001;
    
    
    
    class Settings {
        static int limit_file_number = 3;
        
        public static void setLimitFileNumber(int limit_num){
            limit_file_number = limit_num;
        }
        
        public static int getLimitFileNumber(){
            return limit_file_number;
        }
        
    }
    
    class FileUploadDialog implements Serializable {

        private int local_file_upload;
        private int local_file_upload_complete;
        private int local_file_not_exist;
        private int local_ok;
        
        public int getLocal_ok() {
            return local_ok;
        }
        public void setLocal_ok(int local_ok) {
            this.local_ok = local_ok;
        }
        public int getLocal_file_upload() {
            return local_file_upload;
        }
        public void setLocal_file_upload(int local_file_upload) {
            this.local_file_upload = local_file_upload;
        }
        public int getLocal_file_upload_complete() {
            return local_file_upload_complete;
        }
        public void setLocal_file_upload_complete(int local_file_upload_complete) {
            this.local_file_upload_complete = local_file_upload_complete;
        }
        public int getLocal_file_not_exist() {
            return local_file_not_exist;
        }
        public void setLocal_file_not_exist(int local_file_not_exist) {
            this.local_file_not_exist = local_file_not_exist;
        }
        
        
    }
        class FileUploadList implements Serializable {

            private int layout;
            
            private int ListView;
            private int btnSelection; //  선택 버튼 
            private int btnSend; // 전송 버튼
            private int btnCancel; //  취소 버튼
            
            private int strFileSend;
            private int strFileNoSelect;
            private int strFileLimitMaxNumber;
            private int strFileGallerySearch;
            private int strFileFolderSearch ;
            private int strFileCamera;
            private int strFileChoose;
            
            
            
            public int getLayout() {
                return layout;
            }
            public void setLayout(int layout) {
                this.layout = layout;
            }
            public int getListView() {
                return ListView;
            }
            public void setListView(int listView) {
                ListView = listView;
            }
            public int getBtnSelection() {
                return btnSelection;
            }
            public void setBtnSelection(int btnSelection) {
                this.btnSelection = btnSelection;
            }
            public int getBtnSend() {
                return btnSend;
            }
            public void setBtnSend(int btnSend) {
                this.btnSend = btnSend;
            }
            public int getBtnCancel() {
                return btnCancel;
            }
            public void setBtnCancel(int btnCancel) {
                this.btnCancel = btnCancel;
            }
            public int getStrFileSend() {
                return strFileSend;
            }
            public void setStrFileSend(int strFileSend) {
                this.strFileSend = strFileSend;
            }
            public int getStrFileNoSelect() {
                return strFileNoSelect;
            }
            public void setStrFileNoSelect(int strFileNoSelect) {
                this.strFileNoSelect = strFileNoSelect;
            }
            public int getStrFileLimitMaxNumber() {
                return strFileLimitMaxNumber;
            }
            public void setStrFileLimitMaxNumber(int strFileLimitMaxNumber) {
                this.strFileLimitMaxNumber = strFileLimitMaxNumber;
            }
            public int getStrFileGallerySearch() {
                return strFileGallerySearch;
            }
            public void setStrFileGallerySearch(int strFileGallerySearch) {
                this.strFileGallerySearch = strFileGallerySearch;
            }
            public int getStrFileFolderSearch() {
                return strFileFolderSearch;
            }
            public void setStrFileFolderSearch(int strFileFolderSearch) {
                this.strFileFolderSearch = strFileFolderSearch;
            }
            public int getStrFileCamera() {
                return strFileCamera;
            }
            public void setStrFileCamera(int strFileCamera) {
                this.strFileCamera = strFileCamera;
            }
            public int getStrFileChoose() {
                return strFileChoose;
            }
            public void setStrFileChoose(int strFileChoose) {
                this.strFileChoose = strFileChoose;
            }
            
        }

        class CellFileBrowserResources implements Serializable {
            private int layout;
            private int cellIcon;   
            private int chkIconDn; // 체크박스 해제상태
            private int chkIconUp; // 체크박스 체크상태
            private int cellText;
            private int cellInfo;
            private int cellChkIcon;
            
            
            public int getLayout() {
                return layout;
            }
            public void setLayout(int layout) {
                this.layout = layout;
            }
            public int getCellIcon() {
                return cellIcon;
            }
            public void setCellIcon(int cellIcon) {
                this.cellIcon = cellIcon;
            }
            public int getChkIconDn() {
                return chkIconDn;
            }
            public void setChkIconDn(int chkIconDn) {
                this.chkIconDn = chkIconDn;
            }
            public int getChkIconUp() {
                return chkIconUp;
            }
            public void setChkIconUp(int chkIconUp) {
                this.chkIconUp = chkIconUp;
            }
            public int getCellText() {
                return cellText;
            }
            public void setCellText(int cellText) {
                this.cellText = cellText;
            }
            public int getCellInfo() {
                return cellInfo;
            }
            public void setCellInfo(int cellInfo) {
                this.cellInfo = cellInfo;
            }
            public int getCellChkIcon() {
                return cellChkIcon;
            }
            public void setCellChkIcon(int cellChkIcon) {
                this.cellChkIcon = cellChkIcon;
            }
            
            

        }
    
    
    class FileBrowserResources implements Serializable {

        private int Layout;
        private int LinearEmpty;
        private int iconFolder;
        private int iconFile;
        private int iconHome;
        private int iconSDCard;
        private int iconMoveLeft;
        private int iconMoveRight;
        
        private int TextEmpty;
        private int ProgressBar;
        private int ListView;
        private int DrectoryButtons;
        
        private int MimeTypes;  // 확장자명 
        
        
        public int getLayout() {
            return Layout;
        }
        public void setLayout(int layout) {
            this.Layout = layout;
        }
        public int getLinearEmpty() {
            return LinearEmpty;
        }
        public void setLinearEmpty(int linearEmpty) {
            this.LinearEmpty = linearEmpty;
        }
        public int getIconFolder() {
            return iconFolder;
        }
        public void setIconFolder(int iconFolder) {
            this.iconFolder = iconFolder;
        }
        public int getIconFile() {
            return iconFile;
        }
        public void setIconFile(int iconFile) {
            this.iconFile = iconFile;
        }
        public int getIconHome() {
            return iconHome;
        }
        public void setIconHome(int iconHome) {
            this.iconHome = iconHome;
        }
        public int getIconSDCard() {
            return iconSDCard;
        }
        public void setIconSDCard(int iconSDCard) {
            this.iconSDCard = iconSDCard;
        }
        public int getIconMoveLeft() {
            return iconMoveLeft;
        }
        public void setIconMoveLeft(int iconMoveLeft) {
            this.iconMoveLeft = iconMoveLeft;
        }
        public int getIconMoveRight() {
            return iconMoveRight;
        }
        public void setIconMoveRight(int iconMoveRight) {
            this.iconMoveRight = iconMoveRight;
        }
        public int getTextEmpty() {
            return TextEmpty;
        }
        public void setTextEmpty(int textEmpty) {
            this.TextEmpty = textEmpty;
        }
        public int getProgressBar() {
            return ProgressBar;
        }
        public void setProgressBar(int progressBar) {
            this.ProgressBar = progressBar;
        }
        public int getListView() {
            return ListView;
        }
        public void setListView(int listView) {
            this.ListView = listView;
        }
        public int getDrectoryButtons() {
            return DrectoryButtons;
        }
        public void setDrectoryButtons(int drectoryButtons) {
            this.DrectoryButtons = drectoryButtons;
        }
        public int getMimeTypes() {
            return MimeTypes;
        }
        public void setMimeTypes(int mimeTypes) {
            MimeTypes = mimeTypes;
        }
        
        
        
    }
}
