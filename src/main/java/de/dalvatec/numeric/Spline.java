package de.dalvatec.numeric;

/**
 * Natural cubic spline through the points (x[i], y[i]); the x values must be strictly increasing.
 */
public class Spline {
	private final double[] x;
	private final double[] y;
	/** Second derivatives at the points. */
	private final double[] y2;

	/**
	 * Computes the second derivatives of the interpolating spline, with zero curvature at both
	 * ends.
	 *
	 * @param x the x values, increasing
	 * @param y the y values
	 */
	public Spline(double[] x, double[] y) {
		this.x = x;
		this.y = y;
		// With fewer than three points no inner equation exists, y2 stays zero and the spline
		// becomes straight lines.
		int n = x.length;
		y2 = new double[n];
		double[] u = new double[n];
		// Tridiagonal system solved by decomposition; y2[0] = y2[n-1] = 0.
		for (int i = 1; i < n - 1; i++) {
			// Relative position of x[i] between its neighbours; equal x values would divide by
			// zero.
			double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
			double p = sig * y2[i - 1] + 2.0;
			y2[i] = (sig - 1.0) / p;
			u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
			u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
		}
		if (n > 0) {
			// Zero curvature at the right end.
			y2[n - 1] = 0.0;
		}
		// Back substitution; y2[0] ends as u[0], which is 0.
		for (int k = n - 2; k >= 0; k--) {
			y2[k] = y2[k] * y2[k + 1] + u[k];
		}
	}

	/**
	 * Evaluates the spline; outside the points the end pieces are extended.
	 *
	 * @param xv the x value
	 * @return the interpolated y value
	 */
	public double splintx(double xv) {
		int n = x.length;
		if (n == 1) {
			return y[0];
		}
		// Bisection for the interval x[lo] <= xv <= x[hi].
		int lo = 0;
		int hi = n - 1;
		// Needs increasing x. A value outside the points ends in the first or last interval, so
		// that piece is extended. x = {0, 1, 2} and 1.5 give lo 1, hi 2.
		while (hi - lo > 1) {
			int k = (hi + lo) >> 1;
			if (x[k] > xv) {
				hi = k;
			} else {
				lo = k;
			}
		}
		// Duplicate x values make h zero and the result not finite.
		double h = x[hi] - x[lo];
		double a = (x[hi] - xv) / h;
		double b = (xv - x[lo]) / h;
		return a * y[lo] + b * y[hi] + ((a * a * a - a) * y2[lo] + (b * b * b - b) * y2[hi]) * (h * h) / 6.0;
	}
}
