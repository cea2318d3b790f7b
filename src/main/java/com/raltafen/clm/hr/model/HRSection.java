/*
 * Maps one section element: its name comes from the nom attribute and each reimbursement child
 * goes through RemboursementAdapter. The nested enum turns a section code into a constant and
 * rejects unknown codes.
 */
package com.raltafen.clm.hr.model;

import com.raltafen.clm.hr.HRException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Une section du document : AM / RD / LB / OF / IJ / CP / TR. Une section
 * correspond aux versements d'un même type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "section")
public class HRSection {

	/**
	 * Kept as a free string; nothing here checks it against HRSectionNature.
	 */
	@XmlAttribute(name = "nom")
	private String name;

	@XmlJavaTypeAdapter(RemboursementAdapter.class)
	@XmlElement(name = "remboursement")
	private final List<HRRemboursement> remboursements = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HRRemboursement> getRemboursements() {
		return remboursements;
	}

	public enum HRSectionNature {
		AM, RD, LB, OF, IJ, CP, TR;

		/**
		 * Filled once in the static block and keyed by each constant's name, so lookup codes must
		 * be the exact upper-case names.
		 */
		private static final Map<String, HRSectionNature> CODE_MAP = new HashMap<>();

		static {
			for (HRSectionNature nature : HRSectionNature.values()) {
				CODE_MAP.put(nature.name(), nature);
			}
		}

		public static HRSectionNature fromCode(String code)
				throws HRException {

			HRSectionNature nature = CODE_MAP.get(code);
			// An unknown, differently cased or null code has no entry and raises HR_CLIENT_006
			// carrying that code.
			if (nature == null) {
				throw new HRException("HR_CLIENT_006", null, code);
			}
			return nature;
		}

	}
}
