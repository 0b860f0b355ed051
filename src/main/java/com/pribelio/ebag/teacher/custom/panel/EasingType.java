/*
 * Names the three easing directions that ExpoInterpolator chooses its curve by.
 */
package com.pribelio.ebag.teacher.custom.panel;

public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	};
}
