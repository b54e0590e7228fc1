/*
 * Round-trip tests for parameter specifications and their values. A four-parameter specification
 * from spec() is written to XML and parsed back. Values set against it are validated, written, and
 * then read both with and without the specification. Refused inputs and the text form of Gps are
 * checked last.
 */
package com.ixberex.esb.connector;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParameterTest {

	/**
	 * A fresh specification is built on each call, so a test that adds to it or fills it never
	 * affects another test; the order of the adds makes "user" index 0.
	 */
	private static ParameterSpecification spec() throws Exception {
		ParameterSpecification p = new ParameterSpecification();
		p.addStringParameter("user", 20);
		p.addIntegerParameter("ano");
		p.addDoubleParameter("altura");
		p.addGpsParameter("posicao");
		return p;
	}

	@Test
	void specificationIsWrittenAndReadBack() throws Exception {
		// The DTD address given to toXml is expected back from getValidator on the parsed copy.
		String xml = spec().toXml("http://esb.vendor.example/esb/dtds/esbparamdef.dtd");
		ParameterSpecification back = new ParameterSpecification(xml);
		assertEquals("http://esb.vendor.example/esb/dtds/esbparamdef.dtd", back.getValidator());
		assertEquals(4, back.getCount());
		// A string parameter prints as name, type and maximum length, joined by ", ".
		assertEquals("user, string, 20", back.get(0).toString());
		assertEquals("gps", back.get("posicao").getType());
	}

	@Test
	void specificationRefusesDuplicateNameAndNegativeLength() throws Exception {
		ParameterSpecification p = spec();
		// A name already in use is refused even with a different type; the count check below shows
		// that failed adds leave the specification at 4.
		assertThrows(Exception.class, () -> p.addIntegerParameter("user"));
		assertThrows(Exception.class, () -> p.addStringParameter("nome", -1));
		assertEquals(4, p.getCount());
	}

	@Test
	void typedValuesAreValidatedWrittenAndReadBack() throws Exception {
		ParameterSpecification p = spec();
		ParameterValues pv = new ParameterValues(p);
		pv.setString("user", "jdoe");
		pv.setInteger("ano", 2012);
		pv.setDouble("altura", 23.5);
		pv.setGps("posicao", new Gps("23.4", "-33.89", 45.8, "UTM"));
		// validate returns null once every parameter in the specification is set.
		assertNull(pv.validate());
		String xml = pv.toXml();

		// Parsing with the specification gives typed access, so getInt on the string parameter
		// "user" throws.
		ParameterValues typed = new ParameterValues(p, xml);
		assertEquals(2012, typed.getInt("ano"));
		assertEquals(23.5, typed.getDouble("altura"));
		assertEquals("-33.89", typed.getGps("posicao").getLongitude());
		assertThrows(Exception.class, () -> typed.getInt("user"));

		// Without a specification, values are still read as numbers or Gps from their text, but
		// "jdoe" cannot be read as an int.
		ParameterValues untyped = new ParameterValues(xml);
		assertEquals(2012, untyped.getInt("ano"));
		assertEquals("jdoe", untyped.getString("user"));
		assertEquals(45.8, untyped.getGps("posicao").getHeight());
		assertThrows(Exception.class, () -> untyped.getInt("user"));
	}

	@Test
	void valuesRefuseLongStringWrongTypeAndMissingParameter() throws Exception {
		ParameterValues pv = new ParameterValues(spec());
		// This text is 25 characters against a limit of 20.
		assertThrows(Exception.class, () -> pv.setString("user", "a name longer than twenty"));
		assertThrows(Exception.class, () -> pv.setString("ano", "2012"));
		assertThrows(Exception.class, () -> pv.setInteger("nothere", 1));
		pv.setString("user", "jdoe");
		pv.setInteger("ano", 2012);
		// Unset names are listed in specification order, joined by a comma with no space.
		assertEquals("Parameters altura,posicao not set", pv.validate());
		// Writing values with nothing set throws an unchecked exception instead of returning text.
		assertThrows(RuntimeException.class, new ParameterValues(spec())::toXml);
		assertEquals("At least one parameter should be set", new ParameterValues().validate());
	}

	@Test
	void untypedDoubleAndGpsAreWrittenAsText() throws Exception {
		ParameterValues pv = new ParameterValues();
		// Untyped values keep the double as text, so getString gives "23.5".
		pv.setDouble("altura", 23.5);
		pv.setGps("posicao", new Gps("23.4", "-33.89", 45.8, "UTM"));
		assertEquals("23.5", pv.getString("altura"));
		// A Gps is written as latitude,longitude,height,format.
		assertTrue(pv.toXml().contains("<posicao>23.4,-33.89,45.8,UTM</posicao>"));
	}

	@Test
	void gpsParsesItsTextAndRefusesCommas() throws Exception {
		Gps g = Gps.parse(new Gps("23.4", "-33.89", 45.8, "UTM").toString());
		assertEquals("23.4", g.getLatitude());
		assertEquals(45.8, g.getHeight());
		assertEquals("UTM", g.getFormat());
		// Only three comma-separated fields are given here, so parsing fails; a comma inside a
		// coordinate is refused because commas separate the fields.
		assertThrows(Exception.class, () -> Gps.parse("23.4,-33.89,UTM"));
		assertThrows(Exception.class, () -> new Gps("23,4", "-33.89"));
	}
}
