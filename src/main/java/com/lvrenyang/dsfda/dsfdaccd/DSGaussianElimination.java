/*
 * Solves a linear system given as an augmented matrix whose last column holds the constants. It
 * uses forward elimination with partial pivoting, then a consistency and rank check, then back
 * substitution. The matrix is changed in place, and null means there is no unique solution.
 */
package com.lvrenyang.dsfda.dsfdaccd;

class DSGaussianElimination {
	public static double[] Solve(DSFormalMatrix mt_abc_d)
	{
		double[] abc_d;
		int unknowns_cols = mt_abc_d.cols();
		// At least one unknown column plus the constant column is needed.
		if (unknowns_cols <= 1)
			return null;
		int equations_rows = mt_abc_d.rows();
		int unknowns_count = unknowns_cols-1;
		if (equations_rows < unknowns_count)
			return null;
		
		// 第一步：“高斯消元”
		for (int irow = 0; irow < equations_rows-1; ++ irow)
		{
			Pivoting(mt_abc_d, irow, equations_rows, unknowns_cols);
			for (int jrow = irow+1; jrow < equations_rows; ++ jrow)
			{
				if (mt_abc_d.get(jrow, irow) == 0)
					continue;
				// Row j becomes row i minus row j times this ratio, which zeroes column irow:
				// pivot 1 and entry 4 give ratio 0.25, and 1 - 4*0.25 = 0.
				double d_ratio = (mt_abc_d.get(irow, irow) / mt_abc_d.get(jrow, irow));
				for (int icol = irow; icol < unknowns_count; ++ icol)
					mt_abc_d.set(jrow, icol, mt_abc_d.get(irow, icol) - mt_abc_d.get(jrow, icol) * d_ratio);
				mt_abc_d.set(jrow, unknowns_count, mt_abc_d.get(irow, unknowns_count) - mt_abc_d.get(jrow, unknowns_count) * d_ratio);
			}
		}
		
		// 检查“无穷多解”情况
		int equations_rank = 0;
		int equations_mutex = 0;
		// Rank counts rows with a nonzero coefficient, and the other count also includes rows
		// reading 0 = c with c nonzero.
		for (int irow = 0; irow < equations_rows; ++ irow)
		{
			boolean bIsOneZero = true;
			for (int icol = irow; icol < unknowns_count; ++ icol)
			{
				if (mt_abc_d.get(irow, icol) != 0)
				{
					bIsOneZero = false;
					break;
				}
			}
			if (!bIsOneZero)
			{
				equations_rank += 1;
			}
			if (!(bIsOneZero && mt_abc_d.get(irow, unknowns_count) == 0))
			{
				// 如果这一条方程全为0，且常数为0，就排除
				// 否则应该保留
				equations_mutex += 1;
			}
		}
		// A row reading 0 = c makes the system inconsistent.
		if (equations_rank < equations_mutex)
			return null;
		if (equations_rank < unknowns_count)
			return null;
		
		// 第二步：逆推出结果
		abc_d = new double[unknowns_count];
		for (int irow = equations_rows-1; irow >= 0; -- irow)
		{
			double d_q = mt_abc_d.get(irow, unknowns_count);
			for (int icol = irow+1; icol < unknowns_count; ++ icol)
			{
				d_q -= mt_abc_d.get(irow, icol) * abc_d[icol];
			}
			// A zero diagonal leaves that unknown at 0.
			abc_d[irow] = (mt_abc_d.get(irow, irow) != 0) ? (d_q / mt_abc_d.get(irow, irow)) : 0;
		}
				
		return abc_d;
	}
	
	/**
	 * <pre>
	 * 选主元：将该列绝对值最大的行换到当前行，并将当前行按主元归一化
	 * </pre>
	 */
	private static void Pivoting(DSFormalMatrix mt_abc_d, int irowspring, int equations_rows, int unknowns_cols)
	{
		int irow = irowspring;
		// Finds the row, from the current one down, with the largest absolute value in this
		// column.
		for (int jrow = irowspring + 1; jrow < equations_rows; ++ jrow)
		{
			if (Math.abs(mt_abc_d.get(jrow, irowspring)) > Math.abs(mt_abc_d.get(irow, irowspring)))
			{
				irow = jrow;
			}
		}
		if (irow != irowspring)
		{
			for (int icol = 0; icol < unknowns_cols; ++ icol)
			{
				double temp = mt_abc_d.get(irowspring, icol);
				mt_abc_d.set(irowspring, icol, mt_abc_d.get(irow, icol));
				mt_abc_d.set(irow, icol, temp);
			}
		}
		double temp = mt_abc_d.get(irowspring, irowspring);
		if (temp != 0)
		{
			// Dividing by the pivot sets the diagonal to 1; columns to its left are already zero,
			// so they are skipped.
			for (int icol = irowspring; icol < unknowns_cols; ++ icol)
			{
				mt_abc_d.set(irowspring, icol, mt_abc_d.get(irowspring, icol) / temp);
			}
		}
	}
}
