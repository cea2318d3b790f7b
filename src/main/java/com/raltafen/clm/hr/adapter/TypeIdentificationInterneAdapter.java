/*
 * JAXB applies this to TypeIdentificationInterne values: unmarshalling returns its input as is,
 * and marshalling counts the String fields that hold text, returning null when the count is zero
 * so an all-blank element stays out of the output.
 */
package com.raltafen.clm.hr.adapter;

import fr.sesam_vitale.xmlschemas.vitale.TypeIdentificationInterne;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.logging.LogUtils;

public class TypeIdentificationInterneAdapter extends XmlAdapter<TypeIdentificationInterne, TypeIdentificationInterne>
{

	private final static Logger LOG = LogUtils.getLogger(TypeIdentificationInterne.class);

	@Override
	public TypeIdentificationInterne unmarshal(TypeIdentificationInterne v) throws Exception
	{
		return v;
	}

	@Override
	public TypeIdentificationInterne marshal(TypeIdentificationInterne v) throws Exception
	{
		if (v == null)
			return null;
		Field[] fields = v.getClass().getDeclaredFields();
		// Omit the element when none of its String fields holds a non-blank value
		Long valued = Arrays.stream(fields) //
				.filter(e -> e.getType().equals(String.class)) //
				.filter(e -> {
					try {
						e.setAccessible(true);
						return StringUtils.isNotBlank((String) e.get(v));
					} catch (Exception ex) {
						return false;
					}
				}).count();
		LOG.fine(v.getClass().getName() + " -- " + valued);
		// For example, fields holding null and "  " give a count of 0 and so null, while one field
		// holding "A1" gives 1 and the same object back.
		return valued > 0 ? v : null;
	}
}
