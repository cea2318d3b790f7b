package com.raltafen.clm.cnam.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * erreur de la lib CNAM : le libellé est le message, le code et le détail (code et libellé du
 * service) sont renseignés quand ils sont connus
 */
public class CNAMException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	private String detailCode;

	private String detailLabel;

	public CNAMException(String message) {
		super(message);
	}

	/**
	 * erreur du core : code et libellé
	 */
	public CNAMException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * libellé du code dans le bundle, complété par les arguments
	 */
	public static String getErrorLabel(ResourceBundle bundle, String code, String... args) {
		return MessageFormat.format(bundle.getString(code), (Object[]) args);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDetailCode() {
		return detailCode;
	}

	public void setDetailCode(String detailCode) {
		this.detailCode = detailCode;
	}

	public String getDetailLabel() {
		return detailLabel;
	}

	public void setDetailLabel(String detailLabel) {
		this.detailLabel = detailLabel;
	}
}
