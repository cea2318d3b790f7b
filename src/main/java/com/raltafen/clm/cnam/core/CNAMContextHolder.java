package com.raltafen.clm.cnam.core;

/**
 * contexte CNAM du thread courant
 */
public final class CNAMContextHolder {

	private static final ThreadLocal<CNAMContext> CONTEXT = ThreadLocal.withInitial(CNAMContext::new);

	private CNAMContextHolder() {
	}

	public static CNAMContext currentContext() {
		return CONTEXT.get();
	}
}
