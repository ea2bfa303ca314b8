/*
 * Parses an XML response string with SAX into a map from column names to field values. Column
 * names come from the first attribute of each rcolh element, in document order, and the text of
 * each f element is paired with the name at the same position. A negative rcmd retcode followed by
 * rparam text, or any systemerror text, stops the parse with a SAXException carrying that text,
 * and parseContent passes it on to its caller. hashMap is replaced only after a parse succeeds, so
 * after a failure it keeps its earlier contents.
 */
package com.dalvevan.xml;

import com.minkcomm.CMinkLogMan;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHelper 
{
	
	public HashMap<String, String> hashMap = new HashMap<String, String>();

	/**
	 * Each call builds a fresh handler, so the column list and counters never carry over between
	 * calls. With null data the replacement is skipped, and new StringReader(null) throws
	 * NullPointerException, which is rethrown.
	 */
	public void parseContent(String data) throws Exception
	{
		MyDefaultHandler mdh = null;

		try 
		{

			// 빈 <f/> 태그는 결과 배열을 채울 수 있도록 <f>empty</f> 로 바꾼다
			final String newRespose = (data != null) ? data.replaceAll("<f/>", "<f>empty</f>") : data;
							
			// 서버에서 응답 받은 데이터를 파서를 이용해 결과값을 문자열
			// HashMap에 담는다.
			mdh = new MyDefaultHandler();
			// The default factory is not namespace aware, so qName holds the tag as written. The
			// handler matches tag names with equalsIgnoreCase.
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			xmlR.setContentHandler(mdh);
			// 외부 엔티티는 읽지 않는다
			xmlR.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(newRespose));
			xmlR.parse(is);

			// Reached only when the parse completes without any exception.
			hashMap = mdh.hashMap;

		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	

	public static class MyDefaultHandler extends DefaultHandler
	{
		/**
		 * Column names in document order. Index n pairs with the n-th f element through
		 * nHashMapCount.
		 */
		private ArrayList<String> ary = new ArrayList<String>();
		boolean brcolh = false;
		boolean bf = false;
		boolean bmink = false;
		boolean bsystemerror = false;
		boolean berror = false;
		boolean brparam = false;
		StringBuilder fValue = new StringBuilder();
		
		// hashMap에 데이터를 저장하기 위한 인덱스
		int nHashMapCount = 0;

		// rcolh태그의 첫 번째 속성만 가져온 개수
		int nAttrCount = 0;

		/**
		 * Keyed by column name. If two rcolh elements share a first-attribute value, the later f
		 * value overwrites the earlier one.
		 */
		HashMap<String, String> hashMap = new HashMap<String, String>();

		String MINK_ERROR_CODE = "";
		String MINK_ERROR_MSG = "";

		/**
		 * For rcolh only attribute 0 is used, trimmed. For example, <rcolh name="id" type="x"/>
		 * adds "id".
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
		{
			if (qName.equalsIgnoreCase("rcolh")) 
			{
				for (int i = 0; i < attributes.getLength(); i++) 
				{

					if (i == 0) 
					{
						ary.add(attributes.getValue(i).trim());
						nAttrCount++;
					}
				}
				brcolh = true;
			}

			if (qName.equalsIgnoreCase("f")) 
			{
				bf = true;
				// The buffer is cleared at each f start, because SAX may deliver one element's
				// text in several characters() chunks.
				fValue.setLength(0);
			}

			// 에러 처리
			if (qName.equalsIgnoreCase("mink")) 
			{
				for (int i = 0; i < attributes.getLength(); i++) 
				{
					// Only the attribute at position 6 is read as the error code. With fewer than
					// seven attributes it stays empty. The code is stored and logged but never
					// thrown.
					if (i == 6)
					{
						MINK_ERROR_CODE = attributes.getValue(i).trim(); 
						CMinkLogMan.WriteT("ERROR CODE:: "+ attributes.getValue(i).trim());
					}					
				}
				bmink = true;
			}
			/**
			 * result retcode가 음수이면 오류로 처리
			 */
			if(qName.equalsIgnoreCase("rcmd"))
			{
				for(int i = 0 ; i < attributes.getLength() ; i++)
				{
					if(attributes.getLocalName(i).equals("retcode"))
					{
						String strcode = attributes.getValue(i);					
						try
						{
							// A retcode that is not numeric is ignored and leaves berror
							// unchanged.
							int ncode = Integer.parseInt(strcode);
							if(ncode<0)
							{
								berror = true;
							}
						}
						catch(Exception exCode)
						{							
						}
					}
				}
			}
			if(qName.equalsIgnoreCase("rparam"))
			{
				brparam = true;
			}
			if(qName.equalsIgnoreCase("systemerror"))
			{				
				bsystemerror = true;
			}
						
		}

		/**
		 * Runs for every text chunk. brcolh and bmink are cleared here and not otherwise used.
		 */
		public void characters(char[] ch, int start, int length)throws SAXException 
		{
			if (brcolh) 
			{
				brcolh = false;
			}

			if (bf) 
			{
				fValue.append(ch, start, length);
			}

			// 에러처리
			if (bmink) 
			{
				bmink = false;
			}
			
			/**
			 * 오류 exception 처리.
			 */
			if(brparam && berror)
			{
				// Both flags must be set. The exception carries only the first text chunk that
				// arrives while they are set, and clearing the flags first keeps the same state
				// from firing twice.
				brparam = false;
				berror = false;
				
				CMinkLogMan.WriteT("ERROR MSG ::: " + new String(ch, start, length));
				MINK_ERROR_MSG = new String(ch, start, length);
				throw new SAXException(MINK_ERROR_MSG);
			}
			if(bsystemerror)
			{
				bsystemerror = false;
				CMinkLogMan.WriteT("SYSTEM ERROR MSG ::: " + new String(ch, start, length));
				MINK_ERROR_MSG = new String(ch, start, length);
				throw new SAXException(MINK_ERROR_MSG);
			}
		}


		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
			if (bf && qName.equalsIgnoreCase("f")) 
			{
				CMinkLogMan.WriteT("------------------------------------------------------------------------------------------------------");
				// Example: with columns [a, b] and three f elements, the first two are stored
				// under a and b, and the third is skipped. An empty <f/> arrives as the text
				// "empty" because of the replacement in parseContent.
				if ((ary != null) && (ary.size() > 0) && (ary.size() > nHashMapCount)) 
				{

					CMinkLogMan.WriteT("Result Data [ " + nHashMapCount
							+ ":: "
							+ " key::" + ary.get(nHashMapCount).toString()
							+ "   value :::" + " " + fValue.toString() + " ]");

					hashMap.put(ary.get(nHashMapCount).toString(), fValue.toString());

				}

				// The counter advances even when no column name matches, so later f elements stay
				// aligned with their columns by position.
				nHashMapCount++;
				bf = false;
			}
		}
	}

}
