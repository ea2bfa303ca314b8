/*
 * A zoomable page view, built on HImageView, that fetches document pages, shows them from the
 * profile's files and forwards download progress to the profile's handler. RequestPage swaps any
 * running DocumentRequest for a new one made from mProfile and mHttpHeader, with this view as its
 * IDocumentProgress listener. Each progress callback becomes a Message carrying one of the
 * Progress_ codes. getImageByteArray reads a stored page and strips its header or decrypts it, the
 * setImageBitmap overloads decode and display a page, and the Ex helpers fill the previous and
 * next slots from thumbnails. Initialize(profile, ...) must run first, because every path reads
 * mProfile, which starts null.
 */
package com.dorvedex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.AttributeSet;

import com.minkcomm.CMinkLogMan;
import com.dorvedex.himageview.HImageView;
import com.minkutil.Base64;
import com.minkutil.encryption.Encryption3Des;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DocumentView extends HImageView implements IDocumentProgress  {
    /**
     * The request currently fetching pages for this view; RequestPage stops and replaces it, and a
     * subclass may stop it too.
     */
    protected DocumentRequest mRequest;
    protected DocumentProfile mProfile = null;
    protected Context mContext;

    public DocumentView(Context context) {
        super(context);
        mContext = context;
        mRequest = null;
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRequest = null;
    }

    /**
     * Drawable resource id for the placeholder page; it stays 0 until Initialize stores one.
     */
    int mnEmptyImage = 0;
    /**
     * The base Initialize() runs before the profile and placeholder id are stored.
     */
    public void Initialize(DocumentProfile profile, int nEmptyImage) {
        Initialize();
        mProfile = profile;
        mnEmptyImage = nEmptyImage;
    }

    /**
     * Decodes the resource again on every call, so each caller gets a separate Bitmap.
     */
    public Bitmap GetEmptyImage() {
        Resources res = getResources();
        return BitmapFactory.decodeResource(res, mnEmptyImage);
    }

    /**
     * Same as the full overload with an empty page password.
     */
    public boolean RequestPage(int nStartPage, int nEndPage, String sUserID, String sPW, String sRestartKey, int nMaxPage) {
        return RequestPage( nStartPage, nEndPage, sUserID, sPW, sRestartKey, nMaxPage, "");
    }

    public boolean RequestPage(int nStartPage, int nEndPage, String sUserID, String sPW, String sRestartKey, int nMaxPage, String sPagePw) {
        // Only one request is kept: the old one is stopped and dropped before the new one is
        // built.
        if( mRequest != null ) {
            mRequest.Stop();
            mRequest = null;
        }
        mRequest = new DocumentRequest(mProfile, this);
        // The header from setHttpheader, which is empty by default, is handed over before getPage
        // starts the fetch.
        mRequest.setHttpHeader(mHttpHeader);
        char nRequestType = mProfile.getRequestType();
        // The request type comes from the profile, and getPage's result is returned unchanged.
        boolean isExe = mRequest.getPage(nRequestType, nStartPage, nEndPage, sUserID, sPW, sRestartKey, nMaxPage, sPagePw);

        return isExe;
    }


    protected DocumentView mImageView = this;

    /**
     * Builds "<root>/<clientID>/<NN>", with NN being position+1 padded to two digits: root "/r",
     * client 7 and position 0 give "/r/7/01", and position 9 gives "/r/7/10". Returns null if the
     * file is missing or any step throws; otherwise it returns the payload, either stripped of its
     * header or 3DES-decrypted.
     */
    public byte[] getImageByteArray(int nPosition) {
        long lClientID = mProfile.getClientID();
        String sFileName = mProfile.getRootDir()+String.format("/%d/%02d", lClientID, nPosition + 1);

        File imageFile = new File(sFileName);
        if (imageFile.exists() == false) {
            return null;
        }

        byte[] b = null;
        byte[] byteBuffer;

        Exception exception = null;
        InputStream inputStream = null;
        try {
            long lSize = imageFile.length();
            // The file length is cast to int to size the buffer, which is filled by a single read
            // call.
            int nSize = (int) lSize;
            byteBuffer = new byte[nSize];
            byte[] btBuff = new byte[14];

            inputStream = new FileInputStream(imageFile);
            inputStream.read(byteBuffer);

            // Data behind a 14-byte "lanratra" header is stored plain; anything else is 3DES-encrypted.
            if (lSize > 14) {
                // The first 14 bytes are decoded as UTF-8 only to test the prefix.
                System.arraycopy(byteBuffer, 0, btBuff, 0, 14);
                String sFake = new String(btBuff, "UTF-8");
                if (sFake.startsWith("lanratra")) {
                    // The payload is whatever follows the header: a 100-byte file yields 86 bytes.
                    b = new byte[nSize - 14];
                    System.arraycopy(byteBuffer, 14, b, 0, nSize - 14);
                } else {
                    b = Encryption3Des.decrypt(byteBuffer);
                }

            } else {
                // Files of 14 bytes or fewer skip the header test and always go to decrypt.
                b = Encryption3Des.decrypt(byteBuffer);
            }

        } catch (Exception ex) {
            // The exception is kept so the stream is closed in finally before null is returned
            // below.
            exception = ex;
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmap, exception.getMessage());
        } finally {
            if( inputStream != null ) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException ex) {
                    CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmap, "Close " + ex.getMessage());
                }
            }
        }

        if (exception != null) {
            return null;
        }
        return b;
    }

    /**
     * Decodes raw image bytes through decodeFile(byte[]), sets the zoom, then shows the page
     * through SetBitmapDontRest. It returns false only when the input is null.
     */
    public boolean setImageBitmap(byte[] bData) {
        if( bData == null ) {
            return false;
        }

        try {
            Bitmap pageBitmap = decodeFile( bData);
            // The zoom is the logical width over the bitmap width: a logical width of 1200 and a
            // bitmap width of 600 give 2.
            mfZoom = GetLogicalSize().cx / pageBitmap.getWidth();
            SetBitmapDontRest(pageBitmap, getWidth(), getHeight());
        } catch (Exception ex) {
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmapOrg, ex.getMessage());
            return true;
        }

        return true;
    }

    /**
     * A string that starts with "base64" has those six characters dropped and the rest
     * Base64-decoded into a bitmap. Any other string is treated as a file path and decoded with
     * decodeFile(File). Returns false if the input is null or any step throws.
     */
    public boolean setImageBitmap(String sPath) {
        if( sPath == null ) {
            return false;
        }

        try {
            Bitmap pageBitmap;
            if (sPath.startsWith("base64")) {
                byte[] decodedString = Base64.decode(sPath.substring(6));
                pageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } else {
                File imagefile = new File( sPath);
                pageBitmap = decodeFile(imagefile);
            }

            mfZoom = GetLogicalSize().cx / pageBitmap.getWidth();
            SetBitmap(pageBitmap, getWidth(), getHeight());
        } catch (Exception ex) {
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmapOrg, ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Shows an already decoded bitmap, with the zoom computed as in the other overloads.
     */
    public boolean setImageBitmap(Bitmap bitmap) {
        if( bitmap == null ) {
            return false;
        }

        try {
            mfZoom = GetLogicalSize().cx / bitmap.getWidth();
            SetBitmap(bitmap, getWidth(), getHeight());
        } catch (Exception ex) {
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmapOrg, ex.getMessage());
            return true;
        }

        return true;
    }

    /**
     * Unlike setImageBitmap(byte[]), this leaves mfZoom unchanged and calls SetFixToDisplay after
     * setting the bitmap.
     */
    public boolean setImageBitmapByServer(byte[] bData) {
        if( bData == null ) {
            return false;
        }

        try {
            Bitmap pageBitmap = decodeFile( bData);
            SetBitmap(pageBitmap, getWidth(), getHeight());
            SetFixToDisplay();
        } catch (Exception ex) {
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmapOrg, ex.getMessage());
            return true;
        }

        return true;
    }

    /**
     * Fills the next-page slot. When position is the last page, with total page equal to
     * position+1, the slot is set to null: a total of 5 at position 4 gives null, while position 2
     * loads thumbnail entry 3. An empty path or a missing file gives the placeholder. If the
     * thumbnail list is null, nothing is set.
     */
    public void setNextImageBitmapEx(int nPosition) {
        ArrayList<String> lstSmallPage = mProfile.getThumbnailArrayList();
        int nTotalPage = mProfile.getTotalPage();
        if(nTotalPage == nPosition + 1) {
            setNextImageBitmap(null);
        }else if (lstSmallPage != null) {
            String sFileName = lstSmallPage.get(nPosition + 1);
            if( sFileName.length() == 0 ) {
                setNextImageBitmap( GetEmptyImage() );
            } else {
                File imageFile = new File(sFileName);
                if (imageFile.exists() == false) {
                    CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmap, "Prev " + sFileName);
                    setNextImageBitmap( GetEmptyImage() );
                    return;
                }

                setNextImageBitmap(BitmapFactory.decodeFile(sFileName));
            }
        }
    }

    /**
     * Mirror of setNextImageBitmapEx: position 0 clears the previous slot, and otherwise entry
     * position-1 is loaded, with the same placeholder rules.
     */
    public void setPrevImageBitmapEx(int nPosition) {
        ArrayList<String> lstSmallPage = mProfile.getThumbnailArrayList();
        if (nPosition == 0) {
            setPrevImageBitmap(null);
        } else if (lstSmallPage != null) {
            CMinkLogMan.WriteE(-1, "setPrevImageBitmapEx nPosition : " + nPosition);
            CMinkLogMan.WriteE(-1, "setPrevImageBitmapEx lstPage.size : " + lstSmallPage.size());
            String sFileName = lstSmallPage.get(nPosition - 1);
            if( sFileName.length() == 0 ) {
                setPrevImageBitmap( GetEmptyImage() );
            } else {
                File imageFile = new File(sFileName);
                if (imageFile.exists() == false) {
                    CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmap, "Prev " + sFileName);
                    setPrevImageBitmap( GetEmptyImage() );
                    return;
                }

                setPrevImageBitmap(BitmapFactory.decodeFile(sFileName));
            }
        }
    }


    /**
     * Loads the current page thumbnail "<root>/<clientID>/NN_ThumNail.png", where position 2 gives
     * "03_ThumNail.png". The neighbours are refreshed whether or not that file exists. Since the
     * neighbour loads sit inside the try, an exception from them also triggers Clear().
     */
    public void setImageBitmapEx(int nPosition) {
        long lClientID = mProfile.getClientID();
        String sFileName = mProfile.getRootDir()+String.format("/%d/%02d_ThumNail.png", lClientID, nPosition + 1);

        File imageFile = new File(sFileName);
        if (imageFile.exists() == false) {
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmap, sFileName );

            setPrevImageBitmapEx(nPosition);
            setNextImageBitmapEx(nPosition);
            return;
        }


        try {
            Bitmap pageBitmap = BitmapFactory.decodeFile(sFileName);
            SetBitmap(pageBitmap, getWidth(), getHeight());

            setPrevImageBitmapEx( nPosition );
            setNextImageBitmapEx( nPosition );
        } catch (Exception ex) {
            Clear();
            CMinkLogMan.WriteE(IDocumentDefine.E_Doc_setImageBitmap, ex.getMessage());
        }
    }


    /**
     * Two passes over the file: a bounds-only pass, then a full decode from a fresh stream with
     * default options. Returns null on IOException.
     */
    protected Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
            // returns no pixels.
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                boundsStream.close();
            }

            // Count how often the size can be halved while staying above the profile's bitmap scale.
            final int REQUIRED_SIZE = mProfile.getBitmapScale();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // With a scale of 300 and a 1600x1200 image: 800 and 600 are both above 300, so the
            // size halves to 800x600 and scale becomes 2. Next, 300 is not above 300, so the loop
            // stops with scale 2.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 <= REQUIRED_SIZE || height_tmp / 2 <= REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;

            }
            CMinkLogMan.WriteE(-1, "@1.documenview scale : " + scale);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            FileInputStream imageStream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            } finally {
                imageStream.close();
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Byte-array version: a bounds pass, then a full decode with new default options. Any
     * exception, including a null array, gives null.
     */
    protected Bitmap decodeFile(byte[] f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(f, 0, f.length, o);

            final int REQUIRED_SIZE = mProfile.getBitmapScale();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 <= REQUIRED_SIZE || height_tmp / 2 <= REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(f, 0, f.length, decodeOptions);
        } catch( Exception err) {
            return null;
        }
    }

    /**
     * Copied into each DocumentRequest that RequestPage creates, so a change only affects requests
     * made afterwards.
     */
    private String  mHttpHeader = "";
    public void setHttpheader( String sHeader) {
        mHttpHeader = sHeader;
    }


    /**
     * Posts the requested range to the profile's handler, with the start page in arg1 and the end
     * page in arg2.
     */
    @Override
    public void Start(int nStartPage, int nEndPage) {
        Message msg = new Message();
        msg.what = Progress_Start;
        msg.arg1 = nStartPage;
        msg.arg2 = nEndPage;
        mProfile.getHandler().sendMessage(msg);
    }

    @Override
    public void Request() {
        // Carries no data; only the what code marks this step.
        mProfile.getHandler().sendEmptyMessage(Progress_Request);
    }


    @Override
    public void RcvSessionID(String sSessionId) {
        Message msg = new Message();
        msg.what = Progress_RcvSessionID;
        msg.obj = sSessionId;
        mProfile.getHandler().sendMessage(msg);
    }

    @Override
    public void RcvTotalPage(int nPage) {
        Message msg = new Message();
        msg.what = Progress_RcvTotalPage;
        msg.arg1 = nPage;
        mProfile.getHandler().sendMessage(msg);
    }

    @Override
    public void RcvPage(int nPage) {
        Message msg = new Message();
        msg.what = Progress_RcvPage;
        msg.arg1 = nPage;
        mProfile.getHandler().sendMessage(msg);
    }

    @Override
    public void DecodingImage() {
        mProfile.getHandler().sendEmptyMessage(Progress_DecodingImage);
    }

    @Override
    public void End(boolean bResult, int nResult, String sMsg) {
        Message msg = new Message();
        msg.what = Progress_End;
        msg.arg1 = (bResult) ? 1:0;
        msg.arg2 = nResult;
        msg.obj  = sMsg;
        mProfile.getHandler().sendMessage(msg);
    }

    @Override
    public void InitStream( int nTotal) {
        Message msg = new Message();
        msg.what = Progress_InitStream;
        msg.arg1 = nTotal;
        mProfile.getHandler().sendMessage(msg);
    }

    @Override
    public void RcvStream( int nSize) {
        Message msg = new Message();
        msg.what = Progress_RcvStream;
        msg.arg1 = nSize;
        mProfile.getHandler().sendMessage(msg);
    }

    /**
     * Values 20 through 28 are the msg.what codes a handler reads to tell these callbacks apart.
     */
    public static final int Progress_Start = 20;
    public static final int Progress_Request = 21;
    public static final int Progress_RcvSessionID = 22;
    public static final int Progress_RcvTotalPage = 23;
    public static final int Progress_RcvPage = 24;
    public static final int Progress_DecodingImage = 25;
    public static final int Progress_End = 26;
    public static final int Progress_InitStream = 27;
    public static final int Progress_RcvStream = 28;

}
