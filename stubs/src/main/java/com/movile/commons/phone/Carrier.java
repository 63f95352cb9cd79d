/* Stand-in for the phone library of the SMS partner: the carrier the library names, with its id
 * (a number of the stand-in's choosing, clear of the ids the portal uses: VIVO 1, CLARO 2, TIM 5). */
package com.movile.commons.phone;

public enum Carrier {

	TELEMIG(9L);

	private final Long id;

	Carrier(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
