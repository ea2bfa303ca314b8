/*
 * Builds and sends a multipart/form-data POST made of text fields and files. Callers queue parts
 * with addParam and addFile. sendPost then opens the connection and writes every queued part in
 * insertion order through writeFormData, which hands file parts to writeFile. It closes the body
 * with writeEOF. While a file is copied, each chunk's byte count goes to the MiUploadFileAsync
 * passed to sendPost, so that task must be set before any file is written. The open connection
 * stays in conn until disconnect() is called after the response has been read.
 */
package com.calralix.ext.app.mink.uploader;

import com.calralix.core.jcore.D;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MiCMultipartFormRequester
{
	private static final String TAG = "MultipartFormRequester";
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * The same fixed boundary is sent in the Content-Type header and between parts, so it must not
	 * occur inside any uploaded data.
	 */
	private static final String strBoundary 	= makeDelimeter(); 
	
	private static final byte[] newLine 		= "\r\n".getBytes();
	private static final byte[] boundary 		= strBoundary.getBytes(); 
	
	private static final byte[] disposition 	= "Content-Disposition: form-data; name=".getBytes();
	private static final byte[] quot 			= "\"".getBytes();
	private static final byte[] contentType 	= "Content-Type: application/octet-stream".getBytes();
	private static final byte[] fileName 		= "; filename=".getBytes();
	private static final byte[] twoDashs 		= "--".getBytes();
	
	private MiUploadFileAsync thread 	= null;
	private URL targetURL 				= null;
	
    private final ArrayList<Param> params = new ArrayList<Param>();
    
    HttpURLConnection conn					= null;
    
    /**
     * A queued part whose value is either a File or a String; every writer casts on that basis, so
     * any other type throws ClassCastException.
     */
    private class Param implements Serializable
	{
        private String name 	= null;
        private Object value 	= null;

        public Param(String name, Object value)
        {
            this.name 	= name;
            this.value 	= value;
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
    
    public MiCMultipartFormRequester(String url) throws MalformedURLException 
	{
        this.targetURL = new URL(url);
    }
    
    public MiCMultipartFormRequester(URL url) 
	{
        this.targetURL = url;
    }
    
    /**
     * Adds up the exact byte count that writeFormData, writeFile and writeEOF produce for the
     * queued parts, plus the raw file bytes passed in, so any change to those writers must be
     * repeated here. For one text part named "file" with value "abc", the header line is
     * 2+25+2+37+1+4+1, the blank line and value add 2+2+3, and the closing newline adds 2, giving
     * 81. The end marker then adds 2+25+2+2=31.
     */
    private int getTotalStreamingSize(int totalFileSize) throws UnsupportedEncodingException
    {
    	int lenTwoDashs = twoDashs.length;
    	int lenBoundary = boundary.length;
    	int lenNewline = newLine.length;
    	int lenDisposition = disposition.length;
    	int lenQuat = quot.length;
    	int lenContentType = contentType.length;
    	int lenFileName = fileName.length;
    	int totalBodySize = 0;
    	
    	for (Param param : params) 
		{
            String strName = param.getName();
            byte[] nameBytes = strName.getBytes(DEFAULT_ENCODING);
            
            totalBodySize += lenTwoDashs;
            totalBodySize += lenBoundary;
            totalBodySize += lenNewline;
            totalBodySize += lenDisposition;
            totalBodySize += lenQuat;
            totalBodySize += nameBytes.length;
            totalBodySize += lenQuat;
            
            if (param.getValue() instanceof File) 
			{
                File file = (File)param.getValue();
                // The path is measured in the platform default charset, matching writeFile,
                // whereas field names are measured as UTF-8.
                byte[] fileNameBytes = file.getAbsolutePath().getBytes();

                totalBodySize += lenFileName;
                totalBodySize += lenQuat;
                totalBodySize += fileNameBytes.length;
                totalBodySize += lenQuat;
                totalBodySize += lenNewline;
                totalBodySize += lenContentType;
                totalBodySize += lenNewline;
                totalBodySize += lenNewline;
            }    
            else 
			{
                String strValue = (String) param.getValue();
                byte[] valueByte = strValue.getBytes(DEFAULT_ENCODING);
                
                totalBodySize += lenNewline;
                totalBodySize += lenNewline;
                totalBodySize += valueByte.length;
            }
            
            // 바디 이후 새로운 라인
            totalBodySize += lenNewline;
        }
    	
    	totalBodySize += lenTwoDashs;
    	totalBodySize += lenBoundary;
    	totalBodySize += lenTwoDashs;
    	// EOF 이후 새로운 라인
    	totalBodySize += lenNewline;
    	
    	// 파일의 전체 사이즈를 더 해 준다. 
    	totalBodySize += totalFileSize;
    	
    	D.w("sendPost() \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: ........................ " +totalBodySize);
    	return totalBodySize;
    }
    
    private static final String makeDelimeter()
	{
		return "-----AppChefMultipartData";
	}
	
    /**
     * Writes the closing delimiter, which is the boundary with two dashes on each side, followed
     * by CRLF.
     */
    private void writeEOF(OutputStream os) throws IOException
	{
		os.write(twoDashs);
		os.write(boundary);
		os.write(twoDashs);
		os.write(newLine);
	}
	
	/**
	 * Continues the Content-Disposition line begun by writeFormData with the absolute path as
	 * filename, then writes the octet-stream type and a blank line before the raw bytes. The file
	 * is copied in reads of up to 8192 bytes, and each read length is reported to thread, so the
	 * reports for one file sum to its size. Any failure while opening or reading is rethrown as an
	 * IOException wrapping the cause.
	 */
	private void writeFile(OutputStream os,String strKey, File file) throws IOException 
	{
		BufferedInputStream in 	= null;
        InputStream fis 		= null;
        
        os.write(fileName);
        os.write(quot);
        os.write(file.getAbsolutePath().getBytes());
        os.write(quot);
        os.write(newLine);
        os.write(contentType);
        os.write(newLine);
        os.write(newLine);

        try 
		{
			byte[] buff = new byte[8192];
			int len = 0;

			fis = new FileInputStream(file);
			in = new BufferedInputStream(fis);
							
			while ((len = in.read(buff)) != -1) 
			{
				D.w("writeFile  LEN : "+len);
				os.write(buff, 0, len);			
				
				thread.callPublishProgress(len);
			}
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
            throw new IOException(e);
        } 
		finally 
		{
            if (fis != null) {
                fis.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        
        // Ends the file content so the next delimiter starts on its own line.
        os.write(newLine);
    }
	    
    /**
     * Every part starts with two dashes and the boundary on their own line, then the quoted field
     * name; a text value follows a blank line and ends with CRLF.
     */
    private void writeFormData(OutputStream out,
                               String name,
                               Object value) throws IOException  
	{
        out.write(twoDashs);
        out.write(boundary);
        out.write(newLine);
        
        out.write(disposition);
        out.write(quot);
        out.write(name.getBytes(DEFAULT_ENCODING));
        out.write(quot);
        
        if (value instanceof File) 
		{
            writeFile(out, name, (File)value);
        } 
		else 
		{
        	out.write(newLine);
        	out.write(newLine);
        	
        	out.write( ((String)value).getBytes(DEFAULT_ENCODING) );
        	out.write(newLine);
        }
    }
    
    /**
     * Silently skips empty names or paths and any path that does not name an existing regular
     * file, so fewer parts than requested may be sent.
     */
    public void addFile(String name, String filePath)
    {
        if ((name == null || name.length()<=0) 
            || (filePath == null || filePath.length()<=0)) return;

        File file = new File(filePath);
        if (file.exists() == false || file.isFile() == false) return;

        params.add(new Param(name, file));
    }

    /**
     * An empty key drops the part, while a null value is sent as an empty field.
     */
    public void addParam(String key,String value)
    {
        if (key == null || key.length()<=0) return;
        
        if (value == null) value = "";
        
        params.add(new Param(key, value));
    }
    
    
    /**
     * A second call does nothing because conn is set to null after the first disconnect.
     */
    public void disconnect()
    {
		if(conn != null)
		{
			conn.disconnect();
			conn = null;
		}    	
    }
    
    public InputStream sendPost(MiUploadFileAsync task,int totalFileSize) throws IOException
	{
    	InputStream result 	= null;
        // Kept in the field so disconnect() can later release the connection that the returned
        // stream reads from.
        conn = (HttpURLConnection) targetURL.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // Only reads are limited to 30 seconds; no connect timeout is set here.
        conn.setReadTimeout(30000);
        
        // Chunked mode sends the body in 1024-byte chunks without a Content-Length header, so the
        // body need not be measured or buffered first.
        conn.setChunkedStreamingMode(1024);
        
        // Must be set before the parts are written, because writeFile reports progress through it.
        thread = task;
      
		BufferedOutputStream out = null;

		try
		{
			out =  new BufferedOutputStream(conn.getOutputStream());
			
			for (Param param : params)
				writeFormData(out, param.getName(), param.getValue());
			
			this.writeEOF(out);
			out.flush();
			D.w("sendPost() ........................ ");
		}			
		finally
		{
            // Closing the output stream completes the request body, and the response is read only
            // after that.
            if(out != null) out.close();
        }	    	    
		// The caller owns this stream and must call disconnect() once it has been read. Only
		// the output stream is closed here, before the answer is read.
		final InputStream response = conn.getInputStream();
		
		result =  response;
        return result;
    }
}
