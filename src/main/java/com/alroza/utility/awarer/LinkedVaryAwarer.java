/*
 * Chains two listeners. Each onChanged call goes to self first and reaches next only when self
 * returns true, and done is passed to both. Nesting instances builds a longer chain.
 */
package com.alroza.utility.awarer;

//先由self处理，通过后再交给next
public class LinkedVaryAwarer extends VaryAwarer {
	VaryAwarer self;
	/**
	 * next may be null, which ends the chain; self is called without a null check, so it must be
	 * set.
	 */
	VaryAwarer next;
	public LinkedVaryAwarer(VaryAwarer self, VaryAwarer next) {
		super();
		this.self = self;
		this.next = next;
	}
	@Override
	public boolean onChanged(boolean elder, boolean newer)throws OmitOnChangeMethodException {
		// For example, if self returns false for a change from false to true, next is skipped and
		// false is returned; exceptions from either listener propagate.
		if (self.onChanged(elder, newer)) 
		return next==null?true:(next.onChanged(elder, newer));
		else 
			return false;
	}
	@Override
	public boolean onChanged(int elder, int newer)throws OmitOnChangeMethodException {
		if (self.onChanged(elder, newer))
		return next==null?true:(next.onChanged(elder, newer));
		else
			return false;
	}
	@Override
	public boolean onChanged(long elder, long newer)throws OmitOnChangeMethodException {
		if (self.onChanged(elder, newer))
		return next==null?true:(next.onChanged(elder, newer));
		else
			return false;		
	}
	@Override
	public boolean onChanged(String elder, String newer) throws OmitOnChangeMethodException{
		if (self.onChanged(elder, newer))
		return next==null?true:(next.onChanged(elder, newer));
		else
			return false;
	}
	@Override
	public boolean onChanged(Float elder, Float newer) throws OmitOnChangeMethodException{
		if (self.onChanged(elder, newer))
		return next==null?true:(next.onChanged(elder, newer));
		else
			return false;
	}
	@Override
	public void done() {
		self.done();
		if(next!=null) next.done();
	}

}
