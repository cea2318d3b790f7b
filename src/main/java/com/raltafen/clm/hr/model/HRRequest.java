/*
 * JAXB root element requeteHR carrying three key-value maps, each converted to and from XML by
 * MetadataAdapter. Plain getters and setters let callers read and replace them.
 */
package com.raltafen.clm.hr.model;

import com.raltafen.clm.cnam.core.MetadataAdapter;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "requeteHR")
public class HRRequest {

	/**
	 * Unlike the lists in HRHistorique, these maps start null, so a getter returns null when the
	 * element was absent from the XML and no setter ran.
	 */
	@XmlJavaTypeAdapter(MetadataAdapter.class)
	private Map<String, String> init;

	@XmlJavaTypeAdapter(MetadataAdapter.class)
	private Map<String, String> initSession;

	@XmlJavaTypeAdapter(MetadataAdapter.class)
	private Map<String, String> consulterHistorique;

	public Map<String, String> getInit() {
		return init;
	}

	public Map<String, String> getInitSession() {
		return initSession;
	}

	public Map<String, String> getConsulterHistorique() {
		return consulterHistorique;
	}

	public void setInit(Map<String, String> init) {
		this.init = init;
	}

	public void setInitSession(Map<String, String> initSession) {
		this.initSession = initSession;
	}

	public void setConsulterHistorique(Map<String, String> consulterHistorique) {
		this.consulterHistorique = consulterHistorique;
	}

}
