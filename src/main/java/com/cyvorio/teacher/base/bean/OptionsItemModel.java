/*
 * Holds one option as a code and value pair, with getters, setters and a toString that prints both
 * fields.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

/**
 * 选择项
 */
public class OptionsItemModel implements Serializable {

	private String code;
	private String value;

	@Override
	public String toString() {
		return "OptionsItemModel [code=" + code + ", value=" + value + "]";
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
