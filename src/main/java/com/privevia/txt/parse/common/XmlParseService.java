/*
 * Reads an XML template file with SAX into a Template that holds a list of Pattern objects,
 * filling both from element attributes by reflection. One shared instance is both the caller's
 * entry point and the SAX handler. startDocument creates the Template, a template start tag opens
 * a new pattern list, each pattern start tag builds a Pattern that its end tag appends, and the
 * template end tag stores the list. The in-progress objects live in instance fields, so the
 * handler methods and parse are synchronized on that instance.
 */
package com.privevia.txt.parse.common;

import com.privevia.txt.parse.entity.Pattern;
import com.privevia.txt.parse.entity.Template;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlParseService extends XmlParse {
	
	private static final Log logger = LogFactory.getLog(XmlParseService.class);
	
	private static final SAXParserFactory FACTORY = SAXParserFactory.newInstance(); // SAX解析工厂

	// 禁止加载外部实体与外部DTD
	static {
		// One try covers all three settings, so the first unsupported feature logs a warning and
		// the settings after it are not applied.
		try {
			FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
			FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			logger.warn("SAXParserFactory feature not supported", e);
		}
	}
		
	private final static Class<Pattern> PATTERN_CLAZZ = Pattern.class; // 获取Pattern类
	
	private final static Class<Template> TEMPLATE_CLAZZ = Template.class; // 获取Template类
	
	/**
	 * Maps each field name to its declared type, filled by the constructor. The type picks the
	 * setter's parameter type and how the attribute string is converted.
	 */
	private final static Map<String,Class> TEMPLATE_MAPS = new HashMap<String,Class>(); // 模板类属性map
	
	private final static Map<String,Class> PATTERN_MAPS = new HashMap<String,Class>(); // 规则类属性map
	
	private final static String TEMPLATE_MODEL = "template"; // 模板文件标签
	
	private final static String PATTERN_MODEL = "pattern"; // 规则文件标签
	 
	private Template template; // 模板实体类
	
	private LinkedList<Pattern> patterns; // 重复模板规则
	 
	private Pattern pattern; // 模板规则
	
	private static XmlParseService xmlParseService;

	private XmlParseService(){
		// Rebuilds the shared static maps when an instance is created; getInstance creates only
		// one.
		Field [] fields = TEMPLATE_CLAZZ.getDeclaredFields();
		for(Field field :fields){
			TEMPLATE_MAPS.put(field.getName(), field.getType());
		}
		fields = PATTERN_CLAZZ.getDeclaredFields();
		for(Field field :fields){
			PATTERN_MAPS.put(field.getName(), field.getType());
		}
	}
	
	public synchronized static XmlParseService getInstance(){
		if(xmlParseService == null){
			xmlParseService = new XmlParseService();
		}
		return xmlParseService;
	}
	
	@Override
	public synchronized void startDocument() throws SAXException {
		template = new Template(); 
	}
	
	/**
	 * Each attribute name maps to a setter by upper-casing its first letter, so an attribute
	 * called delimiter gives setDelimiter. The setter's parameter type comes from the field with
	 * that same name.
	 */
	private synchronized void setAttribute(String qName,Object object,Attributes attributes,Map<String,Class> maps){
		if(attributes != null){
			String attrName,attrValue,firstLetter,setMethodName;
			Method setMethod = null;
			int len = attributes.getLength();
			// The try wraps the whole loop. An attribute with no matching field or setter, or a
			// value that fails to convert, is logged, and the element's remaining attributes are
			// left unset.
			try {
				for (int i = 0; i < len; i++) {
					attrName = attributes.getQName(i);
					attrValue = attributes.getValue(attrName);
					firstLetter = attrName.substring(0,1).toUpperCase();
					setMethodName = new StringBuilder("set").append(firstLetter).append(attrName.substring(1)).toString();
					if(TEMPLATE_MODEL.equals(qName) && (object instanceof Template)){
						setMethod = Template.class.getMethod(setMethodName,TEMPLATE_MAPS.get(attrName));
					}else if(PATTERN_MODEL.equals(qName) && (object instanceof Pattern)){
						setMethod = Pattern.class.getMethod(setMethodName, PATTERN_MAPS.get(attrName));
					}else continue;
					// 支持类型: Byte/Integer/Boolean/Double/Float/Date, 其余按字符串处理
					if(maps.get(attrName).getName().equals("java.lang.Byte")){
						setMethod.invoke(object,Byte.parseByte(attrValue));
					}else if(maps.get(attrName).getName().equals("java.lang.Integer")){
						setMethod.invoke(object,Integer.parseInt(attrValue));
					}else if(maps.get(attrName).getName().equals("java.lang.Boolean")){
						setMethod.invoke(object,Boolean.parseBoolean(attrValue));
					}else if(maps.get(attrName).getName().equals("java.lang.Double")){
						setMethod.invoke(object,Double.parseDouble(attrValue));
					}else if(maps.get(attrName).getName().equals("java.lang.Float")){
						setMethod.invoke(object,Float.parseFloat(attrValue));
					}else if(maps.get(attrName).getName().equals("java.util.Date")){
						// The value is first parsed in yyyy-MM-dd HH:mm:ss form; if that fails, it
						// is parsed as a plain yyyy-MM-dd date.
						try {
							setMethod.invoke(object, yyyyMMddHHmmss.parse(attrValue));
						} catch (Exception e) {
							setMethod.invoke(object, yyyyMMdd.parse(attrValue));
						}
					}else{
						setMethod.invoke(object,attrValue);
					}
				}
			} catch (Exception e) {
			  	writeLog(e, logger, XmlParseService.class);
			}
		}
	}
	
	@Override
	public synchronized void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if(TEMPLATE_MODEL.equals(qName)){
			// A fresh list for each template element. Pattern elements must sit inside it, because
			// endElement adds each pattern to this list.
			patterns = new LinkedList<Pattern>();
			setAttribute(qName,template,attributes,TEMPLATE_MAPS);
		}else if(PATTERN_MODEL.equals(qName)){
			pattern = new Pattern();
			setAttribute(qName,pattern,attributes,PATTERN_MAPS);
		}
	}

	@Override
	public synchronized void endElement(String uri, String localName, String qName) throws SAXException {
		if(TEMPLATE_MODEL.equals(qName)){
			template.setPatterns(patterns);
			patterns = null;
		}
		if(PATTERN_MODEL.equals(qName)){
			patterns.add(pattern);
			pattern = null;
		}
	}

	
	@Override
	public synchronized Template parse(File file) throws Exception {
		// Handed to afterParse in the finally block, so the elapsed time is logged even when
		// parsing throws.
		Long startTime = System.currentTimeMillis();
		this.preParse();
		try {
			// Each call gets a new SAXParser from the shared, preconfigured factory;
			// try-with-resources closes the file stream.
			SAXParser parser = FACTORY.newSAXParser();
			try (FileInputStream in = new FileInputStream(file)) {
				// The singleton is passed as the handler, so its callbacks fill the same template
				// field that is returned below.
				parser.parse(in, XmlParseService.getInstance());
			}
		} finally {
			this.afterParse(startTime);
		}
		return template; 
	}
	
}
