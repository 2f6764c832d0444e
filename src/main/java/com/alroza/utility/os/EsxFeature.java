/*
 * Linux feature set used for ESX hosts, with desktop, hibernate and hibernate-resume support
 * reported off; everything else is inherited from LinuxFeature.
 */
package com.alroza.utility.os;

public class EsxFeature extends LinuxFeature {
	private static volatile EsxFeature instance;

	public static EsxFeature getInstance() {
		// A single volatile read serves the fast path; the locked recheck keeps two threads from
		// creating separate instances.
		EsxFeature result = instance;
		if (result != null) {
			return result;
		}
		synchronized (EsxFeature.class) {
			if (instance == null) {
				instance = new EsxFeature();
			}
			return instance;
		}
	}

	@Override
	public boolean isDesktopSupport()         { return false; }
	@Override
	public boolean isHibernateSupport()       { return false; }
	@Override
	public boolean isHibernateResumeSupport() { return false; }

}
