/*
 * Accepts a file name when it ends with any of the given suffixes, so ".txt" accepts "a.txt" but
 * not "a.TXT"; with no suffixes nothing passes.
 */
package com.galvavel.util;

import java.io.File;
import java.io.FilenameFilter;

public class SuffixNameFilter implements FilenameFilter{
	private String[] suffixes;
	public SuffixNameFilter(String... suffixes){
		this.suffixes = suffixes;
	}

	@Override
	public boolean accept(File dir, String filename) {
		for (String suffix : this.suffixes){
			if (filename.endsWith(suffix)){
				return true;
			}
		}
		return false;
	}

}
