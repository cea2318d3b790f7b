/*
 * Checks HRConverter.convertHistorique on a CURMED read from stubs/data before each test. Tests
 * edit the loaded ContexteMA entries through ctx, then rb converts the whole response again and
 * returns one section's entries. j joins the chosen keys of every entry into one string, so one
 * assertion covers a whole section.
 */
package com.raltafen.clm.hr.impl;

import static org.junit.Assert.*;

import com.raltafen.clm.hr.model.*;
import fr.interregimes.hr5.TypeConsulterHRResponse;
import fr.interregimes.namespace.exp._0._0.CURMED;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA;
import java.io.File;
import java.util.*;
import javax.xml.bind.JAXBContext;
import org.junit.*;

public class HRConverterTest {

	private final TypeConsulterHRResponse r = new TypeConsulterHRResponse();

	@Before
	public void load() throws Exception {
		r.setCURMED((CURMED) JAXBContext.newInstance(CURMED.class).createUnmarshaller()
				.unmarshal(new File("stubs/data/1800175123456.xml")));
	}

	private ContexteMA ctx(int i) {
		return r.getCURMED().getContexteMA().get(i);
	}

	private List<HRRemboursement> rb(int s) throws Exception {
		return HRConverter.INSTANCE.convertHistorique(r).getSections().get(s).getRemboursements();
	}

	/**
	 * For each map, then each key, adds the value (a null value is written as the word null) or -
	 * when the key is absent, so a null value and a missing key stay apart; the keys acte ald over
	 * seven maps give fourteen tokens.
	 */
	private static String j(List<? extends Map<String, String>> l, String keys) {
		StringJoiner s = new StringJoiner(" ");
		for (Map<String, String> m : l)
			for (String k : keys.split(" "))
				s.add(m.containsKey(k) ? "" + m.get(k) : "-");
		return s.toString();
	}

	@Test // sections, completudes, metadata without lists
	public void structure() throws Exception {
		HRHistorique h = HRConverter.INSTANCE.convertHistorique(r);
		StringJoiner s = new StringJoiner(" ");
		h.getSections().forEach(x -> s.add(x.getName()));
		assertEquals("AM RD LB OF IJ CP TR", s.toString());
		HRCompletude c = h.getCompletudes().get(1);
		assertEquals("2 2025-01-01 2025-11-30 P",
				h.getCompletudes().size() + " " + c.getDateDebut() + " " + c.getDateFin() + " " + c.getQ());
		assertEquals("HR 2025-12-31", j(List.of(h.getMetadata()), "CURMED.fonction.value CURMED.date"));
		assertFalse(h.getMetadata().toString().matches("(?s).*(contexteMA|completude).*"));
	}

	@Test // AM acts then prestations, LB per Delivre, OF dci
	public void amLbOf() throws Exception {
		var d = ctx(3).getExecution().get(0).getPrestationFacturee().get(0).getDetailDePrestation();
		d.get(0).getDelivre().remove(1);
		d.get(1).getDelivre().get(1).setCode("A");
		d.get(1).getDelivre().get(2).setCode("B");
		List<HRRemboursement> am = rb(0);
		// Read the tokens in pairs, one acte and one ald flag per entry, seven entries in all.
		assertEquals("G false G false DEQP003 true C true HHFA016 false YYYY600 false ACO false", j(am, "acte ald"));
		assertEquals("1 01 1 01 1 03 1.5 03 1 04 1 04 1 04", j(am, "coefficient code.specialite"));
		assertEquals("1104 3 0552 3 0322 3", j(rb(2), "code quantite"));
		assertEquals("null null AMOXICILLINE, ACIDE CLAVULANIQUE A, B", j(rb(3), "dci code.dci"));
	}

	@Test // stay only strictly inside; TR without date
	public void hospitalisation() throws Exception {
		// Puts one AM prestation on the day the stay starts, which is not strictly inside it;
		// hence one entry below has cadre and code.hospitalisation yet a null
		// hospitalisation.date.
		ctx(0).getExecution().get(2).getPrestationFacturee().get(0).setDate(ctx(5).getHospitalisation().getDebut());
		assertEquals("2025-03-10 2025-03-14 4 true",
				j(rb(5), "hospitalisation.date hospitalisation.fin hospitalisation.duree ald"));
		List<HRRemboursement> am = rb(0);
		assertEquals("- - - - true true true", j(am, "cadre"));
		assertEquals("null null null null 2025-03-10 2025-03-10 null", j(am, "hospitalisation.date"));
		assertEquals("null null null null 750300139 750300139 750300139", j(am, "code.hospitalisation"));
		// There are two TR entries, and the second has no date key at all, shown as -, rather than
		// a null value.
		assertEquals("2025-03-10 -", j(rb(6), "date"));
	}

	@Test // IJ keys, null when parts are missing
	public void ij() throws Exception {
		String k = "date.debut date.fin nb.jours reprise.activite date.paiement";
		assertEquals("2024-05-06 2024-05-17 9 TC 2024-05-20", j(rb(4), k));
		// An empty ArretDeTravail and no ServiceFacture leave only nb.jours filled, while the
		// other keys stay present with null values rather than being dropped.
		ctx(4).setArretDeTravail(new ContexteMA.ArretDeTravail());
		ctx(4).setServiceFacture(null);
		assertEquals("null null 9 null null", j(rb(4), k));
	}
}
