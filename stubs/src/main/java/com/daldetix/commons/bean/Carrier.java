/* Stand-in for the maker's commons library: the carriers the library names, with the ids the
 * portal's carrier table and the carrier look-ups use. */
package com.daldetix.commons.bean;

public enum Carrier {

	VIVO(1L),
	CLARO(2L),
	TIM(5L);

	private final Long id;

	Carrier(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	/** The carrier of that id, or null when no carrier has it. */
	public static Carrier getCarrierFromId(Long id) {
		for (Carrier carrier : values()) {
			if (carrier.id.equals(id)) {
				return carrier;
			}
		}
		return null;
	}
}
