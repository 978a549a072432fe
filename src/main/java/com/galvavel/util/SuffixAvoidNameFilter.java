/*
 * Accepts a file name only when it ends with none of the given suffixes; the match is
 * case-sensitive, and with no suffixes every name passes.
 */
package com.galvavel.util;

import java.io.File;
import java.io.FilenameFilter;

public class SuffixAvoidNameFilter implements FilenameFilter{
	private String[] suffixes;
	public SuffixAvoidNameFilter(String... suffixes){
		this.suffixes = suffixes;
	}

	@Override
	public boolean accept(File dir, String filename) {
		for (String suffix : this.suffixes){
			if (filename.endsWith(suffix)){
				return false;
			}
		}
		return true;
	}

}
