package com.raltafen.clm.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.ClassUtils;
import org.apache.log4j.Logger;

/**
 * conversion entre un bean et une map de métadonnées : chaque clé (après le préfixe) est un chemin
 * pointé de propriétés du bean, par exemple "beneficiaire.identite.NIRcertifie.value"
 */
public class BeanConverter {

	private static final Logger LOGGER = Logger.getLogger(BeanConverter.class);

	private String prefix = "";

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * renseigne le bean : les objets manquants du chemin sont créés, la valeur est convertie dans le
	 * type de la propriété, les chemins inconnus sont ignorés
	 */
	public void putMetadata(Object bean, Map<String, String> metadata) {
		for (Map.Entry<String, String> entry : metadata.entrySet()) {
			if (!entry.getKey().startsWith(prefix)) {
				continue;
			}
			try {
				List<PropertyDescriptor> path = new ArrayList<>();
				Class<?> type = bean.getClass();
				for (String name : entry.getKey().substring(prefix.length()).split("\\.")) {
					PropertyDescriptor descriptor = descriptor(type, name);
					if (descriptor == null || descriptor.getWriteMethod() == null) {
						path = null;
						break;
					}
					path.add(descriptor);
					type = descriptor.getPropertyType();
				}
				if (path == null) {
					continue;
				}
				Object current = bean;
				for (PropertyDescriptor descriptor : path.subList(0, path.size() - 1)) {
					Object next = descriptor.getReadMethod().invoke(current);
					if (next == null) {
						next = descriptor.getPropertyType().getDeclaredConstructor().newInstance();
						descriptor.getWriteMethod().invoke(current, next);
					}
					current = next;
				}
				PropertyDescriptor last = path.get(path.size() - 1);
				last.getWriteMethod().invoke(current, convert(entry.getValue(), last.getPropertyType()));
			} catch (Exception e) {
				LOGGER.warn("métadonnée ignorée : " + entry.getKey() + " = " + entry.getValue() + " (" + e + ")");
			}
		}
	}

	/**
	 * les valeurs simples de l'arbre du bean, à leur chemin pointé ; les listes sont ignorées
	 */
	public Map<String, String> getMetadata(Object bean) {
		Map<String, String> metadata = new HashMap<>();
		collect(bean, prefix, metadata);
		return metadata;
	}

	private void collect(Object bean, String path, Map<String, String> metadata) {
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass(), Object.class)
					.getPropertyDescriptors()) {
				Object value = descriptor.getReadMethod() == null ? null : descriptor.getReadMethod().invoke(bean);
				if (value == null || value instanceof Iterable || value instanceof Map) {
					continue;
				}
				if (isSimple(value.getClass())) {
					metadata.put(path + descriptor.getName(), value.toString());
				} else {
					collect(value, path + descriptor.getName() + ".", metadata);
				}
			}
		} catch (Exception e) {
			LOGGER.warn("bean illisible : " + bean.getClass().getName() + " (" + e + ")");
		}
	}

	private static boolean isSimple(Class<?> type) {
		return ClassUtils.isPrimitiveOrWrapper(type) || type.isEnum() || CharSequence.class.isAssignableFrom(type)
				|| Number.class.isAssignableFrom(type) || XMLGregorianCalendar.class.isAssignableFrom(type);
	}

	private static PropertyDescriptor descriptor(Class<?> type, String name) throws IntrospectionException {
		for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
			if (descriptor.getName().equals(name)) {
				return descriptor;
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(String value, Class<?> type) throws Exception {
		if (value == null || type == String.class) {
			return value;
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class<? extends Enum>) type, value);
		}
		if (XMLGregorianCalendar.class.isAssignableFrom(type)) {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(value);
		}
		// BigInteger, BigDecimal, Integer, Boolean... : constructeur à partir d'une chaîne
		return ClassUtils.primitiveToWrapper(type).getConstructor(String.class).newInstance(value);
	}
}
