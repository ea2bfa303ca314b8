/*
 * Tracks per-page state for one document (downloaded flag, zoom scale and x/y position) and stores
 * it as text under a folder named by a CRC32 of the document URL. Initialize clears the state,
 * derives that client ID and loads root/ID/Profile.txt if it exists. Write saves the same format
 * back. setTotalPage builds unread entries for a new page count, and the range helpers use the
 * downloaded flags to choose pages that still need fetching. isReceivedPage and the range helpers
 * take 1-based page numbers, while the setPage setters take 0-based list indexes.
 */
package com.dorvedex;

import android.os.Handler;

import com.minkcomm.CMinkLogMan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.CRC32;

public class DocumentProfile {

    /**
     * State for one page, where list index = page number - 1.
     */
    class Profile
    {
    	public boolean	mbDownloaded;
    	public float	mfScale;
    	public float	mfX;
    	public float	mfY;
    	
    	public Profile(boolean bDownloaded, float	fScale, float fX,	float fY) {
    		mbDownloaded	= bDownloaded; 	
    		mfScale			= fScale; 
    		mfX				= fX;
    		mfY				= fY;
    	}
    }

    String		msRootDir;
    String		msDocumentURL;
    String		msMinkURL;
    String		msServerID;					// ServerID
    int			mnTotalPage;				// Total Page
    char		mcType;						// Document Type
    ArrayList<Profile>	mlstProfile;
    /**
     * CRC32 of the document URL, used as the subfolder name under msRootDir; 0 after Reset.
     */
    long		mlClientID;					// Client ID
    /**
     * Initialize replaces this only when given a positive scale.
     */
    int			mnBitmapScale = 800;
    Handler		mHandler;
    String		msSvcName;
 
    public DocumentProfile(String strRootDir, String strMinkURL, Handler handler) {
    	msRootDir		= strRootDir;
    	mlstProfile		= new ArrayList<Profile>(3);
    	mlClientID		= 0;
    	msServerID		= null;
    	mnTotalPage		= 0;
    	msMinkURL 		= strMinkURL;
    	mHandler 		= handler;
    	msSvcName 		= "minkSvc";
    }

    public DocumentProfile(String strRootDir, String strMinkURL, Handler handler, String strSvcName) {
    	msRootDir		= strRootDir;
    	mlstProfile		= new ArrayList<Profile>(3);
    	mlClientID		= 0;
    	msServerID		= null;
    	mnTotalPage		= 0;
    	msMinkURL 		= strMinkURL;
    	mHandler 		= handler;
    	msSvcName 		= strSvcName;
    }

    /**
     * @return msMinkURL
     */
    public String getMinkURL() {
        return msMinkURL;
    }
    
    public void setMinkURL(String strMinkURL) {
        msMinkURL = strMinkURL;
    }
    
    public String getDocumentURL()
    {
    	return msDocumentURL;
    }
    
    public String getRootDir()
    {
    	return msRootDir;
    }
    
    public char getRequestType()
    {
    	return mcType;
    }
        
    /**
     * @return mHandler
     */
    public Handler getHandler() {
        return mHandler;
    }

    public String getSvcName() {
        return msSvcName;
    }

    public void setSvcName(String svcName) {
        msSvcName = svcName;
    }
    
	public void setBitmapScale(int nScale) {
		mnBitmapScale = nScale;
	}
	
	public int getBitmapScale() {
		return mnBitmapScale;
	}
    
	/**
	 * Counts list entries, not mnTotalPage, so a Read from a short file reports only the pages it
	 * actually loaded.
	 */
	public int getTotalPage() {
		synchronized(this) {
			return mlstProfile != null ? mlstProfile.size() : 0;
		}
	}
		
	/**
	 * Returns one path per page, with an empty string for pages not yet downloaded; for example, a
	 * downloaded first page with client ID 123 gives "root/123/01_ThumNail.png".
	 */
	public ArrayList<String> getThumbnailArrayList() {
		ArrayList<String>	vArray 		= new ArrayList<String>();
		
		synchronized(this) {			
			String	strDir		= String.format("%s/%d", getRootDir(), mlClientID);
			int		nIndex		= 0;
			
			for(Profile profile : mlstProfile) {
				String	strThumbnailFilePath;
				
				if ( profile.mbDownloaded )		strThumbnailFilePath = String.format("%s/%02d_ThumNail.png", strDir, nIndex + 1);
				else							strThumbnailFilePath = "";
				
				vArray.add(strThumbnailFilePath);
				
				nIndex++;
			}
		}
		
		return vArray;
	}
	
	/**
	 * Returns the last page that is not downloaded within the window of nPageCount pages starting
	 * at 1-based nPage, or 0 if every page in it is downloaded. For example, with pages 3, 5 and 7
	 * unread, nPage=3 and nPageCount=4 give nIndex=2: page 3 (3-2=1) and page 5 (5-2=3) fit, page
	 * 7 (7-2=5>4) stops the loop, so the result is 5. An empty list returns nPageCount unchanged.
	 */
	public int getNextMaxPage(int nPage, int nPageCount) {
		synchronized(this) {
			int nTotalPage 	= mlstProfile.size();
			int nIndex 		= nPage-1;
			int nMaxPage 	= 0;
			 
			if ( nTotalPage == 0 ) {
				nMaxPage = nPageCount;
			} else {
				for(int i=nIndex;i<nTotalPage;i++) {
					if ( !mlstProfile.get(i).mbDownloaded ) {
						// Downloaded pages never reach this test, so they neither stop the scan
						// nor move the result.
						if ((i + 1) - nIndex > nPageCount )	break; 
						
						nMaxPage = i + 1;
					}
				}
			}
			
			return nMaxPage;
		}
	}
	
	/**
	 * Finds the first unread 1-based page in nStartPage..nEndPage, or nEndPage+1 if all of them
	 * are read. For example, with pages 2 and 3 read and page 4 unread, the range 2..5 returns 4.
	 * nEndPage must not exceed the list size, or get throws.
	 */
	public int getMinStartPage(int nStartPage, int nEndPage) {
		synchronized(this) {
			int nMinStartPage = nStartPage;
			if ( mlstProfile.size() == 0 ) 	nMinStartPage = nStartPage;
			else {
				nMinStartPage = 0;
				
				for(int i=nStartPage;i<=nEndPage;i++) {			
					if ( !mlstProfile.get(i-1).mbDownloaded ) {
						nMinStartPage = i;
						break;
					}
					
					nMinStartPage = i + 1;
				}
			}
			
			return nMinStartPage;
		}
	}
	
	public long getClientID() {
		synchronized(this) {
			return mlClientID;
		}
	}
		
	public void setServerID(String strServerID) {
		synchronized(this) {
			msServerID 	= strServerID;
		}
	}
	
	public void setTotalPage(int nTotalPage) {
		synchronized(this) {
			int 	nSize = mlstProfile.size();
	
			// Replaces the list with nTotalPage unread entries when the list is empty or the count
			// changes.
			if ( mnTotalPage == 0 || mnTotalPage != nTotalPage || nSize == 0 ) {
				mlstProfile.clear();
				for(int i=0;i<nTotalPage;i++) {
					Profile	profile = new Profile(false, 0, 0, 0);
					mlstProfile.add(profile);
				}
			}
			
			// When the count matches a non-empty list, the entries are kept, so flags loaded by
			// Read survive.
			mnTotalPage	= nTotalPage; 
		}
	}
	
	/**
	 * nPage is a 0-based index here, and an index out of range throws IndexOutOfBoundsException.
	 */
	public void setPageDownloaded(int nPage, boolean bDownloaded) {
		synchronized(this) {
			Profile profile = mlstProfile.get(nPage);

			profile.mbDownloaded 	= bDownloaded;
		}
	}

	public void setPageScale(int nPage, float fScale) {
		synchronized(this) {
			Profile profile = mlstProfile.get(nPage);
			
			profile.mfScale	= fScale;
		}
	}

	public void setPagePos(int nPage, float fX, float fY) {
		synchronized(this) {
			Profile profile = mlstProfile.get(nPage);
			
			profile.mfX	= fX;
			profile.mfY	= fY;
		}
	}

	/**
	 * Reset takes the lock on its own; Read then locks the same object again, which Java allows
	 * because intrinsic locks are reentrant.
	 */
	public void Initialize(String strDocumentURL, char cType) {
		Reset();

		synchronized(this) {
			mlClientID 		= getCRC(strDocumentURL); 
			msDocumentURL 	= strDocumentURL;
			mcType			= cType;
			Read();
		}
	}

	public void Initialize(String strDocumentURL, char cType, int nScale) {
		Reset();

		synchronized(this) {
			mlClientID 		= getCRC(strDocumentURL); 
			msDocumentURL 	= strDocumentURL;
			mcType			= cType;
		
			if ( nScale > 0 )	setBitmapScale(nScale);

			Read();
		}
	}
		
	/**
	 * Swaps in a new list instead of clearing the old one, and sets msServerID to "" where the
	 * constructors leave it null.
	 */
	public void Reset() {
		synchronized(this) {
			mlstProfile		= new ArrayList<Profile>(3);
			mlClientID		= 0;
			msServerID		= "";
			mnTotalPage		= 0;
			msDocumentURL	= "";
			mcType			= 0;
		}
	}
	
	/**
	 * nPage is 1-based; a page outside the list throws.
	 */
	public boolean isReceivedPage(int nPage) {
		synchronized(this) {
			if ( mlstProfile == null )			return false;
			if ( mlstProfile.size() == 0 ) 		return false;
			
			return mlstProfile.get(nPage-1).mbDownloaded;
		}
	}
	
	/**
	 * Expects a first line with the server ID, a second with the page count, then one
	 * "downloaded,scale,x,y" line per page. The path is built from the current mlClientID before
	 * the lock is taken. Returns false when the file is missing.
	 */
	public boolean Read() {
		String			strFile		= msRootDir + String.format("/%d/Profile.txt", mlClientID);
		File			file 		= new File(strFile);
		InputStream		input 		= null;
				
		synchronized(this) {
			try {
				if ( !file.exists() )		return false;
								
				if ( mlstProfile.size() > 0 ) 	mlstProfile.clear();
				
				msServerID	= "";
				mnTotalPage	= 0;
				
				byte[] 				byteData 		= new byte[(int)file.length()];
				
				input = new FileInputStream(file);
					
				input.read(byteData);
					
				String	strData = new String(byteData);
				String[] ppText = strData.split("\n");
				int		nCount	= ppText.length;
				
				if ( nCount < 1 )		return false;

				msServerID 	= ppText[0];
				mnTotalPage	= Integer.parseInt(ppText[1]);
				
				// Stops at the declared count or at the last line, whichever comes first.
				for(int i=0,nIndex=2;i<mnTotalPage&&nIndex<nCount;i++, nIndex++) {
					String strProfile 	= ppText[nIndex];
					String[] ssData 	= strProfile.split(",");
					
					// Any first field other than "0" counts as downloaded.
					boolean bDownloaded 	= !ssData[0].equals("0") ? true : false;
					float	fScale 			= Float.parseFloat(ssData[1]);
					float	fX	  			= Float.parseFloat(ssData[2]);
					float	fY	  			= Float.parseFloat(ssData[3]);
					
					Profile profile			= new Profile(bDownloaded, fScale, fX, fY);
					
					mlstProfile.add(profile);
				}				
			} catch(Exception e) {
				// A parse or read failure is only logged; the call still reports success
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_Read, e.getMessage());
			} finally {
				try	{			
					if ( input != null )	input.close();
				} catch (IOException e) {
					CMinkLogMan.WriteE(IDocumentDefine.E_Doc_Read, "Close " + e.getMessage());
				}
			}
		}			
		
		return true;
	}
	
	/**
	 * Creates the client folder if needed and writes the format Read expects, with no trailing
	 * newline. Errors are logged, and the result is true either way.
	 */
	public boolean Write() {
		String 		strFile		= msRootDir + String.format("/%d/Profile.txt", mlClientID);
		
		synchronized(this) {
			String 		strDir 		= msRootDir + String.format("/%d", mlClientID);
			File		dir			= new File(strDir);
				
			if ( !dir.exists() ) dir.mkdirs();
			
			File file = new File(strFile);
		
			OutputStream out = null;
				
			try	{
				out = new FileOutputStream(file);
					
				// If msServerID is still null from a constructor, getBytes throws here; the stream
				// is already open and the file is left empty.
				String strServerID	= msServerID;
				
				out.write(strServerID.getBytes());
				out.write("\n".getBytes());
			
				out.write(Integer.toString(mnTotalPage).getBytes());
					
				int nSize = mlstProfile.size();
					
				// The newline is written only when pages follow, so a profile with no pages is
				// exactly two lines.
				if ( nSize != 0 ) out.write("\n".getBytes());
					 
				for(int i=0;i<nSize;i++) {						
					Profile profile = mlstProfile.get(i);
				
					// Locale.US forces '.' as the decimal mark, so commas stay field separators
					// and Float.parseFloat can read the values back; for example,
					// "1,1.500000,0.000000,0.000000".
					out.write(String.format(Locale.US, "%d,%f,%f,%f", profile.mbDownloaded ? 1 : 0, profile.mfScale, profile.mfX, profile.mfY).getBytes());
						
					if ( i != (nSize-1) )	out.write("\n".getBytes());
				}
			} catch(Exception e) {
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_Write, e.getMessage());
			} finally {	
				try	{
					if ( out != null )	out.close();
				} catch (IOException e) {
						CMinkLogMan.WriteE(IDocumentDefine.E_Doc_Write, "Close " + e.getMessage());						
				}
			}
		}	
		
		return true;
	}
	
	/**
	 * CRC32.getValue holds an unsigned 32-bit value in a long, so the folder name is never
	 * negative. A null strText throws inside the try and yields 0.
	 */
	public long getCRC(String strText) {		
		CRC32 crc 		= new CRC32();
		
		try {
			byte[] strData 	= strText.getBytes();
			
			crc.update(strData, 0, strData.length);
			
			long lCrcValue = crc.getValue();			
			
			crc.reset();
			
			return lCrcValue;
		} catch(Exception e) {
			// Falls back to 0 when the text cannot be checksummed
		}
		
		return 0;
	}
}
