/*
 * A mutable quaternion used for rotations; every operation writes into this instance instead of
 * returning a new one. Rotations are built from an axis and angle in degrees, from Euler angles,
 * or from a 4x4 matrix. They are combined with multiply and turned back into a column-major 4x4
 * matrix for rendering. The matrix conversions only produce pure rotations when the quaternion has
 * unit length, which is why callers normalize after blending.
 */
package com.taltator.crazyeights.game;

public final class Quaternion
{
	/**
	 * Single-precision pi; the angle setters below multiply a float angle by it before widening to
	 * double.
	 */
	private static final float PI = 3.14159265358979323846f;

	public float w;
	public float x;
	public float y;
	public float z;

	/**
	 * The default value (1, 0, 0, 0) is the identity rotation.
	 */
	public Quaternion()
	{
		w = 1;
		x = 0;
		y = 0;
		z = 0;
	}

	public Quaternion(Quaternion other)
	{
		set(other);
	}

	public Quaternion(float w, float x, float y, float z)
	{
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(float w, float x, float y, float z)
	{
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Quaternion other)
	{
		w = other.w;
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public void add(Quaternion other)
	{
		w += other.w;
		x += other.x;
		y += other.y;
		z += other.z;
	}

	public void subtract(Quaternion other)
	{
		w -= other.w;
		x -= other.x;
		y -= other.y;
		z -= other.z;
	}

	public void conjugate()
	{
		x = -x;
		y = -y;
		z = -z;
	}

	/**
	 * Return quaternion's norm
	 */
	public float norm()
	{
		return (float) Math.sqrt(w * w + x * x + y * y + z * z);
	}

	/**
	 * Computes the conjugate divided by the squared norm; for a unit quaternion this equals
	 * conjugate(). A zero quaternion divides by zero and leaves non-finite components.
	 */
	public void invert()
	{
		final float w = this.w;
		final float x = this.x;
		final float y = this.y;
		final float z = this.z;

		final float inverseSquaredNorm = 1.0f / (w * w + x * x + y * y + z * z);

		this.w = w * inverseSquaredNorm;
		this.x = -x * inverseSquaredNorm;
		this.y = -y * inverseSquaredNorm;
		this.z = -z * inverseSquaredNorm;
	}

	public void multiply(float real)
	{
		w *= real;
		x *= real;
		y *= real;
		z *= real;
	}

	public void normalize()
	{
		// As in invert, a zero norm gives an infinite factor and non-finite components.
		float inverseNorm = 1.0f / norm();
		w *= inverseNorm;
		x *= inverseNorm;
		y *= inverseNorm;
		z *= inverseNorm;
	}

	/**
	 * Sets quaternion to quaternion product.
	 */
	public void multiply(Quaternion other)
	{
		// The operands are copied to locals first so q.multiply(q) still works; otherwise this.w
		// would be overwritten before the x, y and z lines read it. The result is this * other in
		// Hamilton order.
		final float w1 = w;
		final float x1 = x;
		final float y1 = y;
		final float z1 = z;
		final float w2 = other.w;
		final float x2 = other.x;
		final float y2 = other.y;
		final float z2 = other.z;

		this.w = w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2;
		this.x = w1 * x2 + x1 * w2 + y1 * z2 - z1 * y2;
		this.y = w1 * y2 - x1 * z2 + y1 * w2 + z1 * x2;
		this.z = w1 * z2 + x1 * y2 - y1 * x2 + z1 * w2;
	}

	/**
	 * Writes 16 floats from offset in column-major order (mem[1] is row 1, column 0), with zero
	 * translation. The identity quaternion gives all products 0, so the diagonal is 1 and the
	 * result is the identity matrix.
	 */
	public void getRotationMatrix(float[] mem, int offset)
	{
		final float tx = (w * x) * 2;
		final float ty = (w * y) * 2;
		final float tz = (w * z) * 2;

		final float xx = (x * x) * 2;
		final float yy = (y * y) * 2;
		final float zz = (z * z) * 2;

		final float xy = (x * y) * 2;
		final float xz = (x * z) * 2;
		final float yz = (y * z) * 2;

		mem[offset + 0] = 1 - (zz + yy);
		mem[offset + 1] = (xy + tz);
		mem[offset + 2] = (xz - ty);
		mem[offset + 3] = 0;

		mem[offset + 4] = (xy - tz);
		mem[offset + 5] = 1 - (xx + zz);
		mem[offset + 6] = (yz + tx);
		mem[offset + 7] = 0;

		mem[offset + 8] = (xz + ty);
		mem[offset + 9] = (yz - tx);
		mem[offset + 10] = 1 - (xx + yy);
		mem[offset + 11] = 0;

		mem[offset + 12] = 0;
		mem[offset + 13] = 0;
		mem[offset + 14] = 0;
		mem[offset + 15] = 1;
	}

	/**
	 * Reverses getRotationMatrix, reading the same column-major layout; only the upper-left 3x3
	 * block is used.
	 */
	public void setRotationMatrix(float[] m, int offset)
	{
		float m00 = m[offset];
		float m11 = m[offset + 5];
		float m22 = m[offset + 10];

		float trace = m00 + m11 + m22;

		float qw;
		float qx;
		float qy;
		float qz;

		// The branch depends on which of the trace, m00, m11 or m22 is largest, so S comes from
		// the biggest available square root and the division by S stays well conditioned. For the
		// identity matrix, trace = 3, so S = 4 and the result is w = 1 with x, y and z all 0.
		if (trace > 0) {
			float S = (float) Math.sqrt(trace + 1) * 2;
			float iS = 1 / S;

			qw = 0.25f * S;
			qx = (m[offset + 6] - m[offset + 9]) * iS;
			qy = (m[offset + 8] - m[offset + 2]) * iS;
			qz = (m[offset + 1] - m[offset + 4]) * iS;
		} else if ((m00 > m11) && (m00 > m22)) {
			float S = (float) Math.sqrt(m00 + 1.0f - m11 - m22) * 2;
			float iS = 1 / S;

			qw = (m[offset + 6] - m[offset + 9]) * iS;
			qx = 0.25f * S;
			qy = (m[offset + 4] + m[offset + 1]) * iS;
			qz = (m[offset + 8] + m[offset + 2]) * iS;
		} else if (m11 > m22) {
			float S = (float) Math.sqrt(m11 + 1.0f - m00 - m22) * 2;
			float iS = 1 / S;

			qw = (m[offset + 8] - m[offset + 2]) * iS;
			qx = (m[offset + 4] + m[offset + 1]) * iS;
			qy = 0.25f * S;
			qz = (m[offset + 9] + m[offset + 6]) * iS;
		} else {
			float S = (float) Math.sqrt(m22 + 1.0f - m00 - m11) * 2;
			float iS = 1 / S;

			qw = (m[offset + 1] - m[offset + 4]) * iS;
			qx = (m[offset + 8] + m[offset + 2]) * iS;
			qy = (m[offset + 9] + m[offset + 6]) * iS;
			qz = 0.25f * S;
		}

		w = qw;
		x = qx;
		y = qy;
		z = qz;
	}

	public void setRotationAxisAngle(float angle, float ax, float ay, float az)
	{
		// angle is in degrees; dividing by 360 instead of 180 gives the half-angle in radians. For
		// example, 90 gives A = pi/4 and w = cos(pi/4), about 0.707. The axis is not normalized
		// here, so it must already be unit length.
		double A = angle * PI / 360;

		float C = (float) Math.cos(A);
		float S = (float) Math.sin(A);

		w = C;
		x = ax * S;
		y = ay * S;
		z = az * S;
	}

	public void setRotationEuler(float yaw, float pitch, float roll)
	{
		// Each Euler angle is converted to a half-angle in radians, as in setRotationAxisAngle.
		// All zero gives cos = 1 and sin = 0, so w = 1 and x = y = z = 0.
		double Y = yaw * PI / 360;
		float sy = (float) Math.sin(Y);

		double P = pitch * PI / 360;
		float sp = (float) Math.sin(P);

		double R = roll * PI / 360;
		float sr = (float) Math.sin(R);

		float cy = (float) Math.cos(Y);
		float cp = (float) Math.cos(P);
		float cr = (float) Math.cos(R);

		float cycp = cy * cp;
		float sysp = sy * sp;
		w = cycp * cr + sysp * sr;

		float sycp = sy * cp;
		float cysp = cy * sp;
		x = sycp * cr - cysp * sr;
		y = cysp * cr + sycp * sr;
		z = cycp * sr - sysp * cr;
	}
}
