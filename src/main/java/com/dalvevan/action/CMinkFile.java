package com.dalvevan.action;

import android.content.Context;

import com.dalvevan.file.FileInfo;
import com.minkcomm.CMinkLogMan;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * File helpers for the mink actions: deleting a path with everything under it, and listing a
 * folder as FileInfo entries.
 */
public class CMinkFile {

	/**
	 * Deletes the file or folder at sPath; a folder goes with everything in it. A missing path is
	 * left alone.
	 */
	public static void deletePaths(String sPath) {
		if (sPath == null || sPath.length() == 0) return;
		deleteRecursive(new File(sPath));
	}

	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		if (file.exists() && !file.delete()) {
			CMinkLogMan.WriteT("CMinkFile delete fail : " + file.getPath());
		}
	}

	/**
	 * The folders and files directly in sPath, each with its name, absolute path, modification time
	 * (yyyyMMddHHmmss), size and whether it is a folder. Null when sPath is no folder.
	 */
	public static ArrayList<FileInfo> getFileList(Context context, String sPath) {
		File dir = new File(sPath);
		File[] files = dir.listFiles();
		if (files == null) return null;

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (File file : files) {
			FileInfo info = new FileInfo();
			info.setDisplayName(file.getName());
			info.setFilePath(file.getAbsolutePath());
			info.setModifyDt(format.format(new Date(file.lastModified())));
			info.setSize(file.length());
			info.setIsDir(file.isDirectory());
			list.add(info);
		}
		return list;
	}
}
