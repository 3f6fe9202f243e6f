package com.privevia.txt.parse.entity;

/**
 * One parsed "pattern" element. Each field is set by XmlParseService through its setter, whose
 * parameter type is the field's type.
 */
public class Pattern {

	private String regex; // 匹配正则

	private Byte type; // 规则类型

	private Integer index; // 规则序号

	private Boolean required; // 是否必需

	private Double weight; // 规则权重

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}
}
