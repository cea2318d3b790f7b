/*
 * Converts a history-consultation response into an HRHistorique. Response-level metadata comes
 * from the shared bean converter, each completeness period becomes an HRCompletude, and each
 * ContexteMA becomes one HRSection chosen by its nature code. Each section builder walks the
 * context's executions and emits HRRemboursement entries whose data sits as strings in a metadata
 * map. Shared helpers add the ALD flag, the practitioner speciality and the hospital setting. The
 * hospital start date is found by scanning the whole response again for a CP context whose stay
 * covers the act date, which is why most builders receive the full response as well as their own
 * context.
 */
package com.raltafen.clm.hr.impl;

import com.raltafen.clm.beans.BeanConverter;
import com.raltafen.clm.cnam.core.CNAMObjectFactory;
import com.raltafen.clm.hr.HRException;
import com.raltafen.clm.hr.model.HRCompletude;
import com.raltafen.clm.hr.model.HRHistorique;
import com.raltafen.clm.hr.model.HRRemboursement;
import com.raltafen.clm.hr.model.HRSection;
import com.raltafen.clm.hr.model.HRSection.HRSectionNature;

import fr.interregimes.hr5.TypeConsulterHRResponse;
import fr.interregimes.namespace.exp._0._0.CURMED.Completude;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.ArretDeTravail;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution.ActeFacture;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution.PrestationFacturee;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution.PrestationFacturee.DetailDePrestation;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.Execution.PrestationFacturee.DetailDePrestation.Delivre;
import fr.interregimes.namespace.exp._0._0.CURMED.ContexteMA.ServiceFacture;

import java.util.Date;

import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Single-instance enum with no fields, so INSTANCE holds no state between conversions and calls do
 * not depend on each other.
 */
public enum HRConverter {

	INSTANCE;

	/**
	 * transforms an XML Structure into a list of remboursements
	 * 
	 * @param response
	 * 
	 * @return HRHistorique
	 */
	public HRHistorique convertHistorique(TypeConsulterHRResponse response)
			throws HRException {

		// The bean converter is fetched from the factory on each call; here it only supplies the
		// response-level metadata.
		BeanConverter beanConverter = CNAMObjectFactory.INSTANCE
				.getBeanConverter();

		HRHistorique hr = new HRHistorique();

		// putAll copies every metadata key into the fresh history; there is nothing to overwrite
		// because the map starts out empty here.
		hr.getMetadata().putAll(beanConverter.getMetadata(response));

		// One HRCompletude per Completude in document order; dates are stored as XML lexical
		// strings, and a missing start or end leaves that setter uncalled instead of storing null.
		for (Completude completude : response.getCURMED().getCompletude()) {
			HRCompletude hrCompletude = new HRCompletude();
			if (completude.getDebut() != null)
				hrCompletude.setDateDebut(completude.getDebut().toXMLFormat());
			if (completude.getFin() != null)
				hrCompletude.setDateFin(completude.getFin().toXMLFormat());
			hrCompletude.setQ(completude.getQ());
			hr.getCompletudes().add(hrCompletude);
		}

		for (ContexteMA contexteMA : response.getCURMED().getContexteMA()) {
			// Sections appear in the order of the ContexteMA elements. Natures without a case
			// reach default and produce no section, so the history can hold fewer sections than
			// contexts. CP and IJ read only their own context; the other builders also need the
			// response for the hospital date search.
			switch (HRSectionNature.fromCode(contexteMA.getNature().getValue())) {
			case AM:
				hr.getSections().add(createSectionAM(response, contexteMA));
				break;
			case LB:
				hr.getSections().add(createSectionLB(response, contexteMA));
				break;
			case CP:
				hr.getSections().add(createSectionCP(contexteMA));
				break;
			case IJ:
				hr.getSections().add(createSectionIJ(contexteMA));
				break;
			case OF:
				hr.getSections().add(createSectionOF(response,contexteMA));
				break;
			case RD:
				hr.getSections().add(createSectionRD(response,contexteMA));
				break;
			case TR:
				hr.getSections().add(createSectionTR(response,contexteMA));
				break;
			default:
				break;
			}
		}
		return hr;
	}

	/**
	 * Builds one entry per ActeFacture and then one per PrestationFacturee of each execution, so
	 * within an execution all acts precede all services. Both kinds carry date, risk, type, code,
	 * label, coefficient, speciality, ALD and hospital-setting keys.
	 */
	private HRSection createSectionAM(TypeConsulterHRResponse response,ContexteMA contexteMA) throws HRException {

		HRSection section = new HRSection();
		section.setName(HRSectionNature.AM.name());

		for (Execution execution : contexteMA.getExecution()) {

			for (ActeFacture acteFacture : execution.getActeFacture()) {
				HRRemboursement remboursement = new HRRemboursement();

				remboursement.getMetadata().put("date", acteFacture.getDate().toXMLFormat());
				remboursement.getMetadata().put("nature.assurance", acteFacture.getRisque().getValue());
				remboursement.getMetadata().put("type", acteFacture.getActe().getL());
				remboursement.getMetadata().put("acte", acteFacture.getActe().getCode());
				remboursement.getMetadata().put("libelle", acteFacture.getActe().getLibelle());
				// Acts carry no coefficient of their own here, so "1" is written to keep the same
				// key set as service entries.
				remboursement.getMetadata().put("coefficient", "1");
				fillInfoSpecialite(response,remboursement,execution);
				fillALD(remboursement,acteFacture);	
				fillInfoHospitalisation(response,remboursement,execution,acteFacture.getDate());

				section.getRemboursements().add(remboursement);
			}

			for (PrestationFacturee prestationFacture : execution.getPrestationFacturee()) {
				
				HRRemboursement remboursement = new HRRemboursement();

				remboursement.getMetadata().put("date", prestationFacture.getDate().toXMLFormat());
				remboursement.getMetadata().put("nature.assurance", prestationFacture.getRisque().getValue());
				remboursement.getMetadata().put("type", prestationFacture.getNature().getL());
				remboursement.getMetadata().put("acte", prestationFacture.getNature().getCode());
				remboursement.getMetadata().put("libelle", prestationFacture.getNature().getLibelle());
				// toPlainString avoids exponent notation, so a coefficient held as 1E+1 is written
				// "10", and 2.50 keeps its scale as "2.50".
				remboursement.getMetadata().put("coefficient", prestationFacture.getCoefficient().toPlainString());
				fillInfoSpecialite(response,remboursement,execution);
				fillALD(remboursement,prestationFacture);
				fillInfoHospitalisation(response,remboursement,execution,prestationFacture.getDate());

				section.getRemboursements().add(remboursement);
			}
		}
		return section;
	}
	
	/**
	 * Flattens three levels: one entry per Delivre inside each DetailDePrestation of each service.
	 * Date, risk and ALD come from the enclosing service, so several entries can share them. The
	 * quantity comes from the detail, and label, type and code come from the Delivre. No
	 * speciality keys are written, unlike the AM and RD builders.
	 */
	private HRSection createSectionLB(TypeConsulterHRResponse response,ContexteMA contexteMA) throws HRException {

		HRSection section = new HRSection();
		section.setName(HRSectionNature.LB.name());

		for (Execution execution : contexteMA.getExecution()) {

			for (PrestationFacturee prestationFacture : execution.getPrestationFacturee()) {
				for (DetailDePrestation detailDePrestation : prestationFacture.getDetailDePrestation()) {
					for (Delivre delivre : detailDePrestation.getDelivre()) {
						
						HRRemboursement remboursement = new HRRemboursement();

						remboursement.getMetadata().put("date", prestationFacture.getDate().toXMLFormat());
						remboursement.getMetadata().put("nature.assurance", prestationFacture.getRisque().getValue());
						// The quantity belongs to the detail, so every Delivre of one detail
						// repeats the same value.
						remboursement.getMetadata().put("quantite", detailDePrestation.getQuantite()
								.toPlainString());
						remboursement.getMetadata().put("libelle", delivre.getLibelle());
						remboursement.getMetadata().put("type", delivre.getL());
						remboursement.getMetadata().put("code", delivre.getCode());
						fillALD(remboursement,prestationFacture);
						fillInfoHospitalisation(response,remboursement,execution,prestationFacture.getDate());
						
						section.getRemboursements().add(remboursement);
					}
				}
			}
		}
		return section;
	}	
	
	/**
	 * Produces the same keys and values as the AM builder, in the same act-then-service order;
	 * only the section name differs.
	 */
	private HRSection createSectionRD(TypeConsulterHRResponse response,ContexteMA contexteMA) throws HRException {

		HRSection section = new HRSection();
		section.setName(HRSectionNature.RD.name());

		for (Execution execution : contexteMA.getExecution()) {

			for (ActeFacture acteFacture : execution.getActeFacture()) {
				HRRemboursement remboursement = new HRRemboursement();

				remboursement.getMetadata().put("date", acteFacture.getDate().toXMLFormat());
				remboursement.getMetadata().put("nature.assurance", acteFacture.getRisque().getValue());
				remboursement.getMetadata().put("acte", acteFacture.getActe().getCode());
				remboursement.getMetadata().put("libelle", acteFacture.getActe().getLibelle());
				remboursement.getMetadata().put("type", acteFacture.getActe().getL());
				remboursement.getMetadata().put("coefficient", "1");
				fillInfoSpecialite(response,remboursement,execution);
				fillALD(remboursement,acteFacture);
				fillInfoHospitalisation(response,remboursement,execution,acteFacture.getDate());
				
				section.getRemboursements().add(remboursement);
			}

			for (PrestationFacturee prestationFacture : execution.getPrestationFacturee()) {
				
				HRRemboursement remboursement = new HRRemboursement();

				remboursement.getMetadata().put("date", prestationFacture.getDate().toXMLFormat());
				remboursement.getMetadata().put("nature.assurance", prestationFacture.getRisque().getValue());
				remboursement.getMetadata().put("acte", prestationFacture.getNature().getCode());
				remboursement.getMetadata().put("libelle",prestationFacture.getNature().getLibelle());
				remboursement.getMetadata().put("type", prestationFacture.getNature().getL());
				remboursement.getMetadata().put("coefficient", prestationFacture.getCoefficient().toPlainString());				
				fillInfoSpecialite(response,remboursement,execution);				
				fillALD(remboursement,prestationFacture);												
				fillInfoHospitalisation(response,remboursement,execution,prestationFacture.getDate());

				section.getRemboursements().add(remboursement);
			}
		}
		return section;
	}	
	
	/**
	 * One entry per service of each execution. Start and end dates, payment date and resumption
	 * type are read from the context, so all entries of one context share them and differ only in
	 * day count, risk and ALD. Each key is written with null when its source is missing, so every
	 * IJ entry has the same key set.
	 */
	private HRSection createSectionIJ(ContexteMA contexteMA) {

		HRSection section = new HRSection();
		section.setName(HRSectionNature.IJ.name());

		for (Execution execution : contexteMA.getExecution()) {

			for (PrestationFacturee prestationFacture : execution.getPrestationFacturee()) {

				HRRemboursement remboursement = new HRRemboursement();
			
				ArretDeTravail arretDeTravail = contexteMA.getArretDeTravail();
				if (arretDeTravail.getDebut() != null)
					remboursement.getMetadata().put("date.debut", arretDeTravail.getDebut().toXMLFormat());
				else
					remboursement.getMetadata().put("date.debut", null);

				if (arretDeTravail.getFin() != null)
					remboursement.getMetadata().put("date.fin", arretDeTravail.getFin().toXMLFormat());
				else
					remboursement.getMetadata().put("date.fin", null);
				
				// The service quantity is reported as the number of days, as a plain string.
				remboursement.getMetadata().put("nb.jours", prestationFacture.getQuantite().toPlainString());
				remboursement.getMetadata().put("nature.assurance", prestationFacture.getRisque().getValue());
				
				if (contexteMA.getServiceFacture() != null && contexteMA.getServiceFacture().getDate() != null)
					remboursement.getMetadata().put("date.paiement", contexteMA.getServiceFacture().getDate().toXMLFormat());
				else
					remboursement.getMetadata().put("date.paiement", null);

				if (arretDeTravail.getReprisedActivite() != null && arretDeTravail.getReprisedActivite().getType() != null)
					remboursement.getMetadata().put("reprise.activite", arretDeTravail.getReprisedActivite().getType().getValue());
				else
					remboursement.getMetadata().put("reprise.activite", null);
				
				fillALD(remboursement,prestationFacture);

				section.getRemboursements().add(remboursement);
			}
		}
		return section;
	}
	
	/**
	 * One entry per DetailDePrestation. The first Delivre supplies label, type and code, which
	 * requires each detail to hold at least one Delivre. Any further Delivre items are folded into
	 * the dci keys below.
	 */
	private HRSection createSectionOF(TypeConsulterHRResponse response,ContexteMA contexteMA) throws HRException{		
				
		HRSection section = new HRSection();
		section.setName(HRSectionNature.OF.name());
			
		for (Execution execution : contexteMA.getExecution()) {
			for (PrestationFacturee prestationFacture : execution.getPrestationFacturee()){					
				for (DetailDePrestation detailPrestation : prestationFacture.getDetailDePrestation()){															
				
					HRRemboursement remboursement = new HRRemboursement();
			
					remboursement.getMetadata().put("date", prestationFacture.getDate().toXMLFormat());
					remboursement.getMetadata().put("nature.assurance", prestationFacture.getRisque().getValue());
					remboursement.getMetadata().put("libelle",detailPrestation.getDelivre().get(0).getLibelle());
					remboursement.getMetadata().put("type", detailPrestation.getDelivre().get(0).getL());
					remboursement.getMetadata().put("code", detailPrestation.getDelivre().get(0).getCode());
					remboursement.getMetadata().put("quantite", detailPrestation.getQuantite().toPlainString());
					
					// every delivered item after the first one is a DCI, joined with ", "
					if(detailPrestation.getDelivre().size() > 1){
						String dci = detailPrestation.getDelivre().get(1).getLibelle();
						String codeDci = detailPrestation.getDelivre().get(1).getCode();
						// Index 1 seeds the strings, so the loop starts at 2. With Delivre items
						// A, B and C, A fills the label, dci becomes "B, C", and code.dci is built
						// the same way from the codes.
						for(int i=2;i<detailPrestation.getDelivre().size();i++){
							Delivre delivre = detailPrestation.getDelivre().get(i);
							dci = dci+", "+delivre.getLibelle();
							codeDci = codeDci+", "+delivre.getCode();
						}					
						remboursement.getMetadata().put("dci", dci);
						remboursement.getMetadata().put("code.dci", codeDci);
					}else{
						// With a single Delivre, both dci keys are still written, as null, so OF
						// entries keep one key set.
						remboursement.getMetadata().put("dci", null);
						remboursement.getMetadata().put("code.dci",null);
					}
					fillALD(remboursement,prestationFacture);					
					fillInfoHospitalisation(response,remboursement, execution,prestationFacture.getDate());
					
					section.getRemboursements().add(remboursement);
				}
			}
		}
		return section;
	}
	
	/**
	 * One entry per execution, and every entry of a context repeats that context's hospitalisation
	 * start, end and duration; only the setting fields read from each execution's Cadre differ.
	 * The hospitalisation start and end must both be present.
	 */
	private HRSection createSectionCP(ContexteMA contexteMA) throws HRException {

		HRSection section = new HRSection();
		section.setName(HRSectionNature.CP.name());

		for (Execution execution : contexteMA.getExecution()) {
			HRRemboursement remboursement = new HRRemboursement();

			XMLGregorianCalendar dateDebut = contexteMA.getHospitalisation().getDebut();
			XMLGregorianCalendar dateFin = contexteMA.getHospitalisation().getFin();
			// Both ends are rebuilt at local midnight from year, month and day only, so times and
			// zones in the XML values are ignored and the duration counts calendar days. A start
			// on day 3 and an end on day 7 of the same month give 4, and a same-day stay gives 0.
			DateTime dateDebutCal = new DateTime(dateDebut.getYear(),dateDebut.getMonth(),dateDebut.getDay(),0,0,0,0);
			DateTime dateFinCal = new DateTime(dateFin.getYear(),dateFin.getMonth(),dateFin.getDay(),0,0,0,0);
			Days duree = Days.daysBetween(dateDebutCal, dateFinCal);
			remboursement.getMetadata().put("hospitalisation.date",contexteMA.getHospitalisation().getDebut().toXMLFormat());
			remboursement.getMetadata().put("hospitalisation.fin", contexteMA.getHospitalisation().getFin().toXMLFormat());
			remboursement.getMetadata().put("hospitalisation.duree", Integer.toString(duree.getDays()));
			// Risk and ALD are written only when a ServiceFacture exists; otherwise those keys are
			// absent from the map, not null.
			if(contexteMA.getServiceFacture() != null){						
				remboursement.getMetadata().put("nature.assurance", contexteMA.getServiceFacture().getRisque().getValue());
			
				fillALD(remboursement, contexteMA.getServiceFacture());
			}
			// The CP entry stores the Cadre label under "libelle" and sets no "cadre" flag, unlike
			// entries filled by fillInfoHospitalisation.
			remboursement.getMetadata().put("libelle", execution.getCadre().getLibelle());
			remboursement.getMetadata().put("code.hospitalisation", execution.getCadre().getCode());
			remboursement.getMetadata().put("type.code.hospitalisation", execution.getCadre().getL());
			
			section.getRemboursements().add(remboursement);
		}
		return section;
	}
	
	/**
	 * One entry per service. The date is written only when present, and a null date also makes
	 * fillInfoHospitalisation skip the hospital date search.
	 */
	private HRSection createSectionTR(TypeConsulterHRResponse response,ContexteMA contexteMA) throws HRException {

		HRSection section = new HRSection();
		section.setName(HRSectionNature.TR.name());

		for (Execution execution : contexteMA.getExecution()) {

			for (PrestationFacturee prestationFacture : execution.getPrestationFacturee()) {
				HRRemboursement remboursement = new HRRemboursement();

				if(prestationFacture.getDate() != null)
					remboursement.getMetadata().put("date", prestationFacture.getDate().toXMLFormat());
				
				remboursement.getMetadata().put("nature.assurance", prestationFacture.getRisque().getValue());
				remboursement.getMetadata().put("acte", prestationFacture.getNature().getCode());
				remboursement.getMetadata().put("type", prestationFacture.getNature().getL());
				remboursement.getMetadata().put("libelle", prestationFacture.getNature().getLibelle());
				fillALD(remboursement,prestationFacture);
				fillInfoHospitalisation(response,remboursement,execution,prestationFacture.getDate());

				section.getRemboursements().add(remboursement);
			}
		}
		return section;
	}
	
	/**
	 * ALD is "true" whenever an exoneration element is present, whatever it contains. The three
	 * overloads apply this same rule to acts, services and billed services.
	 */
	private void fillALD(HRRemboursement remboursement, ActeFacture acte){
		if(acte.getExoneration() != null){
			remboursement.getMetadata().put("ald", Boolean.TRUE.toString());
		}else{
			remboursement.getMetadata().put("ald", Boolean.FALSE.toString());
		}
	}
		
	private void fillALD(HRRemboursement remboursement, PrestationFacturee prestation){
		if(prestation.getExoneration() != null){
			remboursement.getMetadata().put("ald", Boolean.TRUE.toString());
		}else{
			remboursement.getMetadata().put("ald", Boolean.FALSE.toString());
		}
	}
	
	private void fillALD(HRRemboursement remboursement, ServiceFacture service){
		if(service.getExoneration() != null){
			remboursement.getMetadata().put("ald", Boolean.TRUE.toString());
		}else{
			remboursement.getMetadata().put("ald", Boolean.FALSE.toString());
		}
	}
	
	/**
	 * The "cadre" key is written only as "true" when the execution has a Cadre; without one it is
	 * absent. The four hospitalisation keys are always written, null without a Cadre.
	 * hospitalisation.date is the start of a covering CP stay, not the act date, and stays null
	 * when no stay covers the act.
	 */
	private void fillInfoHospitalisation(TypeConsulterHRResponse response, HRRemboursement remboursement,Execution execution,XMLGregorianCalendar date) throws HRException{
		
		String dateHospitalisation = null;
		String codeHospitalisation= null;
		String typeCodeHospitalisation=null;
		String libelleHospitalisation = null;
		
		if(execution.getCadre() != null){					
			remboursement.getMetadata().put("cadre", Boolean.TRUE.toString());
			if(date != null){
				// The act date is converted to a java.util.Date through GregorianCalendar, which
				// uses the XML value's own zone when one is given.
				XMLGregorianCalendar xmlDate=searchDateHospitalisation(response,date.toGregorianCalendar().getTime());
				if(xmlDate !=null)
					dateHospitalisation=xmlDate.toXMLFormat();
			}
			codeHospitalisation = execution.getCadre().getCode();
			typeCodeHospitalisation = execution.getCadre().getL();					
			libelleHospitalisation =execution.getCadre().getLibelle();
		}
		remboursement.getMetadata().put("hospitalisation.date",dateHospitalisation);
		remboursement.getMetadata().put("code.hospitalisation", codeHospitalisation);
		remboursement.getMetadata().put("type.code.hospitalisation", typeCodeHospitalisation);			
		remboursement.getMetadata().put("libelle.code.hospitalisation", libelleHospitalisation);					
	}
		
	/**
	 * Both speciality keys are always written. They stay null when the execution, its executant or
	 * its professional attribute is missing.
	 */
	private void fillInfoSpecialite(TypeConsulterHRResponse response, HRRemboursement remboursement,Execution execution) throws HRException{
			
		String libelle = null;
		String code = null;
		if(execution != null && execution.getExecutant() != null && execution.getExecutant().getAttributProf() != null){
			libelle =execution.getExecutant().getAttributProf().getLibelle();
			code = execution.getExecutant().getAttributProf().getCode();
		}	
		remboursement.getMetadata().put("code.specialite", code);
		remboursement.getMetadata().put("specialite", libelle);
	}
		
	/**
	 * Scans the contexts in document order and returns the start of the first CP stay whose start
	 * and end strictly enclose the act instant, or null when none does. Because isAfter and
	 * isBefore exclude equality, an act exactly at the stay's start or end instant does not match.
	 * Each CP context scanned here must have its hospitalisation start and end set.
	 */
	private XMLGregorianCalendar searchDateHospitalisation(TypeConsulterHRResponse response,Date dateActe) throws HRException{
		for (ContexteMA contexteMA : response.getCURMED().getContexteMA()) {
			if (HRSection.HRSectionNature.CP.equals(HRSectionNature.fromCode(contexteMA.getNature().getValue()))) {
				if( new DateTime(dateActe).isAfter(contexteMA.getHospitalisation().getDebut().toGregorianCalendar().getTimeInMillis()) && new DateTime(dateActe).isBefore(contexteMA.getHospitalisation().getFin().toGregorianCalendar().getTimeInMillis())){															
					return contexteMA.getHospitalisation().getDebut();
				}
			}
		}
		return null;
	}
}
