/*
 * Checks that marshalling TypeDonneesVitale leaves out nom, identificationInterne and
 * identificationExterne when their parts are blank, empty or unset, and writes them once one field
 * of each holds text. The same objects are edited in place and marshalled again.
 */
package com.raltafen.clm.hr.adapter;

import static org.junit.Assert.*;

import fr.sesam_vitale.xmlschemas.vitale.*;
import fr.sesam_vitale.xmlschemas.vitale.TypeDonneesVitale.Beneficiaire;
import java.io.StringWriter;
import javax.xml.bind.*;
import javax.xml.namespace.QName;
import org.junit.Test;

public class VitaleAdaptersTest {

	private static String xml(TypeDonneesVitale v) throws Exception {
		StringWriter w = new StringWriter();
		JAXBContext.newInstance(TypeDonneesVitale.class).createMarshaller()
				.marshal(new JAXBElement<>(new QName("v"), TypeDonneesVitale.class, v), w);
		return w.toString();
	}

	private static void check(String x, boolean present) {
		for (String e : new String[] { "nom", "identificationInterne", "identificationExterne" })
			assertEquals(x, present, x.matches("(?s).*[<:]" + e + "[ />].*"));
	}

	@Test // blank parts dropped, filled kept
	public void blankOmittedFilledKept() throws Exception {
		TypeNomDetaille n = new TypeNomDetaille();
		n.setNomPatronymique(" ");
		n.setNomUsuel("");
		TypeIdentificationInterne in = new TypeIdentificationInterne();
		TypeIdentificationExterne ex = new TypeIdentificationExterne();
		Beneficiaire b = new Beneficiaire();
		b.setIdentite(new Beneficiaire.Identite());
		b.getIdentite().setNom(n);
		b.setIdentificationInterne(in);
		b.setIdentificationExterne(ex);
		TypeDonneesVitale v = new TypeDonneesVitale();
		v.setBeneficiaire(b);
		check(xml(v), false);
		n.setNomUsuel("DUPONT");
		in.setNumero("123");
		ex.setEmetteur("E1");
		check(xml(v), true);
	}
}
