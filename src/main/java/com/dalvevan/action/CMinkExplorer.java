/*
 * Lets the user browse storage, tick one or more files and return them to the calling activity.
 * The caller passes a form id and an array of layout, view and drawable resource ids; onCreate
 * maps those onto fields, wires the buttons and list, and shows the starting directory. getDir
 * rebuilds the shared item list that the anonymous adapter, the click handlers and onKeyDown all
 * read, sorting entries with whichever comparator the sort buttons last chose. The OK button
 * returns "formid|path1^path2" with RESULT_OK, or an empty result with RESULT_CANCELED when
 * nothing is ticked.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minkcomm.CMinkLogMan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CMinkExplorer extends Activity
{
	/**
	 * Rows of the current directory; getDir replaces the list wholesale, so ticks are lost on
	 * navigation or re-sort.
	 */
	private List<FileInfo> item = null;
	private ListView lv = null;
	private TextView myPath;
	/**
	 * Top of browsing: no ".." row is shown here and the back key no longer moves up.
	 */
	private String root;
	private String currentPath;
	private String m_sFormId = "";
	/**
	 * Fourteen ids, in the order setResources reads them.
	 */
	private int[] m_nResources = null;
	
	private int r_layout_explorer = -1;
	private int r_layout_explorer_row = -1;
	
	private int r_id_list = -1;
	private int r_id_path = -1;
	private int r_id_button_ok = -1;
	private int r_id_button_alphabetically = -1;
	private int r_id_button_lastDateModified =-1;
	private int r_id_rowtext = -1;
	private int r_id_chk = -1;
	private int r_id_img = -1;
	
	private int r_drawable_explorer_icon_file = -1;
	private int r_drawable_explorer_icon_fold = -1;
	private int r_drawable_explorer_check_dn = -1;
	private int r_drawable_explorer_check_up = -1;

	LayoutInflater m_inflater;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no form id or resource array, so the activity closes at once.
		if (extras == null)
		{
			finish();
			return;
		}

		// 호출Activity로부터 필요한 정보를 가져온다
		m_sFormId = extras.getString("formid");

		m_nResources = extras.getIntArray("resources");

		// With no array, every resource field keeps its -1 default.
		if (m_nResources != null)
			setResources();

		setContentView(r_layout_explorer);

		myPath = (TextView) findViewById(r_id_path);

		// The comparator has to be set before the first getDir, which sorts with it.
		comparator = filecomparatorByAlphabetically;

		//현재 시작 디렉토리를 설정한다
		root = Environment.getExternalStorageDirectory().getParent();

		// The parent of external storage is the start unless storage is mounted, in which case the
		// storage directory itself is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			root = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		//파일선택 버튼을 클릭하면 화면을 종료하며
		//호출한 Activity로 선택한 파일 정보를 전송한다.
		Button btnSelect = (Button) findViewById (r_id_button_ok);
		btnSelect.setOnClickListener(new Button.OnClickListener(){
	        public void onClick(View v) {
	        	String sCheckedFiles = "";
	     
	        	// Directory rows are skipped here; they cannot be ticked from the list anyway,
	        	// since clicking one navigates into it.
	        	for (int i = 0; i < item.size(); i++){
	        		FileInfo fileInfo = item.get(i);
	        		
	        		Boolean b = (Boolean) fileInfo.getChecked();
	        		if (true == b) {
	        			if (fileInfo.getIsDir()) {
	        				continue;
	        			} else {
	        				if (!sCheckedFiles.equals(""))
	        					sCheckedFiles += "^";

	        				sCheckedFiles += fileInfo.getFilePath();
	        			}
	        		}
	        	}
	        	
	    		if (!sCheckedFiles.equals("")) {
	    			Intent it = getIntent();
					// Example: form id "F1" with two ticked files gives "F1|/x/a.txt^/x/b.pdf".
					it.putExtra("result", m_sFormId + "|" + sCheckedFiles); //extra로부터 formid를 추가한다

	    			setResult(RESULT_OK, it);
	    			finish();
	    		} else {
	    			Intent it = getIntent();
	    			it.putExtra("result", "");
	    			
	    			setResult(RESULT_CANCELED, it);
	    			finish();
	    		}
	        }    
	    });
		
		Button btnAlphabeticallySort = (Button) findViewById (r_id_button_alphabetically);
		btnAlphabeticallySort.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				comparator = filecomparatorByAlphabetically;
				// Re-listing the same directory applies the new order, and clears any ticks.
				getDir(currentPath);
			}
		});
		
		Button btnLastDateModifiedSort = (Button) findViewById (r_id_button_lastDateModified);
		btnLastDateModifiedSort.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				comparator = filecomparatorByLastModified ;
				getDir(currentPath);
			}
		});
		
		lv = (ListView) findViewById(r_id_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo fileInfo = item.get(position);
				File sel = new File(fileInfo.getFilePath());

				// Clicking an unreadable directory does nothing; clicking a file flips its tick
				// and redraws the list.
				if (sel.isDirectory()) {
					if(sel.canRead()) {
						getDir(fileInfo.getFilePath());
					}
				}
				else {
					fileInfo.setChecked(!fileInfo.getChecked());
					BaseAdapter ba = (BaseAdapter)lv.getAdapter();
					ba.notifyDataSetChanged();
					
				}
			}
		});
		
		lv.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FileInfo fileInfo = item.get(position);
				View listView;

				// The text is set on both new and recycled rows, and icon and tick are reset
				// below, because a reused view may have shown another entry.
				if (convertView == null) {
					listView = m_inflater.inflate(r_layout_explorer_row, null);
					TextView view = (TextView)listView.findViewById(r_id_rowtext);
					view.setText(fileInfo.getDisplayName());

				} else {
					listView = (View) convertView;

					TextView view = (TextView)listView.findViewById(r_id_rowtext);
					view.setText(fileInfo.getDisplayName());
				}

				ImageView viewChk = (ImageView) listView.findViewById(r_id_chk);
				ImageView viewImg = (ImageView) listView.findViewById(r_id_img);

				// Only files show a tick box; directories, including "..", hide it with INVISIBLE
				// so the row keeps its layout space.
				if (!fileInfo.getIsDir()) {
					viewChk.setVisibility(View.VISIBLE);
					viewImg.setImageResource(r_drawable_explorer_icon_file);
					
					if (fileInfo.getChecked()) {
						viewChk.setImageResource(r_drawable_explorer_check_dn);
					} else {
						viewChk.setImageResource(r_drawable_explorer_check_up);
					}

				} else {
					viewChk.setVisibility(View.INVISIBLE);
					viewImg.setImageResource(r_drawable_explorer_icon_fold);
				}

				return listView;
			}
			@Override
			public long getItemId(int position) {
				// Item ids are not used; clicks look rows up by position.
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return item.get(position);
			}
			@Override
			public int getCount() {
				// Reports zero rows until the first getDir assigns item.
				return (null != item ? item.size() : 0);
			}
		});
		
		// The inflater is set before getDir, which first gives the adapter rows to inflate.
		m_inflater = LayoutInflater.from(this);

		getDir(root);
	}
	
	//파일의 목록을 ArrayList에 담음
	private void getDir(String dirPath) {
		currentPath = dirPath;
		myPath.setText(dirPath);
		
		item = new ArrayList<FileInfo>();

		File f = new File(dirPath);
		// listFiles returns null for unreadable paths or non-directories; an empty array then
		// lists only the ".." row.
		File[] files = f.listFiles();
		if (files == null)
			files = new File[0];
		
		// The ".." entry sits at index 0 below the root, unless the directory has no parent.
		// onKeyDown relies on this to go up.
		if(!dirPath.equals(root) && f.getParent() != null) {
			FileInfo fileInfo = new FileInfo();

			fileInfo.setDisplayName("..");
			fileInfo.setFilePath(f.getParent());
			fileInfo.setIsDir(true);

			item.add(fileInfo);
		}
		
	    // Sorting covers only the child entries, so the ".." row added above stays first.
	    Arrays.sort(files, comparator);
	    
		for (int i=0; i < files.length; i++){
			File file = files[i];

			// Hidden and unreadable entries are left out of the list.
			if(!file.isHidden() && file.canRead()){
				FileInfo fileInfo = new FileInfo();

				fileInfo.setFilePath(file.getPath());
			
				if(file.isDirectory()){
					fileInfo.setDisplayName(file.getName());
					fileInfo.setIsDir(true);
				}
				else{
					fileInfo.setDisplayName(file.getName());
					fileInfo.setIsDir(false);
				}
				item.add(fileInfo);
			}
			
		}

		((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 현재 디렉토리가 최상위 디렉토리가 아니라면
		if (keyCode == KeyEvent.KEYCODE_BACK && !root.equals(currentPath)
				&& new File(currentPath).getParent() != null)
		{
			// 상위 디렉토리로 이동
			getDir(item.get(0).getFilePath());
			
			// The back-key condition matches getDir's test for adding "..", so item 0 is the
			// parent; super is skipped so this press only moves up a level.
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	

	/**
	 * 파일의 정보를 저장하기 위한 내부 클래스
	 *
	 */
	public class FileInfo
	{
		/**
		 * One list row: display name, path, whether it is a directory and whether the user ticked
		 * it.
		 */
		private String _displayName ="";
		private String _filePath = "";
		private String _modifydt = "";

		private boolean _isDir = false;
		private boolean _checked = false;
	
		public String getDisplayName(){
			return _displayName;
		}
		
		public void setDisplayName(String displayName){
			_displayName = displayName;
		}
		
		public String getFilePath(){
			return _filePath;
		}
		
		public void setFilePath(String filePath){
			_filePath = filePath;
		}
		
		public String getModifyDt(){
			return _modifydt;
		}
		
		public void setModifyDt(String modifydt){
			_modifydt = modifydt;
		}
	
		public boolean getIsDir(){
			return _isDir;
		}

		public void setIsDir(boolean isDir){
			_isDir = isDir;
		}
		
		public boolean getChecked(){
			return _checked;
		}

		public void setChecked(boolean checked){
			_checked = checked;
		}	
	}
	
	/**
	 * Current sort order, set in onCreate and swapped by the two sort buttons.
	 */
	Comparator<? super File> comparator;
	
	/**
	 * Both comparators put directories before files; here each group runs oldest first, so files
	 * modified at 100 and 50 ms sort as 50, then 100.
	 */
	Comparator<? super File> filecomparatorByLastModified = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			if (f1.isDirectory()) {
				if (!f2.isDirectory()) {
					return -1;
				} else {
					return Long.valueOf(f1.lastModified()).compareTo(
							f2.lastModified());
				}
			} else {
				if (f2.isDirectory()) {
					return 1;
				} else {
					return Long.valueOf(f1.lastModified()).compareTo(
							f2.lastModified());
				}
			}
		}
	};
	

	Comparator<? super File> filecomparatorByAlphabetically = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			if (f1.isDirectory()) {
				if (!f2.isDirectory()) {
					return -1;
				} else {
					// Names are lowercased before comparing, so "b.txt" sorts after "A.txt".
					return String.valueOf(f1.getName().toLowerCase()).compareTo(f2.getName().toLowerCase());
				}
			} else {
				if (f2.isDirectory()) {
					return 1;
				} else {
					return String.valueOf(f1.getName().toLowerCase()).compareTo(f2.getName().toLowerCase());
				}
			}
		}
	};

	private void setResources()
	{
		try
		{
			CMinkLogMan.WriteT("리소스 배열의 크기는 :: " + m_nResources.length + " 입니다");
			
			// An array shorter than fourteen throws at the first missing index; the catch logs it
			// and finishes the activity.
			r_layout_explorer = m_nResources[0];
			r_layout_explorer_row = m_nResources[1];
			
			r_id_list = m_nResources[2];
			r_id_path = m_nResources[3];
			r_id_button_ok = m_nResources[4];
			r_id_button_alphabetically = m_nResources[5];
			r_id_button_lastDateModified = m_nResources[6];
			r_id_rowtext = m_nResources[7];
			r_id_chk = m_nResources[8];
			r_id_img = m_nResources[9];
			
			r_drawable_explorer_icon_file = m_nResources[10];
			r_drawable_explorer_icon_fold = m_nResources[11];
			r_drawable_explorer_check_dn = m_nResources[12];
			r_drawable_explorer_check_up = m_nResources[13];
		}
		catch (Exception e)
		{
			Log.e("MinkError", "setResources Error : " + e.getMessage());
			finish();
		}
	}
}
