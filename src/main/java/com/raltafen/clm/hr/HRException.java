/*
 * Errors of the HR client: one constructor derives the message from an error code, its arguments
 * and a French resource bundle and records the code; the other takes a finished label with no
 * code.
 */
package com.raltafen.clm.hr;

import com.raltafen.clm.cnam.core.CNAMException;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * erreur HR
 *
 * 
 */
public class HRException extends CNAMException {

    /** Bundle des messages d'exceptions */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.raltafen.clm.hr.i18n.exception",
            Locale.FRENCH);

    public HRException(String code, String... args) {
        super(getErrorLabel(BUNDLE, code, args));
        setErrorCode(code);
    }
    
    
    
    public HRException(String errorLabel) {
		super(errorLabel);
	}
}
