/*
 * Returns the token currently held in the static Contant.token field.
 */
package com.bh.cig.utils;

public class TokenUtil {

	public TokenUtil(){
		
	}
	public String getToken() {
		return Contant.token;
	}

}
