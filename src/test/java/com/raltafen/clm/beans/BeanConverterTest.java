package com.raltafen.clm.beans;

import static org.junit.Assert.*;

import fr.sesam_vitale.xmlschemas.vitale.*;
import fr.sesam_vitale.xmlschemas.vitale.TypeDonneesVitale.Beneficiaire.Identite;
import java.math.BigInteger;
import java.util.*;
import org.junit.Test;

public class BeanConverterTest {

	private final BeanConverter bc = new BeanConverter();

	@Test // paths created, typed, unknown skipped, read back
	public void putAndGet() {
		TypeDonneesVitale v = new TypeDonneesVitale();
		String id = "beneficiaire.identite.";
		bc.putMetadata(v, Map.of(id + "NIRcertifie.value", "180", "carte.nature", "R", id + "dateNaissance.rang", "2",
				id + "NIRcertifie.dateCertification", "2020-01-15", "beneficiaire.inconnu.x", "1",
				"contratAMO.organismeAMO.x", "1", "hr.client.prefixUrl", "h"));
		Identite i = v.getBeneficiaire().getIdentite();
		assertEquals(TypeNature.R, v.getCarte().getNature());
		assertEquals(BigInteger.valueOf(2), i.getDateNaissance().getRang());
		assertEquals("2020-01-15", i.getNIRcertifie().getDateCertification().toXMLFormat());
		assertNull(v.getContratAMO());
		Map<String, String> md = bc.getMetadata(v);
		assertEquals("180 R 2", md.get(id + "NIRcertifie.value") + " " + md.get("carte.nature") + " "
				+ md.get(id + "dateNaissance.rang"));
	}

	@Test // only prefixed keys apply
	public void prefix() {
		bc.setPrefix("contexteBAM.");
		TypeDonneesVitale v = new TypeDonneesVitale();
		bc.putMetadata(v, Map.of("contexteBAM.carte.nature", "T", "contexteLPS.beneficiaire.porteur", "1"));
		assertEquals(TypeNature.T, v.getCarte().getNature());
		assertNull(v.getBeneficiaire());
		assertEquals("T", bc.getMetadata(v).get("contexteBAM.carte.nature"));
	}
}
