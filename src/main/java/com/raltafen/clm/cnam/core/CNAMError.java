package com.raltafen.clm.cnam.core;

import java.io.StringWriter;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * erreur rendue en XML ("erreur") à la place de la réponse
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "erreur")
public class CNAMError {

	private String code;

	private String message;

	private String detailCode;

	private String detailLabel;

	public CNAMError() {
	}

	public CNAMError(String code, String message, String detailCode, String detailLabel) {
		this.code = code;
		this.message = message;
		this.detailCode = detailCode;
		this.detailLabel = detailLabel;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * le document XML de l'erreur
	 */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		JAXB.marshal(this, sw);
		return sw.toString();
	}
}
