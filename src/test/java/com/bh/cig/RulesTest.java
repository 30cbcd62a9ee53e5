/*
 * Checks the pattern tests that Contant applies to mobile numbers, phone numbers and licence
 * plates, each with inputs that must pass and near misses that must fail.
 */
package com.bh.cig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bh.cig.utils.Contant;

import org.junit.Test;

/** The input checks in Contant that the account, center and accident-record forms rest on. */
public class RulesTest {

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		assertTrue(Contant.isMobileNO("13812345678"));
		assertTrue(Contant.isMobileNO("19912345678"));
		// A second digit of 2 lies outside 3 to 9, so these otherwise well-formed eleven digits
		// fail.
		assertFalse(Contant.isMobileNO("12812345678"));
		assertFalse(Contant.isMobileNO("1381234567"));
		assertFalse(Contant.isMobileNO("138123456789"));
		// Null must give false rather than throw.
		assertFalse(Contant.isMobileNO(null));
	}

	@Test
	public void phoneNumbersAreAMobileOrALandlineWithAnOptionalAreaCode() {
		assertTrue(Contant.isPhoneNO("13812345678"));
		assertTrue(Contant.isPhoneNO("010-12345678"));
		// An area code may run straight into the number without a hyphen.
		assertTrue(Contant.isPhoneNO("07551234567"));
		assertTrue(Contant.isPhoneNO("1234567"));
		assertFalse(Contant.isPhoneNO("010-123"));
		assertFalse(Contant.isPhoneNO("tel12345678"));
	}

	@Test
	public void platesAreAProvinceALetterAndFiveLettersOrDigits() {
		assertTrue(Contant.isCarNO("京A12345"));
		assertTrue(Contant.isCarNO("粤BD1234"));
		assertFalse(Contant.isCarNO("京12345A"));
		assertFalse(Contant.isCarNO("AA12345"));
		assertFalse(Contant.isCarNO("京A1234"));
	}
}
