package com.bh.cig.common;

/**
 * Answer of a stored-token check: true when the token is still usable.
 */
public interface WeiboListener {
	void init(boolean status);
}
