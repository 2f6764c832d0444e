/*
 * Mutable int holder that reports each real change to an optional VaryAwarer.
 */
package com.alroza.utility;

import com.alroza.utility.awarer.OmitOnChangeMethodException;
import com.alroza.utility.awarer.VaryAwarer;

public class SynchronizedInt  {
	
	int i;
	VaryAwarer awarer;
	
	public SynchronizedInt(int v) { i = v; }
	
	public int getValue() { return i; }
	public void setValue(int v) {
		int origin = i;
		i = v;
		// Writing the value already held, such as 5 over 5, notifies nobody; an
		// OmitOnChangeMethodException from the awarer is only logged.
		if (origin != v && awarer != null) {
			try {
				awarer.onChanged(origin, v);
			} catch (OmitOnChangeMethodException e) {
				Logger.println(e);
			}
		}
	}
	
	public void setAware(VaryAwarer aware) {
		this.awarer = aware;
	}
}
