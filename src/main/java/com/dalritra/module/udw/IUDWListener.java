package com.dalritra.module.udw;

/**
 * Told once when the update download ends: 0 when the files are up to date, -1 when the user
 * cancelled after an error.
 */
public interface IUDWListener
{
	public void OnUDWFinished(int nResultCode);
}
