package com.dalvevan.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.minkcomm.CMinkLogMan;

import java.io.File;
import java.io.IOException;

/**
 * Collects a signature and saves it as a PNG under the app's files directory. The caller gets back
 * "formID|fullPath" as the result.
 */
public class SignActivity extends Activity {
	SignatureView mSignatureView;
	Context m_context;
	Boolean m_bInit = false;
	Button mBtnCancel = null;
	Button mBtnClear = null;
	Button mBtnOK = null;
	String mFormID ="";
	String mSignFileName = "";
	String extStorageDirectory;   //서명 그림 파일이 저장되어 있는 경로	
	int nSignDisplayResolution = 0; //0 이면 원본 크기로, 아니면 해당 크기의 정사각형 이미지로 저장
	CSignResourceData mResData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_context = this;
		Intent itt = getIntent();
		String strTempData =null;
		
		// Without "sign_resources" the activity returns before setContentView, so it shows no
		// layout and never finishes itself.
		mResData = (CSignResourceData)itt.getSerializableExtra("sign_resources");

		if( mResData == null)
		{
			return;
		}
		
		//명시적 호출방법 - 아래의 조건이 전송되면 split 의 연산을 통해서 콘텐츠를 제공 한다 
		strTempData = itt.getStringExtra("params");        //call 할때의 메시지 를연결 하여 표시 한다 
		// Expected form is "formID|fileName|size", e.g. "F1|sign1.png|300". Fewer than three
		// fields end the activity with no result before any layout is set.
		if( strTempData != null && strTempData.length() > 0)
		{
			String[]  strSeparate = strTempData.split("\\|");
			if( strSeparate == null)
			{
				CMinkLogMan.WriteE(-121221, "sign 의 param 의 값에 오류가 있습니다 ");
				return;
			}
			if( strSeparate.length < 3)
			{
				CMinkLogMan.WriteE(-121221, "sign 의 param 의 값에 오류가 있습니다 ");
				finish();
				return;
			}
			
			mFormID = strSeparate[0];     //폼의 연결 아이디
			mSignFileName = strSeparate[1];    //서명 저장할 파일명 - 각 아이디별로 저장 아이디를 유니크 하게 지정바랍니다 
			String strDisplayResolution = strSeparate[2];        //서명 단말기에 표시될 해상도 지정 이값이 없으면, 해당 기기의 겉사이즈로 별도의 줄어듬 없이 표시 및 저장됨
			
			if( strDisplayResolution != null && strDisplayResolution.length() > 0 )
			{
				try
				{
					// A non-numeric size is ignored, leaving 0, so the image is saved at the
					// view's own size.
					nSignDisplayResolution = Integer.parseInt(strDisplayResolution);
				}catch(Exception e){}					
			}			
			
		}else
		{
			CMinkLogMan.WriteE(-121221 ,"sign 의 param 의 값이 없습니다 ");
			finish();
			return;
		}

		setContentView(mResData.getLayout());
		initializeControls();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Runs once, after the first focus, when the view has a real width. It sets the height to
		// the width to make the pad square, e.g. width 720 gives height 720.
		if(m_bInit == false && mSignatureView != null ) 
		{
			ViewGroup.LayoutParams params = mSignatureView.getLayoutParams();
			params.height = mSignatureView.getWidth();
			mSignatureView.setLayoutParams(params);
			m_bInit = true;
		}
	}
 
	
	private void initializeControls() {
		
		mSignatureView = (SignatureView)findViewById(mResData.getSignatureView());   //buttonsignatureview
		mBtnCancel = (Button)findViewById(mResData.getBtnCancel());                   //buttoncancel
		mBtnClear = (Button)findViewById(mResData.getBtnReset());                     //buttonreset
		mBtnOK = (Button)findViewById(mResData.getBtnSave());                         //buttonsave

		mBtnCancel.setText(mResData.getStrBtnCancel());
		mBtnClear.setText(mResData.getStrBtnReset());
		mBtnOK.setText(mResData.getStrBtnSave());
		
		mBtnCancel.setOnClickListener(mBtnClickListener);
		mBtnClear.setOnClickListener(mBtnClickListener);
		mBtnOK.setOnClickListener(mBtnClickListener);
		
		TextView titleTextView = (TextView)findViewById(mResData.getTxtMainTitle());
		titleTextView.setText(mResData.getStrMainTitle());
		
		TextView subTextView = (TextView)findViewById(mResData.getTxtSubTitle());        //txtCaptionSub
		subTextView.setText(mResData.getStrSubTitle());
		
		//앱 내부 저장소에 폴더생성
		String strFolderName = mResData.getFileFolder();
		if( strFolderName.length() == 0 )
			strFolderName = "sign";		
		// A folder name that resolves outside the files directory, e.g. "../x", is replaced by
		// "sign".
		if( !isInsideFolder(m_context.getFilesDir().getAbsolutePath(), strFolderName) )
		{
			CMinkLogMan.WriteE(-121221, "sign 의 폴더명에 오류가 있습니다 ");
			strFolderName = "sign";
		}
		
		//앱 내부 파일 경로로 setting
		extStorageDirectory  = m_context.getFilesDir().getAbsolutePath() + "/" + strFolderName;    		
		makeDirectory(strFolderName);
	}
	
	public void makeDirectory(String _strOpFolders)
	{
		File fileData = null;
		
		String strFilePath =extStorageDirectory;
		CMinkLogMan.WriteT("path : " + strFilePath);
		
		 fileData = new File(strFilePath);
			if(!fileData.exists()) 
				fileData.mkdirs();                       //폴더 생성		
		
	}
	
	/**
	 * True only when the child path lies strictly below the base. A child that resolves to the
	 * base itself, such as "" or ".", fails because of the trailing separator. An IOException also
	 * counts as outside.
	 */
	private boolean isInsideFolder(String strBase, String strChild)
	{
		try
		{
			String strBasePath = new File(strBase).getCanonicalPath();
			String strChildPath = new File(strBase, strChild).getCanonicalPath();
			return strChildPath.startsWith(strBasePath + File.separator);
		}catch(IOException e)
		{
			return false;
		}
	}

	public boolean isFileExist(String strFileName)
	{
		String strFileFullPath = extStorageDirectory + "/" + strFileName;
		File fileData = new File(strFileFullPath);
		if(fileData.exists()) 
			return true;
		
		return false;
	}

	private void resultOK(String _strResult)
	{
		// The caller splits this on "|" to match the result to its form, e.g.
		// "F1|/data/.../sign/sign1.png".
		String strContainName = mFormID + "|" + _strResult;
	    Intent itt = getIntent();
	    itt.putExtra("result",strContainName);
	    setResult(RESULT_OK,itt);
        finish();
	}
	
	private View.OnClickListener mBtnClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v)
		{

			if (v.equals(mBtnCancel))
			{
				finish();
			}
			else if (v.equals(mBtnClear))
			{
				mSignatureView.clearSign();
			}
			else if (v.equals(mBtnOK))
			{				

				String strTemp = mSignatureView.getPictureData();
				// The serialized stroke string, including its "W,H" prefix, must be 100 to 3000
				// characters to count as a signature.
				if (strTemp.length() < 100)
				{
					Toast.makeText(getApplicationContext(), mResData.getStrAlertSignShortMsg(), Toast.LENGTH_LONG).show();
					return;
				}
				
				if (strTemp.length() > 3000)   //argument 할수 있는 적정치 제한
				{
					Toast.makeText(getApplicationContext(), mResData.getStrAlertSignLongMsg(), Toast.LENGTH_LONG).show();
					return;
				}

				// The file name is checked against the folder, so a name like "../a.png" is
				// rejected before anything is written.
				if( !isInsideFolder(extStorageDirectory, mSignFileName) )
				{
					CMinkLogMan.WriteE(-121221, "sign 의 param 의 값에 오류가 있습니다 ");
					return;
				}

				//파일 존재 유무 체크
				if( isFileExist(mSignFileName) )
				{
					CMinkLogMan.WriteT(mSignFileName +"은 중복된 이름입니다. 일단 저장 ");
				}
				
				String strImageFullPathName = extStorageDirectory + "/" + mSignFileName;
				strTemp = mSignatureView.makeSignatureImage(strImageFullPathName, nSignDisplayResolution);
				//strTemp 가 체크 되면 이미지 저장 실패임
				if( !strTemp.isEmpty() )
				{
					Toast.makeText(getApplicationContext(), strTemp, Toast.LENGTH_LONG).show();
					return;
				}
				
				strTemp = strImageFullPathName;
                resultOK(strTemp );
                return;
			}

		}//end of onclick 	
	};//end of click event 	
	
	
	
}
