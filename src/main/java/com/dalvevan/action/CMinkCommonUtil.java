package com.dalvevan.action;

import com.calralix.core.jcore.MyBuilderCoreView;

import java.io.File;

/**
 * Helpers shared by the mink actions.
 */
public class CMinkCommonUtil {

	/**
	 * Deletes the temporary files the actions leave in the Work folder (names that start with
	 * "tmp_", as the gallery names an unnamed pick).
	 */
	public static void deleteTempFile() {
		File[] files = new File(MyBuilderCoreView.GetLocalDir() + "/Work/").listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isFile() && file.getName().startsWith("tmp_")) {
				file.delete();
			}
		}
	}
}
