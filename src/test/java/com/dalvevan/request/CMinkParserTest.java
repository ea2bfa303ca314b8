package com.dalvevan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.dalvevan.xml.SAXHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CMinkParserTest
{
	/**
	 * JDOM's DOMOutputter makes its DOM document by reflection on the platform's DocumentBuilder
	 * class; on the JVM that class is not accessible to it (on Android it is), so the test hands it
	 * the JDK's builder behind a public class.
	 */
	public static class PublicDomFactory extends DocumentBuilderFactory
	{
		private final DocumentBuilderFactory jdk = DocumentBuilderFactory.newDefaultInstance();

		public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException { return new PublicBuilder(jdk.newDocumentBuilder()); }
		public void setAttribute(String name, Object value) { jdk.setAttribute(name, value); }
		public Object getAttribute(String name) { return jdk.getAttribute(name); }
		public void setFeature(String name, boolean value) throws ParserConfigurationException { jdk.setFeature(name, value); }
		public boolean getFeature(String name) throws ParserConfigurationException { return jdk.getFeature(name); }
	}

	public static class PublicBuilder extends DocumentBuilder
	{
		private final DocumentBuilder jdk;

		PublicBuilder(DocumentBuilder jdk) { this.jdk = jdk; }
		public Document newDocument() { return jdk.newDocument(); }
		public Document parse(InputSource source) throws SAXException, IOException { return jdk.parse(source); }
		public boolean isNamespaceAware() { return jdk.isNamespaceAware(); }
		public boolean isValidating() { return jdk.isValidating(); }
		public void setEntityResolver(EntityResolver resolver) { jdk.setEntityResolver(resolver); }
		public void setErrorHandler(ErrorHandler handler) { jdk.setErrorHandler(handler); }
		public DOMImplementation getDOMImplementation() { return jdk.getDOMImplementation(); }
	}

	@Before
	public void usePublicDomBuilder()
	{
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", PublicDomFactory.class.getName());
	}

	@After
	public void restoreDomBuilder()
	{
		System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
	}

	private static Document parse(String xml)
	{
		return CMinkParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void replyBecomesDomWithRowsInOrder()
	{
		Document doc = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<mink session=\"S1\" retcode=\"0\"><rcmd retcode=\"3\"/><runit mode=\"list\"/>"
				+ "<rcolhs><rcolh name=\"id\"/><rcolh name=\"\uc774\ub984\"/></rcolhs>"
				+ "<rcolbs><rcols><rcol>1</rcol><rcol>&lt;a&gt; &amp; b</rcol></rcols></rcolbs></mink>");
		Element root = doc.getDocumentElement();
		assertEquals("mink", root.getNodeName());
		assertEquals("S1", root.getAttribute("session"));
		assertEquals("3", ((Element) root.getElementsByTagName("rcmd").item(0)).getAttribute("retcode"));
		assertEquals("\uc774\ub984", ((Element) root.getElementsByTagName("rcolh").item(1)).getAttribute("name"));
		assertEquals("<a> & b", root.getElementsByTagName("rcol").item(1).getTextContent());
	}

	@Test
	public void saxHelperReadsAValueWithAnEntityWhole() throws Exception
	{
		SAXHelper helper = new SAXHelper();
		helper.parseContent("<mink><rcmd retcode=\"0\"><runit><rcolhs><rcolh name=\"url\"/><rcolh name=\"app_version\"/></rcolhs>"
				+ "<rcolbs><rcolb><f>http://127.0.0.1/app?a=1&amp;b=2</f><f>1.2</f></rcolb></rcolbs></runit></rcmd></mink>");
		assertEquals("http://127.0.0.1/app?a=1&b=2", helper.hashMap.get("url"));
		assertEquals("1.2", helper.hashMap.get("app_version"));
	}

	@Test
	public void brokenReplyIsNullAndExternalEntitiesAreNotRead() throws Exception
	{
		assertNull(parse("<mink><rcolbs></mink>"));
		assertNull(parse(""));

		File secret = File.createTempFile("secret", ".txt");
		Files.write(secret.toPath(), "TOPSECRET".getBytes(StandardCharsets.UTF_8));
		Document doc = parse("<?xml version=\"1.0\"?><!DOCTYPE mink [<!ENTITY x SYSTEM \""
				+ secret.toURI() + "\">]><mink><rcol>&x;</rcol></mink>");
		assertFalse(doc.getDocumentElement().getTextContent().contains("TOPSECRET"));
		secret.delete();
	}
}
