/*
 * Holds the value a license challenge is answered with; equality compares only that value, so
 * decrypted and locally computed replies can be matched.
 */
package com.galvavel.util.license;

import java.io.Serializable;

class LicenseResponse implements Serializable {
	private static final long serialVersionUID = 1001762974664911192L;
	private long value;

	public LicenseResponse(long value) {
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj != null && obj instanceof LicenseResponse) {
			LicenseResponse your = (LicenseResponse)obj;
			result = this.value == your.value;
		}
		
		return result;
	}
}
