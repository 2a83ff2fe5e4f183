/*
 * Builds the XML request for a proxied web service call and reads back its XML reply. Callers add
 * base entries and named arguments, each limited to a String or one of seven boxed types.
 * convertToArgumentXml then writes the base entries under baseInfo and the arguments under a
 * method element named after the call. On the reply side, parseJLZXResult takes an inner XML
 * document out of an envelope's Data node and passes it to parseResult. parseResult either throws
 * the reported error or decodes a Base64 string value.
 */
package com.brirarel.proxy.util;

import com.brirarel.proxy.Type;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.xfire.util.Base64;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 通用参数类型只能存String , Integer ,Long ,Float ,Double ,Byte ,Short ,Character
 */
public class WebServiceMethod {
	
	public static final String PROXYMETHOD = "proxInvoke"; 
	public static final String PROXYMETHODARGUMENTS = "ArgumentsXml"; 
	
	private String methodName;
	/**
	 * Call arguments keyed by name; a repeated name overwrites the earlier value.
	 */
	private Map<String, Object> args = new HashMap<String, Object>();
	/**
	 * Base entries; each key is written as an element name inside baseInfo, so it must be a valid
	 * XML name.
	 */
	private Map<String,Object> baseArgs = new HashMap<String,Object>();

	
	
	public WebServiceMethod(String methodName) {
		super();
		this.methodName = methodName;
	}

	public String convertToArgumentXml() {

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<root>");
		sb.append("<baseInfo>");
		// Entries come out in HashMap iteration order, which need not match the order they were
		// added.
		for (String name : baseArgs.keySet()) {
			Object value = baseArgs.get(name);
			sb.append("<").append(name).append(">").append(escapeXml(value))
					.append("</").append(name).append(">");
		}
		sb.append("</baseInfo>");
		sb.append("<method name=\"").append(escapeXml(methodName)).append("\">");
		for (String name : args.keySet()) {
			sb.append("<argument name=\"").append(escapeXml(name)).append("\">");		
			Object value = args.get(name);
			sb.append("<value>").append(escapeXml(value)).append("</value>");
			sb.append("</argument>");
		}
		sb.append("</method>");
		sb.append("</root>");
		return sb.toString();
	}
	
	// 转义XML特殊字符，避免值破坏生成的XML结构
	private static String escapeXml(Object value) {
		// "&" is replaced first so the ampersands of entities added later are not escaped again.
		// For example, a<b becomes a&lt;b.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	// 解析XML时禁止DOCTYPE，防止外部实体注入
	private static Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(text));
	}
	
	public void addArg(String name ,Object value){
		// Exact class comparison accepts only these eight types; a null value fails earlier with a
		// NullPointerException from getClass.
		if(value.getClass() != String.class 
				&& value.getClass() !=  Integer.class 
				&& value.getClass() != Long.class 
				&& value.getClass() != Float.class 
				&& value.getClass() != Double.class 
				&& value.getClass() != Byte.class 
				&& value.getClass() != Short.class 
				&& value.getClass() != Character.class ){
			throw new RuntimeException("值类型必须是String， Integer ，Long，Float，Double，Byte，Short，Character中的一种");
		}
		args.put(name, value);
	}
	
	public void addBaseArg(String name ,Object value){
		if(value.getClass() != String.class 
				&& value.getClass() !=  Integer.class 
				&& value.getClass() != Long.class 
				&& value.getClass() != Float.class 
				&& value.getClass() != Double.class 
				&& value.getClass() != Byte.class 
				&& value.getClass() != Short.class 
				&& value.getClass() != Character.class ){
			throw new RuntimeException("值类型必须是String， Integer ，Long，Float，Double，Byte，Short，Character中的一种");
		}
		baseArgs.put(name, value);
	}
	
	public static Object parseResult(String result) throws Exception{

		Document xmlDoc = parseXml(result);		
		Element resultE = xmlDoc.getRootElement();
		// The root must carry a code attribute: 0 means failure with an error child, 1 means
		// success, and anything else is rejected.
		String code = resultE.attributeValue("code");	
		if(code.equals("0")){
			String error  =resultE.selectSingleNode("error").getText();
			throw new RuntimeException(error);
		}else if(code.equals("1")){
			// Enum.valueOf needs the exact constant name, e.g. type="STRING"; an unknown name
			// throws IllegalArgumentException.
			Type type = Enum.valueOf(Type.class, resultE.attributeValue("type"));		
			if(type==Type.STRING){
				String v = resultE.selectSingleNode("value").getText();
				// The value text is Base64 of UTF-8 bytes and is decoded back to the string.
				return new String(Base64.decode(v),"UTF-8");
			}			
		}else{
			throw new RuntimeException("unknow code");
		}
		// Reached when code is 1 but the type is not STRING, so those types yield null.
		return null ;
		
	}
	
	public static Object parseJLZXResult(String jlResult) throws Exception{
		Document xmlDoc = parseXml(jlResult);		
		// The envelope carries the real result XML as the text of this Data node; if the node is
		// absent, valueNode is null and getText throws.
		Node valueNode = xmlDoc.selectSingleNode("/RBSPMessage/Method/Items/Item/Value/Data");
		String resultXml = valueNode.getText();
		return parseResult(resultXml);
	}
	
}
