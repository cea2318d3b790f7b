package com.raltafen.clm.hr.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Période de complétude de l'historique : début, fin et qualité (Q) telles que le service les
 * donne.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HRCompletude {

	@XmlAttribute
	private String dateDebut;

	@XmlAttribute
	private String dateFin;

	@XmlAttribute
	private String q;

	public String getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

}
