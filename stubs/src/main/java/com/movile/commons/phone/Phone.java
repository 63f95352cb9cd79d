/* Stand-in for the phone library of the SMS partner: puts a phone number in the form the partner's
 * servers take, its digits only, with the country code 55 put in front of a 10- or 11-digit
 * Brazilian national number (area code + number). A null number stays null. */
package com.movile.commons.phone;

public class Phone {

	private final String phone;

	private Phone(String phone) {
		this.phone = phone;
	}

	/** Every caller passes false for the flag; the stand-in does not use it. */
	public static Phone parse(String phone, boolean flag) {
		if (phone == null) {
			return new Phone(null);
		}
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.length() == 10 || digits.length() == 11) {
			digits = "55" + digits;
		}
		return new Phone(digits);
	}

	public String getPhoneAsString() {
		return phone;
	}
}
