/*
 * Opens a path through a new MemFile in the given mode (1 when none is given) and reports whether
 * its file is a regular file; the latest MemFile stays reachable through getProbe.
 */
package app.file;

import com.calralix.core.def.RunDefs;

import app.common.MemFile;

public class FileProbe implements RunDefs {

	public String path;
	
	public int mode;
	
	public MemFile probe;
	
	public boolean strict;
	
	{ path = ""; mode = 0; }

	public FileProbe(boolean isFile) {
		 strict = isFile;
	}
	
	public MemFile getProbe() {
		return probe;
	}
	
	public boolean checkFile(String path) {
		return checkFile(path, 1);
	}
	
	public boolean checkFile(String path, int mode) {
		probe = new MemFile();
		probe.open(path,mode);
		return probe.getFile().isFile();
	}
	
	public void reset() {}
}
