package com.raltafen.clm.cnam.core;

import com.raltafen.clm.beans.BeanConverter;
import com.raltafen.clm.cnam.core.util.DateUtils;
import com.raltafen.clm.security.CLMSecurityContext;

import java.util.UUID;

import siram.lps.ctxlps.ContexteLPS;

/**
 * objets partagés du core et en-têtes communs aux services
 */
public enum CNAMObjectFactory {

	INSTANCE;

	private final BeanConverter beanConverter = new BeanConverter();

	public BeanConverter getBeanConverter() {
		return beanConverter;
	}

	/**
	 * contexte du logiciel (en-tête ContexteLPS), émis au nom de la carte CPS ouverte
	 */
	public ContexteLPS createContextLPS() {
		ContexteLPS contexteLPS = new ContexteLPS();
		contexteLPS.setId(UUID.randomUUID().toString());
		contexteLPS.setNature("CTXLPS");
		contexteLPS.setVersion("01_00");
		contexteLPS.setEmetteur(CLMSecurityContext.get().getKeyStoreInfo().getNameId());
		contexteLPS.setTemps(DateUtils.INSTANCE.currentXMLDateUTC());
		return contexteLPS;
	}
}
