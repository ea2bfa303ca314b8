/*
 * Adds queued, background page fetching to DocumentView. The public request methods pack a page
 * range and credentials into a String[]: 0 start page, 1 end page, 2 user id, 3 password or token,
 * 4 key, 5 max page, 6 optional total page, 7 optional page password. Each is added to
 * m_RequestBuffer under the view's lock, and a worker thread is started on first use. A worker
 * takes only the newest queued entry, discarding the rest, and calls RequestPage with mStatus set
 * to Running around the call. Stop sets mRequestEnd so workers return once the queue is empty, and
 * it stops the current request only while the status is Running.
 */
package com.dorvedex;

import android.content.Context;
import android.util.AttributeSet;

import com.minkcomm.CMinkLogMan;

import java.util.ArrayList;

public class DocumentViewEx extends DocumentView {

    /**
     * Running only while a worker thread is inside RequestPage; Idle otherwise.
     */
    public enum STATUS{
        Idle,
        Running
    }

    public DocumentViewEx(Context context) {
        super(context);
    }

    public DocumentViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STATUS getStatus() {
        return mStatus;
    }
    STATUS mStatus = STATUS.Idle;

    /**
     * Once set, workers return the next time they find the queue empty; nothing in this class
     * clears it.
     */
    public boolean mRequestEnd = false;

    /**
     * Sets the end flag first; the active request is stopped only if a worker is mid-call.
     */
    public void Stop() {
        mRequestEnd = true;
        if( getStatus() == STATUS.Running ) {
            if( mRequest != null ) {
                mRequest.Stop();
                mRequest = null;
            }
        }
    }

    /**
     * Guarded by synchronized(this) in both the add and take paths, since callers and worker
     * threads share it.
     */
    ArrayList<Object> m_RequestBuffer = new ArrayList<Object>();

    /**
     * Returns the newest entry and clears the rest: a queue of [p1, p5, p9] gives p9 and leaves
     * the queue empty. Returns null if the queue is empty.
     */
    Object getLastRequestBuffer() {
        synchronized (this ) {
            int nSize = m_RequestBuffer.size();
            if (nSize == 0) {
                return null;
            }

            Object object = m_RequestBuffer.get(nSize - 1);
            m_RequestBuffer.clear();
            return object;
        }
    }

    /**
     * Entries must be String[] with numeric slots 0 and 1. A new entry is dropped if its start
     * page falls inside any queued range: with 3..6 queued, a new start of 5 is dropped and a
     * start of 7 is added. Only the new start page is compared.
     */
    void addRequestBuffer( Object pObject)
    {
        synchronized (this ) {
            // Skip the request if its start page is already covered by a queued one
            int nSize = m_RequestBuffer.size();
            for( int i = 0; i < nSize;i++) {
                String[] sInfo = (String[])m_RequestBuffer.get(i);
                int nStartPage = Integer.parseInt(sInfo[0]);
                int nEndPage = Integer.parseInt(sInfo[1]);

                String[] sNewInfo = (String[])pObject;
                int nNewStartPage = Integer.parseInt(sNewInfo[0]);
                if( nNewStartPage >= nStartPage && nNewStartPage <= nEndPage ) {
                    return;
                }
            }

            m_RequestBuffer.add(pObject);
        }
    }

    /**
     * Queues a window of up to four pages starting at nPage, with a null key. Returns -1 if the
     * profile's getNextMaxPage gives 0; otherwise it returns 0 as soon as the entry is queued, and
     * the fetch happens later on the worker.
     */
    public int RequestPageEx( int nPage, String sUserID, String sToken )
    {
        int nMaxPage = 4;
        int nStartPage = nPage;

        int nEndPage = mProfile.getNextMaxPage(nStartPage, nMaxPage );
        if( nEndPage == 0 )
            return -1;

        String[] sInfo = new String[6];
        sInfo[0] = Integer.toString(nStartPage);
        sInfo[1] = Integer.toString(nEndPage);
        sInfo[2] = sUserID;
        sInfo[3] = sToken;
        sInfo[4] = null;
        sInfo[5] = Integer.toString(nMaxPage);
        addRequestBuffer(sInfo);

        // One worker per view: later calls only enqueue while this field is set.
        if( m_hRequestBufferThread == null ) {
            m_hRequestBufferThread = new RequestPageBuffer();
            m_hRequestBufferThread.start();
        }

        return 0;
    }


    public int RequestPageEx( int nPage, String sUserID, String sToken, String sKey, boolean bGetNextPageInAdvance )
    {
        return RequestPageEx( nPage, sUserID, sToken, sKey, bGetNextPageInAdvance, -1);
    }

    /**
     * Window size: page 1 always gets 4. Other pages get 2 with prefetch, so page 5 gives 2, and 1
     * without it. nTotalPage goes to slot 6 and is -1 through the shorter overload.
     */
    public int RequestPageEx( int nPage, String sUserID, String sPW, String sKey, boolean bGetNextPageInAdvance, int nTotalPage )
    {
        CMinkLogMan.WriteT("RequestPageEx()");
        CMinkLogMan.WriteT("bGetNextPageInAdvance : " + bGetNextPageInAdvance);
        int nMaxPage = 1;
        if( nPage == 1 )
            nMaxPage = 4;
        else if( bGetNextPageInAdvance )
            nMaxPage = 2;
        CMinkLogMan.WriteT("** nMaxPage : " + nMaxPage);

        int nStartPage = nPage;

        int nEndPage = mProfile.getNextMaxPage(nStartPage, nMaxPage );
        if( nEndPage == 0 )
            return -1;

        CMinkLogMan.WriteT("** 0 nStartPage :: " + nStartPage);
        CMinkLogMan.WriteT("** 0 nEndPage   :: " + nEndPage);
        addRequestBuffer(new String[]{ Integer.toString(nStartPage), Integer.toString(nEndPage), sUserID, sPW, sKey,Integer.toString(nMaxPage), Integer.toString(nTotalPage)});

        if( m_hRequestBufferThread == null ) {
            m_hRequestBufferThread = new RequestPageBuffer();
            m_hRequestBufferThread.start();
        }

        return 0;
    }


    /**
     * Delegates with a total page of -1.
     */
    public int RequestPageWithPassword( int nPage, String sUserID, String sPW, String sKey, boolean bGetNextPageInAdvance, String sPagePw)
    {
        return RequestPageWithPassword( nPage, sUserID, sPW, sKey, bGetNextPageInAdvance, -1, sPagePw);
    }
    /**
     * Same window rules as RequestPageEx, plus the page password in slot 7, which the worker uses
     * to pick the password overload of RequestPage.
     */
    public int RequestPageWithPassword( int nPage, String sUserID, String sPW, String sKey, boolean bGetNextPageInAdvance, int nTotalPage, String sPagePw )
    {
        CMinkLogMan.WriteT("RequestPageEx()");
        CMinkLogMan.WriteT("bGetNextPageInAdvance : " + bGetNextPageInAdvance);
        int nMaxPage = 1;
        if( nPage == 1 )
            nMaxPage = 4;
        else if( bGetNextPageInAdvance )
            nMaxPage = 2;
        CMinkLogMan.WriteT("** nMaxPage : " + nMaxPage);

        int nStartPage = nPage;

        int nEndPage = mProfile.getNextMaxPage(nStartPage, nMaxPage );
        if( nEndPage == 0 )
            return -1;

        CMinkLogMan.WriteT("** 0 nStartPage :: " + nStartPage);
        CMinkLogMan.WriteT("** 0 nEndPage   :: " + nEndPage);
        addRequestBuffer(new String[]{ Integer.toString(nStartPage), Integer.toString(nEndPage), sUserID, sPW, sKey,Integer.toString(nMaxPage), Integer.toString(nTotalPage), sPagePw});

        if( m_hRequestBufferThread == null ) {
            m_hRequestBufferThread = new RequestPageBuffer();
            m_hRequestBufferThread.start();
        }

        return 0;
    }

    /**
     * Page 1 gets 4; any other page gets nNextPage+1, so nNextPage 3 gives 4. The entry has six
     * slots, so the worker uses -1 for the total page.
     */
    public int RequestPageEx( int nPage, String sUserID, String sPW, String sKey, int nNextPage )
    {
        CMinkLogMan.WriteT("RequestPageEx()");
        CMinkLogMan.WriteT("nCountNextPageInAdvance : " + nNextPage);

        int nMaxPage = 1;
        if( nPage == 1 )
            nMaxPage = 4;
        else
            nMaxPage = nNextPage + 1;
        CMinkLogMan.WriteT("** nMaxPage : " + nMaxPage);

        int nStartPage = nPage;

        int nEndPage = mProfile.getNextMaxPage(nStartPage, nMaxPage );
        if( nEndPage == 0 )
            return -1;

        CMinkLogMan.WriteT("** 0 nStartPage :: " + nStartPage);
        CMinkLogMan.WriteT("** 0 nEndPage   :: " + nEndPage);
        addRequestBuffer(new String[]{ Integer.toString(nStartPage), Integer.toString(nEndPage), sUserID, sPW, sKey,Integer.toString(nMaxPage)});

        if( m_hRequestBufferThread == null ) {
            m_hRequestBufferThread = new RequestPageBuffer();
            m_hRequestBufferThread.start();
        }

        return 0;
    }

    RequestPageBuffer m_hRequestBufferThread = null;
    /**
     * Polls the queue once a second while it is empty, and handles one entry per loop.
     */
    class RequestPageBuffer extends Thread {
        public void run() {
            super.run();

            while( true ) {
                String[] sInfo = (String[])getLastRequestBuffer();
                if (sInfo == null) {
                    if (mRequestEnd == true)
                        return;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                int nStartPage = Integer.parseInt(sInfo[0]);
                int nEndPage = Integer.parseInt(sInfo[1]);
                String sUserID = sInfo[2];
                String sToken = sInfo[3];
                String sKey = sInfo[4];
                int nMaxPage = Integer.parseInt(sInfo[5]);
                int nTotalPage = -1;
                if( sInfo.length > 6 ) {
                    nTotalPage = Integer.parseInt(sInfo[6]);
                }

                String sPagePW = "";
                if( sInfo.length > 7 ) {
                    sPagePW = sInfo[7];
                }

                CMinkLogMan.WriteT("** 1 nStartPage :: " + nStartPage);
                CMinkLogMan.WriteT("** 1 nEndPage   :: " + nEndPage);

                // The end page is recomputed from slot 5 when the entry runs, so slot 1 only
                // matters for de-duplication and logging. If the result is 0, the entry is
                // skipped.
                nEndPage = mProfile.getNextMaxPage(nStartPage, nMaxPage);
                if( nEndPage == 0 )
                    continue;

                // The start page is replaced by the profile's getMinStartPage for the recomputed
                // range.
                nStartPage = mProfile.getMinStartPage( nStartPage, nEndPage);

                CMinkLogMan.WriteT("** 2 nStartPage :: " + nStartPage);
                CMinkLogMan.WriteT("** 2 nEndPage   :: " + nEndPage);

                mStatus = STATUS.Running;
                // A null or empty page password takes the six-argument RequestPage, which passes
                // an empty password.
                if( sPagePW == null || sPagePW.isEmpty() ) {
                    RequestPage(nStartPage, nEndPage, sUserID, sToken, sKey, nTotalPage);
                } else {
                    RequestPage(nStartPage, nEndPage, sUserID, sToken, sKey, nTotalPage, sPagePW);
                }
                mStatus = STATUS.Idle;
            }
        }
    }

    RequestPageAllBuffer m_hRequestPageAllBufferThread = null;
    /**
     * Same loop as RequestPageBuffer, but the queued start and end pages are used unchanged,
     * without consulting the profile.
     */
    class RequestPageAllBuffer extends Thread {
        public void run() {
            super.run();

            while( true ) {
                String[] sInfo = (String[])getLastRequestBuffer();
                if (sInfo == null) {
                    if (mRequestEnd == true)
                        return;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                int nStartPage = Integer.parseInt(sInfo[0]);
                int nEndPage = Integer.parseInt(sInfo[1]);
                String sUserID = sInfo[2];
                String sToken = sInfo[3];
                String sKey = sInfo[4];
                int nMaxPage = Integer.parseInt(sInfo[5]);
                int nTotalPage = -1;
                if( sInfo.length > 6 ) {
                    nTotalPage = Integer.parseInt(sInfo[6]);
                }

                String sPagePW = "";
                if( sInfo.length > 7 ) {
                    sPagePW = sInfo[7];
                }

                CMinkLogMan.WriteT("** 1 nStartPage :: " + nStartPage);
                CMinkLogMan.WriteT("** 1 nEndPage   :: " + nEndPage);

                mStatus = STATUS.Running;
                if( sPagePW == null || sPagePW.isEmpty() ) {
                    RequestPage(nStartPage, nEndPage, sUserID, sToken, sKey, nTotalPage);
                } else {
                    RequestPage(nStartPage, nEndPage, sUserID, sToken, sKey, nTotalPage, sPagePW);
                }
                mStatus = STATUS.Idle;
            }
        }
    }

    /**
     * Queues pages 1 through the profile's total, with the total also in slot 5, for
     * RequestPageAllBuffer. It shares m_RequestBuffer with RequestPageBuffer, so when both workers
     * run, either one may take the entry.
     */
    public int RequestPageAll( String sUserID, String sPW, String sKey )
    {
        CMinkLogMan.WriteT("RequestPageAll()");


        String[] sInfo = new String[6];
        int nTotalPage = mProfile.getTotalPage();

        CMinkLogMan.WriteT("** nStartPage : 1");
        CMinkLogMan.WriteT("** nEndPage   : " + nTotalPage);

        sInfo[0] = Integer.toString(1);
        sInfo[1] = Integer.toString(nTotalPage);
        sInfo[2] = sUserID;
        sInfo[3] = sPW;
        sInfo[4] = sKey;
        sInfo[5] = Integer.toString(nTotalPage);

        addRequestBuffer(sInfo);
        if( m_hRequestPageAllBufferThread == null ) {
            m_hRequestPageAllBufferThread = new RequestPageAllBuffer();
            m_hRequestPageAllBufferThread.start();
        }

        return 0;
    }
}
