package com.galvavel.util.license;

import java.io.Serializable;

/**
 * A class used to exchange information about a license between a client and a server.
 */
public class LicenseExchangeObject implements Serializable {
	/**
	 * Must not change, or serialized objects from the other side no longer deserialize.
	 */
	private static final long serialVersionUID = 735328021236400578L;

	private long value;

	public LicenseExchangeObject(final long value) {
		this.value = value;
	}
	
	public long getValue() {
		return value;
	}

	/**
	 * Get the response to this license exchange object. It is the object containing
	 * (this.getValue() ^ 0x123456l)
	 * @return the response
	 */
	public LicenseExchangeObject toResponse() {
		// Applying toResponse twice gives back the original value.
		return new LicenseExchangeObject(value ^ 0x123456l);
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj != null && obj instanceof LicenseExchangeObject) {
			LicenseExchangeObject your = (LicenseExchangeObject)obj;
			result = this.value == your.value;
		}
		
		return result;
	}
}
