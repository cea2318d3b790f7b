package com.raltafen.clm.cnam.core.util;

import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * dates XML des requêtes
 */
public enum DateUtils {

	INSTANCE;

	private final DatatypeFactory datatypeFactory;

	DateUtils() {
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** date du jour (xs:date) */
	public XMLGregorianCalendar currentXMLDate() {
		return toXMLDate(LocalDate.now());
	}

	/** instant courant en UTC (xs:dateTime) */
	public XMLGregorianCalendar currentXMLDateUTC() {
		return datatypeFactory.newXMLGregorianCalendar(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
	}

	/** date au format yyyy-MM-dd */
	public XMLGregorianCalendar parseToXMLDate(String date) {
		return toXMLDate(LocalDate.parse(date));
	}

	private XMLGregorianCalendar toXMLDate(LocalDate date) {
		return datatypeFactory.newXMLGregorianCalendarDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth(),
				DatatypeConstants.FIELD_UNDEFINED);
	}
}
