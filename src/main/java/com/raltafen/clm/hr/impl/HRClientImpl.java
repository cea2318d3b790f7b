/*
 * Calls the HR SOAP 1.2 web service through an Apache CXF proxy to fetch a history. init refills
 * the current CNAM context, sets up the CPS/TLS manager and builds the proxy once, keeping it in a
 * field that later init calls reuse; initSession merges more parameters into that context.
 * retrieveHR(Map) then builds the Vitale and CPS data from the context, sends them with a freshly
 * built ContexteBAM and converts the checked response. retrieveHR(String) drives the whole
 * sequence from one XML document and returns either the history or an error as XML text.
 */
package com.raltafen.clm.hr.impl;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMError;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CNAMObjectFactory;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.cnam.core.ErrorHelper;
import com.raltafen.clm.cnam.core.impl.CNAMCheckCRL;
import com.raltafen.clm.cnam.core.impl.ErrorHandler;
import com.raltafen.clm.cnam.core.impl.SAMLMessageHandler;
import com.raltafen.clm.cnam.core.util.DateUtils;
import com.raltafen.clm.hr.HRClient;
import com.raltafen.clm.hr.HRException;
import com.raltafen.clm.hr.HRParameters;
import com.raltafen.clm.hr.model.HRHistorique;
import com.raltafen.clm.hr.model.HRRequest;
import com.raltafen.clm.security.CLMSecurityContext;

import fr.interregimes.hr5.HRService;
import fr.interregimes.hr5.TypeConsulterHR;
import fr.interregimes.hr5.TypeConsulterHRResponse;
import fr.sesam_vitale.xmlschemas.cps.TypeDonneesCPS;
import fr.sesam_vitale.xmlschemas.vitale.TypeDonneesVitale;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.ws.addressing.MAPAggregator;
import org.apache.cxf.ws.addressing.soap.MAPCodec;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

import siram.bam.ctxbam.Assure;
import siram.bam.ctxbam.Beneficiaire;
import siram.bam.ctxbam.ContexteBAM;
import siram.bam.ctxbam.Couverture;
import siram.bam.ctxbam.NIR;
import siram.bam.ctxbam.NIRCertifie;

/**
 * Implémentation du client HR
 * 
 */
public class HRClientImpl implements HRClient {

    private static final Logger LOGGER = Logger.getLogger(HRClientImpl.class);

    /** proxy du WS HR */
    private HRService hrService;

    /**
     * Injected by name from the Spring context; no code here assigns it otherwise, and init and
     * both public retrieveHR methods depend on it.
     */
    @Resource(name = "cnam-core.cpsTlsManager")
    private CPSListenerAndTLSManager cpsListenerAndTLSManager;

    @Override
    public void init(Map<String, String> parameters) throws CNAMException {
        LOGGER.info("init parameters : " + parameters);
        try {
        	// init context
        	CNAMContextHolder.currentContext().clear();
        	CNAMContextHolder.currentContext().getParameters().putAll(parameters);
        	// init CPS or service WS
            cpsListenerAndTLSManager.init(parameters);
            // The SSL context is created on every call but used only when the proxy is first
            // built, so a later init with an existing proxy keeps the TLS setup of the first one.
            SSLContext sslContext = cpsListenerAndTLSManager.createSSLContext();
            // init WS
            if (hrService == null) {
            	// mandatory HR service Url parameter
                if (parameters.get(HRParameters.HR_SERVER_URL) == null) {
                    // With a single argument the one-String constructor is chosen, so this text
                    // becomes the message as it stands, with no bundle lookup and no error code;
                    // the catch below traces it under 990.
                    throw new HRException("HR_CLIENT_000");
                }
                // factory bean
                JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
                // SOAP 1.2 binding, matching the SAAJ SOAP 1.2 factories that retrieveHR(String)
                // sets as system properties.
                factory.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
                factory.setServiceClass(HRService.class);
                factory.setAddress(parameters.get(HRParameters.HR_SERVER_URL));
                hrService = (HRService) factory.create();
                BindingProvider provider = (BindingProvider) hrService;
                // Turns on WS-Addressing for this proxy and turns off schema validation of its
                // messages.
                provider.getRequestContext().put("org.apache.cxf.ws.addressing.using", Boolean.TRUE);
                provider.getRequestContext().put("schema-validation-enabled", Boolean.FALSE);
                // SOAP header handler
                SAMLMessageHandler handler = new SAMLMessageHandler();
                // setHandlerChain replaces the whole chain, so the SAML handler is the only JAX-WS
                // handler on this binding.
                provider.getBinding().setHandlerChain(Collections.singletonList(handler));
                // monitoring
                Client cxfClient = ClientProxy.getClient(hrService);
                // MAPAggregator and MAPCodec build and write the WS-Addressing headers of outgoing
                // messages, the counterpart of enabling addressing above; ErrorHandler sees
                // incoming messages.
                cxfClient.getOutInterceptors().add(new MAPAggregator());
                cxfClient.getOutInterceptors().add(new MAPCodec());
                cxfClient.getInInterceptors().add(new ErrorHandler()); 
                // short prefix for namespaces
                cxfClient.getEndpoint().getEndpointInfo().getService().setProperty("soap.force.doclit.bare", true);
                HashMap<String, String> namespaces = new HashMap<String, String>();
                namespaces.put("ctxlps", "urn:siram:lps:ctxlps");
                namespaces.put("ctxbam", "urn:siram:bam:ctxbam");
                namespaces.put("cer", "http://www.cnamts.fr/CertificatMedical");
                // soap.env.ns.map declares these prefixes on the SOAP envelope, so elements in
                // those namespaces use the short prefixes.
                provider.getRequestContext().put("soap.env.ns.map", namespaces);
                // TLS connection
                cpsListenerAndTLSManager.setTLS(provider, sslContext);
                // Runs after hrService is assigned, using the new SSL context and the configured
                // URL; if it throws, the catch below clears the field.
                CNAMCheckCRL.checkServerCertificate(sslContext, parameters.get(HRParameters.HR_SERVER_URL));
            }
        } catch (CNAMException e) {
            // A failed init (e.g. a rejected server certificate) must not leave its proxy to the next init.
            hrService = null;
            // Every CNAMException from this block is traced with code 990, then rethrown
            // unchanged.
            HRTraceManager.INSTANCE.traceResponseError("990", e.getMessage());
            throw e;
        }
    }

	@Override
	public void initSession(Map<String, String> parameters) {
		// Nothing is cleared here: the map is merged into the current context, and keys already
		// present take the new values; since init clears the context, this must come after init.
		LOGGER.info("initSession parameters : " + parameters);
		CNAMContextHolder.currentContext().getParameters().putAll(parameters);
	}
    
	/**
	 * recherche l'historique HR
	 */
	@Override
	public HRHistorique retrieveHR(Map<String, String> parameters) throws CNAMException {
		LOGGER.info("retrieveHR parameters : " + parameters);
		// init context
        CNAMContextHolder.currentContext().getParameters().putAll(parameters);
        // Parameters are merged first so that the Vitale card validation and the CPS checks below
        // work on them.
        CNAMContextHolder.currentContext().validationECarteVitale(parameters);
        // ckeck and init CPS
        cpsListenerAndTLSManager.check();
        cpsListenerAndTLSManager.checkPS();
        CNAMContextHolder.currentContext().setReadFacturation(false);
		cpsListenerAndTLSManager.initPSParams();
		// init data
        TypeDonneesVitale donneesVitaleBody = CNAMContextHolder.currentContext().createDonneesVitale();
		donneesVitaleBody.setNiveau("01.00");
		TypeDonneesCPS donneesCPS = CNAMContextHolder.currentContext().createDonneesCPS();
		// XSD error forced null
		donneesCPS.getPorteur().setSituationExercice(null);
		// XSD error forced null
		donneesVitaleBody.setCarte(null);
		// XSD error forced null
		donneesVitaleBody.getBeneficiaire().setPorteur(null);
		// The national characteristics are trimmed and the identifier split only when present;
		// otherwise the CPS data is sent as created.
		if (donneesCPS.getPorteur().getCaracteristiquesNationales() != null) {
            // XSD error forced null
            donneesCPS.getPorteur().getCaracteristiquesNationales().setNomExercice(null);
            // XSD error forced null
            donneesCPS.getPorteur().getCaracteristiquesNationales().setTypeCarte(null);
            // XSD error split id on 2 parts
            String idNat = donneesCPS.getPorteur().getCaracteristiquesNationales().getIdentifiantNational().getValue();
            // The first character becomes the identifier type and the rest its value: a value of
            // 81234 becomes type 8 and value 1234. Null or one-character values stay as they are.
            if (idNat != null && idNat.length() > 1) {
                String type = idNat.substring(0, 1);
                String value = idNat.substring(1, idNat.length());
                donneesCPS.getPorteur().getCaracteristiquesNationales().getIdentifiantNational().setType(type);
                donneesCPS.getPorteur().getCaracteristiquesNationales().getIdentifiantNational().setValue(value);
            }
		}
		// The request made from both data sets goes through the private retrieveHR, which traces
		// and checks the response before it is converted to an HRHistorique.
		TypeConsulterHR consulterHR = HRObjectFactory.INSTANCE.createConsulterHR(donneesVitaleBody, donneesCPS);
        return HRConverter.INSTANCE.convertHistorique(retrieveHR(consulterHR, parameters));
	}

	@Override
	public String retrieveHR(String xmlInput) throws HRException {

		try {
			// These properties pick the SAAJ SOAP 1.2 message and SOAP factories; they are
			// JVM-wide and are set again on every call.
			System.setProperty("org.apache.cxf.binding.soap.messageFactoryClassName",
					"com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl");
			System.setProperty("org.apache.cxf.binding.soap.soapFactoryClassName",
					"com.sun.xml.messaging.saaj.soap.ver1_2.SOAPFactory1_2Impl");
			InputSource inputSource = new InputSource(new StringReader(xmlInput));
			// parser without external entities
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The input must unmarshal to an HRRequest, whose init, initSession and
			// consulterHistorique maps feed the three client calls below.
			JAXBContext jaxbContext = JAXBContext.newInstance(HRRequest.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			HRRequest hrRequest = (HRRequest) unmarshaller.unmarshal(
					new SAXSource(parserFactory.newSAXParser().getXMLReader(), inputSource));

			// force TLS 1.2 compatible ciphers
            hrRequest.getInit().put("TLVSV12_JRE6_COMPATIBILITY", "true");
			// The calls go to the client from HRClient.Factory, which is not necessarily this
			// object, and they run in order: init, then initSession, then retrieveHR.
			HRClient hrClient = HRClient.Factory.getInstance();
			hrClient.init(hrRequest.getInit());
			hrClient.initSession(hrRequest.getInitSession());

			HRHistorique hrHistorique = hrClient.retrieveHR(hrRequest.getConsulterHistorique());

			// The JAXB context is built from the runtime class of the result, and the output is
			// formatted UTF-8 XML text.
			jaxbContext = JAXBContext.newInstance(hrHistorique.getClass());
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			StringWriter sw = new StringWriter();
			marshaller.marshal(hrHistorique, sw);
			return sw.toString();
		} catch (CNAMException e) {

			// A CNAM error keeps its own code, message and detail code and label in the returned
			// error text.
			LOGGER.error(e.getMessage(), e);
			// mapping objet erreur
			CNAMError cnamError = new CNAMError(e.getErrorCode(), e.getMessage(), e.getDetailCode(), e.getDetailLabel());
			return cnamError.toString();

		} catch (Throwable e) {

			// Any other failure, such as malformed XML, gives code 999 with a message that the
			// bundle derives from HR_CLIENT_999 and the cause's message.
			LOGGER.error(e.getMessage(), e);
			// mapping objet erreur
			CNAMError cnamError = new CNAMError();
			HRException hrException = new HRException("HR_CLIENT_999", e.getMessage());
			cnamError.setCode("999");
			cnamError.setMessage(hrException.getMessage());
			// Neither catch rethrows, so callers get errors as an ordinary return value and must
			// read the text to tell them from a history.
			return cnamError.toString();

		}

	}

	/**
	 * recherche l'historique HR
	 */
    private TypeConsulterHRResponse retrieveHR(TypeConsulterHR consulterHistorique, Map<String, String> parameters) throws HRException {
	    // The request is traced before the call and the response right after it, so a response the
	    // checker rejects has already been traced.
	    try {
            // trace requete HR
            HRTraceManager.INSTANCE.traceRequest(consulterHistorique);
	        // call HR
    		TypeConsulterHRResponse hrResponse = hrService.consulterHistorique(consulterHistorique, null,
    			    CNAMObjectFactory.INSTANCE.createContextLPS(), createContexteBAM(CNAMContextHolder.currentContext().getParameters()), null);
            // trace reponse HR
            HRTraceManager.INSTANCE.traceResponse(hrResponse);
            // check response
            HRResponseChecker.INSTANCE.checkResponse(consulterHistorique, hrResponse);
    		// Reached only when HRResponseChecker accepted the response for this request.
    		return hrResponse;
		} catch (Exception e) {
            // Every failure here, including one from the checker, is traced under HR_CLIENT_999
            // and handed to ErrorHelper, whose result is cast to HRException and thrown.
            String errorCode = "HR_CLIENT_999";
            HRTraceManager.INSTANCE.traceResponseError(errorCode, e.getMessage());
			throw (HRException) ErrorHelper.handleException(e, errorCode, HRException.class);
		}
    }

    /**
     * init context contexteBAM
     * @param parameters les paramètres
     * @return contexteBAM
     */
    private ContexteBAM createContexteBAM(Map<String, String> parameters) {
        // contextBAM
        ContexteBAM contexteBAM = new ContexteBAM();
        // init param prefix
        CNAMObjectFactory.INSTANCE.getBeanConverter().setPrefix("contexteBAM.");
        // The shared bean converter fills contexteBAM from the keys that start with contexteBAM.;
        // the prefix is then reset to empty so later users of the same converter are not affected.
        CNAMObjectFactory.INSTANCE.getBeanConverter().putMetadata(contexteBAM, parameters);
        CNAMObjectFactory.INSTANCE.getBeanConverter().setPrefix("");
        // Every call gets a new random UUID and the current UTC time, along with the fixed nature
        // and version.
        contexteBAM.setId(UUID.randomUUID().toString());
        contexteBAM.setNature("CTXBAM");
        contexteBAM.setVersion("01_02");
        // The emitter is the name id of the keystore in the current security context.
        contexteBAM.setEmetteur(CLMSecurityContext.get().getKeyStoreInfo().getNameId());
        contexteBAM.setTemps(DateUtils.INSTANCE.currentXMLDateUTC());
        // A new Couverture replaces any coverage the converter may have set, so the coverage comes
        // only from the keys below, and a missing key leaves its field null.
        contexteBAM.setCouverture(new Couverture());
        // couverture
        contexteBAM.getCouverture().setGrandRegime(parameters.get("contratAMO.organismeAMO.codeRegime"));
        contexteBAM.getCouverture().setOrganisme(parameters.get("contratAMO.organismeAMO.codeCaisse"));
        contexteBAM.getCouverture().setCodeCentre(parameters.get("contratAMO.organismeAMO.codeCentre"));
        // assure
        contexteBAM.getCouverture().setAssure(new Assure());
        contexteBAM.getCouverture().getAssure().setId(new NIR());
        contexteBAM.getCouverture().getAssure().getId().setNum(parameters.get("contratAMO.matriculeAssure.value"));
        contexteBAM.getCouverture().getAssure().getId().setCle(parameters.get("contratAMO.matriculeAssure.cle"));
        // beneficiaire
        contexteBAM.getCouverture().setBeneficiaire(new Beneficiaire());
        contexteBAM.getCouverture().getBeneficiaire().setNir(new NIRCertifie());
        contexteBAM.getCouverture().getBeneficiaire().getNir().setNum(parameters.get("beneficiaire.identite.NIRcertifie.value"));
        contexteBAM.getCouverture().getBeneficiaire().getNir().setCle(parameters.get("beneficiaire.identite.NIRcertifie.cle"));
        // If the certification date cannot be parsed, a warning is logged and the NIR is sent
        // without a certification date.
        try {
	        XMLGregorianCalendar dateCertificationNir = DateUtils.INSTANCE.parseToXMLDate(parameters.get("beneficiaire.identite.NIRcertifie.dateCertification"));
	        contexteBAM.getCouverture().getBeneficiaire().getNir().setDateCertification(dateCertificationNir);
        } catch (Exception e) {
    		LOGGER.warn("incorrect nir certification date : " + parameters.get("beneficiaire.identite.NIRcertifie.dateCertification"));
		}
        contexteBAM.getCouverture().getBeneficiaire().setDateNai(parameters.get("beneficiaire.identite.dateNaissance.value"));
        // The rank is set only when the key is present; a value that is not an integer makes
        // BigInteger throw a NumberFormatException, which is not caught here.
        if (parameters.get("beneficiaire.identite.dateNaissance.rang") != null) {
            contexteBAM.getCouverture().getBeneficiaire().setRang(new BigInteger(parameters.get("beneficiaire.identite.dateNaissance.rang")));
        }
        // set null to avoid XSD check
        contexteBAM.getCouverture().getBeneficiaire().setPorteur(null);
        return contexteBAM;
    }
    
}
