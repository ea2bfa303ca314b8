/*
 * Parses an XML document from the given stream with JDOM, with validation off and external entity
 * loading turned off, and converts the result into a W3C DOM Document. Parse errors and I/O errors
 * are logged and turned into a null return, so callers must check for null before using the
 * Document.
 */
package com.dalvevan.request;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Document;

public class CMinkParser
{
	public static Document parse(InputStream inputJson)
	{
		try
        {
			SAXBuilder mBuilder = new SAXBuilder();
			mBuilder.setValidation(false);
			// 외부 엔티티 로딩 차단
			mBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// SAXBuilder sets external-general-entities to its expand-entities flag after the features above
			mBuilder.setExpandEntities(false);
			DOMOutputter mOut = new DOMOutputter();
			return mOut.output(mBuilder.build(inputJson));
        }
        catch (JDOMException e)
        {
            Log.e("MinkError", "JDOMException : " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("MinkError", "IOException : " + e.getMessage());
        }
        
        return null;
	}
}
