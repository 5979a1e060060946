package com.lvrenyang.dsfda.dsfdaccd;

public class DSCurveFitting {
	
	public static final class FitParabolaResult {
		/**
		 * <pre>
		 * 拟合曲线
		 * y = a + bx + cx2
		 * </pre>
		 */
		public double a, b, c;
		public FitParabolaResult(double a_, double b_, double c_) {
			a = a_; b = b_; c = c_;
		}
	}
	
	/**
	 * <pre>
	 * 由已知点(x,y)拟合满足最小方差的2次曲线
	 * y = a + bx + cx2
	 * </pre>
	 * 
	 * @param num_nodes 已知点数量
	 * @param x 已知点的x坐标
	 * @param y 已知点的y坐标
	 * @return 拟合曲线的系数，失败返回null
	 */
	public static FitParabolaResult FitParabola(int num_nodes, int x[], int y[])
	{
		double a, b, c;
		double sum_x = 0, sum_x2 = 0, sum_x3 = 0, sum_x4 = 0,
				sum_y = 0,
				sum_xy = 0, sum_x2y = 0;
		for (int i = 0; i < num_nodes; ++ i)
		{
			sum_x += x[i];
			sum_x2 += Math.pow(x[i], 2);
			sum_x3 += Math.pow(x[i], 3);
			sum_x4 += Math.pow(x[i], 4);
			sum_y += y[i];
			sum_xy += x[i] * y[i];
			sum_x2y += Math.pow(x[i], 2) * y[i];
		}
		// 方程:
		// a*num_nodes + b*sum_x + c*sum_x2 = sum_y;
		// a*sum_x + b*sum_x2 + c*sum_x3 = sum_xy;
		// a*sum_x2 + b*sum_x3 + c*sum_x4 = sum_x2y;
		double matric_values[][] = new double[][]
				{
				// a				b			c			constant
				{num_nodes,		sum_x,		sum_x2,		sum_y},
				{sum_x,			sum_x2,		sum_x3,		sum_xy},
				{sum_x2,		sum_x3,		sum_x4,		sum_x2y},
				};
		DSFormalMatrix mt_matric = new DSFormalMatrix(3, 4);
		for (int i = 0; i < 3; ++ i)
			for (int j = 0; j < 4; ++ j)
				mt_matric.set(i, j, matric_values[i][j]);
		double abc_d[] = DSGaussianElimination.Solve(mt_matric);
		if (abc_d == null)
			return null;
		if (abc_d.length != 3)
			return null;
		a = abc_d[0]; b = abc_d[1]; c = abc_d[2];
		return new FitParabolaResult(a, b, c);
	}
	
	public static final class FitLineResult {
		/**
		 * <pre>
		 * 拟合直线
		 * y = s1 * x + s0
		 * </pre>
		 */
		public double s0, s1;
		public FitLineResult(double s0_, double s1_) {
			s0 = s0_; s1 = s1_;
		}
	}
	
	/**
	 * <pre>
	 * 由已知点(x,y)拟合直线
	 * y = s1 * x + s0
	 * </pre>
	 * @param x1 已知点1的x坐标
	 * @param y1 已知点1的y坐标
	 * @param x2 已知点2的x坐标
	 * @param y2 已知点2的y坐标
	 * @return 拟合直线
	 */
	public static FitLineResult FitLine(double x1, double y1, double x2, double y2)
	{
		if (x1 == x2)
			return null;
		double slope = (y2 - y1) / (x2 - x1);
		double intercept = y2 - slope * x2;
		return new FitLineResult(intercept, slope);
	}
}
