// Stand-in for the old Umeng social SDK (WeChat sign-in and share, Sina SSO): contacts nothing; tests preset its answers on UMServiceFactory.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
