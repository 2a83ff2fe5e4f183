/*
 * Unit tests for WebServiceMethod check that the built argument XML escapes names and values and
 * that only certain value types are accepted. They also check how parseResult and parseJLZXResult
 * handle success, error and unknown codes, non-string types and DOCTYPE input. Two helpers build a
 * Base64 STRING result and capture the message of a parse failure.
 */
package com.brirarel.proxy.util;

import static org.junit.Assert.*;

import org.codehaus.xfire.util.Base64;
import org.junit.Test;

public class WebServiceMethodTest {

	private static String stringResult(String text) throws Exception {
		return "<result code=\"1\" type=\"STRING\"><value>" + Base64.encode(text.getBytes("UTF-8"))
				+ "</value></result>";
	}

	/**
	 * Returns the exception message from parseResult; the final return is only there for the
	 * compiler, since fail throws.
	 */
	private static String failure(String xml) throws Exception {
		try {
			WebServiceMethod.parseResult(xml);
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no exception for " + xml);
		return null;
	}

	@Test
	public void buildsEscapedArgumentXml() {
		// The quote in the name tests escaping inside the name attribute, which appears as &quot;
		// in the expected prefix.
		WebServiceMethod method = new WebServiceMethod("find\"me");
		method.addBaseArg("user", "u&1");
		method.addArg("id", 7L);
		method.addArg("q", "a<b");
		String xml = method.convertToArgumentXml();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><baseInfo><user>u&amp;1</user></baseInfo><method name=\"find&quot;me\">"));
		assertTrue(xml, xml.contains("<argument name=\"id\"><value>7</value></argument>"));
		assertTrue(xml, xml.contains("<argument name=\"q\"><value>a&lt;b</value></argument>"));
		assertTrue(xml, xml.endsWith("</method></root>"));
	}

	@Test
	public void acceptsOnlyTheListedValueTypes() {
		WebServiceMethod method = new WebServiceMethod("m");
		// Character and Short are accepted, while Boolean and Date must raise a RuntimeException
		// carrying the type message.
		method.addArg("c", 'x');
		method.addBaseArg("s", (short) 1);
		try {
			method.addArg("b", Boolean.TRUE);
			fail("Boolean accepted by addArg");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("值类型必须是String"));
		}
		try {
			method.addBaseArg("d", new java.util.Date());
			fail("Date accepted by addBaseArg");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("值类型必须是String"));
		}
	}

	@Test
	public void parsesStringResult() throws Exception {
		assertEquals("你好 world", WebServiceMethod.parseResult(stringResult("你好 world")));
	}

	@Test
	public void parsesEnvelopedResult() throws Exception {
		String envelope = "<RBSPMessage><Method><Items><Item><Value><Data><![CDATA[" + stringResult("ok")
				+ "]]></Data></Value></Item></Items></Method></RBSPMessage>";
		assertEquals("ok", WebServiceMethod.parseJLZXResult(envelope));
	}

	@Test
	public void handlesOtherResultCodesTypesAndDoctype() throws Exception {
		assertEquals("boom", failure("<result code=\"0\"><error>boom</error></result>"));
		assertEquals("unknow code", failure("<result code=\"2\"/>"));
		// A non-STRING type yields null rather than an exception.
		assertNull(WebServiceMethod.parseResult("<result code=\"1\" type=\"INT\"><value>5</value></result>"));
		// The inline entity would put boom in the error, but the test instead requires a failure
		// whose message names DOCTYPE.
		assertTrue(failure("<!DOCTYPE result [<!ENTITY x \"boom\">]><result code=\"0\"><error>&x;</error></result>")
				.contains("DOCTYPE"));
	}
}
