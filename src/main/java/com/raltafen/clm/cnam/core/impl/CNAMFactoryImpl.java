package com.raltafen.clm.cnam.core.impl;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * contexte Spring des clients CNAM, construit au premier appel
 */
public final class CNAMFactoryImpl {

	private static ApplicationContext applicationContext;

	private CNAMFactoryImpl() {
	}

	public static synchronized ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			applicationContext = new ClassPathXmlApplicationContext("cnam-core-context.xml");
		}
		return applicationContext;
	}
}
