/*
 * Keeps an all-blank TypeNomDetaille from being written by JAXB: unmarshal is a pass-through, and
 * marshal returns the object only when at least one of its own declared String fields is
 * non-blank, otherwise null.
 */
package com.raltafen.clm.hr.adapter;

import fr.sesam_vitale.xmlschemas.vitale.TypeNomDetaille;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.logging.LogUtils;

public class TypeNomDetailleAdapter extends XmlAdapter<TypeNomDetaille, TypeNomDetaille>
{

	/**
	 * Named after the bound type, so the fine-level count logged below appears under that name.
	 */
	private final static Logger LOG = LogUtils.getLogger(TypeNomDetaille.class);

	@Override
	public TypeNomDetaille unmarshal(TypeNomDetaille v) throws Exception
	{
		return v;
	}

	@Override
	public TypeNomDetaille marshal(TypeNomDetaille v) throws Exception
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
						// A failure reading the field is swallowed and the field counts as blank.
						return false;
					}
				}).count();
		LOG.fine(v.getClass().getName() + " -- " + valued);
		return valued > 0 ? v : null;
	}

}
