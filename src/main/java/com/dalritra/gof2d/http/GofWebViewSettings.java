package com.dalritra.gof2d.http;

/**
 * Options, area and background colour of a web view the engine opens.
 */
public class GofWebViewSettings
{
	public int Opt;
	public int bgColor = 0;
	public int sx, sy, ex, ey;

	public GofWebViewSettings(int opt)
	{
		Opt = opt;
	}

	public void setArea(int in_sx, int in_sy, int in_ex, int in_ey)
	{
		sx = in_sx;
		sy = in_sy;
		ex = in_ex;
		ey = in_ey;
	}

	public void setBgColor(int in_color)
	{
		bgColor = in_color;
	}
}
