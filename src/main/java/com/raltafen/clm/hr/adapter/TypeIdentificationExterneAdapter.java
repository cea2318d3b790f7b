/*
 * Lets JAXB drop an empty TypeIdentificationExterne element on output: reading passes the value
 * through unchanged, while writing inspects its String fields by reflection and returns null when
 * none carries text, so the element is left out of the XML.
 */
package com.raltafen.clm.hr.adapter;

import fr.sesam_vitale.xmlschemas.vitale.TypeIdentificationExterne;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.logging.LogUtils;

public class TypeIdentificationExterneAdapter extends XmlAdapter<TypeIdentificationExterne, TypeIdentificationExterne>
{

	private final static Logger LOG = LogUtils.getLogger(TypeIdentificationExterne.class);

	@Override
	public TypeIdentificationExterne unmarshal(TypeIdentificationExterne v) throws Exception
	{
		return v;
	}

	@Override
	public TypeIdentificationExterne marshal(TypeIdentificationExterne v) throws Exception
	{
		if (v == null)
			return null;
		// Only fields declared on the runtime class itself are seen, not inherited ones, and
		// non-String fields such as nested objects never count.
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
		return valued > 0 ? v : null;
	}

}
