/*
 * Scales raw AD counts, derives a clamped transmittance from two readings, and converts it to
 * absorbance.
 */
package com.lvrenyang.dsfda.dsfdaad;

public class DSFDAADProcesser {

	public static double TToABS(double t)
	{
		return Math.log10(1/t);
	}

	//ADraw转为AD
	public static int[] RawADToAD(int[] raw)
	{
		int ret[] = new int[raw.length];
		for (int i = 0; i < raw.length; ++ i)
		{
			ret[i] = RawADToAD(raw[i]);
		}
		return ret;
	}

	//ADraw转为AD
	public static int RawADToAD(int ADraw)
	{
		// Raw 65536 maps to 1000.
		return (ADraw * 1000) >> 16;
	}

	//Rt与Rsmp, THR计算T
	//T小于0.00001时按0.00001处理；T与1的差小于阈值时按1.0处理
	public static double ADToT(int Rt, int Rsmp, double THR)
	{
		// Example: Rt 200 and Rsmp 150 give 0.75; Rsmp at or above Rt gives 1.0.
		double t = Rsmp < Rt ? (Rsmp * 1.0 / Rt) : 1.0;
		t = t < 0.00001 ? 0.00001 : t; 
		return Math.abs(t-1.0) < Math.abs(THR) ? 1.0 : t;
	}
}
