/*
 * A Linux feature set with desktop, hibernate and hibernate-resume support turned off, whose
 * shutdown is ShutdownVma's shared instance. Everything else comes from LinuxFeature, and
 * getInstance lazily builds one instance under a class lock.
 */
package com.alroza.utility.os;

import com.alroza.utility.os.power.Shutdown;
import com.alroza.utility.os.power.ShutdownVma;

public class VmaFeature extends LinuxFeature {

	private static volatile VmaFeature instance = null;

	public static VmaFeature getInstance() {
		if (instance == null) {
			synchronized (VmaFeature.class) {
				if (instance == null) {
					instance = new VmaFeature();
				}
			}
		}
		return instance;
	}

	@Override
	public boolean isDesktopSupport() {
		return false;
	}

	@Override
	public boolean isHibernateResumeSupport() {
		return false;
	}

	@Override
	public boolean isHibernateSupport() {
		return false;
	}

	@Override
	public Shutdown getShutdown() {
		return ShutdownVma.getInstance();
	}

}
