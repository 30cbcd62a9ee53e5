package com.bh.cig.entity;

/**
 * A dealer activity: the same data as Activities (DealerActivityParserImpl fills the same fields).
 */
public class DealerActivities extends Activities {

	private static final long serialVersionUID = 1L;
}
