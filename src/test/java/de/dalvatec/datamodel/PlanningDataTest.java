/*
 * Checks how PlanningData expands short dates to dd.MM.yyyy and splits a set date into year, month
 * and day.
 */
package de.dalvatec.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlanningDataTest {

	@Test
	void datesOfAPlanningLineAreNormalisedAndSplit() {
		PlanningData p = new PlanningData();
		assertEquals("07.03.2024", p.formatDate("7.3.24"));
		// A two-digit year of 85 becomes 1985; a year of 24 becomes 2024.
		assertEquals("01.01.1985", p.formatDate("1.1.85"));
		p.setDate("7.3.2024");
		assertEquals(2024, p.getYearInt());
		assertEquals(3, p.getMonthInt());
		assertEquals(7, p.getDayInt());
	}
}
