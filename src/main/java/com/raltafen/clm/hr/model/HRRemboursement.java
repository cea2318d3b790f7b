/*
 * One reimbursement line held as a string-to-string map whose keys are the constants declared
 * here. The map itself doubles as its metadata, so there is no separate store to keep in step.
 */
package com.raltafen.clm.hr.model;

import com.raltafen.clm.beans.Metadatable;

import java.util.HashMap;
import java.util.Map;

public class HRRemboursement extends HashMap<String, String> implements Metadatable {

	/**
	 * Declared because HashMap is serializable.
	 */
	private static final long serialVersionUID = -9083782666286561630L;

	/**
	 * Keys are plain strings, some of them dotted to group related values, such as the three
	 * hospitalisation keys.
	 */
	public static final String DATE = "date";

	public static final String CADRE = "cadre";

	public static final String DATE_HOSPITALISATION = "hospitalisation.date";

	public static final String DATE_FIN_HOSPITALISATION = "hospitalisation.fin";

	public static final String DUREE_HOSPITALISATION = "hospitalisation.duree";

	public static final String NATURE_ASSURANCE = "nature.assurance";

	public static final String ACTE = "acte";
	public static final String LIBELLE = "libelle";
	public static final String COEFFICIENT = "coefficient";
	public static final String SPECIALITE = "specialite";
	public static final String CODE_SPECIALITE = "code.specialite";
	public static final String ALD = "ald";
	public static final String QUANTITE = "quantite";
	public static final String TYPE = "type";

	public static final String CODE = "code";
	public static final String DCI = "dci";
	public static final String CODE_DCI = "code.dci";

	// des données liées aux Ilots
	public static final String DATE_DEBUT = "date.debut";
	public static final String DATE_FIN = "date.fin";
	public static final String NB_JOURS = "nb.jours";

	public static final String TYPE_CODE_HOSPITALISATION = "type.code.hospitalisation";
	public static final String CODE_HOSPITALISATION = "code.hospitalisation";
	public static final String LIBELLE_CODE_HOSPITALISATION = "libelle.code.hospitalisation";


	// et des données liées aux Contexte Ma
	public static final String DATE_PAIEMENT = "date.paiement";
	public static final String REPRISE_ACTIVITE = "reprise.activite";

	/**
	 * Returns the instance itself, not a copy, so a value put through the metadata view is added
	 * to the reimbursement, and the reverse.
	 */
	@Override
	public Map<String, String> getMetadata() {
		return this;
	}

}
