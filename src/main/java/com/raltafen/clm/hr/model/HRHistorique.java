/*
 * JAXB root element reponseHR whose completeness entries and sections are written as repeated
 * completude and section children, read straight from the fields. The lists are final and returned
 * live, so callers fill them in place, while the metadata map stays out of the XML.
 */
package com.raltafen.clm.hr.model;

import com.raltafen.clm.beans.Metadatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Réponse HR extrait.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "reponseHR")
public class HRHistorique implements Metadatable {

	@XmlElement(name = "completude")
	private final List<HRCompletude> completudes = new ArrayList<>();

	@XmlTransient
	private final Map<String, String> metadata = new HashMap<>();

	@XmlElement(name = "section")
	private final List<HRSection> sections = new ArrayList<>();

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public List<HRSection> getSections() {
		return sections;
	}

	public List<HRCompletude> getCompletudes() {
		return completudes;
	}

}
