/*
 * Parses an XML stream with a namespace-aware SAX parser and feeds the events to the given
 * handler. Any exception, whether from parser setup, malformed input or I/O, is wrapped in
 * ConfigParserException.
 */
package com.xiaomi.common;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class SaxXmlParserWrapper
{
	public static class ConfigParserException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ConfigParserException(Throwable cause)
		{
			super(cause);
		}
	}

	public static void parse(InputStream input, DefaultHandler handler) throws ConfigParserException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(input, handler);
		}
		catch (Exception e)
		{
			throw new ConfigParserException(e);
		}
	}
}
