package com.unicom.woopensmspayment.utiltools;

import java.util.UUID;

/* Stand-in for the Unicom Wo payment SDK's tools: a new trade id for each order. */
public class DataTool
{
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
