/*
 * Checks how HRObjectFactory.createRequetePersonne fills a RequetePersonne from the parameters of
 * CNAMContextHolder's current context. The fonction comes from carte.nature, and the certificate
 * validity bounds and objets come from the sujet.certificat keys.
 */
package com.raltafen.clm.hr.impl;

import static org.junit.Assert.*;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.util.DateUtils;
import fr.interregimes.namespace.exp._0._0.RequetePersonne;
import fr.interregimes.namespace.exp._0._0.RequetePersonne.Sujet.Certificat;
import java.util.Map;
import org.junit.*;

public class HRObjectFactoryTest {

	private final Map<String, String> p = CNAMContextHolder.currentContext().getParameters();

	/**
	 * Clearing the current context before each test removes keys such as carte.nature that an
	 * earlier test put in through p.
	 */
	@Before
	public void clear() {
		CNAMContextHolder.currentContext().clear();
	}

	private static RequetePersonne req() throws Exception {
		return HRObjectFactory.INSTANCE.createRequetePersonne();
	}

	@Test // real card "R" gives 9, otherwise 53
	public void fonction() throws Exception {
		assertEquals("53", req().getFonction().getValue());
		p.put("carte.nature", "T");
		assertEquals("53", req().getFonction().getValue());
		p.put("carte.nature", "R");
		assertEquals("9", req().getFonction().getValue());
	}

	@Test // bounds and objects; request date stays today
	public void certificat() throws Exception {
		p.put("sujet.certificat.validite.debut", "2024-01-01");
		p.put("sujet.certificat.validite.fin", "2026-12-31");
		// Natures joined with @ come back as one Objet per code, in the given order, here two.
		p.put("sujet.certificat.objets", "AM@OF");
		RequetePersonne r = req();
		Certificat c = r.getSujet().getCertificat();
		assertEquals(DateUtils.INSTANCE.currentXMLDate(), r.getDate());
		assertEquals("2024-01-01 2026-12-31", c.getValidite().getDebut() + " " + c.getValidite().getFin());
		assertEquals("2 AM OF", c.getObjet().size() + " " + c.getObjet().get(0).getCode() + " " + c.getObjet().get(1).getCode());
	}
}
