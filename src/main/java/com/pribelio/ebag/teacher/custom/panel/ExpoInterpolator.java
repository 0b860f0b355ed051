/*
 * Maps an animation's elapsed fraction through an exponential curve chosen by the constructor's
 * direction, pinning the ends exactly: in(0) would otherwise give 2^-10, about 0.001.
 */
package com.pribelio.ebag.teacher.custom.panel;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {
	private EasingType.Type type;

	public ExpoInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float input) {
		if (type == EasingType.Type.IN)
			return in(input);

		if (type == EasingType.Type.OUT)
			return out(input);

		if (type == EasingType.Type.INOUT)
			return inout(input);

		return 0;
	}

	private float in(float i) {
		return (float) (i == 0 ? 0 : Math.pow(2, 10 * (i - 1)));
	}

	private float out(float i) {
		return (float) (i >= 1 ? 1 : (-Math.pow(2, -10 * i) + 1));
	}

	private float inout(float i) {
		if (i == 0)
			return 0;

		if (i >= 1)
			return 1;

		// Stretches each half to 0..2; for example, 0.25 becomes 0.5 and yields 0.5 * 2^-5, about
		// 0.016.
		i *= 2;

		if (i < 1)
			return (float) (0.5 * Math.pow(2, 10 * (i - 1)));

		return (float) (0.5 * (-Math.pow(2, -10 * (i - 1)) + 2));
	}
}
