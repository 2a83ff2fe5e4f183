/*
 * Builds and prints an argument document from base and call arguments, then decodes a Base64
 * string result both directly and from inside a CDATA envelope.
 */
import com.brirarel.proxy.util.WebServiceMethod;

import org.codehaus.xfire.util.Base64;

/**
 * Builds an argument document, then parses a plain result and an enveloped one that it makes itself.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		WebServiceMethod method = new WebServiceMethod("queryPerson");
		method.addBaseArg("user", "demo");
		method.addArg("id", 42);
		// The ampersand and angle brackets make the printed XML show escaping.
		method.addArg("name", "张三 & <co>");
		System.out.println("operation " + WebServiceMethod.PROXYMETHOD + ", parameter "
				+ WebServiceMethod.PROXYMETHODARGUMENTS + ":");
		System.out.println(method.convertToArgumentXml());

		// Code 1 with type STRING makes parseResult Base64-decode the value as UTF-8.
		String result = "<result code=\"1\" type=\"STRING\"><value>"
				+ Base64.encode("你好, world".getBytes("UTF-8")) + "</value></result>";
		System.out.println("parseResult: " + WebServiceMethod.parseResult(result));

		// CDATA keeps the inner result markup as text of the Data element.
		String envelope = "<RBSPMessage><Method><Items><Item><Value><Data><![CDATA[" + result
				+ "]]></Data></Value></Item></Items></Method></RBSPMessage>";
		System.out.println("parseJLZXResult: " + WebServiceMethod.parseJLZXResult(envelope));
	}
}
