package alrolia.math;

import java.io.Serializable;

/**
 * A rows x columns matrix of doubles, filled row by row. Used for SVG transforms (3x3) and for
 * point lists (3xn, x values in the first row, y values in the second, 1.0 in the third).
 */
public class Matrix implements Serializable {

    /**
     * Fixed so that serialized matrices stay readable while the fields keep their layout.
     */
    static final long serialVersionUID = 3306417398246720513L;

    private int rows;
    private int cols;
    private double[][] values;

    /**
     * Creates an n x n matrix with all values 0.
     */
    public Matrix(int n) {
        this(n, n);
    }

    /**
     * Creates a rows x cols matrix with all values 0.
     */
    public Matrix(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        // Java initialises the new array to 0.0.
        values = new double[rows][cols];
    }

    /**
     * Fills the matrix row by row: {a,b,c, d,e,f, ...} gives the rows [a b c] and [d e f] of a
     * 2x3 matrix. The array needs at least rows*cols values.
     */
    public void setMatrix(double[] v) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Values past rows*cols are ignored. A shorter array throws
                // ArrayIndexOutOfBoundsException.
                values[i][j] = v[i * cols + j];
            }
        }
    }

    /**
     * Returns the value in the given row and column (both counted from 0).
     */
    public double get(int row, int col) {
        return values[row][col];
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return cols;
    }

    /**
     * Returns the product this * m as a new matrix; neither factor is changed.
     * The number of columns of this must equal the number of rows of m.
     */
    public Matrix mult(Matrix m) {
        // A 3x3 matrix times a 3xn matrix works; a 3x3 matrix times a 2xn matrix throws.
        if (cols != m.rows) {
            throw new IllegalArgumentException("Matrix::mult() " + rows + "x" + cols
                                               + " matrix can't be multiplied by a "
                                               + m.rows + "x" + m.cols + " matrix");
        }
        // The result has the rows of this and the columns of m, so 3x3 times 3x2 gives 3x2.
        Matrix result = new Matrix(rows, m.cols);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < m.cols; j++) {
                double sum = 0.0;
                for (int k = 0; k < cols; k++) {
                    sum += values[i][k] * m.values[k][j];
                }
                result.values[i][j] = sum;
            }
        }
        return result;
    }
}
