package com.unicom.woopensmspayment.utiltools;

/* Stand-in for the Unicom Wo payment SDK's constants: the request code of its payment activity. */
public class ResourceTool
{
	public static final int SDK_DATA_REQ = 100;
}
