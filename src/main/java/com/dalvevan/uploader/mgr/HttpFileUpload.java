package com.dalvevan.uploader.mgr;

import android.util.Log;

import com.minkcomm.CMinkLogMan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds a multipart/form-data POST body by hand and sends one file over HttpURLConnection.
 * upload() returns the response text, or "ERROR" on any failure.
 */
public class HttpFileUpload
{

    FileInputStream mFileInputStream = null;
    int totalFileSize = 0;
    String SERVER_URL = "";
    String FILE_PATH = "";

    private static final String TAG = "MultipartFormRequester";

    /**
     * 한글 처리를 위한 Charset. Content-Disposition 헤더에 쓰일 인코딩 방식과 같아야 한다.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    // --------------------------------------------------------------------------
    // Fields

    /**
     * 경계선 스트링.
     */
    private static final String strBoundary = makeDelimiter();

    /**
     * 라인 피드.
     */
    private static final byte[] newLine = "\r\n".getBytes();

    /**
     * 경계선을 나타내는 barr.
     */
    private static final byte[] boundary = strBoundary.getBytes();

    /**
     * Content-Disposition 헤더에 쓰일 문자열.
     */
    private static final byte[] disposition = "Content-Disposition: form-data; name=".getBytes();

    /**
     * 여는 따옴표 및 닫는 따옴표.
     */
    private static final byte[] quot = "\"".getBytes();

    /**
     * Content-Type 헤더에 쓰일 문자열.
     */
    private static final byte[] contentType = "Content-Type: application/octet-stream".getBytes();

    /**
     * filename 문자열.
     */
    private static final byte[] fileName = "; filename=".getBytes();

    /**
     * '--' 문자열.
     */
    private static final byte[] twoDashs = "--".getBytes();

    private final ArrayList<Param> params;

    // --------------------------------------------------------------------------
    // Constructors

    /**
     * {@link HttpFileUpload} 객체를 생성한다.
     */
    public HttpFileUpload(String _serverURL, String name, String filePath)
    {
        totalFileSize = 0;
        SERVER_URL = _serverURL;
        FILE_PATH = filePath;
        params = new ArrayList<Param>(1);
        addFile(name, filePath);
    }

    public void addFile(String name, String filePath)
    {
        try
        {
            // A null or empty name or path, a missing file, or a directory adds nothing.
            // Exceptions are swallowed, so params can stay empty.
            if(name != null && name.length() > 0
                    && filePath != null && filePath.length() > 0)
            {
                File file = new File(filePath);
                if(file.exists() && file.isFile())
                {
                    // Holds only the last accepted file's size. The int cast gives a wrong value
                    // for files of 2^31 bytes or more.
                    totalFileSize = (int) file.length();
                    params.add( new Param(name, file) );
                }
            }
        }
        catch(Exception ignored){}
    }

    public String upload(){
        String result;
        try{
            Log.d("Test", "upload start ......................................");
            Log.d("Test", "upload FILE_PATH ......................................" + FILE_PATH);

            // FileInputStream 호출
            FileInputStream fileInputStream = new FileInputStream(FILE_PATH);
            URL connectUrl = new URL(SERVER_URL);
            Log.d("Test", "mFileInputStream  is " + fileInputStream);

            // Connection 생성
            HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();
            conn.setDoInput(true); // InputStream 사용
            conn.setDoOutput(true); // OutputStream 사용
            conn.setUseCaches(false); // Cache 사용 금지
            conn.setRequestMethod("POST"); // POST 전송

            // This boundary must match the one writeFormData and writeEOF write. Body lines put
            // "--" before it, so the header value never carries those dashes.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+strBoundary);

            // Stream 쓰기 시작
            BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());

            // Only the first param is sent. If the constructor rejected the file, params is empty,
            // get(0) throws, and upload() returns "ERROR".
            writeFormData(bos, params.get(0).getName(), params.get(0).getValue());

            // 쓰기 끝 표시
            writeEOF(bos);

            Log.e("Test", "File is written");
            fileInputStream.close();

            // flush
            bos.flush();

            // 데이터 읽기
            Log.d("Test", "upload ready inputstream ......................................");

            // The flush above must come first. getInputStream completes the request and waits for
            // the reply, and an HTTP error status makes it throw, which also ends in "ERROR".
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int ch; (ch = is.read()) != -1; ) {
                b.write(ch);
            }
            result = b.toString(DEFAULT_ENCODING);
            Log.e("Test", "result = "+result);

            bos.close();
        }catch (Exception ex){
            Log.d("Test", "exception " + ex.getMessage());
            // Callers treat this literal as failure, so a server reply that is exactly "ERROR"
            // also reads as a failure.
            result = "ERROR";
        }
        return result;
    }

    /**
     * multipart/form-data request body에서 하나의 파라미터를 나타내는 key/value 값을 write 한다.
     *
     * @param out
     *            스트림
     * @param key
     *            key 값.
     * @param value
     *            value 값.
     * @throws UnsupportedEncodingException
     *             해당 인코딩을 지원하지 않는 경우.
     * @throws IOException
     *             입출력 오류 발생시.
     */
    private void writeFormData(OutputStream out, String key, Object value)
            throws UnsupportedEncodingException, IOException
    {
        // Each part opens with "--boundary" CRLF, then Content-Disposition with the name quoted
        // and encoded as UTF-8.
        out.write(twoDashs);
        out.write(boundary);
        out.write(newLine);
        out.write(disposition);
        out.write(quot);
        out.write(key.getBytes(DEFAULT_ENCODING));
        out.write(quot);

        // The value must be a File or a String; anything else throws ClassCastException.
        if (value instanceof File)
        {
            writeFile(out, key, (File) value);
        } else
        {
            // The first CRLF ends the header line and the second leaves the blank line that must
            // precede the value.
            out.write(newLine);

            out.write(newLine);
            out.write(((String) value).getBytes(DEFAULT_ENCODING));
            out.write(newLine);
        }
    }

    private void writeFile(OutputStream out, String key, File value)
            throws IOException
    {
        out.write(fileName);

        out.write(quot);
        // The filename sent is the full absolute path, encoded with the platform default charset,
        // not DEFAULT_ENCODING.
        out.write(value.getAbsolutePath().getBytes());
        out.write(quot);
        out.write(newLine);

        out.write(contentType);
        out.write(newLine);
        out.write(newLine);

        BufferedInputStream in = null;

        try
        {
            // 버퍼 생성
            byte[] buffer = new byte[1024 * 4];

            in = new BufferedInputStream(new FileInputStream(value));

            int len = 0;
            while ((len = in.read(buffer)) != -1)
            {
                CMinkLogMan.WriteT("  writeFile  LEN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + len);

                out.write(buffer, 0, len);
            }

        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                }
            }
        }

        // This CRLF separates the file bytes from the next boundary line.
        out.write(newLine);
    }

    /**
     * multipart/form-data request body의 EOF를 write한다.
     *
     * @param out
     *            스트림
     * @throws IOException
     *             입출력 오류 발생시.
     */
    private void writeEOF(OutputStream out) throws IOException
    {
        // The closing delimiter must be the last thing written; nothing after it belongs to the
        // body.
        out.write(twoDashs);
        out.write(boundary);
        out.write(twoDashs);
        out.write(newLine);
    }

    /**
     * 경계선에 쓰일 고정 String을 반환한다.
     *
     * @return 경계선에 쓰일 스트링.
     */
    private static final String makeDelimiter()
    {
        return "-----MinkMultipartData-www.vendor.example";
    }

    /**
     * 요청 데이터의 크기와 buffering할 용량을 이용하여 필요한 memory 크기를 예측한다.
     *
     * @param bufferSize
     *            buffering할 용량
     * @return 예측 크기(byte)
     * @throws UnsupportedEncodingException
     *             UTF-8을 지원하지 않는 등의 경우.
     */
    private int getTotalStreamingSize(int bufferSize)
            throws UnsupportedEncodingException
    {
        // Mirrors, write by write, the bytes of writeFormData, writeFile and writeEOF, so any
        // change there must be matched here. File contents are not counted; bufferSize is added in
        // their place.
        final int twoDashsSize = twoDashs.length;
        final int boundarySize = boundary.length;
        final int newLineSize = newLine.length;
        final int dispositionSize = disposition.length;
        // One quote before and one after the name, so with 1-byte quotes quotSize is 2.
        final int quotCount = 2;
        final int quotSize = quotCount * quot.length;
        final int contentTypeSize = contentType.length;
        final int fileNameSize = fileName.length;

        int size = 0;

        for (Param param : params)
        {
            size += twoDashsSize;
            size += boundarySize;
            size += newLineSize;
            size += dispositionSize;
            size += quotSize;
            size += param.getName().getBytes(DEFAULT_ENCODING).length;

            if (param.getValue() instanceof File)
            {
                size += fileNameSize;
                size += quotSize;
                size += ((File) param.getValue()).getAbsolutePath().getBytes().length;
                size += newLineSize;
                size += contentTypeSize;
                size += newLineSize;
                size += newLineSize;

            } else
            {
                size += newLineSize;
                size += newLineSize;
                size += ((String) param.getValue()).getBytes(DEFAULT_ENCODING).length;
            }

            // Matches the last CRLF of each part: the one after the file bytes or the one after
            // the string value. That gives 4 CRLFs per file part and 3 per string part.
            size += newLineSize;
        }

        // Closing delimiter "--" + boundary + "--" + CRLF, as in writeEOF.
        size += twoDashsSize;
        size += boundarySize;
        size += twoDashsSize;
        size += newLineSize;

        size += bufferSize;

        CMinkLogMan.WriteT("sendPost() 전송 사이즈: ........................ " + size);
        return size;
    }

    // --------------------------------------------------------------------------
    // Inner Classes that acts like struct

    /**
     * key/value 값을 multipart/form-data request body의 형태로 만들어 송신할 수 있게 하기 위해
     * 만들어진 자료형이다. 바이너리 파일인 경우 값은 File 객체의 참조가 되며, 일반 스트링인 경우 스트링 자체가 된다.
     *
     */
    private class Param implements Serializable
    {

        private String name;

        /**
         * 이 값의 자료형은 반드시 File 또는 String 이어야 한다.
         */
        private Object value;

        public Param(String name, Object value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return name;
        }

        public Object getValue()
        {
            return value;
        }
    }
}
