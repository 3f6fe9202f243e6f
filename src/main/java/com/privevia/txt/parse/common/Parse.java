package com.privevia.txt.parse.common;

import com.privevia.txt.parse.entity.Template;

import java.io.File;

import org.apache.commons.logging.Log;

/**
 * Contract for template file parsers: both parse methods return the built Template, and preParse
 * and afterParse bracket each parse for logging.
 */
public interface Parse {
	
	/**
	 * 
	 * 功能： 解析之前操作钩子方法
	 * param params : 不定参数
	 */
	public void preParse(Object...params);
	
	/**
	 * 
	 * 功能： 解析之后操作钩子方法
	 * param params : 不定参数
	 */
	public void afterParse(Object...params);
	
	/**
	 * 
	 * 功能： 解析文件 
	 * param path：文件路径
	 * throws Exception 
	 * return Template 
	 */
	public Template parse(String path) throws Exception;
	
	/**
	 * 
	 * 功能： 解析文件 
	 * param file：文件
	 * throws Exception
	 * return Template 
	 */
	public Template parse(File file) throws Exception;
	
	/**
	 * 
	* @Title: writeLog 
	* @Description: 日志记录
	* @param e 异常
	* @param logger  记录器
	* @param clazz 类
	 */
	public void writeLog(Exception e,Log logger ,Class<? extends Object> clazz);

}
