/*
 * Checks that Matrix.mult multiplies row-major values as rows times columns, on 3x3 transforms
 * applied to points stored as columns, and that the product is a new matrix independent of its
 * factors.
 */
package alrolia.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Matrix products as SvgReader and Transformation use them. */
public class MatrixTest {
  private static final double EPS = 1e-12;

  /**
   * The matrix is sized first; setMatrix then fills it row by row.
   */
  private static Matrix matrix(int rows, int cols, double[] values) {
    Matrix m = new Matrix(rows, cols);
    m.setMatrix(values);
    return m;
  }

  @Test
  public void productIsRowsTimesColumnsOfTheRowMajorValues() {
    // translate(10 20) * scale(2 3) applied to the points (1,1) and (5,0)
    Matrix translate = matrix(3, 3, new double[] {1, 0, 10, 0, 1, 20, 0, 0, 1});
    Matrix scale = matrix(3, 3, new double[] {2, 0, 0, 0, 3, 0, 0, 0, 1});
    Matrix points = matrix(3, 2, new double[] {1, 5, 1, 0, 1, 1});
    Matrix r = translate.mult(scale).mult(points);
    assertEquals(3, r.getRows());
    assertEquals(2, r.getColumns());
    // Scale takes (1,1) to (2,3), and translate then takes that to (12,23); (5,0) becomes (10,0)
    // and then (20,20).
    assertEquals(12, r.get(0, 0), EPS);
    assertEquals(23, r.get(1, 0), EPS);
    assertEquals(20, r.get(0, 1), EPS);
    assertEquals(20, r.get(1, 1), EPS);
    assertEquals(1, r.get(2, 1), EPS);
    // the other order scales the translation too
    Matrix s = scale.mult(translate);
    // In scale times translate, the last column becomes (2·10, 3·20, 1) = (20, 60, 1).
    assertEquals(20, s.get(0, 2), EPS);
    assertEquals(60, s.get(1, 2), EPS);
  }

  @Test
  public void multGivesANewMatrixAndLeavesItsFactors() {
    Matrix a = matrix(2, 2, new double[] {1, 2, 3, 4});
    Matrix b = matrix(2, 2, new double[] {0, 1, 1, 0});
    Matrix c = a.mult(b);
    // Zeroing a after the product leaves c at a·b = [[2,1],[4,3]], so c shares no values with a.
    a.setMatrix(new double[] {0, 0, 0, 0});
    assertEquals(2, c.get(0, 0), EPS);
    assertEquals(1, c.get(0, 1), EPS);
    assertEquals(4, c.get(1, 0), EPS);
    assertEquals(3, c.get(1, 1), EPS);
    assertEquals(1, b.get(0, 1), EPS);
  }
}
