/*
 * Mutable holder for one file-list entry: a name, path, modification text, size and directory and
 * checked flags. The constructor starts the strings as empty and the flags as false, so getters
 * return null only after a setter was given null.
 */
package com.dalvevan.file;

public class FileInfo {
	private String	_displayName;
	private String	_filePath;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String	_modifydt;
	private long	_size;
	private boolean _isDir;
	private boolean _checked;
	
	public FileInfo(){
		_displayName = "";
		_filePath = "";
		_modifydt = "";
		_size = 0;
		_isDir = false;
		_checked = false;
	}
	
	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String _name) {
		this._displayName = _name;
	}

	public String getFilePath() {
		return _filePath;
	}

	public void setFilePath(String _path) {
		this._filePath = _path;
	}

	public String getModifyDt() {
		return _modifydt;
	}

	public void setModifyDt(String _modifydt) {
		this._modifydt = _modifydt;
	}

	public long getSize() {
		return _size;
	}

	public void setSize(long _size) {
		this._size = _size;
	}

	public boolean getIsDir() {
		return _isDir;
	}

	public void setIsDir(boolean _isDir) {
		this._isDir = _isDir;
	}

	public boolean getChecked() {
		return _checked;
	}

	public void setChecked(boolean _checked) {
		this._checked = _checked;
	}
	
}
