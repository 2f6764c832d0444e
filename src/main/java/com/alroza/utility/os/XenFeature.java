/*
 * A Linux feature set with desktop, hibernate and hibernate-resume support turned off, using
 * ShutdownLinux's shared instance for shutdown. Everything else is inherited from LinuxFeature,
 * and getInstance lazily creates one instance, locking only while none exists.
 */
package com.alroza.utility.os;

import com.alroza.utility.os.power.Shutdown;
import com.alroza.utility.os.power.ShutdownLinux;

public class XenFeature extends LinuxFeature {

	private static volatile XenFeature instance = null;

	public static XenFeature getInstance()
	{
		if (instance == null)
		{
			synchronized (XenFeature.class)
			{
				if (instance == null)
				{
					instance = new XenFeature();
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
		return ShutdownLinux.getInstance();
	}

}
