/*
 * Interface used as a namespace: it groups serializable holder classes of int values for the file
 * browser, its list cells, the upload dialog and the upload list. It also holds thumbnail sizes, a
 * camera folder name and message codes for upload progress and directory browsing. Nested classes
 * of an interface are implicitly public and static, and its fields are implicitly public static
 * final. Settings is the only part with mutable shared state.
 */
package com.calralix.ext.app.mink.uploader;

import java.io.Serializable;

public interface MiCFileManagerDefine {
	
	/**
	 * Seven int values for one list cell; each is 0 until its setter is called. Being
	 * Serializable, an instance can be put into an Intent extra and read back with
	 * getSerializableExtra.
	 */
	class CellFileBrowserResources implements Serializable {
		private	int		cellChkIcon;
		private int 	cellIcon;
		private int 	cellInfo;
		private int 	cellText;
		private int 	chkIconDn;
		private int 	chkIconUp;
		private int 	layout;
		public int getCellChkIcon() {
			return cellChkIcon;
		}
		public int getCellIcon() {
			return cellIcon;
		}
		public int getCellInfo() {
			return cellInfo;
		}
		public int getCellText() {
			return cellText;
		}
		public int getChkIconDn() {
			return chkIconDn;
		}
		public int getChkIconUp() {
			return chkIconUp;
		}
		public int getLayout() {
			return layout;
		}
		public void setCellChkIcon(int cellChkIcon) {
			this.cellChkIcon = cellChkIcon;
		}
		public void setCellIcon(int cellIcon) {
			this.cellIcon = cellIcon;
		}
		public void setCellInfo(int cellInfo) {
			this.cellInfo = cellInfo;
		}
		public void setCellText(int cellText) {
			this.cellText = cellText;
		}
		public void setChkIconDn(int chkIconDn) {
			this.chkIconDn = chkIconDn;
		}
		public void setChkIconUp(int chkIconUp) {
			this.chkIconUp = chkIconUp;
		}
		public void setLayout(int layout) {
			this.layout = layout;
		}
		
		
	}
		
	/**
	 * Thirteen int values for the browser screen. Several fields start with a capital letter, but
	 * each one still has its own getter and setter, e.g. getLayout returns Layout.
	 */
	class FileBrowserResources implements Serializable {
		
		private	int		DrectoryButtons;
		private	int		iconFile;
		private	int		iconFolder;
		private	int		iconHome;
		private	int		iconMoveLeft;
		private	int		iconMoveRight;
		private	int		iconSDCard;
		private	int		Layout;
		private	int		LinearEmpty;
		private	int		ListView;
		private	int		MimeTypes;
		private	int		ProgressBar;
		private	int		TextEmpty;
		public int getDrectoryButtons() {
			return DrectoryButtons;
		}
		public int getIconFile() {
			return iconFile;
		}
		public int getIconFolder() {
			return iconFolder;
		}
		public int getIconHome() {
			return iconHome;
		}
		public int getIconMoveLeft() {
			return iconMoveLeft;
		}
		public int getIconMoveRight() {
			return iconMoveRight;
		}
		public int getIconSDCard() {
			return iconSDCard;
		}
		public int getLayout() {
			return Layout;
		}
		public int getLinearEmpty() {
			return LinearEmpty;
		}
		public int getListView() {
			return ListView;
		}
		public int getMimeTypes() {
			return MimeTypes;
		}
		public int getProgressBar() {
			return ProgressBar;
		}
		public int getTextEmpty() {
			return TextEmpty;
		}
		public void setDrectoryButtons(int drectoryButtons) {
			DrectoryButtons = drectoryButtons;
		}
		public void setIconFile(int iconFile) {
			this.iconFile = iconFile;
		}
		public void setIconFolder(int iconFolder) {
			this.iconFolder = iconFolder;
		}
		public void setIconHome(int iconHome) {
			this.iconHome = iconHome;
		}
		public void setIconMoveLeft(int iconMoveLeft) {
			this.iconMoveLeft = iconMoveLeft;
		}
		public void setIconMoveRight(int iconMoveRight) {
			this.iconMoveRight = iconMoveRight;
		}
		public void setIconSDCard(int iconSDCard) {
			this.iconSDCard = iconSDCard;
		}
		public void setLayout(int layout) {
			Layout = layout;
		}
		public void setLinearEmpty(int linearEmpty) {
			LinearEmpty = linearEmpty;
		}
		public void setListView(int listView) {
			ListView = listView;
		}
		public void setMimeTypes(int mimeTypes) {
			MimeTypes = mimeTypes;
		}
		public void setProgressBar(int progressBar) {
			ProgressBar = progressBar;
		}
		public void setTextEmpty(int textEmpty) {
			TextEmpty = textEmpty;
		}
		
	}
	
	/**
	 * Four int values that an upload dialog reads to show its file-missing, uploading, completed
	 * and OK texts.
	 */
	class FileUploadDialog  implements Serializable {
		
		private int local_file_not_exist;
		private int local_file_upload;
		private int local_file_upload_complete;
		private int local_ok;
		
		public int getLocal_file_not_exist() {
			return local_file_not_exist;
		}
		public int getLocal_file_upload() {
			return local_file_upload;
		}
		public int getLocal_file_upload_complete() {
			return local_file_upload_complete;
		}
		public int getLocal_ok() {
			return local_ok;
		}
		public void setLocal_file_not_exist(int local_file_not_exist) {
			this.local_file_not_exist = local_file_not_exist;
		}
		public void setLocal_file_upload(int local_file_upload) {
			this.local_file_upload = local_file_upload;
		}
		public void setLocal_file_upload_complete(int local_file_upload_complete) {
			this.local_file_upload_complete = local_file_upload_complete;
		}
		public void setLocal_ok(int local_ok) {
			this.local_ok = local_ok;
		}
		
	}
	
	/**
	 * Button, layout, list and text values for the upload selection screen.
	 */
	class FileUploadList  implements Serializable {
		private	int		btnCancel;
		private	int		btnSelection;
		private	int		btnSend;
		
		private	int		layout;
		private	int		ListView;
		private int 	strFileCamera;
		private int 	strFileChoose;
		private int 	strFileFolderSearch;
		private int 	strFileGallerySearch;
		private int 	strFileLimitMaxNumber;
		private int 	strFileNoSelect;
		private int 	strFileSend;
		public int getBtnCancel() {
			return btnCancel;
		}
		public int getBtnSelection() {
			return btnSelection;
		}
		public int getBtnSend() {
			return btnSend;
		}
		public int getLayout() {
			return layout;
		}
		public int getListView() {
			return ListView;
		}
		public int getStrFileCamera() {
			return strFileCamera;
		}
		public int getStrFileChoose() {
			return strFileChoose;
		}
		public int getStrFileFolderSearch() {
			return strFileFolderSearch;
		}
		public int getStrFileGallerySearch() {
			return strFileGallerySearch;
		}
		public int getStrFileLimitMaxNumber() {
			return strFileLimitMaxNumber;
		}
		public int getStrFileNoSelect() {
			return strFileNoSelect;
		}
		public int getStrFileSend() {
			return strFileSend;
		}
		public void setBtnCancel(int btnCancel) {
			this.btnCancel = btnCancel;
		}
		public void setBtnSelection(int btnSelection) {
			this.btnSelection = btnSelection;
		}
		public void setBtnSend(int btnSend) {
			this.btnSend = btnSend;
		}
		public void setLayout(int layout) {
			this.layout = layout;
		}
		public void setListView(int listView) {
			ListView = listView;
		}
		public void setStrFileCamera(int strFileCamera) {
			this.strFileCamera = strFileCamera;
		}
		public void setStrFileChoose(int strFileChoose) {
			this.strFileChoose = strFileChoose;
		}
		public void setStrFileFolderSearch(int strFileFolderSearch) {
			this.strFileFolderSearch = strFileFolderSearch;
		}
		public void setStrFileGallerySearch(int strFileGallerySearch) {
			this.strFileGallerySearch = strFileGallerySearch;
		}
		public void setStrFileLimitMaxNumber(int strFileLimitMaxNumber) {
			this.strFileLimitMaxNumber = strFileLimitMaxNumber;
		}
		public void setStrFileNoSelect(int strFileNoSelect) {
			this.strFileNoSelect = strFileNoSelect;
		}
		public void setStrFileSend(int strFileSend) {
			this.strFileSend = strFileSend;
		}

		
	}
	
	/**
	 * These fields need no final keyword: as interface fields they are already public static final
	 * constants, and assigning to them does not compile.
	 */
	static int   bitmapoptionsize           = 16;
	// 썸네일 크기
	static int   thumbnailWidth 			= 56;
	static int   thumbnailHeight 			= 52;
	
	static String CAMERA_IMG_SAVE_FOLDER    = "DCIM";
		
	static int UPLOAD_FILE_SHOW_PROGRESS = 7000;
	/**
	 * Derived from the show code, so it is 7001.
	 */
	static int UPLOAD_FILE_HIDE_PROGRESS = UPLOAD_FILE_SHOW_PROGRESS + 1;
	/**
	 * The progress and result codes sit in separate ranges, 3000 to 7001, so a single handler can
	 * tell them apart from the 500 to 503 browsing messages.
	 */
	static int UPLOAD_FILE_LOADING       = 6000;
	static int UPLOAD_FILE_SEND          = 3000;
	static int UPLOAD_FILE_SUCCESS       = 4000;
	static int UPLOAD_FILE_FAIL          = 4004;

	static int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
	static int MESSAGE_SET_PROGRESS            = 501;
	static int MESSAGE_ICON_CHANGED			   = 502;
	static int MESSAGE_OPTIONMENU_SHOW         = 503;
	/**
	 * 6001 sits just after UPLOAD_FILE_LOADING (6000).
	 */
	static int UPLOAD_FILE_WAIT_ATTACHID 	   = 6001;
	 
	/**
	 * As a nested class, Settings is implicitly public static. Its field is a class field, not an
	 * interface field, so it stays mutable. The default is 3.
	 */
	class Settings    {
		static int limit_file_number = 3;

		public static int getLimitFileNumber() {
			return limit_file_number;
		}

		/**
		 * Changes the limit for every user in the process, because the field is static.
		 */
		public static void setLimitFileNumber(int limit_file_number) {
			Settings.limit_file_number = limit_file_number;
		}
	}
}
