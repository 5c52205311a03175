package com.dalritra.gof2d.sys;

/**
 * Gets the back press first; true consumes it.
 */
public interface IBackButtonListener
{
	public boolean processBack();
}
