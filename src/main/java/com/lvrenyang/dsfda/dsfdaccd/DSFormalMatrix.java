/*
 * Dense row-major matrix of doubles where element (r, c) sits at r*cols+c, so in a 3x4 matrix (2,
 * 3) is index 11.
 */
package com.lvrenyang.dsfda.dsfdaccd;

class DSFormalMatrix {
	private int matrix_row;
	private int matrix_col;
	private double[] matrix_data;
	public DSFormalMatrix(int rows, int cols)
	{
		this.matrix_row = rows;
		this.matrix_col = cols;
		// Entries start at zero.
		this.matrix_data = new double[rows * cols];
	}
	public int rows() {
		return matrix_row;
	}
	public int cols() {
		return matrix_col;
	}
	public double get(int row, int col) {
		return matrix_data[row*matrix_col+col];
	}
	public void set(int row, int col, double value) {
		matrix_data[row*matrix_col+col] = value;
	}
}
