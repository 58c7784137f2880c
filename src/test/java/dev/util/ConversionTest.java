/*
 * Checks that nulls join as empty fields, that locale-formatted amounts convert to whole cents,
 * and that a short date string converts back to a Date.
 */
package dev.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ConversionTest {

	@Test
	void nullElementsJoinAsEmpty() {
		assertEquals("a,,b", StringUtils.toString(new Object[] { "a", null, "b" }));
	}

	@Test
	void currencyKeepsEveryCent() throws Exception {
		// The amounts are formatted in the default locale; 1234567.89 must give 123456789, and
		// 0.29 must give 29, the amount times 100.
		assertEquals(123456789L, StringConverter.toCurrency(NumberFormat.getNumberInstance().format(1234567.89)));
		assertEquals(29L, StringConverter.toCurrency(NumberFormat.getNumberInstance().format(0.29)));
	}

	@Test
	void dateOnlyStringConvertsToDate() throws Exception {
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		// The round trip through the short format drops the time of day, so the expected Date
		// matches what parsing that text yields.
		Date day = format.parse(format.format(new Date()));
		assertEquals(day, StringConverter.convert(String.class, Date.class, format.format(day)));
	}
}
