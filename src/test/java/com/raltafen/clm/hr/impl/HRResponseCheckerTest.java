/*
 * Checks HRResponseChecker.checkResponse on hand-built request and response pairs. check answers
 * every request with a CURMED of fonction 9 at a fixed date and turns the outcome into one string,
 * ok or an error code. This lets the checks on fonction, date and OF details read as plain
 * comparisons.
 */
package com.raltafen.clm.hr.impl;

import static org.junit.Assert.*;

import com.raltafen.clm.cnam.core.util.DateUtils;
import com.raltafen.clm.hr.HRException;
import com.raltafen.clm.hr.model.HRSection.HRSectionNature;
import fr.interregimes.hr5.*;
import fr.interregimes.namespace.exp._0._0.*;
import fr.interregimes.namespace.exp._0._0.CURMED.*;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.*;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution.*;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution.PrestationFacturee.*;
import java.util.*;
import org.junit.Test;

public class HRResponseCheckerTest {

	private static SimpleCode code(String v) {
		SimpleCode c = new SimpleCode();
		c.setValue(v);
		return c;
	}

	private static TypeConsulterHR req(String f, String d) {
		RequetePersonne p = new RequetePersonne();
		p.setFonction(code(f));
		p.setDate(DateUtils.INSTANCE.parseToXMLDate(d));
		TypeConsulterHR q = new TypeConsulterHR();
		q.setRequetePersonne(p);
		return q;
	}

	private static String check(TypeConsulterHR q, ContexteMA... m) {
		CURMED c = new CURMED();
		c.setFonction(code("9"));
		c.setDate(DateUtils.INSTANCE.parseToXMLDate("2025-01-02"));
		c.getContexteMA().addAll(Arrays.asList(m));
		TypeConsulterHRResponse r = new TypeConsulterHRResponse();
		r.setCURMED(c);
		try {
			HRResponseChecker.INSTANCE.checkResponse(q, r);
			return "ok";
		} catch (HRException e) {
			// An HRException without an error code is shown as the word message plus its text,
			// which is how the LPP case appears as message HR_CLIENT_005.
			return e.getErrorCode() != null ? e.getErrorCode() : "message " + e.getMessage();
		}
	}

	@Test // nature checked first, then the date
	public void natureThenDate() {
		// Fonction 53 differs from the response's 9 and gives 002 even though the date is also a
		// day off; with 9 only the date gap remains, and it gives 003.
		assertEquals("HR_CLIENT_002", check(req("53", "2025-01-03")));
		assertEquals("HR_CLIENT_003", check(req("9", "2025-01-03")));
	}

	@Test // OF detail starting with LPP holds one Delivre
	public void lpp() {
		DetailDePrestation det = new DetailDePrestation();
		for (String c : new String[] { "CIP", "LPP" }) {
			DetailDePrestation.Delivre d = new DetailDePrestation.Delivre();
			d.setCode(c);
			det.getDelivre().add(d);
		}
		PrestationFacturee p = new PrestationFacturee();
		p.getDetailDePrestation().add(det);
		ContexteMA m = new ContexteMA();
		m.setNature(code("OF"));
		m.getExecution().add(new Execution());
		m.getExecution().get(0).getPrestationFacturee().add(p);
		TypeConsulterHR q = req("9", "2025-01-02");
		assertEquals("ok", check(q, m));
		// Reversed, the detail starts with LPP yet holds two Delivre, giving 005. The same detail
		// passes under LB, and passes again under OF once only LPP is left.
		Collections.reverse(det.getDelivre());
		assertEquals("message HR_CLIENT_005", check(q, m));
		m.getNature().setValue("LB");
		assertEquals("ok", check(q, m));
		m.getNature().setValue("OF");
		det.getDelivre().remove(1);
		assertEquals("ok", check(q, m));
	}

	@Test
	public void unknownNature() {
		// An unknown code makes fromCode throw with error code 006, and the unknown code itself
		// appears in the message.
		HRException e = assertThrows(HRException.class, () -> HRSectionNature.fromCode("XX"));
		assertEquals("HR_CLIENT_006", e.getErrorCode());
		assertTrue(e.getMessage().contains("XX"));
	}
}
