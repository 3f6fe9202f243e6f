package com.privevia.txt.parse.entity;

import java.util.Date;
import java.util.List;

/**
 * The parsed "template" element: its attributes and its list of patterns. Each field is set by
 * XmlParseService through its setter, whose parameter type is the field's type.
 */
public class Template {

	private String name; // 模板名称

	private Float version; // 模板版本

	private Date createTime; // 创建时间

	private List<Pattern> patterns; // 模板规则列表

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Float getVersion() {
		return version;
	}

	public void setVersion(Float version) {
		this.version = version;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<Pattern> getPatterns() {
		return patterns;
	}

	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}
}
